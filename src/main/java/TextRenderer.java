/*
 * Renders bitmap-font text in two styles from glyph tables that loadFont reads, so loadFont must
 * run before any measuring or drawing. One half keeps a shared text buffer: the set and append
 * methods fill it, or wrapBytes points it at a caller's array, and drawLines, measureWidth and
 * measureHeight read it through getBuffer and length. The other half lays out longer text:
 * layoutWrapped splits bytes into word-wrapped, justified lines with link anchors and stores them
 * in static fields. scrollBy, paintScrollable and the getters then use those fields until
 * markReset followed by a later layout or applyPendingReset clears them. A few timer methods also
 * move shared counters on by Game.frameTime.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every member is static; the set and append methods return the shared Game.textRenderer only so
 * calls can be chained.
 */
public final class TextRenderer {

    /**
     * Number of valid bytes in the current text as read through getBuffer(); every set and append
     * method updates it.
     */
    static int length = 0;
    /**
     * Internal text storage, grown only by ensureCapacity to the exact size requested plus one.
     */
    private static byte[] buffer = new byte[26];
    /**
     * Caller's array shared by wrapBytes; read instead of buffer while usingExternal is true.
     */
    private static byte[] externalBuffer;
    private static boolean usingExternal = false;
    /**
     * Read offset in thousandths of a byte: setBytes skips readPosition / 1000 leading bytes and
     * treats negative values as 0, while advanceTimer raises it by 3 times Game.frameTime.
     */
    private static int readPosition = -1000;
    /**
     * Countdown used only by tickDelay; 0 means no delay is armed.
     */
    private static int delayCounter = 0;
    static byte[] sdkId = new byte[] {77, 105, 99, 114, 111, 69, 100, 105, 116, 105, 111, 110, 46, 83, 68, 75};
    /**
     * Set by markReset; the next layoutWrapped or applyPendingReset clears it and drops the stored
     * layout.
     */
    private static boolean flushPending = false;
    /**
     * When true, drawLines places each glyph one pixel closer to the previous one; drawLines sets
     * it back to false, so it must be set again before each call it should affect.
     */
    static boolean tightSpacing = false;
    /**
     * Per-line widths that drawLines measures for centre and right alignment, indexed by line
     * number.
     */
    private static int[] lineWidths = new int[10];
    /**
     * Per-style values from the .fnt file: ascent is added to non-negative srcY values when
     * drawing, and lineHeight is the vertical step between lines.
     */
    private static byte[] ascent;
    static byte[] lineHeight;
    /**
     * Glyph tables indexed [style][byte value]: source rectangle in the glyph sheet, draw offset,
     * and the horizontal advance to the next glyph.
     */
    private static byte[][] srcX;
    private static byte[][] srcY;
    private static byte[][] glyphWidth;
    private static byte[][] glyphHeight;
    private static byte[][] offsetX;
    private static byte[][] offsetY;
    private static byte[][] advance;
    /**
     * Laid-out text as lines[line][word][byte], with the separating spaces left out of the words.
     */
    private static byte[][][] lines;
    /**
     * Justified gap per line, in pixels, that paintScrollable puts between words.
     */
    private static byte[] lineSpacings;
    /**
     * Link anchors as {line index, target byte} pairs. Only replaced when a layout has links;
     * otherwise it keeps its previous value until a reset clears it.
     */
    private static byte[][] linkTargets;
    /**
     * {view width, view height, scroll offset in hundredths of a pixel, style}, written by
     * layoutWrapped.
     */
    private static int[] scrollState;
    /**
     * Two glyph sheets; sheet 1 is selected by control codes 2 and 3 and, in paintScrollable,
     * inside parentheses.
     */
    private static Image[] pageImages;

    static void loadFont(String fontName) {

        // The two sheets load before the try, so only opening and reading the .fnt stream is
        // covered by the error report below.
        pageImages = new Image[2];
        pageImages[0] = Util.loadImage("/" + fontName + ".cc");
        pageImages[1] = Util.loadImage("/" + fontName + "2.cc");

        InputStream fntStream = null;
        try {
            fntStream = Util.openResource("/" + fontName + ".fnt");

            // The .fnt layout is 2 ascent bytes, then 2 line-height bytes, then seven tables of 2
            // styles times 256 glyphs in the order read below, 3588 bytes in all. A short file
            // does not throw: read() returns -1 at the end, and that is stored as byte -1.
            ascent = new byte[2];
            lineHeight = new byte[2];
            srcX = new byte[2][256];
            srcY = new byte[2][256];
            glyphWidth = new byte[2][256];
            glyphHeight = new byte[2][256];
            offsetX = new byte[2][256];
            offsetY = new byte[2][256];
            advance = new byte[2][256];

            for (int i = 0; i < 2; i++)
                ascent[i] = (byte) fntStream.read();

            for (int i = 0; i < 2; i++)
                lineHeight[i] = (byte) fntStream.read();

            for (int i = 0; i < 2; i++) {
                for (int j = 0; j < 256; j++)
                    srcX[i][j] = (byte) fntStream.read();
            }

            for (int i = 0; i < 2; i++) {
                for (int j = 0; j < 256; j++)
                    srcY[i][j] = (byte) fntStream.read();
            }

            for (int i = 0; i < 2; i++) {
                for (int j = 0; j < 256; j++)
                    glyphWidth[i][j] = (byte) fntStream.read();
            }

            for (int i = 0; i < 2; i++) {
                for (int j = 0; j < 256; j++)
                    glyphHeight[i][j] = (byte) fntStream.read();
            }

            for (int i = 0; i < 2; i++) {
                for (int j = 0; j < 256; j++)
                    offsetX[i][j] = (byte) fntStream.read();
            }

            for (int i = 0; i < 2; i++) {
                for (int j = 0; j < 256; j++)
                    offsetY[i][j] = (byte) fntStream.read();
            }

            for (int i = 0; i < 2; i++) {
                for (int j = 0; j < 256; j++)
                    advance[i][j] = (byte) fntStream.read();
            }
        } catch (Exception _ex) {
            // Reports any failure through Game.reportError; tables allocated before the failure
            // keep whatever was read.
            Game.reportError(true, "f");
        } finally {
            // Errors while closing are ignored, so they never replace the error reported above.
            try {
                if (fntStream != null)
                    fntStream.close();
            } catch (Exception _ex) { }
        }
    }

    /**
     * Defers clearing of the layout; the flag is checked by applyPendingReset and at the start of
     * layoutWrapped.
     */
    static void markReset() {
        flushPending = true;
    }

    /**
     * Drops lines, spacings, scroll state and links only if markReset was called. After that,
     * hasLayout returns false and the scroll and paint methods do nothing until the next layout.
     */
    static final void applyPendingReset() {
        if (flushPending) {
            flushPending = false;
            lines = null;
            lineSpacings = null;
            scrollState = null;
            linkTargets = null;
        }
    }

    static void layoutText(String category, String textString) {
        if (textString == null)
            return;
        // Lays out with fixed view dimensions and style 0, using the platform default charset for
        // getBytes.
        layoutBytes(category, 239, 262, 319, 182, textString.getBytes(), 0);
    }

    static void layoutBytes(String category, int maxWidth, int maxHeight, int screenWidth, int screenHeight, byte[] data, int styleFlags) {
        if (data == null) {
            return;
        }
        // Wrapping starts at offset 0; a null array leaves the stored layout unchanged.
        layoutWrapped(category, maxWidth, maxHeight, screenWidth, screenHeight, data, styleFlags, 0);
    }

    /**
     * Splits data into words at spaces and newlines, starting at offset, and wraps them into lines
     * no wider than maxWidth minus 12. It then works out a justified gap per line, records link
     * anchors, and publishes lines, lineSpacings, scrollState and possibly linkTargets. It holds
     * at most 100 lines, 20 words per line and 20 links.
     */
    static void layoutWrapped(String category, int maxWidth, int maxHeight, int screenWidth, int screenHeight, byte[] data, int styleFlags, int offset) {
        if (data == null) {
            return;
        }
        // Same deferred reset as applyPendingReset, done first so that a pending reset cannot wipe
        // this new layout afterwards.
        if (flushPending) {
            flushPending = false;
            lines = null;
            lineSpacings = null;
            scrollState = null;
            linkTargets = null;
        }
        // startOffset marks the first byte of the word being collected; charPos is the running
        // line width and segmentWidth the width of the current word; wordSpacing counts the words
        // on the current line and lineReadIndex is the line being filled.
        int startOffset = offset;
        int charPos = 0;
        int segmentWidth = 0;
        int wordSpacing = 0;
        int lineReadIndex = 0;
        int character = 0;
        int linkCount = 0;

        // allocate layout arrays
        byte[][][] lineBuffer = new byte[100][][];
        byte[] spacingList = new byte[100];
        byte[][] linkList = new byte[20][2];

        // strip help sections enclosed by a pair of marker bytes
        if ((GameData.options[7] != 0 || !GameData.primaryHelpShown) && category.equals("help")) {
            // Each pair of 6 bytes is removed together with everything between them, and the scan
            // then restarts at the start of the shortened copy; an unpaired 6 stays. For example,
            // the bytes a, b, 6, c, 6, d become a, b, d.
            int spacePos = -1;
            for (int i = 0; i < data.length; i++) {
                if ((character = Util.unsigned(data[i])) == 6) {
                    if (spacePos == -1) {
                        spacePos = i;
                    } else {
                        byte[] tempData = new byte[data.length - (i + 1 - spacePos)];
                        System.arraycopy(data, 0, tempData, 0, spacePos);
                        System.arraycopy(data, i + 1, tempData, spacePos, data.length - (i + 1));
                        i = -1;
                        spacePos = -1;
                        data = tempData;
                    }
                }
            }
        }
        if (category.equals("help") && !GameData.secondaryHelpShown) {
            // Same removal for pairs of 7, done only when the secondary help has not been shown;
            // it runs after the first pass, so a section can be removed by either pass.
            int spacePos = -1;
            for (int i = 0; i < data.length; i++) {
                if ((character = Util.unsigned(data[i])) == 7) {
                    if (spacePos == -1) {
                        spacePos = i;
                    } else {
                        byte[] tempData = new byte[data.length - (i + 1 - spacePos)];
                        System.arraycopy(data, 0, tempData, 0, spacePos);
                        System.arraycopy(data, i + 1, tempData, spacePos, data.length - (i + 1));
                        i = -1;
                        spacePos = -1;
                        data = tempData;
                    }
                }
            }
        }
        // Runs one step past the end so the last word and line are flushed. At i == data.length,
        // character keeps the previous byte's value, and the i < data.length guards below let that
        // final pass reach the flush even when the text ends in a control code or a link.
        for (int i = startOffset; i <= data.length; i++) {
            if (i < data.length) {
                character = Util.unsigned(data[i]);
            }
            // Style 1 draws lowercase ASCII letters and bytes above 223 with the glyph 32 below,
            // and the listed bytes with the glyph 16 below, so the widths here match the glyphs
            // drawn in that style.
            if (styleFlags == 1 && (character > 96 && character < 123 || character > 223)) {
                character -= 32;
            } else if (styleFlags == 1 && (character == 154 || character == 156 || character == 157 || character == 158 || character == 159 || character == 179 || character == 186 || character == 191)) {
                character -= 16;
            }
            // Byte 0 opens a link, and the byte after it is the target. If an earlier link exists,
            // empty lines are inserted until this one sits at least 4 lines below it, and then the
            // anchor {line, target} is recorded.
            if (character == 0 && i < data.length) {
                if (linkCount > 0)
                    for (; lineReadIndex - linkList[linkCount - 1][0] < 4; lineReadIndex++) {
                        if (lineBuffer[lineReadIndex] == null)
                            lineBuffer[lineReadIndex] = new byte[1][];

                        lineBuffer[lineReadIndex][0] = new byte[0];
                    }
                linkList[linkCount][0] = (byte) lineReadIndex;
                linkList[linkCount][1] = data[i + 1];
                linkCount++;
                i++;
                // Moves the word start past the marker and the target byte, so when a link opens a
                // word neither byte is copied into it.
                startOffset += 2;
                continue;
            }
            // Carriage returns and style and marker codes add no width and do not break words.
            // They stay inside the copied word bytes for paintScrollable to interpret.
            if ((character == 13 || character == 1 || character == 2 || character == 4 || character == 6 || character == 7) && i < data.length) {
                continue;
            }
            // A space, a newline or the end of data closes the current word: its bytes are copied
            // into the line and charPos gains 4 for the gap.
            if (character == 10 || character == 32 || i == data.length) {
                segmentWidth = 0;
                charPos += 4;
                if (lineBuffer[lineReadIndex] == null) {
                    lineBuffer[lineReadIndex] = new byte[20][];
                }
                lineBuffer[lineReadIndex][wordSpacing] = new byte[i - startOffset];
                System.arraycopy(data, startOffset, lineBuffer[lineReadIndex][wordSpacing], 0, i - startOffset);
                startOffset = i + 1;
                wordSpacing++;
                if (character == 10 || i == data.length) {
                    // A newline or the end of data also closes the line. Example with maxWidth 239
                    // and words 40, 50 and 60 wide: charPos is 162 and spaceCount 2, so the gap is
                    // (227 - 154) / 2 = 36, which exceeds 28 and becomes 12.
                    int spaceCount = wordSpacing > 1 ? wordSpacing - 1 : wordSpacing;
                    spacingList[lineReadIndex] = (byte) ((maxWidth - 12 - (charPos - spaceCount * 4)) / spaceCount);
                    // Gaps above 28 are cut to a third and gaps below 4 are raised to 4; the same
                    // limits apply when a line is broken for width below.
                    if (spacingList[lineReadIndex] > 28) {
                        spacingList[lineReadIndex] /= 3;
                    }
                    if (spacingList[lineReadIndex] < 4) {
                        spacingList[lineReadIndex] = 4;
                    }
                    charPos = 0;
                    lineReadIndex++;
                    wordSpacing = 0;
                }
                continue;
            }
            // Any other byte adds its advance in the layout style to both the line width and the
            // word width; the table is indexed by the unsigned byte, so every value from 0 to 255
            // is in range.
            charPos += advance[styleFlags][character];
            segmentWidth += advance[styleFlags][character];
            // A line is only broken once it holds at least one finished word, so a single word
            // wider than the line stays on one line.
            if (wordSpacing <= 0 || charPos < maxWidth - 12) {
                continue;
            }
            int spaceCount = wordSpacing > 1 ? wordSpacing - 1 : wordSpacing;
            // The width of the partial word is excluded here. startOffset is not advanced, so that
            // word is copied whole onto the next line when it ends, and the reset below carries its
            // width over.
            spacingList[lineReadIndex] = (byte) ((maxWidth - 12 - (charPos - segmentWidth - spaceCount * 4)) / spaceCount);
            if (spacingList[lineReadIndex] > 28) {
                spacingList[lineReadIndex] /= 3;
            }
            if (spacingList[lineReadIndex] < 4) {
                spacingList[lineReadIndex] = 4;
            }
            charPos = segmentWidth;
            lineReadIndex++;
            wordSpacing = 0;
        }
        // After the last link, empty lines are added until at least 3 lines follow its anchor
        // line.
        if (linkCount > 0) {
            for (; lineReadIndex - linkList[linkCount - 1][0] < 3; lineReadIndex++) {
                if (lineBuffer[lineReadIndex] == null)
                    lineBuffer[lineReadIndex] = new byte[1][];

                lineBuffer[lineReadIndex][0] = new byte[0];
            }
        }
        // Trims each line's word array to its filled words, and trims the line array and
        // spacingList at the first null line. Padding lines created with one slot are kept as
        // single empty words.
        for (int i = 0; i < lineBuffer.length; i++) {
            if (lineBuffer[i] != null) {
                for (int j = 0; j < lineBuffer[i].length; j++) {
                    if (lineBuffer[i][j] == null) {
                        byte[][] copyBuffer = new byte[j][];
                        System.arraycopy(lineBuffer[i], 0, copyBuffer, 0, j);
                        lineBuffer[i] = copyBuffer;
                        break;
                    }
                }
            } else {
                byte[][][] copyBuffer1 = new byte[i][][];
                System.arraycopy(lineBuffer, 0, copyBuffer1, 0, i);
                lineBuffer = copyBuffer1;
                byte[] copySpacing = new byte[i];
                System.arraycopy(spacingList, 0, copySpacing, 0, i);
                spacingList = copySpacing;
                break;
            }
        }
        // linkTargets is replaced only when this layout has links.
        if (linkCount > 0) {
            byte[][] copyLinks = new byte[linkCount][];
            System.arraycopy(linkList, 0, copyLinks, 0, linkCount);
            linkList = copyLinks;
            linkTargets = linkList;
        }
        // Shrinks the view to the content height when the text is shorter; for example, 5 lines of
        // height 12 give 72, so a maxHeight of 262 becomes 72.
        if (lineBuffer.length * lineHeight[styleFlags] + 12 < maxHeight) {
            maxHeight = lineBuffer.length * lineHeight[styleFlags] + 12;
        }
        // The scroll offset starts at 0 for every new layout.
        scrollState = new int[] { maxWidth, maxHeight, 0, styleFlags };
        lines = lineBuffer;
        lineSpacings = spacingList;
    }

    static void tickCountdown() {
        // Lowers Level.timeLeft by the frame time while it is positive, in any stage after 1 or in
        // stage 1 while Game.phase is 0, and holds it at 1 so this method never brings it to 0.
        if (Level.timeLeft > 0 && (GameData.stage > 1 || GameData.stage == 1 && Game.phase == 0)) {
            Level.timeLeft -= Game.frameTime;
            if (Level.timeLeft < 1) {
                Level.timeLeft = 1;
            }
        }
    }

    /**
     * Scrolls only when the content is taller than the view, and keeps the offset in hundredths of
     * a pixel so fractional amounts add up. For example, two calls of 0.5 move it by 100, which
     * getScroll reports as 1. It is clamped between 0 and 100 times the overflow.
     */
    static void scrollBy(float scrollAmount) {
        if (lines == null || scrollState == null) {
            return;
        }
        int scrollWidth = scrollState[0];
        int scrollHeight = scrollState[1];
        int scrollOffset = scrollState[2];
        int scrollFlags = scrollState[3];
        if (lines.length * lineHeight[scrollFlags] + 12 > scrollHeight) {
            scrollOffset = (int) (scrollOffset + scrollAmount * 100.0F);
            if (scrollOffset < 0) {
                scrollOffset = 0;
            } else if (scrollOffset > 100 * (lines.length * lineHeight[scrollFlags] + 12 - scrollHeight)) {
                scrollOffset = 100 * (lines.length * lineHeight[scrollFlags] + 12 - scrollHeight);
            }
            scrollState[0] = scrollWidth;
            scrollState[1] = scrollHeight;
            scrollState[2] = scrollOffset;
            scrollState[3] = scrollFlags;
        }
    }

    /**
     * Whole-pixel scroll offset, or 0 when no layout exists.
     */
    static int getScroll() {
        if (lines == null || scrollState == null) {
            return 0;
        }
        return scrollState[2] / 100;
    }

    /**
     * May return anchors from an earlier layout when the last layout had none and no reset
     * happened in between.
     */
    static byte[][] getLinkTargets() {
        return linkTargets;
    }

    /**
     * Overrides the view height from layoutWrapped without clamping the current scroll offset.
     */
    static void setViewHeight(int height) {
        if (lines == null || scrollState == null) {
            return;
        }
        scrollState[1] = height;
    }

    /**
     * Same content-height formula that scrollBy and paintScrollable use: the number of lines times
     * the line height, plus 12.
     */
    static int getContentHeight() {
        if (lines == null || scrollState == null) {
            return 0;
        }
        return lines.length * lineHeight[scrollState[3]] + 12;
    }

    static boolean hasLayout() {
        if (lines == null || scrollState == null) {
            return false;
        }
        return true;
    }

    /**
     * Draws the stored layout inside a view at x, y whose size comes from scrollState. It clips
     * the text to that view, adds a scrollbar when the content overflows, and restores the
     * caller's clip afterwards.
     */
    static void paintScrollable(Graphics g, int x, int y, boolean drawBorder, boolean justifyLines, int unusedParam) {
        if (lines == null || scrollState == null) {
            return;
        }
        int viewWidth = scrollState[0];
        int viewHeight = scrollState[1];
        int viewTop = scrollState[2] / 100;
        int viewStyle = scrollState[3];
        // The caller's clip is saved because the text is drawn under the narrower view clip set
        // below.
        int savedClipX = g.getClipX();
        int savedClipY = g.getClipY();
        int savedClipW = g.getClipWidth();
        int savedClipH = g.getClipHeight();
        if (drawBorder) {
            g.setColor(0xFFFFFFFF);
            g.drawRect(x, y, viewWidth, viewHeight);
        }
        int contentHeight = lines.length * lineHeight[viewStyle] + 12;
        // Scrollbar: a dark track, a white thumb sized by the visible fraction and placed by the
        // scroll fraction, and light end caps. Example: a view 100 high with content 400 high at
        // offset 150 gives a thumb 23 high starting 37 below the top of the track.
        if (contentHeight > viewHeight) {
            int thumbHeight = viewHeight * viewHeight / contentHeight - 2;
            g.setColor(0xff444444);
            g.fillRect(x + viewWidth - 3, y + 3, 2, viewHeight - 6);
            g.setColor(0xffffffff);
            g.fillRect(x + viewWidth - 3, y + 2 + viewHeight * viewTop / contentHeight, 2, thumbHeight < 1 ? 1 : thumbHeight);
            g.setColor(0xffbbbbbb);
            g.drawLine(x + viewWidth - 3, y + 2, x + viewWidth - 2, y + 2);
            g.drawLine(x + viewWidth - 4, y + 3, x + viewWidth - 1, y + 3);
            g.drawLine(x + viewWidth - 4, y + viewHeight - 3, x + viewWidth - 1, y + viewHeight - 3);
            g.drawLine(x + viewWidth - 3, y + viewHeight - 2, x + viewWidth - 2, y + viewHeight - 2);
        }
        g.setClip(x, y, viewWidth, viewHeight);
        int startLine = viewTop / lineHeight[viewStyle];
        for (int displayLine = 0; startLine < lines.length && (displayLine - 1) * lineHeight[viewStyle] <= viewHeight; displayLine++, startLine++) {
            int justifyPadding = 0;
            int measureStyle = viewStyle;
            boolean justifyLine = justifyLines;
            // a line starting with marker 4 is centred instead of justified
            if (lines[startLine][0].length > 0 && lines[startLine][0][0] == 4) {
                justifyLine = false;
                // Measures the line with the same style switching and case mapping as drawing,
                // adds 4 per word gap, and pads the line by half of the spare width.
                for (int seg = 0; seg < lines[startLine].length; seg++) {
                    for (int charIdx = 0; charIdx < lines[startLine][seg].length; charIdx++) {
                        int measChar;
                        if ((measChar = Util.unsigned(lines[startLine][seg][charIdx])) == 1) {
                            measureStyle = 1;
                            continue;
                        }
                        if (measChar == 2) {
                            measureStyle = 1;
                            continue;
                        }
                        if (measChar == 3) {
                            measureStyle = 0;
                            continue;
                        }
                        if (measChar == 5) {
                            measureStyle = 0;
                            continue;
                        }
                        if (measChar == 4 || measChar == 6 || measChar == 7) {
                            continue;
                        }
                        if (measureStyle == 1 && (measChar > 96 && measChar < 123 || measChar > 223)) {
                            measChar -= 32;
                        } else if (measureStyle == 1 && (measChar == 154 || measChar == 156 || measChar == 157 || measChar == 158 || measChar == 159 || measChar == 179 || measChar == 186 || measChar == 191)) {
                            measChar -= 16;
                        }
                        justifyPadding += advance[measureStyle][measChar];
                    }
                    if (seg + 1 < lines[startLine].length) {
                        justifyPadding += 4;
                    }
                }
                justifyPadding = (viewWidth - justifyPadding) / 2;
            }
            // drawStyle picks the glyph tables and drawStyleSwap the sheet: 1 gives style 1 on
            // sheet 0, 2 gives style 1 on sheet 1, 3 gives style 0 on sheet 1 and 5 gives style 0
            // on sheet 0. Both carry across words but restart at each line.
            int drawStyle = viewStyle;
            boolean drawStyleSwap = false;
            int lineWidth = 0;
            for (int seg = 0; seg < lines[startLine].length; seg++) {
                for (int charIdx = 0; charIdx < lines[startLine][seg].length; charIdx++) {
                    int drawChar;
                    if ((drawChar = lines[startLine][seg][charIdx] < 0 ? lines[startLine][seg][charIdx] + 256 : (int) lines[startLine][seg][charIdx]) == 1) {
                        drawStyle = 1;
                        drawStyleSwap = false;
                        continue;
                    }
                    if (drawChar == 2) {
                        drawStyle = 1;
                        drawStyleSwap = true;
                        continue;
                    }
                    if (drawChar == 3) {
                        drawStyle = 0;
                        drawStyleSwap = true;
                        continue;
                    }
                    if (drawChar == 5) {
                        drawStyle = 0;
                        drawStyleSwap = false;
                        continue;
                    }
                    if (drawChar == 4 || drawChar == 6 || drawChar == 7) {
                        continue;
                    }
                    if (drawStyle == 1 && (drawChar > 96 && drawChar < 123 || drawChar > 223)) {
                        drawChar -= 32;
                    } else if (drawStyle == 1 && (drawChar == 154 || drawChar == 156 || drawChar == 157 || drawChar == 158 || drawChar == 159 || drawChar == 179 || drawChar == 186 || drawChar == 191)) {
                        drawChar -= 16;
                    }
                    // An opening parenthesis flips the sheet before it is drawn and a closing one
                    // flips it after, so both brackets and the text between them use the other
                    // sheet.
                    if (drawChar == 40) {
                        drawStyleSwap = drawStyleSwap ? false : true;
                    }
                    // Glyphs are placed 6 pixels inside the view and moved by their glyph offsets
                    // and by the centring padding.
                    g.drawRegion(
                        pageImages[drawStyleSwap ? 1 : 0],
                        srcX[drawStyle][drawChar] < 0 ? srcX[drawStyle][drawChar] + 256 : (int) srcX[drawStyle][drawChar],
                        srcY[drawStyle][drawChar] < 0 ? srcY[drawStyle][drawChar] + 256 : srcY[drawStyle][drawChar] + ascent[drawStyle],
                        glyphWidth[drawStyle][drawChar], glyphHeight[drawStyle][drawChar], 0,
                        x + 6 + lineWidth + offsetX[drawStyle][drawChar] + justifyPadding,
                        y + 6 + offsetY[drawStyle][drawChar]
                        + displayLine * lineHeight[viewStyle]
                        - viewTop % lineHeight[viewStyle],
                        0
                    );
                    lineWidth += advance[drawStyle][drawChar];
                    if (drawChar == 41) {
                        drawStyleSwap = drawStyleSwap ? false : true;
                    }
                }
                // After each word, the gap is the line's justified spacing only when justification
                // is on and the next line has more than one word or starts with a word longer than
                // 3 bytes; otherwise it is 4. The last line therefore always uses 4.
                lineWidth += justifyLine && startLine + 1 < lines.length && (lines[startLine + 1].length > 1 || lines[startLine + 1][0].length > 3) ? lineSpacings[startLine] : 4;
            }
        }
        // Puts back the clip saved before drawing.
        g.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
    }

    /**
     * Draws the shared text buffer at x, y, one row per newline: alignMode 1 centres each line on
     * x, 2 and 3 end it at x, and any other value starts it at x. fontStyle and pageIndex give the
     * starting style and sheet until a control code changes them.
     */
    static void drawLines(Graphics g, int x, int y, int fontStyle, int pageIndex, int alignMode) {
        int lineWidth = 0;
        int lineIndex = 0;
        int measureStyle = fontStyle;
        // Centre (1) and right (2 and 3) alignment need each line's width first. lineWidths holds
        // at most 10 lines.
        if (alignMode == 1 || alignMode == 2 || alignMode == 3) {
            // In this measuring pass, spaces add 4, control codes change only the style, and
            // tightSpacing takes 1 off per glyph, exactly as in the drawing pass, so the alignment
            // offsets line up.
            for (int idx = 0; idx < length; idx++) {
                int measureChar;
                if ((measureChar = Util.unsigned(getBuffer()[idx])) == 13) {
                    continue;
                }
                if (measureChar == 10) {
                    lineWidths[lineIndex] = lineWidth;
                    lineIndex++;
                    lineWidth = 0;
                    continue;
                }
                if (measureChar == 32) {
                    lineWidth += 4;
                    continue;
                }
                if (measureChar == 1) {
                    measureStyle = 1;
                    continue;
                }
                if (measureChar == 2) {
                    measureStyle = 1;
                    continue;
                }
                if (measureChar == 3) {
                    measureStyle = 0;
                    continue;
                }
                if (measureChar == 5) {
                    measureStyle = 0;
                    continue;
                }
                if (measureChar == 4 || measureChar == 6 || measureChar == 7) {
                    continue;
                }
                if (measureStyle == 1 && (measureChar > 96 && measureChar < 123 || measureChar > 223)) {
                    measureChar -= 32;
                } else if (measureStyle == 1 && (measureChar == 154 || measureChar == 156 || measureChar == 157 || measureChar == 158 || measureChar == 159 || measureChar == 179 || measureChar == 186 || measureChar == 191)) {
                    measureChar -= 16;
                }
                lineWidth += advance[measureStyle][measureChar];
                if (tightSpacing) {
                    lineWidth--;
                }
            }
            // Stores the width of the last line, which has no newline after it.
            lineWidths[lineIndex] = lineWidth;
        }
        lineWidth = 0;
        lineIndex = 0;
        int charStyle = fontStyle;
        int page = pageIndex;
        // The drawing pass follows the same control codes for style and sheet as paintScrollable,
        // but has no parenthesis switch.
        for (int idx = 0; idx < length; idx++) {
            int charToDraw;
            if ((charToDraw = Util.unsigned(getBuffer()[idx])) == 13) {
                continue;
            }
            if (charToDraw == 10) {
                lineIndex++;
                lineWidth = 0;
                continue;
            }
            if (charToDraw == 32) {
                lineWidth += 4;
                continue;
            }
            if (charToDraw == 1) {
                charStyle = 1;
                page = 0;
                continue;
            }
            if (charToDraw == 2) {
                charStyle = 1;
                page = 1;
                continue;
            }
            if (charToDraw == 3) {
                charStyle = 0;
                page = 1;
                continue;
            }
            if (charToDraw == 5) {
                charStyle = 0;
                page = 0;
                continue;
            }
            if (charToDraw == 4 || charToDraw == 6 || charToDraw == 7) {
                continue;
            }
            if (charStyle == 1 && (charToDraw > 96 && charToDraw < 123 || charToDraw > 223)) {
                charToDraw -= 32;
            } else if (charStyle == 1 && (charToDraw == 154 || charToDraw == 156 || charToDraw == 157 || charToDraw == 158 || charToDraw == 159 || charToDraw == 179 || charToDraw == 186 || charToDraw == 191)) {
                charToDraw -= 16;
            }
            // Example: a 40-pixel line drawn at x = 100 starts at 80 when centred and at 60 when
            // right-aligned. Rows step down by the line height of the glyph's current style.
            switch (alignMode) {
                case 1:
                    g.drawRegion(
                        pageImages[page],
                        srcX[charStyle][charToDraw] < 0 ? srcX[charStyle][charToDraw] + 256 : (int) srcX[charStyle][charToDraw],
                        srcY[charStyle][charToDraw] < 0 ? srcY[charStyle][charToDraw] + 256 : srcY[charStyle][charToDraw] + ascent[charStyle],
                        glyphWidth[charStyle][charToDraw], glyphHeight[charStyle][charToDraw], 0,
                        x + lineWidth + offsetX[charStyle][charToDraw] - lineWidths[lineIndex] / 2,
                        y + offsetY[charStyle][charToDraw] + lineIndex * lineHeight[charStyle],
                        0
                    );
                    lineWidth += advance[charStyle][charToDraw];
                    if (tightSpacing) {
                        lineWidth--;
                    }
                    break;
                case 2:
                    g.drawRegion(
                        pageImages[page],
                        srcX[charStyle][charToDraw] < 0 ? srcX[charStyle][charToDraw] + 256 : (int) srcX[charStyle][charToDraw],
                        srcY[charStyle][charToDraw] < 0 ? srcY[charStyle][charToDraw] + 256 : srcY[charStyle][charToDraw] + ascent[charStyle],
                        glyphWidth[charStyle][charToDraw], glyphHeight[charStyle][charToDraw], 0,
                        x + lineWidth + offsetX[charStyle][charToDraw] - lineWidths[lineIndex],
                        y + offsetY[charStyle][charToDraw] + lineIndex * lineHeight[charStyle],
                        0
                    );
                    lineWidth += advance[charStyle][charToDraw];
                    if (tightSpacing) {
                        lineWidth--;
                    }
                    break;
                case 3:
                    g.drawRegion(
                        pageImages[page],
                        srcX[charStyle][charToDraw] < 0 ? srcX[charStyle][charToDraw] + 256 : (int) srcX[charStyle][charToDraw],
                        srcY[charStyle][charToDraw] < 0 ? srcY[charStyle][charToDraw] + 256 : srcY[charStyle][charToDraw] + ascent[charStyle],
                        glyphWidth[charStyle][charToDraw], glyphHeight[charStyle][charToDraw], 0,
                        x + lineWidth + offsetX[charStyle][charToDraw] - lineWidths[lineIndex],
                        y + offsetY[charStyle][charToDraw] + lineIndex * lineHeight[charStyle],
                        0
                    );
                    lineWidth += advance[charStyle][charToDraw];
                    if (tightSpacing) {
                        lineWidth--;
                    }
                    break;
                default:
                    g.drawRegion(
                        pageImages[page],
                        srcX[charStyle][charToDraw] < 0 ? srcX[charStyle][charToDraw] + 256 : (int) srcX[charStyle][charToDraw],
                        srcY[charStyle][charToDraw] < 0 ? srcY[charStyle][charToDraw] + 256 : srcY[charStyle][charToDraw] + ascent[charStyle],
                        glyphWidth[charStyle][charToDraw], glyphHeight[charStyle][charToDraw], 0,
                        x + lineWidth + offsetX[charStyle][charToDraw],
                        y + offsetY[charStyle][charToDraw] + lineIndex * lineHeight[charStyle],
                        0
                    );
                    lineWidth += advance[charStyle][charToDraw];
                    if (tightSpacing) {
                        lineWidth--;
                    }
                    break;
            }
        }
        // tightSpacing lasts for one call only.
        tightSpacing = false;
    }

    static int measureWidth(int isBoldFlag) {
        int lineWidth = 0;
        int maxLineWidth = 0;
        int measureStyle = isBoldFlag;
        for (int idx = 0; idx < length; idx++) {
            int measureChar;
            if ((measureChar = Util.unsigned(getBuffer()[idx])) == 13) {
                continue;
            }
            if (measureChar == 10) {
                if (lineWidth >= maxLineWidth) {
                    maxLineWidth = lineWidth;
                }
                lineWidth = 0;
                continue;
            }
            if (measureChar == 32) {
                lineWidth += 4;
                continue;
            }
            if (measureChar == 1) {
                measureStyle = 1;
                continue;
            }
            if (measureChar == 2) {
                measureStyle = 1;
                continue;
            }
            if (measureChar == 3 || measureChar == 5) {
                measureStyle = 0;
                continue;
            }
            if (measureChar == 4 || measureChar == 6 || measureChar == 7) {
                continue;
            }
            if (measureStyle == 1 && (measureChar > 96 && measureChar < 123 || measureChar > 223)) {
                measureChar -= 32;
            } else if (measureStyle == 1 && (measureChar == 154 || measureChar == 156 || measureChar == 157 || measureChar == 158 || measureChar == 159 || measureChar == 179 || measureChar == 186 || measureChar == 191)) {
                measureChar -= 16;
            }
            lineWidth += advance[measureStyle][measureChar];
        }
        if (lineWidth >= maxLineWidth) {
            maxLineWidth = lineWidth;
        }
        return maxLineWidth;
    }

    /**
     * Counts lines as newlines plus one. For example, two newlines give three lines, multiplied by
     * the line height of the given style.
     */
    static int measureHeight(int style) {
        // Carriage returns are not counted, and an empty buffer still gives one line's height.
        int lineCount = 1;
        for (int idx = 0; idx < length; idx++) {
            if (Util.unsigned(getBuffer()[idx]) == 10) {
                lineCount++;
            }
        }
        return lineCount * lineHeight[style];
    }

    /**
     * Grows the buffer to exactly minCapacity + 1 bytes with no spare room and keeps the old
     * contents; for example, the 26-byte buffer asked for 30 becomes 31 bytes. A buffer that is
     * already large enough is left alone.
     */
    private static void ensureCapacity(int minCapacity) {
        minCapacity += 1;
        if (buffer.length < minCapacity) {
            byte[] newBuffer = new byte[minCapacity];
            System.arraycopy(buffer, 0, newBuffer, 0, buffer.length);
            buffer = newBuffer;
        }
    }

    /**
     * Builds a String from the current bytes using the platform default charset.
     */
    static final String getText() {
        return new String(getBuffer(), 0, length);
    }

    /**
     * Both the readers and the append methods go through this, so the text comes from the wrapped
     * array whenever wrapBytes was the last writer.
     */
    static final byte[] getBuffer() {
        if (usingExternal) {
            return externalBuffer;
        }
        return buffer;
    }

    static final void setTextFromTable(int index) {
        // Wraps, without copying, the Game.texts entry chosen by Util.textIndex.
        wrapBytes(Game.texts[Util.textIndex(index)]);
    }

    static final TextRenderer wrapBytes(byte[] data) {
        // Shares the caller's array instead of copying it, so later changes to data show up in the
        // text; the append methods copy it into the internal buffer before they write.
        usingExternal = true;
        externalBuffer = data;
        length = data.length;
        return Game.textRenderer;
    }

    static TextRenderer setBytes(byte[] source) {
        usingExternal = false;
        // Copies source from byte readPosition / 1000 onward into the internal buffer; a negative
        // readPosition copies from the start. Example: readPosition 4500 skips 4 bytes, so a
        // 10-byte source gives a length of 6.
        int startIndex = readPosition < 0 ? 0 : readPosition;
        length = source.length - startIndex / 1000;
        ensureCapacity(length);
        for (int i = 0; i < length; i++) {
            buffer[i] = source[startIndex / 1000 + i];
        }
        return Game.textRenderer;
    }

    static void advanceTimer() {
        // Each call lets setBytes skip further into its source; a total frame time of about 334
        // moves it on by one byte.
        readPosition += 3 * Game.frameTime;
    }

    static void resetTimer() {
        // -1000 is negative, so setBytes copies from the first byte again.
        readPosition = -1000;
        delayCounter = 0;
    }

    static void tickDelay() {
        // The first call arms a 1000-unit delay, and later calls count it down by the frame time.
        // When it drops below 0, the counter returns to 0 and readPosition becomes -2000, which
        // setBytes treats as the start; the next call then arms the delay again.
        if (delayCounter == 0) {
            delayCounter = 1000;
            return;
        }
        delayCounter -= Game.frameTime;
        if (delayCounter < 0) {
            delayCounter = 0;
            readPosition = -2000;
        }
    }

    static void skipChars(int count) {
        // Extends length by count without writing anything, exposing count more bytes already held
        // in the current buffer; a negative count shortens the text.
        length += count;
    }

    static final TextRenderer setChar(char ch) {
        // The internal buffer never shrinks below its starting 26 bytes, so index 0 always exists.
        usingExternal = false;
        buffer[0] = Util.toByte(ch);
        length = 1;
        return Game.textRenderer;
    }

    /**
     * Replaces the text with one byte per char, converted by Util.toByte.
     */
    static TextRenderer setString(String text) {
        usingExternal = false;
        length = text.length();
        ensureCapacity(length);
        for (int i = 0; i < length; i++) {
            buffer[i] = Util.toByte(text.charAt(i));
        }
        return Game.textRenderer;
    }

    /**
     * Writes value in decimal, with a leading minus for negatives. Example 305: three digits and
     * divisor 1000, so the digits come out as 305 % 1000 / 100 = 3, 305 % 100 / 10 = 0 and 305 %
     * 10 / 1 = 5.
     */
    static TextRenderer setInt(int value) {
        usingExternal = false;
        length = 0;
        if (value < 0) {
            buffer[0] = 45;
            value = -value;
            length++;
        }
        // Single digits are written directly; without this, 0 would give zero digits in the
        // counting loop and produce no output.
        if (value < 10) {
            buffer[length] = (byte) (value + 48);
            length++;
            return Game.textRenderer;
        }
        int digitCount = 0;
        int divisor = 1;
        for (int temp = value; temp > 0; temp /= 10) {
            digitCount++;
            divisor *= 10;
        }
        for (int i = 0; i < digitCount; i++) {
            buffer[length + i] = (byte) (48 + (value % divisor) / (divisor / 10));
            divisor /= 10;
        }
        length += digitCount;
        return Game.textRenderer;
    }

    static TextRenderer appendBytes(byte[] data) {
        // When the text is a wrapped external array, it is first copied into the internal buffer,
        // so appending never writes into the caller's array.
        if (usingExternal) {
            ensureCapacity(length);
            System.arraycopy(externalBuffer, 0, buffer, 0, length);
        }
        usingExternal = false;
        ensureCapacity(length + data.length);
        System.arraycopy(data, 0, buffer, length, data.length);
        length += data.length;
        return Game.textRenderer;
    }

    /**
     * Uses the same digit method as setInt, appended after the current text, and grows the buffer
     * before each digit.
     */
    static TextRenderer appendInt(int value) {
        if (usingExternal) {
            ensureCapacity(length);
            System.arraycopy(externalBuffer, 0, buffer, 0, length);
        }
        usingExternal = false;
        if (value < 0) {
            ensureCapacity(length + 1);
            buffer[length] = 45;
            value = -value;
            length++;
        }
        if (value < 10) {
            ensureCapacity(length + 1);
            buffer[length] = (byte) (value + 48);
            length++;
            return Game.textRenderer;
        }
        int digitCount = 0;
        int divisor = 1;
        for (int temp = value; temp > 0; temp /= 10) {
            digitCount++;
            divisor *= 10;
        }
        for (int i = 0; i < digitCount; i++) {
            ensureCapacity(length + i + 1);
            buffer[length + i] = (byte) (48 + (value % divisor) / (divisor / 10));
            divisor /= 10;
        }
        length += digitCount;
        return Game.textRenderer;
    }

    static TextRenderer appendChar(char ch) {
        // Same copy-out of a wrapped array as appendBytes before the char is added.
        if (usingExternal) {
            ensureCapacity(length);
            System.arraycopy(externalBuffer, 0, buffer, 0, length);
        }
        usingExternal = false;
        ensureCapacity(length + 1);
        buffer[length] = Util.toByte(ch);
        length++;
        return Game.textRenderer;
    }

    static TextRenderer appendString(String text) {
        // Same copy-out of a wrapped array, then one byte per char via Util.toByte.
        if (usingExternal) {
            ensureCapacity(length);
            System.arraycopy(externalBuffer, 0, buffer, 0, length);
        }
        usingExternal = false;
        int textLen = text.length();
        ensureCapacity(length + textLen);
        for (int i = 0; i < textLen; i++) {
            buffer[length + i] = Util.toByte(text.charAt(i));
        }
        length += textLen;
        return Game.textRenderer;
    }

    static TextRenderer clearText() {
        // Empties the text without clearing the buffer bytes.
        usingExternal = false;
        length = 0;
        return Game.textRenderer;
    }

    static void releaseExternal() {
        // Switches back to the internal buffer but keeps length, so the text becomes whatever
        // bytes the internal buffer holds at those positions.
        usingExternal = false;
    }
}
