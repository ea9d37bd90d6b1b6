import javax.microedition.lcdui.Image;

public final class LinkChecker
{
    private static int[] ACTION_TYPES = {
        GameLoader.keyStar,
        GameLoader.keyPound,
        GameLoader.key2,
        GameLoader.key0,
        GameLoader.key0,
        GameLoader.key9};
    private int[] actionStatus = {0, 0, 0, 0, 0, 0};
    private GameLoader loader;
    private boolean justReset;
    private boolean doubleClick;
    private boolean gamePause;
    private boolean twoPlayer;
    private boolean gameEnd2;
    private int lastKey;
    private int smartTurnCD;
    private int oldBarY;
    private int blinkTick = -1;
    private boolean[] gaugeBlink = {false, false};
    private int oldEdgeTicks;
    private int oldHeight;
    private int bgDrawLength;
    private int canMoveDir;
    private int[] defaultBarConfig = {4, 9, 14, 19};
    private Image backgroundImage;
    /**
     * Per-player values are read at base + player, with player 0 or 1.
     */
    private int[] stats;
    private int[] dataTable;
    private boolean[] mirrored = new boolean[2];
    private static int scaleDivisor = 263;
    private static int scaleMultiplier = 5000;
    private int[] gaugeIndex = new int[2];
    private Image[] gaugeImages = new Image[2];
    private Image[] gaugeBackImages = new Image[2];
    private int[] gaugeOffset = new int[2];
    private int[] gaugeChangeTime = new int[2];
    private boolean gaugeDirty = false;
    private int[] coodXArr;   //坐标 x 
    private int[] coodYArr;   //坐标 y 
    private int[] coodZArr;   //坐标 z 
    /**
     * pending* holds the part of the motion still to apply, and total* the full delta set by
     * startMotion.
     */
    private int[] pendingDx;
    private int[] pendingDy;
    private int[] pendingDz;
    private int[] targetX;
    private int[] targetY;
    private int[] targetZ;
    private int[] totalDx;
    private int[] totalDy;
    private int[] totalDz;
    private boolean[] motionPending;
    private Sprite homeSprite;
    private Sprite awaySprite;
    private TileAnimator animations;
    private int homeAnim = 0;
    private int awayAnim = 1;
    private int screenOffsetX;
    private int screenOffsetY;
    private int[] maxOffset = new int[3];
    private int[] anchorPoint = new int[3];

    private boolean tryTrigger(int player, int level)
    {
        int gain = lookup(level * 309, dataTable, 327739, false);
        if (gain == 0)
        {
            return false;
        }
        // The accumulator only grows on a miss and is capped at 255. A hit resets it to 0. A zero
        // gain returns before touching it.
        int value = stats[player + 86] + gain;
        if (value > 255)
        {
            value = 255;
        }
        int chance = triggerChance(value);
        boolean triggered;
        if (random(1000000000) < chance)
        {
            stats[player + 86] = 0;
            triggered = true;
        }
        else
        {
            stats[player + 86] = value;
            triggered = false;
        }
        return triggered;
    }

    //累积值对应的触发概率（三次曲线）
    private static int triggerChance(int value)
    {
        // Worked example: value 10 gives 123000 - 2655000 + 27370400 - 13611500 = 11226900, about
        // 1.1% against random(1000000000).
        return value * 123 * value * value - value * 26550 * value + value * 2737040 - 13611500;
    }

    private int getAnimationId(int player)
    {
        int mode = stats[player + 124];
        int stance = stats[player + 116];
        int level = stats[player + 118];
        int flags = stats[player + 48];
        boolean boosted = stats[player + 28] > 0;
        if (mode == 2)
        {
            if (stance == 2)
            {
                int key = mirrored[player] ? 458838 : 458830;
                // The table value is shifted down by one, so a zero entry yields -1. When
                // mirrored, stances 2/4 and 5/6 swap keys.
                return lookup(level * 309, dataTable, key, false) - 1;
            }
            if (stance == 5)
            {
                int key = mirrored[player] ? 393500 : 393493;
                return lookup(level * 309, dataTable, key, false) - 1;
            }
            if (stance == 4)
            {
                int key = mirrored[player] ? 458830 : 458838;
                return lookup(level * 309, dataTable, key, false) - 1;
            }
            if (stance == 6)
            {
                int key = mirrored[player] ? 393493 : 393500;
                return lookup(level * 309, dataTable, key, false) - 1;
            }
        }
        int action = stats[player + 36];
        // This bit test must stay before the exact-value checks, so an action with any of these
        // bits set returns 103 even if it also matches a value below.
        if ((action & 0x3e10) > 0)
        {
            return 103;
        }
        if (action == 4)
        {
            if (boosted)
            {
                return 6;
            }
            return 13;
        }
        if (action == 2)
        {
            if (boosted)
            {
                return 7;
            }
            return 17;
        }
        if (action == 32)
        {
            return 26;
        }
        if (action == 64)
        {
            return 27;
        }
        if (action == 2097152)
        {
            return 39;
        }
        if (action == 32768)
        {
            return 48;
        }
        // Actions 131072 and 524288 skip every case below and return 4.
        if (action != 131072 && action != 524288)
        {
            if (action == 256)
            {
                if ((flags & 3) > 0)
                {
                    return 77;
                }
                return 76;
            }
            if (action == 16384)
            {
                return 67;
            }
            if (action == 8)
            {
                if (stats[player + 112] != 0)
                {
                    return 95;
                }
                return 56;
            }
            if (action == 8388608)
            {
                if (stats[player + 112] != 0)
                {
                    return 95;
                }
                return 56;
            }
            if (action == 128)
            {
                if ((flags & 3) > 0)
                {
                    return 92;
                }
                return 91;
            }
            if (stats[player + 112] == 0)
            {
                if (boosted)
                {
                    return 67;
                }
                return 31;
            }
            return 105;
        }
        return 4;
    }

    private void drainEnergy(int amount, int player)
    {
        // A negative amount raises the gauge and also switches its display for the highlight
        // period that updateGauges times out. Result is clamped to 0..1000.
        if (amount < 0)
        {
            gaugeChangeTime[player] = GameLoader.curTime;
            gaugeIndex[player] = 22;
            gaugeBackImages[player] = (Image) loader.resources[18];
            gaugeImages[player] = (Image) loader.resources[17];
            gaugeDirty = true;
        }
        int value = stats[player + 22] - amount;
        if (value < 0)
        {
            value = 0;
        }
        else if (value > 1000)
        {
            value = 1000;
        }
        stats[player + 22] = value;
    }

    private void addRage(int amount, int player)
    {
        // Clamped to 0..255. The gauge display always switches to this value, even when the clamp
        // leaves it unchanged.
        int value = stats[player + 136] + amount;
        if (value < 0)
        {
            value = 0;
        }
        else if (value > 255)
        {
            value = 255;
        }
        stats[player + 136] = value;
        gaugeChangeTime[player] = GameLoader.curTime;
        gaugeIndex[player] = 136;
        gaugeBackImages[player] = (Image) loader.resources[18];
        gaugeImages[player] = (Image) loader.resources[18];
        gaugeDirty = true;
    }

    private void alignTo(int player, int other)
    {
        // Y is kept if this player is more than 10 below the other. Otherwise it takes the other's
        // Y shifted by player - other. X and Z are always copied.
        int y = coodYArr[player] + 10 < coodYArr[other] ? coodYArr[player] : coodYArr[other] - other + player;
        placePlayer(player, coodXArr[other], y, coodZArr[other]);
        stats[player + 94] = 0;
        stats[other + 94] = 0;
    }

    private void updateSprite(int player)
    {
        int x = coodXArr[player];
        int y = coodYArr[player];
        int z = coodZArr[player];
        int screenX = projectX(x, y, z);
        int screenY = projectY(y, z);
        // Projected coordinates are stored before the screen offset is added.
        stats[player + 102] = screenX;
        stats[player + 104] = screenY;
        Sprite target = player == 0 ? homeSprite : awaySprite;
        target.setPosition(screenX + screenOffsetX, screenY + screenOffsetY);
        if (stats[player + 30] == 2)
        {
            target.transform = 2;
            return;
        }
        target.transform = 0;
    }

    private void updateGauges()
    {
        boolean blinkStep = false;
        if (blinkTick > 0 && GameLoader.elapsedMillis() > 10 + blinkTick)
        {
            blinkStep = true;
            blinkTick = GameLoader.elapsedMillis();
        }
        for (int player = 0; player < 2; player++)
        {
            // Blinking only toggles while blinkTick is positive and the gauge is full (1000).
            // Otherwise it is forced off.
            if (blinkStep && stats[player + 20] >= 1000)
            {
                gaugeBlink[player] = !gaugeBlink[player];
            }
            else
            {
                gaugeBlink[player] = false;
            }
            // After 1500 ms the gauge goes back to its default view. Integer.MIN_VALUE keeps this
            // branch true on every later call, so the blink image is refreshed each frame.
            if (gaugeChangeTime[player] + 1500 < GameLoader.curTime)
            {
                if ((stats[player + 36] & 0x78000) > 0)
                {
                    gaugeChangeTime[player] = Integer.MIN_VALUE;
                    gaugeIndex[player] = 136;
                    gaugeBackImages[player] = (Image) loader.resources[18];
                    gaugeImages[player] = (Image) loader.resources[18];
                }
                else
                {
                    gaugeChangeTime[player] = Integer.MIN_VALUE;
                    gaugeIndex[player] = 20;
                    gaugeBackImages[player] = (Image) loader.resources[18];
                    if (gaugeBlink[player])
                    {
                        gaugeImages[player] = (Image) loader.resources[18];
                    }
                    else
                    {
                        gaugeImages[player] = (Image) loader.resources[15];
                    }
                }
                gaugeDirty = true;
            }
            else if (gaugeChangeTime[player] + 1000 < GameLoader.curTime)
            {
                gaugeOffset[player] = 0;
                gaugeDirty = true;
            }
        }
        // Once stats[224] is 4000 ms old, the pending deltas in 98/99 are applied to gauges 20/21,
        // clamped to 0..1000, and cleared.
        if (stats[224] + 4000 < GameLoader.curTime)
        {
            stats[20] += stats[98];
            if (stats[20] > 1000)
            {
                stats[20] = 1000;
            }
            else if (stats[20] < 0)
            {
                stats[20] = 0;
            }
            refreshGauge(0);
            stats[98] = 0;
            stats[38] = 0;
            stats[21] += stats[99];
            if (stats[21] > 1000)
            {
                stats[21] = 1000;
            }
            else if (stats[21] < 0)
            {
                stats[21] = 0;
            }
            refreshGauge(1);
            stats[99] = 0;
            stats[39] = 0;
        }
    }

    /**
     * Runs once per pending request. It measures how far the animation's anchor points reach and
     * turns that into a world-space target plus the delta that stepMotion spreads over the
     * remaining ticks.
     */
    private void startMotion(int player)
    {
        if (!motionPending[player])
        {
            return;
        }
        motionPending[player] = false;
        resetMotion(player);
        int anim = player == 0 ? homeAnim : awayAnim;
        int x = coodXArr[player];
        int y = coodYArr[player];
        int z = coodZArr[player];
        boolean checkFront;
        boolean checkBack;
        if (mirrored[player])
        {
            checkFront = stats[player + 116] == 2 || stats[player + 116] == 5;
            checkBack = stats[player + 116] == 4 || stats[player + 116] == 6;
        }
        else
        {
            checkFront = true;
            checkBack = false;
        }
        maxOffset[2] = 0;
        maxOffset[1] = 0;
        maxOffset[0] = 0;
        // setFrame below changes the live animation state, so the frame and timer are saved here
        // and restored after the scan. Without that, the visible animation would jump to its last
        // frame.
        int savedFrame = animations.currentFrame[anim];
        int savedTimer = animations.frameCounters[anim];
        //遍历所有帧，取锚点最大偏移
        for (int frame = 0; frame < animations.sequenceLengths[anim]; frame++)
        {
            animations.seekFrame(frame, anim);
            if (checkFront)
            {
                animations.getCellRegion(anim, 2, anchorPoint);
                if (Math.abs(anchorPoint[0]) > Math.abs(maxOffset[0]))
                {
                    maxOffset[0] = anchorPoint[0];
                }
                if (Math.abs(anchorPoint[1]) > Math.abs(maxOffset[1]))
                {
                    maxOffset[1] = anchorPoint[1];
                }
                if (Math.abs(anchorPoint[2]) > Math.abs(maxOffset[2]))
                {
                    maxOffset[2] = anchorPoint[2];
                }
                // For points 0 and 1, the X value is stored negated. Per axis, the value with the
                // largest magnitude wins over all frames, and its sign is kept.
                animations.getCellRegion(anim, 0, anchorPoint);
                if (Math.abs(anchorPoint[0]) > Math.abs(maxOffset[0]))
                {
                    maxOffset[0] = -anchorPoint[0];
                }
                if (Math.abs(anchorPoint[1]) > Math.abs(maxOffset[1]))
                {
                    maxOffset[1] = anchorPoint[1];
                }
                if (Math.abs(anchorPoint[2]) > Math.abs(maxOffset[2]))
                {
                    maxOffset[2] = anchorPoint[2];
                }
            }
            if (checkBack)
            {
                animations.getCellRegion(anim, 3, anchorPoint);
                if (Math.abs(anchorPoint[0]) > Math.abs(maxOffset[0]))
                {
                    maxOffset[0] = anchorPoint[0];
                }
                if (Math.abs(anchorPoint[1]) > Math.abs(maxOffset[1]))
                {
                    maxOffset[1] = anchorPoint[1];
                }
                if (Math.abs(anchorPoint[2]) > Math.abs(maxOffset[2]))
                {
                    maxOffset[2] = anchorPoint[2];
                }
                animations.getCellRegion(anim, 1, anchorPoint);
                if (Math.abs(anchorPoint[0]) > Math.abs(maxOffset[0]))
                {
                    maxOffset[0] = -anchorPoint[0];
                }
                if (Math.abs(anchorPoint[1]) > Math.abs(maxOffset[1]))
                {
                    maxOffset[1] = anchorPoint[1];
                }
                if (Math.abs(anchorPoint[2]) > Math.abs(maxOffset[2]))
                {
                    maxOffset[2] = anchorPoint[2];
                }
            }
        }
        animations.seekFrame(savedFrame, anim);
        animations.frameCounters[anim] = savedTimer;
        //按比例换算为坐标偏移
        maxOffset[0] = maxOffset[0] * scaleMultiplier / scaleDivisor;
        maxOffset[1] = maxOffset[1] * 700;
        maxOffset[2] = maxOffset[2] * scaleMultiplier / scaleDivisor;
        // The X offset is flipped when the facing state is 2, the same state that makes
        // updateSprite mirror the sprite.
        maxOffset[0] *= stats[player + 30] == 2 ? -1 : 1;
        targetX[player] = x + maxOffset[0];
        targetY[player] = y + maxOffset[1];
        targetZ[player] = z + maxOffset[2];
        pendingDx[player] = targetX[player] - coodXArr[player];
        pendingDy[player] = targetY[player] - coodYArr[player];
        pendingDz[player] = targetZ[player] - coodZArr[player];
        totalDx[player] = pendingDx[player];
        totalDy[player] = pendingDy[player];
        totalDz[player] = pendingDz[player];
    }

    private void stepMotion(int player)
    {
        int anim = player == 0 ? homeAnim : awayAnim;
        int remaining = animations.cellIds[anim] - animations.elapsedFrames[anim];
        if (remaining == 0)
        {
            return;
        }
        // Each tick moves remaining/ticksLeft, so rounding leftovers land on the last tick and the
        // full delta is always covered. For example, 10 over 3 ticks gives steps 3, 3, 4. The zero
        // check avoids dividing by zero once the animation has reached its end tick.
        int stepX = pendingDx[player] / remaining;
        pendingDx[player] -= stepX;
        stats[player + 40] += stepX;
        int stepY = pendingDy[player] / remaining;
        pendingDy[player] -= stepY;
        stats[player + 100] += stepY;
        int stepZ = pendingDz[player] / remaining;
        pendingDz[player] -= stepZ;
        stats[player + 42] += stepZ;
    }

    private void resetMotion(int player)
    {
        pendingDx[player] = 0;
        pendingDy[player] = 0;
        pendingDz[player] = 0;
        totalDx[player] = 0;
        totalDy[player] = 0;
        totalDz[player] = 0;
        // The stats copies at +40/+100/+42 follow the coordinate arrays. placePlayer and this
        // method set them equal, while moveTo and moveBy shift both by the same delta, so any gap
        // between them is kept.
        stats[player + 40] = coodXArr[player];
        stats[player + 100] = coodYArr[player];
        stats[player + 42] = coodZArr[player];
    }

    private void placePlayer(int player, int x, int y, int z)
    {
        coodXArr[player] = x;
        stats[player + 40] = x;
        coodYArr[player] = y;
        stats[player + 100] = y;
        coodZArr[player] = z;
        stats[player + 42] = z;
    }

    private void moveTo(int player, int x, int y, int z)
    {
        int dx = x - coodXArr[player];
        int dy = y - coodYArr[player];
        int dz = z - coodZArr[player];
        stats[player + 40] += dx;
        coodXArr[player] = x;
        stats[player + 100] += dy;
        coodYArr[player] = y;
        stats[player + 42] += dz;
        coodZArr[player] = z;
    }

    private void moveBy(int player, int dx, int dy, int dz)
    {
        stats[player + 40] += dx;
        coodXArr[player] += dx;
        stats[player + 100] += dy;
        coodYArr[player] += dy;
        stats[player + 42] += dz;
        coodZArr[player] += dz;
    }
}
