import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;

/**
 * Writes the game data files in their plainest working form, in exactly the formats GameData,
 * SpriteRenderer and SoundManager read: java tools/MakeData.java src/main/resources
 * The art and music are missing: each image is a plain box of one translucent grey, which shows where the art
 * would be drawn, but for the two bitmap fonts (images 6 and 7), drawn from a system font at the glyph widths
 * the code gives; the six tracks are silent MIDI files.
 */
public class MakeData
{
   /**
    * W and H size every level map and layer; the collision runs in level() assume H is 14 (6 + 4 +
    * 4 rows), so change them together.
    */
   static final int IMAGES = 121, W = 50, H = 14;
   static final String CHARSET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!\"#$%&'()*+,-./:;<=>[\\]^_{|}~? ";
   /**
    * One advance per CHARSET character, in the same order, stored as the character minus '0': '<'
    * is 12, ':' is 10, 'A' is 17.
    */
   static final String FONT_WIDTHS = "<:::::;;69;:><;;;9;;<<A;<:::9:878;66;6?<9;9887;;>9;9969989998948=;@:766<858383577568488737;86";
   static final String HUD_CHARS = "x1234567890";
   /**
    * One width per HUD_CHARS character; together 91 pixels, the width of image 7.
    */
   static final int[] HUD_WIDTHS = {7, 7, 8, 9, 9, 8, 9, 8, 9, 8, 9};
   // attack animations: the middle frame, one tick long, carries the attack rectangle
   static final int[] ATTACKS = {12, 14, 15, 16, 17, 19, 28, 29, 35, 36, 37, 40, 44, 45, 46, 54, 65, 66, 67, 68, 82, 83, 84, 85, 99, 100, 101, 105, 106, 111};
   // cut-scene tracks: length in frames and the message their text box shows
   static final int[] TRACK_LENGTHS = {40, 40, 40, 40, 40, 40, 90};
   /**
    * One message per track: this needs as many entries as TRACK_LENGTHS, and at most 33.
    */
   static final int[] TRACK_MESSAGES = {0, 6, 11, 21, 23, 30, 38};

   public static void main(String[] args) throws IOException
   {
      String dir = args.length > 0 ? args[0] : "src/main/resources";
      int[] fontWidths = new int[FONT_WIDTHS.length()];
      for (int i = 0; i < fontWidths.length; i++)
      {
         fontWidths[i] = FONT_WIDTHS.charAt(i) - '0';
      }
      BufferedImage box = new BufferedImage(24, 24, BufferedImage.TYPE_INT_ARGB);
      for (int i = 0; i < 24 * 24; i++)
      {
         box.setRGB(i % 24, i / 24, 0x80808080);
      }
      BufferedImage[] images = new BufferedImage[IMAGES];
      // Every slot but the two fonts shares this one box; png() encodes each slot on its own, so
      // each still gets its own PNG bytes.
      Arrays.fill(images, box);
      images[6] = font(CHARSET, fontWidths, 14, 12);
      images[7] = font(HUD_CHARS, HUD_WIDTHS, 8, 8);
      int[] widths = new int[IMAGES], heights = new int[IMAGES];
      byte[][] pngs = new byte[IMAGES][];
      for (int i = 0; i < IMAGES; i++)
      {
         widths[i] = images[i].getWidth();
         // Sizes come from the images themselves, so the size tables in /x always match the PNGs.
         heights[i] = images[i].getHeight();
         pngs[i] = png(images[i]);
      }
      // Images are packed without a type byte, sounds with one.
      write(dir + "/image.dat", pack(pngs, false));
      // /x is written only after image.dat, so a failed check in layouts() leaves the new
      // image.dat beside the old /x.
      write(dir + "/x", layouts(widths, heights));
      write(dir + "/m", maps());
      write(dir + "/u", cutScenes());
      // a format 0 MIDI file: one track of two seconds' silence
      byte[] midi = {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96, 'M', 'T', 'r', 'k', 0, 0, 0, 5, (byte) 0x83, 0, (byte) 0xFF, 0x2F, 0};
      // The midi bytes wait 0x83 0x00 = 3 × 128 = 384 ticks before the end-of-track event; at 96
      // ticks a quarter note and the default 120 bpm that is four beats, two seconds.
      byte[][] sounds = new byte[6][];
      // Six references to one array; pack() writes its bytes six times.
      Arrays.fill(sounds, midi);
      write(dir + "/sound.dat", pack(sounds, true));
   }

   /** A strip of glyphs, each drawn centred in a cell as wide as the code's advance for it. */
   static BufferedImage font(String chars, int[] advances, int height, int size)
   {
      BufferedImage image = new BufferedImage(Arrays.stream(advances).sum(), height, BufferedImage.TYPE_INT_ARGB);
      Graphics2D g = image.createGraphics();
      g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
      g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size));
      g.setColor(Color.WHITE);
      FontMetrics metrics = g.getFontMetrics();
      int x = 0;
      for (int i = 0; i < chars.length(); i++)
      {
         String glyph = chars.substring(i, i + 1);
         g.drawString(glyph, x + (advances[i] - metrics.stringWidth(glyph)) / 2, height - 1 - metrics.getDescent() / 2);
         x += advances[i];
      }
      g.dispose();
      return image;
   }

   static byte[] png(BufferedImage image) throws IOException
   {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      ImageIO.write(image, "png", out);
      return out.toByteArray();
   }

   /** An int count, count + 1 int offsets, then the entries; sounds carry a leading type byte (0, MIDI). */
   static byte[] pack(byte[][] entries, boolean typed) throws IOException
   {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      // Offsets count from the first entry's first byte. Two 10-byte entries give 0, 10, 20, or 0,
      // 11, 22 with type bytes, so entry i runs from offset i to offset i + 1.
      out.writeInt(entries.length);
      int offset = 0;
      out.writeInt(0);
      for (byte[] entry : entries)
      {
         offset += entry.length + (typed ? 1 : 0);
         out.writeInt(offset);
      }
      for (byte[] entry : entries)
      {
         if (typed)
         {
            out.writeByte(0);
         }
         out.write(entry);
      }
      return bytes.toByteArray();
   }

   /** /x: sprite parts, sprite groups, animation bodies, image sizes, slice and step tables. */
   static byte[] layouts(int[] widths, int[] heights) throws IOException
   {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      out.write(new byte[479 * 8]);
      // 235 groups of three shorts; only group 3 has nonzero values.
      for (int group = 0; group < 235; group++)
      {
         // group 3 is the text panel of the Instructions and About pages
         out.writeShort(group == 3 ? 220 : 0);
         out.writeShort(group == 3 ? 280 : 0);
         out.writeShort(0);
      }
      int frames = 0, rects = 0;
      for (int body = 0; body < 134; body++)
      {
         // binarySearch needs ATTACKS sorted ascending; keep it so when adding bodies.
         boolean attack = Arrays.binarySearch(ATTACKS, body) >= 0;
         // && binds tighter than ||: bodies 8 to 106 except 50, plus 111, 120 and 130.
         boolean actor = body >= 8 && body <= 106 && body != 50 || body == 111 || body == 120 || body == 130;
         // Body 50 has five 2-tick frames, 130 one frame, attacks three, all others two.
         int count = body == 50 ? 5 : body == 130 ? 1 : attack ? 3 : 2;
         int[] ticks = new int[count];
         Arrays.fill(ticks, body == 50 ? 2 : 3);
         if (attack)
         {
            ticks[1] = 1;
         }
         // Written after the middle frame is cut to one tick, so an attack lasts 3 + 1 + 3 = 7
         // ticks.
         out.writeShort(Arrays.stream(ticks).sum());
         out.writeShort(48);
         out.writeShort(0);
         out.writeShort(12);
         out.writeShort(48);
         out.writeByte(0);
         out.writeShort(count);
         for (int frame = 0; frame < count; frame++)
         {
            out.writeByte(ticks[frame]);
            // Non-actors get no rectangles; attack middle frames and body 130 get two, other actor
            // frames one.
            int hits = !actor ? 0 : attack && frame == 1 || body == 130 ? 2 : 1;
            out.writeShort(hits);
            // rect 0, the body: 24 wide, 48 high, standing on the actor's position
            if (hits > 0)
            {
               rect(out, 0, 0, 24, 48);
            }
            // rect 1, the attack: in front of the body
            if (hits > 1)
            {
               rect(out, 20, 12, 50, 24);
            }
            // draw commands: a placeholder box on the lower half of the body, another on the attack
            int boxes = hits > 1 ? 2 : 1;
            out.writeShort(boxes);
            for (int box = 0; box < boxes; box++)
            {
               out.writeByte(0);
               out.writeShort(20);
               out.writeShort(box == 0 ? 0 : 30);
               out.writeShort(box == 0 ? 24 : 12);
               out.writeByte(0);
            }
            rects += hits;
         }
         frames += count;
      }
      // Both caps are checked only after every body is written; these tables give 300 frames.
      check(frames <= 836 && rects <= 592, "too many frames or rectangles");
      for (int width : widths)
      {
         out.writeShort(width);
      }
      for (int height : heights)
      {
         out.writeShort(height);
      }
      // 66 zero bytes for the slice and step tables.
      out.write(new byte[13 + 13 + 13 * 2 + 14]);
      return bytes.toByteArray();
   }

   static void rect(DataOutputStream out, int x, int y, int w, int h) throws IOException
   {
      out.writeShort(x);
      out.writeShort(y);
      out.writeShort(w);
      out.writeShort(h);
   }

   /** /m: the actor types with the page entries, then six level maps of four layers each. */
   static byte[] maps() throws IOException
   {
      ByteArrayOutputStream pages = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(pages);
      for (int type = 0; type < 32; type++)
      {
         out.writeByte(1);
         out.writeByte(1);
         out.writeByte(0);
         // Only type 0 has page entries: 21 of 5 zero bytes each.
         out.writeShort(type == 0 ? 21 : 0);
         if (type == 0)
         {
            out.write(new byte[21 * 5]);
         }
      }
      byte[][] levels = new byte[6][];
      for (int level = 0; level < 6; level++)
      {
         levels[level] = level(level);
      }
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      out = new DataOutputStream(bytes);
      // Header: a zero int, the page block's size and one size per level, 32 bytes; the blocks
      // then follow in that order.
      out.writeInt(0);
      out.writeInt(pages.size());
      for (byte[] level : levels)
      {
         out.writeInt(level.length);
      }
      pages.writeTo(out);
      for (byte[] level : levels)
      {
         out.write(level);
      }
      return bytes.toByteArray();
   }

   /**
    * A level 50 tiles wide and 14 high, walkable on rows 6 to 9. Objects stand on row 8: the player (16),
    * enemies (18), on the first stage an item (7) and a breakable object (11); section lines (15) split it
    * in two, or in four on the boss stages, whose last section holds the boss (22, 23 or 24).
    */
   static byte[] level(int level) throws IOException
   {
      int[] objects = new int[W * H];
      Arrays.fill(objects, -1);
      // Cells are indexed row * W + column; the player stands at column 3 of row 8.
      objects[8 * W + 3] = 16;
      if (level % 2 == 0)
      {
         int[] enemies = {10, 13, 32, 38};
         for (int column : enemies)
         {
            objects[8 * W + column] = 18;
         }
         // Row 0, column 25: one line halving the 50 columns.
         objects[25] = 15;
         if (level == 0)
         {
            objects[8 * W + 6] = 7;
            objects[8 * W + 17] = 11;
         }
      }
      else
      {
         int[] enemies = {8, 18, 30};
         for (int column : enemies)
         {
            objects[8 * W + column] = 18;
         }
         // the lines stand on rows 2, 1 and 0, so the map gives them out of column order
         objects[2 * W + 12] = objects[W + 24] = objects[36] = 15;
         // Levels 1, 3 and 5 get bosses 22, 23 and 24.
         objects[8 * W + 44] = 22 + level / 2;
      }
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      out.writeByte(0);
      out.writeShort(W);
      out.writeShort(H);
      out.writeShort(0);
      out.writeShort(0);
      out.writeByte(0);
      out.writeShort(0);
      out.writeShort(4);
      // collision: a non-negative count writes that many blocked tiles, a negative one walkable tiles
      out.writeByte(2);
      out.writeByte(0);
      out.writeShort(level);
      // Rows 0 to 5 blocked, 6 to 9 walkable, 10 to 13 blocked: 300 + 200 + 200 = 700 = W × H.
      runs(out, 6 * W, 1);
      runs(out, 4 * W, -1);
      runs(out, 4 * W, 1);
      // tile layer A, the object layer and tile layer B
      for (int slot = 3 * level; slot < 3 * level + 3; slot++)
      {
         out.writeByte(0);
         out.writeByte(1);
         out.writeShort(slot);
         cells(out, slot == 3 * level + 1 ? objects : new int[0]);
      }
      return bytes.toByteArray();
   }

   static void runs(DataOutputStream out, int count, int sign) throws IOException
   {
      // A signed byte holds at most 127, so longer runs split: 300 becomes 127, 127, 46; a count
      // of 0 writes nothing.
      for (; count > 0; count -= 127)
      {
         out.writeByte(sign * Math.min(count, 127));
      }
   }

   /** A palette of the values used, then cells: a negative code skips that many, a positive one is palette index + 1. */
   static void cells(DataOutputStream out, int[] values) throws IOException
   {
      // Palette in first-seen order; each value is written as one byte, so values must fit 0 to
      // 255.
      int[] palette = Arrays.stream(values).filter(v -> v >= 0).distinct().toArray();
      out.writeShort(palette.length);
      for (int value : palette)
      {
         out.writeByte(0);
         out.writeByte(value);
      }
      // An empty layer is all skip: 700 cells give 127 × 5 + 65.
      int empty = values.length == 0 ? W * H : 0;
      for (int value : values)
      {
         if (value < 0)
         {
            empty++;
            continue;
         }
         // A zero count writes nothing, so adjacent objects have no skip between them.
         runs(out, empty, -1);
         empty = 0;
         for (int i = 0; i < palette.length; i++)
         {
            if (palette[i] == value)
            {
               // Indexes above 126 would write a negative byte, read as a skip, so the palette
               // must stay under 127 entries.
               out.writeByte(i + 1);
            }
         }
      }
      runs(out, empty, -1);
   }

   /** /u: seven cut-scene tracks, each one row with one time range holding one centred text box. */
   static byte[] cutScenes() throws IOException
   {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      int tracks = TRACK_LENGTHS.length;
      // Track i uses row i, range i, item i and box i; the rest of each table is zero-filled.
      for (int track = 0; track < tracks; track++)
      {
         out.writeShort(1);
         out.writeShort(1);
         out.writeShort(TRACK_LENGTHS[track]);
         out.writeByte(1);
      }
      for (int row = 0; row < 84; row++)
      {
         out.writeByte(row < tracks ? 1 : 0);
      }
      for (int range = 0; range < 391; range++)
      {
         out.writeShort(0);
         // The range spans the whole track, from frame 0 to its length.
         out.writeShort(range < tracks ? TRACK_LENGTHS[range] : 0);
         out.writeByte(range < tracks ? 1 : 0);
      }
      for (int item = 0; item < 659; item++)
      {
         out.writeShort(item < tracks ? 120 : 0);
         out.writeShort(item < tracks ? 230 : 0);
         out.writeByte(item < tracks ? 1 : 0);
         out.writeByte(item < tracks ? 15 : 0);
         out.writeShort(item < tracks ? item : 0);
         out.writeByte(-1);
      }
      out.write(new byte[52 * 7]);
      for (int box = 0; box < 33; box++)
      {
         out.writeInt(0);
         out.writeByte(0);
         out.writeByte(0);
         out.writeByte(box < tracks ? TRACK_MESSAGES[box] : 0);
         out.writeByte(0);
      }
      out.write(new byte[33 * 6 + 83]);
      return bytes.toByteArray();
   }

   static void check(boolean condition, String message)
   {
      if (!condition)
      {
         throw new IllegalStateException(message);
      }
   }

   static void write(String path, byte[] data) throws IOException
   {
      // Overwrites any existing file; the folder must already exist.
      try (FileOutputStream out = new FileOutputStream(path))
      {
         out.write(data);
      }
   }
}
