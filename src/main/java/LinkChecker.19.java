import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LinkChecker {
    /**
     * keyStates keeps one state per keyCodes entry by index. INPUT_SOFT sits at both 3 and 4.
     */
    private static int[] keyCodes = {GameLoader.keyStar, GameLoader.keyPound, GameLoader.key2, GameLoader.key0, GameLoader.key0, GameLoader.key9};
    private int[] keyStates = {0, 0, 0, 0, 0, 0};
    private GameLoader gameData;
    private boolean refreshPending;
    private boolean paused;
    private boolean running;
    private boolean dirty;
    private int frameCounter;
    private int offsetX;
    private int offsetY;
    private int scrollPos;
    private int cursorMode;
    private int cursorIndex;
    private int scrollY;
    private int scrollX;
    private Image backgroundImage;
    private int timer;
    private int timerLimit;
    private int tick = 0;
    private int speed = 1;
    private int phase = 0;
    private int delay = 400;
    private int[] itemIds;
    private int[] itemCounts;
    private static int[] levelSteps = {6, 8, 12, 18, 26};
    private int[] counters = new int[12];
    private int selectedRow;
    private int selectedColumn;
    private int[] textIndex;
    private int[] posX = new int[2];
    private int[] posY = new int[2];
    private int[] targetX = new int[2];
    private int[] targetY = new int[2];
    private int score = 0;
    private int bonus = 0;
    private static int headerSize = 263;
    private static int maxTime = 5000;
    private boolean[] pressed = new boolean[2];
    private boolean[] released = new boolean[2];
    private Sprite smallFont;
    private Sprite largeFont;
    private TileAnimator handler;
    public static int currentState;
    private int visibleLines;
    private static Sprite sharedFont;
    private Sprite font;
    private long lastTime;
    private static int screenWidth;
    private static int screenHeight;
    private int gameMode;
    private boolean needsRedraw;
    private Object[] elementResources;
    private int activeGroup;
    private boolean animating;
    private int iconCount;
    private int[] usedFirst;
    private int[] usedSecond;
    private int stageValue = 0;
    private boolean unlocked;
    private int[] selection;
    private int pickedFirst;
    private int pickedSecond;
    private int pickedThird;
    private int pickedFourth;
    private int pickedFifth;
    private int itemTotal;
    private int selectedEntry;
    private int[] panelIds;
    private int[] dataBits;
    private int pageIndex;
    private int menuSlot;
    private int currentPanel;
    private int panelCount;
    private int groupCount;
    private int layoutCount;
    private int[] panelOffsets;
    private int[] groupOffsets;
    private int[] layoutOffsets;
    private byte[][] textBuffers;
    private Object[] slotContents;
    private boolean[] toggles;
    private boolean[] options;
    private int randomBase;
    private int randomRange;
    private int recordIndex;
    private boolean initialized;
    private boolean dataLoaded;
    private int flagCount;
    private boolean[] flags;
    private byte[][] labels;
    private int[] candidateMasks;
    private boolean compactLayout = false;
    private boolean compactRedraw;

    /**
     * Compact layout also needs compactRedraw set alongside needsRedraw.
     */
    private void requestRedraw() {
        needsRedraw = true;
        animating = false;
        if (compactLayout) {
            compactRedraw = true;
        }
    }

    // Horizontal position of an element, honouring its alignment (0 left, 1 centre, 2 right)
    private int elementX(int element) {
        int offset = offsetXOf(element);
        int align = alignXOf(element);
        int width = elementWidth(element);
        int x = offset;
        if (align == 1) {
            // Centred, a 100-wide element on a 240 screen with offset 0 lands at 120 - 50 = 70.
            // Right-aligned, it lands at 140 plus the offset.
            x = (screenWidth >>> 1) - (width >>> 1) + offset;
        } else if (align == 2) {
            x = screenWidth - width + offset;
        }
        return x;
    }

    // Vertical position of an element, honouring its alignment (0 top, 1 centre, 2 bottom)
    private int elementY(int element) {
        int offset = offsetYOf(element);
        int align = alignYOf(element);
        int height = elementHeight(element);
        int y = offset;
        if (align == 1) {
            y = (screenHeight >>> 1) - (height >>> 1) + offset;
        } else if (align == 2) {
            y = screenHeight - height + offset;
        }
        return y;
    }

    private int elementHeight(int element) {
        int height = heightOf(element);
        int resource = resourceIndexOf(element);
        // While the element's group is the active one (groups above 0), its alternate resource
        // sets the height.
        if (activeGroup > 0 && activeGroup == groupOf(element)) {
            resource = alternateResourceOf(element);
        }
        int type = resourceField(resource, 0, 5);
        // Without loaded content, the screen size is the reference.
        int reference = screenHeight;
        Object content;
        if (resource >= 0 && (content = elementResources[resource]) != null) {
            if (type == 5) {
                reference = ((Image) content).getHeight();
            } else if (type != 1 && type != 2 && type != 0) {
                if (type == 6) {
                    reference = ((Image) content).getHeight();
                }
            } else {
                // Types 0, 1 and 2 are text, and their height is that of frame 83.
                reference = font.getFrameHeight(83);
            }
        }
        int result;
        // Flag 57 means the height is given as a percentage of the content
        if (hasFlag(element, 57)) {
            // Percentage of the content height. Reference 240 and height 50 give 240 * 1000 * 50 /
            // 100000 = 120. The product overflows int once reference * height exceeds about
            // 2147483.
            result = reference * 1000 * height / 100000;
        } else {
            result = height;
        }
        return result;
    }

    private int elementWidth(int element) {
        int width = widthOf(element);
        int resource = resourceIndexOf(element);
        int type = resourceField(resource, 0, 5);
        int reference = screenWidth;
        Object content;
        if (resource >= 0 && (content = elementResources[resource]) != null) {
            if (type == 5) {
                reference = ((Image) content).getWidth();
            } else if (type != 1 && type != 2 && type != 0) {
                if (type == 6) {
                    Image image = (Image) content;
                    // Type 6 repeats the image iconCount times with 5-pixel gaps. Three icons of
                    // width 16 give 3 * 21 = 63.
                    reference = iconCount * (image.getWidth() + 5);
                }
            } else {
                byte[] text = (byte[]) content;
                reference = textWidth(font, text, 0, text.length);
            }
        }
        int result;
        // Flag 56 means the width is given as a percentage of the content
        if (hasFlag(element, 56)) {
            // Percentage of the content width, truncated. Reference 63 and width 200 give 63 *
            // 1000 * 200 / 100000 = 126.
            result = reference * 1000 * width / 100000;
        } else {
            result = width;
        }
        return result;
    }

    private byte[] copyText(int index) {
        int end;
        // An entry runs up to the next entry's offset, and the last entry runs to textLength.
        // Offsets 10 and 25 give a 15-byte copy.
        if (index + 1 < gameData.animCount) {
            end = gameData.animIndex[index + 1];
        } else {
            end = gameData.animDataSize;
        }
        int start = gameData.animIndex[index];
        int length;
        byte[] text = new byte[length = end - start];
        for (int k = 0; k < length; k++) {
            text[k] = gameData.animData[start + k];
        }
        return text;
    }

    // Length of a zero-terminated byte string
    private static int terminatedLength(byte[] text) {
        // Counts bytes up to the first zero. Null gives 0.
        int length = 0;
        if (text != null) {
            for (length = 0; text[length] != 0; length++) {}
        }
        return length;
    }

    private int textWidth(byte[] text, int end) {
        return textWidth(font, text, 0, end);
    }

    private int lineCapacity(int height) {
        return lineCapacity(font, height);
    }

    // Number of characters that fit into the given width
    private int fitCount(byte[] text, int maxWidth, int maxHeight) {
        // Fixed pitch: every character counts as frame 83's width plus 5.
        int advance = font.getFrameWidth(83);
        int length = text.length;
        int width = 0;
        advance += 5;
        for (int k = 0; k < length; k++) {
            int c = text[k];
            // The check comes before adding, so the count returned is the index at which the width
            // first reached maxWidth. With pitch 12 and maxWidth 30 it returns 3.
            if (width >= maxWidth) {
                return k;
            }
            // Bytes are signed. Adding 256 maps them to 0..255, and lowercase letters share the
            // uppercase frames.
            if (c < 0) {
                c += 256;
            }
            if ((char) c <= 'z' && (char) c >= 'a') {
                c -= 32;
            }
            if (c >= 0 && c <= 256) {
                width += advance;
            }
        }
        return length;
    }

    private int drawWrapped(Graphics graphics, byte[] text, int x, int y, int maxWidth, int height, int anchor) {
        Sprite textFont = font;
        int advance = textFont.getFrameWidth(83);
        int lineHeight = textFont.getFrameHeight(83);
        int length = text.length;
        visibleLines = lineCapacity(textFont, height);
        int lineWidth = 0;
        int startX = x;
        int lines = 0;
        advance += 5;
        for (int k = 0; k < length; k++) {
            int c = text[k];
            // Wraps at the width limit only, even mid-word, moving down one line height plus 5.
            if (lineWidth >= maxWidth) {
                y += lineHeight + 5;
                lines++;
                lineWidth = 0;
                x = startX;
            }
            if (c < 0) {
                c += 256;
            }
            if ((char) c <= 'z' && (char) c >= 'a') {
                c -= 32;
            }
            // Codes 151 and 163 share frame 151.
            if (c == 151 || c == 163) {
                c = 151;
            }
            if (c >= 0 && c <= 256) {
                textFont.setFrame(c);
                textFont.setPosition(x, y);
                textFont.paint(graphics);
                lineWidth += advance;
                x += advance;
            }
        }
        // Returns the number of lines used, at least 1.
        return lines + 1;
    }

    private static void drawText(Graphics graphics, Sprite textFont, byte[] text, int start, int count, int x, int y, int anchor) {
        if (textFont == null) {
            return;
        }
        int width = textWidth(textFont, text, start, start + count);
        // Anchor bits follow Graphics. LEFT (4) keeps x, RIGHT (8) moves left by the full width,
        // and HCENTER (1) moves left by half.
        if ((anchor & 4) <= 0) {
            if ((anchor & 8) > 0) {
                x -= width;
            } else if ((anchor & 1) > 0) {
                x -= width >> 1;
            }
        }
        int height = textFont.getFrameHeight(83);
        // TOP (16) keeps y. BOTTOM or BASELINE (0x60) move up by the full height, and VCENTER (2)
        // moves up by half.
        if ((anchor & 0x10) <= 0) {
            if ((anchor & 0x60) > 0) {
                y -= height;
            } else if ((anchor & 2) > 0) {
                y -= height >> 1;
            }
        }
        // Without text or graphics, only the anchored position is computed and nothing is drawn.
        if (text != null && graphics != null) {
            try {
                for (int k = 0; k < count; k++) {
                    int c;
                    if ((c = text[start + k]) != 0) {
                        if (c < 0) {
                            c += 256;
                        }
                        if (c == 32) {
                            c = 32;
                        }
                        if ((char) c <= 'z' && (char) c >= 'a') {
                            c -= 32;
                        }
                        if (c >= 0 && c <= 256) {
                            // Code 223 is drawn with frame 225.
                            if (c == 223) {
                                c = 225;
                            }
                            textFont.setFrame(c);
                            textFont.setPosition(x, y);
                            textFont.paint(graphics);
                            // Each glyph advances by the width held in the upper 16 bits of its
                            // frame metrics, less one pixel.
                            x += (textFont.widths[c] >> 16) - 1;
                        }
                    }
                }
                return;
            } catch (Exception e) {
                return;
            }
        }
    }

    private void drawTextEntry(Graphics graphics, Sprite textFont, int index, int x, int y, int anchor) {
        int end;
        if (index + 1 < gameData.animCount) {
            end = gameData.animIndex[index + 1];
        } else {
            end = gameData.animDataSize;
        }
        drawTextRange(graphics, textFont, gameData.animIndex[index], end, x, y, anchor);
    }

    private static int textWidth(Sprite textFont, byte[] text, int start, int end) {
        if (textFont == null) {
            return 0;
        }
        int width = 0;
        if (text == null) {
            return -1;
        }
        // Sums each non-zero byte's frame width less one. A null font gives 0 and null text gives
        // -1.
        for (int k = end - start - 1; k >= 0; k--) {
            if (text[start + k] != 0) {
                int c;
                if ((c = text[start + k]) < 0) {
                    c += 256;
                }
                if (c <= 122 && c >= 97) {
                    c -= 32;
                }
                if (c > 0) {
                    width += textFont.getFrameWidth(c) - 1;
                }
            }
        }
        return width;
    }

    private void drawTextRange(Graphics graphics, Sprite textFont, int start, int end, int x, int y, int anchor) {
        drawText(graphics, textFont, gameData.animData, start, end - start, x, y, anchor);
    }

    // Number of text lines that fit into the given height, rounded to the nearest line
    private static int lineCapacity(Sprite textFont, int height) {
        int lineHeight = textFont.getFrameHeight(83);
        int lines = height / (lineHeight + 5);
        // + binds tighter than >>, so the remainder is compared with half the line pitch. With
        // lineHeight 10 and height 40: 40 / 15 = 2, remainder 10 >= 7, giving 3 lines.
        if (height % (lineHeight + 5) >= lineHeight + 5 >> 1) {
            lines++;
        }
        return lines;
    }

    private int drawTextEntryWrapped(Graphics graphics, Sprite textFont, int index, int x, int top, int maxWidth, int height, int scrollLines, int maxChars, int anchor) {
        int advance = textFont.getFrameWidth(83) - 1;
        int lineHeight = textFont.getFrameHeight(83) - 1;
        int pos = gameData.animIndex[index];
        int end;
        if (index + 1 < gameData.animCount) {
            end = gameData.animIndex[index + 1];
        } else {
            end = gameData.animDataSize;
        }
        // maxChars caps the characters taken from the entry. 0 or less means no cap.
        if (maxChars > 0 && end - pos > maxChars) {
            end = pos + maxChars;
        }
        visibleLines = lineCapacity(textFont, height);
        int clipTop = top;
        // Lines are drawn only while their top lies between top and top + height - lineHeight.
        // Lines outside are still counted, so with null graphics the call only measures the line
        // count.
        int clipBottom = top + height - lineHeight;
        int lineY = top;
        int lineWidth = 0;
        int breakAt = -1;
        int lineStart = pos;
        int lines = 0;
        for (; pos < end; pos++) {
            byte c;
            // Bytes with the high bit set add no width.
            if ((c = gameData.animData[pos]) >= 0) {
                lineWidth += advance;
            }
            if (lineWidth >= maxWidth || c == 10 || c == 13) {
                // && binds tighter than ||, so a line feed always marks the break, but a carriage
                // return only when it is not the last character.
                if (c == 10 || c == 13 && pos != end - 1) {
                    breakAt = pos;
                }
                if (graphics != null && lineY >= clipTop && lineY <= clipBottom) {
                    // Lines are drawn with anchor 20, TOP | LEFT.
                    drawTextRange(graphics, textFont, lineStart, breakAt, x, lineY, 20);
                }
                lineY += lineHeight + 5;
                lineStart = breakAt + 1;
                // The new line already carries the characters between the break and the current
                // position.
                lineWidth = (pos - lineStart) * advance;
                lines++;
            }
            // Spaces and hyphens are break candidates.
            if (c == 32 || c == 45) {
                breakAt = pos;
            }
        }
        if (lineStart < end) {
            if (graphics != null && lineY >= clipTop && lineY <= clipBottom) {
                drawTextRange(graphics, textFont, lineStart, end, x, lineY, 20);
            }
            lines++;
        }
        return lines;
    }

    private int drawWrappedText(Graphics graphics, Sprite textFont, byte[] text, int x, int top, int maxWidth, int height, int scrollLines, int anchor) {
        int advance = textFont.getFrameWidth(83) - 1;
        int lineHeight = textFont.getFrameHeight(83) - 1;
        // Compact layout tightens the line pitch by 2 pixels.
        if (compactLayout) {
            lineHeight -= 2;
        }
        int length = text.length;
        visibleLines = lineCapacity(textFont, height);
        int clipTop = top;
        int clipBottom = top + height - lineHeight;
        // Scrolling shifts the first line up by whole pitches. scrollLines 2 with lineHeight 9
        // starts 28 pixels above top.
        int lineY = top - scrollLines * (lineHeight + 5);
        int lineWidth = 0;
        int breakAt = -1;
        int lineStart = 0;
        int lines = 0;
        for (int pos = 0; pos < length; pos++) {
            byte c;
            if ((c = text[pos]) >= 0) {
                lineWidth += advance;
            }
            if (lineWidth < maxWidth && c != 10 && c != 13) {
                if (c == 32 || c == 45) {
                    breakAt = pos;
                }
            } else {
                if (c == 10 || c == 13) {
                    breakAt = pos;
                }
                if (c == 32 || c == 45) {
                    breakAt = pos;
                }
                if (graphics != null && lineY >= clipTop && lineY <= clipBottom) {
                    // The break character is drawn at the end of its own line.
                    drawText(graphics, textFont, text, lineStart, breakAt - lineStart + 1, x, lineY, anchor);
                }
                lineY += lineHeight + 5;
                lineStart = breakAt + 1;
                lineWidth = (pos - lineStart) * advance;
                lines++;
            }
        }
        if (lineStart < length) {
            if (graphics != null && lineY >= clipTop && lineY <= clipBottom) {
                drawText(graphics, textFont, text, lineStart, length - lineStart, x, lineY, anchor);
            }
            lines++;
        }
        return lines + 1;
    }

    private int entryKind(int index) {
        // Entry records are 32 bits each, starting at bit 15. The kind is in the first 4 bits and
        // the value in the next 5. Entry 2 starts at bit 15 + 64 = 79.
        return GameLoader.readBits(dataBits, 15 + (index << 5), 4);
    }

    private int entryValue(int index) {
        return GameLoader.readBits(dataBits, 15 + (index << 5) + 4, 5);
    }

    private int itemGroup(int panel, int item) {
        return panelItemBits(panel, item, 3, 5);
    }

    private int itemType(int panel, int item) {
        return panelItemBits(panel, item, 8, 2);
    }

    private int entryGroup(int panel, int entry) {
        // Stored groups are one-based, so a stored 0 yields -1.
        return panelEntryBits(panel, entry, 3, 5) - 1;
    }

    private int layoutAlign(int layout) {
        return layoutBits(layout, 2, 2);
    }

    private int layoutStride(int layout) {
        return layoutBits(layout, 9, 16);
    }

    private int layoutBase(int layout) {
        return layoutBits(layout, 57, 16);
    }

    private int layoutMode(int layout) {
        return layoutBits(layout, 7, 2);
    }

    private int layoutExtra(int layout) {
        return layoutBits(layout, 89, 16);
    }

    private int layoutRowStride(int layout, int row) {
        return layoutRowBits(layout, row, 2, 16);
    }

    private int groupNibble(int group, int index) {
        int base = groupOffsets[group];
        // The nibble table position is read from group bit 24. Index 3 sits 12 bits in.
        int bitPos = base + groupBits(group, 24, 16) + (index << 2);
        return GameLoader.readBits(dataBits, bitPos, 4);
    }

    private int groupTriplet(int group, int index) {
        int base = groupOffsets[group];
        // The triplet table position is read from group bit 8. Index 3 sits 9 bits in.
        int bitPos = base + groupBits(group, 8, 16) + index * 3;
        return GameLoader.readBits(dataBits, bitPos, 3);
    }

    // Bit-packed readers: each record starts at its offset inside dataBits
    private int groupBits(int group, int offset, int bits) {
        int bitPos = groupOffsets[group] + offset;
        return GameLoader.readBits(dataBits, bitPos, bits);
    }

    private int layoutCellBits(int layout, int row, int cell, int offset, int bits) {
        // A cell lies 18 bits into its row. Cells are spaced by the row's own 16-bit stride at row
        // bit 2, and rows by the layout stride at layout bit 9, all counted from the layout base
        // held at bit 57.
        int bitPos = layoutOffsets[layout] + layoutBase(layout) + layoutStride(layout) * row + 18 + layoutRowStride(layout, row) * cell + offset;
        return GameLoader.readBits(dataBits, bitPos, bits);
    }

    private int layoutRowBits(int layout, int row, int offset, int bits) {
        int bitPos = layoutOffsets[layout] + layoutBase(layout) + layoutStride(layout) * row + offset;
        return GameLoader.readBits(dataBits, bitPos, bits);
    }

    private int layoutExtraBits(int layout, int index, int offset, int bits) {
        // Extra records start at the position held at layout bit 73 and are spaced by the stride
        // at bit 25.
        int bitPos = layoutOffsets[layout] + layoutBits(layout, 73, 16) + layoutBits(layout, 25, 16) * index + offset;
        return GameLoader.readBits(dataBits, bitPos, bits);
    }

    private int layoutBits(int layout, int offset, int bits) {
        int bitPos = layoutOffsets[layout] + offset;
        return GameLoader.readBits(dataBits, bitPos, bits);
    }

    private int panelEntryBits(int panel, int entry, int offset, int bits) {
        // Panel header: the entry table position is at bit 36 and the entry stride at bit 4, both
        // 16 bits.
        int bitPos = panelOffsets[panel] + panelBits(panel, 36, 16) + panelBits(panel, 4, 16) * entry + offset;
        return GameLoader.readBits(dataBits, bitPos, bits);
    }

    private int panelItemBits(int panel, int item, int offset, int bits) {
        // The item table position is at panel bit 68 and the item stride at bit 20.
        int bitPos = panelOffsets[panel] + panelBits(panel, 68, 16) + panelBits(panel, 20, 16) * item + offset;
        return GameLoader.readBits(dataBits, bitPos, bits);
    }

    private int panelBits(int panel, int offset, int bits) {
        int bitPos = panelOffsets[panel] + offset;
        return GameLoader.readBits(dataBits, bitPos, bits);
    }

    private void loadLayout(String path) {
        initialized = false;
        try {
            DataInputStream stream;
            // The resource is read as 32-bit words. available() divided by 4 gives the word count,
            // so trailing bytes short of a whole word are not read.
            int wordCount = (stream = new DataInputStream(getClass().getResourceAsStream(path))).available() >> 2;
            // One word more than the resource supplies is allocated, and that word stays zero.
            dataBits = new int[wordCount + 1];
            for (int k = 0; k < wordCount; k++) {
                dataBits[k] = stream.readInt();
            }
            // Header counts are five bits each: panels at bit 0, layouts at bit 5, groups at bit
            // 10, so at most 31 of each.
            panelCount = GameLoader.readBits(dataBits, 0, 5);
            groupCount = GameLoader.readBits(dataBits, 10, 5);
            layoutCount = GameLoader.readBits(dataBits, 5, 5);
            panelOffsets = new int[panelCount];
            // Each offset table holds one 16-bit bit position per record. The tables start at
            // fixed positions: panels at 4687, layouts at 9375, groups at 11039.
            int panelPos = 4687;
            for (int k = 0; k < panelCount; k++) {
                panelOffsets[k] = GameLoader.readBits(dataBits, panelPos, 16);
                panelPos += 16;
            }
            groupOffsets = new int[groupCount];
            int groupPos = 11039;
            for (int k = 0; k < groupCount; k++) {
                groupOffsets[k] = GameLoader.readBits(dataBits, groupPos, 16);
                groupPos += 16;
            }
            layoutOffsets = new int[layoutCount];
            int layoutPos = 9375;
            for (int k = 0; k < layoutCount; k++) {
                layoutOffsets[k] = GameLoader.readBits(dataBits, layoutPos, 16);
                layoutPos += 16;
            }
            // Per-load state: 15 slots, 2 toggles and 7 options. resetPanel clears these same
            // sizes.
            slotContents = new Object[15];
            toggles = new boolean[2];
            options = new boolean[7];
            panelIds = new int[4];
            panelIds[0] = 135;
            panelIds[1] = 136;
            panelIds[2] = 131;
            panelIds[3] = 132;
            selection = new int[2];
            setupTables();
            stream.close();
        } catch (IOException e) {}
        // dataLoaded is set even when an IOException ended the read early.
        dataLoaded = true;
    }

    // Picks a random candidate matching the kind's mask that is not among the excluded ids
    private int pickCandidate(int index, int kind) {
        int candidate = -1000;
        int mask = 0;
        int[] excluded = null;
        // Kind k tests bit 1 << k. Kinds 1, 2 and 3 also exclude pickedFirst, pickedSecond and
        // pickedThird, kind 5 excludes only pickedThird, and kind 4 excludes pickedFourth and
        // pickedFifth.
        if (kind == 5) {
            excluded = new int[]{usedFirst[index], usedSecond[index], pickedThird};
            mask = 32;
        } else if (kind == 1) {
            excluded = new int[]{usedFirst[index], usedSecond[index], pickedThird, pickedFirst, pickedSecond};
            mask = 2;
        } else if (kind == 2) {
            excluded = new int[]{usedFirst[index], usedSecond[index], pickedThird, pickedFirst, pickedSecond};
            mask = 4;
        } else if (kind == 0) {
            excluded = new int[]{usedFirst[index], usedSecond[index]};
            mask = 1;
        } else if (kind == 4) {
            excluded = new int[]{usedFirst[index], usedSecond[index], pickedFourth, pickedFifth};
            mask = 16;
        } else if (kind == 3) {
            excluded = new int[]{usedFirst[index], usedSecond[index], pickedThird, pickedFirst, pickedSecond};
            mask = 8;
        }
        // Up to 51 random draws. A draw is accepted when candidateMasks has every bit of mask set
        // and it matches none of the excluded ids. If every draw fails, the last draw is returned
        // unchecked.
        for (int attempt = 0; attempt <= 50; attempt++) {
            int unique = 1;
            candidate = Math.abs(random(randomRange)) + randomBase;
            if ((candidateMasks[candidate] & mask) == mask) {
                for (int k = 0; k < excluded.length; k++) {
                    if (candidate == excluded[k]) {
                        unique = 0;
                        break;
                    }
                }
                if (unique != 0) {
                    return candidate;
                }
            }
        }
        return candidate;
    }

    /**
     * Mode 0 unlocks and mode 1 locks. The state is mirrored into toggles[0] and flags[2]. Other
     * modes change nothing.
     */
    private void setUnlocked(int mode) {
        if (mode == 1) {
            unlocked = false;
            toggles[0] = flags[2] = unlocked;
            return;
        }
        if (mode == 0) {
            unlocked = true;
            toggles[0] = flags[2] = unlocked;
        }
    }

    /**
     * Mode 0 clears all panel state and opens panel 0. Mode 1 refreshes the current panel. Mode 2
     * clears state like mode 0 but keeps itemTotal.
     */
    private void resetPanel(int mode) {
        if (mode == 0) {
            itemTotal = 0;
            for (int k = 0; k < 15; k++) {
                slotContents[k] = null;
            }
            for (int k = 0; k < 2; k++) {
                toggles[k] = false;
            }
            for (int k = 0; k < 7; k++) {
                options[k] = false;
            }
            for (int k = 0; k < flagCount; k++) {
                flags[k] = false;
            }
            initialized = false;
        } else if (mode == 1) {
            refreshPanel(0);
            if (itemType(currentPanel, pageIndex) == 1) {
                int group = itemGroup(currentPanel, pageIndex);
                int groupKind;
                // The group kind sets the cursor mode. Kind 3 uses selectedEntry when options[1]
                // is set, otherwise 0. Kind 1 gives 4, kind 2 gives 1, and kind 0 gives 0.
                if ((groupKind = groupBits(group, 1, 2)) == 3) {
                    if (options[1]) {
                        cursorMode = selectedEntry;
                        labels[12] = copyText(lookupIndex(selectedEntry * 56, textIndex, 524309, false));
                    } else {
                        cursorMode = 0;
                    }
                } else if (groupKind == 1) {
                    cursorMode = 4;
                } else if (groupKind == 2) {
                    cursorMode = 1;
                } else if (groupKind == 0) {
                    cursorMode = 0;
                }
            }
        } else if (mode == 2) {
            initialized = false;
            for (int k = 0; k < 15; k++) {
                slotContents[k] = null;
            }
            for (int k = 0; k < 2; k++) {
                toggles[k] = false;
            }
            for (int k = 0; k < 7; k++) {
                options[k] = false;
            }
            for (int k = 0; k < flagCount; k++) {
                flags[k] = false;
            }
            // In game mode 5, the record state flips between 0 and 1.
            if (gameMode == 5) {
                int state;
                if (recordState(recordIndex) == 0) {
                    state = 1;
                } else {
                    state = 0;
                }
                setRecordState(recordIndex, state);
            }
        }
        // This is read after the flip above, so stageValue sees the new state.
        stageValue = recordState(recordIndex);
        // Modes 0 and 2 clear initialized, so both refreshes always run for them. Mode 1 runs them
        // only before the first completed call.
        if (!initialized) {
            refreshPanel(3);
            refreshPanel(2);
        }
        // Two separate 11-byte buffers each receive the record name.
        slotContents[0] = new byte[11];
        this.labels[5] = new byte[11];
        readRecordName(recordIndex, (byte[]) slotContents[0]);
        readRecordName(recordIndex, this.labels[5]);
        refreshPanel(1);
        if (mode == 0) {
            refreshPending = false;
            openPanel(0);
        } else if (mode == 1 && refreshPending) {
            refreshPending = false;
            openPanel(currentPanel);
        }
        initialized = true;
    }
}
