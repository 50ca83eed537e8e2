import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Job 3: "Iniciar Juego" sets the lives by difficulty and runs into stage 1; with a game in progress it asks first. */
class NewGameTest
{
   @Test
   void newGameStartsStageOneAndAsksBeforeOverwriting()
   {
      Phone phone = Phone.start().toMenu(false).newGame(2);
      assertEquals(3, phone.num("Game", "lives"));
      assertEquals(0, phone.num("Game", "stageIndex"));
      assertEquals(0, Phone.num(phone.player(), "species"));
      // The right soft key in the fight opens the pause menu, scene 11.
      phone.key(Phone.RIGHT_SOFT);
      phone.awaitScene(11);
      // The third pause item leads to the main menu.
      phone.key(Phone.RIGHT, Phone.RIGHT, Phone.FIRE);
      phone.awaitScene(5);
      // With a game in progress the first item is "Reanudar el juego", so "Iniciar Juego" is one
      // Down away.
      phone.key(Phone.DOWN, Phone.FIRE);
      phone.awaitScene(6);
      assertEquals("Esto borrara el juego", ((String[]) Phone.get(phone.menu(), "menuItems"))[0]);
      // The left soft key accepts the warning and goes on to the difficulty choice.
      phone.key(Phone.LEFT_SOFT);
      phone.awaitScene(20);
   }
}
