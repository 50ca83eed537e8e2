/*
 * Runs a fixed-rate game loop on its own thread and routes painting, key events, pause and resume
 * to the GameHost in scenes selected by currentScene. Each tick, run updates the scene frameSkip +
 * 1 times, repaints, and then sleeps out the rest of the tick. paint draws the scene into a
 * 240x320 area shifted by offsetX and offsetY, then fills the margins around it. The scene-facing
 * methods are synchronized on the canvas, so key handling, updates and painting never overlap.
 * scenes and currentScene must be set before start, because the first tick already indexes them.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public abstract class BaseGameCanvas extends FullCanvas implements Runnable
{

   public SpriteRenderer renderer;
   public boolean finished;
   public boolean paused;
   public boolean resumePending;
   private MIDlet midlet;
   /**
    * Milliseconds per update; frameSkip stretches the tick, so 100 ms with frameSkip 1 gives a 200
    * ms tick holding two updates.
    */
   private int frameTime = 100;
   private int frameSkip;
   private boolean fullScreen = true;
   private int offsetX;
   private int offsetY;
   private int color;
   private Image topBorder = null;
   private Image bottomBorder = null;
   public byte currentScene;
   public GameHost[] scenes;
   private static Random random;
   public static final Font font = Font.getFont(64, 0, 8);


   public BaseGameCanvas(MIDlet midlet, short imageCount, short soundCount)
   {
      this.midlet = midlet;
      this.renderer = new SpriteRenderer(imageCount);
      // SoundManager keeps all its state in static fields, so this call loads the sounds and
      // settings and the instance itself is not kept.
      new SoundManager(soundCount);
      this.loadBorders();
   }

   /**
    * A missing or unreadable border image leaves its field null, and paint then fills that margin
    * with the solid color instead.
    */
   private void loadBorders()
   {
      try
      {
         this.topBorder = Image.createImage("/t.png");
      }
      catch (Exception e)
      {
         ;
      }

      try
      {
         this.bottomBorder = Image.createImage("/b.png");
      }
      catch (Exception e)
      {
         ;
      }

   }

   public final void start()
   {
      (new Thread(this)).start();
      Display.getDisplay(this.midlet).setCurrent(this);
   }

   public final synchronized void pauseScene()
   {
      this.scenes[this.currentScene].pause();
   }

   public final synchronized void resumeScene()
   {
      this.scenes[this.currentScene].resume();
   }

   public final synchronized void paint(Graphics graphics)
   {
      graphics.setFont(font);
      this.renderer.setGraphics(graphics);
      // The scene draws in its own 240x320 coordinates; the translation moves that area to the
      // centered offset.
      this.renderer.translate(this.offsetX, this.offsetY);
      this.scenes[this.currentScene].render(this.renderer);
      // The translation is undone so the margins below are drawn in screen coordinates, with a
      // full-screen clip and the border color.
      if (this.offsetY > 0 || this.offsetX > 0)
      {
         this.renderer.translate(-this.offsetX, -this.offsetY);
         this.renderer.setClip(0, 0, this.getWidth(), this.getHeight());
         this.renderer.setColorValue(this.color);
      }

      if (this.offsetY > 0)
      {
         if (this.topBorder != null)
         {
            // Anchor 36 is BOTTOM|LEFT, so the top image ends exactly where the game area begins
            // at y = offsetY.
            graphics.drawImage(this.topBorder, 0, this.offsetY, 36);
         }
         else
         {
            this.renderer.fillRect(0, 0, this.getWidth(), this.offsetY);
         }

         if (this.bottomBorder != null)
         {
            // Anchor 20 is TOP|LEFT, which places the bottom image directly under the 320-pixel
            // game area.
            graphics.drawImage(this.bottomBorder, 0, 320 + this.offsetY, 20);
         }
         else
         {
            // The extra row covers the pixel left over when an odd (height - 320) is halved in
            // setScreenMode.
            this.renderer.fillRect(0, 320 + this.offsetY, this.getWidth(), this.offsetY + 1);
         }
      }

      if (this.offsetX > 0)
      {
         this.renderer.fillRect(0, this.offsetY, this.offsetX, 320);
         // The right bar starts just past the 240-pixel area, and offsetX + 1 likewise covers an
         // odd leftover column.
         this.renderer.fillRect(this.offsetX + 240, this.offsetY, this.offsetX + 1, 320);
      }

   }

   public final synchronized void keyReleased(int keyCode)
   {
      this.scenes[this.currentScene].onKeyReleased(keyCode);
   }

   public final synchronized void keyPressed(int keyCode)
   {
      this.scenes[this.currentScene].onKeyPressed(keyCode);
   }

   public final synchronized void updateScene()
   {
      this.scenes[this.currentScene].update();
   }

   public final void run()
   {
      while (!this.finished)
      {
         int frameDuration = this.frameTime * (this.frameSkip + 1);
         long startTime = System.currentTimeMillis();
         if (!this.paused)
         {
            // showNotify only sets resumePending, so the scene is resumed here on the game thread
            // at the start of a tick.
            if (this.resumePending)
            {
               this.resumeScene();
               this.resumePending = false;
            }

            for (int i = 0; i <= this.frameSkip; ++i)
            {
               this.updateScene();
            }

            // serviceRepaints returns only after paint has run, so the drawing time counts toward
            // this tick.
            this.repaint();
            this.serviceRepaints();
         }

         long elapsed;
         // Only the remainder of the tick is slept; a tick that overruns is followed at once by
         // the next, with no catching up. While paused, the loop keeps ticking but skips updates
         // and painting.
         if ((elapsed = System.currentTimeMillis() - startTime) < (long) frameDuration)
         {
            try
            {
               Thread.sleep((long) frameDuration - elapsed);
            }
            catch (Exception e)
            {
               ;
            }
         }
      }

      this.midlet.notifyDestroyed();
   }

   /** Returns a random value in the range 0 .. bound - 1. */
   public static final int randomInt(int bound)
   {
      int value;
      if (random == null)
      {
         random = new Random(System.currentTimeMillis());
      }

      do
      {
         // Taking the value modulo bound + 1 and rejecting 0 yields 1..bound, and subtracting one
         // then gives 0..bound - 1; for example, bound 3 maps remainders 1, 2, 3 to 0, 1, 2. bound
         // must be at least 1.
         value = Math.abs(random.nextInt()) % (bound + 1);

      }
      while (value == 0);

      return value - 1;
   }

   public final void stop()
   {
      this.finished = true;
   }

   public final void hideNotify()
   {
      // Setting paused first stops the run loop from updating and painting, and the scene is then
      // told to pause at once.
      this.paused = true;
      this.pauseScene();
   }

   public final void showNotify()
   {
      // A show that follows a hide only schedules the resume; any other show reapplies the stored
      // screen mode from the current canvas size.
      if (this.paused)
      {
         this.paused = false;
         this.resumePending = true;
      }
      else
      {
         this.setScreenMode(this.fullScreen, this.color);
      }

   }

   /** Centers the 240x320 game area on the screen and remembers the border color. */
   public final void setScreenMode(boolean fullScreen, int color)
   {
      this.fullScreen = fullScreen;
      if (this.fullScreen)
      {
         // Operator precedence makes this (width - 240) >> 1. For example, a 360x640 canvas gives
         // offsetX 60 and offsetY 160. A canvas smaller than 240x320 gives negative offsets, for
         // which paint draws no margins.
         this.offsetX = this.getWidth() - 240 >> 1;
         this.offsetY = this.getHeight() - 320 >> 1;
         this.color = color;
      }
      else
      {
         // In windowed mode the scene is drawn at the origin, and the previously stored border
         // color is kept.
         this.offsetX = 0;
         this.offsetY = 0;
      }

   }
}
