/*
 * Keeps a lazily filled table of images and draws them, along with lines, rectangles and colors,
 * through the Graphics last passed to setGraphics; setGraphics must therefore run before any
 * drawing. image.dat has a header with a count N and N + 1 offsets, followed by the concatenated
 * image bytes, where image i spans offsets[i] to offsets[i + 1]. An index outside that table, or
 * one with an empty span, loads /<index>.png instead. The constructor reads only the offsets, and
 * the whole body is read into memory the first time a packed image is needed.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteRenderer
{

   public Image[] images;
   /**
    * Every stored image sets this to false, so a slot that already holds an image is never loaded
    * again.
    */
   private boolean[] imageLoaded;
   private Graphics graphics;
   private DirectGraphics directGraphics;
   private static DataInputStream dataStream;
   private byte[] imageData;
   private int[] imageOffsets;


   public SpriteRenderer(short imageCount)
   {
      this.images = new Image[imageCount];
      this.imageLoaded = new boolean[imageCount];
      this.readOffsets();
   }

   /**
    * If image.dat is missing or unreadable, imageOffsets stays null and every image takes the PNG
    * path.
    */
   private void readOffsets()
   {
      try
      {
         dataStream = SaveStore.openResource("/image.dat");
         if (dataStream != null)
         {
            int count = dataStream.readInt() + 1;
            this.imageOffsets = new int[count];

            for (int i = 0; i < count; ++i)
            {
               this.imageOffsets[i] = dataStream.readInt();
            }

            dataStream.close();
         }
      }
      catch (Exception e)
      {
         ;
      }
   }

   public final void loadImage(int index)
   {
      // A packed image uses offsets[index] and offsets[index + 1], so index must be below length -
      // 1 for this branch.
      if (this.imageOffsets == null || index >= this.imageOffsets.length - 1 || this.imageOffsets[index + 1] - this.imageOffsets[index] <= 0)
      {
         // Not packed in image.dat: load the separate PNG file
         try
         {
            if (this.images[index] != null && !this.imageLoaded[index])
            {
               return;
            }

            this.images[index] = Image.createImage((new StringBuffer("/")).append(index).append(".png").toString());
            this.imageLoaded[index] = false;
         }
         catch (Exception e)
         {
            ;
         }
      }
      else
      {
         this.loadImageData();
         if (this.images[index] != null && !this.imageLoaded[index])
         {
            return;
         }

         // Offsets are relative to the start of the body, which begins at the first byte of
         // imageData.
         this.images[index] = Image.createImage(this.imageData, this.imageOffsets[index], this.imageOffsets[index + 1] - this.imageOffsets[index]);
         this.imageLoaded[index] = false;
      }
   }

   private Image getImage(int index)
   {
      // Images load on first use; if loading fails, the slot stays null.
      if (this.images[index] == null)
      {
         this.loadImage(index);
      }

      return this.images[index];
   }

   public final int getImageWidth(int index)
   {
      return this.getImage(index).getWidth();
   }

   public final int getImageHeight(int index)
   {
      return this.getImage(index).getHeight();
   }

   public final void setGraphics(Graphics graphics)
   {
      this.graphics = graphics;
      this.directGraphics = DirectUtils.getDirectGraphics(graphics);
   }

   public final void drawImage(int index, int x, int y)
   {
      // Anchor 0 is treated as TOP|LEFT, so x and y give the image's top-left corner.
      this.graphics.drawImage(this.getImage(index), x, y, 0);
   }

   public final void drawImageCell(int index, int x, int y, int width, int height, int offsetX, int offsetY)
   {
      // The clip stays set after this call, so callers such as BitmapFont reset it themselves.
      this.setClip(x, y, width, height);
      this.drawImage(index, x + offsetX, y + offsetY);
   }

   public final void drawRect(int x, int y, int width, int height)
   {
      this.graphics.drawRect(x, y, width, height);
   }

   public final void fillRect(int x, int y, int width, int height)
   {
      this.graphics.fillRect(x, y, width, height);
   }

   public final void setClip(int x, int y, int width, int height)
   {
      this.graphics.setClip(x, y, width, height);
      this.graphics.clipRect(x, y, width, height);
   }

   public final void resetClip()
   {
      // This sets a 1000x1000 clip from the current origin, lifting clipping for anything drawn
      // within that square.
      this.setClip(0, 0, 1000, 1000);
   }

   public final void setColorComponents(int red, int green, int blue)
   {
      this.graphics.setColor(red, green, blue);
   }

   public final void setColorValue(int rgb)
   {
      this.graphics.setColor(rgb);
   }

   public final void setArgbColor(int argb)
   {
      this.directGraphics.setARGBColor(argb);
   }

   public final void drawLine(int x1, int y1, int x2, int y2)
   {
      this.graphics.drawLine(x1, y1, x2, y2);
   }

   public final void translate(int x, int y)
   {
      this.graphics.translate(x, y);
   }

   /** Draws a clipped part of an image; transform 1 mirrors horizontally, 2 vertically. */
   public final void drawImageRegion(int index, int x, int y, int width, int height, int offsetX, int offsetY, int transform)
   {
      this.setClip(x, y, width, height);
      if (transform == 0)
      {
         this.drawImage(index, x + offsetX, y + offsetY);
      }
      else
      {
         // These values measure how far the cell extends right of and below the image's shifted
         // origin; if either is negative, nothing is drawn.
         int remainingWidth = width - offsetX;
         int remainingHeight = height - offsetY;
         if (remainingWidth >= 0 && remainingHeight >= 0)
         {
            int imageWidth = this.getImageWidth(index);
            int imageHeight = this.getImageHeight(index);
            if (-offsetX <= imageWidth && -offsetY <= imageHeight)
            {
               // Only the part of the image that can reach the cell is passed to drawRegion: a
               // negative offset skips that many leading pixels, and an image larger than the
               // remaining space is cut down to it.
               int srcX = offsetX < 0 ? -offsetX : 0;
               int srcY = offsetY < 0 ? -offsetY : 0;
               int srcWidth = offsetX < 0 || imageWidth < remainingWidth ? imageWidth - srcX : remainingWidth;
               int srcHeight = offsetY < 0 || imageHeight < remainingHeight ? imageHeight - srcY : remainingHeight;
               switch (transform)
               {
               case 1:
                  // Transform 2 is TRANS_MIRROR. For example, a cell at x 10 with width 16,
                  // offsetX -32 and a 64x16 image give remainingWidth 48 and source columns
                  // 32..63; the region is drawn at 10 - 64 + 48 = -6, and the clip keeps columns
                  // 10..25.
                  offsetX = offsetX >= 0 && imageWidth >= remainingWidth ? x : x - imageWidth + remainingWidth;
                  offsetY = offsetY < 0 ? y : y + offsetY;
                  this.graphics.drawRegion(this.getImage(index), srcX, srcY, srcWidth, srcHeight, 2, offsetX, offsetY, 0);
                  break;
               case 2:
                  offsetX = offsetX < 0 ? x : x + offsetX;
                  offsetY = offsetY >= 0 && imageHeight >= remainingHeight ? y : y - imageHeight + remainingHeight;
                  // Transform 1 is TRANS_MIRROR_ROT180, a vertical flip, and here the y placement
                  // follows the same rule that case 1 applies to x.
                  this.graphics.drawRegion(this.getImage(index), srcX, srcY, srcWidth, srcHeight, 1, offsetX, offsetY, 0);
               }

            }
         }
      }
   }

   public final void drawImageDirect(int index, int x, int y, int flip)
   {
      // The caller's clip is saved and restored around the draw, so the image is drawn unclipped
      // without affecting later drawing.
      int clipX = this.graphics.getClipX();
      int clipY = this.graphics.getClipY();
      int clipWidth = this.graphics.getClipWidth();
      int clipHeight = this.graphics.getClipHeight();
      this.resetClip();
      switch (flip)
      {
      case 0:
         this.drawImage(index, x, y);
         break;
      case 1:
         // 8192 and 16384 are the DirectGraphics FLIP_HORIZONTAL and FLIP_VERTICAL values; any
         // other flip value draws nothing.
         this.directGraphics.drawImage(this.getImage(index), x, y, 0, 8192);
         break;
      case 2:
         this.directGraphics.drawImage(this.getImage(index), x, y, 0, 16384);
      }

      this.setClip(clipX, clipY, clipWidth, clipHeight);
   }

   private void loadImageData()
   {
      if (this.imageData == null)
      {
         try
         {
            // The header is read again because readOffsets closed its stream, and the body size is
            // the last offset.
            dataStream = SaveStore.openResource("/image.dat");
            int count = dataStream.readInt() + 1;
            this.imageOffsets = new int[count];

            for (int i = 0; i < count; ++i)
            {
               this.imageOffsets[i] = dataStream.readInt();
            }

            this.imageData = new byte[this.imageOffsets[count - 1]];
            dataStream.readFully(this.imageData);
            dataStream.close();
         }
         catch (Exception e)
         {
            ;
         }
      }

   }

}
