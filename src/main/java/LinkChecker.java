import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class LinkChecker {
  private static int[] slotTypes =
      {
        GameLoader.keyStar,
        GameLoader.keyPound,
        GameLoader.key2,
        GameLoader.key0,
        GameLoader.key0,
        GameLoader.key9
      };
  private int[] slotValues2 = {0, 0, 0, 0, 0, 0};
  private int cheatIndex = 0;

  private GameLoader assets;
  private boolean paused;
  private boolean actionPending;
  private boolean isLocked;
  private boolean paused2;
  private boolean paused3;
  private boolean finished2;
  private boolean ready;
  private int driftCounter;
  private Image background;
  public boolean finished = false;
  private boolean doubleTapped;
  private boolean[] slotFlags;
  private int coinTotal;
  private int frameTime;
  private int frameCounter;
  private int bestStreak;
  private int bestScore2;
  private int colOffset;
  private int lastKey = -1;
  private boolean[] toggles = {false, false};
  private int cursorX;
  private int cursorY;
  private int barTop;
  private int barCount;
  private int offset;
  private Image cursorImage;
  private Image arrowLeftImage;
  private Image backImage;
  private static int[] lookupTable;

  private int count2;
  private int[] expected;
  private int focus;
  private int[] rowOffsets = {4, 9, 14, 19};
  private Image[] iconImages;
  private Image barBackground;
  private Image frameImage;
  private SpriteDecoder audio;
  private int dataIndex;
  private int col;
  private int origSlot;
  private int blinkTimer;
  private int cursorX2;
  private int boardWidth;
  private int bonus;
  private int penalty;
  private int extra;
  private int[] leftBarValues = new int[2];
  private int[] bombCounts = new int[2];
  private int anchorX;
  private int activeSlot;
  private boolean highlighted;
  private boolean busy2 = false;
  private GameScreen audio2;
  private Image bufferImage;
  private byte[] copyrightBytes;
  private byte[] rawData;
  private int cellWidth;
  private int cellHeight;
  private int elapsed = 0;
  private int difficulty = 1;
  private boolean finished3 = false;
  private LevelData level;

  private int endTimer = 0;

  private int timeLimit = 400;

  private long lastFrameTime;

  private DataInputStream dataInput;
  private int[] stateValues;
  private int[] glyphOffsets;
  private int[] bitData;
  private static int[] speedTable = {
    177945, 160344, 149088, 140557, 133564, 127567, 122267, 117482, 113094, 109020, 105198, 101583,
    98141, 94842, 91665, 88589, 85600, 82682, 79824, 77015, 74244, 71502, 68780, 66069, 63360,
    60643, 57909, 55145, 52341, 49481, 46548, 43520, 40369, 37057, 33530, 29703, 25435, 20441, 13954
  };
  private static int[] fontSizes = {6, 8, 12, 18, 26};
  private int[] cacheSlots = new int[12];
  private int[] enemyY = new int[12];
  private int[] counters = new int[12];
  private int[] enemyState = new int[12];
  private boolean[] enemyAlive = new boolean[12];
  private int[] cachedValues = new int[4];
  private int[] cursorRange = {-1, 181};
  private int[] codes;
  private int[] colOffsets;
  private int[] indexA;
  private int countA;
  private int[] colWeights;
  private int bestScore;
  private int[] fieldIds;
  private int[] bounds;
  private boolean[] flagsPrimary = new boolean[2];
  private boolean[] doneFlags = new boolean[2];
  private boolean[] collides = new boolean[2];
  private int[] counters2 = new int[2];
  private int[] lastScores = new int[2];
  private int[] history = new int[2];
  private int[] inputCounts = new int[2];
  private int[] bufferSlots = new int[2];
  private int depth = 0;
  private int baseY = 0;
  private static int baseWidth = 263;
  private static int MAX_DELAY = 5000;
  private int currentIndex = -1;
  private int[] cardOrder;
  private int[] discardPile;
  private int[] bulletX = new int[2];

  private static int MAX_DELAY2 = 2000;

  private static int baseSpeed = 1700;
  private static int DELAY_FIRST = 2800;
  private static int DELAY_SECOND = 2800;
  private static int DELAY_THIRD = 5130;
  private static int DELAY_FOURTH = 3800;

  private int activeIndex = -1;
  private int[] bulletY = new int[6];
  private int[] bulletDir = new int[6];
  private int[] barHeights = new int[2];
  private static int barMaxWidth = 0;
  private static int barHeight = 0;
  private static int[] barOffsets = new int[2];
  private static int barSpacing = 14;
  private Image[] frontImages = new Image[2];
  private Image[] backImages = new Image[2];
  private int[] barTargets = new int[2];

  private int[] buttonY = new int[2];
  private int stageIndex;
  private int bottomMargin;
  private boolean dirtyFlag = false;
  private boolean inGame = false;
  private int bonusTicks = 0;

  private int maxBarSegments;
  private boolean confirm;
  private boolean hasBonus2;

  private int hitX;
  private int hitY;
  private int fillCount;
  private int bonusStart;
  private int[] numberBuffer = new int[2];
  private int[] endX = new int[2];
  private int[] lengths = new int[2];
  private int[] endY = new int[2];
  private int[] rangeCenter = new int[2];
  private int[] startY = new int[2];
  private int[] endX2 = new int[2];
  private int[] endY2 = new int[2];
  private boolean[] blinking = new boolean[2];
  private boolean[] activeFlags = new boolean[2];
  private boolean[] enabled = new boolean[2];
  private int[] baseX;
  private int[] baseY2;
  private int[] baseZ;
  private int[] frameCounts;
  private int[] animOffsets;
  private int[] animSpeeds;
  private int[] owners;
  private int[] targetX;
  private int[] colorsRgb;
  private int[] alphas;
  private int[] prevVelX;
  private int[] prevVelY;
  private int[] offsets;
  private boolean[] activeSlots;
  private Image bannerImage;
  private Sprite cardDeck;
  private Sprite animator;
  private Sprite fontLarge;
  private TileAnimator boardRenderer;
  private int leftIndex = 0;

  private int rightIndex = 1;

  private int defaultDelay = GameLoader.elapsedMillis();

  /**
   * Field initialisers run in the order they are written. This line must stay below defaultDelay,
   * or it would copy defaultDelay before it is set and get 0.
   */
  private int delay = defaultDelay;

  private boolean leftLocked;

  private boolean choiceMade;

  private int frameAverage = 125;
  private int[] laneCounters = new int[2];
  private int flashTimer;
  private long lastTick;
  private int activeItem = -1;
  private int activeCount = 0;
  public static int frameCount;
  private boolean debugMode = false;
  private int offsetX;
  private int offsetY;
  private int recordSize;
  private boolean autoRepeat = true;
  private int[] dialogRows = new int[3];
  private int[] dialogCols = new int[3];
  private int dialogIndex;
  private boolean dialogOpen = false;
  private long flashStartTime = 0;
  private int[] logBuffer = new int[120];
  private int logHead;
  private int mode2;
  private boolean flashOn = false;
  private int cooldown;
  private int[] barX = new int[2];
  private int[] barY = new int[2];
  private boolean[] barVisible = new boolean[2];
  private static Random random;
  private int cameraX;
  private int cameraY;
  private int cameraW;
  private int cameraH;
  private static Sprite activeFont;

  private Sprite font;
  private long animStartTime;
  private int animTick;
  private static int screenWidth;
  private static int screenHeight;

  private boolean inHandler = false;
  private boolean reentrant = false;
  private int[] helpLines;
  private int[] aboutLines;
  private int eventCount;
  private boolean frameDirty;
  private boolean aboutOpen;
  private int mode;
  private int actionCode;
  private int actionArg;
  private int menuY;
  private int count;
  private int itemHeight;
  private int itemGap;
  private int itemCount;
  private int anchor;
  private boolean busy;
  private boolean canceled;
  private boolean locked;
  private int pageIndex;
  private long startTime;
  private long lastTime;
  private int[] chunkSizes;
  private Object[] slotValues;
  private int[] animTimers;
  private int[] cellIds;
  private int[] cellTypes;
  private int coinsCollected;
  private int gemsCollected;
  private int keysCollected;
  private int fromState;
  private int shieldTime;
  private long bestTime;
  private long animTicks;
  private boolean animating;
  private int charSpacing;
  private int lastTotal;

  private int draws;

  private boolean loaded = false;
  private int[] dirtyFlags;
  private int[] flagsB;
  private int indexCursor;
  private int[] handA;
  private int[] handB;
  private int currentPlayer = 0;

  private int roundWins;
  private boolean nextRoundReady;
  private int[] deck;
  private int deckSize;
  private int deckIndex;
  private int dealer;
  private int bet;
  private int lastRound;
  private int chips;
  private int ante;
  private byte[] buffer;
  private byte[] cacheBytes2;
  private byte[] digitBuf = new byte[5];
  private int blinkTick;
  private int currentLevel;
  private int[] glyphCodes = {186, 187, 188, 189, 190, 191, 192, 193, 194, 195, 196};

  private int blinkPeriod = 6;

  private int minSlots = 5;

  private int gridSize = 5;
  private int gridOffset;
  private int[] gridCells;
  private int[] cellData;
  private int gridStart;
  private int gridEnd;
  private int gridStep;
  private int gridLimit;
  private int gridTotal;
  private int gridValue;
  private int alertCode;
  private int gridIndex;
  private int activeSlot2;
  private int gridTimer;
  private int gridCounter;
  private int gridDelay;
  private int gridWidth;
  private int gridHeight;
  private int gridLeft;
  private int gridTop;
  private int gridRight;
  private int gridBottom;
  private int gridMin;
  private int gridMax;
  private int gridMid;
  private int gridGap;
  private int gridPad;
  private int gridShift;
  private int gridPhase;
  private int[] shopPrices;
  private int[] shopStock;
  private int[] rowBase;
  private boolean audioEnabled;
  private byte[][] levelData;
  private byte[][] levelData2;
  private Object[] cacheObjects;
  private boolean[] eventFlags;

  private boolean[] achievements;
  private int levelStart;
  private int levelEnd;
  private int levelStep;
  private int levelLimit;
  private int levelTotal;
  private int levelValue;
  private int levelIndex;
  private int levelTimer;
  private int levelCounter;
  private int levelDelay;
  private int levelWidth;
  private int levelHeight;
  private int levelLeft;
  private int levelTop;
  private int levelRight;
  private int levelBottom;
  private int levelMin;
  private int levelMax;
  private int levelChoice;
  private boolean flipped;
  private int recordStart;
  private int recordEnd;
  private int recordStep;
  private boolean dirtyRecord;
  private boolean initialized;
  /**
   * Read once, when the class is initialised. Later changes to GameLoader.screenWidth are not seen
   * here.
   */
  private static int lastScreenWidth = GameLoader.screenWidth;
  private static final int[] messageIds = {276, 277, 278, 279};
  private static final byte[] BYTE_TABLE = {(byte) ':'};
  private int[] tileOffsets;
  private int[] entryOffsets;
  private int[] chunkOffsets;
  private int[] blockOffsets;
  private int[] subOffsets;
  private int chunkStart;
  private int chunkEnd;
  private int chunkStep;
  private int chunkLimit;
  private int chunkTotal;
  private int chunkValue;
  private int chunkIndex;
  private int chunkTimer;
  private byte[] chunkA;
  private byte[] blockData;
  private boolean[] hitFlags;
  private int[] hitCounts;
  private byte[][] byteTables;
  private short[] effectCodes = new short[10];
  private short[] altShortBuffer = new short[10];
  private int[] packedTable;
  private int[] slotMasks;
  private int maskIndex;
  public boolean dirty;
  private long lastPressTime;
  private int pressCount;
  private int pressKey;
  private int[] recentScores = new int[10];
  private int scoreIndex;

  private int attackRounds;
  private int attackStart;
  private int attackEnd;
  private int attackStep;
  private int attackLimit;
  private int attackTotal;
  private int attackValue;
  private boolean crashed;
  private boolean bonusActive;
  private int bitDepth = 8;

  private boolean autoPlay = false;

  private boolean holdFire;
  private int[] queue;
  private int[] delayValues;
  private int queueLength;
  private boolean hasRank = false;
  private int[] colorTable;
  private int[] animIds;
  private int frameCount2;
  private int frameIndex;
  private int animCount;
  private int[] levelScript;
  private boolean phaseOne;
  private boolean phaseTwo;
  private boolean scrollLocked;
  private int bonusCount = 0;
  private boolean scrollMoved = false;
  private int baseline = 65;
  private static int boxLineHeight = 73;
  private boolean active;
  private byte[] rawBytes;
  private int saveSlot;
  private int saveStart;
  private int saveStep;
  private int saveLimit;
  private byte[] saveBytes;
  private int saveIndex;
  private Object currentPage;
  private short[] savedSelections = new short[10];
  private RecordStore recordStore;
  private byte[] recordBytes;
  private int initStep = 0;
  private long phaseStartTime;
  private boolean recordDirty;

  private static int[] itemCosts = {46, 47, 88, 87, 89};

  private int cursorLine = 0;
  private static int[] keyMap = {0, 0, 0, 1, 0, 0, 2, 2, 0, 3, 0, 0, 4, 8, 8, 8, 6, 8, 5, 8, 7};
  private static int[] iconIds = {322, 139, 140, 141, 142, 144, 143, 321, 323};

  private int[] choiceListA;
  private int[] choiceListB;
  private int[] activeChoices;
  private int failTarget;
  private int failAction;
  private int menuMode;
  private boolean hasBonus;

  private int decodedValue = 0;
  private int codeA;
  private int codeB;
  private boolean compactLayout;

  static {
    int[] i = {
      GameLoader.screenWidth / 2 - barMaxWidth / 2, GameLoader.screenWidth / 2 - barMaxWidth / 2
    };
    int[] j =
        {
          GameLoader.screenHeight / 5, (GameLoader.screenHeight << 2) / 5
        };
    int[] k = {75, 100, 150, 200};
    int[] l = {25, 50, 100, 150};
  }

  private boolean keyUpOnce;
  private long keyTimestamp;
  private static int[][] orderTables = {
    {26, 32, 30, 27, 31, 29, 28},
    {27, 32, 31, 26, 30, 29, 28},
    {30, 26, 28, 31, 32, 29, 27},
    {27, 30, 29, 31, 26, 28, 32},
    {28, 31, 32, 26, 30, 27, 29},
    {31, 32, 27, 28, 30, 29, 26}
  };

  public LinkChecker(GameLoader loader) {
    this.assets = loader;
    this.audio2 = new GameScreen(this.assets);
    cooldown = 0;
    copyrightBytes = "(c) 2009 SAMPLE STUDIO".getBytes();
    rawData = "www.samplestudio.example".getBytes();
    cellWidth = 21;
    cellHeight = 19;
    // These fields are static, so every new instance overwrites them for all instances. The same
    // goes for random and lookupTable below.
    screenWidth = GameLoader.screenWidth;
    screenHeight = GameLoader.screenHeight;
    random = new Random();
    audio = new SpriteDecoder();
    animTick = 0;
    dirtyFlag = true;
    inGame = true;
    if (autoPlay) {
      // baseY is chosen so that projectY(0, 0) + baseY equals assets.imageY + 25 when autoPlay is
      // on, or assets.imageY + 50 when it is off.
      baseY = -projectY(0, 0) + assets.imageY + 25;
    } else {
      baseY = -projectY(0, 0) + assets.imageY + 50;
    }
    saveStep = 0;
    iconImages = new Image[2];
    slotFlags = new boolean[4];
    choiceListA = new int[4];
    choiceListA[0] = 34;
    choiceListA[1] = 35;
    choiceListA[2] = 271;
    choiceListA[3] = 37;
    choiceListB = new int[6];
    choiceListB[0] = 256;
    choiceListB[1] = 257;
    choiceListB[2] = 258;
    choiceListB[3] = 272;
    choiceListB[4] = 259;
    baseX = new int[2];
    baseY2 = new int[2];
    baseZ = new int[2];
    frameCounts = new int[2];
    animOffsets = new int[2];
    animSpeeds = new int[2];
    prevVelY = new int[2];
    prevVelX = new int[2];
    offsets = new int[2];
    owners = new int[2];
    activeSlots = new boolean[2];
    targetX = new int[2];
    colorsRgb = new int[2];
    alphas = new int[2];
    lookupTable = new int[4];
    lookupTable[0] = 16442066;
    lookupTable[1] = 15368795;
    lookupTable[2] = 12215864;
    lookupTable[3] = 6634536;
    // prepareInit runs before the demo-mode override below, so it sees minSlots and gridSize at
    // their initial value of 5, not 1.
    prepareInit(1);
    if (assets.isDemoMode()) {
      minSlots = 1;
      gridSize = 1;
    }
  }

  public final boolean isReady() {
    if (finished3) {
      return true;
    }
    // stepLoading is called once per isReady call until it first returns true. After that the
    // result is latched in finished3 and stepLoading is never called again.
    finished3 = stepLoading();
    return finished3;
  }

  private void drawBanner(Graphics graphics) {
    bannerImage = (Image) assets.getResource(12);
    // Anchor 3 is Graphics.HCENTER | Graphics.VCENTER, so the banner is centred at imageY - 20.
    // The image is fetched again from assets on every call.
    graphics.drawImage(bannerImage, assets.imageX, assets.imageY - 30 + 10, 3);
    // The deck is drawn in two cases. The first is when actionCode is not 480 and either
    // levelChoice or saveSlot is negative. The second is when actionCode is 480 and draws is
    // non-zero.
    if (cardDeck != null
        && cardDeck.images != null
        && ((levelChoice < 0 || saveSlot < 0) && actionCode != 480
            || actionCode == 480 && draws != 0)) {
      // The clip is reset to the whole screen so that a clip left over from earlier drawing cannot
      // cut off the deck.
      graphics.setClip(0, 0, GameLoader.screenWidth, GameLoader.screenHeight);
      // The deck is placed at imageY + 20, which is 40 pixels below the banner's centre.
      cardDeck.setPosition(assets.imageX, assets.imageY - 30 + 50);
      cardDeck.transform = 0;
      leftIndex = 0;
      rightIndex = 1;
      // Both lanes are set to 31 before painting, so any earlier values at indices 0 and 1 of
      // laneCounters are overwritten on every draw.
      laneCounters[leftIndex] = 31;
      laneCounters[rightIndex] = 31;
      boardRenderer.paint(graphics, laneCounters, 0, 2);
    }
  }

  /** Reads count ints from the stream into values; a failed read leaves its slot unchanged */
  private static void readInts(int[] values, DataInputStream stream, int offset, int count) {
    // Each failed read is caught on its own and the loop carries on. After the stream ends, every
    // remaining slot keeps its previous value. values must have room for count entries.
    for (int index = 0; index < count; index++)
      try {
        values[index] = stream.readInt();
      } catch (IOException ignored) {
      }
  }

  /** spec holds the bit width in its high 16 bits and the bit offset in its low 16 bits */
  private static int readSignedBits(int startBit, int[] bits, int spec, boolean signed) {
    // spec packs two fields: the bit width in its high 16 bits and an offset in its low 16 bits
    // that is added to startBit. For example, spec = (5 << 16) | 12 reads 5 bits starting 12 bits
    // past startBit.
    int width = spec >>> 16;
    startBit += spec & 0xffff;
    spec = width;
    int raw = extractBits(bits, startBit, spec);
    if (!signed) {
      return raw;
    }
    spec--;
    // Signed fields use sign and magnitude, not two's complement. The top bit of the field is the
    // sign and the remaining width - 1 bits are the magnitude. With width 5, raw 0b10011 (19)
    // gives -3 and raw 0b00011 gives 3. A set sign bit with zero magnitude gives 0.
    startBit = raw & (1 << spec) - 1;
    if ((raw & 1 << spec) > 0) return -startBit;
    else return startBit;
  }

  /** Returns an unsigned integer value */
  private static int readUnsignedBits(int startBit, int[] bits, int spec) {
    return readSignedBits(startBit, bits, spec, false);
  }

  /** Returns up to 32 bits from the bitstream */
  private static int extractBits(int[] bits, int startBit, int numBits) {
    // Needed because Java masks shift counts to 5 bits. With numBits 0 the shift below would be
    // >>> 32, which is >>> 0 and returns the whole word instead of nothing.
    if (numBits == 0) return 0;

    // Bits are numbered from the most significant bit of bits[0] onward, 32 per word. For example,
    // startBit 40 is word 1, offset 8 from its top bit.
    int arrayIndex = startBit >>> 5;
    int bitOffset = startBit - (arrayIndex << 5);
    int extraBits = 0;
    int lowerBits = 0;

    // The field runs past the end of this word, so its low extraBits bits come from the top of the
    // next word. That word must exist in the array. For example, startBit 28 with numBits 8 takes
    // 4 bits from the bottom of bits[0], then 4 bits from the top of bits[1].
    if ((numBits + bitOffset) > 32) {
      extraBits = (numBits + bitOffset) - 32;
      numBits = numBits - extraBits;
      lowerBits = bits[arrayIndex + 1] >>> 32 - extraBits;
    }

    // The shift moves the wanted bits to the top and the unsigned shift drops them to the bottom
    // without sign fill. They are then moved up by extraBits to make room for the bits taken from
    // the next word.
    return (bits[arrayIndex] << bitOffset) >>> 32 - numBits << extraBits | lowerBits;
  }
}
