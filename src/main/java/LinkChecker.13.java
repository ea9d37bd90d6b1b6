public final class LinkChecker {

    /**
     * Goal x for mode 15, negated on the negative side.
     */
    private static int edgeX = 2800;

    private int[] stateArgs = new int[6];
    private boolean enabled;
    private boolean toggled;

    private Sprite animator;

    private LevelData level;

    /**
     * Indexed by unit, so unit must be 0 or 1.
     */
    private boolean[] barVisible = new boolean[2];
    private int[] barX = new int[2];
    private int[] barY = new int[2];
    private int[] stateValues;
    private int[] discardPile;

    /** Works out the next waypoint for a unit in the given mode. Returns 1 when the
     *  unit's move is cancelled, 2 otherwise. */
    private int computeMove(int unit, int target, int mode) {
        // Paths that do not return 1 end by storing (outX, outY) while pathValid is still true. So
        // mode 17 and any unmatched mode leave the waypoint at (0, 0).
        int outX = (int) 0;
        int outY = (int) 0;
        int unitX = getSkill(40, unit);
        int unitY = getSkill(42, unit);
        int targetX = getSkill(40, target);
        int targetY = getSkill(42, target);
        int flags = getSkill(36, target);
        boolean pathValid = true;
        if (mode == 1) {
            outX = (int) targetX;
            outY = (int) targetY;
        } else if (mode == 2) {
            // Routes around the 5000 by 4400 box at the origin. The corner it picks is then pushed
            // outward, e.g. (2500, -2200) becomes (3700, -3400). Values beyond ±5600 or ±5000 pass
            // through unchanged.
            if (slideAroundObstacle(unit, targetX, targetY, 0, 0, 5000, 4400)) {
                int prevX = barX[unit] ;
                int prevY = barY[unit] ;
                if (prevX < 0 && prevX > -5600) {
                    prevX = -3700;
                }
                if (prevX >= 0 && prevX < 5600) {
                    prevX = 3700;
                }
                if (prevY < 0 && prevY > -5000) {
                    prevY = -3400;
                }
                if (prevY >= 0 && prevY < 5000) {
                    prevY = 3400;
                }
                outX = (int) prevX;
                outY = (int) prevY;
                pathValid = true;
            } else {
                // slideAroundObstacle has already stored the direct waypoint, and clearing
                // pathValid keeps it.
                pathValid = false;
            }
        } else if (mode == 7) {
            // Goes around the central box only while the unit's slot 26 is not 2 and
            // stateValues[223] is at least 800. The ±2500/±2200 corner is then pushed out to
            // (±3100, ±2800).
            if (stateValues[unit+26] != 2 && stateValues[223] >= 800) {
                if (slideAroundObstacle(unit, targetX, targetY, 0, 0, 5000, 4400)) {
                    int prevX = barX[unit] ;
                    int prevY = barY[unit] ;
                    if (prevX < 0 && prevX > -3100) {
                        prevX = -3100;
                    }
                    if (prevX >= 0 && prevX < 3100) {
                        prevX = 3100;
                    }
                    if (prevY < 0 && prevY > -2800) {
                        prevY = -2800;
                    }
                    if (prevY >= 0 && prevY < 2800) {
                        prevY = 2800;
                    }
                    outX = (int) prevX;
                    outY = (int) prevY;
                    pathValid = true;
                } else {
                    pathValid = false;
                }
            } else {
                int heading = stateValues[92+target] ;
                // Aims 600 from the target at its heading plus 180; modes 8 and 9 use +112 and
                // -112.
                heading += 180;
                int ang = FixedMath.toFixed(heading);
                int dist = FixedMath.toFixed(600);
                int dy = FixedMath.toInt(FixedMath.multiply(dist, FixedMath.sin(ang)));
                int dx = FixedMath.toInt(FixedMath.multiply(dist, FixedMath.cos(ang)));
                outX = (int) (targetX+dx);
                outY = (int) (targetY+dy);
                // With no bit of flags & 6 set, the point is steered round a 600 by 600 box about
                // the target. pathValid is cleared so that result is not overwritten.
                if ((flags&6) == 0) {
                    slideAroundObstacle(unit, outX, outY, targetX, targetY, 600, 600);
                    pathValid = false;
                }
            }

            // With a bit of flags & 6 set, head straight for the target in two cases. One is a
            // state 2 unit whose point leaves the ±2500/±2200 region on either axis. The other is
            // a state 1 unit whose point stays inside it on either axis.
            if ((flags&6) > 0) {
                boolean triggered = (stateValues[unit+26] == 2 && (Math.abs(outX) > 2500 || Math.abs(outY) > 2200))
                        || (stateValues[unit+26] == 1 && (Math.abs(outX) < 2500|| Math.abs(outY) < 2200));
                if (triggered) {
                    outX = (int) targetX;
                    outY = (int) targetY;
                    pathValid = true;
                }
            }

        } else if (mode == 8) {
            if (stateValues[unit+26] != 2 && stateValues[223] >= 800) {
                if (slideAroundObstacle(unit, targetX, targetY, 0, 0, 5000, 4400)) {
                    int prevX = barX[unit] ;
                    int prevY = barY[unit] ;
                    if (prevX < 0 && prevX > -3100) {
                        prevX = -3100;
                    }
                    if (prevX >= 0 && prevX < 3100) {
                        prevX = 3100;
                    }
                    if (prevY < 0 && prevY > -2800) {
                        prevY = -2800;
                    }
                    if (prevY >= 0 && prevY < 2800) {
                        prevY = 2800;
                    }
                    outX = (int) prevX;
                    outY = (int) prevY;
                    pathValid = true;
                } else {
                    pathValid = false;
                }
            } else {
                int heading = stateValues[92+target] ;
                heading += 112;
                int ang = FixedMath.toFixed(heading);
                int dist = FixedMath.toFixed(600);
                int dy = FixedMath.toInt(FixedMath.multiply(dist, FixedMath.sin(ang)));
                int dx = FixedMath.toInt(FixedMath.multiply(dist, FixedMath.cos(ang)));
                outX = (int) (targetX+dx);
                outY = (int) (targetY+dy);
                if ((flags&6) == 0) {
                    slideAroundObstacle(unit, outX, outY, targetX, targetY, 600, 600);
                    pathValid = false;
                }
            }

            if ((flags&6) > 0) {
                boolean triggered = (stateValues[unit+26] == 2 && (Math.abs(outX) > 2500 || Math.abs(outY) > 2200))
                        || (stateValues[unit+26] == 1 && (Math.abs(outX) < 2500|| Math.abs(outY) < 2200));
                if (triggered) {
                    outX = (int) targetX;
                    outY = (int) targetY;
                    pathValid = true;
                }
            }

        } else if (mode == 9) {
            if (stateValues[unit+26] != 2 && stateValues[223] >= 800) {
                if (slideAroundObstacle(unit, targetX, targetY, 0, 0, 5000, 4400)) {
                    int prevX = barX[unit] ;
                    int prevY = barY[unit] ;
                    if (prevX < 0 && prevX > -3100) {
                        prevX = -3100;
                    }
                    if (prevX >= 0 && prevX < 3100) {
                        prevX = 3100;
                    }
                    if (prevY < 0 && prevY > -2800) {
                        prevY = -2800;
                    }
                    if (prevY >= 0 && prevY < 2800) {
                        prevY = 2800;
                    }
                    outX = (int) prevX;
                    outY = (int) prevY;
                    pathValid = true;
                } else {
                    pathValid = false;
                }
            } else {
                int heading = stateValues[92+target] ;
                heading -= 112;
                int ang = FixedMath.toFixed(heading);
                int dist = FixedMath.toFixed(600);
                int dy = FixedMath.toInt(FixedMath.multiply(dist, FixedMath.sin(ang)));
                int dx = FixedMath.toInt(FixedMath.multiply(dist, FixedMath.cos(ang)));
                outX = (int) (targetX+dx);
                outY = (int) (targetY+dy);
                if ((flags&6) == 0) {
                    slideAroundObstacle(unit, outX, outY, targetX, targetY, 600, 600);
                    pathValid = false;
                }
            }

            if ((flags&6) > 0) {
                boolean triggered = (stateValues[unit+26] == 2 && (Math.abs(outX) > 2500 || Math.abs(outY) > 2200))
                        || (stateValues[unit+26] == 1 && (Math.abs(outX) < 2500|| Math.abs(outY) < 2200));
                if (triggered) {
                    outX = (int) targetX;
                    outY = (int) targetY;
                    pathValid = true;
                }
            }

        } else if (mode == 16 ) {

            if (stateValues[unit+26] != 2 && stateValues[223] >= 800) {
                if (slideAroundObstacle(unit, targetX, targetY, 0, 0, 5000, 4400)) {
                    int prevX = barX[unit] ;
                    int prevY = barY[unit] ;
                    if (prevX < 0 && prevX > -3100) {
                        prevX = -3100;
                    }
                    if (prevX >= 0 && prevX < 3100) {
                        prevX = 3100;
                    }
                    if (prevY < 0 && prevY > -2800) {
                        prevY = -2800;
                    }
                    if (prevY >= 0 && prevY < 2800) {
                        prevY = 2800;
                    }
                    outX = (int) prevX;
                    outY = (int) prevY;
                    pathValid = true;
                } else {
                    pathValid = false;
                }
            } else {
                int heading = stateValues[92+target] ;
                int offset = 0;
                // Offset is +90 when the target's slot 34 shares a bit with stateValues[85], else
                // -90, at half the usual distance.
                if ((stateValues[target+34] & stateValues[85]) > 0) {
                    offset = 90;
                } else {
                    offset = -90;
                }
                heading += offset;
                int ang = FixedMath.toFixed(heading);
                int dist = FixedMath.toFixed(300);
                int dy = FixedMath.toInt(FixedMath.multiply(dist, FixedMath.sin(ang)));
                int dx = FixedMath.toInt(FixedMath.multiply(dist, FixedMath.cos(ang)));
                outX = (int) (targetX+dx);
                outY = (int) (targetY+dy);

                if (stateValues[target+26] == stateValues[1]) {
                    if (outX < 2800 || outY < 2500 || outX > 5130 || outY > 3800
                            || outX > -2800 || outY > -2500 || outX < -5130 || outY < -3800) {
                        outX -= (dx<<2);
                        outY -= (dy<<2);
                    }
                } else {
                    // Outside ±2200/±1900 the offset is flipped and tripled: targetX + dx - 4*dx,
                    // so dx = 300 gives targetX - 900.
                    if (outX > 2200 || outY > 1900 || outX < -2200 || outY < -1900) {
                        outX -= (dx<<2);
                        outY -= (dy<<2);
                    }
                }
            }

            // A bit of flags & 6 sends the unit straight to the target. Otherwise the move is
            // cancelled unless the point is exactly (±2500, ±4100).
            if ((flags&6) > 0) {
                outX = (int) targetX;
                outY = (int) targetY;
                pathValid = true;
            } else if (Math.abs(outX) != 2500 || Math.abs(outY) != 4100) {
                // Cancelling resets the unit's history and slots 138, 62, 112 and 76 and hides its
                // bar. Returning 1 skips the final store.
                clearHistory(unit);
                stateValues[138+unit] = (int) -1;
                stateValues[62+unit] = (int) Integer.MAX_VALUE;
                stateValues[112+unit] = (int) 0;
                stateValues[76+unit] = (int) 0;
                barVisible[unit] = (boolean) false;
                return 1;
            }


        } else if (mode == 13) {
            // If the target's slot 30 is 1 or 2, keep the unit's x and match the target's y.
            // Otherwise match x and keep y.
            if (stateValues[target+30] == 2 || stateValues[target+30] == 1) {
                outX = (int) unitX;
                outY = (int) targetY;
            } else {
                outX = (int) targetX;
                outY = (int) unitY;
            }
            if ((flags&6) == 0) {
                slideAroundObstacle(unit, outX, outY, targetX, targetY, 600, 600);
                pathValid = false;
            }
        } else if (mode == 14) {
            if (stateValues[target+30] == 2 || stateValues[target+30] == 1) {
                outX = (int) unitX;
                outY = (int) 4100;
                // Goal y is the ±4100 edge opposite the target's y, with targetY = 0 giving +4100.
                // Goal x is the ±5430 edge on the side away from the target.
                if (targetY > 0) {
                    outY = (int) -4100;
                }
            } else {
                outX = (int) 5430;
                if (unitX < targetX) {
                    outX = (int) -5430;
                }
                outY = (int) unitY;
            }
            if ((flags&6) == 0) {
                slideAroundObstacle(unit, outX, outY, targetX, targetY, 600, 600);
                pathValid = false;
            }
        } else if (mode == 11) {
            // Unit 0 heads for x = -1250 and the other for +1250. The per-unit arrays hold two
            // entries, so unit is 0 or 1.
            if (unit == 0) {
                slideAroundObstacle(unit, -1250, 0, targetX, targetY, 600, 600);
            } else {
                slideAroundObstacle(unit, 1250, 0, targetX, targetY, 600, 600);
            }
            pathValid = false;
        } else if (mode == 10) {
            int heading = stateValues[92+target] ;
            int ang = FixedMath.toFixed(heading);
            int dist = FixedMath.toFixed(600);
            int dy = FixedMath.toInt(FixedMath.multiply(dist, FixedMath.sin(ang)));
            int dx = FixedMath.toInt(FixedMath.multiply(dist, FixedMath.cos(ang)));
            outX = (int) (targetX+dx);
            outY = (int) (targetY+dy);
            if ((flags&6) == 0) {
                slideAroundObstacle(unit, outX, outY, targetX, targetY, 600, 600);
                pathValid = false;
            }
        //corner
        } else if (mode == 12) {
            // Corner in the unit's quadrant, one unit inside the 2500/2200 lines. A unit on an
            // axis goes to the negative side.
            outX = (int) -2499;
            if (unitX > 0) {
                outX = (int) 2499;
            }
            outY = (int) -2199;
            if (unitY > 0) {
                outY = (int) 2199;
            }
            if ((flags&6) == 0) {
                slideAroundObstacle(unit, outX, outY, targetX, targetY, 600, 600);
                // If sliding moved the waypoint off that corner, the move is cancelled as in mode
                // 16.
                if (Math.abs(barX[unit]) != 2499 || Math.abs(barY[unit]) != 2199) {
                    clearHistory(unit);
                    stateValues[138+unit] = (int) -1;
                    stateValues[62+unit] = (int) Integer.MAX_VALUE;
                    stateValues[112+unit] = (int) 0;
                    stateValues[76+unit] = (int) 0;
                    barVisible[unit] = (boolean) false;
                    return 1;
                }
                pathValid = false;
            }
        } else if (mode == 17) {
            // outX and outY stay 0 with pathValid set, so the waypoint becomes (0, 0).
            beginRound(unit);
        } else if (mode == 15) {
            // State 2 stops at the ±2500 line on the unit's own side. Otherwise it heads for
            // (±edgeX, 0) round the central box. unitX of 0 counts as the negative side.
            if (stateValues[unit+26] == 2) {
                outY = (int) unitY;
                if (unitX > 0) {
                    outX = (int) 2500;
                } else {
                    outX = (int) -2500;
                }
            } else {
                outY = (int) 0;
                if (unitX > 0) {
                    outX = (int) edgeX;
                } else {
                    outX = (int) -edgeX;
                }
                slideAroundObstacle(unit, outX, outY, 0, 0, 5000, 4400);
                pathValid = false;
            }
        } else if (mode == 18) {
            // Only values 8 and 2 set a goal; any other value leaves (0, 0).
            if (stateValues[70+target] == 8) {
                outX = (int) -2500;
                outY = (int) unitY;
            } else if (stateValues[70+target] == 2) {
                outX = (int) 2500;
                outY = (int) unitY;
            }
            if ((flags&6) == 0) {
                slideAroundObstacle(unit, outX, outY, targetX, targetY, 600, 600);
                pathValid = false;
            }
        } else if (mode == 19) {
            // stateValues[40 + i] is the slot slideAroundObstacle reads as a unit's x, so a target
            // at positive x sends the unit to -2500.
            if (stateValues[40+target] > 0) {
                outX = (int) -2500;
                outY = (int) unitY;
            } else {
                outX = (int) 2500;
                outY = (int) unitY;
            }
        } else if (mode == 24) {
            int stepX = stateValues[220];
            int stepY = stateValues[222];
            // Steps away from the target by stateValues[220] and [222]. An equal coordinate steps
            // the positive way.
            outX = (int) ((unitX<targetX) ? unitX-stepX : unitX+stepX);
            outY = (int) ((unitY<targetY) ? unitY-stepY : unitY+stepY);
        } else if (mode == 25) {
            int stepX = stateValues[220];
            int stepY = stateValues[222];
            // Steps are at least 10 on each axis.
            int diffX = (stepX < 10) ? 10 : stepX;
            int diffY = (stepY < 10) ? 10 : stepY;

            // A unit with the same slot 26 value as the target, beyond both ±2500 and ±2200, picks
            // an edge. Every other case steps away as in mode 24.
            if (stateValues[unit+26] != stateValues[target+26]) {
                outX = (int) ((unitX<targetX) ? unitX-diffX : unitX+diffX);
                outY = (int) ((unitY<targetY) ? unitY-diffY : unitY+diffY);
            } else if (Math.abs(unitX) > 2500 && Math.abs(unitY) > 2200) {
                // near a corner: pick which edge to head for from the unit's side bits
                int checkDiag = stateValues[32 +unit];
                // In the (+, +) corner, bit 1 or 2 sends the unit to (0, 4100), otherwise to
                // (5430, 0). The last branch covers x < 0, y > 0.
                if (unitX > 0 && unitY > 0) {
                    boolean blocked = (checkDiag & 3) > 0;
                    outX = (int) (blocked ? 0 : 5430);
                    outY = (int) (blocked ? 4100 : 0);
                } else if (unitX < 0 && unitY < 0) {
                    boolean blocked = (checkDiag & 0xc) > 0;
                    outX = (int) (blocked ? 0 : -5430);
                    outY = (int) (blocked ? -4100 : 0);
                } else if (unitX > 0 && unitY < 0) {
                    boolean blocked = (checkDiag & 6) > 0;
                    outX = (int) (blocked ? 5430 : 0);
                    outY = (int) (blocked ? 0 : -4100);
                } else {
                    boolean blocked = (checkDiag & 9) > 0;
                    outX = (int) (blocked ? -5430 : 0);
                    outY = (int) (blocked ? 0 : 4100);
                }
            } else {
                outX = (int) ((unitX<targetX) ? unitX-diffX : unitX+diffX);
                outY = (int) ((unitY<targetY) ? unitY-diffY : unitY+diffY);
            }
        } else if (mode == 20) {
            //NW
            stateValues[74+unit] = (int) 1;
            // Bit 1, 2, 8 or 4 in slot 74 records which of the four ±2500/±2200 corners modes 20
            // to 23 aim at.
            outY = (int) -2200;
            outX = (int) -2500;
        } else if (mode == 21) {
            //NE
            stateValues[74+unit] = (int) 2;
            outY = (int) -2200;
            outX = (int) 2500;
        } else if (mode == 22) {
            //SW
            stateValues[74+unit] = (int) 8;
            outY = (int) 2200;
            outX = (int) -2500;
        } else if (mode == 23) {
            //SE
            stateValues[74+unit] = (int) 4;
            outY = (int) 2200;
            outX = (int) 2500;
        }

        // Branches that cleared pathValid already had slideAroundObstacle store their waypoint.
        if (pathValid) {
            barVisible[unit] = (boolean) true;
            barX[unit] = (int) outX;
            barY[unit] = (int) outY;
        }

        return 2;
    }

    /** Sets the unit's waypoint to (dX, dY), or to a corner of the pX by pY box centred on
     *  (cX, cY) when the path to (dX, dY) crosses that box. Returns whether it was redirected. */
    private boolean slideAroundObstacle(int unit, int dX, int dY, int cX, int cY, int pX, int pY) {
        // pX/2 and pY/2 truncate, so an odd size gives a box one unit narrower.
        int minX = cX - (pX/2);
        int maxX = cX + (pX/2);
        int minY = cY - (pY/2);
        int maxY = cY + (pY/2);
        int unitX = stateValues[40+unit];
        int unitY = stateValues[42+unit];
        boolean collision = false;
        // Tests whether the straight path from the unit to (dX, dY) straddles any of the four
        // lines through the box edges. These are whole lines, so passing here does not yet mean
        // the box itself is hit.
        if ((unitX <= minX && dX >= minX) || (unitX <= maxX && dX >= maxX) || (unitY <= minY && dY >= minY) || (unitY <= maxY && dY >= maxY) ||
                (dX <= minX && unitX >= minX) || (dX <= maxX && unitX >= maxX) || (dY <= minY && unitY >= minY) || (dY <= maxY && unitY >= maxY)) {
            int signX = dX - unitX;
            int signY = dY - unitY;
            int newMinY = 0;
            int newMaxY = 0;
            int newMinX = 0;
            int newMaxX = 0;
            // A vertical or horizontal path has no slope. Setting the other axis's crossings to
            // Integer.MAX_VALUE makes those edge tests fail, and the divisions below only run when
            // signX and signY are both non-zero.
            if (signX == 0) {
                newMinY = (int) Integer.MAX_VALUE;
                newMaxY = (int) Integer.MAX_VALUE;
                newMinX = (int) unitX;
                newMaxX = (int) unitX;
            } else if (signY == 0) {
                newMinX = (int) Integer.MAX_VALUE;
                newMaxX = (int) Integer.MAX_VALUE;
                newMinY = (int) unitY;
                newMaxY = (int) unitY;
            } else {
                // Line through the unit and (dX, dY) as y = m + x*signY/signX, solved at minX/maxX
                // and at minY/maxY. Integer division truncates each crossing toward zero.
                int m = dY - ((dX * signY)/signX);
                newMinY = (int) (m + ((minX * signY)/signX));
                newMaxY = (int) (m + ((maxX * signY)/signX));

                newMinX = (int) (((minY-m)*signX)/signY);
                newMaxX = (int) (((maxY-m)*signX)/signY);
            }
            // Bits: 4 = west edge (minX), 8 = east (maxX), 1 = north (minY), 2 = south (maxY).
            int collideDir = (int) 0;
            if (newMinY > minY && newMinY < maxY && unitX != dY) {
                // collide west
                collideDir |= 4;
            }
            if (newMaxY > minY && newMaxY < maxY && unitX != dY) {
                // collide east
                collideDir |= 8;
            }
            if (newMinX > minX && newMinX < maxX && unitX != dX) {
                // collide north
                collideDir |= 1;
            }
            if (newMaxX > minX && newMaxX < maxX && unitX != dX) {
                // collide south
                collideDir |= 2;
            }
            // A path through both north and south takes the side whose crossings are nearer in
            // sum. It takes the edge met first: moving toward larger y enters at minY, bit 1.
            if ((collideDir&1) > 0 && (collideDir&2) > 0) {
                int toMin = newMinX-minX + (newMaxX-minX);
                int toMax = maxX-newMinX + (maxX-newMaxX);
                collideDir = ((toMin < toMax) ? 4 : 8) | ((signY > 0) ? 1 : 2);
            } else if ((collideDir&4) > 0 && (collideDir&8) > 0) {
                int toMin = newMinY-minY + (newMaxY-minY);
                int toMax = maxY-newMinY + (maxY-newMaxY);
                collideDir = ((toMin < toMax) ? 1 : 2) | ((signX > 0) ? 4 : 8);
            }
            if (collideDir != 0) {
                // East if bit 8, else west; south if bit 2, else north. So a lone west or east hit
                // lands on a north corner, and a lone north or south hit on a west one. Example:
                // box at (0, 0), 5000 by 4400, bits 8|2 give (2500, 2200).
                dX = (int) (cX+(((collideDir&8)>0) ? 1 : -1) * (pX/2));
                dY = (int) (cY+(((collideDir&2)>0) ? 1 : -1) * (pY/2));

                // If the unit already stands on that corner, step a full pY or pX to the adjacent
                // corner along the side with the smaller summed crossing distance.
                if (dX == unitX && dY == unitY) {
                    //recalculate based on current pos
                    int eastDist = 0;
                    if (unitX > cX) {
                        eastDist = newMinX-minX + (newMaxX-minX);
                    } else {
                        eastDist = maxX-newMinX + (maxX-newMaxX);
                    }
                    int northDist = 0;
                    if (unitY < cY) {
                        northDist = maxY-newMinY + (maxY-newMaxY);
                    } else {
                        northDist = newMinY-minY+ (newMaxY-minY);
                    }
                    if (northDist < eastDist) {
                        dY -= (((collideDir&2)> 0) ? 1 : -1) * pY;

                    } else {
                        dX -= (((collideDir&8)> 0) ? 1 : -1) * pX;
                    }
                }

                collision = true;
            }
        }

        // Stores the waypoint even when nothing was hit. So a caller that then clears pathValid
        // keeps this result instead of its own outX and outY.
        barVisible[unit] = (boolean) true;
        barX[unit] = (int) dX;
        barY[unit] = (int) dY;

        return collision;
    }
}
