import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drives screen transitions made of up to nine cells that slide horizontally or vertically, and
 * draws a frame of the activeFont sprite when actionCode is 160.
 */
public final class LinkChecker {

	/** Stores current menu */
	private int actionCode;

	// The sequence of key codes checked for bonuses
	private static int[] slotTypes = {
			GameLoader.keyStar, GameLoader.keyPound, GameLoader.key2,
			GameLoader.key0, GameLoader.key0, GameLoader.key9
	};
	/**
	 * Holds one entry per key in slotTypes; both arrays have six entries.
	 */
	private int[] slotValues2 = {0, 0, 0, 0, 0, 0};
	private boolean[] slotFlags;
	private int activeSlot;
	// Elapsed frames
	private int elapsed = 0;

	/**
	 * Transition state: animTimers holds four entries per cell (the second is
	 * the offset used when drawing, the third the speed derived from the first
	 * two), cellTypes tells whether a cell scrolls horizontally (0) or
	 * vertically (1), and cellIds holds the drawn element or -1.
	 */
	private int[] animTimers;
	private int[] cellTypes;
	private int[] cellIds;
	/**
	 * Reset to 0 at the start of every transition.
	 */
	private long animTicks;
	private boolean animating;		//whether a transition is occurring
	private int fromState;
	private int shieldTime;

	/** Stores screen width and height, for convenience when drawing */
	private static int screenWidth;
	private static int screenHeight;

	private int gemsCollected;

	private int[] counters2 = new int[2];

	private static Sprite activeFont;

	private int menuY;

	private boolean ready;

	private GameLoader assets;
	private Image background;
	private LevelData level;
	private boolean[] toggles = {false, false};
	private boolean paused3;
	private SpriteDecoder audio;

	private long bestTime;

	private int CELL_MAX_HEIGHT;
	private int cellHeight;

	/**
	 * Renders the graphics
	 *
	 * @param g        Graphics object to render to
	 * @param spriteID ID of the game scene to be rendered (if not part of a
	 *                 state change)
	 */
	private void render(final Graphics g, final int spriteID) {
		if (animating) {

			int icoTreadmillY = 0;
			// Cells get an extra 29 as the final drawElement argument, except in transitions that
			// start or end at screen 343 or 46, which pass 0.
			if (fromState != 343 && shieldTime != 343 && fromState != 46 && shieldTime != 46)
				icoTreadmillY = 29;

			int xOffset = 0, yOffset = 0;
			// Cells are drawn in index order 0 to 8. Cell i's entries start at animTimers[i << 2],
			// so the last cell starts at 32 and animTimers needs at least 36 entries.
			for (int i = 0; i < 9; i++) {
				// Both offsets are cleared for each cell, so a cell whose type is neither 0 nor 1
				// is drawn with no offset.
				xOffset = yOffset = 0;
				// The elements either scroll horizontally or vertically.  That's why
				// two offsets are declared, but only one of them is ever used for
				// each given cell.
				if (cellTypes[i] == 0)
					xOffset = animTimers[(i << 2) + 1];
				else if (cellTypes[i] == 1)
					yOffset = animTimers[(i << 2) + 1];

				int cellID = cellIds[i];

				if (cellID >= 0) //cellID == -1 means blank cell
				{
					drawElement(g, cellID, xOffset, yOffset, screenWidth, screenHeight, icoTreadmillY);
				}
			}
		} else
			drawElement(g, spriteID, 0, 0, screenWidth, screenHeight, 0);


		if (actionCode == 160) {
			// The sprite is built once and kept in a static field. Later calls and other instances
			// reuse it until its images are null again.
			if (activeFont == null || activeFont.images == null) {
				level = new LevelData(assets.getResourceName(64));
				activeFont = new Sprite(level);
				// Playback and looping are off, so the shown frame changes only through
				// setFrame(menuY).
				activeFont.playing = activeFont.looping = false;

				audio.load(assets.getResourceName(63), level);
				// One zero per decoded frame, handed to the decoder before renderFrames builds the
				// images.
				short[] sizeData = new short[audio.getFrameCount()];
				audio.setFrameValues(sizeData);
				activeFont.images = (Image[]) audio.renderFrames((byte) 2);
			}

			activeFont.setFrame(menuY);
			// Centred horizontally. Vertically it is centred in the screen height less 60, then
			// moved down 12: with a 320 high screen and a 40 high frame, (320 - 40 - 60) >> 1 =
			// 110, plus 12 gives y = 122.
			activeFont.setPosition((GameLoader.screenWidth - activeFont.getFrameWidth(menuY)) >> 1, ((GameLoader.screenHeight - activeFont.getFrameHeight(menuY) - 60) >> 1) + 12);

			activeFont.getFrameHeight(menuY);
			activeFont.paint(g);
		}
	}

	/**
	 * Records the given phase unless one is already set, clearing the stored
	 * time when it does.
	 *
	 * @param phase The phase to set
	 */
	private void setPhase(int phase) {
		// A phase of 0 leaves the slot empty, so a later call can still set a phase and clear the
		// time again.
		if (gemsCollected == 0) {
			bestTime = 0;
			gemsCollected = phase;
		}
	}

	/**
	 * Prepares animations for transitions to new screens.
	 *
	 * @param fromScreen      The screen from which we're switching
	 * @param toScreen        The screen to which we're switching
	 * @param fromLeftToRight Which of the two mirrored layouts to use
	 */
	private void setTransition(int fromScreen, int toScreen, final boolean fromLeftToRight) {
		// Each call starts a fresh transition. The tick count, all 36 timer entries and all nine
		// cell ids are cleared before a layout is chosen, so nothing carries over from the
		// previous transition.
		animating = false;
		animating = true;
		animTicks = 0;
		fromState = fromScreen;
		shieldTime = toScreen;

		// Each branch sets only the cells it uses. Cells left at 0/0 do not move, and cells left
		// at -1 are not drawn.
		for (int i = 0; i < 36; i++) {
			animTimers[i] = 0;
		}
		for (int i = 0; i < 9; i++) {
			cellIds[i] = -1;
		}
		// cellTypes is not cleared, so each branch sets the type of every cell it gives timers to.
		// Cells without timers draw at offset 0 whatever type they kept.
		if (fromState == 0 && shieldTime == 19) {
			cellIds[0] = 1;
			cellIds[1] = 1;
			// Cell n always uses entries 4n to 4n + 3, so cell 1 uses entries 4 and 5 and cell 4
			// uses 16 and 17.
			animTimers[4] = 2;
			animTimers[5] = -cellHeight(1);
			cellTypes[1] = 1; //each cell has metadata that indicates which way it scrolls

			cellIds[2] = 6;
			cellIds[3] = 7;
			cellIds[4] = 8;
			animTimers[16] = cellY(28) - cellY(8);
			animTimers[17] = -2;
			cellTypes[4] = 1;

			cellIds[5] = 17;
			animTimers[20] = -cellWidth(17);
			animTimers[21] = 2;
			cellTypes[5] = 0;
			cellIds[6] = 33;
			animTimers[24] = 2;
			animTimers[25] = -cellWidth(33);
			cellTypes[6] = 0;
			cellIds[7] = 18;
		} else if (fromState == 19 && shieldTime == 0) {
			cellIds[0] = 1;
			cellIds[1] = 1;
			animTimers[4] = -cellHeight(1);
			animTimers[5] = 2;
			cellTypes[1] = 1;

			cellIds[2] = 6;
			cellIds[3] = 7;
			cellIds[4] = 8;
			animTimers[16] = -2;
			animTimers[17] = cellY(28) - cellY(8);
			cellTypes[4] = 1;

			cellIds[5] = 33;
			animTimers[20] = -cellWidth(33);
			animTimers[21] = 2;
			cellTypes[5] = 0;
			cellIds[6] = 17;
			animTimers[24] = 2;
			animTimers[25] = -cellWidth(17);
			cellTypes[6] = 0;
			cellIds[7] = 18;
		} else if (fromState == 0 && shieldTime == 88) {
			cellIds[0] = 1;
			cellIds[1] = 1;
			animTimers[4] = 2;
			animTimers[5] = -cellHeight(1);
			cellTypes[1] = 1;

			cellIds[2] = 6;
			cellIds[3] = 7;
			cellIds[4] = 8;
			animTimers[16] = cellY(28) - cellY(8);
			animTimers[17] = -2;
			cellTypes[4] = 1;

			cellIds[5] = 17;
			cellIds[6] = 18;
		} else if (fromState == 88 && shieldTime == 0) {
			cellIds[0] = 1;
			cellIds[1] = 1;
			animTimers[4] = -cellHeight(1);
			animTimers[5] = 2;
			cellTypes[1] = 1;

			cellIds[2] = 6;
			cellIds[3] = 7;
			cellIds[4] = 8;
			animTimers[16] = -2;
			animTimers[17] = cellY(28) - cellY(8);
			cellTypes[4] = 1;

			cellIds[5] = 17;
			cellIds[6] = 18;
		} else if (fromState == 0 && shieldTime == 371) {
			cellIds[0] = 372;
			animTimers[0] = 2;
			// The slide spans the difference between the heights of elements 1 and 372; heights of
			// 40 and 60 would give -20.
			animTimers[1] = cellHeight(1) - cellHeight(372);
			cellTypes[0] = 1;

			cellIds[1] = 6;
			cellIds[2] = 7;
			cellIds[3] = 379;
			animTimers[12] = -2;
			animTimers[13] = cellY(8) - cellY(379);
			cellTypes[3] = 1;

			cellIds[4] = 17;
			cellIds[5] = 18;
		} else if (fromState == 371 && shieldTime == 0) {
			cellIds[0] = 372;
			animTimers[0] = cellHeight(1) - cellHeight(372);
			animTimers[1] = 2;
			cellTypes[0] = 1;

			cellIds[1] = 6;
			cellIds[2] = 7;
			cellIds[3] = 379;
			animTimers[12] = cellY(8) - cellY(379);
			animTimers[13] = -2;
			cellTypes[3] = 1;

			cellIds[4] = 17;
			cellIds[5] = 18;
		} else if (fromState == 0 && shieldTime == 343) {
			cellIds[0] = 1;
			cellIds[1] = 6;
			cellIds[2] = 7;
			cellIds[3] = 8;
			cellIds[4] = 351;
			animTimers[16] = -2;
			// The slide spans the gap between cellY(351) and the screen height.
			animTimers[17] = screenHeight - cellY(351);
			cellTypes[4] = 1;

			cellIds[5] = 17;
			cellIds[6] = 18;
		} else if (fromState == 343 && shieldTime == 0) {
			cellIds[0] = 1;
			cellIds[1] = 6;
			cellIds[2] = 7;
			cellIds[3] = 8;
			cellIds[4] = 351;
			animTimers[16] = screenHeight - cellY(351);
			animTimers[17] = -2;
			cellTypes[4] = 1;

			cellIds[5] = 17;
			cellIds[6] = 18;
		} else if (fromState == 0 && shieldTime == 46) {
			cellIds[0] = 8;
			cellIds[1] = 1;
			cellIds[2] = 6;
			cellIds[3] = 7;
			cellIds[4] = 54;
			animTimers[16] = -2;
			animTimers[17] = screenHeight - cellY(54);
			cellTypes[4] = 1;

			cellIds[5] = 17;
			cellIds[6] = 18;
		} else if (fromState == 46 && shieldTime == 0) {
			cellIds[0] = 8;
			cellIds[1] = 1;
			cellIds[2] = 6;
			cellIds[3] = 7;
			cellIds[4] = 54;
			animTimers[16] = screenHeight - cellY(54);
			animTimers[17] = -10;
			cellTypes[4] = 1;

			cellIds[5] = 17;
			cellIds[6] = 18;
		} else if (fromState == -1 && shieldTime == 0) {
			cellIds[0] = 1;
			animTimers[0] = 2;
			animTimers[1] = -cellHeight(1);
			cellTypes[0] = 1;

			cellIds[1] = 6;
			animTimers[4] = 2;
			animTimers[5] = -cellWidth(6);
			cellTypes[1] = 0;

			cellIds[2] = 7;
			animTimers[8] = -2;
			animTimers[9] = screenWidth - cellX(7);
			cellTypes[2] = 0;

			cellIds[3] = 8;
			animTimers[12] = -2;
			animTimers[13] = screenHeight - cellY(8);
			cellTypes[3] = 1;

			cellIds[4] = 17;
			animTimers[16] = 2;
			animTimers[17] = -cellWidth(17);
			cellTypes[4] = 0;

			cellIds[5] = 18;
			animTimers[20] = -2;
			animTimers[21] = screenWidth - cellX(18);
			cellTypes[5] = 0;
		} else if (fromState == 0 && shieldTime == -1) {
			cellIds[0] = 1;
			animTimers[0] = -cellHeight(1);
			animTimers[1] = 2;
			cellTypes[0] = 1;

			cellIds[1] = 6;
			animTimers[4] = -cellWidth(6);
			animTimers[5] = 2;
			cellTypes[1] = 0;

			cellIds[2] = 7;
			animTimers[8] = screenWidth - cellX(7);
			animTimers[9] = -2;
			cellTypes[2] = 0;

			cellIds[3] = 8;
			animTimers[12] = screenHeight - cellY(8);
			animTimers[13] = -2;
			cellTypes[3] = 1;

			cellIds[4] = 17;
			animTimers[16] = -cellWidth(17);
			animTimers[17] = 2;
			cellTypes[4] = 0;

			cellIds[5] = 18;
			animTimers[20] = screenWidth - cellX(18);
			animTimers[21] = -2;
			cellTypes[5] = 0;
		} else if (fromState == 102 && shieldTime == -1) {
			cellIds[0] = 111;
			animTimers[0] = -cellWidth(111);
			animTimers[1] = 2;
			cellTypes[0] = 0;
			cellIds[1] = 112;
			animTimers[4] = screenWidth - cellX(112);
			animTimers[5] = -2;
			cellTypes[1] = 0;
		} else if (fromState == -1 && shieldTime == 102) {
			cellIds[0] = 111;
			animTimers[0] = 2;
			animTimers[1] = -cellWidth(111);
			cellTypes[0] = 0;
			cellIds[1] = 112;
			animTimers[4] = -2;
			animTimers[5] = screenWidth - cellX(112);
			cellTypes[1] = 0;
		} else if (fromState == 113 && shieldTime == -1) {
			cellIds[0] = 125;
			animTimers[0] = -cellWidth(125);
			animTimers[1] = 2;
			cellTypes[0] = 0;
			cellIds[1] = 126;
			animTimers[4] = screenWidth - cellX(126);
			animTimers[5] = -2;
			cellTypes[1] = 0;
		} else if (fromState == -1 && shieldTime == 113) {
			cellIds[0] = 125;
			animTimers[0] = 2;
			animTimers[1] = -cellWidth(125);
			cellTypes[0] = 0;
			cellIds[1] = 126;
			animTimers[4] = -2;
			animTimers[5] = screenWidth - cellX(126);
			cellTypes[1] = 0;
		} else if ((fromState == 127 || fromState == 491) && shieldTime == -1) {
			cellIds[0] = 143;
			animTimers[0] = -cellWidth(143);
			animTimers[1] = 2;
			cellTypes[0] = 0;
			cellIds[1] = 144;
			animTimers[4] = screenWidth - cellX(144);
			animTimers[5] = -2;
			cellTypes[1] = 0;
		} else if (fromState == -1 && (shieldTime == 127 || shieldTime == 491)) {
			cellIds[0] = 143;
			animTimers[0] = 2;
			animTimers[1] = -cellWidth(143);
			cellTypes[0] = 0;
			cellIds[1] = 144;
			animTimers[4] = -2;
			animTimers[5] = screenWidth - cellX(144);
			cellTypes[1] = 0;
		} else if (fromState == 333 && shieldTime == 317) {
			cellIds[0] = 331;
			animTimers[0] = 2;
			animTimers[1] = -cellWidth(331);
			cellTypes[0] = 0;
		} else if (fromState == 317 && shieldTime == 333) {
			cellIds[0] = 331;
			animTimers[0] = -cellWidth(331);
			animTimers[1] = 2;
			cellTypes[0] = 0;
		} else if (fromState == -1 && shieldTime == 69) {
			cellIds[0] = 70;
			animTimers[0] = 2;
			animTimers[1] = -cellHeight(70);
			cellTypes[0] = 1;
			cellIds[1] = 75;
			animTimers[4] = 2;
			animTimers[5] = -cellWidth(75);
			cellTypes[1] = 0;
			cellIds[2] = 76;
			animTimers[8] = -2;
			animTimers[9] = screenWidth - cellX(76);
			cellTypes[2] = 0;
			cellIds[3] = 77;
			animTimers[12] = -2;
			animTimers[13] = screenHeight - cellY(77);
			cellTypes[3] = 1;
			cellIds[4] = 86;
			animTimers[16] = 2;
			animTimers[17] = -cellWidth(86);
			cellTypes[4] = 0;
			cellIds[5] = 87;
			animTimers[20] = -2;
			animTimers[21] = screenWidth - cellX(87);
			cellTypes[5] = 0;
		} else if (fromState == 69 && shieldTime == -1) {
			cellIds[0] = 70;
			animTimers[0] = -cellHeight(70);
			animTimers[1] = 2;
			cellTypes[0] = 1;
			cellIds[1] = 75;
			animTimers[4] = -cellWidth(75);
			animTimers[5] = 2;
			cellTypes[1] = 0;
			cellIds[2] = 76;
			animTimers[8] = screenWidth - cellX(76);
			animTimers[9] = -2;
			cellTypes[2] = 0;
			cellIds[3] = 77;
			animTimers[12] = screenHeight - cellY(77);
			animTimers[13] = -2;
			cellTypes[3] = 1;
			cellIds[4] = 86;
			animTimers[16] = -cellWidth(86);
			animTimers[17] = 2;
			cellTypes[4] = 0;
			cellIds[5] = 87;
			animTimers[20] = -2;
			animTimers[21] = screenWidth - cellX(87);
			cellTypes[5] = 0;
		} else if (fromState == 0 && shieldTime == 0) {
			cellIds[0] = 1;
			cellIds[1] = 8;
			cellIds[2] = 1;
			cellTypes[2] = 1;
			if (fromLeftToRight) {
				animTimers[8] = -cellHeight(1);
				animTimers[9] = 2;
			} else {
				animTimers[8] = 2;
				animTimers[9] = -cellHeight(1);
			}

			cellIds[3] = 6;
			cellIds[4] = 7;
			cellIds[5] = 8;
			cellTypes[5] = 1;
			if (fromLeftToRight) {
				animTimers[20] = screenHeight - cellY(8);
				animTimers[21] = -2;
			} else {
				animTimers[20] = -2;
				animTimers[21] = screenHeight - cellY(8);
			}

			cellIds[6] = 17;
			cellIds[7] = 18;
		} else if (fromState == 69 && shieldTime == 69) {
			cellIds[0] = 70;
			cellIds[1] = 77;
			cellIds[2] = 70;
			cellTypes[2] = 1;
			if (fromLeftToRight) {
				animTimers[8] = -cellHeight(70);
				animTimers[9] = 2;
			} else {
				animTimers[8] = 2;
				animTimers[9] = -cellHeight(70);
			}

			cellIds[3] = 75;
			cellIds[4] = 76;
			cellIds[5] = 77;
			cellTypes[5] = 1;
			if (fromLeftToRight) {
				animTimers[20] = screenHeight - cellY(77);
				animTimers[21] = -2;
			} else {
				animTimers[20] = -2;
				animTimers[21] = screenHeight - cellY(77);
			}

			cellIds[6] = 86;
			cellIds[7] = 87;
		} else if (fromState == 371 && shieldTime == 371) {
			cellIds[0] = 372;
			cellIds[1] = 379;
			cellIds[2] = 372;
			cellTypes[2] = 1;
			if (fromLeftToRight) {
				animTimers[8] = -cellHeight(372);
				animTimers[9] = 2;
			} else {
				animTimers[8] = 2;
				animTimers[9] = -cellHeight(372);
			}
			cellIds[3] = 377;
			cellIds[4] = 378;
			cellIds[5] = 379;
			cellTypes[5] = 1;
			if (fromLeftToRight) {
				animTimers[20] = screenHeight - cellY(379);
				animTimers[21] = -10;
			} else {
				animTimers[20] = -2;
				animTimers[21] = screenHeight - cellY(379);
			}
			cellIds[6] = 397;
			cellIds[7] = 398;
		} else if (fromState == 0 && shieldTime == 35) {
			cellIds[0] = 1;
			animTimers[0] = -cellHeight(1);
			animTimers[1] = 2;
			cellTypes[0] = 1;

			cellIds[1] = 6;
			animTimers[4] = -cellWidth(6);
			animTimers[5] = 2;
			cellTypes[1] = 0;

			cellIds[2] = 7;
			animTimers[8] = screenWidth - cellX(7);
			animTimers[9] = -2;
			cellTypes[2] = 0;

			cellIds[3] = 8;
			animTimers[12] = screenHeight - cellY(8);
			animTimers[13] = -2;
			cellTypes[3] = 1;

			cellIds[4] = 17;
			cellIds[5] = 18;
		} else if (fromState == 35 && shieldTime == 0) {
			cellIds[0] = 1;
			animTimers[0] = 2;
			animTimers[1] = -cellHeight(1);
			cellTypes[0] = 1;

			cellIds[1] = 6;
			animTimers[4] = 2;
			animTimers[5] = -cellWidth(6);
			cellTypes[1] = 0;

			cellIds[2] = 7;
			animTimers[8] = -2;
			animTimers[9] = screenWidth - cellX(7);
			cellTypes[2] = 0;

			cellIds[3] = 8;
			animTimers[12] = -2;
			animTimers[13] = screenHeight - cellY(8);
			cellTypes[3] = 1;

			cellIds[4] = 17;
			cellIds[5] = 18;
		} else if (fromState == 145 && shieldTime == 35) {
			cellIds[0] = 146;
			animTimers[0] = -cellHeight(146);
			animTimers[1] = 2;
			cellTypes[0] = 1;

			cellIds[1] = 151;
			animTimers[4] = -cellWidth(151);
			animTimers[5] = 2;
			cellTypes[1] = 0;

			cellIds[2] = 152;
			animTimers[8] = screenWidth - cellX(152);
			animTimers[9] = -2;
			cellTypes[2] = 0;

			cellIds[3] = 156;
			animTimers[12] = screenHeight - cellY(156);
			animTimers[13] = -2;
			cellTypes[3] = 1;

			cellIds[4] = 159;
			cellIds[5] = 160;
		} else if (fromState == 35 && shieldTime == 145) {
			cellIds[0] = 146;
			animTimers[0] = 2;
			animTimers[1] = -cellHeight(146);
			cellTypes[0] = 1;

			cellIds[1] = 151;
			animTimers[4] = 2;
			animTimers[5] = -cellWidth(151);
			cellTypes[1] = 0;

			cellIds[2] = 152;
			animTimers[8] = -2;
			animTimers[9] = screenWidth - cellX(152);
			cellTypes[2] = 0;

			cellIds[3] = 156;
			animTimers[12] = -2;
			animTimers[13] = screenHeight - cellY(156);
			cellTypes[3] = 1;

			cellIds[4] = 159;
			cellIds[5] = 160;
		} else if (fromState == 145 && shieldTime == 0) {
			cellIds[0] = 146;
			animTimers[0] = -cellHeight(146);
			animTimers[1] = 2;
			cellTypes[0] = 1;

			cellIds[1] = 1;
			animTimers[4] = 2;
			animTimers[5] = -cellHeight(1);
			cellTypes[1] = 1;
			cellIds[2] = 6;
			cellIds[3] = 7;
			cellIds[4] = 156;
			cellIds[5] = 8;
			animTimers[20] = -2;
			animTimers[21] = screenHeight - cellY(8);
			cellTypes[5] = 1;

			cellIds[6] = 17;
			cellIds[7] = 18;
		} else if (fromState == 0 && shieldTime == 145) {
			cellIds[0] = 1;
			cellIds[1] = 146;
			animTimers[4] = 2;
			animTimers[5] = -cellHeight(146);
			cellTypes[1] = 1;
			cellIds[2] = 6;
			cellIds[3] = 7;
			cellIds[4] = 8;
			animTimers[16] = screenHeight - cellY(8);
			animTimers[17] = -10;
			cellTypes[4] = 1;
			cellIds[5] = 156;
			animTimers[20] = -2;
			animTimers[21] = screenHeight - cellY(156);
			cellTypes[5] = 1;

			cellIds[6] = 17;
			cellIds[7] = 18;
		} else if (fromState == 0 && shieldTime == 161) {
			cellIds[0] = 1;
			cellIds[1] = 1;
			cellTypes[1] = 1;
			if (fromLeftToRight) {
				animTimers[4] = -cellHeight(1);
				animTimers[5] = 2;
			} else {
				animTimers[4] = 2;
				animTimers[5] = -cellHeight(1);
			}

			cellIds[2] = 6;
			cellIds[3] = 7;
			cellIds[4] = 8;
			animTimers[16] = cellY(169) - cellY(8);
			animTimers[17] = -2;
			cellTypes[4] = 1;

			cellIds[5] = 17;
			cellIds[6] = 18;
		} else if (fromState == 161 && shieldTime == 0) {
			cellIds[0] = 1;
			cellIds[1] = 1;
			cellTypes[1] = 1;
			if (fromLeftToRight) {
				animTimers[4] = -cellHeight(1);
				animTimers[5] = 2;
			} else {
				animTimers[4] = 2;
				animTimers[5] = -cellHeight(1);
			}

			cellIds[2] = 6;
			cellIds[3] = 7;
			cellIds[4] = 8;
			animTimers[16] = -2;
			animTimers[17] = cellY(169) - cellY(8);
			cellTypes[4] = 1;

			cellIds[5] = 17;
			cellIds[6] = 18;
		} else if (fromState == 69 && shieldTime == 0) {
			cellIds[0] = 70;
			animTimers[0] = -cellHeight(70);
			animTimers[1] = 10;
			cellTypes[0] = 1;
			cellIds[1] = 1;
			animTimers[4] = 2;
			animTimers[5] = -cellHeight(1);
			cellTypes[1] = 1;
			cellIds[2] = 6;
			cellIds[3] = 7;
			cellIds[4] = 77;
			animTimers[16] = screenHeight - cellY(77);
			animTimers[17] = -2;
			cellTypes[4] = 1;

			cellIds[5] = 8;
			animTimers[20] = -2;
			animTimers[21] = screenHeight - cellY(8);
			cellTypes[5] = 1;

			cellIds[6] = 17;
			cellIds[7] = 18;
		} else if (fromState == 0 && shieldTime == 69) {
			cellIds[0] = 1;
			cellIds[1] = 70;
			animTimers[4] = 2;
			animTimers[5] = -cellHeight(70);
			cellTypes[1] = 1;
			cellIds[2] = 6;
			cellIds[3] = 7;
			cellIds[4] = 8;
			animTimers[16] = screenHeight - cellY(8);
			animTimers[17] = -2;
			cellTypes[4] = 1;

			cellIds[5] = 77;
			animTimers[20] = -2;
			animTimers[21] = screenHeight - cellY(77);
			cellTypes[5] = 1;

			cellIds[6] = 17;
			cellIds[7] = 18;
		} else if (fromState == 69 && shieldTime == 145) {
			cellIds[0] = 70;
			cellIds[1] = 70;
			animTimers[4] = 2;
			animTimers[5] = -cellHeight(70);
			cellTypes[1] = 1;
			cellIds[2] = 6;
			cellIds[3] = 7;
			cellIds[4] = 77;
			animTimers[16] = cellY(156) - cellY(77);
			animTimers[17] = -10;
			cellTypes[4] = 1;

			cellIds[5] = 17;
			cellIds[6] = 18;
		} else if (fromState == 145 && shieldTime == 69) {
			cellIds[0] = 70;
			cellIds[1] = 70;
			animTimers[4] = -cellHeight(70);
			animTimers[5] = 2;
			cellTypes[1] = 1;
			cellIds[2] = 6;
			cellIds[3] = 7;
			cellIds[4] = 77;
			animTimers[16] = -2;
			animTimers[17] = cellY(156) - cellY(77);
			cellTypes[4] = 1;

			cellIds[5] = 17;
			cellIds[6] = 18;
		} else if (fromState == 0 && shieldTime == 227) {
			cellIds[0] = 1;
			cellIds[1] = 1;
			cellTypes[1] = 1;
			animTimers[4] = 2;
			animTimers[5] = -cellHeight(1);

			cellIds[2] = 6;
			cellIds[3] = 7;
			cellIds[4] = 8;
			animTimers[16] = cellY(250) - cellY(8);
			animTimers[17] = -2;
			cellTypes[4] = 1;

			cellIds[5] = 17;
			animTimers[20] = -cellWidth(17);
			animTimers[21] = 2;
			cellTypes[5] = 0;
			cellIds[6] = 253;
			animTimers[24] = 2;
			animTimers[25] = -cellWidth(253);
			cellTypes[6] = 0;
			cellIds[7] = 18;
		} else if (fromState == 227 && shieldTime == 0) {
			cellIds[0] = 1;
			cellIds[1] = 1;
			cellTypes[1] = 1;
			animTimers[4] = -cellHeight(1);
			animTimers[5] = 2;

			cellIds[2] = 6;
			cellIds[3] = 7;
			cellIds[4] = 8;
			animTimers[16] = -2;
			animTimers[17] = cellY(250) - cellY(8);
			cellTypes[4] = 1;

			cellIds[5] = 253;
			animTimers[20] = -cellWidth(253);
			animTimers[21] = 2;
			cellTypes[5] = 0;
			cellIds[6] = 17;
			animTimers[24] = 2;
			animTimers[25] = -cellWidth(17);
			cellTypes[6] = 0;
			cellIds[7] = 18;
		} else if (fromState == 145 && shieldTime == 371) {
			cellIds[0] = 372;
			cellIds[1] = 156;
			cellTypes[1] = 1;
			if (fromLeftToRight) {
				animTimers[4] = 2;
				animTimers[5] = -cellHeight(372);
			} else {
				animTimers[4] = -cellHeight(372);
				animTimers[5] = 2;
			}
			cellIds[2] = 6;
			cellIds[3] = 7;
			cellIds[4] = 379;
			animTimers[16] = -2;
			animTimers[17] = cellY(156) - cellY(379);
			cellTypes[4] = 1;

			cellIds[5] = 17;
			cellIds[6] = 18;
		} else if (fromState == 371 && shieldTime == 145) {
			cellIds[0] = 372;
			cellIds[1] = 156;
			cellIds[2] = 372;
			cellTypes[2] = 1;
			if (fromLeftToRight) {
				animTimers[8] = -cellHeight(372);
				animTimers[9] = 2;
			} else {
				animTimers[8] = 10;
				animTimers[9] = -cellHeight(372);
			}
			cellIds[3] = 6;
			cellIds[4] = 7;
			cellIds[5] = 379;
			animTimers[20] = cellY(156) - cellY(379);
			animTimers[21] = -10;
			cellTypes[5] = 1;

			cellIds[6] = 17;
			cellIds[7] = 18;
		} else if (fromState == 35 && shieldTime == 69) {
			cellIds[0] = 70;
			animTimers[0] = 2;
			animTimers[1] = -cellHeight(70);
			cellTypes[0] = 1;
			cellIds[1] = 75;
			animTimers[4] = 2;
			animTimers[5] = -cellWidth(75);
			cellTypes[1] = 0;
			cellIds[2] = 76;
			animTimers[8] = -2;
			animTimers[9] = screenWidth - cellX(76);
			cellTypes[2] = 0;
			cellIds[3] = 77;
			animTimers[12] = -2;
			animTimers[13] = screenHeight - cellY(77);
			cellTypes[3] = 1;

			cellIds[4] = 17;
			cellIds[5] = 18;
		} else if (fromState == 69 && shieldTime == 35) {
			cellIds[0] = 70;
			animTimers[0] = -cellHeight(70);
			animTimers[1] = 2;
			cellTypes[0] = 1;
			cellIds[1] = 75;
			animTimers[4] = -cellWidth(75);
			animTimers[5] = 2;
			cellTypes[1] = 0;
			cellIds[2] = 76;
			animTimers[8] = screenWidth - cellX(76);
			animTimers[9] = -2;
			cellTypes[2] = 0;
			cellIds[3] = 77;
			animTimers[12] = screenHeight - cellY(77);
			animTimers[13] = -2;
			cellTypes[3] = 1;

			cellIds[4] = 17;
			cellIds[5] = 18;
		} else if (fromState == 371 && shieldTime == 69) {
			cellIds[0] = 372;
			cellIds[1] = 70;
			cellTypes[1] = 1;
			if (fromLeftToRight) {
				animTimers[4] = -cellHeight(70);
				animTimers[5] = 2;
			} else {
				animTimers[4] = 2;
				animTimers[5] = -cellHeight(70);
			}
			cellIds[2] = 75;
			cellIds[3] = 76;
			cellIds[4] = 379;
			animTimers[16] = screenHeight - cellY(379);
			animTimers[17] = -2;
			cellTypes[4] = 1;

			cellIds[5] = 77;
			animTimers[20] = -2;
			animTimers[21] = screenHeight - cellY(77);
			cellTypes[5] = 1;

			cellIds[6] = 86;
			cellIds[7] = 87;
		} else if (fromState == 69 && shieldTime == 371) {
			cellIds[0] = 70;
			cellIds[1] = 372;
			cellTypes[1] = 1;
			if (fromLeftToRight) {
				animTimers[4] = -cellHeight(372);
				animTimers[5] = 2;
			} else {
				animTimers[4] = 2;
				animTimers[5] = -cellHeight(372);
			}
			cellIds[2] = 75;
			cellIds[3] = 76;
			cellIds[4] = 77;
			animTimers[16] = screenHeight - cellY(77);
			animTimers[17] = -2;
			cellTypes[4] = 1;

			cellIds[5] = 379;
			animTimers[20] = -2;
			animTimers[21] = screenHeight - cellY(379);
			cellTypes[5] = 1;

			cellIds[6] = 86;
			cellIds[7] = 87;
		} else {
			animating = false;
		}
		// Third entry of each cell: speed derived from the distance between the first two
		for (int i = 0; i < 36; i += 4) {
			// Entries 2 and -40 give |-40 - 2| * 1000 / 4 = 10500. Integer division truncates, and
			// the product exceeds the int range only once the distance is above about 2.1 million.
			animTimers[i + 2] = Math.abs(animTimers[i + 1] - animTimers[i]) * 1000 / 4;
		}
	}
}
