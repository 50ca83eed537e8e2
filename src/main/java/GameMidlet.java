/*
 * Builds and starts the game on the first startApp only; the static flag keeps a later startApp
 * after a pause from creating a second game.
 */
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet
{

   private static boolean started = false;


   public final void startApp()
   {
      if (!started)
      {
         new Game(this, (byte) 2, (short) 121, (short) 6).start();
         started = true;
      }
   }

   public final void pauseApp()
   {
   }

   public final void destroyApp(boolean unconditional)
   {
   }
}
