import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * LinkChecker Class.
 * Drives the menu screens from packed script data.
 */
public final class LinkChecker{
    private static int[] slotTypes = {
        GameLoader.keyStar, GameLoader.keyPound,
        GameLoader.key2, GameLoader.key0, GameLoader.key0, GameLoader.key9
    };

    private GameLoader assets;
    private boolean highlighted;
    private Image background;
    private boolean doubleTapped;
    private int count2;
    private int alertCode = -1;
    private int focus;
    private int cursorY;
    private int penalty;
    private int extra;
    private int scoreType;
    private Image cursorImage;
    private Image arrowLeftImage;
    private Image backImage;
    private int level;
    private int[] expected;
    private int dataIndex;
    private Image iconImages[];
    private Image frameImage;
    private int barTop;
    private int barCount;
    private int colOffset;
    private int boardWidth;
    private int bonus;
    private int width1;
    private int rectX;
    private int leftBarValues[] = new int[2];
    private int bombCounts[] = new int[2];
    private int anchorX;
    private int activeSlot;
    private boolean highlight;
    private boolean busy2 = false;
    private GameScreen audio2;
    private Image bufferImage;
    private boolean dirtyFlag = false;
    private long lastTick;
    private DataInputStream dataInput;
    private int[] stateValues;
    private int enemyY[]=new int[12];
    private int counters[]=new int[12];
    private int enemyState[]=new int[12];
    private int cachedValues[]=new int[4];
    private int cursorRange[]={-1,181};
    private int[] bounds;
    private int[] colWeights;
    private int[] indexA;
    private int[] lengths;
    private int[] fieldIds;
    private int codes[];
    private boolean collides[] = new boolean[2];
    private int counters2[] = new int[2];
    private static int MAX_DELAY2 = 2000;
    private Image[] arrowImages = new Image[2];
    private boolean finished3= false;
    private int[] other = new int[2];
    private Sprite cardDeck;
    private long lastFrameTime;
    private int cameraY;
    private int cameraH;
    private boolean reentrant = false;
    private int[] helpLines;
    private int eventCount;
    private int mode;
    private int actionCode;           // The currently executing action code.
    private int actionArg;            // The currently selected item.
    private int menuY;
    private int count;
    private int itemCount;
    private boolean busy;
    private boolean canceled;                    // Whether the user has cancelled the current action.
    private boolean locked;
    private int pageIndex;
    private long startTime;
    private long lastTime;
    private int chunkSizes[];
    private Object slotValues[];
    private int [] animTimers;
    private int [] cellIds;
    private int [] cellTypes;
    private int coinsCollected;
    private int gemsCollected;
    private int keysCollected;
    private boolean animating;
    private int draws;
    private boolean loaded = false;
    private int[] colOffsets;
    private int[] flagsB;
    private int offset;
    private int auxCd;
    private static final byte BYTE_TABLE[];
    private int auxCJ;
    private int auxCK;
    private RecordStore recordStore;
    private static int[] iconIds;
    private int menuMode;
    private int codeA;
    private int codeB;

/*
 * Handles a key press on the current menu.
 *
 * The action for the key is read from the helpLines entry of the current menu (soft keys) or of the selected item
 * (directions and fire). The action then moves the selection, follows a link to another menu, adjusts an option or
 * leaves the current menu. While a transition is running, the soft key and clear key only mark it as cancelled.
 *
 * Returns the action code that was read for the key.
 */

    private int runStep(int key) {
        int action = 0;
        // While a transition runs, only soft key 2 and clear have an effect, and they only flag
        // cancellation. The method then returns 0.
        if (busy) {
            if (key == GameLoader.keySoft2) {
                canceled = true;
            } else if (key == GameLoader.keyClear) {
                canceled = true;
            }
        } else if (animating) {
            // During an animation any key only marks the screen dirty, and no action is read.
            markDirty();
        } else {
            if (key == GameLoader.keySoft1) {
                // Soft-key actions come from the menu's header word rather than from the selected
                // item.
                action = (helpLines[this.actionCode] & 0xf00) >>> 8;
                setPhase(1);
            } else if (key == GameLoader.keySoft2) {
                action = (helpLines[this.actionCode] & 0xf0) >>> 4;
                setPhase(2);
            } else if (key == GameLoader.keyClear) {
                // The clear key has no action of its own here.
            } else if (key == GameLoader.keyLeft) {
                // Each item owns two words starting at actionCode + 3 + actionArg * 2, and this
                // first word packs one 4-bit action per key. For example, actionCode 202 and item
                // 1 read helpLines[207].
                action = (helpLines[this.actionCode + 3 + (this.actionArg << 1)] & 0xf0000) >>> 16;
            } else if (key == GameLoader.keyRight) {
                action = (helpLines[this.actionCode + 3 + (this.actionArg << 1)] & 0xf00) >>> 8;
            } else if (key == GameLoader.keyUp) {
                action = (helpLines[this.actionCode + 3 + (this.actionArg << 1)] & 0xf000) >>> 12;
            } else if (key == GameLoader.keyDown) {
                action = (helpLines[this.actionCode + 3 + (this.actionArg << 1)] & 0xf0) >>> 4;
            } else if (key == GameLoader.keyFire) {
                action = (helpLines[this.actionCode + 3 + (this.actionArg << 1)] & 0xf);
            }
            // Cleared before the action runs so that a state change made here starts its
            // transition as non-reentrant.
            this.reentrant = false;
            if (action == 3) {
                if (mode == 1 && this.actionCode == 202 && computeOffset() == 207) {
                    // A failure to open the demo link is ignored so that the menu still leaves
                    // through processNextEvent.
                    try {
                        if (key != GameLoader.keySoft2) {
                            assets.getGameUrl(assets.getDemoUrl());
                        }
                    } catch (Exception ex) {
                    }
                }
                processNextEvent();
            } else if (action == 9) {
                changeState(2, 237);
            } else if (action == 1) {
                int start = this.actionArg;
                this.actionArg++;
                if (this.actionArg >= this.itemCount) {
                    this.actionArg = 0;
                }
                // Wrap-around search for the next flagged item. If none is flagged, it stops back
                // on the starting item.
                while (!isChildFlagged(this.actionCode, this.actionArg) && (this.actionArg != start)) {
                    this.actionArg++;
                    if (this.actionArg >= this.itemCount) {
                        this.actionArg = 0;
                    }
                }
                selectSlot(this.actionArg);
                setPhase(4);
                if (mode == 5) {
                    if (this.actionCode == 371) {
                        slotValues[80] = readLine(getSlotOperand(this.draws));
                    }
                } else if (mode == 7) {
                    if (this.actionCode == 445) {
                        slotValues[80] = readLine(getSlotOperand(this.draws));
                    }
                } else if (actionCode == 517 || actionCode == 568) {
                    byte data[] = ((byte[]) slotValues[56]);
                    if (actionCode == 517) {
                        // The next screen depends on whether the entered bytes in slot 56 contain
                        // letters.
                        if (containsLetters(data, 0, data.length)) {
                            changeState(8, 527);
                        } else {
                            changeState(8, 522);
                        }
                    } else if (actionCode == 568) {
                        if (containsLetters(data, 0, data.length)) {
                            changeState(8, 573);
                        } else {
                            changeState(8, 522);
                        }
                    }
                }
            } else if (action == 2) {
                int start = this.actionArg;
                this.actionArg--;
                if (this.actionArg < 0) {
                    this.actionArg = this.itemCount - 1;
                }
                // Same search as for action 1, but moving backwards and wrapping to the last item.
                while (!isChildFlagged(this.actionCode, this.actionArg) && (this.actionArg != start)) {
                    this.actionArg--;
                    if (this.actionArg < 0) {
                        this.actionArg = this.itemCount - 1;
                    }
                }
                selectSlot(this.actionArg);
                setPhase(3);
                if (mode == 5) {
                    if (actionCode == 371) {
                        slotValues[80] = readLine(getSlotOperand(draws));
                    }
                } else if (mode == 7) {
                    if (actionCode == 445) {
                        slotValues[80] = readLine(getSlotOperand(draws));
                    }
                }
            } else if (action == 8) {
                if (isChildFlagged(this.actionCode, this.actionArg)) {
                    int code = 0x3ff;
                    int min = 0x1ff;
                    if (key == GameLoader.keySoft1) {
                        // Soft-key links are a 9-bit magnitude in bits 22-30 with the sign in bit
                        // 31, and a clear bit 31 makes the value negative. For example, magnitude
                        // 5 with bit 31 clear gives -5.
                        code = (helpLines[this.actionCode + 1] & 0x7fc00000) >>> 22;
                        code = code * ((helpLines[this.actionCode + 1] & 0x80000000) == 0 ? -1 : 1);
                    } else if (key == GameLoader.keySoft2) {
                        // Soft key 2 on item 10 of menu 44 does nothing and reports action 8.
                        if (actionCode == 44 && actionArg == 10) {
                            return action;
                        }
                        code = (helpLines[this.actionCode + 1] & 0x1ff000) >>> 12;
                        code = code * ((helpLines[this.actionCode + 1] & 0x200000) == 0 ? -1 : 1);
                    } else if (key == GameLoader.keyClear) {
                    } else {
                        code = getSignedCount(this.actionCode, this.actionArg);
                        min = 0x3ff;
                        handleCommand();
                    }
                    if (min == 0x1ff) {
                        // A soft-key field equal to 0x1ff (magnitude 511 with bit 31 set) means
                        // "act like fire". The key is replayed as fire, and only if that yields
                        // action 0 does the selected item's own link get followed.
                        if (code == min) {
                            if (runStep(GameLoader.keyFire) != 0) {
                                return action;
                            }
                            min = 0x3ff;
                            code = getSignedCount(this.actionCode, this.actionArg);
                            handleCommand();
                        }
                    }
                    // For soft keys 0x1ff means "no link"; for item links 0x3ff does. This is why
                    // min is switched when the item's link is used.
                    if (code != min) {
                        // The new state is the top 10 bits of the target's first word. The shift
                        // is signed, so a set bit 31 gives a negative state.
                        changeState((helpLines[code] & 0xffc00000) >> 22, code);
                        int slot = this.actionArg;
                        // On menus 542 and 389 the old index is kept as it is. Elsewhere the scan
                        // starts from the old index on the new menu and falls back to item 0 if no
                        // flagged item follows it.
                        if ((this.actionCode != 542) && (this.actionCode != 389)) {
                            int children = countFlaggedChildren(code);
                            for (; !isChildFlagged(code, slot) && (slot < children); slot++) {
                            }
                            if (slot >= children) {
                                slot = 0;
                            }
                        }
                        selectSlot(slot);
                    }
                }
            } else if ((action >= 4) && (action <= 7)) {
                adjustOption(action);
            }
        }
        // Whatever the key did, the selection must end on a flagged item. The search moves forward
        // and wraps, stopping once it is back at the starting item.
        if (!isChildFlagged(this.actionCode, this.actionArg)) {
            int start = this.actionArg;
            this.actionArg++;
            if (this.actionArg >= this.itemCount) {
                this.actionArg = 0;
            }
            while (!isChildFlagged(this.actionCode, this.actionArg) && (this.actionArg != start)) {
                this.actionArg++;
                if (this.actionArg >= this.itemCount) {
                    this.actionArg = 0;
                }
            }
            selectSlot(this.actionArg);
        }
        return action;
    }

/*
 * Selects an item of the current menu.
 *
 * Starts the item's transition when none is running, then loads the texts that belong to the selected item
 * for the current screen and updates the selected value.
 */

    private void selectSlot(int actionArg) {
        this.actionArg = actionArg;
        if (!busy) {
            // The transition page is the signed field in bits 22-30 of the item's second word.
            // beginAction ignores values of 0x1ff and above, and any call while locked.
            beginAction(((helpLines[this.actionCode + 3 + (this.actionArg << 1) + 1] & 0x7fc00000) >>> 22)
                    * ((helpLines[this.actionCode + 3 + (this.actionArg << 1) + 1] & 0x80000000) == 0 ? -1 : 1));
        }

        if (coinsCollected == 0 && actionCode != 563) {
            // The slot is cleared first so the previous item's text does not remain when this item
            // has no text (operand 0x1ff).
            slotValues[31] = null;
            int operand = getSlotOperand(this.actionArg);
            if (operand < 0x1ff) {
                slotValues[31] = readLine(operand);
            }
        } else if (coinsCollected == 343 && mode == 7 && actionCode == 473) {
            if (this.actionArg == 0) {
                menuY = activeSlot;
                count = 9;
                slotValues[78] = readLine(iconIds[activeSlot]);
            } else if (this.actionArg == 1) {
                menuY = bonus;
                count = 5;
                slotValues[79] = readLine(readSignedBits(menuY * 56, fieldIds, 524309, false));
            }
        }

        if (actionCode == 563) {
            draws = getSlotLevel(auxCJ);
        } else if (coinsCollected == 46 || coinsCollected == 343 || coinsCollected == 69 || coinsCollected == 371) {
            if (actionCode == 371 || actionCode == 445) {
                draws = this.actionArg;
                slotValues[80] = readLine(getSlotOperand(draws));
            }
        } else if (coinsCollected == 0) {
            draws = this.actionArg;
            if (animating) {
            }
        } else {
            draws = this.actionArg;
        }
        System.currentTimeMillis();
    }

    private void resetCounter() {
        eventCount = 0;
    }

    /**
     * Starts a transition only when not locked and the page is below 0x1ff. startTime takes the
     * data word at that page, while lastTime takes the clock.
     */
    private void beginAction(int pageIndex) {
        if (!locked) {
            if (pageIndex < 0x1ff) {
                this.busy = true;
                this.pageIndex = pageIndex;
                this.startTime = helpLines[this.pageIndex];
                this.lastTime = System.currentTimeMillis();
                this.canceled = false;
            }
        }
    }

    /**
     * Bits 22-30 of the word at index + 2, negated when bit 31 is clear.
     */
    private int getSignedField(int index) {
        return ((helpLines[index + 2] & 0x7fc00000) >>> 22)
                * ((helpLines[index + 2] & 0x80000000) == 0 ? -1 : 1);
    }

    private int getFieldB(int index) {
        // Bits 12-20 of the word at index + 2, in the range 0..511. 0x1ff is read as "none" by
        // callers.
        return (helpLines[index + 2] & 0x1ff000) >>> 12;
    }

    private int getFieldC(int index) {
        // Bits 2-10 of the word at index + 2.
        return (helpLines[index + 2] & 0x7fc) >>> 2;
    }

    private int getSlotOperand(int actionArg) {
        // Bits 12-20 of the selected item's second word give the item's text line, where 0x1ff
        // means no text.
        return (helpLines[actionCode + 3 + (actionArg << 1) + 1] & 0x1ff000) >>> 12;
    }


    /**
     * Loads the packed menu data from the given resource and resets the menu state.
     */
    private void loadScript(String resourceName) {
        try {
            DataInputStream dataInputStream = new DataInputStream(getClass().getResourceAsStream(resourceName));
            // The data is read as big-endian ints, and available() is taken as the whole length.
            // The array gets one extra zero int so bit reads near the end stay in bounds.
            int chunkCount = dataInputStream.available() >> 2;
            chunkSizes = new int[chunkCount + 1];
            for (int i = 0; i < chunkCount; ++i) {
                chunkSizes[i] = dataInputStream.readInt();
            }
            dataInputStream.close();
        } catch (IOException e) {
        }
        // The slot count is the first 7 bits of the data, so there are at most 127 slots.
        slotValues = new Object[getSlotCount()];
        gemsCollected = 0;
        keysCollected = -1;
        // -1 matches no state, so the first enterState2 always calls loadResources.
        coinsCollected = -1;
        animating = false;
        animTimers = new int[36];
        cellIds = new int[9];
        cellTypes = new int[9];
        cameraH = 0;
        // Slots 74 and 75 hold the arrow glyphs as byte text.
        slotValues[74] = new byte[]{'<'};
        slotValues[75] = new byte[]{'>'};
    }

    private int getSlotCount() {
        return GameLoader.readBits(chunkSizes, 0, 7);
    }

    private int getKind(int index) {
        return readBits(index, 0, 5);
    }

    private int getIndex(int index) {
        // The stored value is one more than the index, so a stored 0 gives -1.
        return (readBits(index, 5, 30) - 1);
    }

    private int getAction(int index) {
        return readPacked(index, 0, 6, true);
    }

    private int getTarget(int index) {
        return readPacked(index, 6, 9, true);
    }

    private int getParamA(int index) {
        return readPacked(index, 15, 8, false);
    }

    private int getParamB(int index) {
        return readPacked(index, 23, 8, false);
    }

    private int getParamC(int index) {
        return readPacked(index, 31, 2, false);
    }

    private int getParamD(int index) {
        return readPacked(index, 33, 2, false);
    }

    private int getLinkIndex(int index) {
        // Stored plus one, so a stored 0 gives -1.
        return (readPacked(index, 35, 7, false) - 1);
    }

    private int getLinkCount(int index) {
        return (readPacked(index, 42, 5, false) - 1);
    }

    private int getFlagBits(int index) {
        return readPacked(index, 47, 5, false);
    }

    private int getPriority(int index) {
        return readPacked(index, 52, 3, false);
    }

    private boolean isAutoRun(int index) {
        return readFlag(index, 55);
    }

    private boolean isVisible(int index) {
        return readFlag(index, 56);
    }

    private boolean isSolid(int index) {
        return readFlag(index, 57);
    }

    // Reads a field of the 64-bit slot record that starts at bit 16.
    private int readBits(int index, int offset, int length) {
        // Each slot record is 64 bits starting at bit 16. For example, index 3 with offset 5 reads
        // from bit 16 + 192 + 5 = 213. A negative index reads as 0.
        return index < 0 ? 0 : GameLoader.readBits(chunkSizes, 16 + (index << 6) + offset, length);
    }

    // Reads a field of the 64-bit record that starts at bit 5264.
    private int readPacked(int index, int offset, int length, boolean signed) {
        // For example, index 2 with offset 35 reads from bit 5264 + 128 + 35 = 5427.
        offset = 5264 + (index << 6) + offset;
        return signed
                ? GameLoader.readSignedBits(chunkSizes, offset, length)
                : GameLoader.readBits(chunkSizes, offset, length);
    }

    private boolean readFlag(int index, int offset) {
        if (GameLoader.readBits(chunkSizes, 5264 + (index << 6) + offset, 1) == 1) {
            return true;
        }
        return false;
    }

/*
 * Switches to the given screen.
 *
 * Reloads the screen resources when the screen changes, then fills the text slots that the new screen shows
 * and starts the transition from the previous screen.
 */

    private void enterState2(int newState) {
        cameraY = 0;
        // Resources load once and then stay until unloadResources clears loaded, so this only
        // matters after an unload.
        if (newState != coinsCollected) {
            loadResources();
        }
        // The previous state is kept so setTransition can run from it to the new one.
        keysCollected = coinsCollected;
        coinsCollected = newState;
        int fieldOperand = getFieldB(this.actionCode);
        if (newState == 46 || newState == 343) {
            slotValues[31] = null;
            if (fieldOperand < 0x1ff) {
                slotValues[31] = readLine(fieldOperand);
            }
        } else if (newState == 371) {
            slotValues[29] = readLine(11);
            slotValues[30] = null;
            if (fieldOperand < 0x1ff) {
                slotValues[30] = readLine(fieldOperand);
            }
            slotValues[58] = padTwoDigits(0);
            slotValues[59] = padTwoDigits(0);
            loadTileEntry(menuMode, draws);
        } else {
            slotValues[30] = null;
            if (fieldOperand < 0x1ff) {
                slotValues[30] = readLine(fieldOperand);
            }
        }

        if (newState == 466) {
            slotValues[53] = readLine(getSlotOperand(0));
        } else if (newState == 35) {
            if (itemCount == 3) {
                slotValues[32] = readLine(getSlotOperand(0));
                slotValues[33] = readLine(getSlotOperand(1));
                slotValues[53] = readLine(getSlotOperand(2));
                // After its three texts are read, the last item is dropped from selection. A later
                // entry with two items skips this block.
                itemCount--;
            }
        } else if (newState == 19 || newState == 88 || newState == 333) {
            int operand = getSlotOperand(0);
            if (operand < 0x1ff) {
                slotValues[52] = readLine(operand);
            }
            if (actionCode == 227) {
                slotValues[46] = assets.versionText;
            } else {
                slotValues[46] = null;
            }
        } else if (newState == 343 || newState == 371) {
            slotValues[32] = readLine(getSlotOperand(0));
            slotValues[33] = readLine(getSlotOperand(1));
        } else if (newState == 46) {
        } else if (newState == 102 || newState == 113 || newState == 294 || newState == 317) {
            slotValues[45] = readLine(fieldOperand);
            for (int i = 0; i < countFlaggedChildren(actionCode); i++) {
                slotValues[i + 32] = readLine(getSlotOperand(i));
            }
            if (newState == 294) {
                colOffsets[0] = 0;
                flagsB[0] = 1;
                slotValues[58] = audio2.enabled ? readLine(52) : readLine(53);
                slotValues[59] = doubleTapped ? readLine(52) : readLine(53);
                slotValues[78] = GameLoader.mode == 1 ? readLine(91) : readLine(90);
            }
        } else if (newState == 127 || newState == 491) {
            slotValues[45] = readLine(fieldOperand);
            int i = 0;
            for (i = 0; i < countFlaggedChildren(actionCode); i++) {
                slotValues[i + 32] = readLine(getSlotOperand(i));
            }
            // The four extra lines follow straight after the item texts, so they land just past
            // the last item slot.
            slotValues[i+32] = readLine(269);
            slotValues[i+33] = readLine(readSignedBits(boardWidth * 56, fieldIds, 524309, false));
            slotValues[i+34] = readLine(74);
            slotValues[i+35] = readLine(iconIds[anchorX]);
        } else if (newState == 145) {
            slotValues[29] = readLine(codeA);
            slotValues[30] = readLine(codeB);
            slotValues[55] = readLine(100);
            slotValues[57] = readLine(96);
            focus = 0;
            cursorY = nullTermLength((byte[]) slotValues[56]);
            // The cursor is clamped to 9, the last position.
            if (cursorY > 9) {
                cursorY = 9;
            }
        } else if (newState == 255 || newState == 161) {
            slotValues[45] = readLine(fieldOperand);
            // The last flagged item gets no text slot here.
            for (int i = 0; i < countFlaggedChildren(actionCode) - 1; i++) {
                slotValues[i + 32] = readLine(getSlotOperand(i));
            }
            if (auxCK > 0) {
                slotValues[57] = readLine(114);
            } else {
                slotValues[57] = readLine(96);
            }
            if (newState == 255) {
                expected = new int[7];
                for (int i = 0; i < 7; i++) {
                    expected[i] = getSlotByte(auxCd, i + 26);
                }
                buildStrings(auxCd);
            } else {
                buildStrings(auxCJ);
            }
        } else if (newState == 436) {
            for (int i = 0; i < countFlaggedChildren(actionCode); i++) {
                slotValues[i + 32] = readLine(getSlotOperand(i));
            }
        } else if (newState != 69 && newState != 371 && newState != 145) {
            slotValues[29] = null;
        }
        // The transition starts only after every text slot for the new screen is filled.
        setTransition(keysCollected, coinsCollected, reentrant);
    }

    private void unloadResources() {
        // Cleared first so the next loadResources reloads everything.
        loaded = false;
        assets.unloadResource(11);
        background = null;
        int slots=getSlotCount();
        for (int i = 0; i < slots; i++){
            try {
                // Slots of kinds 5, 6, 7 and 12 hold resources numbered 47 + index. This test must
                // match the one in loadResources.
                if (readBits(i, 0, 5) == 5 || (readBits(i, 0, 5) == 6) || (readBits(i, 0, 5) == 7) || (readBits(i, 0, 5) == 12)) {
                    int d = getIndex(i);
                    assets.unloadResource(47 + d);
                    slotValues[i] = null;
                }
            } catch (Exception e) {
            }
        }
        iconImages[0] = null;
        iconImages[1] = null;
        cursorImage = null;
        bufferImage = null;
        arrowLeftImage = null;
        backImage = null;
        assets.unloadResource(34);
        assets.unloadResource(35);
        assets.unloadResource(36);
        assets.unloadResource(19);
        assets.unloadResource(20);
        assets.unloadResource(21);
        // Asks for collection now that all image references are dropped.
        System.gc();
    }

    private void loadResources() {
        if (loaded == false) {
            loaded = true;
            int slots=getSlotCount();
            for (int i = 0; i < slots; i++){
                try {
                    // Same kind set as in unloadResources, so every resource loaded here is
                    // released there.
                    if (readBits(i, 0, 5) == 5 || (readBits(i, 0, 5) == 6) || (readBits(i, 0, 5) ==7) || (readBits(i, 0, 5) ==12)) {
                        int d = getIndex(i);
                        slotValues[ i] = (assets.getResource(47 + d));
                    }
                }catch(Exception e){}
            }
            iconImages[0] = (Image) assets.getResource(34);
            iconImages[1] = (Image) assets.getResource(35);
            cursorImage = (Image) assets.getResource(36);
            bufferImage = (Image) assets.getResource(19);
            arrowLeftImage = (Image) assets.getResource(20);
            backImage = (Image) assets.getResource(21);
        }
    }

}
