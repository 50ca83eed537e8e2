import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Job 5: a death costs a life and the player stands up again; with none left the game is lost. */
class LoseTest
{
   @Test
   void deathsCostLivesUntilTheGameIsLost()
   {
      Phone phone = Phone.start().toMenu(false).newGame(2);
      assertEquals(3, phone.num("Game", "lives"));
      // walk up to the enemies and let them strike a player who has one point of health left
      phone.hold(Phone.RIGHT, 600);
      // Each round leaves one health point so the next hit kills. Lives go 3, 2, 1, 0, and each
      // time the player returns with 100 health.
      for (int lives = 2; lives >= 0; lives--)
      {
         Phone.set(phone.player(), "health", 1);
         int left = lives;
         phone.await(() -> phone.num("Game", "lives") == left, "a life lost");
         phone.await(() -> Phone.num(phone.player(), "health") == 100 && !(Boolean) Phone.get(phone.player(), "removed"), "the player back");
      }
      // With no lives left the next death ends the game in scene 16.
      Phone.set(phone.player(), "health", 1);
      phone.awaitScene(16);
      assertEquals("Juego Perdido", Phone.get(phone.menu(), "title"));
      phone.key(Phone.FIRE);
      phone.awaitScene(5);
   }
}
