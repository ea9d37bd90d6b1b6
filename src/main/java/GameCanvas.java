import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas {
    private static boolean sizeInitialized = false;
    public static boolean lastKeyWasRepeat = false;
    public static boolean nonDefaultSize = false;
    public static int lastSizeWidth = 240;
    public static int lastSizeHeight = 348;
    public static int lastTouchX = -52;
    public static int lastTouchY = 52;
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
    public static int keySlot = 96;
    public static int screenWidth = 240;
    public static int screenHeight = 252;
    private static Image keypadImage = null;
    private GameLoader loader = null;
    public static int lastBitmask;
    private Image bufferImage = null;
    private Graphics bufferGraphics = null;
    private Graphics screenGraphics = null;
    private boolean releasePending = false;

    public GameCanvas(GameLoader midlet) {
        this.loader = midlet;
        this.setFullScreenMode(true);
        this.sizeChanged(this.getWidth(), this.getHeight());
        try {
            if (keypadImage == null) {
                keypadImage = Image.createImage("/keypad.png");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void hideNotify() {
        if (this.loader.display.getCurrent() == this) {
            this.loader.stop();
        }
    }

    public final void showNotify() {
        if (this.loader.display != null && this.loader.display.getCurrent() == this) {
            this.loader.start2();
        }
    }

    protected final void sizeChanged(int w, int h) {
        // Only the first size change sets lastKeyWasRepeat; paint clears it once
        // LinkChecker.displayMode reaches 5.
        if (!sizeInitialized) {
            sizeInitialized = true;
            lastKeyWasRepeat = true;
        }
        // Landscape uses the real size; portrait uses a fixed 240x252 area so the 96-pixel keypad
        // fits below it, and 252 + 96 = 348.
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
        // The canvas keeps its own back buffer only when the platform does not double buffer,
        // sized to the game area rather than to w and h.
        if (!this.isDoubleBuffered() && (this.bufferImage == null || w != this.bufferImage.getWidth() || h != this.bufferImage.getHeight())) {
            this.bufferImage = Image.createImage(GameLoader.screenWidth, GameLoader.screenHeight);
            this.bufferGraphics = this.bufferImage.getGraphics();
        }
        // Any size other than 240x348 marks the layout as non-default, which stops the on-screen
        // keypad from being drawn.
        if (w != lastSizeWidth || h != lastSizeHeight) {
            nonDefaultSize = true;
        }
        if (this.loader.checker != null) {
            this.loader.checker.onSizeChanged(w, h);
        }
    }

    public final void keyPressed(int keyCode) {
        // The bit is taken from the physical key before remapping, so keyFlags records the key
        // actually pressed.
        int bit = keyBit(keyCode);
        int mapped = keyCode;
        // map number keys onto directions when the keypad controls are active
        if (this.loader.inGame && this.loader.checker.keypadRemap) {
            if (GameLoader.mode == 1) {
                if (mapped == GameLoader.key_8) {
                    mapped = GameLoader.key_down;
                } else if (mapped == GameLoader.key_7) {
                    mapped = GameLoader.key_down;
                } else if (mapped == GameLoader.key_2) {
                    mapped = GameLoader.key_up;
                } else if (mapped == GameLoader.key_1) {
                    mapped = GameLoader.key_up;
                } else if (mapped == GameLoader.key_4) {
                    mapped = GameLoader.key_left;
                } else if (mapped == GameLoader.key_5) {
                    mapped = GameLoader.key_right;
                } else if (mapped == GameLoader.key_9) {
                    mapped = GameLoader.key_ls;
                } else if (mapped == GameLoader.key_6) {
                    mapped = GameLoader.key_fire;
                }
            } else if (mapped == GameLoader.key_8) {
                mapped = GameLoader.key_down;
            } else if (mapped == GameLoader.key_2) {
                mapped = GameLoader.key_up;
            } else if (mapped == GameLoader.key_4) {
                mapped = GameLoader.key_left;
            } else if (mapped == GameLoader.key_6) {
                mapped = GameLoader.key_right;
            } else if (mapped == GameLoader.key_5) {
                mapped = GameLoader.key_fire;
            } else if (mapped == GameLoader.key_1) {
                mapped = GameLoader.key_ls;
            }
        }
        int slot = slotIndex(mapped);
        // A slotIndex result of 8 means the key is not bound to a slot, so only 0 to 6 touch slot
        // state.
        if (this.loader.inGame && slot < 7) {
            GameLoader.slotBits[slot] |= bit;
        }

        if (this.loader.inGame && GameLoader.labelsEnabled && slot < 7) {
            GameLoader.pressTimes[slot] = GameLoader.elapsedMillis();
            GameLoader.flag = true;
            // If more than 250 ms have passed since the slot was last released, the slot's level
            // starts over at 0.
            if (GameLoader.pressTimes[slot] - GameLoader.slotStates[slot] > 250) {
                GameLoader.slotLevels[slot] = 0;
            }

            GameLoader.addEvent(slot, GameLoader.slotLevels[slot], 0);
        }

        // Both masks only gain this bit here; it is removed again on release.
        this.loader.keyFlags = setBit(bit, this.loader.keyFlags);
        lastBitmask = setBit(bit, lastBitmask);
        if (this.loader.inGame && this.loader.checker != null) {
            this.loader.checker.onKey(keyCode);
        }

    }

    public final void clear() {
        this.loader.keyFlags = 0;
        lastBitmask = 0;
    }

    public final void keyRepeated(int keyCode) {
    }

    /**
     * Returns the first of the 7 slots bound to this code, or 8 when none is.
     */
    private static int slotIndex(int keyCode) {
        for (int i = 0; i < 7; i++) {
            if (GameLoader.keyCodeSlots[i] == keyCode) {
                return i;
            }
        }
        return 8;
    }

    /**
     * Each key gets its own bit from 1 (up) to 1048576 (pound); unknown codes give 0, which leaves
     * every mask unchanged.
     */
    public static int keyBit(int keyCode) {
        int bit = 0;
        if (keyCode == GameLoader.key_up) {
            bit = 1;
        } else if (keyCode == GameLoader.key_down) {
            bit = 2;
        } else if (keyCode == GameLoader.key_left) {
            bit = 4;
        } else if (keyCode == GameLoader.key_right) {
            bit = 8;
        } else if (keyCode == GameLoader.key_fire) {
            bit = 16;
        } else if (keyCode == GameLoader.key_ls) {
            bit = 32;
        } else if (keyCode == GameLoader.key_rs) {
            bit = 64;
        } else if (keyCode == GameLoader.key_game_a) {
            bit = 128;
        } else if (keyCode == GameLoader.key_game_b) {
            bit = 256;
        } else if (keyCode == GameLoader.key_0) {
            bit = 512;
        } else if (keyCode == GameLoader.key_1) {
            bit = 1024;
        } else if (keyCode == GameLoader.key_2) {
            bit = 2048;
        } else if (keyCode == GameLoader.key_3) {
            bit = 4096;
        } else if (keyCode == GameLoader.key_4) {
            bit = 8192;
        } else if (keyCode == GameLoader.key_5) {
            bit = 16384;
        } else if (keyCode == GameLoader.key_6) {
            bit = 32768;
        } else if (keyCode == GameLoader.key_7) {
            bit = 65536;
        } else if (keyCode == GameLoader.key_8) {
            bit = 131072;
        } else if (keyCode == GameLoader.key_9) {
            bit = 262144;
        } else if (keyCode == GameLoader.key_star) {
            bit = 524288;
        } else if (keyCode == GameLoader.key_pound) {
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
        if (this.loader.inGame && this.loader.checker.keypadRemap) {
            if (GameLoader.mode == 1) {
                if (keyCode == GameLoader.key_8) {
                    keyCode = GameLoader.key_down;
                } else if (keyCode == GameLoader.key_7) {
                    keyCode = GameLoader.key_down;
                } else if (keyCode == GameLoader.key_2) {
                    keyCode = GameLoader.key_up;
                } else if (keyCode == GameLoader.key_1) {
                    keyCode = GameLoader.key_up;
                } else if (keyCode == GameLoader.key_4) {
                    keyCode = GameLoader.key_left;
                } else if (keyCode == GameLoader.key_5) {
                    keyCode = GameLoader.key_right;
                } else if (keyCode == GameLoader.key_9) {
                    keyCode = GameLoader.key_ls;
                } else if (keyCode == GameLoader.key_6) {
                    keyCode = GameLoader.key_fire;
                }
            } else if (keyCode == GameLoader.key_8) {
                keyCode = GameLoader.key_down;
            } else if (keyCode == GameLoader.key_2) {
                keyCode = GameLoader.key_up;
            } else if (keyCode == GameLoader.key_4) {
                keyCode = GameLoader.key_left;
            } else if (keyCode == GameLoader.key_6) {
                keyCode = GameLoader.key_right;
            } else if (keyCode == GameLoader.key_5) {
                keyCode = GameLoader.key_fire;
            } else if (keyCode == GameLoader.key_1) {
                keyCode = GameLoader.key_ls;
            }
        }

        int slot;
        // A release event is raised only when it clears the last held bit of the slot; if the slot
        // was already empty or still has bits, slot becomes 8.
        if ((slot = slotIndex(keyCode)) < 7) {
            if (GameLoader.slotBits[slot] == 0) {
                slot = 8;
            } else {
                GameLoader.slotBits[slot] &= ~bit;
                if (GameLoader.slotBits[slot] != 0) {
                    slot = 8;
                }
            }
        }

        if (this.loader.inGame && GameLoader.labelsEnabled && slot < 7) {
            GameLoader.slotStates[slot] = GameLoader.elapsedMillis();
            GameLoader.flag = true;
            // A release within 200 ms of the press counts as a tap and raises the slot's level.
            if (GameLoader.slotStates[slot] - GameLoader.pressTimes[slot] < 200) {
                GameLoader.slotLevels[slot] = (byte)GameLoader.bumpLevel(GameLoader.slotLevels[slot]);
            }

            GameLoader.addEvent(slot, GameLoader.slotLevels[slot], 2);
        }

        // keyFlags takes currentFlags only after the next paint, so even a short press is visible
        // for at least one frame.
        this.releasePending = true;
        this.loader.currentFlags = clearBit(bit, this.loader.currentFlags);
        // Releasing a key whose bit is not in lastBitmask clears the whole mask.
        if ((lastBitmask & bit) == 0) {
            lastBitmask = 0;
        } else {
            lastBitmask = clearBit(bit, lastBitmask);
        }

    }

    /**
     * XOR is applied only when the bit is set, so an unset bit is never turned on.
     */
    private static int clearBit(int bitMask, int flags) {
        if ((flags & bitMask) > 0) {
            flags ^= bitMask;
        }

        return flags;
    }

    /**
     * The top 3 bits hold a count and the low 5 bits a pattern; 0 becomes 0x21, then 0x43, and
     * from count 5 onward the pattern shifts right, so the value settles at count 5 with all five
     * bits set.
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
            if (this.bufferImage != null) {
                this.screenGraphics = g;
                g = this.bufferGraphics;
            }

            if (!this.loader.inGame) {
                this.loader.paint(g);
            } else if (this.loader != null && this.loader.checker != null) {
                GameLoader.updateSlots();
                if (!this.loader.stopped) {
                    this.loader.checker.update();
                }

                // Every event queued before this frame is treated as consumed once the checker has
                // updated.
                GameLoader.eventRead = GameLoader.eventWrite;
                if (this.loader != null && !this.loader.stopped && this.loader.checker != null) {
                    this.loader.checker.paint(g);
                    if (lastKeyWasRepeat && LinkChecker.displayMode >= 5) {
                        lastKeyWasRepeat = false;
                    }
                }
            }

            if (this.bufferImage != null) {
                // Anchor 20 is TOP | LEFT, so the buffer is copied at the canvas origin.
                this.screenGraphics.drawImage(this.bufferImage, 0, 0, 20);
            }

            if (this.releasePending) {
                this.releasePending = false;
                this.loader.keyFlags = this.loader.currentFlags;
            }
        }

        // draw the on-screen keypad below the game area, highlighting the pressed button
        if (!nonDefaultSize) {
            int width = screenWidth;
            int top = screenHeight;
            g.setClip(0, top, width, 96);
            g.setColor(0);
            g.fillRect(0, top, width, 96);
            g.setClip(0, top, 240, 96);
            g.drawImage(keypadImage, 0, top, 0);
            if (key1Pressed) {
                g.setClip(0, top, 80, 24);
                g.drawImage(keypadImage, 0, top - 96, 0);
            } else if (key2Pressed) {
                g.setClip(80, top, 80, 24);
                g.drawImage(keypadImage, 0, top - 96, 0);
            } else if (key3Pressed) {
                g.setClip(160, top, 80, 24);
                g.drawImage(keypadImage, 0, top - 96, 0);
            } else if (key4Pressed) {
                g.setClip(0, top + 24, 80, 24);
                g.drawImage(keypadImage, 0, top - 96, 0);
            } else if (key5Pressed) {
                g.setClip(80, top + 24, 80, 24);
                g.drawImage(keypadImage, 0, top - 96, 0);
            } else if (key6Pressed) {
                g.setClip(160, top + 24, 80, 24);
                g.drawImage(keypadImage, 0, top - 96, 0);
            } else if (key7Pressed) {
                g.setClip(0, top + 48, 80, 24);
                g.drawImage(keypadImage, 0, top - 96, 0);
            } else if (key8Pressed) {
                g.setClip(80, top + 48, 80, 24);
                g.drawImage(keypadImage, 0, top - 96, 0);
            } else if (key9Pressed) {
                g.setClip(160, top + 48, 80, 24);
                g.drawImage(keypadImage, 0, top - 96, 0);
            } else if (key0Pressed) {
                g.setClip(80, top + 72, 80, 24);
                g.drawImage(keypadImage, 0, top - 96, 0);
            } else if (keyPoundPressed) {
                g.setClip(160, top + 72, 80, 24);
                g.drawImage(keypadImage, 0, top - 96, 0);
            } else if (keyStarPressed) {
                g.setClip(0, top + 72, 80, 24);
                g.drawImage(keypadImage, 0, top - 96, 0);
            }

            // The highlight flags are cleared after drawing, so a highlight lasts a single paint.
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

    private void onTouch(int x, int y, int type, int mode) {
        int keyCode = 0;
        // The 40x40 corners at the bottom of the game area act as the left and right soft keys.
        if (x > 0 && y < screenHeight && x < 40 && y > screenHeight - 40) {
            keyCode = GameLoader.key_ls;
        }

        if (x > screenWidth - 40 && y < screenHeight && x < screenWidth && y > screenHeight - 40) {
            keyCode = GameLoader.key_rs;
        }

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
        // The bounds are strict, so touches exactly on a cell border map to no key; a later match
        // overrides an earlier one.
        if (x > 0 && x < 80 && y > screenHeight && y < screenHeight + 24) {
            keyCode = GameLoader.key_1;
            key1Pressed = type == 0;
        }

        if (x > 80 && x < screenWidth - 80 && y > screenHeight && y < screenHeight + 24) {
            keyCode = GameLoader.key_2;
            key2Pressed = type == 0;
        }

        if (x > 160 && x < screenWidth && y > screenHeight && y < screenHeight + 24) {
            keyCode = GameLoader.key_3;
            key3Pressed = type == 0;
        }

        if (x > 0 && x < 80 && y > screenHeight + 24 && y < screenHeight + 48) {
            keyCode = GameLoader.key_4;
            key4Pressed = type == 0;
        }

        if (x > 80 && x < screenWidth - 80 && y > screenHeight + 24 && y < screenHeight + 48) {
            keyCode = GameLoader.key_5;
            key5Pressed = type == 0;
        }

        if (x > 160 && x < screenWidth && y > screenHeight + 24 && y < screenHeight + 48) {
            keyCode = GameLoader.key_6;
            key6Pressed = type == 0;
        }

        if (x > 0 && x < 80 && y > screenHeight + 48 && y < screenHeight + 72) {
            keyCode = GameLoader.key_7;
            key7Pressed = type == 0;
        }

        if (x > 80 && x < screenWidth - 80 && y > screenHeight + 48 && y < screenHeight + 72) {
            keyCode = GameLoader.key_8;
            key8Pressed = type == 0;
        }

        if (x > 160 && x < screenWidth && y > screenHeight + 48 && y < screenHeight + 72) {
            keyCode = GameLoader.key_9;
            key9Pressed = type == 0;
        }

        if (x > 80 && x < screenWidth - 80 && y > screenHeight + 72 && y < screenHeight + 96) {
            keyCode = GameLoader.key_0;
            key0Pressed = type == 0;
        }

        if (x > 160 && x < screenWidth && y > screenHeight + 72 && y < screenHeight + 96) {
            keyCode = GameLoader.key_pound;
            keyPoundPressed = type == 0;
        }

        if (x > 0 && x < 80 && y > screenHeight + 72 && y < screenHeight + 96) {
            keyCode = GameLoader.key_star;
            keyStarPressed = type == 0;
        }

        if (keyCode != 0) {
            // Type 0 is a press and 1 is a release; a touch outside every region does nothing.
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
