package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the Nokia UI API's FullCanvas (phone firmware that no registry serves):
 * a MIDP 2.0 Canvas that takes the full screen.
 */
public abstract class FullCanvas extends Canvas
{

   protected FullCanvas()
   {
      this.setFullScreenMode(true);
   }
}
