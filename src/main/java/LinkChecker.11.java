import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LinkChecker {
	private static int[] slotTypes = {
			GameLoader.keyStar,
			GameLoader.keyPound,
			GameLoader.key2,
			GameLoader.key0,
			GameLoader.key0,
			GameLoader.key9 };
	private int[] slotValues2 = { 0, 0, 0, 0, 0, 0 };
	private int cheatIndex = 0;
	private int stateValues[];
	private int countA;
	private int depth = 0;
	private int baseY = 0;

	private static int NARROW = 263;
	private static int MAX_DELAY = 5000;
	private static int MAX_DELAY2 = 2000;
	private static int MAX_OFFSET = 2800;

	private int stageIndex;
	private int bottomMargin;
	private int[] baseZ;
	private Sprite cardDeck;
	private Sprite animator;
	private Sprite fontLarge;
	private TileAnimator boardRenderer;
	private int leftIndex = 0;
	private int rightIndex = 1;
	private int[] laneCounters = new int[2];
	private int activeItem = -1;
	private int activeCount = 0;
	public static int frameCount;

	private GameLoader assets;
	private boolean paused2;
	private boolean paused3;
	private boolean finished2;
	public boolean finished = false;
	private boolean ready;
	private int loadStep;
	private Image background;
	private boolean doubleTapped;
	private boolean[] flags;
	private int flagCount;

	private boolean[] toggles = { false, false };

	private int cursorX;
	private int cursorY;
	private int cursorTargetX;
	private int cursorTargetY;
	private Image overlayImage;
	private int[] expected;
	private Image[] iconImages;
	private SpriteDecoder audio;
	private GameScreen audio2;

	private byte[] copyrightBytes;
	private byte[] rawData;
	private int cellWidth;
	private int cellHeight;
	private int endTimer = 0;
	private int timeLimit = 400;
	private long lastFrameTime;
	private boolean debugMode = false;
	private int offsetX;
	private int offsetY;
	private int recordSize;
	private boolean autoRepeat = true;
	private boolean dialogOpen = false;
	private long flashStartTime = 0;
	private int[] logBuffer = new int[4 * 30];
	private int logHead;
	private Sprite font;
	private int animTick;
	private static int screenWidth;
	private static int screenHeight;
	private boolean frameDirty;
	private int mode;
	private int actionCode;
	private int actionArg;
	private boolean busy;
	private int coinsCollected;
	private boolean animating;
	private int gridOffset;
	private int auxBr;
	private int alertCode;
	private boolean flipped;
	private int auxCe;
	private int auxCf;
	private int auxCg;
	private boolean autoPlay = false;
	private static int boxLineHeight;
	private int auxCN;

	public final void paint(Graphics g) {
		frameCount++;

		if (GameCanvas.nonDefaultSize) {
			// Width is built from lastHeight and height from lastWidth in every call of this
			// block.
			g.setClip(0, 0, GameCanvas.lastSizeHeight + GameCanvas.lastTouchY,
					GameCanvas.lastSizeWidth + GameCanvas.lastTouchX);

			g.setColor(0x000000);
			g.fillRect(0, 0, GameCanvas.lastSizeHeight + GameCanvas.lastTouchY,
					GameCanvas.lastSizeWidth + GameCanvas.lastTouchX);
			g.setColor(0xffffff);
			// The text box sits at a quarter of each extent and spans half: a width of 240 gives x
			// 60 and w 120.
			int x1 = (GameCanvas.lastSizeHeight + GameCanvas.lastTouchY) / 4;
			int y1 = (GameCanvas.lastSizeWidth + GameCanvas.lastTouchX) / 4;
			int w = (GameCanvas.lastSizeHeight + GameCanvas.lastTouchY) / 2;
			int h = (GameCanvas.lastSizeWidth + GameCanvas.lastTouchX) / 2;
			int startX = 0;
			int startY = 0;
			int endX = 0;
			drawWrappedRange(g, font, 339, x1, y1, w, h, startX, startY, 0x14);

			// On the fifth painted frame with a redraw pending, the notice stays up for five
			// seconds and assets.destroy() runs; sleeping here holds this paint call for the whole
			// delay.
			if (frameCount == 5 && GameCanvas.lastKeyWasRepeat) {

				if (GameCanvas.lastKeyWasRepeat) {
					GameCanvas.lastKeyWasRepeat = false;

				}

				if (GameCanvas.nonDefaultSize) {
					try {
						Thread.sleep(5000);
						assets.destroy();
						return;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}
		} else {
			// A dirty frame returns before animTick advances.
			if (frameDirty) {
				return;
			}

			animTick++;
			if (mode == 0) {
				fillScreen(g, 0);

				if (background != null) {
					g.drawImage(background, assets.imageX, assets.imageY, Graphics.HCENTER | Graphics.VCENTER);
				}
				if (actionCode != 0) {
					if (actionCode == 18) {

						drawProgress(g);
					}

				}
			} else if (mode == 2) {
				if (actionCode == 237) {
					fillScreen(g, -1);

					if (background != null) {
						g.drawImage(background, assets.imageX, assets.imageY,
								Graphics.HCENTER | Graphics.VCENTER);
						drawAlignedText(g, font, copyrightBytes, 0,
								cellWidth, assets.imageX, assets.imageY - 45,
								Graphics.HCENTER | Graphics.VCENTER);
						drawAlignedText(g, font, rawData, 0,
								cellHeight, assets.imageX, assets.imageY + 45,
								Graphics.HCENTER | Graphics.VCENTER);

					}
				}
			}

			else if (mode == 6) {
				updateCursor(0);
				updateCursor(1);
				if (actionCode == 415) {
					fillScreen(g, 0x000000);
				}
				if (gridOffset == 0) {
					if (actionCode == 410) {
						fillScreen(g, 0x000000);

						g.setColor(0);

						// w picks which lanes are drawn: 0 draws neither, 1 only the left, 2 or
						// more both.
						int w = readFlagsI(alertCode);
						depth = 0;

						baseY = 0;


						if (autoPlay) {
							baseY = -projectY(0, 0) + assets.imageY + 25;
						}

						else {
							baseY = -projectY(0, 0) + assets.imageY + 50;
						}
						depth = -this
								.projectX(-MAX_OFFSET, 0, 0)
								+ assets.imageX;
						g.fillRect(0, 0, screenWidth, screenHeight);
						int x = projectX(0, 0, 0);
						int y = projectY(0, 0);
						fontLarge.setPosition(x >> 3, y);
						fontLarge.setRange(8);
						fontLarge.paint(g);
						fontLarge.setRange(7);
						fontLarge.paint(g);
						fontLarge.setPosition(x >> 2, y);
						fontLarge.setRange(6);
						fontLarge.paint(g);

						if (System.currentTimeMillis() - lastFrameTime > timeLimit ) {
							lastFrameTime = System.currentTimeMillis();
							endTimer++;
							if (endTimer >= 2) {
								endTimer = 0;
							}
						}

						int a = 0;
						if (w >= 2) {
							laneCounters[leftIndex] =
31;
							laneCounters[rightIndex] =
31;
						} else {
							a = 1;
							laneCounters[leftIndex] =
31;
							laneCounters[rightIndex] =
31;
						}
						setBase(0, (-MAX_OFFSET - 500), (-500), 0);
						setBase(1, (-MAX_DELAY2 + 200), 0, 0);
						setTargetHeading(0, 90);
						setTargetHeading(1, -90);

						updateCursor(0);
						updateCursor(1);
						// The board is drawn after layers 5, 3, 4 and 1 and before 0 and 2, so
						// those two cover it.
						fontLarge.setPosition(x, y);
						fontLarge.setRange(5);
						fontLarge.paint(g);

						fontLarge.setRange(3);
						fontLarge.paint(g);

						fontLarge.setRange(4);
						fontLarge.paint(g);

						fontLarge.setRange(1);
						fontLarge.paint(g);

						if (a == 0) {
							boardRenderer.paint(g, laneCounters, rightIndex, 1);
						}

						fontLarge.setRange(0);
						fontLarge.paint(g);

						fontLarge.setRange(2);
						fontLarge.paint(g);

						if (w != 0) {
							boardRenderer
									.paint(g, laneCounters, leftIndex, 1);
						}


						auxCf = 7;
						// The panel sits at the top, or 50 pixels above the bottom when flipped.
						if (this.flipped)
							auxCg = screenHeight - 50;
						else
							auxCg = 0;
						g.setColor(0x000000);

						g.fillRect(0, auxCg, screenWidth, auxCe);
						g.setColor(0xffe347);
						g.drawRect(1, auxCg + 1, screenWidth - 3,
								auxCe - 3);
						if (auxBr == 0)
							drawPanelA(g);
						else if (auxBr == 1)
							drawPanelB(g);

					} else if (actionCode == 430 || actionCode == 435) {
						if (actionCode == 430) {
							paint2(g);
						} else if (actionCode == 435) {
							paintDialog(g);
						}

					}

					Image img = (Image) assets.resources[59];
					g.drawImage(img, GameLoader.screenWidth
							- img.getWidth() - 3,
							GameLoader.screenHeight - img.getHeight()
									- 3,
							Graphics.TOP | Graphics.LEFT);
				} else if (gridOffset == 1) {
					if (actionCode == 430) {
						paint2(g);
					} else if (actionCode == 435) {
						paintDialog(g);
					}
				}

			} else if (mode == 9) {
				drawProgress(g);
			} else if (mode == 8) {
				fillScreen(g, 0x000000);

				if (actionCode == 587) {
					drawProgress(g);
				}
				else if (actionCode == 527) {
					fillScreen(g, 0x000000);
				} else if (actionCode == 563) {
					fillScreen(g, 0x000000);
				} else if (actionCode != 517 && actionCode != 542
						&& actionCode != 508 && actionCode != 522) {
					drawBanner(g);
				}
			} else if (mode == 3 || mode == 10) {
				audio2.stopAll();
				fillScreen(g, 0x000000);
			} else if (mode == 5) {
				fillScreen(g, 0x000000);
				drawBanner(g);
				if (actionCode == 382) {
					if (actionArg < 2) {
						// Only actionArg 0 or 1 has an icon; it is centred and lifted clear of one
						// line of glyph 8.
						Image img = iconImages[actionArg];
						if (img != null) {
							if (!animating) {
								g.drawImage(
										img,
										assets.imageX - (img.getWidth() >> 1),
										screenHeight - img.getHeight()
												- glyphHeight(8),
										Graphics.TOP | Graphics.LEFT);
							}
						}
					}
				}

			} else if (mode == 1) {
				fillScreen(g, 21678);
				// The background is loaded on the first mode-1 paint and kept for later frames.
				if (background == null) {
					background = (Image) assets.getResource(60);
				}
				if (coinsCollected != 19) {
					g.drawImage(background, assets.imageX, assets.imageY,
							Graphics.HCENTER | Graphics.VCENTER);
				}
				if (actionCode != 160) {

					if (actionCode == 232) {
						drawTextEntry(g, font, 266, assets.imageX,
								assets.imageY,
								Graphics.HCENTER | Graphics.VCENTER);
					}
				}
			} else if (mode == 7) {
				fillScreen(g, 0x000000);
				if (actionCode != 445 && actionCode != 456
						&& actionCode != 461) {
					if (actionCode == 440) {

						render(g, 474);
					} else {
						render(g, 399);
					}

				}
			}

			if (auxCN > 0) {
				// updateCache runs before the bar, so the bar reflects the updated auxCN.
				updateCache();
				if (coinsCollected == 69 || actionCode == 480
						|| actionCode == 503) {
					g.setColor(0xffe347);
					// The bar grows from 60 pixels up to the full width: screenWidth 240 with
					// auxCN 3 gives 60 + 180 * 3 / 6 = 150.
					int percent = 6 - auxCN;
					int box = 60;
					int x = 0;
					g.setClip(0, 0, GameLoader.screenWidth,
							GameLoader.screenHeight);
					g.fillRect(x, GameLoader.screenHeight - 5, box
							+ (GameLoader.screenWidth - box)
							* percent / 6, 5);
				}

			}

			// While an item is active the fade climbs to 10 steps; paintFade lowers it again once
			// activeItem is -1.
			if (activeItem > -1) {
				activeCount++;
				if (activeCount > 10) {
					activeCount = 10;
				}
			}
			paintFade(g);
			if (coinsCollected != -1 || animating) {
				render(g, coinsCollected);
			}
			if (busy) {
				fillScreen(g, 0x000000);
			}

			if (mode == 6) {
				if (actionCode != 415) {
					if (actionCode == 415) {
						Image img = (Image) assets.resources[49];
						g.drawImage(img, 0, GameLoader.screenHeight
								- img.getHeight(),
								Graphics.TOP | Graphics.LEFT);
					}
				}

			}
		}
	}

	private void paintFade(Graphics g) {
		if (activeCount > 0) {
			g.setColor(0);

			g.setClip(0, 0, GameLoader.screenWidth, GameLoader.screenHeight);
			// The bars reach (stageIndex + bottomMargin) at step 10; a total of 40 at step 5 gives
			// 20 pixels.
			int fadeHeight = (((stageIndex + bottomMargin) * activeCount) / 10);
			g.fillRect(0, 0, GameLoader.screenWidth, fadeHeight);
			fadeHeight = (((stageIndex + bottomMargin) * activeCount) / 10);
			// In autoPlay only the top bar is drawn.
			if (!autoPlay) {
				g.fillRect(0, GameLoader.screenHeight - fadeHeight,
						GameLoader.screenWidth, fadeHeight);
			}

			if (activeItem == -1) {
				activeCount--;
			}

			// Resource 59 is drawn 3 pixels in from the bottom-right corner on every faded frame.
			Image img = (Image) assets.resources[59];
			g.drawImage(img, GameLoader.screenWidth - img.getWidth()
					- 3, GameLoader.screenHeight - img.getHeight() - 3,
					Graphics.TOP | Graphics.LEFT);

		}
	}

	/**
	 * side is 0 for cardDeck, 1 for animator and -1 for any other panel; -1 ignores the impulse
	 * entirely.
	 */
	public final void applyImpulse(int p, int f, int s, int r, int pitch) {
		// only the two player sprites react to an impulse
		Sprite panel = pickPanel(p, boardRenderer.currentCell);
		int side = panel == cardDeck ? 0
				: panel == animator ? 1 : -1;

		if (side != -1) {
			// resetMotion and the base shift run only when f or r is nonzero, so an impulse with
			// only s set moves nothing.
			if ((f != 0) || (r != 0)) {
				resetMotion(side);
				// t is -1 for p 0 or 1 and +1 for every other p; chassis flips the sign again when
				// stateValues[side + 30] is 2.
				int t = (p != 0 && p != 1) ? 1 : -1;
				int chassis = stateValues[side + 30] == 2 ? -1 : 1;
				int dirSign = f * chassis * t;
				int heading = baseZ[side];
				// Integer division: dirSign 1 gives 5000 / 263 = 19, and dirSign 0 gives 0, so dX
				// is then 0.
				int baseOffset2 = dirSign * MAX_DELAY / NARROW;

				int dX = (-FixedMath.toInt(FixedMath.multiply(22469, heading << 16)) + 10000)
						* baseOffset2 / 10000;
				int dY = s * 700;
				// r 1 gives 2200 / 41 = 53; the multiply runs before the divide to keep precision.
				int dZ = r * 2200 / 41;
				shiftBase(side, dX, dY, dZ);
			}
			if (pitch != 0) {
				// side + 100 - 6 addresses stateValues[94] or [95]; the contact type follows the
				// same chassis flag as the sign above.
				stateValues[side + 100 - 6] = 0;
				if (stateValues[side + 30] == 2) {
					applyContact(side, 1);
				} else {
					applyContact(side, 2);
				}
			}
		}
	}
	/**
	 * Shake starts at +2, +6; vibration happens only when doubleTapped is set.
	 */
	private void startShake(){
		debugMode = true;  
        offsetX = 2;  
        offsetY = 6;  
        recordSize = 0;  
        autoRepeat = true;  
        if(doubleTapped)
        		assets.display.vibrate(500);
	}
	
	/**
	 * Each call flips the shake direction; after eight calls the offsets drop to zero and
	 * debugMode ends.
	 */
	private void updateShake(){
		    autoRepeat = ! autoRepeat;
            offsetX = 2 * (autoRepeat ? 1:-1);  
            offsetY = 6 * (autoRepeat ? 1:-1);  
            recordSize ++;  
            if(recordSize >= 8){  
                debugMode = false;  
                offsetY = offsetX = 0;  
            }  
	}

	private void paintScene(Graphics g) {
		// Shake offsets shift only this frame's drawing and are subtracted again before the camera
		// is recomputed.
		depth += offsetX;
		baseY += offsetY;

		g.setColor(0x000000);
		if (actionCode == 430) {
			// In action 430 the fill starts below the top band, and in autoPlay it also stops
			// boxLineHeight short of the bottom.
			g.setClip(0, stageIndex + bottomMargin,
					GameLoader.screenWidth,
					GameLoader.screenHeight - stageIndex
							- (autoPlay ? boxLineHeight : 0));
			g.fillRect(0, stageIndex + bottomMargin,
					GameLoader.screenWidth,
					GameLoader.screenHeight - stageIndex
							- (autoPlay ? boxLineHeight : 0));
		} else {
			g.setClip(0, 0, GameLoader.screenWidth, GameLoader.screenHeight);
			g.fillRect(0, 0, GameLoader.screenWidth, GameLoader.screenHeight);
		}
		int x = projectX(0, 0, 0);
		int y = projectY(0, 0);
		fontLarge.setPosition((x >> 4) + (GameLoader.screenWidth >> 1), y);
		fontLarge.setRange(8);
		fontLarge.paint(g);
		fontLarge.setRange(7);
		fontLarge.paint(g);
		fontLarge.setPosition((x >> 2), y);
		fontLarge.setRange(6);
		fontLarge.paint(g);

		// endTimer alternates between 0 and 1 each time more than timeLimit milliseconds pass.
		if (System.currentTimeMillis() - lastFrameTime > timeLimit
) {
			lastFrameTime = System.currentTimeMillis();
			endTimer++;
			if (endTimer >= 2) {
				endTimer = 0;
			}

		}

		// Particles spawn for 3000 ms after flashStartTime; afterwards the dialog stays open only
		// while the previous frame still drew a live particle.
		if (dialogOpen) {
			long now = System.currentTimeMillis();
			if (now - flashStartTime < 3000) {
				spawnParticles();
			} else {
				dialogOpen = logHead > 0;
			}

			logHead = 0;
			if (fontLarge != null) {
				// logBuffer holds thirty records of four ints: remaining life, then three
				// coordinates passed to projectX and projectY.
				for (int i = 0; i < logBuffer.length; i += 4) {
					if (logBuffer[i] > 0) {
						logHead++;
						int px = projectX(logBuffer[i + 1],
								logBuffer[i + 2], logBuffer[i + 3]);
						int py = projectY(logBuffer[i + 2],
								logBuffer[i + 3]);
						fontLarge.setPosition(px, py);
						fontLarge.setRange(9);
						// Life 2 shows endFrame and life 1 shows endFrame + 1; life drops by one
						// per painted frame.
						fontLarge.frameIndex = fontLarge.endFrame + (2 - logBuffer[i]);
						fontLarge.paint(g);
						logBuffer[i]--;
					}
				}
			}
		}

		fontLarge.setPosition(x, y);
		fontLarge.setRange(5);
		fontLarge.paint(g);
		fontLarge.setPosition(x, y);
		int a = laneState(0);
		int b = laneState(1);
		// Lanes are drawn in groups by state (0, 2, 1, then -1, then 3) between fixed sprite
		// layers. When both lanes share a state, one call draws both from index 0.
		if (a == 0 && b == 0) {
			boardRenderer.paint(g, laneCounters, 0, 2);
		} else if (a == 0) {

			boardRenderer.paint(g, laneCounters, leftIndex, 1);
		} else if (b == 0) {

			boardRenderer.paint(g, laneCounters, rightIndex, 1);
		}

		if (a == 2 && b == 2) {
			boardRenderer.paint(g, laneCounters, 0, 2);
		} else if (a == 2) {

			boardRenderer.paint(g, laneCounters, leftIndex, 1);
		} else if (b == 2) {

			boardRenderer.paint(g, laneCounters, rightIndex, 1);
		}

		if (a == 1 && b == 1) {
			boardRenderer.paint(g, laneCounters, 0, 2);
		} else if (a == 1) {

			boardRenderer.paint(g, laneCounters, leftIndex, 1);
		} else if (b == 1) {

			boardRenderer.paint(g, laneCounters, rightIndex, 1);
		}

		fontLarge.setRange(3);
		fontLarge.paint(g);

		fontLarge.setRange(4);
		fontLarge.paint(g);

		fontLarge.setRange(1);
		fontLarge.paint(g);

		if (a == -1 && b == -1) {
			boardRenderer.paint(g, laneCounters, 0, 2);
		} else if (a == -1) {

			boardRenderer.paint(g, laneCounters, leftIndex, 1);
		} else if (b == -1) {

			boardRenderer.paint(g, laneCounters, rightIndex, 1);
		}

		fontLarge.setRange(0);
		fontLarge.paint(g);
		fontLarge.setRange(2);
		fontLarge.paint(g);

		if (a == 3 && b == 3) {
			boardRenderer.paint(g, laneCounters, 0, 2);
		} else if (a == 3) {

			boardRenderer.paint(g, laneCounters, leftIndex, 1);
		} else if (b == 3) {

			boardRenderer.paint(g, laneCounters, rightIndex, 1);
		}

		depth -= offsetX;
		baseY -= offsetY;


		// depth and baseY are cleared before projecting the new camera target.
		depth = 0;
		baseY = 0;



		// The target is the midpoint between the two positions, with the half-gap capped: 3000 and
		// 1000 give 1000, clamped to 500. The y half-gap has no cap.
		int ax = (stateValues[41] - stateValues[40]) >> 1;
		if (Math.abs(ax) > 500)
			ax = 500 * (ax < 0 ? -1 : 1);
		int ay = (stateValues[0x65] - stateValues[100]) >> 1;
		int az = (stateValues[43] - stateValues[42]) >> 1;
		if (Math.abs(az) > 2000)
			az = 2000 * (az < 0 ? -1 : 1);
		if (autoPlay) {
			baseY = -projectY(stateValues[0x64] + ay, stateValues[42]
					+ az)
					+ assets.imageY + 25;
		}

		else {
			baseY = -projectY(stateValues[0x64] + ay, stateValues[42]
					+ az)
					+ assets.imageY + 50;
		}
		depth = -this
				.projectX(stateValues[40] + ax,
						stateValues[0x64] + ay, stateValues[42]
								+ az)
				+ assets.imageX;



	}

}
