/*
 * Paints the display of a 320x400 device at the sound prompt and samples pixels just inside and
 * just outside the centred 240x320 game area.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.Test;

/** Job 13: on a screen larger than 240x320 the game shows centred, with borders, at its first showing. */
class ScreenTest
{
   @Test
   void largerScreenShowsTheGameCentred()
   {
      Phone phone = Phone.start("--resizableDevice", "320", "400");
      phone.awaitScene(2);
      Image screen = Image.createImage(320, 400);
      phone.display().paint(screen.getGraphics());
      int[] pixel = new int[1];
      // Centring leaves (320-240)/2 = 40 and (400-320)/2 = 40 pixels of border, so the game covers
      // x 40 to 279 and y 40 to 359, and 39,39 lies just outside.
      screen.getRGB(pixel, 0, 1, 39, 39, 1, 1);
      assertEquals(0x000000, pixel[0] & 0xFFFFFF, "the border");
      screen.getRGB(pixel, 0, 1, 40, 40, 1, 1);
      assertEquals(0x151208, pixel[0] & 0xFFFFFF, "the game's top left corner");
      screen.getRGB(pixel, 0, 1, 279, 359, 1, 1);
      assertEquals(0x151208, pixel[0] & 0xFFFFFF, "the game's bottom right corner");
      screen.getRGB(pixel, 0, 1, 280, 360, 1, 1);
      assertEquals(0x000000, pixel[0] & 0xFFFFFF, "the border");
   }
}
