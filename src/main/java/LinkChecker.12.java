import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LinkChecker
{
    /**
     * Key sequence that has to be typed in mode 6 to trigger the hidden state change.
     */
    private static int[] slotTypes = new int[] {
        GameLoader.keyStar, GameLoader.keyPound, GameLoader.key2, GameLoader.key0, GameLoader.key0, GameLoader.key9
    };

    /**
     * One entry per key of the sequence, set to 1 once that key has been typed in order.
     */
    private int[] slotFrames = new int[] {
        0, 0, 0, 0, 0, 0
    };
    private int cheatIndex = 0;
    private GameLoader assets;
    private boolean paused3;
    private boolean finished2;
    private boolean ready;
    public boolean finished = false;
    private int tick;
    private int toggled;
    private boolean[] toggles = new boolean[] {
        false, false
    };
    private int cursorY;
    private int barTop;
    private int drawItem;
    private Image arrowLeftImage;
    private Image barBackground;
    private Image frameImage;
    private SpriteDecoder audio;
    private int[] leftBarValues = new int[2];
    private int[] bombCounts = new int[2];
    private boolean cheeredCrowd;
    private GameScreen audio2;
    private byte[] copyrightBytes;
    private LevelData level;
    private int[] stateValues;
    private int[] cursorRange = new int[] {
        -1, 181
    };

    /**
     * Half width of the centre band used by laneState.
     */
    private static int nearRange = 2800;

    /**
     * Start value written into the last slot of each newly spawned particle (negated).
     */
    private static int particleStartZ = 3800;

    /**
     * Per side, the offset into stateValues of the value shown in the front bar.
     */
    private int[] barHeights = new int[2];
    private static int barMaxWidth = 0;
    private static int barHeight = 0;

    /**
     * The X position of the bars.
     */
    private static int[] barOffsets = new int[2];

    /**
     * The Y position of the bars.
     */
    private static int barSpacing = 14;
    private Image[] frontImages = new Image[2];
    private Image[] backImages = new Image[2];
    private int[] barTargets = new int[2];

    /**
     * Height of the top bar area; the bottom area starts here.
     */
    private int stageIndex;

    /**
     * Height of the bottom bar area.
     */
    private int bottomMargin;

    /**
     * Set when the top bar area has to be repainted.
     */
    private boolean dirtyFlag = false;

    /**
     * Set when the bottom bar area has to be repainted.
     */
    private boolean inGame = false;
    private int maxBarSegments;
    private int fillCount;
    private int[] numberBuffer = new int[2];
    private int[] endX = new int[2];
    private int[] lengths = new int[2];
    private int[] endY = new int[2];
    private int[] rangeCenter = new int[2];
    private int[] endY2 = new int[2];
    private boolean[] blinking = new boolean[2];
    private boolean[] enabled = new boolean[2];
    private int[] baseX;
    private int[] baseZ;
    private int frameAverage = 125;
    private int flashTimer;
    private int activeCount = 0;
    private int dialogIndex;

    /**
     * Particle data, four ints per particle.
     */
    private int[] logBuffer = new int[120];
    private int mode2;
    private boolean flashOn = false;
    private Sprite font;
    private static int screenWidth;
    private static int screenHeight;

    /**
     * Guards against re-entering runStep from a key press.
     */
    private boolean aboutOpen;
    private int mode;
    private int actionCode;
    private byte[] buffer;
    private byte[] cacheBytes2;
    private byte[] digitBuf = new byte[5];
    private int alertCode;
    private Object[] cacheObjects;
    private boolean autoPlay = false;
    private int[] colorTable;
    private int[] animIds;
    private int frameCount2;
    private int frameIndex;
    private boolean phaseTwo;
    private boolean scrollMoved = false;
    private int baseline = 65;
    private static int boxLineHeight;
    private boolean active;

    /**
     * Paints the scene, the text box, the top and bottom bars and the centred counters.
     */
    private void paint2(Graphics g)
    {
        paintScene(g);
        paintZone(g, 0);
        paintZone(g, 1);
        g.setColor(0xFFFFFF);
        if (autoPlay)
        {
            if ((active) || (activeCount > 0))
            {
                g.setColor(0);
                g.setClip(0, GameLoader.screenHeight - boxLineHeight, GameLoader.screenWidth, boxLineHeight);
                // The box top sits baseline + 8 above the bottom of the screen.
                int x1 = screenHeight - baseline - 8;
                g.fillRect(0, x1, screenWidth, screenHeight - x1);
                g.setColor(0xFFE347);
                g.drawRect(2, x1 + 2, screenWidth - 4, screenHeight - x1 - 4);
                if (frameIndex < frameCount2)
                {
                    if (scrollMoved)
                    {
                        g.setColor(0xFFE347);
                        byte[] jr = expandTemplate(animIds[frameIndex]);
                        drawWrappedText(g, font, jr, 7, x1 + 8, GameLoader.screenWidth - 21, baseline + 16, 0, 20);
                    }
                    else
                    {
                        int bestLen = assets.animIndex[colorTable[frameIndex]];
                        // A range ends where the next entry starts. The last entry ends at
                        // animDataSize.
                        int slimit = (colorTable[frameIndex] + 1) < assets.animCount ? assets.animIndex[colorTable[frameIndex] + 1] : assets.animDataSize;
                        drawWrappedRange(g, font, colorTable[frameIndex], 7, x1 + 8, GameLoader.screenWidth - 21, baseline + 16, 0,
                                         (slimit - bestLen), 20);
                    }
                }
                // In action 430 the text box is drawn this once and then hidden.
                if (actionCode == 430)
                {
                    active = false;
                }
            }
            if (phaseTwo)
            {
                Image lockImg = (Image)assets.getResource(45);
                g.setClip(0, 0, GameLoader.screenWidth, GameLoader.screenHeight);
                g.drawImage(lockImg, GameLoader.screenWidth - 15, GameLoader.screenHeight - 50 - lockImg.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
            }
            Image skipImg = (Image)assets.resources[59];
            g.drawImage(skipImg, GameLoader.screenWidth - skipImg.getWidth() - 3, GameLoader.screenHeight - skipImg.getHeight() - 3, 0);
        }
        if (dirtyFlag || (activeCount > 0))
        {
            g.setClip(0, 0, GameLoader.screenWidth, stageIndex);
            g.drawImage(barBackground, assets.imageX, 0, Graphics.TOP | Graphics.HCENTER);
            for (int ctr2 = 0; ctr2 < 2; ctr2++)
            {
                // Bar values are per mille of barMaxWidth: 500 with barMaxWidth 80 gives 40 px.
                int barWidth = (stateValues[barHeights[ctr2] + ctr2] * barMaxWidth / 1000);
                int rechargeW;
                int grabBag = stateValues[ctr2 + 36];
                if ((grabBag & 0x78000) > 0)
                {
                    // While any of bits 0x78000 are set, the bar uses slot 136 + side on a 0..255
                    // scale instead, and no back bar is drawn.
                    barWidth = (stateValues[ctr2 + 136] * barMaxWidth / 255);
                    rechargeW = 0;
                }
                else if (barHeights[ctr2] == 20)
                {
                    rechargeW = stateValues[ctr2 + 98] * barMaxWidth / 1000;
                }
                else if (stateValues[barHeights[ctr2] + ctr2] > 0)
                {
                    rechargeW = barTargets[ctr2] * barMaxWidth / 1000;
                }
                else
                {
                    rechargeW = 0;
                }
                // The front image is drawn from its left edge up to barWidth.
                g.drawRegion(frontImages[ctr2], //Region image
                             0, //Region X
                             0, //Region Y
                             barWidth, //Width
                             barHeight, //Height
                             0, //Transform
                             barOffsets[ctr2], //Drawing X
                             barSpacing, //Drawing Y
                             Graphics.TOP | Graphics.LEFT); //Anchor
                // The back bar continues the same region where the front one stops. MIDP
                // drawRegion throws when the region reaches past the source image, and that frame
                // then shows no back bar.
                try
                {
                    //A failure of the back bar region is ignored
                    g.drawRegion(backImages[ctr2], //Region image
                                 barWidth, //Region X
                                 0, //Region Y
                                 rechargeW, //Width
                                 barHeight, //Height
                                 0, //Transform
                                 (barOffsets[ctr2] + barWidth), //Drawing X
                                 barSpacing, //Drawing Y
                                 Graphics.TOP | Graphics.LEFT); //Anchor
                }
                catch (Exception w) {}
                // The left label sits 5 px inside the left edge of the centred background. The
                // right label is right-aligned 6 px inside the right edge by subtracting its
                // measured width.
                drawAlignedText(g, font, buffer, 0, buffer.length, (((GameLoader.screenWidth - barBackground.getWidth()) >> 1) + 5), 4, 0);
                drawAlignedText(g, font, cacheBytes2, 0, cacheBytes2.length, (((GameLoader.screenWidth + barBackground.getWidth()) >> 1) - 6) - measureString(font, cacheBytes2, 0, cacheBytes2.length), 4, 0);
            }
            // The top area is redrawn only when flagged, or on every frame while activeCount is
            // above 0.
            dirtyFlag = false;
        }
        if (inGame || (activeCount > 0))
        {
            g.setClip(0, stageIndex, GameLoader.screenWidth, (bottomMargin));
            g.drawImage(frameImage, assets.imageX, stageIndex, Graphics.TOP | Graphics.HCENTER);
            // Vertical middle of the bottom area. The segment row sits 5 px above it.
            int x1 = (stageIndex + ((bottomMargin) >> 1) - 1);
            drawAlignedText(g, font, digitBuf, 0, 5, assets.imageX, x1, 3);
            inGame = false;
            x1 -= 5;
            int noReload = leftBarValues[0] + bombCounts[0];
            int cals = leftBarValues[1] + bombCounts[1];
            // Segments are mirrored with a 12 px pitch. Segment 0 is at x 14 on the left and at
            // screenWidth - 18 on the right. A segment is lit while its index is below the side's
            // total.
            for (int j = 0; j < maxBarSegments; j++)
            {
                g.setColor(0xFFE347);
                g.drawRect(j * 12 + 16 - 2, x1 + 2, 5, 4);
                g.setColor(noReload > j ? 0x05B9EB : 0x222222);
                g.fillRect(j * 12 + 16 + 1 - 2, (x1 + 1) + 2, 4, 3);
                g.setColor(0xFFE347);
                g.drawRect(GameLoader.screenWidth - j * 12 - 16 - 2, x1 + 2, 5, 4);
                g.setColor(cals > j ? 0x05B9EB : 0x222222);
                g.fillRect(GameLoader.screenWidth - j * 12 - 16 + 1 - 2, (x1 + 1) + 2, 4, 3);
            }
        }
        if ((flashTimer > 0) && (flashTimer <= 3))
        {
            drawNumber(g, flashTimer);
        }
        // Only one countdown is shown. fillCount wins, capped at 10. Then slot 214 while it is
        // 1..10, then slot 225, capped at 3.
        if (fillCount > 0)
        {
            g.setClip(0, 0, GameLoader.screenWidth, GameLoader.screenHeight);
            if (fillCount > 10)
            {
                drawNumber(g, 10);
            }
            else
            {
                drawNumber(g, fillCount);
            }
        }
        else if ((stateValues[214] > 0) && (stateValues[214] < 11))
        {
            g.setClip(0, 0, GameLoader.screenWidth, GameLoader.screenHeight);
            drawNumber(g, stateValues[214]);
        }
        else if (stateValues[225] > 0)
        {
            g.setClip(0, 0, GameLoader.screenWidth, GameLoader.screenHeight);
            if (stateValues[225] > 3)
            {
                drawNumber(g, 3);
            }
            else
            {
                drawNumber(g, stateValues[225]);
            }
        }
        g.setClip(0, 0, GameLoader.screenWidth, GameLoader.screenHeight);
        Image skipImg = (Image)assets.resources[59];
        g.drawImage(skipImg, GameLoader.screenWidth - skipImg.getWidth() - 3, GameLoader.screenHeight - skipImg.getHeight() - 3, 0);
        // Motion for both sides is advanced after painting, once per frame.
        updateMotion(0);
        updateMotion(1);
    }

    /**
     * Draws a one- or two-digit number centred at the screen anchor point.
     */
    private void drawNumber(Graphics g, int index)
    {
        if (index != dialogIndex)
        {
            dialogIndex = index;
            System.currentTimeMillis();
        }
        Sprite z2 = font;
        int dec = 0;
        int votedUnit;
        // All calls here pass 1..10. The tens digit only appears for 10 and above; 48 turns a
        // digit into its character frame.
        if ((votedUnit = index / 10) > 0)
        {
            votedUnit = votedUnit + 48;
            dec = z2.getFrameWidth(votedUnit);
        }
        int votedTen = index % 10 + 48;
        dec += z2.getFrameWidth(votedTen);
        if (votedUnit > 0)
        {
            // The left edge is half the combined digit width left of imageX, so the pair is
            // centred.
            z2.setPosition(assets.imageX - dec / 2, assets.imageY);
            z2.setFrame(votedUnit);
            z2.paint(g);
            z2.setPosition(assets.imageX - dec / 2 + z2.getFrameWidth(votedUnit), assets.imageY);
            z2.setFrame(votedTen);
            z2.paint(g);
        }
        else
        {
            z2.setPosition(assets.imageX - dec / 2, assets.imageY);
            z2.setFrame(votedTen);
            z2.paint(g);
        }
    }

    /**
     * Starts up to 15 new particles in free slots.
     */
    private void spawnParticles()
    {
        int f = 0;
        // There are 30 slots of four ints, matching the 120-int buffer. A slot is free while its
        // first int is not above 0.
        for (int i = 0; i < 30; i++)
        {
            int vvv3 = i << 2;
            if (logBuffer[vvv3] <= 0)
            {
                logBuffer[vvv3] = 2;
                // X is spread over -7500..7499. Slot 2 is 350..1749.
                logBuffer[vvv3 + 1] = GameLoader.randomBelow(15000) - 7500;
                logBuffer[vvv3 + 2] = 350 + GameLoader.randomBelow(1400);
                logBuffer[vvv3 + 3] = -particleStartZ;
                f++;
                // At most 15 start per call. Fewer start when fewer slots are free.
                if (f >= 15)
                {
                    break;
                }
            }
        }
    }

    /**
     * Returns the side of the given object: 0 or 3 inside the centre band
     * (by the sign of its Z), 1 to the left, 2 to the right, or -1 when inactive.
     */
    private int laneState(final int y)
    {
        int state = -1;
        final int cposX = baseX[y];
        final int cposZ = baseZ[y];
        // Only an entry whose slot 26 + index is 1 gets a side.
        if (stateValues[y + 26] == 1)
        {
            // The band is open: an X of exactly ±2800 counts as left or right.
            if ((cposX > -nearRange) && (cposX < nearRange))
            {
                if (cposZ < 0)
                {
                    state = 0;
                }
                else
                {
                    state = 3;
                }
            }
            else if (cposX < 0)
            {
                state = 1;
            }
            else
            {
                state = 2;
            }
        }
        return state;
    }

    /**
     * Sets the given mode and the cursor range that belongs to it.
     */
    private void setMode(int mode2, boolean flashOn)
    {
        this.mode2 = mode2;
        this.flashOn = flashOn;
        // Mode 0 uses -1..181, mode 1 pins both ends to 181, and any other mode disables both.
        if (this.mode2 == 0)
        {
            cursorRange[0] = -1;
            cursorRange[1] = 181;
        }
        else if (this.mode2 == 1)
        {
            cursorRange[0] = 181;
            cursorRange[1] = 181;
        }
        else
        {
            cursorRange[0] = -1;
            cursorRange[1] = -1;
        }
    }

    /**
     * Handles a key press: tracks the hidden key sequence, maps number keys
     * to directions, checks a timed hit on the active bar and runs the step.
     */
    public final void onKey(int vvv1)
    {
        if (mode == 6)
        {
            if (cheatIndex == 0)
            {
                if (vvv1 == slotTypes[cheatIndex])
                {
                    slotFrames[cheatIndex] = 1;
                    cheatIndex++;
                }
            }
            else if ((vvv1 == slotTypes[cheatIndex]) && (slotFrames[cheatIndex - 1] == 1))
            {
                slotFrames[cheatIndex] = 1;
                // The sequence is complete once the last slot is set. Progress is cleared so it
                // can be typed again.
                if (slotFrames[slotFrames.length - 1] == 1)
                {
                    changeState(10, 597);
                    cheatIndex = 0;
                    for (int ctr2 = 0; ctr2 < slotFrames.length; ctr2++)
                    {
                        slotFrames[ctr2] = 0;
                    }
                }
                else
                {
                    cheatIndex++;
                }
            }
            else
            {
                // A wrong key clears all progress. That key is not taken as the first key of a new
                // attempt.
                cheatIndex = 0;
                for (int ctr2 = 0; ctr2 < slotFrames.length; ctr2++)
                {
                    slotFrames[ctr2] = 0;
                }
            }
        }
        // Outside mode 6, or in actions 415 and 410, number keys are mapped to directions before
        // use. In mode 6 otherwise, raw key codes are passed on.
        if ((mode != 6) || (actionCode == 415) || (actionCode == 410))
        {
            if ((GameLoader.mode != 0) && ((mode != 1) || (actionCode != 216)))
            {
                vvv1 = ((vvv1 != GameLoader.key2) && (vvv1 != GameLoader.key1) ? vvv1 : GameLoader.keyUp);
                vvv1 = (vvv1 == GameLoader.key4 ? GameLoader.keyLeft : vvv1);
                vvv1 = (vvv1 == GameLoader.key6 ? GameLoader.keyRight : vvv1);
                vvv1 = ((vvv1 != GameLoader.key8) && (vvv1 != GameLoader.key7) ? vvv1 : GameLoader.keyDown);
                vvv1 = (vvv1 == GameLoader.key5 ? GameLoader.keyFire : vvv1);
                vvv1 = (vvv1 == GameLoader.key9 ? GameLoader.keySoft1 : vvv1);
            }
            else
            {
                // This layout differs from the one above: key5 is right and key6 is fire.
                vvv1 = (vvv1 == GameLoader.key2 ? GameLoader.keyUp : vvv1);
                vvv1 = (vvv1 == GameLoader.key4 ? GameLoader.keyLeft : vvv1);
                vvv1 = (vvv1 == GameLoader.key5 ? GameLoader.keyRight : vvv1);
                vvv1 = (vvv1 == GameLoader.key8 ? GameLoader.keyDown : vvv1);
                vvv1 = (vvv1 == GameLoader.key6 ? GameLoader.keyFire : vvv1);
            }
        }
        int torToggle = flashOn ? 1 : 0;
        // flashOn picks side 1 and accepts presses only in mode2 2. Side 0 refuses presses only in
        // mode2 1 without autoPlay.
        boolean enable = flashOn ? (mode2 == 2 ? true : false) : (mode2 == 1 && !autoPlay ? false : true);
        int keyMask = GameCanvas.keyBit(vvv1);
        if (enabled[torToggle])
        {
            // Slot 134 + side is set to 1 below, so only the first fire press in a window is
            // judged.
            if (stateValues[torToggle + 134] == 0)
            {
                if ((GameLoader.keyMaskA & keyMask) > 0)
                {
                    if (enable)
                    {
                        int ct2 = GameLoader.elapsedMillis();
                        if ((ct2 < (endX[torToggle])))
                        {
                            if ((ct2 > (numberBuffer[torToggle])))
                            {
                                stateValues[torToggle + 134] = 1;
                                blinking[torToggle] = true;
                                int ti2 = (rangeCenter[torToggle]);
                                // The checks above keep ct2 strictly inside (numberBuffer, endX),
                                // so the divisor is at least 2. The correction is the distance to
                                // the centre scaled by frameAverage over the window length: a 200
                                // ms miss in a 1000 ms window with frameAverage 125 moves the hit
                                // 25 toward the centre.
                                int delta = Math.abs(ti2 - ct2) * frameAverage / ((endX[torToggle]) - (numberBuffer[torToggle]));
                                if (ct2 > ti2)
                                {
                                    ti2 = ct2 - delta;
                                    // Clamped so the correction never carries the hit past
                                    // rangeCenter.
                                    ti2 = ti2 < (rangeCenter[torToggle]) ? (rangeCenter[torToggle]) : ti2;
                                }
                                else
                                {
                                    ti2 = ct2 + delta;
                                    // Same clamp from below: a press before the centre never ends
                                    // up after it.
                                    ti2 = ti2 > (rangeCenter[torToggle]) ? (rangeCenter[torToggle]) : ti2;
                                }
                                // A corrected hit within 40 of the centre counts as a hit, even
                                // outside (lengths, endY).
                                boolean flee = Math.abs(ti2 - (rangeCenter[torToggle])) < 40 ? true : false;
                                if ((ti2 > lengths[torToggle]) && (ti2 < (endY[torToggle])) || flee)
                                {
                                    stateValues[torToggle + 130] = 1;
                                }
                                else
                                {
                                    stateValues[torToggle + 130] = 0;
                                }
                                // Marker position in bar pixels. A near hit is pinned to the
                                // middle. Otherwise it is proportional: window 0..1000, hit at 250
                                // and barMaxWidth 80 give 20.
                                endY2[torToggle] = flee ? barMaxWidth >>> 1 :
                                    (ti2 - numberBuffer[torToggle]) * barMaxWidth / ((endX[torToggle]) - (numberBuffer[torToggle]));
                                // Remaining miss distance; a near hit records 0.
                                stateValues[torToggle + 132] = flee ? 0 : Math.abs(ti2 - (rangeCenter[torToggle]));
                            }
                        }
                    }
                }
            }
        }
        // Clearing the flag after runStep lets the next key through. A key arriving while runStep
        // runs is not stepped.
        if (!aboutOpen)
        {
            aboutOpen = true;
            runStep(vvv1);
            aboutOpen = false;
        }
    }

    /**
     * Switches mode 6 to its pause state and stops the running player.
     */
    public final void onUpdate()
    {
        if (mode == 6)
        {
            // Action 430 pauses with 242; any other action pauses with 253.
            if (actionCode == 430)
            {
                changeState(3, 242);
            }
            else
            {
                changeState(3, 253);
            }
        }
        if (audio2.enabled)
        {
            audio2.stopCurrent();
        }
    }

    /**
     * Called with a new size: the known size clears the flag, any other size pauses and sets it.
     */
    public final void onVisibilityChange(int x1, int y1)
    {
        // lastWidth and lastHeight are compared here, not updated.
        if ((x1 == GameCanvas.lastSizeWidth) && (y1 == GameCanvas.lastSizeHeight))
        {
            GameCanvas.nonDefaultSize = false;
        }
        else
        {
            // The pause runs before the flag is set.
            onUpdate();
            GameCanvas.nonDefaultSize = true;
        }
    }
}
