import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Job 2: the main menu moves with Up and Down, scrolls past five items, chooses with fire; "Salir" ends the MIDlet. */
class MenuTest
{
   @Test
   void menuMovesScrollsChoosesAndExits()
   {
      Phone phone = Phone.start().toMenu(false);
      // Six Downs from the first item reach the last, index 5. Five items show at once, so the
      // list scrolls by one.
      phone.key(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN);
      phone.await(() -> Phone.num(phone.menu(), "cursor") == 5, "the last item");
      assertEquals(1, Phone.num(phone.menu(), "scrollTop"));
      phone.key(Phone.UP);
      phone.await(() -> Phone.num(phone.menu(), "cursor") == 4, "one item up");
      // Item 4 opens the instructions, scene 13.
      phone.key(Phone.FIRE);
      phone.awaitScene(13);
      phone.key(Phone.RIGHT_SOFT);
      phone.awaitScene(5);
      // On the main menu the right soft key is "Salir".
      phone.key(Phone.RIGHT_SOFT);
      phone.await(phone::ended, "the MIDlet ended");
      assertTrue((Boolean) Phone.get(phone.game, "finished"));
   }
}
