/**
 * Draws text either from one horizontal strip image of glyphs or from one image per glyph, and
 * measures and wraps text using the same metrics. The constructor derives each glyph's x position
 * in the strip from the advance widths and builds a table from character code to glyph index.
 * Drawing clips each glyph to its cell and steps x by its advance minus letterSpacing, and
 * measureChars subtracts the same spacing, so measured widths match drawn ones. Characters with no
 * glyph are skipped and take no space.
 */
public final class BitmapFont
{

   private byte[] glyphAdvances;
   private short[] glyphOffsets;
   public byte glyphHeight;
   private short baseImageIndex;
   public int letterSpacing;
   private short[] charIndexMap;
   private boolean indexedGlyphs;


   public BitmapFont(short baseImageIndex, byte[] advances, byte height, char[] chars)
   {
      this.baseImageIndex = baseImageIndex;
      this.glyphAdvances = advances;
      this.glyphHeight = height;
      this.glyphOffsets = new short[advances.length];

      // Prefix sums of the advances give each glyph's left edge in the strip; for example,
      // advances {5, 3, 4} give offsets {0, 5, 8}.
      for (int i = 1; i < advances.length; ++i)
      {
         this.glyphOffsets[i] += this.glyphOffsets[i - 1] + advances[i - 1];
      }

      // chars must hold at least one entry; the table is sized by the largest code, so each lookup
      // is a single array index.
      int maxChar = chars[0];

      int ch;
      for (ch = 1; ch < chars.length; ++ch)
      {
         if (maxChar < chars[ch])
         {
            maxChar = chars[ch];
         }
      }

      this.charIndexMap = new short[maxChar + 1];

      // Codes not present in chars map to -1; if a character appears twice, the first glyph index
      // wins because of the break.
      for (ch = 0; ch < this.charIndexMap.length; ++ch)
      {
         this.charIndexMap[ch] = -1;

         for (int glyph = 0; glyph < chars.length; ++glyph)
         {
            if (ch == chars[glyph])
            {
               this.charIndexMap[ch] = (short) glyph;
               break;
            }
         }
      }

   }

   public final void drawString(SpriteRenderer renderer, int x, int y, String text)
   {
      this.drawChars(renderer, x, y, text.toCharArray(), 0, text.length());
   }

   public final void drawChars(SpriteRenderer renderer, int x, int y, char[] chars, int start, int end)
   {
      // The clip is cleared before and after drawing because drawImageCell leaves it set to the
      // last glyph's cell.
      renderer.resetClip();

      for (int i = start; i < end; ++i)
      {
         if (chars[i] < this.charIndexMap.length && this.charIndexMap[chars[i]] != -1)
         {
            if (this.indexedGlyphs)
            {
               renderer.drawImage(this.baseImageIndex + this.charIndexMap[chars[i]], x, y);
            }
            else
            {
               // This clips to a glyph-sized cell at x and draws the whole strip shifted left by
               // the glyph's offset, so only that glyph shows.
               renderer.drawImageCell(this.baseImageIndex, x, y, this.glyphAdvances[this.charIndexMap[chars[i]]], this.glyphHeight, -this.glyphOffsets[this.charIndexMap[chars[i]]], 0);
            }

            // A positive letterSpacing pulls glyphs closer together; widths 5, 3, 4 with spacing 1
            // place the glyphs at x, x + 4 and x + 6.
            x += this.glyphAdvances[this.charIndexMap[chars[i]]] - this.letterSpacing;
         }
      }

      renderer.resetClip();
   }

   public final void drawStringAligned(SpriteRenderer renderer, int x, int y, String text, byte align)
   {
      this.drawCharsAligned(renderer, x, y, text.toCharArray(), 0, text.length(), align);
   }

   /** Align 1 centers the text on x, align 2 right-aligns it. */
   public final void drawCharsAligned(SpriteRenderer renderer, int x, int y, char[] chars, int start, int end, byte align)
   {
      switch (align)
      {
      case 1:
         // Any align value other than 1 or 2 leaves x unchanged, so the text starts at x; for
         // example, a 10-pixel string centered on x = 50 starts at 45.
         x -= this.measureChars(chars, start, end - start) / 2;
         break;
      case 2:
         x -= this.measureChars(chars, start, end - start);
      }

      this.drawChars(renderer, x, y, chars, start, end);
   }

   public final int charWidth(char ch)
   {
      // Unknown characters, including codes beyond the table, measure 0, which matches drawChars
      // skipping them.
      return ch < this.charIndexMap.length && this.charIndexMap[ch] != -1 ? this.glyphAdvances[this.charIndexMap[ch]] : 0;
   }

   public final int charsWidth(char[] chars)
   {
      return this.measureChars(chars, 0, chars.length);
   }

   public final int measureChars(char[] chars, int start, int count)
   {
      int width = 0;

      int i;
      for (i = start; i < count + start; ++i)
      {
         int charWidth;
         if ((charWidth = this.charWidth(chars[i])) != -1)
         {
            width += charWidth;
         }
      }

      if (count > 0)
      {
         // Spacing is removed only between glyphs, not after the last one; widths 5, 3, 4 with
         // spacing 1 give 12 - 2 = 10, the same span drawChars covers.
         width -= (count - 1) * this.letterSpacing;
      }

      return width;
   }

   public final int stringWidth(String text)
   {
      return this.charsWidth(text.toCharArray());
   }

   /** Splits the text into lines no wider than maxWidth, breaking at spaces where possible. */
   public final String[] wrapText(char[] text, int maxWidth)
   {
      // lineEnds collects the exclusive end index of each line. The text array itself is modified:
      // each newline becomes a space that stays at the end of its line.
      int[] lineEnds = new int[text.length];
      int lineCount = 0;

      int lineStart = 0;
      while (lineStart < text.length)
      {
         int lineWidth = 0;
         int lastSpace = 0;

         int pos;
         for (pos = lineStart; pos < text.length; ++pos)
         {
            if (text[pos] == 10)
            {
               text[pos] = 32;
               lineEnds[lineCount++] = pos + 1;
               lineStart = pos + 1;
               break;
            }

            // Each character adds its advance minus letterSpacing, and the line breaks at the
            // first character that pushes the total past maxWidth.
            if ((lineWidth += this.charWidth(text[pos]) - this.letterSpacing) > maxWidth)
            {
               // The line breaks after the last space, which stays at the end of the line; when
               // there is no space past lineStart, the word is cut at the overflowing character.
               // For example, with width 4 per character, spacing 0 and maxWidth 12, "ab cd"
               // overflows at c and yields "ab " and "cd".
               if (lastSpace > lineStart)
               {
                  lineEnds[lineCount++] = lastSpace + 1;
                  lineStart = lastSpace + 1;
               }
               else
               {
                  lineEnds[lineCount++] = pos;
                  lineStart = pos;
               }
               break;
            }

            if (text[pos] == 32)
            {
               lastSpace = pos;
            }
         }

         // Reaching the end of the text without a break ends the scan, and the text that remains
         // becomes the last line below.
         if (pos == text.length)
         {
            break;
         }
      }

      // Empty text yields an empty array, and text ending in a newline adds no extra empty line.
      if (lineStart != text.length)
      {
         lineEnds[lineCount++] = text.length;
      }

      String[] lines = new String[lineCount];
      int start = 0;

      for (int line = 0; line < lines.length; ++line)
      {
         int end = lineEnds[line];
         lines[line] = new String(text, start, end - start);
         start = end;
      }

      return lines;
   }
}
