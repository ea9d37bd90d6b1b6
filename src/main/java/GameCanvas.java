/*
 * Full-screen canvas that turns key and touch input into shared game state and drives each frame.
 * Key handlers give each key a one-bit flag, remap number keys to directions during a match,
 * record per-slot press and release times and levels in GameLoader's tables, and queue slot
 * events. paint shows the loader's splash until splashReady. After that it updates the slots and
 * the link checker, marks queued events read, and paints through an offscreen buffer when the
 * platform does not double-buffer. In portrait it also draws a keypad strip whose touches are fed
 * back into keyPressed and keyReleased.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas {
    private static boolean sizeInitialized = false;
    public static boolean sizeCheckPending = false;
    /**
     * Set once any size other than 240 x 348 is reported and never reset; while it is true, paint
     * skips the keypad strip.
     */
    public static boolean nonDefaultSize = false;
    public static int defaultWidth = 240;
    public static int defaultHeight = 348;
    public static int noticeHeightOffset = -52;
    public static int noticeWidthOffset = 52;
    /**
     * Highlight flags: onTouch sets at most one of them on a press, and paint draws that button
     * highlighted once and then clears them all.
     */
    private static boolean key1Pressed = false;
    private static boolean key2Pressed = false;
    private static boolean key3Pressed = false;
    private static boolean key4Pressed = false;
    private static boolean key5Pressed = false;
    private static boolean key6Pressed = false;
    private static boolean key7Pressed = false;
    private static boolean key8Pressed = false;
    private static boolean key9Pressed = false;
    private static boolean key0Pressed = false;
    private static boolean keyPoundPressed = false;
    private static boolean keyStarPressed = false;
    /**
     * Height of the keypad strip, four rows of 24 pixels; with the 252-pixel game area it adds up
     * to the 348-pixel default height.
     */
    public static int keySlot = 96;
    public static int screenWidth = 240;
    public static int screenHeight = 252;
    private static Image keypadImage = null;
    private GameLoader loader = null;
    /**
     * Bit flags of held keys built from keyBit; keyReleased drops the whole mask when the released
     * key's bit is not in it.
     */
    public static int lastBitmask;
    /**
     * Created only when the canvas is not double-buffered; paint draws the frame into it and then
     * copies it to the screen.
     */
    private Image bufferImage = null;
    private Graphics bufferGraphics = null;
    private Graphics screenGraphics = null;
    /**
     * Set by keyReleased so that the next paint replaces loader.inputFlags with
     * loader.currentFlags after the frame has run.
     */
    private boolean releasePending = false;

    /**
     * The loader is stored before sizeChanged is called by hand, because that call writes the
     * loader's centre and GameLoader's screen size; this sets up the buffer and dimensions before
     * the first paint.
     */
    public GameCanvas(GameLoader loader) {
        this.loader = loader;
        this.setFullScreenMode(true);
        this.sizeChanged(this.getWidth(), this.getHeight());
        try {
            // The image is static and loaded once for all instances; if loading fails, the stack
            // trace is printed and the image stays null.
            if (keypadImage == null) {
                keypadImage = Image.createImage("/keypad.png");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The loader is stopped only if the display still reports this canvas as current; showNotify
     * uses the same test to restart it.
     */
    public final void hideNotify() {
        if (this.loader.display.getCurrent() == this) {
            this.loader.stop();
        }
    }

    public final void showNotify() {
        if (this.loader.display != null && this.loader.display.getCurrent() == this) {
            this.loader.start();
        }
    }

    protected final void sizeChanged(int w, int h) {
        // Only the first size change sets sizeCheckPending; paint clears it once
        // LinkChecker.frameCount reaches 5.
        if (!sizeInitialized) {
            sizeInitialized = true;
            sizeCheckPending = true;
        }
        // Landscape sizes use the whole screen, and portrait always uses the fixed 240 x 252 area:
        // 320 x 240 gives an area centred at 160, 120, while 240 x 348 gives 240 x 252 centred at
        // 120, 126.
        if (w > h) {
            GameLoader.screenWidth = w;
            GameLoader.screenHeight = h;
            this.loader.imageX = w >>> 1;
            this.loader.imageY = h >>> 1;
        } else {
            GameLoader.screenWidth = screenWidth;
            GameLoader.screenHeight = screenHeight;
            this.loader.imageX = screenWidth >>> 1;
            this.loader.imageY = screenHeight >>> 1;
        }
        // The buffer is sized to the game area, not the full canvas, and is rebuilt whenever w or
        // h differs from its current size.
        if (!this.isDoubleBuffered() && (this.bufferImage == null || w != this.bufferImage.getWidth() || h != this.bufferImage.getHeight())) {
            this.bufferImage = Image.createImage(GameLoader.screenWidth, GameLoader.screenHeight);
            this.bufferGraphics = this.bufferImage.getGraphics();
        }
        if (w != defaultWidth || h != defaultHeight) {
            nonDefaultSize = true;
        }
        if (this.loader.linkChecker != null) {
            this.loader.linkChecker.onSizeChanged(w, h);
        }
    }

    public final void keyPressed(int keyCode) {
        // The bit comes from the raw key code before remapping, so inputFlags and lastBitmask
        // record the physical key while slot handling uses the remapped code.
        int bit = keyBit(keyCode);
        int mapped = keyCode;
        // in the match, map number keys onto directions
        if (this.loader.splashReady && this.loader.linkChecker.matchActive) {
            // In mode 1, key 5 gives right and key 6 gives fire, the reverse of the other modes,
            // and keys 7, 1 and 9 are remapped as well.
            if (GameLoader.mode == 1) {
                if (mapped == GameLoader.key8) {
                    mapped = GameLoader.keyDown;
                } else if (mapped == GameLoader.key7) {
                    mapped = GameLoader.keyDown;
                } else if (mapped == GameLoader.key2) {
                    mapped = GameLoader.keyUp;
                } else if (mapped == GameLoader.key1) {
                    mapped = GameLoader.keyUp;
                } else if (mapped == GameLoader.key4) {
                    mapped = GameLoader.keyLeft;
                } else if (mapped == GameLoader.key5) {
                    mapped = GameLoader.keyRight;
                } else if (mapped == GameLoader.key9) {
                    mapped = GameLoader.keySoft1;
                } else if (mapped == GameLoader.key6) {
                    mapped = GameLoader.keyFire;
                }
            } else if (mapped == GameLoader.key8) {
                mapped = GameLoader.keyDown;
            } else if (mapped == GameLoader.key2) {
                mapped = GameLoader.keyUp;
            } else if (mapped == GameLoader.key4) {
                mapped = GameLoader.keyLeft;
            } else if (mapped == GameLoader.key6) {
                mapped = GameLoader.keyRight;
            } else if (mapped == GameLoader.key5) {
                mapped = GameLoader.keyFire;
            } else if (mapped == GameLoader.key1) {
                mapped = GameLoader.keySoft1;
            }
        }
        int slot = slotIndex(mapped);
        // slotIndex returns 8 for a code outside keyCodeMap, so slot < 7 means the key owns a
        // slot; slotFlags[slot] collects the bit of every physical key holding it.
        if (this.loader.splashReady && slot < 7) {
            GameLoader.slotFlags[slot] |= bit;
        }

        if (this.loader.splashReady && GameLoader.slotsEnabled && slot < 7) {
            GameLoader.slotPressTimes[slot] = GameLoader.elapsedMillis();
            GameLoader.slotDirty = true;
            // A press more than 250 ms after the slot's last release resets its level to 0 before
            // the press event, type 0, is queued.
            if (GameLoader.slotPressTimes[slot] - GameLoader.slotReleaseTimes[slot] > 250) {
                GameLoader.slotLevels[slot] = 0;
            }

            GameLoader.pushEvent(slot, GameLoader.slotLevels[slot], 0);
        }

        this.loader.inputFlags = setBit(bit, this.loader.inputFlags);
        lastBitmask = setBit(bit, lastBitmask);
        if (this.loader.splashReady && this.loader.linkChecker != null) {
            // The link checker gets the unmapped key code.
            this.loader.linkChecker.onKey(keyCode);
        }

    }

    /**
     * Clears only the pressed-key masks; currentFlags, slot flags and slot levels keep their
     * values.
     */
    public final void clear() {
        this.loader.inputFlags = 0;
        lastBitmask = 0;
    }

    public final void keyRepeated(int keyCode) {
    }

    /**
     * Linear search of the first 7 entries of keyCodeMap, where the first match wins and 8 means
     * no slot.
     */
    private static int slotIndex(int keyCode) {
        for (int i = 0; i < 7; i++) {
            if (GameLoader.keyCodeMap[i] == keyCode) {
                return i;
            }
        }
        return 8;
    }

    /**
     * Gives each of 21 keys its own bit, from 1 to 1048576, and 0 for any other code; if two
     * GameLoader codes are equal, the earlier test wins.
     */
    public static int keyBit(int keyCode) {
        int bit = 0;
        if (keyCode == GameLoader.keyUp) {
            bit = 1;
        } else if (keyCode == GameLoader.keyDown) {
            bit = 2;
        } else if (keyCode == GameLoader.keyLeft) {
            bit = 4;
        } else if (keyCode == GameLoader.keyRight) {
            bit = 8;
        } else if (keyCode == GameLoader.keyFire) {
            bit = 16;
        } else if (keyCode == GameLoader.keySoft1) {
            bit = 32;
        } else if (keyCode == GameLoader.keySoft2) {
            bit = 64;
        } else if (keyCode == GameLoader.keyClear) {
            bit = 128;
        } else if (keyCode == GameLoader.keyBack) {
            bit = 256;
        } else if (keyCode == GameLoader.key0) {
            bit = 512;
        } else if (keyCode == GameLoader.key1) {
            bit = 1024;
        } else if (keyCode == GameLoader.key2) {
            bit = 2048;
        } else if (keyCode == GameLoader.key3) {
            bit = 4096;
        } else if (keyCode == GameLoader.key4) {
            bit = 8192;
        } else if (keyCode == GameLoader.key5) {
            bit = 16384;
        } else if (keyCode == GameLoader.key6) {
            bit = 32768;
        } else if (keyCode == GameLoader.key7) {
            bit = 65536;
        } else if (keyCode == GameLoader.key8) {
            bit = 131072;
        } else if (keyCode == GameLoader.key9) {
            bit = 262144;
        } else if (keyCode == GameLoader.keyStar) {
            bit = 524288;
        } else if (keyCode == GameLoader.keyPound) {
            bit = 1048576;
        }

        return bit;
    }

    private static int setBit(int bitMask, int flags) {
        if ((flags & bitMask) == 0) {
            flags |= bitMask;
        }

        return flags;
    }

    public final void keyReleased(int keyCode) {
        int bit = keyBit(keyCode);
        if (this.loader.splashReady && this.loader.linkChecker.matchActive) {
            if (GameLoader.mode == 1) {
                if (keyCode == GameLoader.key8) {
                    keyCode = GameLoader.keyDown;
                } else if (keyCode == GameLoader.key7) {
                    keyCode = GameLoader.keyDown;
                } else if (keyCode == GameLoader.key2) {
                    keyCode = GameLoader.keyUp;
                } else if (keyCode == GameLoader.key1) {
                    keyCode = GameLoader.keyUp;
                } else if (keyCode == GameLoader.key4) {
                    keyCode = GameLoader.keyLeft;
                } else if (keyCode == GameLoader.key5) {
                    keyCode = GameLoader.keyRight;
                } else if (keyCode == GameLoader.key9) {
                    keyCode = GameLoader.keySoft1;
                } else if (keyCode == GameLoader.key6) {
                    keyCode = GameLoader.keyFire;
                }
            } else if (keyCode == GameLoader.key8) {
                keyCode = GameLoader.keyDown;
            } else if (keyCode == GameLoader.key2) {
                keyCode = GameLoader.keyUp;
            } else if (keyCode == GameLoader.key4) {
                keyCode = GameLoader.keyLeft;
            } else if (keyCode == GameLoader.key6) {
                keyCode = GameLoader.keyRight;
            } else if (keyCode == GameLoader.key5) {
                keyCode = GameLoader.keyFire;
            } else if (keyCode == GameLoader.key1) {
                keyCode = GameLoader.keySoft1;
            }
        }

        int slot;
        // A slot event follows only the release of the last physical key holding the slot: a slot
        // with no recorded press, or one still held by another key bit, becomes 8. E.g. with key 8
        // and the down key both holding the down slot in a match, releasing 8 leaves the down bit
        // set and queues nothing.
        if ((slot = slotIndex(keyCode)) < 7) {
            if (GameLoader.slotFlags[slot] == 0) {
                slot = 8;
            } else {
                GameLoader.slotFlags[slot] &= ~bit;
                if (GameLoader.slotFlags[slot] != 0) {
                    slot = 8;
                }
            }
        }

        if (this.loader.splashReady && GameLoader.slotsEnabled && slot < 7) {
            GameLoader.slotReleaseTimes[slot] = GameLoader.elapsedMillis();
            GameLoader.slotDirty = true;
            // A release less than 200 ms after the press passes the level through
            // GameLoader.bumpLevel before the release event, type 2, is queued.
            if (GameLoader.slotReleaseTimes[slot] - GameLoader.slotPressTimes[slot] < 200) {
                GameLoader.slotLevels[slot] = (byte)GameLoader.bumpLevel(GameLoader.slotLevels[slot]);
            }

            GameLoader.pushEvent(slot, GameLoader.slotLevels[slot], 2);
        }

        // inputFlags is not cleared here; paint copies currentFlags into it only after the next
        // frame is updated and painted, so a press and release between two frames is still seen by
        // that frame.
        this.releasePending = true;
        this.loader.currentFlags = clearBit(bit, this.loader.currentFlags);
        if ((lastBitmask & bit) == 0) {
            lastBitmask = 0;
        } else {
            lastBitmask = clearBit(bit, lastBitmask);
        }

    }

    /**
     * XOR runs only when a bit of the mask is set, which for the single-bit masks from keyBit
     * equals flags & ~bitMask.
     */
    private static int clearBit(int bitMask, int flags) {
        if ((flags & bitMask) > 0) {
            flags ^= bitMask;
        }

        return flags;
    }

    /**
     * A level byte packs a 3-bit count in bits 5 to 7 and a 5-bit mask below it. Each call sets
     * mask bit number count and increments the count; at count 5 the mask first shifts right and
     * bit 4 is set, so the count stays 5. E.g. 0 becomes 33, then 67, while 191 stays 191.
     */
    public static void incrementLevel(int slot, int step) {
        int shift = (GameLoader.slotLevels[slot] & 224) >>> 5;
        int bits = GameLoader.slotLevels[slot] & 31;
        if (shift > 4) {
            --shift;
            bits >>>= 1;
        }

        bits |= 1 << shift;
        ++shift;
        GameLoader.slotLevels[slot] = (byte)(shift << 5 | bits);
    }

    public final void paint(Graphics g) {
        if (g != null && this.loader.started && this.loader.running) {
            // With a buffer, the frame goes into it and the real Graphics is kept for the final
            // copy.
            if (this.bufferImage != null) {
                this.screenGraphics = g;
                g = this.bufferGraphics;
            }

            if (!this.loader.splashReady) {
                this.loader.paint(g);
            } else if (this.loader != null && this.loader.linkChecker != null) {
                GameLoader.updateSlots();
                if (!this.loader.stopped) {
                    this.loader.linkChecker.update();
                }

                // Setting eventRead to eventWrite marks every event queued so far as read once
                // this frame's update has run.
                GameLoader.eventRead = GameLoader.eventWrite;
                if (this.loader != null && !this.loader.stopped && this.loader.linkChecker != null) {
                    this.loader.linkChecker.paint(g);
                    if (sizeCheckPending && LinkChecker.frameCount >= 5) {
                        sizeCheckPending = false;
                    }
                }
            }

            if (this.bufferImage != null) {
                this.screenGraphics.drawImage(this.bufferImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                // the keypad below is drawn on the screen itself, under the game area
                g = this.screenGraphics;
            }

            if (this.releasePending) {
                this.releasePending = false;
                this.loader.inputFlags = this.loader.currentFlags;
            }
        }

        // draw the on-screen keypad below the game area, highlighting the pressed button
        if (!nonDefaultSize) {
            // The strip is cleared to black and the top keySlot rows of keypadImage are drawn. For
            // the first highlighted key, the image is drawn keySlot higher and clipped to its 80 x
            // 24 cell, so that cell shows the image's lower half. Cells run 1 2 3, 4 5 6, 7 8 9,
            // then * 0 #.
            int width = screenWidth;
            int top = screenHeight;
            g.setClip(0, top, width, keySlot);
            g.setColor(0);
            g.fillRect(0, top, width, keySlot);
            g.setClip(0, top, 240, keySlot);
            g.drawImage(keypadImage, 0, top, 0);
            if (key1Pressed) {
                g.setClip(0, top, 80, 24);
                g.drawImage(keypadImage, 0, top - keySlot, 0);
            } else if (key2Pressed) {
                g.setClip(80, top, 80, 24);
                g.drawImage(keypadImage, 0, top - keySlot, 0);
            } else if (key3Pressed) {
                g.setClip(160, top, 80, 24);
                g.drawImage(keypadImage, 0, top - keySlot, 0);
            } else if (key4Pressed) {
                g.setClip(0, top + 24, 80, 24);
                g.drawImage(keypadImage, 0, top - keySlot, 0);
            } else if (key5Pressed) {
                g.setClip(80, top + 24, 80, 24);
                g.drawImage(keypadImage, 0, top - keySlot, 0);
            } else if (key6Pressed) {
                g.setClip(160, top + 24, 80, 24);
                g.drawImage(keypadImage, 0, top - keySlot, 0);
            } else if (key7Pressed) {
                g.setClip(0, top + 48, 80, 24);
                g.drawImage(keypadImage, 0, top - keySlot, 0);
            } else if (key8Pressed) {
                g.setClip(80, top + 48, 80, 24);
                g.drawImage(keypadImage, 0, top - keySlot, 0);
            } else if (key9Pressed) {
                g.setClip(160, top + 48, 80, 24);
                g.drawImage(keypadImage, 0, top - keySlot, 0);
            } else if (key0Pressed) {
                g.setClip(80, top + 72, 80, 24);
                g.drawImage(keypadImage, 0, top - keySlot, 0);
            } else if (keyPoundPressed) {
                g.setClip(160, top + 72, 80, 24);
                g.drawImage(keypadImage, 0, top - keySlot, 0);
            } else if (keyStarPressed) {
                g.setClip(0, top + 72, 80, 24);
                g.drawImage(keypadImage, 0, top - keySlot, 0);
            }

            // The clip returns to the game area, and clearing the flags limits a highlight to a
            // single paint.
            g.setClip(0, 0, width, top);
            key1Pressed = false;
            key2Pressed = false;
            key3Pressed = false;
            key4Pressed = false;
            key5Pressed = false;
            key6Pressed = false;
            key7Pressed = false;
            key8Pressed = false;
            key9Pressed = false;
            key0Pressed = false;
            keyPoundPressed = false;
            keyStarPressed = false;
        }

    }

    /**
     * Soft keys are 40 x 40 corners at the bottom of the game area, and the strip below is a grid
     * of 80 x 24 cells. Bounds are strict, so a touch exactly on an edge such as x = 80 matches no
     * cell, and later tests overwrite earlier ones. E.g. (100, 280) lies in x 80 to 160 and y 276
     * to 300, which gives key 5.
     */
    private void onTouch(int x, int y, int type, int mode) {
        int keyCode = 0;
        if (x > 0 && y < screenHeight && x < 40 && y > screenHeight - 40) {
            keyCode = GameLoader.keySoft1;
        }

        if (x > screenWidth - 40 && y < screenHeight && x < screenWidth && y > screenHeight - 40) {
            keyCode = GameLoader.keySoft2;
        }

        // Every highlight is reset first so at most one is set, and only for a press, type 0.
        key1Pressed = false;
        key2Pressed = false;
        key3Pressed = false;
        key4Pressed = false;
        key5Pressed = false;
        key6Pressed = false;
        key7Pressed = false;
        key8Pressed = false;
        key9Pressed = false;
        key0Pressed = false;
        keyPoundPressed = false;
        keyStarPressed = false;
        if (x > 0 && x < 80 && y > screenHeight && y < screenHeight + 24) {
            keyCode = GameLoader.key1;
            key1Pressed = type == 0;
        }

        if (x > 80 && x < screenWidth - 80 && y > screenHeight && y < screenHeight + 24) {
            keyCode = GameLoader.key2;
            key2Pressed = type == 0;
        }

        if (x > 160 && x < screenWidth && y > screenHeight && y < screenHeight + 24) {
            keyCode = GameLoader.key3;
            key3Pressed = type == 0;
        }

        if (x > 0 && x < 80 && y > screenHeight + 24 && y < screenHeight + 48) {
            keyCode = GameLoader.key4;
            key4Pressed = type == 0;
        }

        if (x > 80 && x < screenWidth - 80 && y > screenHeight + 24 && y < screenHeight + 48) {
            keyCode = GameLoader.key5;
            key5Pressed = type == 0;
        }

        if (x > 160 && x < screenWidth && y > screenHeight + 24 && y < screenHeight + 48) {
            keyCode = GameLoader.key6;
            key6Pressed = type == 0;
        }

        if (x > 0 && x < 80 && y > screenHeight + 48 && y < screenHeight + 72) {
            keyCode = GameLoader.key7;
            key7Pressed = type == 0;
        }

        if (x > 80 && x < screenWidth - 80 && y > screenHeight + 48 && y < screenHeight + 72) {
            keyCode = GameLoader.key8;
            key8Pressed = type == 0;
        }

        if (x > 160 && x < screenWidth && y > screenHeight + 48 && y < screenHeight + 72) {
            keyCode = GameLoader.key9;
            key9Pressed = type == 0;
        }

        if (x > 80 && x < screenWidth - 80 && y > screenHeight + 72 && y < screenHeight + keySlot) {
            keyCode = GameLoader.key0;
            key0Pressed = type == 0;
        }

        if (x > 160 && x < screenWidth && y > screenHeight + 72 && y < screenHeight + keySlot) {
            keyCode = GameLoader.keyPound;
            keyPoundPressed = type == 0;
        }

        if (x > 0 && x < 80 && y > screenHeight + 72 && y < screenHeight + keySlot) {
            keyCode = GameLoader.keyStar;
            keyStarPressed = type == 0;
        }

        // Type 0 becomes keyPressed and type 1 keyReleased; a touch that hits no region is
        // dropped.
        if (keyCode != 0) {
            switch (type) {
                case 0:
                    this.keyPressed(keyCode);
                    return;
                case 1:
                    this.keyReleased(keyCode);
                default:
            }
        }
    }

    protected final void pointerPressed(int x, int y) {
        this.onTouch(x, y, 0, 80);
    }

    protected final void pointerReleased(int x, int y) {
        this.onTouch(x, y, 1, 80);
    }
}
