import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.microedition.lcdui.Form;

import org.junit.jupiter.api.Test;

/** Job 6: the pause menu resumes where the stage was, opens the settings over it, and goes back to the title. */
class PauseTest
{
   @Test
   void pauseResumesSettingsAndTitle()
   {
      Phone phone = Phone.start().toMenu(false).newGame(1);
      // Moves the player off its start so the kept position can be checked.
      phone.hold(Phone.RIGHT, 200);
      Phone.sleep(100);
      phone.key(Phone.RIGHT_SOFT);
      phone.awaitScene(11);
      int x = Phone.num(phone.player(), "posX");
      phone.key(Phone.FIRE);
      phone.awaitScene(18);
      assertEquals(0, phone.num("Game", "gameState"));
      assertEquals(x, Phone.num(phone.player(), "posX"));
      // the phone hides the game and shows it again: the pause menu
      phone.display().setCurrent(new Form("call"));
      phone.awaitScene(11);
      phone.display().setCurrent(phone.game);
      Phone.sleep(200);
      phone.awaitScene(11);
      phone.key(Phone.RIGHT, Phone.FIRE);
      // The second pause item opens the settings, scene 10, and the right soft key returns to the
      // pause menu.
      phone.awaitScene(10);
      phone.key(Phone.RIGHT_SOFT);
      phone.awaitScene(11);
      phone.key(Phone.RIGHT, Phone.RIGHT, Phone.FIRE);
      phone.awaitScene(5);
      assertEquals("Reanudar el juego", ((String[]) Phone.get(phone.menu(), "menuItems"))[0]);
      phone.key(Phone.FIRE);
      phone.awaitScene(18);
      // Resuming from the main menu enters the stage with gameState 2, so the test waits for it to
      // return to 0.
      phone.await(() -> phone.num("Game", "gameState") == 0, "the stage playing");
      assertEquals(x, Phone.num(phone.player(), "posX"));
      // The left soft key in the fight goes to the main menu.
      phone.key(Phone.LEFT_SOFT);
      phone.awaitScene(5);
   }
}
