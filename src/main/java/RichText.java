/*
 * Lays out and draws bitmap-font text for a J2ME game in two ways that share glyph tables filled
 * by loadFont. For a scrolling text box, setText wraps a byte string into lines of words with
 * per-line gap widths and anchor marks and stores a layout array; update later applies a reset or
 * rewrap requested through requestReset or requestRelayout; drawBox renders the visible window
 * with a scroll bar. For short strings, a builder (set, append, setNumber, wrap, setMarquee) keeps
 * bytes in buffer or in a borrowed array, which getWidth and getHeight measure and draw renders.
 * All state is static, so there is one box and one builder at a time, and builder methods return
 * Engine.textRenderer so calls can be chained. Within the text, codes 1, 2, 3 and 5 switch font and
 * sheet image, 4 centres a box line, 6 and 7 bound optional help sections, 0 plus the following
 * byte marks an anchor, 10 breaks a line, 13 is ignored and 32 is a 4-pixel space.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RichText {
   /**
    * Number of valid bytes in whichever array getBytes returns; draw, getWidth, getHeight and
    * getString read only this many.
    */
   static int length = 0;
   /**
    * Owned builder storage; it starts at 26 bytes, ensureCapacity only ever grows it, and it never
    * shrinks.
    */
   private static byte[] buffer = new byte[26];
   /**
    * Array passed to wrap, stored as is rather than copied; the append methods copy its first
    * length bytes into buffer before writing.
    */
   private static byte[] sharedBytes;
   /**
    * Selects sharedBytes over buffer in getBytes; wrap sets it and every method that writes buffer
    * clears it.
    */
   private static boolean usingShared;
   /**
    * Marquee position in thousandths of a character; setMarquee skips offset/1000 leading bytes.
    * From -1000, with advanceMarquee adding frameTime*3, the first byte is dropped once the summed
    * frameTime passes about 667.
    */
   private static int marqueeOffset = -1000;
   /**
    * Countdown for updateMarqueePause; 0 means no pause is running.
    */
   private static int marqueePause = 0;
   static byte[] sdkName = new byte[]{77, 105, 99, 114, 111, 69, 100, 105, 116, 105, 111, 110, 46, 83, 68, 75};
   /**
    * Set by requestReset and honoured by the next update or setText, both of which then drop all
    * box state.
    */
   private static boolean resetPending = false;
   /**
    * Set by requestRelayout; the next update that finds no reset pending rewraps the stored text.
    */
   private static boolean relayoutPending = false;
   /**
    * When true, draw and its measuring pass narrow every glyph advance by one pixel; draw clears
    * the flag at its end, so it covers one call.
    */
   static boolean tightSpacing = false;
   /**
    * Row widths filled by draw for alignments 1 to 3; with ten entries, aligned text can hold at
    * most nine line feeds.
    */
   private static int[] lineWidths = new int[10];
   /**
    * Per-font value added to a glyph's sheet Y when its stored Y byte is non-negative.
    */
   private static byte[] glyphBaseY;
   /**
    * Per-font row pitch in pixels, used by wrapping, scrolling, box drawing and draw's row
    * spacing.
    */
   static byte[] lineHeight;
   /**
    * The seven glyph tables are indexed [font][code]: X and Y locate the glyph in the sheet, width
    * and height size it, the offsets shift where it lands and the advance moves the pen; codes
    * must stay within 0..255.
    */
   private static byte[][] glyphX;
   private static byte[][] glyphY;
   private static byte[][] glyphWidth;
   private static byte[][] glyphHeight;
   private static byte[][] glyphOffsetX;
   private static byte[][] glyphOffsetY;
   private static byte[][] glyphAdvance;
   /**
    * Written on each drawBox that shows a scroll bar: left and right both hold the box's right
    * edge, and top and bottom its vertical extent.
    */
   static short scrollBarLeft;
   static short scrollBarTop;
   static short scrollBarRight;
   static short scrollBarBottom;
   /**
    * True after the last drawBox drew a scroll bar, false after it found the content fitting.
    */
   static boolean scrollBarVisible = false;
   /**
    * Wrapped text as [line][word][bytes], with each line's word array trimmed to its count;
    * padding lines hold one empty word, because drawBox reads word 0 of every line.
    */
   private static byte[][][] lines;
   /**
    * Per-line pixel width of one gap between words when drawBox justifies, at least 4.
    */
   private static byte[] wordGaps;
   /**
    * Pairs of [line index, byte following the 0 code], one per anchor; null until a text with
    * anchors is laid out.
    */
   private static byte[][] anchors;
   // width, height, scroll position (x100), font
   private static int[] layout;
   /**
    * Picks the size pair for the next relayout; setText clears it and each relayout flips it, so
    * successive relayouts alternate between the second size and the first.
    */
   private static boolean altSizeActive = false;
   /**
    * Offset of the first byte to lay out, kept so update can rewrap from the same point.
    */
   private static int textStart;
   /**
    * Width and height given to setText as the first size pair.
    */
   private static int boxWidth;
   private static int boxHeight;
   /**
    * Second size pair, used by the first relayout after setText.
    */
   private static int altWidth;
   private static int altHeight;
   /**
    * Bytes left after help sections are removed, kept so update can rewrap them without filtering
    * again.
    */
   private static byte[] text;
   /**
    * The two sheet images; the image index is chosen apart from the font index, by control codes
    * and brackets.
    */
   private static Image[] fontImages;

   /**
    * Loads name.cc and name2.cc as the two sheet images and name.fnt as metrics. The .fnt data is
    * read in a flat order: two base Y bytes, two line heights, then the seven tables X, Y, width,
    * height, offset X, offset Y and advance, each with 256 bytes for font 0 followed by 256 for
    * font 1, for 3588 bytes in all. InputStream.read returns -1 at the end of the stream, so a
    * short file fills the remaining entries with -1 instead of throwing.
    */
   static void loadFont(String name) {
      fontImages = new Image[2];
      fontImages[0] = GameUtils.loadImage("/" + name + ".cc");
      fontImages[1] = GameUtils.loadImage("/" + name + "2.cc");
      InputStream stream = null;

      try {
         stream = GameUtils.openResource("/" + name + ".fnt");
         glyphBaseY = new byte[2];
         lineHeight = new byte[2];
         glyphX = new byte[2][256];
         glyphY = new byte[2][256];
         glyphWidth = new byte[2][256];
         glyphHeight = new byte[2][256];
         glyphOffsetX = new byte[2][256];
         glyphOffsetY = new byte[2][256];
         glyphAdvance = new byte[2][256];

         int font;
         for(font = 0; font < 2; ++font) {
            glyphBaseY[font] = (byte)stream.read();
         }

         for(font = 0; font < 2; ++font) {
            lineHeight[font] = (byte)stream.read();
         }

         for(font = 0; font < 2; ++font) {
            for(int k = 0; k < 256; ++k) {
               glyphX[font][k] = (byte)stream.read();
            }
         }

         for(font = 0; font < 2; ++font) {
            for(int k = 0; k < 256; ++k) {
               glyphY[font][k] = (byte)stream.read();
            }
         }

         for(font = 0; font < 2; ++font) {
            for(int k = 0; k < 256; ++k) {
               glyphWidth[font][k] = (byte)stream.read();
            }
         }

         for(font = 0; font < 2; ++font) {
            for(int k = 0; k < 256; ++k) {
               glyphHeight[font][k] = (byte)stream.read();
            }
         }

         for(font = 0; font < 2; ++font) {
            for(int k = 0; k < 256; ++k) {
               glyphOffsetX[font][k] = (byte)stream.read();
            }
         }

         for(font = 0; font < 2; ++font) {
            for(int k = 0; k < 256; ++k) {
               glyphOffsetY[font][k] = (byte)stream.read();
            }
         }

         for(font = 0; font < 2; ++font) {
            for(int k = 0; k < 256; ++k) {
               glyphAdvance[font][k] = (byte)stream.read();
            }
         }
      } catch (Exception e) {
         // Any exception, such as a missing resource or a read failure, is reported through
         // Engine.reportError with code "f"; tables allocated before the failure keep whatever was
         // read.
         Engine.reportError(true, "f");
      } finally {
         // The stream is closed whether or not loading succeeded, and errors from closing are
         // ignored.
         try {
            if (stream != null) {
               stream.close();
            }
         } catch (Exception e) {
         }

      }

   }

   /**
    * Only sets a flag; the next update or setText discards lines, gaps, layout, anchors and text.
    */
   static void requestReset() {
      resetPending = true;
   }

   /**
    * Runs deferred box work once per call, and a reset takes precedence: if both flags are set,
    * the relayout flag stays set and runs on the following call. A relayout repeats setText's
    * wrapping on the stored text with the other size pair, and skips help filtering because that
    * text is already filtered.
    */
   static final void update() {
      if (resetPending) {
         resetPending = false;
         lines = null;
         wordGaps = null;
         layout = null;
         anchors = null;
         text = null;
      } else if (relayoutPending) {
         relayoutPending = false;
         int wordStart = textStart;
         int words = 0;
         int lineWidth = 0;
         int wordWidth = 0;
         int lineCount = 0;
         int ch = 0;
         int anchorCount = 0;
         byte[][][] wrapped = new byte[100][][];
         byte[] gaps = new byte[100];
         byte[][] marks = new byte[20][2];
         int font = layout[3];
         int width;
         int height;
         // The flag is read before it is flipped, so the first relayout after setText uses
         // altWidth and altHeight and the next one returns to boxWidth and boxHeight.
         if (!altSizeActive) {
            width = altWidth;
            height = altHeight;
         } else {
            width = boxWidth;
            height = boxHeight;
         }

         altSizeActive = !altSizeActive;
         // On a 320-pixel-wide screen the wrapping width loses 32 pixels, and layout[0] stores the
         // reduced width, so drawBox uses it too.
         if (HSpeed.gameCanvas.getWidth() == 320) {
            width -= 32;
         }

         // The loop runs one step past the end, with pos equal to text.length, so the last word is
         // flushed; on that step ch keeps the previous byte's value.
         for(int pos = textStart; pos <= text.length; ++pos) {
            if (pos < text.length) {
               ch = GameUtils.unsignedByte(text[pos]);
            }

            // In font 1, codes 97 to 122 and codes above 223 move down 32 and the listed codes
            // move down 16, so 'a' (97) is measured as 'A' (65); font 0 uses codes unchanged.
            if (font == 1 && (ch > 96 && ch < 123 || ch > 223)) {
               ch -= 32;
            } else if (font == 1 && (ch == 154 || ch == 156 || ch == 157 || ch == 158 || ch == 159 || ch == 179 || ch == 186 || ch == 191)) {
               ch -= 16;
            }

            if (ch == 0 && pos < text.length) {
               // anchor marker: keep at least four lines between anchors
               while(anchorCount > 0 && lineCount - marks[anchorCount - 1][0] < 4) {
                  if (wrapped[lineCount] == null) {
                     wrapped[lineCount] = new byte[1][];
                  }

                  wrapped[lineCount][0] = new byte[0];
                  ++lineCount;
               }

               // The anchor byte is read from pos+1, so a 0 code must not be the last byte; marks
               // holds 20 anchors, and the line number is stored as a byte.
               marks[anchorCount][0] = (byte)lineCount;
               marks[anchorCount][1] = text[pos + 1];
               ++anchorCount;
               ++pos;
               // The word start skips both anchor bytes, which assumes the anchor opens a word.
               wordStart += 2;
            } else if (ch != 13 && ch != 1 && ch != 2 && ch != 4 && ch != 6 && ch != 7 || pos >= text.length) {
               // Any other byte outside spaces, line feeds and the end step adds its advance to
               // both the running line width and the current word width.
               if (ch != 10 && ch != 32 && pos != text.length) {
                  lineWidth += glyphAdvance[font][ch];
                  wordWidth += glyphAdvance[font][ch];
                  // A line breaks once it reaches width-12, which leaves the 6 pixels of padding
                  // that drawBox adds on each side. Example: width 200, three finished words of 50
                  // pixels each give 162 (glyphs plus 4 per word); a 30-pixel fourth word makes
                  // 192 ≥ 188, so with two gaps the gap is (188-(192-30-8))/2 = 17.
                  if (words > 0 && lineWidth >= width - 12) {
                     // A single-word line divides by 1 rather than by 0.
                     int gapCount = words > 1 ? words - 1 : words;
                     gaps[lineCount] = (byte)((width - 12 - (lineWidth - wordWidth - gapCount * 4)) / gapCount);
                     // The quotient is cast to byte before these tests, so results over 127 wrap
                     // negative and end at the floor of 4; gaps over 28 are cut to a third.
                     if (gaps[lineCount] > 28) {
                        gaps[lineCount] /= 3;
                     }

                     if (gaps[lineCount] < 4) {
                        gaps[lineCount] = 4;
                     }

                     // The overflowing word carries its width to the new line, and because
                     // wordStart did not move, its bytes are copied there when the word ends.
                     lineWidth = wordWidth;
                     ++lineCount;
                     words = 0;
                  }
               } else {
                  // A space, a line feed or the end step closes a word: bytes from wordStart up to
                  // pos-1 are copied into the current line, which has room for 20 words, and 4
                  // pixels are added for the space.
                  wordWidth = 0;
                  lineWidth += 4;
                  if (wrapped[lineCount] == null) {
                     wrapped[lineCount] = new byte[20][];
                  }

                  wrapped[lineCount][words] = new byte[pos - wordStart];
                  System.arraycopy(text, wordStart, wrapped[lineCount][words], 0, pos - wordStart);
                  wordStart = pos + 1;
                  ++words;
                  // A line feed or the end also closes the line; here lineWidth already includes
                  // the space just added, so the gap is computed from the whole line.
                  if (ch == 10 || pos == text.length) {
                     int gapCount = words > 1 ? words - 1 : words;
                     gaps[lineCount] = (byte)((width - 12 - (lineWidth - gapCount * 4)) / gapCount);
                     if (gaps[lineCount] > 28) {
                        gaps[lineCount] /= 3;
                     }

                     if (gaps[lineCount] < 4) {
                        gaps[lineCount] = 4;
                     }

                     lineWidth = 0;
                     ++lineCount;
                     words = 0;
                  }
               }
            }
         }

         // After the last anchor, at least three lines must follow, so empty padding lines are
         // added as needed.
         while(anchorCount > 0 && lineCount - marks[anchorCount - 1][0] < 3) {
            if (wrapped[lineCount] == null) {
               wrapped[lineCount] = new byte[1][];
            }

            wrapped[lineCount][0] = new byte[0];
            ++lineCount;
         }

         // Trims each line's word array at its first null slot and trims the line and gap arrays
         // at the first null line; wrapped holds at most 100 lines.
         for(int index = 0; index < wrapped.length; ++index) {
            if (wrapped[index] != null) {
               for(int word = 0; word < wrapped[index].length; ++word) {
                  if (wrapped[index][word] == null) {
                     byte[][] trimmed = new byte[word][];
                     System.arraycopy(wrapped[index], 0, trimmed, 0, word);
                     wrapped[index] = trimmed;
                     break;
                  }
               }
            } else {
               byte[][][] trimmedLines = new byte[index][][];
               System.arraycopy(wrapped, 0, trimmedLines, 0, index);
               wrapped = trimmedLines;
               byte[] trimmedGaps = new byte[index];
               System.arraycopy(gaps, 0, trimmedGaps, 0, index);
               gaps = trimmedGaps;
               break;
            }
         }

         // The anchor list is cut to the number of anchors found.
         if (anchorCount > 0) {
            byte[][] trimmedMarks = new byte[anchorCount][];
            System.arraycopy(marks, 0, trimmedMarks, 0, anchorCount);
            anchors = trimmedMarks;
         }

         // The box shrinks to its content when that is shorter: 5 lines at 10 pixels give 5*10+12
         // = 62, so a height of 100 becomes 62 and no scroll bar is drawn.
         int fullHeight;
         if ((fullHeight = wrapped.length * lineHeight[font] + 12) < height) {
            height = fullHeight;
         }

         // Every new layout starts scrolled to the top.
         layout = new int[]{width, height, 0, font};
         lines = wrapped;
         wordGaps = gaps;
      }

   }

   /**
    * Converts with String.getBytes and forwards the result; null input leaves the current box as
    * it is.
    */
   static void setText(String context, int width, int height, int secondWidth, int secondHeight, String value, int font) {
      if (value == null) {
         return;
      } else {
         setText(context, width, height, secondWidth, secondHeight, value.getBytes(), font);
      }
   }

   /**
    * Forwards with a start offset of 0; null input leaves the box unchanged.
    */
   static void setText(String context, int width, int height, int secondWidth, int secondHeight, byte[] bytes, int font) {
      if (bytes == null) {
         return;
      } else {
         setText(context, width, height, secondWidth, secondHeight, bytes, font, 0);
      }
   }

   /**
    * Filters help text, stores the inputs for later relayouts and wraps at once using the first
    * size pair without the 320-pixel adjustment. It also cancels any pending relayout and restarts
    * the size alternation.
    */
   static void setText(String context, int width, int height, int secondWidth, int secondHeight, byte[] bytes, int font, int start) {
      if (bytes == null) {
         return;
      } else {
         // A pending reset is applied first, so it cannot later wipe out the text set here.
         if (resetPending) {
            resetPending = false;
            lines = null;
            wordGaps = null;
            layout = null;
            anchors = null;
            text = null;
         }

         int wordStart = start;
         int words = 0;
         int lineWidth = 0;
         int wordWidth = 0;
         int lineCount = 0;
         int ch = 0;
         int anchorCount = 0;
         byte[][][] wrapped = new byte[100][][];
         byte[] gaps = new byte[100];
         byte[][] marks = new byte[20][2];
         // help sections enclosed by code 6 or code 7 are removed when not applicable
         if ((CarGame.profileData[7] != 0 || !CarGame.smsEnabledB) && context.equals("help")) {
            // Each pair of code 6 markers is cut out together with its contents, and the scan then
            // restarts from the beginning; an unpaired marker stays in place. Example: a b 6 x y 6
            // c d gives sectionStart 2, the second marker at 5 moves pos to 6, and 8-4 = 4 bytes a
            // b c d remain.
            int sectionStart = -1;

            for(int pos = 0; pos < bytes.length; ++pos) {
               if ((ch = GameUtils.unsignedByte(bytes[pos])) == 6) {
                  if (sectionStart == -1) {
                     sectionStart = pos;
                  } else {
                     ++pos;
                     byte[] stripped = new byte[bytes.length - (pos - sectionStart)];
                     System.arraycopy(bytes, 0, stripped, 0, sectionStart);
                     System.arraycopy(bytes, pos, stripped, sectionStart, bytes.length - pos);
                     bytes = stripped;
                     pos = -1;
                     sectionStart = -1;
                  }
               }
            }
         }

         // Code 7 sections are cut the same way from help text whenever CarGame.primaryFeatureEnabled is
         // false.
         if (context.equals("help") && !CarGame.primaryFeatureEnabled) {
            int sectionStart = -1;

            for(int pos = 0; pos < bytes.length; ++pos) {
               if ((ch = GameUtils.unsignedByte(bytes[pos])) == 7) {
                  if (sectionStart == -1) {
                     sectionStart = pos;
                  } else {
                     ++pos;
                     byte[] stripped = new byte[bytes.length - (pos - sectionStart)];
                     System.arraycopy(bytes, 0, stripped, 0, sectionStart);
                     System.arraycopy(bytes, pos, stripped, sectionStart, bytes.length - pos);
                     bytes = stripped;
                     pos = -1;
                     sectionStart = -1;
                  }
               }
            }
         }

         // State is stored before wrapping so update can repeat the wrap on the filtered bytes.
         relayoutPending = false;
         altSizeActive = false;
         textStart = start;
         text = bytes;
         boxWidth = width;
         boxHeight = height;
         altWidth = secondWidth;
         altHeight = secondHeight;

         // Same wrapping pass as in update, reading the filtered bytes with the caller's width.
         for(int pos = start; pos <= bytes.length; ++pos) {
            if (pos < bytes.length) {
               ch = GameUtils.unsignedByte(bytes[pos]);
            }

            if (font == 1 && (ch > 96 && ch < 123 || ch > 223)) {
               ch -= 32;
            } else if (font == 1 && (ch == 154 || ch == 156 || ch == 157 || ch == 158 || ch == 159 || ch == 179 || ch == 186 || ch == 191)) {
               ch -= 16;
            }

            if (ch == 0 && pos < bytes.length) {
               while(anchorCount > 0 && lineCount - marks[anchorCount - 1][0] < 4) {
                  if (wrapped[lineCount] == null) {
                     wrapped[lineCount] = new byte[1][];
                  }

                  wrapped[lineCount][0] = new byte[0];
                  ++lineCount;
               }

               marks[anchorCount][0] = (byte)lineCount;
               // The byte after the 0 code becomes the anchor's stored value, so it must exist.
               marks[anchorCount][1] = bytes[pos + 1];
               ++anchorCount;
               ++pos;
               wordStart += 2;
            } else if (ch != 13 && ch != 1 && ch != 2 && ch != 4 && ch != 6 && ch != 7 || pos >= bytes.length) {
               if (ch != 10 && ch != 32 && pos != bytes.length) {
                  lineWidth += glyphAdvance[font][ch];
                  wordWidth += glyphAdvance[font][ch];
                  if (words > 0 && lineWidth >= width - 12) {
                     int gapCount = words > 1 ? words - 1 : words;
                     gaps[lineCount] = (byte)((width - 12 - (lineWidth - wordWidth - gapCount * 4)) / gapCount);
                     if (gaps[lineCount] > 28) {
                        gaps[lineCount] /= 3;
                     }

                     if (gaps[lineCount] < 4) {
                        gaps[lineCount] = 4;
                     }

                     lineWidth = wordWidth;
                     ++lineCount;
                     words = 0;
                  }
               } else {
                  wordWidth = 0;
                  lineWidth += 4;
                  if (wrapped[lineCount] == null) {
                     wrapped[lineCount] = new byte[20][];
                  }

                  wrapped[lineCount][words] = new byte[pos - wordStart];
                  System.arraycopy(bytes, wordStart, wrapped[lineCount][words], 0, pos - wordStart);
                  wordStart = pos + 1;
                  ++words;
                  if (ch == 10 || pos == bytes.length) {
                     int gapCount = words > 1 ? words - 1 : words;
                     gaps[lineCount] = (byte)((width - 12 - (lineWidth - gapCount * 4)) / gapCount);
                     if (gaps[lineCount] > 28) {
                        gaps[lineCount] /= 3;
                     }

                     if (gaps[lineCount] < 4) {
                        gaps[lineCount] = 4;
                     }

                     lineWidth = 0;
                     ++lineCount;
                     words = 0;
                  }
               }
            }
         }

         // Pads the end so at least three lines follow the last anchor.
         while(anchorCount > 0 && lineCount - marks[anchorCount - 1][0] < 3) {
            if (wrapped[lineCount] == null) {
               wrapped[lineCount] = new byte[1][];
            }

            wrapped[lineCount][0] = new byte[0];
            ++lineCount;
         }

         // Trims the oversized work arrays to the lines and words actually filled.
         for(int index = 0; index < wrapped.length; ++index) {
            if (wrapped[index] != null) {
               for(int word = 0; word < wrapped[index].length; ++word) {
                  if (wrapped[index][word] == null) {
                     byte[][] trimmed = new byte[word][];
                     System.arraycopy(wrapped[index], 0, trimmed, 0, word);
                     wrapped[index] = trimmed;
                     break;
                  }
               }
            } else {
               byte[][][] trimmedLines = new byte[index][][];
               System.arraycopy(wrapped, 0, trimmedLines, 0, index);
               wrapped = trimmedLines;
               byte[] trimmedGaps = new byte[index];
               System.arraycopy(gaps, 0, trimmedGaps, 0, index);
               gaps = trimmedGaps;
               break;
            }
         }

         if (anchorCount > 0) {
            byte[][] trimmedMarks = new byte[anchorCount][];
            System.arraycopy(marks, 0, trimmedMarks, 0, anchorCount);
            anchors = trimmedMarks;
         }

         int fullHeight;
         // The stored height becomes the content height when the text is shorter than the box.
         if ((fullHeight = wrapped.length * lineHeight[font] + 12) < height) {
            height = fullHeight;
         }

         layout = new int[]{width, height, 0, font};
         lines = wrapped;
         wordGaps = gaps;
      }

   }

   /**
    * Has effect only while a layout and its text exist; the rewrap itself runs in the next update.
    */
   static void requestRelayout() {
      if (lines != null && text != null) {
         relayoutPending = true;
      }

   }

   /**
    * Counts PlayerCar.checkCounter down by frameTime while mode is above 1, or is 1 with subState 0,
    * and clamps at 1, so this method never brings it to 0; the parameter is not read.
    */
   static void tickTimer(int unused) {
      if (PlayerCar.checkCounter > 0 && (CarGame.currentScreen > 1 || CarGame.currentScreen == 1 && Engine.stage == 0)) {
         PlayerCar.checkCounter -= Engine.deltaMs;
         if (PlayerCar.checkCounter < 1) {
            PlayerCar.checkCounter = 1;
         }
      }

   }

   /**
    * Amount is in pixels and is stored times 100, so fractional scrolling accumulates across
    * calls. Example: 20 lines at 10 pixels give 212, and with height 100 the position is clamped
    * to 0..11200, that is 112 pixels; content that fits does not scroll.
    */
   static void scroll(float amount) {
      if (lines != null && layout != null) {
         int width = layout[0];
         int height = layout[1];
         int position = layout[2];
         int font = layout[3];
         if (lines.length * lineHeight[font] + 12 > height) {
            int newPosition;
            if ((newPosition = (int)(position + amount * 100.0F)) < 0) {
               newPosition = 0;
            } else if (newPosition > 100 * (lines.length * lineHeight[font] + 12 - height)) {
               newPosition = 100 * (lines.length * lineHeight[font] + 12 - height);
            }

            // Width, height and font are written back unchanged; only the position changes.
            layout[0] = width;
            layout[1] = height;
            layout[2] = newPosition;
            layout[3] = font;
         }

      }
   }

   /**
    * Whole pixels, truncated from the stored hundredths; 0 without a layout.
    */
   static int getScroll() {
      int position = 0;
      if (lines != null && layout != null) {
         position = layout[2] / 100;
      }

      return position;
   }

   /**
    * Null until a text with anchors has been laid out.
    */
   static byte[][] getAnchors() {
      return anchors;
   }

   /**
    * Changes the visible height without rewrapping; scroll and drawBox use the new value for their
    * limits.
    */
   static void setHeight(int height) {
      if (lines != null && layout != null) {
         layout[1] = height;
      }

   }

   /**
    * Lines times line height plus 12 pixels of padding; 0 without a layout.
    */
   static int getContentHeight() {
      int contentHeight = 0;
      if (lines != null && layout != null) {
         contentHeight = lines.length * lineHeight[layout[3]] + 12;
      }

      return contentHeight;
   }

   /**
    * True once a text has been laid out and not since reset.
    */
   static boolean hasText() {
      boolean ready = false;
      if (lines != null && layout != null) {
         ready = true;
      }

      return ready;
   }

   /**
    * Same condition as hasText.
    */
   static boolean hasLayout() {
      boolean ready = false;
      if (lines != null && layout != null) {
         ready = true;
      }

      return ready;
   }

   /**
    * Draws the visible rows of the laid-out text at x,y inside a clip of the box size, with a
    * scroll bar along the right edge when the content is taller than the box; justify spreads
    * words using wordGaps.
    */
   static void drawBox(Graphics graphics, int x, int y, boolean selected, boolean justify, int mode) {
      if (lines != null && layout != null) {
         int width = layout[0];
         int height = layout[1];
         int scroll = layout[2] / 100;
         int font = layout[3];
         // The caller's clip is saved here and restored at the end.
         int clipX = graphics.getClipX();
         int clipY = graphics.getClipY();
         int clipWidth = graphics.getClipWidth();
         int clipHeight = graphics.getClipHeight();
         int contentHeight;
         if ((contentHeight = lines.length * lineHeight[font] + 12) > height) {
            // The thumb length is height squared over content height minus 2, at least 1. Example:
            // height 100 and content 212 give 10000/212-2 = 45 pixels, and scroll 56 puts the
            // thumb top 100*56/212 = 26 pixels below y+2.
            int thumb = height * height / contentHeight - 2;
            graphics.setColor(-12303292);
            graphics.fillRect(x + width - 3, y + 3, 2, height - 6);
            graphics.setColor(-1);
            graphics.fillRect(x + width - 3, y + 2 + height * scroll / contentHeight, 2, thumb < 1 ? 1 : thumb);
            scrollBarLeft = (short)(x + width);
            scrollBarTop = (short)y;
            scrollBarRight = (short)(x + width);
            scrollBarBottom = (short)(y + height);
            graphics.setColor(-4473925);
            // These four short lines draw small caps at the top and bottom of the track.
            graphics.drawLine(x + width - 3, y + 2, x + width - 2, y + 2);
            graphics.drawLine(x + width - 4, y + 3, x + width - 1, y + 3);
            graphics.drawLine(x + width - 4, y + height - 3, x + width - 1, y + height - 3);
            graphics.drawLine(x + width - 3, y + height - 2, x + width - 2, y + height - 2);
            scrollBarVisible = true;
         } else {
            scrollBarVisible = false;
         }

         graphics.setClip(x, y, width, height);
         // The first drawn line is scroll divided by line height, and each row is lifted by scroll
         // modulo line height; the loop condition draws one row past the box bottom so a partly
         // visible last row is covered.
         int line = scroll / lineHeight[font];

         for(int row = 0; line < lines.length && (row - 1) * lineHeight[font] <= height; ++row, ++line) {
            int measureFont = font;
            int indent = 0;
            boolean justifyRow = justify;
            // a line starting with code 4 is centred
            if (lines[line][0].length > 0 && lines[line][0][0] == 4) {
               justifyRow = false;

               // Measures the centred line with the same code rules used for drawing, 4 pixels
               // between words, and centres it: a 120-pixel line in a 200-pixel box gets an indent
               // of 40.
               for(int word = 0; word < lines[line].length; ++word) {
                  for(int k = 0; k < lines[line][word].length; ++k) {
                     int c;
                     if ((c = GameUtils.unsignedByte(lines[line][word][k])) == 1) {
                        measureFont = 1;
                     } else if (c == 2) {
                        measureFont = 1;
                     } else if (c == 3) {
                        measureFont = 0;
                     } else if (c == 5) {
                        measureFont = 0;
                     } else if (c != 4 && c != 6 && c != 7) {
                        if (measureFont == 1 && (c > 96 && c < 123 || c > 223)) {
                           c -= 32;
                        } else if (measureFont == 1 && (c == 154 || c == 156 || c == 157 || c == 158 || c == 159 || c == 179 || c == 186 || c == 191)) {
                           c -= 16;
                        }

                        indent += glyphAdvance[measureFont][c];
                     }
                  }

                  if (word + 1 < lines[line].length) {
                     indent += 4;
                  }
               }

               indent = (width - indent) / 2;
            }

            int drawFont = font;
            // Sheet image state: codes 1 and 5 select image 0, codes 2 and 3 select image 1, and
            // brackets toggle it.
            int image = 0;
            int offsetX = 0;

            for(int word = 0; word < lines[line].length; ++word) {
               for(int k = 0; k < lines[line][word].length; ++k) {
                  int c;
                  int nextImage;
                  // Widens the signed byte to 0..255 by adding 256 to negative values.
                  if ((c = lines[line][word][k] < 0 ? lines[line][word][k] + 256 : lines[line][word][k]) == 1) {
                     drawFont = 1;
                     nextImage = 0;
                  } else if (c == 2) {
                     drawFont = 1;
                     nextImage = 1;
                  } else if (c == 3) {
                     drawFont = 0;
                     nextImage = 1;
                  } else if (c == 5) {
                     drawFont = 0;
                     nextImage = 0;
                  } else {
                     if (c == 4 || c == 6 || c == 7) {
                        continue;
                     }

                     if (drawFont == 1 && (c > 96 && c < 123 || c > 223)) {
                        c -= 32;
                     } else if (drawFont == 1 && (c == 154 || c == 156 || c == 157 || c == 158 || c == 159 || c == 179 || c == 186 || c == 191)) {
                        c -= 16;
                     }

                     // brackets switch between the two font images
                     if (c == 40) {
                        // An opening bracket flips the image before it is drawn, and a closing
                        // bracket is drawn in the bracketed image and then flips back: from image
                        // 0, the opening bracket, the contents and the closing bracket come from
                        // image 1, and drawing then returns to image 0.
                        image = image == 0 ? 1 : 0;
                     }

                     // Source Y: a negative stored byte is widened by 256 and used without
                     // glyphBaseY, while a non-negative one gets glyphBaseY added. Destination: 6
                     // pixels of padding, the glyph offsets, the centring indent and the row
                     // position use the box font's line height.
                     graphics.drawRegion(fontImages[image], glyphX[drawFont][c] < 0 ? glyphX[drawFont][c] + 256 : glyphX[drawFont][c], glyphY[drawFont][c] < 0 ? glyphY[drawFont][c] + 256 : glyphY[drawFont][c] + glyphBaseY[drawFont], glyphWidth[drawFont][c], glyphHeight[drawFont][c], 0, x + 6 + offsetX + glyphOffsetX[drawFont][c] + indent, y + 6 + glyphOffsetY[drawFont][c] + row * lineHeight[font] - scroll % lineHeight[font], 0);
                     offsetX += glyphAdvance[drawFont][c];
                     if (c != 41) {
                        continue;
                     }

                     if (image == 0) {
                        nextImage = 1;
                     } else {
                        nextImage = 0;
                     }
                  }

                  image = nextImage;
               }

               // After each word the pen moves by the line's justified gap only when the row is
               // justified (justify set, the row not centred) and the next line exists and has
               // more than one word or a first word longer than 3 bytes; otherwise it moves a plain
               // 4 pixels.
               offsetX += justifyRow && line + 1 < lines.length && (lines[line + 1].length > 1 || lines[line + 1][0].length > 3) ? wordGaps[line] : 4;
            }
         }

         // Restores the clip saved at the start.
         graphics.setClip(clipX, clipY, clipWidth, clipHeight);
      }

   }

   /**
    * Draws the builder's current bytes starting with the given font and sheet image: alignment 1
    * centres each row on x, 2 and 3 right-align each row to end at x, and other values draw from
    * x; rows are spaced by the line height of the font in force.
    */
   static void draw(Graphics graphics, int x, int y, int font, int image, int align) {
      int lineWidth = 0;
      int lineIndex = 0;
      int measureFont = font;
      // alignments 1 (centre), 2 and 3 (right) need the width of each line first
      if (align == 1 || align == 2 || align == 3) {
         // The measuring pass uses the same rules as drawing (spaces of 4 pixels, font codes,
         // tightSpacing) so each stored row width matches what is drawn.
         for(int pos = 0; pos < length; ++pos) {
            int c;
            if ((c = GameUtils.unsignedByte(getBytes()[pos])) != 13) {
               if (c == 10) {
                  lineWidths[lineIndex] = lineWidth;
                  ++lineIndex;
                  lineWidth = 0;
               } else if (c == 32) {
                  lineWidth += 4;
               } else if (c == 1) {
                  measureFont = 1;
               } else if (c == 2) {
                  measureFont = 1;
               } else if (c == 3) {
                  measureFont = 0;
               } else if (c == 5) {
                  measureFont = 0;
               } else if (c != 4 && c != 6 && c != 7) {
                  if (measureFont == 1 && (c > 96 && c < 123 || c > 223)) {
                     c -= 32;
                  } else if (measureFont == 1 && (c == 154 || c == 156 || c == 157 || c == 158 || c == 159 || c == 179 || c == 186 || c == 191)) {
                     c -= 16;
                  }

                  lineWidth += glyphAdvance[measureFont][c];
                  if (tightSpacing) {
                     --lineWidth;
                  }
               }
            }
         }

         // The last row has no line feed, so its width is stored after the loop.
         lineWidths[lineIndex] = lineWidth;
      }

      int penX = 0;
      int row = 0;
      int drawFont = font;
      int drawImage = image;

      for(int pos = 0; pos < length; ++pos) {
         int c;
         if ((c = GameUtils.unsignedByte(getBytes()[pos])) != 13) {
            if (c == 10) {
               ++row;
               penX = 0;
            } else if (c == 32) {
               penX += 4;
            } else if (c == 1) {
               drawFont = 1;
               drawImage = 0;
            } else if (c == 2) {
               drawFont = 1;
               drawImage = 1;
            } else if (c == 3) {
               drawFont = 0;
               drawImage = 1;
            } else if (c == 5) {
               drawFont = 0;
               drawImage = 0;
            } else if (c != 4 && c != 6 && c != 7) {
               if (drawFont == 1 && (c > 96 && c < 123 || c > 223)) {
                  c -= 32;
               } else if (drawFont == 1 && (c == 154 || c == 156 || c == 157 || c == 158 || c == 159 || c == 179 || c == 186 || c == 191)) {
                  c -= 16;
               }

               // Example: with alignment 1, a 60-pixel row drawn at x = 100 starts at 70, and with
               // alignment 2 it starts at 40.
               switch(align) {
               case 1:
                  graphics.drawRegion(fontImages[drawImage], glyphX[drawFont][c] < 0 ? glyphX[drawFont][c] + 256 : glyphX[drawFont][c], glyphY[drawFont][c] < 0 ? glyphY[drawFont][c] + 256 : glyphY[drawFont][c] + glyphBaseY[drawFont], glyphWidth[drawFont][c], glyphHeight[drawFont][c], 0, x + penX + glyphOffsetX[drawFont][c] - lineWidths[row] / 2, y + glyphOffsetY[drawFont][c] + row * lineHeight[drawFont], 0);
                  break;
               case 2:
                  graphics.drawRegion(fontImages[drawImage], glyphX[drawFont][c] < 0 ? glyphX[drawFont][c] + 256 : glyphX[drawFont][c], glyphY[drawFont][c] < 0 ? glyphY[drawFont][c] + 256 : glyphY[drawFont][c] + glyphBaseY[drawFont], glyphWidth[drawFont][c], glyphHeight[drawFont][c], 0, x + penX + glyphOffsetX[drawFont][c] - lineWidths[row], y + glyphOffsetY[drawFont][c] + row * lineHeight[drawFont], 0);
                  break;
               case 3:
                  graphics.drawRegion(fontImages[drawImage], glyphX[drawFont][c] < 0 ? glyphX[drawFont][c] + 256 : glyphX[drawFont][c], glyphY[drawFont][c] < 0 ? glyphY[drawFont][c] + 256 : glyphY[drawFont][c] + glyphBaseY[drawFont], glyphWidth[drawFont][c], glyphHeight[drawFont][c], 0, x + penX + glyphOffsetX[drawFont][c] - lineWidths[row], y + glyphOffsetY[drawFont][c] + row * lineHeight[drawFont], 0);
                  break;
               default:
                  graphics.drawRegion(fontImages[drawImage], glyphX[drawFont][c] < 0 ? glyphX[drawFont][c] + 256 : glyphX[drawFont][c], glyphY[drawFont][c] < 0 ? glyphY[drawFont][c] + 256 : glyphY[drawFont][c] + glyphBaseY[drawFont], glyphWidth[drawFont][c], glyphHeight[drawFont][c], 0, x + penX + glyphOffsetX[drawFont][c], y + glyphOffsetY[drawFont][c] + row * lineHeight[drawFont], 0);
               }

               penX += glyphAdvance[drawFont][c];
               if (tightSpacing) {
                  --penX;
               }
            }
         }
      }

      // tightSpacing lasts for a single draw.
      tightSpacing = false;
   }

   /**
    * Widest row in pixels of the builder's bytes, using draw's rules without the tightSpacing
    * reduction. Example: for "ab", a line feed, then "cde", both rows are measured and the larger
    * sum of advances is returned.
    */
   static int getWidth(int font) {
      int widest = 0;
      int lineWidth = 0;
      int measureFont = font;

      for(int pos = 0; pos < length; ++pos) {
         int c;
         if ((c = GameUtils.unsignedByte(getBytes()[pos])) != 13) {
            if (c == 10) {
               if (lineWidth >= widest) {
                  widest = lineWidth;
               }

               lineWidth = 0;
            } else if (c == 32) {
               lineWidth += 4;
            } else if (c == 1) {
               measureFont = 1;
            } else if (c == 2) {
               measureFont = 1;
            } else if (c == 3) {
               measureFont = 0;
            } else if (c == 5) {
               measureFont = 0;
            } else if (c != 4 && c != 6 && c != 7) {
               if (measureFont == 1 && (c > 96 && c < 123 || c > 223)) {
                  c -= 32;
               } else if (measureFont == 1 && (c == 154 || c == 156 || c == 157 || c == 158 || c == 159 || c == 179 || c == 186 || c == 191)) {
                  c -= 16;
               }

               lineWidth += glyphAdvance[measureFont][c];
            }
         }
      }

      if (lineWidth >= widest) {
         widest = lineWidth;
      }

      return widest;
   }

   /**
    * Counts rows as line feeds plus one, so an empty builder still counts as one row.
    */
   static int getHeight(int font) {
      int rows = 1;

      for(int pos = 0; pos < length; ++pos) {
         if (GameUtils.unsignedByte(getBytes()[pos]) == 10) {
            ++rows;
         }
      }

      return rows * lineHeight[font];
   }

   /**
    * Grows buffer to exactly size+1 bytes when it is smaller and keeps the old contents; because
    * growth is exact, each larger append allocates again.
    */
   private static void ensureCapacity(int size) {
      ++size;
      if (buffer.length < size) {
         byte[] grown = new byte[size];
         System.arraycopy(buffer, 0, grown, 0, buffer.length);
         buffer = grown;
      }

   }

   /**
    * Builds a String from the first length bytes using the platform default encoding.
    */
   static final String getString() {
      return new String(getBytes(), 0, length);
   }

   /**
    * The returned array may be longer than length; only its first length bytes belong to the text.
    */
   static final byte[] getBytes() {
      return usingShared ? sharedBytes : buffer;
   }

   /**
    * Borrows a stored text: the id goes through GameUtils.unsignedByte and indexes Engine.texts.
    */
   static final void setTextId(int id) {
      wrap(Engine.texts[GameUtils.unsignedByte(id)]);
   }

   /**
    * Borrows the array without copying and sets length to its full size; a later append first
    * copies it into buffer.
    */
   static final RichText wrap(byte[] bytes) {
      usingShared = true;
      sharedBytes = bytes;
      length = bytes.length;
      return Engine.textRenderer;
   }

   /**
    * Copies the bytes from offset/1000 onward into buffer, so an offset of 2500 skips two bytes;
    * negative offsets count as 0, which holds the text still for a lead-in.
    */
   static RichText setMarquee(byte[] bytes) {
      usingShared = false;
      int offset = marqueeOffset < 0 ? 0 : marqueeOffset;
      length = bytes.length - offset / 1000;
      ensureCapacity(length);

      for(int pos = 0; pos < length; ++pos) {
         buffer[pos] = bytes[offset / 1000 + pos];
      }

      return Engine.textRenderer;
   }

   /**
    * Moves the marquee 3 thousandths of a character per unit of frameTime, that is one character
    * about every 333 units; the parameter is not read.
    */
   static void advanceMarquee(int unused) {
      marqueeOffset += Engine.deltaMs * 3;
   }

   /**
    * Restarts with a lead-in: the offset must climb from -1000 to 1000 before the first byte is
    * dropped.
    */
   static void resetMarquee() {
      marqueeOffset = -1000;
      marqueePause = 0;
   }

   /**
    * Alternates two phases: a call at 0 starts a 1000 countdown, later calls subtract frameTime,
    * and when the count goes below 0 it returns to 0 and the marquee restarts at -2000, a longer
    * lead-in than resetMarquee gives; the parameter is not read.
    */
   static void updateMarqueePause(int unused) {
      if (marqueePause == 0) {
         marqueePause = 1000;
      } else {
         marqueePause -= Engine.deltaMs;
         if (marqueePause < 0) {
            marqueePause = 0;
            marqueeOffset = -2000;
         }
      }

   }

   /**
    * Adjusts length directly without growing the array, so the caller must keep length within the
    * array getBytes returns.
    */
   static void addLength(int amount) {
      length += amount;
   }

   /**
    * Needs no capacity check, because buffer always holds at least 26 bytes.
    */
   static final RichText set(char value) {
      usingShared = false;
      buffer[0] = GameUtils.encodeCp1251Char(value);
      length = 1;
      return Engine.textRenderer;
   }

   /**
    * Each char goes through GameUtils.encodeCp1251Char, one byte per char.
    */
   static RichText set(String value) {
      usingShared = false;
      length = value.length();
      ensureCapacity(length);

      for(int pos = 0; pos < length; ++pos) {
         buffer[pos] = GameUtils.encodeCp1251Char(value.charAt(pos));
      }

      return Engine.textRenderer;
   }

   /**
    * Overwrites the builder with the decimal form of value, with a leading '-' (45) for negatives
    * and digits as 48 plus the digit. Example: 305 gives 3 digits and divisor 1000, then
    * 305%1000/100 = 3, 305%100/10 = 0 and 305%10/1 = 5.
    */
   static RichText setNumber(int value) {
      usingShared = false;
      length = 0;
      if (value < 0) {
         buffer[0] = 45;
         value = -value;
         length = 1;
      }

      if (value < 10) {
         buffer[length] = (byte)(value + 48);
         ++length;
         return Engine.textRenderer;
      }

      int digits = 0;
      int divisor = 1;

      // Counts digits and raises divisor to 10 to the power of that count.
      for(int rest = value; rest > 0; rest /= 10) {
         ++digits;
         divisor *= 10;
      }

      for(int pos = 0; pos < digits; ++pos) {
         buffer[length + pos] = (byte)(48 + value % divisor / (divisor / 10));
         divisor /= 10;
      }

      length += digits;
      return Engine.textRenderer;
   }

   /**
    * Copies a borrowed array into buffer first (capacity was ensured above), so the builder moves
    * to owned storage before the new bytes are appended.
    */
   static RichText append(byte[] bytes) {
      ensureCapacity(length + bytes.length);
      if (usingShared) {
         System.arraycopy(sharedBytes, 0, buffer, 0, length);
      }

      usingShared = false;
      System.arraycopy(bytes, 0, buffer, length, bytes.length);
      length += bytes.length;
      return Engine.textRenderer;
   }

   /**
    * Appends the decimal form of value after the existing content, using setNumber's digit method
    * and growing buffer as each byte is written. Example: appending 42 to "x" gives "x42", with
    * 42%100/10 = 4 and 42%10/1 = 2.
    */
   static RichText append(int value) {
      ensureCapacity(length + 1);
      if (usingShared) {
         System.arraycopy(sharedBytes, 0, buffer, 0, length);
      }

      usingShared = false;
      if (value < 0) {
         ensureCapacity(length + 1);
         buffer[length] = 45;
         value = -value;
         ++length;
      }

      if (value < 10) {
         ensureCapacity(length + 1);
         buffer[length] = (byte)(value + 48);
         ++length;
         return Engine.textRenderer;
      }

      int digits = 0;
      int divisor = 1;

      for(int rest = value; rest > 0; rest /= 10) {
         ++digits;
         divisor *= 10;
      }

      for(int pos = 0; pos < digits; ++pos) {
         ensureCapacity(length + pos + 1);
         buffer[length + pos] = (byte)(48 + value % divisor / (divisor / 10));
         divisor /= 10;
      }

      length += digits;
      return Engine.textRenderer;
   }

   /**
    * Appends one byte converted through GameUtils.encodeCp1251Char, copying a borrowed array into buffer
    * first.
    */
   static RichText append(char value) {
      ensureCapacity(length + 1);
      if (usingShared) {
         System.arraycopy(sharedBytes, 0, buffer, 0, length);
      }

      usingShared = false;
      buffer[length] = GameUtils.encodeCp1251Char(value);
      ++length;
      return Engine.textRenderer;
   }

   /**
    * Appends each char as one byte through GameUtils.encodeCp1251Char after the existing content.
    */
   static RichText append(String value) {
      int count = value.length();
      ensureCapacity(length + count);
      if (usingShared) {
         System.arraycopy(sharedBytes, 0, buffer, 0, length);
      }

      usingShared = false;

      for(int pos = 0; pos < count; ++pos) {
         buffer[length + pos] = GameUtils.encodeCp1251Char(value.charAt(pos));
      }

      length += count;
      return Engine.textRenderer;
   }

   /**
    * Empties the builder but keeps buffer's capacity.
    */
   static RichText clear() {
      usingShared = false;
      length = 0;
      return Engine.textRenderer;
   }

   /**
    * Switches getBytes back to buffer without copying and leaves length unchanged, so the builder
    * then reads whatever buffer already holds.
    */
   static void releaseShared() {
      usingShared = false;
   }
}
