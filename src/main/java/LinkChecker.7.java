public final class LinkChecker {
	/**
	 * The court box lies inside the inner box, which lies inside the outer box. Terrain mode 2
	 * clamps to the court, while mode 1 keeps positions in the ring between inner and outer.
	 */
	private static int courtMaxX = 2000, courtMaxZ = 1700, innerMaxX = 2800, innerMaxZ = 2800, outerMaxX = 5130, outerMaxZ = 3800;
	private TileAnimator boardRenderer;
	/**
	 * These pick the boardRenderer rail for player 0 and player 1 in computeLimits.
	 */
	private int leftIndex = 0, rightIndex = 1;
	private boolean[] flagsPrimary = new boolean[2], doneFlags = new boolean[2];

    private static int[] slotTypes = {GameLoader.keyStar, GameLoader.keyPound, GameLoader.key2, GameLoader.key0, GameLoader.key0, GameLoader.key9};

    private boolean flashOn=false;
    private int depth = 0,hitX,bestScore,bestScore2,extra,countA,ScoreBombActiveIndex=-1;
    private int baseY=0;
    private boolean finished2,paused2,paused3,stopped,ended,autoPlay=false,autoPlayOverride=false;
    private int mode2,frameTime;
    private int[] expected,stateValues,codes,baseX,baseY2,baseZ,prevVelX,offsets;
    private int[] slotValues2={0,0,0,0,0,0},bar_x=new int[2],bar_y=new int[2];
    private boolean[] bar_show=new boolean[2];

    private boolean tryTurn(int slot) {
        int dx, dy, typeId = stateValues[36 + slot];
        if(autoPlay&&!autoPlayOverride&&!bar_show[slot]&&slot==0&&mode2==0){
            stateValues[112+slot]=0;
            return false;
        }
        // A slot with a pending stateValues[126] or with stateValues[28] set to 1 cannot turn.
        if (stateValues[126 + slot]>0||stateValues[28 + slot]==1) return false;
        int moveDir = 0, newTimer = 1;
        dx = baseX[slot]; dy = baseZ[slot];
        // Any type bit in 15172064 blocks movement entirely.
        if ((typeId & 15172064) > 0) return false;
        if (bar_show[slot]) {
            dx = bar_x[slot] - dx;
            dy = bar_y[slot] - dy;
            // Halving until |dx|+|dy| is at most 181 keeps dx*dx+dy*dy<<16 inside int at line 72,
            // since 181*181<<16 is 2147024896. For example, 400,0 becomes 200,0 and then 100,0.
            // newTimer 0 records that the target was cut short, so line 89 always rescales.
            while (Math.abs(dx) + Math.abs(dy) > 181) {
                dx /= 2; dy /= 2; newTimer = 0;
            }
            moveDir |= dx != 0 ? (dx < 0 ? 8 : 2) : 0;
            moveDir |= dy != 0 ? (dy < 0 ? 1 : 4) : 0;
        } else if ((typeId & 528) > 0) {
            if ((moveDir = stateValues[112 + slot]) == 0) return false;
            dx = 0; dy = 0;
            if ((moveDir & 4)>0) dy+=100; if ((moveDir & 1)>0) dy-=100;
            if ((moveDir & 8)>0) dx-=100; if ((moveDir & 2)>0) dx+=100;
        } else {
            // flashOn selects which slot the keys drive. Slot 0 needs flashOn off and mode2 not 1.
            // Slot 1 needs flashOn on and mode2 not 0 or 1.
            if (slot == 0 && (flashOn || mode2 == 1)) return false;
            if (slot == 1 && (!flashOn||mode2==1||mode2==0)) return false;
            if ((typeId & 15) > 0 && hitX == -1) {
                if (ScoreBombActiveIndex>-1) return false;
                moveDir |= ((GameCanvas.lastBitmask & GameLoader.keyMaskC) > 0 ? 1 : 0) | ((GameCanvas.lastBitmask & GameLoader.keyMaskD) > 0 ? 4 : 0) | ((GameCanvas.lastBitmask & GameLoader.keyMaskE) > 0 ? 8 : 0) | ((GameCanvas.lastBitmask & GameLoader.keyMaskF) > 0 ? 2 : 0);
                // With no key held, the stored direction is cleared so the slot stops instead of
                // repeating its last move.
                if (moveDir == 0)
                {
                    stateValues[112+slot]=moveDir;
                    return false;
                }
                // Opposite keys cancel. Up and down together keep only the left and right bits,
                // and left and right together keep only up and down. If all four keys are held,
                // both masks apply and moveDir ends at 0, which gives no movement.
                if ((moveDir & 5) == 5) moveDir &= 10;
                if ((moveDir & 10) == 10) moveDir &= 5;
                dx = 0;
                dy = 0;
                if ((moveDir & 4) > 0){ dy+=100;}
                if ((moveDir & 1) > 0){ dy-=100;}
                if ((moveDir & 8) > 0){ dx-=100;}
                if ((moveDir & 2) > 0){ dx+=100;}
            } else {
                // offsets are added to the current position values here
                if ((moveDir = stateValues[112 + slot]) == 0) return false;
                if ((moveDir & 4)>0) dy+=100; if ((moveDir & 1)>0) dy-=100;
                if ((moveDir & 8)>0) dx-=100; if ((moveDir & 2)>0) dx+=100;
            }
        }
        if (typeId !=4&&typeId != 2){
        	stateValues[112 + slot] = moveDir;
            int absX = Math.abs(dx) << 16;
            int absY = Math.abs(dy) << 16;
            int radius = FixedMath.sqrt(dx * dx + dy * dy << 16);
            int baseSpeed = 26;
            // Skill values below 50 keep baseSpeed 26.
            int rows = getSkill(2,slot); if(rows>=50 && rows<=69) baseSpeed = 27; else if(rows>=70 && rows<=84) baseSpeed = 29; else if(rows>=85 && rows<=94) baseSpeed = 30; else if(rows>=95 && rows<=99) baseSpeed = 32; else if(rows==100) baseSpeed = 33;
            // At baseSpeed 26 this gives 26*500000/10000/8, which is 162. At 33 it gives 206.
            int localSpeed = (baseSpeed * 500000 / 10000) / 8;
            // Types in mask 15888 move at 185%, so 162 becomes 299. Type 8 moves at half speed, so
            // 162 becomes 81.
            if((typeId & 15888)>0) localSpeed = localSpeed*100*185/10000;
            else if(typeId==8) localSpeed = localSpeed*100*50/10000;
            // This is a percentage from stateValues[22]. A value of 0 gives 82, 100 gives 84, and
            // 1000 would give 112, which is clamped to 100.
            int tri=stateValues[22+slot],siRate = (tri*165*tri + tri*136343 + 825660000) / 10000000; if(siRate > 100) siRate = 100;
            localSpeed = localSpeed*100*siRate/10000;
            // stateValues[160] still holds the turn class from the previous call, because it is
            // only rewritten at line 97. A reverse turn (4) halves the speed, and a side turn (2
            // or 8) cuts it to 80%.
            if(stateValues[94+slot]==1){
                int tempSlot = stateValues[160+slot];
                if(tempSlot==4){
                    localSpeed = localSpeed*50/100;
                }else if(tempSlot==2||tempSlot==8){
                    localSpeed = localSpeed*80/100;
                }
            }
            // scale the step to the speed unless a close target can be reached directly
            if (localSpeed < radius>>>16 || !bar_show[slot] || newTimer==0) {
                int dir=FixedMath.toInt(FixedMath.toDegrees(FixedMath.arcCos(FixedMath.divide(absX, radius))))+(dy < 0 ? (dx == 0 && dy != 0 ? 180 : 90) : 0);
                dir= dx < 0 ? -dir : dir;
                int fromAngle = stateValues[92 + slot];
                int toAngle = dir;
                if (fromAngle < 0) fromAngle += 360;
                if (toAngle < 0) toAngle += 360;
                int dAngle = toAngle - fromAngle;
                // The turn is classed against the stored heading in stateValues[92]: under 45
                // degrees is 1, over 135 is 4, a positive difference is 2, and any other is 8.
                if (Math.abs(dAngle) < 45)
                    stateValues[160+slot]=1;
                else if (Math.abs(dAngle) > 135)
                	stateValues[160+slot]=4;
                else if (dAngle > 0)
                	stateValues[160+slot]=2;
                else stateValues[160+slot]=8;
                dx = (dx<0?-1:1)*(FixedMath.multiply(localSpeed<<16,FixedMath.divide(absX,radius))>>>16);
                dy = (dy<0?-1:1)*(FixedMath.multiply(localSpeed<<16,FixedMath.divide(absY,radius))>>>16);
            }
            int terrainMode = stateValues[26 + slot];
            boolean movedLR = false;
            int u = 0;
            // Only the last axis that moved is kept in u. For types in mask 528, u & 0xFFFF keeps
            // the distance actually moved, and that distance is charged against shield and then hp
            // below.
            if (dy > 0){movedLR=true;u=applyForward(slot, typeId, terrainMode, dy, false);if((typeId & 528)>0)u = u & 0xFFFF;}
            if (dy < 0){movedLR=true;u=applyBackward(slot, typeId, terrainMode, Math.abs(dy), false);if((typeId & 528)>0)u = u & 0xFFFF;}
            if (dx < 0) {movedLR=true;u=applyLeft(slot,typeId,terrainMode,Math.abs(dx),false);if((typeId & 528)>0)u = u & 0xFFFF;if((typeId & 15360)==0)applyContact(slot, 2);}
            if (dx > 0) {movedLR=true;u=applyRight(slot,typeId,terrainMode,dx,false);if((typeId & 528)>0)u = u & 0xFFFF;if((typeId & 15360)==0)applyContact(slot, 1);}
            if ((typeId & 528) > 0) {
                int shield = stateValues[106 + slot], hp = stateValues[108 + slot];
                if (shield > 0) {
                    // The shield absorbs the move cost first. When it runs out, drive mode 16 is
                    // set and the remainder falls through to hp.
                    if (shield > u) { shield -= u; u = 0; } else { u -= shield; shield = 0; setDriveMode(16, slot); }
                }
                if (u > 0) hp -= u;
                // hp must go below zero to trigger this, so exactly 0 does not disable the slot.
                if (hp < 0) { setDriveMode(1, slot); stateValues[112 + slot] = 0; bar_show[slot] = false; }
                stateValues[106 + slot] = shield;
                stateValues[108 + slot] = hp;
            }
            paused3 = false;
            return movedLR;
        }else{
            if (autoPlay) return false;
            if (moveDir==0) return false;
            // Types 2 and 4 do not move. They queue a command instead: 20 or 22 for type 2 and 21
            // or 23 for type 4, where the up bit picks the lower number.
            boolean historyHasE = stateValues[36 + slot] == 2;
            pushCommand(slot, historyHasE?(moveDir&1)>0?20:22:(moveDir&1)>0?21:23, 2, true);
            return false;
        }
    }

    // each apply method returns the distance moved in the low 16 bits and the blocked distance above them
    private int applyForward(int playerID, int typeId, int terrainMode, int distance, boolean isCorner) {
        int excess = 0;
        int z = baseZ[playerID], x = baseX[playerID];
        int newZ = z + distance;
        if (terrainMode == 2) {
            if (newZ > courtMaxZ) {
                excess += Math.abs(newZ - courtMaxZ);
                newZ = courtMaxZ;
                // When a type in mask 15360 with stateValues[48] above 0 hits the court wall, its
                // action ends. The target is dropped, stateValues[62] is set to the int maximum,
                // command 118 is queued, and the rules run against the other player.
                if (!isCorner&&(typeId & 15360) > 0 && stateValues[48 + playerID] > 0) {
                    stateValues[138 + playerID] = -1;
                    stateValues[62 + playerID] = 0x7fffffff;
                    stateValues[112 + playerID] = 0;
                    bar_show[playerID] = false;
                    if(!autoPlay)clearHistory(playerID);
                    pushCommand(playerID, 118, 2, false);
                    processRules(playerID, (playerID + 1) % 2, 146);
                }
            }

        } else if (terrainMode == 1) {
            boolean cNow = false;
            if (newZ > outerMaxZ) {
                excess += Math.abs(newZ - outerMaxZ);
                newZ = outerMaxZ;
                // An outer wall hit counts as a stop only outside the court's x range. Inside that
                // range, mask-15888 types get command 11 instead.
                if (Math.abs(x) > courtMaxX) cNow = true;
                else if ((typeId & 15888) > 0) pushCommand(playerID, 11, 2, false);
            } else if (newZ > -innerMaxZ && newZ < 0 && Math.abs(x) < innerMaxX) {
                excess += Math.abs(newZ + innerMaxZ);
                newZ = -innerMaxZ;
                x += Math.abs(x) < courtMaxX ? 0 : x<0?-excess:excess;
                cNow = true;
            }
            if ((typeId & 15888) > 0 && !isCorner && cNow) {
                stopLeft(playerID);
            }

        }
        moveBase(playerID, x, baseY2[playerID], newZ);
        // For example, distance 300 with 120 clamped returns 180 | 120<<16. The excess must stay
        // under 65536 to fit.
        return (distance - excess) | (excess<<16);
    }
    private int applyBackward(int playerID, int typeId, int terrainMode, int distance, boolean isCorner) {
        int excess = 0;
        int z = baseZ[playerID], x = baseX[playerID];
        int newZ = z - distance;
        if (terrainMode == 2) {
            if (newZ < -courtMaxZ) {
                excess += Math.abs(newZ + courtMaxZ);
                newZ = -courtMaxZ;
                if (!isCorner&&(typeId & 15360) > 0 && stateValues[48 + playerID] > 0) {
                    stateValues[138 + playerID] = -1;
                    stateValues[62 + playerID] = 0x7fffffff;
                    stateValues[112 + playerID] = 0;
                    bar_show[playerID] = false;
                    if(!autoPlay)clearHistory(playerID);
                    pushCommand(playerID, 118, 2, false);
                    processRules(playerID, (playerID + 1) % 2, 146);
                }
            }
        } else if (terrainMode == 1) {
            boolean cNow = false;
            if (newZ < -outerMaxZ) {
                excess += Math.abs(newZ + outerMaxZ); newZ = -outerMaxZ; cNow = true;
            } else if (newZ < innerMaxZ && newZ > 0 && Math.abs(x) < innerMaxX) {
                excess += Math.abs(newZ - innerMaxZ);
                x += Math.abs(x) < courtMaxX ? 0 : x<0?-excess:excess;
                newZ = innerMaxZ; cNow = true;
            }
            if ((typeId & 15888) > 0 && !isCorner && cNow) {
                stopLeft(playerID);
            }

        }
        moveBase(playerID, x, baseY2[playerID], newZ);
        return (distance - excess) | (excess<<16);
    }
    private int applyLeft(int playerID, int typeId, int terrainMode, int distance, boolean isCorner) {
        int excess = 0;
        int z = baseZ[playerID], x = baseX[playerID];
        int newX = x - distance;
        if (terrainMode == 2) {
            if (newX < -courtMaxX) {
                excess += Math.abs(newX + courtMaxX);
                newX = -courtMaxX;
                if (!isCorner&&(typeId & 15360) > 0 && stateValues[48 + playerID] > 0) {
                    stateValues[138 + playerID] = -1;
                    stateValues[62 + playerID] = 0x7fffffff;
                    stateValues[112 + playerID] = 0;
                    bar_show[playerID] = false;
                    if(!autoPlay)clearHistory(playerID);
                    pushCommand(playerID, 118, 2, false);
                    processRules(playerID, (playerID + 1) % 2, 146);
                } else if (!isCorner&&(typeId & 528) > 0) {
                    newX = -courtMaxX;
                    stateValues[112 + playerID] &= ~8;
                    pushCommand(playerID, 108, 2, true);
                }

            }
        } else if (terrainMode == 1) {
            boolean cNow = false, jumpPrev=false;
            if (newX < -outerMaxX) {
                excess += Math.abs(newX + outerMaxX);newX = -outerMaxX;cNow = true;
            } else if (newX < innerMaxX && newX > 0 && Math.abs(z) < innerMaxZ) {
                excess += Math.abs(newX - innerMaxX);
                z += Math.abs(z) < courtMaxZ ? 0 : z<0?-excess:excess;
                newX = innerMaxX; jumpPrev = true;
            }
            // Hitting the outer wall calls stopLeft, while hitting the inner box calls stopRight.
            if ((typeId & 15888) > 0 && !isCorner) {
                if (cNow) stopLeft(playerID);
                else if (jumpPrev) stopRight(playerID, typeId);
            }
        }
        moveBase(playerID, newX, baseY2[playerID], z);
        return (distance - excess) | (excess<<16);
    }
    private int applyRight(int playerID, int typeId, int terrainMode, int distance, boolean isCorner) {
        int excess = 0;
        int z = baseZ[playerID], x = baseX[playerID];
        int newX = x + distance;
        if (terrainMode == 2) {
            if (newX > courtMaxX) {
                excess += Math.abs(newX - courtMaxX);
                newX = courtMaxX;
                if (!isCorner&&(typeId & 15360) > 0 && stateValues[48 + playerID] > 0) {
                    stateValues[138 + playerID] = -1;
                    stateValues[62 + playerID] = 0x7fffffff;
                    stateValues[112 + playerID] = 0;
                    bar_show[playerID] = false;
                    if(!autoPlay)clearHistory(playerID);
                    pushCommand(playerID, 118, 2, false);
                    processRules(playerID, (playerID + 1) % 2, 146);
                } else if (!isCorner&&(typeId & 528) > 0) {newX = courtMaxX;
                    stateValues[112 + playerID] &= ~2;
                    pushCommand(playerID, 109, 2, true);
                }

            }
        }else if (terrainMode == 1) {
            boolean cNow = false, jumpPrev = false;
            if (newX > outerMaxX) {
                excess += Math.abs(newX - outerMaxX); newX = outerMaxX; cNow = true;
            } else if (newX > -innerMaxX && newX < 0 && Math.abs(z) < innerMaxZ) {
                excess += Math.abs(newX + innerMaxX);
                z += Math.abs(z) < courtMaxZ ? 0 : z<0?-excess:excess;
                newX = -innerMaxX ; jumpPrev = true;
            }
            if ((typeId & 15888) > 0 && !isCorner) {
                if (cNow) stopLeft(playerID);
                else if (jumpPrev) stopRight(playerID, typeId);
            }
        }
        moveBase(playerID, newX, baseY2[playerID], z);
        return (distance - excess) | (excess<<16);
    }
    private void stopLeft(int playerID){
        // This skips the call when 106 is already running in state 2, so the command is not
        // restarted every frame.
        if(stateValues[116 + playerID] == 2&&106==stateValues[118 + playerID])return;
         clearHistory(playerID);
         pushCommand(playerID, 106, 2, false);
    }
    private void stopRight(int playerID, int typeId){
        if(stateValues[116 + playerID] == 2&&105==stateValues[118 + playerID])return;
        clearHistory(playerID);
        // Type 16 queues command 16 ahead of 105. The history is cleared first so both commands
        // start fresh.
        if(typeId==16)pushCommand(playerID, 16, 2, false);
        pushCommand(playerID, 105, 2, false);
    }

    /**
     * Only out[0], out[2] and, when doSeg is set, out[3] and out[5] are written. Each value is the
     * negative overshoot, so x 2100 against maxX 2000 gives -100.
     */
    private void computeLimits(int playerID, int x, int y, int[] out) {
        boolean opp1 = stateValues[126 + playerID] > 0 && (stateValues[116 + playerID] == 2 || stateValues[116 + playerID] == 5);
        boolean opp2 = stateValues[126 + playerID] > 0 && (stateValues[116 + playerID] == 4 || stateValues[116 + playerID] == 6);
        boolean doSeg = (stateValues[36 + playerID] & 6) > 0 ? true : false;
        if (!doSeg && opp1) { doSeg = (readSignedBits((stateValues[118 + playerID] * 309), codes, 1441987, false) & 6) > 0; }
        if (!doSeg && opp2) { doSeg = (readSignedBits((stateValues[118 + playerID] * 309), codes, 1573095, false) & 6) > 0; }

        int rail = playerID == 0 ? leftIndex : rightIndex;
        int cellSize = boardRenderer.cellIds[rail] - (boardRenderer.elapsedFrames[rail]);
        int maxX = courtMaxX, minX = -courtMaxX, maxY = courtMaxZ, minY = -courtMaxZ, other = stateValues[78 + playerID];
        // In terrain mode 1, other picks the allowed band of the ring around the inner box: 1 is
        // the z<=0 side, 16 is the z>=0 side, 2 is the left side and any other value is the right
        // side.
        if (stateValues[26 + playerID] == 1) {
            if (other == 1){
                maxX = outerMaxX;
                minX = -outerMaxX;
                if (Math.abs(stateValues[40]+playerID) > innerMaxX)
                    maxY = 0;
                else
                    maxY = -innerMaxZ;
                minY = -outerMaxZ;
            } else if (other == 16){
                maxX = outerMaxX;
                minX = -outerMaxX;
                maxY = outerMaxZ;
                if (Math.abs(stateValues[40]+playerID) > innerMaxX)
                    minY = 0;
                else
                    minY = innerMaxZ;
            } else if (other == 2){
            	maxX = -innerMaxX;
            	minX = -outerMaxX;
            	maxY = outerMaxZ;
            	minY = -outerMaxZ;
            } else {
            	maxX = outerMaxX;
            	minX = innerMaxX;
            	maxY = outerMaxZ;
            	minY = -outerMaxZ;
            }
        }
        // These flags lift the x or y limits by widening them to the full int range.
        if (flagsPrimary[playerID]) { maxX = 0x7fffffff; minX = 0x80000000; }
        if (doneFlags[playerID]) { maxY = 0x7fffffff; minY = 0x80000000; }
        int scaledX = 0, scaledY = 0;
        if (x > maxX) scaledX = -(x - maxX);
        else if (x < minX) scaledX = -(x - minX);
        if (y > maxY) scaledY = -(y - maxY);
        else if (y < minY) scaledY = -(y - minY);

        out[0] = scaledX;
        out[2] = scaledY;

        if (doSeg) {
            // The predicted next position is checked against a box inset by 300. For example,
            // nextX 1950 against 1700 with cellSize 5 gives -50.
            int nextX = baseX[playerID] + prevVelX[playerID], nextY = baseZ[playerID] + offsets[playerID];
            int segStartMaxX = courtMaxX - 300, segStartMinX = -courtMaxX + 300,
                    segStartMaxY = courtMaxZ - 300, segStartMinY = -courtMaxZ + 300;
            if (stateValues[26 + playerID] == 1) {
                if (other == 1){
                    segStartMaxX = outerMaxX-300;
                    segStartMinX = -outerMaxX+300;
                    if (Math.abs(stateValues[40]+playerID) <= innerMaxX)
                        segStartMaxY = -innerMaxZ-300;
                    segStartMinY = -outerMaxZ+300;
                } else if (other == 16){
                    segStartMaxX = outerMaxX-300;
                	segStartMinX = -outerMaxX+300;
                    segStartMaxY = outerMaxZ-300;
                    if (Math.abs(stateValues[40]+playerID) > innerMaxX)
                        segStartMinY = 0;
                    else
                        segStartMinY = innerMaxZ+300;
                } else if (other == 2){
                	segStartMaxX = -innerMaxX-300;
                    segStartMinX = -outerMaxX+300;
                	segStartMaxY = outerMaxZ-300;
                    segStartMinY = -outerMaxZ+300;
                } else {
                	segStartMaxX = outerMaxX-300;
                    segStartMinX = innerMaxX+300;
                	segStartMaxY = outerMaxZ-300;
                    segStartMinY = -outerMaxZ+300;
                }

                }
            if (flagsPrimary[playerID]) { segStartMaxX = 0x7fffffff; segStartMinX = 0x80000000; }
            if (doneFlags[playerID]) { segStartMaxY = 0x7fffffff; segStartMinY = 0x80000000; }

            scaledX = 0; scaledY = 0;
            // cellSize must be nonzero here whenever the predicted position overshoots.
            if (nextX > segStartMaxX) scaledX = -(nextX - segStartMaxX) / cellSize;
            else if (nextX < segStartMinX) scaledX = -(nextX - segStartMinX) / cellSize;
            if (nextY > segStartMaxY) scaledY = -(nextY - segStartMaxY) / cellSize;
            else if (nextY < segStartMinY) scaledY = -(nextY - segStartMinY) / cellSize;

            out[3] = scaledX;
            out[5] = scaledY;
        }
    }
    private void addStamina(int playerID) {
        int siRate = stateValues[24 + playerID] ;
        int result = 0;
        if (stateValues[148 + playerID] > 0){
        	// The gain is linear in stateValues[24]. At 100 it is 11 when stateValues[148] is set
        	// and 29 otherwise. The total is capped at 1000.
        	result = (31262 *siRate + 8368930) / 1000000;
        }else{
        	result = (77670 *siRate + 22165000) / 1000000;
        }
        result += stateValues[22 + playerID];
        if (result > 1000){
        	result = 1000;
        }
        stateValues[22 + playerID] = result;
    }
    private void drainFuel(int playerID) {
    	int siRate = stateValues[24 + playerID] ;
    	// This drain is quadratic in the rate: 5 at 0 and at 100, and 19 at 1000. The result never
    	// goes below 0.
    	int result = (126 *siRate *siRate + 15400 * siRate + 54531500 ) / 10000000 ;
        result = stateValues[86 + playerID] - result;
        if (result < 0){
        	result = 0;
        }
        stateValues[86 + playerID] = result;
    }
    private void drainHealth(int playerID) {
    	// This uses the same curve as drainFuel, but it is driven by stateValues[22] and drains
    	// stateValues[84].
    	int siRate = stateValues[22 + playerID] ;
        int result = (126 *siRate *siRate + 15400 * siRate + 54531500 ) / 10000000;
        result = stateValues[84 + playerID] - result;
        if (result < 0){
        	result = 0;
        }
        stateValues[84 + playerID] = result;
    }

}
