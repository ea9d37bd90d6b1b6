import java.util.Random;
import javax.microedition.lcdui.Image;

/**
 * Drives the menu and screen state machine. It keeps a back history of packed (mode, code, arg)
 * entries in aboutLines and reads item layouts from the packed words in menuTable.
 */
public final class LinkChecker
{

    private static int keyCodes[] = {
        GameLoader.keyStar, GameLoader.keyPound, GameLoader.key2, GameLoader.key0, GameLoader.key0, GameLoader.key9
    };

    private int stateCounter = 0;
    private GameLoader assets;
    private boolean paused;
    private boolean actionPending;
    private boolean isLocked;
    private boolean paused2;
    private boolean toggled;
    private boolean finished2;
    private boolean ready;
    private int driftCounter;
    private Image background;
    public boolean visible = false;
    private boolean doubleTapped;
    private boolean slotFlags[];
    private int coinTotal;
    private int baseValue;
    private int frameCounter;
    private int bestScore2;
    private int cursor;
    private int selectedIndex = -1;
    private int width;
    private int height;
    private int step;
    private int count2;
    private Image images[];
    private Image overlay;
    private Sprite sprite;
    private int dataIndex;
    private int posX;
    private int posY;
    private int phase;
    private int boardWidth;
    private int bonus;
    private int pair[] = new int[2];
    private int anchorX;
    private int activeSlot;
    private boolean loaded = false;
    private GameScreen audio2;
    private int tick = 0;
    private int speed = 1;
    private long startTime;
    private int stateValues[];
    private int buffer[] = new int[12];
    private int total;
    private int fieldIds[];
    private int values[];
    private int pairValues[] = new int[2];
    private int inputCounts[] = new int[2];
    private int pending = -1;
    private static int interval = 2000;
    private static int threshold = 5130;
    private static int sharedPair[] = new int[2];
    private Image pairImages[] = new Image[2];
    private boolean dirtyFlag = false;
    private boolean inGame = false;
    private boolean confirm;
    private int fillCount;
    private int sideScores[] = new int[2];
    private int sideTotals[] = new int[2];
    private boolean sideFlags[] = new boolean[2];
    private Sprite menuFont;
    private boolean leftLocked;
    private boolean choiceMade;
    private int flashTimer;
    private long lastTick;
    private int activeItem = -1;
    private int activeCount = 0;
    private static Random ran;
    private static Sprite activeFont;
    private long animStartTime;
    private boolean inHandler = false;
    private boolean reentrant = false;
    private int menuTable[];
    private int aboutLines[];
    private int eventCount;
    private boolean frameDirty;
    private int mode;
    private int actionCode;
    private int actionArg;
    private int menuY;
    private int count;
    private int itemHeight;
    private int itemGap;
    private int charSpacing;
    private int lastTotal;
    private boolean busy;
    private Object slotValues[];
    private int itemTotal;
    private int previousItemTotal;
    private int draws;
    private int dirtyFlags[];
    private int flagsB[];
    private int indexCursor;
    private byte textBuffer[];
    private int optionLabelIds[] = {186, 187, 188, 189, 190, 191, 192, 193, 194, 195, 196};
    private int firstGroupSize = 5;
    private int secondGroupSize = 5;
    private int playMode;
    private int recordIndex;
    private int limit;
    private int activeSlot2;
    private boolean audioEnabled;
    private Object cache[];
    private boolean achievements[];
    private int scoreSlot;
    private boolean dirtyRecord;
    private static final byte byteTable[];
    private boolean hitFlags[];
    private byte byteTables[][];
    private short effectCodes[] = new short[10];
    private short altShortBuffer[] = new short[10];
    public boolean dirty;
    private long lastPressTime;
    private int finalScore;
    private boolean autoPlay = false;
    private int bonusCount = 0;
    private int currentSlot;
    private int extraItems;
    private Object holder;
    private short savedSelections[] = new short[10];
    private static int itemCosts[];
    private int cursorLine = 0;
    private static int iconIds[];
    private int choiceListA[];
    private int choiceListB[];
    private int activeChoices[];
    private int failTarget;
    private int failAction;
    private int menuMode;
    private boolean hasBonus;
    private int codeA;
    private int codeB;
    private long keyTimestamp;

    // Pushes the current state onto the history stack, packed as mode << 20 | code << 10 | arg.
    private void recordEvent(int i, int j)
    {
        inHandler = true;
        // Entries are pushed only on a forward move. processNextEvent sets reentrant first, so
        // going back never re-pushes the state being left.
        if(!reentrant)
        {
            int k = actionArg;
            int l = j;
            int i1 = i;
            LinkChecker linkChecker = this;
            int j1 = 50;
            // The stack holds at most 50 entries. Further pushes are dropped silently, so the
            // oldest history survives and the newest is lost.
            if(eventCount < j1)
            {
                // Each field gets 10 bits, so mode, code and arg must each stay below 1024 or they
                // spill into the next field. For example, mode 5, code 371, arg 2 packs to 5242880
                // + 379904 + 2 = 5622786.
                linkChecker.aboutLines[linkChecker.eventCount] = (i1 << 20) | (l << 10) | k;
                ++linkChecker.eventCount;
            }
            return;
        }
        // When going back out of mode 3 or 10, the time spent there since lastClock (set on entry
        // to those modes) is added to GameLoader.startTime.
        if(i == 3 || i == 10)
        {
            GameLoader.startTime += System.currentTimeMillis() - GameLoader.lastClock;
            dirtyFlag = true;
            return;
        }
        if(j == 160)
            activeFont = null;
    }

    /**
     * Receives the mode being left. Mode 9 drops the background and unloads resource 12, which
     * enterState(9) loaded.
     */
    private void releaseIcon(int id)
    {
        switch(id)
        {
        default:
            break;

        case 9:
            background = null;
            assets.unloadResource(12);
            break;

        case 6:
            break;
        }
    }

    /**
     * Runs only when the mode actually changes. It runs before mode and actionCode are updated, so
     * those fields still hold the state being left.
     */
    private void enterState(int state)
    {
        if (state == 6)
        {
            activeCount = 0;
            activeItem = -1;
            inputCounts[0] = 0;
            inputCounts[1] = 0;
            assets.inputFlags = 0;
            GameLoader.initSlots();
            return;
        }
        if (state == 9)
        {
            confirm = false;
            clearPendingState();
            activeItem = -1;
            activeCount = 0;
            // Order kept as written: 6 is signalled before 3.
            onStateChange(6);
            onStateChange(3);
            GameLoader gameloader = assets;
            int i = 12;
            background = (Image)gameloader.getResource(i);
            if (playMode == 0)
            {
                if (!dirtyRecord)
                    selectVariant(0);
                else
                    selectVariant(1);

                int recordState;
                // A record state of 0 or 2 leads to phase 5; any other value leads to phase 6.
                if ((recordState = readRecordB(activeSlot2, recordIndex)) != 0 && recordState != 2)
                {
                    setNextPhase(6);
                    return;
                }
                setNextPhase(5);
                return;
            }
            // A playMode other than 0 or 1 without autoPlay sets no next phase here.
            if (playMode == 1 || autoPlay)
            {
                resetMatch();
                bonusCount = 0;
                setNextPhase(6);
                return;
            }
        }
        else
        if (state == 1)
        {
            audio2.reset();
            LinkChecker linkchecker = this;
            // Resources are released and a collection is requested before loading resource 42, so
            // the load can use the freed heap.
            releaseResources();
            System.gc();
            linkchecker.assets.loadResource(42);
            return;
        }
        else
        if (state == 5)
        {
            activeItem = -1;
            activeCount = 0;
            if (itemGap != 573)
            {
                initStage();
            }
            confirm = false;
            return;
        }
        else
        if (state == 8)
            initStage();
    }

    /**
     * i is the new mode and j the new action code; j is also an index into menuTable. The previous
     * mode and code survive in itemHeight and itemGap, which later checks compare against. The
     * field updates below must stay in this order.
     */
    private void changeState(int i, int j)
    {
        GameLoader loader = assets;
        // Input state is cleared on every transition, so the new screen starts with no keys or
        // input flags set.
        assets.inputFlags = 0;
        loader.inputFlags = 0;
        if(mode == 1 && (actionCode == 74 || actionCode == 44))
            resetCounter();
        background = null;
        if(i == 0)
        {
            busy = false;
            if(j != 18)
                background = (Image)assets.getResource(11);
        }
        dirty = false;
        if(!inHandler)
        {
            // The old mode is released and recorded before enterState and before mode and
            // actionCode are overwritten. Moving these calls below line 295 would push the new
            // state instead of the old one.
            if(mode != i)
                releaseIcon(mode);
            recordEvent(mode, actionCode);
        }
        if(mode != i)
            enterState(i);
        if(!busy)
        {
            int field = getSignedField(j);
            beginAction(field);
        }
        itemHeight = mode;
        itemGap = actionCode;
        mode = i;
        actionCode = j;
        frameDirty = true;
        actionArg = 0;
        menuY = 0;
        // These two slots are cleared on every transition; only code 336 in mode 5 fills slot 72
        // again.
        slotValues[72] = null;
        slotValues[73] = null;
        if(i == 2)
        {
            if(j == 237)
            {
                audio2.reset();
                animStartTime = GameLoader.elapsedMillis();
                background = (Image)assets.getResource(10);
                paused = false;
                if(itemHeight != 0)
                    clearPendingState();
            }
        } else
        if(i == 1)
        {
            choiceMade = false;
            leftLocked = false;
            if(itemHeight == 5)
                loadResources();
            activeItem = -1;
            activeCount = 0;
            if(actionCode == 232)
            {
                keyTimestamp = System.currentTimeMillis();
            } else
            if(actionCode == 227 || actionCode == 135 || actionCode == 140 || actionCode == 130 || actionCode == 145 || actionCode == 150 || actionCode == 175 || actionCode == 121)
                hitFlags[0] = GameLoader.mode == 0;
            else
            if(actionCode == 69)
                slotValues[31] = readLine(54);
            autoPlay = false;
            stateValues[229] = 0;
            if(j == 44)
            {
                actionArg = assets.isDemoMode() ? 1 : 0;
                resetCounter();
                actionPending = true;
                if(itemGap == 74)
                    reentrant = true;
            } else
            if(j == 170)
            {
                count = 5;
                menuY = cursorLine;
                slotValues[32] = readLine(itemCosts[menuY]);
            } else
            if(j == 155)
            {
                count = 2;
                menuY = audio2.enabled ? 1 : 0;
                slotValues[32] = audio2.enabled ? readLine(52) : readLine(53);
            } else
            if(j == 160)
            {
                count = 2;
                menuY = GameLoader.mode;
                slotValues[32] = readLine(90 + menuY);
            } else
            if(j == 165)
            {
                count = 2;
                menuY = doubleTapped ? 1 : 0;
                slotValues[32] = doubleTapped ? readLine(52) : readLine(53);
            } else
            if(j == 74)
            {
                playMode = -1;
                if(itemGap == 336)
                    reentrant = true;
            } else
            if(j == 135)
            {
                slotValues[52] = expandTemplate(49);
            } else
            if(j == 130)
            {
                slotValues[52] = expandTemplate(48);
            }
        } else
        if(mode == 3)
        {
            GameLoader.lastClock = System.currentTimeMillis();
            GameLoader.resetSlots(false);
            if(j == 300)
            {
                slotValues[52] = expandTemplate(49);
            } else
            if(j == 295)
            {
                slotValues[52] = expandTemplate(48);
            } else
            if(actionCode == 273)
            {
                // The current sound, doubleTapped and global mode are saved here. processNextEvent
                // restores them when this screen is left with input flag 0x40.
                finished2 = audio2.enabled || audio2.active;
                ready = doubleTapped;
                driftCounter = GameLoader.mode;
            } else
            if(actionCode == 242 && !autoPlay)
            {
                byteTables[33] = readLine(iconIds[anchorX]);
                byteTables[34] = readLine(readUnsignedBits(boardWidth * 56, fieldIds, 0x80015));
                slotValues[51] = expandTemplate(50);
            }
        } else
        if(i == 8)
        {
            choiceMade = false;
            leftLocked = false;
            if(actionCode == 587)
            {
                setNextPhase(4);
            } else
            if(j == 542)
            {
                slotValues[39] = "".getBytes();
                if(!isLocked)
                    generate(currentSlot);
            } else
            if(j == 517)
            {
                codeA = 79;
                codeB = 261;
                slotValues[56] = new byte[11];
                readSlotName(currentSlot, (byte[])slotValues[56]);
            } else
            if(j == 568)
            {
                codeA = 83;
                codeB = 261;
                slotValues[56] = new byte[11];
                readSlotData(currentSlot, (byte[])slotValues[56]);
            } else
            if(j == 527)
            {
                actionArg = getSlotFlag(currentSlot);
            } else
            if(j == 563)
            {
                draws = getSlotLevel(currentSlot);
            }
        } else
        if(i == 7)
        {
            if(j == 473)
            {
                activeSlot = anchorX;
                bonus = boardWidth;
                slotValues[78] = readLine(iconIds[anchorX]);
                slotValues[79] = readLine(readUnsignedBits(boardWidth * 56, fieldIds, 0x80015));
            } else
            if(j == 445)
            {
                slotValues[29] = readLine(249);
                slotValues[80] = readLine(getSlotOperand(1));
                draws = 1;
                actionArg = 1;
            } else
            if(actionCode == 456)
            {
                effectCodes = readSlots(0);
                slotValues[29] = readLine(249);
            } else
            if(actionCode == 461)
            {
                if(dataIndex == 0)
                    altShortBuffer = readSlots(1);
                else
                    altShortBuffer = readSlots(0);
                slotValues[29] = readLine(249);
            } else
            if(actionCode == 440)
            {
                slotValues[31] = readLine(54);
            }
            if(j == 466)
                refreshDisplay();
        } else
        if(i == 10)
        {
            GameLoader.lastClock = System.currentTimeMillis();
            GameLoader.resetSlots(false);
            if(j == 597)
                refreshLabels();
        } else
        if(i == 6)
        {
            dirty = true;
            if(j == 435)
            {
                activeItem = -1;
                activeCount = 0;
                lastPressTime = System.currentTimeMillis();
                choiceMade = false;
                leftLocked = false;
                confirm = false;
            } else
            if(j != 430 && j != 415)
            {
                if(j == 420 && confirm)
                {
                    switchSide(0);
                    confirm = false;
                } else
                if(j == 425 && confirm)
                {
                    switchSide(1);
                    confirm = false;
                }
            } else
            {
                // On first entry (confirm false), or whenever 415 is the new or previous code, the
                // game state is reset. After the reset confirm is set, so a repeat entry to 430
                // skips the reset.
                if(!confirm || j == 415 || itemGap == 415)
                {
                    resetState();
                    if(autoPlay)
                        startLevel();
                    activeItem = -1;
                    if(autoPlay)
                        flashTimer = 0;
                    else
                        flashTimer = 4;
                    fillCount = 0;
                    lastTick = System.currentTimeMillis();
                    dirtyFlag = true;
                    inGame = true;
                    choiceMade = false;
                    leftLocked = false;
                    if(j == 415 && !achievements[3])
                    {
                        refreshDisplay();
                    } else
                    if(j == 415 && achievements[3])
                    {
                        // The nested call still sees inHandler set, so it pushes no history entry.
                        // The early return skips the rest of this outer call.
                        changeState(6, 430);
                        return;
                    }
                }
                confirm = true;
            }
        } else
        if(i == 5)
        {
            choiceMade = false;
            leftLocked = false;
            if(actionCode == 361)
            {
                byteTables[5] = new byte[11];
                readSlotName(scoreSlot, byteTables[5]);
                count2 = 0;
                // Tier from the final score. For example, 80000 gives 3 and 29999 gives 0. The
                // tier offsets both the line id (286 + tier) and the template id (106 + tier).
                if(finalScore >= 100000)
                    count2 = 5;
                else
                if(finalScore >= 90000)
                    count2 = 4;
                else
                if(finalScore >= 75000)
                    count2 = 3;
                else
                if(finalScore >= 55000)
                    count2 = 2;
                else
                if(finalScore >= 30000)
                    count2 = 1;
                slotValues[60] = readLine(292);
                slotValues[61] = readLine(282);
                slotValues[62] = readLine(293);
                slotValues[54] = readLine(286 + count2);
                slotValues[59] = padTwoDigits(finalScore);
                slotValues[53] = null;
                slotValues[53] = expandTemplate(106 + count2);
            } else
            if(j == 366)
            {
                slotValues[63] = readLine(245);
                slotValues[64] = readLine(246);
                slotValues[65] = readLine(247);
                slotValues[67] = readLine(244);
                slotValues[58] = padTwoDigits(coinTotal);
                slotValues[59] = padTwoDigits(frameCounter);
                slotValues[60] = padTwoDigits(bestScore2);
                slotValues[53] = null;
                slotValues[53] = buildStatsText();
            } else
            if(j == 371)
            {
                slotValues[29] = readLine(249);
                slotValues[80] = readLine(getSlotOperand(1));
                draws = 1;
                actionArg = 1;
            } else
            if(j == 336)
            {
                if(audioEnabled)
                {
                    setFlagBit(339, false);
                    // actionArg was reset to 0 above, so this selects slot 1.
                    selectSlot(++actionArg);
                } else
                {
                    setFlagBit(339, true);
                }
                byte abyte5[] = readLine(282);
                byte abyte6[] = padTwoDigits(finalScore);
                slotValues[72] = concat(abyte5, abyte6);
                slotValues[73] = null;
                resetCounter();
            } else
            if(j == 389)
            {
                actionArg = 7;
                slotValues[39] = "".getBytes();
                actionArg++;
            }
        }
        lastTotal = charSpacing;
        charSpacing = getItemCount(actionCode);
        indexCursor = 0;
        // Both per-item arrays are reallocated to the new item count on every transition, with
        // flagsB starting at 1.
        dirtyFlags = new int[charSpacing];
        flagsB = new int[charSpacing];
        for(int k = 0; k < charSpacing; k++)
        {
            dirtyFlags[k] = 0;
            flagsB[k] = 1;
        }
        previousItemTotal = itemTotal;
        itemTotal = getItemCount(actionCode);
        if(i == 7)
        {
            if(actionCode != 456 && actionCode != 461)
            {
                if(j == 466 && itemGap == 473)
                {
                    actionArg = 1;
                    draws = 1;
                }
            } else
            {
                previousItemTotal = itemTotal;
                // The default is 5 + 5 + extraItems; code 461 shows one item fewer.
                itemTotal = firstGroupSize + secondGroupSize + extraItems;
                draws = 0;
                if(actionCode == 461)
                    itemTotal--;
                if(actionCode == 461 && dataIndex == 0)
                    slotValues[80] = slotLabel(1);
                else
                    slotValues[80] = slotLabel(0);
                slotValues[29] = readLine(249);
            }
        } else
        if(i == 8)
        {
            if(actionCode == 480)
            {
                previousItemTotal = itemTotal;
                itemTotal = extraItems + 1;
                slotValues[80] = readLine(249);
                draws = 0;
                if(draws == 0)
                {
                    slotValues[80] = readLine(43);
                } else
                {
                    slotValues[80] = new byte[11];
                    readSlotName(-draws, (byte[])slotValues[80]);
                }
                slotValues[29] = readLine(249);
            } else
            if(j == 503)
            {
                previousItemTotal = itemTotal;
                itemTotal = extraItems;
                slotValues[29] = readLine(285);
                slotValues[80] = new byte[11];
                readSlotName(-(draws + 1), (byte[])slotValues[80]);
                savedSelections = readSlots(-(draws + 1));
                applySelections(savedSelections, 0);
            } else
            if(j == 563)
            {
                previousItemTotal = itemTotal;
                itemTotal = firstGroupSize + secondGroupSize;
                slotValues[31] = readLine(optionLabelIds[draws]);
            } else
            if(j == 573)
            {
                menuMode = 0;
                itemTotal = 3;
                // A fresh entry starts on the first choice. Going back, or having a bonus, starts
                // on the last one: index 2 here and index 4 for code 580.
                if(!reentrant && !hasBonus)
                    draws = 0;
                else
                    draws = itemTotal - 1;
                activeChoices = choiceListA;
                failAction = 8;
                failTarget = 580;
                slotValues[31] = readLine(activeChoices[draws]);
            } else
            if(j == 580)
            {
                menuMode = 1;
                itemTotal = 5;
                if(!reentrant && !hasBonus)
                    draws = 0;
                else
                    draws = itemTotal - 1;
                actionArg = 0;
                activeChoices = choiceListB;
                if(playMode == 0)
                {
                    dataIndex = currentSlot;
                    failAction = 5;
                    failTarget = 382;
                } else
                {
                    failAction = 1;
                    failTarget = 74;
                }
                slotValues[31] = readLine(activeChoices[draws]);
            } else
            if(j == 542 || j == 389)
            {
                actionArg = 8;
                slotValues[39] = "".getBytes();
            }
        }
        int fieldC;
        if((fieldC = getFieldC(j)) == 511)
            fieldC = -1;
        enterState2(fieldC);
        selectSlot(actionArg);
        // Codes 420, 425 and 382 pass straight on to 430 and 371. Because inHandler is still set,
        // the intermediate state is never pushed onto the history.
        if(i == 6 && (j == 420 || j == 425))
            changeState(mode, 430);
        if(i == 5 && j == 382)
            changeState(5, 371);
        // Both flags are cleared only at the very end, after any nested changeState calls have
        // run.
        reentrant = false;
        inHandler = false;
        System.gc();
    }

    // Pops the last recorded state and returns to it.
    private void processNextEvent()
    {
        LinkChecker linkchecker = this;
        reentrant = true;
        if(linkchecker.mode == 3 && linkchecker.actionCode == 273 && (linkchecker.assets.inputFlags & 0x40) > 0)
        {
            // Sound and music are both set from the single saved flag, even if only one of them
            // was on before.
            linkchecker.audio2.enabled = linkchecker.audio2.active = linkchecker.finished2;
            linkchecker.doubleTapped = linkchecker.ready;
            GameLoader.setMode(linkchecker.driftCounter);
        }
        LinkChecker linkchecker1 = this;
        int i1 = -1;
        // On an empty stack i1 stays -1, which decodes to 1023 in all three fields.
        if(linkchecker1.eventCount > 0)
        {
            i1 = linkchecker1.aboutLines[linkchecker1.eventCount - 1];
            linkchecker1.eventCount--;
        }
        int packed = i1;
        int prevMode = (i1 & 0x3ff00000) >>> 20;
        int prevCode = (packed & 0xffc00) >>> 10;
        int prevArg = packed & 0x3ff;
        if(actionCode == 473 && paused2)
        {
            prevArg = 1;
            paused2 = false;
        }
        // Backing out of code 202 in mode 1 goes to code 44 instead of the popped entry. Because
        // reentrant is cleared, the screen being left is pushed.
        if(mode == 1 && actionCode == 202)
        {
            reentrant = false;
            changeState(1, 44);
        } else
        {
            changeState(prevMode, prevCode);
        }
        // changeState selected its own default slot; this restores the slot saved with the history
        // entry.
        selectSlot(prevArg);
    }

    /**
     * The item count sits in bits 12-21 of the menu header word, giving a range of 0 to 1023. For
     * example, a header of 0x5000 gives 5.
     */
    private int getItemCount(int i)
    {
        return (menuTable[i] & 0x3ff000) >>> 12;
    }

    private int countFlaggedChildren(int index)
    {
        int itemCount = getItemCount(index);
        int result = 0;
        for (int i = 0; i < itemCount; i++)
        {
            if (isChildFlagged(index, i))
                result++;
        }
        return result;
    }

    /**
     * Child entries start three words after the header and take two words each, so child 2 of
     * index 100 is at 107. Bit 31 of the first word is the flag.
     */
    private boolean isChildFlagged(int index, int child)
    {
        if ((menuTable[index + 3 + (child << 1)] & 0x80000000) != 0) return true;
        return false;
    }

    private void setFlagBit(int index, boolean value)
    {
        // Only bit 31 is replaced; the other 31 bits are kept as they are.
        menuTable[index] = menuTable[index] & 0x7fffffff | (value ? Integer.MIN_VALUE : 0);
    }

    /**
     * Index of the current child's first word, using the same layout as isChildFlagged: actionCode
     * + 3 + 2 * actionArg.
     */
    private int computeOffset()
    {
        return actionCode + (actionArg << 1) + 3;
    }

    // Bits 20-29 hold the magnitude, bit 30 the sign (clear means negative).
    private int getSignedCount(int index, int child)
    {
        // For example, 0x40500000 gives 5 and 0x00500000 gives -5. A magnitude of 0 yields 0
        // whatever the sign bit.
        int count = (menuTable[index + 3 + (child << 1)] & 0x3ff00000) >>> 20;
        int val = menuTable[index + 3 + (child << 1)];
        int v = val & 0x40000000;
        int sign;
        if (v == 0) sign = -1;
        else sign = 1;
        return count * sign;
    }
}
