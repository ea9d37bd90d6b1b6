import javax.microedition.rms.RecordStore;

public final class LinkChecker {


    private static int[] slotTypes =
            {GameLoader.keyStar, GameLoader.keyPound, GameLoader.key2,
                    GameLoader.key0, GameLoader.key0, GameLoader.key9};
    private int[] slotValues2 =
            new int[]{0, 0, 0, 0, 0, 0};
    private GameLoader assets;
    private boolean paused;
    private boolean isLocked;
    private boolean paused2;
    private boolean paused3;
    private boolean doubleTapped;
    private int lastKey = -1;
    private int cursorX;
    private int cursorY;
    private int barTop;
    private int barCount;
    private int offset;
    private int[] expected;
    private int focus;
    private int[] rowOffsets = {4, 9, 14, 19};
    private int dataIndex;
    private int col;
    private int origSlot;
    private int cursorX2;
    private int boardWidth;
    private int bonus;
    private int penalty;
    private int anchorX;
    private int activeSlot;
    private GameScreen audio2;
    private int endTimer = 0;
    private int timeLimit = 400;
    private int[] stateValues;
    private int[] counters = new int[12];
    private int bestScore;
    private int[] fieldIds;
    private int[] counters2 = new int[2];
    private int[] history = new int[2];
    private int depth = 0;
    private int[] cardOrder;
    private int[] bulletDir = new int[6];
    private int[] barHeights = new int[2];
    private int[] barTargets = new int[2];
    private int[] buttonY = new int[2];
    private boolean dirtyFlag = false;
    private boolean confirm;
    private int[] endX = new int[2];
    private int[] lengths = new int[2];
    private Sprite cardDeck;
    private int cameraX;
    private int cameraY;
    private int cameraW;
    private int mode;
    private int actionCode;
    private int actionArg;
    private int menuY;
    private int count;
    private long lastTime;
    private Object[] slotValues;
    private int coinsCollected;
    private int charSpacing;
    private int lastTotal;
    private int draws;
    private int[] dirtyFlags;
    private int[] flagsB;
    private byte[] buffer;
    private byte[] cacheBytes2;
    private int blinkTick;
    private int[] glyphCodes = {186, 187, 188, 189, 190, 191, 192, 193, 194, 195, 196};
    private int gridOffset;
    private int auxBm;
    private int auxBn;
    private int alertCode;
    private int auxBD;
    private int auxBE;
    private int auxBF;
    private int auxBG;
    private Object[] cacheObjects;
    private boolean[] eventFlags;
    private boolean[] achievements;
    private int auxCd;
    private boolean dirtyRecord;
    private int auxCp;
    private boolean[] hitFlags;
    private byte[][] byteTables;
    private short[] effectCodes = new short[10];
    private short[] altShortBuffer = new short[10];
    private int bitDepth = 8;
    private boolean autoPlay = false;
    private boolean holdFire;
    private boolean active;
    private int auxCJ;
    private int auxCK;
    private int auxCL;
    private int auxCM;
    private byte[] saveBytes;
    private short[] savedSelections = new short[10];
    private RecordStore recordStore;
    private boolean recordDirty;
    private static int[] itemCosts;
    private int cursorLine = 0;
    private static int[] iconIds;
    private int[] activeChoices;
    private int failTarget;
    private int failAction;
    private int menuMode;
    private boolean hasBonus;
    private boolean compactLayout;
    private boolean keyUpOnce;

    /**
     * Steps the current selection for a direction op. Ops 4 and 5 move along one axis and 6 and 7
     * along the other; 4 and 6 step backwards. The second half then refreshes the text derived
     * from the new selection. Which field moves depends on coinsCollected, mode and actionCode.
     */
    private void adjustOption(int op) {
        System.currentTimeMillis();

        if (coinsCollected != 343) {

            // The entry-0 pair dirtyFlags = 0 and flagsB = 1 is always set together in this class.
            dirtyFlags[0] = 0;
            flagsB[0] = 1;
        }

        if (op == 4 || op == 5) {
            int current = 0;
            int wrapValue = 0;
            int limit = 0;
            int step = 1;
            int phase = 4;
            boolean back = false;

            if (op == 4) {
                back = true;
                phase = 3;
                step = -1;
            }

            setPhase(phase);

            if (coinsCollected != 19 && coinsCollected != 88 && coinsCollected != 333) {
                if (coinsCollected != 69 && actionCode != 563) {
                    if (coinsCollected == 145) {
                        current = cursorX;

                        if (cursorX != -2) {
                            int column = cursorX % barCount;

                            // Vertical move on a grid of barCount columns and barTop rows. With
                            // barCount 6, barTop 4 and cursorX 9, the column is 3. Stepping back
                            // stops at 3 and stepping forward stops at 3 + 18 = 21. Moving past
                            // either end goes to -2.
                            limit = back ? column : column + barCount * (barTop - 1);
                            wrapValue = -2;
                            step = back ? -barCount : barCount;
                        } else {
                            // current and limit are both -2, so any step counts as passed and next
                            // always becomes wrapValue. Re-entry lands on the saved offset only
                            // when it lies on the side being entered from; otherwise it lands on a
                            // fixed index.
                            limit = -2;
                            wrapValue = back ? (offset < barCount ? 32 : offset) : (offset < barCount ? offset : 6);
                        }
                    } else if (coinsCollected == 200) {
                        current = actionArg;
                        limit = back ? 0 : bitDepth - 1;
                        wrapValue = back ? bitDepth - 1 : 0;
                    }
                } else {
                    current = draws;
                    limit = back ? 0 : charSpacing - 1;
                    wrapValue = back ? charSpacing - 1 : 0;
                }
            } else {
                current = cameraY;
                int range = cameraX - cameraW;
                // limit and wrapValue are equal here, so the camera clamps instead of wrapping.
                // With cameraX 120 and cameraW 100 the range is 20: forward from 20 stays 20, and
                // back from 0 stays 0. A negative range is treated as 0.
                limit = back ? 0 : range < 0 ? 0 : range;
                wrapValue = back ? 0 : range < 0 ? 0 : range;
            }

            // Shared step-and-wrap. With bitDepth 8, stepping forward from 7 gives 8 > 7 and wraps
            // to 0. Stepping back from 0 gives -1 < 0 and wraps to 7.
            int next = current + step;
            boolean passed;

            if (back) {
                passed = next < limit;
            } else {
                passed = next > limit;
            }

            if (passed) {
                next = wrapValue;
            }

            // Same dispatch as above, so the stepped value is written back to the field it was
            // read from. Cases with no match fall through to selectSlot with current 0.
            if (coinsCollected != 19 && coinsCollected != 88 && coinsCollected != 333) {
                if (coinsCollected != 69 && actionCode != 563) {
                    if (coinsCollected == 145) {
                        if (cursorX != -2) {
                            // Remember the cell being left, so that re-entering from -2 can return
                            // to it.
                            offset = cursorX;
                        }

                        cursorX = next;
                    } else {
                        selectSlot(next);
                    }
                } else {
                    draws = next;

                    if (actionCode == 563) {
                        slotValues[31] =
                                readLine(glyphCodes[draws]);

                    } else {
                        if (actionCode == 503) {
                            slotValues[80] =
                                    new byte[11];
                            // List index k opens stored slot -(k + 1), so index 0 reads slot -1.
                            readSlotName(-(draws + 1), (byte[]) slotValues[80]);

                            savedSelections = readSlots(-(draws + 1));
                            applySelections(savedSelections, 0);
                        }
                    }
                }
            } else {
                cameraY = next;
            }
        } else {
            if (op == 6 || op == 7) {
                int phase = 5;
                int step = -1;
                int value = menuY;
                int limit = 0;
                int wrapValue = count - 1;
                boolean back = true;

                if (op == 7) {
                    phase = 6;
                    step = 1;
                    back = false;
                    limit = count - 1;
                    wrapValue = 0;
                }

                setPhase(phase);

                if (coinsCollected == 145) {
                    byte[] listVal = (byte[]) slotValues[55];
                    int last = 0;

                    if (listVal != null) {
                        last = listVal.length - 1;
                    }

                    // On the -2 row, stepping back gives 1 - 1 = 0 (not below -2, so no wrap).
                    // Stepping forward gives 39, which is past -2 and wraps to 38.
                    if (cursorX == -2) {
                        if (back) {
                            value = 1;
                            wrapValue = 1;
                        } else {
                            wrapValue = 38;
                            value = 38;
                        }

                        limit = -2;
                    } else {
                        value = cursorX;
                        // The forward range stops at last + 1, one position past the list.
                        // handleCommand treats that position as the erase key.
                        limit = back ? 0 : last + 1;
                        wrapValue = back ? last + 1 : 0;
                    }
                } else {
                    if (coinsCollected == 255) {
                        if (actionArg < 7) {
                            value = getSlotByte(auxCd, 26 + actionArg);
                            limit = back ? 0 : 100;
                            wrapValue = back ? 0 : 100;
                        }
                    } else if (coinsCollected == 161) {
                        if (actionArg < 7) {
                            value = getSlotByte(auxCJ, 26 + actionArg);
                            limit = back ? 0 : 100;
                            wrapValue = back ? 0 : 100;
                        }
                    } else {
                        if (coinsCollected == 294) {
                            if (actionArg == 0) {
                                value = audio2.enabled ? 1 : 0;
                            } else if (actionArg == 1) {
                                value = doubleTapped ? 1 : 0;
                            } else if (actionArg == 2) {
                                value = GameLoader.mode;
                            }

                            // A 0/1 range where each wrap lands on the other value, so every press
                            // in either direction toggles the setting.
                            limit = back ? 0 : 1;
                            wrapValue = back ? 1 : 0;
                        }
                    }
                }

                int next = value + step;
                boolean passed;

                if (back) {
                    passed = next < limit;
                } else {
                    passed = next > limit;
                }

                if (passed) {
                    next = wrapValue;
                }

                if (coinsCollected == 145) {
                    cursorX = next;
                } else if (coinsCollected == 161) {
                    if (actionArg < 32) {
                        // Spending rule: raising a stat costs one point from auxCK and lowering it
                        // refunds one. Nothing is charged at the floor (value below expected) or
                        // when a stat already at 100 is pushed up, since the value was clamped to
                        // 100 and did not change.
                        if (getSlotByte(auxCJ, 26 + actionArg) != 0 && (getSlotByte(auxCJ, 26 + actionArg) != 100 || step < 0) && next >= expected[actionArg]) {
                            auxCK -= step;
                        }

                        setSlotByte(auxCJ, 26 + actionArg, next);

                        // If the pool went negative, the raise is undone: the pool is set back to
                        // 0 and the stored value drops to next - 1, the value before the step.
                        if (auxCK < 0) {
                            auxCK = 0;
                            setSlotByte(auxCJ, 26 + actionArg, --next);
                        }

                        // expected holds a per-stat floor. With expected 3 and value 3, stepping
                        // back gives 2, refunds nothing, and is raised back to 3 here.
                        if (next < expected[actionArg]) {
                            setSlotByte(auxCJ, 26 + actionArg, ++next);
                        }

                        buildStrings(auxCJ);
                    }
                } else if (coinsCollected == 255) {
                    if (actionArg < 32) {

                        // Same spend, refund and floor rules as the auxCJ branch, applied to
                        // auxCd.
                        if (getSlotByte(auxCd, 26 + actionArg) != 0 && (getSlotByte(auxCd, 26 + actionArg) != 100 || step < 0) && next >= expected[actionArg]) {
                            auxCK -= step;
                        }

                        setSlotByte(auxCd, 26 + actionArg, next);

                        if (auxCK < 0) {
                            auxCK = 0;
                            setSlotByte(auxCd, 26 + actionArg, --next);
                        }

                        if (next < expected[actionArg]) {
                            setSlotByte(auxCd, 26 + actionArg, ++next);
                        }

                        buildStrings(auxCd);
                    }
                } else {
                    menuY = next;
                }

                if (coinsCollected == 371 && (!keyUpOnce || !compactLayout)) {
                    adjustMenuValue(op);
                }
            }
        }

        if (coinsCollected == 69) {
            if (mode == 7) {
                int slot = draws;

                if (actionCode == 461) {
                    // The second pick skips origSlot, the index chosen first under actionCode 456.
                    // With origSlot 2, list entries 2 and up are shifted by one.
                    if (slot >= origSlot) {
                        slot++;
                    }

                    // indices from 10 up map to negative slot numbers
                    if (slot >= 10) {
                        // 10 becomes -1 and 11 becomes -2.
                        slot = -slot - 1 + 10;
                        this.slotValues[80] = new byte[11];
                        this.readSlotName(slot, (byte[]) this.slotValues[80]);
                    } else {
                        this.slotValues[80] = this.getRowBytes(slot);
                    }

                    this.altShortBuffer = this.readSlots(slot);
                    return;
                }

                if (actionCode == 456) {
                    if (slot >= 10) {
                        slot = -slot - 1 + 10;

                        this.slotValues[80] = new byte[11];
                        this.readSlotName(slot, (byte[]) this.slotValues[80]);
                    } else {
                        this.slotValues[80] = this.getRowBytes(slot);
                    }

                    this.effectCodes = this.readSlots(slot);
                    return;
                }

                if (mode == 7 && actionCode == 445) {
                    this.slotValues[80] =
                            this.readLine(this.getSlotOperand(this.draws));
                }
                return;
            }

            if (mode == 8) {
                if (actionCode == 480) {

                    // Entry 0 has no stored slot. It shows a fixed line and clears all selections.
                    // Entry k reads slot -k.
                    if (draws == 0) {
                        this.slotValues[80] = readLine(43);

                        for (int idx2 = 0; idx2 < savedSelections.length; ++idx2) {
                            savedSelections[idx2] = 0;
                        }

                        return;
                    }

                    slotValues[80] = new byte[11];
                    readSlotName(-draws, (byte[]) slotValues[80]);
                    savedSelections = readSlots(-draws);
                    applySelections(savedSelections, 0);
                    return;
                }
            } else if (actionCode == 563) {
                return;
            }
        } else if (mode == 5) {
            if (actionCode == 371) {
                this.slotValues[80] = this.readLine(this.getSlotOperand(this.draws));
            } else {
                return;
            }
        } else if (actionCode != 580 && actionCode != 573) {
            if (coinsCollected == 46) {
                if (mode != 1) {
                    return;
                }

                if (actionCode != 155 && actionCode != 165) {
                    if (actionCode == 160) {
                        this.slotValues[32] = this.readLine(90 + this.menuY);
                    } else {
                        if (actionCode != 170) {
                            return;
                        }

                        this.slotValues[32] = this.readLine(itemCosts[this.menuY]);
                    }
                } else {
                    this.slotValues[32] = this.menuY == 1 ? this.readLine(52) : this.readLine(53);
                }
            } else if (coinsCollected == 343) {
                if (mode != 7 || actionCode != 473) {
                    return;
                }

                this.dirtyFlags[actionArg] = 0;
                this.flagsB[actionArg] = 1;

                if (actionArg == 0) {
                    this.activeSlot = this.menuY;
                    slotValues[78] = readLine(iconIds[this.activeSlot]);
                } else {
                    if (actionArg != 1) {
                        return;
                    }

                    this.bonus = this.menuY;
                    // Entries are read 56 apart, so menuY 2 starts at 112.
                    slotValues[79] = readLine(this.readUnsignedBits(this.menuY * 56, this.fieldIds, 524309));
                }
            } else {
                if (mode == 10) {
                    if (actionCode == 597) {
                        this.handleKey(actionArg, op);
                        return;
                    }

                    return;
                }

                if (coinsCollected != 294) {
                    return;
                }

                if (actionArg == 0) {
                    // Sound and music are always switched together.
                    this.audio2.enabled = this.audio2.active = this.menuY == 1;
                } else if (actionArg == 1) {
                    this.doubleTapped = this.menuY == 1;
                } else if (actionArg == 2) {
                    this.hitFlags[0] = GameLoader.setMode(this.menuY);
                }

                this.dirtyFlags[0] = 0;
                this.flagsB[0] = 1;
                this.slotValues[58] = this.audio2.enabled ? this.readLine(52) : this.readLine(53);
                this.slotValues[59] = this.doubleTapped ? this.readLine(52) : this.readLine(53);
                this.slotValues[78] = GameLoader.mode == 1 ? this.readLine(91) : this.readLine(90);
            }
        } else {
            this.loadTileEntry(this.menuMode, this.draws);
        }

    }

    /**
     * Applies the select action to the current screen. selected comes from computeOffset and picks
     * among a screen's options.
     */
    private void handleCommand() {
        int selected = computeOffset();

        if (coinsCollected == 145) {
            byte[] listVal = (byte[]) slotValues[55];
            byte[] strVal = (byte[]) slotValues[56];
            int last = 0;

            if (listVal != null) {
                last = listVal.length - 1;
            }

            if (cursorX == last + 1) {
                // Erase key. When the last position 9 holds a character, it is cleared in place.
                // Otherwise the cursor moves back one position, never below 0, and that character
                // is cleared.
                if (strVal[cursorY] != 0 && cursorY == 9) {
                    strVal[cursorY] = 0;
                } else {
                    --cursorY;

                    if (cursorY < 0) {
                        cursorY = 0;
                    }
                }

                if (strVal != null) {
                    strVal[cursorY] = 0;
                }
            } else if (cursorX == -2) {

                if (mode == 8) {
                    if (actionCode == 517) {

                        // A name with no letters is not saved and leads to state 522.
                        if (containsLetters(strVal, 0, strVal.length)) {
                            // strip trailing spaces and zero bytes
                            for (int pos = strVal.length - 1; pos >= 0 && (strVal[pos] == 32 || strVal[pos] == 0); --pos) {
                                strVal[pos] = 0;
                            }

                            writeSlotName(auxCJ, strVal);
                            changeState(8, 527);
                        } else {
                            changeState(8, 522);
                        }

                    } else if (actionCode == 568) {

                        if (containsLetters(strVal, 0, strVal.length)) {
                            changeState(8, 573);
                        } else {
                            changeState(8, 522);
                        }

                    }
                }
            } else if (listVal != null) {
                // Typing stores the character and advances the cursor. The cursor stops at 9, so
                // further typing overwrites the last character.
                strVal[cursorY] = listVal[cursorX];
                ++cursorY;

                if (cursorY > 9) {
                    cursorY = 9;
                }
            }

            // Under 517 the name is written to the slot after every key, not only on confirm.
            if (actionCode == 517) {
                writeSlotName(auxCJ, strVal);
                return;
            }

            if (actionCode == 568) {
                writeSlotData(auxCJ, strVal);
            }
            return;
        }

        if (coinsCollected == 371) {
            if ((assets.inputFlags & GameLoader.keyMaskB) > 0) {

                // One key moves to the next entry, input bit 64 to the previous one, and the other
                // steps through the entry's children. Stepping past the last child moves to the
                // next entry.
                ++draws;
                actionArg = 0;
            } else if ((assets.inputFlags & 64) > 0) {

                --draws;
                actionArg = 0;
            } else if ((assets.inputFlags & GameLoader.keyMaskA) > 0) {

                actionArg = actionArg + 1;

                if (actionArg >= countFlaggedChildren(actionCode)) {
                    ++draws;
                    actionArg = 0;
                }
            }

            // Moving before the first entry leaves the list. hasBonus is true only for the
            // duration of processNextEvent.
            if (draws < 0) {
                hasBonus = true;
                processNextEvent();
                hasBonus = false;
                return;
            }

            if (draws >= charSpacing) {
                // auxCJ holds a negative slot number. If it lies beyond the auxCL slots counted so
                // far, the count grows by one.
                if (mode == 8 && actionCode == 580 && -auxCJ > auxCL) {
                    ++auxCL;
                    draws = -auxCJ;
                    commitPosition();
                }

                changeState(failAction, failTarget);
                return;
            }

            slotValues[31] =
                    readLine(activeChoices[draws]);

            loadTileEntry(menuMode, draws);

            return;
        }

        if (mode == 7) {
            if (actionCode == 456) {
                // origSlot keeps the list index of the first pick so the 461 list can skip it.
                dataIndex = origSlot = draws;

                if (dataIndex >= 10) {
                    dataIndex = -dataIndex - 1 + 10;
                }

                effectCodes = readSlots(dataIndex);
            } else if (actionCode == 461) {

                // Same skip as in adjustOption: indices at or after origSlot move up by one before
                // the mapping of 10 and up to negative slots.
                col = draws + (draws >= origSlot ? 1 : 0);

                if (col >= 10) {
                    col = -col - 1 + 10;
                }

                altShortBuffer = readSlots(col);

                boardWidth = 0;
                anchorX = 0;
            } else if (actionCode == 473) {

                paused2 = false;

                if ((assets.inputFlags & GameLoader.keyMaskB) > 0) {
                    paused2 = true;
                } else if ((assets.inputFlags & GameLoader.keyMaskA) > 0) {
                    if (actionArg == 0) {
                        selectSlot(++actionArg);
                    } else {
                        paused2 = true;
                    }
                }

                if (paused2) {
                    anchorX = activeSlot;
                    boardWidth = bonus;
                    processNextEvent();
                }
            } else if (actionCode == 445) {
                // draws must be 0 to 3 here, the size of rowOffsets.
                focus = rowOffsets[draws];
            }

            if (selected == 471) {
                gridOffset = 1;
                return;
            }
        } else if (mode == 5) {
            if (actionCode == 361) {
                clearIconSlot();
                auxCd = 0;
                return;
            }

            if (actionCode == 389) {
                if (selected != 408) {
                    selectSlot(++actionArg);
                    return;
                }

                if (auxCK > 0) {
                    generate(auxCd);
                    return;
                }

                finishLink();

                if (auxBm >= auxBn) {
                    resetLinks();
                    return;
                }
            } else {
                if (actionCode == 371) {
                    auxCd = auxCJ;
                    auxBG = draws;

                    auxBD = readSlotType(auxBG);
                    auxBE = readSlotCount(auxBG);
                    auxBF = auxBD;
                    return;
                }

                if (actionCode == 343) {
                    if (selected == 348) {
                        updateState(2);
                        refreshCursor();
                        processNextEvent();
                        return;
                    }
                } else if (actionCode == 382) {
                    if (selected == 385) {
                        setSlotKind(auxCd < 0 ? auxCd : auxCJ, 0);
                        return;
                    }

                    if (selected == 387) {
                        setSlotKind(auxCd < 0 ? auxCd : auxCJ, 1);
                        return;
                    }
                }
            }
        } else if (mode == 1) {
            if (actionCode == 155) {
                audio2.enabled = audio2.active = menuY == 1;
                processNextEvent();
                return;
            }

            if (actionCode == 165) {
                doubleTapped = menuY == 1;
                vibrate();
                processNextEvent();
                return;
            }

            if (actionCode == 170) {
                cursorLine = menuY;
                loadTileData(cursorLine);
                selectLevel(cursorLine);
                processNextEvent();
                return;
            }

            if (actionCode == 160) {
                hitFlags[0] = GameLoader.setMode(menuY);
                processNextEvent();
                return;
            }

            if (actionCode == 44 && selected == 63) {
                // Failures to open the link are ignored and leave the menu state unchanged.
                try {
                    assets.openUrl(assets.getGameUrl(cursorLine));
                    return;
                } catch (Exception ex) {
                    return;
                }
            }

            if (actionCode == 74) {
                if (selected == 77) {
                    audio2.stopAll();
                    changeState(8, 587);
                    gridOffset = 0;
                }

                // recordDirty is cleared by any other choice on this screen.
                recordDirty = selected == 77;
                return;
            }

            if (actionCode == 88) {
                if (selected == 91) {
                    gridOffset = 1;
                    autoPlay = true;
                    holdFire = true;
                    active = true;

                    byteTables[33] = readLine(iconIds[0]);
                    byteTables[34] = readLine(18);

                    slotValues[51] = expandTemplate(50);
                    dataIndex = auxCd;

                    // An auxCd of 0 is stored as dataIndex -1.
                    if (auxCd == 0) {
                        dataIndex = -1;
                    }

                    col = 0;
                    stateValues[229] = 1;
                    hitFlags[0] = GameLoader.mode == 0;
                    return;
                }
            } else if (actionCode == 121 && selected == 126) {
                resetDepth();
                return;
            }
        } else if (mode == 8) {
            if (actionCode == 542) {
                if (selected == 561) {
                    if (auxCK > 0) {
                        generate(auxCJ);
                        return;
                    }

                    changeState(8, 573);
                    return;
                }

                selectSlot(++actionArg);
                return;
            }

            if (actionCode == 480) {
                // Slot numbers are negative: list entry k edits slot -k, and entry 0 creates a new
                // slot.
                auxCJ = -draws;

                // saveBytes is null for a new slot and holds a copy of the stored bytes for an
                // existing one. Option 513 of 508 writes that copy back.
                saveBytes = null;
                expected = new int[7];

                if (draws == 0) {
                    // At most three slots are kept. When three or more are used, auxCL is capped
                    // at 3 and no new slot is made.
                    if (auxCL >= 3) {
                        auxCJ = -auxCL;
                        auxCL = 3;

                        for (int idx = 0; idx < savedSelections.length; ++idx) {
                            savedSelections[idx] = 0;
                        }

                        cardDeck.images = null;
                        changeState(8, 485);
                        return;
                    }

                    if (auxCL + 1 <= 3) {
                        auxCJ = -(auxCL + 1);
                        clearSlot(auxCJ);
                        loadLevel(auxCJ);

                        // A new slot starts with all seven stats at 1, which is also their floor,
                        // and a pool of 300 points.
                        for (int idx = 0; idx < 7; ++idx) {
                            expected[idx] = 1;
                            setSlotByte(auxCJ, idx + 26, 1);
                        }

                        auxCK = 300;
                        isLocked = false;
                    }
                } else {
                    saveBytes = new byte[53];
                    auxCM = auxCJ;
                    readSlot(auxCM, saveBytes);

                    // For an existing slot the current values become the floors, so points already
                    // placed cannot be taken back.
                    for (int idx = 0; idx < 7; ++idx) {
                        expected[idx] = getSlotByte(auxCJ, idx + 26);
                    }
                }

                // When gridOffset is 0, choosing an existing slot goes straight to state 382.
                // Otherwise the flow continues to name entry at 517.
                if (gridOffset == 0 && draws > 0) {
                    dataIndex = auxCJ;
                    changeState(5, 382);
                    return;
                }

                changeState(8, 517);
                return;
            }

            if (actionCode == 503) {
                auxCJ = draws;
                return;
            }

            if (actionCode == 494) {
                --auxCL;
                cardDeck.images = null;

                // shift the following slots down by one
                if (auxCJ < 2) {
                    // Deleting slot -(auxCJ + 1) moves each later slot up by one. With auxCJ 0,
                    // slot -2 is copied to -1 and -3 to -2. Index 2 is the last, so nothing
                    // follows it.
                    for (int idx = auxCJ + 1; idx < 3; ++idx) {
                        byte[] byteArr = new byte[53];
                        readSlot(-(idx + 1), byteArr);
                        writeSlot(-idx, byteArr);
                    }
                }

                // auxCd holds a negative slot number. If it names the deleted slot, the icon slot
                // is cleared too.
                if (Math.abs(auxCd) - 1 == auxCJ) {
                    clearIconSlot();
                }

                draws = 0;
                auxCJ = 0;
                changeState(8, 480);
                return;
            }

            if (actionCode == 527) {
                setSlotFlag(auxCJ, actionArg);
                return;
            }

            if (actionCode == 563) {
                setSlotLevel(auxCJ, draws);
                return;
            }

            if (actionCode == 508 && selected == 513) {
                if (saveBytes != null) {
                    writeSlot(auxCM, saveBytes);
                    return;
                }

                // Without a copy to restore, lastTotal keeps the old list length and the list is
                // cut to the auxCL slots.
                lastTotal = charSpacing;
                charSpacing = auxCL;
                auxCJ = 0;
                draws = 0;
                return;
            }
        } else if (mode == 10) {
            if (actionCode == 597) {
                handleKey(actionArg, 8);
                return;
            }
        } else if (mode == 0) {
            if (actionCode == 32) {
                audio2.enabled = audio2.active = actionArg != 0;
                return;
            }

            if (actionCode == 0) {
                cursorLine = actionArg;
                selectLevel(cursorLine);
                return;
            }
        } else if (mode == 6) {
            if (actionCode == 415) {
                if (achievements[3]) {
                    changeState(6, 430);
                    return;
                }

                confirm = true;
                changeState(6, 420);
                return;
            }
        } else if (mode == 3) {
            if (actionCode == 273) {
                if (coinsCollected == 294) {
                    if (selected == 276) {
                        audio2.enabled = audio2.active = !audio2.enabled;
                    } else if (selected == 278) {
                        doubleTapped = !doubleTapped;
                    } else if (selected == 280) {
                        hitFlags[0] = GameLoader.setMode(GameLoader.mode == 0 ? 1 : 0);
                    }

                    dirtyFlags[0] = 0;
                    flagsB[0] = 1;

                    slotValues[58] = audio2.enabled ? readLine(52) : readLine(53);
                    slotValues[59] = doubleTapped ? readLine(52) : readLine(53);
                    slotValues[78] = GameLoader.mode == 1 ? readLine(91) : readLine(90);
                    return;
                }
            } else if (actionCode == 264 && autoPlay && auxBm < 3) {
                blinkTick = 0;

                for (int idx = 0; idx < 2; ++idx) {
                    eventFlags[idx] = false;
                }

                for (int idx = 0; idx < 7; ++idx) {
                    achievements[idx] = false;
                }

                for (int idx = 0; idx < auxCp; ++idx) {
                    hitFlags[idx] = false;
                }

                dirtyRecord = false;
                return;
            }
        } else if (mode == 3) {
            if (actionCode == 273 && coinsCollected == 294) {
                if (selected == 276) {
                    audio2.enabled = audio2.active = !audio2.enabled;
                } else if (selected == 278) {
                    doubleTapped = !doubleTapped;
                } else if (selected == 280) {
                    hitFlags[0] = GameLoader.setMode(menuY);
                }

                dirtyFlags[0] = 0;
                flagsB[0] = 1;
                slotValues[58] = audio2.enabled ? readLine(52) : readLine(53);
                slotValues[59] = doubleTapped ? readLine(52) : readLine(53);
                slotValues[78] = GameLoader.mode == 1 ? readLine(91) : readLine(90);
                return;
            }
        } else if (mode == 2 && actionCode == 237) {
            paused = true;
        }
    }


}
