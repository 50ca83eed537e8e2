/*
 * Loads the game's packed binary resources into flat static parallel arrays and draws sprites,
 * animated bodies, tile layers, cut scenes, text boxes and filled shapes from them.
 * Variable-length records are indexed through start tables such as groupStart, bodyPartStart,
 * frameSubStart, rowRangeStart and pathStart, where entry i+1 marks the end of entry i. Level data
 * flows from loadMaps into computeTileIndices, then setupLevel copies one level into shared static
 * fields (levelW, collisionMap, sectionLines and others) that collision tests, setTile and
 * drawTileLayer read afterwards. Cut-scene drawing walks timeline rows and items, and
 * moveRelativeTo hands positions back through the static resolvedX and resolvedY. The polygon
 * filler also keeps all its state in statics, so buildEdgeTable must run immediately before
 * flushEdges and none of these routines can be interleaved or called concurrently.
 */
import java.io.DataInputStream;

public final class GameData {
   /**
    * Pixel width of each whole image, indexed by image id; the drawing code subtracts it when
    * mirroring an image about a pivot.
    */
   public static final short[] imageWidths = new short[121];
   public static final short[] imageHeights = new short[121];
   public static final byte[] sliceKinds = new byte[13];
   public static final byte[] sliceFlags = new byte[13];
   public static final short[] sliceOffsets = new short[13];
   public static final byte[] stepFlags = new byte[14];
   /**
    * Sprite part table, one slot per part: source image, flags, source region origin (partX,
    * partY) and region size (partWidths, partHeights), all consumed by drawSprite.
    */
   public static final byte[] partImages = new byte[479];
   public static final byte[] partFlags = new byte[479];
   public static final short[] partX = new short[479];
   public static final short[] partY = new short[479];
   public static final byte[] partWidths = new byte[479];
   public static final byte[] partHeights = new byte[479];
   /**
    * Per command group, the horizontal pivot that drawSpriteParts adds to x when it mirrors a
    * group.
    */
   public static final short[] groupOffsetX = new short[235];
   public static final short[] groupOffsetY = new short[235];
   /**
    * One more entry than there are groups, so group g's commands run from groupStart[g] up to, but
    * not including, groupStart[g + 1].
    */
   public static final short[] groupStart = new short[236];
   /**
    * Command records shared by all groups, packed back to back: type (0 whole image, 1 sprite
    * part), image or part id, offset from the group origin, and flags XORed with the caller's
    * flip.
    */
   public static final byte[] cmdType = new byte[1727];
   public static final short[] cmdSprite = new short[1727];
   public static final short[] cmdX = new short[1727];
   public static final short[] cmdY = new short[1727];
   public static final byte[] cmdFlags = new byte[1727];
   /**
    * Read per body; drawFrameAt uses it as the length of the animation cycle, and resolveFrame
    * uses it as the clamp limit.
    */
   public static final short[] bodyWidth = new short[134];
   public static final short[] bodyHeight = new short[134];
   public static final short[] bodyBaseY = new short[134];
   /**
    * Per body, the index of its first frame in the frame tables; the extra entry closes the last
    * body's range.
    */
   public static final short[] bodyPartStart = new short[135];
   /**
    * Per frame, the start of its draw commands (frameSubStart) and hit boxes (frameHitStart); each
    * has one more slot than frameDurations so index 836 can close the last frame.
    */
   public static final short[] frameSubStart = new short[837];
   public static final short[] frameHitStart = new short[837];
   /**
    * Per frame, the time units the frame lasts; drawFrameAt subtracts these to find the current
    * frame.
    */
   public static final byte[] frameDurations = new byte[836];
   /**
    * Hit boxes for all frames, packed in the order loadLayouts reads them and addressed through
    * frameHitStart.
    */
   public static final short[] hitX = new short[592];
   public static final short[] hitY = new short[592];
   public static final short[] hitWidth = new short[592];
   public static final short[] hitHeight = new short[592];
   /**
    * Anchor of each body: drawBodyParts subtracts it from the draw position, and when flipped it
    * mirrors about x plus the horizontal value.
    */
   public static final short[] bodyCenterX = new short[134];
   public static final short[] bodyCenterY = new short[134];
   /**
    * When true, resolveFrame returns local time unclamped instead of capping it at the last frame.
    */
   public static final boolean[] bodyMirror = new boolean[134];
   /**
    * Draw commands for all frames, packed back to back and addressed through frameSubStart; same
    * layout and meaning as the cmd arrays.
    */
   public static final byte[] subType = new byte[8156];
   public static final short[] subSprite = new short[8156];
   public static final short[] subX = new short[8156];
   public static final short[] subY = new short[8156];
   public static final byte[] subFlags = new byte[8156];
   public static final boolean[] bodyHasLink = new boolean[134];
   public static final byte[][][] mapLayers;
   /**
    * Start of each tile page's entries in the page arrays; page p spans pageStart[p] to
    * pageStart[p + 1].
    */
   public static final short[] pageStart;
   public static final byte[] pageKind;
   public static final short[] pageSprite;
   public static final byte[] pageX;
   public static final byte[] pageY;
   /**
    * Per type id, the number of extra 24-pixel probe columns canMoveTo tests around an x position.
    */
   public static final byte[] tileSpan;
   public static final byte[] tileColumns;
   public static final byte[] tileRowFlags;
   /**
    * Per level, the index of its first layer in the layer arrays and how many layers it has.
    */
   public static final short[] levelStart;
   public static final byte[] levelCount;
   public static final byte[] layerKinds;
   public static final boolean[] layerHasCells;
   public static final short[] layerSlots;
   /**
    * Collision grids indexed by slot, one byte per cell in row-major order: 0 open, 1 blocked, any
    * other value blocked only in part of the cell (see isWalkable).
    */
   public static final byte[][] levelTiles;
   /**
    * Per layer slot, a palette that maps a cell byte to a value (image, part or page entry) whose
    * meaning is chosen by the matching byte in layerPaletteKinds.
    */
   public static final byte[][] layerPalette;
   public static final byte[][] layerPaletteKinds;
   /**
    * Per layer slot, one palette index per cell in row-major order, or -1 for an empty cell.
    */
   public static final byte[][] layerCells;
   public static final byte[] levelKind;
   public static final short[] levelWidth;
   public static final short[] levelHeight;
   public static final short[] levelOffsetX;
   public static final short[] levelOffsetY;
   public static final byte[] levelFlag;
   public static final short[] levelRange;
   /**
    * Per level, totals counted by computeTileIndices: object cells, section boundaries (including
    * the closing right edge) and flag objects.
    */
   public static final byte[] cellCount;
   public static final byte[] lineCount;
   public static final byte[] flagCount;
   /**
    * Per level, the section boundary x positions in pixels, sorted ascending; the last entry is
    * the level's right edge.
    */
   public static final int[][] lineStarts;
   /**
    * Per level, each object cell's object code and its centre in pixels, listed in row-major scan
    * order.
    */
   public static final int[][] cellIds;
   public static final int[][] cellX;
   public static final int[][] cellY;
   /**
    * Set by selectLevel from the current level's pixel size.
    */
   public static int clipX;
   public static int clipY;
   /**
    * Current level size in cells; levelW is also the row stride for every grid lookup.
    */
   public static int levelW;
   public static int levelH;
   /**
    * Assigned nowhere in the code shown.
    */
   public static int tileCursor;
   /**
    * Layer slots of the current level, chosen by selectLevel through the slot helper methods.
    */
   public static int backLayer;
   public static int frontLayer;
   /**
    * Slot in levelTiles that isWalkable and setTile use.
    */
   public static int collisionMap;
   /**
    * Actor count for the current level: placed object cells plus five spare actors.
    */
   public static byte numCells;
   public static byte numFlags;
   public static byte numSections;
   /**
    * Alias of the current level's lineStarts array, used to count each actor's section.
    */
   public static int[] sectionLines;
   /**
    * Message text indexed through boxMessage; embedded newlines are passed to the font's wrapping.
    */
   public static final String[] messages;
   public static final char[] charset;
   public static final byte[] fontData;
   public static final BitmapFont font;
   public static final BitmapFont[] fonts;
   /**
    * Per cut-scene stage, the first row of its timeline; the extra entry closes the last stage.
    */
   public static final byte[] trackRowStart;
   /**
    * Per timeline row, the start of its time ranges; within a row the ranges must be sorted by
    * start and must not overlap, because findRange uses a binary search.
    */
   public static final short[] rowRangeStart;
   /**
    * Per time range, the start of its items in the item arrays.
    */
   public static final short[] rangeItemStart;
   public static final byte[] sequenceStart;
   /**
    * Per path, the start of its points in pathX and pathY; pathStart[0] keeps its default of 0.
    */
   public static final short[] pathStart;
   public static final short[] stageCount;
   public static final short[] stageRows;
   /**
    * Per stage, the period drawCutScene and showsEndMarker wrap time by when asked to loop.
    */
   public static final short[] trackLengths;
   /**
    * Start time and length of each range; the range covers start through start + length - 1.
    */
   public static final short[] rangeStart;
   public static final short[] rangeLength;
   /**
    * Per cut-scene item: base position, flip, kind (what to draw), sprite or record id, and motion
    * bank (negative means none).
    */
   public static final short[] itemX;
   public static final short[] itemY;
   public static final byte[] itemFlip;
   public static final byte[] itemKind;
   public static final short[] itemSprite;
   public static final byte[] itemBank;
   /**
    * Per motion bank: bankIndex picks the frame mode in resolveFrame, bankLink picks a path,
    * bankMode picks stepping (0) or interpolation (other values), and the offsets are added to a
    * path point.
    */
   public static final byte[] bankIndex;
   public static final byte[] bankLink;
   public static final byte[] bankMode;
   public static final short[] bankOffsetX;
   public static final short[] bankOffsetY;
   public static final byte[] sequenceFrames;
   public static final int[] bankOffsets;
   /**
    * Per text box: wrap width (0 means no limit), line spacing (0 means font height), message
    * index and font index.
    */
   public static final byte[] boxWrap;
   public static final byte[] boxSpacing;
   public static final byte[] boxMessage;
   public static final byte[] boxFont;
   /**
    * Per shape: ARGB colour, path of points, and kind of drawing (see drawShape).
    */
   public static final int[] shapeColor;
   public static final byte[] shapePath;
   public static final byte[] shapeKind;
   public static final short[] pathX;
   public static final short[] pathY;
   /**
    * Cache of wrapped lines per text box, filled on that box's first draw and never cleared.
    */
   private static final String[][] textLines;
   /**
    * Scratch values for the edge being built: vertical extent and signed horizontal extent.
    */
   private static int edgeDelta;
   private static int edgeStep;
   /**
    * Holds one four-int edge while the insertion sort in flushEdges moves others aside.
    */
   private static final int[] tmpEdge;
   /**
    * Shared loop counters and scan position for the polygon filler; scanY is the row being drawn
    * and scanPrevX is the span start waiting for its pair.
    */
   private static int scanIndex;
   private static int scanCount;
   private static int scanMaxX;
   private static int scanSlot;
   private static int scanPrevX;
   private static int scanY;
   /**
    * Polygon filler counters: edgeCount is the number of edges crossing the current row, edgeLimit
    * the number of non-horizontal edges, and parity is 1 when the next crossing starts a span.
    */
   private static int activeEdges;
   private static int edgeCount;
   private static int parity;
   private static int edgeCursor;
   private static int edgeLimit;
   /**
    * Four ints per edge: smaller y, larger y, x at the larger y, and (dy << 10) / dx, or
    * Integer.MAX_VALUE when dx is 0.
    */
   private static int[] edgeData;
   /**
    * Per edge, the change in x in 10-bit fixed point for one row upward, that is -(dx << 10) / dy.
    */
   private static int[] edgeSlope;
   /**
    * Non-horizontal edges as top y, bottom y, x, slope, ordered by bottom y descending and then by
    * x ascending.
    */
   private static int[] activeEdgeData;
   /**
    * Edges crossing the current scan row, kept sorted by fixed-point x so neighbouring pairs bound
    * filled spans.
    */
   private static int[] sortedEdgeData;
   /**
    * Offset added to every line drawn by flushEdges, set by fillPolygon.
    */
   private static int originX;
   private static int originY;
   /**
    * Output of moveRelativeTo, read by drawCutScene right after each call.
    */
   private static int resolvedX;
   private static int resolvedY;

   /**
    * Reads resource "/x" in a fixed order: parts, command groups, bodies with their frames, hit
    * boxes and draw commands, then image sizes and the small slice and step tables. Each
    * variable-length block records its start before reading its count and then closes with a
    * sentinel. An exception part way through ends reading, and later tables keep their previous
    * contents.
    */
   public static final void loadLayouts() {
      DataInputStream in = SaveStore.openResource("/x");

      try {
         // Each part record is 8 bytes: two bytes, two shorts and two bytes.
         for(int part = 0; part < 479; ++part) {
            partImages[part] = in.readByte();
            partFlags[part] = in.readByte();
            partX[part] = in.readShort();
            partY[part] = in.readShort();
            partWidths[part] = in.readByte();
            partHeights[part] = in.readByte();
         }

         // Running index into the shared command arrays; groups are packed one after another.
         short cmdCursor = 0;

         for(int group = 0; group < 235; ++group) {
            groupOffsetX[group] = in.readShort();
            groupOffsetY[group] = in.readShort();
            // Recorded before the count is read, so group g starts where the previous group ended.
            groupStart[group] = cmdCursor;
            short cmdTotal = in.readShort();

            // Each command record is 8 bytes: a type byte, three shorts and a flags byte.
            for(int cmd = 0; cmd < cmdTotal; ++cmd) {
               cmdType[cmdCursor + cmd] = in.readByte();
               cmdSprite[cmdCursor + cmd] = in.readShort();
               cmdX[cmdCursor + cmd] = in.readShort();
               cmdY[cmdCursor + cmd] = in.readShort();
               cmdFlags[cmdCursor + cmd] = in.readByte();
            }

            cmdCursor += cmdTotal;
         }

         // Closing sentinel: if two groups hold 3 and 2 commands, groupStart becomes 0, 3, 5 and
         // the last group can be bounded like the rest.
         groupStart[235] = cmdCursor;
         short partCursor = 0;
         short subCursor = 0;
         short pointCursor = 0;

         // Each body record holds five shorts, a mirror byte (only 1 means true) and a frame
         // count, followed by each frame's duration, hit boxes and draw commands.
         for(int body = 0; body < 134; ++body) {
            bodyWidth[body] = in.readShort();
            bodyHeight[body] = in.readShort();
            bodyBaseY[body] = in.readShort();
            bodyCenterX[body] = in.readShort();
            bodyCenterY[body] = in.readShort();
            bodyMirror[body] = in.readByte() == 1;
            // Despite its name, this counts the body's frames; each frame takes one slot in
            // frameDurations, frameHitStart and frameSubStart.
            short partTotal = in.readShort();
            bodyPartStart[body] = partCursor;

            for(int part = 0; part < partTotal; ++part) {
               frameDurations[partCursor + part] = in.readByte();
               // The hit box start is taken before the box count is read; each box is four shorts.
               frameHitStart[partCursor + part] = pointCursor;
               short pointTotal = in.readShort();

               for(int point = 0; point < pointTotal; ++point) {
                  hitX[pointCursor + point] = in.readShort();
                  hitY[pointCursor + point] = in.readShort();
                  hitWidth[pointCursor + point] = in.readShort();
                  hitHeight[pointCursor + point] = in.readShort();
               }

               pointCursor += pointTotal;
               short subTotal = in.readShort();
               // Set after the command count is read, which is safe because subCursor has not
               // moved yet.
               frameSubStart[partCursor + part] = subCursor;

               for(int sub = 0; sub < subTotal; ++sub) {
                  subType[subCursor + sub] = in.readByte();
                  subSprite[subCursor + sub] = in.readShort();
                  subX[subCursor + sub] = in.readShort();
                  subY[subCursor + sub] = in.readShort();
                  subFlags[subCursor + sub] = in.readByte();
               }

               subCursor += subTotal;
            }

            partCursor += partTotal;
         }

         // Sentinels close the last body, the last frame's draw commands and the last frame's hit
         // boxes; index 836 is the slot after the 836 frames the frame arrays hold.
         bodyPartStart[134] = partCursor;
         frameSubStart[836] = subCursor;
         frameHitStart[836] = pointCursor;

         // Widths for all 121 images come first, then all heights.
         for(int index = 0; index < 121; ++index) {
            imageWidths[index] = in.readShort();
         }

         for(int index = 0; index < 121; ++index) {
            imageHeights[index] = in.readShort();
         }

         // These tables are read up to their own lengths: 13, 13, 13 and 14 entries.
         for(int index = 0; index < sliceKinds.length; ++index) {
            sliceKinds[index] = in.readByte();
         }

         for(int index = 0; index < sliceFlags.length; ++index) {
            sliceFlags[index] = in.readByte();
         }

         for(int index = 0; index < sliceOffsets.length; ++index) {
            sliceOffsets[index] = in.readShort();
         }

         for(int index = 0; index < stepFlags.length; ++index) {
            stepFlags[index] = in.readByte();
         }

         // Reached only when every read succeeded.
         in.close();
      } catch (Exception ex) {
      }

   }

   /**
    * Finds the frame of body that is active at time and draws it. Time is first wrapped by
    * bodyWidth (a zero value throws ArithmeticException), then the frame durations are subtracted
    * in order until the next one would go negative. For example, with durations 3, 4, 5, bodyWidth
    * 12 and time 17: remaining is 5, subtracting 3 leaves 2 (frame 1), and subtracting 4 would go
    * negative, so frame 1 is drawn.
    */
   public static final void drawFrameAt(SpriteRenderer renderer, int body, int time, int x, int y, int flip) {
      int frame = 0;
      int remaining = time % bodyWidth[body];
      int end = bodyPartStart[body + 1];

      for(int part = bodyPartStart[body]; part < end; ++part) {
         int next;
         // The test is strictly less than zero, so when remaining equals a duration the animation
         // has already moved on to the following frame.
         if ((next = remaining - frameDurations[part]) < 0) {
            break;
         }

         remaining = next;
         ++frame;
      }

      drawBodyParts(renderer, body, frame, x, y, flip);
   }

   /**
    * Draws part's source region at (x, y); the part's own flags are XORed with the caller's flip,
    * so two flips cancel.
    */
   public static final void drawSprite(SpriteRenderer renderer, int part, int x, int y, int flip) {
      renderer.drawImageRegion(partImages[part], x, y, partWidths[part], partHeights[part], partX[part], partY[part], partFlags[part] ^ flip);
   }

   /**
    * Draws every command of a group relative to (x, y). Type 0 draws a whole image and type 1
    * draws a sprite part; other types are ignored, and a flip other than 0 or 1 draws nothing.
    * When flipped, each command's left edge is mirrored about x + groupOffsetX: with x 100, offset
    * 20, cmdX 5 and width 10 it lands at 105.
    */
   public static final void drawSpriteParts(SpriteRenderer renderer, int group, int x, int y, int flip) {
      short end = groupStart[group + 1];
      int mirrorX = x + groupOffsetX[group];

      for(int cmd = groupStart[group]; cmd < end; ++cmd) {
         switch (cmdType[cmd]) {
            case 0:
               switch (flip) {
                  case 0:
                     renderer.drawImageDirect(cmdSprite[cmd], x + cmdX[cmd], y + cmdY[cmd], flip ^ cmdFlags[cmd]);
                     break;
                  case 1:
                     renderer.drawImageDirect(cmdSprite[cmd], mirrorX - cmdX[cmd] - imageWidths[cmdSprite[cmd]], y + cmdY[cmd], flip ^ cmdFlags[cmd]);
               }
               break;
            case 1:
               switch (flip) {
                  case 0:
                     drawSprite(renderer, cmdSprite[cmd], x + cmdX[cmd], y + cmdY[cmd], flip ^ cmdFlags[cmd]);
                     break;
                  case 1:
                     drawSprite(renderer, cmdSprite[cmd], mirrorX - cmdX[cmd] - partWidths[cmdSprite[cmd]], y + cmdY[cmd], flip ^ cmdFlags[cmd]);
               }

               // Runs after every part command, whichever flip branch was taken.
               renderer.resetClip();
         }
      }

   }

   /**
    * Consecutive start entries differ by the body's frame count; this relies on the bodyPartStart
    * sentinel.
    */
   public static final int getFrameCount(int body) {
      return bodyPartStart[body + 1] - bodyPartStart[body];
   }

   /**
    * part is a frame number counted from the body's first frame.
    */
   public static final int getFrameDuration(int body, int part) {
      return frameDurations[bodyPartStart[body] + part];
   }

   /**
    * Draws one frame of body with (x, y) as its anchor point. Unflipped commands sit at anchor
    * minus bodyCenter plus their offset; flipped ones are mirrored about x + bodyCenterX. For
    * example, with x 50, bodyCenterX 10, subX 4 and width 8, the command spans 44 to 51 unflipped
    * and 48 to 55 flipped, which is its reflection about x 50.
    */
   public static final void drawBodyParts(SpriteRenderer renderer, int body, int frame, int x, int y, int flip) {
      int part = bodyPartStart[body] + frame;
      short end = frameSubStart[part + 1];
      int mirrorX = x + bodyCenterX[body];
      int left = x - bodyCenterX[body];
      int top = y - bodyCenterY[body];

      for(int sub = frameSubStart[part]; sub < end; ++sub) {
         switch (subType[sub]) {
            case 0:
               switch (flip) {
                  case 0:
                     renderer.drawImageDirect(subSprite[sub], left + subX[sub], top + subY[sub], flip ^ subFlags[sub]);
                     break;
                  case 1:
                     renderer.drawImageDirect(subSprite[sub], mirrorX - imageWidths[subSprite[sub]] - subX[sub], top + subY[sub], flip ^ subFlags[sub]);
               }
               break;
            case 1:
               switch (flip) {
                  case 0:
                     drawSprite(renderer, subSprite[sub], left + subX[sub], top + subY[sub], flip ^ subFlags[sub]);
                     break;
                  case 1:
                     drawSprite(renderer, subSprite[sub], mirrorX - partWidths[subSprite[sub]] - subX[sub], top + subY[sub], flip ^ subFlags[sub]);
               }

               // Clip is reset after each part command, as in drawSpriteParts.
               renderer.resetClip();
         }
      }

   }

   /**
    * Reads resource "/m": a header of two block sizes and six level sizes, an optional block of
    * tile pages, then the level records. level -1 loads all six levels; any other value skips the
    * levels before it by their header sizes and stops after it. Layers of kind 2 fill a collision
    * grid, and layers of kind 0 with cells fill a palette and a cell grid. Any exception, such as
    * a run past a grid's end, ends loading early.
    */
   public static final void loadMaps(int level, boolean keepFirstBlock, boolean loadPages) {
      DataInputStream in = SaveStore.openResource("/m");

      try {
         int firstBlockSize = in.readInt();
         int pageBlockSize = in.readInt();
         int[] levelSizes = new int[6];

         for(int index = 0; index < 6; ++index) {
            levelSizes[index] = in.readInt();
         }

         // When keepFirstBlock is false the first block is skipped using its size from the header.
         if (!keepFirstBlock) {
            in.skip(firstBlockSize);
         }

         // Each of the 32 page records is three bytes and an entry count, followed by entries of a
         // byte, a short and two bytes.
         if (!loadPages) {
            in.skip(pageBlockSize);
         } else {
            short entryCursor = 0;
            int pageIndex = 0;

            for(int page = 0; page < 32; ++page) {
               tileSpan[page] = in.readByte();
               tileColumns[page] = in.readByte();
               tileRowFlags[page] = in.readByte();
               pageStart[page] = entryCursor;
               short entryTotal = in.readShort();

               for(int entry = 0; entry < entryTotal; ++entry) {
                  pageKind[entryCursor + entry] = in.readByte();
                  pageSprite[entryCursor + entry] = in.readShort();
                  pageX[entryCursor + entry] = in.readByte();
                  pageY[entryCursor + entry] = in.readByte();
               }

               entryCursor += entryTotal;
            }

            // The end sentinel is fixed at 21, the length of the page entry arrays.
            pageStart[32] = 21;
         }

         short layerCursor = 0;

         // Skipping uses the byte sizes from the header, so those sizes must match each level's
         // encoded length.
         for(int current = 0; current < 6; ++current) {
            if (level != -1 && level != current) {
               in.skip(levelSizes[current]);
            } else {
               levelKind[current] = in.readByte();
               // Width and height are in cells; area is the number of bytes in each grid of this
               // level.
               short width = levelWidth[current] = in.readShort();
               short height = levelHeight[current] = in.readShort();
               levelOffsetX[current] = in.readShort();
               levelOffsetY[current] = in.readShort();
               levelFlag[current] = in.readByte();
               levelRange[current] = in.readShort();
               int area = width * height;
               // layerCursor advances only for levels that are actually read, so when one level is
               // loaded its layers start at index 0.
               levelStart[current] = layerCursor;
               short layerTotal = in.readShort();
               levelCount[current] = (byte)layerTotal;

               for(int layer = 0; layer < layerTotal; ++layer) {
                  // Layer header: kind byte, a has-cells byte (only 1 means true), and a slot that
                  // chooses where its grids are stored.
                  byte layerKind = layerKinds[layerCursor + layer] = in.readByte();
                  boolean hasCells = layerHasCells[layerCursor + layer] = in.readByte() == 1;
                  short slot = layerSlots[layerCursor + layer] = in.readShort();
                  if (layerKind == 2) {
                     levelTiles[slot] = new byte[area];
                     byte[] tiles = levelTiles[slot];
                     int filled = 0;

                     // run-length data: a negative count writes that many zeros, a non-negative one that many ones
                     do {
                        byte code;
                        int value;
                        // Each code writes abs(code) cells: code -3 writes three zeros, code 2
                        // writes two ones, and code 0 writes nothing; reading continues until area
                        // cells are written.
                        int run = (value = (code = in.readByte()) >= 0 ? 1 : 0) == 1 ? code : -code;

                        for(int step = 0; step < run; ++step) {
                           tiles[filled] = (byte)value;
                           ++filled;
                        }
                     } while(filled < area);
                  }

                  if (layerKind == 0 && hasCells) {
                     // Each palette entry is a kind byte followed by a value byte.
                     short paletteSize = in.readShort();
                     layerPalette[slot] = new byte[paletteSize];
                     layerPaletteKinds[slot] = new byte[paletteSize];

                     for(int entry = 0; entry < paletteSize; ++entry) {
                        layerPaletteKinds[slot][entry] = in.readByte();
                        layerPalette[slot][entry] = in.readByte();
                     }

                     int filled = 0;
                     layerCells[slot] = new byte[area];

                     // Cell codes: a negative code writes that many empty (-1) cells, a positive
                     // code writes one cell of code - 1, and 0 is followed by a count and a value
                     // + 1. For example, bytes -2, 5, 0, 3, 1 decode to -1, -1, 4, 0, 0, 0.
                     do {
                        byte code;
                        if ((code = in.readByte()) < 0) {
                           int run = code * -1;

                           for(int step = 0; step < run; ++step) {
                              layerCells[slot][filled] = -1;
                              ++filled;
                           }
                        } else if (code > 0) {
                           // Values are stored plus one in the stream so that 0 can serve as the
                           // escape for a run.
                           layerCells[slot][filled] = (byte)(code - 1);
                           ++filled;
                        } else {
                           // The run count is a signed byte, so a count above 127 is negative and
                           // writes nothing.
                           byte run = in.readByte();
                           byte value = (byte)(in.readByte() - 1);

                           for(int step = 0; step < run; ++step) {
                              layerCells[slot][filled] = value;
                              ++filled;
                           }
                        }
                     } while(filled < area);
                  }
               }

               layerCursor += layerTotal;
               // Stops after the requested level so the remaining levels are neither read nor
               // skipped.
               if (level == current) {
                  break;
               }
            }
         }

         in.close();
         // Runs over all six levels, whichever level was read.
         computeTileIndices();
      } catch (Exception ex) {
      }

   }

   /**
    * Scans each level's object layer twice, first to count and then to fill arrays sized by those
    * counts. Object codes 4 through 24 except 15 become entries in cellIds, cellX and cellY, and
    * code 4 is also counted as a flag. Code 15 marks a section boundary at the cell's left edge.
    * lineTotal starts at 1 to reserve the final slot for the level's right edge, and the
    * boundaries are then sorted ascending.
    */
   private static final void computeTileIndices() {
      for(int level = 0; level < 6; ++level) {
         short width = levelWidth[level];
         short height = levelHeight[level];
         int layer = getObjectLayer(level);
         byte[] cells = layerCells[layer];
         byte[] palette = layerPalette[layer];
         byte actorTotal = 0;
         byte flagTotal = 0;
         byte lineTotal = 1;

         for(int row = 0; row < height; ++row) {
            int rowOffset = row * width;

            for(int column = 0; column < width; ++column) {
               byte cell;
               if ((cell = cells[column + rowOffset]) != -1) {
                  // The cell byte indexes the layer palette, and the palette value is the object
                  // code.
                  switch (palette[cell]) {
                     case 4:
                        ++flagTotal;
                        ++actorTotal;
                        break;
                     case 5:
                     case 6:
                     case 7:
                     case 8:
                     case 9:
                     case 10:
                     case 11:
                     case 12:
                     case 13:
                     case 14:
                     case 16:
                     case 17:
                     case 18:
                     case 19:
                     case 20:
                     case 21:
                     case 22:
                     case 23:
                     case 24:
                        ++actorTotal;
                        break;
                     case 15:
                        ++lineTotal;
                  }
               }
            }
         }

         cellCount[level] = actorTotal;
         lineCount[level] = lineTotal;
         flagCount[level] = flagTotal;
         cellIds[level] = new int[actorTotal];
         cellX[level] = new int[actorTotal];
         cellY[level] = new int[actorTotal];
         lineStarts[level] = new int[lineTotal];
         int lineCursor = 0;
         int cellCursor = 0;

         for(int row = 0; row < height; ++row) {
            int rowOffset = row * width;

            for(int column = 0; column < width; ++column) {
               byte cell;
               if ((cell = cells[column + rowOffset]) != -1) {
                  switch (palette[cell]) {
                     case 4:
                     case 5:
                     case 6:
                     case 7:
                     case 8:
                     case 9:
                     case 10:
                     case 11:
                     case 12:
                     case 13:
                     case 14:
                     case 16:
                     case 17:
                     case 18:
                     case 19:
                     case 20:
                     case 21:
                     case 22:
                     case 23:
                     case 24:
                        // Object positions are cell centres: column 3, row 2 gives (84, 60).
                        cellIds[level][cellCursor] = palette[cell];
                        cellX[level][cellCursor] = column * 24 + 12;
                        cellY[level][cellCursor++] = row * 24 + 12;
                        break;
                     case 15:
                        // A boundary lies at the cell's left edge, column * 24 pixels.
                        lineStarts[level][lineCursor++] = column * 24;
                  }
               }
            }
         }

         // Closing boundary at the level's right edge; a width of 50 cells gives 1200.
         lineStarts[level][lineCursor] = width * 24;

         // Bubble sort with lineTotal - 1 passes; it is needed because the row-major scan finds
         // boundaries in later rows that may lie further left, and section counting assumes
         // ascending order.
         for(int outer = 0; outer < lineTotal - 1; ++outer) {
            for(int inner = 0; inner < lineTotal - 1; ++inner) {
               if (lineStarts[level][inner] > lineStarts[level][inner + 1]) {
                  int swap = lineStarts[level][inner];
                  lineStarts[level][inner] = lineStarts[level][inner + 1];
                  lineStarts[level][inner + 1] = swap;
               }
            }
         }
      }

   }

   /**
    * Level n maps to layer slot 3n + 2; any value outside 0 to 5 gives -1.
    */
   private static final int getBackLayer(int level) {
      switch (level) {
         case 0:
            return 2;
         case 1:
            return 5;
         case 2:
            return 8;
         case 3:
            return 11;
         case 4:
            return 14;
         case 5:
            return 17;
         default:
            return -1;
      }
   }

   /**
    * Level n maps to layer slot 3n.
    */
   private static final int getFrontLayer(int level) {
      switch (level) {
         case 0:
            return 0;
         case 1:
            return 3;
         case 2:
            return 6;
         case 3:
            return 9;
         case 4:
            return 12;
         case 5:
            return 15;
         default:
            return -1;
      }
   }

   /**
    * Level n maps to layer slot 3n + 1, the layer computeTileIndices scans for objects.
    */
   private static final int getObjectLayer(int level) {
      switch (level) {
         case 0:
            return 1;
         case 1:
            return 4;
         case 2:
            return 7;
         case 3:
            return 10;
         case 4:
            return 13;
         case 5:
            return 16;
         default:
            return -1;
      }
   }

   /**
    * Collision grid slot equals the level number for 0 to 5.
    */
   private static final int getCollisionMap(int level) {
      switch (level) {
         case 0:
            return 0;
         case 1:
            return 1;
         case 2:
            return 2;
         case 3:
            return 3;
         case 4:
            return 4;
         case 5:
            return 5;
         default:
            return -1;
      }
   }

   /**
    * Maps level to a slot (the same number for 0 to 5); any other level changes nothing.
    * selectLevel must run first because buildLevelObjects reads numCells, numFlags, sectionLines
    * and collisionMap, which selectLevel sets.
    */
   public static final void setupLevel(int level, StageScreen screen) {
      int slot;
      switch (level) {
         case 0:
            slot = 0;
            break;
         case 1:
            slot = 1;
            break;
         case 2:
            slot = 2;
            break;
         case 3:
            slot = 3;
            break;
         case 4:
            slot = 4;
            break;
         case 5:
            slot = 5;
            break;
         default:
            slot = -1;
      }

      if (slot != -1) {
         selectLevel(slot);
         buildLevelObjects(level, slot, screen);
      }

   }

   /**
    * Copies one level's counts and sizes into the shared current-level fields. numCells adds five
    * spare actors to the placed objects. For example, a level 40 cells wide and 12 high gives
    * clipX = 960 - 290 = 670 and clipY = 288 - 227 = 61.
    */
   private static final void selectLevel(int slot) {
      numCells = (byte)(cellCount[slot] + 5);
      numFlags = flagCount[slot];
      numSections = lineCount[slot];
      sectionLines = lineStarts[slot];
      levelW = levelWidth[slot];
      levelH = levelHeight[slot];
      clipX = levelW * 24 - 240 - 50;
      clipY = levelH * 24 - 227;
      backLayer = getBackLayer(slot);
      frontLayer = getFrontLayer(slot);
      collisionMap = getCollisionMap(slot);
   }

   /**
    * Builds the actor list for a level in scan order and places spare actors after the placed
    * ones. Code 4 actors also go into the flag list, which is created only when the level has
    * flags; codes 10 to 14 also mark their cell's collision value as 2. Code 16 reuses the
    * existing player when its species matches Game.charSelect. Codes 22 to 24 become the boss
    * unless the current boss's species is at least as high, so a 23 found after a 22 replaces it.
    */
   private static final void buildLevelObjects(int level, int slot, StageScreen screen) {
      int[] ids = cellIds[slot];
      int[] xs = cellX[slot];
      int[] ys = cellY[slot];
      Object pending = null;
      int placedCount = numCells - 5;
      screen.extraCount = numFlags;
      screen.actorCount = numCells;
      Enemy[] actors = new Enemy[numCells];
      Enemy[] flags;
      if (numFlags > 0) {
         flags = new Enemy[numFlags];
      } else {
         flags = null;
      }

      // Cleared first so the first boss code found in this level always claims the slot.
      StageScreen.boss = null;
      int flagCursor = 0;

      // placedCount equals cellCount for the slot, so index walks exactly the stored object cells.
      for(int index = 0; index < placedCount; ++index) {
         Enemy actor = null;
         switch (ids[index]) {
            case 4:
               actor = new Enemy((byte)12, 4);
               flags[flagCursor++] = actor;
               break;
            case 6:
               actor = new Enemy((byte)9, ids[index]);
               break;
            case 7:
               actor = new Enemy((byte)9, ids[index]);
               break;
            case 8:
               actor = new Enemy((byte)9, ids[index]);
               break;
            case 9:
               actor = new Enemy((byte)9, ids[index]);
               break;
            case 10:
               actor = new Enemy((byte)10, ids[index]);
               setTile(xs[index], ys[index], (byte)2);
               break;
            case 11:
               actor = new Enemy((byte)10, ids[index]);
               setTile(xs[index], ys[index], (byte)2);
               break;
            case 12:
               actor = new Enemy((byte)10, ids[index]);
               setTile(xs[index], ys[index], (byte)2);
               break;
            case 13:
               actor = new Enemy((byte)10, ids[index]);
               setTile(xs[index], ys[index], (byte)2);
               break;
            case 14:
               actor = new Enemy((byte)10, ids[index]);
               setTile(xs[index], ys[index], (byte)2);
               break;
            case 16:
               if (StageScreen.player != null && StageScreen.player.species == Game.charSelect) {
                  actor = StageScreen.player;
               } else {
                  switch (Game.charSelect) {
                     case 0:
                        actor = new Enemy((byte)0, 16);
                        actor.health = Enemy.maxHealth[0];
                        break;
                     case 6:
                        actor = new Enemy((byte)6, 22);
                        actor.health = Enemy.maxHealth[0];
                        break;
                     default:
                        break;
                  }

                  StageScreen.player = actor;
               }

               actor.setFacing((byte)4);
               break;
            case 17:
               actor = new Enemy((byte)1, 17);
               break;
            case 18:
               actor = new Enemy((byte)2, 18);
               break;
            case 19:
               actor = new Enemy((byte)3, 19);
               break;
            case 20:
               actor = new Enemy((byte)4, 20);
               break;
            case 21:
               actor = new Enemy((byte)5, 21);
               break;
            case 22:
               actor = new Enemy((byte)6, 22);
               if (StageScreen.boss != null && StageScreen.boss.species >= 6) {
                  break;
               }

               StageScreen.boss = actor;
               break;
            case 23:
               actor = new Enemy((byte)7, 23);
               if (StageScreen.boss != null && StageScreen.boss.species >= 7) {
                  break;
               }

               StageScreen.boss = actor;
               break;
            case 24:
               actor = new Enemy((byte)8, 24);
               if (StageScreen.boss != null && StageScreen.boss.species >= 8) {
                  break;
               }

               StageScreen.boss = actor;
         }

         if (actor != null) {
            actor.posX = xs[index];
            actor.posY = ys[index];
            actor.section = 0;

            // section counts the boundaries lying strictly left of the actor: with boundaries 300,
            // 720 and 1200, an actor at x 500 gets section 1.
            for(int line = 0; line < numSections; ++line) {
               if (actor.posX > sectionLines[line]) {
                  ++actor.section;
               }
            }
         }

         actors[index] = actor;
      }

      StageScreen.player.section = -1;
      // The five spare actors are created once per screen and reused across levels.
      if (screen.spareActors == null) {
         screen.spareActors = new Enemy[5];
      }

      // Spares are marked removed and parked at (-10, 1000) until reused.
      for(int index = placedCount; index < numCells; ++index) {
         if (screen.spareActors[index - placedCount] == null) {
            screen.spareActors[index - placedCount] = new Enemy((byte)11, 5);
         }

         actors[index] = screen.spareActors[index - placedCount];
         actors[index].removed = true;
         actors[index].posX = -10;
         actors[index].posY = 1000;
      }

      screen.flagActors = flags;
      screen.actors = actors;
   }

   /**
    * Draws sprite tiled across the view at one tenth of the scroll. For example, a 64-pixel image
    * with scrollX 1000 gives a shift of 100 % 64 = 36, so copies are drawn at -36, 28, 92, 156 and
    * 220 until x reaches 240. A zero image width throws ArithmeticException.
    */
   public static final void drawScrollingBands(SpriteRenderer renderer, int sprite, int scrollX, int scrollY) {
      short width = imageWidths[sprite];
      int shift = scrollX / 10 % width;
      int top = scrollY / 10 - 0;

      for(int x = -shift; x < 240; x += width) {
         renderer.drawImage(sprite, x, -top);
      }

   }

   /**
    * Repeats a strip made of image 116, then image 118, then middleCount copies of image 117, at
    * one tenth of the scroll. The strip width is the sum of those widths; for example, widths 10
    * and 12 plus three middles of 20 give 82.
    */
   public static final void drawCloudRow(int middleCount, SpriteRenderer renderer, int scrollX, int scrollY) {
      int width = imageWidths[116] + imageWidths[118] + imageWidths[117] * middleCount;
      int shift = scrollX / 10 % width;
      int top = scrollY / 10 - 0;

      for(int x = -shift; x < 240; x += width) {
         renderer.drawImage(116, x, -top);
         renderer.drawImage(118, x + imageWidths[116], -top);

         for(int middle = 0; middle < middleCount; ++middle) {
            renderer.drawImage(117, x + imageWidths[116] + imageWidths[118] + imageWidths[117] * middle, -top);
         }
      }

   }

   /**
    * Draws a cell layer starting at startColumn and startRow, with each cell 24 pixels square,
    * moved left and up by pixelX and pixelY, down by the screen shake and up by shiftY. Columns
    * are drawn while x is below 240 and rows while y is below 287; with pixelX 10 that is 11
    * columns, from -10 to 230. Rows are addressed with the levelW stride, so the caller must keep
    * the drawn columns and rows inside the level.
    */
   public static final void drawTileLayer(SpriteRenderer renderer, int layer, int startColumn, int startRow, int pixelX, int pixelY, int shiftY) {
      byte[] cells = layerCells[layer];
      byte[] palette = layerPalette[layer];
      byte[] kinds = layerPaletteKinds[layer];
      int screenY = -pixelY;
      int row = startRow;

      while(screenY < 287) {
         int screenX = -pixelX;
         int rowOffset = row * levelW;
         int column = startColumn;

         while(screenX < 240) {
            byte cell;
            if ((cell = cells[column + rowOffset]) != -1) {
               // Palette kind 0 is an image id, kind 1 a sprite part id, and kind 9 an index into
               // the page entry arrays, which supply their own sprite and offset.
               switch (kinds[cell]) {
                  case 0:
                     renderer.drawImage(palette[cell], screenX + StageScreen.shakeX, screenY + StageScreen.shakeY - shiftY);
                     break;
                  case 1:
                     drawSprite(renderer, palette[cell], screenX + StageScreen.shakeX, screenY + StageScreen.shakeY - shiftY, 0);
                     renderer.resetClip();
                     break;
                  case 9:
                     byte entry = palette[cell];
                     renderer.drawImage(pageSprite[entry], screenX + pageX[entry] + StageScreen.shakeX, screenY + pageY[entry] - shiftY + StageScreen.shakeY);
               }
            }

            screenX += 24;
            ++column;
         }

         screenY += 24;
         ++row;
      }

   }

   public static final int minInt(int first, int second) {
      if (first > second) {
         first = second;
      }

      return first;
   }

   public static final int maxInt(int first, int second) {
      if (first <= second) {
         first = second;
      }

      return first;
   }

   /**
    * Integer.MIN_VALUE stays negative because its negation overflows.
    */
   public static final int absInt(int value) {
      if (value < 0) {
         value = -value;
      }

      return value;
   }

   /**
    * Reports whether an object of typeId could stand at (x, y); it always succeeds once the boss
    * is defeated. Otherwise it probes span + 1 points, 24 pixels apart and centred on x, on two
    * rows at y - 4 and y + 4, and fails on the first point isWalkable rejects. For example, span 2
    * at x 100 probes x 76, 100 and 124 on both rows.
    */
   public static final boolean canMoveTo(int typeId, int x, int y, StageScreen screen, boolean useCamera) {
      if (screen.bossDefeated) {
         return true;
      } else {
         byte span = tileSpan[typeId];
         int probeX = x - span * 24 / 2;
         int probeY = y - 4;
         int minX;
         int maxX;
         // Horizontal limits come from the camera window (cameraTop to cameraFloor + 240) or from
         // the screen's spawn range.
         if (useCamera) {
            minX = screen.cameraTop;
            maxX = screen.cameraFloor + 240;
         } else {
            minX = screen.spawnLeft;
            maxX = screen.spawnRight;
         }

         boolean walkable;
         int column;
         // The for header advances probeY by 8 while pass is incremented in the body, giving
         // exactly two rows.
         for(int pass = 0; pass < 2; probeY += 8) {
            for(column = 0; column <= span; ++column) {
               if (!(walkable = isWalkable(probeX, probeY, screen, minX, maxX))) {
                  return false;
               }

               probeX += 24;
            }

            probeX = x - span * 24 / 2;
            ++pass;
         }

         return true;
      }
   }

   /**
    * A point is rejected when it is negative, outside minX to maxX, or beyond the level. Collision
    * value 0 passes and 1 blocks; any other value blocks only when y within its cell is 8 to 14,
    * so y 58 (offset 10) is blocked and y 70 (offset 22) is open.
    */
   private static boolean isWalkable(int x, int y, StageScreen screen, int minX, int maxX) {
      if (x >= 0 && y >= 0 && x >= minX && x <= maxX) {
         int column = x / 24;
         int row = y / 24;
         if (column < levelW && row < levelH) {
            int inTile;
            switch (levelTiles[collisionMap][column + row * levelW]) {
               case 0:
                  return true;
               case 1:
                  return false;
               default:
                  if ((inTile = y % 24) >= 8 && inTile < 15) {
                     return false;
                  } else {
                     return true;
                  }
            }
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   /**
    * Converts a pixel position to its cell and overwrites that cell in the current collision grid.
    */
   public static final void setTile(int x, int y, byte value) {
      int column = x / 24;
      int row = y / 24;
      levelTiles[collisionMap][column + row * levelW] = value;
   }

   /**
    * Turns each character c into c - 48, so '0' to '9' give 0 to 9 and characters after '9' give
    * larger values.
    */
   public static final byte[] parseDigits(String text) {
      int length;
      byte[] digits = new byte[length = text.length()];

      int index = length;

      while(--index >= 0) {
         digits[index] = (byte)(text.charAt(index) - 48);
      }

      return digits;
   }

   /**
    * Reads resource "/u" in a fixed order: stage headers, row range counts, time ranges, items,
    * motion banks, text boxes, shapes and paths. Each per-record count byte is accumulated into
    * the following start-table entry, so entry 0 of each table keeps its default 0; stages with 12
    * and 9 rows, for instance, give trackRowStart 0, 12, 21. An exception stops reading and leaves
    * later tables unchanged.
    */
   public static final void loadCutScenes() {
      DataInputStream in = SaveStore.openResource("/u");

      try {
         int rowTotal = 0;

         for(int stage = 0; stage < 7; ++stage) {
            stageCount[stage] = in.readShort();
            stageRows[stage] = in.readShort();
            trackLengths[stage] = in.readShort();
            rowTotal += in.readByte();
            trackRowStart[stage + 1] = (byte)rowTotal;
         }

         int rangeTotal = 0;

         for(int row = 0; row < 84; ++row) {
            rangeTotal += in.readByte();
            rowRangeStart[row + 1] = (short)rangeTotal;
         }

         int itemTotal = 0;

         for(int range = 0; range < 391; ++range) {
            rangeStart[range] = in.readShort();
            rangeLength[range] = in.readShort();
            itemTotal += in.readByte();
            rangeItemStart[range + 1] = (short)itemTotal;
         }

         // Each item is 9 bytes: two shorts, two bytes, a short and a byte.
         for(int item = 0; item < 659; ++item) {
            itemX[item] = in.readShort();
            itemY[item] = in.readShort();
            itemFlip[item] = in.readByte();
            itemKind[item] = in.readByte();
            itemSprite[item] = in.readShort();
            itemBank[item] = in.readByte();
         }

         for(int bank = 0; bank < 52; ++bank) {
            bankIndex[bank] = in.readByte();
            bankLink[bank] = in.readByte();
            bankMode[bank] = in.readByte();
            bankOffsetX[bank] = in.readShort();
            bankOffsetY[bank] = in.readShort();
         }

         for(int text = 0; text < 33; ++text) {
            bankOffsets[text] = in.readInt();
            boxWrap[text] = in.readByte();
            boxSpacing[text] = in.readByte();
            boxMessage[text] = in.readByte();
            boxFont[text] = in.readByte();
         }

         for(int shape = 0; shape < 33; ++shape) {
            shapeColor[shape] = in.readInt();
            shapePath[shape] = in.readByte();
            shapeKind[shape] = in.readByte();
         }

         int pointTotal = 0;

         // Each path is a count byte followed by that many x, y short pairs, packed into pathX and
         // pathY.
         for(int path = 0; path < 83; ++path) {
            byte pointCount = in.readByte();

            for(int point = 0; point < pointCount; ++point) {
               pathX[point + pointTotal] = in.readShort();
               pathY[point + pointTotal] = in.readShort();
            }

            pointTotal += pointCount;
            pathStart[path + 1] = (short)pointTotal;
         }

         in.close();
      } catch (Exception ex) {
      }

   }

   /**
    * Walks the same rows, ranges and items as drawCutScene without drawing and reports whether an
    * item of kind 3 with sprite 132 is active at time. It still calls moveRelativeTo for each
    * item, so resolvedX and resolvedY are overwritten.
    */
   public static final boolean showsEndMarker(int stage, int time, int x, int y, boolean loop) {
      boolean reachedEnd = false;
      if (loop) {
         time %= trackLengths[stage];
      }

      byte firstRow = trackRowStart[stage];
      byte row = trackRowStart[stage + 1];

      while(--row >= firstRow) {
         int range;
         if ((range = findRange(time, rowRangeStart[row], rowRangeStart[row + 1])) >= 0) {
            short first = rangeItemStart[range];
            short last = rangeItemStart[range + 1];
            int localTime = time - rangeStart[range];
            short duration = rangeLength[range];
            int item = last;

            while(--item >= first) {
               short baseX = itemX[item];
               short baseY = itemY[item];
               byte kind = itemKind[item];
               short sprite = itemSprite[item];
               moveRelativeTo(baseX, baseY, itemBank[item], localTime, duration);
               if (kind == 3 && sprite == 132) {
                  reachedEnd = true;
               }
            }
         }
      }

      return reachedEnd;
   }

   /**
    * Draws every item active at time in stage, offset by (x, y). Rows are visited from last to
    * first and items from last to first within a range, so earlier rows and items are drawn over
    * later ones. It returns -1 normally, 0 when marker 132 is active, and, when marker 133 is
    * active, how many steps ahead marker 132 appears. For example, if 132 begins at time 50 and
    * time is 47, it returns 3.
    */
   public static final byte drawCutScene(SpriteRenderer renderer, int stage, int time, int x, int y, boolean loop) {
      byte result = -1;
      if (loop) {
         time %= trackLengths[stage];
      }

      byte firstRow = trackRowStart[stage];
      byte row = trackRowStart[stage + 1];

      while(--row >= firstRow) {
         int range;
         // At most one range per row is active; localTime is measured from that range's start.
         if ((range = findRange(time, rowRangeStart[row], rowRangeStart[row + 1])) >= 0) {
            short first = rangeItemStart[range];
            short last = rangeItemStart[range + 1];
            int localTime = time - rangeStart[range];
            short duration = rangeLength[range];
            int item = last;

            while(--item >= first) {
               short baseX = itemX[item];
               short baseY = itemY[item];
               byte flip = itemFlip[item];
               byte kind = itemKind[item];
               short sprite = itemSprite[item];
               byte bank = itemBank[item];
               // Must come before drawX and drawY are read, because moveRelativeTo returns through
               // the static fields.
               moveRelativeTo(baseX, baseY, bank, localTime, duration);
               int drawX = resolvedX + x;
               int drawY = resolvedY + y;
               switch (kind) {
                  case 0:
                     renderer.resetClip();
                     renderer.drawImageDirect(sprite, drawX, drawY, flip);
                     break;
                  case 1:
                     drawSprite(renderer, sprite, drawX, drawY, flip);
                     break;
                  case 2:
                     drawSpriteParts(renderer, sprite, drawX, drawY, flip);
                     break;
                  case 3:
                     if (sprite == 133) {
                        // count the steps until the end marker is reached
                        result = 0;

                        // Counts forward one step at a time from time + 1 until showsEndMarker
                        // reports the marker.
                        do {
                           ++result;
                        } while(!showsEndMarker(stage, time + result, x, y, loop));
                     } else if (sprite == 132) {
                        result = 0;
                     } else {
                        renderer.resetClip();
                        // The value resolveFrame returns is passed to drawFrameAt as its time
                        // argument.
                        drawFrameAt(renderer, sprite, resolveFrame(bank, localTime, duration, sprite), drawX, drawY, flip);
                     }
                     break;
                  case 15:
                     // The item's flip byte is passed on as the text alignment.
                     drawTextBox(renderer, sprite, drawX, drawY, flip);
                     break;
                  case 16:
                     renderer.resetClip();
                     drawShape(renderer, sprite, drawX, drawY);
               }
            }
         }
      }

      return result;
   }

   /**
    * Chooses the animation value for a cut-scene item. Without a bank, or with bankIndex 0, it
    * returns local time, capped at bodyWidth - 1 unless bodyMirror is set; for instance bodyWidth
    * 20 and time 25 give 19. A negative bankIndex pins a fixed value: -3 gives 2. A positive
    * bankIndex m uses sequence m - 1, returning its entry at time, or time itself once time passes
    * the sequence's length.
    */
   public static final int resolveFrame(int bank, int time, int duration, int body) {
      if (bank < 0) {
         if (bodyMirror[body]) {
            return time;
         } else if (time >= bodyWidth[body]) {
            return bodyWidth[body] - 1;
         } else {
            return time;
         }
      }

      int mode;
      if ((mode = bankIndex[bank]) == 0) {
         if (bodyMirror[body]) {
            return time;
         } else if (time >= bodyWidth[body]) {
            return bodyWidth[body] - 1;
         } else {
            return time;
         }
      }

      if (mode < 0) {
         return -mode - 1;
      }

      --mode;
      byte start = sequenceStart[mode];
      if (time >= sequenceStart[mode + 1] - start) {
         return time;
      }

      return sequenceFrames[start + time];
   }

   /**
    * Binary search over ranges from to to - 1, which must be sorted by start and must not overlap,
    * for the one whose span holds time. With ranges starting at 0, 10 and 20 with lengths 10, 5
    * and 8, time 12 returns 1 and time 17 falls in the gap and returns -1.
    */
   public static final int findRange(int time, int from, int to) {
      int low = from;
      int high = to - 1;

      while(low <= high) {
         // Addition binds tighter than the shift, so this is (low + high) / 2.
         int middle = low + high >> 1;
         short start = rangeStart[middle];
         if (start + rangeLength[middle] - 1 < time) {
            low = middle + 1;
         } else {
            if (start <= time) {
               return middle;
            }

            high = middle - 1;
         }
      }

      return -1;
   }

   /**
    * Sets resolvedX and resolvedY to the base position moved along the bank's path; without a bank
    * the base is used unchanged. Mode 0 takes path point number step directly, falling back to the
    * bare base when step is outside the path. Other modes stretch the whole path over stepCount
    * steps by linear interpolation, use the first point when the path has one point or stepCount
    * is at most 1, and use the base when the path is empty.
    */
   public static final void moveRelativeTo(int baseX, int baseY, int bank, int step, int stepCount) {
      if (bank < 0) {
         resolvedX = baseX;
         resolvedY = baseY;
      } else {
         byte mode;
         if ((mode = bankMode[bank]) == 0) {
            byte path = bankLink[bank];
            short first = pathStart[path];
            if (step >= 0 && step < pathStart[path + 1] - first) {
               int point = first + step;
               resolvedY = baseY + bankOffsetY[bank] + pathY[point];
               resolvedX = baseX + bankOffsetX[bank] + pathX[point];
            } else {
               resolvedX = baseX;
               resolvedY = baseY;
            }
         } else {
            byte path = bankLink[bank];
            short first = pathStart[path];
            short end = pathStart[path + 1];
            if (first == end) {
               resolvedX = baseX;
               resolvedY = baseY;
            } else if (first != end - 1 && stepCount > 1) {
               // interpolate between two path points in 10-bit fixed point
               int pointCount = end - first;
               int position;
               // position is step * (points - 1) / (stepCount - 1) in 10-bit fixed point. With 3
               // points, stepCount 5 and step 3 it is 3072 * 2 / 4 = 1536, so segment 1 and
               // fraction 512, halfway between points 1 and 2.
               int segment = (position = (step << 10) * (pointCount - 1) / (stepCount - 1)) >> 10;
               int fraction = position - (segment << 10);
               int from;
               // On the final step, segment lands on the last point, so from and to are the same
               // and the fraction is 0.
               int to = (from = segment + first) == first + pointCount - 1 ? from : from + 1;
               short fromX = pathX[from];
               short toX = pathX[to];
               short fromY = pathY[from];
               short toY = pathY[to];
               resolvedX = baseX + (fromX * (1024 - fraction) + toX * fraction >> 10) + bankOffsetX[bank];
               resolvedY = baseY + (fromY * (1024 - fraction) + toY * fraction >> 10) + bankOffsetY[bank];
            } else {
               resolvedX = baseX + pathX[first] + bankOffsetX[bank];
               resolvedY = baseY + pathY[first] + bankOffsetY[bank];
            }
         }
      }
   }

   /**
    * Sets the shape's colour and draws its path, offset by (x, y). Kind 0 outlines a rectangle
    * spanned by the first two points with size one less than their distance, kind 1 fills one with
    * the full distance, kind 2 joins consecutive points with lines, kind 3 fills the polygon, and
    * kind 4 draws one line between the first two points. Kinds 0, 1 and 4 need at least two
    * points.
    */
   public static final void drawShape(SpriteRenderer renderer, int shape, int x, int y) {
      int color = shapeColor[shape];
      byte path = shapePath[shape];
      byte kind = shapeKind[shape];
      short first = pathStart[path];
      int end = pathStart[path + 1];
      renderer.setArgbColor(color);
      switch (kind) {
         case 0:
            short x1 = pathX[first];
            short y1 = pathY[first];
            short x2 = pathX[first + 1];
            short y2 = pathY[first + 1];
            renderer.drawRect(minInt(x1, x2) + x, minInt(y1, y2) + y, absInt(x1 - x2) - 1, absInt(y1 - y2) - 1);
            break;
         case 1:
            short left = pathX[first];
            short top = pathY[first];
            short right = pathX[first + 1];
            short bottom = pathY[first + 1];
            renderer.fillRect(minInt(left, right) + x, minInt(top, bottom) + y, absInt(left - right), absInt(top - bottom));
            break;
         case 2:
            // Decremented so the last line ends at the path's final point.
            --end;

            for(int point = first; point < end; ++point) {
               renderer.drawLine(pathX[point] + x, pathY[point] + y, pathX[point + 1] + x, pathY[point + 1] + y);
            }
            break;
         case 3:
            fillPolygon(renderer, pathX, pathY, first, end - first, x, y);
            break;
         case 4:
            renderer.drawLine(pathX[first] + x, pathY[first] + y, pathX[first + 1] + x, pathY[first + 1] + y);
      }

   }

   /**
    * Draws a text box's message line by line from (x, y). On first use it wraps the message with
    * the box's font and caches the result, trimming trailing spaces and newlines from each line; a
    * wrap width of 0 becomes Integer.MAX_VALUE. Later changes to the message or font do not affect
    * a cached box. Lines advance by boxSpacing, or by the font's glyph height when that is 0;
    * spacing 16 puts lines at y, y + 16 and y + 32.
    */
   public static final void drawTextBox(SpriteRenderer renderer, int box, int x, int y, int align) {
      if (textLines[box] == null) {
         String message = messages[boxMessage[box]];
         int wrapWidth;
         if ((wrapWidth = boxWrap[box]) == 0) {
            wrapWidth = Integer.MAX_VALUE;
         }

         BitmapFont wrapFont = fonts[boxFont[box]];
         textLines[box] = wrapFont.wrapText(message.toCharArray(), wrapWidth);
         String[] wrapped = textLines[box];

         for(int line = 0; line < wrapped.length; ++line) {
            String text;
            int length = (text = wrapped[line]).length();

            while(length > 0 && (text.charAt(length - 1) == ' ' || text.charAt(length - 1) == '\n')) {
               --length;
            }

            if (length != text.length()) {
               wrapped[line] = text.substring(0, length);
            }
         }
      }

      String[] lines = textLines[box];
      byte spacing = boxSpacing[box];
      BitmapFont textFont = fonts[boxFont[box]];
      if (spacing == 0) {
         spacing = textFont.glyphHeight;
      }

      for(int line = 0; line < lines.length; ++line) {
         textFont.drawStringAligned(renderer, x, y, lines[line], (byte)align);
         y += spacing;
      }

   }

   /**
    * Fills the polygon of count points starting at start, offset by (offsetX, offsetY), in two
    * stages that share static state: building the edge tables, then drawing horizontal spans.
    */
   public static final void fillPolygon(SpriteRenderer renderer, short[] xs, short[] ys, int start, int count, int offsetX, int offsetY) {
      originX = offsetX;
      originY = offsetY;
      buildEdgeTable(start, count, xs, ys);
      flushEdges(renderer);
   }

   /**
    * Turns the count points into edges, where edge i joins point i to point i + 1 and the last
    * edge joins back to start, and prepares the first scan row. Scratch arrays hold four ints per
    * edge and grow but never shrink. Edges with dy 0 and dx not 0 are dropped. The rest are
    * ordered by bottom y, and the scan starts at the largest bottom y and moves upward.
    */
   public static final void buildEdgeTable(int start, int count, short[] xs, short[] ys) {
      if (edgeData == null || edgeData.length < count << 2) {
         edgeData = new int[count << 2];
         edgeSlope = new int[count];
         activeEdgeData = new int[count << 2];
         sortedEdgeData = new int[count << 2];
      }

      scanMaxX = scanY = 0;
      scanSlot = 0;
      scanPrevX = 0;
      activeEdges = edgeCount = 0;
      parity = 1;
      edgeCursor = -1;
      edgeLimit = count;
      scanCount = count;
      scanIndex = 0;

      for(; scanIndex < scanCount; ++scanIndex) {
         int base = scanIndex << 2;
         int current = scanIndex + start;
         if (scanIndex < scanCount - 1) {
            int next = scanIndex + 1 + start;
            if (ys[scanIndex + start] <= ys[next]) {
               edgeData[base] = ys[current];
               edgeData[base + 1] = ys[next];
               edgeData[base + 2] = xs[next];
               edgeStep = xs[next] - xs[current];
            } else {
               edgeData[base] = ys[next];
               edgeData[base + 1] = ys[current];
               edgeData[base + 2] = xs[current];
               edgeStep = xs[current] - xs[next];
            }
         } else if (ys[current] <= ys[start]) {
            edgeData[base] = ys[current];
            edgeData[base + 1] = ys[start];
            edgeData[base + 2] = xs[start];
            edgeStep = xs[start] - xs[current];
         } else {
            edgeData[base] = ys[start];
            edgeData[base + 1] = ys[current];
            edgeData[base + 2] = xs[current];
            edgeStep = xs[current] - xs[start];
         }

         edgeDelta = edgeData[base + 1] - edgeData[base];
         if (edgeStep == 0) {
            edgeData[base + 3] = Integer.MAX_VALUE;
         } else {
            // For an edge from (0, 0) to (10, 20) this stores 20480 / 10 = 2048, and the slope
            // below is -10240 / 20 = -512, which is minus half a pixel per row moving up.
            edgeData[base + 3] = (edgeDelta << 10) / edgeStep;
         }

         if (edgeDelta != 0) {
            edgeSlope[scanIndex] = -(edgeStep << 10) / edgeDelta;
         }
      }

      int inserted = 0;
      int skipped = 0;

      for(int edge = 0; edge < count; ++edge) {
         scanSlot = 0;
         int base = edge << 2;
         // A zero in the fourth slot means dy is 0 with dx not 0, a horizontal edge that never
         // crosses a scan row, so it is left out of edgeLimit.
         if (edgeData[base + 3] == 0) {
            --edgeLimit;
         } else {
            if (inserted == 0) {
               activeEdgeData[0] = edgeData[base];
               activeEdgeData[1] = edgeData[base + 1];
               activeEdgeData[2] = edgeData[base + 2];
               activeEdgeData[3] = edgeSlope[edge];
            } else {
               int bottom = edgeData[base + 1];

               // Skips past entries with a larger bottom y, so the list stays ordered by bottom y
               // descending.
               for(int slot = (scanSlot << 2) + 1; bottom < activeEdgeData[slot] && scanSlot < inserted; slot += 4) {
                  ++scanSlot;
               }

               int edgeX = edgeData[base + 2];

               // Among entries with the same bottom y, skips those with smaller x, keeping ties
               // ordered by x ascending.
               for(int slot = (scanSlot << 2) + 1; edgeX > activeEdgeData[slot + 1] && bottom <= activeEdgeData[slot] && scanSlot < inserted; slot += 4) {
                  ++scanSlot;
               }

               scanCount = count - 1;

               // Shifts every entry from scanSlot upward by one four-int slot to make room.
               while(scanCount > scanSlot) {
                  int to = scanCount << 2;
                  int from = (scanCount - 1) << 2;
                  System.arraycopy(activeEdgeData, from, activeEdgeData, to, 4);
                  --scanCount;
               }

               int target = scanSlot << 2;
               System.arraycopy(edgeData, base, activeEdgeData, target, 3);
               activeEdgeData[target + 3] = edgeSlope[edge];
            }

            ++inserted;
         }
      }

      int limit = edgeLimit;
      activeEdges = inserted;
      scanMaxX = activeEdgeData[1];
      int offset = 5;
      int checked = 1;

      // Finds the largest bottom y among kept edges; that row is where scanning starts.
      while(checked < limit) {
         if (scanMaxX < activeEdgeData[offset]) {
            scanMaxX = activeEdgeData[offset];
         }

         ++checked;
         offset += 4;
      }

      scanY = scanMaxX;
      activeEdges = limit;
      edgeCount = 0;
      int xOffset = 2;

      // Converts each stored x to 10-bit fixed point so that adding the slope each row keeps
      // fractional precision.
      for(int index = 0; index < limit; ++index) {
         activeEdgeData[xOffset] <<= 10;
         xOffset += 4;
      }

      scanCount = 0;

      // Edges whose bottom lies on the starting row form the first set of crossings.
      while(scanCount < limit) {
         int base = scanCount << 2;
         if (activeEdgeData[base + 1] == scanY) {
            int target = edgeCount << 2;
            System.arraycopy(activeEdgeData, base, sortedEdgeData, target, 4);
            ++edgeCount;
            --activeEdges;
         }

         ++scanCount;
      }

   }

   /**
    * Draws the polygon row by row, moving upward from scanY, until no edges cross the row. On each
    * row it draws spans between the 1st and 2nd crossings, the 3rd and 4th and so on. It then
    * moves up a row, steps each x by its slope, drops edges whose top has been reached, adds edges
    * whose bottom lies on the new row, and re-sorts the crossings by x.
    */
   public static final void flushEdges(SpriteRenderer renderer) {
      if (edgeCount != 0) {
         while(edgeCount != 0) {
            // edgeCursor starts at -1, so offset starts at 2, the x field of the first crossing.
            int offset = ((edgeCursor + 1) << 2) + 2;

            while(edgeCursor < edgeCount - 1) {
               int edgeX = sortedEdgeData[offset] >> 10;
               // parity starts at 1, so the first crossing only records the span start and the
               // second draws it.
               if (parity == 0) {
                  renderer.drawLine(scanPrevX + originX, scanY + originY, edgeX + originX, scanY + originY);
               }

               scanPrevX = edgeX;
               ++edgeCursor;
               offset += 4;
               parity = 1 - parity;
            }

            if (edgeCursor == edgeCount - 1) {
               edgeCursor = -1;
               parity = 1;
               scanPrevX = 0;
               --scanY;
               scanCount = 0;

               while(scanCount < edgeCount) {
                  int base = scanCount << 2;
                  sortedEdgeData[base + 2] += sortedEdgeData[base + 3];
                  ++scanCount;
               }

               scanCount = edgeCount - 1;

               // Scans from the end so that the entry swapped in from the last slot has already
               // been checked.
               while(scanCount >= 0) {
                  if (scanY <= sortedEdgeData[scanCount << 2]) {
                     int last = (edgeCount - 1) << 2;
                     int base = scanCount << 2;
                     if (last != base) {
                        System.arraycopy(sortedEdgeData, last, sortedEdgeData, base, 4);
                     }

                     --edgeCount;
                  }

                  --scanCount;
               }

               scanCount = 0;

               while(scanCount < edgeLimit) {
                  int base = scanCount << 2;
                  if (activeEdgeData[base + 1] == scanY) {
                     int target = edgeCount << 2;
                     System.arraycopy(activeEdgeData, base, sortedEdgeData, target, 4);
                     ++edgeCount;
                     --activeEdges;
                  }

                  ++scanCount;
               }

               scanCount = 0;

               // Insertion sort by x: each entry moves in front of the first earlier entry with a
               // greater x, and equal x values keep their order.
               while(scanCount <= edgeCount - 1) {
                  int base = scanCount << 2;
                  int edgeX = sortedEdgeData[base + 2];
                  int probe = 2;

                  for(scanIndex = 0; edgeX >= sortedEdgeData[probe] && scanIndex < scanCount; probe += 4) {
                     ++scanIndex;
                  }

                  if (scanIndex != scanCount) {
                     System.arraycopy(sortedEdgeData, base, tmpEdge, 0, 4);
                     System.arraycopy(sortedEdgeData, scanIndex << 2, sortedEdgeData, scanIndex + 1 << 2, scanCount - scanIndex << 2);
                     int target = scanIndex << 2;
                     System.arraycopy(tmpEdge, 0, sortedEdgeData, target, 4);
                  }

                  ++scanCount;
               }
            }
         }

      }
   }

   static {
      for(int index = 0; index < bodyHasLink.length; ++index) {
         bodyHasLink[index] = false;
      }

      // An empty outer array.
      mapLayers = new byte[0][][];
      pageStart = new short[33];
      pageKind = new byte[21];
      pageSprite = new short[21];
      pageX = new byte[21];
      pageY = new byte[21];
      tileSpan = new byte[32];
      tileColumns = new byte[32];
      tileRowFlags = new byte[32];
      levelStart = new short[6];
      levelCount = new byte[6];
      layerKinds = new byte[24];
      layerHasCells = new boolean[24];
      layerSlots = new short[24];
      levelTiles = new byte[6][];
      layerPalette = new byte[18][];
      layerPaletteKinds = new byte[18][];
      layerCells = new byte[18][];
      levelKind = new byte[6];
      levelWidth = new short[6];
      levelHeight = new short[6];
      levelOffsetX = new short[6];
      levelOffsetY = new short[6];
      levelFlag = new byte[6];
      levelRange = new short[6];
      cellCount = new byte[6];
      lineCount = new byte[6];
      flagCount = new byte[6];
      lineStarts = new int[6][];
      cellIds = new int[6][];
      cellX = new int[6][];
      cellY = new int[6][];
      // Indexed through boxMessage; each newline begins a new line before wrapping.
      messages = new String[]{"Nunca mate a\nmis hermanos.", "¡Debo vengar esta\nacusacion!", "¡Debo vengar esta\nacusacion!", "Chico, nunca podras\nimaginar lo fuerte\nque soy.", "¡Guerreros,\ndeshazte de el!", "¡Guerreros,\ndeshazte de el!", "Al pasar por este\ncorredor, puedo\nllegar a Roma.", "Joven Agripa,", "Usted nunca tendra\nla oportunidad de\nvolver.", "Usted nunca tendra\nla oportunidad de\nvolver.", "Claudia, derribalo.", "Nunca seras el\nheroe de Roma!", "Creo que eres\ninocente\ndel asesinato.", "Creo que eres\ninocente\ndel asesinato.", "Creo que eres\ninocente\ndel asesinato.", "Puedes irte ahora,\npero no te dejare.", "¡Hipocrita!", "Tengo mi propia fuerza\npara conseguir el\ntrono, lo demostrare.", "Eres el guerrero\npoco ortodoxo.", "Te convertiremos\nen un olvido de la\nsagrada familia.", "Me quitare todos\nlos bloqueos contra\nmi regreso.", "El coliseo se puede\nacceder por el\ndrenaje.", "Pero creo que no\ntendras ninguna\nposibilidad.", "Que ha pasado?\nTerremoto?", "Es la ultima vez\nque experimenta\nel ¡Terremoto!", "...", ". . .", "Solia unirme a la\ntropa de Cesar\nAugusto.", "No quiero que Roma\nse derrumbe algun\ndia.", "Solia unirme a la\ntropa de Cesar\nAugusto.", "Chico,\nel Coliseo esta ahi.", "Bienvenido de nuevo,\nchico!", "El reinado bajo la era\nde Tiberio sera\nesplendido.", "El reinado bajo la era\nde Tiberio sera\nesplendido.", "No hay rebeldes.\nTe mostrare\nmi poder.", "No hay rebeldes.\nTe mostrare\nmi poder.", "Que gobernante\nastuto y despiadado.", "Mostrare tus pecados\na todos los romanos.", ". . .Agripa. . .\neres valiente y fuerte.", "Por favor, lea la\nvoluntad del Cesar.", "Por favor, lea la\nvoluntad del Cesar.", "Tenia algunas\npalabras para ti.", "Que?", "Te convertiremos\nen un olvido de la\nsagrada familia.", "Soy el texto\npredeterminado."};
      charset = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!\"#$%&'()*+,-./:;<=>[\\]^_{|}~? ".toCharArray();
      // Digits from parseDigits, handed to the font together with charset.
      fontData = parseDigits("<:::::;;69;:><;;;9;;<<A;<:::9:878;66;6?<9;9887;;>9;9969989998948=;@:766<858383577568488737;86");
      font = new BitmapFont((short)6, fontData, (byte)14, charset);
      // The only font, so every boxFont value must be 0 or the lookup in fonts fails.
      fonts = new BitmapFont[]{font};
      // Each start table has one more entry than its records: 7 stages, 84 rows, 391 ranges and 83
      // paths.
      trackRowStart = new byte[8];
      rowRangeStart = new short[85];
      rangeItemStart = new short[392];
      sequenceStart = new byte[1];
      pathStart = new short[84];
      stageCount = new short[7];
      stageRows = new short[7];
      trackLengths = new short[7];
      rangeStart = new short[391];
      rangeLength = new short[391];
      itemX = new short[659];
      itemY = new short[659];
      itemFlip = new byte[659];
      itemKind = new byte[659];
      itemSprite = new short[659];
      itemBank = new byte[659];
      bankIndex = new byte[52];
      bankLink = new byte[52];
      bankMode = new byte[52];
      bankOffsetX = new short[52];
      bankOffsetY = new short[52];
      sequenceFrames = new byte[0];
      bankOffsets = new int[33];
      boxWrap = new byte[33];
      boxSpacing = new byte[33];
      boxMessage = new byte[33];
      boxFont = new byte[33];
      shapeColor = new int[33];
      shapePath = new byte[33];
      shapeKind = new byte[33];
      pathX = new short[166];
      pathY = new short[166];
      // One cache slot for each of the 33 text boxes, all empty until drawn.
      textLines = new String[33][];
      tmpEdge = new int[4];
      resolvedX = 0;
      resolvedY = 0;
   }
}
