/** A scene that BaseGameCanvas runs: entered by Game.setScene, then updated, drawn and given the keys. */
public interface GameHost
{

   /**
    * Runs on every setScene, including a repeated entry of the same scene.
    */
   void enterState();

   void update();

   void render(SpriteRenderer renderer);

   void onKeyPressed(int key);

   void onKeyReleased(int key);

   void pause();

   void resume();
}
