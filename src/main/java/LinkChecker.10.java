import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class LinkChecker {

    /**
     * Slots 3 and 4 share the same type.
     */
    private static int[] slotTypes = {
        GameLoader.keyStar,
        GameLoader.keyPound,
        GameLoader.key2,
        GameLoader.key0,
        GameLoader.key0,
        GameLoader.key9
    };

    private int[] slotValues2 = {
        0,
        0,
        0,
        0,
        0,
        0
    };

    private int cheatIndex = 0;

    private GameLoader assets;
    private boolean paused;
    private boolean paused2;
    private boolean paused3;
    private boolean finished2;
    private boolean ready;

    private Image background;
    public boolean finished = false;
    private boolean doubleTapped;

    private int frameTime;
    private int frameCounter;

    private int idleCounter;
    private int bestStreak;
    private int cursorY;
    private int colOffset;
    private int barTop;

    private Image[] iconImages;
    private Image barBackground;
    private Image frameImage;
    private SpriteDecoder audio;
    private int dataIndex;

    private int col;
    private int boardWidth;
    private int bonus;
    private int penalty;

    private int extra;
    private int[] leftBarValues = new int[2];

    private int[] bombCounts = new int[2];
    private int anchorX;
    private boolean highlighted;
    private boolean busy2 = false;
    private GameScreen audio2;

    private int cellWidth;

    private LevelData level;
    private int endTimer = 0;
    private int[] stateValues;

    private int[] bitData;
    /**
     * Both entries are later replaced with table values minus 1.
     */
    private int[] cursorRange = {-1, 181};
    private int countA;

    private int bestScore;
    private int[] fieldIds;

    private int[] lastScores = new int[2];

    private int depth = 0;
    private int[] discardPile;
    private static int[] barOffsets = new int[2];

    private static int barSpacing = 14;

    private boolean inGame = false;

    private int bonusTicks = 0;

    private int hitX;
    private int hitY;
    private int fillCount;
    private int bonusStart;

    private int[] numberBuffer = new int[2];

    private Sprite cardDeck;
    private Sprite animator;
    private Sprite fontLarge;

    private TileAnimator boardRenderer;
    private int leftIndex = 0;
    private int rightIndex = 1;
    private int delay = initialDelay;
    private boolean leftLocked;
    private boolean choiceMade;
    private int frameAverage = 125;

    private int[] laneCounters = new int[2];
    private int flashTimer;

    private long lastTick;
    private boolean debugMode = false;
    private int mode2;
    private boolean flashOn = false;

    private int cooldown;
    private static Random random;
    private int cameraW;
    private int cameraH;
    private long animStartTime;
    private static int screenWidth;
    private static int screenHeight;

    private boolean frameDirty;
    private int mode;
    private int actionCode;
    private boolean busy;

    private boolean canceled;
    private long startTime;
    private long lastTime;
    private Object[] slotValues;
    private int[] animTimers;

    private int coinsCollected;

    private int gemsCollected;
    private long bestTime;
    private long animTicks;
    private boolean animating;

    private int charSpacing;
    private int indexCursor;
    private int roundWins;

    private byte[] digitBuf = new byte[5];

    private int gridOffset;
    private int[] cellData;
    private int pageIndex;
    private int pageCount;
    private int entryIndex;
    private int entryCount;
    private int tableRow;
    private int pageKind;
    private int alertCode;
    private int templateId;
    private int optionCount;
    private int lineIndex;
    private int lineCount;
    private int scrollLimit;
    private int scrollPos;

    private int[] rowBase;
    private byte[][] levelData;
    private byte[][] levelData2;

    private Object[] cacheObjects;
    private boolean[] achievements;
    private boolean flipped;

    private short[] altShortBuffer = new short[10];

    public boolean dirty;
    private int scoreLead;
    private int attackRounds;
    private boolean crashed;
    private boolean bonusActive;
    private boolean autoPlay = false;
    private boolean active;
    private int pendingPrompts;
    private RecordStore recordStore;
    private int initStep = 0;

    private long keyTimestamp;

    /**
     * barOffsets and barSpacing are static, so the new bar layout (imageX - 82, imageX + 9,
     * spacing 12 instead of 14) applies to every instance.
     */
    private void releaseMatchResources() {
        assets.unloadResource(13);
        assets.unloadResource(14);
        assets.unloadResource(44);
        assets.unloadResource(16);
        assets.unloadResource(15);
        assets.unloadResource(17);
        assets.unloadResource(18);
        barOffsets[0] = assets.imageX - 82;
        barOffsets[1] = assets.imageX + 9;
        barSpacing = 12;
        barBackground = null;
        frameImage = null;
        level = null;
        cardDeck = null;
        animator = null;
        audio.reset();
        fontLarge = null;
        // Runs after every reference is dropped, so the unloaded images can be reclaimed.
        System.gc();
    }

    /**
     * Each side locks only once. A repeat call still refreshes and rewrites stateValues[212]
     * before returning.
     */
    private void lockSide(int side) {
        audio2.stopAll();
        stateValues[212] = readSignedBits(boardWidth * 56, fieldIds, 65551, false) > 0 ? 1 : 0;
        if (side == 0) {
            if (leftLocked) {
                return;
            }

            leftLocked = true;
            leftIndex = 0;
            rightIndex = 1;
            setBase(1, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
        } else if (side == 1) {
            if (choiceMade) {
                return;
            }

            choiceMade = true;
            leftIndex = 1;
            rightIndex = 0;
            // The other side's base is parked at Integer.MAX_VALUE before this side's base is
            // zeroed below.
            setBase(0, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
        }

        setBase(side, 0, 0, 0);
        setTargetHeading(side, 0);
    }

    private void updateMatch() {
        // This is a moving average weighting each new frame at 1/10. For example, average 125 with
        // a 225 ms frame gives (1125 + 225) / 10 = 135.
        frameAverage = (frameAverage * 9 + (GameLoader.curTime - GameLoader.prevTime)) / 10;
        if (flashTimer > 0) {
            // While flashTimer is above zero it counts down once per wall-clock second and the
            // rest of the match logic is frozen by the return below.
            if (System.currentTimeMillis() - lastTick > 1000L) {
                --flashTimer;
                lastTick = System.currentTimeMillis();
                if (audio2.active && audio2.isPlaying() && flashTimer < 4) {
                    audio2.stopAll();
                }
            }

            // When the countdown ends on a highlighted match, the round clock restarts from now.
            if (flashTimer == 0 && highlighted) {
                penalty = GameLoader.curTime;
                bonusTicks = 0;
            }

            return;
        }

        if (!GameLoader.slotsEnabled) {
            GameLoader.resetSlots(true);
            GameCanvas.lastBitmask = 0;

        } else if (hitX != -1) {
            // This advances one step per second after hitY. Step 1 runs the rules once, steps 2 to
            // 9 call setMode, step 10 does nothing, and step 11 starts the next round.
            if (hitY + (fillCount + 1) * 1000 < GameLoader.curTime) {
                ++fillCount;
                if (fillCount == 1) {
                    // Maps side 0 to 1 and 1 to 0.
                    int otherSide = (hitX + 1) % 2;
                    this.processRules(this.hitX, otherSide, 89);
                }

                if (fillCount < 10) {
                    this.setMode(2, flashOn);
                } else if (fillCount == 11) {
                    if (hitX == 0) {
                        ++attackRounds;
                        crashed = true;
                        scoreLead = stateValues[25] - stateValues[24];
                        // The lead is clamped at zero.
                        scoreLead = scoreLead < 0 ? 0 : scoreLead;
                    } else {
                        attackRounds = 0;
                        crashed = false;
                        scoreLead = 0;
                        bonusActive = false;
                    }

                    this.cursorRange[hitX] = readUnsignedBits(stateValues[211] * 56, fieldIds, 589853) - 1;
                    cursorRange[(hitX + 1) % 2] = readUnsignedBits(stateValues[211] * 56, fieldIds, 589862) - 1;

                    beginRound(this.hitX);
                }
            }
        } else if (stateValues[214] > -1 && stateValues[213] == 1) {
            // stateValues[214] advances once every 3 s, and reaching 11 starts a neutral round
            // with -1.
            if (bonusStart + 3000 < GameLoader.curTime) {
                bonusStart = GameLoader.curTime;
                ++stateValues[214];
                if (stateValues[214] == 11) {
                    this.cursorRange[0] = readUnsignedBits(stateValues[211] * 56, fieldIds, 589853) - 1;
                    this.cursorRange[1] = readUnsignedBits(stateValues[211] * 56, fieldIds, 589862) - 1;
                    this.beginRound(-1);
                }
            }
        }
        applyEasing(0);
        applyEasing(1);

        if (highlighted) {
            int elapsed;
            // When time runs out, the side with the larger bar plus bomb total gets the 589853
            // entry and the other gets 589862. A tie gives both sides 589871 and starts round -2.
            if ((elapsed = GameLoader.curTime - penalty) > extra) {
                int leftTotal = leftBarValues[0] + bombCounts[0];
                int rightTotal = leftBarValues[1] + bombCounts[1];
                int boardBase = boardWidth * 56;
                if (leftTotal > rightTotal) {
                    cursorRange[0] = readUnsignedBits(boardBase, fieldIds, 589853) - 1;
                    cursorRange[1] = readUnsignedBits(boardBase, fieldIds, 589862) - 1;
                    beginRound(0);
                } else if (rightTotal > leftTotal) {
                    cursorRange[1] = readUnsignedBits(boardBase, fieldIds, 589853) - 1;
                    cursorRange[0] = readUnsignedBits(boardBase, fieldIds, 589862) - 1;
                    beginRound(1);
                } else {
                    cursorRange[0] = readUnsignedBits(boardBase, fieldIds, 589871) - 1;
                    cursorRange[1] = readUnsignedBits(boardBase, fieldIds, 589871) - 1;
                    beginRound(-2);
                }

                penalty = GameLoader.curTime;
            } else {
                // Holds the remaining milliseconds that the clock text below is built from.
                stateValues[219] = extra - elapsed;
            }

            // The clock text is rebuilt at most once per second.
            if (penalty + bonusTicks + 1000 < GameLoader.curTime) {
                bonusTicks += 1000;
                inGame = true;
                // Format the remaining time as "m:ss" (leading minute digit blank when zero)
                int remaining = stateValues[219];
                int totalSeconds = remaining / 1000;
                int secondUnits = totalSeconds % 10;
                int withoutUnits = totalSeconds - secondUnits;
                int secondTens = withoutUnits % 60 / 10;
                int totalMinutes = (withoutUnits - secondTens * 10) / 60;
                int minuteUnits = totalMinutes % 10;
                int minuteTens = (totalMinutes - minuteUnits) / 10;
                digitBuf[0] = (byte) (minuteTens > 0 ? minuteTens + 48 : 32);
                digitBuf[1] = (byte) (minuteUnits + 48);
                digitBuf[2] = 58;
                digitBuf[3] = (byte) (secondTens + 48);
                digitBuf[4] = (byte) (secondUnits + 48);
            }
        }

        this.updateSequence();

        for (int side = 0; side < 2; ++side) {
            // stateValues[148+side] is 1 for 5000 ms after the time stored in [142+side], and 0
            // otherwise.
            if (stateValues[side + 142] + 5000 < GameLoader.curTime) {
                stateValues[side + 148] = 0;
            } else {
                stateValues[side + 148] = 1;
            }
        }

        // Stamina, fuel and health are updated for both sides once every 5 s.
        if (GameLoader.curTime > delay + 5000) {
            delay = GameLoader.curTime;
            for (int side = 0; side < 2; ++side) {
                this.addStamina(side);
                this.drainFuel(side);
                this.drainHealth(side);
            }
        }

        for (int side = 0; side < 2; ++side) {
            // Ticks are scheduled from the start time in [60+side] plus 250 ms per tick already
            // applied, counted in [164+side], so they do not drift with frame timing. While
            // [58+side] > 0, one -7 delta is applied per 250 ms.
            if (stateValues[side + 58] > 0 && stateValues[side + 60] + stateValues[side + 164] * 250 < GameLoader.curTime) {
                ++stateValues[side + 164];
                this.applyStatDelta(-7, side);
            }
        }

        for (int side = 0; side < 2; ++side) {
            if (stateValues[side + 28] > 0 && GameLoader.curTime > stateValues[side + 90]) {
                stateValues[side + 28] = 0;
            }

            // The flag in [56+side] is 1 while [22+side] is below 250. It is written only when it
            // changes.
            if (stateValues[side + 22] < 250 && stateValues[side + 56] == 0) {
                stateValues[side + 56] = 1;
            } else if (stateValues[side + 22] >= 250 && stateValues[side + 56] == 1) {
                stateValues[side + 56] = 0;
            }
        }

        this.resolveCollisions();

        for (int side = 0; side < 2; ++side) {
            if (GameLoader.curTime > stateValues[side + 162]) {
                if (stateValues[side + 36] == 8 && stateValues[side + 126] == 0) {
                    // Both sides' deadlines are cleared, not just this side's, so at most one
                    // command is pushed per expiry and side 1 cannot also fire later in the same
                    // loop.
                    stateValues[162] = Integer.MAX_VALUE;
                    stateValues[163] = Integer.MAX_VALUE;
                    this.clearHistory(side);
                    if (stateValues[side + 26] == 2 && stateValues[side + 44] != 0) {
                        this.pushCommand(side, 88, 2, false);
                    } else {
                        this.pushCommand(side, 89, 2, false);
                    }
                } else if (stateValues[side + 36] == 64 && stateValues[side + 126] == 0 && !this.autoPlay) {
                    stateValues[162] = Integer.MAX_VALUE;
                    stateValues[163] = Integer.MAX_VALUE;
                    this.clearHistory(side);
                    this.pushCommand(side, 83, 2, false);
                }
            }
        }

        this.updateZones();
        this.updateEffects();

        int swap = 0;
        // leftIndex must be 0 exactly when stateValues[43] >= stateValues[42]. A swap happens only
        // when the current order disagrees.
        if (stateValues[43] >= stateValues[42]) {
            if (leftIndex == 1) {
                swap = 1;
            }
        } else if (leftIndex == 0) {
            swap = 1;
        }

        // The renderer state is read under the old indices before they change. Afterwards it is
        // written back under the new ones, so each lane's animation continues instead of
        // restarting.
        if (swap != 0) {
            boolean wasDirtyA = boardRenderer.isSequenceDirty(this.leftIndex);
            boolean wasDirtyB = boardRenderer.isSequenceDirty(this.rightIndex);
            int counterA = boardRenderer.frameCounters[this.leftIndex];
            int counterB = boardRenderer.frameCounters[this.rightIndex];
            int frameA = boardRenderer.currentFrame[this.leftIndex];
            int frameB = boardRenderer.currentFrame[this.rightIndex];
            int seqA = boardRenderer.loadedSequence[this.leftIndex];
            int seqB = boardRenderer.loadedSequence[this.rightIndex];

            if (stateValues[43] >= stateValues[42]) {
                leftIndex = 0;
                rightIndex = 1;
            } else {
                leftIndex = 1;
                rightIndex = 0;
            }

            laneCounters[leftIndex] = seqA;
            laneCounters[rightIndex] = seqB;
            boardRenderer.setSequences(laneCounters);
            boardRenderer.seekFrame(frameA, leftIndex);
            boardRenderer.seekFrame(frameB, rightIndex);
            int mask = 0;
            // Bit 2 carries the former right lane's dirty state and bit 1 the former left lane's.
            if (wasDirtyB) {
                mask |= 2;
            }
            if (wasDirtyA) {
                mask |= 1;
            }
            boardRenderer.dirtyMask = mask;
            boardRenderer.frameCounters[leftIndex] = counterA;
            boardRenderer.frameCounters[rightIndex] = counterB;
        }

        laneCounters[leftIndex] = pickSpriteIndex(0);
        laneCounters[rightIndex] = pickSpriteIndex(1);
        // The left side is tested first, so if both scores are at or below 500 only the left side
        // is handled this frame. Setting the score to 501 keeps the same end from triggering again
        // on the next frame.
        if (gridOffset == 0 && achievements[5]) {
            int scoreA = stateValues[24];
            int scoreB = stateValues[25];

            if (scoreA <= 500) {
                busy2 = true;
                mode2 = 2;

                if (stateValues[126] == 0 && stateValues[127] == 0 && !this.debugMode) {
                    this.beginRound(1);
                    stateValues[24] = 501;
                    attackRounds = 0;
                    crashed = false;
                    scoreLead = 0;
                    bonusActive = false;
                }
            } else if (scoreB <= 500) {
                busy2 = true;
                busy2 = true;
                mode2 = 2;
                if (stateValues[126] == 0 && stateValues[127] == 0 && !this.debugMode) {
                    this.beginRound(0);
                    stateValues[25] = 501;
                    ++attackRounds;
                    crashed = true;
                    scoreLead = stateValues[25] - stateValues[24];
                    scoreLead = scoreLead < 0 ? 0 : scoreLead;
                }
            }
        }

        if (debugMode) {
            runDebugStep();
        }
    }

    public final void update() {
        if (actionCode == 542) {
            charSpacing = 3;
        }

        if (cooldown > 0) {
            --cooldown;
        }

        this.frameDirty = false;


        if (audio2.isPlaying() && !audio2.active) {
            audio2.stopCurrent();
        }

        // An exception anywhere skips the rest of this frame, including the busy timeout check at
        // the end.
        try {
            if (coinsCollected != -1 || animating) {
                cameraH = 0;
                indexCursor = 0;
                if (gemsCollected > 0) {
                    // gemsCollected is cleared on the sixth update after bestTime starts counting
                    // from 0.
                    if (bestTime >= 5L) {
                        gemsCollected = 0;
                        bestTime = 0;
                    } else {
                        ++bestTime;
                    }
                }

                // Only one delete is handled per frame. A character at the last position (9) is
                // cleared in place; otherwise the cursor steps back, stopping at 0, and that cell
                // is cleared.
                if (coinsCollected == 145) {
                    byte[] entryText = (byte[]) slotValues[56];
                    if ((assets.inputFlags & 128) > 0) {
                        if (entryText[cursorY] != 0 && cursorY == 9) {
                            entryText[cursorY] = 0;
                        } else {
                            --cursorY;
                            if (cursorY < 0) {
                                cursorY = 0;
                            }
                        }

                        if (entryText != null) {
                            entryText[cursorY] = 0;
                        }

                        assets.inputFlags = 0;
                    }
                }

                if (animating) {
                    // From the fourth animation tick on, the frame is marked dirty on every
                    // update.
                    if (animTicks >= 4L) {
                        markDirty();
                    }

                    ++animTicks;
                    int[] timers;
                    if ((timers = this.animTimers) != null) {
                        // Each entry: target, current, speed (whole * 1000 + fraction), fraction accumulator
                        for (int index = 0; index < timers.length; index += 4) {
                            int current;
                            int distance = Math.abs((current = timers[index + 1]) - timers[index]);
                            int step = timers[index + 2] / 1000;
                            int fraction = timers[index + 2] % 1000;
                            timers[index + 3] += fraction;
                            if (timers[index + 3] >= 1000) {
                                timers[index + 3] = 0;
                                ++step;
                            }

                            // When the remaining distance is smaller than the step, the value
                            // lands exactly on the target, so it never overshoots or oscillates.
                            if (distance >= step) {
                                if (current < timers[index]) {
                                    current += step;
                                } else if (current > timers[index]) {
                                    current -= step;
                                }
                            } else if (current < timers[index]) {
                                current += distance;
                            } else if (current > timers[index]) {
                                current -= distance;
                            }

                            timers[index + 1] = current;
                        }
                    }

                    if (autoPlay) {
                        active = true;
                    }
                }
            }

            if (mode == 1) {
                // Action 232 fires automatically 3 s after keyTimestamp.
                if (actionCode == 232 && System.currentTimeMillis() - keyTimestamp >= 3000L) {
                    this.onKey(GameLoader.keyFire);
                }

                if (coinsCollected == 19) {
                    // Down takes precedence when both direction bits are set.
                    if ((assets.inputFlags & 2) > 0) {
                        assets.canvas.keyPressed(GameLoader.keyDown);
                    } else if ((assets.inputFlags & 1) > 0) {
                        assets.canvas.keyPressed(GameLoader.keyUp);
                    }
                }

                // Dialog 42 is reopened while a prompt is pending, except under action 69 or right
                // after a viewport change.
                if (!audio2.isPlaying() && audio2.active && actionCode != 69 && !GameCanvas.nonDefaultSize) {
                    audio2.play(42);
                }
            } else if (coinsCollected != 19 && coinsCollected != 333) {
                if (mode == 0) {
                    if (actionCode != 0 && actionCode == 18) {
                        if (initStep == 0) {
                            this.setFlagBit(113, false);
                            this.setFlagBit(280, false);
                            this.setFlagBit(61, false);
                            // Flag 63 is cleared first, so the game-link check below must come
                            // after it to set it again.
                            this.setFlagBit(63, false);
                            this.setFlagBit(65, false);
                            if (assets.isDemoMode()) {
                                this.setFlagBit(47, false);
                            } else {
                                this.setFlagBit(49, false);
                                this.setFlagBit(51, false);
                            }

                            if (assets.isGameLinkEnabled()) {
                                this.setFlagBit(63, true);
                            }

                            this.setFlagBit(115, false);
                            this.setFlagBit(278, false);
                            this.setFlagBit(53, false);
                            this.setFlagBit(559, false);
                            this.setFlagBit(406, false);
                            this.setFlagBit(408, true);
                            this.onStateChange(1);
                            this.initStage(2);
                        }

                        // The state changes only once stepLoading reports completion.
                        finished = stepLoading();
                        if (finished) {
                            changeState(1, 44);
                        }
                    }
                } else if (mode == 6) {
                    if (gridOffset != 0) {
                        if (gridOffset == 1) {
                            if (actionCode == 430) {
                                updateMatch();
                            } else if (actionCode == 435) {
                                updateAlternateMatch();
                            }
                        }
                    } else {
                        boolean stepDone = false;
                        if (actionCode == 410) {
                            if (pageKind == 0) {
                                boolean textDone = false;
                                // The template is split into lines lazily, on the first frame of
                                // the page.
                                if (levelData == null) {
                                    byte[] template = expandTemplate(templateId);
                                    lineIndex = 0;
                                    levelData = splitBytes(template, this.readLine(275));
                                    lineCount = levelData.length;
                                }

                                if ((assets.inputFlags & GameLoader.keyMaskA) > 0) {
                                    // Select scrolls by cameraW until less than cameraW remains,
                                    // then moves to the next line. With scrollLimit 300 and
                                    // cameraW 100, the position goes 0, 100, 200 and then to the
                                    // next line.
                                    if (scrollLimit - 1 - scrollPos > cameraW) {
                                        scrollPos += cameraW;
                                        if (scrollPos >= scrollLimit) {
                                            scrollPos = scrollLimit;
                                        }
                                    } else {
                                        scrollPos = 0;
                                        ++lineIndex;
                                        if (lineIndex >= lineCount) {
                                            textDone = true;
                                            flipped = !flipped;
                                        }
                                    }
                                }

                                stepDone = textDone;
                            } else if (pageKind == 1) {
                                boolean optionChosen = false;
                                // Options are built on the first frame only, and input is ignored
                                // on that frame.
                                if (levelData2 == null) {
                                    levelData2 = new byte[optionCount][];

                                    for (int option = 0; option < optionCount; ++option) {
                                        int entry = readTableEntry(alertCode, tableRow, option, 0, 6);
                                        levelData2[option] = expandTemplate(entry);
                                    }
                                } else if ((assets.inputFlags & GameLoader.keyMaskC) > 0) {
                                    // Up and down wrap around the option list, and roundWins is
                                    // the highlighted option.
                                    --roundWins;
                                    if (roundWins < 0) {
                                        roundWins = optionCount - 1;
                                    }
                                } else if ((assets.inputFlags & GameLoader.keyMaskD) > 0) {
                                    ++roundWins;
                                    if (roundWins >= optionCount) {
                                        roundWins = 0;
                                    }
                                } else if ((assets.inputFlags & GameLoader.keyMaskA) > 0) {
                                    optionChosen = true;
                                    int flagCount;
                                    if ((flagCount = this.readTableEntry(alertCode, tableRow, roundWins, 6, 1)) > 0) {
                                        for (int flag = 0; flag < flagCount; ++flag) {
                                            int bitOffset = this.rowBase[alertCode] + this.readOffsetK(alertCode) + this.readPosition(alertCode) * tableRow + 18 + this.readLinkBits(alertCode, tableRow) * roundWins + 7 + flag;
                                            this.setGlobalFlag(GameLoader.readUnsignedBits(this.cellData, bitOffset, 1));
                                        }
                                    }
                                }

                                stepDone = optionChosen;
                            }

                            if (stepDone) {
                                stepDone = false;
                                advanceEntry();
                                // A page step counts as done only after its last entry.
                                if (entryIndex >= entryCount) {
                                    stepDone = true;
                                }
                            }
                        } else if (actionCode == 430 || actionCode == 435) {
                            // Read before the update runs, so this reflects the dirty state left
                            // by the previous frame.
                            stepDone = !dirty;
                            if (actionCode == 430) {
                                updateMatch();
                            } else if (actionCode == 435) {
                                updateAlternateMatch();
                            }

                        }

                        if (stepDone) {
                            // Pending prompts take priority over moving to the next page.
                            if (pendingPrompts > 0) {
                                changeState(5, 389);
                            } else {
                                advancePage();
                                if (pageIndex >= pageCount) {
                                    finishPages();
                                }
                            }
                        }

                        // Input is consumed on every frame in this branch, whether or not it was
                        // used.
                        assets.inputFlags = 0;
                    }
                } else if (mode == 8) {
                    if (actionCode == 587 && !animating && !busy) {
                        audio2.stopAll();
                        stepLoading();
                    }
                } else if (mode == 9) {
                    if (!animating && !busy) {
                        audio2.stopAll();
                        stepLoading();
                    }
                } else if (mode == 2) {
                    if (actionCode == 237) {
                        // The app is destroyed once paused, or 2 s after the animation start.
                        if (paused || GameLoader.elapsedMillis() - animStartTime > 2000L) {
                            assets.destroy();
                        }
                    }
                } else if (mode == 7) {
                    if (!audio2.isPlaying() && audio2.active && actionCode != 440) {
                        audio2.play(42);
                    }
                }
            } else {
                if ((assets.inputFlags & 2) > 0) {
                    assets.canvas.keyPressed(GameLoader.keyDown);
                } else if ((assets.inputFlags & 1) > 0) {
                    assets.canvas.keyPressed(GameLoader.keyUp);
                }
            }

            // startTime acts as a duration measured from lastTime here, and -1 marks that no
            // timeout is set.
            if (busy && (canceled || System.currentTimeMillis() - lastTime >= startTime)) {
                busy = false;
                startTime = -1L;
            }

        } catch (Exception ignored) {
        }
    }

    private static int randomBelow(int bound) {
        int value;
        // Values up to the largest multiple of bound take the plain remainder; larger ones go
        // through the rescaling branch. bound must be nonzero or the division throws.
        return (value = Math.abs(random.nextInt())) > Integer.MAX_VALUE / bound * bound ? value % bound * bound / (Integer.MAX_VALUE - Integer.MAX_VALUE / bound * bound) : value % bound;
    }

    /**
     * Always covers the full static screen size, whatever the current clip.
     */
    private static void fillScreen(Graphics graphics, int color) {
        graphics.setColor(color);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
    }


}
