import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws a tree of layout elements onto a Graphics. Box, data and alignment for each element come
 * from lookup methods. Per-frame state (scroll offsets, list counter, caret blink) lives in fields
 * that drawElement updates as it draws.
 */
public final class LinkChecker {
    private static int[] slotTypes = {GameLoader.keyStar, GameLoader.keyPound, GameLoader.key2, GameLoader.key0, GameLoader.key0, GameLoader.key9};
    private GameLoader assets;
    private boolean enabled;
    private boolean paused;
    private int state;
    private int gridIndex;
    private int caretPosition;
    private int gridRows;
    private int gridColumns;
    private Image cursorImage;
    private Image arrowLeftImage;
    private Image arrowRightImage;
    private Image frameImage;
    private int lastY;
    private int anchorValue;
    private Image endCellImage;
    private int scale = 1;
    private int[] slotStates = new int[4];
    private Sprite secondFont;
    private int textLineCount;
    private int textScroll;
    private int visibleLineCount;
    private int itemCounter;
    private Sprite font;
    private int frameCount;
    private static int screenWidth;
    private static int screenHeight;
    private int gameState;
    private int screenId;
    private int selectedIndex;
    private int parentScreenId;
    private Object[] elementData;
    private int popupId;
    private int pressedKey;
    private int pageCount;
    private int parentPageCount;
    private int currentPage;
    private int[] scrollOffsets;
    private int[] scrollSteps;
    private int scrollIndex;
    private int lastValue;
    private boolean iconSuppressed;
    private int indicatorCount;
    private boolean firstOptionHidden;
    private boolean secondOptionHidden;

    // Draws one layout element and its children; returns the number of element slots consumed.
    // drawFlags bits: 1 hides text, 2 hides images, 4 hides page marks, 8 hides icons.
    private int drawElement(Graphics graphics, int element, int x, int y, int width, int height, int drawFlags) {
        // The overrides below replace the inherited drawFlags rather than OR-ing into them, and
        // they pass on to every child. 27 sets bits 1, 2, 8 and 16; 9 hides text and icons; 8
        // hides icons only. Bit 16 is not read in this method but still reaches the children.
        if (firstOptionHidden && secondOptionHidden) {
            if (element == 388) {
                drawFlags = 8;
            } else if (element == 392) {
                drawFlags = 27;
            }
        } else if (element == 388 && firstOptionHidden || element == 392 && secondOptionHidden) {
            if (element == 388 && firstOptionHidden) {
                drawFlags = 9;
            } else {
                drawFlags = 27;
            }
        }
        if (element == 330 && this.screenId == 282) {
            drawFlags = 27;
        }
        if (gameState == 7 && this.screenId == 473 && element >= 404 && element <= 409) {
            drawFlags = 27;
        }
        if (element == 282 || element == 291) {
            drawFlags = 27;
        }
        // Setting itemCounter to selectedIndex makes the next counted list item compare equal, so
        // it draws highlighted.
        if (element == 283 && this.selectedIndex == 8) {
            itemCounter = this.selectedIndex;
        }
        int hideText = (drawFlags & 1) == 1 ? 1 : 0;
        int hideImage = (drawFlags & 2) == 2 ? 1 : 0;
        int hidePages = (drawFlags & 4) == 4 ? 1 : 0;
        int hideIcon = (drawFlags & 8) == 8 ? 1 : 0;
        int pressed = 0;
        int offsetX = getOffsetX(element);
        int offsetY = getOffsetY(element);
        int elementWidth = getElementWidth(element);
        int elementHeight = getElementHeight(element);
        int verticalAlign = getVerticalAlign(element);
        int horizontalAlign = getHorizontalAlign(element);
        int dataIndex = getDataIndex(element);
        int pressKey = getPressKey(element);
        // A matching pressed key swaps in the pressed variant's data. pressed later nudges icons
        // and labels by one pixel.
        if (pressedKey > 0 && pressedKey == pressKey) {
            dataIndex = getPressedDataIndex(element);
            pressed = 1;
        }
        int type = getElementType(dataIndex);
        boolean widthPercent = isWidthPercent(element);
        boolean heightPercent = isHeightPercent(element);
        Object data = null;
        int contentWidth = width;
        int contentHeight = height;
        int drawX = x + offsetX;
        int drawY = y + offsetY;
        boolean tiled = isTiled(element);
        if (dataIndex >= 0) {
            // data is fetched here for every type, not only images, and the later branches reuse
            // it. When dataIndex is negative it stays null.
            if ((data = elementData[dataIndex]) != null && type == 5) {
                Image image = (Image) data;
                if (data != null) {
                    contentWidth = image.getWidth();
                    contentHeight = image.getHeight();
                    if (tiled) {
                        int tileHeight = image.getHeight();
                        int remainder = height % tileHeight;
                        int tileRows = height / tileHeight;
                        int index = 0;
                        // This always equals height. With height 50 and a tile of 16: 3*16 + 2 =
                        // 50.
                        contentHeight = tileRows * tileHeight + remainder;
                    }
                }
            } else if (type == 12) {
                Image image = (Image) data;
                if (data != null) {
                    contentWidth = image.getWidth();
                    contentHeight = image.getHeight();
                }
            } else if (type != 1 && type != 2 && type != 0 && type != 10 && type != 13) {
                if (type == 6) {
                    int pages = this.pageCount;
                    int screen = this.screenId;
                    int allPages = 0;
                    // Popups 46 and 343 show the page marks of the parent screen.
                    if (popupId == 46 || popupId == 343) {
                        pages = parentPageCount;
                        screen = parentScreenId;
                    }
                    // If the page count differs from the screen's total, every page gets a mark,
                    // not only the available ones.
                    if (pages != getTotalPages(screen)) {
                        allPages = 1;
                    }
                    // Each mark takes 10 px, so 4 shown pages measure 40 wide and 5 high.
                    contentWidth = 0;
                    for (int page = 0; page < pages; page++) {
                        if (allPages != 0 || isPageAvailable(screen, page)) {
                            contentWidth += 10;
                        }
                    }
                    contentHeight = 5;
                } else if (type == 19) {
                    // This line is drawn during measuring, before this element's clip is set, so
                    // it uses whatever clip is current.
                    graphics.setColor(16769863);
                    graphics.drawLine(drawX, drawY, drawX + contentWidth, drawY + elementHeight);
                } else if (type == 7) {
                    int left = 0;
                    int top = 0;
                    int step = 0;
                }
            } else {
                byte[] text;
                if ((text = (byte[]) data) != null) {
                    Sprite textFont;
                    contentWidth = stringWidth(textFont = this.font, text, 0, text.length);
                    contentHeight = textFont.getFrameHeight(83);
                }
            }
        } else if (type == 14) {
            contentHeight = this.font.getFrameHeight(83);
        } else if (type == 15) {
            contentHeight = this.font.getFrameHeight(83);
        }
        int drawWidth;
        if (widthPercent) {
            // Percent of content size, scaled through 1000. For example, 120 px at 50 gives 60.
            // contentWidth times elementWidth must stay under about 2.1 million, or the int
            // product overflows.
            drawWidth = contentWidth * 1000 * elementWidth / 100000;
        } else {
            drawWidth = elementWidth;
        }
        int drawHeight;
        if (heightPercent) {
            drawHeight = contentHeight * 1000 * elementHeight / 100000;
        } else {
            drawHeight = elementHeight;
        }
        // Align 1 centres and 2 aligns to the right or bottom edge; the offset still applies.
        // Width 100 and drawWidth 40 give x + 50 - 20 + offsetX.
        if (horizontalAlign == 1) {
            drawX = x + (width >>> 1) - (drawWidth >>> 1) + offsetX;
        } else if (horizontalAlign == 2) {
            drawX = x + width - drawWidth + offsetX;
        }
        if (verticalAlign == 1) {
            drawY = y + (height >>> 1) - (drawHeight >>> 1) + offsetY;
        } else if (verticalAlign == 2) {
            drawY = y + (height - drawHeight + offsetY);
        }
        // Each branch may widen the clip to the full screen while drawing, then restores this box.
        graphics.setClip(drawX, drawY, drawWidth, drawHeight);
        if (type == 5) {
            // On screen 44, image resource 51 is replaced by resource 57, or hidden when
            // selectedIndex is 10. This happens regardless of the hide-images flag.
            if (this.screenId == 44 && ((Image) data).equals((Image) assets.getResource(51))) {
                if (this.selectedIndex != 10) {
                    graphics.drawImage((Image) assets.getResource(57), drawX, drawY, 0);
                }
            } else if (hideImage == 0) {
                if (tiled) {
                    Image image = (Image) data;
                    if (data != null) {
                        int tileHeight = image.getHeight();
                        // One extra tile covers the remainder: height 50 with a tile of 16 draws 4
                        // tiles, and the clip trims the last.
                        int tileCount = height / tileHeight + 1;
                        if (this.screenId == 295 || this.screenId == 300 || this.screenId == 305 || this.screenId == 310 || this.screenId == 315) {
                            graphics.setClip(drawX, drawY, drawWidth, drawHeight);
                        }
                        for (int tile = 0; tile < tileCount; tile++) {
                            graphics.drawImage(image, drawX, drawY + tile * tileHeight, 0);
                        }
                    }
                } else if (data != null) {
                    graphics.drawImage((Image) data, drawX, drawY, 0);
                }
            }
        } else if (type == 12) {
            if (assets.isGameLinkEnabled()) {
                if (this.screenId != 83 && this.screenId != 461 && hideIcon == 0 && (popupId != 69 || this.pageCount > 1)) {
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    if (data != null) {
                        // A pressed icon shifts 1 px right for key 4, otherwise 1 px left.
                        int shift = pressed != 0 ? pressedKey == 4 ? 1 : -1 : 0;
                        graphics.drawImage((Image) data, drawX + shift, drawY, 0);
                    }
                    graphics.setClip(drawX, drawY, drawWidth, drawHeight);
                }
            } else if (hideIcon == 0 && (popupId != 69 || this.pageCount > 1) && (!iconSuppressed || gameState != 5 || this.screenId != 336)) {
                graphics.setClip(0, 0, screenWidth, screenHeight);
                if (data != null) {
                    int shift = pressed != 0 ? pressedKey == 4 ? 1 : -1 : 0;
                    graphics.drawImage((Image) data, drawX + shift, drawY, 0);
                }
                graphics.setClip(drawX, drawY, drawWidth, drawHeight);
            }
        } else if (type != 1 && type != 0) {
            if (type == 14) {
                if (hideText == 0) {
                    byte[] text = (byte[]) data;
                    // The clip spans the full screen height so glyphs taller than the box are not
                    // cut.
                    graphics.setClip(drawX, 0, drawWidth, screenHeight);
                    if (text != null) {
                        int textWidth;
                        if ((textWidth = stringWidth(this.font, text, 0, text.length)) > drawWidth) {
                            // text wider than the box scrolls back and forth
                            if (scrollIndex < scrollOffsets.length) {
                                int scrollOffset = scrollOffsets[scrollIndex];
                                int scrollStep = scrollSteps[scrollIndex];
                                // Text is drawn at the offset from before this frame's step.
                                int textX = drawX + scrollOffset;
                                // The step reverses once the left edge moves right of the box, or
                                // the text's right end (textWidth + offset) reaches the box's
                                // right edge.
                                if (scrollOffset > 0 || textWidth - -scrollOffset <= drawWidth) {
                                    scrollStep = -scrollStep;
                                }
                                scrollOffsets[scrollIndex] = scrollOffset + scrollStep;
                                scrollSteps[scrollIndex] = scrollStep;
                                drawString(graphics, this.font, text, 0, text.length, textX, drawY, 0);
                            }
                        } else if (element != 312) {
                            drawString(graphics, this.font, text, 0, text.length, drawX + (drawWidth >> 1) - (textWidth >> 1), drawY, 0);
                        }
                        scrollIndex++;
                    }
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                }
            } else if (type == 15) {
                Sprite textFont = this.font;
                if (hideText == 0) {
                    byte[] text = (byte[]) data;
                    graphics.setClip(drawX, 0, drawWidth, screenHeight);
                    if (text != null) {
                        int textWidth;
                        if ((textWidth = stringWidth(textFont, text, 0, text.length)) > drawWidth) {
                            if (scrollIndex < scrollOffsets.length) {
                                int scrollOffset = scrollOffsets[scrollIndex];
                                int scrollStep = scrollSteps[scrollIndex];
                                int textX = drawX + scrollOffset;
                                if (scrollOffset > 0 || textWidth - -scrollOffset <= drawWidth) {
                                    scrollStep = -scrollStep;
                                }
                                scrollOffsets[scrollIndex] = scrollOffset + scrollStep;
                                scrollSteps[scrollIndex] = scrollStep;
                                drawString(graphics, textFont, text, 0, text.length, textX, drawY, 0);
                            }
                        } else {
                            drawString(graphics, textFont, text, 0, text.length, drawX + (drawWidth >> 1) - (textWidth >> 1), drawY, 0);
                        }
                        scrollIndex++;
                    }
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                }
            } else if (type == 10) {
                if (hideText == 0) {
                    byte[] text = (byte[]) data;
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    if (text != null) {
                        drawString(graphics, this.font, text, 0, text.length, drawX, drawY, 0);
                        byte[] caret = getText(274);
                        int length = characterCount(text);
                        int caretOffset = 0;
                        if (length > 0) {
                            // The result is not used.
                            textWidth(text, text.length);
                        }
                        // blinking caret under the edited text
                        if (frameCount % 5 != 0 && length > 0) {
                            drawString(graphics, this.font, caret, 0, caret.length, drawX + caretPosition * textWidth(text, text.length) / length, drawY + drawHeight - 2, 0);
                        }
                    }
                    graphics.setClip(drawX, drawY, drawWidth, drawHeight);
                }
            } else if (type == 2) {
                // For element 388 with only the first option hidden, the highlight is still drawn,
                // but its text is skipped further down.
                if (hideText == 0 || element == 388 && firstOptionHidden && !secondOptionHidden) {
                    // itemCounter counts list items drawn so far this frame. It advances only when
                    // an item is drawn.
                    int selected = this.selectedIndex;
                    if (popupId == 371) {
                        selected = this.selectedIndex;
                    }
                    if (selected == itemCounter) {
                        if (this.screenId == 473) {
                            width += 6;
                        }
                        graphics.setColor(2593791);
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        // The highlight spans the parent's full width from x, not just this
                        // element's box; screen 473 widens it by 6.
                        graphics.fillRect(x - 1 + 1, drawY - 3, width + 3 - 3, drawHeight + 4);
                        if (indicatorCount > 0 && (element == 388 || element == 392)) {
                            graphics.setColor(0);
                            graphics.fillRect(drawX - 10, drawY, 6, 6);
                            graphics.setColor(16769863);
                            graphics.fillRect(drawX - 9, drawY + 1, 4, 4);
                            graphics.setColor(0);
                            // The two inner squares swap rows every frame, which makes the marker
                            // flicker.
                            graphics.fillRect(drawX - 9, drawY + 1 + (frameCount % 2 == 0 ? 2 : 0), 2, 2);
                            graphics.fillRect(drawX - 7, drawY + 1 + (frameCount % 2 == 0 ? 0 : 2), 2, 2);
                        }
                        graphics.setClip(drawX, drawY, drawWidth, drawHeight);
                    }
                    if (element != 388 || !firstOptionHidden || secondOptionHidden) {
                        byte[] text = (byte[]) data;
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        if (text != null && element != 303 && element != 304) {
                            drawString(graphics, this.font, text, 0, text.length, drawX, drawY, 0);
                        }
                        graphics.setClip(drawX, drawY, drawWidth, drawHeight);
                    }
                    itemCounter++;
                }
            } else if (type == 3) {
                byte[] text;
                if (hideText == 0 && (text = (byte[]) data) != null) {
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    int anchor = 20;
                    int textX = drawX;
                    if (this.screenId == 227) {
                        anchor = 17;
                        textX += (drawWidth >> 1) - 5;
                    }
                    textLineCount = drawWrappedText(graphics, this.font, text, textX, drawY, drawWidth, drawHeight, textScroll, anchor);
                    visibleLineCount = getVisibleLines(drawHeight);
                    // textLineCount comes from the draw just above. The scroll bar appears only
                    // when it exceeds the visible lines.
                    if (textLineCount > visibleLineCount) {
                        // scroll bar with arrows at the right screen edge
                        graphics.setColor(16777215);
                        graphics.drawLine(screenWidth - 12 + 3, drawY - 4, screenWidth - 12 + 3, drawY - 4);
                        graphics.drawLine(screenWidth - 12 + 2, drawY - 3, screenWidth - 12 + 4, drawY - 3);
                        graphics.drawLine(screenWidth - 12 + 1, drawY - 2, screenWidth - 12 + 5, drawY - 2);
                        graphics.fillRect(screenWidth - 12 + 1, drawY, 5, 1);
                        graphics.fillRect(screenWidth - 12 + 1, drawY + drawHeight - 6, 5, 1);
                        graphics.fillRect(screenWidth - 6 - 3, drawY, 1, drawHeight - 6);
                        graphics.drawLine(screenWidth - 12 + 3, drawY + drawHeight - 2, screenWidth - 12 + 3, drawY + drawHeight - 2);
                        graphics.drawLine(screenWidth - 12 + 2, drawY + drawHeight - 3, screenWidth - 12 + 4, drawY + drawHeight - 3);
                        graphics.drawLine(screenWidth - 12 + 1, drawY + drawHeight - 4, screenWidth - 12 + 5, drawY + drawHeight - 4);
                        // Fixed-point visible/total ratio. Track 94, 20 lines, 5 visible:
                        // 20*10000/5 = 40000, then 1e8/40000 = 2500, so the thumb is 94*2500/10000
                        // = 23. visibleLineCount must be positive; zero throws
                        // ArithmeticException.
                        int thumbHeight = (drawHeight - 6) * (100000000 / (textLineCount * 10000 / visibleLineCount)) / 10000;
                        // Pixels per line times 1000: 94*1000/20 = 4700, so textScroll 2 moves the
                        // thumb down 9 px.
                        int lineStep = (drawHeight - 6) * 1000 / textLineCount;
                        graphics.fillRect(screenWidth - 6 - 3 - 2 + 1, drawY + textScroll * lineStep / 1000, 3, thumbHeight + 1);
                        graphics.setClip(drawX, drawY, drawWidth, drawHeight);
                    }
                }
            } else if (type == 4) {
                if (hideText == 0) {
                    byte[] text = (byte[]) data;
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    if (text != null) {
                        int anchor = 17;
                        int textX = drawX + (drawWidth >> 1);
                        if (this.screenId == 361) {
                            anchor = 0;
                            textX = drawX;
                        }
                        textLineCount = drawWrappedText(graphics, this.font, text, textX, drawY, drawWidth, drawHeight, textScroll, anchor);
                    }
                    graphics.setClip(drawX, drawY, drawWidth, drawHeight);
                }
            } else if (type == 6) {
                // Page marks are always 5 high: a 6x5 outline every 10 px, starting 2 px in.
                drawHeight = 5;
                if (hidePages == 0) {
                    int pages = this.pageCount;
                    int unusedPage = 0;
                    int current = this.currentPage;
                    int screen = this.screenId;
                    int allPages = 0;
                    if (popupId == 46 || popupId == 343) {
                        pages = parentPageCount;
                        screen = parentScreenId;
                    }
                    if (pages != getTotalPages(screen)) {
                        allPages = 1;
                    }
                    int markX = 2;
                    for (int page = 0; page < pages; page++) {
                        if (allPages != 0 || isPageAvailable(screen, page)) {
                            graphics.setColor(16769863);
                            graphics.drawRect(drawX + markX, drawY, 5, 4);
                            // Page 10 on screen 44 uses its own current-page colour.
                            if (this.screenId == 44 && page == 10) {
                                graphics.setColor(page == current ? 14618624 : 2236962);
                            } else {
                                graphics.setColor(page == current ? 375275 : 2236962);
                            }
                            graphics.fillRect(drawX + markX + 1, drawY + 1, 4, 3);
                            markX += 10;
                        }
                    }
                }
            } else if (type == 7) {
                if (hidePages == 0) {
                    int pages = this.pageCount;
                    int unusedPage = 0;
                    int current = this.currentPage;
                    int screen = this.screenId;
                    int allPages = 0;
                    if (popupId == 46 || popupId == 343) {
                        pages = parentPageCount;
                        screen = parentScreenId;
                    }
                    if (pages != getTotalPages(screen)) {
                        allPages = 1;
                    }
                    // The box is centred on the width of all but the last mark, then widened by
                    // every mark for the clip. With 5 pages all shown: 40, shift left 20, then 90.
                    int markX = 0;
                    drawWidth = 0;
                    for (int page = 0; page < pages - 1; page++) {
                        if (allPages != 0 || isPageAvailable(screen, page)) {
                            drawWidth += 10;
                        }
                    }
                    drawX -= drawWidth >> 1;
                    graphics.setClip(drawX, drawY, drawWidth, drawHeight);
                    for (int page = 0; page < pages; page++) {
                        if (allPages != 0 || isPageAvailable(screen, page)) {
                            drawWidth += 10;
                        }
                    }
                    graphics.setClip(drawX, drawY, drawWidth, drawHeight);
                    // Unlike the measuring loops, every page is drawn here. Pages before, at and
                    // after the current one each get a distinct fill.
                    for (int page = 0; page < pages; page++) {
                        graphics.setColor(page >= current ? 16769863 : 375275);
                        graphics.drawRect(drawX + markX, drawY, 5, 4);
                        graphics.setColor(page == current ? 375275 : page > current ? 2236962 : 1254288);
                        graphics.fillRect(drawX + markX + 1, drawY + 1, 4, 3);
                        markX += 10;
                    }
                }
            } else if (type == 9) {
                byte[] text;
                if ((text = (byte[]) data) != null) {
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    gridRows = drawCharacterGrid(graphics, text, drawX, drawY, drawWidth, drawHeight, 20);
                    gridColumns = getGridColumns(text, drawWidth, drawHeight);
                    // getGridColumns must not return 0. gridIndex -1 marks the end cell and -2 the
                    // caption; in both cases there is no grid cell.
                    int row = gridIndex / gridColumns;
                    int column = gridIndex % gridColumns;
                    // Cells are one glyph plus 5 px. The cursor sits a quarter of its size up and
                    // left of the cell.
                    int cellWidth = this.font.getFrameWidth(83) + 5;
                    int cellHeight = this.font.getFrameHeight(83) + 5;
                    int cursorWidth = 0;
                    int cursorHeight = 0;
                    if (cursorImage != null) {
                        cursorWidth = cursorImage.getWidth();
                        cursorHeight = cursorImage.getHeight();
                        if (gridIndex >= 0) {
                            graphics.drawImage(cursorImage, drawX - (cursorWidth >> 2) + column * cellWidth, drawY - (cursorHeight >> 2) + row * cellHeight - 1, 20);
                        }
                    } else {
                        graphics.setColor(-13095424);
                        graphics.drawRect(drawX + column * cellWidth, drawY + row * cellHeight, 10, 10);
                    }
                    if (endCellImage != null) {
                        int lastCellX = cellWidth * (gridColumns - 1);
                        int lastCellY = cellHeight * (gridRows - 1);
                        graphics.drawImage(endCellImage, drawX + lastCellX, drawY + lastCellY, 20);
                        if (gridIndex == -1 && cursorImage != null) {
                            graphics.drawImage(cursorImage, drawX - (cursorWidth >> 2) + lastCellX, drawY - (cursorHeight >> 2) + lastCellY, 20);
                        }
                    }
                    byte[] caption;
                    // The caption always comes from slot 57, whichever element this is. It is
                    // centred on the screen's centreX, not the box.
                    if ((caption = (byte[]) elementData[57]) != null) {
                        int captionX = assets.imageX - (textWidth(caption, caption.length) >> 1);
                        int captionY = drawY + cellHeight * gridRows + 10;
                        drawString(graphics, this.font, caption, 0, caption.length, captionX, captionY, 0);
                        if (gridIndex == -2) {
                            int captionWidth = textWidth(caption, caption.length);
                            if (arrowLeftImage != null && arrowRightImage != null) {
                                graphics.drawImage(arrowLeftImage, captionX, captionY + 2, 3);
                                graphics.drawImage(arrowRightImage, captionX + captionWidth - 1, captionY + 2, 3);
                            }
                        }
                    }
                }
            } else if (type == 11) {
                int color;
                // A negative colour means the colour comes from data; null data gives black.
                if ((color = getElementColor(dataIndex)) < 0) {
                    if (data != null) {
                        color = (Integer) data;
                    } else {
                        color = 0;
                    }
                }
                graphics.setColor(color);
                graphics.fillRect(drawX, drawY, drawWidth, drawHeight);
            } else if (type == 16) {
                if (element != 406 || this.screenId != 473) {
                    // On these screens the panel is drawn 10 px lower.
                    if (this.screenId != 227 && this.screenId != 135 && this.screenId != 140 && this.screenId != 130 && this.screenId != 145
                            && this.screenId != 150) {
                        if (this.screenId != 175 && this.screenId != 121) {
                            graphics.setColor(0);
                            graphics.fillRect(drawX, drawY, drawWidth, drawHeight);
                            graphics.setColor(16769863);
                            graphics.drawRect(drawX + 1, drawY + 1, drawWidth - 3, drawHeight - 3);
                        } else {
                            graphics.setClip(drawX, drawY, drawWidth, drawHeight);
                            graphics.setColor(0);
                            graphics.fillRect(drawX, drawY, drawWidth, drawHeight);
                            graphics.setColor(16769863);
                            graphics.drawRect(drawX + 1, drawY + 1, drawWidth - 3, drawHeight - 3);
                        }
                    } else {
                        graphics.setClip(drawX, drawY + 10, drawWidth, drawHeight);
                        graphics.setColor(0);
                        graphics.fillRect(drawX, drawY + 10, drawWidth, drawHeight);
                        graphics.setColor(16769863);
                        graphics.drawRect(drawX + 1, drawY + 1 + 10, drawWidth - 3, drawHeight - 3);
                    }
                }
            } else if (type == 17) {
                graphics.setColor(21678);
                graphics.fillRect(drawX, drawY, drawWidth, drawHeight);
                graphics.setColor(16769863);
                graphics.drawRect(drawX + 1, drawY + 1, drawWidth - 3, drawHeight - 3);
            } else if (type == 13 && hideIcon == 0 && (popupId != 69 || this.pageCount > 1)) {
                graphics.setClip(0, 0, screenWidth, screenHeight);
                if (data != null && element != 310 && element != 311 && element != 313 && element != 314) {
                    drawString(graphics, this.font, (byte[]) data, 0, ((byte[]) data).length,
                            drawX + (pressed != 0 ? pressedKey == 6 ? 1 : -1 : 0), drawY, 0);
                }
                graphics.setClip(drawX, drawY, drawWidth, drawHeight);
            }
        } else if (hideText == 0) {
            byte[] text = (byte[]) data;
            graphics.setClip(0, 0, screenWidth, screenHeight);
            if (text != null) {
                // Type 0 always draws. Type 1 skips elements 309 and 312 except on screen 336 in
                // game state 5.
                if (type == 0) {
                    drawString(graphics, this.font, text, 0, text.length, drawX, drawY, 0);
                } else if (gameState == 5 && this.screenId == 336) {
                    drawString(graphics, this.font, text, 0, text.length, drawX, drawY, 0);
                } else if (element != 309 && element != 312) {
                    drawString(graphics, this.font, text, 0, text.length, drawX, drawY, 0);
                }
            }
            graphics.setClip(drawX, drawY, drawWidth, drawHeight);
        }
        // Children start with a full-screen clip and set their own.
        graphics.setClip(0, 0, screenWidth, screenHeight);
        // children follow the element in the layout table and are drawn inside its box
        int childCount = getChildCount(element);
        int consumed = 0;
        for (int child = 1; child <= childCount; child++) {
            consumed += drawElement(graphics, element + child + consumed, drawX, drawY, drawWidth, drawHeight, drawFlags);
        }
        return childCount + consumed;
    }
}
