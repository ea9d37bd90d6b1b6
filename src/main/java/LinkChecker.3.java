import javax.microedition.lcdui.Image;

/**
 * Drives one move between the two sides, p and q (0 or 1). Per-side fields live in stateValues at
 * base offset plus side index, so p + 126 and q + 126 are the two sides' copies of the same field.
 */
public final class LinkChecker {

    /**
     * Static and filled when the class loads, so it holds the GameLoader values from that moment
     * and later changes to those fields do not show here. The shared type fills two slots.
     */
    private static int[] slotTypes = {GameLoader.keyStar, GameLoader.keyPound, GameLoader.key2, GameLoader.key0, GameLoader.key0, GameLoader.key9};
    private int[] slotValues2 = {0, 0, 0, 0, 0, 0};
    private int cheatIndex = 0;
    private GameLoader assets;
    private Image background;
    private Image cursorImage;
    private int[] rowOffsets = {4, 9, 14, 19};
    private int offset;
    private int barTop;
    private int cursorX;
    private GameScreen audio2;
    private byte[] rawData;
    private int[] codes;
    private boolean[] toggles = {false, false};
    private int elapsed = 0;
    private int driftCounter;
    private int[] stateValues;
    public boolean finished = false;
    private boolean[] collides = new boolean[2];
    private int[] discardPile;
    private int mode2;
    private TileAnimator boardRenderer;
    private boolean[] flagsPrimary = new boolean[2];
    private boolean[] doneFlags = new boolean[2];
    private int leftIndex = 0;
    private int rightIndex = 1;
    private int[] barHeights = new int[2];
    private Image[] frontImages = new Image[2];
    private Image[] backImages = new Image[2];
    private int[] barTargets = new int[2];
    /**
     * -1 means no side is active. Auto-play throttling and side spawns both test for it.
     */
    private int activeIndex = -1;
    private int[] inputCounts = new int[2];
    private int[] queue;
    private int queueLength;
    private boolean[] activeSlots;
    private int[] owners;
    private int[] laneCounters = new int[2];
    /**
     * Holds a side index (0 or 1) or the encoded form (side + 1) << 1, which is 2 or 4. -1 means
     * none.
     */
    private int activeItem = -1;
    private boolean dialogOpen = false;
    private long flashStartTime = 0L;
    private int auxCx;
    private int auxCA;
    private boolean[] barVisible = new boolean[2];
    private boolean autoPlay = false;
    private boolean suspended;
    private boolean paused3;

    /**
     * Returns true only when a move is started. A forced start runs to completion and returns
     * false, as does a refused move that falls back to the piece role.
     */
    private boolean tryMove2(int p, int q) {
        int type = this.stateValues[p + 118];
        // Each type owns a 309-unit record in codes, so type 3 starts at 927. Every field read
        // below is relative to this offset.
        int type7 = type * 309;
        int write5 = readUnsignedBits(type7, this.codes, 65630) > 0 ? 1 : 0;
        int capture = readUnsignedBits(type7, this.codes, 65606) > 0 ? 1 : 0;
        int stateA = this.stateValues[p + 126];
        int stateB = this.stateValues[q + 126];
        int readOnly = readUnsignedBits(type7, this.codes, 65551);
        int forceStart = readOnly > 0 ? 1 : 0;
        int forceBattle = readUnsignedBits(type7, this.codes, 65553) > 0 ? 1 : 0;
        int qExtended = 0;

        // In auto-play, only a queued type that matches the rule may move
        if (autoPlay && this.paused3) {
            boolean foundRuleMatch = false;
            this.paused3 = false;
            for (int qi = 0; qi < this.queueLength && !foundRuleMatch; ++qi) {
                if (this.queue[qi] != type) {
                    continue;
                }
                if (!this.ruleMatches(type, p, q)) continue;
                foundRuleMatch = true;
            }
            if (!foundRuleMatch) {
                return false;
            }
        }

        // With no active side, auto-play waits 500 curTime units after the side's last phase
        // boundary, which refreshCell stamps into p + 64.
        if (this.activeIndex == -1
                && this.autoPlay
                && GameLoader.curTime - this.stateValues[p + 64] < 500) {
            return false;
        }

        boolean suppressA = readUnsignedBits(type7, this.codes, 65621) > 0;
        boolean suppressB = readUnsignedBits(type7, this.codes, 65629) > 0;
        // Either suppress bit cancels write5, so the suppress branches below always see write5 as
        // 0.
        if (suppressB || suppressA) {
            write5 = 0;
        }

        // State 3 is taken as idle, but it sets qExtended, which later blocks the side spawn and
        // stops q from being set to state 3 again.
        if (stateA == 3) {
            stateA = 0;
            qExtended = 1;
        }
        if (stateA != 0) return false;

        // When the rule does not match, the move degrades to the piece role instead of failing
        // outright.
        if (!this.ruleMatches(type, p, q)) {
            return this.applyPieceRole(p, type);
        }

        if (forceStart != 0) {
            if (write5 == 0 && stateB >= 2 || this.autoPlay && this.paused3) {
                return this.applyPieceRole(p, type);
            }
            this.regenerateUnit(type, p);
            this.applyStatus(type, p, q);
            this.applyRulesToPair(type7, p, q, 1);
            this.resolveEncounter(type, p, q);
            if (write5 == 0) {
                this.applyStatusWithTarget(type, q, p);
                this.resolveAttack(type, p, q);
                this.clearSlot2(q);
                this.clearHistory(q);
                this.barVisible[q] = false;
            }
            this.handleEventAlt(p, q, type, false);
            this.handleEventAlt(p, q, type, true);
            this.handleEvent(p, q, type, true);
            this.handleEvent(p, q, type, false);
            this.flagsPrimary[p] = false;
            this.doneFlags[p] = false;
            // Resets the side's slot after a forced start. Whether p + 124 becomes 0 depends on p
            // + 120 being a multiple of 20: 40 gives 0 and 41 gives 1.
            this.stateValues[p + 126] = 0;
            this.stateValues[p + 128] = -1;
            this.stateValues[p + 114] = -1;
            this.stateValues[p + 116] = 0;
            this.stateValues[p + 118] = -1;
            if (this.stateValues[p + 120] % 20 == 0) {
                this.stateValues[p + 124] = 0;
            } else {
                this.stateValues[p + 124] = 1;
            }
            return false;
        }

        if (write5 == 0 && (capture != 0 || forceBattle != 0) && (stateB == 2 || stateB == 4)) {
            return this.applyPieceRole(p, type);
        }
        if (write5 == 0 && (suppressA || suppressB) && stateB == 2) {
            return this.applyPieceRole(p, type);
        }

        int spawnWalkUp = -1;
        int spawnWalkRight = -1;
        int spawnWalkLeft = -1;
        int laneSum = 0;
        int spawnDist;
        int spawnSideRight;
        if (capture != 0) {
            this.processRules(p, q, readUnsignedBits(type7, this.codes, 524292) - 1);
            int lane = p == 0 ? this.leftIndex : this.rightIndex;
            // The loop overwrites this lane counter to advance the renderer. It is restored after
            // the loop, so the lane ends unchanged.
            int captureChainHead = this.laneCounters[lane];
            int nextChar;
            // Pops commands while the popped type still carries the capture bit. Each pop appends
            // p + 114 to discardPile at index p + 122 and advances that index.
            do {
                this.popCommand(p);
                nextChar = this.stateValues[p + 118];
                int deploy = this.stateValues[p + 114];
                this.discardPile[this.stateValues[p + 122]] = deploy;
                ++this.stateValues[p + 122];
                this.laneCounters[lane] = readUnsignedBits(nextChar * 309, this.codes, 458830) - 1;
                this.boardRenderer.advanceFrame(this.laneCounters);
                laneSum += this.boardRenderer.cellIds[lane];
                int wantUp = readUnsignedBits(nextChar * 309, this.codes, 196708) - 1;
                spawnWalkUp = spawnWalkUp == -1 && wantUp > -1 ? wantUp : spawnWalkUp;
                int wantLeft = readUnsignedBits(nextChar * 309, this.codes, 262247) - 1;
                spawnWalkLeft = spawnWalkLeft == -1 && wantLeft > -1 ? wantLeft : spawnWalkLeft;
                int wantRight = readUnsignedBits(nextChar * 309, this.codes, 327775) - 1;
                spawnWalkRight = spawnWalkRight == -1 && wantRight > -1 ? wantRight : spawnWalkRight;
                if (wantUp > -1) spawnWalkUp = laneSum - spawnWalkUp;
                if (wantRight > -1) spawnWalkRight = laneSum - spawnWalkRight;
                if (wantLeft > -1) spawnWalkLeft = laneSum - spawnWalkLeft;
            } while (readUnsignedBits(nextChar * 309, this.codes, 65606) > 0);
            // With write5 set, the attack fires at frame 0. Otherwise it is measured back from the
            // summed lane cells.
            spawnDist = write5 != 0 ? 0 : laneSum - spawnWalkRight;
            spawnSideRight = write5 == 0 && qExtended == 0 ? (spawnWalkLeft > -1 ? laneSum - spawnWalkLeft : -1) : -1;
            spawnWalkUp = write5 != 0 ? 0 : laneSum - spawnWalkUp;
            this.laneCounters[lane] = captureChainHead;
            this.stepState(p, false);
        } else if (write5 != 0 || stateB != 4) {
            // Stored fields are one-based, so a stored 0 becomes -1, meaning "never fires".
            spawnDist = readUnsignedBits(type7, this.codes, 327775) - 1;
            spawnWalkUp = readUnsignedBits(type7, this.codes, 196708) - 1;
            spawnSideRight = readUnsignedBits(type7, this.codes, 262247) - 1;
        } else {
            // A target already in state 4 without write5 turns the move into a write5 move with
            // all three frame triggers disabled.
            write5 = 1;
            spawnSideRight = spawnWalkUp = spawnDist = -1;
        }
        // The side spawn needs q's face to match the type's face (0 accepts any face) and q's
        // flags at +28 and +58 to be clear.
        if (spawnSideRight > -1) {
            int charFace = readUnsignedBits(type7, this.codes, 65805);
            if (charFace != 0 && charFace != this.stateValues[q + 54]) {
                spawnSideRight = -1;
            }
            if (this.stateValues[q + 28] == 1 || this.stateValues[q + 58] == 1) {
                spawnSideRight = -1;
            }
        }
        if (this.activeIndex != -1) {
            spawnSideRight = -1;
        }
        // Frame triggers read by refreshCell: +156 is the capture exit, +152 the lateral exit and
        // +154 the attack. Each is reset to -1 after it fires.
        this.stateValues[p + 156] = spawnWalkUp;
        this.stateValues[p + 152] = spawnSideRight;
        this.stateValues[p + 154] = spawnDist;
        // A capture exit at frame 0 against an engaged target (state 2 or 4) falls back to the
        // piece role.
        if (write5 == 0
                && this.stateValues[p + 156] == 0
                && (stateB == 2 || stateB == 4)) {
            return this.applyPieceRole(p, type);
        }
        this.flagsPrimary[p] = readUnsignedBits(type7, this.codes, 65658) > 0;
        this.doneFlags[p] = readUnsignedBits(type7, this.codes, 65659) > 0;
        // Without write5, q mirrors p's flags.
        if (write5 == 0) {
            this.flagsPrimary[q] = this.flagsPrimary[p];
            this.doneFlags[q] = this.doneFlags[p];
        }
        if ((type >= 69 && type <= 72)) {
            this.flagsPrimary[p] = false;
            this.doneFlags[p] = false;
        }
        if (type == 51 || type == 63) {
            this.clearHistory(q);
            this.clearSlot2(q);
            this.stateValues[q + 122] = q * 5;
            this.stateValues[q + 118] = -1;
            this.stateValues[q + 128] = -1;
        }

            this.handleEvent(p, q, type, true);
            this.stateValues[p + 126] = 1;
            this.stateValues[p + 158] = write5 != 0 ? 1 : 0;
            // The side spawn also marks p + 128 and may make q counter-move. This happens for side
            // 0 only when mode2 is 1, and for side 1 whenever mode2 is not 2.
            if (qExtended == 0 && write5 == 0 && (this.stateValues[p + 156] > 0 || stateB < 2) && this.stateValues[p + 152] > -1) {
                this.stateValues[p + 128] = 1;
                this.initZone(type, q, this.stateValues[p + 152]);
                if (q == 0 && this.mode2 == 1) {
                    this.tryMove(q, p);
                } else if (q == 1 && this.mode2 != 2) {
                    this.tryMove(q, p);
                }
            }
            // Counts consecutive uses of the same type. Type 5 three times gives 3, and any other
            // type resets the count to 1.
            if (this.stateValues[p + 140] == type) {
                ++this.stateValues[p + 150];
            } else {
                this.stateValues[p + 150] = 1;
                this.stateValues[p + 140] = type;
            }
            // State 3 on q is the marker that tryMove2 later reads as idle with qExtended.
            if (capture != 0 && write5 == 0 && qExtended == 0) {
                this.stateValues[q + 126] = 3;
            } else if (forceBattle != 0) {
                this.stateValues[p + 126] = write5 != 0 ? 4 : 2;
                if (write5 == 0 && this.stateValues[q + 126] != 4) {
                    this.stateValues[q + 126] = 2;
                }
            }
            if (readUnsignedBits(type7, this.codes, 65660) == 1) {
                this.dialogOpen = true;
                this.flashStartTime = System.currentTimeMillis();
                this.spawnParticles();
            }
            this.applyRulesToPair(type7, p, q, 1);
            this.activeSlots[p] = true;
            this.owners[p] = -1;
            this.refreshCell(p, q, true);
            // The collide flags are crossed: p takes suppressB and q takes suppressA.
            if (suppressA || suppressB) {
                if (capture == 0) {
                    this.collides[p] = suppressB;
                    this.collides[q] = suppressA;
                }
                this.stateValues[p + 126] = 2;
                this.stateValues[q + 126] = 2;
            }
            // Status is applied here only when the two flag bits differ.
            if (readUnsignedBits(type7, this.codes, 65658) != readUnsignedBits(type7, this.codes, 65659)) {
                this.applyStatus(type, p, q);
            }
            return true;
    }

    /**
     * Resets side p and tries the role move from the type's record. Mode 1 reads a different pair
     * of fields. Only cid 5 or 4 pushes a command and returns true.
     */
    private boolean applyPieceRole(int p, int type) {
        this.clearSlot2(p);
        this.clearHistory(p);
        // Each side's discard index starts at its own base: 0 for side 0, 5 for side 1.
        this.stateValues[p + 122] = p * 5;
        this.barVisible[p] = false;
        int fc;
        int cid;
        if (GameLoader.mode == 1) {
            fc = this.readSignedBits(type * 309, this.codes, 65843, false);
            cid = this.readSignedBits(type * 309, this.codes, 196910, false);
        } else {
            fc = this.readSignedBits(type * 309, this.codes, 65834, false);
            cid = this.readSignedBits(type * 309, this.codes, 196901, false);
        }
        boolean directional = false;
        if (cid == 5) {
            this.stateValues[p + 82] = 1;
            directional = true;
        } else if (cid == 4) {
            // Direction depends on fc parity: even gives 2 and odd gives 3.
            this.stateValues[p + 82] = (fc & 1) == 0 ? 2 : 3;
            directional = true;
        }
        if (directional) {
            this.pushCommand(p, 0, 1, false);
            return true;
        }
        return false;
    }

    /**
     * Fires the frame triggers stored by tryMove2. With fullRepaint the counter is 0, so only
     * triggers set to 0 fire.
     */
    private void refreshCell(int p, int q, boolean fullRepaint) {
        int counter = fullRepaint ? 0 : (p == 0 ? this.boardRenderer.elapsedFrames[this.leftIndex] : this.boardRenderer.elapsedFrames[this.rightIndex]);
        int type = this.stateValues[p + 118];
        int type7 = type * 309;
        // When bit 0x100000 of p + 114 is set, the lane step and the lateral exit are skipped.
        int inverted = (this.stateValues[p + 114] & 0x100000) > 0 ? 1 : 0;
        boolean skipLateral = false;
        if (this.hasLane(p) && inverted == 0) {
            this.applyRulesToPair(type7, p, q, 7);
            if (this.collides[q]) {
                this.inputCounts[q] = 0;
            }
            if (this.stateValues[p + 158] > 0) {
                int stateA = this.stateValues[p + 126];
                if (stateA == 4
                        || readUnsignedBits(type7, this.codes, 65552) > 0
                        || readUnsignedBits(type7, this.codes, 65549) > 0) {
                    this.applyStatus(type, p, q);
                }
                if (this.isPhaseBoundary(p)) {
                    skipLateral = true;
                    this.stateValues[p + 64] = GameLoader.curTime;
                    this.clearSlot2(p);
                } else {
                    this.stepState(p, true);
                }
            } else {
                if (this.stateValues[p + 126] == 2
                        || readUnsignedBits(type7, this.codes, 65549) > 0) {
                    this.resolveEncounter(type, p, q);
                    if (readUnsignedBits(type7, this.codes, 524306) > 0) {
                        this.stateValues[p + 142] = GameLoader.curTime;
                    } else {
                        this.stateValues[p + 144] = GameLoader.curTime;
                    }
                }
                if (this.isPhaseBoundary(p)) {
                    skipLateral = true;
                    this.stateValues[p + 64] = GameLoader.curTime;
                    this.clearSlot2(p);
                    int stateB = this.stateValues[q + 126];
                    if (stateB > 0
                            && stateB != 4
                            && readUnsignedBits(type7, this.codes, 65553) == 0) {
                        this.stateValues[q + 126] = 1;
                    }
                } else {
                    this.stepState(p, true);
                }
            }
            // A phase boundary ends this call before any trigger is checked.
            if (skipLateral) {
                return;
            }
            // stepState may change the side's type, so the counter and the record offset are taken
            // again.
            counter = 0;
            type = this.stateValues[p + 118];
            type7 = type * 309;
        }
        boolean lateralExitAvailable = false;
        if (counter == this.stateValues[p + 152] && inverted == 0) {
            boolean charChanged = this.stateValues[q + 130] > 0;
            boolean ruleMatches = this.ruleMatches(type, p, q);
            this.clearZone(p);
            this.clearZone(q);
            if (!ruleMatches) {
                this.clearHistory(p);
                this.regenerateUnit(type, p);
                this.stateValues[p + 126] = 1;
                this.stateValues[p + 156] = -1;
                this.stateValues[p + 154] = -1;
            } else if (charChanged) {
                lateralExitAvailable = true;
                int tmp = this.stateValues[q + 38];
                // auxCA counts lateral exits where side 0 gave up a +38 value above 3.
                if (q == 0 && tmp > 3) {
                    ++this.auxCA;
                }
                // The lateral exit swaps the two sides' +38 and +98 values.
                this.stateValues[q + 38] = this.stateValues[p + 38];
                this.stateValues[p + 38] = tmp;
                int tmp2 = this.stateValues[q + 98];
                this.stateValues[q + 98] = this.stateValues[p + 98];
                this.stateValues[p + 98] = tmp2;
                this.stateValues[224] = GameLoader.curTime;
                this.barHeights[0] = 20;
                this.barHeights[1] = 20;
                this.barTargets[0] = 0;
                this.barTargets[1] = 0;
                this.frontImages[0] = (Image)this.assets.resources[15];
                this.frontImages[1] = (Image)this.assets.resources[15];
                this.backImages[0] = (Image)this.assets.resources[18];
                this.backImages[1] = (Image)this.assets.resources[18];
                if (q == 0) {
                    ++this.auxCx;
                }
                this.regenerateUnit(type, p);
                this.stateValues[p + 122] = p * 5;
                this.clearHistory(p);
                this.clearHistory(q);
                this.barVisible[p] = false;
                this.barVisible[q] = false;
                boolean triggerSwap = readUnsignedBits(type7, this.codes, 65804) > 0;
                // activeItem follows the swap in both encodings: side 0's code 2 becomes side 1's
                // code 4.
                if (this.activeItem == p) {
                    this.activeItem = q;
                } else if (this.activeItem == (p + 1) << 1) {
                    this.activeItem = (q + 1) << 1;
                }
                if (triggerSwap) {
                    if (this.activeIndex == p) {
                        this.activeIndex = q;
                    }
                    this.clearSlot2(q);
                    this.clearSlot2(p);
                    this.clearHistory(q);
                    this.clearHistory(p);
                    this.stateValues[p + 122] = p * 5;
                    this.stateValues[q + 122] = q * 5;
                    int postType = readUnsignedBits(type7, this.codes, 459022) - 1;
                    // States are cleared before the push and runNextCommand, then both sides are
                    // set to engaged (2) and linked as each other's owner.
                    this.stateValues[p + 126] = 0;
                    this.stateValues[q + 126] = 0;
                    this.pushCommand(q, postType, 2, false);
                    this.runNextCommand(q, p);
                    this.stateValues[p + 126] = 2;
                    this.stateValues[q + 126] = 2;
                    this.owners[p] = q;
                    this.owners[q] = p;
                } else {
                    this.clearSlot2(p);
                    this.clearSlot2(q);
                    this.stateValues[p + 126] = 0;
                    this.stateValues[q + 126] = 0;
                    // The two bits choose which side acts: only p (mode 5), only q (mode 6), or
                    // both in p-then-q order. The non-acting side is marked as colliding.
                    if (readUnsignedBits(type7, this.codes, 65819) > 0) {
                        this.collides[p] = false;
                        this.collides[q] = true;
                        this.pushCommand(p, type, 5, false);
                        this.runNextCommand(p, q);
                    } else if (readUnsignedBits(type7, this.codes, 65826) > 0) {
                        this.collides[p] = true;
                        this.collides[q] = false;
                        this.pushCommand(q, type, 6, false);
                        this.runNextCommand(q, p);
                    } else {
                        this.collides[p] = false;
                        this.collides[q] = false;
                        this.pushCommand(p, type, 5, false);
                        this.pushCommand(q, type, 6, false);
                        this.runNextCommand(p, q);
                        this.runNextCommand(q, p);
                    }
                    this.stateValues[p + 126] = 3;
                    this.stateValues[q + 126] = 3;
                }
            }
            if (lateralExitAvailable) {
                this.applyRulesToPair(type7, p, q, 2);
            }
            this.stateValues[p + 152] = -1;
        }
        // The capture exit and the attack are skipped on a call where the lateral exit fired.
        if (!lateralExitAvailable && counter == this.stateValues[p + 156]) {
            boolean handledByCaptureExit = false;
            boolean itemTransferred = this.stateValues[p + 158] > 0;
            int stateA = this.stateValues[p + 126];
            int stateB = this.stateValues[q + 126];
            boolean forceBattle = readUnsignedBits(type7, this.codes, 65553) > 0;
            if (itemTransferred) {
                // With an item transferred, the exit applies only if p is not yet engaged or the
                // move forces battle.
                if (stateA >= 2 && !forceBattle) {
                    handledByCaptureExit = false;
                } else {
                    handledByCaptureExit = true;
                    this.stateValues[p + 126] = 4;
                    if (this.stateValues[p + 156] > 0) {
                        this.applyStatus(type, p, q);
                    }
                }
            } else {
                handledByCaptureExit = true;
                if (!forceBattle) {
                    // Without forced battle, any engaged side or a rule that no longer matches
                    // cancels the capture.
                    if (stateA == 2 || stateA == 4 || stateB == 2 || stateB == 4 || !this.ruleMatches(type, p, q)) {
                        handledByCaptureExit = false;
                    }
                }
                if (handledByCaptureExit) {
                    this.owners[p] = q;
                    this.stateValues[p + 126] = 2;
                    this.stateValues[q + 126] = 2;
                    // Auto-play keeps q's queue and history.
                    if (!this.autoPlay) {
                        this.stateValues[q + 122] = q * 5;
                        this.stateValues[q + 112] = 0;
                        this.clearSlot2(q);
                        this.clearHistory(q);
                    }
                    this.barVisible[q] = false;
                    boolean attrHit = this.stateValues[p + 126] == 2 || readUnsignedBits(type7, this.codes, 65549) > 0;
                    if (attrHit) {
                        this.applyStatus(type, p, q);
                    }
                    this.pushCommand(q, type, 4, true);
                    this.handleEventAlt(p, q, type, true);
                } else {
                    // The capture failed, so p returns to state 1 with its exit and attack
                    // triggers disabled.
                    this.clearHistory(p);
                    this.stateValues[p + 156] = -1;
                    this.stateValues[p + 154] = -1;
                    this.regenerateUnit(type, p);
                    this.stateValues[p + 126] = 1;
                    this.stateValues[p + 124] = 2;
                    this.stateValues[p + 118] = type;
                    this.stateValues[p + 116] = 2;
                }
            }
            if (handledByCaptureExit) {
                this.applyRulesToPair(type7, p, q, 4);
            }
            this.stateValues[p + 156] = -1;
        }
        if (!lateralExitAvailable && counter == this.stateValues[p + 154]) {
            if (this.stateValues[p + 158] > 0) {
                this.regenerateUnit(type, p);
                this.resolveAttack(type, p, p);
                this.selectSpriteFrame(readUnsignedBits(type7, this.codes, 196608));
            } else {
                this.regenerateUnit(type, p);
                this.applyStatus(type, p, q);
                this.applyStatusWithTarget(type, q, p);
                // Read before resolveAttack so the check below uses the value from before the hit.
                int savedTag = this.stateValues[q + 36];
                boolean fired = this.resolveAttack(type, p, q);
                if (fired) {
                    this.selectSpriteFrame(readUnsignedBits(type7, this.codes, 196608));
                    if (readUnsignedBits(type7, this.codes, 65656) == 1) {
                        this.startShake();
                    }
                    // decayStat runs only when savedTag was 1.
                    if (savedTag == 1 && this.decayStat(q, type)) {
                        if (!this.autoPlay) {
                            this.clearHistory(q);
                            this.clearSlot2(q);
                        }
                        this.barVisible[q] = false;
                        this.pushCommand(q, 107, 2, false);
                    }
                }
            }
            this.applyRulesToPair(type7, p, q, 5);
            this.stateValues[p + 154] = -1;
        }
    }

    /**
     * Always stops the current sound. Sound 39 plays only when id is nonzero.
     */
    private void selectSpriteFrame(int id) {
        this.audio2.stopCurrent();
        if (id == 0) {
            return;
        }
        this.audio2.play(39);
    }
}
