import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LinkChecker {
    private static int[] optionDefaults = {GameLoader.keyStar, GameLoader.keyPound, GameLoader.key2, GameLoader.key0, GameLoader.key0, GameLoader.key9};
    private int[] optionValues = {0, 0, 0, 0, 0, 0};
    private GameLoader canvas;
    private boolean paused;
    private boolean running;
    private boolean[] championshipsWon;
    private int sessionScore;
    private int sessionTurns;
    private int sessionTimer;
    private int sessionPhase;
    private int sessionTicks;
    private int sessionBonus;
    private int scrollOffset;
    private int scrollTarget;
    private int scrollSpeed;
    private int shownFirstSlot;
    private int shownSecondSlot;
    private int frameCounter;
    private int firstActorSlot;
    private int secondActorSlot;
    private int weatherType;
    private int animFrame;
    private int animTimer;
    private int animStep;
    private int eventValue;
    private int speedFactor = 1;
    private int[] gameState;
    private int[] savedState;
    private static int[] levelThresholds = {6, 8, 12, 18, 26};
    private int[] monthlyValues = new int[12];
    private int[] forecastTable;
    private int[] pairValues = new int[2];
    private int[] pairTargets = new int[2];
    private int[] pairLimits = new int[2];
    private int loadStep = 0;
    private static int textBaseId = 263;
    private boolean[] pairEnabled = new boolean[2];
    private boolean[] pairVisible = new boolean[2];
    private Sprite titleFont;
    private Sprite smallFont;
    public static int selectedSlot;
    private static Random random;
    private static Sprite sharedFont;
    private Sprite textFont;
    private long startTime;
    private long lastTime;
    private Object[] resourceCache;
    private int[] teamPoints;
    private int[] teamFormation;
    private int teamIndex = 0;
    private int selectedChoice;
    private int[] sceneActors;
    private int teamBonus;
    private int teamRank;
    private int teamRecord;
    private int teamExtra;
    private int highlightedActor;
    private int focusedActor;
    private int focusedActorSlot;
    private int optionIndex;
    private int forecastType;
    private int optionCount = 6;
    private int rosterSize = 5;
    private int rivalRosterSize = 5;
    private int[] championshipNameIds;
    private int[] scriptData;
    private int stepIndex;
    private int stepCount;
    private int lineIndex;
    private int lineCount;
    private int lineId;
    private int lineKind;
    private int nodeId;
    private int nodeType;
    private int eventId;
    private int pendingReward;
    private int pendingPenalty;
    private int pendingBonus;
    private int nodeMode;
    private int lineTextId;
    private int speakerId;
    private int portraitId;
    private int choiceCount;
    private int choiceResult;
    private int progressMax;
    private int progress;
    private int pageIndex;
    private int idleTicks;
    private int renderedHeight;
    private int textScroll;
    private int[] eventOffsets;
    private int[] nodeOffsets;
    private boolean eventLocked;
    private byte[][] textPages;
    private byte[][] choiceTexts;
    private Object[] speakerNames;
    private boolean[] storyFlags;
    private boolean[] activeEffects;
    private int ownerNameId;
    private int ownerTitleId;
    private int coachNameId;
    private int coachTitleId;
    private int managerNameId;
    private int managerTitleId;
    private int captainNameId;
    private int captainTitleId;
    private int rivalNameId;
    private int teamNameId;
    private int teamShortNameId;
    private int stadiumNameId;
    private int rosterOffset;
    private int rosterLength;
    private int portraitForSpeaker3;
    private int portraitForSpeaker4;
    private int portraitForSpeaker2;
    private int portraitForSpeaker1;
    private int defaultActorSlot;
    private boolean dialogAtBottom;
    private int textBoxHeight;
    private int textX;
    private int textY;
    private boolean teamStatsReady;
    private static int panelWidth;
    private boolean[] uiFlags;
    private byte[][] labels;
    private int historyCount;
    private int[] history = new int[10];
    private boolean specialActive = false;
    private int specialTimer = 0;
    private boolean specialPending;
    private int messageState;
    private int messageIndex;
    private int messageTimer;
    private int punctuationStyle = 0;
    private static int[] eventStartValues;
    private static int[] specialTextIds;

    private void resetGameState() {
        eventLocked = false;
        teamStatsReady = false;
        // -1000 is the unset marker used throughout for actors and team stats.
        highlightedActor = -1000;
        sceneActors[0] = -1000;
        sceneActors[1] = -1000;
        for (int i1 = 0; i1 < championshipsWon.length; i1++) {
            championshipsWon[i1] = false;
        }
        defaultActorSlot = 0;
        for (int i1 = 0; i1 < 10; i1++) {
            history[i1] = 0;
        }
        historyCount = 0;
        teamPoints = new int[2];
        teamFormation = new int[2];
        for (int i1 = 0; i1 < 2; i1++) {
            teamPoints[i1] = -1000;
            teamFormation[i1] = -1000;
        }
        teamBonus = -1000;
        teamExtra = -1000;
        teamRecord = -1000;
        teamRank = -1000;
        stepIndex = 0;
        stepCount = 0;
        lineIndex = 0;
        lineCount = 0;
        lineId = 0;
        lineKind = 0;
        nodeId = 0;
        nodeType = 0;
        eventId = 0;
        pendingReward = 0;
        pendingPenalty = 0;
        pendingBonus = 0;
        lineTextId = 0;
        speakerId = 0;
        choiceCount = 0;
        choiceResult = 0;
        progressMax = 0;
        progress = 0;
        pageIndex = 0;
        idleTicks = 0;
        renderedHeight = 0;
        textScroll = 0;
        optionIndex = 0;
        sessionTicks = 0;
        sessionTimer = 0;
        sessionPhase = 0;
        sessionBonus = 0;
        sessionScore = 0;
        sessionTurns = 0;
        messageTimer = 0;
        messageIndex = 0;
        messageState = 0;
        // With no text pages, drawDialog draws nothing.
        textPages = null;
        choiceTexts = null;
        ownerNameId = 0;
        ownerTitleId = 0;
        coachNameId = 0;
        coachTitleId = 0;
        managerNameId = 0;
        managerTitleId = 0;
        captainNameId = 0;
        captainTitleId = 0;
        rivalNameId = 0;
        teamNameId = 0;
        teamShortNameId = 0;
        stadiumNameId = 0;
        rosterOffset = 0;
        rosterLength = 0;
    }

    // Lists the won championships, one per line, or a fallback text when none was won.
    private byte[] buildChampionshipText() {
        String s = null;
        // Only the first four championships are listed. Entries are joined with ",\n", so wins 0
        // and 2 give "<name0> Championship,\n<name2> Championship".
        for (int i1 = 0; i1 < 4; i1++) {
            if (championshipsWon[i1]) {
                String s1;
                if (s == null) {
                    s1 = new String();
                } else {
                    s1 = new StringBuffer().append(s).append(",\n").toString();
                }
                s = new StringBuffer().append(s1).append(new String(getText(championshipNameIds[i1]))).append(" Championship").toString();
            }
        }
        // Text 248 is used when no championship was won.
        if (s == null) {
            s = new String(getText(248));
        }
        return s.getBytes();
    }

    private void refreshLabels(int section) {
        if (section == 0) {
            labels[12] = getText(tableValue(forecastType * 56, forecastTable, 524309, false));
            int rank = this.teamRank;
            this.labels[1] = valueText(rank);
            int bonus = this.teamBonus;
            // -1000 marks an unset value. The bonus label keeps its previous text until a real
            // bonus is loaded.
            if (this.teamBonus != -1000) {
                this.labels[11] = valueText(bonus);
            }
            int record = this.teamRecord;
            this.labels[18] = valueText(record);
            int formation = teamFormation[teamIndex];
            this.labels[15] = valueText(formation);
            int points = teamPoints[teamIndex];
            this.labels[3] = valueText(points);
            return;
        }
        if (section == 1) {
            // current option with its previous and next neighbour, wrapping around
            this.labels[8] = getText(139 + optionIndex);
            // The options wrap around. With optionCount 6, index 0 shows 144 as previous and 140
            // as next, and index 5 shows 139 as next.
            if (optionIndex + 1 >= optionCount) {
                this.labels[9] = getText(139);
            } else {
                this.labels[9] = getText(139 + optionIndex + 1);
            }
            if (optionIndex - 1 <= -1) {
                this.labels[7] = getText(139 + optionCount - 1);
                return;
            }
            this.labels[7] = getText(139 + optionIndex - 1);
            return;
        }
        if (section == 2) {
            // Both teams are cleared to -1000 first, so only teamIndex gets real stats and the
            // other team keeps showing the unset marker.
            teamStatsReady = false;
            for (int i2 = 0; i2 < 2; i2++) {
                teamPoints[i2] = -1000;
                teamFormation[i2] = -1000;
            }
            teamExtra = -1000;
            this.teamRecord = -1000;
            this.teamRank = -1000;
            this.teamBonus = -1000;
            this.teamRank = getTeamStat(teamIndex, 0);
            if (teamIndex == 1) {
                // Team 1 always uses formation 9 rather than a stored stat.
                teamFormation[teamIndex] = 9;
            } else {
                teamFormation[teamIndex] = getTeamStat(teamIndex, 2);
            }
            teamPoints[teamIndex] = getTeamStat(teamIndex, 1);
            this.teamRecord = getTeamStat(teamIndex, 5);
            this.teamBonus = getTeamStat(teamIndex, 3);
            teamStatsReady = true;
            // Section 0 runs afterwards, so the labels pick up the values just loaded.
            refreshLabels(0);
            return;
        }
        if (section == 3) {
            if (teamIndex == 1) {
                // Team 1's roster starts right after the first rosterSize entries.
                rosterOffset = rosterSize;
                ownerNameId = 133;
                ownerTitleId = 134;
                coachNameId = 175;
                coachTitleId = 179;
                managerNameId = 176;
                managerTitleId = 180;
                captainNameId = 177;
                captainTitleId = 181;
                rivalNameId = 178;
                teamNameId = 131;
                teamShortNameId = 132;
                stadiumNameId = 182;
                rosterLength = rivalRosterSize;
                portraitForSpeaker3 = 1;
                portraitForSpeaker4 = 2;
                portraitForSpeaker2 = 4;
                portraitForSpeaker1 = 3;
            } else {
                rosterOffset = 0;
                ownerNameId = 137;
                ownerTitleId = 138;
                coachNameId = 156;
                coachTitleId = 160;
                managerNameId = 157;
                managerTitleId = 161;
                captainNameId = 158;
                captainTitleId = 162;
                rivalNameId = 159;
                teamNameId = 135;
                teamShortNameId = 136;
                stadiumNameId = 183;
                rosterLength = rosterSize;
                portraitForSpeaker3 = 1;
                portraitForSpeaker4 = 2;
                portraitForSpeaker2 = 4;
                portraitForSpeaker1 = 3;
            }
            // speaker slots 5..14 hold the players in display order
            for (int i2 = 0; i2 < 10; i2++) {
                // Players go to speaker entries 5 to 14 in the same order updateActorSlots uses,
                // so speakerNames[actor] holds the text of the slot that actor is drawn in. For
                // example, actor 8 is entry index 3, which is filled from i2 = 1, and
                // updateActorSlots sends actor 8 to slot 1. The two tables must be changed
                // together.
                speakerNames[(i2 == 0 ? 0
                        : i2 == 6 ? 1
                        : i2 == 8 ? 2
                        : i2 == 1 ? 3
                        : i2 == 5 ? 4 : i2 == 9 ? 5 : i2 == 3 ? 6 : i2 == 4 ? 7 : i2 == 2 ? 8 : i2 == 7 ? 9 : i2) + 5] = valueText(i2);
            }
            // Each chained assignment gives speakers 2, 3, 4 and 1 the same name text as the
            // label.
            this.speakerNames[2] = this.labels[24] = getText(ownerNameId);
            this.labels[25] = getText(ownerTitleId);
            this.speakerNames[3] = this.labels[26] = getText(coachNameId);
            this.labels[27] = getText(coachTitleId);
            this.speakerNames[4] = this.labels[20] = getText(managerNameId);
            this.labels[21] = getText(managerTitleId);
            this.speakerNames[1] = this.labels[31] = getText(captainNameId);
            this.labels[32] = getText(captainTitleId);
            this.labels[29] = getText(rivalNameId);
            this.labels[16] = getText(teamNameId);
            this.labels[13] = getText(teamShortNameId);
            this.labels[30] = getText(stadiumNameId);
        }
    }

    private void startEvent(int eventId) {
        if (eventLocked) {
            return;
        }
        textScroll = 0;
        pageIndex = 0;
        selectedChoice = 0;
        stepIndex = 0;
        this.eventId = eventId;
        eventValue = eventStartValues[eventId];
        // The forecast is rolled before enterStep, because a weather-mode-3 node takes the current
        // forecast as its weather and then rolls the next one.
        rollForecast();
        int steps = readEventField(this.eventId, 0, 2);
        focusedActor = 0;
        // Every step is scanned without stopping, so the last type 1 node carrying effect 1
        // decides focusedActor. If no node carries it, focusedActor stays 0.
        for (int i1 = 0; i1 < steps; i1++) {
            if (getNodeType(this.eventId, i1) == 1) {
                int node = getNodeId(this.eventId, i1);
                int effects = readNodeField(node, 5, 3);
                int found = 0;
                for (int i4 = 0; i4 < effects; i4++) {
                    if (getNodeEffect(node, i4) == 1) {
                        found = 1;
                        break;
                    }
                }
                if (found != 0) {
                    focusedActor = getNodeActor(node, 1);
                }
            }
        }
        // This is the same event as this.eventId, so stepCount matches the count scanned above.
        stepCount = readEventField(eventId, 0, 2);
        enterStep(eventId, stepIndex);
        // This refreshes the forecast and team labels after the first step has run.
        refreshLabels(0);
    }

    // Picks a random forecast, retrying a bounded number of times while it is type 4.
    private void rollForecast() {
        forecastType = randomInt(5);
        // This makes at most 51 retries, so type 4 can still be the result when every draw lands
        // on 4.
        for (int i1 = 0; forecastType == 4 && i1 <= 50; i1++) {
            forecastType = randomInt(5);
        }
    }

    private void enterStep(int event, int step) {
        this.stepIndex = step;
        int done = 0;
        // skip steps whose story-flag condition does not hold
        while (done == 0) {
            int flagIndex;
            // A stored flag value of 0 means the step has no condition. Otherwise the value minus
            // 1 selects a story flag, and the step runs only if that flag equals the expected bit.
            // Flag indexes of 2 or more always skip the step.
            if ((flagIndex = readStepField(this.eventId, this.stepIndex, 0, 2) - 1) >= 0) {
                int expected = readStepField(event, this.stepIndex, 2, 1);
                boolean z = false;
                if (expected == 1) {
                    z = true;
                }
                if (flagIndex >= 2 || storyFlags[flagIndex] != z) {
                    this.stepIndex++;
                    continue;
                }
            }
            done = 1;
        }
        int type = getNodeType(event, this.stepIndex);
        int node = getNodeId(event, this.stepIndex);
        if (type != 0 && type != 2) {
            if (type == 1) {
                // All seven effects are cleared before the node's own effects are applied.
                // Clearing effect 6 also ends the special mode and resets gameState[229].
                for (int i4 = 0; i4 < 7; i4++) {
                    activeEffects[i4] = false;
                    if (i4 == 6) {
                        specialActive = false;
                        gameState[229] = 0;
                        uiFlags[0] = GameLoader.mode == 0;
                    }
                }
                nodeId = node;
                nodeType = 1;
                int actors;
                // sceneActors has two entries, so any larger actor count is capped at 2.
                if ((actors = readNodeField(node, 3, 2)) >= 2) {
                    actors = 2;
                }
                for (int i5 = 0; i5 < actors; i5++) {
                    sceneActors[i5] = getNodeActor(node, i5);
                }
                int effects = readNodeField(node, 5, 3);
                for (int i6 = 0; i6 < effects; i6++) {
                    int effect = getNodeEffect(node, i6);
                    activeEffects[effect] = true;
                    // Effect 6 starts the special mode: its timer restarts, two labels are set,
                    // and data 50 is loaded into cache slot 51.
                    if (effect == 6) {
                        specialTimer = 0;
                        specialActive = true;
                        specialPending = true;
                        gameState[229] = 1;
                        uiFlags[0] = GameLoader.mode == 0;
                        labels[33] = getText(specialTextIds[0]);
                        labels[34] = getText(18);
                        resourceCache[51] = loadData(50);
                    }
                }
                int weatherMode;
                // Mode 3 moves the forecast into weatherType and rolls a new forecast for the
                // label, but only when effect 1 is active. Mode 1 forces weather 4, mode 0 clears
                // it, and any other mode leaves weatherType unchanged.
                if ((weatherMode = readNodeField(node, 1, 2)) == 3) {
                    if (activeEffects[1]) {
                        weatherType = forecastType;
                        rollForecast();
                        labels[12] = getText(tableValue(forecastType * 56, forecastTable, 524309, false));
                    } else {
                        weatherType = 0;
                    }
                } else if (weatherMode == 1) {
                    weatherType = 4;
                } else if (weatherMode == 0) {
                    weatherType = 0;
                }
                if (activeEffects[1]) {
                    refreshLabels(1);
                }
                // Each step with effect 1 advances progress by one, capped at progressMax.
                if (activeEffects[1]) {
                    progress++;
                    if (progress > progressMax) {
                        progress = progressMax;
                    }
                }
                selectedChoice = 0;
            }
        } else {
            dialogAtBottom = false;
            nodeId = node;
            nodeType = getNodeType(eventId, stepIndex);
            lineIndex = 0;
            lineCount = getLineCount(node);
            nodeMode = readDialogField(node, 0, 2);
            int actors;
            if ((actors = readDialogField(node, 2, 2)) >= 2) {
                actors = 2;
            }
            for (int i6 = 0; i6 < actors; i6++) {
                // Actor entries follow the dialog header and are spaced 3 apart.
                int pos = nodeOffsets[node] + readDialogField(node, 41, 16) + i6 * 3;
                sceneActors[i6] = GameLoader.readBits(scriptData, pos, 3);
            }
            // A dialog node with no lines moves straight on to the next step.
            if (lineCount <= 0) {
                nextStep();
            } else {
                showLine(node, lineIndex);
            }
        }
        // Slots are recomputed after every step, because either branch above may replace
        // sceneActors.
        updateActorSlots();
    }

    private void showLine(int node, int line) {
        pageIndex = 0;
        textPages = null;
        this.choiceTexts = null;
        selectedChoice = 0;
        int kindPos = nodeOffsets[node] + getLineTypeOffset(node) + line;
        int kind = GameLoader.readBits(scriptData, kindPos, 1);
        // Kind entries come first, one per line, and the ids follow after lineCount entries, two
        // per line. For example, line 2 of a node with 4 lines reads its kind at base + 2 and its
        // id at base + 4 + 4 = base + 8.
        int idPos = nodeOffsets[node] + getLineTypeOffset(node) + getLineCount(node) + (line << 1);
        int id = GameLoader.readBits(scriptData, idPos, 2);
        if (kind == 0) {
            lineId = id;
            lineKind = 0;
            lineTextId = readLineField(node, id, 0, 6);
            speakerId = readLineField(node, id, 6, 3);
            // Speakers 1 to 4 use the team's portrait mapping set in refreshLabels section 3.
            // Speaker 0 has no portrait, and any other speaker uses its own id.
            if (speakerId == 0) {
                portraitId = 0;
            } else if (speakerId == 3) {
                portraitId = portraitForSpeaker3;
            } else if (speakerId == 4) {
                portraitId = portraitForSpeaker4;
            } else if (speakerId == 1) {
                portraitId = portraitForSpeaker1;
            } else if (speakerId == 2) {
                portraitId = portraitForSpeaker2;
            } else {
                portraitId = speakerId;
            }
            int flagIndex;
            if ((flagIndex = readLineField(nodeId, lineId, 9, 0) - 1) >= 0) {
                int expected = readLineField(nodeId, lineId, 9, 0);
                boolean z = false;
                if (expected == 1) {
                    z = true;
                }
                // A line whose flag condition fails is skipped by moving on to the next line.
                if (flagIndex < 0 || flagIndex > 2 || storyFlags[flagIndex] != z) {
                    nextLine();
                }
            }
        } else if (kind == 1) {
            lineId = id;
            lineKind = 1;
            // A choice line shows no portrait. Only its number of options is read here.
            portraitId = 0;
            choiceCount = readChoiceField(node, id, 0, 2);
        }
        // Every shown line resets the box to its default height.
        textBoxHeight = 50;
    }

    // Maps the scene actors to their display slots.
    private void updateActorSlots() {
        for (int i1 = 0; i1 < 2; i1++) {
            int slot;
            if (sceneActors[i1] != 0) {
                // Actors 5 to 14 map to slots as the inverse of the speaker table in refreshLabels
                // section 3. Actor 0 and any unknown actor fall back to defaultActorSlot.
                if (sceneActors[i1] == 5) {
                    slot = 0;
                } else if (sceneActors[i1] == 6) {
                    slot = 6;
                } else if (sceneActors[i1] == 7) {
                    slot = 8;
                } else if (sceneActors[i1] == 8) {
                    slot = 1;
                } else if (sceneActors[i1] == 9) {
                    slot = 5;
                } else if (sceneActors[i1] == 10) {
                    slot = 9;
                } else if (sceneActors[i1] == 11) {
                    slot = 3;
                } else if (sceneActors[i1] == 12) {
                    slot = 4;
                } else if (sceneActors[i1] == 13) {
                    slot = 2;
                } else if (sceneActors[i1] == 14) {
                    slot = 7;
                } else {
                    slot = defaultActorSlot;
                }
            } else {
                slot = defaultActorSlot;
            }
            if (sceneActors[i1] == focusedActor) {
                focusedActorSlot = slot;
            }
            if (i1 == 0) {
                firstActorSlot = slot;
            } else if (i1 == 1) {
                secondActorSlot = slot;
            }
        }
        // The shown slots are copied only while defaultActorSlot is negative. resetGameState sets
        // it to 0.
        if (defaultActorSlot < 0) {
            shownFirstSlot = firstActorSlot;
            shownSecondSlot = secondActorSlot;
        }
    }

    private void drawDialog(Graphics graphics) {
        if (textPages != null) {
            byte[] page = textPages[pageIndex];
            byte[] name;
            if ((name = (byte[]) speakerNames[speakerId]) != null) {
                // speaker name followed by a colon, with a space before it in style 1
                byte[] caption;
                if (punctuationStyle == 1) {
                    caption = new byte[name.length + 2];
                } else {
                    caption = new byte[name.length + 1];
                }
                for (int i1 = 0; i1 < name.length; i1++) {
                    caption[i1] = name[i1];
                }
                if (punctuationStyle == 1) {
                    // Byte 32 is a space and byte 58 is a colon, so a name "AB" becomes "AB:" (3
                    // bytes), or "AB :" (4 bytes) in style 1.
                    caption[name.length] = 32;
                    caption[name.length + 1] = 58;
                } else {
                    caption[name.length] = 58;
                }
                drawText(graphics, textFont, caption, 0, caption.length, textX, textY + 10 - 2, 0);
            }
            // The text area is the panel width minus a margin of textX on each side. With the
            // default box height of 50, it is 50 - 21 - 8 - 3 = 18 pixels tall.
            renderedHeight = drawWrappedText(graphics, textFont, page, textX, textY + 21, panelWidth - (textX << 1), textBoxHeight - 21 - 8 - 3, textScroll, 0);
            Image image = (Image) canvas.getResource(45);
            if (dialogAtBottom) {
                // Anchor 33 is HCENTER | BOTTOM and 17 is HCENTER | TOP. The return makes sure
                // only one indicator is drawn.
                graphics.drawImage(image, GameLoader.screenWidth - 15, GameLoader.screenHeight - 50 + (image.getHeight() >> 1) + 2, 33);
                Image image1 = (Image) canvas.resources[59];
                graphics.drawImage(image1, GameLoader.screenWidth - image1.getWidth() - 3, GameLoader.screenHeight - image1.getHeight() - 4, 0);
                return;
            }
            graphics.drawImage(image, GameLoader.screenWidth - 15, 50 - (image.getHeight() >> 1) - 2, 17);
        }
    }

    private void drawChoices(Graphics graphics) {
        if (choiceTexts != null) {
            byte[] title = getText(265);
            drawText(graphics, textFont, title, 0, title.length, textX, textY + 10, 0);
            int height = textFont.getFrameHeight(83);
            for (int i1 = 0; i1 < choiceCount; i1++) {
                byte[] choice = choiceTexts[i1];
                // Rows are spaced one glyph height plus 5 pixels apart, measured on 'S' (83).
                int offsetY = i1 * (height + 5);
                if (i1 == selectedChoice) {
                    // The colour is 0x2793FF, that is RGB 39, 147, 255. The highlight starts 2
                    // pixels above the text and is 2 pixels taller than one row.
                    graphics.setColor(2593791);
                    graphics.fillRect(textX, textY + 25 + offsetY - 1 - 1, panelWidth - textX - 7, height + 2);
                }
                drawText(graphics, textFont, choice, 0, choice.length, textX + 7, textY + 25 + offsetY, 0);
            }
        }
    }

    private void nextLine() {
        lineIndex++;
        // After the last line nothing happens here. The caller must advance the step.
        if (lineIndex < lineCount) {
            showLine(nodeId, lineIndex);
        }
    }

    private void nextStep() {
        stepIndex++;
        // The type is captured before enterStep, because enterStep overwrites nodeType. When the
        // last step has passed, nodeType keeps the old type and the checks below compare it with
        // itself.
        int previousType = this.nodeType;
        if (stepIndex < stepCount) {
            enterStep(eventId, stepIndex);
        }
        if (previousType == 0) {
            switchScreen(9, 592);
            return;
        }
        // When both the old and the new node are type 2, switchScreen(9, 592) and then
        // switchScreen(5, 336) both run, in that order.
        if (previousType == 2) {
            if (this.nodeType == 2) {
                switchScreen(9, 592);
            }
            switchScreen(5, 336);
            return;
        }
        if (previousType == 1) {
            if (this.nodeType == 2) {
                switchScreen(9, 592);
                return;
            }
            switchScreen(5, 336);
        }
    }

    private void advanceEvent() {
        int actions;
        if ((actions = readEventField(eventId, 4, 0)) > 0) {
            for (int i1 = 0; i1 < actions; i1++) {
                int pos = eventOffsets[eventId] + readEventField(eventId, 52, 16);
                applyEventAction(GameLoader.readBits(scriptData, pos, 0));
            }
        }
        int branches;
        if ((branches = readEventField(this.eventId, 2, 2)) > 0) {
            for (int i1 = 0; i1 < branches; i1++) {
                int flagIndex;
                // A branch whose flag value is 0 has no condition and is taken at once. Otherwise
                // the first branch whose flag test passes wins.
                if ((flagIndex = readBranchField(this.eventId, i1, 0, 2) - 1) < 0) {
                    this.eventId = getNextEvent(this.eventId, i1);
                    break;
                }
                int expected = readBranchField(this.eventId, i1, 2, 1);
                boolean z = false;
                if (expected == 1) {
                    z = true;
                }
                if (flagIndex > 0 && flagIndex < 2 && storyFlags[flagIndex] == z) {
                    this.eventId = getNextEvent(this.eventId, i1);
                    break;
                }
            }
        } else {
            // An event without branches continues with the next event id.
            this.eventId++;
        }
        // startEvent does nothing while eventLocked is set, so the event id may change without the
        // event starting.
        startEvent(this.eventId);
    }
}
