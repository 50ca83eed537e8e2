package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stand-in for the Nokia UI API's DirectUtils (phone firmware that no registry serves):
 * gives a DirectGraphics that does its work with MIDP 2.0's Graphics.
 */
public final class DirectUtils
{

   public static DirectGraphics getDirectGraphics(final Graphics graphics)
   {
      return new DirectGraphics()
      {

         public void setARGBColor(int argb)
         {
            // MIDP 2.0 draws primitives opaque: the alpha byte is dropped
            graphics.setColor(argb & 0xFFFFFF);
         }

         public void drawImage(Image image, int x, int y, int anchor, int manipulation)
         {
            int transform = Sprite.TRANS_NONE;
            // Unlike Nokia's, rotations are ignored and both flips give only horizontal.
            if ((manipulation & 8192) != 0)
            {
               transform = Sprite.TRANS_MIRROR;
            }
            else if ((manipulation & 16384) != 0)
            {
               transform = Sprite.TRANS_MIRROR_ROT180;
            }

            graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
         }
      };
   }
}
