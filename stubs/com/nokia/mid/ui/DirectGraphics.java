package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Stand-in for the Nokia UI API's DirectGraphics (phone firmware that no registry serves),
 * with only the members the game calls. Manipulation 8192 flips horizontally, 16384 vertically.
 */
public interface DirectGraphics
{

   void setARGBColor(int argb);

   void drawImage(Image image, int x, int y, int anchor, int manipulation);
}
