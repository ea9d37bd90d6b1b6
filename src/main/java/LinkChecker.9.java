import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LinkChecker {
    private static int[] di = {GameLoader.keyStar, GameLoader.keyPound, GameLoader.key2,
            GameLoader.key0, GameLoader.key0, GameLoader.key9};
    private int[] gongji2 = {0, 0, 0, 0, 0, 0};
    private GameLoader gameMain;
    private boolean zoneClose2;
    private boolean chap3;
    private boolean isBoss;
    private boolean isJump;
    public boolean finished = false;
    private int killCount;
    private int targetNPC;
    private int mapId;
    private int[] slotTable;
    private int ListSpeed;
    private Image[] wifiImages;
    private Image wifiBarImage;
    private int chapterId;
    private int rivalChapterId;
    private int chapterLen;
    private int m;
    private int levelMaxTime;
    private int[] sideMarks = new int[2];
    private int[] sideTallies = new int[2];
    private boolean myTurnClose2;
    private boolean isNow = false;
    private int ListTime = 0;
    private int[] temp;
    private boolean[] isAppearStart2 = new boolean[12];
    private int[] cmds;
    private int[] zonePrevX;
    private int[] Rom_isFang;
    private boolean[] fastClose = new boolean[2];
    private boolean[] enemyAlive = new boolean[2];
    private int[] sumX = new int[2];
    private int[] sumY = new int[2];
    private int[] zonePredictScore = new int[2];
    private int[] averageState = new int[2];
    private static int firstDelay = 1700;
    private static int DELAY_R = 2800;
    private static int DELAY_S = 2800;
    private static int DELAY_T = 5130;
    private static int DELAY_U = 3800;
    private int activeSlot = -1;
    private int[] zoneHeight = new int[2];
    private static int maxBarWidth = 0;
    private static int nScaleZoom = 0;
    private static int[] dx = new int[2];
    private static int dy = 14;
    private Image[] zoneMarkerImages = new Image[2];
    private Image[] zoneBarImages = new Image[2];
    private int[] balance = new int[2];
    private int[] cursorTile = new int[2];
    private int wifiType;
    private int mapStartY;
    private boolean myTurnClose = false;
    private int listCount;
    private boolean myTurnClose3;
    private int Rom_SelTile;
    private int high;
    private int[] barStartTime = new int[2];
    private int[] zoneEndX = new int[2];
    private int[] zoneBoundX1 = new int[2];
    private int[] zoneBoundX2 = new int[2];
    private int[] barToHitOut = new int[2];
    private int[] zoneHitCenter = new int[2];
    private int[] barToHitIn = new int[2];
    private int[] barHitTime = new int[2];
    private boolean[] zoneMoveYY = new boolean[2];
    private boolean[] isZoneMove = new boolean[2];
    private boolean[] barStarted = new boolean[2];
    private Sprite sprTinyBlue;
    private Sprite sprPlayer;
    private TileAnimator map;
    private int monsterBarHead = 0;
    private int monsterBarTail = 1;
    private int energy = 125;
    private int[] cover = new int[2];
    private int ListHead = -1;
    private int controlMode;
    private boolean[] noticeVisible = new boolean[2];
    private Sprite arial;
    private long markTime;
    private byte[] sys_talk_shake;
    private byte[] sys_talk_list;
    private byte[] talkBytes = new byte[5];
    private int m_bonus;
    private int m_misses;
    private int m_hits;
    private int m_combo;
    private int m_blood;
    private int m_time;
    private int m_broadcast;
    private boolean arise;
    private boolean m_mapToPVP;
    private boolean sys_curr_ani = false;
    private int languageIndex = 0;

    private void resetMatch() {
        setList();
        isNow = false;

        // In this mode chapterLen is forced to 0, so the zone data below is always read from the
        // first record.
        if (sys_curr_ani) {
            chapterLen = 0;
        }

        Rom_SelTile = -1;
        high = 2147453647;
        activeSlot = -1;
        m_broadcast = 0;
        m_time = 0;
        m_blood = 0;
        m_combo = 0;
        m_hits = 0;
        m_misses = 0;
        m_bonus = 0;
        m_mapToPVP = false;
        arise = false;

        sys_talk_shake = getColBytes(chapterId);

        // default player name for the current language when none is stored
        if (sys_curr_ani && sys_talk_shake[0] == 0) {
            // This fills only when the first stored byte is 0, so a stored name is kept. Languages
            // write different byte counts, up to 9, over the start of the buffer and leave later
            // bytes as they were. Any other languageIndex leaves the buffer untouched.
            if (languageIndex == 0) {
                sys_talk_shake[0] = 80;
                sys_talk_shake[1] = 76;
                sys_talk_shake[2] = 65;
                sys_talk_shake[3] = 89;
                sys_talk_shake[4] = 69;
                sys_talk_shake[5] = 82;
            } else if (languageIndex == 1) {
                sys_talk_shake[0] = 74;
                sys_talk_shake[1] = 79;
                sys_talk_shake[2] = 85;
                sys_talk_shake[3] = 69;
                sys_talk_shake[4] = 85;
                sys_talk_shake[5] = 82;
            } else if (languageIndex == 2) {
                sys_talk_shake[0] = 71;
                sys_talk_shake[1] = 73;
                sys_talk_shake[2] = 79;
                sys_talk_shake[3] = 67;
                sys_talk_shake[4] = 65;
                sys_talk_shake[5] = 84;
                sys_talk_shake[6] = 79;
                sys_talk_shake[7] = 82;
                sys_talk_shake[8] = 69;
            } else if (languageIndex == 3) {
                sys_talk_shake[0] = 83;
                sys_talk_shake[1] = 80;
                sys_talk_shake[2] = 73;
                sys_talk_shake[3] = 69;
                sys_talk_shake[4] = 76;
                sys_talk_shake[5] = 69;
                sys_talk_shake[6] = 82;
            } else if (languageIndex == 4) {
                sys_talk_shake[0] = 74;
                sys_talk_shake[1] = 85;
                sys_talk_shake[2] = 71;
                sys_talk_shake[3] = 65;
                sys_talk_shake[4] = 68;
                sys_talk_shake[5] = 79;
                sys_talk_shake[6] = 82;
            }
        }

        // temp keeps per-side pairs: even indices hold this side's values (chapterId), odd indices
        // hold the rival's (rivalChapterId).
        temp[0] = getCountField(chapterId);
        temp[2] = getSubtypeField(chapterId);
        temp[4] = getRowField(chapterId);
        temp[6] = getColField(chapterId);
        temp[8] = getColorField(chapterId);
        temp[10] = getSpeedField(chapterId);
        temp[12] = getDelayField(chapterId);
        temp[16] = getModeField(chapterId);
        temp[18] = getAltField(chapterId);

        sys_talk_list = getColBytes(rivalChapterId);

        // Rival stats are scaled by whatever temp[227] holds at this point. It is set to ListSpeed
        // only further down.
        temp[1] = scaleValue(getCountField(rivalChapterId), temp[227]);
        temp[3] = scaleValue(getSubtypeField(rivalChapterId), temp[227]);
        temp[5] = scaleValue(getRowField(rivalChapterId), temp[227]);
        temp[7] = scaleValue(getColField(rivalChapterId), temp[227]);
        temp[9] = scaleValue(getColorField(rivalChapterId), temp[227]);
        temp[11] = scaleValue(getSpeedField(rivalChapterId), temp[227]);
        temp[13] = scaleValue(getDelayField(rivalChapterId), temp[227]);
        temp[17] = getModeField(rivalChapterId);
        temp[19] = getAltField(rivalChapterId);

        noticeVisible[0] = false;
        noticeVisible[1] = false;
        temp[14] = initialGauge(0);
        temp[15] = initialGauge(0);
        temp[20] = 200;
        temp[21] = 200;
        temp[22] = 1000;
        temp[23] = 1000;
        temp[24] = 1000;
        temp[25] = 1000;
        temp[26] = 2;
        temp[27] = 2;
        temp[28] = 0;
        temp[29] = 0;
        temp[30] = 1;
        temp[31] = 2;

        zhuang(0, temp[30]);
        zhuang(1, temp[31]);
        temp[36] = 1;
        temp[37] = 1;
        temp[38] = 0;
        temp[39] = 0;
        // The two sides start mirrored about 0.
        setBase(0, -625, 0, 0);
        setBase(1, 625, 0, 0);
        temp[101] = temp[100] = 0;
        temp[44] = 0;
        temp[45] = 0;
        temp[46] = 0;
        temp[47] = 0;
        temp[48] = 0;
        temp[49] = 0;
        temp[50] = 0;
        temp[51] = 0;
        temp[52] = -1;
        temp[53] = -1;
        temp[54] = 1;
        temp[55] = 1;
        temp[56] = 0;
        temp[57] = 0;
        temp[58] = 0;
        temp[59] = 0;
        temp[62] = -1;
        temp[63] = -1;
        temp[64] = GameLoader.curTime;
        temp[65] = GameLoader.curTime;
        temp[66] = 2147463647;
        temp[67] = 2147463647;
        temp[68] = 0;
        temp[69] = 0;
        temp[70] = 0;
        temp[71] = 0;
        temp[74] = 0;
        temp[75] = 0;
        temp[76] = 0;
        temp[77] = 0;
        temp[78] = 4;
        temp[79] = 4;
        // Both sides average two temp entries picked by fields read from the mode's record at
        // stride 12. The + 1 on the next line moves each pick to the rival's odd slot.
        temp[80] = (temp[readUnsignedBits(12 * temp[16], Rom_isFang, 262144)] + temp[readUnsignedBits(12 * temp[16], Rom_isFang, 524292)]) / 2;
        temp[81] = (temp[readUnsignedBits(12 * temp[17], Rom_isFang, 262144) + 1] + temp[readUnsignedBits(12 * temp[17], Rom_isFang, 524292) + 1]) / 2;
        temp[82] = -1;
        temp[83] = -1;
        temp[84] = 0;
        temp[85] = 0;
        temp[86] = 0;
        temp[87] = 0;
        temp[88] = 0;
        temp[89] = 0;
        temp[90] = Integer.MIN_VALUE;
        temp[91] = Integer.MIN_VALUE;
        temp[94] = 0;
        temp[95] = 0;
        temp[96] = 0;
        temp[97] = 0;
        temp[98] = 0;
        temp[99] = 0;
        temp[106] = 0;
        temp[107] = 0;
        temp[108] = 0;
        temp[109] = 0;
        temp[110] = 0;
        temp[111] = 0;
        temp[112] = 0;
        temp[113] = 0;
        temp[114] = -1;
        temp[115] = -1;
        temp[116] = 0;
        temp[117] = 0;
        temp[118] = -1;
        temp[119] = -1;
        temp[120] = 0;
        temp[121] = 20;
        temp[122] = 0;
        temp[123] = 5;
        temp[126] = 0;
        temp[127] = 0;
        temp[128] = 0;
        temp[129] = 0;
        temp[130] = 0;
        temp[131] = 0;
        temp[132] = 0;
        temp[133] = 0;
        temp[134] = 0;
        temp[135] = 0;
        temp[136] = 0;
        temp[137] = 0;
        temp[138] = -1;
        temp[139] = -1;
        temp[140] = -1;
        temp[141] = -1;
        temp[142] = Integer.MIN_VALUE;
        temp[143] = Integer.MIN_VALUE;
        temp[144] = Integer.MIN_VALUE;
        temp[145] = Integer.MIN_VALUE;
        temp[146] = -1;
        temp[147] = -1;
        temp[148] = 0;
        temp[149] = 0;
        temp[150] = 0;
        temp[151] = 0;
        temp[152] = -1;
        temp[153] = -1;
        temp[154] = -1;
        temp[155] = -1;
        temp[156] = -1;
        temp[157] = -1;
        temp[158] = 0;
        temp[159] = 0;
        temp[160] = 0;
        temp[161] = 0;
        temp[162] = Integer.MAX_VALUE;
        temp[163] = Integer.MAX_VALUE;

        // chapterLen selects a record at stride 56 in zonePrevX; every read below uses this
        // offset.
        int n = chapterLen * 56;

        temp[211] = chapterLen;
        temp[212] = readUnsignedBits(n, zonePrevX, 65551) > 0 ? 1 : 0;
        temp[213] = readUnsignedBits(n, zonePrevX, 65552) > 0 ? 1 : 0;
        temp[214] = -1;
        temp[215] = readUnsignedBits(n, zonePrevX, 131075);
        temp[216] = readUnsignedBits(n, zonePrevX, 131080);
        temp[217] = readUnsignedBits(n, zonePrevX, 131083);
        temp[218] = readUnsignedBits(n, zonePrevX, 131085);
        int time = readUnsignedBits(n, zonePrevX, 262161);
        myTurnClose2 = time > 0 ? true : false;
        // A stored limit in minutes becomes milliseconds, so 3 gives 180000. A value of 0 means no
        // limit, shown as Integer.MAX_VALUE.
        levelMaxTime = myTurnClose2 ? time * 60000 : Integer.MAX_VALUE;
        temp[219] = levelMaxTime;
        temp[224] = GameLoader.curTime;
        temp[225] = 0;
        temp[228] = 0;
        temp[229] = sys_curr_ani ? 1 : 0;
        temp[230] = -1;
        temp[231] = -1;

        myTurnClose3 = readUnsignedBits(n, zonePrevX, 65546) > 0;
        Rom_SelTile = -1;
        listCount = readUnsignedBits(n, zonePrevX, 196608) + readUnsignedBits(n, zonePrevX, 196613);
        // At most 5 list entries are used, whatever the two fields add up to.
        listCount = listCount > 5 ? 5 : listCount;

        sideMarks[0] = 0;
        sideMarks[1] = 0;
        sideTallies[0] = 0;
        sideTallies[1] = 0;

        if (myTurnClose2) {
            m = GameLoader.elapsedMillis();
            myTurnClose = true;
            // A timed match shifts the zone bar down by the timer bar's height; drawZoneBar adds
            // mapStartY only when myTurnClose2 is set.
            mapStartY = wifiBarImage.getHeight();

            // time limit as "mm:ss" text
            int sec = temp[219] / 1000;
            int gewei = sec % 10;
            sec -= gewei;
            int shiwei = sec % 60 / 10;
            int min = (sec - shiwei * 10) / 60;
            int fenwei = min % 10;
            int shifen = (min - fenwei) / 10;

            talkBytes[0] = (byte) (shifen > 0 ? 48 + shifen : 32);
            talkBytes[1] = (byte) (48 + fenwei);
            talkBytes[2] = 58;
            talkBytes[3] = (byte) (48 + shiwei);
            talkBytes[4] = (byte) (48 + gewei);
        } else {
            mapStartY = 0;
            myTurnClose = false;
            m = GameLoader.curTime;
            // Untimed matches show fixed text in the same five-byte layout.
            talkBytes[0] = 57;
            talkBytes[1] = 57;
            talkBytes[2] = 58;
            talkBytes[3] = 57;
            talkBytes[4] = 57;
        }

        temp[227] = ListSpeed;
        noticeVisible[0] = false;
        noticeVisible[1] = false;
        zhuang(0, 1);
        zhuang(1, 2);
        enemyAlive[0] = false;
        enemyAlive[1] = false;
        clearSide(0);
        clearSide(1);
        assignSlot(0, 1);
        assignSlot(1, 0);
        cover[monsterBarHead] = 31;
        cover[monsterBarTail] = 31;

        for (int i = 0; i < 2; i++) {
            cursorTile[i] = Integer.MIN_VALUE;
            zoneHeight[i] = 20;
            zoneBarImages[i] = (Image) gameMain.resources[18];
            zoneMarkerImages[i] = (Image) gameMain.resources[15];
            temp[i + 142] = Integer.MIN_VALUE;
            temp[i + 148] = 0;
            balance[i] = 0;
        }

        setupSide(0);
        setupSide(1);
        selectTarget(0);
        selectTarget(1);
        CreateNode();
        refreshSide(0, false);
        ListHead = -1;
    }

    private void setupHitZone(int side, int arg, int N) {
        // A zone already running is left as it is; it is not restarted.
        if (isZoneMove[arg]) {
            return;
        }

        // N > 0 overrides both the bar length and the lead time from cmds; both are then scaled by
        // energy, so with the default energy of 125, N = 4 gives len = wait = 500.
        int len = (N > 0 ? N : readSignedBits(side * 309, cmds, 262251, false)) * energy;
        int wait = (N > 0 ? N : readSignedBits(side * 309, cmds, 262247, false)) * energy;
        int cur = GameLoader.curTime;

        temp[arg + 130] = 0;
        temp[arg + 134] = 0;
        zoneBoundX2[arg] = cur + wait;
        barStartTime[arg] = zoneBoundX2[arg] - len;

        int k = temp[arg + 22];
        // The fraction of len that lies between zoneBoundX1 and zoneBoundX2 comes from a quadratic
        // in k, truncated to whole percent first. For k = 1000 the polynomial is 905184000,
        // divided by 10000000 that gives 90, so t = len * 90 / 100.
        int t = len * ((k * -709 * k + k * 1333333 + 280851000) / 10000000) / 100;

        // With len = wait = 500 and t = 450, the timeline is start at cur, window from cur + 50 to
        // cur + 500, and end at cur + 550.
        zoneBoundX1[arg] = zoneBoundX2[arg] - t;
        zoneEndX[arg] = zoneBoundX1[arg] + len;
        // The divisor is 2 * len - t, which is positive only while len > 0 and t < 2 * len.
        // Otherwise the division throws ArithmeticException.
        zoneHitCenter[arg] = (zoneBoundX1[arg] - barStartTime[arg]) * maxBarWidth / (zoneEndX[arg] - barStartTime[arg]);
        int hitTime = (zoneBoundX2[arg] - barStartTime[arg]) * maxBarWidth / (zoneEndX[arg] - barStartTime[arg]);
        barToHitIn[arg] = hitTime - zoneHitCenter[arg];
        // barToHitOut is the time at the middle of the bar.
        barToHitOut[arg] = barStartTime[arg] + ((zoneEndX[arg] - barStartTime[arg]) >>> 1);
        isZoneMove[arg] = true;
        zoneMoveYY[arg] = false;
        temp[arg + 130] = 0;
    }

    /**
     * Cancels a side's zone and clears isZoneMove so a new one can be set up. barHitTime and
     * barStarted keep their values.
     */
    private void hitZoneMove(int arg) {
        temp[arg + 130] = 0;
        temp[arg + 134] = 0;

        zoneBoundX2[arg] = 0;
        barStartTime[arg] = 0;
        zoneBoundX1[arg] = 0;
        zoneEndX[arg] = 0;
        zoneHitCenter[arg] = 0;
        barToHitIn[arg] = 0;
        barToHitOut[arg] = 0;
        isZoneMove[arg] = false;
        zoneMoveYY[arg] = false;
    }

    private void setupQuarterZone(int arg) {
        // In this mode side 0 never auto-responds, but side 1 still does because controlMode 0 is
        // not 2.
        if (sys_curr_ani) {
            controlMode = 0;
        }

        int now = GameLoader.curTime;
        int k = temp[arg + 22];
        // The bar duration comes from a quadratic in k. For k = 1000 this gives 894, so the window
        // runs from now + 223 to now + 670, with the middle at now + 447.
        int cur = (k * -435 * k + k * 830025 + 499763000) / 1000000;

        temp[arg + 134] = 0;
        temp[arg + 130] = 0;
        barStartTime[arg] = now; // start
        zoneEndX[arg] = now + cur; // end
        zoneBoundX1[arg] = now + cur / 4; // min
        zoneBoundX2[arg] = now + cur * 3 / 4; // max
        // The hit window is the middle half of the bar. It starts at the quarter pixel and is half
        // the bar wide.
        barToHitIn[arg] = maxBarWidth >>> 1;
        zoneHitCenter[arg] = maxBarWidth >>> 2;
        barHitTime[arg] = maxBarWidth - 1;
        barToHitOut[arg] = now + (cur >>> 1); //mid
        isZoneMove[arg] = true;
        zoneMoveYY[arg] = false;
        if (arg == 0 && controlMode == 1) {
            autoRespond(0);
            return;
        }
        if (arg == 1 && controlMode != 2) {
            autoRespond(1);
        }
    }

    private void setupZoneByHitSize(int arg) {
        int now = GameLoader.curTime;

        int baseS = temp[arg + 22];
        int offsetMax = temp[arg + 24];

        int max = (baseS * -435 * baseS + baseS * 830025 + 499763000) / 1000000;

        // The polynomial is divided by 1000000 before it is scaled by max / 50, so off moves in
        // steps of max / 50. For 1000 the polynomial is 16, and with max = 894 that gives off =
        // 286.
        int off = (offsetMax * -48 * offsetMax + offsetMax * 44120 + 20023200) / 1000000 * max / 50;

        temp[arg + 134] = 0;
        temp[arg + 130] = 0;

        barStartTime[arg] = now; //开始点
        zoneEndX[arg] = now + max; //结束点

        int center = (max >>> 1);

        // The window has width off and is centred on the bar's midpoint. With max = 894 and off =
        // 286 it runs from now + 304 to now + 590.
        zoneBoundX1[arg] = now + center - (off >>> 1);
        zoneBoundX2[arg] = now + center + (off >>> 1);

        zoneHitCenter[arg] = ((center - (off >>> 1)) * maxBarWidth) / max; //当前数值等于多少进击中判断

        barToHitIn[arg] = off * maxBarWidth / max;
        barToHitOut[arg] = now + center;
        isZoneMove[arg] = true;
        zoneMoveYY[arg] = false;

        // Auto moves happen only outside sys_curr_ani. Side 0 needs controlMode 1, and side 1
        // needs any mode but 2.
        if (!sys_curr_ani) {
            if (arg == 0 && controlMode == 1) {
                tryMoveWeighted(arg);
                return;
            } else if (arg == 1 && controlMode != 2) {
                tryMoveWeighted(arg);
            }
        }
    }

    private void updateZones() {
        if (isZoneMove[0]) {
            // The tick that starts the bar skips the window check because of the else.
            if (!barStarted[0] && GameLoader.curTime >= barStartTime[0]) {
                barStarted[0] = true;
            } else if (GameLoader.curTime > zoneBoundX2[0]) {
                if (temp[134] == 0) {
                    // >>> binds looser than -, so this is half the bar's span; 894 gives 447.
                    // temp[134] is then set so this runs once per zone.
                    temp[132] = zoneEndX[0] - barStartTime[0] >>> 1;
                }
                temp[134] = 1;
            }
            if (GameLoader.curTime > zoneEndX[0]) {
                // temp[134] still 0 here means the window check never ran. temp[132] then gets
                // Integer.MAX_VALUE and the needle is parked on the last pixel.
                if (temp[134] == 0) {
                    temp[132] = Integer.MAX_VALUE;
                    barHitTime[0] = maxBarWidth - 1;
                }
                isZoneMove[0] = false;
                barStarted[0] = false;
            }
        }
        if (isZoneMove[1]) {
            if (!barStarted[1] && GameLoader.curTime >= barStartTime[1]) {
                barStarted[1] = true;
            } else if (GameLoader.curTime > zoneBoundX2[1]) {
                if (temp[135] == 0) {
                    temp[133] = zoneEndX[1] - barStartTime[1] >>> 1;
                }
                temp[135] = 1;
            }
            if (GameLoader.curTime > zoneEndX[1]) {
                if (temp[135] == 0) {
                    temp[133] = Integer.MAX_VALUE;
                    barHitTime[1] = maxBarWidth - 1;
                }
                isZoneMove[1] = false;
                barStarted[1] = false;
            }
        }
    }

    private void drawZoneBar(Graphics arg, int side) {
        // The full bar is drawn only when a bit of 0x78000 is set in the side's state. Anchor 17
        // is HCENTER | TOP.
        if ((temp[side + 36] & 0x78000) > 0) {
            int i = wifiType;

            if (myTurnClose2) i += mapStartY;

            arg.setColor(0x444B58);
            arg.drawRect(dx[side], i + 2, maxBarWidth, nScaleZoom);
            arg.setColor(0x000000);
            arg.drawRect(dx[side] + 1, i + 3, maxBarWidth - 2, nScaleZoom - 2);
            arg.setColor(0x90D3FE);
            int _x = dx[side] + 2 + maxBarWidth - 4;
            arg.drawLine(dx[side] + 2, i + 4, _x, i + 4);
            arg.setColor(0xA8FFFE);
            arg.drawLine(dx[side] + 2, i + 5, _x, i + 5);
            arg.setColor(0x5E88F6);
            arg.drawLine(dx[side] + 2, i + 6, _x, i + 6);
            arg.setColor(0x3D4F82);
            arg.drawLine(dx[side] + 2, i + 7, _x, i + 7);
            arg.drawImage((Image) gameMain.resources[58], dx[side] + (maxBarWidth / 2), i + 4, 17);

            if (GameLoader.curTime > barStartTime[side] && GameLoader.curTime < zoneEndX[side]) {
                // Once zoneMoveYY is set, the needle stays at barHitTime.
                if (!zoneMoveYY[side]) {
                    // The needle moves linearly through the bar: start 1000, end 1894, now 1447
                    // and width 100 give x = 50.
                    int xTime = ((GameLoader.curTime - barStartTime[side]) * maxBarWidth) / (zoneEndX[side] - barStartTime[side]);
                    arg.drawImage((Image) gameMain.resources[44], dx[side] + xTime, i + 2, 17);
                } else {
                    arg.drawImage((Image) gameMain.resources[44], dx[side] + barHitTime[side], i + 2, 17);
                }
            } else {
                arg.drawImage((Image) gameMain.resources[44], dx[side] + barHitTime[side], i + 2, 17);
            }
        } else if (side == 0 && barStarted[side] && GameLoader.curTime > zoneBoundX1[side] && GameLoader.curTime < zoneBoundX2[side]) {
            Sprite en = arial;
            int h = en.getFrameHeight(83);
            int i = dx[side] + (maxBarWidth >> 1);
            int n;

            if ((temp[side + 36] & 0x600000) > 0) {
                n = 313;
            } else {
                n = 312;
            }

            int descr = 315;

            if (GameLoader.mode == 1) {
                descr = 316;
            }

            drawTextEntry(arg, en, descr, i, wifiType + mapStartY + 2, 0x11);
            drawWrappedText(arg, arial, readLine(n), i, wifiType + mapStartY + h + 2 + 3, gameMain.screenWidth, gameMain.screenHeight, 0, 0x11);
        } else if (side == 0 && activeSlot == -1 && !sys_curr_ani && temp[side + 36] == 1 && temp[side + 56] > 0
                || temp[side + 58] == 1) {
            Sprite en = arial;
            int h = en.getFrameHeight(83);
            int i = dx[side] + (maxBarWidth >> 1);

            drawTextEntry(arg, en, 317, i, wifiType + mapStartY + 2, 0x11);
            drawTextEntry(arg, arial, 314, i, wifiType + mapStartY + h + 2 + 3, 0x11);
        }
    }

    public final Sprite pickPanel(int _m, int side) {
        Sprite li = null;
        int idx = 1;
        // Index 0 when side is monsterBarHead; any other side uses index 1.
        if (side == monsterBarHead) {
            idx = 0;
        }

        // A panel is returned only when the enemy is not alive and either temp[idx + 124] is 2 or
        // none of the 0xd50000 bits are set. Otherwise the result is null.
        if (!enemyAlive[idx] && (temp[idx + 124] == 2 || (temp[idx + 36] & 0xd50000) <= 0)) {
            // _m 0 and 2 map the same way, and 1 and 3 use the swapped mapping. Any other _m
            // leaves li null but still applies the offset below.
            if (_m == 2) {
                if (side == monsterBarHead) {
                    li = sprTinyBlue;
                } else {
                    li = sprPlayer;
                }
            } else if (_m == 0) {
                if (side == monsterBarHead) {
                    li = sprTinyBlue;
                } else {
                    li = sprPlayer;
                }
            } else if (_m == 3) {
                if (side == monsterBarHead) {
                    li = sprPlayer;
                } else {
                    li = sprTinyBlue;
                }
            } else if (_m == 1) {
                if (side == monsterBarHead) {
                    li = sprPlayer;
                } else {
                    li = sprTinyBlue;
                }
            }

            // On the first call in state 1, the cell count for this side's node is cached and the
            // state moves to 2.
            if (averageState[idx] == 1) {
                averageState[idx] = 2;
                int node = idx == 0 ? monsterBarHead : monsterBarTail;
                zonePredictScore[idx] = map.cellIds[node];
            }

            if (averageState[idx] == 2) {
                // The averages divide by the cached count; a count of 0 throws
                // ArithmeticException.
                applyOffset(idx, sumX[idx] / zonePredictScore[idx], 0, sumY[idx] / zonePredictScore[idx]);
            }

            return li;
        }

        return null;
    }

    private boolean hasLane(int arg) {
        // Side 0 checks the head node; any other value checks the tail node.
        if (arg == 0) {
            return map.isSequenceDirty(monsterBarHead);
        }
        return map.isSequenceDirty(monsterBarTail);
    }
}
