import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Image;

public final class LinkChecker {
	// ----- Static resources / tuning -----
	private static int[] slotTypes = {
		GameLoader.keyStar, GameLoader.keyPound, GameLoader.key2,
		GameLoader.key0, GameLoader.key0, GameLoader.key9
	};
	private int[] slotValues2 = new int[] {0, 0, 0, 0, 0, 0};
	private GameLoader assets = null;
	private boolean paused3 = false;
	private boolean finished2 = false;
	private boolean ready = false;
	private Image background = null;
	private boolean doubleTapped = false;
	private boolean[] slotFlags = null;
	private boolean[] toggles = new boolean[] { false, false };
	private int cursorX = 0;
	private static int[] lookupTable = null;
	private int focus = 0;
	private SpriteDecoder audio = null;
	private int dataIndex = 0;
	private int col = 0;
	private int blinkTimer = 0;
	private int cursorX2 = 0;
	private int anchorX = 0;
	private GameScreen audio2 = null;
	private int cellHeight = 0;
	private int elapsed = 0;
	private int difficulty = 1;
	private LevelData level = null;
	private DataInputStream dataInput = null;
	private int[] stateValues = null;
	private int[] glyphOffsets = null;
	private int[] bitData = null;
	private int[] codes = null;
	private int[] colOffsets = null;
	private int[] fieldIds = null;
	private int[] bounds = null;
	private int baseY = 0;
	private int currentIndex = -1;
	private static int MAX_DELAY2 = 2000;
	private static int baseSpeed = 1700;
	private static int STEP_DELAY = 2800;
	private static int FADE_DELAY = 2800;
	private static int LONG_DELAY = 5130;
	private static int MEDIUM_DELAY = 3800;
	private int activeIndex = -1;
	private static int barMaxWidth = 0;
	private static int barHeight = 0;
	private static int barSpacing = 14;
	private int[] barTargets = new int[2];
	private int[] buttonY = new int[2];
	private boolean dirtyFlag = false;
	private int[] numberBuffer = new int[2];
	private Sprite cardDeck = null;
	private Sprite animator = null;
	private Sprite fontLarge = null;
	private TileAnimator boardRenderer = null;
	private int cooldown = 0;
	private Sprite font = null;
	private int[] helpLines = null;
	private int[] aboutLines = null;
	private int eventCount = 0;
	private int mode = 0;
	private int actionCode = 0;
	private int actionArg = 0;
	private int itemGap = 0;
	private long startTime = 0L;
	private Object[] slotValues = null;
	private byte[] buffer = null;
	private byte[] cacheBytes2 = null;
	private int alertCode = 0;
	private int savedDataIndex = 0;
	private static final byte[] BYTE_TABLE;
	private int[] tileOffsets = null;
	private int[] entryOffsets = null;
	private int[] chunkOffsets = null;
	private int[] blockOffsets = null;
	private int[] subOffsets = null;
	private int chunkSize = 0;
	private int blockDataSize = 0;
	private int byteTableCount = 0;
	private int entryCount = 0;
	private int chunkCount = 0;
	private int blockCount = 0;
	private int subCount = 0;
	private int hitFlagCount = 0;
	private byte[] chunkA = null;
	private byte[] blockData = null;
	private boolean[] hitFlags = null;
	private int[] hitCounts = null;
	private byte[][] byteTables = null;
	private short[] effectCodes = new short[10];
	private short[] altShortBuffer = new short[10];
	private byte[] rawBytes = null;
	private int slotId = 0;
	private int initStep = 0;
	private long phaseStartTime = 0L;
	private int cursorLine = 0;
	private int decodedValue = 0;
	private boolean compactLayout = false;
	private boolean keyUpOnce = false;

	// ----- Methods -----

	// Runs one step of the current loading phase; returns true once the phase is complete.
	private boolean stepLoading() {
		// Each call with no cooldown runs one numbered step and then advances elapsed. Empty steps
		// still use up a call, so a phase always takes its full step count.
		if (cooldown <= 0) {
			System.gc();
			if (initStep == 1) {
				// This is reset to 0 on every step of phase 1, so its 3000 ms wait is met as soon
				// as the steps are done.
				phaseStartTime = 0L;
				difficulty = 13;
				if (elapsed == 0) {
					level = new LevelData(assets.getResourceName(62));
				} else if (elapsed == 1) {
					font = new Sprite(level);
					font.playing = false;
					font.looping = false;
				} else if (elapsed == 2) {
					audio.load(assets.getResourceName(61), level);
					short[] values = new short[audio.getFrameCount()];
					audio.setFrameValues(values);
					// audio has taken its data from level, so the reference is dropped here. font
					// was built from level in the previous step, which is why step 1 must come
					// before this one.
					level = null;
				} else if (elapsed == 3) {
					// The frame values set in step 2 decide what is rendered here.
					font.images = (Image[]) (Image[]) audio.renderFrames((byte) 2);
					audio.reset();
				} else if (elapsed == 4) {
				} else if (elapsed == 5) {
					selectLevel(cursorLine);
				} else if (elapsed == 6) {
					String path = assets.getResourceName(7);
					mode = 0;
					actionArg = 0;
					InputStream resourceAsStream = getClass().getResourceAsStream(path);
					DataInputStream stream = new DataInputStream(resourceAsStream);
					try {
						int count = stream.readInt();
						helpLines = new int[count];
						aboutLines = new int[50];
						eventCount = 0;
						for (int i3 = 0; i3 < count; i3++) {
							helpLines[i3] = stream.readInt();
						}
						try {
							stream.close();
						} catch (Exception e) {
						}
						try {
							resourceAsStream.close();
						} catch (Exception e2) {
						}
					} catch (Exception e3) {
					}
					System.gc();
				} else if (elapsed == 7) {
					loadScript(assets.getResourceName(6));
				}
				
			} else if (initStep == 2) {
				try {
					if (elapsed == 0) {
						unloadResources();
					} else if (elapsed == 1) {
					} else if (elapsed == 2) {
						loadLevelScript();
					} else if (elapsed == 3) {
						String path = assets.getResourceName(66);
						InputStream resourceAsStream = null;
						resourceAsStream = getClass().getResourceAsStream(path);
						// This stream stays open across steps 5 to 7 and is closed in step 7. Its
						// reads must follow the file layout in this order: 3, 9, 58, 1227, 127 and
						// 3632 ints.
						dataInput = new DataInputStream(resourceAsStream);
					} else if (elapsed == 4) {
						stateValues = new int[265];
					} else if (elapsed == 5) {
						DataInputStream dataIn = dataInput;
						bounds = new int[3];
						readIntArray(bounds, dataIn, 0, 3);
						fieldIds = new int[9];
						readIntArray(fieldIds, dataIn, 0, 9);
						DataInputStream dataIn2 = dataInput;
						colOffsets = new int[58];
						readIntArray(colOffsets, dataIn2, 0, 58);
					} else if (elapsed == 6) {
						DataInputStream dataIn = dataInput;
						codes = new int[1227];
						readIntArray(codes, dataIn, 0, 1227);
					} else if (elapsed == 7) {
						DataInputStream dataIn = dataInput;
						glyphOffsets = new int[127];
						bitData = new int[3632];
						readIntArray(glyphOffsets, dataIn, 0, 127);
						readIntArray(bitData, dataIn, 0, 3632);
						try {
							dataInput.close();
						} catch (Exception e2) {
						}
						dataInput = null;
						assets.loadResource(59);
					} else if (elapsed == 8) {
						loadData(assets.getResourceName(8));
					} else if (elapsed == 9) {
						boardRenderer = new TileAnimator(this, assets.getResourceName(2), 2);
					} else if (elapsed == 10) {
						loadTable(assets.getResourceName(68));
					} else if (elapsed == 11) {
					} else if (elapsed == 12) {
					} else if (elapsed == 13) {
					} else if (elapsed == 14) {
					} else if (elapsed == 15) {
					} else if (elapsed == 16) {
						loadTileData(cursorLine);
					} else if (elapsed == 17) {
						startLevel();
						initSlotTable();
					} else if (elapsed == 18) {
						loadResources();
					}
					
				} catch (Throwable th) {
				}
			} else if (initStep == 3) {
				prepareLoad();
			} else if (initStep == 4) {
				if (elapsed == 0) {
					initStage();
					unloadResources();
					prepareLoad();
				} else if (elapsed == 1) {
				} else if (elapsed == 2) {
					dataIndex = savedDataIndex;
					cardDeck = null;
					animator = null;
					level = new LevelData(assets.getResourceName(1));
					cardDeck = new Sprite(level);
					cardDeck.playing = false;
				} else if (elapsed == 3) {
					audio.load(assets.getResourceName(0), level);
					level = null;
				} else if (elapsed == 4 && dataIndex <= -1) {
					applyShortTable(dataIndex, 0);
					cardDeck.playing = false;
					cardDeck.images = (Image[]) (Image[]) audio.renderFrames((byte) 2);
				}
			} else if (initStep != 5) {
				if (initStep == 6) {
					performLoadStep();
				}
			} else if (elapsed == 0) {
				unloadResources();
				prepareLoad();
			} else if (elapsed == 1) {
				level = new LevelData(assets.getResourceName(4));
				audio.load(assets.getResourceName(3), level);
			} else if (elapsed == 2) {
				buildConfigTable();
				fontLarge = new Sprite(level);
				level = null;
			} else if (elapsed == 3) {
				fontLarge.images = (Image[]) (Image[]) audio.renderFrames((byte) 2);
				fontLarge.playing = false;
			} else if (elapsed == 4) {
				audio.reset();
			} else if (elapsed == 5) {
				level = new LevelData(assets.getResourceName(1));
				audio.load(assets.getResourceName(0), level);
				cardDeck = new Sprite(level);
				cardDeck.playing = false;
				// animator is built from cardDeck, so cardDeck must exist first.
				animator = new Sprite(cardDeck);
				animator.playing = false;
				level = null;
			} else if (elapsed == 6) {
				// The frame values must be set before the render in the next step. Steps 8 and 10
				// use the same order for animator.
				applyShortTable(dataIndex, 0);
				cardDeck.images = null;
				cardDeck.playing = false;
			} else if (elapsed == 7) {
				cardDeck.images = (Image[]) (Image[]) audio.renderFrames((byte) 2);
			} else if (elapsed == 8) {
				applyShortTable(col, 1);
			} else if (elapsed == 9) {
				animator.images = null;
				animator.playing = false;
			} else if (elapsed == 10) {
				animator.images = (Image[]) (Image[]) audio.renderFrames((byte) 2);
				audio.reset();
			} else if (elapsed == 11) {
			} else if (elapsed == 12) {
			} else if (elapsed == 13) {
			} else if (elapsed == 14) {
			} else if (elapsed == 15) {
				loadResources();
			}
			
			// Collect after each step so the garbage from one step is freed before the next step
			// allocates.
			System.gc();
			elapsed++;
		}
		boolean result;
		// A phase ends only when every step has run and at least 3000 ms have passed since
		// phaseStartTime. Until then elapsed is held at difficulty - 1, so the last step runs
		// again on each call. That step must stay harmless to repeat.
		if (result = elapsed >= difficulty) {
			assets.throttled = true;
			if (System.currentTimeMillis() - phaseStartTime >= 3000L) {
				advancePhase();
			} else {
				elapsed = difficulty - 1;
				result = false;
			}
		}
		return result;
	}

	private void initStage() {
		if (savedDataIndex < 0 && itemGap != 580 && itemGap != 382) {
			prepareLoad();
		}
		System.gc();
		resetSlotTable();
	}

	private void selectLevel(int cursorLine) {
		this.cursorLine = cursorLine;
		// Level resources start at index 29, and tile data (see loadTileData) starts at 23.
		assets.loadAnimData(assets.getResourceName(29 + this.cursorLine));
	}

	private void loadTileData(int index) {
		String path = assets.getResourceName(index + 23);
		try {
			DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(path));
			tileOffsets = new int[56];
			// Only 55 ints are read into 56 slots, so the last slot is always 0.
			for (int i = 0; i < 55; i++) {
				tileOffsets[i] = stream.readInt();
			}
			chunkSize = GameLoader.readBits(tileOffsets, 0, 32);
			chunkA = new byte[chunkSize];
			for (int i2 = 0; i2 < chunkSize; i2++) {
				chunkA[i2] = stream.readByte();
			}
			blockDataSize = GameLoader.readBits(tileOffsets, 39, 0);
			blockData = new byte[blockDataSize];
			for (int i3 = 0; i3 < blockDataSize; i3++) {
				blockData[i3] = stream.readByte();
			}
			byteTableCount = GameLoader.readBits(tileOffsets, 46, 6);
			entryCount = GameLoader.readBits(tileOffsets, 42, 4);
			chunkCount = GameLoader.readBits(tileOffsets, 32, 7);
			blockCount = GameLoader.readBits(tileOffsets, 42, 0);
			subCount = GameLoader.readBits(tileOffsets, 39, 0);
			hitFlagCount = GameLoader.readBits(tileOffsets, 39, 3);
			entryOffsets = new int[entryCount];
			chunkOffsets = new int[chunkCount];
			blockOffsets = new int[blockCount];
			subOffsets = new int[subCount];
			// The packed tables start at bit 52. Entries take 7 bits each and chunk offsets 14
			// bits each. With entryCount 3, chunk offsets start at bit 52 + 21 = 73.
			int bitPos = 52;
			int i4 = 0;
			while (i4 < entryCount) {
				entryOffsets[i4] = GameLoader.readBits(tileOffsets, bitPos, 7);
				i4++;
				bitPos += 7;
			}
			int i5 = 0;
			while (i5 < chunkCount) {
				chunkOffsets[i5] = GameLoader.readBits(tileOffsets, bitPos, 14);
				i5++;
				bitPos += 14;
			}
			for (int i6 = 0; i6 < blockCount; i6++) {
				blockOffsets[i6] = GameLoader.readBits(tileOffsets, bitPos, 0);
			}
			for (int i7 = 0; i7 < subCount; i7++) {
				subOffsets[i7] = GameLoader.readBits(tileOffsets, bitPos, 0);
			}
			hitFlags = new boolean[hitFlagCount];
			hitCounts = new int[blockCount];
			byteTables = new byte[byteTableCount][];
			// hitFlagCount must be at least 2. Otherwise the index error escapes, because only
			// IOException is caught here.
			hitFlags[1] = false;
			stream.close();
		} catch (IOException e) {
		}
	}

	private void performLoadStep() {
		if (elapsed == 0) {
			audio2.stopCurrent();
			audio2.reset();
			unloadResources();
			prepareLoad();
		} else if (elapsed == 1) {
			level = new LevelData(assets.getResourceName(4));
			audio.load(assets.getResourceName(3), level);
		} else if (elapsed == 2) {
			buildConfigTable();
			fontLarge = new Sprite(level);
			level = null;
		} else if (elapsed == 3) {
			fontLarge.images = (Image[]) (Image[]) audio.renderFrames((byte) 2);
			fontLarge.playing = false;
		} else if (elapsed == 4) {
			audio.reset();
		} else if (elapsed == 5) {
			level = new LevelData(assets.getResourceName(1));
			audio.load(assets.getResourceName(0), level);
			cardDeck = new Sprite(level);
			animator = new Sprite(cardDeck);
			cardDeck.playing = false;
			animator.playing = false;
			level = null;
		} else if (elapsed == 6) {
			applyShortTable(dataIndex, 0);
			cardDeck.images = null;
			cardDeck.playing = false;
		} else if (elapsed == 7) {
			cardDeck.images = (Image[]) (Image[]) audio.renderFrames((byte) 2);
		} else if (elapsed == 8) {
			applyShortTable(col, 1);
		} else if (elapsed == 9) {
			animator.images = null;
			animator.playing = false;
		} else if (elapsed == 10) {
			animator.images = (Image[]) (Image[]) audio.renderFrames((byte) 2);
			audio.reset();
		} else if (elapsed == 11) {
		} else if (elapsed == 12) {
		} else if (elapsed == 13) {
		} else if (elapsed == 14) {
		} else if (elapsed == 15) {
			loadResources();
		} else if (elapsed == 16) {
			GameScreen screen = audio2;
			screen.host.setMode(39);
			screen.current = screen.noPlayer;
		}
	}

	private void reloadLevel() {
		audio.reset();
		level = new LevelData(assets.getResourceName(1));
		audio.load(assets.getResourceName(0), level);
		level = null;
	}

	private void applyShortTable(int index, int table) {
		if (table == 0) {
			effectCodes = readSlots(index);
		} else {
			altShortBuffer = readSlots(index);
		}
		// Whichever buffer was just filled is the one handed to audio.
		audio.setFrameValues(table == 0 ? effectCodes : altShortBuffer);
	}

	private void buildConfigTable() {
		int count;
		// A new array is already zero-filled. It needs at least 7 frames, because index 6 is
		// written.
		short[] values = new short[count = audio.getFrameCount()];
		for (int i = 0; i < count; i++) {
			values[i] = 0;
		}
		if (anchorX == 1) {
			values[6] = 0;
			values[0] = 0;
			values[1] = 0;
			values[2] = 0;
			values[3] = 2;
			values[4] = 1;
		} else if (anchorX == 2) {
			values[6] = 1;
			values[0] = 0;
			values[1] = 1;
			values[2] = 0;
			values[3] = 2;
			values[4] = 1;
		} else if (anchorX == 3) {
			// For anchorX 3 to 8, values[0] falls by 256 per step: 3 gives 1536 and 8 gives 256.
			// Any other anchorX gets 1792, and only value 1 gets 0. Value 7 alone clears values[3]
			// and values[4].
			values[6] = 1;
			values[0] = 1536;
			values[1] = 0;
			values[2] = 0;
			values[3] = 2;
			values[4] = 1;
		} else if (anchorX == 4) {
			values[6] = 1;
			values[0] = 1280;
			values[1] = 0;
			values[2] = 0;
			values[3] = 2;
			values[4] = 1;
		} else if (anchorX == 5) {
			values[6] = 1;
			values[0] = 1024;
			values[1] = 0;
			values[2] = 0;
			values[3] = 2;
			values[4] = 1;
		} else if (anchorX == 6) {
			values[6] = 1;
			values[0] = 768;
			values[1] = 1;
			values[2] = 0;
			values[3] = 2;
			values[4] = 1;
		} else if (anchorX == 7) {
			values[6] = 1;
			values[0] = 512;
			values[1] = 1;
			values[2] = 0;
			values[3] = 0;
			values[4] = 0;
		} else if (anchorX == 8) {
			values[6] = 1;
			values[0] = 256;
			values[1] = 1;
			values[2] = 0;
			values[3] = 2;
			values[4] = 1;
		} else {
			values[6] = 1;
			values[0] = 1792;
			values[1] = 0;
			values[2] = 0;
			values[3] = 2;
			values[4] = 1;
		}
		audio.setFrameValues(values);
	}

	/**
	 * Branches are chosen by initStep. state is consulted only for value 2, and only when initStep
	 * is not 1.
	 */
	private void onStateChange(int state) {
		if (initStep == 1) {
			background = null;
			assets.unloadResource(11);
		} else if (state == 2) {
		} else if (initStep == 3) {
			unloadResources();
		} else if (initStep == 4) {
		} else if (initStep == 5) {
		} else {
			if (initStep == 6) {
				prepareLoad();
			}
		}
	}

	private void loadTileEntry(int kind, int variant) {
		if (!audio.isLoaded()) {
			level = new LevelData(assets.getResourceName(1));
			audio.load(assets.getResourceName(0), level);
		}
		int value = 0;
		int primaryIndex = -1;
		int secondaryIndex = 0;
		int index = -1;
		int index2 = -1;
		compactLayout = false;
		keyUpOnce = false;
		if (kind == 0) {
			index = 576;
			index2 = 578;
			if (variant == 0) {
				secondaryIndex = 2;
			} else if (variant == 1) {
				primaryIndex = 8;
				secondaryIndex = 8;
			} else if (variant == 2) {
				primaryIndex = 9;
				secondaryIndex = 9;
			}
		} else if (kind == 1) {
			index = 583;
			index2 = 585;
			if (variant == 0) {
				primaryIndex = 4;
				secondaryIndex = 4;
			} else if (variant == 1) {
				primaryIndex = 6;
				secondaryIndex = 6;
			} else if (variant == 2) {
				primaryIndex = 3;
				secondaryIndex = 3;
			} else if (variant == 4) {
				primaryIndex = 5;
				secondaryIndex = 5;
			} else if (variant == 3) {
				primaryIndex = 1;
				secondaryIndex = 1;
			}
		}
		if (primaryIndex >= 0) {
			setFlagBit(index, true);
			// stored bytes are unsigned
			if ((value = rawBytes[(-slotId - 1) * 53 + 33 + (primaryIndex << 1)]) < 0) {
				// Java bytes are signed, so a stored 0xFF reads as -1 and becomes 255.
				value += 256;
			}
			slotValues[58] = padTwoDigits(value);
		} else {
			compactLayout = true;
			setFlagBit(index, false);
			slotValues[58] = padTwoDigits(0);
			actionArg = 1;
		}
		// A zero primary value hides the secondary field for these kind/variant pairs. Kind 0 with
		// variant 0 has no primary value, but its secondary field is still shown.
		if (value == 0 && (kind == 1 && (variant == 3 || variant == 2 || variant == 0)
				|| kind == 0 && (variant == 1 || variant == 2))) {
			secondaryIndex = -1;
		}
		if (secondaryIndex >= 0) {
			setFlagBit(index2, true);
			int entry;
			if ((entry = rawBytes[(-slotId - 1) * 53 + 33 + (secondaryIndex << 1) + 1]) < 0) {
				entry += 256;
			}
			if (actionCode == 573 && secondaryIndex == 2) {
				// lookupTable is static and starts as null. It must be assigned before this branch
				// is taken.
				decodedValue = lookupTable[entry];
			} else {
				decodedValue = audio.averageColor(secondaryIndex, entry);
			}
			slotValues[77] = new Integer(decodedValue);
			return;
		}
		keyUpOnce = true;
		setFlagBit(index2, false);
		decodedValue = 0;
		slotValues[77] = new Integer(decodedValue);
	}

	private boolean vibrate() {
		if (doubleTapped) {
			// Vibrates for 250 ms, and only after a double tap.
			return assets.display.vibrate(250);
		}
		return false;
	}

	private byte[] getRowBytes(int index) {
		// Negative indices name save slots, read through the slot accessors. Non-negative ones are
		// packed records, read as bit fields of the form (offset, width).
		if (index < 0) {
			byte[] name = new byte[11];
			readSlotName(index, name);
			return name;
		}
		return readLine(readPacked(index, 0, 8));
	}

	private byte[] getColBytes(int index) {
		if (index < 0) {
			byte[] name = new byte[11];
			readSlotName(index, name);
			return name;
		}
		return readLine(readPacked(index, 8, 8));
	}

	private int getModeField(int index) {
		if (index < 0) {
			return getSlotFlag(index);
		}
		return readPacked(index, 21, 3);
	}

	private int getLevelField(int index) {
		if (index < 0) {
			return getSlotByte(index, 26);
		}
		// Bits 24 to 30 give a value from 0 to 127.
		return readPacked(index, 24, 7);
	}

	private int getSubtypeField(int index) {
		if (index < 0) {
			return getSlotByte(index, 27);
		}
		return readPacked(index, 31, 7);
	}

	private int getRowField(int index) {
		if (index < 0) {
			return getSlotByte(index, 28);
		}
		return readPacked(index, 38, 7);
	}

	private int getColField(int index) {
		if (index < 0) {
			return getSlotByte(index, 29);
		}
		return readPacked(index, 45, 7);
	}

	private int getColorField(int index) {
		if (index < 0) {
			return getSlotByte(index, 30);
		}
		return readPacked(index, 52, 7);
	}

	private int getSpeedField(int index) {
		if (index < 0) {
			return getSlotByte(index, 31);
		}
		// Bits 59 to 65, between the color and speed fields, are not read by these accessors.
		return readPacked(index, 66, 7);
	}

	private int getDelayField(int index) {
		if (index < 0) {
			return getSlotByte(index, 32);
		}
		return readPacked(index, 73, 7);
	}

	private int getAltField(int index) {
		if (index < 0) {
			return getSlotLevel(index);
		}
		return readPacked(index, 80, 4);
	}

}
