/*
 * Draws text from bitmap fonts. loadFont reads two glyph sheet images and a metrics file that
 * gives, for each of two fonts, every character's atlas position, size, draw offset and advance.
 * layoutText word-wraps a byte string into static line, gap and state arrays, which scrollBy,
 * paintLayout and the getters then read. drawLines, measureWidth and measureHeight work on a
 * second static text buffer instead; the set and append methods fill it and return Game.textLayout
 * so calls can be chained. All state is static, so there is one layout and one buffer at a time,
 * and loadFont must run before anything measures or draws.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextLayout {

    /**
     * Reads the metrics in a fixed order: two base offsets, then two line heights, then seven
     * tables of 2×256 bytes (x, y, width, height, x offset, y offset, advance). Each table holds
     * font 0's 256 entries followed by font 1's, so the file needs 2 + 2 + 7 × 512 = 3588 bytes.
     * The arrays are allocated before reading starts, so an exception leaves them partly filled
     * after Game.handleError runs.
     */
    static void loadFont(String fontName)
    {
        // Sheet 0 comes from name.cc and sheet 1 from name2.cc; the drawing code picks between
        // them with altSheet or its sheet argument.
        glyphSheets = new Image[2];
        glyphSheets[0] = Util.loadImage("/" + fontName + ".cc");
        glyphSheets[1] = Util.loadImage("/" + fontName + "2.cc");
        InputStream inputstream = null;
        try
        {
            inputstream = Util.openResource("/" + fontName + ".fnt");
            baseOffset = new byte[2];
            lineHeight = new byte[2];
            glyphX = new byte[2][256];
            glyphY = new byte[2][256];
            glyphWidth = new byte[2][256];
            glyphHeight = new byte[2][256];
            glyphXOffset = new byte[2][256];
            glyphYOffset = new byte[2][256];
            glyphAdvance = new byte[2][256];
            for(int font = 0; font < 2; font++)
                baseOffset[font] = (byte)inputstream.read();
            for(int font = 0; font < 2; font++)
                lineHeight[font] = (byte)inputstream.read();
            for(int font = 0; font < 2; font++)
            {
                for(int ch = 0; ch < 256; ch++)
                    glyphX[font][ch] = (byte)inputstream.read();
            }
            for(int font = 0; font < 2; font++)
            {
                for(int ch = 0; ch < 256; ch++)
                    glyphY[font][ch] = (byte)inputstream.read();
            }
            for(int font = 0; font < 2; font++)
            {
                for(int ch = 0; ch < 256; ch++)
                    glyphWidth[font][ch] = (byte)inputstream.read();
            }
            for(int font = 0; font < 2; font++)
            {
                for(int ch = 0; ch < 256; ch++)
                    glyphHeight[font][ch] = (byte)inputstream.read();
            }
            for(int font = 0; font < 2; font++)
            {
                for(int ch = 0; ch < 256; ch++)
                    glyphXOffset[font][ch] = (byte)inputstream.read();
            }
            for(int font = 0; font < 2; font++)
            {
                for(int ch = 0; ch < 256; ch++)
                    glyphYOffset[font][ch] = (byte)inputstream.read();
            }
            for(int font = 0; font < 2; font++)
            {
                for(int ch = 0; ch < 256; ch++)
                    glyphAdvance[font][ch] = (byte)inputstream.read();
            }

        } catch(Exception exception)
        {
            Game.handleError(true, "f");
        } finally
        {
            try
            {
                // The stream is closed in finally whether or not reading failed, and any error
                // from close is ignored.
                if(inputstream != null)
                    inputstream.close();
            } catch(Exception closeException){
            }
        }

    }

    /**
     * Only sets a flag; the layout is dropped later, by clearCache or at the start of the next
     * layoutText.
     */
    static void invalidateCache()
    {
        cacheInvalid = true;
    }

    /**
     * Applies a pending invalidation by nulling the layout, after which hasLayout returns false.
     * It does nothing if invalidateCache was not called.
     */
    static final void clearCache()
    {
        if(cacheInvalid)
        {
            cacheInvalid = false;
            lines = null;
            lineGaps = null;
            layoutState = null;
            helpEntries = null;
            layoutSource = null;
        }
    }

    /**
     * text.getBytes() uses the platform default charset to turn the string into the byte values
     * the glyph tables index.
     */
    static void layoutString(String s, int width, int height, int x, int y, String text, int font)
    {
        if(text == null)
            return;
        byte bytes[] = text.getBytes();
        layoutBytes(s, width, height, x, y, bytes, font);
    }

    static void layoutBytes(String s, int width, int height, int x, int y, byte text[], int font)
    {
        if(text == null)
            return;
        layoutText(s, width, height, x, y, text, font, 0);
    }

    /**
     * Wraps text from byte offset start into lines no wider than width - 12, a 6-pixel margin on
     * each side that matches paintLayout's x + 6. It stores words per line, a justification gap
     * per line and optional markers. s is only compared with "help", and that decides whether the
     * hidden sections are cut out first.
     */
    static void layoutText(String s, int width, int height, int x, int y, byte text[], int font, int start)
    {
        if(text == null)
            return;
        // Applies the same reset as clearCache, so a pending invalidation never survives into the
        // new layout.
        if(cacheInvalid)
        {
            cacheInvalid = false;
            lines = null;
            lineGaps = null;
            layoutState = null;
            helpEntries = null;
            layoutSource = null;
        }
        int segmentStart = start;
        int wordCount = 0;
        int lineWidth = 0;
        int wordWidth = 0;
        int lineIndex = 0;
        int ch = 0;
        int markerCount = 0;
        // Fixed capacities: up to 100 lines, 20 words per line and 20 markers. Callers must keep
        // text within these limits, or the array stores throw ArrayIndexOutOfBoundsException.
        byte lineWords[][][] = new byte[100][][];
        byte gaps[] = new byte[100];
        byte markers[][] = new byte[20][2];
        // help text: drop the sections enclosed in control code 6
        if((TextUpdater.settings[7] != 0 || !TextUpdater.slot2Ready) && s.equals("help"))
        {
            // Removes each pair of code-6 bytes together with everything between them, then
            // rescans from 0. For "a\6bc\6d" (7 bytes), blockStart is 1 and the closing 6 sits at
            // 4; pos becomes 5, the new length is 7 - 4 = 3, and the result is "ad". An opening 6
            // with no partner is left in place.
            int blockStart = -1;
            for(int pos = 0; pos < text.length; pos++)
            {
                ch = Util.unsignedByte(text[pos]);
                if(ch == 6)
                    if(blockStart == -1)
                    {
                        blockStart = pos;
                    } else
                    {
                        pos++;
                        byte trimmed[] = new byte[text.length - (pos - blockStart)];
                        System.arraycopy(text, 0, trimmed, 0, blockStart);
                        System.arraycopy(text, pos, trimmed, blockStart, text.length - pos);
                        text = trimmed;
                        pos = -1;
                        blockStart = -1;
                    }
            }

        }
        // help text: drop the sections enclosed in control code 7
        if(s.equals("help") && !TextUpdater.firstItemEnabled)
        {
            // Same removal as above, using code 7 as the delimiter; it applies when
            // TextUpdater.firstItemEnabled is false.
            int blockStart = -1;
            for(int pos = 0; pos < text.length; pos++)
            {
                ch = Util.unsignedByte(text[pos]);
                if(ch == 7)
                    if(blockStart == -1)
                    {
                        blockStart = pos;
                    } else
                    {
                        pos++;
                        byte trimmed[] = new byte[text.length - (pos - blockStart)];
                        System.arraycopy(text, 0, trimmed, 0, blockStart);
                        System.arraycopy(text, pos, trimmed, blockStart, text.length - pos);
                        text = trimmed;
                        pos = -1;
                        blockStart = -1;
                    }
            }

        }
        lineBreakSeen = false;
        layoutDone = false;
        textStart = start;
        layoutSource = text;
        layoutWidth = width;
        layoutHeight = height;
        layoutX = x;
        layoutY = y;

        // Runs one position past the end so the final word and line get flushed. At pos ==
        // text.length, ch keeps its previous value and is only used to pass the checks.
        for(int pos = start; pos <= text.length; pos++)
        {
            if(pos < text.length)
                ch = Util.unsignedByte(text[pos]);
            // Font 1 folds ASCII lowercase 97..122 and bytes above 223 down by 32, and the listed
            // bytes down by 16, so it always uses the upper-case glyph slots; for example 'a' (97)
            // draws glyph 65 ('A'). The same folding is repeated everywhere font 1 is measured or
            // drawn.
            if(font == 1 && (ch > 96 && ch < 123 || ch > 223))
                ch -= 32;
            else
            if(font == 1 && (ch == 154 || ch == 156 || ch == 157 || ch == 158 || ch == 159 || ch == 179 || ch == 186 || ch == 191))
                ch -= 16;
            if(ch == 0 && pos < text.length)
            {
                // marker: the following byte is stored together with the current line index
                for(; markerCount > 0 && lineIndex - markers[markerCount - 1][0] < 4; lineIndex++)
                {
                    if(lineWords[lineIndex] == null)
                        lineWords[lineIndex] = new byte[1][];
                    lineWords[lineIndex][0] = new byte[0];
                }

                markers[markerCount][0] = (byte)lineIndex;
                markers[markerCount][1] = text[pos + 1];
                markerCount++;
                pos++;
                segmentStart += 2;
            } else
            if(ch != 13 && ch != 1 && ch != 2 && ch != 4 && ch != 6 && ch != 7 || pos >= text.length)
            {
                // A visible glyph adds its advance to both the line and the current word. The line
                // breaks only if a finished word already sits on it; the unfinished word moves
                // down and its width becomes the new line width.
                if(ch != 10 && ch != 32 && pos != text.length)
                {
                    lineWidth += glyphAdvance[font][ch];
                    wordWidth += glyphAdvance[font][ch];
                    if(wordCount > 0 && lineWidth >= width - 12)
                    {
                        int gapCount = wordCount > 1 ? wordCount - 1 : wordCount;
                        // Spreads the free space over the gaps between the finished words. With
                        // width 100, lineWidth 95, wordWidth 20 and wordCount 3, gapCount is 2 and
                        // the gap is (88 - (95 - 20 - 8)) / 2 = 10. Gaps above 28 are divided by
                        // 3, gaps below 4 are raised to 4, and the result must fit in a byte.
                        gaps[lineIndex] = (byte)((width - 12 - (lineWidth - wordWidth - gapCount * 4)) / gapCount);
                        if(gaps[lineIndex] > 28)
                            gaps[lineIndex] /= 3;
                        if(gaps[lineIndex] < 4)
                            gaps[lineIndex] = 4;
                        lineWidth = wordWidth;
                        lineIndex++;
                        wordCount = 0;
                    }
                } else
                {
                    // A space, newline or the end turns the bytes since segmentStart into one word
                    // on the current line and adds 4 pixels for the separator. Two spaces in a row
                    // store an empty word.
                    wordWidth = 0;
                    lineWidth += 4;
                    if(lineWords[lineIndex] == null)
                    {
                        // A line gets room for 20 words when its first word arrives; unused slots
                        // stay null and are trimmed later.
                        lineWords[lineIndex] = new byte[20][];
                    }
                    lineWords[lineIndex][wordCount] = new byte[pos - segmentStart];
                    System.arraycopy(text, segmentStart, lineWords[lineIndex][wordCount], 0, pos - segmentStart);
                    segmentStart = pos + 1;
                    wordCount++;
                    // A newline or the end closes the line and gives it its own gap. A line with a
                    // single word uses gapCount 1 so the division never uses zero.
                    if(ch == 10 || pos == text.length)
                    {
                        int gapCount = wordCount > 1 ? wordCount - 1 : wordCount;
                        gaps[lineIndex] = (byte)((width - 12 - (lineWidth - gapCount * 4)) / gapCount);
                        if(gaps[lineIndex] > 28)
                            gaps[lineIndex] /= 3;
                        if(gaps[lineIndex] < 4)
                            gaps[lineIndex] = 4;
                        lineWidth = 0;
                        lineIndex++;
                        wordCount = 0;
                    }
                }
            }
        }

        for(; markerCount > 0 && lineIndex - markers[markerCount - 1][0] < 3; lineIndex++)
        {
            if(lineWords[lineIndex] == null)
                lineWords[lineIndex] = new byte[1][];
            lineWords[lineIndex][0] = new byte[0];
        }

        // shrink the line and word arrays to their used length
        int line = 0;
        // The first null line marks the end of the used lines, and within each line the first null
        // slot marks the end of its words. A full array has no null, so it is left untrimmed.
        while(line < lineWords.length)
        {
            if(lineWords[line] != null)
            {
                for(int word = 0; word < lineWords[line].length; word++)
                {
                    if(lineWords[line][word] == null)
                    {
                        byte trimmedWords[][] = new byte[word][];
                        System.arraycopy(lineWords[line], 0, trimmedWords, 0, word);
                        lineWords[line] = trimmedWords;
                        break;
                    }
                }
                line++;
                continue;
            }
            byte trimmedLines[][][] = new byte[line][][];
            System.arraycopy(lineWords, 0, trimmedLines, 0, line);
            lineWords = trimmedLines;
            byte trimmedGaps[] = new byte[line];
            System.arraycopy(gaps, 0, trimmedGaps, 0, line);
            gaps = trimmedGaps;
            break;
        }
        // helpEntries is set only when markers were found; the reset at the top is what clears an
        // older value.
        if(markerCount > 0)
        {
            byte trimmedMarkers[][] = new byte[markerCount][];
            System.arraycopy(markers, 0, trimmedMarkers, 0, markerCount);
            helpEntries = trimmedMarkers;
        }
        // Shrinks the box to the content: line count times line height, plus 12 for the margins.
        // Text shorter than the requested height gets a smaller box.
        int contentHeight = lineWords.length * lineHeight[font] + 12;
        if(contentHeight < height)
        {
            height = contentHeight;
        }
        // layoutState holds width, visible height, scroll offset in hundredths of a pixel, and
        // font; the methods below read these four slots.
        layoutState = (new int[] {
            width, height, 0, font
        });
        lines = lineWords;
        lineGaps = gaps;
    }

    /**
     * Counts Core.timer down by Game.frameTime, but only while it is positive and
     * TextUpdater.state allows it. The subtraction happens inside the condition, so it runs only
     * when the earlier tests pass. A result below 1 is clamped to 1, so this path never makes the
     * timer reach zero: timer 50 with frameTime 80 gives -30, which becomes 1.
     */
    static void tickScroll(int step)
    {
        if(Core.timer > 0 && (TextUpdater.state > 1 || TextUpdater.state == 1 && Game.subState == 0) && (Core.timer -= Game.frameTime) < 1)
        {
            Core.timer = 1;
        }
    }

    /**
     * Scroll is kept in hundredths of a pixel so fractional deltas add up; a delta of 0.25 adds
     * 25. The offset is clamped to 0 at the top and to 100 × (content height - box height) at the
     * bottom. Nothing changes when the content fits the box.
     */
    static void scrollBy(float delta)
    {
        if(lines == null || layoutState == null)
        {
            return;
        }
        int width = layoutState[0];
        int height = layoutState[1];
        int scroll = layoutState[2];
        int font = layoutState[3];
        if(lines.length * lineHeight[font] + 12 > height)
        {
            scroll = (int)(scroll + delta * 100F);
            if(scroll < 0)
                scroll = 0;
            else
            if(scroll > 100 * (lines.length * lineHeight[font] + 12 - height))
                scroll = 100 * (lines.length * lineHeight[font] + 12 - height);
            layoutState[0] = width;
            layoutState[1] = height;
            layoutState[2] = scroll;
            layoutState[3] = font;
        }
    }

    /**
     * Converts the stored hundredths to whole pixels by truncating.
     */
    static int getScrollPosition()
    {
        if(lines == null || layoutState == null)
            return 0;
        return layoutState[2] / 100;
    }

    /**
     * Each entry holds {line index, byte that followed the 0 marker}. The result is null when no
     * layout with markers has been made since the last reset.
     */
    static byte[][] getHelpEntries()
    {
        return helpEntries;
    }

    /**
     * Changes the visible height only; the scroll offset is not clamped again until the next
     * scrollBy.
     */
    static void setScrollHeight(int height)
    {
        if(lines == null || layoutState == null)
        {
            return;
        } else
        {
            layoutState[1] = height;
            return;
        }
    }

    /**
     * Same formula as in layoutText, using the font stored in layoutState.
     */
    static int getContentHeight()
    {
        if(lines == null || layoutState == null)
            return 0;
        else
            return lines.length * lineHeight[layoutState[3]] + 12;
    }

    static boolean hasLayout()
    {
        if(lines == null || layoutState == null)
            return false;
        else
            return true;
    }

    /**
     * Draws the current layout with its top-left corner at x, y. It adds an optional border and,
     * when the content overflows, a scroll bar. Lines are drawn inside a clip of the box, starting
     * at the line the scroll offset reaches, and the caller's clip is restored at the end.
     */
    static void paintLayout(Graphics g, int x, int y, boolean drawBorder, boolean justify, int flags)
    {
        if(lines == null || layoutState == null)
        {
            return;
        }
        int width = layoutState[0];
        int height = layoutState[1];
        int scroll = layoutState[2] / 100;
        int font = layoutState[3];
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        if(drawBorder)
        {
            g.setColor(0xffffff);
            g.drawRect(x, y, width, height);
        }
        int contentHeight = lines.length * lineHeight[font] + 12;
        if(contentHeight > height)
        {
            // scroll bar
            int thumbHeight = height * height / contentHeight - 2;
            g.setColor(0x444444);
            g.fillRect((x + width) - 3, y + 3, 2, height - 6);
            g.setColor(0xffffff);
            g.fillRect((x + width) - 3, y + 2 + (height * scroll) / contentHeight, 2, thumbHeight < 1 ? 1 : thumbHeight);
            g.setColor(0xbbbbbb);
            g.drawLine((x + width) - 3, y + 2, (x + width) - 2, y + 2);
            g.drawLine((x + width) - 4, y + 3, (x + width) - 1, y + 3);
            g.drawLine((x + width) - 4, (y + height) - 3, (x + width) - 1, (y + height) - 3);
            g.drawLine((x + width) - 3, (y + height) - 2, (x + width) - 2, (y + height) - 2);
        }
        g.setClip(x, y, width, height);
        // Rows keep going while the row above still starts inside the box, so one partly visible
        // line is drawn at the bottom and the clip cuts it off.
        int line = scroll / lineHeight[font];
        for(int row = 0; line < lines.length && (row - 1) * lineHeight[font] <= height; row++, line++)
        {
            int lineFont = font;
            int indent = 0;
            boolean justifyLine = justify;
            // a line starting with control code 4 is centered
            if(lines[line][0].length > 0 && lines[line][0][0] == 4)
            {
                justifyLine = false;
                for(int word = 0; word < lines[line].length; word++)
                {
                    for(int pos = 0; pos < lines[line][word].length; pos++)
                    {
                        int ch = Util.unsignedByte(lines[line][word][pos]);
                        if(ch == 1)
                            lineFont = 1;
                        else
                        if(ch == 2)
                            lineFont = 1;
                        else
                        if(ch == 3)
                            lineFont = 0;
                        else
                        if(ch == 5)
                            lineFont = 0;
                        else
                        if(ch != 4 && ch != 6 && ch != 7)
                        {
                            if(lineFont == 1 && (ch > 96 && ch < 123 || ch > 223))
                                ch -= 32;
                            else
                            if(lineFont == 1 && (ch == 154 || ch == 156 || ch == 157 || ch == 158 || ch == 159 || ch == 179 || ch == 186 || ch == 191))
                                ch -= 16;
                            indent += glyphAdvance[lineFont][ch];
                        }
                    }

                    if(word + 1 < lines[line].length)
                        indent += 4;
                }

                indent = (width - indent) / 2;
            }
            // The font and sheet reset to the layout font and sheet 0 at the start of each line;
            // control bytes change them for the rest of that line, across word boundaries.
            int charFont = font;
            boolean altSheet = false;
            int penX = 0;
            for(int word = 0; word < lines[line].length; word++)
            {
                for(int pos = 0; pos < lines[line][word].length; pos++)
                {
                    // Turns the signed byte into 0..255 so it can index the glyph tables.
                    int ch = lines[line][word][pos] >= 0 ? lines[line][word][pos] : lines[line][word][pos] + 256;
                    // Byte 1 selects font 1 on sheet 0, 2 selects font 1 on sheet 1, 3 selects
                    // font 0 on sheet 1, and 5 selects font 0 on sheet 0. None of them is drawn.
                    if(ch == 1)
                    {
                        charFont = 1;
                        altSheet = false;
                        continue;
                    }
                    if(ch == 2)
                    {
                        charFont = 1;
                        altSheet = true;
                        continue;
                    }
                    if(ch == 3)
                    {
                        charFont = 0;
                        altSheet = true;
                        continue;
                    }
                    if(ch == 5)
                    {
                        charFont = 0;
                        altSheet = false;
                        continue;
                    }
                    if(ch == 4 || ch == 6 || ch == 7)
                        continue;
                    if(charFont == 1 && (ch > 96 && ch < 123 || ch > 223))
                        ch -= 32;
                    else
                    if(charFont == 1 && (ch == 154 || ch == 156 || ch == 157 || ch == 158 || ch == 159 || ch == 179 || ch == 186 || ch == 191))
                        ch -= 16;
                    // text in parentheses is drawn from the other glyph sheet
                    if(ch == 40)
                        altSheet = !altSheet;
                    // Atlas x and y are read as unsigned so positions up to 255 can be addressed.
                    // The glyph lands at the 6-pixel margin plus indent, pen position and glyph
                    // offset. Its row uses the layout font's line height, minus the scroll
                    // remainder, which gives pixel-smooth scrolling.
                    g.drawRegion(glyphSheets[altSheet ? 1 : 0], glyphX[charFont][ch] < 0 ? glyphX[charFont][ch] + 256 : glyphX[charFont][ch], glyphY[charFont][ch] < 0 ? glyphY[charFont][ch] + 256 : glyphY[charFont][ch] + baseOffset[charFont], glyphWidth[charFont][ch], glyphHeight[charFont][ch], 0, x + 6 + penX + glyphXOffset[charFont][ch] + indent, y + 6 + glyphYOffset[charFont][ch] + row * lineHeight[font] - scroll % lineHeight[font], 0);
                    penX += glyphAdvance[charFont][ch];
                    if(ch == 41)
                        altSheet = !altSheet;
                }

                // After each word the pen moves by the line's justification gap, but only when
                // justify is on and the next line has more than one word or a first word longer
                // than 3 bytes. Otherwise it moves 4. The last line, and lines followed by a
                // padding or very short line, therefore keep normal spacing.
                penX += justifyLine && line + 1 < lines.length && (lines[line + 1].length > 1 || lines[line + 1][0].length > 3) ? lineGaps[line] : (byte)4;
            }

        }

        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Draws the shared text buffer without wrapping; each newline starts a new line one line
     * height lower. Alignment 1 centres each line on x, 2 and 3 end each line at x, and any other
     * value starts lines at x. yPos serves as the horizontal pen in both passes.
     */
    static void drawLines(Graphics g, int x, int y, int font, int sheet, int align)
    {
        int yPos = 0;
        int line = 0;
        int measureFont = font;
        if(align == 1 || align == 2 || align == 3)
        {
            int measureLine = 0;
            for(int pos = 0; pos < textLength; pos++)
            {
                int ch;
                if((ch = Util.unsignedByte(TextLayout.getBuffer()[pos])) == 13)
                    continue;
                if(ch == 10)
                {
                    lineWidths[measureLine] = yPos;
                    measureLine++;
                    yPos = 0;
                } else
                if(ch == 32)
                    yPos += 4;
                else
                if(ch == 1)
                    measureFont = 1;
                else
                if(ch == 2)
                    measureFont = 1;
                else
                if(ch == 3)
                    measureFont = 0;
                else
                if(ch == 5)
                    measureFont = 0;
                else
                if(ch != 4 && ch != 6 && ch != 7)
                {
                    if(measureFont == 1 && (ch > 96 && ch < 123 || ch > 223))
                        ch -= 32;
                    else
                    if(measureFont == 1 && (ch == 154 || ch == 156 || ch == 157 || ch == 158 || ch == 159 || ch == 179 || ch == 186 || ch == 191))
                        ch -= 16;
                    yPos += glyphAdvance[measureFont][ch];

                    // Kerning pulls each glyph 1 pixel closer to the previous one. Both passes
                    // apply it, so measured widths match what is drawn.
                    if(TextLayout.kerningEnabled)
                        yPos--;
                }
            }

            lineWidths[measureLine] = yPos;
            yPos = 0;
        }
        for(int pos = 0; pos < textLength; pos++)
        {
            int ch;
            if((ch = Util.unsignedByte(TextLayout.getBuffer()[pos])) == 13)
                continue;
            if(ch == 10)
            {
                line++;
                yPos = 0;
            } else
            if(ch == 32)
                yPos += 4;
            else
            if(ch == 1)
            {
                font = 1;
                sheet = 0;
            } else
            if(ch == 2)
            {
                font = 1;
                sheet = 1;
            } else
            if(ch == 3)
            {
                font = 0;
                sheet = 1;
            } else
            if(ch == 5)
            {
                font = 0;
                sheet = 0;
            } else
            if(ch != 4 && ch != 6 && ch != 7)
            {
                if(font == 1 && (ch > 96 && ch < 123 || ch > 223))
                    ch -= 32;
                else
                if(font == 1 && (ch == 154 || ch == 156 || ch == 157 || ch == 158 || ch == 159 || ch == 179 || ch == 186 || ch == 191))
                    ch -= 16;
                switch(align)
                {
                case 1:
                    g.drawRegion(glyphSheets[sheet], glyphX[font][ch] < 0 ? glyphX[font][ch] + 256 : glyphX[font][ch], glyphY[font][ch] < 0 ? glyphY[font][ch] + 256 : glyphY[font][ch] + baseOffset[font], glyphWidth[font][ch], glyphHeight[font][ch], 0, (x + yPos + glyphXOffset[font][ch]) - lineWidths[line] / 2, y + glyphYOffset[font][ch] + line * lineHeight[font], 0);
                    break;

                case 2:
                    g.drawRegion(glyphSheets[sheet], glyphX[font][ch] < 0 ? glyphX[font][ch] + 256 : glyphX[font][ch], glyphY[font][ch] < 0 ? glyphY[font][ch] + 256 : glyphY[font][ch] + baseOffset[font], glyphWidth[font][ch], glyphHeight[font][ch], 0, (x + yPos + glyphXOffset[font][ch]) - lineWidths[line], y + glyphYOffset[font][ch] + line * lineHeight[font], 0);
                    break;

                case 3:
                    g.drawRegion(glyphSheets[sheet], glyphX[font][ch] < 0 ? glyphX[font][ch] + 256 : glyphX[font][ch], glyphY[font][ch] < 0 ? glyphY[font][ch] + 256 : glyphY[font][ch] + baseOffset[font], glyphWidth[font][ch], glyphHeight[font][ch], 0, (x + yPos + glyphXOffset[font][ch]) - lineWidths[line], y + glyphYOffset[font][ch] + line * lineHeight[font], 0);
                    break;

                default:
                    g.drawRegion(glyphSheets[sheet], glyphX[font][ch] < 0 ? glyphX[font][ch] + 256 : glyphX[font][ch], glyphY[font][ch] < 0 ? glyphY[font][ch] + 256 : glyphY[font][ch] + baseOffset[font], glyphWidth[font][ch], glyphHeight[font][ch], 0, x + yPos + glyphXOffset[font][ch], y + glyphYOffset[font][ch] + line * lineHeight[font], 0);
                    break;
                }
                yPos += glyphAdvance[font][ch];
                if(TextLayout.kerningEnabled)
                    yPos--;
            }
        }
        // The kerning flag is cleared after drawing, so it has to be set again before each call
        // that should use it.
        TextLayout.kerningEnabled = false;
    }

    /**
     * Returns the widest line of the buffer in pixels, counting spaces as 4 and using the same
     * font switching and folding as drawLines. Kerning is not applied here.
     */
    static int measureWidth(int startFont)
    {
        int maxLineWidth = 0;
        int currentLineWidth = 0;
        int font = startFont;
        for(int pos = 0; pos < TextLayout.textLength; pos++)
        {
            int ch;
            if((ch = Util.unsignedByte(TextLayout.getBuffer()[pos])) == 13)
                continue;
            if(ch == 10)
            {
                if(currentLineWidth >= maxLineWidth)
                    maxLineWidth = currentLineWidth;
                currentLineWidth = 0;
            } else
            if(ch == 32)
                currentLineWidth += 4;
            else
            if(ch == 1)
                font = 1;
            else
            if(ch == 2)
                font = 1;
            else
            if(ch == 3 || ch == 5)
                font = 0;
            else
            if(ch != 4 && ch != 6 && ch != 7)
            {
                if(font == 1 && (ch > 96 && ch < 123 || ch > 223))
                    ch -= 32;
                else
                if(font == 1 && (ch == 154 || ch == 156 || ch == 157 || ch == 158 || ch == 159 || ch == 179 || ch == 186 || ch == 191))
                    ch -= 16;
                currentLineWidth += TextLayout.glyphAdvance[font][ch];
            }
        }

        if(currentLineWidth >= maxLineWidth)
            maxLineWidth = currentLineWidth;
        return maxLineWidth;
    }

    /**
     * Counts newline bytes plus one and multiplies by startFont's line height; control bytes do
     * not change the height used. An empty buffer still counts as one line.
     */
    static int measureHeight(int startFont)
    {
        int lineCount = 1;
        int pos = 0;
        for(int len = TextLayout.textLength; pos < len; pos++)
        {
            int ch;
            if((ch = Util.unsignedByte(TextLayout.getBuffer()[pos])) == 10)
                lineCount++;
        }

        return lineCount * TextLayout.lineHeight[startFont];
    }

    /**
     * Grows the owned buffer to exactly needed + 1 bytes, keeping its contents: with length 26 and
     * needed 30 it becomes 31 bytes. The shared buffer is never resized.
     */
    private static void ensureCapacity(int needed)
    {
        needed++;
        if(TextLayout.buffer.length < needed)
        {
            byte newBuf[] = new byte[needed];
            System.arraycopy(TextLayout.buffer, 0, newBuf, 0, TextLayout.buffer.length);
            TextLayout.buffer = newBuf;
        }
    }

    /**
     * Builds a String from the current bytes using the platform default charset.
     */
    static final String getText()
    {
        return new String(TextLayout.getBuffer(), 0, TextLayout.textLength);
    }

    /**
     * The text lives either in a caller's array handed over by useBuffer or in the owned buffer;
     * textLength always counts bytes of whichever one this returns.
     */
    static final byte[] getBuffer()
    {
        if(TextLayout.usingSharedBuffer)
            return TextLayout.sharedBuffer;
        else
            return TextLayout.buffer;
    }

    /**
     * Loads the font whose name is the Game.texts entry at the unsigned value of code.
     */
    static final void setFromCode(int code)
    {
        TextLayout.loadFont(Game.texts[Util.unsignedByte(code)]);
    }

    /**
     * Uses the caller's array without copying and sets the length to the whole array. Any later
     * append first copies it into the owned buffer, so the shared array is never written by this
     * class.
     */
    static final TextLayout useBuffer(byte sharedBuf[])
    {
        usingSharedBuffer = true;
        TextLayout.sharedBuffer = sharedBuf;
        TextLayout.textLength = sharedBuf.length;
        return Game.textLayout;
    }

    /**
     * Copies src, skipping offset / 1000 leading bytes, where offset is scrollPosition and
     * negative values count as 0. With scrollPosition 2500 and a 10-byte src, 2 bytes are skipped
     * and 8 are copied.
     */
    static TextLayout copyBuffer(byte src[])
    {
        usingSharedBuffer = false;
        int offset = TextLayout.scrollPosition >= 0 ? TextLayout.scrollPosition : 0;
        ensureCapacity(TextLayout.textLength = src.length - offset / 1000);
        for(int i = 0; i < TextLayout.textLength; i++)
            TextLayout.buffer[i] = src[offset / 1000 + i];

        return Game.textLayout;
    }

    static void advanceOffset(int step)
    {
        // Adds 3 thousandths of a byte per unit of Game.frameTime. Starting from -1000 with
        // frameTime 50, it takes 7 calls to reach 50 and 21 calls to skip the first byte.
        TextLayout.scrollPosition += Game.frameTime * 3;
    }

    static void resetOffset()
    {
        // The negative start delays skipping until advanceOffset has added 1000 units.
        TextLayout.scrollPosition = -1000;
        TextLayout.pauseTimer = 0;
    }

    /**
     * The first call, with the timer at 0, arms a 1000-unit pause. Later calls count it down by
     * frameTime; once it drops below 0 the timer clears and scrollPosition goes to -2000, a longer
     * lead-in than resetOffset gives.
     */
    static void tickPause(int step)
    {
        if(TextLayout.pauseTimer == 0)
        {
            TextLayout.pauseTimer = 1000;
            return;
        }
        TextLayout.pauseTimer -= Game.frameTime;
        if(TextLayout.pauseTimer < 0)
        {
            TextLayout.pauseTimer = 0;
            TextLayout.scrollPosition = -2000;
        }
    }

    /**
     * Does not grow or fill the buffer; the caller must already have written count bytes past the
     * old end.
     */
    static void extendLength(int count)
    {
        TextLayout.textLength += count;
    }

    /**
     * Writes index 0 directly; the owned buffer starts at 26 bytes and never shrinks, so it always
     * has room.
     */
    static final TextLayout setChar(char ch)
    {
        usingSharedBuffer = false;
        TextLayout.buffer[0] = Util.encodeCp1251Char(ch);
        TextLayout.textLength = 1;
        return Game.textLayout;
    }

    /**
     * Each char becomes one byte through Util.encodeCp1251Char.
     */
    static TextLayout setString(String s)
    {
        usingSharedBuffer = false;
        ensureCapacity(TextLayout.textLength = s.length());
        for(int i = 0; i < TextLayout.textLength; i++)
            TextLayout.buffer[i] = Util.encodeCp1251Char(s.charAt(i));

        return Game.textLayout;
    }

    /**
     * Writes digits without calling ensureCapacity, relying on the owned buffer holding at least
     * 26 bytes. Digits come from the highest place down: for 345, divisor starts at 1000 and
     * yields 345 % 1000 / 100 = 3, then 345 % 100 / 10 = 4, then 345 % 10 / 1 = 5.
     */
    static TextLayout setInt(int val)
    {
        usingSharedBuffer = false;
        TextLayout.textLength = 0;
        if(val < 0)
        {
            TextLayout.buffer[0] = '-';
            val = -val;
            TextLayout.textLength = 1;
        }
        if(val < 10)
        {
            TextLayout.buffer[TextLayout.textLength] = (byte)(val + 48);
            TextLayout.textLength++;
        } else
        {
            int digits = 0;
            int divisor = 1;
            for(int t = val; t > 0; t /= 10)
            {
                digits++;
                divisor *= 10;
            }

            for(int i = 0; i < digits; i++)
            {
                TextLayout.buffer[TextLayout.textLength + i] = (byte)(48 + (val % divisor) / (divisor / 10));
                divisor /= 10;
            }

            TextLayout.textLength += digits;
        }
        return Game.textLayout;
    }

    /**
     * Capacity is made for both parts before the shared contents are copied over, so the shared
     * array is only read.
     */
    static TextLayout appendBytes(byte src[])
    {
        ensureCapacity(TextLayout.textLength + src.length);
        if(usingSharedBuffer)
            System.arraycopy(TextLayout.sharedBuffer, 0, TextLayout.buffer, 0, TextLayout.textLength);
        usingSharedBuffer = false;
        System.arraycopy(src, 0, TextLayout.buffer, TextLayout.textLength, src.length);
        TextLayout.textLength += src.length;
        return Game.textLayout;
    }

    /**
     * Same digit extraction as setInt, but capacity is checked before every byte because this
     * appends to text of any length.
     */
    static TextLayout appendInt(int val)
    {
        ensureCapacity(TextLayout.textLength + 1);
        if(usingSharedBuffer)
            System.arraycopy(TextLayout.sharedBuffer, 0, TextLayout.buffer, 0, TextLayout.textLength);
        usingSharedBuffer = false;
        if(val < 0)
        {
            ensureCapacity(TextLayout.textLength + 1);
            TextLayout.buffer[TextLayout.textLength] = 45;
            val = -val;
            TextLayout.textLength++;
        }
        if(val < 10)
        {
            ensureCapacity(TextLayout.textLength + 1);
            TextLayout.buffer[TextLayout.textLength] = (byte)(val + 48);
            TextLayout.textLength++;
        } else
        {
            int digits = 0;
            int divisor = 1;
            for(int t = val; t > 0; t /= 10)
            {
                digits++;
                divisor *= 10;
            }

            for(int i = 0; i < digits; i++)
            {
                ensureCapacity(TextLayout.textLength + i + 1);
                TextLayout.buffer[TextLayout.textLength + i] = (byte)(48 + (val % divisor) / (divisor / 10));
                divisor /= 10;
            }

            TextLayout.textLength += digits;
        }
        return Game.textLayout;
    }

    static TextLayout appendChar(char ch)
    {
        ensureCapacity(TextLayout.textLength + 1);
        if(usingSharedBuffer)
            System.arraycopy(TextLayout.sharedBuffer, 0, TextLayout.buffer, 0, TextLayout.textLength);
        usingSharedBuffer = false;
        TextLayout.buffer[TextLayout.textLength] = Util.encodeCp1251Char(ch);
        TextLayout.textLength++;
        return Game.textLayout;
    }

    static TextLayout appendString(String s)
    {
        int len = s.length();
        ensureCapacity(TextLayout.textLength + len);
        if(usingSharedBuffer)
            System.arraycopy(TextLayout.sharedBuffer, 0, TextLayout.buffer, 0, TextLayout.textLength);
        usingSharedBuffer = false;
        for(int i = 0; i < len; i++)
        {
            TextLayout.buffer[TextLayout.textLength + i] = Util.encodeCp1251Char(s.charAt(i));
        }

        TextLayout.textLength += len;
        return Game.textLayout;
    }

    /**
     * Keeps the owned buffer's capacity and just sets the length to zero.
     */
    static TextLayout clearText()
    {
        usingSharedBuffer = false;
        TextLayout.textLength = 0;
        return Game.textLayout;
    }

    /**
     * Switches back to the owned buffer without copying and leaves textLength unchanged, so it
     * then counts bytes of the owned buffer.
     */
    static void releaseShared()
    {
        usingSharedBuffer = false;
    }

    /**
     * Text owned by this class; only ensureCapacity replaces it, always with a larger array.
     */
    static private byte[] buffer;
    static private byte[] sharedBuffer;
    static int textLength = 0;
    static private boolean usingSharedBuffer = false;
    /**
     * Skip offset for copyBuffer in thousandths of a byte; negative values act as a delay.
     */
    static private int scrollPosition = -1000;
    static private int pauseTimer = 0;
    static byte fontData[] = {
        77, 105, 99, 114, 111, 69, 100, 105, 116, 105, 111, 110, 46, 83, 68, 75
    };
    static private boolean cacheInvalid = false;
    private static boolean lineBreakSeen = false;
    /**
     * Set by callers and cleared by drawLines after a single use.
     */
    static boolean kerningEnabled = false;
    /**
     * Per-line widths from drawLines' measuring pass; 10 entries, one per line.
     */
    private static int lineWidths[] = new int[10];
    private static byte baseOffset[];
    /**
     * Pixel step between lines, one entry per font.
     */
    static byte lineHeight[];
    /**
     * All glyph tables are indexed [font][character byte] and filled by loadFont; glyphX and
     * glyphY are read as unsigned atlas coordinates.
     */
    private static byte glyphX[][];
    private static byte glyphY[][];
    private static byte glyphWidth[][];
    private static byte glyphHeight[][];
    private static byte glyphXOffset[][];
    private static byte glyphYOffset[][];
    private static byte glyphAdvance[][];
    /**
     * Indexed [line][word][byte]. Words still contain the control bytes that paintLayout
     * interprets.
     */
    private static byte lines[][][];
    /**
     * Justification gap in pixels for each line, used when justify is on.
     */
    private static byte lineGaps[];
    private static byte helpEntries[][];
    private static int layoutState[];
    private static boolean layoutDone = false;
    private static int textStart;
    private static int layoutWidth;
    private static int layoutHeight;
    private static int layoutX;
    private static int layoutY;
    private static byte layoutSource[];
    private static Image glyphSheets[];

    static
    {
        buffer = new byte[26];
    }
}
