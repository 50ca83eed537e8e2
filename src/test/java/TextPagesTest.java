/*
 * Opens the fifth main-menu item, turns one page down and back, returns with the right soft key,
 * then opens the second item and checks its first line.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Job 10: "Instrucciones" and "Acerca de" show wrapped text pages that Up and Down turn; the right soft key goes back. */
class TextPagesTest
{
   @Test
   void textPagesTurnAndGoBack()
   {
      Phone phone = Phone.start().toMenu(false);
      phone.key(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
      phone.awaitScene(13);
      String[] lines = (String[]) Phone.get(phone.menu(), "menuItems");
      assertTrue(lines.length > 9);
      assertTrue(lines[0].startsWith("Your objective"));
      phone.key(Phone.DOWN);
      // The cursor holds the index of the first line shown, so a page is nine lines: Down moves it
      // from 0 to 9, and more than nine lines make a second page.
      phone.await(() -> Phone.num(phone.menu(), "cursor") == 9, "the second page");
      phone.key(Phone.UP);
      phone.await(() -> Phone.num(phone.menu(), "cursor") == 0, "the first page");
      phone.key(Phone.RIGHT_SOFT);
      phone.awaitScene(5);
      phone.key(Phone.DOWN, Phone.FIRE);
      phone.awaitScene(14);
      assertEquals("Northwind", ((String[]) Phone.get(phone.menu(), "menuItems"))[0].trim());
      phone.key(Phone.RIGHT_SOFT);
      phone.awaitScene(5);
   }
}
