import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LinkChecker {
    private static int[] keySequence = {GameLoader.keyStar, GameLoader.keyPound, GameLoader.key2, GameLoader.key0, GameLoader.key0, GameLoader.key9};
    private int[] keyProgress = {0, 0, 0, 0, 0, 0};
    private GameLoader loader;
    private boolean locked;
    private boolean held;
    private boolean marked;
    public boolean ready = false;
    private boolean[] achievements;
    private int wins;
    private int roundsPlayed;
    private int winStreak;
    private int bestStreak;
    private int specialWins;
    private int rivalWins;
    private boolean[] sideFlags = {false, false};
    private int counter;
    private SpriteDecoder decoder;
    private int playerOneId;
    private int playerTwoId;
    private int currentOpponent;
    private int nextOpponent;
    private int moveCount;
    private int cursorX;
    private int cursorY;
    private int cursorStep;
    private int scrollPos;
    private int scrollMax;
    private int speed = 1;
    private int interval = 400;
    private int[] stats;
    private int statCount;
    private int[] rowValues;
    private int[] colValues;
    private int[] pair = new int[2];
    private boolean loaded = false;
    private Sprite smallFont;
    private int playerOneSlot = 0;
    private int playerTwoSlot = 1;
    private int[] playerFrames = new int[2];
    private int selectedIndex = -1;
    private int selectedOffset = 0;
    private long lastTime = 0L;
    private int difficulty;
    private boolean optionEnabled = false;
    private static Sprite sharedFont;
    private Sprite font;
    private static int canvasWidth;
    private static int canvasHeight;
    private long startTime;
    private Object[] labels;
    private int[] rivals;
    private int[] champions;
    private int stage = 0;
    private int lastOpponent;
    private byte[] resultText;
    private byte[] messageText;
    private int rotation;
    private int rotationSize = 6;
    private int gameMode;
    private int progress;
    private int progressGoal;
    private int roundFlags;
    private int points;
    private int minCredits;
    private int credits;
    private boolean bonusUnlocked;
    private byte[][] blocks;
    private Object[] extraLabels;
    private boolean[] resultFlags;
    private boolean[] rules;
    private int playerType;
    private static final int[] markerIds;
    private static final byte[] separator;
    private int[] questionOffsets;
    private int[] textOffsets;
    private int[] groupOffsets;
    private int[] entryOffsets;
    private int textDataLength;
    private int entryDataLength;
    private int questionCount;
    private int textCount;
    private int groupCount;
    private int entryCount;
    private byte[] textData;
    private byte[] entryData;
    private boolean[] conditions;
    private int[] groupChoices;
    private byte[][] variables;
    private short[] slots = new short[10];
    private int[] packedTable;
    private int[] packedColumn;
    private int roundResult;
    public boolean dirty;
    private long resultShownAt;
    private int totalScore;
    private int roundScore;
    private int[] bestScores = new int[10];
    private int elapsed;
    private int comboCount;
    private int perfectCount;
    private int blockCount;
    private int hitCount;
    private int streakCount;
    private int dodgeCount;
    private int specialCount;
    private boolean flawless;
    private boolean bonusRound;
    private int menuItemCount = 8;
    private boolean forcedEnd = false;
    private int rewardCount;
    private static int[][] attributeTable;

    // Expands the bracketed placeholders of text n, pass after pass, until none remain (at most 50 passes)
    private byte[] expandTemplate(int n) {
        // Set on every call, so conditional placeholders with index 0 follow the current
        // GameLoader.mode.
        this.conditions[0] = GameLoader.mode == 0;
        byte[] text = getTextAt(n);
        int pending = 1;
        int passes = 0;
        if (text != null) {
            while (pending != 0) {
                for (int kind = 0; kind < 4; kind++) {
                    byte[] marker = getString(markerIds[kind]);
                    byte[] current;
                    for (int found = indexOfBytes(text, marker, 0); found != -1; found = indexOfBytes(current, marker, 0)) {
                        current = text;
                        byte[] kindMarker = getString(markerIds[kind]);
                        // Placeholders are taken from the last one backwards, so one nested inside
                        // another is replaced before the outer one is matched and parsed. The next
                        // search runs below start, because lastIndexOfBytes only accepts matches
                        // that end at least one byte before its limit.
                        for (int start = lastIndexOfBytes(current, kindMarker, current.length); start != -1; start = lastIndexOfBytes(current, kindMarker, start)) {
                            int end = -1;
                            if (start + 1 < current.length) {
                                int depth = 0;
                                // Depth counts '[' (91) and ']' (93) from the marker on, so the
                                // closing bracket chosen is the one that balances the first '['.
                                // An unbalanced placeholder leaves end at -1 and stays as it is.
                                for (int pos = start; pos < current.length; pos++) {
                                    if (current[pos] == 91) {
                                        depth++;
                                    }
                                    if (current[pos] == 93 && --depth == 0) {
                                        end = pos;
                                        break;
                                    }
                                }
                                if (end != -1) {
                                    byte[] replacement = null;
                                    byte[] inner = copyRange(current, start + 2, end);
                                    byte[][] parts = splitBytes(inner, separator);
                                    // The first field is the index. An index of -1, or a kind-3
                                    // variable that is null, gives no replacement, and
                                    // replaceBytes writes that as one space.
                                    int index = Integer.parseInt(new String(parts[0]));
                                    if (kind == 3) {
                                        if (index != -1 && this.variables[index] != null) {
                                            replacement = this.variables[index];
                                        }
                                    } else if (kind == 0) {
                                        if (index != -1) {
                                            replacement = getTextForQuestionAt(index, this.groupChoices[index]);
                                        }
                                    } else if (kind == 1) {
                                        int offset = 0;
                                        if (parts[1] != null) {
                                            offset = Integer.parseInt(new String(parts[1]));
                                        }
                                        if (index != -1) {
                                            byte[] questionText = null;
                                            // The texts of question index run from its offset to
                                            // the next question's offset, and the last question's
                                            // run to textCount. Offsets {0, 3, 7} with textCount 9
                                            // give question 2 texts 7 and 8, and an offset of 2 or
                                            // more yields no text.
                                            int first = this.questionOffsets[index];
                                            int size;
                                            if (index == this.questionCount - 1) {
                                                size = this.textCount - first;
                                            } else {
                                                size = this.questionOffsets[index + 1] - first;
                                            }
                                            if (offset < size) {
                                                questionText = getTextAt(first + offset);
                                            }
                                            replacement = questionText;
                                        }
                                    } else if (kind == 2 && index != -1) {
                                        // Kind 2 takes field 1 when conditions[index] holds and
                                        // field 2 otherwise.
                                        replacement = this.conditions[index] ? parts[1] : parts[2];
                                    }
                                    current = replaceBytes(current, copyRange(current, start, end + 1), replacement);
                                }
                            }
                        }
                        text = current;
                    }
                }
                pending = 0;
                // A replacement may itself contain markers of any kind, including kinds already
                // handled in this pass, so all four are checked again.
                for (int kind = 0; kind < 4; kind++) {
                    if (indexOfBytes(text, getString(markerIds[kind]), 0) != -1) {
                        pending = 1;
                        break;
                    }
                }
                // Caps the passes so text whose replacements keep producing markers still returns,
                // possibly with markers left in it.
                if (++passes >= 50) {
                    pending = 0;
                }
            }
        }
        return text;
    }

    /**
     * Empty fields come back as null, not as empty arrays, because copyRange returns null for an
     * empty range. With delimiter D, "aDDb" gives {a, null, b} and "aD" gives {a, null}.
     */
    private static byte[][] splitBytes(byte[] data, byte[] delimiter) {
        int found = indexOfBytes(data, delimiter, 0);
        int length = delimiter.length;
        Vector vector = new Vector();
        while (found != -1) {
            vector.addElement(copyRange(data, 0, found));
            data = copyRange(data, found + length, data.length);
            found = indexOfBytes(data, delimiter, 0);
        }
        vector.addElement(data);
        byte[][] result = new byte[vector.size()][];
        for (int i = 0; i < vector.size(); i++) {
            result[i] = (byte[]) vector.elementAt(i);
        }
        return result;
    }

    /**
     * Only the first occurrence of target is replaced, and a null replacement is written as one
     * space. The result is null when data or target is null, target is longer than data, or target
     * does not occur. 10 bytes of data with a 4-byte target and a 3-byte replacement give 9 bytes.
     */
    private static byte[] replaceBytes(byte[] data, byte[] target, byte[] replacement) {
        byte[] result = null;
        if (data != null && target != null) {
            if (replacement == null) {
                replacement = new byte[]{32};
            }
            int length = data.length;
            int targetLength = target.length;
            int replacementLength = replacement.length;
            if (length >= targetLength) {
                int size = (length + replacementLength) - targetLength;
                int found = indexOfBytes(data, target, 0);
                if (found != -1) {
                    result = new byte[size];
                    int out = 0;
                    for (int i = 0; i < found; i++) {
                        result[out] = data[i];
                        out++;
                    }
                    for (int i = 0; i < replacementLength; i++) {
                        result[out] = replacement[i];
                        out++;
                    }
                    for (int i = found + targetLength; i < length; i++) {
                        result[out] = data[i];
                        out++;
                    }
                }
            }
        }
        return result;
    }

    private byte[] getTextAt(int n) {
        byte[] result = null;
        if (n < this.textCount) {
            int start = this.textOffsets[n];
            int size = n == this.textCount - 1 ? this.textDataLength - start : this.textOffsets[n + 1] - start;
            result = new byte[size];
            for (int i = 0; i < size; i++) {
                result[i] = this.textData[start + i];
            }
        }
        return result;
    }

    // Entry choice of group n; an out-of-range choice picks one at random
    private byte[] getTextForQuestionAt(int n, int choice) {
        byte[] result = null;
        if (n < this.groupCount) {
            int first = this.groupOffsets[n];
            int size = n == this.groupCount - 1 ? this.entryCount - first : this.groupOffsets[n + 1] - first;
            if (choice > size || choice < 0) {
                choice = randomBelow(size);
            }
            int entry = first + choice;
            int start = this.entryOffsets[entry];
            int length = entry == this.entryCount - 1 ? this.entryDataLength - start : this.entryOffsets[entry + 1] - start;
            result = new byte[length];
            for (int i = 0; i < length; i++) {
                result[i] = this.entryData[start + i];
            }
        }
        return result;
    }

    /**
     * The first position tried is before - pattern.length - 1, and the scan moves toward 0. With
     * before 10 and a 2-byte pattern, position 7 is tried first. Null data or pattern gives -1.
     */
    private static int lastIndexOfBytes(byte[] data, byte[] pattern, int before) {
        int result = -1;
        if (data != null && pattern != null) {
            int length = pattern.length;
            int pos = (before - length) - 1;
            while (true) {
                if (pos < 0) {
                    break;
                }
                boolean matches = true;
                for (int i = 0; i < length; i++) {
                    if (data[pos + i] != pattern[i]) {
                        matches = false;
                    }
                }
                if (matches) {
                    result = pos;
                    break;
                }
                pos--;
            }
        }
        return result;
    }

    /**
     * Returns the first match in the whole array, or -1 when there is none or either array is
     * null.
     */
    private static int indexOfBytes(byte[] data, byte[] pattern, int from) {
        int result = -1;
        if (data != null && pattern != null) {
            int length = pattern.length;
            int pos = 0;
            while (true) {
                if (pos > data.length - length) {
                    break;
                }
                boolean matches = true;
                for (int i = 0; i < length; i++) {
                    if (data[pos + i] != pattern[i]) {
                        matches = false;
                    }
                }
                if (matches) {
                    result = pos;
                    break;
                }
                pos++;
            }
        }
        return result;
    }

    /**
     * Returns null, not an empty array, for an empty or out-of-range span. splitBytes' null fields
     * come from this.
     */
    private static byte[] copyRange(byte[] data, int from, int to) {
        byte[] result = null;
        if (data != null && from < to && from >= 0 && to <= data.length) {
            result = new byte[to - from];
            for (int i = 0; i < result.length; i++) {
                result[i] = data[from + i];
            }
        }
        return result;
    }

    private void loadSlots(int index) {
        this.slots = readSlots(index);
        applySelections(this.slots, 0);
        saveCache();
        restoreCache();
    }

    /**
     * The position is x * 160 + y, so readPacked(2, 123, 6) reads width 6 at 443.
     */
    private int readPacked(int x, int y, int bitsize) {
        return GameLoader.readBits(this.packedTable, (x * 160) + y, bitsize);
    }

    private void loadPackedTable(String resource) {
        try {
            DataInputStream dd = new DataInputStream(getClass().getResourceAsStream(resource));
            // available() / 4 is taken as the whole int count, and any leftover bytes short of a
            // full int are not read. The array holds one more int than is read, and that last slot
            // stays 0.
            int length = dd.available() >> 2;
            this.packedTable = new int[length + 1];
            for (int i = 0; i < length; i++) {
                this.packedTable[i] = dd.readInt();
            }
            dd.close();
        } catch (IOException e) {
        }
        this.packedColumn = new int[10];
        for (int i = 0; i < 10; i++) {
            this.packedColumn[i] = i < 0 ? 0 : readPacked(i, 123, 6);
        }
    }

    private void finishRound() {
        // Clearing dirty first makes this run once per result, even though both beginRound and
        // checkTimeout call it. That keeps wins, streaks and scores from being counted twice.
        if (this.dirty) {
            this.dirty = false;
            this.moveCount = 0;
            this.selectedIndex = -1;
            this.selectedOffset = 0;
            if (this.gameMode == 0) {
                this.roundsPlayed++;
                this.lastOpponent = this.nextOpponent;
                if (this.rules[6]) {
                    this.forcedEnd = false;
                    this.stats[229] = 0;
                }
                // A roundResult of 0 is a win. Every other value, negatives included, takes the
                // loss branch.
                if (this.roundResult == 0) {
                    if (this.points > 19) {
                        this.bonusUnlocked = true;
                    }
                    if (!this.rules[2]) {
                        this.wins++;
                        this.winStreak++;
                        if (this.winStreak > this.bestStreak) {
                            this.bestStreak = this.winStreak;
                        }
                        int missing = 0;
                        for (int i = 0; i < 7; i++) {
                            // The reward count is the points still below 100, summed over seven
                            // attributes and capped at 10 here (5 on a loss). One level of 97 with
                            // six at 100 gives 3.
                            missing += 100 - attributeLevel(this.playerType, attributeTable[0][i]);
                        }
                        this.rewardCount = missing > 10 ? 10 : missing;
                        // A field value of 3 marks a bonus round, which adds 50 to the score
                        // percentage below.
                        if (readBitField(this.roundFlags, 1, 2) == 3) {
                            this.bonusRound = true;
                            this.specialWins++;
                        }
                    }
                    // Variables 22 and 23 fill kind-3 placeholders in expandTemplate.
                    this.variables[22] = getColBytes(this.nextOpponent);
                    this.variables[23] = getColBytes(this.nextOpponent);
                    this.resultFlags[1] = true;
                    if (this.rules[0] && this.rivals[this.stage] == this.currentOpponent) {
                        this.rivalWins++;
                    }
                } else {
                    if (!this.rules[2]) {
                        int missing = 0;
                        for (int i = 0; i < 7; i++) {
                            missing += 100 - attributeLevel(this.playerType, attributeTable[0][i]);
                        }
                        this.rewardCount = missing > 5 ? 5 : missing;
                        this.winStreak = 0;
                    }
                    if (this.rules[1]) {
                        this.credits--;
                        // A loss takes one credit, but credits never fall below minCredits.
                        if (this.credits < this.minCredits) {
                            this.credits = this.minCredits;
                        }
                    }
                    this.variables[22] = getRowBytes(this.currentOpponent);
                    this.variables[23] = getColBytes(this.currentOpponent);
                    this.resultFlags[1] = false;
                    if (this.rules[0]) {
                        // Under rules[0], the stage champion or rival who won passes that place to
                        // nextOpponent. Losing to the champion also clears conditions[3], which
                        // conditional placeholders read.
                        if (this.champions[this.stage] == this.currentOpponent) {
                            this.champions[this.stage] = this.nextOpponent;
                            this.conditions[3] = false;
                        } else if (this.rivals[this.stage] == this.currentOpponent) {
                            this.rivals[this.stage] = this.nextOpponent;
                            this.rivalWins = 0;
                        }
                    }
                }
                if (this.rules[1]) {
                    this.rotation++;
                    // rotation cycles from 0 to rotationSize - 1.
                    if (this.rotation >= this.rotationSize) {
                        this.rotation = 0;
                    }
                }
                if (this.gameMode != 1) {
                    // Round score as a percentage of a level-dependent base, each bonus capped
                    int elapsedBonus = this.elapsed / 50 * 10;
                    int perfectBonus = this.perfectCount * 20;
                    int specialBonus = this.specialCount * 5;
                    int dodgeBonus = this.dodgeCount * 5;
                    int hitBonus = this.hitCount << 1;
                    int streakBonus = this.streakCount * 3;
                    int blockBonus = this.blockCount << 2;
                    int comboBonus = this.comboCount * 10;
                    // The percentage tops out at 290: 100 for flawless, 50 for a bonus round, and
                    // 140 from the capped bonuses.
                    int percent = (this.flawless ? 100 : 0) + (this.bonusRound ? 1 : 0) * 50 + (elapsedBonus > 10 ? 10 : elapsedBonus)
                            + (perfectBonus > 20 ? 20 : perfectBonus) + (specialBonus > 25 ? 25 : specialBonus)
                            + (dodgeBonus > 15 ? 15 : dodgeBonus) + (hitBonus > 20 ? 20 : hitBonus)
                            + (streakBonus > 9 ? 9 : streakBonus) + (blockBonus > 16 ? 16 : blockBonus)
                            + (comboBonus > 25 ? 25 : comboBonus);
                    // The base is 2500 below level 5, 3000 below 10, 3500 below 15, and 4000
                    // otherwise. Level 7 at 120 percent scores 3600.
                    this.roundScore = 4000;
                    int level = this.stats[227];
                    if (level < 5) {
                        this.roundScore = 2500;
                    } else if (level < 10) {
                        this.roundScore = 3000;
                    } else if (level < 15) {
                        this.roundScore = 3500;
                    }
                    this.roundScore = (this.roundScore * percent) / 100;
                    this.totalScore = 0;
                    int lowest = Integer.MAX_VALUE;
                    int lowestIndex = -1;
                    for (int i = 0; i < 10; i++) {
                        // Finds the lowest of the ten best scores that roundScore beats, taking
                        // the first one on ties, while summing them. A score that beats none is
                        // dropped.
                        if (this.roundScore > this.bestScores[i] && lowest > this.bestScores[i]) {
                            lowestIndex = i;
                            lowest = this.bestScores[i];
                        }
                        this.totalScore += this.bestScores[i];
                    }
                    if (lowestIndex != -1) {
                        this.totalScore -= this.bestScores[lowestIndex];
                        this.bestScores[lowestIndex] = this.roundScore;
                        this.totalScore += this.bestScores[lowestIndex];
                    }
                    int firstAwards = (this.achievements[0] ? 5000 : 0) + (this.achievements[1] ? 2500 : 0);
                    int thirdAward = this.achievements[2] ? 5000 : 0;
                    // Achievement 2's 5000 is counted twice, so it adds 10000. roundsPlayed was
                    // incremented above, so from a nonnegative count the divisor is at least 1. 3
                    // wins in 4 rounds add 1875.
                    int bonus = firstAwards + thirdAward + (thirdAward + (this.achievements[3] ? 2500 : 0)) + 2500 * this.wins / this.roundsPlayed;
                    // The bonus multiplier follows the same level tiers as the base: ×1, ×1.25,
                    // ×1.5 and ×1.75.
                    if (level >= 5) {
                        if (level < 10) {
                            bonus = bonus * 125 / 100;
                        } else if (level < 15) {
                            bonus = bonus * 150 / 100;
                        } else {
                            bonus = bonus * 175 / 100;
                        }
                    }
                    this.totalScore += bonus;
                }
                return;
            }
            if (this.gameMode == 1) {
                changeState(1, 44);
            }
        }
    }

    private void beginRound(int result) {
        this.stats[218] = 1;
        this.roundResult = result;
        clearHistory(0);
        clearHistory(1);
        clearSlot(0);
        clearSlot(1);
        GameLoader.resetSlots(false);
        // Mode 0 under rules[4], or a forced end, settles the round at once; otherwise play moves
        // to another state.
        if ((this.gameMode == 0 && this.rules[4]) || this.forcedEnd) {
            // A forced end outside mode 0 leaves without scoring.
            if (this.forcedEnd && this.gameMode != 0) {
                changeState(1, 44);
                return;
            }
            finishRound();
            // Pending rewards send play to state (5, 389) first, so scoreRound and the progress
            // check are not reached on that path.
            if (this.rewardCount > 0) {
                changeState(5, 389);
                return;
            }
            scoreRound();
            if (this.progress >= this.progressGoal) {
                finishMatch();
            }
        } else {
            if (this.loader.isDemoMode()) {
                changeState(1, 202);
                return;
            }
            changeState(6, 435);
        }
    }

    private void checkTimeout() {
        // After the first call, later calls do nothing, because finishRound clears dirty.
        if (System.currentTimeMillis() - this.resultShownAt >= 4000L) {
            finishRound();
        }
    }

    private void paintDialog(Graphics graphics) {
        if (this.dirty) {
            fillScreen(graphics, 0);
            boolean won = this.roundResult == 0;
            graphics.fillRect(0, 0, canvasWidth, canvasHeight);
            // Result 0 puts frame 60 on player one's slot and any other non-negative result on
            // player two's; negative results set both to 31.
            if (this.roundResult > -1) {
                if (won) {
                    this.playerFrames[this.playerOneSlot] = 60;
                } else {
                    this.playerFrames[this.playerTwoSlot] = 60;
                }
            } else {
                this.playerFrames[this.playerOneSlot] = 31;
                this.playerFrames[this.playerTwoSlot] = 31;
            }
            paintScene(graphics);
            byte[] byteStr = null;
            // Results other than 0 and 1 show a single centred message, string 324 for -2 and 319
            // otherwise, without the logo.
            if (this.roundResult != 0 && this.roundResult != 1) {
                byte[] message;
                if (this.roundResult == -2) {
                    message = getString(324);
                } else {
                    message = getString(319);
                }
                drawAlignedText(graphics, this.font, message, 0, message.length, GameLoader.screenWidth >> 1, GameLoader.screenHeight >> 1, 3);
                return;
            }
            byte[] title = this.resultText;
            if (this.roundResult > -1) {
                // Only results 0 and 1 get here, so byteStr is always set.
                byteStr = getString(this.roundResult == 0 ? 280 : 281);
            }
            int fontY = 0 + this.font.regionHeight;
            // The title and the result sit 7/8 of a line height above and below the centre; a
            // 16-pixel font gives 14.
            drawAlignedText(graphics, this.font, title, 0, title.length, GameLoader.screenWidth >> 1, (GameLoader.screenHeight >> 1) - ((fontY * 7) >> 3), 3);
            drawAlignedText(graphics, this.font, byteStr, 0, byteStr.length, GameLoader.screenWidth >> 1, (GameLoader.screenHeight >> 1) + ((fontY * 7) >> 3), 3);
            this.loader.loadResource(59);
            Image logo = (Image) this.loader.resources[59];
            // In MIDP, anchor 0 means top-left, so the logo sits 3 pixels in from the bottom-right
            // corner.
            graphics.drawImage(logo, (GameLoader.screenWidth - logo.getWidth()) - 3, (GameLoader.screenHeight - logo.getHeight()) - 3, 0);
        }
    }

    private void fillLabels(int mode) {
        if (mode == 0) {
            this.labels[45] = getRowBytes(this.playerOneId);
        } else {
            this.labels[45] = getRowBytes(this.playerTwoId);
        }
        // Stats are interleaved by player as stats[mode + 2k] for k 0 to 6. They go to labels 58
        // to 62, 64 and 65, leaving 63 untouched, and their sum goes to 66.
        int boduje = this.stats[mode];
        int summa = boduje;
        this.labels[58] = numberToBytes(boduje);
        int boduje2 = this.stats[mode + 2];
        summa += boduje2;
        this.labels[59] = numberToBytes(boduje2);
        int boduje3 = this.stats[mode + 4];
        summa += boduje3;
        this.labels[60] = numberToBytes(boduje3);
        int boduje4 = this.stats[mode + 6];
        summa += boduje4;
        this.labels[61] = numberToBytes(boduje4);
        int boduje5 = this.stats[mode + 8];
        summa += boduje5;
        this.labels[62] = numberToBytes(boduje5);
        int boduje6 = this.stats[mode + 10];
        summa += boduje6;
        this.labels[64] = numberToBytes(boduje6);
        int boduje7 = this.stats[mode + 12];
        summa += boduje7;
        this.labels[65] = numberToBytes(boduje7);
        this.labels[66] = numberToBytes(summa);
        // Values 1 to 6 pick strings 106 to 111; anything else, 0 included, picks 248.
        int matchesWonToScoreHighest = this.stats[mode + 16];
        this.labels[67] = null;
        if (matchesWonToScoreHighest == 1) {
            this.labels[67] = getString(106);
            return;
        }
        if (matchesWonToScoreHighest == 2) {
            this.labels[67] = getString(107);
            return;
        }
        if (matchesWonToScoreHighest == 3) {
            this.labels[67] = getString(108);
            return;
        }
        if (matchesWonToScoreHighest == 4) {
            this.labels[67] = getString(109);
            return;
        }
        if (matchesWonToScoreHighest == 5) {
            this.labels[67] = getString(110);
        } else if (matchesWonToScoreHighest == 6) {
            this.labels[67] = getString(111);
        } else {
            this.labels[67] = getString(248);
        }
    }

    /**
     * Shares labels 45 and 58 to 65 with fillLabels, so whichever runs last wins, while 66 and 67
     * are left alone. The clearing loop covers menuItemCount items only while menuItemCount is at
     * most 8.
     */
    private void refreshLabels() {
        for (int i = 0; i < 8; i++) {
            this.labels[i + 32] = null;
            this.labels[i + 58] = null;
        }
        this.labels[40] = null;
        this.labels[45] = getString(getSettingValue(597));
        for (int i2 = 0; i2 < this.menuItemCount; i2++) {
            this.labels[i2 + 32] = getString(i2 + 295);
            if (i2 == 0) {
                byte[] value = null;
                // Difficulty 1 maps to string 305 and difficulty 2 to 304; any other value leaves
                // the slot null.
                if (this.difficulty == 0) {
                    value = getString(303);
                } else if (this.difficulty == 1) {
                    value = getString(305);
                } else if (this.difficulty == 2) {
                    value = getString(304);
                }
                this.labels[i2 + 58] = value;
            } else if (i2 == 4) {
                this.labels[i2 + 58] = numberToBytes(this.stats[227]);
            } else if (i2 == 5) {
                this.labels[i2 + 58] = this.optionEnabled ? getString(303) : getString(306);
            }
        }
    }

}
