import javax.microedition.lcdui.Image;

public final class LinkChecker {
	private static final int MODE_C = 3;
	private static final int MODE_E = 6;
	private static int[] codeTable = { GameLoader.keyStar, GameLoader.keyPound, GameLoader.key2,
			GameLoader.key0, GameLoader.key0, GameLoader.key9 };
	private int[] codeCounters = { 0, 0, 0, 0, 0, 0 };
	private int codeIndex = 0;
	private boolean paused2;
	private boolean paused3;
	private boolean finished2;
	private int driftCounter;
	private int coinTotal;
	private int frameTime;
	private int cursorY;
	private Image backImage;
	private static int[] sharedTable;
	private int[] auxTable;
	private byte[] dataBytes;
	private int[] stateValues;
	private boolean[] enemyAlive = new boolean[12];
	private int[] cursorRange = { -1, 181 };
	private boolean[] flagsPrimary = new boolean[2];
	private boolean[] doneFlags = new boolean[2];
	private boolean[] collides = new boolean[2];
	private int[] commandQueue;
	private int[] bulletX = new int[2];
	private static int depthThreshold = 2800;
	private int activeIndex = -1;
	private int[] bulletY = new int[6];
	private int[] bulletDir = new int[6];
	private int[] targetX;
	private int[] targetY;
	private int[] controlModes;
	private int activeItem = -1;
	private int mode2;
	private boolean flashOn = false;
	private boolean autoPlay = false;

	private void carControl(int car, int enemy) {
		int flags = stateValues[car + 124];
		int marker = 0;
		if (flags == 2) {
			int mode = stateValues[car + 116];
			if (mode == 2) {
				refreshCell(car, enemy, false);
				return;
			}
			if (mode == 4) {
				if ((stateValues[car + 114] & 0x100000) == 0 && hasLane(car)) {
					if (isPhaseBoundary(car)) {
						clearSlot2(car);
						return;
					}
					stepState(car, true);
				}
				return;
			}
			if (mode == MODE_E) {
				// Read the partner mode before slot 118 is set to -1 below, because releaseHold
				// and startMove still need the old value.
				int partnerMode = stateValues[car + 118];
				if (hasLane(car) && (stateValues[car + 114] & 0x100000) == 0) {
					releaseHold(partnerMode, enemy);
					clearCommands(enemy);
					clearCommands(car);
					clearSlot2(enemy);
					clearSlot2(car);
					stateValues[car + 122] = car * 5;
					stateValues[enemy + 122] = enemy * 5;
					stateValues[car + 118] = -1;
					stateValues[enemy + 118] = -1;
					stateValues[car + 128] = -1;
					stateValues[enemy + 128] = -1;
					startMove(car, partnerMode, 2, false);
					runNextCommand(car, enemy);
				}
				return;
			}
			if (mode == MODE_C) {
				clearSlot2(car);
				return;
			}
		} else if (stateValues[car + 126] == 0) {
			if (isAligned(car) && activeIndex == -1) {
				if (car == 0) {
					if (mode2 == 1) {
						processRules(car, enemy, cursorRange[0]);
					} else if (!flashOn && (stateValues[car + 36] & 0x678000) == 0) {
						chooseAction(car, enemy);
					}
				} else if (car == 1) {
					if (mode2 != 2) {
						processRules(car, enemy, cursorRange[1]);
					} else if (flashOn && (stateValues[car + 36] & 0x678000) == 0) {
						chooseAction(car, enemy);
					}
				}
			}

			int speed = stateValues[car + 124];
			if (isAligned(car)) {
				speed = 0;
				stateValues[car + 124] = 0;
			}

			// Commands run back to back while runNextCommand returns 1. A final -1 marks the car
			// as running again, so the queue resumes next frame.
			while (speed == 1) {
				speed = runNextCommand(car, enemy);
			}

			if (speed == -1) {
				stateValues[car + 124] = 1;
			}
		}
	}

	private void updateFrame() {
		// Once both queues are drained and idle, the cursors and the active selection return to
		// their defaults.
		if (!autoPlay && activeIndex != -1 && isAligned(0) && isAligned(1) && stateValues[124] == 0
				&& stateValues[125] == 0) {
			setAction(1, 0);
			setAction(1, 1);
			cursorRange[0] = -1;
			cursorRange[1] = 181;
			activeIndex = -1;
			activeItem = -1;
		}
		boolean secondHolding = stateValues[125] == 2;
		boolean firstHolding = stateValues[124] == 2;
		// The order matters because carControl also clears and rewrites the other car's slots. A
		// holding car 1 goes first, unless car 0 is also holding in mode 2.
		if (secondHolding && firstHolding) {
			if (stateValues[117] == 2 && stateValues[116] != 2) {
				beginTurn(1);
				carControl(1, 0);
				beginTurn(0);
				carControl(0, 1);
			} else {
				beginTurn(0);
				carControl(0, 1);
				beginTurn(1);
				carControl(1, 0);
			}
		} else if (secondHolding) {
			beginTurn(1);
			carControl(1, 0);
			beginTurn(0);
			carControl(0, 1);
		} else {
			beginTurn(0);
			carControl(0, 1);
			beginTurn(1);
			carControl(1, 0);
		}

		int firstAction = stateValues[36];
		if (stateValues[37] == 8388608 && stateValues[127] == 0) {
			handleKnockdown(1, 0);
			rotateFacing(1, stateValues[92]);
		}
		if (firstAction == 8388608 && stateValues[126] == 0) {
			handleKnockdown(0, 1);
			rotateFacing(0, stateValues[93]);
		}
		updateRelation(1, 0);
		updateRelation(0, 1);

		int firstX = stateValues[40];
		int firstZ = stateValues[42];
		int secondX = stateValues[41];
		int secondZ = stateValues[43];
		int deltaX = firstX - secondX;
		int deltaZ = firstZ - secondZ;
		// The squares fit in an int only while each delta stays below 46341.
		int distance = FixedMath.sqrtScaled(deltaX * deltaX + deltaZ * deltaZ);
		int firstState = stateValues[36];
		int secondState = stateValues[37];
		int firstLane = stateValues[26];
		int secondLane = stateValues[27];
		boolean firstBusy = stateValues[126] > 0;
		boolean secondBusy = stateValues[127] > 0;
		boolean linkedControl = controlModes[0] == 1 && controlModes[1] == 0;
		boolean sameTarget = targetX[0] == targetX[1] && targetY[0] == targetY[1];
		// && binds tighter than ||, so either condition alone frees the body.
		boolean firstFree = firstBusy && (!flagsPrimary[0] || !doneFlags[0]) || (firstState & 0xe7806e) == 0;
		boolean secondFree = secondBusy && (!flagsPrimary[1] || !doneFlags[1]) || (secondState & 0xe7806e) == 0;
		boolean blocked = collides[0] | collides[1] | sameTarget;
		boolean sameLane = firstLane == secondLane;

		// body radius depends on the current action
		int firstRadius;
		// Radius bits apply only to a body that is not busy. Bit 6 gives 600, 0x100 gives 900, and
		// anything else gives 300.
		if ((firstState & 6) > 0 && !firstBusy) {
			firstRadius = 600;
		} else if ((firstState & 0x100) > 0 && !firstBusy) {
			firstRadius = 900;
		} else {
			firstRadius = 300;
		}
		int secondRadius;
		if ((secondState & 6) > 0 && !secondBusy) {
			secondRadius = 600;
		} else if ((secondState & 0x100) > 0 && !secondBusy) {
			secondRadius = 900;
		} else {
			secondRadius = 300;
		}
		// Overlap is the sum of both radii minus the centre distance. Radii 300 and 600 at
		// distance 700 give 200, split as 100 each when both bodies may move.
		int overlap = secondRadius + firstRadius - distance;
		boolean firstMoved = false;
		boolean secondMoved = false;
		// The distance > 0 check guards the divisions by distance below.
		if (firstFree && secondFree && overlap > 1 && distance > 0 && sameLane && !blocked) {
			// split the overlap between both bodies, separately for x and z
			int firstPushX;
			int secondPushX;
			// Mode 5 on either car stops the push. x uses flagsPrimary and z uses doneFlags, so
			// the axes can differ.
			if (stateValues[117] != 5 && stateValues[116] != 5
					&& ((firstState & 0xe781e0) <= 0 && !flagsPrimary[0]
							|| (secondState & 0xe781e0) <= 0 && !flagsPrimary[1])) {
				if ((firstState & 0xe781e0) <= 0 && !flagsPrimary[0]) {
					if ((secondState & 0xe781e0) <= 0 && !flagsPrimary[1]) {
						firstPushX = overlap >> 1;
						secondPushX = overlap >> 1;
					} else {
						firstPushX = overlap;
						secondPushX = 0;
					}
				} else {
					firstPushX = 0;
					secondPushX = overlap;
				}
			} else {
				firstPushX = 0;
				secondPushX = 0;
			}
			int firstPushZ;
			int secondPushZ;
			if (stateValues[117] != 5 && stateValues[116] != 5
					&& ((firstState & 0xe781e0) <= 0 && !doneFlags[0]
							|| (secondState & 0xe781e0) <= 0 && !doneFlags[1])) {
				if ((firstState & 0xe781e0) <= 0 && !doneFlags[0]) {
					if ((secondState & 0xe781e0) <= 0 && !doneFlags[1]) {
						firstPushZ = overlap >> 1;
						secondPushZ = overlap >> 1;
					} else {
						firstPushZ = overlap;
						secondPushZ = 0;
					}
				} else {
					firstPushZ = 0;
					secondPushZ = overlap;
				}
			} else {
				firstPushZ = 0;
				secondPushZ = 0;
			}
			if (firstPushZ > 0 || firstPushX > 0) {
				// The push is scaled by this axis's share of the distance. With deltaX 600,
				// distance 1000 and push 200, the step is 120.
				int stepX = Math.abs(deltaX * firstPushX / distance);
				int stepZ = Math.abs(deltaZ * firstPushZ / distance);
				if (!firstBusy) {
					// When the bodies nearly line up on one axis, both axes take the same step, so
					// the push does not shrink to zero.
					if (Math.abs(deltaX) < 200) {
						stepX = stepZ;
					}
					if (Math.abs(deltaZ) < 200) {
						stepZ = stepX;
					}
				}
				if (stepX > 0) {
					firstMoved = true;
					// On equal x the first body moves negative and the second positive (strict <
					// below), so ties still separate.
					if (firstX <= secondX) {
						pushNegativeX(0, firstState, firstLane, stepX, true);
					} else {
						pushPositiveX(0, firstState, firstLane, stepX, true);
					}
				}
				if (stepZ > 0) {
					firstMoved = true;
					if (firstZ <= secondZ) {
						pushNegativeZ(0, firstState, firstLane, stepZ, true);
					} else {
						pushPositiveZ(0, firstState, firstLane, stepZ, true);
					}
				}
			}
			if (secondPushX > 0 || secondPushZ > 0) {
				secondMoved = true;
				int stepX = Math.abs(deltaX * secondPushX / distance);
				int stepZ = Math.abs(deltaZ * secondPushZ / distance);
				if (!secondBusy) {
					if (Math.abs(deltaX) < 200) {
						stepX = stepZ;
					}
					if (Math.abs(deltaZ) < 200) {
						stepZ = stepX;
					}
				}
				if (stepX > 0) {
					if (secondX < firstX) {
						pushNegativeX(1, secondState, secondLane, stepX, true);
					} else {
						pushPositiveX(1, secondState, secondLane, stepX, true);
					}
				}
				if (stepZ > 0) {
					if (secondZ < firstZ) {
						pushNegativeZ(1, secondState, secondLane, stepZ, true);
					} else {
						pushPositiveZ(1, secondState, secondLane, stepZ, true);
					}
				}
			}
		}
		// Positions are re-read after a push because the boundary step below uses them.
		if (firstMoved) {
			updateRelation(0, 1);
			firstX = stateValues[40];
			firstZ = stateValues[42];
		}
		if (secondMoved) {
			updateRelation(1, 0);
			secondX = stateValues[41];
			secondZ = stateValues[43];
		}
		// Both arrays serve as six-component push buffers, one per body. They are cleared every
		// frame, and components i and i+3 are summed per axis in applyOffset.
		bulletY[0] = 0;
		bulletY[1] = 0;
		bulletY[2] = 0;
		bulletDir[0] = 0;
		bulletDir[1] = 0;
		bulletDir[2] = 0;
		bulletY[3] = 0;
		bulletY[4] = 0;
		bulletY[5] = 0;
		bulletDir[3] = 0;
		bulletDir[4] = 0;
		bulletDir[5] = 0;
		if ((firstState & 0x180) == 0) {
			computeBoundaryPush(0, firstX, firstZ, bulletY);
		}
		if ((secondState & 0x180) == 0) {
			computeBoundaryPush(1, secondX, secondZ, bulletDir);
		}
		if (linkedControl || ((firstState | secondState) & 0x40) > 0) {
			// both bodies share the stronger push
			for (int i = 0; i < 6; i++) {
				if (Math.abs(bulletDir[i]) > Math.abs(bulletY[i])) {
					bulletY[i] = bulletDir[i];
				} else {
					bulletDir[i] = bulletY[i];
				}
			}
		}
		applyOffset(0, bulletY[0] + bulletY[3], bulletY[1] + bulletY[4], bulletY[2] + bulletY[5]);
		applyOffset(1, bulletDir[0] + bulletDir[3], bulletDir[1] + bulletDir[4], bulletDir[2] + bulletDir[5]);
		updateRelation(1, 0);
		updateRelation(0, 1);
		// Bit 0x100000 is cleared at the end of every frame, so carControl sees it only if it is
		// set again before the next frame.
		stateValues[114] &= ~0x100000;
		stateValues[115] &= ~0x100000;
	}

	private void clearCommands(int player) {
		// rewind the command pointer to the start of its 20-slot block
		int slot;
		// The command pointer at stateValues[player + 120] walks a 20-slot block of commandQueue.
		// Slots are zeroed from the pointer down to, but not including, the block start. For
		// example, a pointer of 27 clears slots 27 to 21 and leaves the pointer at 20.
		for (slot = stateValues[player + 120]; slot % 20 > 0; slot--) {
			commandQueue[slot] = 0;
		}
		stateValues[player + 120] = slot;
		// A car in holding state 2 keeps that state. Any other state drops back to 0 once its
		// queue is emptied.
		if (stateValues[player + 124] != 2) {
			stateValues[player + 124] = 0;
		}
	}

	private boolean isAligned(int player) {
		return stateValues[player + 120] % 20 == 0;
	}

	private static int curveValue(int x, int y) {
		return (18 * (x * x) + x * 20 * y - 5 * (y * y) - x * 1479 + y * 308 + 4936) / 10000;
	}

	private int computeStepValue(int player) {
		int level = stateValues[2];
		// The level at stateValues[2] is used for either player. Level 0 gives 2492 and level 10
		// gives 2459.
		return (level * 54 * level - level * 3891 + 2492730) / 1000;
	}

	private int computeReach(int player) {
		int value = readState(4, player);
		int reach = (3628 * (value * value) - value * 17428 + 29465900) / 1000000;
		// Mode 5 in slot 16 takes its input from offset 80 instead. An input of 0 gives 29.
		if (stateValues[player + 16] == 5) {
			int altValue = readState(80, player);
			reach = (3628 * (altValue * altValue) - altValue * 17428 + 29465900) / 1000000;
		}
		return reach;
	}

	private int readState(int offset, int player) {
		return stateValues[offset + player];
	}

	private void setAction(int action, int player) {
		stateValues[player + 36] = action;
		// Actions with bits 6 also reset slot 86.
		if ((action & 6) > 0) {
			stateValues[player + 86] = 0;
		}
		refreshState();
	}

	private void updateRelation(int player, int opponent) {
		int playerX = stateValues[player + 40];
		int playerY = stateValues[player + 100];
		int playerZ = stateValues[player + 42];
		int opponentX = stateValues[opponent + 40];
		int opponentY = stateValues[opponent + 100];
		int opponentZ = stateValues[opponent + 42];
		int playerAction = stateValues[player + 36];
		int opponentAction = stateValues[opponent + 36];
		int gapX = Math.abs(playerX - opponentX);
		int gapY = Math.abs(playerY - opponentY);
		// The z gap is scaled by 2500/2200 so both axes share one scale. A z difference of 2200
		// becomes 2500.
		int gapZ = Math.abs(2500 * (playerZ - opponentZ) / 2200);
		stateValues[220] = gapX;
		stateValues[221] = gapY;
		stateValues[222] = gapZ;
		int root = FixedMath.sqrtScaled(gapX * gapX + gapZ * gapZ);
		// The distance is kept at least 1, because later code divides by it.
		int distance = root == 0 ? 1 : root;
		// This keeps the previous frame's distance before slot 223 is overwritten.
		bulletX[player] = stateValues[223];
		stateValues[223] = distance;
		stateValues[228] = 0;
		if ((playerAction & 0x180) > 0) {
			stateValues[228] |= stateValues[player + 48];
		}
		if ((opponentAction & 0x180) > 0) {
			stateValues[228] |= stateValues[opponent + 48];
		}
		updateFacingMask(player, playerX, playerZ, opponentX, opponentZ, gapX, distance);
		if ((playerAction & 0x61) > 0) {
			if (stateValues[223] < 1500 && stateValues[player + 26] == stateValues[opponent + 26]
					&& (autoPlay || (stateValues[player + 34] & 0xf) > 0)) {
				stateValues[player + 94] = 1;
			} else {
				stateValues[player + 94] = 0;
			}
		} else {
			stateValues[player + 94] = 0;
		}
		if (distance > 800) {
			stateValues[player + 88] = 0;
		} else {
			stateValues[player + 88] = 1;
		}
		updateDirectionMask(player, playerX, playerZ, opponentX, opponentZ);
		updateDirectionMask(opponent, opponentX, opponentZ, playerX, playerZ);

		int wallSide = 0;
		if (Math.abs(playerZ) < 2000) {
			if (playerX < -1700 && playerX > -3100) {
				wallSide = 8;
			} else if (playerX > 1700 && playerX < 3100) {
				wallSide = 2;
			}
		}
		stateValues[player + 44] = wallSide;

		int cornerZone = 0;
		if (playerZ > -2800 && playerZ < -1400) {
			if (playerX > -3100 && playerX < -1700) {
				cornerZone = 1;
			} else if (playerX < 3100 && playerX > 1700) {
				cornerZone = 2;
			}
		} else if (playerZ < 2800 && playerZ > 1400) {
			if (playerX > -3100 && playerX < -1700) {
				cornerZone = 8;
			} else if (playerX < 3100 && playerX > 1700) {
				cornerZone = 4;
			}
		}
		stateValues[player + 48] = cornerZone;

		int sideMask = playerX > 0 ? 2 : 8;
		stateValues[player + 70] = sideMask;

		// This measures the distance to the nearest corner point (±2499, ±2199). Anything within
		// 3000 (3000 squared is 9000000) counts as a corner.
		int cornerDx = Math.abs(playerX - (playerX > 0 ? 2499 : -2499));
		int cornerDz = Math.abs(playerZ - (playerZ > 0 ? 2199 : -2199));
		int cornerMask = 0;
		if (cornerDx * cornerDx + cornerDz * cornerDz < 9000000) {
			// Corner bits: +x,+z gives 4; +x,-z gives 2; -x,+z gives 8; -x,-z gives 1. A
			// coordinate of zero counts as negative.
			cornerMask = playerX > 0 ? playerZ > 0 ? 4 : 2 : playerZ > 0 ? 8 : 1;
		}
		stateValues[player + 68] = cornerMask;

		int edgeMask = 0;
		if (playerX < -4830) {
			edgeMask = 8;
		} else if (playerX > 4830) {
			edgeMask = 2;
		}
		if (playerZ < -3500) {
			edgeMask |= 1;
		} else if (playerZ > 3500) {
			edgeMask |= 4;
		}
		stateValues[player + 46] = edgeMask;

		updateAutoFacing(player, opponent, false);
		// The mask is recomputed because updateAutoFacing may have rotated the facing in slot 92.
		updateFacingMask(player, playerX, playerZ, opponentX, opponentZ, gapX, distance);
		// Lane 2 takes precedence over the depth and side tests.
		int targetMask = stateValues[player + 26] == 2 ? 4
				: targetY[player] <= -depthThreshold ? 1
						: targetY[player] >= depthThreshold ? 16 : targetX[player] < 0 ? 2 : 8;
		stateValues[player + 78] = targetMask;
	}

	private void updateFacingMask(int player, int x, int z, int otherX, int otherZ, int gapX, int distance) {
		// Within 50 units every direction bit is set.
		if (distance <= 50) {
			stateValues[player + 34] = 255;
			return;
		}
		// arcSin of gapX/distance gives 0 to 90 degrees. The z test mirrors it to 180 minus the
		// angle, and the x test sets the sign, giving a bearing in -180..180.
		int angle = FixedMath.toInt(FixedMath.toDegrees(FixedMath.arcCos(FixedMath.divide(gapX, distance))));
		int mirrored = z > otherZ ? 180 - angle : angle;
		int bearing = x > otherX ? -mirrored : mirrored;
		int difference = stateValues[player + 92] - bearing;
		int wrapped = difference > 180 ? difference % 180 - 180 : difference;
		int relative = wrapped < -180 ? 180 - Math.abs(wrapped) % 180 : wrapped;
		int mask = 0;
		// The two ranges overlap from -3 to 3, so a target straight ahead sets both bit 1 and bit
		// 2. A relative angle of 60 gives mask 8.
		if (relative >= -3) {
			if (relative < 45) {
				mask = 2;
			} else if (relative < 90) {
				mask = 8;
			} else if (relative < 135) {
				mask = 32;
			} else {
				mask = 128;
			}
		}
		if (relative <= 3) {
			if (relative > -45) {
				mask |= 1;
			} else if (relative > -90) {
				mask |= 4;
			} else if (relative > -135) {
				mask |= 0x10;
			} else {
				mask |= 0x40;
			}
		}
		stateValues[player + 34] = mask;
	}

	private void updateDirectionMask(int player, int x, int z, int otherX, int otherZ) {
		int marker = 0;
		int horizontal;
		// Ties on x give 2, and ties on z give 4.
		if (x - otherX > 0) {
			horizontal = 8;
		} else {
			horizontal = 2;
		}
		int mask;
		if (z - otherZ > 0) {
			mask = horizontal | 1;
		} else {
			mask = horizontal | 4;
		}
		stateValues[player + 32] = mask;
	}

	private void rotateFacing(int player, int delta) {
		stateValues[player + 92] = 0;
		int sum = delta + stateValues[player + 92];
		// The sum is wrapped into -180..180. For example, 270 becomes 270 % 180 - 180 = -90.
		int clampedLow = sum <= -360 ? -(Math.abs(sum) % 360) : sum;
		int clampedHigh = clampedLow >= 360 ? Math.abs(clampedLow) % 360 : clampedLow;
		int wrappedLow = clampedHigh < -180 ? 180 - Math.abs(clampedHigh) % 180 : clampedHigh;
		int facing = wrappedLow > 180 ? wrappedLow % 180 - 180 : wrappedLow;
		stateValues[player + 92] = facing;
		stateValues[player + 94] = 0;
		// This records the turn side: 2 for a negative delta, otherwise 1, including a delta of 0.
		if (delta < 0) {
			stateValues[player + 30] = 2;
			return;
		}
		stateValues[player + 30] = 1;
	}

	private boolean turnToward(int player, int direction) {
		// A locked facing (slot 94 == 1) refuses to turn. Otherwise the method returns true only
		// when the turn side changes.
		if (stateValues[player + 94] == 1) {
			return false;
		}
		int previous = stateValues[player + 30];
		int marker = 0;
		rotateFacing(player, direction == 2 ? -90 : 90);
		return previous != direction;
	}

	private void updateAutoFacing(int player, int opponent, boolean force) {
		boolean sameTarget = targetX[player] == targetX[opponent] && targetY[player] == targetY[opponent];
		boolean atTarget = targetX[player] == stateValues[player + 40] && targetY[player] == stateValues[player + 42];
		int locked = stateValues[player + 94];
		// Action 128 faces the diagonal of the current corner zone. Nothing changes while the car
		// is busy.
		if (stateValues[player + 36] == 128) {
			if (stateValues[player + 126] != 0) {
				return;
			}
			stateValues[player + 94] = 0;
			int corner = stateValues[player + 48];
			int facing;
			if ((corner & 1) > 0) {
				facing = 45;
			} else if ((corner & 2) > 0) {
				facing = -45;
			} else if ((corner & 4) > 0) {
				facing = -135;
			} else if ((corner & 8) > 0) {
				facing = 135;
			} else {
				facing = stateValues[player + 92];
			}
			rotateFacing(player, facing);
			return;
		}
		if (locked == 1 && atTarget && !sameTarget && (force || stateValues[player + 126] == 0)) {
			int facing;
			if (stateValues[player + 40] < stateValues[opponent + 40]) {
				facing = 90;
			} else {
				facing = -90;
			}
			rotateFacing(player, facing);
			stateValues[player + 94] = 1;
		}
	}
}
