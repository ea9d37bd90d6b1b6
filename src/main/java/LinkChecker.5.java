import javax.microedition.lcdui.Image;

public final class LinkChecker {

    private static int[] slotTypes = new int[]{GameLoader.keyStar, GameLoader.keyPound, GameLoader.key2, GameLoader.key0, GameLoader.key0, GameLoader.key9};
    private int[] slotValues2 = new int[]{0, 0, 0, 0, 0, 0};
    private GameLoader assets;
    private boolean paused2, paused3;
    private Image background;
    public boolean finished = false;
    private boolean[] slotFlags;
    private int coinTotal;
    private int frameTime;
    private int bestStreak;
    private int lastKey = -1;
    private boolean[] toggles = {false, false};
    private int cursorX;
    private Image cursorImage;
    private Image arrowLeftImage;
    private Image backImage;
    private static int[] lookupTable;
    private int[] expected;
    private Image barBackground;
    private Image frameImage;
    private boolean busy2 = false;
    private byte[] rawData;
    private int elapsed = 0;
    private int[] stateValues;
    private int[] codes;
    private int[] indexA;
    private int countA;
    private int[] colWeights;
    private int bestScore;

    private boolean[] flagsPrimary = new boolean[2];

    private boolean[] doneFlags = new boolean[2];
    private boolean[] collides = new boolean[2];
    private int[] bufferSlots = new int[2];
    private int depth = 0;
    private int baseY = 0;
    private int currentIndex = -1;

    // command queue for each player
    private int[] cardOrder;

    private int[] discardPile;

    private int[] barHeights = new int[2];
    private Image[] frontImages = new Image[2];
    private Image[] backImages = new Image[2];
    private int[] barTargets = new int[2];
    private int[] buttonY = new int[2];

    private boolean dirtyFlag = false;


    private boolean hasBonus2;
    private int hitX;
    private int hitY;
    private int fillCount;

    private int bonusStart;

    private boolean[] activeFlags = new boolean[2];
    private int[] owners;
    private boolean[] activeSlots;
    private Sprite animator;
    private int activeItem = -1;
    private boolean[] barVisible = new boolean[2];
    private int auxCv;
    private int auxCw;
    private int auxCy;

    private boolean autoPlay = false;
    private int[] queue;
    private int queueLength;


    private boolean resolveAttack(int attacker, int defender, int counters) {
        boolean triggered = false;         // set when the stutter state is entered
        boolean damaged = false;           // set when shield damage was applied
        int baseDamage;
        barVisible[counters] = false;
        int x = counters + 22;

        // remove any corrosion
        int y = readSignedBits(attacker * 309, codes, 524314, true);
        stateValues[x] -= y;
        if (stateValues[x] < 0) stateValues[x] = 0;

        // process base damage
        baseDamage = readSignedBits(attacker * 309, codes, 524306, false);
        int strokeCode = readSignedBits(attacker * 309, codes, 65539, false);
        if (baseDamage > 0 && activeFlags[counters]) {
            if (stateValues[defender + 16] == 6) baseDamage += computeAccelCurve(stateValues[defender + 80], baseDamage);

            // scale by the defender's skill
            int skill = getSkill(10, defender);
            // The quadratic is divided by 10000 before the multiply, so the skill factor is a
            // whole number. With skill 10 the inner term is 18040 / 10000 = 1, so 500 becomes 500
            // * 100 * 1 / 10000 = 5.
            baseDamage = baseDamage * 100 * ((36 * (skill * skill) + skill * 845 + 5990) / 10000) / 10000;
        }

        // apply the damage to the shield
        int shieldDamage = -baseDamage;
        if (shieldDamage < 0) {
            y = computeAccelCurve(stateValues[counters + 8], shieldDamage);
            int shield = stateValues[counters + 24] + shieldDamage + y;
            if (shield < 0) shield = 0;
            else if (shield > 1000) shield = 1000;
            // In autoPlay only player 1's shield changes.
            if (!autoPlay || counters == 1)
                stateValues[counters + 24] = shield;

            buttonY[counters] = GameLoader.curTime;
            barTargets[counters] += Math.abs(shieldDamage);
            barHeights[counters] = 24;
            backImages[counters] = (Image) assets.resources[18];
            frontImages[counters] = (Image) assets.resources[16];
            dirtyFlag = true;
            damaged = true;
        }

        // Reads the unscaled value again, so a hit whose damage scaled down to zero can still roll
        // for a stutter.
        if (readSignedBits(attacker * 309, codes, 524306, false) != 0) {
            // check probability of the stutter effect
            if ((y = readSignedBits(attacker * 309, codes, 524339, false)) != 0) {
                // The chance builds up across misses and is capped at 255; a hit resets it to 0.
                if ((y += stateValues[counters + 84]) > 255) y = 255;

                if (randomBelow(1000000000) < easeValue(y)) {
                    stateValues[counters + 84] = 0;
                    stateValues[counters + 28] = 1;
                    y = stateValues[counters + 24];
                    int z = stateValues[counters + 22];
                    // Stutter length from the shield (y) and value 22 (z). With both at 0 it is
                    // (537586000 + 400075000) / 100000 = 9376, and with both at most 1000 every
                    // term stays well inside int range.
                    y = (y * 487 * y - y * 757269 + 537586000 + z * 424 * z - z * 658495 + 400075000) / 100000;
                    stateValues[counters + 90] = GameLoader.curTime + y;
                    triggered = true;
                } else stateValues[counters + 84] = y;  // store accumulated probability
            }
        }

        // damage without a new stutter clears the stutter state
        if (!triggered && damaged) {
            stateValues[counters + 28] = 0;
            stateValues[counters + 84] = 0;
            stateValues[counters + 90] = Integer.MIN_VALUE;
        }

        y = readSignedBits(attacker * 309, codes, 458793, false);

        // get the reception status
        int receiveStatus = readSignedBits(attacker * 309, codes, 196656, false);

        // track the reception
        if (receiveStatus != 0) stateValues[defender + 38]++;
        int receiveCount = stateValues[defender + 38];

        if (stateValues[counters + 38] > 0) {
            stateValues[counters + 20] += stateValues[counters + 98];
            if (stateValues[counters + 20] > 1000) stateValues[counters + 20] = 1000;
            else if (stateValues[counters + 20] < 0) stateValues[counters + 20] = 0;
            // Must run before 98 is cleared, because checkRoundEnd only fires while pending gain
            // is non-zero.
            checkRoundEnd(counters);
            stateValues[counters + 98] = 0;
            stateValues[counters + 38] = 0;
        }

        // The defender's pending gain is flushed only once its reception count passes the rule's
        // value, and the count restarts at 1.
        if (receiveCount > receiveStatus && receiveStatus != 0) {
            stateValues[defender + 20] += stateValues[defender + 98];
            if (stateValues[defender + 20] > 1000) stateValues[defender + 20] = 1000;
            else if (stateValues[defender + 20] < 0) stateValues[defender + 20] = 0;
            checkRoundEnd(defender);
            stateValues[defender + 98] = 0;
            stateValues[defender + 38] = 1;
        }
        if (readSignedBits(attacker * 309, codes, 65795, false) > 0) {
            if (autoPlay) {
                if (counters == 0)
                    applyStatBoost(255, counters);
            } else {
                int functionality = computeSpeedFactor(counters);
                applyStatBoost(functionality, counters);
            }
        }

        // Gain and the gauge animation apply only when the unit acts on another unit.
        if (attacker != defender) {
            int bonus = computeAccelCurve(stateValues[defender + 6], y);
            if (stateValues[defender + 16] == 4) bonus += computeAccelCurve(stateValues[defender + 80], y);
            if (strokeCode != 0 && stateValues[defender + 16] == strokeCode)
                bonus += computeAccelCurve(stateValues[defender + 80], y);
            if (bonus > 0) y += bonus;
            stateValues[defender + 98] += y;

            // keep the pending gain within the gauge
            if ((y = stateValues[defender + 20] + stateValues[defender + 98]) >= 0) {
                if (y > 1000) stateValues[defender + 98] = 1000 - stateValues[defender + 20];
            }
            buttonY[defender] = Integer.MIN_VALUE;
            barHeights[defender] = 20;
            backImages[defender] = (Image) assets.resources[18];
            frontImages[defender] = (Image) assets.resources[15];
            dirtyFlag = true;
            stateValues[224] = GameLoader.curTime;
        }
        return damaged;
    }

    private void checkRoundEnd(int counters) {
        // record the time once player 0's gauge is full
        if (counters == 0 && stateValues[counters + 20] >= 1000
                && stateValues[counters + 98] != 0)
            if (lastKey < 0) lastKey = GameLoader.elapsedMillis();

    }


    // Applies the effects of a rule to a unit

    private void applyStatus(int attacker, int counters, int defender) {
        int x;

        if (readSignedBits(attacker * 309, codes, 65602, false) > 0) {
            stateValues[counters + 20] = 0;
            if (counters == 0) auxCv++;
        }

        int i2 = readSignedBits(attacker * 309, codes, 262367, false);
        // Bits from the rule are set first, then masked by the second field, so the mask also
        // drops bits that were already set.
        stateValues[counters + 112] |= i2;
        i2 = stateValues[counters + 112] & readSignedBits(attacker * 309, codes, 262371, false);
        stateValues[counters + 112] = i2;

        // The attribute block runs only when the rule's field is zero or no mask bits remain.
        if ((readSignedBits(attacker * 309, codes, 65757, false) == 0 || stateValues[counters + 112] == 0)
                && (x = readSignedBits(attacker * 309, codes, 1441987, false)) != 0) {
            if ((x & 0x210) > 0) {
                stateValues[counters + 106] = 5000;
                stateValues[counters + 108] = 10000;
            } else if ((x & 8) > 0)
                stateValues[counters + 162] = GameLoader.curTime + (5094240 + (1315 * (i2 = stateValues[counters])
                        * i2) - 34332 * i2) / 1000;
            else if ((x & 64) > 0)
                stateValues[counters + 162] = GameLoader.curTime + (5097870 + (1233 * (i2 = stateValues[counters])
                        * i2) - 30110 * i2) / 1000;

            // register attribute
            bufferSlots[counters] = stateValues[counters + 36];

            setDriveMode(x, counters);

            if ((x & 0x61) > 0) {
                if (stateValues[223] < 1500 && stateValues[counters + 26]
                        == stateValues[defender + 26] && (stateValues[counters + 34] & 15) > 0)
                    stateValues[counters + 94] = 1;
                else stateValues[counters + 94] = 0;
            } else stateValues[counters + 94] = 0;
        }

        // process contact
        if ((i2 = readSignedBits(attacker * 309, codes, 131289, false)) != 0)
            applyContact(counters, i2);

        // A value of 3 leaves 26 unchanged.
        if ((x = readSignedBits(attacker * 309, codes, 131291, false)) != 3) {
            if (stateValues[213] == 1) {
                if (stateValues[counters + 26] == 2 && x == 1) {
                    // While 213 is 1, moving from 2 to 1 opens the bonus window now; the other
                    // side reaching 2 closes it with 214 = -1.
                    stateValues[214] = 0;
                    bonusStart = GameLoader.curTime;
                } else if (x == 2 && stateValues[defender + 26] == 2) {
                    stateValues[214] = -1;
                    bonusStart = Integer.MAX_VALUE;
                }
            }
            stateValues[counters + 26] = x;
        }

        if ((x = readSignedBits(attacker * 309, codes, 65603, false)) > 0) {
            stateValues[counters + 96] = x;
            if (counters == 0) auxCy++;
        }

        // process bind
        if (readSignedBits(attacker * 309, codes, 65600, false) != 0) {
            stateValues[counters + 58] = 1;
            stateValues[counters + 164] = 0;
            stateValues[counters + 60] = GameLoader.curTime;
        }

        // process unbind
        if (readSignedBits(attacker * 309, codes, 65601, false) != 0)
            stateValues[counters + 58] = 0;

        if (counters == 0 && readSignedBits(attacker * 309, codes, 65539, false)
                == stateValues[counters + 16])
            auxCw++;

        // Both directions are refreshed. This method updates the acting unit first, the targeted
        // version the defender first.
        updateRelativeMotion(counters, defender);
        updateRelativeMotion(defender, counters);

    }

    // Applies the effects of a rule to a unit acting against a target

    private void applyStatusWithTarget(int attacker, int counters, int defender) {
        int y;

        int i2 = readSignedBits(attacker * 309, codes, 262404, false);
        stateValues[counters + 112] |= i2;
        i2 = stateValues[counters + 112] & readSignedBits(attacker * 309, codes, 262408, false);
        stateValues[counters + 112] = i2;

        if ((readSignedBits(attacker * 309, codes, 65794, false) == 0 || stateValues[counters + 112] == 0)
                && (y = readSignedBits(attacker * 309, codes, 1573095, false)) != 0) {
            int x = stateValues[counters + 36];
            if ((y & 0x210) > 0) {
                stateValues[counters + 106] = 5000;
                stateValues[counters + 108] = 10000;
            } else if (hasBonus2 && stateValues[counters + 24] < 1
                    && (y & 6) > 0 && (x & 6) == 0 && hitX == -1) {
                hitX = defender;
                hitY = GameLoader.curTime;
                fillCount = 0;
                activeItem = hitX;
            }

            // register attribute
            bufferSlots[counters] = stateValues[counters + 36];

            setDriveMode(y, counters);

            if ((y & 0x61) > 0) {
                if (stateValues[223] < 1500 && stateValues[counters + 26]
                        == stateValues[defender + 26] && (stateValues[counters + 34] & 15) > 0)
                    stateValues[counters + 94] = 1;
                else stateValues[counters + 94] = 0;
            } else stateValues[counters + 94] = 0;
        }

        if ((i2 = readSignedBits(attacker * 309, codes, 65791, false)) != 0)
            applyContact(defender, i2);

        if ((y = readSignedBits(attacker * 309, codes, 131328, false)) != 3) {
            if (stateValues[213] == 1) {
                if (stateValues[counters + 26] == 2 && y == 1) {
                    stateValues[214] = 0;
                    bonusStart = GameLoader.curTime;
                } else if (y == 2 && stateValues[defender + 26] == 2) {
                    stateValues[214] = -1;
                    bonusStart = Integer.MAX_VALUE;
                }
            }
            stateValues[counters + 26] = y;
        }

        updateRelativeMotion(defender, counters);
        updateRelativeMotion(counters, defender);
    }


    private int projectX(int value, int px, int py) {
        // The pair 961 and 228 acts as a rotation scaled by 1000 (961² + 228² is close to 10^6).
        // Any raw value below 1000 in size makes the denominator 0 and the division throws
        // ArithmeticException.
        int denominator = Math.abs(((py - 21244) * 961) - (px - 6097) * 228) / 1000;
        return (assets.imageX + (value * 1000 / denominator)) + depth;
    }

    private int projectY(int px, int py) {
        // The denominator here keeps its sign, so points on the other side flip; a zero
        // denominator also throws.
        return ((((px - 6097) * 961) + ((py - 21244) * 228)) / 1000 * 1000
                / ((((py - 21244) * 961) - (px - 6097) * 228) / 1000)) + baseY;
    }

    private void resetSlots() {
        // Player 0 uses entries 0..19 and player 1 uses 20..39, starting from the bases set in 120
        // below.
        cardOrder = new int[40];
        discardPile = new int[10];
        for (int counters = 0; counters < 2; counters++) {
            // -1 in 114 and 118 means no current command.
            stateValues[counters + 114] = -1;
            stateValues[counters + 118] = -1;
            stateValues[counters + 116] = 0;
            stateValues[counters + 120] = 0 + counters * 20;
            stateValues[counters + 122] = 0 + counters * 5;
            stateValues[counters + 124] = 0;
            stateValues[counters + 128] = 0;
            stateValues[counters + 130] = 0;
            stateValues[counters + 126] = 0;
        }
    }

    // Reads the pending key events and queues a matching rule or a movement
    private void chooseAction(int y, int z) {
        // Runs only when new events are flagged, no capture is in progress and busy2 is clear. The
        // early returns after queuing a rule leave slotDirty set.
        if (GameLoader.slotDirty && hitX == -1 && !busy2) {

            int keyCode = GameLoader.popEvent(), mode, n = 0;
            int slotCount2;
            int[] slotCodes;
            int actionCode = -1;
            if (y == 0) {
                slotCount2 = countA;
                slotCodes = indexA;
            } else {
                slotCount2 = bestScore;
                slotCodes = colWeights;
            }
            if (autoPlay) {
                while (keyCode != -1) {
                    // The first event with non-zero mode bits becomes the movement candidate.
                    if (actionCode == -1 && GameLoader.getModeBits(keyCode) != 0)
                        actionCode = keyCode;

                    // In autoPlay player 1 stops after the first event.
                    if (y == 1) return;

                    for (int e2 = 0; e2 < slotCount2; e2++) {
                        int p = slotCodes[e2];
                        // retrieve the key for the rule
                        if ((mode = readUnitRule(p)) != -1) {
                            if (GameLoader.sameKey(keyCode, mode)) {
                                for (int zz = 0; zz < queueLength; zz++) {
                                    // In autoPlay a key only fires a rule that is also in queue.
                                    if (queue[zz] == p && ruleMatches(p, y, z)) {
                                        paused3 = false;
                                        pushCommand(y, p, 2, true);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                    // check for movement keys
                    if (actionCode > -1 && stateValues[y + 58] == 0 && stateValues[y + 28] == 0 &&
                            stateValues[y + 36] != 128) {
                        n = GameLoader.getKeyCodeBits(actionCode);
                        mode = GameLoader.getModeBits(actionCode);
                        boolean dirty = false;
                        paused3 = true;
                        if (n == 5) {
                            stateValues[y + 82] = 1;
                            dirty = true;
                        } else if (n == 4) {
                            stateValues[y + 82] = mode == 2 ? 2 : 3;
                            dirty = true;
                        }
                        if (dirty)
                            processRules(y, z, 0);
                    }
                    keyCode = GameLoader.popEvent();
                }
            }

            else {
                // Outside autoPlay a stuttering unit reads no keys at all, and movement is checked
                // only after all events are drained.
                if (stateValues[y + 28] != 1) {
                    while (keyCode != -1) {
                        if (actionCode == -1 && GameLoader.getModeBits(keyCode) != 0)
                            actionCode = keyCode;
                        for (int e2 = 0; e2 < slotCount2; e2++) {
                            int p = slotCodes[e2];
                            // retrieve the key for the rule
                            if ((mode = readUnitRule(p)) != -1) {
                                if (GameLoader.sameKey(keyCode, mode)) {
                                    if (ruleMatches(p, y, z)) {
                                        pushCommand(y, p, 2, true);
                                        return;
                                    }
                                }
                            }
                        }
                        keyCode = GameLoader.popEvent();
                    }
                    // check for movement keys
                    if (actionCode > -1 && stateValues[y + 58] == 0 && stateValues[y + 28] == 0) {
                        n = GameLoader.getKeyCodeBits(actionCode);
                        mode = GameLoader.getModeBits(actionCode);
                        boolean dirty = false;
                        if (n == 5) {
                            stateValues[y + 82] = 1;
                            dirty = true;
                        } else if (n == 4) {
                            stateValues[y + 82] = mode == 2 ? 2 : 3;
                            dirty = true;
                        }
                        if (dirty)
                            processRules(y, z, 0);
                    }
                }
            }

            GameLoader.slotDirty = false;
        }
    }

    // Pushes an action onto the unit's command queue

    private void pushCommand(int slot1, int slot2, int slot3, boolean y) {
        // While currentIndex is set, only that player, or both when it is 2, may queue commands.
        if (currentIndex >= 0 && currentIndex != slot1 && currentIndex != 2)
            return;
        // Packed layout: bit 20 always set, bit 19 the flag, bits 14-18 the low 5 bits of the slot
        // index, bits 4-13 the rule code (0..1023), bits 0-3 the command type (0..15). For example
        // flag true, code 5, type 2, index 20 packs to 0x1D0052.
        cardOrder[stateValues[slot1 + 120]] = (y ? 1 : 0) << 19 & 0x80000
                | slot2 << 4 & 0x3FF0 | slot3 & 0xF | stateValues[slot1 + 120] << 14 & 0x7C000
                | 0x100000;

        stateValues[slot1 + 120]++;

        // set queue state to 1 if 0
        if (stateValues[slot1 + 124] == 0) stateValues[slot1 + 124] = 1;

        if (slot3 == 3 && slot2 != stateValues[slot1 + 138]) {
            stateValues[slot1 + 138] = slot2;
            stateValues[slot1 + 62] = GameLoader.curTime;
        }
        // Type 4 runs at once against the other player instead of waiting for the next turn.
        if (slot3 == 4) runNextCommand(slot1, (slot1 + 1) % 2);
    }


    // Executes the next action in the unit's command queue

    private int runNextCommand(int slot1, int slot2) {
        int em = stateValues[slot1 + 124];

        if (em == 2) return 2; // doing action
        if (em == 0) return 0; // queue is empty

        int actionCode = popCommand(slot1);
        if (actionCode == 1) {
            processRules(slot1, slot2, stateValues[slot1 + 118]);
            if (em == 0) return 0;
            else {
                em = -1;
                stateValues[slot1 + 124] = -1;
            }
        } else if (actionCode == 3)  // direct action
            em = computeMove(slot1, slot2, stateValues[slot1 + 118]);
        else if (actionCode == 2) em = (tryMove2(slot1, slot2) ? 2 : 1);
        else if (actionCode == 5) {
            activeSlots[slot1] = true;
            stateValues[slot1 + 128] = 0;
            em = 2;
        }

        else if (actionCode == 4) {
            // Clears the bind the same way as the unbind rule.
            stateValues[slot1 + 58] = 0;
            stateValues[slot1 + 60] = 2147463647;
            stateValues[slot1 + 164] = 0;
            stateValues[slot1 + 126] = 2;
            stateValues[slot1 + 128] = 0;

            // unbind
            int code;
            // Codes 112..117 also end a stutter.
            if ((code = stateValues[slot1 + 118]) >= 112 && code <= 117)
                stateValues[slot1 + 28] = 0;

            barVisible[slot1] = false;

            activeSlots[slot1] = true;
            owners[slot1] = slot2;
            applyStatusWithTarget(stateValues[slot1 + 118], slot1, slot2);

            em = 2;
        } else if (actionCode == 6) {
            activeSlots[slot1] = true;
            stateValues[slot1 + 128] = 0;
            em = 2;
        } else em = 1;

        // A busy result only sticks for command types 1..6; anything else, including type 0, falls
        // back to pending.
        if (em == 2 && (stateValues[slot1 + 116] <= 0
                || stateValues[slot1 + 116] > 6))
            em = 1;

        // A pending queue whose unit is aligned goes idle instead.
        if (em == 1 && isAligned(slot1)) em = 0;

        stateValues[slot1 + 124] = em;

        return em;
    }

    private void clearSlot2(int slot1) {
        int command;
        // Type 2 runs both handlers before the flags are reset; type 4 also clears collides.
        if ((command = stateValues[slot1 + 116]) == 2) {
            int code = stateValues[slot1 + 118];
            handleEventAlt(slot1, (slot1 + 1) % 2, code, false);
            handleEvent(slot1, (slot1 + 1) % 2, code, false);

            // reset power defense and support flags
            owners[slot1] = -1;
            flagsPrimary[slot1] = false;
            doneFlags[slot1] = false;
            stateValues[slot1 + 126] = 0;
            stateValues[slot1 + 128] = -1;

            if (stateValues[slot1 + 26] == 2 && stateValues[slot1
                    + 36] != 128)
                stateValues[slot1 + 100] = 0;
        } else if (command == 4) {
            // reset power defense and support flags
            owners[slot1] = -1;
            flagsPrimary[slot1] = false;
            doneFlags[slot1] = false;
            stateValues[slot1 + 126] = 0;
            stateValues[slot1 + 128] = -1;
            collides[slot1] = false;
        }

        // reset other default settings (action, code, queue status)
        stateValues[slot1 + 114] = -1;
        stateValues[slot1 + 116] = 0;
        stateValues[slot1 + 118] = -1;
        // An index on a multiple of 20 means the player's half is empty, so the queue goes idle;
        // otherwise it stays pending.
        if (stateValues[slot1 + 120] % 20 == 0) stateValues[slot1 + 124] = 0;
        else stateValues[slot1 + 124] = 1;
    }

    private int popCommand(int slot1) {
        int stack;
        // Each player's commands form a stack: this reads the entry just below the write index,
        // then lowers it, so the last command pushed runs first. Callers must only pop when state
        // 124 is non-zero, or the index slides into the other player's half.
        stack = cardOrder[stateValues[slot1 + 120] - 1];
        stateValues[slot1 + 120]--;
        return decodeCommand(slot1, stack);
    }


    private int decodeCommand(int slot1, int stack) {
        // Decoding marks the player busy (2) and splits out the type (low 4 bits) and the rule
        // code (bits 4-13) that the handlers read from 116 and 118.
        stateValues[slot1 + 114] = stack;
        stateValues[slot1 + 124] = 2; // doing action
        stateValues[slot1 + 116] = stack & 0xF;
        stateValues[slot1 + 118] = (stack & 0x3FF0) >>> 4;
        return stateValues[slot1 + 116];
    }

}
