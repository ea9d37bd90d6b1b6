import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class LinkChecker {
  /**
   * The secret key sequence * # 2 0 0 9 that onKey watches for in a match. Static and filled when
   * the class loads, so it holds the GameLoader key values of that moment; key 0 appears twice.
   */
  private static int[] cheatKeys =
      {
        GameLoader.keyStar,
        GameLoader.keyPound,
        GameLoader.key2,
        GameLoader.key0,
        GameLoader.key0,
        GameLoader.key9
      };
  /**
   * One entry per key of the sequence, set to 1 once that key has been typed in order.
   */
  private int[] cheatProgress = {0, 0, 0, 0, 0, 0};
  private int cheatIndex = 0;

  private GameLoader assets;
  private boolean exitConfirmed;
  private boolean actionPending;
  private boolean statsGenerated;
  private boolean arenaRulesConfirmed;
  private boolean paused3;
  private boolean savedSoundOn;
  private boolean savedVibrationOn;
  private int savedControlMode;
  private Image background;
  public boolean finished = false;
  private boolean vibrationOn;
  private boolean[] championshipsWon;
  private int careerWins;
  private int roundsPlayed;
  private int winStreak;
  private int bestStreak;
  private int bonusWins;
  private int rivalWins;
  private int gaugeBlinkTime = -1;
  private boolean[] gaugeBlink = {false, false};
  private int gridIndex;
  private int caretPos;
  private int gridRows;
  private int gridColumns;
  private int lastGridIndex;
  private Image cursorImage;
  private Image arrowLeftImage;
  private Image arrowRightImage;
  private static int[] skinColors;

  private int rankTier;
  private int[] statFloors;
  private int cpuLevel;
  private int[] cpuLevels = {4, 9, 14, 19};
  private Image[] iconImages;
  private Image barBackground;
  private Image timerBarImage;
  private SpriteDecoder spriteDecoder;
  private int playerWrestler;
  private int opponentWrestler;
  private int currentOpponent;
  private int firstActorSlot;
  private int secondActorSlot;
  private int matchType;
  private int pickedMatchType;
  private int clockStartTime;
  private int matchTimeLimit;
  private int[] pinCounts = new int[2];
  private int[] bombCounts = new int[2];
  private int arena;
  private int pickedArena;
  private boolean timedMatch;
  private boolean busy2 = false;
  private GameScreen soundPlayer;
  private Image endKeyImage;
  private byte[] copyrightBytes;
  private byte[] urlBytes;
  private int copyrightLength;
  private int urlLength;
  // Step of the current loading phase in stepLoading; reset by setNextPhase.
  private int loadStep = 0;
  private int loadStepCount = 1;
  private boolean loadComplete = false;
  private LevelData level;

  private int togglePhase = 0;

  private int toggleInterval = 400;

  private long lastToggleTime;

  private DataInputStream dataInput;
  /**
   * Per-player values are read at base + player, with player 0 or 1.
   */
  private int[] stateValues;
  private int[] ruleOffsets;
  private int[] ruleData;
  private static int[] deviationTable = {
    177945, 160344, 149088, 140557, 133564, 127567, 122267, 117482, 113094, 109020, 105198, 101583,
    98141, 94842, 91665, 88589, 85600, 82682, 79824, 77015, 74244, 71502, 68780, 66069, 63360,
    60643, 57909, 55145, 52341, 49481, 46548, 43520, 40369, 37057, 33530, 29703, 25435, 20441, 13954
  };
  private static int[] fontSizes = {6, 8, 12, 18, 26};
  private int[] branchWeights = new int[12];
  private int[] branchNextRules = new int[12];
  private int[] branchCommands = new int[12];
  private int[] branchCommandTypes = new int[12];
  private boolean[] branchToOther = new boolean[12];
  private int[] conditionTargets = new int[4];
  /**
   * Per side, the rule processRules runs each frame (-1 = none); the match type records store it
   * plus 1.
   */
  private int[] sideRules = {-1, 181};
  private int[] codes;
  private int[] moveLists;
  private int[] firstMoves;
  private int firstMoveCount;
  private int[] secondMoves;
  private int secondMoveCount;
  private int[] matchTypeRecords;
  private int[] bounds;
  private boolean[] unclampedX = new boolean[2];
  private boolean[] unclampedZ = new boolean[2];
  private boolean[] collides = new boolean[2];
  private int[] approachDx = new int[2];
  private int[] approachDz = new int[2];
  private int[] approachTicks = new int[2];
  private int[] approachState = new int[2];
  private int[] bufferSlots = new int[2];
  private int viewOffsetX = 0;
  private int viewOffsetY = 0;
  private static int scaleDivisor = 263;
  private static int offsetScale = 5000;
  private int currentIndex = -1;
  // Command stack of each player: 20 packed entries per player (see pushCommand and popCommand).
  private int[] commandStack;
  private int[] capturedCommands;
  private int[] prevDistance = new int[2];

  /**
   * The court box lies inside the inner box, which lies inside the outer box. Terrain mode 2
   * clamps to the court, while mode 1 keeps positions in the ring between inner and outer.
   */
  private static int courtMaxX = 2000;

  private static int courtMaxZ = 1700;
  /**
   * Half width (X) of the inner box; laneState also uses it as the half width of its centre band.
   */
  private static int innerMaxX = 2800;
  private static int innerMaxZ = 2800;
  private static int outerMaxX = 5130;
  /**
   * Half depth (Z) of the outer box. spawnCameraFlashes also starts each particle at -outerMaxZ.
   */
  private static int outerMaxZ = 3800;

  /**
   * -1 means no side is active. Auto-play throttling and side spawns both test for it.
   */
  private int activeIndex = -1;
  private int[] firstPush = new int[6];
  private int[] secondPush = new int[6];
  /**
   * Per side, the offset into stateValues of the value shown in the front bar.
   */
  private int[] barStatBase = new int[2];
  private static int maxBarWidth = 0;
  private static int barHeight = 0;
  /**
   * The X position of the bars.
   */
  private static int[] barLeftX = new int[2];
  /**
   * The Y position of the bars.
   */
  private static int barTopY = 14;
  private Image[] frontImages = new Image[2];
  private Image[] backImages = new Image[2];
  private int[] recentDamage = new int[2];

  private int[] gaugeChangeTime = new int[2];
  /**
   * Height of the top bar area; the bottom area starts here.
   */
  private int topBarHeight;
  /**
   * Height of the bottom bar area.
   */
  private int bottomBarHeight;
  /**
   * Set when the top bar area has to be repainted.
   */
  private boolean topBarDirty = false;
  /**
   * Set when the bottom bar area has to be repainted.
   */
  private boolean bottomBarDirty = false;
  private int clockShownMillis = 0;

  private int maxBarSegments;
  private boolean confirm;
  private boolean knockoutRule;

  private int knockoutWinner;
  private int knockoutStart;
  private int knockoutCount;
  private int countOutStepTime;
  private int[] zoneStartTime = new int[2];
  private int[] zoneEndTime = new int[2];
  private int[] windowStartTime = new int[2];
  private int[] windowEndTime = new int[2];
  private int[] rangeCenter = new int[2];
  private int[] windowStartPx = new int[2];
  private int[] windowWidthPx = new int[2];
  private int[] needleOffset = new int[2];
  private boolean[] needleStopped = new boolean[2];
  private boolean[] zoneActive = new boolean[2];
  private boolean[] barStarted = new boolean[2];
  private int[] baseX;
  private int[] baseY2;
  private int[] baseZ;
  /**
   * pending* holds the part of the motion still to apply (updateMotion spends it), and total* the
   * full delta set by applyEasing.
   */
  private int[] pendingDx;
  private int[] pendingDy;
  private int[] pendingDz;
  private int[] owners;
  private int[] targetX;
  private int[] targetY;
  private int[] targetZ;
  private int[] totalDx;
  private int[] totalDy;
  private int[] totalDz;
  private boolean[] motionPending;
  private Image bannerImage;
  private Sprite playerSprite;
  private Sprite opponentSprite;
  private Sprite arenaSprite;
  private TileAnimator fighterAnimator;
  /**
   * The fighterAnimator slot (0 or 1) that animates player 0 and player 1; switchSide and
   * updateMatch swap them.
   */
  private int playerAnimSlot = 0;

  private int opponentAnimSlot = 1;

  private int defaultDelay = GameLoader.elapsedMillis();

  /**
   * Field initialisers run in the order they are written. This line must stay below defaultDelay,
   * or it would copy defaultDelay before it is set and get 0.
   */
  private int lastStatTick = defaultDelay;

  private boolean leftLocked;

  private boolean rightLocked;

  private int frameAverage = 125;
  private int[] slotSequences = new int[2];
  private int startCountdown;
  private long lastTick;
  /**
   * Holds a side index (0 or 1) or the encoded form (side + 1) << 1, which is 2 or 4. -1 means
   * none.
   */
  private int fadeOwner = -1;
  private int fadeStep = 0;
  public static int frameCount;
  private boolean shaking = false;
  private int shakeX;
  private int shakeY;
  private int shakeCount;
  private boolean shakePositive = true;
  private int[] maxOffset = new int[3];
  private int[] anchorPoint = new int[3];
  private int lastNumberShown;
  private boolean flashesActive = false;
  private long flashStartTime = 0;
  /**
   * Camera-flash particles: 30 records of four ints (remaining life, then x, y, z for
   * projectX/projectY).
   */
  private int[] flashParticles = new int[120];
  private int liveFlashCount;
  private int controlMode;
  private boolean controlsP2 = false;
  private int cooldown;
  private int[] waypointX = new int[2];
  private int[] waypointZ = new int[2];
  /**
   * Set while waypointX/waypointZ hold a stored waypoint for the unit (0 or 1).
   */
  private boolean[] hasWaypoint = new boolean[2];
  private static Random random;
  private int textLineCount;
  private int textScroll;
  private int visibleLineCount;
  private int itemCounter;
  private static Sprite controlsPicture;

  private Sprite font;
  private long animStartTime;
  private int animTick;
  /** Stores screen width and height, for convenience when drawing */
  private static int screenWidth;
  private static int screenHeight;

  private boolean inHandler = false;
  private boolean goingBack = false;
  private int[] menuTable;
  private int[] historyStack;
  private int historyCount;
  private boolean frameDirty;
  /**
   * Guards against re-entering handleMenuKey from a key press.
   */
  private boolean handlingMenuKey;
  private int mode;
  /** Stores current menu */
  private int actionCode;
  private int actionArg;
  private int optionValue;
  private int optionValueCount;
  private int previousMode;
  private int previousActionCode;
  private int itemCount;
  private int previousItemCount;
  private boolean busy;
  private boolean canceled;
  private boolean locked;
  private int pageIndex;
  private long waitMillis;
  private long waitStart;
  private int[] layoutScript;
  private Object[] slotValues;
  /**
   * Transition state: animTimers holds four entries per cell (the second is
   * the offset used when drawing, the third the speed derived from the first
   * two), cellTypes tells whether a cell scrolls horizontally (0) or
   * vertically (1), and cellIds holds the drawn element or -1.
   */
  private int[] animTimers;
  private int[] cellIds;
  private int[] cellTypes;
  private int screenElement;
  private int pressedKey;
  private int previousScreenElement;
  private int transitionFrom;
  private int transitionTo;
  private long pressedTicks;
  /**
   * Reset to 0 at the start of every transition.
   */
  private long animTicks;
  private boolean animating;
  private int itemTotal;
  private int previousItemTotal;

  private int listIndex;

  private boolean loaded = false;
  private int[] scrollOffsets;
  private int[] scrollSteps;
  private int scrollIndex;
  private int[] usedFirst;
  private int[] teamFormation;
  private int teamIndex = 0;

  private int choiceIndex;
  private boolean unlocked;
  private int[] sceneActors;
  private int teamBonus;
  private int teamRank;
  private int pickedThird;
  private int teamExtra;
  private int saved1704;
  private int focusedActor;
  private int focusedActorSlot;
  private byte[] playerName;
  private byte[] opponentName;
  private byte[] clockText = new byte[5];
  private int rotationIndex;
  private int rolledMatchType;
  private int[] levelLineIds = {186, 187, 188, 189, 190, 191, 192, 193, 194, 195, 196};

  private int rotationSize = 6;

  private int minSlots = 5;

  private int gridSize = 5;
  private int playMode;
  private int[] championshipLineIds;
  private int[] dataBits;
  private int stepIndex;
  private int stepCount;
  private int lineIndex;
  private int lineCount;
  private int lineId;
  private int lineKind;
  private int nodeId;
  private int nodeType;
  private int eventId;
  private int panelCount;
  private int groupCount;
  private int layoutCount;
  private int saved1848;
  private int lineTextId;
  private int speakerId;
  private int portraitId;
  private int optionCount;
  private int saved1672;
  private int progressMax;
  private int progress;
  private int dialogPage;
  private int dialogPageCount;
  private int scrollLimit;
  private int scrollPos;
  private int saved1528;
  private int[] eventOffsets;
  private int[] groupOffsets;
  private int[] layoutOffsets;
  private boolean seasonOver;
  private byte[][] dialogPages;
  private byte[][] choiceTexts;
  private Object[] speakerNames;
  private boolean[] storyFlags;

  private boolean[] rules;
  private int ownerNameId;
  private int ownerTitleId;
  private int coachNameId;
  private int coachTitleId;
  private int managerNameId;
  private int managerTitleId;
  private int captainNameId;
  private int captainTitleId;
  private int rivalNameId;
  private int teamNameId;
  private int teamShortNameId;
  private int stadiumNameId;
  private int rosterOffset;
  private int rosterLength;
  private int coachPortrait;
  private int managerPortrait;
  private int ownerPortrait;
  private int captainPortrait;
  private int careerSlot;
  private boolean flipped;
  private int textBoxHeight;
  private int textX;
  private int textY;
  private boolean teamLoaded;
  private boolean initialized;
  /**
   * Read once, when the class is initialised. Later changes to GameLoader.screenWidth are not seen
   * here.
   */
  private static int panelWidth = GameLoader.screenWidth;
  private static final int[] markerIds = {276, 277, 278, 279};
  private static final byte[] PART_SEPARATOR = {(byte) ':'};
  private int[] templateHeader;
  private int[] entryOffsets;
  private int[] chunkOffsets;
  private int[] blockOffsets;
  private int[] subOffsets;
  private int chunkSize;
  private int blockDataSize;
  private int byteTableCount;
  private int entryCount;
  private int chunkCount;
  private int blockCount;
  private int subCount;
  private int flagCount;
  private byte[] chunkData;
  private byte[] blockData;
  private boolean[] templateFlags;
  private int[] hitCounts;
  private byte[][] labels;
  private short[] playerLook = new short[10];
  private short[] opponentLook = new short[10];
  private int[] rosterData;
  private int[] rosterRoleMasks;
  private int roundResult;
  public boolean matchActive;
  private long lastPressTime;
  private int finalScore;
  private int roundScore;
  private int[] bestScores = new int[10];
  private int scoreLead;

  private int attackRounds;
  private int attackStart;
  private int attackEnd;
  private int attackStep;
  private int attackLimit;
  private int auxCz;
  private int attackValue;
  private boolean playerWon;
  private boolean bonusActive;
  private int cheatOptionCount = 8;

  private boolean autoPlay = false;

  private boolean holdFire;
  private int[] allowedMoves;
  private int[] scriptedRules;
  private int allowedMoveCount;
  private boolean canWalk = false;
  private int[] pageLineIds;
  private int[] pageTemplateIds;
  private int tutorialPageCount;
  private int tutorialPage;
  private int pageTemplateCount;
  private int[] tutorialScript;
  private boolean phaseOne;
  private boolean phaseTwo;
  private boolean pagesDone;
  private int sequenceIndex = 0;
  private boolean pagesAreTemplates = false;
  private int baseline = 65;
  private static int boxLineHeight = 73;
  private boolean pageBoxVisible;
  private byte[] slotBytes;
  private int selectedSlot;
  private int pointsLeft;
  private int createdCount;
  private int backupSlot;
  private byte[] backupBytes;
  private int cacheDelay;
  private Object cachedFrames;
  private short[] savedSelections = new short[10];
  private RecordStore store;
  private byte[] record;
  private int initStep = 0;
  private long phaseStartTime;
  private boolean careerChosen;

  private static int[] languageNameLines = {46, 47, 88, 87, 89};

  private int languageIndex = 0;
  private static int[] eventArenas = {0, 0, 0, 1, 0, 0, 2, 2, 0, 3, 0, 0, 4, 8, 8, 8, 6, 8, 5, 8, 7};
  private static int[] arenaNameLines = {322, 139, 140, 141, 142, 144, 143, 321, 323};

  private int[] lookPartLinesA;
  private int[] lookPartLinesB;
  private int[] activeChoices;
  private int exitAction;
  private int exitMode;
  private int menuMode;
  private boolean leavingList;

  private int decodedValue = 0;
  private int nameTitleLine;
  private int nameHintLine;
  private boolean compactLayout;

  private boolean keyUpOnce;
  private long keyTimestamp;
  private static int[][] patterns = {
    {26, 32, 30, 27, 31, 29, 28},
    {27, 32, 31, 26, 30, 29, 28},
    {30, 26, 28, 31, 32, 29, 27},
    {27, 30, 29, 31, 26, 28, 32},
    {28, 31, 32, 26, 30, 27, 29},
    {31, 32, 27, 28, 30, 29, 26}
  };
  private static final int MODE_C = 3;
  private static final int MODE_E = 6;
  private int messageIndex;
  private int messageTimer;

  public LinkChecker(GameLoader loader) {
    this.assets = loader;
    this.soundPlayer = new GameScreen(this.assets);
    cooldown = 0;
    copyrightBytes = "(c) 2009 SAMPLE STUDIO".getBytes();
    urlBytes = "www.samplestudio.example".getBytes();
    copyrightLength = copyrightBytes.length;
    urlLength = urlBytes.length;
    // These fields are static, so every new instance overwrites them for all instances. The same
    // goes for random and skinColors below.
    screenWidth = GameLoader.screenWidth;
    screenHeight = GameLoader.screenHeight;
    random = new Random();
    spriteDecoder = new SpriteDecoder();
    animTick = 0;
    topBarDirty = true;
    bottomBarDirty = true;
    if (autoPlay) {
      // viewOffsetY is chosen so that projectY(0, 0) + viewOffsetY equals assets.imageY + 25 when autoPlay is
      // on, or assets.imageY + 50 when it is off.
      viewOffsetY = -projectY(0, 0) + assets.imageY + 25;
    } else {
      viewOffsetY = -projectY(0, 0) + assets.imageY + 50;
    }
    createdCount = 0;
    iconImages = new Image[2];
    championshipsWon = new boolean[4];
    lookPartLinesA = new int[4];
    lookPartLinesA[0] = 34;
    lookPartLinesA[1] = 35;
    lookPartLinesA[2] = 271;
    lookPartLinesA[3] = 37;
    lookPartLinesB = new int[6];
    lookPartLinesB[0] = 256;
    lookPartLinesB[1] = 257;
    lookPartLinesB[2] = 258;
    lookPartLinesB[3] = 272;
    lookPartLinesB[4] = 259;
    baseX = new int[2];
    baseY2 = new int[2];
    baseZ = new int[2];
    pendingDx = new int[2];
    pendingDy = new int[2];
    pendingDz = new int[2];
    totalDy = new int[2];
    totalDx = new int[2];
    totalDz = new int[2];
    owners = new int[2];
    motionPending = new boolean[2];
    targetX = new int[2];
    targetY = new int[2];
    targetZ = new int[2];
    skinColors = new int[4];
    skinColors[0] = 16442066;
    skinColors[1] = 15368795;
    skinColors[2] = 12215864;
    skinColors[3] = 6634536;
    // setNextPhase runs before the demo-mode override below, so it sees minSlots and gridSize at
    // their initial value of 5, not 1.
    setNextPhase(1);
    if (assets.isDemoMode()) {
      minSlots = 1;
      gridSize = 1;
    }
  }

  public final boolean isReady() {
    if (loadComplete) {
      return true;
    }
    // stepLoading is called once per isReady call until it first returns true. After that the
    // result is latched in loadComplete and stepLoading is never called again.
    loadComplete = stepLoading();
    return loadComplete;
  }

  private void drawBanner(Graphics graphics) {
    bannerImage = (Image) assets.getResource(12);
    // The banner is centred at imageY - 20. The image is fetched again from assets on every call.
    graphics.drawImage(bannerImage, assets.imageX, assets.imageY - 30 + 10, Graphics.HCENTER | Graphics.VCENTER);
    // The fighters are drawn in two cases. The first is when actionCode is not 480 and either
    // careerSlot or selectedSlot is negative. The second is when actionCode is 480 and listIndex
    // is non-zero.
    if (playerSprite != null
        && playerSprite.images != null
        && ((careerSlot < 0 || selectedSlot < 0) && actionCode != 480
            || actionCode == 480 && listIndex != 0)) {
      // The clip is reset to the whole screen so that a clip left over from earlier drawing cannot
      // cut off the fighters.
      graphics.setClip(0, 0, GameLoader.screenWidth, GameLoader.screenHeight);
      // playerSprite is placed at imageY + 20, which is 40 pixels below the banner's centre.
      playerSprite.setPosition(assets.imageX, assets.imageY - 30 + 50);
      playerSprite.transform = 0;
      playerAnimSlot = 0;
      opponentAnimSlot = 1;
      // Both lanes are set to 31 before painting, so any earlier values at indices 0 and 1 of
      // slotSequences are overwritten on every draw.
      slotSequences[playerAnimSlot] = 31;
      slotSequences[opponentAnimSlot] = 31;
      fighterAnimator.paint(graphics, slotSequences, 0, 2);
    }
  }

  /** Reads count ints from the stream into values; a failed read leaves its slot unchanged */
  private static void readIntArray(int[] values, DataInputStream stream, int offset, int count) {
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

/**
 * Runs the rule chain from rule for player against other: each rule picks one branch, by a
 * condition or by weight, may push its command, and names the next rule (-1 ends).
 */
  private void processRules(int player, int other, int rule)
  {
    while (rule > -1)
    {
      // each rule record starts with its branch count and condition count
      int pos = extractBits(ruleOffsets, rule * 11, 11) << 5;
      int branchCount = extractBits(ruleData, pos, 4);
      pos += 4;
      int conditionCount = extractBits(ruleData, pos, 5);
      pos += 5;
      boolean secondPlayer = player == 1;
      for (int branch = 0; branch < branchCount; branch++)
      {
        // Each branch takes 25 bits. At 0 is the next rule (9 bits, stored plus one so 0 gives
        // -1). At 9 is the weight (4), at 13 branchCommandTypes (2), at 15 branchCommands (9, also
        // plus one), and at 24 the flag that sends the command to the other side.
        branchWeights[branch] = extractBits(ruleData, pos + 9, 4);
        branchNextRules[branch] = (extractBits(ruleData, pos, 9) - 1);
        branchCommands[branch] = (extractBits(ruleData, pos + 15, 9) - 1);
        branchCommandTypes[branch] = extractBits(ruleData, pos + 13, 2);
        branchToOther[branch] = extractBits(ruleData, pos + 24, 1) > 0;
        pos += 25;
      }
      int next;
      int condition = 0;
      while (true)
      {
        if (condition < conditionCount)
        {
          // Each condition takes 45 bits plus 4 bits per target.
          int amount = extractBits(ruleData, pos, 4);
          pos += 4;
          int left = extractBits(ruleData, pos, 8);
          pos += 8;
          int right = extractBits(ruleData, pos, 15);
          pos += 15;
          boolean leftConstant = extractBits(ruleData, pos, 1) > 0;
          pos++;
          if (!leftConstant)
          {
            int owner = extractBits(ruleData, pos, 2);
            // Owner 0 always reads the base slot. The slot one above is read when the second
            // player meets owner 1 or the first player meets owner 2.
            boolean useOther = secondPlayer && owner == 1 || !secondPlayer && owner == 2;
            pos += 2;
            left = stateValues[(left + (useOther ? 1 : 0))];
          }
          else
          {
            // A constant operand still carries the 2-bit owner field, which is skipped so later
            // fields stay aligned.
            pos += 2;
          }
          boolean rightConstant = extractBits(ruleData, pos, 1) > 0;
          pos++;
          if (!rightConstant)
          {
            int owner = extractBits(ruleData, pos, 2);
            boolean useOther = secondPlayer && owner == 1 || !secondPlayer && owner == 2;
            pos += 2;
            right = stateValues[(right + (useOther ? 1 : 0))];
          }
          else
          {
            pos += 2;
          }
          int comparison = extractBits(ruleData, pos, 4);
          pos += 4;
          int operation = extractBits(ruleData, pos, 2);
          pos += 2;
          int action = extractBits(ruleData, pos, 3);
          pos += 3;
          int targetCount = extractBits(ruleData, pos, 3);
          pos += 3;
          for (int target = 0; target < targetCount; target++)
          {
            conditionTargets[target] = extractBits(ruleData, pos, 4);
            pos += 4;
          }
          int result = -3;
          if (comparison == 2)
          {
            if (left == right) {
              result = applyConditionAction(operation, action, branchWeights, branchCount, conditionTargets, targetCount, amount);
            }
          }
          else if (comparison == 3)
          {
            if (left != right) {
              result = applyConditionAction(operation, action, branchWeights, branchCount, conditionTargets, targetCount, amount);
            }
          }
          else if (comparison == 11)
          {
            if (Math.abs(left) != Math.abs(right)) {
              result = applyConditionAction(operation, action, branchWeights, branchCount, conditionTargets, targetCount, amount);
            }
          }
          else if (comparison == 0)
          {
            if (left > right) {
              result = applyConditionAction(operation, action, branchWeights, branchCount, conditionTargets, targetCount, amount);
            }
          }
          else if (comparison == 7)
          {
            if (Math.abs(left) >= right) {
              result = applyConditionAction(operation, action, branchWeights, branchCount, conditionTargets, targetCount, amount);
            }
          }
          else if (comparison == 1)
          {
            if (left < right) {
              result = applyConditionAction(operation, action, branchWeights, branchCount, conditionTargets, targetCount, amount);
            }
          }
          else if (comparison == 8)
          {
            if (left >= right) {
              result = applyConditionAction(operation, action, branchWeights, branchCount, conditionTargets, targetCount, amount);
            }
          }
          else if (comparison == 12)
          {
            if (left <= right) {
              result = applyConditionAction(operation, action, branchWeights, branchCount, conditionTargets, targetCount, amount);
            }
          }
          else if (comparison == 4)
          {
            if ((left & right) > 0) {
              // Tests 4 and 5 pass left minus right as the amount instead of the encoded one.
              result = applyConditionAction(operation, action, branchWeights, branchCount, conditionTargets, targetCount, left - right);
            }
          }
          else if (comparison == 5)
          {
            if ((left & right) == 0) {
              result = applyConditionAction(operation, action, branchWeights, branchCount, conditionTargets, targetCount, left - right);
            }
          }
          else if (comparison == 6)
          {
            // Here left is a timestamp. With left 1000, curTime 1300 and right 5, 300 / 50 = 6
            // passes.
            if ((GameLoader.curTime - left) / 50 > right) {
              result = applyConditionAction(operation, action, branchWeights, branchCount, conditionTargets, targetCount, amount);
            }
          }
          else if (comparison == 9)
          {
            if (left < -right) {
              result = applyConditionAction(operation, action, branchWeights, branchCount, conditionTargets, targetCount, amount);
            }
          }
          else if ((comparison == 10) && (Math.abs(left) <= right))
          {
            result = applyConditionAction(operation, action, branchWeights, branchCount, conditionTargets, targetCount, amount);
          }
          // -1 and -2 end the chain. -3 means the condition failed or only changed weights, so the
          // next condition is read. Any other value is a branch chosen outright.
          if (result == -1)
          {
            if (stateValues[(player + 146)] > -1)
            {
              stateValues[(player + 146)] = -1;
              stateValues[(player + 66)] = 2147463647;
            }
            next = -1;
          }
          else if (result == -2)
          {
            stateValues[(player + 138)] = -1;
            stateValues[(player + 62)] = Integer.MAX_VALUE;
            stateValues[(player + 112)] = 0;
            stateValues[(player + 76)] = 0;
            hasWaypoint[player] = false;
            next = -1;
          }
          else
          {
            // no decision yet: go on with the next condition
            if (result <= -1)
            {
              condition++;
              continue;
            }
            // Unlike the weighted pick below, a chosen branch with no command leaves the pending
            // rule in slot 146 as it is.
            if (branchCommands[result] > -1)
            {
              if (branchToOther[result]) {
                pushCommand(other, branchCommands[result], branchCommandTypes[result], true);
              } else {
                // A command naming this same rule starts a pending record of start time and rule;
                // one already pending keeps its earlier start time. Any other own-side command
                // drops the record.
                if ((branchCommandTypes[result] == 1) && (branchCommands[result] == rule))
                {
                  if (stateValues[(player + 146)] == -1)
                  {
                    stateValues[(player + 66)] = GameLoader.curTime;
                    stateValues[(player + 146)] = rule;
                  }
                }
                else if (stateValues[(player + 146)] > -1)
                {
                  stateValues[(player + 146)] = -1;
                  stateValues[(player + 66)] = 2147463647;
                }
                pushCommand(player, branchCommands[result], branchCommandTypes[result], true);
              }
            }
            next = branchNextRules[result];
          }
        }
        else
        {
          // all conditions checked: pick a branch by weight
          int weightSum = 0;
          for (int branch = 0; branch < branchCount; branch++) {
            if (branchWeights[branch] > 0) {
              weightSum += branchWeights[branch];
            }
          }
          // Branches set to Integer.MIN_VALUE or driven to zero or below take no part. With none
          // left the chain ends.
          if (weightSum < 1)
          {
            next = -1;
          }
          else
          {
            int roll = GameLoader.randomBelow(weightSum);
            int chosen = -1;
            // Walks down from the last branch and takes the first whose remaining sum is at or
            // below the roll. Weights 3, 0, 5 sum to 8: rolls 3..7 pick branch 2 and rolls 0..2
            // pick branch 0. The lowest positive branch always matches, so chosen is never -1
            // afterwards.
            for (int branch = branchCount - 1; (branch >= 0) && (chosen == -1); branch--) {
              if (branchWeights[branch] > 0)
              {
                weightSum -= branchWeights[branch];
                if (roll >= weightSum) {
                  chosen = branch;
                }
              }
            }
            if (branchCommands[chosen] > -1)
            {
              if (branchToOther[chosen]) {
                pushCommand(other, branchCommands[chosen], branchCommandTypes[chosen], true);
              } else {
                if ((branchCommandTypes[chosen] == 1) && (branchCommands[chosen] == rule))
                {
                  if (stateValues[(player + 146)] == -1)
                  {
                    stateValues[(player + 66)] = GameLoader.curTime;
                    stateValues[(player + 146)] = rule;
                  }
                }
                else if (stateValues[(player + 146)] > -1)
                {
                  stateValues[(player + 146)] = -1;
                  stateValues[(player + 66)] = 2147463647;
                }
                pushCommand(player, branchCommands[chosen], branchCommandTypes[chosen], true);
              }
            }
            else if (stateValues[(player + 146)] > -1)
            {
              stateValues[(player + 146)] = -1;
              stateValues[(player + 66)] = 2147463647;
            }
            next = branchNextRules[chosen];
          }
        }
        rule = next;
        // One decision is made per rule; conditions repeat only through continue.
        break;
      }
    }
  }
  
  private boolean autoPressHitZone(int side, int attacker)
  {
    // Bridge 1 never steers under autoPlay, and no steering state is written.
    if ((side == 1) && (autoPlay)) {
      return false;
    }
    int baseAccuracy = fontSizes[stateValues[(attacker + 38)]] + 2 * stateValues[227];
    int repeatCount = stateValues[(attacker + 150)];
    // In percent: repeatCount below 2 gives 100, 2 gives 105, 5 gives 110.
    int repeatFactor = repeatCount < 2 ? 100 : (repeatCount * 5714 * repeatCount - repeatCount * 21714 + 1072000) / 10000;
    int scaled = repeatFactor * baseAccuracy;
    int stamina = stateValues[(side + 22)];
    // Stamina 0 gives 38 and stamina 700 gives 103; above 700 it is fixed at 100.
    int skillFactor = stamina > 700 ? 100 : (stamina * 92698 + 38790500) / 1000000;
    autoPressBar(side, scaled * skillFactor / 100);
    return stateValues[(side + 130)] > 0;
  }
  
  private void autoRespond(int side)
  {
    int stamina = stateValues[(side + 22)];
    // The polynomial is truncated before multiplying: stamina 100 gives 30, times 85 when slot 227
    // is 0.
    autoPressBar(side, (stamina * -100 * stamina + stamina * 162991 + 14712400) / 1000000 * (4 * stateValues[227] + 85));
  }
  
  private void autoPressBar(int bridgeIdx, int accuracy)
  {
    // One roll in 40 (value 39) gives no deviation.
    int roll = GameLoader.randomBelow(40);
    int barLength = zoneEndTime[bridgeIdx] - zoneStartTime[bridgeIdx];
    int windowWidth = windowEndTime[bridgeIdx] - windowStartTime[bridgeIdx];
    int deviation;
    if (roll == 39)
    {
      deviation = 0;
    }
    else
    {
      // accuracy must not be zero. The base deviation is scaled by a 16.16 table entry and given a
      // random sign.
      deviation = (FixedMath.multiply(windowWidth * 7000 / (accuracy << 2) << 16, deviationTable[roll]) >> 16) * (GameLoader.randomBelow(2) == 0 ? -1 : 1);
    }
    // barLength >>> 1 is at least 1 whenever this passes, so the division below never divides by zero.
    if (Math.abs(deviation) < barLength >>> 1)
    {
      needleStopped[bridgeIdx] = true;
      stateValues[(bridgeIdx + 134)] = 1;
      if (Math.abs(deviation) < windowWidth >>> 1)
      {
        // Slot 130 is 1 only if the deviation is also within half of windowWidth; autoPressHitZone and
        // autoPressSizeZone return this.
        stateValues[(bridgeIdx + 130)] = 1;
        stateValues[(bridgeIdx + 132)] = Math.abs(deviation);
      }
      else
      {
        stateValues[(bridgeIdx + 130)] = 0;
        stateValues[(bridgeIdx + 132)] = (barLength >>> 1);
      }
      needleOffset[bridgeIdx] = ((barLength >>> 1) + stateValues[(bridgeIdx + 132)]);
      // Multiplied before dividing to keep precision: barLength 100, slot 132 at 20 and maxBarWidth
      // 10 give 7.
      needleOffset[bridgeIdx] *= maxBarWidth;
      needleOffset[bridgeIdx] /= barLength;
    }
    else
    {
      needleStopped[bridgeIdx] = false;
      stateValues[(bridgeIdx + 130)] = 0;
      stateValues[(bridgeIdx + 134)] = 1;
      needleOffset[bridgeIdx] = (maxBarWidth - 1);
    }
  }
  
  private boolean autoPressSizeZone(int side)
  {
    int health = stateValues[(side + 24)];
    // Power 0 and skill 0 give 6, and slot 225 at 1 makes 600. With slot 227 at 0 the steer value
    // is 85 * 600 / 100 = 510.
    int weight = (health * 245 * health + health * 40491 + 6132860 + stateValues[(side + 22)] * 14328 + 522388) / 1000000
        * (100 + (stateValues[225] - 1) * 12);
    autoPressBar(side, (4 * stateValues[227] + 85) * weight / 100);
    return stateValues[(side + 130)] > 0;
  }
  
  private static int applyConditionAction(int operation, int action, int[] weights, int weightCount, int[] targets, int targetCount, int amount)
  {
    // Action 1 ends the chain and action 2 ends it with a reset. Action 4 picks targets[0] as the
    // branch. Action 5 keeps only the listed branches and 3 excludes them; both then fall through
    // to the operation. Returns -3 to go on.
    if (action == 1) {
      return -1;
    }
    if (action == 2) {
      return -2;
    }
    if (action == 4) {
      return targets[0];
    }
    if (action == 5)
    {
      // keep only the listed targets
      int target = 0;
      // The target list must be in ascending order. The pointer only advances on a match, so in an
      // unsorted list any branch listed after a larger index is excluded too. Once every listed
      // target is matched, the branches left are excluded.
      for (int idx = 0; idx < weightCount; idx++) {
        if (target >= targetCount || targets[target] != idx) {
          weights[idx] = Integer.MIN_VALUE;
        } else {
          target++;
        }
      }
    }
    else if (action == 3) {
      for (int idx = 0; idx < targetCount; idx++) {
        weights[targets[idx]] = Integer.MIN_VALUE;
      }
    }
    // Operation 0 adds the amount and 1 subtracts it; other values leave weights alone. weights is
    // the caller's branch array, changed in place for later conditions.
    for (int idx = 0; idx < targetCount; idx++)
    {
      int target = targets[idx];
      if (operation == 0) {
        weights[target] += amount;
      } else if (operation == 1) {
        weights[target] -= amount;
      }
    }
    return -3;
  }
  
  private void buildIndexTables()
  {
    int firstBit = -1;
    int secondBit = -1;
    int firstMask = stateValues[36];
    int secondMask = stateValues[37];
    int bit = 0;
    int mask = 1;
    // Only exact single-bit masks from 1 to 512 give a bit index; anything else leaves -1 and an
    // empty table.
    while ((mask <= 512) && ((firstBit < 0) || (secondBit < 0)))
    {
      if (mask == firstMask) {
        firstBit = bit;
      }
      if (mask == secondMask) {
        secondBit = bit;
      }
      mask <<= 1;
      bit++;
    }
    if (firstBit == -1)
    {
      firstMoveCount = 0;
      firstMoves = new int[firstMoveCount];
    }
    else
    {
      int rowStart = extractBits(moveLists, firstBit << 3, 8);
      // Addition binds before the shift, so this is (rowStart + 10) * 8, a byte offset made into a
      // bit offset. The byte there holds the count and entries follow it, hence idx + 1 below.
      int ownPos = rowStart + 10 << 3;
      int sharedPos;
      int sharedCount;
      if (secondBit > -1)
      {
        sharedPos = extractBits(moveLists, rowStart + secondBit << 3, 8) << 3;
        // A shared pointer of 0 means no shared list.
        sharedCount = sharedPos == 0 ? 0 : extractBits(moveLists, sharedPos, 8);
      }
      else
      {
        sharedCount = 0;
        sharedPos = 0;
      }
      int ownCount = extractBits(moveLists, ownPos, 8);
      // Shared entries come first, then the row's own.
      firstMoveCount = sharedCount + ownCount;
      firstMoves = new int[firstMoveCount];
      int out = 0;
      int idx = 0;
      while (idx < sharedCount)
      {
        firstMoves[out] = extractBits(moveLists, sharedPos + ((idx + 1 << 3)), 8);
        idx++;out++;
      }
      idx = 0;
      while (idx < ownCount)
      {
        firstMoves[out] = extractBits(moveLists, ownPos + ((idx + 1 << 3)), 8);
        idx++;out++;
      }
    }
    if (secondBit == -1)
    {
      secondMoveCount = 0;
      secondMoves = new int[secondMoveCount];
      return;
    }
    // Same layout with the two masks' roles swapped.
    int rowStart = extractBits(moveLists, secondBit << 3, 8);
    int ownPos = rowStart + 10 << 3;
    int sharedPos;
    int sharedCount;
    if (firstBit > -1)
    {
      sharedPos = extractBits(moveLists, rowStart + firstBit << 3, 8) << 3;
      sharedCount = sharedPos == 0 ? 0 : extractBits(moveLists, sharedPos, 8);
    }
    else
    {
      sharedCount = 0;
      sharedPos = 0;
    }
    int ownCount = extractBits(moveLists, ownPos, 8);
    secondMoveCount = sharedCount + ownCount;
    secondMoves = new int[secondMoveCount];
    int out = 0;
    int idx = 0;
    while (idx < sharedCount)
    {
      secondMoves[out] = extractBits(moveLists, sharedPos + ((idx + 1 << 3)), 8);
      idx++;out++;
    }
    idx = 0;
    while (idx < ownCount)
    {
      secondMoves[out] = extractBits(moveLists, ownPos + ((idx + 1 << 3)), 8);
      idx++;out++;
    }
  }
  
  private void handleEvent(int side, int other, int eventId, boolean starting)
  {
    // Every event owns a 309-bit record in codes.
    int kind = readSignedBits(eventId * 309, codes, 131140, false);
    boolean bool = readSignedBits(eventId * 309, codes, 65655, false) > 0;
    if ((kind == 1) && (starting))
    {
      activeIndex = side;
      stateValues[(other + 154)] = -1;
      stateValues[(other + 152)] = -1;
      stateValues[(other + 156)] = -1;
      if (readSignedBits(eventId * 309, codes, 65630, false) == 0) {
        stateValues[(other + 112)] = 0;
      }
      clearZone(other);
      if (!autoPlay) {
        clearQueuedCommands(other);
      }
      hasWaypoint[other] = false;
      if ((bool) && (fadeOwner == -1)) {
        // Kind 1 stores (side + 1) * 2, giving 2 or 4, which keeps it apart from kind 0, which
        // stores the side itself.
        fadeOwner = (side + 1 << 1);
      }
    }
    else if ((kind == 2) && (!starting) && (activeIndex == side))
    {
      // Only the side that claimed the button releases it.
      activeIndex = -1;
      if (fadeOwner == (side + 1 << 1)) {
        fadeOwner = -1;
      }
    }
    else if ((kind == 0) && (bool))
    {
      if ((starting) && (fadeOwner == -1))
      {
        fadeOwner = side;
        return;
      }
      // A second start from the holding side also releases it.
      if (fadeOwner == side) {
        fadeOwner = -1;
      }
    }
  }
  
  private void handleEventAlt(int player, int other, int eventId, boolean starting)
  {
    // Stored plus one so 0 means no rule. Starting with the flag set runs the rules with the sides
    // swapped, and stopping with it clear runs them as given. Other combinations do nothing.
    int rule = readSignedBits(eventId * 309, codes, 524292, false) - 1;
    boolean swapSides = readSignedBits(eventId * 309, codes, 65548, false) > 0;
    if (rule > -1)
    {
      if ((starting) && (swapSides))
      {
        processRules(other, player, rule);
        return;
      }
      if ((!starting) && (!swapSides)) {
        processRules(player, other, rule);
      }
    }
  }
  
  private boolean isPhaseBoundary(int player)
  {
    return stateValues[(player + 122)] % 5 == 0;
  }
  
  private void stepState(int player, boolean shiftTriggers)
  {
    int other = (player + 1) % 2;
    // The counter drops before it indexes capturedCommands, so it must be at least 1 on entry.
    stateValues[(player + 122)] -= 1;
    decodeCommand(player, capturedCommands[stateValues[(player + 122)]]);
    // Read after decodeCommand, so any value that call writes here is used.
    int eventId = stateValues[(player + 118)];
    // The own index goes in as slot and the opponent as player.
    handleEvent(player, other, eventId, false);
    handleEventAlt(player, other, eventId, false);
    collides[player] = (readSignedBits(eventId * 309, codes, 65629, false) > 0);
    collides[other] = (readSignedBits(eventId * 309, codes, 65621, false) > 0);
    if (readSignedBits(stateValues[(player + 118)] * 309, codes, 65607, false) > 0)
    {
      approachState[player] = 1;
      approachDx[player] = (baseX[other] - baseX[player]);
      approachDz[player] = (baseZ[other] - baseZ[player]);
      if (stateValues[223] > stateValues[(player + 14)])
      {
        // Deltas scale by slot 14 over slot 223 in 16.16: 50 over 100 halves a delta of 40 to 20.
        int ratio = FixedMath.divide(stateValues[(player + 14)] << 16, stateValues[223] << 16);
        approachDx[player] = FixedMath.multiply(ratio, approachDx[player] << 16) >> 16;
        approachDz[player] = FixedMath.multiply(ratio, approachDz[player] << 16) >> 16;
      }
    }
    if (eventId == 91) {
      approachState[player] = 0;
    }
    applyStatus(eventId, player, (player + 1) % 2);
    if (shiftTriggers)
    {
      // Player 0 uses the cell of fighterAnimator slot playerAnimSlot and player 1 the one of
      // opponentAnimSlot.
      int cellId = fighterAnimator.totalTicks[(player == 0 ? playerAnimSlot : opponentAnimSlot)];
      stateValues[(player + 154)] -= cellId;
      stateValues[(player + 152)] -= cellId;
      stateValues[(player + 156)] -= cellId;
    }
    boolean suppressA = readSignedBits(eventId * 309, codes, 65621, false) > 0;
    boolean suppressB = readSignedBits(eventId * 309, codes, 65629, false) > 0;
    // Set again after applyStatus and the cell adjustments, so the flags end up as the record
    // gives them.
    collides[player] = suppressB;
    collides[other] = suppressA;
    applyRulesToPair(stateValues[(player + 118)] * 309, player, other, 1);
    unclampedX[player] = (readSignedBits(eventId * 309, codes, 65658, false) > 0);
    unclampedZ[player] = (readSignedBits(eventId * 309, codes, 65659, false) > 0);
    // Copied to the other side before events 69 to 72 clear this side's values.
    if (readSignedBits(eventId * 309, codes, 65630, false) <= 0)
    {
      unclampedX[other] = unclampedX[player];
      unclampedZ[other] = unclampedZ[player];
      motionPending[player] = true;
    }
    if ((eventId >= 69) && (eventId <= 72))
    {
      unclampedX[player] = false;
      unclampedZ[player] = false;
    }
    motionPending[player] = true;
  }

    /**
     * Drives one move between the two sides, p and q (0 or 1). Per-side fields live in stateValues
     * at base offset plus side index, so p + 126 and q + 126 are the two sides' copies of the same
     * field. Returns true only when a move is started. A forced start runs to completion and
     * returns false, as does a refused move that falls back to the piece role.
     */
    private boolean startMove(int p, int q) {
        int type = this.stateValues[p + 118];
        // Each type owns a 309-unit record in codes, so type 3 starts at 927. Every field read
        // below is relative to this offset.
        int recordBase = type * 309;
        int soloMove = readUnsignedBits(recordBase, this.codes, 65630) > 0 ? 1 : 0;
        int capture = readUnsignedBits(recordBase, this.codes, 65606) > 0 ? 1 : 0;
        int stateA = this.stateValues[p + 126];
        int stateB = this.stateValues[q + 126];
        int forceStart = readUnsignedBits(recordBase, this.codes, 65551) > 0 ? 1 : 0;
        int forceBattle = readUnsignedBits(recordBase, this.codes, 65553) > 0 ? 1 : 0;
        int qExtended = 0;

        // In auto-play, only a queued type that matches the rule may move
        if (autoPlay && this.paused3) {
            boolean foundRuleMatch = false;
            this.paused3 = false;
            for (int qi = 0; qi < this.allowedMoveCount && !foundRuleMatch; ++qi) {
                if (this.allowedMoves[qi] != type) {
                    continue;
                }
                if (!this.ruleMatches(type, p, q)) continue;
                foundRuleMatch = true;
            }
            if (!foundRuleMatch) {
                return false;
            }
        }

        // With no active side, auto-play waits 500 curTime units after the side's last phase
        // boundary, which updateMove stamps into p + 64.
        if (this.activeIndex == -1
                && this.autoPlay
                && GameLoader.curTime - this.stateValues[p + 64] < 500) {
            return false;
        }

        boolean suppressA = readUnsignedBits(recordBase, this.codes, 65621) > 0;
        boolean suppressB = readUnsignedBits(recordBase, this.codes, 65629) > 0;
        // Either suppress bit cancels soloMove, so the suppress branches below always see soloMove as
        // 0.
        if (suppressB || suppressA) {
            soloMove = 0;
        }

        // State 3 is taken as idle, but it sets qExtended, which later blocks the side spawn and
        // stops q from being set to state 3 again.
        if (stateA == 3) {
            stateA = 0;
            qExtended = 1;
        }
        if (stateA != 0) return false;

        // When the rule does not match, the move degrades to the piece role instead of failing
        // outright.
        if (!this.ruleMatches(type, p, q)) {
            return this.fallBackToKeyPress(p, type);
        }

        if (forceStart != 0) {
            if (soloMove == 0 && stateB >= 2 || this.autoPlay && this.paused3) {
                return this.fallBackToKeyPress(p, type);
            }
            this.regenerateUnit(type, p);
            this.applyStatus(type, p, q);
            this.applyRulesToPair(recordBase, p, q, 1);
            this.resolveEncounter(type, p, q);
            if (soloMove == 0) {
                this.applyStatusWithTarget(type, q, p);
                this.resolveAttack(type, p, q);
                this.clearCurrentCommand(q);
                this.clearQueuedCommands(q);
                this.hasWaypoint[q] = false;
            }
            this.handleEventAlt(p, q, type, false);
            this.handleEventAlt(p, q, type, true);
            this.handleEvent(p, q, type, true);
            this.handleEvent(p, q, type, false);
            this.unclampedX[p] = false;
            this.unclampedZ[p] = false;
            // Resets the side's slot after a forced start. Whether p + 124 becomes 0 depends on p
            // + 120 being a multiple of 20: 40 gives 0 and 41 gives 1.
            this.stateValues[p + 126] = 0;
            this.stateValues[p + 128] = -1;
            this.stateValues[p + 114] = -1;
            this.stateValues[p + 116] = 0;
            this.stateValues[p + 118] = -1;
            if (this.stateValues[p + 120] % 20 == 0) {
                this.stateValues[p + 124] = 0;
            } else {
                this.stateValues[p + 124] = 1;
            }
            return false;
        }

        if (soloMove == 0 && (capture != 0 || forceBattle != 0) && (stateB == 2 || stateB == 4)) {
            return this.fallBackToKeyPress(p, type);
        }
        if (soloMove == 0 && (suppressA || suppressB) && stateB == 2) {
            return this.fallBackToKeyPress(p, type);
        }

        int captureExitTick = -1;
        int chainAttack = -1;
        int chainLateralExit = -1;
        int laneSum = 0;
        int attackTick;
        int lateralExitTick;
        if (capture != 0) {
            this.processRules(p, q, readUnsignedBits(recordBase, this.codes, 524292) - 1);
            int lane = p == 0 ? this.playerAnimSlot : this.opponentAnimSlot;
            // The loop overwrites this lane counter to advance the renderer. It is restored after
            // the loop, so the lane ends unchanged.
            int savedSlotSequence = this.slotSequences[lane];
            int chainType;
            // Pops commands while the popped type still carries the capture bit. Each pop appends
            // p + 114 to capturedCommands at index p + 122 and advances that index.
            do {
                this.popCommand(p);
                chainType = this.stateValues[p + 118];
                this.capturedCommands[this.stateValues[p + 122]] = this.stateValues[p + 114];
                ++this.stateValues[p + 122];
                this.slotSequences[lane] = readUnsignedBits(chainType * 309, this.codes, 458830) - 1;
                this.fighterAnimator.setSequences(this.slotSequences);
                laneSum += this.fighterAnimator.totalTicks[lane];
                int wantCaptureExit = readUnsignedBits(chainType * 309, this.codes, 196708) - 1;
                captureExitTick = captureExitTick == -1 && wantCaptureExit > -1 ? wantCaptureExit : captureExitTick;
                int wantLateralExit = readUnsignedBits(chainType * 309, this.codes, 262247) - 1;
                chainLateralExit = chainLateralExit == -1 && wantLateralExit > -1 ? wantLateralExit : chainLateralExit;
                int wantAttack = readUnsignedBits(chainType * 309, this.codes, 327775) - 1;
                chainAttack = chainAttack == -1 && wantAttack > -1 ? wantAttack : chainAttack;
                if (wantCaptureExit > -1) captureExitTick = laneSum - captureExitTick;
                if (wantAttack > -1) chainAttack = laneSum - chainAttack;
                if (wantLateralExit > -1) chainLateralExit = laneSum - chainLateralExit;
            } while (readUnsignedBits(chainType * 309, this.codes, 65606) > 0);
            // With soloMove set, the attack fires at frame 0. Otherwise it is measured back from the
            // summed lane cells.
            attackTick = soloMove != 0 ? 0 : laneSum - chainAttack;
            lateralExitTick = soloMove == 0 && qExtended == 0 ? (chainLateralExit > -1 ? laneSum - chainLateralExit : -1) : -1;
            captureExitTick = soloMove != 0 ? 0 : laneSum - captureExitTick;
            this.slotSequences[lane] = savedSlotSequence;
            this.stepState(p, false);
        } else if (soloMove != 0 || stateB != 4) {
            // Stored fields are one-based, so a stored 0 becomes -1, meaning "never fires".
            attackTick = readUnsignedBits(recordBase, this.codes, 327775) - 1;
            captureExitTick = readUnsignedBits(recordBase, this.codes, 196708) - 1;
            lateralExitTick = readUnsignedBits(recordBase, this.codes, 262247) - 1;
        } else {
            // A target already in state 4 without soloMove turns the move into a soloMove move with
            // all three frame triggers disabled.
            soloMove = 1;
            lateralExitTick = captureExitTick = attackTick = -1;
        }
        // The side spawn needs q's face to match the type's face (0 accepts any face) and q's
        // flags at +28 and +58 to be clear.
        if (lateralExitTick > -1) {
            int charFace = readUnsignedBits(recordBase, this.codes, 65805);
            if (charFace != 0 && charFace != this.stateValues[q + 54]) {
                lateralExitTick = -1;
            }
            if (this.stateValues[q + 28] == 1 || this.stateValues[q + 58] == 1) {
                lateralExitTick = -1;
            }
        }
        if (this.activeIndex != -1) {
            lateralExitTick = -1;
        }
        // Frame triggers read by updateMove: +156 is the capture exit, +152 the lateral exit and
        // +154 the attack. Each is reset to -1 after it fires.
        this.stateValues[p + 156] = captureExitTick;
        this.stateValues[p + 152] = lateralExitTick;
        this.stateValues[p + 154] = attackTick;
        // A capture exit at frame 0 against an engaged target (state 2 or 4) falls back to the
        // piece role.
        if (soloMove == 0
                && this.stateValues[p + 156] == 0
                && (stateB == 2 || stateB == 4)) {
            return this.fallBackToKeyPress(p, type);
        }
        this.unclampedX[p] = readUnsignedBits(recordBase, this.codes, 65658) > 0;
        this.unclampedZ[p] = readUnsignedBits(recordBase, this.codes, 65659) > 0;
        // Without soloMove, q mirrors p's flags.
        if (soloMove == 0) {
            this.unclampedX[q] = this.unclampedX[p];
            this.unclampedZ[q] = this.unclampedZ[p];
        }
        if ((type >= 69 && type <= 72)) {
            this.unclampedX[p] = false;
            this.unclampedZ[p] = false;
        }
        if (type == 51 || type == 63) {
            this.clearQueuedCommands(q);
            this.clearCurrentCommand(q);
            this.stateValues[q + 122] = q * 5;
            this.stateValues[q + 118] = -1;
            this.stateValues[q + 128] = -1;
        }

            this.handleEvent(p, q, type, true);
            this.stateValues[p + 126] = 1;
            this.stateValues[p + 158] = soloMove != 0 ? 1 : 0;
            // The side spawn also marks p + 128 and may make q counter-move. This happens for side
            // 0 only when controlMode is 1, and for side 1 whenever controlMode is not 2.
            if (qExtended == 0 && soloMove == 0 && (this.stateValues[p + 156] > 0 || stateB < 2) && this.stateValues[p + 152] > -1) {
                this.stateValues[p + 128] = 1;
                this.setupHitZone(type, q, this.stateValues[p + 152]);
                if (q == 0 && this.controlMode == 1) {
                    this.autoPressHitZone(q, p);
                } else if (q == 1 && this.controlMode != 2) {
                    this.autoPressHitZone(q, p);
                }
            }
            // Counts consecutive uses of the same type. Type 5 three times gives 3, and any other
            // type resets the count to 1.
            if (this.stateValues[p + 140] == type) {
                ++this.stateValues[p + 150];
            } else {
                this.stateValues[p + 150] = 1;
                this.stateValues[p + 140] = type;
            }
            // State 3 on q is the marker that startMove later reads as idle with qExtended.
            if (capture != 0 && soloMove == 0 && qExtended == 0) {
                this.stateValues[q + 126] = 3;
            } else if (forceBattle != 0) {
                this.stateValues[p + 126] = soloMove != 0 ? 4 : 2;
                if (soloMove == 0 && this.stateValues[q + 126] != 4) {
                    this.stateValues[q + 126] = 2;
                }
            }
            if (readUnsignedBits(recordBase, this.codes, 65660) == 1) {
                this.flashesActive = true;
                this.flashStartTime = System.currentTimeMillis();
                this.spawnCameraFlashes();
            }
            this.applyRulesToPair(recordBase, p, q, 1);
            this.motionPending[p] = true;
            this.owners[p] = -1;
            this.updateMove(p, q, true);
            // The collide flags are crossed: p takes suppressB and q takes suppressA.
            if (suppressA || suppressB) {
                if (capture == 0) {
                    this.collides[p] = suppressB;
                    this.collides[q] = suppressA;
                }
                this.stateValues[p + 126] = 2;
                this.stateValues[q + 126] = 2;
            }
            // Status is applied here only when the two flag bits differ.
            if (readUnsignedBits(recordBase, this.codes, 65658) != readUnsignedBits(recordBase, this.codes, 65659)) {
                this.applyStatus(type, p, q);
            }
            return true;
    }

    /**
     * Resets side p and tries the role move from the type's record. Mode 1 reads a different pair
     * of fields. Only keySlot 5 or 4 pushes a command and returns true.
     */
    private boolean fallBackToKeyPress(int p, int type) {
        this.clearCurrentCommand(p);
        this.clearQueuedCommands(p);
        // Each side's capturedCommands index starts at its own base: 0 for side 0, 5 for side 1.
        this.stateValues[p + 122] = p * 5;
        this.hasWaypoint[p] = false;
        int accumulatorBit;
        int keySlot;
        if (GameLoader.mode == 1) {
            accumulatorBit = this.readSignedBits(type * 309, this.codes, 65843, false);
            keySlot = this.readSignedBits(type * 309, this.codes, 196910, false);
        } else {
            accumulatorBit = this.readSignedBits(type * 309, this.codes, 65834, false);
            keySlot = this.readSignedBits(type * 309, this.codes, 196901, false);
        }
        boolean directional = false;
        if (keySlot == 5) {
            this.stateValues[p + 82] = 1;
            directional = true;
        } else if (keySlot == 4) {
            // Direction depends on accumulatorBit parity: even gives 2 and odd gives 3.
            this.stateValues[p + 82] = (accumulatorBit & 1) == 0 ? 2 : 3;
            directional = true;
        }
        if (directional) {
            this.pushCommand(p, 0, 1, false);
            return true;
        }
        return false;
    }

    /**
     * Fires the frame triggers stored by startMove. With atStart the counter is 0, so only
     * triggers set to 0 fire.
     */
    private void updateMove(int p, int q, boolean atStart) {
        int counter = atStart ? 0 : (p == 0 ? this.fighterAnimator.elapsedFrames[this.playerAnimSlot] : this.fighterAnimator.elapsedFrames[this.opponentAnimSlot]);
        int type = this.stateValues[p + 118];
        int recordBase = type * 309;
        // When bit 0x100000 of p + 114 is set, the lane step and the lateral exit are skipped.
        int inverted = (this.stateValues[p + 114] & 0x100000) > 0 ? 1 : 0;
        boolean phaseEnded = false;
        if (this.isAnimationDone(p) && inverted == 0) {
            this.applyRulesToPair(recordBase, p, q, 7);
            if (this.collides[q]) {
                this.approachState[q] = 0;
            }
            if (this.stateValues[p + 158] > 0) {
                int stateA = this.stateValues[p + 126];
                if (stateA == 4
                        || readUnsignedBits(recordBase, this.codes, 65552) > 0
                        || readUnsignedBits(recordBase, this.codes, 65549) > 0) {
                    this.applyStatus(type, p, q);
                }
                if (this.isPhaseBoundary(p)) {
                    phaseEnded = true;
                    this.stateValues[p + 64] = GameLoader.curTime;
                    this.clearCurrentCommand(p);
                } else {
                    this.stepState(p, true);
                }
            } else {
                if (this.stateValues[p + 126] == 2
                        || readUnsignedBits(recordBase, this.codes, 65549) > 0) {
                    this.resolveEncounter(type, p, q);
                    if (readUnsignedBits(recordBase, this.codes, 524306) > 0) {
                        this.stateValues[p + 142] = GameLoader.curTime;
                    } else {
                        this.stateValues[p + 144] = GameLoader.curTime;
                    }
                }
                if (this.isPhaseBoundary(p)) {
                    phaseEnded = true;
                    this.stateValues[p + 64] = GameLoader.curTime;
                    this.clearCurrentCommand(p);
                    int stateB = this.stateValues[q + 126];
                    if (stateB > 0
                            && stateB != 4
                            && readUnsignedBits(recordBase, this.codes, 65553) == 0) {
                        this.stateValues[q + 126] = 1;
                    }
                } else {
                    this.stepState(p, true);
                }
            }
            // A phase boundary ends this call before any trigger is checked.
            if (phaseEnded) {
                return;
            }
            // stepState may change the side's type, so the counter and the record offset are taken
            // again.
            counter = 0;
            type = this.stateValues[p + 118];
            recordBase = type * 309;
        }
        boolean lateralExitFired = false;
        if (counter == this.stateValues[p + 152] && inverted == 0) {
            boolean charChanged = this.stateValues[q + 130] > 0;
            boolean ruleMatches = this.ruleMatches(type, p, q);
            this.clearZone(p);
            this.clearZone(q);
            if (!ruleMatches) {
                this.clearQueuedCommands(p);
                this.regenerateUnit(type, p);
                this.stateValues[p + 126] = 1;
                this.stateValues[p + 156] = -1;
                this.stateValues[p + 154] = -1;
            } else if (charChanged) {
                lateralExitFired = true;
                int tmp = this.stateValues[q + 38];
                // attackValue counts lateral exits where side 0 gave up a +38 value above 3.
                if (q == 0 && tmp > 3) {
                    ++this.attackValue;
                }
                // The lateral exit swaps the two sides' +38 and +98 values.
                this.stateValues[q + 38] = this.stateValues[p + 38];
                this.stateValues[p + 38] = tmp;
                int tmp2 = this.stateValues[q + 98];
                this.stateValues[q + 98] = this.stateValues[p + 98];
                this.stateValues[p + 98] = tmp2;
                this.stateValues[224] = GameLoader.curTime;
                this.barStatBase[0] = 20;
                this.barStatBase[1] = 20;
                this.recentDamage[0] = 0;
                this.recentDamage[1] = 0;
                this.frontImages[0] = (Image)this.assets.resources[15];
                this.frontImages[1] = (Image)this.assets.resources[15];
                this.backImages[0] = (Image)this.assets.resources[18];
                this.backImages[1] = (Image)this.assets.resources[18];
                if (q == 0) {
                    ++this.attackStep;
                }
                this.regenerateUnit(type, p);
                this.stateValues[p + 122] = p * 5;
                this.clearQueuedCommands(p);
                this.clearQueuedCommands(q);
                this.hasWaypoint[p] = false;
                this.hasWaypoint[q] = false;
                boolean triggerSwap = readUnsignedBits(recordBase, this.codes, 65804) > 0;
                // fadeOwner follows the swap in both encodings: side 0's code 2 becomes side 1's
                // code 4.
                if (this.fadeOwner == p) {
                    this.fadeOwner = q;
                } else if (this.fadeOwner == (p + 1) << 1) {
                    this.fadeOwner = (q + 1) << 1;
                }
                if (triggerSwap) {
                    if (this.activeIndex == p) {
                        this.activeIndex = q;
                    }
                    this.clearCurrentCommand(q);
                    this.clearCurrentCommand(p);
                    this.clearQueuedCommands(q);
                    this.clearQueuedCommands(p);
                    this.stateValues[p + 122] = p * 5;
                    this.stateValues[q + 122] = q * 5;
                    int postType = readUnsignedBits(recordBase, this.codes, 459022) - 1;
                    // States are cleared before the push and runNextCommand, then both sides are
                    // set to engaged (2) and linked as each other's owner.
                    this.stateValues[p + 126] = 0;
                    this.stateValues[q + 126] = 0;
                    this.pushCommand(q, postType, 2, false);
                    this.runNextCommand(q, p);
                    this.stateValues[p + 126] = 2;
                    this.stateValues[q + 126] = 2;
                    this.owners[p] = q;
                    this.owners[q] = p;
                } else {
                    this.clearCurrentCommand(p);
                    this.clearCurrentCommand(q);
                    this.stateValues[p + 126] = 0;
                    this.stateValues[q + 126] = 0;
                    // The two bits choose which side acts: only p (mode 5), only q (mode 6), or
                    // both in p-then-q order. The non-acting side is marked as colliding.
                    if (readUnsignedBits(recordBase, this.codes, 65819) > 0) {
                        this.collides[p] = false;
                        this.collides[q] = true;
                        this.pushCommand(p, type, 5, false);
                        this.runNextCommand(p, q);
                    } else if (readUnsignedBits(recordBase, this.codes, 65826) > 0) {
                        this.collides[p] = true;
                        this.collides[q] = false;
                        this.pushCommand(q, type, MODE_E, false);
                        this.runNextCommand(q, p);
                    } else {
                        this.collides[p] = false;
                        this.collides[q] = false;
                        this.pushCommand(p, type, 5, false);
                        this.pushCommand(q, type, MODE_E, false);
                        this.runNextCommand(p, q);
                        this.runNextCommand(q, p);
                    }
                    this.stateValues[p + 126] = 3;
                    this.stateValues[q + 126] = 3;
                }
            }
            if (lateralExitFired) {
                this.applyRulesToPair(recordBase, p, q, 2);
            }
            this.stateValues[p + 152] = -1;
        }
        // The capture exit and the attack are skipped on a call where the lateral exit fired.
        if (!lateralExitFired && counter == this.stateValues[p + 156]) {
            boolean handledByCaptureExit = false;
            boolean soloMove = this.stateValues[p + 158] > 0;
            int stateA = this.stateValues[p + 126];
            int stateB = this.stateValues[q + 126];
            boolean forceBattle = readUnsignedBits(recordBase, this.codes, 65553) > 0;
            if (soloMove) {
                // With an item transferred, the exit applies only if p is not yet engaged or the
                // move forces battle.
                if (stateA >= 2 && !forceBattle) {
                    handledByCaptureExit = false;
                } else {
                    handledByCaptureExit = true;
                    this.stateValues[p + 126] = 4;
                    if (this.stateValues[p + 156] > 0) {
                        this.applyStatus(type, p, q);
                    }
                }
            } else {
                handledByCaptureExit = true;
                if (!forceBattle) {
                    // Without forced battle, any engaged side or a rule that no longer matches
                    // cancels the capture.
                    if (stateA == 2 || stateA == 4 || stateB == 2 || stateB == 4 || !this.ruleMatches(type, p, q)) {
                        handledByCaptureExit = false;
                    }
                }
                if (handledByCaptureExit) {
                    this.owners[p] = q;
                    this.stateValues[p + 126] = 2;
                    this.stateValues[q + 126] = 2;
                    // Auto-play keeps q's queue and history.
                    if (!this.autoPlay) {
                        this.stateValues[q + 122] = q * 5;
                        this.stateValues[q + 112] = 0;
                        this.clearCurrentCommand(q);
                        this.clearQueuedCommands(q);
                    }
                    this.hasWaypoint[q] = false;
                    if (this.stateValues[p + 126] == 2 || readUnsignedBits(recordBase, this.codes, 65549) > 0) {
                        this.applyStatus(type, p, q);
                    }
                    this.pushCommand(q, type, 4, true);
                    this.handleEventAlt(p, q, type, true);
                } else {
                    // The capture failed, so p returns to state 1 with its exit and attack
                    // triggers disabled.
                    this.clearQueuedCommands(p);
                    this.stateValues[p + 156] = -1;
                    this.stateValues[p + 154] = -1;
                    this.regenerateUnit(type, p);
                    this.stateValues[p + 126] = 1;
                    this.stateValues[p + 124] = 2;
                    this.stateValues[p + 118] = type;
                    this.stateValues[p + 116] = 2;
                }
            }
            if (handledByCaptureExit) {
                this.applyRulesToPair(recordBase, p, q, 4);
            }
            this.stateValues[p + 156] = -1;
        }
        if (!lateralExitFired && counter == this.stateValues[p + 154]) {
            if (this.stateValues[p + 158] > 0) {
                this.regenerateUnit(type, p);
                this.resolveAttack(type, p, p);
                this.playHitSound(readUnsignedBits(recordBase, this.codes, 196608));
            } else {
                this.regenerateUnit(type, p);
                this.applyStatus(type, p, q);
                this.applyStatusWithTarget(type, q, p);
                // Read before resolveAttack so the check below uses the value from before the hit.
                int targetDriveMode = this.stateValues[q + 36];
                boolean fired = this.resolveAttack(type, p, q);
                if (fired) {
                    this.playHitSound(readUnsignedBits(recordBase, this.codes, 196608));
                    if (readUnsignedBits(recordBase, this.codes, 65656) == 1) {
                        this.startShake();
                    }
                    // rollKnockdown runs only when targetDriveMode was 1.
                    if (targetDriveMode == 1 && this.rollKnockdown(q, type)) {
                        if (!this.autoPlay) {
                            this.clearQueuedCommands(q);
                            this.clearCurrentCommand(q);
                        }
                        this.hasWaypoint[q] = false;
                        this.pushCommand(q, 107, 2, false);
                    }
                }
            }
            this.applyRulesToPair(recordBase, p, q, 5);
            this.stateValues[p + 154] = -1;
        }
    }

    /**
     * Always stops the current sound. Sound 39 plays only when hitSound is nonzero.
     */
    private void playHitSound(int hitSound) {
        this.soundPlayer.stopCurrent();
        if (hitSound == 0) {
            return;
        }
        this.soundPlayer.play(39);
    }

/**
 * recordBase is already a rule record's offset into codes, not a record number. The four blocks
 * check the stage on i's heading, j's heading, i's base and j's base, in that order.
 */
private void applyRulesToPair(int recordBase, int i, int j, int stage){
boolean iChanged = false;
boolean jChanged = false;

if (readSignedBits(recordBase ,  codes ,196736 , false) == stage) {

int id = readSignedBits(recordBase ,  codes ,196733 , false);

if (id == 1) {
iChanged = true;

setTargetHeading(i,stateValues[ j+92  ]);
}
else if (id == 2) {
iChanged = true;
// The pair value at i+94 is forced to 1 only for the applyHeadingAssist call and then put back, so
// the forced value never outlives this rule.
int d = stateValues[ i+94  ];
stateValues[ i+94  ]=1;
applyHeadingAssist( i, j, true);
stateValues[ i+94  ]=d;
}
else if (id == 4) {
int f = stateValues[ i+44  ];

int flipped = (stateValues[ i+26]==2)?1:0;

int k = stateValues[ i+92  ];

// When the side at +26 is 2, the ±90 result is mirrored.
if ((f & 8)>0)
k=(flipped!=0)?-90:90;
else if ((f & 2)>0)
k=(flipped!=0)?90:-90;
setTargetHeading(i, k);
iChanged = true;

}
else if (id == 5) {
int f = stateValues[ i+48  ];

int k = stateValues[ i+92  ];

if ((f & 9)>0)
k=-90;
else if ((f & 6)>0)
k=90;

iChanged = true;
setTargetHeading(i, k);
}
else if (id == 6) {
int f = stateValues[ i+46  ];

// If i has no bits at +46, j's bits are used instead.
if (f==0)f = stateValues[ j+46  ];

int k = stateValues[ i+92  ];

if ((f & 8)>0)
k=-90;
else if ((f & 2)>0)
k=90;
setTargetHeading(i, k);
iChanged = true;
}
else if (id == 3) {
int f = stateValues[ j+92  ];
// Turns i to face away from j's heading: 90 gives -90, -45 gives 135, and 0 gives 180.
setTargetHeading(i, f + (f > 0 ? -180 : 180));
}
}
if (readSignedBits(recordBase ,  codes ,196747 , false) == stage) {

int id = readSignedBits(recordBase ,  codes ,131209 , false);

if (id == 1) {
jChanged = true;
setTargetHeading(j,stateValues[ i+92  ]);
}
else if (id == 2) {
jChanged = true;
// The offset divided by 309 gives the record number. Record 24 takes j's direction bits 8 and 2 as
// contact sides before it falls back to the heading assist.
if (recordBase/309==24){

if ((stateValues[ j+44  ]&8)>0)
applyContact( j, 1);
else if ((stateValues[ j+44  ]&2)>0)
applyContact( j, 2);
else{
int d = stateValues[ j+94  ];
stateValues[ j+94  ]=1;
applyHeadingAssist( j, i, true);
stateValues[ j+94  ]=d;
}
}else{
int d = stateValues[ j+94  ];
stateValues[ j+94  ]=1;
applyHeadingAssist( j, i,  true);
stateValues[ j+94  ]=d;
}
}
else if (id == 4) {
jChanged = true;
int f = stateValues[ j+44  ];

int flipped = (stateValues[ j+26]==2)?1:0;

int k = stateValues[ j+92  ];

if ((f & 8)>0)
k=(flipped!=0)?-90:90;
else if ((f & 2)>0)
k=(flipped!=0)?90:-90;
setTargetHeading(j, k);

}
else if (id == 5) {
int f = stateValues[ j+48  ];

int k = stateValues[ j+92  ];

if ((f & 9)>0)
k=-90;
else if ((f & 6)>0)
k=90;
jChanged=true;
setTargetHeading(j, k);
}
else if (id == 6) {
int f = stateValues[ j+46  ];

int k = stateValues[ j+92  ];

if (f==0)f=stateValues[ i+46  ];

if ((f & 8)>0)
k=-90;
else if ((f & 2)>0)
k=90;
setTargetHeading(j, k);
iChanged = true;
}
else if (id == 3) {
int f = stateValues[ i+92  ];
setTargetHeading(j, f + (f > 0 ? -180 : 180));
}

}
if (readSignedBits(recordBase ,  codes ,196742 , false) == stage) {

int id = readSignedBits(recordBase ,  codes ,196739 , false);

if (id == 1) {
iChanged = true;

snapToOther( i,j);

approachState[i] = 0;
approachState[j] = 0;

}
else if (id == 2) {
iChanged = true;

int x = baseX[i];
int z = baseZ[i];

int f = stateValues[ i+44  ];

if ((f & 8)>0)  x= -2500;
else if ((f & 2)>0) x=2500;
else if ((f & 4)>0)  z=2500;
else if ((f & 1)>0)  z= -2500;

setBase( i, x, baseY2[i], z);

}
else if (id == 3) {
iChanged = true;

int x = baseX[i];
int z = baseZ[i];

int f = stateValues[ i+48  ];

// Bits used here are collected in slot 228. ruleMatches then rejects rules whose flag is set once
// a unit's bits are already in it.
stateValues[228 ]|=f;

if ((f&1)>0) {x=-2500;z=-2000;}
else if ((f&2)>0) {x=2500;z=-2000;}
else if ((f&4)>0) {x=2500;z=2000;}
else if ((f&8)>0) {x= -2500;z=2000;}

setBase( i, x, i, z);

}
else if (id == 5) {
iChanged = true;

// The y passed is i on side 2 and -(i+700) otherwise, so the two sides never share a value.
setBase( i, baseX[i],  (stateValues[ i+26]==2)?i:-(i+700), baseZ[i]);
}
else if (id == 4) {
iChanged = true;

int f;

int x = baseX[i];
int z = baseZ[i];

if ((f = stateValues[ i+46  ])==0)f=stateValues[ j+46  ];

if ((f & 8)>0)
{
x= -5430;
}
else if ((f & 2)>0)
{
x= 5430;
}
else if ((f & 4)>0)
{
z=5430;
}
else if ((f & 1)>0)
{
z=-5430;
}

setBase( i, x, baseY2[i], z);

}

}
if (readSignedBits(recordBase ,  codes ,196752 , false) == stage) {

int id = readSignedBits(recordBase ,  codes ,131214 , false);

if (id == 1) {
jChanged = true;

snapToOther( j,i);
approachState[j] = 0;
approachState[i] = 0;
}
else if (id == 2) {
jChanged = true;

int x = baseX[j];
int z = baseZ[j];

int f = stateValues[ j+44  ];

if ((f & 8)>0)  x= -2500;
else if ((f & 2)>0) x=2500;
else if ((f & 4)>0)  z=2500;
else if ((f & 1)>0)  z= -2500;

setBase( j, x, baseY2[j], z);

}
else if (id == 3) {
jChanged = true;
int x = baseX[j];
int z = baseZ[j];

int f = stateValues[ j+48  ];

if ((f&1)>0) {x=-2500;z=-2000;}
else if ((f&2)>0) {x=2500;z=-2000;}
else if ((f&4)>0) {x=2500;z=2000;}
else if ((f&8)>0) {x= -2500;z=2000;}

setBase( j, x, j, z);

}
else if (id == 5) {
jChanged = true;

setBase( j, baseX[j],  (stateValues[ j+26]==2)?j:-(j+700), baseZ[j]);
}
else if (id == 4) {
jChanged = true;
int f;
int x = baseX[j];
int z = baseZ[j];

if ((f = stateValues[ j+46  ])==0)f=stateValues[ i+46  ];

if ((f & 8)>0)
{
x=-5430;
}
else if ((f & 2)>0)
{
x= 5430;
}
else if ((f & 4)>0)
{
z=5430;
}
else if ((f & 1)>0)
{
z=-5430;
}
setBase( j, x, baseY2[j], z);

}

}

// Relative motion is refreshed in both directions and then both headings are reapplied. This only
// happens when a branch set a flag, and the id 3 branches set none.
if (iChanged||jChanged) {
updateRelation(i,j);
updateRelation(j,i);
setTargetHeading(i, stateValues[ i+92  ]);
setTargetHeading(j, stateValues[ j+92  ]);
}
}

/**
 * Here moveType is a record number and is scaled by 309. Slot 225 counts repeated outcome == 2
 * outcomes, and every other outcome of kind 2 resets it.
 */
private void resolveEncounter(int moveType, int slot, int other){
int kind;
if ( ( kind = readSignedBits(moveType*309 ,  codes ,131144 , false)  ) > 0) {
int outcome = readSignedBits(moveType*309 ,  codes ,196682 , false);
if (kind == 2) {
if (outcome == 0) {

stateValues[  226 ]=GameLoader.curTime;
stateValues[  225]=0;

// Above 500 at other+24, outside autoPlay, both units are cleared and command 65 is queued instead
// of the usual command 36.
if (stateValues[  other+24]>500&&!autoPlay){

clearQueuedCommands(slot);
clearQueuedCommands(other);
hasWaypoint[slot]=false;
hasWaypoint[other]=false;
clearCurrentCommand(slot);
clearCurrentCommand(other);
pushCommand( slot, 65, 2, false);
return;

}
initZoneFromSize(other);
pushCommand( slot, 36, 1, false);
return;
}
if (outcome == 1) {
stateValues[  226 ]=GameLoader.curTime;
initZoneFromSize(other);
return;
}
if (outcome == 2) {
stateValues[  225]++;
return;
}
if (outcome == 4) {
stateValues[  225]=0;
if (autoPlay) return;

clearQueuedCommands( slot);
clearQueuedCommands(other);
hasWaypoint[slot]=false;
hasWaypoint[other]=false;
clearCurrentCommand( slot);

if (other==0&&stateValues[slot+24]<500){
auxCz++;
}
return;
} else
if (outcome == 3){
if (!autoPlay){
clearQueuedCommands( slot);
clearQueuedCommands(other);
clearCurrentCommand(slot);
}
hasWaypoint[slot]=false;
hasWaypoint[other]=false;
stateValues[  225]=0;
pinCounts[slot]++;

int k;

int c = readSignedBits((k = stateValues[  211 ]*56),matchTypeRecords ,196608 , false);

// The round ends once pinCounts reaches the record's limit (a limit of 0 means no limit), or once
// the pin and bomb counts together reach 5. Otherwise other+24 is set to 600.
if (!autoPlay&&((c>0&&pinCounts[slot]>=c)|| pinCounts[slot]+bombCounts[slot]>=5)
) {
// The stored rules are one less than the record values.
sideRules[slot]=readSignedBits(k,matchTypeRecords ,589853 , false)-1;
sideRules[other]=readSignedBits(k,matchTypeRecords ,589862 , false)-1;

if (slot==0){
attackRounds++;
playerWon=true;
// scoreLead holds how far other+24 exceeds slot+24, and it never goes below 0.
scoreLead=stateValues[  other+24]-stateValues[  slot+24];
scoreLead=(scoreLead<0)?0:scoreLead;
}else{
attackRounds=0;
playerWon=false;
scoreLead=0;
bonusActive=false;
}

endMatch(slot);
}
else
stateValues[  other+24]=600;
return;

}
}
else if (kind == 1) {

if (outcome == 0) {
topBarDirty = true;

if (autoPlay)
stateValues[  other+136 ]=stateValues[  slot+136 ]=0;
else{
int w;

// Maps the value at other+24 linearly onto 0..255. For example, 600 gives 87664880/1000000 = 87
// and 1000 gives 144. The int product overflows once the input passes about 15110.
w=(stateValues[  other+24 ]*141953+2493080)/1000000;

w=(w<255)?w:255;
w=(w<0)?0:w;

applyStatBoost( w, other);

stateValues[  other+136 ] = w;

}

initZoneFromStats( other);
initZoneFromStats(slot);
if (autoPlay){
clearQueuedCommands(  slot);
clearQueuedCommands(  other);
hasWaypoint[slot]=false;
hasWaypoint[other]=false;
clearCurrentCommand(slot);
clearCurrentCommand(other);
}
return;
}
if (outcome == 1) {

// Stats are only rebuilt while neither unit has reached 255 at +136.
if (stateValues[  slot+136 ]<255&&stateValues[  other+136 ]<255) {

holdFire=false;
initZoneFromStats( other);
initZoneFromStats(slot);

}
return;
}
if (outcome == 4) {
stateValues[  slot+136 ]=stateValues[  other+136 ]=0;
if (other==0&&stateValues[  slot+24]<500)
auxCz++;
return;

}
if (outcome == 3) {
bombCounts[slot]++;
int k;
int b = readSignedBits(k=stateValues[  211 ]*56,matchTypeRecords ,196613 , false);
if (!autoPlay&&((b>0&&bombCounts[slot]>=b)|| bombCounts[slot]+pinCounts[slot]>=5) ) {
sideRules[slot]=readSignedBits(k,matchTypeRecords , 589853, false)-1;
sideRules[other]=readSignedBits(k,matchTypeRecords ,589862 , false)-1;
if (slot==0){
attackRounds++;
playerWon=true;
scoreLead=stateValues[  other+24]-stateValues[  slot+24];
scoreLead=(scoreLead<0)?0:scoreLead;
}else{
attackRounds=0;
playerWon=false;
scoreLead=0;
bonusActive=false;
}
endMatch(slot);
}
else
stateValues[  other+24]=600;

// Both +136 values are cleared whether or not the round ended.
stateValues[  slot+136 ]=stateValues[  other+136 ]=0;

}
}

}

}

/**
 * Returns -1 when the variant's enable field is 0. GameLoader.mode decides which of two field sets
 * is read.
 */
private int readMoveKey(int type) {
// move records are 309 bits apart in codes
int c = type*309;
int accumulatorBit,keySlot,eventMode,keyLevel;
boolean logicalKey;

if (GameLoader.mode == 0){
if (readSignedBits(c,codes ,65828 , false)==0)
return -1;
accumulatorBit = readSignedBits(c,codes ,65834 , false);
keySlot = readSignedBits(c,codes ,196901 , false);
eventMode = readSignedBits(c,codes ,131368 , false);

logicalKey = readSignedBits(c,codes ,65827 , false)>0;
keyLevel = readSignedBits(c,codes ,65835 , false)  ;
}else{
if (readSignedBits(c,codes ,65837 , false)==0)
return -1;
accumulatorBit = readSignedBits(c,codes ,65843 , false)  ;
keySlot = readSignedBits(c,codes ,196910 , false);
eventMode = readSignedBits(c,codes ,131377 , false);

logicalKey = readSignedBits(c,codes ,65836 , false)>0;
keyLevel = readSignedBits(c,codes ,65844 , false)  ;
}

return GameLoader.packKey(  keyLevel,accumulatorBit,keySlot,eventMode , logicalKey);
}

/**
 * Every check must pass. A mask of 15 or 255 means any, and a mask of 0 at fields 262325 through
 * 65722 means no requirement.
 */
private boolean ruleMatches(int type, int slot, int other) {
int recordBase = type*309;

int l;
int v;

if ((v=readSignedBits(recordBase,codes,131189 , false))!=0) {
l = stateValues[  223 ];
// Limits on slot 223: v 1 allows up to 915, v 2 up to 1300, and v 3 up to the slot's own +14
// value.
if (v==1&&l>915)return false;
if (v==2&&l>1300)return false;
if (v==3&&l>stateValues[  slot+14  ])return false;

}

if ((v=readSignedBits(recordBase,codes ,131223 , false))!=15&&(v&stateValues[  slot+30  ])==0)return false;

if ((v=readSignedBits(recordBase,codes ,131237 , false))!=15&&(v&stateValues[  other+30])==0)return false;

if ((v=readSignedBits(recordBase,codes ,262325 , false))>0&&(stateValues[  slot+44  ]&v)==0)
	return false;

if ((v=readSignedBits(recordBase,codes ,262335 , false))>0&&(stateValues[  other+44 ]&v)==0)
	return false;

if ((v=readSignedBits(recordBase,codes ,262321 , false))>0&&((stateValues[  slot+48  ]&v)==0||
(readSignedBits(recordBase,codes ,65711 , false)>0&&(stateValues[228]&stateValues[slot+48])>0)))
	return false;

if ((v=readSignedBits(recordBase,codes ,262331 , false))>0&&((stateValues[  other+48  ]&v)==0||
(readSignedBits(recordBase,codes ,65721 , false)>0&&(stateValues[228]&stateValues[other+48])>0)))
	return false;

if ((v=readSignedBits(recordBase,codes ,65712 , false))>0&&(stateValues[  slot+46 ]&v)==0)
	return false;

if ((v=readSignedBits(recordBase,codes,65722 , false))>0&&(stateValues[  other+46 ]&v)==0)
	return false;

if (readSignedBits(recordBase,codes ,65600 , false)
	!=0&&stateValues[  slot+56 	]==0)
	return false;

if (readSignedBits(recordBase,codes,65601 , false)
	!=stateValues[  slot+58 ])
	return false;

if (readSignedBits(recordBase,codes,65602 , false)!=0){
// Needs slot+20 at its cap of 1000 and other+126 no higher than 1.
if (stateValues[  slot+20 ]<1000)
return false;
if (stateValues[  other+126 ]>1)
return false;
}

if ((v=readSignedBits(recordBase,codes,262257 , false))!=15&&(stateValues[  slot+32]&v)==0)return false;

if ((v=readSignedBits(recordBase,codes,524441 , false))!=255&&(stateValues[  slot+34]&v)==0)return false;

if ((v=readSignedBits(recordBase,codes,524455 , false))!=255&&(stateValues[  other+34]&v)==0)return false;

// Side field: 3 means any and 4 means the same side as the other unit. Values 5 to 7 compare
// against slots 215 to 217 unless slot 215 holds 3, and any other value must equal the side
// exactly.
if ((v=readSignedBits(recordBase,codes,196755 , false))!=3) {

l = stateValues[  slot+26 ];

if (v==4 && l!=stateValues[  other+26]){
return false;}
if (v==5&&stateValues[215]!=3&&l!=stateValues[215]){
return false;}
if (v==6&&stateValues[215]!=3&&l!=stateValues[216]){
return false;}
if (v==7&&stateValues[215]!=3&&l!=stateValues[217]){
return false;}
if (v!=4&&v!=5&&v!=6&&v!=7&&v!=l){
return false;}

}

if ((v=readSignedBits(recordBase,codes,196769 , false))!=3) {

l = stateValues[  other+26 ];

if (v==4 && l!=stateValues[  slot+26]){
return false;}
if (v==5&&stateValues[215]!=3&&l!=stateValues[215]){
return false;}
if (v==6&&stateValues[215]!=3&&l!=stateValues[216]){
return false;}
if (v==7&&stateValues[215]!=3&&l!=stateValues[217]){
return false;}
if (v!=4&&v!=5&&v!=6&&v!=7&&v!=l){
return false;}

}

return true;
}

private void regenerateUnit(int type, int slot) {
int c;
final int recordBase= type*309;
if ( ( c = readSignedBits(recordBase ,  codes ,458786 , false) )> 0) {
	int tmp = statModifier(stateValues[  slot+12],c);
	// The curve can only lower c, because a negative result is ignored.
	c-=(tmp<0)?0:tmp;
} else c = 0;
applyStatDelta( c, slot);

if (readSignedBits(recordBase ,  codes ,65758 , false) > 0)
	if (autoPlay){
		// Under autoPlay only slot 0 is boosted, and only while holdFire is false.
		if (slot==0&&!holdFire) applyStatBoost(255, slot);
	}else applyStatBoost(computeSpeedFactor(slot), slot);

if (readSignedBits(recordBase ,  codes ,65630 , false) > 0) {
if ((c = readSignedBits(recordBase ,  codes ,458793 , false)) > 0){
	stateValues[  slot+20 ] += c;
	// slot+20 is capped at 1000, the level ruleMatches requires at field 65602.
	stateValues[  slot+20 ] =(stateValues[  slot+20 ]>1000)?1000:stateValues[  slot+20 ];
}
}

}

    private boolean resolveAttack(int type, int actor, int target) {
        boolean triggered = false;         // set when the stutter state is entered
        boolean damaged = false;           // set when health damage was applied
        int baseDamage;
        hasWaypoint[target] = false;
        int staminaSlot = target + 22;

        // drain the target's stamina (stateValues[22+])
        int y = readSignedBits(type * 309, codes, 524314, true);
        stateValues[staminaSlot] -= y;
        if (stateValues[staminaSlot] < 0) stateValues[staminaSlot] = 0;

        // process base damage
        baseDamage = readSignedBits(type * 309, codes, 524306, false);
        int strokeCode = readSignedBits(type * 309, codes, 65539, false);
        if (baseDamage > 0 && zoneActive[target]) {
            if (stateValues[actor + 16] == 6) baseDamage += statModifier(stateValues[actor + 80], baseDamage);

            // scale by the actor's skill
            int skill = getSkill(10, actor);
            // The quadratic is divided by 10000 before the multiply, so the skill factor is a
            // whole number. With skill 10 the inner term is 18040 / 10000 = 1, so 500 becomes 500
            // * 100 * 1 / 10000 = 5.
            baseDamage = baseDamage * 100 * ((36 * (skill * skill) + skill * 845 + 5990) / 10000) / 10000;
        }

        // apply the damage to the health
        int shieldDamage = -baseDamage;
        if (shieldDamage < 0) {
            y = statModifier(stateValues[target + 8], shieldDamage);
            int health = stateValues[target + 24] + shieldDamage + y;
            if (health < 0) health = 0;
            else if (health > 1000) health = 1000;
            // In autoPlay only player 1's health changes.
            if (!autoPlay || target == 1)
                stateValues[target + 24] = health;

            gaugeChangeTime[target] = GameLoader.curTime;
            recentDamage[target] += Math.abs(shieldDamage);
            barStatBase[target] = 24;
            backImages[target] = (Image) assets.resources[18];
            frontImages[target] = (Image) assets.resources[16];
            topBarDirty = true;
            damaged = true;
        }

        // Reads the unscaled value again, so a hit whose damage scaled down to zero can still roll
        // for a stutter.
        if (readSignedBits(type * 309, codes, 524306, false) != 0) {
            // check probability of the stutter effect
            if ((y = readSignedBits(type * 309, codes, 524339, false)) != 0) {
                // The chance builds up across misses and is capped at 255; a hit resets it to 0.
                if ((y += stateValues[target + 84]) > 255) y = 255;

                if (randomBelow(1000000000) < triggerChance(y)) {
                    stateValues[target + 84] = 0;
                    stateValues[target + 28] = 1;
                    y = stateValues[target + 24];
                    int z = stateValues[target + 22];
                    // Stutter length from the health (y) and value 22 (z). With both at 0 it is
                    // (537586000 + 400075000) / 100000 = 9376, and with both at most 1000 every
                    // term stays well inside int range.
                    y = (y * 487 * y - y * 757269 + 537586000 + z * 424 * z - z * 658495 + 400075000) / 100000;
                    stateValues[target + 90] = GameLoader.curTime + y;
                    triggered = true;
                } else stateValues[target + 84] = y;  // store accumulated probability
            }
        }

        // damage without a new stutter clears the stutter state
        if (!triggered && damaged) {
            stateValues[target + 28] = 0;
            stateValues[target + 84] = 0;
            stateValues[target + 90] = Integer.MIN_VALUE;
        }

        y = readSignedBits(type * 309, codes, 458793, false);

        // get the reception status
        int receptionLimit = readSignedBits(type * 309, codes, 196656, false);

        // track the reception
        if (receptionLimit != 0) stateValues[actor + 38]++;
        int receiveCount = stateValues[actor + 38];

        if (stateValues[target + 38] > 0) {
            stateValues[target + 20] += stateValues[target + 98];
            if (stateValues[target + 20] > 1000) stateValues[target + 20] = 1000;
            else if (stateValues[target + 20] < 0) stateValues[target + 20] = 0;
            // Must run before 98 is cleared, because startGaugeBlink only fires while pending gain
            // is non-zero.
            startGaugeBlink(target);
            stateValues[target + 98] = 0;
            stateValues[target + 38] = 0;
        }

        // The actor's pending gain is flushed only once its reception count passes the rule's
        // value, and the count restarts at 1.
        if (receiveCount > receptionLimit && receptionLimit != 0) {
            stateValues[actor + 20] += stateValues[actor + 98];
            if (stateValues[actor + 20] > 1000) stateValues[actor + 20] = 1000;
            else if (stateValues[actor + 20] < 0) stateValues[actor + 20] = 0;
            startGaugeBlink(actor);
            stateValues[actor + 98] = 0;
            stateValues[actor + 38] = 1;
        }
        if (readSignedBits(type * 309, codes, 65795, false) > 0) {
            if (autoPlay) {
                if (target == 0)
                    applyStatBoost(255, target);
            } else {
                applyStatBoost(computeSpeedFactor(target), target);
            }
        }

        // Gain and the gauge animation apply unless the move type equals the actor index (see
        // match.md).
        if (type != actor) {
            int gainBonus = statModifier(stateValues[actor + 6], y);
            if (stateValues[actor + 16] == 4) gainBonus += statModifier(stateValues[actor + 80], y);
            if (strokeCode != 0 && stateValues[actor + 16] == strokeCode)
                gainBonus += statModifier(stateValues[actor + 80], y);
            if (gainBonus > 0) y += gainBonus;
            stateValues[actor + 98] += y;

            // keep the pending gain within the gauge
            if ((y = stateValues[actor + 20] + stateValues[actor + 98]) >= 0) {
                if (y > 1000) stateValues[actor + 98] = 1000 - stateValues[actor + 20];
            }
            gaugeChangeTime[actor] = Integer.MIN_VALUE;
            barStatBase[actor] = 20;
            backImages[actor] = (Image) assets.resources[18];
            frontImages[actor] = (Image) assets.resources[15];
            topBarDirty = true;
            stateValues[224] = GameLoader.curTime;
        }
        return damaged;
    }

    private void startGaugeBlink(int player) {
        // record the time once player 0's gauge is full
        if (player == 0 && stateValues[player + 20] >= 1000
                && stateValues[player + 98] != 0)
            if (gaugeBlinkTime < 0) gaugeBlinkTime = GameLoader.elapsedMillis();

    }

    // Applies the effects of a rule to a unit

    private void applyStatus(int type, int side, int other) {
        int x;

        if (readSignedBits(type * 309, codes, 65602, false) > 0) {
            stateValues[side + 20] = 0;
            if (side == 0) attackStart++;
        }

        int i2 = readSignedBits(type * 309, codes, 262367, false);
        // Bits from the rule are set first, then masked by the second field, so the mask also
        // drops bits that were already set.
        stateValues[side + 112] |= i2;
        i2 = stateValues[side + 112] & readSignedBits(type * 309, codes, 262371, false);
        stateValues[side + 112] = i2;

        // The attribute block runs only when the rule's field is zero or no mask bits remain.
        if ((readSignedBits(type * 309, codes, 65757, false) == 0 || stateValues[side + 112] == 0)
                && (x = readSignedBits(type * 309, codes, 1441987, false)) != 0) {
            if ((x & 0x210) > 0) {
                stateValues[side + 106] = 5000;
                stateValues[side + 108] = 10000;
            } else if ((x & 8) > 0)
                stateValues[side + 162] = GameLoader.curTime + (5094240 + (1315 * (i2 = stateValues[side])
                        * i2) - 34332 * i2) / 1000;
            else if ((x & 64) > 0)
                stateValues[side + 162] = GameLoader.curTime + (5097870 + (1233 * (i2 = stateValues[side])
                        * i2) - 30110 * i2) / 1000;

            // register attribute
            bufferSlots[side] = stateValues[side + 36];

            setDriveMode(x, side);

            if ((x & 0x61) > 0) {
                if (stateValues[223] < 1500 && stateValues[side + 26]
                        == stateValues[other + 26] && (stateValues[side + 34] & 15) > 0)
                    stateValues[side + 94] = 1;
                else stateValues[side + 94] = 0;
            } else stateValues[side + 94] = 0;
        }

        // process contact
        if ((i2 = readSignedBits(type * 309, codes, 131289, false)) != 0)
            applyContact(side, i2);

        // A value of 3 leaves 26 unchanged.
        if ((x = readSignedBits(type * 309, codes, 131291, false)) != 3) {
            if (stateValues[213] == 1) {
                if (stateValues[side + 26] == 2 && x == 1) {
                    // While 213 is 1, moving from 2 to 1 opens the bonus window now; the other
                    // side reaching 2 closes it with 214 = -1.
                    stateValues[214] = 0;
                    countOutStepTime = GameLoader.curTime;
                } else if (x == 2 && stateValues[other + 26] == 2) {
                    stateValues[214] = -1;
                    countOutStepTime = Integer.MAX_VALUE;
                }
            }
            stateValues[side + 26] = x;
        }

        if ((x = readSignedBits(type * 309, codes, 65603, false)) > 0) {
            stateValues[side + 96] = x;
            if (side == 0) attackLimit++;
        }

        // process bind
        if (readSignedBits(type * 309, codes, 65600, false) != 0) {
            stateValues[side + 58] = 1;
            stateValues[side + 164] = 0;
            stateValues[side + 60] = GameLoader.curTime;
        }

        // process unbind
        if (readSignedBits(type * 309, codes, 65601, false) != 0)
            stateValues[side + 58] = 0;

        if (side == 0 && readSignedBits(type * 309, codes, 65539, false)
                == stateValues[side + 16])
            attackEnd++;

        // Both directions are refreshed. This method updates the acting unit first, the targeted
        // version the other side first.
        updateRelation(side, other);
        updateRelation(other, side);

    }

    // Applies the effects of a rule to a unit acting against a target

    private void applyStatusWithTarget(int type, int side, int other) {
        int y;

        int i2 = readSignedBits(type * 309, codes, 262404, false);
        stateValues[side + 112] |= i2;
        i2 = stateValues[side + 112] & readSignedBits(type * 309, codes, 262408, false);
        stateValues[side + 112] = i2;

        if ((readSignedBits(type * 309, codes, 65794, false) == 0 || stateValues[side + 112] == 0)
                && (y = readSignedBits(type * 309, codes, 1573095, false)) != 0) {
            int x = stateValues[side + 36];
            if ((y & 0x210) > 0) {
                stateValues[side + 106] = 5000;
                stateValues[side + 108] = 10000;
            } else if (knockoutRule && stateValues[side + 24] < 1
                    && (y & 6) > 0 && (x & 6) == 0 && knockoutWinner == -1) {
                knockoutWinner = other;
                knockoutStart = GameLoader.curTime;
                knockoutCount = 0;
                fadeOwner = knockoutWinner;
            }

            // register attribute
            bufferSlots[side] = stateValues[side + 36];

            setDriveMode(y, side);

            if ((y & 0x61) > 0) {
                if (stateValues[223] < 1500 && stateValues[side + 26]
                        == stateValues[other + 26] && (stateValues[side + 34] & 15) > 0)
                    stateValues[side + 94] = 1;
                else stateValues[side + 94] = 0;
            } else stateValues[side + 94] = 0;
        }

        if ((i2 = readSignedBits(type * 309, codes, 65791, false)) != 0)
            applyContact(other, i2);

        if ((y = readSignedBits(type * 309, codes, 131328, false)) != 3) {
            if (stateValues[213] == 1) {
                if (stateValues[side + 26] == 2 && y == 1) {
                    stateValues[214] = 0;
                    countOutStepTime = GameLoader.curTime;
                } else if (y == 2 && stateValues[other + 26] == 2) {
                    stateValues[214] = -1;
                    countOutStepTime = Integer.MAX_VALUE;
                }
            }
            stateValues[side + 26] = y;
        }

        updateRelation(other, side);
        updateRelation(side, other);
    }

    private int projectX(int value, int px, int py) {
        // The pair 961 and 228 acts as a rotation scaled by 1000 (961² + 228² is close to 10^6).
        // Any raw value below 1000 in size makes the denominator 0 and the division throws
        // ArithmeticException.
        int denominator = Math.abs(((py - 21244) * 961) - (px - 6097) * 228) / 1000;
        return (assets.imageX + (value * 1000 / denominator)) + viewOffsetX;
    }

    private int projectY(int px, int py) {
        // The denominator here keeps its sign, so points on the other side flip; a zero
        // denominator also throws.
        return ((((px - 6097) * 961) + ((py - 21244) * 228)) / 1000 * 1000
                / ((((py - 21244) * 961) - (px - 6097) * 228) / 1000)) + viewOffsetY;
    }

    private void clearPendingState() {
        // Player 0 uses entries 0..19 and player 1 uses 20..39, starting from the bases set in 120
        // below.
        commandStack = new int[40];
        capturedCommands = new int[10];
        for (int side = 0; side < 2; side++) {
            // -1 in 114 and 118 means no current command.
            stateValues[side + 114] = -1;
            stateValues[side + 118] = -1;
            stateValues[side + 116] = 0;
            stateValues[side + 120] = 0 + side * 20;
            stateValues[side + 122] = 0 + side * 5;
            stateValues[side + 124] = 0;
            stateValues[side + 128] = 0;
            stateValues[side + 130] = 0;
            stateValues[side + 126] = 0;
        }
    }

    // Reads the pending key events and queues a matching rule or a movement
    private void chooseAction(int player, int other) {
        // Runs only when new events are flagged, no capture is in progress and busy2 is clear. The
        // early returns after queuing a rule leave slotDirty set.
        if (GameLoader.slotDirty && knockoutWinner == -1 && !busy2) {

            int keyCode = GameLoader.popEvent(), mode, keySlot = 0;
            int moveCount;
            int[] moveTypes;
            int movementKey = -1;
            if (player == 0) {
                moveCount = firstMoveCount;
                moveTypes = firstMoves;
            } else {
                moveCount = secondMoveCount;
                moveTypes = secondMoves;
            }
            if (autoPlay) {
                while (keyCode != -1) {
                    // The first event with non-zero mode bits becomes the movement candidate.
                    if (movementKey == -1 && GameLoader.getModeBits(keyCode) != 0)
                        movementKey = keyCode;

                    // In autoPlay player 1 stops after the first event.
                    if (player == 1) return;

                    for (int e2 = 0; e2 < moveCount; e2++) {
                        int type = moveTypes[e2];
                        // retrieve the key for the rule
                        if ((mode = readMoveKey(type)) != -1) {
                            if (GameLoader.sameKey(keyCode, mode)) {
                                for (int zz = 0; zz < allowedMoveCount; zz++) {
                                    // In autoPlay a key only fires a rule that is also in allowedMoves.
                                    if (allowedMoves[zz] == type && ruleMatches(type, player, other)) {
                                        paused3 = false;
                                        pushCommand(player, type, 2, true);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                    // check for movement keys
                    if (movementKey > -1 && stateValues[player + 58] == 0 && stateValues[player + 28] == 0 &&
                            stateValues[player + 36] != 128) {
                        keySlot = GameLoader.getKeyCodeBits(movementKey);
                        mode = GameLoader.getModeBits(movementKey);
                        boolean directional = false;
                        paused3 = true;
                        if (keySlot == 5) {
                            stateValues[player + 82] = 1;
                            directional = true;
                        } else if (keySlot == 4) {
                            stateValues[player + 82] = mode == 2 ? 2 : 3;
                            directional = true;
                        }
                        if (directional)
                            processRules(player, other, 0);
                    }
                    keyCode = GameLoader.popEvent();
                }
            }

            else {
                // Outside autoPlay a stuttering unit reads no keys at all, and movement is checked
                // only after all events are drained.
                if (stateValues[player + 28] != 1) {
                    while (keyCode != -1) {
                        if (movementKey == -1 && GameLoader.getModeBits(keyCode) != 0)
                            movementKey = keyCode;
                        for (int e2 = 0; e2 < moveCount; e2++) {
                            int type = moveTypes[e2];
                            // retrieve the key for the rule
                            if ((mode = readMoveKey(type)) != -1) {
                                if (GameLoader.sameKey(keyCode, mode)) {
                                    if (ruleMatches(type, player, other)) {
                                        pushCommand(player, type, 2, true);
                                        return;
                                    }
                                }
                            }
                        }
                        keyCode = GameLoader.popEvent();
                    }
                    // check for movement keys
                    if (movementKey > -1 && stateValues[player + 58] == 0 && stateValues[player + 28] == 0) {
                        keySlot = GameLoader.getKeyCodeBits(movementKey);
                        mode = GameLoader.getModeBits(movementKey);
                        boolean directional = false;
                        if (keySlot == 5) {
                            stateValues[player + 82] = 1;
                            directional = true;
                        } else if (keySlot == 4) {
                            stateValues[player + 82] = mode == 2 ? 2 : 3;
                            directional = true;
                        }
                        if (directional)
                            processRules(player, other, 0);
                    }
                }
            }

            GameLoader.slotDirty = false;
        }
    }

    // Pushes an action onto the unit's command queue

    private void pushCommand(int player, int code, int commandType, boolean flag) {
        // While currentIndex is set, only that player, or both when it is 2, may queue commands.
        if (currentIndex >= 0 && currentIndex != player && currentIndex != 2)
            return;
        // Packed layout: bit 20 always set, bit 19 the flag, bits 14-18 the low 5 bits of the slot
        // index, bits 4-13 the rule code (0..1023), bits 0-3 the command type (0..15). For example
        // flag true, code 5, type 2, index 20 packs to 0x1D0052.
        commandStack[stateValues[player + 120]] = (flag ? 1 : 0) << 19 & 0x80000
                | code << 4 & 0x3FF0 | commandType & 0xF | stateValues[player + 120] << 14 & 0x7C000
                | 0x100000;

        stateValues[player + 120]++;

        // set queue state to 1 if 0
        if (stateValues[player + 124] == 0) stateValues[player + 124] = 1;

        if (commandType == MODE_C && code != stateValues[player + 138]) {
            stateValues[player + 138] = code;
            stateValues[player + 62] = GameLoader.curTime;
        }
        // Type 4 runs at once against the other player instead of waiting for the next turn.
        if (commandType == 4) runNextCommand(player, (player + 1) % 2);
    }

    // Executes the next action in the unit's command queue

    private int runNextCommand(int player, int other) {
        int queueState = stateValues[player + 124];

        if (queueState == 2) return 2; // doing action
        if (queueState == 0) return 0; // queue is empty

        int commandType = popCommand(player);
        if (commandType == 1) {
            processRules(player, other, stateValues[player + 118]);
            if (stateValues[player + 124] == 0) return 0;
            else {
                queueState = -1;
                stateValues[player + 124] = -1;
            }
        } else if (commandType == MODE_C)  // direct action
            queueState = computeMove(player, other, stateValues[player + 118]);
        else if (commandType == 2) queueState = (startMove(player, other) ? 2 : 1);
        else if (commandType == 5) {
            motionPending[player] = true;
            stateValues[player + 128] = 0;
            queueState = 2;
        }

        else if (commandType == 4) {
            // Clears the bind the same way as the unbind rule.
            stateValues[player + 58] = 0;
            stateValues[player + 60] = 2147463647;
            stateValues[player + 164] = 0;
            stateValues[player + 126] = 2;
            stateValues[player + 128] = 0;

            // unbind
            int code;
            // Codes 112..117 also end a stutter.
            if ((code = stateValues[player + 118]) >= 112 && code <= 117)
                stateValues[player + 28] = 0;

            hasWaypoint[player] = false;

            motionPending[player] = true;
            owners[player] = other;
            applyStatusWithTarget(stateValues[player + 118], player, other);

            queueState = 2;
        } else if (commandType == MODE_E) {
            motionPending[player] = true;
            stateValues[player + 128] = 0;
            queueState = 2;
        } else queueState = 1;

        // A busy result only sticks for command types 1..6; anything else, including type 0, falls
        // back to pending.
        if (queueState == 2 && (stateValues[player + 116] <= 0
                || stateValues[player + 116] > 6))
            queueState = 1;

        // A pending queue whose unit is aligned goes idle instead.
        if (queueState == 1 && isQueueEmpty(player)) queueState = 0;

        stateValues[player + 124] = queueState;

        return queueState;
    }

    private void clearCurrentCommand(int player) {
        int command;
        // Type 2 runs both handlers before the flags are reset; type 4 also clears collides.
        if ((command = stateValues[player + 116]) == 2) {
            int code = stateValues[player + 118];
            handleEventAlt(player, (player + 1) % 2, code, false);
            handleEvent(player, (player + 1) % 2, code, false);

            // reset the owner, the push flags and the engagement state
            owners[player] = -1;
            unclampedX[player] = false;
            unclampedZ[player] = false;
            stateValues[player + 126] = 0;
            stateValues[player + 128] = -1;

            if (stateValues[player + 26] == 2 && stateValues[player
                    + 36] != 128)
                stateValues[player + 100] = 0;
        } else if (command == 4) {
            // reset the owner, the push flags and the engagement state
            owners[player] = -1;
            unclampedX[player] = false;
            unclampedZ[player] = false;
            stateValues[player + 126] = 0;
            stateValues[player + 128] = -1;
            collides[player] = false;
        }

        // reset other default settings (action, code, queue status)
        stateValues[player + 114] = -1;
        stateValues[player + 116] = 0;
        stateValues[player + 118] = -1;
        // An index on a multiple of 20 means the player's half is empty, so the queue goes idle;
        // otherwise it stays pending.
        if (stateValues[player + 120] % 20 == 0) stateValues[player + 124] = 0;
        else stateValues[player + 124] = 1;
    }

    private int popCommand(int player) {
        int packed;
        // Each player's commands form a stack: this reads the entry just below the write index,
        // then lowers it, so the last command pushed runs first. Callers must only pop when state
        // 124 is non-zero, or the index slides into the other player's half.
        packed = commandStack[stateValues[player + 120] - 1];
        stateValues[player + 120]--;
        return decodeCommand(player, packed);
    }

    private int decodeCommand(int player, int packed) {
        // Decoding marks the player busy (2) and splits out the type (low 4 bits) and the rule
        // code (bits 4-13) that the handlers read from 116 and 118.
        stateValues[player + 114] = packed;
        stateValues[player + 124] = 2; // doing action
        stateValues[player + 116] = packed & 0xF;
        stateValues[player + 118] = (packed & 0x3FF0) >>> 4;
        return stateValues[player + 116];
    }

	private void updateSide(int side, int other) {
		if (stateValues[side + 124] == 2) {
			int commandType = stateValues[side + 116];
			if (commandType == 2) {
				updateMove(side, other, false);
				return;
			}
			if (commandType == 4) {
				if ((stateValues[side + 114] & 0x100000) == 0 && isAnimationDone(side)) {
					if (isPhaseBoundary(side)) {
						clearCurrentCommand(side);
						return;
					}
					stepState(side, true);
				}
				return;
			}
			if (commandType == MODE_E) {
				// Read the move type before slot 118 is set to -1 below, because regenerateUnit
				// and pushCommand still need the old value.
				int moveType = stateValues[side + 118];
				if (isAnimationDone(side) && (stateValues[side + 114] & 0x100000) == 0) {
					regenerateUnit(moveType, other);
					clearQueuedCommands(other);
					clearQueuedCommands(side);
					clearCurrentCommand(other);
					clearCurrentCommand(side);
					stateValues[side + 122] = side * 5;
					stateValues[other + 122] = other * 5;
					stateValues[side + 118] = -1;
					stateValues[other + 118] = -1;
					stateValues[side + 128] = -1;
					stateValues[other + 128] = -1;
					pushCommand(side, moveType, 2, false);
					runNextCommand(side, other);
				}
				return;
			}
			if (commandType == MODE_C) {
				clearCurrentCommand(side);
				return;
			}
		} else if (stateValues[side + 126] == 0) {
			if (isQueueEmpty(side) && activeIndex == -1) {
				if (side == 0) {
					if (controlMode == 1) {
						processRules(side, other, sideRules[0]);
					} else if (!controlsP2 && (stateValues[side + 36] & 0x678000) == 0) {
						chooseAction(side, other);
					}
				} else if (side == 1) {
					if (controlMode != 2) {
						processRules(side, other, sideRules[1]);
					} else if (controlsP2 && (stateValues[side + 36] & 0x678000) == 0) {
						chooseAction(side, other);
					}
				}
			}

			int runState = stateValues[side + 124];
			if (isQueueEmpty(side)) {
				runState = 0;
				stateValues[side + 124] = 0;
			}

			// Commands run back to back while runNextCommand returns 1. A final -1 marks the side
			// as running again, so the queue resumes next frame.
			while (runState == 1) {
				runState = runNextCommand(side, other);
			}

			if (runState == -1) {
				stateValues[side + 124] = 1;
			}
		}
	}

	private void updateFrame() {
		// Once both queues are drained and idle, the cursors and the active selection return to
		// their defaults.
		if (!autoPlay && activeIndex != -1 && isQueueEmpty(0) && isQueueEmpty(1) && stateValues[124] == 0
				&& stateValues[125] == 0) {
			setDriveMode(1, 0);
			setDriveMode(1, 1);
			sideRules[0] = -1;
			sideRules[1] = 181;
			activeIndex = -1;
			fadeOwner = -1;
		}
		boolean secondHolding = stateValues[125] == 2;
		boolean firstHolding = stateValues[124] == 2;
		// The order matters because updateSide also clears and rewrites the other side's slots. A
		// holding side 1 goes first, unless side 0 is also holding in mode 2.
		if (secondHolding && firstHolding) {
			if (stateValues[117] == 2 && stateValues[116] != 2) {
				walkStep(1);
				updateSide(1, 0);
				walkStep(0);
				updateSide(0, 1);
			} else {
				walkStep(0);
				updateSide(0, 1);
				walkStep(1);
				updateSide(1, 0);
			}
		} else if (secondHolding) {
			walkStep(1);
			updateSide(1, 0);
			walkStep(0);
			updateSide(0, 1);
		} else {
			walkStep(0);
			updateSide(0, 1);
			walkStep(1);
			updateSide(1, 0);
		}

		int firstAction = stateValues[36];
		if (stateValues[37] == 8388608 && stateValues[127] == 0) {
			snapToOther(1, 0);
			setTargetHeading(1, stateValues[92]);
		}
		if (firstAction == 8388608 && stateValues[126] == 0) {
			snapToOther(0, 1);
			setTargetHeading(0, stateValues[93]);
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
		boolean linkedControl = totalDx[0] == 1 && totalDx[1] == 0;
		boolean sameTarget = targetX[0] == targetX[1] && targetZ[0] == targetZ[1];
		// && binds tighter than ||, so either condition alone frees the body.
		boolean firstFree = firstBusy && (!unclampedX[0] || !unclampedZ[0]) || (firstState & 0xe7806e) == 0;
		boolean secondFree = secondBusy && (!unclampedX[1] || !unclampedZ[1]) || (secondState & 0xe7806e) == 0;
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
			// Mode 5 on either side stops the push. x uses unclampedX and z uses unclampedZ, so
			// the axes can differ.
			if (stateValues[117] != 5 && stateValues[116] != 5
					&& ((firstState & 0xe781e0) <= 0 && !unclampedX[0]
							|| (secondState & 0xe781e0) <= 0 && !unclampedX[1])) {
				if ((firstState & 0xe781e0) <= 0 && !unclampedX[0]) {
					if ((secondState & 0xe781e0) <= 0 && !unclampedX[1]) {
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
					&& ((firstState & 0xe781e0) <= 0 && !unclampedZ[0]
							|| (secondState & 0xe781e0) <= 0 && !unclampedZ[1])) {
				if ((firstState & 0xe781e0) <= 0 && !unclampedZ[0]) {
					if ((secondState & 0xe781e0) <= 0 && !unclampedZ[1]) {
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
						applyLeft(0, firstState, firstLane, stepX, true);
					} else {
						applyRight(0, firstState, firstLane, stepX, true);
					}
				}
				if (stepZ > 0) {
					firstMoved = true;
					if (firstZ <= secondZ) {
						applyBackward(0, firstState, firstLane, stepZ, true);
					} else {
						applyForward(0, firstState, firstLane, stepZ, true);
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
						applyLeft(1, secondState, secondLane, stepX, true);
					} else {
						applyRight(1, secondState, secondLane, stepX, true);
					}
				}
				if (stepZ > 0) {
					if (secondZ < firstZ) {
						applyBackward(1, secondState, secondLane, stepZ, true);
					} else {
						applyForward(1, secondState, secondLane, stepZ, true);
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
		firstPush[0] = 0;
		firstPush[1] = 0;
		firstPush[2] = 0;
		secondPush[0] = 0;
		secondPush[1] = 0;
		secondPush[2] = 0;
		firstPush[3] = 0;
		firstPush[4] = 0;
		firstPush[5] = 0;
		secondPush[3] = 0;
		secondPush[4] = 0;
		secondPush[5] = 0;
		if ((firstState & 0x180) == 0) {
			computeBoundaryPush(0, firstX, firstZ, firstPush);
		}
		if ((secondState & 0x180) == 0) {
			computeBoundaryPush(1, secondX, secondZ, secondPush);
		}
		if (linkedControl || ((firstState | secondState) & 0x40) > 0) {
			// both bodies share the stronger push
			for (int i = 0; i < 6; i++) {
				if (Math.abs(secondPush[i]) > Math.abs(firstPush[i])) {
					firstPush[i] = secondPush[i];
				} else {
					secondPush[i] = firstPush[i];
				}
			}
		}
		applyOffset(0, firstPush[0] + firstPush[3], firstPush[1] + firstPush[4], firstPush[2] + firstPush[5]);
		applyOffset(1, secondPush[0] + secondPush[3], secondPush[1] + secondPush[4], secondPush[2] + secondPush[5]);
		updateRelation(1, 0);
		updateRelation(0, 1);
		// Bit 0x100000 is cleared at the end of every frame, so updateSide sees it only if it is
		// set again before the next frame.
		stateValues[114] &= ~0x100000;
		stateValues[115] &= ~0x100000;
	}

	private void clearQueuedCommands(int player) {
		// rewind the command pointer to the start of its 20-slot block
		int slot;
		// The command pointer at stateValues[player + 120] walks a 20-slot block of commandStack.
		// Slots are zeroed from the pointer down to, but not including, the block start. For
		// example, a pointer of 27 clears slots 27 to 21 and leaves the pointer at 20.
		for (slot = stateValues[player + 120]; slot % 20 > 0; slot--) {
			commandStack[slot] = 0;
		}
		stateValues[player + 120] = slot;
		// A side in holding state 2 keeps that state. Any other state drops back to 0 once its
		// queue is emptied.
		if (stateValues[player + 124] != 2) {
			stateValues[player + 124] = 0;
		}
	}

	private boolean isQueueEmpty(int player) {
		return stateValues[player + 120] % 20 == 0;
	}

	private static int statModifier(int stat, int amount) {
		return (18 * (stat * stat) + stat * 20 * amount - 5 * (amount * amount) - stat * 1479 + amount * 308 + 4936) / 10000;
	}

	private int initialGauge(int player) {
		int level = stateValues[2];
		// The level at stateValues[2] is used for either player. Level 0 gives 2492 and level 10
		// gives 2459.
		return (level * 54 * level - level * 3891 + 2492730) / 1000;
	}

	private int computeSpeedFactor(int player) {
		int value = getSkill(4, player);
		int reach = (3628 * (value * value) - value * 17428 + 29465900) / 1000000;
		// Mode 5 in slot 16 takes its input from offset 80 instead. An input of 0 gives 29.
		if (stateValues[player + 16] == 5) {
			int altValue = getSkill(80, player);
			reach = (3628 * (altValue * altValue) - altValue * 17428 + 29465900) / 1000000;
		}
		return reach;
	}

	private int getSkill(int offset, int player) {
		return stateValues[offset + player];
	}

	private void setDriveMode(int action, int player) {
		stateValues[player + 36] = action;
		// Actions with bits 6 also reset slot 86.
		if ((action & 6) > 0) {
			stateValues[player + 86] = 0;
		}
		buildIndexTables();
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
		prevDistance[player] = stateValues[223];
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

		applyHeadingAssist(player, opponent, false);
		// The mask is recomputed because applyHeadingAssist may have rotated the facing in slot 92.
		updateFacingMask(player, playerX, playerZ, opponentX, opponentZ, gapX, distance);
		// Lane 2 takes precedence over the depth and side tests.
		int targetMask = stateValues[player + 26] == 2 ? 4
				: targetZ[player] <= -innerMaxZ ? 1
						: targetZ[player] >= innerMaxZ ? 16 : targetX[player] < 0 ? 2 : 8;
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
		int angle = FixedMath.toInt(FixedMath.toDegrees(FixedMath.arcSin(FixedMath.divide(gapX, distance))));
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

	private void setTargetHeading(int player, int heading) {
		stateValues[player + 92] = 0;
		// The heading is wrapped into -180..180. For example, 270 becomes 270 % 180 - 180 = -90.
		int clampedLow = heading <= -360 ? -(Math.abs(heading) % 360) : heading;
		int clampedHigh = clampedLow >= 360 ? Math.abs(clampedLow) % 360 : clampedLow;
		int wrappedLow = clampedHigh < -180 ? 180 - Math.abs(clampedHigh) % 180 : clampedHigh;
		int facing = wrappedLow > 180 ? wrappedLow % 180 - 180 : wrappedLow;
		stateValues[player + 92] = facing;
		stateValues[player + 94] = 0;
		// This records the turn side: 2 for a negative heading, otherwise 1, including a heading of
		// 0.
		if (heading < 0) {
			stateValues[player + 30] = 2;
			return;
		}
		stateValues[player + 30] = 1;
	}

	private boolean applyContact(int player, int direction) {
		// A locked facing (slot 94 == 1) refuses to turn. Otherwise the method returns true only
		// when the turn side changes.
		if (stateValues[player + 94] == 1) {
			return false;
		}
		int previous = stateValues[player + 30];
		setTargetHeading(player, direction == 2 ? -90 : 90);
		return previous != direction;
	}

	private void applyHeadingAssist(int player, int opponent, boolean force) {
		boolean sameTarget = targetX[player] == targetX[opponent] && targetZ[player] == targetZ[opponent];
		boolean atTarget = targetX[player] == stateValues[player + 40] && targetZ[player] == stateValues[player + 42];
		int locked = stateValues[player + 94];
		// Action 128 faces the diagonal of the current corner zone. Nothing changes while the side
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
			setTargetHeading(player, facing);
			return;
		}
		if (locked == 1 && atTarget && !sameTarget && (force || stateValues[player + 126] == 0)) {
			int facing;
			if (stateValues[player + 40] < stateValues[opponent + 40]) {
				facing = 90;
			} else {
				facing = -90;
			}
			setTargetHeading(player, facing);
			stateValues[player + 94] = 1;
		}
	}

    private boolean walkStep(int slot) {
        int dx, dz, driveMode = stateValues[36 + slot];
        if(autoPlay&&!canWalk&&!hasWaypoint[slot]&&slot==0&&controlMode==0){
            stateValues[112+slot]=0;
            return false;
        }
        // A slot with a pending stateValues[126] or with stateValues[28] set to 1 cannot turn.
        if (stateValues[126 + slot]>0||stateValues[28 + slot]==1) return false;
        int moveDir = 0, targetUncut = 1;
        dx = baseX[slot]; dz = baseZ[slot];
        // Any drive mode bit in 15172064 blocks movement entirely.
        if ((driveMode & 15172064) > 0) return false;
        if (hasWaypoint[slot]) {
            dx = waypointX[slot] - dx;
            dz = waypointZ[slot] - dz;
            // Halving until |dx|+|dz| is at most 181 keeps dx*dx+dz*dz<<16 inside int in the
            // FixedMath.sqrt call below, since 181*181<<16 is 2147024896. For example, 400,0
            // becomes 200,0 and then 100,0. targetUncut 0 records that the target was cut short,
            // so the speed scaling below always rescales.
            while (Math.abs(dx) + Math.abs(dz) > 181) {
                dx /= 2; dz /= 2; targetUncut = 0;
            }
            moveDir |= dx != 0 ? (dx < 0 ? 8 : 2) : 0;
            moveDir |= dz != 0 ? (dz < 0 ? 1 : 4) : 0;
        } else if ((driveMode & 528) > 0) {
            if ((moveDir = stateValues[112 + slot]) == 0) return false;
            dx = 0; dz = 0;
            if ((moveDir & 4)>0) dz+=100; if ((moveDir & 1)>0) dz-=100;
            if ((moveDir & 8)>0) dx-=100; if ((moveDir & 2)>0) dx+=100;
        } else {
            // controlsP2 selects which slot the keys drive. Slot 0 needs controlsP2 off and controlMode not 1.
            // Slot 1 needs controlsP2 on and controlMode not 0 or 1.
            if (slot == 0 && (controlsP2 || controlMode == 1)) return false;
            if (slot == 1 && (!controlsP2||controlMode==1||controlMode==0)) return false;
            if ((driveMode & 15) > 0 && knockoutWinner == -1) {
                if (activeIndex>-1) return false;
                moveDir |= ((GameCanvas.lastBitmask & GameLoader.keyMaskUp) > 0 ? 1 : 0) | ((GameCanvas.lastBitmask & GameLoader.keyMaskDown) > 0 ? 4 : 0) | ((GameCanvas.lastBitmask & GameLoader.keyMaskLeft) > 0 ? 8 : 0) | ((GameCanvas.lastBitmask & GameLoader.keyMaskRight) > 0 ? 2 : 0);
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
                dz = 0;
                if ((moveDir & 4) > 0){ dz+=100;}
                if ((moveDir & 1) > 0){ dz-=100;}
                if ((moveDir & 8) > 0){ dx-=100;}
                if ((moveDir & 2) > 0){ dx+=100;}
            } else {
                // the stored direction is repeated, as a step from zero like the keys' own
                if ((moveDir = stateValues[112 + slot]) == 0) return false;
                dx = 0; dz = 0;
                if ((moveDir & 4)>0) dz+=100; if ((moveDir & 1)>0) dz-=100;
                if ((moveDir & 8)>0) dx-=100; if ((moveDir & 2)>0) dx+=100;
            }
        }
        if (driveMode !=4&&driveMode != 2){
        	stateValues[112 + slot] = moveDir;
            int absX = Math.abs(dx) << 16;
            int absZ = Math.abs(dz) << 16;
            int radius = FixedMath.sqrt(dx * dx + dz * dz << 16);
            int baseSpeed = 26;
            // Skill values below 50 keep baseSpeed 26.
            int speedStat = getSkill(2,slot); if(speedStat>=50 && speedStat<=69) baseSpeed = 27; else if(speedStat>=70 && speedStat<=84) baseSpeed = 29; else if(speedStat>=85 && speedStat<=94) baseSpeed = 30; else if(speedStat>=95 && speedStat<=99) baseSpeed = 32; else if(speedStat==100) baseSpeed = 33;
            // At baseSpeed 26 this gives 26*500000/10000/8, which is 162. At 33 it gives 206.
            int localSpeed = (baseSpeed * 500000 / 10000) / 8;
            // Drive modes in mask 15888 move at 185%, so 162 becomes 299. Drive mode 8 moves at
            // half speed, so 162 becomes 81.
            if((driveMode & 15888)>0) localSpeed = localSpeed*100*185/10000;
            else if(driveMode==8) localSpeed = localSpeed*100*50/10000;
            // This is a percentage from stateValues[22]. A value of 0 gives 82, 100 gives 84, and
            // 1000 would give 112, which is clamped to 100.
            int stamina=stateValues[22+slot],staminaPercent = (stamina*165*stamina + stamina*136343 + 825660000) / 10000000; if(staminaPercent > 100) staminaPercent = 100;
            localSpeed = localSpeed*100*staminaPercent/10000;
            // stateValues[160] still holds the turn class from the previous call, because it is
            // only rewritten by the turn classing below. A reverse turn (4) halves the speed, and a
            // side turn (2 or 8) cuts it to 80%.
            if(stateValues[94+slot]==1){
                int turnClass = stateValues[160+slot];
                if(turnClass==4){
                    localSpeed = localSpeed*50/100;
                }else if(turnClass==2||turnClass==8){
                    localSpeed = localSpeed*80/100;
                }
            }
            // scale the step to the speed unless a close target can be reached directly
            if (localSpeed < radius>>>16 || !hasWaypoint[slot] || targetUncut==0) {
                int dir=FixedMath.toInt(FixedMath.toDegrees(FixedMath.arcSin(FixedMath.divide(absX, radius))))+(dz < 0 ? (dx == 0 && dz != 0 ? 180 : 90) : 0);
                dir= dx < 0 ? -dir : dir;
                int fromAngle = stateValues[92 + slot];
                if (fromAngle < 0) fromAngle += 360;
                if (dir < 0) dir += 360;
                int dAngle = dir - fromAngle;
                if (dAngle > 180) dAngle -= 360; else if (dAngle < -180) dAngle += 360;
                // The turn is classed against the stored heading in stateValues[92], the difference
                // taken the short way round: under 45 degrees is 1, over 135 is 4, a positive
                // difference is 2, and any other is 8.
                if (Math.abs(dAngle) < 45)
                    stateValues[160+slot]=1;
                else if (Math.abs(dAngle) > 135)
                	stateValues[160+slot]=4;
                else if (dAngle > 0)
                	stateValues[160+slot]=2;
                else stateValues[160+slot]=8;
                dx = (dx<0?-1:1)*(FixedMath.multiply(localSpeed<<16,FixedMath.divide(absX,radius))>>>16);
                dz = (dz<0?-1:1)*(FixedMath.multiply(localSpeed<<16,FixedMath.divide(absZ,radius))>>>16);
            }
            int ringSide = stateValues[26 + slot];
            boolean moved = false;
            int moveCost = 0;
            // Only the last axis that moved is kept in moveCost. For drive modes in mask 528,
            // moveCost & 0xFFFF keeps the distance actually moved, and that distance is charged
            // against shield and then hp below.
            if (dz > 0){moved=true;moveCost=applyForward(slot, driveMode, ringSide, dz, false);if((driveMode & 528)>0)moveCost = moveCost & 0xFFFF;}
            if (dz < 0){moved=true;moveCost=applyBackward(slot, driveMode, ringSide, Math.abs(dz), false);if((driveMode & 528)>0)moveCost = moveCost & 0xFFFF;}
            if (dx < 0) {moved=true;moveCost=applyLeft(slot,driveMode,ringSide,Math.abs(dx),false);if((driveMode & 528)>0)moveCost = moveCost & 0xFFFF;if((driveMode & 15360)==0)applyContact(slot, 2);}
            if (dx > 0) {moved=true;moveCost=applyRight(slot,driveMode,ringSide,dx,false);if((driveMode & 528)>0)moveCost = moveCost & 0xFFFF;if((driveMode & 15360)==0)applyContact(slot, 1);}
            if ((driveMode & 528) > 0) {
                int shield = stateValues[106 + slot], hp = stateValues[108 + slot];
                if (shield > 0) {
                    // The shield absorbs the move cost first. When it runs out, drive mode 16 is
                    // set and the remainder falls through to hp.
                    if (shield > moveCost) { shield -= moveCost; moveCost = 0; } else { moveCost -= shield; shield = 0; setDriveMode(16, slot); }
                }
                if (moveCost > 0) hp -= moveCost;
                // hp must go below zero to trigger this, so exactly 0 does not disable the slot.
                if (hp < 0) { setDriveMode(1, slot); stateValues[112 + slot] = 0; hasWaypoint[slot] = false; }
                stateValues[106 + slot] = shield;
                stateValues[108 + slot] = hp;
            }
            paused3 = false;
            return moved;
        }else{
            if (autoPlay) return false;
            if (moveDir==0) return false;
            // Drive modes 2 and 4 do not move. They queue a command instead: 20 or 22 for drive
            // mode 2 and 21 or 23 for drive mode 4, where the up bit picks the lower number.
            pushCommand(slot, stateValues[36 + slot] == 2?(moveDir&1)>0?20:22:(moveDir&1)>0?21:23, 2, true);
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
                    stateValues[62 + playerID] = Integer.MAX_VALUE;
                    stateValues[112 + playerID] = 0;
                    hasWaypoint[playerID] = false;
                    if(!autoPlay)clearQueuedCommands(playerID);
                    pushCommand(playerID, 118, 2, false);
                    processRules(playerID, (playerID + 1) % 2, 146);
                }
            }

        } else if (terrainMode == 1) {
            boolean wallHit = false;
            if (newZ > outerMaxZ) {
                excess += Math.abs(newZ - outerMaxZ);
                newZ = outerMaxZ;
                // An outer wall hit counts as a stop only outside the court's x range. Inside that
                // range, mask-15888 types get command 11 instead.
                if (Math.abs(x) > courtMaxX) wallHit = true;
                else if ((typeId & 15888) > 0) pushCommand(playerID, 11, 2, false);
            } else if (newZ > -innerMaxZ && newZ < 0 && Math.abs(x) < innerMaxX) {
                excess += Math.abs(newZ + innerMaxZ);
                newZ = -innerMaxZ;
                x += Math.abs(x) < courtMaxX ? 0 : x<0?-excess:excess;
                wallHit = true;
            }
            if ((typeId & 15888) > 0 && !isCorner && wallHit) {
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
                    stateValues[62 + playerID] = Integer.MAX_VALUE;
                    stateValues[112 + playerID] = 0;
                    hasWaypoint[playerID] = false;
                    if(!autoPlay)clearQueuedCommands(playerID);
                    pushCommand(playerID, 118, 2, false);
                    processRules(playerID, (playerID + 1) % 2, 146);
                }
            }
        } else if (terrainMode == 1) {
            boolean wallHit = false;
            if (newZ < -outerMaxZ) {
                excess += Math.abs(newZ + outerMaxZ); newZ = -outerMaxZ; wallHit = true;
            } else if (newZ < innerMaxZ && newZ > 0 && Math.abs(x) < innerMaxX) {
                excess += Math.abs(newZ - innerMaxZ);
                x += Math.abs(x) < courtMaxX ? 0 : x<0?-excess:excess;
                newZ = innerMaxZ; wallHit = true;
            }
            if ((typeId & 15888) > 0 && !isCorner && wallHit) {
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
                    stateValues[62 + playerID] = Integer.MAX_VALUE;
                    stateValues[112 + playerID] = 0;
                    hasWaypoint[playerID] = false;
                    if(!autoPlay)clearQueuedCommands(playerID);
                    pushCommand(playerID, 118, 2, false);
                    processRules(playerID, (playerID + 1) % 2, 146);
                } else if (!isCorner&&(typeId & 528) > 0) {
                    newX = -courtMaxX;
                    stateValues[112 + playerID] &= ~8;
                    pushCommand(playerID, 108, 2, true);
                }

            }
        } else if (terrainMode == 1) {
            boolean wallHit = false, innerBoxHit=false;
            if (newX < -outerMaxX) {
                excess += Math.abs(newX + outerMaxX);newX = -outerMaxX;wallHit = true;
            } else if (newX < innerMaxX && newX > 0 && Math.abs(z) < innerMaxZ) {
                excess += Math.abs(newX - innerMaxX);
                z += Math.abs(z) < courtMaxZ ? 0 : z<0?-excess:excess;
                newX = innerMaxX; innerBoxHit = true;
            }
            // Hitting the outer wall calls stopLeft, while hitting the inner box calls stopRight.
            if ((typeId & 15888) > 0 && !isCorner) {
                if (wallHit) stopLeft(playerID);
                else if (innerBoxHit) stopRight(playerID, typeId);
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
                    stateValues[62 + playerID] = Integer.MAX_VALUE;
                    stateValues[112 + playerID] = 0;
                    hasWaypoint[playerID] = false;
                    if(!autoPlay)clearQueuedCommands(playerID);
                    pushCommand(playerID, 118, 2, false);
                    processRules(playerID, (playerID + 1) % 2, 146);
                } else if (!isCorner&&(typeId & 528) > 0) {newX = courtMaxX;
                    stateValues[112 + playerID] &= ~2;
                    pushCommand(playerID, 109, 2, true);
                }

            }
        }else if (terrainMode == 1) {
            boolean wallHit = false, innerBoxHit = false;
            if (newX > outerMaxX) {
                excess += Math.abs(newX - outerMaxX); newX = outerMaxX; wallHit = true;
            } else if (newX > -innerMaxX && newX < 0 && Math.abs(z) < innerMaxZ) {
                excess += Math.abs(newX + innerMaxX);
                z += Math.abs(z) < courtMaxZ ? 0 : z<0?-excess:excess;
                newX = -innerMaxX ; innerBoxHit = true;
            }
            if ((typeId & 15888) > 0 && !isCorner) {
                if (wallHit) stopLeft(playerID);
                else if (innerBoxHit) stopRight(playerID, typeId);
            }
        }
        moveBase(playerID, newX, baseY2[playerID], z);
        return (distance - excess) | (excess<<16);
    }
    private void stopLeft(int playerID){
        // This skips the call when 106 is already running in state 2, so the command is not
        // restarted every frame.
        if(stateValues[116 + playerID] == 2&&106==stateValues[118 + playerID])return;
         clearQueuedCommands(playerID);
         pushCommand(playerID, 106, 2, false);
    }
    private void stopRight(int playerID, int typeId){
        if(stateValues[116 + playerID] == 2&&105==stateValues[118 + playerID])return;
        clearQueuedCommands(playerID);
        // Type 16 queues command 16 ahead of 105. The history is cleared first so both commands
        // start fresh.
        if(typeId==16)pushCommand(playerID, 16, 2, false);
        pushCommand(playerID, 105, 2, false);
    }

    /**
     * Only out[0], out[2] and, when doSeg is set, out[3] and out[5] are written. Each value is the
     * negative overshoot, so x 2100 against maxX 2000 gives -100.
     */
    private void computeBoundaryPush(int playerID, int x, int y, int[] out) {
        boolean opp1 = stateValues[126 + playerID] > 0 && (stateValues[116 + playerID] == 2 || stateValues[116 + playerID] == 5);
        boolean opp2 = stateValues[126 + playerID] > 0 && (stateValues[116 + playerID] == 4 || stateValues[116 + playerID] == 6);
        boolean doSeg = (stateValues[36 + playerID] & 6) > 0;
        if (!doSeg && opp1) { doSeg = (readSignedBits((stateValues[118 + playerID] * 309), codes, 1441987, false) & 6) > 0; }
        if (!doSeg && opp2) { doSeg = (readSignedBits((stateValues[118 + playerID] * 309), codes, 1573095, false) & 6) > 0; }

        int anim = playerID == 0 ? playerAnimSlot : opponentAnimSlot;
        int ticksLeft = fighterAnimator.totalTicks[anim] - (fighterAnimator.elapsedFrames[anim]);
        int maxX = courtMaxX, minX = -courtMaxX, maxY = courtMaxZ, minY = -courtMaxZ, other = stateValues[78 + playerID];
        // In terrain mode 1, other picks the allowed band of the ring around the inner box: 1 is
        // the z<=0 side, 16 is the z>=0 side, 2 is the left side and any other value is the right
        // side.
        if (stateValues[26 + playerID] == 1) {
            if (other == 1){
                maxX = outerMaxX;
                minX = -outerMaxX;
                if (Math.abs(stateValues[40+playerID]) > innerMaxX)
                    maxY = 0;
                else
                    maxY = -innerMaxZ;
                minY = -outerMaxZ;
            } else if (other == 16){
                maxX = outerMaxX;
                minX = -outerMaxX;
                maxY = outerMaxZ;
                if (Math.abs(stateValues[40+playerID]) > innerMaxX)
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
        if (unclampedX[playerID]) { maxX = Integer.MAX_VALUE; minX = Integer.MIN_VALUE; }
        if (unclampedZ[playerID]) { maxY = Integer.MAX_VALUE; minY = Integer.MIN_VALUE; }
        int pushX = 0, pushY = 0;
        if (x > maxX) pushX = -(x - maxX);
        else if (x < minX) pushX = -(x - minX);
        if (y > maxY) pushY = -(y - maxY);
        else if (y < minY) pushY = -(y - minY);

        out[0] = pushX;
        out[2] = pushY;

        if (doSeg) {
            // The predicted next position is checked against a box inset by 300. For example,
            // nextX 1950 against 1700 with ticksLeft 5 gives -50.
            int nextX = baseX[playerID] + totalDx[playerID], nextY = baseZ[playerID] + totalDz[playerID];
            int segStartMaxX = courtMaxX - 300, segStartMinX = -courtMaxX + 300,
                    segStartMaxY = courtMaxZ - 300, segStartMinY = -courtMaxZ + 300;
            if (stateValues[26 + playerID] == 1) {
                if (other == 1){
                    segStartMaxX = outerMaxX-300;
                    segStartMinX = -outerMaxX+300;
                    if (Math.abs(stateValues[40+playerID]) <= innerMaxX)
                        segStartMaxY = -innerMaxZ-300;
                    else
                        segStartMaxY = 0;
                    segStartMinY = -outerMaxZ+300;
                } else if (other == 16){
                    segStartMaxX = outerMaxX-300;
                	segStartMinX = -outerMaxX+300;
                    segStartMaxY = outerMaxZ-300;
                    if (Math.abs(stateValues[40+playerID]) > innerMaxX)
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
            if (unclampedX[playerID]) { segStartMaxX = Integer.MAX_VALUE; segStartMinX = Integer.MIN_VALUE; }
            if (unclampedZ[playerID]) { segStartMaxY = Integer.MAX_VALUE; segStartMinY = Integer.MIN_VALUE; }

            pushX = 0; pushY = 0;
            // ticksLeft must be nonzero here whenever the predicted position overshoots.
            if (nextX > segStartMaxX) pushX = -(nextX - segStartMaxX) / ticksLeft;
            else if (nextX < segStartMinX) pushX = -(nextX - segStartMinX) / ticksLeft;
            if (nextY > segStartMaxY) pushY = -(nextY - segStartMaxY) / ticksLeft;
            else if (nextY < segStartMinY) pushY = -(nextY - segStartMinY) / ticksLeft;

            out[3] = pushX;
            out[5] = pushY;
        }
    }
    private void addStamina(int playerID) {
        int siRate = stateValues[24 + playerID] ;
        int result;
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
    private void decayKnockdownChance(int playerID) {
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
    private void decayStutterChance(int playerID) {
    	// This uses the same curve as decayKnockdownChance, but it is driven by stateValues[22]
    	// and drains stateValues[84].
    	int siRate = stateValues[22 + playerID] ;
        int result = (126 *siRate *siRate + 15400 * siRate + 54531500 ) / 10000000;
        result = stateValues[84 + playerID] - result;
        if (result < 0){
        	result = 0;
        }
        stateValues[84 + playerID] = result;
    }

    private boolean rollKnockdown(int player, int moveType)
    {
        int gain = readSignedBits(moveType * 309, codes, 327739, false);
        if (gain == 0)
        {
            return false;
        }
        // The accumulator only grows on a miss and is capped at 255. A hit resets it to 0. A zero
        // gain returns before touching it.
        int value = stateValues[player + 86] + gain;
        if (value > 255)
        {
            value = 255;
        }
        int chance = triggerChance(value);
        boolean triggered;
        if (randomBelow(1000000000) < chance)
        {
            stateValues[player + 86] = 0;
            triggered = true;
        }
        else
        {
            stateValues[player + 86] = value;
            triggered = false;
        }
        return triggered;
    }

    // The trigger chance for the accumulated value (a cubic curve)
    private static int triggerChance(int value)
    {
        // Worked example: value 10 gives 123000 - 2655000 + 27370400 - 13611500 = 11226900, about
        // 1.1% against random(1000000000).
        return value * 123 * value * value - value * 26550 * value + value * 2737040 - 13611500;
    }

    private int pickAnimation(int player)
    {
        int mode = stateValues[player + 124];
        int stance = stateValues[player + 116];
        int level = stateValues[player + 118];
        int flags = stateValues[player + 48];
        boolean boosted = stateValues[player + 28] > 0;
        if (mode == 2)
        {
            if (stance == 2)
            {
                int key = collides[player] ? 458838 : 458830;
                // The table value is shifted down by one, so a zero entry yields -1. When
                // mirrored, stances 2/4 and 5/6 swap keys.
                return readSignedBits(level * 309, codes, key, false) - 1;
            }
            if (stance == 5)
            {
                int key = collides[player] ? 393500 : 393493;
                return readSignedBits(level * 309, codes, key, false) - 1;
            }
            if (stance == 4)
            {
                int key = collides[player] ? 458830 : 458838;
                return readSignedBits(level * 309, codes, key, false) - 1;
            }
            if (stance == 6)
            {
                int key = collides[player] ? 393493 : 393500;
                return readSignedBits(level * 309, codes, key, false) - 1;
            }
        }
        int action = stateValues[player + 36];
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
                if (stateValues[player + 112] != 0)
                {
                    return 95;
                }
                return 56;
            }
            if (action == 8388608)
            {
                if (stateValues[player + 112] != 0)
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
            if (stateValues[player + 112] == 0)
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

    private void applyStatDelta(int amount, int player)
    {
        // A negative amount raises the gauge and also switches its display for the highlight
        // period that updateGauges times out. Result is clamped to 0..1000.
        if (amount < 0)
        {
            gaugeChangeTime[player] = GameLoader.curTime;
            barStatBase[player] = 22;
            backImages[player] = (Image) assets.resources[18];
            frontImages[player] = (Image) assets.resources[17];
            topBarDirty = true;
        }
        int value = stateValues[player + 22] - amount;
        if (value < 0)
        {
            value = 0;
        }
        else if (value > 1000)
        {
            value = 1000;
        }
        stateValues[player + 22] = value;
    }

    private void applyStatBoost(int amount, int player)
    {
        // Clamped to 0..255. The gauge display always switches to this value, even when the clamp
        // leaves it unchanged.
        int value = stateValues[player + 136] + amount;
        if (value < 0)
        {
            value = 0;
        }
        else if (value > 255)
        {
            value = 255;
        }
        stateValues[player + 136] = value;
        gaugeChangeTime[player] = GameLoader.curTime;
        barStatBase[player] = 136;
        backImages[player] = (Image) assets.resources[18];
        frontImages[player] = (Image) assets.resources[18];
        topBarDirty = true;
    }

    private void snapToOther(int player, int other)
    {
        // Y is kept if this player is more than 10 below the other. Otherwise it takes the other's
        // Y shifted by player - other. X and Z are always copied.
        int y = baseY2[player] + 10 < baseY2[other] ? baseY2[player] : baseY2[other] - other + player;
        setBase(player, baseX[other], y, baseZ[other]);
        stateValues[player + 94] = 0;
        stateValues[other + 94] = 0;
    }

    private void updateSprite(int player)
    {
        int x = baseX[player];
        int y = baseY2[player];
        int z = baseZ[player];
        int screenX = projectX(x, y, z);
        int screenY = projectY(y, z);
        // Projected coordinates are stored before the screen offset is added.
        stateValues[player + 102] = screenX;
        stateValues[player + 104] = screenY;
        Sprite target = player == 0 ? playerSprite : opponentSprite;
        target.setPosition(screenX + shakeX, screenY + shakeY);
        if (stateValues[player + 30] == 2)
        {
            target.transform = 2;
            return;
        }
        target.transform = 0;
    }

    private void updateGauges()
    {
        boolean blinkStep = false;
        if (gaugeBlinkTime > 0 && GameLoader.elapsedMillis() > 10 + gaugeBlinkTime)
        {
            blinkStep = true;
            gaugeBlinkTime = GameLoader.elapsedMillis();
        }
        for (int player = 0; player < 2; player++)
        {
            // Blinking only toggles on a blinkStep (gaugeBlinkTime set and 10 ms passed) while the
            // gauge is full (1000). Otherwise it is forced off.
            if (blinkStep && stateValues[player + 20] >= 1000)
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
                if ((stateValues[player + 36] & 0x78000) > 0)
                {
                    gaugeChangeTime[player] = Integer.MIN_VALUE;
                    barStatBase[player] = 136;
                    backImages[player] = (Image) assets.resources[18];
                    frontImages[player] = (Image) assets.resources[18];
                }
                else
                {
                    gaugeChangeTime[player] = Integer.MIN_VALUE;
                    barStatBase[player] = 20;
                    backImages[player] = (Image) assets.resources[18];
                    if (gaugeBlink[player])
                    {
                        frontImages[player] = (Image) assets.resources[18];
                    }
                    else
                    {
                        frontImages[player] = (Image) assets.resources[15];
                    }
                }
                topBarDirty = true;
            }
            else if (gaugeChangeTime[player] + 1000 < GameLoader.curTime)
            {
                recentDamage[player] = 0;
                topBarDirty = true;
            }
        }
        // Once stats[224] is 4000 ms old, the pending deltas in 98/99 are applied to gauges 20/21,
        // clamped to 0..1000, and cleared.
        if (stateValues[224] + 4000 < GameLoader.curTime)
        {
            stateValues[20] += stateValues[98];
            if (stateValues[20] > 1000)
            {
                stateValues[20] = 1000;
            }
            else if (stateValues[20] < 0)
            {
                stateValues[20] = 0;
            }
            startGaugeBlink(0);
            stateValues[98] = 0;
            stateValues[38] = 0;
            stateValues[21] += stateValues[99];
            if (stateValues[21] > 1000)
            {
                stateValues[21] = 1000;
            }
            else if (stateValues[21] < 0)
            {
                stateValues[21] = 0;
            }
            startGaugeBlink(1);
            stateValues[99] = 0;
            stateValues[39] = 0;
        }
    }

    /**
     * Runs once per pending request. It measures how far the animation's anchor points reach and
     * turns that into a world-space target plus the delta that updateMotion spreads over the
     * remaining ticks.
     */
    private void applyEasing(int player)
    {
        if (!motionPending[player])
        {
            return;
        }
        motionPending[player] = false;
        resetMotion(player);
        int anim = player == 0 ? playerAnimSlot : opponentAnimSlot;
        int x = baseX[player];
        int y = baseY2[player];
        int z = baseZ[player];
        boolean checkFront;
        boolean checkBack;
        if (collides[player])
        {
            checkFront = stateValues[player + 116] == 2 || stateValues[player + 116] == 5;
            checkBack = stateValues[player + 116] == 4 || stateValues[player + 116] == 6;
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
        int savedFrame = fighterAnimator.currentFrame[anim];
        int savedTimer = fighterAnimator.frameCounters[anim];
        // Walk all frames and take the largest anchor offset
        for (int frame = 0; frame < fighterAnimator.sequenceLengths[anim]; frame++)
        {
            fighterAnimator.seekFrame(frame, anim);
            if (checkFront)
            {
                fighterAnimator.getCellRegion(anim, 2, anchorPoint);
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
                fighterAnimator.getCellRegion(anim, 0, anchorPoint);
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
                fighterAnimator.getCellRegion(anim, 3, anchorPoint);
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
                fighterAnimator.getCellRegion(anim, 1, anchorPoint);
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
        fighterAnimator.seekFrame(savedFrame, anim);
        fighterAnimator.frameCounters[anim] = savedTimer;
        // Scale to a coordinate offset
        maxOffset[0] = maxOffset[0] * offsetScale / scaleDivisor;
        maxOffset[1] = maxOffset[1] * 700;
        maxOffset[2] = maxOffset[2] * offsetScale / scaleDivisor;
        // The X offset is flipped when the facing state is 2, the same state that makes
        // updateSprite mirror the sprite.
        maxOffset[0] *= stateValues[player + 30] == 2 ? -1 : 1;
        targetX[player] = x + maxOffset[0];
        targetY[player] = y + maxOffset[1];
        targetZ[player] = z + maxOffset[2];
        pendingDx[player] = targetX[player] - baseX[player];
        pendingDy[player] = targetY[player] - baseY2[player];
        pendingDz[player] = targetZ[player] - baseZ[player];
        totalDx[player] = pendingDx[player];
        totalDy[player] = pendingDy[player];
        totalDz[player] = pendingDz[player];
    }

    private void updateMotion(int player)
    {
        int anim = player == 0 ? playerAnimSlot : opponentAnimSlot;
        int remaining = fighterAnimator.totalTicks[anim] - fighterAnimator.elapsedFrames[anim];
        if (remaining == 0)
        {
            return;
        }
        // Each tick moves remaining/ticksLeft, so rounding leftovers land on the last tick and the
        // full delta is always covered. For example, 10 over 3 ticks gives steps 3, 3, 4. The zero
        // check avoids dividing by zero once the animation has reached its end tick.
        int stepX = pendingDx[player] / remaining;
        pendingDx[player] -= stepX;
        stateValues[player + 40] += stepX;
        int stepY = pendingDy[player] / remaining;
        pendingDy[player] -= stepY;
        stateValues[player + 100] += stepY;
        int stepZ = pendingDz[player] / remaining;
        pendingDz[player] -= stepZ;
        stateValues[player + 42] += stepZ;
    }

    private void resetMotion(int player)
    {
        pendingDx[player] = 0;
        pendingDy[player] = 0;
        pendingDz[player] = 0;
        totalDx[player] = 0;
        totalDy[player] = 0;
        totalDz[player] = 0;
        // The stats copies at +40/+100/+42 follow the coordinate arrays. setBase and this method
        // set them equal, while moveBase and applyOffset shift both by the same delta, so any gap
        // between them is kept.
        stateValues[player + 40] = baseX[player];
        stateValues[player + 100] = baseY2[player];
        stateValues[player + 42] = baseZ[player];
    }

    private void setBase(int player, int x, int y, int z)
    {
        baseX[player] = x;
        stateValues[player + 40] = x;
        baseY2[player] = y;
        stateValues[player + 100] = y;
        baseZ[player] = z;
        stateValues[player + 42] = z;
    }

    private void moveBase(int player, int x, int y, int z)
    {
        int dx = x - baseX[player];
        int dy = y - baseY2[player];
        int dz = z - baseZ[player];
        stateValues[player + 40] += dx;
        baseX[player] = x;
        stateValues[player + 100] += dy;
        baseY2[player] = y;
        stateValues[player + 42] += dz;
        baseZ[player] = z;
    }

    private void applyOffset(int player, int dx, int dy, int dz)
    {
        stateValues[player + 40] += dx;
        baseX[player] += dx;
        stateValues[player + 100] += dy;
        baseY2[player] += dy;
        stateValues[player + 42] += dz;
        baseZ[player] += dz;
    }

    private void resetMatch() {
        clearPendingState();
        busy2 = false;

        // In autoPlay matchType is forced to 0, so the data below is always read from the first
        // match type record.
        if (autoPlay) {
            matchType = 0;
        }

        knockoutWinner = -1;
        knockoutStart = 2147453647;
        activeIndex = -1;
        attackValue = 0;
        auxCz = 0;
        attackLimit = 0;
        attackStep = 0;
        attackEnd = 0;
        attackStart = 0;
        attackRounds = 0;
        bonusActive = false;
        playerWon = false;

        playerName = getShortName(playerWrestler);

        // default player name for the current language when none is stored
        if (autoPlay && playerName[0] == 0) {
            // This fills only when the first stored byte is 0, so a stored name is kept. Languages
            // write different byte counts, up to 9, over the start of the buffer and leave later
            // bytes as they were. Any other languageIndex leaves the buffer untouched.
            if (languageIndex == 0) {
                playerName[0] = 80;
                playerName[1] = 76;
                playerName[2] = 65;
                playerName[3] = 89;
                playerName[4] = 69;
                playerName[5] = 82;
            } else if (languageIndex == 1) {
                playerName[0] = 74;
                playerName[1] = 79;
                playerName[2] = 85;
                playerName[3] = 69;
                playerName[4] = 85;
                playerName[5] = 82;
            } else if (languageIndex == 2) {
                playerName[0] = 71;
                playerName[1] = 73;
                playerName[2] = 79;
                playerName[3] = 67;
                playerName[4] = 65;
                playerName[5] = 84;
                playerName[6] = 79;
                playerName[7] = 82;
                playerName[8] = 69;
            } else if (languageIndex == 3) {
                playerName[0] = 83;
                playerName[1] = 80;
                playerName[2] = 73;
                playerName[3] = 69;
                playerName[4] = 76;
                playerName[5] = 69;
                playerName[6] = 82;
            } else if (languageIndex == 4) {
                playerName[0] = 74;
                playerName[1] = 85;
                playerName[2] = 71;
                playerName[3] = 65;
                playerName[4] = 68;
                playerName[5] = 79;
                playerName[6] = 82;
            }
        }

        // stateValues keeps per-side pairs: even indices hold the player's values, odd indices
        // hold the rival's.
        stateValues[0] = getTechnique(playerWrestler);
        stateValues[2] = getSpeed(playerWrestler);
        stateValues[4] = getStamina(playerWrestler);
        stateValues[6] = getCharisma(playerWrestler);
        stateValues[8] = getDefense(playerWrestler);
        stateValues[10] = getPower(playerWrestler);
        stateValues[12] = getToughness(playerWrestler);
        stateValues[16] = getStyle(playerWrestler);
        stateValues[18] = getLevel(playerWrestler);

        opponentName = getShortName(opponentWrestler);

        // Rival stats are scaled by whatever stateValues[227] holds at this point. It is set to
        // cpuLevel only further down.
        stateValues[1] = scaleValue(getTechnique(opponentWrestler), stateValues[227]);
        stateValues[3] = scaleValue(getSpeed(opponentWrestler), stateValues[227]);
        stateValues[5] = scaleValue(getStamina(opponentWrestler), stateValues[227]);
        stateValues[7] = scaleValue(getCharisma(opponentWrestler), stateValues[227]);
        stateValues[9] = scaleValue(getDefense(opponentWrestler), stateValues[227]);
        stateValues[11] = scaleValue(getPower(opponentWrestler), stateValues[227]);
        stateValues[13] = scaleValue(getToughness(opponentWrestler), stateValues[227]);
        stateValues[17] = getStyle(opponentWrestler);
        stateValues[19] = getLevel(opponentWrestler);

        hasWaypoint[0] = false;
        hasWaypoint[1] = false;
        stateValues[14] = initialGauge(0);
        stateValues[15] = initialGauge(0);
        stateValues[20] = 200;
        stateValues[21] = 200;
        stateValues[22] = 1000;
        stateValues[23] = 1000;
        stateValues[24] = 1000;
        stateValues[25] = 1000;
        stateValues[26] = 2;
        stateValues[27] = 2;
        stateValues[28] = 0;
        stateValues[29] = 0;
        stateValues[30] = 1;
        stateValues[31] = 2;

        applyContact(0, stateValues[30]);
        applyContact(1, stateValues[31]);
        stateValues[36] = 1;
        stateValues[37] = 1;
        stateValues[38] = 0;
        stateValues[39] = 0;
        // The two sides start mirrored about 0.
        setBase(0, -625, 0, 0);
        setBase(1, 625, 0, 0);
        stateValues[101] = stateValues[100] = 0;
        stateValues[44] = 0;
        stateValues[45] = 0;
        stateValues[46] = 0;
        stateValues[47] = 0;
        stateValues[48] = 0;
        stateValues[49] = 0;
        stateValues[50] = 0;
        stateValues[51] = 0;
        stateValues[52] = -1;
        stateValues[53] = -1;
        stateValues[54] = 1;
        stateValues[55] = 1;
        stateValues[56] = 0;
        stateValues[57] = 0;
        stateValues[58] = 0;
        stateValues[59] = 0;
        stateValues[62] = -1;
        stateValues[63] = -1;
        stateValues[64] = GameLoader.curTime;
        stateValues[65] = GameLoader.curTime;
        stateValues[66] = 2147463647;
        stateValues[67] = 2147463647;
        stateValues[68] = 0;
        stateValues[69] = 0;
        stateValues[70] = 0;
        stateValues[71] = 0;
        stateValues[74] = 0;
        stateValues[75] = 0;
        stateValues[76] = 0;
        stateValues[77] = 0;
        stateValues[78] = 4;
        stateValues[79] = 4;
        // Both sides average two temp entries picked by fields read from the mode's record at
        // stride 12. The + 1 on the next line moves each pick to the rival's odd slot.
        stateValues[80] = (stateValues[readUnsignedBits(12 * stateValues[16], bounds, 262144)] + stateValues[readUnsignedBits(12 * stateValues[16], bounds, 524292)]) / 2;
        stateValues[81] = (stateValues[readUnsignedBits(12 * stateValues[17], bounds, 262144) + 1] + stateValues[readUnsignedBits(12 * stateValues[17], bounds, 524292) + 1]) / 2;
        stateValues[82] = -1;
        stateValues[83] = -1;
        stateValues[84] = 0;
        stateValues[85] = 0;
        stateValues[86] = 0;
        stateValues[87] = 0;
        stateValues[88] = 0;
        stateValues[89] = 0;
        stateValues[90] = Integer.MIN_VALUE;
        stateValues[91] = Integer.MIN_VALUE;
        stateValues[94] = 0;
        stateValues[95] = 0;
        stateValues[96] = 0;
        stateValues[97] = 0;
        stateValues[98] = 0;
        stateValues[99] = 0;
        stateValues[106] = 0;
        stateValues[107] = 0;
        stateValues[108] = 0;
        stateValues[109] = 0;
        stateValues[110] = 0;
        stateValues[111] = 0;
        stateValues[112] = 0;
        stateValues[113] = 0;
        stateValues[114] = -1;
        stateValues[115] = -1;
        stateValues[116] = 0;
        stateValues[117] = 0;
        stateValues[118] = -1;
        stateValues[119] = -1;
        stateValues[120] = 0;
        stateValues[121] = 20;
        stateValues[122] = 0;
        stateValues[123] = 5;
        stateValues[126] = 0;
        stateValues[127] = 0;
        stateValues[128] = 0;
        stateValues[129] = 0;
        stateValues[130] = 0;
        stateValues[131] = 0;
        stateValues[132] = 0;
        stateValues[133] = 0;
        stateValues[134] = 0;
        stateValues[135] = 0;
        stateValues[136] = 0;
        stateValues[137] = 0;
        stateValues[138] = -1;
        stateValues[139] = -1;
        stateValues[140] = -1;
        stateValues[141] = -1;
        stateValues[142] = Integer.MIN_VALUE;
        stateValues[143] = Integer.MIN_VALUE;
        stateValues[144] = Integer.MIN_VALUE;
        stateValues[145] = Integer.MIN_VALUE;
        stateValues[146] = -1;
        stateValues[147] = -1;
        stateValues[148] = 0;
        stateValues[149] = 0;
        stateValues[150] = 0;
        stateValues[151] = 0;
        stateValues[152] = -1;
        stateValues[153] = -1;
        stateValues[154] = -1;
        stateValues[155] = -1;
        stateValues[156] = -1;
        stateValues[157] = -1;
        stateValues[158] = 0;
        stateValues[159] = 0;
        stateValues[160] = 0;
        stateValues[161] = 0;
        stateValues[162] = Integer.MAX_VALUE;
        stateValues[163] = Integer.MAX_VALUE;

        // matchType selects a record at stride 56 in matchTypeRecords; every read below uses this
        // offset.
        int boardBase = matchType * 56;

        stateValues[211] = matchType;
        stateValues[212] = readUnsignedBits(boardBase, matchTypeRecords, 65551) > 0 ? 1 : 0;
        stateValues[213] = readUnsignedBits(boardBase, matchTypeRecords, 65552) > 0 ? 1 : 0;
        stateValues[214] = -1;
        stateValues[215] = readUnsignedBits(boardBase, matchTypeRecords, 131075);
        stateValues[216] = readUnsignedBits(boardBase, matchTypeRecords, 131080);
        stateValues[217] = readUnsignedBits(boardBase, matchTypeRecords, 131083);
        stateValues[218] = readUnsignedBits(boardBase, matchTypeRecords, 131085);
        int timeLimitMinutes = readUnsignedBits(boardBase, matchTypeRecords, 262161);
        timedMatch = timeLimitMinutes > 0;
        // A stored limit in minutes becomes milliseconds, so 3 gives 180000. A value of 0 means no
        // limit, shown as Integer.MAX_VALUE.
        matchTimeLimit = timedMatch ? timeLimitMinutes * 60000 : Integer.MAX_VALUE;
        stateValues[219] = matchTimeLimit;
        stateValues[224] = GameLoader.curTime;
        stateValues[225] = 0;
        stateValues[228] = 0;
        stateValues[229] = autoPlay ? 1 : 0;
        stateValues[230] = -1;
        stateValues[231] = -1;

        knockoutRule = readUnsignedBits(boardBase, matchTypeRecords, 65546) > 0;
        knockoutWinner = -1;
        maxBarSegments = readUnsignedBits(boardBase, matchTypeRecords, 196608) + readUnsignedBits(boardBase, matchTypeRecords, 196613);
        // At most 5 list entries are used, whatever the two fields add up to.
        maxBarSegments = maxBarSegments > 5 ? 5 : maxBarSegments;

        pinCounts[0] = 0;
        pinCounts[1] = 0;
        bombCounts[0] = 0;
        bombCounts[1] = 0;

        if (timedMatch) {
            clockStartTime = GameLoader.elapsedMillis();
            bottomBarDirty = true;
            // A timed match shifts the zone bar down by the timer bar's height; paintZone adds
            // bottomBarHeight only when timedMatch is set. The timer bar is image 14, which phase 6
            // keeps in timerBarImage; enterMode(9) calls this before phase 6 has loaded it.
            bottomBarHeight = ((Image) assets.getResource(14)).getHeight();

            // time limit as "mm:ss" text
            int sec = stateValues[219] / 1000;
            int secondUnits = sec % 10;
            sec -= secondUnits;
            int secondTens = sec % 60 / 10;
            int totalMinutes = (sec - secondTens * 10) / 60;
            int minuteUnits = totalMinutes % 10;
            int minuteTens = (totalMinutes - minuteUnits) / 10;

            clockText[0] = (byte) (minuteTens > 0 ? 48 + minuteTens : 32);
            clockText[1] = (byte) (48 + minuteUnits);
            clockText[2] = 58;
            clockText[3] = (byte) (48 + secondTens);
            clockText[4] = (byte) (48 + secondUnits);
        } else {
            bottomBarHeight = 0;
            bottomBarDirty = false;
            clockStartTime = GameLoader.curTime;
            // Untimed matches show fixed text in the same five-byte layout.
            clockText[0] = 57;
            clockText[1] = 57;
            clockText[2] = 58;
            clockText[3] = 57;
            clockText[4] = 57;
        }

        stateValues[227] = cpuLevel;
        hasWaypoint[0] = false;
        hasWaypoint[1] = false;
        applyContact(0, 1);
        applyContact(1, 2);
        collides[0] = false;
        collides[1] = false;
        clearZone(0);
        clearZone(1);
        updateRelation(0, 1);
        updateRelation(1, 0);
        slotSequences[playerAnimSlot] = 31;
        slotSequences[opponentAnimSlot] = 31;

        for (int i = 0; i < 2; i++) {
            gaugeChangeTime[i] = Integer.MIN_VALUE;
            barStatBase[i] = 20;
            backImages[i] = (Image) assets.resources[18];
            frontImages[i] = (Image) assets.resources[15];
            stateValues[i + 142] = Integer.MIN_VALUE;
            stateValues[i + 148] = 0;
            recentDamage[i] = 0;
        }

        resetMotion(0);
        resetMotion(1);
        clearQueuedCommands(0);
        clearQueuedCommands(1);
        buildIndexTables();
        setControlMode(0, false);
        fadeOwner = -1;
    }

    private void setupHitZone(int moveType, int player, int lengthOverride) {
        // A zone already running is left as it is; it is not restarted.
        if (zoneActive[player]) {
            return;
        }

        // lengthOverride > 0 overrides both the bar length and the lead time from codes; both are
        // then scaled by frameAverage, so with the default frameAverage of 125, lengthOverride = 4
        // gives len = wait = 500.
        int len = (lengthOverride > 0 ? lengthOverride : readSignedBits(moveType * 309, codes, 262251, false)) * frameAverage;
        int wait = (lengthOverride > 0 ? lengthOverride : readSignedBits(moveType * 309, codes, 262247, false)) * frameAverage;
        int now = GameLoader.curTime;

        stateValues[player + 130] = 0;
        stateValues[player + 134] = 0;
        windowEndTime[player] = now + wait;
        zoneStartTime[player] = windowEndTime[player] - len;

        int stamina = stateValues[player + 22];
        // The fraction of len that lies between windowStartTime and windowEndTime comes from a
        // quadratic in stamina, truncated to whole percent first. For stamina = 1000 the
        // polynomial is 905184000, divided by 10000000 that gives 90, so t = len * 90 / 100.
        int t = len * ((stamina * -709 * stamina + stamina * 1333333 + 280851000) / 10000000) / 100;

        // With len = wait = 500 and t = 450, the timeline is start at now, window from now + 50 to
        // now + 500, and end at now + 550.
        windowStartTime[player] = windowEndTime[player] - t;
        zoneEndTime[player] = windowStartTime[player] + len;
        // The divisor is 2 * len - t, which is positive only while len > 0 and t < 2 * len.
        // Otherwise the division throws ArithmeticException.
        windowStartPx[player] = (windowStartTime[player] - zoneStartTime[player]) * maxBarWidth / (zoneEndTime[player] - zoneStartTime[player]);
        int hitTime = (windowEndTime[player] - zoneStartTime[player]) * maxBarWidth / (zoneEndTime[player] - zoneStartTime[player]);
        windowWidthPx[player] = hitTime - windowStartPx[player];
        // rangeCenter is the time at the middle of the bar.
        rangeCenter[player] = zoneStartTime[player] + ((zoneEndTime[player] - zoneStartTime[player]) >>> 1);
        zoneActive[player] = true;
        needleStopped[player] = false;
        stateValues[player + 130] = 0;
    }

    /**
     * Cancels a side's zone and clears zoneActive so a new one can be set up. needleOffset and
     * barStarted keep their values.
     */
    private void clearZone(int player) {
        stateValues[player + 130] = 0;
        stateValues[player + 134] = 0;

        windowEndTime[player] = 0;
        zoneStartTime[player] = 0;
        windowStartTime[player] = 0;
        zoneEndTime[player] = 0;
        windowStartPx[player] = 0;
        windowWidthPx[player] = 0;
        rangeCenter[player] = 0;
        zoneActive[player] = false;
        needleStopped[player] = false;
    }

    private void initZoneFromStats(int player) {
        // In this mode side 0 never auto-responds, but side 1 still does because controlMode 0 is
        // not 2.
        if (autoPlay) {
            controlMode = 0;
        }

        int now = GameLoader.curTime;
        int stamina = stateValues[player + 22];
        // The bar duration comes from a quadratic in stamina. For stamina = 1000 this gives 894, so
        // the window runs from now + 223 to now + 670, with the middle at now + 447.
        int duration = (stamina * -435 * stamina + stamina * 830025 + 499763000) / 1000000;

        stateValues[player + 134] = 0;
        stateValues[player + 130] = 0;
        zoneStartTime[player] = now; // start
        zoneEndTime[player] = now + duration; // end
        windowStartTime[player] = now + duration / 4; // min
        windowEndTime[player] = now + duration * 3 / 4; // max
        // The hit window is the middle half of the bar. It starts at the quarter pixel and is half
        // the bar wide.
        windowWidthPx[player] = maxBarWidth >>> 1;
        windowStartPx[player] = maxBarWidth >>> 2;
        needleOffset[player] = maxBarWidth - 1;
        rangeCenter[player] = now + (duration >>> 1); //mid
        zoneActive[player] = true;
        needleStopped[player] = false;
        if (player == 0 && controlMode == 1) {
            autoRespond(0);
            return;
        }
        if (player == 1 && controlMode != 2) {
            autoRespond(1);
        }
    }

    private void initZoneFromSize(int player) {
        int now = GameLoader.curTime;

        int stamina = stateValues[player + 22];
        int offsetMax = stateValues[player + 24];

        int duration = (stamina * -435 * stamina + stamina * 830025 + 499763000) / 1000000;

        // The polynomial is divided by 1000000 before it is scaled by duration / 50, so
        // windowWidth moves in steps of duration / 50. For offsetMax 1000 the polynomial is 16,
        // and with duration = 894 that gives windowWidth = 286.
        int windowWidth = (offsetMax * -48 * offsetMax + offsetMax * 44120 + 20023200) / 1000000 * duration / 50;

        stateValues[player + 134] = 0;
        stateValues[player + 130] = 0;

        zoneStartTime[player] = now; // start
        zoneEndTime[player] = now + duration; // end

        int center = (duration >>> 1);

        // The window has width windowWidth and is centred on the bar's midpoint. With duration =
        // 894 and windowWidth = 286 it runs from now + 304 to now + 590.
        windowStartTime[player] = now + center - (windowWidth >>> 1);
        windowEndTime[player] = now + center + (windowWidth >>> 1);

        windowStartPx[player] = ((center - (windowWidth >>> 1)) * maxBarWidth) / duration; // where the hit window starts

        windowWidthPx[player] = windowWidth * maxBarWidth / duration;
        rangeCenter[player] = now + center;
        zoneActive[player] = true;
        needleStopped[player] = false;

        // Auto moves happen only outside autoPlay. Side 0 needs controlMode 1, and side 1
        // needs any mode but 2.
        if (!autoPlay) {
            if (player == 0 && controlMode == 1) {
                autoPressSizeZone(player);
                return;
            } else if (player == 1 && controlMode != 2) {
                autoPressSizeZone(player);
            }
        }
    }

    private void updateZones() {
        if (zoneActive[0]) {
            // The tick that starts the bar skips the window check because of the else.
            if (!barStarted[0] && GameLoader.curTime >= zoneStartTime[0]) {
                barStarted[0] = true;
            } else if (GameLoader.curTime > windowEndTime[0]) {
                if (stateValues[134] == 0) {
                    // >>> binds looser than -, so this is half the bar's span; 894 gives 447.
                    // stateValues[134] is then set so this runs once per zone.
                    stateValues[132] = zoneEndTime[0] - zoneStartTime[0] >>> 1;
                }
                stateValues[134] = 1;
            }
            if (GameLoader.curTime > zoneEndTime[0]) {
                // stateValues[134] still 0 here means the window check never ran. stateValues[132]
                // then gets
                // Integer.MAX_VALUE and the needle is parked on the last pixel.
                if (stateValues[134] == 0) {
                    stateValues[132] = Integer.MAX_VALUE;
                    needleOffset[0] = maxBarWidth - 1;
                }
                zoneActive[0] = false;
                barStarted[0] = false;
            }
        }
        if (zoneActive[1]) {
            if (!barStarted[1] && GameLoader.curTime >= zoneStartTime[1]) {
                barStarted[1] = true;
            } else if (GameLoader.curTime > windowEndTime[1]) {
                if (stateValues[135] == 0) {
                    stateValues[133] = zoneEndTime[1] - zoneStartTime[1] >>> 1;
                }
                stateValues[135] = 1;
            }
            if (GameLoader.curTime > zoneEndTime[1]) {
                if (stateValues[135] == 0) {
                    stateValues[133] = Integer.MAX_VALUE;
                    needleOffset[1] = maxBarWidth - 1;
                }
                zoneActive[1] = false;
                barStarted[1] = false;
            }
        }
    }

    private void paintZone(Graphics g, int side) {
        // The full bar is drawn only when a bit of 0x78000 is set in the side's state.
        if ((stateValues[side + 36] & 0x78000) > 0) {
            int barTop = topBarHeight;

            if (timedMatch) barTop += bottomBarHeight;

            g.setColor(0x444B58);
            g.drawRect(barLeftX[side], barTop + 2, maxBarWidth, barHeight);
            g.setColor(0x000000);
            g.drawRect(barLeftX[side] + 1, barTop + 3, maxBarWidth - 2, barHeight - 2);
            g.setColor(0x90D3FE);
            int lineEndX = barLeftX[side] + 2 + maxBarWidth - 4;
            g.drawLine(barLeftX[side] + 2, barTop + 4, lineEndX, barTop + 4);
            g.setColor(0xA8FFFE);
            g.drawLine(barLeftX[side] + 2, barTop + 5, lineEndX, barTop + 5);
            g.setColor(0x5E88F6);
            g.drawLine(barLeftX[side] + 2, barTop + 6, lineEndX, barTop + 6);
            g.setColor(0x3D4F82);
            g.drawLine(barLeftX[side] + 2, barTop + 7, lineEndX, barTop + 7);
            g.drawImage((Image) assets.resources[58], barLeftX[side] + (maxBarWidth / 2), barTop + 4, Graphics.HCENTER | Graphics.TOP);

            if (GameLoader.curTime > zoneStartTime[side] && GameLoader.curTime < zoneEndTime[side]) {
                // Once needleStopped is set, the needle stays at needleOffset.
                if (!needleStopped[side]) {
                    // The needle moves linearly through the bar: start 1000, end 1894, now 1447
                    // and width 100 give x = 50.
                    int xTime = ((GameLoader.curTime - zoneStartTime[side]) * maxBarWidth) / (zoneEndTime[side] - zoneStartTime[side]);
                    g.drawImage((Image) assets.resources[44], barLeftX[side] + xTime, barTop + 2, Graphics.HCENTER | Graphics.TOP);
                } else {
                    g.drawImage((Image) assets.resources[44], barLeftX[side] + needleOffset[side], barTop + 2, Graphics.HCENTER | Graphics.TOP);
                }
            } else {
                g.drawImage((Image) assets.resources[44], barLeftX[side] + needleOffset[side], barTop + 2, Graphics.HCENTER | Graphics.TOP);
            }
        } else if (side == 0 && barStarted[side] && GameLoader.curTime > windowStartTime[side] && GameLoader.curTime < windowEndTime[side]) {
            int lineHeight = font.getFrameHeight(83);
            int i = barLeftX[side] + (maxBarWidth >> 1);
            int textLine;

            if ((stateValues[side + 36] & 0x600000) > 0) {
                textLine = 313;
            } else {
                textLine = 312;
            }

            int descr = 315;

            if (GameLoader.mode == 1) {
                descr = 316;
            }

            drawTextEntry(g, font, descr, i, topBarHeight + bottomBarHeight + 2, Graphics.HCENTER | Graphics.TOP);
            drawWrappedText(g, font, readLine(textLine), i, topBarHeight + bottomBarHeight + lineHeight + 2 + 3, assets.screenWidth, assets.screenHeight, 0, Graphics.HCENTER | Graphics.TOP);
        } else if (side == 0 && activeIndex == -1 && !autoPlay && stateValues[side + 36] == 1 && stateValues[side + 56] > 0
                || stateValues[side + 58] == 1) {
            int lineHeight = font.getFrameHeight(83);
            int i = barLeftX[side] + (maxBarWidth >> 1);

            drawTextEntry(g, font, 317, i, topBarHeight + bottomBarHeight + 2, Graphics.HCENTER | Graphics.TOP);
            drawTextEntry(g, font, 314, i, topBarHeight + bottomBarHeight + lineHeight + 2 + 3, Graphics.HCENTER | Graphics.TOP);
        }
    }

    public final Sprite pickPanel(int cellIndex, int lane) {
        Sprite panel = null;
        int player = 1;
        // Index 0 when lane is playerAnimSlot; any other lane uses index 1.
        if (lane == playerAnimSlot) {
            player = 0;
        }

        // A panel is returned only when collides[player] is not set and either
        // stateValues[player + 124] is 2 or none of the 0xd50000 bits are set. Otherwise the
        // result is null.
        if (!collides[player] && (stateValues[player + 124] == 2 || (stateValues[player + 36] & 0xd50000) <= 0)) {
            // cellIndex 0 and 2 map the same way, and 1 and 3 use the swapped mapping. Any other cellIndex
            // leaves panel null but still applies the offset below.
            if (cellIndex == 2) {
                if (lane == playerAnimSlot) {
                    panel = playerSprite;
                } else {
                    panel = opponentSprite;
                }
            } else if (cellIndex == 0) {
                if (lane == playerAnimSlot) {
                    panel = playerSprite;
                } else {
                    panel = opponentSprite;
                }
            } else if (cellIndex == 3) {
                if (lane == playerAnimSlot) {
                    panel = opponentSprite;
                } else {
                    panel = playerSprite;
                }
            } else if (cellIndex == 1) {
                if (lane == playerAnimSlot) {
                    panel = opponentSprite;
                } else {
                    panel = playerSprite;
                }
            }

            // On the first call in state 1, the cell count of this player's animator slot is cached
            // and the state moves to 2.
            if (approachState[player] == 1) {
                approachState[player] = 2;
                int anim = player == 0 ? playerAnimSlot : opponentAnimSlot;
                approachTicks[player] = fighterAnimator.totalTicks[anim];
            }

            if (approachState[player] == 2) {
                // The averages divide by the cached count; a count of 0 throws
                // ArithmeticException.
                applyOffset(player, approachDx[player] / approachTicks[player], 0, approachDz[player] / approachTicks[player]);
            }

            return panel;
        }

        return null;
    }

    private boolean isAnimationDone(int player) {
        // Player 0 checks playerAnimSlot; any other value checks opponentAnimSlot.
        if (player == 0) {
            return fighterAnimator.isSequenceFinished(playerAnimSlot);
        }
        return fighterAnimator.isSequenceFinished(opponentAnimSlot);
    }

    /**
     * barLeftX and barTopY are static, so the new bar layout (imageX - 82, imageX + 9,
     * spacing 12 instead of 14) applies to every instance.
     */
    private void prepareLoad() {
        assets.unloadResource(13);
        assets.unloadResource(14);
        assets.unloadResource(44);
        assets.unloadResource(16);
        assets.unloadResource(15);
        assets.unloadResource(17);
        assets.unloadResource(18);
        barLeftX[0] = assets.imageX - 82;
        barLeftX[1] = assets.imageX + 9;
        barTopY = 12;
        barBackground = null;
        timerBarImage = null;
        level = null;
        playerSprite = null;
        opponentSprite = null;
        spriteDecoder.reset();
        arenaSprite = null;
        // Runs after every reference is dropped, so the unloaded images can be reclaimed.
        System.gc();
    }

    /**
     * Each side locks only once. A repeat call still refreshes and rewrites stateValues[212]
     * before returning.
     */
    private void switchSide(int side) {
        soundPlayer.stopAll();
        stateValues[212] = readSignedBits(matchType * 56, matchTypeRecords, 65551, false) > 0 ? 1 : 0;
        if (side == 0) {
            if (leftLocked) {
                return;
            }

            leftLocked = true;
            playerAnimSlot = 0;
            opponentAnimSlot = 1;
            setBase(1, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
        } else if (side == 1) {
            if (rightLocked) {
                return;
            }

            rightLocked = true;
            playerAnimSlot = 1;
            opponentAnimSlot = 0;
            // The other side's base is parked at Integer.MAX_VALUE before this side's base is
            // zeroed below.
            setBase(0, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
        }

        setBase(side, 0, 0, 0);
        setTargetHeading(side, 0);
    }

    private void updateMatch() {
        // This is a moving average weighting each new frame at 1/10. For example, average 125 with
        // a 225 ms frame gives (1125 + 225) / 10 = 135.
        frameAverage = (frameAverage * 9 + (GameLoader.curTime - GameLoader.prevTime)) / 10;
        if (startCountdown > 0) {
            // While startCountdown is above zero it counts down once per wall-clock second and the
            // rest of the match logic is frozen by the return below.
            if (System.currentTimeMillis() - lastTick > 1000L) {
                --startCountdown;
                lastTick = System.currentTimeMillis();
                if (soundPlayer.active && soundPlayer.isPlaying() && startCountdown < 4) {
                    soundPlayer.stopAll();
                }
            }

            // When the countdown ends on a highlighted match, the round clock restarts from now.
            if (startCountdown == 0 && timedMatch) {
                clockStartTime = GameLoader.curTime;
                clockShownMillis = 0;
            }

            return;
        }

        if (!GameLoader.slotsEnabled) {
            GameLoader.resetSlots(true);
            GameCanvas.lastBitmask = 0;

        } else if (knockoutWinner != -1) {
            // This advances one step per second after knockoutStart. Step 1 runs the rules once, steps 2 to
            // 9 call setControlMode, step 10 does nothing, and step 11 starts the next round.
            if (knockoutStart + (knockoutCount + 1) * 1000 < GameLoader.curTime) {
                ++knockoutCount;
                if (knockoutCount == 1) {
                    // Maps side 0 to 1 and 1 to 0.
                    int otherSide = (knockoutWinner + 1) % 2;
                    this.processRules(this.knockoutWinner, otherSide, 89);
                }

                if (knockoutCount < 10) {
                    this.setControlMode(2, controlsP2);
                } else if (knockoutCount == 11) {
                    if (knockoutWinner == 0) {
                        ++attackRounds;
                        playerWon = true;
                        scoreLead = stateValues[25] - stateValues[24];
                        // The lead is clamped at zero.
                        scoreLead = scoreLead < 0 ? 0 : scoreLead;
                    } else {
                        attackRounds = 0;
                        playerWon = false;
                        scoreLead = 0;
                        bonusActive = false;
                    }

                    this.sideRules[knockoutWinner] = readUnsignedBits(stateValues[211] * 56, matchTypeRecords, 589853) - 1;
                    sideRules[(knockoutWinner + 1) % 2] = readUnsignedBits(stateValues[211] * 56, matchTypeRecords, 589862) - 1;

                    endMatch(this.knockoutWinner);
                }
            }
        } else if (stateValues[214] > -1 && stateValues[213] == 1) {
            // stateValues[214] advances once every 3 s, and reaching 11 starts a neutral round
            // with -1.
            if (countOutStepTime + 3000 < GameLoader.curTime) {
                countOutStepTime = GameLoader.curTime;
                ++stateValues[214];
                if (stateValues[214] == 11) {
                    this.sideRules[0] = readUnsignedBits(stateValues[211] * 56, matchTypeRecords, 589853) - 1;
                    this.sideRules[1] = readUnsignedBits(stateValues[211] * 56, matchTypeRecords, 589862) - 1;
                    this.endMatch(-1);
                }
            }
        }
        applyEasing(0);
        applyEasing(1);

        if (timedMatch) {
            int elapsed;
            // When time runs out, the side with the larger bar plus bomb total gets the 589853
            // entry and the other gets 589862. A tie gives both sides 589871 and starts round -2.
            if ((elapsed = GameLoader.curTime - clockStartTime) > matchTimeLimit) {
                int leftTotal = pinCounts[0] + bombCounts[0];
                int rightTotal = pinCounts[1] + bombCounts[1];
                int boardBase = matchType * 56;
                if (leftTotal > rightTotal) {
                    sideRules[0] = readUnsignedBits(boardBase, matchTypeRecords, 589853) - 1;
                    sideRules[1] = readUnsignedBits(boardBase, matchTypeRecords, 589862) - 1;
                    endMatch(0);
                } else if (rightTotal > leftTotal) {
                    sideRules[1] = readUnsignedBits(boardBase, matchTypeRecords, 589853) - 1;
                    sideRules[0] = readUnsignedBits(boardBase, matchTypeRecords, 589862) - 1;
                    endMatch(1);
                } else {
                    sideRules[0] = readUnsignedBits(boardBase, matchTypeRecords, 589871) - 1;
                    sideRules[1] = readUnsignedBits(boardBase, matchTypeRecords, 589871) - 1;
                    endMatch(-2);
                }

                clockStartTime = GameLoader.curTime;
            } else {
                // Holds the remaining milliseconds that the clock text below is built from.
                stateValues[219] = matchTimeLimit - elapsed;
            }

            // The clock text is rebuilt at most once per second.
            if (clockStartTime + clockShownMillis + 1000 < GameLoader.curTime) {
                clockShownMillis += 1000;
                bottomBarDirty = true;
                // Format the remaining time as "m:ss" (leading minute digit blank when zero)
                int remaining = stateValues[219];
                int totalSeconds = remaining / 1000;
                int secondUnits = totalSeconds % 10;
                int withoutUnits = totalSeconds - secondUnits;
                int secondTens = withoutUnits % 60 / 10;
                int totalMinutes = (withoutUnits - secondTens * 10) / 60;
                int minuteUnits = totalMinutes % 10;
                int minuteTens = (totalMinutes - minuteUnits) / 10;
                clockText[0] = (byte) (minuteTens > 0 ? minuteTens + 48 : 32);
                clockText[1] = (byte) (minuteUnits + 48);
                clockText[2] = 58;
                clockText[3] = (byte) (secondTens + 48);
                clockText[4] = (byte) (secondUnits + 48);
            }
        }

        this.updateSequence();

        for (int side = 0; side < 2; ++side) {
            // stateValues[148+side] is 1 for 5000 ms after the time stored in [142+side], and 0
            // otherwise.
            if (stateValues[side + 142] + 5000 < GameLoader.curTime) {
                stateValues[side + 148] = 0;
            } else {
                stateValues[side + 148] = 1;
            }
        }

        // Stamina rises and the knockdown and stutter chances decay for both sides once every 5 s.
        if (GameLoader.curTime > lastStatTick + 5000) {
            lastStatTick = GameLoader.curTime;
            for (int side = 0; side < 2; ++side) {
                this.addStamina(side);
                this.decayKnockdownChance(side);
                this.decayStutterChance(side);
            }
        }

        for (int side = 0; side < 2; ++side) {
            // Ticks are scheduled from the start time in [60+side] plus 250 ms per tick already
            // applied, counted in [164+side], so they do not drift with frame timing. While
            // [58+side] > 0, one -7 delta is applied per 250 ms.
            if (stateValues[side + 58] > 0 && stateValues[side + 60] + stateValues[side + 164] * 250 < GameLoader.curTime) {
                ++stateValues[side + 164];
                this.applyStatDelta(-7, side);
            }
        }

        for (int side = 0; side < 2; ++side) {
            if (stateValues[side + 28] > 0 && GameLoader.curTime > stateValues[side + 90]) {
                stateValues[side + 28] = 0;
            }

            // The flag in [56+side] is 1 while [22+side] is below 250. It is written only when it
            // changes.
            if (stateValues[side + 22] < 250 && stateValues[side + 56] == 0) {
                stateValues[side + 56] = 1;
            } else if (stateValues[side + 22] >= 250 && stateValues[side + 56] == 1) {
                stateValues[side + 56] = 0;
            }
        }

        this.updateFrame();

        for (int side = 0; side < 2; ++side) {
            if (GameLoader.curTime > stateValues[side + 162]) {
                if (stateValues[side + 36] == 8 && stateValues[side + 126] == 0) {
                    // Both sides' deadlines are cleared, not just this side's, so at most one
                    // command is pushed per expiry and side 1 cannot also fire later in the same
                    // loop.
                    stateValues[162] = Integer.MAX_VALUE;
                    stateValues[163] = Integer.MAX_VALUE;
                    this.clearQueuedCommands(side);
                    if (stateValues[side + 26] == 2 && stateValues[side + 44] != 0) {
                        this.pushCommand(side, 88, 2, false);
                    } else {
                        this.pushCommand(side, 89, 2, false);
                    }
                } else if (stateValues[side + 36] == 64 && stateValues[side + 126] == 0 && !this.autoPlay) {
                    stateValues[162] = Integer.MAX_VALUE;
                    stateValues[163] = Integer.MAX_VALUE;
                    this.clearQueuedCommands(side);
                    this.pushCommand(side, 83, 2, false);
                }
            }
        }

        this.updateZones();
        this.updateGauges();

        int swap = 0;
        // playerAnimSlot must be 0 exactly when stateValues[43] >= stateValues[42]. A swap happens only
        // when the current order disagrees.
        if (stateValues[43] >= stateValues[42]) {
            if (playerAnimSlot == 1) {
                swap = 1;
            }
        } else if (playerAnimSlot == 0) {
            swap = 1;
        }

        // The renderer state is read under the old indices before they change. Afterwards it is
        // written back under the new ones, so each lane's animation continues instead of
        // restarting.
        if (swap != 0) {
            boolean wasDirtyA = fighterAnimator.isSequenceFinished(this.playerAnimSlot);
            boolean wasDirtyB = fighterAnimator.isSequenceFinished(this.opponentAnimSlot);
            int counterA = fighterAnimator.frameCounters[this.playerAnimSlot];
            int counterB = fighterAnimator.frameCounters[this.opponentAnimSlot];
            int frameA = fighterAnimator.currentFrame[this.playerAnimSlot];
            int frameB = fighterAnimator.currentFrame[this.opponentAnimSlot];
            int seqA = fighterAnimator.loadedSequence[this.playerAnimSlot];
            int seqB = fighterAnimator.loadedSequence[this.opponentAnimSlot];

            if (stateValues[43] >= stateValues[42]) {
                playerAnimSlot = 0;
                opponentAnimSlot = 1;
            } else {
                playerAnimSlot = 1;
                opponentAnimSlot = 0;
            }

            slotSequences[playerAnimSlot] = seqA;
            slotSequences[opponentAnimSlot] = seqB;
            fighterAnimator.setSequences(slotSequences);
            fighterAnimator.seekFrame(frameA, playerAnimSlot);
            fighterAnimator.seekFrame(frameB, opponentAnimSlot);
            int mask = 0;
            // Bit 2 carries the former right lane's dirty state and bit 1 the former left lane's.
            if (wasDirtyB) {
                mask |= 2;
            }
            if (wasDirtyA) {
                mask |= 1;
            }
            fighterAnimator.finishedMask = mask;
            fighterAnimator.frameCounters[playerAnimSlot] = counterA;
            fighterAnimator.frameCounters[opponentAnimSlot] = counterB;
        }

        slotSequences[playerAnimSlot] = pickAnimation(0);
        slotSequences[opponentAnimSlot] = pickAnimation(1);
        // The left side is tested first, so if both scores are at or below 500 only the left side
        // is handled this frame. Setting the score to 501 keeps the same end from triggering again
        // on the next frame.
        if (playMode == 0 && rules[5]) {
            int scoreA = stateValues[24];
            int scoreB = stateValues[25];

            if (scoreA <= 500) {
                busy2 = true;
                controlMode = 2;

                if (stateValues[126] == 0 && stateValues[127] == 0 && !this.shaking) {
                    this.endMatch(1);
                    stateValues[24] = 501;
                    attackRounds = 0;
                    playerWon = false;
                    scoreLead = 0;
                    bonusActive = false;
                }
            } else if (scoreB <= 500) {
                busy2 = true;
                busy2 = true;
                controlMode = 2;
                if (stateValues[126] == 0 && stateValues[127] == 0 && !this.shaking) {
                    this.endMatch(0);
                    stateValues[25] = 501;
                    ++attackRounds;
                    playerWon = true;
                    scoreLead = stateValues[25] - stateValues[24];
                    scoreLead = scoreLead < 0 ? 0 : scoreLead;
                }
            }
        }

        if (shaking) {
            updateShake();
        }
    }

    public final void update() {
        if (actionCode == 542) {
            itemTotal = 3;
        }

        if (cooldown > 0) {
            --cooldown;
        }

        this.frameDirty = false;

        if (soundPlayer.isPlaying() && !soundPlayer.active) {
            soundPlayer.stopCurrent();
        }

        // An exception anywhere skips the rest of this frame, including the busy timeout check at
        // the end.
        try {
            if (screenElement != -1 || animating) {
                itemCounter = 0;
                scrollIndex = 0;
                if (pressedKey > 0) {
                    // pressedKey is cleared on the sixth update after pressedTicks starts counting
                    // from 0.
                    if (pressedTicks >= 5L) {
                        pressedKey = 0;
                        pressedTicks = 0;
                    } else {
                        ++pressedTicks;
                    }
                }

                // Only one delete is handled per frame. A character at the last position (9) is
                // cleared in place; otherwise the cursor steps back, stopping at 0, and that cell
                // is cleared.
                if (screenElement == 145) {
                    byte[] entryText = (byte[]) slotValues[56];
                    if ((assets.inputFlags & 128) > 0) {
                        if (entryText != null && entryText[caretPos] != 0 && caretPos == 9) {
                            entryText[caretPos] = 0;
                        } else {
                            --caretPos;
                            if (caretPos < 0) {
                                caretPos = 0;
                            }
                        }

                        if (entryText != null) {
                            entryText[caretPos] = 0;
                        }

                        assets.inputFlags = 0;
                    }
                }

                if (animating) {
                    // Once animTicks has reached 4, the update ends the transition
                    // (finishTransition).
                    if (animTicks >= 4L) {
                        finishTransition();
                    }

                    ++animTicks;
                    int[] timers;
                    if ((timers = this.animTimers) != null) {
                        // Each entry: target, current, speed (whole * 1000 + fraction), fraction accumulator
                        for (int index = 0; index < timers.length; index += 4) {
                            int current;
                            int distance = Math.abs((current = timers[index + 1]) - timers[index]);
                            int step = timers[index + 2] / 1000;
                            int fraction = timers[index + 2] % 1000;
                            timers[index + 3] += fraction;
                            if (timers[index + 3] >= 1000) {
                                timers[index + 3] = 0;
                                ++step;
                            }

                            // When the remaining distance is smaller than the step, the value
                            // lands exactly on the target, so it never overshoots or oscillates.
                            if (distance >= step) {
                                if (current < timers[index]) {
                                    current += step;
                                } else if (current > timers[index]) {
                                    current -= step;
                                }
                            } else if (current < timers[index]) {
                                current += distance;
                            } else if (current > timers[index]) {
                                current -= distance;
                            }

                            timers[index + 1] = current;
                        }
                    }

                    if (autoPlay) {
                        pageBoxVisible = true;
                    }
                }
            }

            if (mode == 1) {
                // Action 232 fires automatically 3 s after keyTimestamp.
                if (actionCode == 232 && System.currentTimeMillis() - keyTimestamp >= 3000L) {
                    this.onKey(GameLoader.keyFire);
                }

                if (screenElement == 19) {
                    // Down takes precedence when both direction bits are set.
                    if ((assets.inputFlags & 2) > 0) {
                        assets.canvas.keyPressed(GameLoader.keyDown);
                    } else if ((assets.inputFlags & 1) > 0) {
                        assets.canvas.keyPressed(GameLoader.keyUp);
                    }
                }

                // Dialog 42 is reopened while a prompt is pending, except under action 69 or right
                // after a viewport change.
                if (!soundPlayer.isPlaying() && soundPlayer.active && actionCode != 69 && !GameCanvas.nonDefaultSize) {
                    soundPlayer.play(42);
                }
            } else if (screenElement != 19 && screenElement != 333) {
                if (mode == 0) {
                    if (actionCode != 0 && actionCode == 18) {
                        if (initStep == 0) {
                            this.setFlagBit(113, false);
                            this.setFlagBit(280, false);
                            this.setFlagBit(61, false);
                            // Flag 63 is cleared first, so the game-link check below must come
                            // after it to set it again.
                            this.setFlagBit(63, false);
                            this.setFlagBit(65, false);
                            if (assets.isDemoMode()) {
                                this.setFlagBit(47, false);
                            } else {
                                this.setFlagBit(49, false);
                                this.setFlagBit(51, false);
                            }

                            if (assets.isGameLinkEnabled()) {
                                this.setFlagBit(63, true);
                            }

                            this.setFlagBit(115, false);
                            this.setFlagBit(278, false);
                            this.setFlagBit(53, false);
                            this.setFlagBit(559, false);
                            this.setFlagBit(406, false);
                            this.setFlagBit(408, true);
                            this.onStateChange(1);
                            this.setNextPhase(2);
                        }

                        // The state changes only once stepLoading reports completion.
                        finished = stepLoading();
                        if (finished) {
                            changeState(1, 44);
                        }
                    }
                } else if (mode == 6) {
                    if (playMode != 0) {
                        if (playMode == 1) {
                            if (actionCode == 430) {
                                updateMatch();
                            } else if (actionCode == 435) {
                                updateMatchResult();
                            }
                        }
                    } else {
                        boolean stepDone = false;
                        if (actionCode == 410) {
                            if (lineKind == 0) {
                                boolean textDone = false;
                                // The template is split into lines lazily, on the first frame of
                                // the page.
                                if (dialogPages == null) {
                                    byte[] template = expandTemplate(lineTextId);
                                    dialogPage = 0;
                                    dialogPages = splitBytes(template, this.readLine(275));
                                    dialogPageCount = dialogPages.length;
                                }

                                if ((assets.inputFlags & GameLoader.keyMaskFire) > 0) {
                                    // Select scrolls by visibleLineCount until less than visibleLineCount remains,
                                    // then moves to the next line. With scrollLimit 300 and
                                    // visibleLineCount 100, the position goes 0, 100, 200 and then to the
                                    // next line.
                                    if (scrollLimit - scrollPos > visibleLineCount) {
                                        scrollPos += visibleLineCount;
                                        if (scrollPos >= scrollLimit) {
                                            scrollPos = scrollLimit;
                                        }
                                    } else {
                                        scrollPos = 0;
                                        ++dialogPage;
                                        if (dialogPage >= dialogPageCount) {
                                            textDone = true;
                                            flipped = !flipped;
                                        }
                                    }
                                }

                                stepDone = textDone;
                            } else if (lineKind == 1) {
                                boolean optionChosen = false;
                                // Options are built on the first frame only, and input is ignored
                                // on that frame.
                                if (choiceTexts == null) {
                                    choiceTexts = new byte[optionCount][];

                                    for (int option = 0; option < optionCount; ++option) {
                                        int entry = readTableEntry(nodeId, lineId, option, 0, 6);
                                        choiceTexts[option] = expandTemplate(entry);
                                    }
                                } else if ((assets.inputFlags & GameLoader.keyMaskUp) > 0) {
                                    // Up and down wrap around the option list, and choiceIndex is
                                    // the highlighted option.
                                    --choiceIndex;
                                    if (choiceIndex < 0) {
                                        choiceIndex = optionCount - 1;
                                    }
                                } else if ((assets.inputFlags & GameLoader.keyMaskDown) > 0) {
                                    ++choiceIndex;
                                    if (choiceIndex >= optionCount) {
                                        choiceIndex = 0;
                                    }
                                } else if ((assets.inputFlags & GameLoader.keyMaskFire) > 0) {
                                    optionChosen = true;
                                    int flagCount;
                                    if ((flagCount = this.readTableEntry(nodeId, lineId, choiceIndex, 6, 1)) > 0) {
                                        for (int flag = 0; flag < flagCount; ++flag) {
                                            int bitOffset = this.layoutOffsets[nodeId] + this.layoutBase(nodeId) + this.layoutStride(nodeId) * lineId + 18 + this.layoutRowStride(nodeId, lineId) * choiceIndex + 7 + flag;
                                            this.selectVariant(GameLoader.readBits(this.dataBits, bitOffset, 1));
                                        }
                                    }
                                }

                                stepDone = optionChosen;
                            }

                            if (stepDone) {
                                stepDone = false;
                                nextLine();
                                // A page step counts as done only after its last entry.
                                if (lineIndex >= lineCount) {
                                    stepDone = true;
                                }
                            }
                        } else if (actionCode == 430 || actionCode == 435) {
                            // Read before the update runs, so this reflects the matchActive state left
                            // by the previous frame.
                            stepDone = !matchActive;
                            if (actionCode == 430) {
                                updateMatch();
                            } else if (actionCode == 435) {
                                updateMatchResult();
                            }

                        }

                        if (stepDone) {
                            // Pending prompts take priority over moving to the next page.
                            if (pointsLeft > 0) {
                                changeState(5, 389);
                            } else {
                                nextStep();
                                if (stepIndex >= stepCount) {
                                    advanceEvent();
                                }
                            }
                        }

                        // Input is consumed on every frame in this branch, whether or not it was
                        // used.
                        assets.inputFlags = 0;
                    }
                } else if (mode == 8) {
                    if (actionCode == 587 && !animating && !busy) {
                        soundPlayer.stopAll();
                        stepLoading();
                    }
                } else if (mode == 9) {
                    if (!animating && !busy) {
                        soundPlayer.stopAll();
                        stepLoading();
                    }
                } else if (mode == 2) {
                    if (actionCode == 237) {
                        // The app is destroyed once paused, or 2 s after the animation start.
                        if (exitConfirmed || GameLoader.elapsedMillis() - animStartTime > 2000L) {
                            assets.destroy();
                        }
                    }
                } else if (mode == 7) {
                    if (!soundPlayer.isPlaying() && soundPlayer.active && actionCode != 440) {
                        soundPlayer.play(42);
                    }
                }
            } else {
                if ((assets.inputFlags & 2) > 0) {
                    assets.canvas.keyPressed(GameLoader.keyDown);
                } else if ((assets.inputFlags & 1) > 0) {
                    assets.canvas.keyPressed(GameLoader.keyUp);
                }
            }

            // waitMillis acts as a duration measured from waitStart here, and -1 marks that no
            // timeout is set.
            if (busy && (canceled || System.currentTimeMillis() - waitStart >= waitMillis)) {
                busy = false;
                waitMillis = -1L;
            }

        } catch (Exception ignored) {
        }
    }

    private static int randomBelow(int bound) {
        int value;
        // Values up to the largest multiple of bound take the plain remainder; larger ones go
        // through the rescaling branch. bound must be nonzero or the division throws.
        return (value = random.nextInt() >>> 1) > Integer.MAX_VALUE / bound * bound ? (int) ((long) (value % bound) * bound / (Integer.MAX_VALUE - Integer.MAX_VALUE / bound * bound + 1)) : value % bound;
    }

    /**
     * Always covers the full static screen size, whatever the current clip.
     */
    private static void fillScreen(Graphics graphics, int color) {
        graphics.setColor(color);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
    }

	public final void paint(Graphics g) {
		frameCount++;

		if (GameCanvas.nonDefaultSize) {
			// Width is built from defaultHeight and height from defaultWidth in every call of
			// this block.
			g.setClip(0, 0, GameCanvas.defaultHeight + GameCanvas.noticeWidthOffset,
					GameCanvas.defaultWidth + GameCanvas.noticeHeightOffset);

			g.setColor(0x000000);
			g.fillRect(0, 0, GameCanvas.defaultHeight + GameCanvas.noticeWidthOffset,
					GameCanvas.defaultWidth + GameCanvas.noticeHeightOffset);
			g.setColor(0xffffff);
			// The text box sits at a quarter of each extent and spans half: a width of 240 gives x
			// 60 and w 120.
			int x1 = (GameCanvas.defaultHeight + GameCanvas.noticeWidthOffset) / 4;
			int y1 = (GameCanvas.defaultWidth + GameCanvas.noticeHeightOffset) / 4;
			int w = (GameCanvas.defaultHeight + GameCanvas.noticeWidthOffset) / 2;
			int h = (GameCanvas.defaultWidth + GameCanvas.noticeHeightOffset) / 2;
			drawWrappedRange(g, font, 339, x1, y1, w, h, 0, 0, Graphics.TOP | Graphics.LEFT);

			// On the fifth painted frame with a redraw pending, the notice stays up for five
			// seconds and assets.destroy() runs; sleeping here holds this paint call for the whole
			// delay.
			if (frameCount == 5 && GameCanvas.sizeCheckPending) {

				if (GameCanvas.sizeCheckPending) {
					GameCanvas.sizeCheckPending = false;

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
						drawString(g, font, copyrightBytes, 0,
								copyrightLength, assets.imageX, assets.imageY - 45,
								Graphics.HCENTER | Graphics.VCENTER);
						drawString(g, font, urlBytes, 0,
								urlLength, assets.imageX, assets.imageY + 45,
								Graphics.HCENTER | Graphics.VCENTER);

					}
				}
			}

			else if (mode == 6) {
				updateSprite(0);
				updateSprite(1);
				if (actionCode == 415) {
					fillScreen(g, 0x000000);
				}
				if (playMode == 0) {
					if (actionCode == 410) {
						fillScreen(g, 0x000000);

						g.setColor(0);

						// w picks which lanes are drawn: 0 draws neither, 1 only the left, 2 or
						// more both.
						int w = layoutAlign(nodeId);
						viewOffsetX = 0;

						viewOffsetY = 0;

						if (autoPlay) {
							viewOffsetY = -projectY(0, 0) + assets.imageY + 25;
						}

						else {
							viewOffsetY = -projectY(0, 0) + assets.imageY + 50;
						}
						viewOffsetX = -this
								.projectX(-innerMaxX, 0, 0)
								+ assets.imageX;
						g.fillRect(0, 0, screenWidth, screenHeight);
						int x = projectX(0, 0, 0);
						int y = projectY(0, 0);
						arenaSprite.setPosition(x >> 3, y);
						arenaSprite.setRange(8);
						arenaSprite.paint(g);
						arenaSprite.setRange(7);
						arenaSprite.paint(g);
						arenaSprite.setPosition(x >> 2, y);
						arenaSprite.setRange(6);
						arenaSprite.paint(g);

						if (System.currentTimeMillis() - lastToggleTime > toggleInterval ) {
							lastToggleTime = System.currentTimeMillis();
							togglePhase++;
							if (togglePhase >= 2) {
								togglePhase = 0;
							}
						}

						int a = 0;
						if (w >= 2) {
							slotSequences[playerAnimSlot] =
31;
							slotSequences[opponentAnimSlot] =
31;
						} else {
							a = 1;
							slotSequences[playerAnimSlot] =
31;
							slotSequences[opponentAnimSlot] =
31;
						}
						setBase(0, (-innerMaxX - 500), (-500), 0);
						setBase(1, (-courtMaxX + 200), 0, 0);
						setTargetHeading(0, 90);
						setTargetHeading(1, -90);

						updateSprite(0);
						updateSprite(1);
						// The board is drawn after layers 5, 3, 4 and 1 and before 0 and 2, so
						// those two cover it.
						arenaSprite.setPosition(x, y);
						arenaSprite.setRange(5);
						arenaSprite.paint(g);

						arenaSprite.setRange(3);
						arenaSprite.paint(g);

						arenaSprite.setRange(4);
						arenaSprite.paint(g);

						arenaSprite.setRange(1);
						arenaSprite.paint(g);

						if (a == 0) {
							fighterAnimator.paint(g, slotSequences, opponentAnimSlot, 1);
						}

						arenaSprite.setRange(0);
						arenaSprite.paint(g);

						arenaSprite.setRange(2);
						arenaSprite.paint(g);

						if (w != 0) {
							fighterAnimator
									.paint(g, slotSequences, playerAnimSlot, 1);
						}

						textX = 7;
						// The panel sits at the top, or 50 pixels above the bottom when flipped.
						if (this.flipped)
							textY = screenHeight - 50;
						else
							textY = 0;
						g.setColor(0x000000);

						g.fillRect(0, textY, screenWidth, textBoxHeight);
						g.setColor(0xffe347);
						g.drawRect(1, textY + 1, screenWidth - 3,
								textBoxHeight - 3);
						if (lineKind == 0)
							drawDialog(g);
						else if (lineKind == 1)
							drawChoices(g);

					} else if (actionCode == 430 || actionCode == 435) {
						if (actionCode == 430) {
							paintMatch(g);
						} else if (actionCode == 435) {
							paintMatchResult(g);
						}

					}

					Image img = (Image) assets.resources[59];
					g.drawImage(img, GameLoader.screenWidth
							- img.getWidth() - 3,
							GameLoader.screenHeight - img.getHeight()
									- 3,
							Graphics.TOP | Graphics.LEFT);
				} else if (playMode == 1) {
					if (actionCode == 430) {
						paintMatch(g);
					} else if (actionCode == 435) {
						paintMatchResult(g);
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
				soundPlayer.stopAll();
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
												- cellHeight(8),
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
				if (screenElement != 19) {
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

			if (cacheDelay > 0) {
				// updateCache runs before the bar, so the bar reflects the updated cacheDelay.
				updateCache();
				if (screenElement == 69 || actionCode == 480
						|| actionCode == 503) {
					g.setColor(0xffe347);
					// The bar grows from 60 pixels up to the full width: screenWidth 240 with
					// cacheDelay 3 gives 60 + 180 * 3 / 6 = 150.
					int percent = 6 - cacheDelay;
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
			// fadeOwner is -1.
			if (fadeOwner > -1) {
				fadeStep++;
				if (fadeStep > 10) {
					fadeStep = 10;
				}
			}
			paintFade(g);
			if (screenElement != -1 || animating) {
				render(g, screenElement);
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
		if (fadeStep > 0) {
			g.setColor(0);

			g.setClip(0, 0, GameLoader.screenWidth, GameLoader.screenHeight);
			// The bars reach (topBarHeight + bottomBarHeight) at step 10; a total of 40 at step 5 gives
			// 20 pixels.
			int fadeHeight = (((topBarHeight + bottomBarHeight) * fadeStep) / 10);
			g.fillRect(0, 0, GameLoader.screenWidth, fadeHeight);
			// In autoPlay only the top bar is drawn.
			if (!autoPlay) {
				g.fillRect(0, GameLoader.screenHeight - fadeHeight,
						GameLoader.screenWidth, fadeHeight);
			}

			if (fadeOwner == -1) {
				fadeStep--;
			}

			// Resource 59 is drawn 3 pixels in from the bottom-right corner on every faded frame.
			Image img = (Image) assets.resources[59];
			g.drawImage(img, GameLoader.screenWidth - img.getWidth()
					- 3, GameLoader.screenHeight - img.getHeight() - 3,
					Graphics.TOP | Graphics.LEFT);

		}
	}

	/**
	 * Applies a cell's impulse to the wrestler drawn by that cell; only playerSprite (side 0) and
	 * opponentSprite (side 1) react.
	 */
	public final void applyImpulse(int cellIndex, int f, int s, int r, int pitch) {
		// only the two player sprites react to an impulse
		Sprite panel = pickPanel(cellIndex, fighterAnimator.currentSlot);
		int side = panel == playerSprite ? 0
				: panel == opponentSprite ? 1 : -1;

		if (side != -1) {
			// resetMotion and the base shift run only when f or r is nonzero, so an impulse with
			// only s set moves nothing.
			if ((f != 0) || (r != 0)) {
				resetMotion(side);
				// t is -1 for cellIndex 0 or 1 and +1 for every other cellIndex; facingSign flips the
				// sign again when stateValues[side + 30] is 2.
				int t = (cellIndex != 0 && cellIndex != 1) ? 1 : -1;
				int facingSign = stateValues[side + 30] == 2 ? -1 : 1;
				int dirSign = f * facingSign * t;
				// Integer division: dirSign 1 gives 5000 / 263 = 19, and dirSign 0 gives 0, so dX
				// is then 0.
				int baseOffset2 = dirSign * offsetScale / scaleDivisor;

				int dX = (-FixedMath.toInt(FixedMath.multiply(22469, baseZ[side] << 16)) + 10000)
						* baseOffset2 / 10000;
				int dY = s * 700;
				// r 1 gives 2200 / 41 = 53; the multiply runs before the divide to keep precision.
				int dZ = r * 2200 / 41;
				applyOffset(side, dX, dY, dZ);
			}
			if (pitch != 0) {
				// side + 100 - 6 addresses stateValues[94] or [95]; the contact type follows the
				// same facing flag as the sign above.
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
	 * Shake starts at +2, +6; vibration happens only when vibrationOn is set.
	 */
	private void startShake(){
		shaking = true;  
        shakeX = 2;  
        shakeY = 6;  
        shakeCount = 0;  
        shakePositive = true;  
        if(vibrationOn)
        		assets.display.vibrate(500);
	}
	
	/**
	 * Each call flips the shake direction; after eight calls the offsets drop to zero and
	 * shaking ends.
	 */
	private void updateShake(){
		    shakePositive = ! shakePositive;
            shakeX = 2 * (shakePositive ? 1:-1);  
            shakeY = 6 * (shakePositive ? 1:-1);  
            shakeCount ++;  
            if(shakeCount >= 8){  
                shaking = false;  
                shakeY = shakeX = 0;  
            }  
	}

	private void paintScene(Graphics g) {
		// Shake offsets shift only this frame's drawing and are subtracted again before the camera
		// is recomputed.
		viewOffsetX += shakeX;
		viewOffsetY += shakeY;

		g.setColor(0x000000);
		if (actionCode == 430) {
			// In action 430 the fill starts below the top band, and in autoPlay it also stops
			// boxLineHeight short of the bottom.
			g.setClip(0, topBarHeight + bottomBarHeight,
					GameLoader.screenWidth,
					GameLoader.screenHeight - topBarHeight
							- (autoPlay ? boxLineHeight : 0));
			g.fillRect(0, topBarHeight + bottomBarHeight,
					GameLoader.screenWidth,
					GameLoader.screenHeight - topBarHeight
							- (autoPlay ? boxLineHeight : 0));
		} else {
			g.setClip(0, 0, GameLoader.screenWidth, GameLoader.screenHeight);
			g.fillRect(0, 0, GameLoader.screenWidth, GameLoader.screenHeight);
		}
		int x = projectX(0, 0, 0);
		int y = projectY(0, 0);
		arenaSprite.setPosition((x >> 4) + (GameLoader.screenWidth >> 1), y);
		arenaSprite.setRange(8);
		arenaSprite.paint(g);
		arenaSprite.setRange(7);
		arenaSprite.paint(g);
		arenaSprite.setPosition((x >> 2), y);
		arenaSprite.setRange(6);
		arenaSprite.paint(g);

		// togglePhase alternates between 0 and 1 each time more than toggleInterval milliseconds pass.
		if (System.currentTimeMillis() - lastToggleTime > toggleInterval
) {
			lastToggleTime = System.currentTimeMillis();
			togglePhase++;
			if (togglePhase >= 2) {
				togglePhase = 0;
			}

		}

		// Particles spawn for 3000 ms after flashStartTime; afterwards the dialog stays open only
		// while the previous frame still drew a live particle.
		if (flashesActive) {
			long now = System.currentTimeMillis();
			if (now - flashStartTime < 3000) {
				spawnCameraFlashes();
			} else {
				flashesActive = liveFlashCount > 0;
			}

			liveFlashCount = 0;
			if (arenaSprite != null) {
				// flashParticles holds thirty records of four ints: remaining life, then three
				// coordinates passed to projectX and projectY.
				for (int i = 0; i < flashParticles.length; i += 4) {
					if (flashParticles[i] > 0) {
						liveFlashCount++;
						int px = projectX(flashParticles[i + 1],
								flashParticles[i + 2], flashParticles[i + 3]);
						int py = projectY(flashParticles[i + 2],
								flashParticles[i + 3]);
						arenaSprite.setPosition(px, py);
						arenaSprite.setRange(9);
						// Life 2 shows rangeStart and life 1 shows rangeStart + 1; life drops by one
						// per painted frame.
						arenaSprite.frameIndex = arenaSprite.rangeStart + (2 - flashParticles[i]);
						arenaSprite.paint(g);
						flashParticles[i]--;
					}
				}
			}
		}

		arenaSprite.setPosition(x, y);
		arenaSprite.setRange(5);
		arenaSprite.paint(g);
		arenaSprite.setPosition(x, y);
		int a = laneState(0);
		int b = laneState(1);
		// Lanes are drawn in groups by state (0, 2, 1, then -1, then 3) between fixed sprite
		// layers. When both lanes share a state, one call draws both from index 0.
		if (a == 0 && b == 0) {
			fighterAnimator.paint(g, slotSequences, 0, 2);
		} else if (a == 0) {

			fighterAnimator.paint(g, slotSequences, playerAnimSlot, 1);
		} else if (b == 0) {

			fighterAnimator.paint(g, slotSequences, opponentAnimSlot, 1);
		}

		if (a == 2 && b == 2) {
			fighterAnimator.paint(g, slotSequences, 0, 2);
		} else if (a == 2) {

			fighterAnimator.paint(g, slotSequences, playerAnimSlot, 1);
		} else if (b == 2) {

			fighterAnimator.paint(g, slotSequences, opponentAnimSlot, 1);
		}

		if (a == 1 && b == 1) {
			fighterAnimator.paint(g, slotSequences, 0, 2);
		} else if (a == 1) {

			fighterAnimator.paint(g, slotSequences, playerAnimSlot, 1);
		} else if (b == 1) {

			fighterAnimator.paint(g, slotSequences, opponentAnimSlot, 1);
		}

		arenaSprite.setRange(3);
		arenaSprite.paint(g);

		arenaSprite.setRange(4);
		arenaSprite.paint(g);

		arenaSprite.setRange(1);
		arenaSprite.paint(g);

		if (a == -1 && b == -1) {
			fighterAnimator.paint(g, slotSequences, 0, 2);
		} else if (a == -1) {

			fighterAnimator.paint(g, slotSequences, playerAnimSlot, 1);
		} else if (b == -1) {

			fighterAnimator.paint(g, slotSequences, opponentAnimSlot, 1);
		}

		arenaSprite.setRange(0);
		arenaSprite.paint(g);
		arenaSprite.setRange(2);
		arenaSprite.paint(g);

		if (a == 3 && b == 3) {
			fighterAnimator.paint(g, slotSequences, 0, 2);
		} else if (a == 3) {

			fighterAnimator.paint(g, slotSequences, playerAnimSlot, 1);
		} else if (b == 3) {

			fighterAnimator.paint(g, slotSequences, opponentAnimSlot, 1);
		}

		viewOffsetX -= shakeX;
		viewOffsetY -= shakeY;

		// viewOffsetX and viewOffsetY are cleared before projecting the new camera target.
		viewOffsetX = 0;
		viewOffsetY = 0;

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
			viewOffsetY = -projectY(stateValues[0x64] + ay, stateValues[42]
					+ az)
					+ assets.imageY + 25;
		}

		else {
			viewOffsetY = -projectY(stateValues[0x64] + ay, stateValues[42]
					+ az)
					+ assets.imageY + 50;
		}
		viewOffsetX = -this
				.projectX(stateValues[40] + ax,
						stateValues[0x64] + ay, stateValues[42]
								+ az)
				+ assets.imageX;

	}

    /**
     * Paints the scene, the text box, the top and bottom bars and the centred counters.
     */
    private void paintMatch(Graphics g)
    {
        paintScene(g);
        paintZone(g, 0);
        paintZone(g, 1);
        g.setColor(0xFFFFFF);
        if (autoPlay)
        {
            if ((pageBoxVisible) || (fadeStep > 0))
            {
                g.setColor(0);
                g.setClip(0, GameLoader.screenHeight - boxLineHeight, GameLoader.screenWidth, boxLineHeight);
                // The box top sits baseline + 8 above the bottom of the screen.
                int boxTop = screenHeight - baseline - 8;
                g.fillRect(0, boxTop, screenWidth, screenHeight - boxTop);
                g.setColor(0xFFE347);
                g.drawRect(2, boxTop + 2, screenWidth - 4, screenHeight - boxTop - 4);
                if (tutorialPage < tutorialPageCount)
                {
                    if (pagesAreTemplates)
                    {
                        g.setColor(0xFFE347);
                        byte[] text = expandTemplate(pageTemplateIds[tutorialPage]);
                        drawWrappedText(g, font, text, 7, boxTop + 8, GameLoader.screenWidth - 21, baseline + 16, 0, Graphics.TOP | Graphics.LEFT);
                    }
                    else
                    {
                        int rangeStart = assets.animIndex[pageLineIds[tutorialPage]];
                        // A range ends where the next entry starts. The last entry ends at
                        // animDataSize.
                        int rangeEnd = (pageLineIds[tutorialPage] + 1) < assets.animCount ? assets.animIndex[pageLineIds[tutorialPage] + 1] : assets.animDataSize;
                        drawWrappedRange(g, font, pageLineIds[tutorialPage], 7, boxTop + 8, GameLoader.screenWidth - 21, baseline + 16, 0,
                                         (rangeEnd - rangeStart), Graphics.TOP | Graphics.LEFT);
                    }
                }
                // In action 430 the text box is drawn this once and then hidden.
                if (actionCode == 430)
                {
                    pageBoxVisible = false;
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
        if (topBarDirty || (fadeStep > 0))
        {
            g.setClip(0, 0, GameLoader.screenWidth, topBarHeight);
            g.drawImage(barBackground, assets.imageX, 0, Graphics.TOP | Graphics.HCENTER);
            for (int side = 0; side < 2; side++)
            {
                // Bar values are per mille of maxBarWidth: 500 with maxBarWidth 80 gives 40 px.
                int barWidth = (stateValues[barStatBase[side] + side] * maxBarWidth / 1000);
                int backWidth;
                if ((stateValues[side + 36] & 0x78000) > 0)
                {
                    // While any of bits 0x78000 are set, the bar uses slot 136 + side on a 0..255
                    // scale instead, and no back bar is drawn.
                    barWidth = (stateValues[side + 136] * maxBarWidth / 255);
                    backWidth = 0;
                }
                else if (barStatBase[side] == 20)
                {
                    backWidth = stateValues[side + 98] * maxBarWidth / 1000;
                }
                else if (stateValues[barStatBase[side] + side] > 0)
                {
                    backWidth = recentDamage[side] * maxBarWidth / 1000;
                }
                else
                {
                    backWidth = 0;
                }
                // The front image is drawn from its left edge up to barWidth.
                g.drawRegion(frontImages[side], //Region image
                             0, //Region X
                             0, //Region Y
                             barWidth, //Width
                             barHeight, //Height
                             0, //Transform
                             barLeftX[side], //Drawing X
                             barTopY, //Drawing Y
                             Graphics.TOP | Graphics.LEFT); //Anchor
                // The back bar continues the same region where the front one stops. MIDP
                // drawRegion throws when the region reaches past the source image, and that frame
                // then shows no back bar.
                try
                {
                    //A failure of the back bar region is ignored
                    g.drawRegion(backImages[side], //Region image
                                 barWidth, //Region X
                                 0, //Region Y
                                 backWidth, //Width
                                 barHeight, //Height
                                 0, //Transform
                                 (barLeftX[side] + barWidth), //Drawing X
                                 barTopY, //Drawing Y
                                 Graphics.TOP | Graphics.LEFT); //Anchor
                }
                catch (Exception w) {}
                // The left label sits 5 px inside the left edge of the centred background. The
                // right label is right-aligned 6 px inside the right edge by subtracting its
                // measured width.
                drawString(g, font, playerName, 0, playerName.length, (((GameLoader.screenWidth - barBackground.getWidth()) >> 1) + 5), 4, 0);
                drawString(g, font, opponentName, 0, opponentName.length, (((GameLoader.screenWidth + barBackground.getWidth()) >> 1) - 6) - textWidth(font, opponentName, 0, opponentName.length), 4, 0);
            }
            // The top area is redrawn only when flagged, or on every frame while fadeStep is
            // above 0.
            topBarDirty = false;
        }
        if (bottomBarDirty || (fadeStep > 0))
        {
            g.setClip(0, topBarHeight, GameLoader.screenWidth, (bottomBarHeight));
            g.drawImage(timerBarImage, assets.imageX, topBarHeight, Graphics.TOP | Graphics.HCENTER);
            // Vertical middle of the bottom area. The segment row sits 5 px above it.
            int clockY = (topBarHeight + ((bottomBarHeight) >> 1) - 1);
            drawString(g, font, clockText, 0, 5, assets.imageX, clockY, Graphics.HCENTER | Graphics.VCENTER);
            bottomBarDirty = false;
            clockY -= 5;
            int leftTotal = pinCounts[0] + bombCounts[0];
            int rightTotal = pinCounts[1] + bombCounts[1];
            // Segments are mirrored with a 12 px pitch. Segment 0 is at x 14 on the left and at
            // screenWidth - 18 on the right. A segment is lit while its index is below the side's
            // total.
            for (int j = 0; j < maxBarSegments; j++)
            {
                g.setColor(0xFFE347);
                g.drawRect(j * 12 + 16 - 2, clockY + 2, 5, 4);
                g.setColor(leftTotal > j ? 0x05B9EB : 0x222222);
                g.fillRect(j * 12 + 16 + 1 - 2, (clockY + 1) + 2, 4, 3);
                g.setColor(0xFFE347);
                g.drawRect(GameLoader.screenWidth - j * 12 - 16 - 2, clockY + 2, 5, 4);
                g.setColor(rightTotal > j ? 0x05B9EB : 0x222222);
                g.fillRect(GameLoader.screenWidth - j * 12 - 16 + 1 - 2, (clockY + 1) + 2, 4, 3);
            }
        }
        if ((startCountdown > 0) && (startCountdown <= 3))
        {
            drawNumber(g, startCountdown);
        }
        // Only one countdown is shown. knockoutCount wins, capped at 10. Then slot 214 while it is
        // 1..10, then slot 225, capped at 3.
        if (knockoutCount > 0)
        {
            g.setClip(0, 0, GameLoader.screenWidth, GameLoader.screenHeight);
            if (knockoutCount > 10)
            {
                drawNumber(g, 10);
            }
            else
            {
                drawNumber(g, knockoutCount);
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
    private void drawNumber(Graphics g, int value)
    {
        if (value != lastNumberShown)
        {
            lastNumberShown = value;
        }
        int totalWidth = 0;
        int tensGlyph;
        // All calls here pass 1..10. The tens digit only appears for 10 and above; 48 turns a
        // digit into its character frame.
        if ((tensGlyph = value / 10) > 0)
        {
            tensGlyph = tensGlyph + 48;
            totalWidth = font.getFrameWidth(tensGlyph);
        }
        int onesGlyph = value % 10 + 48;
        totalWidth += font.getFrameWidth(onesGlyph);
        if (tensGlyph > 0)
        {
            // The left edge is half the combined digit width left of imageX, so the pair is
            // centred.
            font.setPosition(assets.imageX - totalWidth / 2, assets.imageY);
            font.setFrame(tensGlyph);
            font.paint(g);
            font.setPosition(assets.imageX - totalWidth / 2 + font.getFrameWidth(tensGlyph), assets.imageY);
            font.setFrame(onesGlyph);
            font.paint(g);
        }
        else
        {
            font.setPosition(assets.imageX - totalWidth / 2, assets.imageY);
            font.setFrame(onesGlyph);
            font.paint(g);
        }
    }

    /**
     * Starts up to 15 new particles in free slots.
     */
    private void spawnCameraFlashes()
    {
        int spawned = 0;
        // There are 30 slots of four ints, matching the 120-int buffer. A slot is free while its
        // first int is not above 0.
        for (int i = 0; i < 30; i++)
        {
            int base = i << 2;
            if (flashParticles[base] <= 0)
            {
                flashParticles[base] = 2;
                // X is spread over -7500..7499. Slot 2 is 350..1749.
                flashParticles[base + 1] = GameLoader.randomBelow(15000) - 7500;
                flashParticles[base + 2] = 350 + GameLoader.randomBelow(1400);
                flashParticles[base + 3] = -outerMaxZ;
                spawned++;
                // At most 15 start per call. Fewer start when fewer slots are free.
                if (spawned >= 15)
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
    private int laneState(final int player)
    {
        int state = -1;
        final int cposX = baseX[player];
        final int cposZ = baseZ[player];
        // Only an entry whose slot 26 + index is 1 gets a side.
        if (stateValues[player + 26] == 1)
        {
            // The band is open: an X of exactly ±2800 counts as left or right.
            if ((cposX > -innerMaxX) && (cposX < innerMaxX))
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
    private void setControlMode(int controlMode, boolean controlsP2)
    {
        this.controlMode = controlMode;
        this.controlsP2 = controlsP2;
        // Mode 0 uses -1..181, mode 1 pins both ends to 181, and any other mode disables both.
        if (this.controlMode == 0)
        {
            sideRules[0] = -1;
            sideRules[1] = 181;
        }
        else if (this.controlMode == 1)
        {
            sideRules[0] = 181;
            sideRules[1] = 181;
        }
        else
        {
            sideRules[0] = -1;
            sideRules[1] = -1;
        }
    }

    /**
     * Handles a key press: tracks the hidden key sequence, maps number keys
     * to directions, checks a timed hit on the active bar and runs the step.
     */
    public final void onKey(int keyCode)
    {
        if (mode == 6)
        {
            if (cheatIndex == 0)
            {
                if (keyCode == cheatKeys[cheatIndex])
                {
                    cheatProgress[cheatIndex] = 1;
                    cheatIndex++;
                }
            }
            else if ((keyCode == cheatKeys[cheatIndex]) && (cheatProgress[cheatIndex - 1] == 1))
            {
                cheatProgress[cheatIndex] = 1;
                // The sequence is complete once the last slot is set. Progress is cleared so it
                // can be typed again.
                if (cheatProgress[cheatProgress.length - 1] == 1)
                {
                    changeState(10, 597);
                    cheatIndex = 0;
                    for (int i = 0; i < cheatProgress.length; i++)
                    {
                        cheatProgress[i] = 0;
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
                for (int i = 0; i < cheatProgress.length; i++)
                {
                    cheatProgress[i] = 0;
                }
            }
        }
        // Outside mode 6, or in actions 415 and 410, number keys are mapped to directions before
        // use. In mode 6 otherwise, raw key codes are passed on.
        if ((mode != 6) || (actionCode == 415) || (actionCode == 410))
        {
            if ((GameLoader.mode != 0) && ((mode != 1) || (actionCode != 216)))
            {
                keyCode = ((keyCode != GameLoader.key2) && (keyCode != GameLoader.key1) ? keyCode : GameLoader.keyUp);
                keyCode = (keyCode == GameLoader.key4 ? GameLoader.keyLeft : keyCode);
                keyCode = (keyCode == GameLoader.key5 ? GameLoader.keyRight : keyCode);
                keyCode = ((keyCode != GameLoader.key8) && (keyCode != GameLoader.key7) ? keyCode : GameLoader.keyDown);
                keyCode = (keyCode == GameLoader.key6 ? GameLoader.keyFire : keyCode);
                keyCode = (keyCode == GameLoader.key9 ? GameLoader.keySoft1 : keyCode);
            }
            else
            {
                // Both layouts match GameLoader.setMode and GameCanvas.keyPressed: here key5 is fire
                // and key6 is right, above key5 is right and key6 is fire.
                keyCode = (keyCode == GameLoader.key2 ? GameLoader.keyUp : keyCode);
                keyCode = (keyCode == GameLoader.key4 ? GameLoader.keyLeft : keyCode);
                keyCode = (keyCode == GameLoader.key6 ? GameLoader.keyRight : keyCode);
                keyCode = (keyCode == GameLoader.key8 ? GameLoader.keyDown : keyCode);
                keyCode = (keyCode == GameLoader.key5 ? GameLoader.keyFire : keyCode);
            }
        }
        int side = controlsP2 ? 1 : 0;
        // controlsP2 picks side 1 and accepts presses only in controlMode 2. Side 0 refuses presses only in
        // controlMode 1 without autoPlay.
        boolean acceptsPress = controlsP2 ? controlMode == 2 : !(controlMode == 1 && !autoPlay);
        int keyMask = GameCanvas.keyBit(keyCode);
        if (barStarted[side])
        {
            // Slot 134 + side is set to 1 below, so only the first fire press in a window is
            // judged.
            if (stateValues[side + 134] == 0)
            {
                if ((GameLoader.keyMaskFire & keyMask) > 0)
                {
                    if (acceptsPress)
                    {
                        int now = GameLoader.elapsedMillis();
                        if ((now < (zoneEndTime[side])))
                        {
                            if ((now > (zoneStartTime[side])))
                            {
                                stateValues[side + 134] = 1;
                                needleStopped[side] = true;
                                int hitTime = (rangeCenter[side]);
                                // The checks above keep now strictly inside (zoneStartTime,
                                // zoneEndTime), so the divisor is at least 2. The correction is
                                // the distance to the centre scaled by frameAverage over the window
                                // length: a 200 ms miss in a 1000 ms window with frameAverage 125
                                // moves the hit 25 toward the centre.
                                int delta = Math.abs(hitTime - now) * frameAverage / ((zoneEndTime[side]) - (zoneStartTime[side]));
                                if (now > hitTime)
                                {
                                    hitTime = now - delta;
                                    // Clamped so the correction never carries the hit past
                                    // rangeCenter.
                                    hitTime = hitTime < (rangeCenter[side]) ? (rangeCenter[side]) : hitTime;
                                }
                                else
                                {
                                    hitTime = now + delta;
                                    // Same clamp from below: a press before the centre never ends
                                    // up after it.
                                    hitTime = hitTime > (rangeCenter[side]) ? (rangeCenter[side]) : hitTime;
                                }
                                // A corrected hit within 40 of the centre counts as a hit, even
                                // outside (windowStartTime, windowEndTime).
                                boolean nearCentre = Math.abs(hitTime - (rangeCenter[side])) < 40;
                                if ((hitTime > windowStartTime[side]) && (hitTime < (windowEndTime[side])) || nearCentre)
                                {
                                    stateValues[side + 130] = 1;
                                }
                                else
                                {
                                    stateValues[side + 130] = 0;
                                }
                                // Marker position in bar pixels. A near hit is pinned to the
                                // middle. Otherwise it is proportional: window 0..1000, hit at 250
                                // and maxBarWidth 80 give 20.
                                needleOffset[side] = nearCentre ? maxBarWidth >>> 1 :
                                    (hitTime - zoneStartTime[side]) * maxBarWidth / ((zoneEndTime[side]) - (zoneStartTime[side]));
                                // Remaining miss distance; a near hit records 0.
                                stateValues[side + 132] = nearCentre ? 0 : Math.abs(hitTime - (rangeCenter[side]));
                            }
                        }
                    }
                }
            }
        }
        // Clearing the flag after handleMenuKey lets the next key through. A key arriving while handleMenuKey
        // runs is not stepped.
        if (!handlingMenuKey)
        {
            handlingMenuKey = true;
            handleMenuKey(keyCode);
            handlingMenuKey = false;
        }
    }

    /**
     * Switches mode 6 to its pause state and stops the running player.
     */
    public final void onPause()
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
        if (soundPlayer.enabled)
        {
            soundPlayer.stopCurrent();
        }
    }

    /**
     * Called with a new size: the known size clears the flag, any other size pauses and sets it.
     */
    public final void onSizeChanged(int width, int height)
    {
        if ((width == GameCanvas.defaultWidth) && (height == GameCanvas.defaultHeight))
        {
            GameCanvas.nonDefaultSize = false;
        }
        else
        {
            // The pause runs before the flag is set.
            onPause();
            GameCanvas.nonDefaultSize = true;
        }
    }

    /** Works out the next waypoint for a unit in the given mode. Returns 1 when the
     *  unit's move is cancelled, 2 otherwise. */
    private int computeMove(int unit, int target, int moveMode) {
        // Paths that do not return 1 end by storing (outX, outY) while pathValid is still true. So
        // mode 17 and any unmatched mode leave the waypoint at (0, 0).
        int outX = 0;
        int outY = 0;
        int unitX = getSkill(40, unit);
        int unitY = getSkill(42, unit);
        int targetX = getSkill(40, target);
        int targetY = getSkill(42, target);
        int flags = getSkill(36, target);
        boolean pathValid = true;
        if (moveMode == 1) {
            outX = targetX;
            outY = targetY;
        } else if (moveMode == 2) {
            // Routes around the 5000 by 4400 box at the origin. The corner it picks is then pushed
            // outward, e.g. (2500, -2200) becomes (3700, -3400). Values beyond ±5600 or ±5000 pass
            // through unchanged.
            if (slideAroundObstacle(unit, targetX, targetY, 0, 0, 5000, 4400)) {
                int cornerX = waypointX[unit] ;
                int cornerY = waypointZ[unit] ;
                if (cornerX < 0 && cornerX > -5600) {
                    cornerX = -3700;
                }
                if (cornerX >= 0 && cornerX < 5600) {
                    cornerX = 3700;
                }
                if (cornerY < 0 && cornerY > -5000) {
                    cornerY = -3400;
                }
                if (cornerY >= 0 && cornerY < 5000) {
                    cornerY = 3400;
                }
                outX = cornerX;
                outY = cornerY;
                pathValid = true;
            } else {
                // slideAroundObstacle has already stored the direct waypoint, and clearing
                // pathValid keeps it.
                pathValid = false;
            }
        } else if (moveMode == 7) {
            // Goes around the central box only while the unit's slot 26 is not 2 and
            // stateValues[223] is at least 800. The ±2500/±2200 corner is then pushed out to
            // (±3100, ±2800).
            if (stateValues[unit+26] != 2 && stateValues[223] >= 800) {
                if (slideAroundObstacle(unit, targetX, targetY, 0, 0, 5000, 4400)) {
                    int cornerX = waypointX[unit] ;
                    int cornerY = waypointZ[unit] ;
                    if (cornerX < 0 && cornerX > -3100) {
                        cornerX = -3100;
                    }
                    if (cornerX >= 0 && cornerX < 3100) {
                        cornerX = 3100;
                    }
                    if (cornerY < 0 && cornerY > -2800) {
                        cornerY = -2800;
                    }
                    if (cornerY >= 0 && cornerY < 2800) {
                        cornerY = 2800;
                    }
                    outX = cornerX;
                    outY = cornerY;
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
                outX = targetX+dx;
                outY = targetY+dy;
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
                    outX = targetX;
                    outY = targetY;
                    pathValid = true;
                }
            }

        } else if (moveMode == 8) {
            if (stateValues[unit+26] != 2 && stateValues[223] >= 800) {
                if (slideAroundObstacle(unit, targetX, targetY, 0, 0, 5000, 4400)) {
                    int cornerX = waypointX[unit] ;
                    int cornerY = waypointZ[unit] ;
                    if (cornerX < 0 && cornerX > -3100) {
                        cornerX = -3100;
                    }
                    if (cornerX >= 0 && cornerX < 3100) {
                        cornerX = 3100;
                    }
                    if (cornerY < 0 && cornerY > -2800) {
                        cornerY = -2800;
                    }
                    if (cornerY >= 0 && cornerY < 2800) {
                        cornerY = 2800;
                    }
                    outX = cornerX;
                    outY = cornerY;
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
                outX = targetX+dx;
                outY = targetY+dy;
                if ((flags&6) == 0) {
                    slideAroundObstacle(unit, outX, outY, targetX, targetY, 600, 600);
                    pathValid = false;
                }
            }

            if ((flags&6) > 0) {
                boolean triggered = (stateValues[unit+26] == 2 && (Math.abs(outX) > 2500 || Math.abs(outY) > 2200))
                        || (stateValues[unit+26] == 1 && (Math.abs(outX) < 2500|| Math.abs(outY) < 2200));
                if (triggered) {
                    outX = targetX;
                    outY = targetY;
                    pathValid = true;
                }
            }

        } else if (moveMode == 9) {
            if (stateValues[unit+26] != 2 && stateValues[223] >= 800) {
                if (slideAroundObstacle(unit, targetX, targetY, 0, 0, 5000, 4400)) {
                    int cornerX = waypointX[unit] ;
                    int cornerY = waypointZ[unit] ;
                    if (cornerX < 0 && cornerX > -3100) {
                        cornerX = -3100;
                    }
                    if (cornerX >= 0 && cornerX < 3100) {
                        cornerX = 3100;
                    }
                    if (cornerY < 0 && cornerY > -2800) {
                        cornerY = -2800;
                    }
                    if (cornerY >= 0 && cornerY < 2800) {
                        cornerY = 2800;
                    }
                    outX = cornerX;
                    outY = cornerY;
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
                outX = targetX+dx;
                outY = targetY+dy;
                if ((flags&6) == 0) {
                    slideAroundObstacle(unit, outX, outY, targetX, targetY, 600, 600);
                    pathValid = false;
                }
            }

            if ((flags&6) > 0) {
                boolean triggered = (stateValues[unit+26] == 2 && (Math.abs(outX) > 2500 || Math.abs(outY) > 2200))
                        || (stateValues[unit+26] == 1 && (Math.abs(outX) < 2500|| Math.abs(outY) < 2200));
                if (triggered) {
                    outX = targetX;
                    outY = targetY;
                    pathValid = true;
                }
            }

        } else if (moveMode == 16 ) {

            if (stateValues[unit+26] != 2 && stateValues[223] >= 800) {
                if (slideAroundObstacle(unit, targetX, targetY, 0, 0, 5000, 4400)) {
                    int cornerX = waypointX[unit] ;
                    int cornerY = waypointZ[unit] ;
                    if (cornerX < 0 && cornerX > -3100) {
                        cornerX = -3100;
                    }
                    if (cornerX >= 0 && cornerX < 3100) {
                        cornerX = 3100;
                    }
                    if (cornerY < 0 && cornerY > -2800) {
                        cornerY = -2800;
                    }
                    if (cornerY >= 0 && cornerY < 2800) {
                        cornerY = 2800;
                    }
                    outX = cornerX;
                    outY = cornerY;
                    pathValid = true;
                } else {
                    pathValid = false;
                }
            } else {
                int heading = stateValues[92+target] ;
                int offset;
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
                outX = targetX+dx;
                outY = targetY+dy;

                if (stateValues[target+26] == stateValues[1]) {
                    // The offset is flipped unless the point lies in one of the two apron boxes.
                    if ((outX < 2800 || outY < 2500 || outX > 5130 || outY > 3800)
                            && (outX > -2800 || outY > -2500 || outX < -5130 || outY < -3800)) {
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
                outX = targetX;
                outY = targetY;
                pathValid = true;
            } else if (Math.abs(outX) != 2500 || Math.abs(outY) != 4100) {
                // Cancelling resets the unit's history and slots 138, 62, 112 and 76 and hides its
                // bar. Returning 1 skips the final store.
                clearQueuedCommands(unit);
                stateValues[138+unit] = -1;
                stateValues[62+unit] = Integer.MAX_VALUE;
                stateValues[112+unit] = 0;
                stateValues[76+unit] = 0;
                hasWaypoint[unit] = false;
                return 1;
            }

        } else if (moveMode == 13) {
            // If the target's slot 30 is 1 or 2, keep the unit's x and match the target's y.
            // Otherwise match x and keep y.
            if (stateValues[target+30] == 2 || stateValues[target+30] == 1) {
                outX = unitX;
                outY = targetY;
            } else {
                outX = targetX;
                outY = unitY;
            }
            if ((flags&6) == 0) {
                slideAroundObstacle(unit, outX, outY, targetX, targetY, 600, 600);
                pathValid = false;
            }
        } else if (moveMode == 14) {
            if (stateValues[target+30] == 2 || stateValues[target+30] == 1) {
                outX = unitX;
                outY = 4100;
                // Goal y is the ±4100 edge opposite the target's y, with targetZ = 0 giving +4100.
                // Goal x is the ±5430 edge on the side away from the target.
                if (targetY > 0) {
                    outY = -4100;
                }
            } else {
                outX = 5430;
                if (unitX < targetX) {
                    outX = -5430;
                }
                outY = unitY;
            }
            if ((flags&6) == 0) {
                slideAroundObstacle(unit, outX, outY, targetX, targetY, 600, 600);
                pathValid = false;
            }
        } else if (moveMode == 11) {
            // Unit 0 heads for x = -1250 and the other for +1250. The per-unit arrays hold two
            // entries, so unit is 0 or 1.
            if (unit == 0) {
                slideAroundObstacle(unit, -1250, 0, targetX, targetY, 600, 600);
            } else {
                slideAroundObstacle(unit, 1250, 0, targetX, targetY, 600, 600);
            }
            pathValid = false;
        } else if (moveMode == 10) {
            int heading = stateValues[92+target] ;
            int ang = FixedMath.toFixed(heading);
            int dist = FixedMath.toFixed(600);
            int dy = FixedMath.toInt(FixedMath.multiply(dist, FixedMath.sin(ang)));
            int dx = FixedMath.toInt(FixedMath.multiply(dist, FixedMath.cos(ang)));
            outX = targetX+dx;
            outY = targetY+dy;
            if ((flags&6) == 0) {
                slideAroundObstacle(unit, outX, outY, targetX, targetY, 600, 600);
                pathValid = false;
            }
        //corner
        } else if (moveMode == 12) {
            // Corner in the unit's quadrant, one unit inside the 2500/2200 lines. A unit on an
            // axis goes to the negative side.
            outX = -2499;
            if (unitX > 0) {
                outX = 2499;
            }
            outY = -2199;
            if (unitY > 0) {
                outY = 2199;
            }
            if ((flags&6) == 0) {
                slideAroundObstacle(unit, outX, outY, targetX, targetY, 600, 600);
                // If sliding moved the waypoint off that corner, the move is cancelled as in mode
                // 16.
                if (Math.abs(waypointX[unit]) != 2499 || Math.abs(waypointZ[unit]) != 2199) {
                    clearQueuedCommands(unit);
                    stateValues[138+unit] = -1;
                    stateValues[62+unit] = Integer.MAX_VALUE;
                    stateValues[112+unit] = 0;
                    stateValues[76+unit] = 0;
                    hasWaypoint[unit] = false;
                    return 1;
                }
                pathValid = false;
            }
        } else if (moveMode == 17) {
            // outX and outY stay 0 with pathValid set, so the waypoint becomes (0, 0).
            endMatch(unit);
        } else if (moveMode == 15) {
            // State 2 stops at the ±2500 line on the unit's own side. Otherwise it heads for
            // (±innerMaxX, 0) round the central box. unitX of 0 counts as the negative side.
            if (stateValues[unit+26] == 2) {
                outY = unitY;
                if (unitX > 0) {
                    outX = 2500;
                } else {
                    outX = -2500;
                }
            } else {
                outY = 0;
                if (unitX > 0) {
                    outX = innerMaxX;
                } else {
                    outX = -innerMaxX;
                }
                slideAroundObstacle(unit, outX, outY, 0, 0, 5000, 4400);
                pathValid = false;
            }
        } else if (moveMode == 18) {
            // Only values 8 and 2 set a goal; any other value leaves (0, 0).
            if (stateValues[70+target] == 8) {
                outX = -2500;
                outY = unitY;
            } else if (stateValues[70+target] == 2) {
                outX = 2500;
                outY = unitY;
            }
            if ((flags&6) == 0) {
                slideAroundObstacle(unit, outX, outY, targetX, targetY, 600, 600);
                pathValid = false;
            }
        } else if (moveMode == 19) {
            // stateValues[40 + i] is the slot slideAroundObstacle reads as a unit's x, so a target
            // at positive x sends the unit to -2500.
            if (stateValues[40+target] > 0) {
                outX = -2500;
                outY = unitY;
            } else {
                outX = 2500;
                outY = unitY;
            }
        } else if (moveMode == 24) {
            int stepX = stateValues[220];
            int stepY = stateValues[222];
            // Steps away from the target by stateValues[220] and [222]. An equal coordinate steps
            // the positive way.
            outX = (unitX<targetX) ? unitX-stepX : unitX+stepX;
            outY = (unitY<targetY) ? unitY-stepY : unitY+stepY;
        } else if (moveMode == 25) {
            int stepX = stateValues[220];
            int stepY = stateValues[222];
            // Steps are at least 10 on each axis.
            int diffX = (stepX < 10) ? 10 : stepX;
            int diffY = (stepY < 10) ? 10 : stepY;

            // A unit with the same slot 26 value as the target, beyond both ±2500 and ±2200, picks
            // an edge. Every other case steps away as in mode 24.
            if (stateValues[unit+26] != stateValues[target+26]) {
                outX = (unitX<targetX) ? unitX-diffX : unitX+diffX;
                outY = (unitY<targetY) ? unitY-diffY : unitY+diffY;
            } else if (Math.abs(unitX) > 2500 && Math.abs(unitY) > 2200) {
                // near a corner: pick which edge to head for from the unit's side bits
                int checkDiag = stateValues[32 +unit];
                // In the (+, +) corner, bit 1 or 2 sends the unit to (0, 4100), otherwise to
                // (5430, 0). The last branch covers x < 0, y > 0.
                if (unitX > 0 && unitY > 0) {
                    boolean blocked = (checkDiag & 3) > 0;
                    outX = blocked ? 0 : 5430;
                    outY = blocked ? 4100 : 0;
                } else if (unitX < 0 && unitY < 0) {
                    boolean blocked = (checkDiag & 0xc) > 0;
                    outX = blocked ? 0 : -5430;
                    outY = blocked ? -4100 : 0;
                } else if (unitX > 0 && unitY < 0) {
                    boolean blocked = (checkDiag & 6) > 0;
                    outX = blocked ? 5430 : 0;
                    outY = blocked ? 0 : -4100;
                } else {
                    boolean blocked = (checkDiag & 9) > 0;
                    outX = blocked ? -5430 : 0;
                    outY = blocked ? 0 : 4100;
                }
            } else {
                outX = (unitX<targetX) ? unitX-diffX : unitX+diffX;
                outY = (unitY<targetY) ? unitY-diffY : unitY+diffY;
            }
        } else if (moveMode == 20) {
            //NW
            stateValues[74+unit] = 1;
            // Bit 1, 2, 8 or 4 in slot 74 records which of the four ±2500/±2200 corners modes 20
            // to 23 aim at.
            outY = -2200;
            outX = -2500;
        } else if (moveMode == 21) {
            //NE
            stateValues[74+unit] = 2;
            outY = -2200;
            outX = 2500;
        } else if (moveMode == 22) {
            //SW
            stateValues[74+unit] = 8;
            outY = 2200;
            outX = -2500;
        } else if (moveMode == 23) {
            //SE
            stateValues[74+unit] = 4;
            outY = 2200;
            outX = 2500;
        }

        // Branches that cleared pathValid already had slideAroundObstacle store their waypoint.
        if (pathValid) {
            hasWaypoint[unit] = true;
            waypointX[unit] = outX;
            waypointZ[unit] = outY;
        }

        return 2;
    }

    /** Sets the unit's waypoint to (destX, destY), or to a corner of the boxWidth by boxHeight box centred on
     *  (boxCenterX, boxCenterY) when the path to (destX, destY) crosses that box. Returns whether it was redirected. */
    private boolean slideAroundObstacle(int unit, int destX, int destY, int boxCenterX, int boxCenterY, int boxWidth, int boxHeight) {
        // boxWidth/2 and boxHeight/2 truncate, so an odd size gives a box one unit narrower.
        int minX = boxCenterX - (boxWidth/2);
        int maxX = boxCenterX + (boxWidth/2);
        int minY = boxCenterY - (boxHeight/2);
        int maxY = boxCenterY + (boxHeight/2);
        int unitX = stateValues[40+unit];
        int unitY = stateValues[42+unit];
        boolean collision = false;
        // Tests whether the straight path from the unit to (destX, destY) straddles any of the four
        // lines through the box edges. These are whole lines, so passing here does not yet mean
        // the box itself is hit.
        if ((unitX <= minX && destX >= minX) || (unitX <= maxX && destX >= maxX) || (unitY <= minY && destY >= minY) || (unitY <= maxY && destY >= maxY) ||
                (destX <= minX && unitX >= minX) || (destX <= maxX && unitX >= maxX) || (destY <= minY && unitY >= minY) || (destY <= maxY && unitY >= maxY)) {
            int deltaX = destX - unitX;
            int deltaY = destY - unitY;
            int yAtMinX = 0;
            int yAtMaxX = 0;
            int xAtMinY = 0;
            int xAtMaxY = 0;
            // A vertical or horizontal path has no slope. Setting the other axis's crossings to
            // Integer.MAX_VALUE makes those edge tests fail, and the divisions below only run when
            // deltaX and deltaY are both non-zero.
            if (deltaX == 0) {
                yAtMinX = Integer.MAX_VALUE;
                yAtMaxX = Integer.MAX_VALUE;
                xAtMinY = unitX;
                xAtMaxY = unitX;
            } else if (deltaY == 0) {
                xAtMinY = Integer.MAX_VALUE;
                xAtMaxY = Integer.MAX_VALUE;
                yAtMinX = unitY;
                yAtMaxX = unitY;
            } else {
                // Line through the unit and (destX, destY) as y = m + x*deltaY/deltaX, solved at minX/maxX
                // and at minY/maxY. Integer division truncates each crossing toward zero.
                int m = destY - ((destX * deltaY)/deltaX);
                yAtMinX = m + ((minX * deltaY)/deltaX);
                yAtMaxX = m + ((maxX * deltaY)/deltaX);

                xAtMinY = ((minY-m)*deltaX)/deltaY;
                xAtMaxY = ((maxY-m)*deltaX)/deltaY;
            }
            // Bits: 4 = west edge (minX), 8 = east (maxX), 1 = north (minY), 2 = south (maxY).
            int collideDir = 0;
            if (yAtMinX > minY && yAtMinX < maxY && unitX != destX) {
                // collide west
                collideDir |= 4;
            }
            if (yAtMaxX > minY && yAtMaxX < maxY && unitX != destX) {
                // collide east
                collideDir |= 8;
            }
            if (xAtMinY > minX && xAtMinY < maxX && unitY != destY) {
                // collide north
                collideDir |= 1;
            }
            if (xAtMaxY > minX && xAtMaxY < maxX && unitY != destY) {
                // collide south
                collideDir |= 2;
            }
            // A path through both north and south takes the side whose crossings are nearer in
            // sum. It takes the edge met first: moving toward larger y enters at minY, bit 1.
            if ((collideDir&1) > 0 && (collideDir&2) > 0) {
                int toMin = xAtMinY-minX + (xAtMaxY-minX);
                int toMax = maxX-xAtMinY + (maxX-xAtMaxY);
                collideDir = ((toMin < toMax) ? 4 : 8) | ((deltaY > 0) ? 1 : 2);
            } else if ((collideDir&4) > 0 && (collideDir&8) > 0) {
                int toMin = yAtMinX-minY + (yAtMaxX-minY);
                int toMax = maxY-yAtMinX + (maxY-yAtMaxX);
                collideDir = ((toMin < toMax) ? 1 : 2) | ((deltaX > 0) ? 4 : 8);
            }
            if (collideDir != 0) {
                // East if bit 8, else west; south if bit 2, else north. So a lone west or east hit
                // lands on a north corner, and a lone north or south hit on a west one. Example:
                // box at (0, 0), 5000 by 4400, bits 8|2 give (2500, 2200).
                destX = boxCenterX+(((collideDir&8)>0) ? 1 : -1) * (boxWidth/2);
                destY = boxCenterY+(((collideDir&2)>0) ? 1 : -1) * (boxHeight/2);

                // If the unit already stands on that corner, step a full boxHeight or boxWidth to the adjacent
                // corner along the side with the smaller summed crossing distance.
                if (destX == unitX && destY == unitY) {
                    //recalculate based on current pos
                    int eastDist;
                    if (unitX > boxCenterX) {
                        eastDist = xAtMinY-minX + (xAtMaxY-minX);
                    } else {
                        eastDist = maxX-xAtMinY + (maxX-xAtMaxY);
                    }
                    int northDist;
                    if (unitY < boxCenterY) {
                        northDist = maxY-yAtMinX + (maxY-yAtMaxX);
                    } else {
                        northDist = yAtMinX-minY+ (yAtMaxX-minY);
                    }
                    if (northDist < eastDist) {
                        destY -= (((collideDir&2)> 0) ? 1 : -1) * boxHeight;

                    } else {
                        destX -= (((collideDir&8)> 0) ? 1 : -1) * boxWidth;
                    }
                }

                collision = true;
            }
        }

        // Stores the waypoint even when nothing was hit. So a caller that then clears pathValid
        // keeps this result instead of its own outX and outY.
        hasWaypoint[unit] = true;
        waypointX[unit] = destX;
        waypointZ[unit] = destY;

        return collision;
    }

    /**
     * Steps the current selection for a direction op. Ops 4 and 5 move along one axis and 6 and 7
     * along the other; 4 and 6 step backwards. The second half then refreshes the text derived
     * from the new selection. Which field moves depends on screenElement, mode and actionCode.
     */
    private void adjustOption(int op) {
        if (screenElement != 343) {

            // The entry-0 pair scrollOffsets = 0 and scrollSteps = 1 is always set together in this class.
            scrollOffsets[0] = 0;
            scrollSteps[0] = 1;
        }

        if (op == 4 || op == 5) {
            int current = 0;
            int wrapValue = 0;
            int limit = 0;
            int step = 1;
            int phase = 4;
            boolean back = false;

            if (op == 4) {
                back = true;
                phase = 3;
                step = -1;
            }

            setPressedKey(phase);

            if (screenElement != 19 && screenElement != 88 && screenElement != 333) {
                if (screenElement != 69 && actionCode != 563) {
                    if (screenElement == 145) {
                        current = gridIndex;

                        if (gridIndex != -2) {
                            int column = gridIndex % gridColumns;

                            // Vertical move on a grid of gridColumns columns and barTop rows. With
                            // gridColumns 6, barTop 4 and gridIndex 9, the column is 3. Stepping back
                            // stops at 3 and stepping forward stops at 3 + 18 = 21. Moving past
                            // either end goes to -2.
                            limit = back ? column : column + gridColumns * (gridRows - 1);
                            wrapValue = -2;
                            step = back ? -gridColumns : gridColumns;
                        } else {
                            // current and limit are both -2, so any step counts as passed and next
                            // always becomes wrapValue. Re-entry lands on the saved offset only
                            // when it lies on the side being entered from; otherwise it lands on a
                            // fixed index.
                            limit = -2;
                            wrapValue = back ? (lastGridIndex < gridColumns ? 32 : lastGridIndex) : (lastGridIndex < gridColumns ? lastGridIndex : 6);
                        }
                    } else if (screenElement == 200) {
                        current = actionArg;
                        limit = back ? 0 : cheatOptionCount - 1;
                        wrapValue = back ? cheatOptionCount - 1 : 0;
                    }
                } else {
                    current = listIndex;
                    limit = back ? 0 : itemTotal - 1;
                    wrapValue = back ? itemTotal - 1 : 0;
                }
            } else {
                current = textScroll;
                int range = textLineCount - visibleLineCount;
                // limit and wrapValue are equal here, so textScroll clamps instead of wrapping.
                // With textLineCount 120 and visibleLineCount 100 the range is 20: forward from 20
                // stays 20, and back from 0 stays 0. A negative range is treated as 0.
                limit = back ? 0 : range < 0 ? 0 : range;
                wrapValue = back ? 0 : range < 0 ? 0 : range;
            }

            // Shared step-and-wrap. With cheatOptionCount 8, stepping forward from 7 gives 8 > 7 and wraps
            // to 0. Stepping back from 0 gives -1 < 0 and wraps to 7.
            int next = current + step;
            boolean passed;

            if (back) {
                passed = next < limit;
            } else {
                passed = next > limit;
            }

            if (passed) {
                next = wrapValue;
            }

            // Same dispatch as above, so the stepped value is written back to the field it was
            // read from. Cases with no match fall through to selectItem with current 0.
            if (screenElement != 19 && screenElement != 88 && screenElement != 333) {
                if (screenElement != 69 && actionCode != 563) {
                    if (screenElement == 145) {
                        if (gridIndex != -2) {
                            // Remember the cell being left, so that re-entering from -2 can return
                            // to it.
                            lastGridIndex = gridIndex;
                        }

                        gridIndex = next;
                    } else {
                        selectItem(next);
                    }
                } else {
                    listIndex = next;

                    if (actionCode == 563) {
                        slotValues[31] =
                                readLine(levelLineIds[listIndex]);

                    } else {
                        if (actionCode == 503) {
                            slotValues[80] =
                                    new byte[11];
                            // List index k opens stored slot -(k + 1), so index 0 reads slot -1.
                            readSlotName(-(listIndex + 1), (byte[]) slotValues[80]);

                            savedSelections = readLooks(-(listIndex + 1));
                            applySelections(savedSelections, 0);
                        }
                    }
                }
            } else {
                textScroll = next;
            }
        } else {
            if (op == 6 || op == 7) {
                int phase = 5;
                int step = -1;
                int value = optionValue;
                int limit = 0;
                int wrapValue = optionValueCount - 1;
                boolean back = true;

                if (op == 7) {
                    phase = 6;
                    step = 1;
                    back = false;
                    limit = optionValueCount - 1;
                    wrapValue = 0;
                }

                setPressedKey(phase);

                if (screenElement == 145) {
                    byte[] keyboardChars = (byte[]) slotValues[55];
                    int last = 0;

                    if (keyboardChars != null) {
                        last = keyboardChars.length - 1;
                    }

                    // On the -2 row, stepping back gives 1 - 1 = 0 (not below -2, so no wrap).
                    // Stepping forward gives 39, which is past -2 and wraps to 38.
                    if (gridIndex == -2) {
                        if (back) {
                            value = 1;
                            wrapValue = 1;
                        } else {
                            wrapValue = 38;
                            value = 38;
                        }

                        limit = -2;
                    } else {
                        value = gridIndex;
                        // The forward range stops at last + 1, one position past the list.
                        // handleCommand treats that position as the erase key.
                        limit = back ? 0 : last + 1;
                        wrapValue = back ? last + 1 : 0;
                    }
                } else {
                    if (screenElement == 255) {
                        if (actionArg < 7) {
                            value = getSlotByte(careerSlot, 26 + actionArg);
                            limit = back ? 0 : 100;
                            wrapValue = back ? 0 : 100;
                        }
                    } else if (screenElement == 161) {
                        if (actionArg < 7) {
                            value = getSlotByte(selectedSlot, 26 + actionArg);
                            limit = back ? 0 : 100;
                            wrapValue = back ? 0 : 100;
                        }
                    } else {
                        if (screenElement == 294) {
                            if (actionArg == 0) {
                                value = soundPlayer.enabled ? 1 : 0;
                            } else if (actionArg == 1) {
                                value = vibrationOn ? 1 : 0;
                            } else if (actionArg == 2) {
                                value = GameLoader.mode;
                            }

                            // A 0/1 range where each wrap lands on the other value, so every press
                            // in either direction toggles the setting.
                            limit = back ? 0 : 1;
                            wrapValue = back ? 1 : 0;
                        }
                    }
                }

                int next = value + step;
                boolean passed;

                if (back) {
                    passed = next < limit;
                } else {
                    passed = next > limit;
                }

                if (passed) {
                    next = wrapValue;
                }

                if (screenElement == 145) {
                    gridIndex = next;
                } else if (screenElement == 161) {
                    if (actionArg < 7) {
                        // Spending rule: raising a stat costs one point from pointsLeft and lowering it
                        // refunds one. Nothing is charged at the floor (value below statFloors) or
                        // when a stat already at 100 is pushed up, since the value was clamped to
                        // 100 and did not change.
                        if (getSlotByte(selectedSlot, 26 + actionArg) != 0 && (getSlotByte(selectedSlot, 26 + actionArg) != 100 || step < 0) && next >= statFloors[actionArg]) {
                            pointsLeft -= step;
                        }

                        setSlotByte(selectedSlot, 26 + actionArg, next);

                        // If the pool went negative, the raise is undone: the pool is set back to
                        // 0 and the stored value drops to next - 1, the value before the step.
                        if (pointsLeft < 0) {
                            pointsLeft = 0;
                            setSlotByte(selectedSlot, 26 + actionArg, --next);
                        }

                        // statFloors holds a per-stat floor. With statFloors 3 and value 3, stepping
                        // back gives 2, refunds nothing, and is raised back to 3 here.
                        if (next < statFloors[actionArg]) {
                            setSlotByte(selectedSlot, 26 + actionArg, ++next);
                        }

                        buildStatLabels(selectedSlot);
                    }
                } else if (screenElement == 255) {
                    if (actionArg < 7) {

                        // Same spend, refund and floor rules as the selectedSlot branch, applied to
                        // careerSlot.
                        if (getSlotByte(careerSlot, 26 + actionArg) != 0 && (getSlotByte(careerSlot, 26 + actionArg) != 100 || step < 0) && next >= statFloors[actionArg]) {
                            pointsLeft -= step;
                        }

                        setSlotByte(careerSlot, 26 + actionArg, next);

                        if (pointsLeft < 0) {
                            pointsLeft = 0;
                            setSlotByte(careerSlot, 26 + actionArg, --next);
                        }

                        if (next < statFloors[actionArg]) {
                            setSlotByte(careerSlot, 26 + actionArg, ++next);
                        }

                        buildStatLabels(careerSlot);
                    }
                } else {
                    optionValue = next;
                }

                if (screenElement == 371 && (!keyUpOnce || !compactLayout)) {
                    adjustLookValue(op);
                }
            }
        }

        if (screenElement == 69) {
            if (mode == 7) {
                int slot = listIndex;

                if (actionCode == 461) {
                    // The second pick skips currentOpponent, the index chosen first under actionCode
                    // 456. With currentOpponent 2, list entries 2 and up are shifted by one.
                    if (slot >= currentOpponent) {
                        slot++;
                    }

                    // indices past the minSlots + gridSize roster map to negative slot numbers
                    if (slot >= minSlots + gridSize) {
                        // With a roster of 10, 10 becomes -1 and 11 becomes -2.
                        slot = -slot - 1 + minSlots + gridSize;
                        this.slotValues[80] = new byte[11];
                        this.readSlotName(slot, (byte[]) this.slotValues[80]);
                    } else {
                        this.slotValues[80] = this.getFullName(slot);
                    }

                    this.opponentLook = this.readLooks(slot);
                    return;
                }

                if (actionCode == 456) {
                    if (slot >= minSlots + gridSize) {
                        slot = -slot - 1 + minSlots + gridSize;

                        this.slotValues[80] = new byte[11];
                        this.readSlotName(slot, (byte[]) this.slotValues[80]);
                    } else {
                        this.slotValues[80] = this.getFullName(slot);
                    }

                    this.playerLook = this.readLooks(slot);
                    return;
                }

                if (mode == 7 && actionCode == 445) {
                    this.slotValues[80] =
                            this.readLine(this.getItemTextLine(this.listIndex));
                }
                return;
            }

            if (mode == 8) {
                if (actionCode == 480) {

                    // Entry 0 has no stored slot. It shows a fixed line and clears all selections.
                    // Entry k reads slot -k.
                    if (listIndex == 0) {
                        this.slotValues[80] = readLine(43);

                        for (int idx = 0; idx < savedSelections.length; ++idx) {
                            savedSelections[idx] = 0;
                        }

                        return;
                    }

                    slotValues[80] = new byte[11];
                    readSlotName(-listIndex, (byte[]) slotValues[80]);
                    savedSelections = readLooks(-listIndex);
                    applySelections(savedSelections, 0);
                    return;
                }
            } else if (actionCode == 563) {
                return;
            }
        } else if (mode == 5) {
            if (actionCode == 371) {
                this.slotValues[80] = this.readLine(this.getItemTextLine(this.listIndex));
            } else {
                return;
            }
        } else if (actionCode != 580 && actionCode != 573) {
            if (screenElement == 46) {
                if (mode != 1) {
                    return;
                }

                if (actionCode != 155 && actionCode != 165) {
                    if (actionCode == 160) {
                        this.slotValues[32] = this.readLine(90 + this.optionValue);
                    } else {
                        if (actionCode != 170) {
                            return;
                        }

                        this.slotValues[32] = this.readLine(languageNameLines[this.optionValue]);
                    }
                } else {
                    this.slotValues[32] = this.optionValue == 1 ? this.readLine(52) : this.readLine(53);
                }
            } else if (screenElement == 343) {
                if (mode != 7 || actionCode != 473) {
                    return;
                }

                this.scrollOffsets[actionArg] = 0;
                this.scrollSteps[actionArg] = 1;

                if (actionArg == 0) {
                    this.pickedArena = this.optionValue;
                    slotValues[78] = readLine(arenaNameLines[this.pickedArena]);
                } else {
                    if (actionArg != 1) {
                        return;
                    }

                    this.pickedMatchType = this.optionValue;
                    // Entries are read 56 apart, so optionValue 2 starts at 112.
                    slotValues[79] = readLine(this.readUnsignedBits(this.optionValue * 56, this.matchTypeRecords, 524309));
                }
            } else {
                if (mode == 10) {
                    if (actionCode == 597) {
                        this.handleCheatKey(actionArg, op);
                        return;
                    }

                    return;
                }

                if (screenElement != 294) {
                    return;
                }

                if (actionArg == 0) {
                    // Sound and music are always switched together.
                    this.soundPlayer.enabled = this.soundPlayer.active = this.optionValue == 1;
                } else if (actionArg == 1) {
                    this.vibrationOn = this.optionValue == 1;
                } else if (actionArg == 2) {
                    this.templateFlags[0] = GameLoader.setMode(this.optionValue);
                }

                this.scrollOffsets[0] = 0;
                this.scrollSteps[0] = 1;
                this.slotValues[58] = this.soundPlayer.enabled ? this.readLine(52) : this.readLine(53);
                this.slotValues[59] = this.vibrationOn ? this.readLine(52) : this.readLine(53);
                this.slotValues[78] = GameLoader.mode == 1 ? this.readLine(91) : this.readLine(90);
            }
        } else {
            this.showLookValues(this.menuMode, this.listIndex);
        }

    }

    /**
     * Applies the select action to the current screen. selected comes from computeOffset and picks
     * among a screen's options.
     */
    private void handleCommand() {
        int selected = computeOffset();

        if (screenElement == 145) {
            byte[] keyboardChars = (byte[]) slotValues[55];
            byte[] enteredText = (byte[]) slotValues[56];
            int last = 0;

            if (keyboardChars != null) {
                last = keyboardChars.length - 1;
            }

            if (gridIndex == last + 1) {
                // Erase key. When the last position 9 holds a character, it is cleared in place.
                // Otherwise the cursor moves back one position, never below 0, and that character
                // is cleared.
                if (enteredText[caretPos] != 0 && caretPos == 9) {
                    enteredText[caretPos] = 0;
                } else {
                    --caretPos;

                    if (caretPos < 0) {
                        caretPos = 0;
                    }
                }

                if (enteredText != null) {
                    enteredText[caretPos] = 0;
                }
            } else if (gridIndex == -2) {

                if (mode == 8) {
                    if (actionCode == 517) {

                        // A name with no letters is not saved and leads to state 522.
                        if (containsLetters(enteredText, 0, enteredText.length)) {
                            // strip trailing spaces and zero bytes
                            for (int pos = enteredText.length - 1; pos >= 0 && (enteredText[pos] == 32 || enteredText[pos] == 0); --pos) {
                                enteredText[pos] = 0;
                            }

                            writeSlotName(selectedSlot, enteredText);
                            changeState(8, 527);
                        } else {
                            changeState(8, 522);
                        }

                    } else if (actionCode == 568) {

                        if (containsLetters(enteredText, 0, enteredText.length)) {
                            changeState(8, 573);
                        } else {
                            changeState(8, 522);
                        }

                    }
                }
            } else if (keyboardChars != null) {
                // Typing stores the character and advances the cursor. The cursor stops at 9, so
                // further typing overwrites the last character.
                enteredText[caretPos] = keyboardChars[gridIndex];
                ++caretPos;

                if (caretPos > 9) {
                    caretPos = 9;
                }
            }

            // Under 517 the name is written to the slot after every key, not only on confirm.
            if (actionCode == 517) {
                writeSlotName(selectedSlot, enteredText);
                return;
            }

            if (actionCode == 568) {
                writeSlotData(selectedSlot, enteredText);
            }
            return;
        }

        if (screenElement == 371) {
            if ((assets.inputFlags & GameLoader.keyMaskSoft1) > 0) {

                // One key moves to the next entry, input bit 64 to the previous one, and the other
                // steps through the entry's children. Stepping past the last child moves to the
                // next entry.
                ++listIndex;
                actionArg = 0;
            } else if ((assets.inputFlags & 64) > 0) {

                --listIndex;
                actionArg = 0;
            } else if ((assets.inputFlags & GameLoader.keyMaskFire) > 0) {

                actionArg = actionArg + 1;

                if (actionArg >= countEnabledItems(actionCode)) {
                    ++listIndex;
                    actionArg = 0;
                }
            }

            // Moving before the first entry leaves the list. leavingList is true only for the
            // duration of goBack.
            if (listIndex < 0) {
                leavingList = true;
                goBack();
                leavingList = false;
                return;
            }

            if (listIndex >= itemTotal) {
                // selectedSlot holds a negative slot number. If it lies beyond the createdCount slots counted so
                // far, the count grows by one. A new slot and an edited one are both saved.
                if (mode == 8 && actionCode == 580) {
                    if (-selectedSlot > createdCount) {
                        ++createdCount;
                        listIndex = -selectedSlot;
                    }
                    saveRecord();
                }

                changeState(exitMode, exitAction);
                return;
            }

            slotValues[31] =
                    readLine(activeChoices[listIndex]);

            showLookValues(menuMode, listIndex);

            return;
        }

        if (mode == 7) {
            if (actionCode == 456) {
                // currentOpponent keeps the list index of the first pick so the 461 list can skip it.
                playerWrestler = currentOpponent = listIndex;

                if (playerWrestler >= minSlots + gridSize) {
                    playerWrestler = -playerWrestler - 1 + minSlots + gridSize;
                }

                playerLook = readLooks(playerWrestler);
            } else if (actionCode == 461) {

                // Same skip as in adjustOption: indices at or after currentOpponent move up by one
                // before the mapping of the entries past the roster to negative slots.
                opponentWrestler = listIndex + (listIndex >= currentOpponent ? 1 : 0);

                if (opponentWrestler >= minSlots + gridSize) {
                    opponentWrestler = -opponentWrestler - 1 + minSlots + gridSize;
                }

                opponentLook = readLooks(opponentWrestler);

                matchType = 0;
                arena = 0;
            } else if (actionCode == 473) {

                arenaRulesConfirmed = false;

                if ((assets.inputFlags & GameLoader.keyMaskSoft1) > 0) {
                    arenaRulesConfirmed = true;
                } else if ((assets.inputFlags & GameLoader.keyMaskFire) > 0) {
                    if (actionArg == 0) {
                        selectItem(++actionArg);
                    } else {
                        arenaRulesConfirmed = true;
                    }
                }

                if (arenaRulesConfirmed) {
                    arena = pickedArena;
                    matchType = pickedMatchType;
                    goBack();
                }
            } else if (actionCode == 445) {
                // listIndex must be 0 to 3 here, the size of cpuLevels.
                cpuLevel = cpuLevels[listIndex];
            }

            if (selected == 471) {
                playMode = 1;
                return;
            }
        } else if (mode == 5) {
            if (actionCode == 361) {
                resetCareerState();
                careerSlot = 0;
                return;
            }

            if (actionCode == 389) {
                if (selected != 408) {
                    selectItem(++actionArg);
                    return;
                }

                if (pointsLeft > 0) {
                    distributePoints(careerSlot);
                    return;
                }

                nextStep();

                if (stepIndex >= stepCount) {
                    advanceEvent();
                    return;
                }
            } else {
                if (actionCode == 371) {
                    careerSlot = selectedSlot;
                    groupCount = listIndex;

                    nodeType = entryKind(groupCount);
                    eventId = entryValue(groupCount);
                    panelCount = nodeType;
                    resetPanel(0);
                    return;
                }

                if (actionCode == 343) {
                    if (selected == 348) {
                        resetPanel(2);
                        saveRecord();
                        goBack();
                        return;
                    }
                } else if (actionCode == 382) {
                    if (selected == 385) {
                        setSlotKind(careerSlot < 0 ? careerSlot : selectedSlot, 0);
                        return;
                    }

                    if (selected == 387) {
                        setSlotKind(careerSlot < 0 ? careerSlot : selectedSlot, 1);
                        return;
                    }
                }
            }
        } else if (mode == 1) {
            if (actionCode == 155) {
                soundPlayer.enabled = soundPlayer.active = optionValue == 1;
                goBack();
                return;
            }

            if (actionCode == 165) {
                vibrationOn = optionValue == 1;
                vibrate();
                goBack();
                return;
            }

            if (actionCode == 170) {
                languageIndex = optionValue;
                loadTemplateTexts(languageIndex);
                selectLanguage(languageIndex);
                goBack();
                return;
            }

            if (actionCode == 160) {
                templateFlags[0] = GameLoader.setMode(optionValue);
                goBack();
                return;
            }

            if (actionCode == 44 && selected == 63) {
                // Failures to open the link are ignored and leave the menu state unchanged.
                try {
                    assets.openUrl(assets.getGameUrl(languageIndex));
                    return;
                } catch (Exception ex) {
                    return;
                }
            }

            if (actionCode == 74) {
                if (selected == 77) {
                    soundPlayer.stopAll();
                    changeState(8, 587);
                    playMode = 0;
                }

                // careerChosen is cleared by any other choice on this screen.
                careerChosen = selected == 77;
                return;
            }

            if (actionCode == 88) {
                if (selected == 91) {
                    playMode = 1;
                    autoPlay = true;
                    holdFire = true;
                    pageBoxVisible = true;

                    labels[33] = readLine(arenaNameLines[0]);
                    labels[34] = readLine(18);

                    slotValues[51] = expandTemplate(50);
                    playerWrestler = careerSlot;

                    // An careerSlot of 0 is stored as playerWrestler -1.
                    if (careerSlot == 0) {
                        playerWrestler = -1;
                    }

                    opponentWrestler = 0;
                    stateValues[229] = 1;
                    templateFlags[0] = GameLoader.mode == 0;
                    return;
                }
            } else if (actionCode == 121 && selected == 126) {
                resetRecord();
                return;
            }
        } else if (mode == 8) {
            if (actionCode == 542) {
                if (selected == 561) {
                    if (pointsLeft > 0) {
                        distributePoints(selectedSlot);
                        return;
                    }

                    changeState(8, 573);
                    return;
                }

                selectItem(++actionArg);
                return;
            }

            if (actionCode == 480) {
                // Slot numbers are negative: list entry k edits slot -k, and entry 0 creates a new
                // slot.
                selectedSlot = -listIndex;

                // backupBytes is null for a new slot and holds a copy of the stored bytes for an
                // existing one. Option 513 of 508 writes that copy back.
                backupBytes = null;
                statFloors = new int[7];

                if (listIndex == 0) {
                    // At most three slots are kept. When three or more are used, createdCount is capped
                    // at 3 and no new slot is made.
                    if (createdCount >= 3) {
                        selectedSlot = -createdCount;
                        createdCount = 3;

                        for (int idx = 0; idx < savedSelections.length; ++idx) {
                            savedSelections[idx] = 0;
                        }

                        playerSprite.images = null;
                        changeState(8, 485);
                        return;
                    }

                    if (createdCount + 1 <= 3) {
                        selectedSlot = -(createdCount + 1);
                        clearSlot(selectedSlot);
                        loadLooks(selectedSlot);

                        // A new slot starts with all seven stats at 1, which is also their floor,
                        // and a pool of 300 points.
                        for (int idx = 0; idx < 7; ++idx) {
                            statFloors[idx] = 1;
                            setSlotByte(selectedSlot, idx + 26, 1);
                        }

                        pointsLeft = 300;
                        statsGenerated = false;
                    }
                } else {
                    backupBytes = new byte[53];
                    backupSlot = selectedSlot;
                    readSlot(backupSlot, backupBytes);

                    // For an existing slot the current values become the floors, so points already
                    // placed cannot be taken back.
                    for (int idx = 0; idx < 7; ++idx) {
                        statFloors[idx] = getSlotByte(selectedSlot, idx + 26);
                    }
                }

                // When playMode is 0, choosing an existing slot goes straight to state 382.
                // Otherwise the flow continues to name entry at 517.
                if (playMode == 0 && listIndex > 0) {
                    playerWrestler = selectedSlot;
                    changeState(5, 382);
                    return;
                }

                changeState(8, 517);
                return;
            }

            if (actionCode == 503) {
                selectedSlot = listIndex;
                return;
            }

            if (actionCode == 494) {
                --createdCount;
                playerSprite.images = null;

                // shift the following slots down by one
                if (selectedSlot < 2) {
                    // Deleting slot -(selectedSlot + 1) moves each later slot up by one. With selectedSlot 0,
                    // slot -2 is copied to -1 and -3 to -2. Index 2 is the last, so nothing
                    // follows it.
                    for (int idx = selectedSlot + 1; idx < 3; ++idx) {
                        byte[] byteArr = new byte[53];
                        readSlot(-(idx + 1), byteArr);
                        writeSlot(-idx, byteArr);
                    }
                }

                // careerSlot holds a negative slot number. If it names the deleted slot, the icon slot
                // is cleared too.
                if (Math.abs(careerSlot) - 1 == selectedSlot) {
                    resetCareerState();
                }

                listIndex = 0;
                selectedSlot = 0;
                saveRecord();
                changeState(8, 480);
                return;
            }

            if (actionCode == 527) {
                setSlotStyle(selectedSlot, actionArg);
                return;
            }

            if (actionCode == 563) {
                setSlotLevel(selectedSlot, listIndex);
                return;
            }

            if (actionCode == 508 && selected == 513) {
                if (backupBytes != null) {
                    writeSlot(backupSlot, backupBytes);
                    return;
                }

                // Without a copy to restore, previousItemTotal keeps the old list length and the
                // list is cut to the createdCount slots.
                previousItemTotal = itemTotal;
                itemTotal = createdCount;
                selectedSlot = 0;
                listIndex = 0;
                return;
            }
        } else if (mode == 10) {
            if (actionCode == 597) {
                handleCheatKey(actionArg, 8);
                return;
            }
        } else if (mode == 0) {
            if (actionCode == 32) {
                soundPlayer.enabled = soundPlayer.active = actionArg != 0;
                return;
            }

            if (actionCode == 0) {
                languageIndex = actionArg;
                selectLanguage(languageIndex);
                return;
            }
        } else if (mode == 6) {
            if (actionCode == 415) {
                if (rules[3]) {
                    changeState(6, 430);
                    return;
                }

                confirm = true;
                changeState(6, 420);
                return;
            }
        } else if (mode == 3) {
            if (actionCode == 273) {
                if (screenElement == 294) {
                    if (selected == 276) {
                        soundPlayer.enabled = soundPlayer.active = !soundPlayer.enabled;
                    } else if (selected == 278) {
                        vibrationOn = !vibrationOn;
                    } else if (selected == 280) {
                        templateFlags[0] = GameLoader.setMode(GameLoader.mode == 0 ? 1 : 0);
                    }

                    scrollOffsets[0] = 0;
                    scrollSteps[0] = 1;

                    slotValues[58] = soundPlayer.enabled ? readLine(52) : readLine(53);
                    slotValues[59] = vibrationOn ? readLine(52) : readLine(53);
                    slotValues[78] = GameLoader.mode == 1 ? readLine(91) : readLine(90);
                    return;
                }
            } else if (actionCode == 264 && autoPlay && stepIndex < 3) {
                rotationIndex = 0;

                for (int idx = 0; idx < 2; ++idx) {
                    storyFlags[idx] = false;
                }

                for (int idx = 0; idx < 7; ++idx) {
                    rules[idx] = false;
                }

                for (int idx = 0; idx < flagCount; ++idx) {
                    templateFlags[idx] = false;
                }

                teamLoaded = false;
                return;
            }
        } else if (mode == 3) {
            if (actionCode == 273 && screenElement == 294) {
                if (selected == 276) {
                    soundPlayer.enabled = soundPlayer.active = !soundPlayer.enabled;
                } else if (selected == 278) {
                    vibrationOn = !vibrationOn;
                } else if (selected == 280) {
                    templateFlags[0] = GameLoader.setMode(optionValue);
                }

                scrollOffsets[0] = 0;
                scrollSteps[0] = 1;
                slotValues[58] = soundPlayer.enabled ? readLine(52) : readLine(53);
                slotValues[59] = vibrationOn ? readLine(52) : readLine(53);
                slotValues[78] = GameLoader.mode == 1 ? readLine(91) : readLine(90);
                return;
            }
        } else if (mode == 2 && actionCode == 237) {
            exitConfirmed = true;
        }
    }

    // Pushes the current state onto the history stack, packed as mode << 20 | code << 10 | arg.
    private void recordHistory(int fromMode, int fromCode)
    {
        inHandler = true;
        // Entries are pushed only on a forward move. goBack sets goingBack first, so
        // going back never re-pushes the state being left.
        if(!goingBack)
        {
            // A forward move out of mode 3 or 10 (another pause screen, the key code's stats)
            // adds the time spent there as well, since the next screen sets lastClock anew.
            if(fromMode == 3 || fromMode == 10)
                GameLoader.startTime += System.currentTimeMillis() - GameLoader.lastClock;
            // The stack holds at most 50 entries. Further pushes are dropped silently, so the
            // oldest history survives and the newest is lost.
            if(historyCount < 50)
            {
                // Each field gets 10 bits, so mode, code and arg must each stay below 1024 or they
                // spill into the next field. For example, mode 5, code 371, arg 2 packs to 5242880
                // + 379904 + 2 = 5622786.
                historyStack[historyCount] = (fromMode << 20) | (fromCode << 10) | actionArg;
                ++historyCount;
            }
            return;
        }
        // When going back out of mode 3 or 10, the time spent there since lastClock (set on entry
        // to those modes) is added to GameLoader.startTime.
        if(fromMode == 3 || fromMode == 10)
        {
            GameLoader.startTime += System.currentTimeMillis() - GameLoader.lastClock;
            topBarDirty = true;
            return;
        }
        if(fromCode == 160)
            controlsPicture = null;
    }

    /**
     * Receives the mode being left. Mode 9 drops the background and unloads resource 12, which
     * enterMode(9) loaded.
     */
    private void leaveMode(int oldMode)
    {
        switch(oldMode)
        {
        default:
            break;

        case 9:
            background = null;
            assets.unloadResource(12);
            break;

        case 6:
            break;
        }
    }

    /**
     * Runs only when the mode actually changes. It runs before mode and actionCode are updated, so
     * those fields still hold the state being left.
     */
    private void enterMode(int newMode)
    {
        if (newMode == 6)
        {
            fadeStep = 0;
            fadeOwner = -1;
            approachState[0] = 0;
            approachState[1] = 0;
            assets.inputFlags = 0;
            GameLoader.initSlots();
            return;
        }
        if (newMode == 9)
        {
            confirm = false;
            clearPendingState();
            fadeOwner = -1;
            fadeStep = 0;
            // Order kept as written: 6 is signalled before 3.
            onStateChange(6);
            onStateChange(3);
            background = (Image)assets.getResource(12);
            if (playMode == 0)
            {
                if (!teamLoaded)
                    selectVariant(0);
                else
                    selectVariant(1);

                int recordState;
                // A record state of 0 or 2 leads to phase 5; any other value leads to phase 6.
                if ((recordState = getNodeType(eventId, stepIndex)) != 0 && recordState != 2)
                {
                    setNextPhase(6);
                    return;
                }
                setNextPhase(5);
                return;
            }
            // A playMode other than 0 or 1 without autoPlay sets no next phase here.
            if (playMode == 1 || autoPlay)
            {
                resetMatch();
                sequenceIndex = 0;
                setNextPhase(6);
                return;
            }
        }
        else
        if (newMode == 1)
        {
            soundPlayer.reset();
            // Resources are released and a collection is requested before loading resource 42, so
            // the load can use the freed heap.
            prepareLoad();
            System.gc();
            assets.loadResource(42);
            return;
        }
        else
        if (newMode == 5)
        {
            fadeOwner = -1;
            fadeStep = 0;
            if (previousActionCode != 573)
            {
                initStage();
            }
            confirm = false;
            return;
        }
        else
        if (newMode == 8)
            initStage();
    }

    /**
     * newMode is the new mode and newCode the new action code; newCode is also an index into
     * menuTable. The previous mode and code survive in previousMode and previousActionCode, which
     * later checks compare against. The field updates below must stay in this order.
     */
    private void changeState(int newMode, int newCode)
    {
        // Input state is cleared on every transition, so the new screen starts with no keys or
        // input flags set.
        assets.inputFlags = 0;
        if(mode == 1 && (actionCode == 74 || actionCode == 44))
            resetHistory();
        background = null;
        if(newMode == 0)
        {
            busy = false;
            if(newCode != 18)
                background = (Image)assets.getResource(11);
        }
        matchActive = false;
        if(!inHandler)
        {
            // The old mode is released and recorded before enterMode and before mode and
            // actionCode are overwritten. Moving these calls below the updates of mode and
            // actionCode would push the new state instead of the old one.
            if(mode != newMode)
                leaveMode(mode);
            recordHistory(mode, actionCode);
        }
        if(mode != newMode)
            enterMode(newMode);
        if(!busy)
        {
            beginAction(getTransitionPage(newCode));
        }
        previousMode = mode;
        previousActionCode = actionCode;
        mode = newMode;
        actionCode = newCode;
        frameDirty = true;
        actionArg = 0;
        optionValue = 0;
        // These two slots are cleared on every transition; only code 336 in mode 5 fills slot 72
        // again.
        slotValues[72] = null;
        slotValues[73] = null;
        if(newMode == 2)
        {
            if(newCode == 237)
            {
                soundPlayer.reset();
                animStartTime = GameLoader.elapsedMillis();
                background = (Image)assets.getResource(10);
                exitConfirmed = false;
                if(previousMode != 0)
                    clearPendingState();
            }
        } else
        if(newMode == 1)
        {
            rightLocked = false;
            leftLocked = false;
            if(previousMode == 5)
                loadResources();
            fadeOwner = -1;
            fadeStep = 0;
            if(actionCode == 232)
            {
                keyTimestamp = System.currentTimeMillis();
            } else
            if(actionCode == 227 || actionCode == 135 || actionCode == 140 || actionCode == 130 || actionCode == 145 || actionCode == 150 || actionCode == 175 || actionCode == 121)
                templateFlags[0] = GameLoader.mode == 0;
            else
            if(actionCode == 69)
                slotValues[31] = readLine(54);
            autoPlay = false;
            stateValues[229] = 0;
            if(newCode == 44)
            {
                actionArg = assets.isDemoMode() ? 1 : 0;
                resetHistory();
                actionPending = true;
                if(previousActionCode == 74)
                    goingBack = true;
            } else
            if(newCode == 170)
            {
                optionValueCount = 5;
                optionValue = languageIndex;
                slotValues[32] = readLine(languageNameLines[optionValue]);
            } else
            if(newCode == 155)
            {
                optionValueCount = 2;
                optionValue = soundPlayer.enabled ? 1 : 0;
                slotValues[32] = soundPlayer.enabled ? readLine(52) : readLine(53);
            } else
            if(newCode == 160)
            {
                optionValueCount = 2;
                optionValue = GameLoader.mode;
                slotValues[32] = readLine(90 + optionValue);
            } else
            if(newCode == 165)
            {
                optionValueCount = 2;
                optionValue = vibrationOn ? 1 : 0;
                slotValues[32] = vibrationOn ? readLine(52) : readLine(53);
            } else
            if(newCode == 74)
            {
                playMode = -1;
                if(previousActionCode == 336)
                    goingBack = true;
            } else
            if(newCode == 135)
            {
                slotValues[52] = expandTemplate(49);
            } else
            if(newCode == 130)
            {
                slotValues[52] = expandTemplate(48);
            }
        } else
        if(mode == 3)
        {
            GameLoader.lastClock = System.currentTimeMillis();
            GameLoader.resetSlots(false);
            if(newCode == 300)
            {
                slotValues[52] = expandTemplate(49);
            } else
            if(newCode == 295)
            {
                slotValues[52] = expandTemplate(48);
            } else
            if(actionCode == 273)
            {
                // The current sound, vibrationOn and global mode are saved here. goBack
                // restores them when this screen is left with input flag 0x40.
                savedSoundOn = soundPlayer.enabled || soundPlayer.active;
                savedVibrationOn = vibrationOn;
                savedControlMode = GameLoader.mode;
            } else
            if(actionCode == 242 && !autoPlay)
            {
                labels[33] = readLine(arenaNameLines[arena]);
                labels[34] = readLine(readUnsignedBits(matchType * 56, matchTypeRecords, 0x80015));
                slotValues[51] = expandTemplate(50);
            }
        } else
        if(newMode == 8)
        {
            rightLocked = false;
            leftLocked = false;
            if(actionCode == 587)
            {
                setNextPhase(4);
            } else
            if(newCode == 542)
            {
                slotValues[39] = "".getBytes();
                if(!statsGenerated)
                    distributePoints(selectedSlot);
            } else
            if(newCode == 517)
            {
                nameTitleLine = 79;
                nameHintLine = 261;
                slotValues[56] = new byte[11];
                readSlotName(selectedSlot, (byte[])slotValues[56]);
            } else
            if(newCode == 568)
            {
                nameTitleLine = 83;
                nameHintLine = 261;
                slotValues[56] = new byte[11];
                readSlotData(selectedSlot, (byte[])slotValues[56]);
            } else
            if(newCode == 527)
            {
                actionArg = getSlotStyle(selectedSlot);
            } else
            if(newCode == 563)
            {
                listIndex = getSlotLevel(selectedSlot);
            }
        } else
        if(newMode == 7)
        {
            if(newCode == 473)
            {
                pickedArena = arena;
                pickedMatchType = matchType;
                slotValues[78] = readLine(arenaNameLines[arena]);
                slotValues[79] = readLine(readUnsignedBits(matchType * 56, matchTypeRecords, 0x80015));
            } else
            if(newCode == 445)
            {
                slotValues[29] = readLine(249);
                slotValues[80] = readLine(getItemTextLine(1));
                listIndex = 1;
                actionArg = 1;
            } else
            if(actionCode == 456)
            {
                playerLook = readLooks(0);
                slotValues[29] = readLine(249);
            } else
            if(actionCode == 461)
            {
                if(playerWrestler == 0)
                    opponentLook = readLooks(1);
                else
                    opponentLook = readLooks(0);
                slotValues[29] = readLine(249);
            } else
            if(actionCode == 440)
            {
                slotValues[31] = readLine(54);
            }
            if(newCode == 466)
                refreshMatchCard();
        } else
        if(newMode == 10)
        {
            GameLoader.lastClock = System.currentTimeMillis();
            GameLoader.resetSlots(false);
            if(newCode == 597)
                refreshCheatLabels();
        } else
        if(newMode == 6)
        {
            matchActive = true;
            if(newCode == 435)
            {
                fadeOwner = -1;
                fadeStep = 0;
                lastPressTime = System.currentTimeMillis();
                rightLocked = false;
                leftLocked = false;
                confirm = false;
            } else
            if(newCode != 430 && newCode != 415)
            {
                if(newCode == 420 && confirm)
                {
                    switchSide(0);
                    confirm = false;
                } else
                if(newCode == 425 && confirm)
                {
                    switchSide(1);
                    confirm = false;
                }
            } else
            {
                // On first entry (confirm false), or whenever 415 is the new or previous code, the
                // game state is reset. After the reset confirm is set, so a repeat entry to 430
                // skips the reset.
                if(!confirm || newCode == 415 || previousActionCode == 415)
                {
                    resetMatch();
                    if(autoPlay)
                        startTutorial();
                    fadeOwner = -1;
                    if(autoPlay)
                        startCountdown = 0;
                    else
                        startCountdown = 4;
                    knockoutCount = 0;
                    lastTick = System.currentTimeMillis();
                    topBarDirty = true;
                    bottomBarDirty = true;
                    rightLocked = false;
                    leftLocked = false;
                    if(newCode == 415 && !rules[3])
                    {
                        refreshMatchCard();
                    } else
                    if(newCode == 415 && rules[3])
                    {
                        // The nested call still sees inHandler set, so it pushes no history entry.
                        // The early return skips the rest of this outer call.
                        changeState(6, 430);
                        return;
                    }
                }
                confirm = true;
            }
        } else
        if(newMode == 5)
        {
            rightLocked = false;
            leftLocked = false;
            if(actionCode == 361)
            {
                labels[5] = new byte[11];
                readSlotName(careerSlot, labels[5]);
                rankTier = 0;
                // Tier from the final score. For example, 80000 gives 3 and 29999 gives 0. The
                // tier offsets both the line id (286 + tier) and the template id (106 + tier).
                if(finalScore >= 100000)
                    rankTier = 5;
                else
                if(finalScore >= 90000)
                    rankTier = 4;
                else
                if(finalScore >= 75000)
                    rankTier = 3;
                else
                if(finalScore >= 55000)
                    rankTier = 2;
                else
                if(finalScore >= 30000)
                    rankTier = 1;
                slotValues[60] = readLine(292);
                slotValues[61] = readLine(282);
                slotValues[62] = readLine(293);
                slotValues[54] = readLine(286 + rankTier);
                slotValues[59] = padTwoDigits(finalScore);
                slotValues[53] = expandTemplate(106 + rankTier);
            } else
            if(newCode == 366)
            {
                slotValues[63] = readLine(245);
                slotValues[64] = readLine(246);
                slotValues[65] = readLine(247);
                slotValues[67] = readLine(244);
                slotValues[58] = padTwoDigits(careerWins);
                slotValues[59] = padTwoDigits(winStreak);
                slotValues[60] = padTwoDigits(bonusWins);
                slotValues[53] = buildChampionshipText();
            } else
            if(newCode == 371)
            {
                slotValues[29] = readLine(249);
                slotValues[80] = readLine(getItemTextLine(1));
                listIndex = 1;
                actionArg = 1;
            } else
            if(newCode == 336)
            {
                if(seasonOver)
                {
                    setFlagBit(339, false);
                    // actionArg was reset to 0 above, so this selects slot 1.
                    selectItem(++actionArg);
                } else
                {
                    setFlagBit(339, true);
                }
                slotValues[72] = concat(readLine(282), padTwoDigits(finalScore));
                slotValues[73] = null;
                resetHistory();
            } else
            if(newCode == 389)
            {
                actionArg = 7;
                slotValues[39] = "".getBytes();
                actionArg++;
            }
        }
        previousItemCount = itemCount;
        itemCount = getItemCount(actionCode);
        scrollIndex = 0;
        // Both per-item arrays are reallocated to the new item count on every transition, with
        // scrollSteps starting at 1.
        scrollOffsets = new int[itemCount];
        scrollSteps = new int[itemCount];
        for(int k = 0; k < itemCount; k++)
        {
            scrollOffsets[k] = 0;
            scrollSteps[k] = 1;
        }
        previousItemTotal = itemTotal;
        itemTotal = getItemCount(actionCode);
        if(newMode == 7)
        {
            if(actionCode != 456 && actionCode != 461)
            {
                if(newCode == 466 && previousActionCode == 473)
                {
                    actionArg = 1;
                    listIndex = 1;
                }
            } else
            {
                previousItemTotal = itemTotal;
                // The default is 5 + 5 + createdCount; code 461 shows one item fewer.
                itemTotal = minSlots + gridSize + createdCount;
                listIndex = 0;
                if(actionCode == 461)
                    itemTotal--;
                if(actionCode == 461 && playerWrestler == 0)
                    slotValues[80] = getFullName(1);
                else
                    slotValues[80] = getFullName(0);
                slotValues[29] = readLine(249);
            }
        } else
        if(newMode == 8)
        {
            if(actionCode == 480)
            {
                previousItemTotal = itemTotal;
                itemTotal = createdCount + 1;
                slotValues[80] = readLine(249);
                listIndex = 0;
                if(listIndex == 0)
                {
                    slotValues[80] = readLine(43);
                } else
                {
                    slotValues[80] = new byte[11];
                    readSlotName(-listIndex, (byte[])slotValues[80]);
                }
                slotValues[29] = readLine(249);
            } else
            if(newCode == 503)
            {
                previousItemTotal = itemTotal;
                itemTotal = createdCount;
                listIndex = 0;
                slotValues[29] = readLine(285);
                slotValues[80] = new byte[11];
                readSlotName(-(listIndex + 1), (byte[])slotValues[80]);
                savedSelections = readLooks(-(listIndex + 1));
                applySelections(savedSelections, 0);
            } else
            if(newCode == 563)
            {
                previousItemTotal = itemTotal;
                itemTotal = minSlots + gridSize;
                slotValues[31] = readLine(levelLineIds[listIndex]);
            } else
            if(newCode == 573)
            {
                menuMode = 0;
                itemTotal = 3;
                // A fresh entry starts on the first choice. Coming back to the screen starts on the
                // last one: index 2 here and index 4 for code 580.
                if(!goingBack && !leavingList)
                    listIndex = 0;
                else
                    listIndex = itemTotal - 1;
                activeChoices = lookPartLinesA;
                exitMode = 8;
                exitAction = 580;
                slotValues[31] = readLine(activeChoices[listIndex]);
            } else
            if(newCode == 580)
            {
                menuMode = 1;
                itemTotal = 5;
                if(!goingBack && !leavingList)
                    listIndex = 0;
                else
                    listIndex = itemTotal - 1;
                actionArg = 0;
                activeChoices = lookPartLinesB;
                if(playMode == 0)
                {
                    playerWrestler = selectedSlot;
                    exitMode = 5;
                    exitAction = 382;
                } else
                {
                    exitMode = 1;
                    exitAction = 74;
                }
                slotValues[31] = readLine(activeChoices[listIndex]);
            } else
            if(newCode == 542 || newCode == 389)
            {
                actionArg = 8;
                slotValues[39] = "".getBytes();
            }
        }
        int layoutElement;
        if((layoutElement = getLayoutElement(newCode)) == 511)
            layoutElement = -1;
        enterLayout(layoutElement);
        selectItem(actionArg);
        // Codes 420 and 425 pass straight on to 430. Because inHandler is still set, the
        // intermediate state is never pushed onto the history.
        if(newMode == 6 && (newCode == 420 || newCode == 425))
            changeState(mode, 430);
        // Both flags are cleared only at the very end, after any nested changeState calls have
        // run.
        goingBack = false;
        inHandler = false;
        System.gc();
    }

    // Pops the last recorded state and returns to it.
    private void goBack()
    {
        goingBack = true;
        if(mode == 3 && actionCode == 273 && (assets.inputFlags & 0x40) > 0)
        {
            // Sound and music are both set from the single saved flag, even if only one of them
            // was on before.
            soundPlayer.enabled = soundPlayer.active = savedSoundOn;
            vibrationOn = savedVibrationOn;
            GameLoader.setMode(savedControlMode);
        }
        int packed = -1;
        // On an empty stack packed stays -1, which decodes to 1023 in all three fields.
        if(historyCount > 0)
        {
            packed = historyStack[historyCount - 1];
            historyCount--;
        }
        int prevMode = (packed & 0x3ff00000) >>> 20;
        int prevCode = (packed & 0xffc00) >>> 10;
        int prevArg = packed & 0x3ff;
        if(actionCode == 473 && arenaRulesConfirmed)
        {
            prevArg = 1;
            arenaRulesConfirmed = false;
        }
        // Backing out of code 202 in mode 1 goes to code 44 instead of the popped entry. Because
        // goingBack is cleared, the screen being left is pushed.
        if(mode == 1 && actionCode == 202)
        {
            goingBack = false;
            changeState(1, 44);
        } else
        {
            changeState(prevMode, prevCode);
        }
        // changeState selected its own default slot; this restores the slot saved with the history
        // entry.
        selectItem(prevArg);
    }

    /**
     * The item count sits in bits 12-21 of the menu header word, giving a range of 0 to 1023. For
     * example, a header of 0x5000 gives 5.
     */
    private int getItemCount(int code)
    {
        return (menuTable[code] & 0x3ff000) >>> 12;
    }

    private int countEnabledItems(int index)
    {
        int itemCount = getItemCount(index);
        int result = 0;
        for (int i = 0; i < itemCount; i++)
        {
            if (isItemEnabled(index, i))
                result++;
        }
        return result;
    }

    /**
     * Child entries start three words after the header and take two words each, so child 2 of
     * index 100 is at 107. Bit 31 of the first word is the flag.
     */
    private boolean isItemEnabled(int index, int child)
    {
        if ((menuTable[index + 3 + (child << 1)] & 0x80000000) != 0) return true;
        return false;
    }

    private void setFlagBit(int index, boolean value)
    {
        // Only bit 31 is replaced; the other 31 bits are kept as they are.
        menuTable[index] = menuTable[index] & 0x7fffffff | (value ? Integer.MIN_VALUE : 0);
    }

    /**
     * Index of the current child's first word, using the same layout as isItemEnabled: actionCode
     * + 3 + 2 * actionArg.
     */
    private int computeOffset()
    {
        return actionCode + (actionArg << 1) + 3;
    }

    // Bits 20-29 hold the magnitude, bit 30 the sign (clear means negative).
    private int getItemLink(int index, int child)
    {
        // For example, 0x40500000 gives 5 and 0x00500000 gives -5. A magnitude of 0 yields 0
        // whatever the sign bit.
        int count = (menuTable[index + 3 + (child << 1)] & 0x3ff00000) >>> 20;
        int val = menuTable[index + 3 + (child << 1)];
        int v = val & 0x40000000;
        int sign;
        if (v == 0) sign = -1;
        else sign = 1;
        return count * sign;
    }

/*
 * Handles a key press on the current menu.
 *
 * The action for the key is read from the menuTable entry of the current menu (soft keys) or of the selected item
 * (directions and fire). The action then moves the selection, follows a link to another menu, adjusts an option or
 * leaves the current menu. While a transition is running, the soft key and clear key only mark it as cancelled.
 *
 * Returns the action code that was read for the key.
 */

    private int handleMenuKey(int key) {
        int action = 0;
        // While a transition runs, only soft key 2 and clear have an effect, and they only flag
        // cancellation. The method then returns 0.
        if (busy) {
            if (key == GameLoader.keySoft2) {
                canceled = true;
            } else if (key == GameLoader.keyClear) {
                canceled = true;
            }
        } else if (animating) {
            // During an animation any key only ends the transition (finishTransition), and no
            // action is read.
            finishTransition();
        } else {
            if (key == GameLoader.keySoft1) {
                // Soft-key actions come from the menu's header word rather than from the selected
                // item.
                action = (menuTable[this.actionCode] & 0xf00) >>> 8;
                setPressedKey(1);
            } else if (key == GameLoader.keySoft2) {
                action = (menuTable[this.actionCode] & 0xf0) >>> 4;
                setPressedKey(2);
            } else if (key == GameLoader.keyClear) {
                // The clear key has no action of its own here.
            } else if (key == GameLoader.keyLeft) {
                // Each item owns two words starting at actionCode + 3 + actionArg * 2, and this
                // first word packs one 4-bit action per key. For example, actionCode 202 and item
                // 1 read menuTable[207].
                action = (menuTable[this.actionCode + 3 + (this.actionArg << 1)] & 0xf0000) >>> 16;
            } else if (key == GameLoader.keyRight) {
                action = (menuTable[this.actionCode + 3 + (this.actionArg << 1)] & 0xf00) >>> 8;
            } else if (key == GameLoader.keyUp) {
                action = (menuTable[this.actionCode + 3 + (this.actionArg << 1)] & 0xf000) >>> 12;
            } else if (key == GameLoader.keyDown) {
                action = (menuTable[this.actionCode + 3 + (this.actionArg << 1)] & 0xf0) >>> 4;
            } else if (key == GameLoader.keyFire) {
                action = (menuTable[this.actionCode + 3 + (this.actionArg << 1)] & 0xf);
            }
            // Cleared before the action runs so that a state change made here starts its
            // transition as non-reentrant.
            this.goingBack = false;
            if (action == 3) {
                if (mode == 1 && this.actionCode == 202 && computeOffset() == 207) {
                    // A failure to open the demo link is ignored so that the menu still leaves
                    // through goBack.
                    try {
                        if (key != GameLoader.keySoft2) {
                            assets.openUrl(assets.getDemoUrl());
                        }
                    } catch (Exception ex) {
                    }
                }
                goBack();
            } else if (action == 9) {
                changeState(2, 237);
            } else if (action == 1) {
                int start = this.actionArg;
                this.actionArg++;
                if (this.actionArg >= this.itemCount) {
                    this.actionArg = 0;
                }
                // Wrap-around search for the next flagged item. If none is flagged, it stops back
                // on the starting item.
                while (!isItemEnabled(this.actionCode, this.actionArg) && (this.actionArg != start)) {
                    this.actionArg++;
                    if (this.actionArg >= this.itemCount) {
                        this.actionArg = 0;
                    }
                }
                selectItem(this.actionArg);
                setPressedKey(4);
                if (mode == 5) {
                    if (this.actionCode == 371) {
                        slotValues[80] = readLine(getItemTextLine(this.listIndex));
                    }
                } else if (mode == 7) {
                    if (this.actionCode == 445) {
                        slotValues[80] = readLine(getItemTextLine(this.listIndex));
                    }
                } else if (actionCode == 517 || actionCode == 568) {
                    byte data[] = ((byte[]) slotValues[56]);
                    if (actionCode == 517) {
                        // The next screen depends on whether the entered bytes in slot 56 contain
                        // letters.
                        if (containsLetters(data, 0, data.length)) {
                            changeState(8, 527);
                        } else {
                            changeState(8, 522);
                        }
                    } else if (actionCode == 568) {
                        if (containsLetters(data, 0, data.length)) {
                            changeState(8, 573);
                        } else {
                            changeState(8, 522);
                        }
                    }
                }
            } else if (action == 2) {
                int start = this.actionArg;
                this.actionArg--;
                if (this.actionArg < 0) {
                    this.actionArg = this.itemCount - 1;
                }
                // Same search as for action 1, but moving backwards and wrapping to the last item.
                while (!isItemEnabled(this.actionCode, this.actionArg) && (this.actionArg != start)) {
                    this.actionArg--;
                    if (this.actionArg < 0) {
                        this.actionArg = this.itemCount - 1;
                    }
                }
                selectItem(this.actionArg);
                setPressedKey(3);
                if (mode == 5) {
                    if (actionCode == 371) {
                        slotValues[80] = readLine(getItemTextLine(listIndex));
                    }
                } else if (mode == 7) {
                    if (actionCode == 445) {
                        slotValues[80] = readLine(getItemTextLine(listIndex));
                    }
                }
            } else if (action == 8) {
                if (isItemEnabled(this.actionCode, this.actionArg)) {
                    int code = 0x3ff;
                    int noLink = 0x1ff;
                    if (key == GameLoader.keySoft1) {
                        // Soft-key links are a 9-bit magnitude in bits 22-30 with the sign in bit
                        // 31, and a clear bit 31 makes the value negative. For example, magnitude
                        // 5 with bit 31 clear gives -5.
                        code = (menuTable[this.actionCode + 1] & 0x7fc00000) >>> 22;
                        code = code * ((menuTable[this.actionCode + 1] & 0x80000000) == 0 ? -1 : 1);
                    } else if (key == GameLoader.keySoft2) {
                        // Soft key 2 on item 10 of menu 44 does nothing and reports action 8.
                        if (actionCode == 44 && actionArg == 10) {
                            return action;
                        }
                        code = (menuTable[this.actionCode + 1] & 0x1ff000) >>> 12;
                        code = code * ((menuTable[this.actionCode + 1] & 0x200000) == 0 ? -1 : 1);
                    } else if (key == GameLoader.keyClear) {
                    } else {
                        code = getItemLink(this.actionCode, this.actionArg);
                        noLink = 0x3ff;
                        handleCommand();
                    }
                    if (noLink == 0x1ff) {
                        // A soft-key field equal to 0x1ff (magnitude 511 with bit 31 set) means
                        // "act like fire". The key is replayed as fire, and only if that yields
                        // action 0 does the selected item's own link get followed.
                        if (code == noLink) {
                            if (handleMenuKey(GameLoader.keyFire) != 0) {
                                return action;
                            }
                            noLink = 0x3ff;
                            code = getItemLink(this.actionCode, this.actionArg);
                            handleCommand();
                        }
                    }
                    // For soft keys 0x1ff means "no link"; for item links 0x3ff does. This is why
                    // noLink is switched when the item's link is used.
                    if (code != noLink) {
                        // The new state is the top 10 bits of the target's first word. The shift
                        // is signed, so a set bit 31 gives a negative state.
                        changeState((menuTable[code] & 0xffc00000) >> 22, code);
                        int slot = this.actionArg;
                        // On menus 542 and 389 the old index is kept as it is. Elsewhere the scan
                        // starts from the old index on the new menu and falls back to item 0 if no
                        // flagged item follows it.
                        if ((this.actionCode != 542) && (this.actionCode != 389)) {
                            int children = countEnabledItems(code);
                            for (; !isItemEnabled(code, slot) && (slot < children); slot++) {
                            }
                            if (slot >= children) {
                                slot = 0;
                            }
                        }
                        selectItem(slot);
                    }
                }
            } else if ((action >= 4) && (action <= 7)) {
                adjustOption(action);
            }
        }
        // Whatever the key did, the selection must end on a flagged item. The search moves forward
        // and wraps, stopping once it is back at the starting item.
        if (!isItemEnabled(this.actionCode, this.actionArg)) {
            int start = this.actionArg;
            this.actionArg++;
            if (this.actionArg >= this.itemCount) {
                this.actionArg = 0;
            }
            while (!isItemEnabled(this.actionCode, this.actionArg) && (this.actionArg != start)) {
                this.actionArg++;
                if (this.actionArg >= this.itemCount) {
                    this.actionArg = 0;
                }
            }
            selectItem(this.actionArg);
        }
        return action;
    }

/*
 * Selects an item of the current menu.
 *
 * Starts the item's transition when none is running, then loads the texts that belong to the selected item
 * for the current screen and updates the selected value.
 */

    private void selectItem(int item) {
        this.actionArg = item;
        if (!busy) {
            // The transition page is the signed field in bits 22-30 of the item's second word.
            // beginAction ignores values of 0x1ff and above, and any call while locked.
            beginAction(((menuTable[this.actionCode + 3 + (this.actionArg << 1) + 1] & 0x7fc00000) >>> 22)
                    * ((menuTable[this.actionCode + 3 + (this.actionArg << 1) + 1] & 0x80000000) == 0 ? -1 : 1));
        }

        if (screenElement == 0 && actionCode != 563) {
            // The slot is cleared first so the previous item's text does not remain when this item
            // has no text (operand 0x1ff).
            slotValues[31] = null;
            int operand = getItemTextLine(this.actionArg);
            if (operand < 0x1ff) {
                slotValues[31] = readLine(operand);
            }
        } else if (screenElement == 343 && mode == 7 && actionCode == 473) {
            if (this.actionArg == 0) {
                optionValue = pickedArena;
                optionValueCount = 9;
                slotValues[78] = readLine(arenaNameLines[pickedArena]);
            } else if (this.actionArg == 1) {
                optionValue = pickedMatchType;
                optionValueCount = 5;
                slotValues[79] = readLine(readSignedBits(optionValue * 56, matchTypeRecords, 524309, false));
            }
        }

        if (actionCode == 563) {
            listIndex = getSlotLevel(selectedSlot);
        } else if (screenElement == 46 || screenElement == 343 || screenElement == 69 || screenElement == 371) {
            if (actionCode == 371 || actionCode == 445) {
                listIndex = this.actionArg;
                slotValues[80] = readLine(getItemTextLine(listIndex));
            }
        } else if (screenElement == 0) {
            listIndex = this.actionArg;
            if (animating) {
            }
        } else {
            listIndex = this.actionArg;
        }
        System.currentTimeMillis();
    }

    private void resetHistory() {
        historyCount = 0;
    }

    /**
     * Starts a transition only when not locked and the page is below 0x1ff. waitMillis takes the
     * data word at that page, while waitStart takes the clock.
     */
    private void beginAction(int pageIndex) {
        if (!locked) {
            if (pageIndex < 0x1ff) {
                this.busy = true;
                this.pageIndex = pageIndex;
                this.waitMillis = menuTable[this.pageIndex];
                this.waitStart = System.currentTimeMillis();
                this.canceled = false;
            }
        }
    }

    /**
     * Bits 22-30 of the word at index + 2, negated when bit 31 is clear.
     */
    private int getTransitionPage(int index) {
        return ((menuTable[index + 2] & 0x7fc00000) >>> 22)
                * ((menuTable[index + 2] & 0x80000000) == 0 ? -1 : 1);
    }

    private int getTitleLine(int index) {
        // Bits 12-20 of the word at index + 2, in the range 0..511. 0x1ff is read as "none" by
        // callers.
        return (menuTable[index + 2] & 0x1ff000) >>> 12;
    }

    private int getLayoutElement(int index) {
        // Bits 2-10 of the word at index + 2.
        return (menuTable[index + 2] & 0x7fc) >>> 2;
    }

    private int getItemTextLine(int item) {
        // Bits 12-20 of the selected item's second word give the item's text line, where 0x1ff
        // means no text.
        return (menuTable[actionCode + 3 + (item << 1) + 1] & 0x1ff000) >>> 12;
    }

    /**
     * Loads the packed menu data from the given resource and resets the menu state.
     */
    private void loadScript(String resourceName) {
        try {
            DataInputStream dataInputStream = new DataInputStream(getClass().getResourceAsStream(resourceName));
            // The data is read as big-endian ints, and available() is taken as the whole length.
            // The array gets one extra zero int so bit reads near the end stay in bounds.
            int chunkCount = dataInputStream.available() >> 2;
            layoutScript = new int[chunkCount + 1];
            for (int i = 0; i < chunkCount; ++i) {
                layoutScript[i] = dataInputStream.readInt();
            }
            dataInputStream.close();
        } catch (IOException e) {
        }
        // The slot count is the first 7 bits of the data, so there are at most 127 slots.
        slotValues = new Object[getSlotCount()];
        pressedKey = 0;
        previousScreenElement = -1;
        // -1 matches no state, so the first enterLayout always calls loadResources.
        screenElement = -1;
        animating = false;
        animTimers = new int[36];
        cellIds = new int[9];
        cellTypes = new int[9];
        itemCounter = 0;
        // Slots 74 and 75 hold the arrow glyphs as byte text.
        slotValues[74] = new byte[]{'<'};
        slotValues[75] = new byte[]{'>'};
    }

    private int getSlotCount() {
        return GameLoader.readBits(layoutScript, 0, 7);
    }

    private int getKind(int index) {
        return readSlotBits(index, 0, 5);
    }

    private int getIndex(int index) {
        // The stored value is one more than the index, so a stored 0 gives -1.
        return (readSlotBits(index, 5, 30) - 1);
    }

    private int getOffsetX(int index) {
        return readElementBits(index, 0, 6, true);
    }

    private int getOffsetY(int index) {
        return readElementBits(index, 6, 9, true);
    }

    private int getElementWidth(int index) {
        return readElementBits(index, 15, 8, false);
    }

    private int getElementHeight(int index) {
        return readElementBits(index, 23, 8, false);
    }

    private int getVerticalAlign(int index) {
        return readElementBits(index, 31, 2, false);
    }

    private int getHorizontalAlign(int index) {
        return readElementBits(index, 33, 2, false);
    }

    private int getElementSlot(int index) {
        // Stored plus one, so a stored 0 gives -1.
        return (readElementBits(index, 35, 7, false) - 1);
    }

    private int getPressedKey(int index) {
        return (readElementBits(index, 42, 5, false) - 1);
    }

    private int getPressedSlot(int index) {
        return readElementBits(index, 47, 5, false);
    }

    private int getChildCount(int index) {
        return readElementBits(index, 52, 3, false);
    }

    private boolean isTiled(int index) {
        return readElementFlag(index, 55);
    }

    private boolean isWidthPercent(int index) {
        return readElementFlag(index, 56);
    }

    private boolean isHeightPercent(int index) {
        return readElementFlag(index, 57);
    }

    // Reads a field of the 64-bit slot record that starts at bit 16.
    private int readSlotBits(int index, int offset, int length) {
        // Each slot record is 64 bits starting at bit 16. For example, index 3 with offset 5 reads
        // from bit 16 + 192 + 5 = 213. A negative index reads as 0.
        return index < 0 ? 0 : GameLoader.readBits(layoutScript, 16 + (index << 6) + offset, length);
    }

    // Reads a field of the 64-bit record that starts at bit 5264.
    private int readElementBits(int index, int offset, int length, boolean signed) {
        // For example, index 2 with offset 35 reads from bit 5264 + 128 + 35 = 5427.
        offset = 5264 + (index << 6) + offset;
        return signed
                ? GameLoader.readSignedBits(layoutScript, offset, length)
                : GameLoader.readBits(layoutScript, offset, length);
    }

    private boolean readElementFlag(int index, int offset) {
        if (GameLoader.readBits(layoutScript, 5264 + (index << 6) + offset, 1) == 1) {
            return true;
        }
        return false;
    }

/*
 * Switches to the given screen.
 *
 * Reloads the screen resources when the screen changes, then fills the text slots that the new screen shows
 * and starts the transition from the previous screen.
 */

    private void enterLayout(int layout) {
        textScroll = 0;
        // Resources load once and then stay until unloadResources clears loaded, so this only
        // matters after an unload.
        if (layout != screenElement) {
            loadResources();
        }
        // The previous state is kept so setTransition can run from it to the new one.
        previousScreenElement = screenElement;
        screenElement = layout;
        int titleLine = getTitleLine(this.actionCode);
        if (layout == 46 || layout == 343) {
            slotValues[31] = null;
            if (titleLine < 0x1ff) {
                slotValues[31] = readLine(titleLine);
            }
        } else if (layout == 371) {
            slotValues[29] = readLine(11);
            slotValues[30] = null;
            if (titleLine < 0x1ff) {
                slotValues[30] = readLine(titleLine);
            }
            slotValues[58] = padTwoDigits(0);
            slotValues[59] = padTwoDigits(0);
            showLookValues(menuMode, listIndex);
        } else {
            slotValues[30] = null;
            if (titleLine < 0x1ff) {
                slotValues[30] = readLine(titleLine);
            }
        }

        if (layout == 466) {
            slotValues[53] = readLine(getItemTextLine(0));
        } else if (layout == 35) {
            if (itemCount == 3) {
                slotValues[32] = readLine(getItemTextLine(0));
                slotValues[33] = readLine(getItemTextLine(1));
                slotValues[53] = readLine(getItemTextLine(2));
                // After its three texts are read, the last item is dropped from selection. A later
                // entry with two items skips this block.
                itemCount--;
            }
        } else if (layout == 19 || layout == 88 || layout == 333) {
            int operand = getItemTextLine(0);
            if (operand < 0x1ff) {
                slotValues[52] = readLine(operand);
            }
            if (actionCode == 227) {
                slotValues[46] = assets.versionText;
            } else {
                slotValues[46] = null;
            }
        } else if (layout == 343 || layout == 371) {
            slotValues[32] = readLine(getItemTextLine(0));
            slotValues[33] = readLine(getItemTextLine(1));
        } else if (layout == 46) {
        } else if (layout == 102 || layout == 113 || layout == 294 || layout == 317) {
            slotValues[45] = readLine(titleLine);
            for (int i = 0; i < countEnabledItems(actionCode); i++) {
                slotValues[i + 32] = readLine(getItemTextLine(i));
            }
            if (layout == 294) {
                scrollOffsets[0] = 0;
                scrollSteps[0] = 1;
                slotValues[58] = soundPlayer.enabled ? readLine(52) : readLine(53);
                slotValues[59] = vibrationOn ? readLine(52) : readLine(53);
                slotValues[78] = GameLoader.mode == 1 ? readLine(91) : readLine(90);
            }
        } else if (layout == 127 || layout == 491) {
            slotValues[45] = readLine(titleLine);
            int i;
            for (i = 0; i < countEnabledItems(actionCode); i++) {
                slotValues[i + 32] = readLine(getItemTextLine(i));
            }
            // The four extra lines follow straight after the item texts, so they land just past
            // the last item slot.
            slotValues[i+32] = readLine(269);
            slotValues[i+33] = readLine(readSignedBits(matchType * 56, matchTypeRecords, 524309, false));
            slotValues[i+34] = readLine(74);
            slotValues[i+35] = readLine(arenaNameLines[arena]);
        } else if (layout == 145) {
            slotValues[29] = readLine(nameTitleLine);
            slotValues[30] = readLine(nameHintLine);
            slotValues[55] = readLine(100);
            slotValues[57] = readLine(96);
            cpuLevel = 0;
            caretPos = terminatedLength((byte[]) slotValues[56]);
            // The cursor is clamped to 9, the last position.
            if (caretPos > 9) {
                caretPos = 9;
            }
        } else if (layout == 255 || layout == 161) {
            slotValues[45] = readLine(titleLine);
            // The last flagged item gets no text slot here.
            for (int i = 0; i < countEnabledItems(actionCode) - 1; i++) {
                slotValues[i + 32] = readLine(getItemTextLine(i));
            }
            if (pointsLeft > 0) {
                slotValues[57] = readLine(114);
            } else {
                slotValues[57] = readLine(96);
            }
            if (layout == 255) {
                statFloors = new int[7];
                for (int i = 0; i < 7; i++) {
                    statFloors[i] = getSlotByte(careerSlot, i + 26);
                }
                buildStatLabels(careerSlot);
            } else {
                buildStatLabels(selectedSlot);
            }
        } else if (layout == 436) {
            for (int i = 0; i < countEnabledItems(actionCode); i++) {
                slotValues[i + 32] = readLine(getItemTextLine(i));
            }
        } else if (layout != 69 && layout != 371 && layout != 145) {
            slotValues[29] = null;
        }
        // The transition starts only after every text slot for the new screen is filled.
        setTransition(previousScreenElement, screenElement, goingBack);
    }

    private void unloadResources() {
        // Cleared first so the next loadResources reloads everything.
        loaded = false;
        assets.unloadResource(11);
        background = null;
        int slots=getSlotCount();
        for (int i = 0; i < slots; i++){
            try {
                // Slots of kinds 5, 6, 7 and 12 hold resources numbered 47 + index. This test must
                // match the one in loadResources.
                if (readSlotBits(i, 0, 5) == 5 || (readSlotBits(i, 0, 5) == 6) || (readSlotBits(i, 0, 5) == 7) || (readSlotBits(i, 0, 5) == 12)) {
                    assets.unloadResource(47 + getIndex(i));
                    slotValues[i] = null;
                }
            } catch (Exception e) {
            }
        }
        iconImages[0] = null;
        iconImages[1] = null;
        cursorImage = null;
        endKeyImage = null;
        arrowLeftImage = null;
        arrowRightImage = null;
        assets.unloadResource(34);
        assets.unloadResource(35);
        assets.unloadResource(36);
        assets.unloadResource(19);
        assets.unloadResource(20);
        assets.unloadResource(21);
        // Asks for collection now that all image references are dropped.
        System.gc();
    }

    private void loadResources() {
        if (loaded == false) {
            loaded = true;
            int slots=getSlotCount();
            for (int i = 0; i < slots; i++){
                try {
                    // Same kind set as in unloadResources, so every resource loaded here is
                    // released there.
                    if (readSlotBits(i, 0, 5) == 5 || (readSlotBits(i, 0, 5) == 6) || (readSlotBits(i, 0, 5) ==7) || (readSlotBits(i, 0, 5) ==12)) {
                        slotValues[i] = assets.getResource(47 + getIndex(i));
                    }
                }catch(Exception e){}
            }
            iconImages[0] = (Image) assets.getResource(34);
            iconImages[1] = (Image) assets.getResource(35);
            cursorImage = (Image) assets.getResource(36);
            endKeyImage = (Image) assets.getResource(19);
            arrowLeftImage = (Image) assets.getResource(20);
            arrowRightImage = (Image) assets.getResource(21);
        }
    }

/**
 * Draws a tree of layout elements onto a Graphics. Box, data and alignment for each element come
 * from lookup methods. Per-frame state (scroll offsets, list counter, caret blink) lives in fields
 * that drawElement updates as it draws.
 */
    // Draws one layout element and its children; returns the number of element slots consumed.
    // drawFlags bits: 1 hides text, 2 hides images, 4 hides page marks, 8 hides icons.
    private int drawElement(Graphics graphics, int element, int x, int y, int width, int height, int drawFlags) {
        // The overrides below replace the inherited drawFlags rather than OR-ing into them, and
        // they pass on to every child. 27 sets bits 1, 2, 8 and 16; 9 hides text and icons; 8
        // hides icons only. Bit 16 is not read in this method but still reaches the children.
        if (compactLayout && keyUpOnce) {
            if (element == 388) {
                drawFlags = 8;
            } else if (element == 392) {
                drawFlags = 27;
            }
        } else if (element == 388 && compactLayout || element == 392 && keyUpOnce) {
            if (element == 388 && compactLayout) {
                drawFlags = 9;
            } else {
                drawFlags = 27;
            }
        }
        if (element == 330 && this.actionCode == 282) {
            drawFlags = 27;
        }
        if (mode == 7 && this.actionCode == 473 && element >= 404 && element <= 409) {
            drawFlags = 27;
        }
        if (element == 282 || element == 291) {
            drawFlags = 27;
        }
        // Setting itemCounter to actionArg makes the next counted list item compare equal, so it
        // draws highlighted.
        if (element == 283 && this.actionArg == 8) {
            itemCounter = this.actionArg;
        }
        int hideText = (drawFlags & 1) == 1 ? 1 : 0;
        int hideImage = (drawFlags & 2) == 2 ? 1 : 0;
        int hidePages = (drawFlags & 4) == 4 ? 1 : 0;
        int hideIcon = (drawFlags & 8) == 8 ? 1 : 0;
        int pressed = 0;
        int offsetX = getOffsetX(element);
        int offsetY = getOffsetY(element);
        int elementWidth = getElementWidth(element);
        int elementHeight = getElementHeight(element);
        int verticalAlign = getVerticalAlign(element);
        int horizontalAlign = getHorizontalAlign(element);
        int slot = getElementSlot(element);
        int pressKey = getPressedKey(element);
        // A matching pressed key swaps in the pressed variant's data. pressed later nudges icons
        // and labels by one pixel.
        if (pressedKey > 0 && pressedKey == pressKey) {
            slot = getPressedSlot(element);
            pressed = 1;
        }
        int type = getKind(slot);
        boolean widthPercent = isWidthPercent(element);
        boolean heightPercent = isHeightPercent(element);
        Object data = null;
        int contentWidth = width;
        int contentHeight = height;
        int drawX = x + offsetX;
        int drawY = y + offsetY;
        boolean tiled = isTiled(element);
        if (slot >= 0) {
            // data is fetched here for every type, not only images, and the later branches reuse
            // it. When slot is negative it stays null.
            if ((data = slotValues[slot]) != null && type == 5) {
                Image image = (Image) data;
                if (data != null) {
                    contentWidth = image.getWidth();
                    contentHeight = image.getHeight();
                    if (tiled) {
                        int tileHeight = image.getHeight();
                        int remainder = height % tileHeight;
                        int tileRows = height / tileHeight;
                        // This always equals height. With height 50 and a tile of 16: 3*16 + 2 =
                        // 50.
                        contentHeight = tileRows * tileHeight + remainder;
                    }
                }
            } else if (type == 12) {
                Image image = (Image) data;
                if (data != null) {
                    contentWidth = image.getWidth();
                    contentHeight = image.getHeight();
                }
            } else if (type != 1 && type != 2 && type != 0 && type != 10 && type != 13) {
                if (type == 6) {
                    int pages = this.itemTotal;
                    int screen = this.actionCode;
                    int allPages = 0;
                    // Popups 46 and 343 show the page marks of the parent screen.
                    if (screenElement == 46 || screenElement == 343) {
                        pages = previousItemTotal;
                        screen = previousActionCode;
                    }
                    // If the page count differs from the screen's total, every page gets a mark,
                    // not only the available ones.
                    if (pages != getItemCount(screen)) {
                        allPages = 1;
                    }
                    // Each mark takes 10 px, so 4 shown pages measure 40 wide and 5 high.
                    contentWidth = 0;
                    for (int page = 0; page < pages; page++) {
                        if (allPages != 0 || isItemEnabled(screen, page)) {
                            contentWidth += 10;
                        }
                    }
                    contentHeight = 5;
                } else if (type == 19) {
                    // This line is drawn during measuring, before this element's clip is set, so
                    // it uses whatever clip is current.
                    graphics.setColor(16769863);
                    graphics.drawLine(drawX, drawY, drawX + contentWidth, drawY + elementHeight);
                }
            } else {
                byte[] text;
                if ((text = (byte[]) data) != null) {
                    Sprite textFont;
                    contentWidth = textWidth(textFont = this.font, text, 0, text.length);
                    contentHeight = textFont.getFrameHeight(83);
                }
            }
        } else if (type == 14) {
            contentHeight = this.font.getFrameHeight(83);
        } else if (type == 15) {
            contentHeight = this.font.getFrameHeight(83);
        }
        int drawWidth;
        if (widthPercent) {
            // Percent of content size, scaled through 1000. For example, 120 px at 50 gives 60.
            // contentWidth times elementWidth must stay under about 2.1 million, or the int
            // product overflows.
            drawWidth = contentWidth * 1000 * elementWidth / 100000;
        } else {
            drawWidth = elementWidth;
        }
        int drawHeight;
        if (heightPercent) {
            drawHeight = contentHeight * 1000 * elementHeight / 100000;
        } else {
            drawHeight = elementHeight;
        }
        // Align 1 centres and 2 aligns to the right or bottom edge; the offset still applies.
        // Width 100 and drawWidth 40 give x + 50 - 20 + shakeX.
        if (horizontalAlign == 1) {
            drawX = x + (width >>> 1) - (drawWidth >>> 1) + offsetX;
        } else if (horizontalAlign == 2) {
            drawX = x + width - drawWidth + offsetX;
        }
        if (verticalAlign == 1) {
            drawY = y + (height >>> 1) - (drawHeight >>> 1) + offsetY;
        } else if (verticalAlign == 2) {
            drawY = y + (height - drawHeight + offsetY);
        }
        // Each branch may widen the clip to the full screen while drawing, then restores this box.
        graphics.setClip(drawX, drawY, drawWidth, drawHeight);
        if (type == 5) {
            // On screen 44, image resource 51 is replaced by resource 57, or hidden when
            // actionArg is 10. This happens regardless of the hide-images flag.
            if (this.actionCode == 44 && data != null && ((Image) data).equals(assets.getResource(51))) {
                if (this.actionArg != 10) {
                    graphics.drawImage((Image) assets.getResource(57), drawX, drawY, 0);
                }
            } else if (hideImage == 0) {
                if (tiled) {
                    Image image = (Image) data;
                    if (data != null) {
                        int tileHeight = image.getHeight();
                        // One extra tile covers the remainder: height 50 with a tile of 16 draws 4
                        // tiles, and the clip trims the last.
                        int tileCount = height / tileHeight + 1;
                        if (this.actionCode == 295 || this.actionCode == 300 || this.actionCode == 305 || this.actionCode == 310 || this.actionCode == 315) {
                            graphics.setClip(drawX, drawY, drawWidth, drawHeight);
                        }
                        for (int tile = 0; tile < tileCount; tile++) {
                            graphics.drawImage(image, drawX, drawY + tile * tileHeight, 0);
                        }
                    }
                } else if (data != null) {
                    graphics.drawImage((Image) data, drawX, drawY, 0);
                }
            }
        } else if (type == 12) {
            if (assets.isGameLinkEnabled()) {
                if (this.actionCode != 83 && this.actionCode != 461 && hideIcon == 0 && (screenElement != 69 || this.itemTotal > 1)) {
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    if (data != null) {
                        // A pressed icon shifts 1 px right for key 4, otherwise 1 px left.
                        int shift = pressed != 0 ? pressedKey == 4 ? 1 : -1 : 0;
                        graphics.drawImage((Image) data, drawX + shift, drawY, 0);
                    }
                    graphics.setClip(drawX, drawY, drawWidth, drawHeight);
                }
            } else if (hideIcon == 0 && (screenElement != 69 || this.itemTotal > 1) && (!seasonOver || mode != 5 || this.actionCode != 336)) {
                graphics.setClip(0, 0, screenWidth, screenHeight);
                if (data != null) {
                    int shift = pressed != 0 ? pressedKey == 4 ? 1 : -1 : 0;
                    graphics.drawImage((Image) data, drawX + shift, drawY, 0);
                }
                graphics.setClip(drawX, drawY, drawWidth, drawHeight);
            }
        } else if (type != 1 && type != 0) {
            if (type == 14) {
                if (hideText == 0) {
                    byte[] text = (byte[]) data;
                    // The clip spans the full screen height so glyphs taller than the box are not
                    // cut.
                    graphics.setClip(drawX, 0, drawWidth, screenHeight);
                    if (text != null) {
                        int textWidth;
                        if ((textWidth = textWidth(this.font, text, 0, text.length)) > drawWidth) {
                            // text wider than the box scrolls back and forth
                            if (scrollIndex < scrollOffsets.length) {
                                int scrollOffset = scrollOffsets[scrollIndex];
                                int scrollStep = scrollSteps[scrollIndex];
                                // Text is drawn at the offset from before this frame's step.
                                int textX = drawX + scrollOffset;
                                // The step reverses once the left edge moves right of the box, or
                                // the text's right end (textWidth + offset) reaches the box's
                                // right edge.
                                if (scrollOffset > 0 || textWidth - -scrollOffset <= drawWidth) {
                                    scrollStep = -scrollStep;
                                }
                                scrollOffsets[scrollIndex] = scrollOffset + scrollStep;
                                scrollSteps[scrollIndex] = scrollStep;
                                drawString(graphics, this.font, text, 0, text.length, textX, drawY, 0);
                            }
                        } else if (element != 312) {
                            drawString(graphics, this.font, text, 0, text.length, drawX + (drawWidth >> 1) - (textWidth >> 1), drawY, 0);
                        }
                        scrollIndex++;
                    }
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                }
            } else if (type == 15) {
                Sprite textFont = this.font;
                if (hideText == 0) {
                    byte[] text = (byte[]) data;
                    graphics.setClip(drawX, 0, drawWidth, screenHeight);
                    if (text != null) {
                        int textWidth;
                        if ((textWidth = textWidth(textFont, text, 0, text.length)) > drawWidth) {
                            if (scrollIndex < scrollOffsets.length) {
                                int scrollOffset = scrollOffsets[scrollIndex];
                                int scrollStep = scrollSteps[scrollIndex];
                                int textX = drawX + scrollOffset;
                                if (scrollOffset > 0 || textWidth - -scrollOffset <= drawWidth) {
                                    scrollStep = -scrollStep;
                                }
                                scrollOffsets[scrollIndex] = scrollOffset + scrollStep;
                                scrollSteps[scrollIndex] = scrollStep;
                                drawString(graphics, textFont, text, 0, text.length, textX, drawY, 0);
                            }
                        } else {
                            drawString(graphics, textFont, text, 0, text.length, drawX + (drawWidth >> 1) - (textWidth >> 1), drawY, 0);
                        }
                        scrollIndex++;
                    }
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                }
            } else if (type == 10) {
                if (hideText == 0) {
                    byte[] text = (byte[]) data;
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    if (text != null) {
                        drawString(graphics, this.font, text, 0, text.length, drawX, drawY, 0);
                        byte[] caret = readLine(274);
                        int length = terminatedLength(text);
                        if (length > 0) {
                            // The result is not used.
                            textWidth(text, text.length);
                        }
                        // blinking caret under the edited text
                        if (animTick % 5 != 0 && length > 0) {
                            drawString(graphics, this.font, caret, 0, caret.length, drawX + caretPos * textWidth(text, text.length) / length, drawY + drawHeight - 2, 0);
                        }
                    }
                    graphics.setClip(drawX, drawY, drawWidth, drawHeight);
                }
            } else if (type == 2) {
                // For element 388 with only the first option hidden, the highlight is still drawn,
                // but its text is skipped further down.
                if (hideText == 0 || element == 388 && compactLayout && !keyUpOnce) {
                    // itemCounter counts list items drawn so far this frame. It advances only when
                    // an item is drawn.
                    int selected = this.actionArg;
                    if (selected == itemCounter) {
                        if (this.actionCode == 473) {
                            width += 6;
                        }
                        graphics.setColor(2593791);
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        // The highlight spans the parent's full width from x, not just this
                        // element's box; screen 473 widens it by 6.
                        graphics.fillRect(x - 1 + 1, drawY - 3, width + 3 - 3, drawHeight + 4);
                        if (cacheDelay > 0 && (element == 388 || element == 392)) {
                            graphics.setColor(0);
                            graphics.fillRect(drawX - 10, drawY, 6, 6);
                            graphics.setColor(16769863);
                            graphics.fillRect(drawX - 9, drawY + 1, 4, 4);
                            graphics.setColor(0);
                            // The two inner squares swap rows every frame, which makes the marker
                            // flicker.
                            graphics.fillRect(drawX - 9, drawY + 1 + (animTick % 2 == 0 ? 2 : 0), 2, 2);
                            graphics.fillRect(drawX - 7, drawY + 1 + (animTick % 2 == 0 ? 0 : 2), 2, 2);
                        }
                        graphics.setClip(drawX, drawY, drawWidth, drawHeight);
                    }
                    if (element != 388 || !compactLayout || keyUpOnce) {
                        byte[] text = (byte[]) data;
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        if (text != null && element != 303 && element != 304) {
                            drawString(graphics, this.font, text, 0, text.length, drawX, drawY, 0);
                        }
                        graphics.setClip(drawX, drawY, drawWidth, drawHeight);
                    }
                    itemCounter++;
                }
            } else if (type == 3) {
                byte[] text;
                if (hideText == 0 && (text = (byte[]) data) != null) {
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    int anchor = Graphics.TOP | Graphics.LEFT;
                    int textX = drawX;
                    if (this.actionCode == 227) {
                        anchor = Graphics.HCENTER | Graphics.TOP;
                        textX += (drawWidth >> 1) - 5;
                    }
                    textLineCount = drawWrappedText(graphics, this.font, text, textX, drawY, drawWidth, drawHeight, textScroll, anchor);
                    visibleLineCount = lineCapacity(drawHeight);
                    // textLineCount comes from the draw just above. The scroll bar appears only
                    // when it exceeds the visible lines.
                    if (textLineCount > visibleLineCount) {
                        // scroll bar with arrows at the right screen edge
                        graphics.setColor(16777215);
                        graphics.drawLine(screenWidth - 12 + 3, drawY - 4, screenWidth - 12 + 3, drawY - 4);
                        graphics.drawLine(screenWidth - 12 + 2, drawY - 3, screenWidth - 12 + 4, drawY - 3);
                        graphics.drawLine(screenWidth - 12 + 1, drawY - 2, screenWidth - 12 + 5, drawY - 2);
                        graphics.fillRect(screenWidth - 12 + 1, drawY, 5, 1);
                        graphics.fillRect(screenWidth - 12 + 1, drawY + drawHeight - 6, 5, 1);
                        graphics.fillRect(screenWidth - 6 - 3, drawY, 1, drawHeight - 6);
                        graphics.drawLine(screenWidth - 12 + 3, drawY + drawHeight - 2, screenWidth - 12 + 3, drawY + drawHeight - 2);
                        graphics.drawLine(screenWidth - 12 + 2, drawY + drawHeight - 3, screenWidth - 12 + 4, drawY + drawHeight - 3);
                        graphics.drawLine(screenWidth - 12 + 1, drawY + drawHeight - 4, screenWidth - 12 + 5, drawY + drawHeight - 4);
                        // Fixed-point visible/total ratio. Track 94, 20 lines, 5 visible:
                        // 20*10000/5 = 40000, then 1e8/40000 = 2500, so the thumb is 94*2500/10000
                        // = 23. visibleLineCount must be positive; zero throws
                        // ArithmeticException.
                        int thumbHeight = (drawHeight - 6) * (100000000 / (textLineCount * 10000 / visibleLineCount)) / 10000;
                        // Pixels per line times 1000: 94*1000/20 = 4700, so textScroll 2 moves the
                        // thumb down 9 px.
                        int lineStep = (drawHeight - 6) * 1000 / textLineCount;
                        graphics.fillRect(screenWidth - 6 - 3 - 2 + 1, drawY + textScroll * lineStep / 1000, 3, thumbHeight + 1);
                        graphics.setClip(drawX, drawY, drawWidth, drawHeight);
                    }
                }
            } else if (type == 4) {
                if (hideText == 0) {
                    byte[] text = (byte[]) data;
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    if (text != null) {
                        int anchor = Graphics.HCENTER | Graphics.TOP;
                        int textX = drawX + (drawWidth >> 1);
                        if (this.actionCode == 361) {
                            anchor = 0;
                            textX = drawX;
                        }
                        textLineCount = drawWrappedText(graphics, this.font, text, textX, drawY, drawWidth, drawHeight, textScroll, anchor);
                    }
                    graphics.setClip(drawX, drawY, drawWidth, drawHeight);
                }
            } else if (type == 6) {
                // Page marks are always 5 high: a 6x5 outline every 10 px, starting 2 px in.
                drawHeight = 5;
                if (hidePages == 0) {
                    int pages = this.itemTotal;
                    int current = this.listIndex;
                    int screen = this.actionCode;
                    int allPages = 0;
                    if (screenElement == 46 || screenElement == 343) {
                        pages = previousItemTotal;
                        screen = previousActionCode;
                    }
                    if (pages != getItemCount(screen)) {
                        allPages = 1;
                    }
                    int markX = 2;
                    for (int page = 0; page < pages; page++) {
                        if (allPages != 0 || isItemEnabled(screen, page)) {
                            graphics.setColor(16769863);
                            graphics.drawRect(drawX + markX, drawY, 5, 4);
                            // Page 10 on screen 44 uses its own current-page colour.
                            if (this.actionCode == 44 && page == 10) {
                                graphics.setColor(page == current ? 14618624 : 2236962);
                            } else {
                                graphics.setColor(page == current ? 375275 : 2236962);
                            }
                            graphics.fillRect(drawX + markX + 1, drawY + 1, 4, 3);
                            markX += 10;
                        }
                    }
                }
            } else if (type == 7) {
                if (hidePages == 0) {
                    int pages = this.itemTotal;
                    int current = this.listIndex;
                    int screen = this.actionCode;
                    int allPages = 0;
                    if (screenElement == 46 || screenElement == 343) {
                        pages = previousItemTotal;
                        screen = previousActionCode;
                    }
                    if (pages != getItemCount(screen)) {
                        allPages = 1;
                    }
                    // The box is centred on the width of all but the last mark, then widened by
                    // every mark for the clip. With 5 pages all shown: 40, shift left 20, then 90.
                    int markX = 0;
                    drawWidth = 0;
                    for (int page = 0; page < pages - 1; page++) {
                        if (allPages != 0 || isItemEnabled(screen, page)) {
                            drawWidth += 10;
                        }
                    }
                    drawX -= drawWidth >> 1;
                    graphics.setClip(drawX, drawY, drawWidth, drawHeight);
                    for (int page = 0; page < pages; page++) {
                        if (allPages != 0 || isItemEnabled(screen, page)) {
                            drawWidth += 10;
                        }
                    }
                    graphics.setClip(drawX, drawY, drawWidth, drawHeight);
                    // Unlike the measuring loops, every page is drawn here. Pages before, at and
                    // after the current one each get a distinct fill.
                    for (int page = 0; page < pages; page++) {
                        graphics.setColor(page >= current ? 16769863 : 375275);
                        graphics.drawRect(drawX + markX, drawY, 5, 4);
                        graphics.setColor(page == current ? 375275 : page > current ? 2236962 : 1254288);
                        graphics.fillRect(drawX + markX + 1, drawY + 1, 4, 3);
                        markX += 10;
                    }
                }
            } else if (type == 9) {
                byte[] text;
                if ((text = (byte[]) data) != null) {
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    gridRows = drawWrapped(graphics, text, drawX, drawY, drawWidth, drawHeight, Graphics.TOP | Graphics.LEFT);
                    gridColumns = fitCount(text, drawWidth, drawHeight);
                    // fitCount must not return 0. gridIndex -1 marks the end cell and -2 the
                    // caption; in both cases there is no grid cell.
                    int row = gridIndex / gridColumns;
                    int column = gridIndex % gridColumns;
                    // Cells are one glyph plus 5 px. The cursor sits a quarter of its size up and
                    // left of the cell.
                    int cellWidth = this.font.getFrameWidth(83) + 5;
                    int cellHeight = this.font.getFrameHeight(83) + 5;
                    int cursorWidth = 0;
                    int cursorHeight = 0;
                    if (cursorImage != null) {
                        cursorWidth = cursorImage.getWidth();
                        cursorHeight = cursorImage.getHeight();
                        if (gridIndex >= 0) {
                            graphics.drawImage(cursorImage, drawX - (cursorWidth >> 2) + column * cellWidth, drawY - (cursorHeight >> 2) + row * cellHeight - 1, Graphics.TOP | Graphics.LEFT);
                        }
                    } else if (gridIndex >= 0) {
                        graphics.setColor(-13095424);
                        graphics.drawRect(drawX + column * cellWidth, drawY + row * cellHeight, 10, 10);
                    }
                    if (endKeyImage != null) {
                        int lastCellX = cellWidth * (gridColumns - 1);
                        int lastCellY = cellHeight * (gridRows - 1);
                        graphics.drawImage(endKeyImage, drawX + lastCellX, drawY + lastCellY, Graphics.TOP | Graphics.LEFT);
                        if (gridIndex == -1 && cursorImage != null) {
                            graphics.drawImage(cursorImage, drawX - (cursorWidth >> 2) + lastCellX, drawY - (cursorHeight >> 2) + lastCellY, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    byte[] caption;
                    // The caption always comes from slot 57, whichever element this is. It is
                    // centred on assets.imageX, not the box.
                    if ((caption = (byte[]) slotValues[57]) != null) {
                        int captionX = assets.imageX - (textWidth(caption, caption.length) >> 1);
                        int captionY = drawY + cellHeight * gridRows + 10;
                        drawString(graphics, this.font, caption, 0, caption.length, captionX, captionY, 0);
                        if (gridIndex == -2) {
                            int captionWidth = textWidth(caption, caption.length);
                            if (arrowLeftImage != null && arrowRightImage != null) {
                                graphics.drawImage(arrowLeftImage, captionX, captionY + 2, Graphics.HCENTER | Graphics.VCENTER);
                                graphics.drawImage(arrowRightImage, captionX + captionWidth - 1, captionY + 2, Graphics.HCENTER | Graphics.VCENTER);
                            }
                        }
                    }
                }
            } else if (type == 11) {
                int color;
                // A negative colour means the colour comes from data; null data gives black.
                if ((color = getIndex(slot)) < 0) {
                    if (data != null) {
                        color = (Integer) data;
                    } else {
                        color = 0;
                    }
                }
                graphics.setColor(color);
                graphics.fillRect(drawX, drawY, drawWidth, drawHeight);
            } else if (type == 16) {
                if (element != 406 || this.actionCode != 473) {
                    // On these screens the panel is drawn 10 px lower.
                    if (this.actionCode != 227 && this.actionCode != 135 && this.actionCode != 140 && this.actionCode != 130 && this.actionCode != 145
                            && this.actionCode != 150) {
                        if (this.actionCode != 175 && this.actionCode != 121) {
                            graphics.setColor(0);
                            graphics.fillRect(drawX, drawY, drawWidth, drawHeight);
                            graphics.setColor(16769863);
                            graphics.drawRect(drawX + 1, drawY + 1, drawWidth - 3, drawHeight - 3);
                        } else {
                            graphics.setClip(drawX, drawY, drawWidth, drawHeight);
                            graphics.setColor(0);
                            graphics.fillRect(drawX, drawY, drawWidth, drawHeight);
                            graphics.setColor(16769863);
                            graphics.drawRect(drawX + 1, drawY + 1, drawWidth - 3, drawHeight - 3);
                        }
                    } else {
                        graphics.setClip(drawX, drawY + 10, drawWidth, drawHeight);
                        graphics.setColor(0);
                        graphics.fillRect(drawX, drawY + 10, drawWidth, drawHeight);
                        graphics.setColor(16769863);
                        graphics.drawRect(drawX + 1, drawY + 1 + 10, drawWidth - 3, drawHeight - 3);
                    }
                }
            } else if (type == 17) {
                graphics.setColor(21678);
                graphics.fillRect(drawX, drawY, drawWidth, drawHeight);
                graphics.setColor(16769863);
                graphics.drawRect(drawX + 1, drawY + 1, drawWidth - 3, drawHeight - 3);
            } else if (type == 13 && hideIcon == 0 && (screenElement != 69 || this.itemTotal > 1)) {
                graphics.setClip(0, 0, screenWidth, screenHeight);
                if (data != null && element != 310 && element != 311 && element != 313 && element != 314) {
                    drawString(graphics, this.font, (byte[]) data, 0, ((byte[]) data).length,
                            drawX + (pressed != 0 ? pressedKey == 6 ? 1 : -1 : 0), drawY, 0);
                }
                graphics.setClip(drawX, drawY, drawWidth, drawHeight);
            }
        } else if (hideText == 0) {
            byte[] text = (byte[]) data;
            graphics.setClip(0, 0, screenWidth, screenHeight);
            if (text != null) {
                // Type 0 always draws. Type 1 skips elements 309 and 312 except on screen 336 in
                // game state 5.
                if (type == 0) {
                    drawString(graphics, this.font, text, 0, text.length, drawX, drawY, 0);
                } else if (mode == 5 && this.actionCode == 336) {
                    drawString(graphics, this.font, text, 0, text.length, drawX, drawY, 0);
                } else if (element != 309 && element != 312) {
                    drawString(graphics, this.font, text, 0, text.length, drawX, drawY, 0);
                }
            }
            graphics.setClip(drawX, drawY, drawWidth, drawHeight);
        }
        // Children start with a full-screen clip and set their own.
        graphics.setClip(0, 0, screenWidth, screenHeight);
        // children follow the element in the layout table and are drawn inside its box
        int childCount = getChildCount(element);
        int consumed = 0;
        for (int child = 1; child <= childCount; child++) {
            consumed += drawElement(graphics, element + child + consumed, drawX, drawY, drawWidth, drawHeight, drawFlags);
        }
        return childCount + consumed;
    }

	/**
	 * Draws the layout element tree, or the transition cells while animating. It also draws a
	 * frame of the controlsPicture sprite when actionCode is 160.
	 *
	 * @param rootElement layout element drawn when no transition runs
	 */
	private void render(final Graphics g, final int rootElement) {
		if (animating) {

			int cellDrawFlags = 0;
			// Cells get an extra 29 as the final drawElement argument, except in transitions that
			// start or end at screen 343 or 46, which pass 0.
			if (transitionFrom != 343 && transitionTo != 343 && transitionFrom != 46 && transitionTo != 46)
				cellDrawFlags = 29;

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
					drawElement(g, cellID, xOffset, yOffset, screenWidth, screenHeight, cellDrawFlags);
				}
			}
		} else
			drawElement(g, rootElement, 0, 0, screenWidth, screenHeight, 0);

		if (actionCode == 160) {
			// The sprite is built once and kept in a static field. Later calls and other instances
			// reuse it until its images are null again.
			if (controlsPicture == null || controlsPicture.images == null) {
				level = new LevelData(assets.getResourceName(64));
				controlsPicture = new Sprite(level);
				// Playback and looping are off, so the shown frame changes only through
				// setFrame(optionValue).
				controlsPicture.playing = controlsPicture.looping = false;

				spriteDecoder.load(assets.getResourceName(63), level);
				// One zero per decoded frame, handed to the decoder before renderFrames builds the
				// images.
				spriteDecoder.setFrameValues(new short[spriteDecoder.getFrameCount()]);
				controlsPicture.images = (Image[]) spriteDecoder.renderFrames((byte) 2);
			}

			controlsPicture.setFrame(optionValue);
			// Centred horizontally. Vertically it is centred in the screen height less 60, then
			// moved down 12: with a 320 high screen and a 40 high frame, (320 - 40 - 60) >> 1 =
			// 110, plus 12 gives y = 122.
			controlsPicture.setPosition((GameLoader.screenWidth - controlsPicture.getFrameWidth(optionValue)) >> 1, ((GameLoader.screenHeight - controlsPicture.getFrameHeight(optionValue) - 60) >> 1) + 12);

			controlsPicture.getFrameHeight(optionValue);
			controlsPicture.paint(g);
		}
	}

	/**
	 * Records the key (1/2 soft keys, 3-6 arrows) whose pressed look is shown, unless one is
	 * already shown, and restarts its timer pressedTicks.
	 *
	 * @param key the key whose pressed look to show
	 */
	private void setPressedKey(int key) {
		// A key of 0 leaves the slot empty, so a later call can still set a key and clear the
		// timer again.
		if (pressedKey == 0) {
			pressedTicks = 0;
			pressedKey = key;
		}
	}

	/**
	 * Prepares animations for transitions to new screens.
	 *
	 * @param fromScreen      The screen from which we're switching
	 * @param toScreen        The screen to which we're switching
	 * @param goingBack       true when returning through the history; reverses the vertical slides
	 */
	private void setTransition(int fromScreen, int toScreen, final boolean goingBack) {
		// Each call starts a fresh transition. The tick count, all 36 timer entries and all nine
		// cell ids are cleared before a layout is chosen, so nothing carries over from the
		// previous transition.
		animating = true;
		animTicks = 0;
		transitionFrom = fromScreen;
		transitionTo = toScreen;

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
		if (transitionFrom == 0 && transitionTo == 19) {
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
		} else if (transitionFrom == 19 && transitionTo == 0) {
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
		} else if (transitionFrom == 0 && transitionTo == 88) {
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
		} else if (transitionFrom == 88 && transitionTo == 0) {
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
		} else if (transitionFrom == 0 && transitionTo == 371) {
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
		} else if (transitionFrom == 371 && transitionTo == 0) {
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
		} else if (transitionFrom == 0 && transitionTo == 343) {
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
		} else if (transitionFrom == 343 && transitionTo == 0) {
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
		} else if (transitionFrom == 0 && transitionTo == 46) {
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
		} else if (transitionFrom == 46 && transitionTo == 0) {
			cellIds[0] = 8;
			cellIds[1] = 1;
			cellIds[2] = 6;
			cellIds[3] = 7;
			cellIds[4] = 54;
			animTimers[16] = screenHeight - cellY(54);
			animTimers[17] = -2;
			cellTypes[4] = 1;

			cellIds[5] = 17;
			cellIds[6] = 18;
		} else if (transitionFrom == -1 && transitionTo == 0) {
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
		} else if (transitionFrom == 0 && transitionTo == -1) {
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
		} else if (transitionFrom == 102 && transitionTo == -1) {
			cellIds[0] = 111;
			animTimers[0] = -cellWidth(111);
			animTimers[1] = 2;
			cellTypes[0] = 0;
			cellIds[1] = 112;
			animTimers[4] = screenWidth - cellX(112);
			animTimers[5] = -2;
			cellTypes[1] = 0;
		} else if (transitionFrom == -1 && transitionTo == 102) {
			cellIds[0] = 111;
			animTimers[0] = 2;
			animTimers[1] = -cellWidth(111);
			cellTypes[0] = 0;
			cellIds[1] = 112;
			animTimers[4] = -2;
			animTimers[5] = screenWidth - cellX(112);
			cellTypes[1] = 0;
		} else if (transitionFrom == 113 && transitionTo == -1) {
			cellIds[0] = 125;
			animTimers[0] = -cellWidth(125);
			animTimers[1] = 2;
			cellTypes[0] = 0;
			cellIds[1] = 126;
			animTimers[4] = screenWidth - cellX(126);
			animTimers[5] = -2;
			cellTypes[1] = 0;
		} else if (transitionFrom == -1 && transitionTo == 113) {
			cellIds[0] = 125;
			animTimers[0] = 2;
			animTimers[1] = -cellWidth(125);
			cellTypes[0] = 0;
			cellIds[1] = 126;
			animTimers[4] = -2;
			animTimers[5] = screenWidth - cellX(126);
			cellTypes[1] = 0;
		} else if ((transitionFrom == 127 || transitionFrom == 491) && transitionTo == -1) {
			cellIds[0] = 143;
			animTimers[0] = -cellWidth(143);
			animTimers[1] = 2;
			cellTypes[0] = 0;
			cellIds[1] = 144;
			animTimers[4] = screenWidth - cellX(144);
			animTimers[5] = -2;
			cellTypes[1] = 0;
		} else if (transitionFrom == -1 && (transitionTo == 127 || transitionTo == 491)) {
			cellIds[0] = 143;
			animTimers[0] = 2;
			animTimers[1] = -cellWidth(143);
			cellTypes[0] = 0;
			cellIds[1] = 144;
			animTimers[4] = -2;
			animTimers[5] = screenWidth - cellX(144);
			cellTypes[1] = 0;
		} else if (transitionFrom == 333 && transitionTo == 317) {
			cellIds[0] = 331;
			animTimers[0] = 2;
			animTimers[1] = -cellWidth(331);
			cellTypes[0] = 0;
		} else if (transitionFrom == 317 && transitionTo == 333) {
			cellIds[0] = 331;
			animTimers[0] = -cellWidth(331);
			animTimers[1] = 2;
			cellTypes[0] = 0;
		} else if (transitionFrom == -1 && transitionTo == 69) {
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
		} else if (transitionFrom == 69 && transitionTo == -1) {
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
		} else if (transitionFrom == 0 && transitionTo == 0) {
			cellIds[0] = 1;
			cellIds[1] = 8;
			cellIds[2] = 1;
			cellTypes[2] = 1;
			if (goingBack) {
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
			if (goingBack) {
				animTimers[20] = screenHeight - cellY(8);
				animTimers[21] = -2;
			} else {
				animTimers[20] = -2;
				animTimers[21] = screenHeight - cellY(8);
			}

			cellIds[6] = 17;
			cellIds[7] = 18;
		} else if (transitionFrom == 69 && transitionTo == 69) {
			cellIds[0] = 70;
			cellIds[1] = 77;
			cellIds[2] = 70;
			cellTypes[2] = 1;
			if (goingBack) {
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
			if (goingBack) {
				animTimers[20] = screenHeight - cellY(77);
				animTimers[21] = -2;
			} else {
				animTimers[20] = -2;
				animTimers[21] = screenHeight - cellY(77);
			}

			cellIds[6] = 86;
			cellIds[7] = 87;
		} else if (transitionFrom == 371 && transitionTo == 371) {
			cellIds[0] = 372;
			cellIds[1] = 379;
			cellIds[2] = 372;
			cellTypes[2] = 1;
			if (goingBack) {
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
			if (goingBack) {
				animTimers[20] = screenHeight - cellY(379);
				animTimers[21] = -2;
			} else {
				animTimers[20] = -2;
				animTimers[21] = screenHeight - cellY(379);
			}
			cellIds[6] = 397;
			cellIds[7] = 398;
		} else if (transitionFrom == 0 && transitionTo == 35) {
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
		} else if (transitionFrom == 35 && transitionTo == 0) {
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
		} else if (transitionFrom == 145 && transitionTo == 35) {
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
		} else if (transitionFrom == 35 && transitionTo == 145) {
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
		} else if (transitionFrom == 145 && transitionTo == 0) {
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
		} else if (transitionFrom == 0 && transitionTo == 145) {
			cellIds[0] = 1;
			cellIds[1] = 146;
			animTimers[4] = 2;
			animTimers[5] = -cellHeight(146);
			cellTypes[1] = 1;
			cellIds[2] = 6;
			cellIds[3] = 7;
			cellIds[4] = 8;
			animTimers[16] = screenHeight - cellY(8);
			animTimers[17] = -2;
			cellTypes[4] = 1;
			cellIds[5] = 156;
			animTimers[20] = -2;
			animTimers[21] = screenHeight - cellY(156);
			cellTypes[5] = 1;

			cellIds[6] = 17;
			cellIds[7] = 18;
		} else if (transitionFrom == 0 && transitionTo == 161) {
			cellIds[0] = 1;
			cellIds[1] = 1;
			cellTypes[1] = 1;
			if (goingBack) {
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
		} else if (transitionFrom == 161 && transitionTo == 0) {
			cellIds[0] = 1;
			cellIds[1] = 1;
			cellTypes[1] = 1;
			if (goingBack) {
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
		} else if (transitionFrom == 69 && transitionTo == 0) {
			cellIds[0] = 70;
			animTimers[0] = -cellHeight(70);
			animTimers[1] = 2;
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
		} else if (transitionFrom == 0 && transitionTo == 69) {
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
		} else if (transitionFrom == 69 && transitionTo == 145) {
			cellIds[0] = 70;
			cellIds[1] = 70;
			animTimers[4] = 2;
			animTimers[5] = -cellHeight(70);
			cellTypes[1] = 1;
			cellIds[2] = 6;
			cellIds[3] = 7;
			cellIds[4] = 77;
			animTimers[16] = cellY(156) - cellY(77);
			animTimers[17] = -2;
			cellTypes[4] = 1;

			cellIds[5] = 17;
			cellIds[6] = 18;
		} else if (transitionFrom == 145 && transitionTo == 69) {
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
		} else if (transitionFrom == 0 && transitionTo == 227) {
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
		} else if (transitionFrom == 227 && transitionTo == 0) {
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
		} else if (transitionFrom == 145 && transitionTo == 371) {
			cellIds[0] = 372;
			cellIds[1] = 156;
			cellTypes[1] = 1;
			if (goingBack) {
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
		} else if (transitionFrom == 371 && transitionTo == 145) {
			cellIds[0] = 372;
			cellIds[1] = 156;
			cellIds[2] = 372;
			cellTypes[2] = 1;
			if (goingBack) {
				animTimers[8] = -cellHeight(372);
				animTimers[9] = 2;
			} else {
				animTimers[8] = 2;
				animTimers[9] = -cellHeight(372);
			}
			cellIds[3] = 6;
			cellIds[4] = 7;
			cellIds[5] = 379;
			animTimers[20] = cellY(156) - cellY(379);
			animTimers[21] = -2;
			cellTypes[5] = 1;

			cellIds[6] = 17;
			cellIds[7] = 18;
		} else if (transitionFrom == 35 && transitionTo == 69) {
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
		} else if (transitionFrom == 69 && transitionTo == 35) {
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
		} else if (transitionFrom == 371 && transitionTo == 69) {
			cellIds[0] = 372;
			cellIds[1] = 70;
			cellTypes[1] = 1;
			if (goingBack) {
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
		} else if (transitionFrom == 69 && transitionTo == 371) {
			cellIds[0] = 70;
			cellIds[1] = 372;
			cellTypes[1] = 1;
			if (goingBack) {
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

    /**
     * Marks the frame dirty and ends the running transition; the compact layout also sets
     * keyUpOnce.
     */
    private void finishTransition() {
        frameDirty = true;
        animating = false;
        if (compactLayout) {
            keyUpOnce = true;
        }
    }

    // Horizontal position of an element, honouring its alignment (0 left, 1 centre, 2 right)
    private int cellX(int element) {
        int offset = getOffsetX(element);
        int align = getHorizontalAlign(element);
        int width = cellWidth(element);
        int x = offset;
        if (align == 1) {
            // Centred, a 100-wide element on a 240 screen with offset 0 lands at 120 - 50 = 70.
            // Right-aligned, it lands at 140 plus the offset.
            x = (screenWidth >>> 1) - (width >>> 1) + offset;
        } else if (align == 2) {
            x = screenWidth - width + offset;
        }
        return x;
    }

    // Vertical position of an element, honouring its alignment (0 top, 1 centre, 2 bottom)
    private int cellY(int element) {
        int offset = getOffsetY(element);
        int align = getVerticalAlign(element);
        int height = cellHeight(element);
        int y = offset;
        if (align == 1) {
            y = (screenHeight >>> 1) - (height >>> 1) + offset;
        } else if (align == 2) {
            y = screenHeight - height + offset;
        }
        return y;
    }

    private int cellHeight(int element) {
        int height = getElementHeight(element);
        int resource = getElementSlot(element);
        // While the element's group is the active one (groups above 0), its alternate resource
        // sets the height.
        if (pressedKey > 0 && pressedKey == getPressedSlot(element)) {
            resource = getPressedKey(element);
        }
        int type = readSlotBits(resource, 0, 5);
        // Without loaded content, the screen size is the reference.
        int reference = screenHeight;
        Object content;
        if (resource >= 0 && (content = slotValues[resource]) != null) {
            if (type == 5) {
                reference = ((Image) content).getHeight();
            } else if (type != 1 && type != 2 && type != 0) {
                if (type == 6) {
                    reference = ((Image) content).getHeight();
                }
            } else {
                // Types 0, 1 and 2 are text, and their height is that of frame 83.
                reference = font.getFrameHeight(83);
            }
        }
        int result;
        // Flag 57 means the height is given as a percentage of the content
        if (readElementFlag(element, 57)) {
            // Percentage of the content height. Reference 240 and height 50 give 240 * 1000 * 50 /
            // 100000 = 120. The product overflows int once reference * height exceeds about
            // 2147483.
            result = reference * 1000 * height / 100000;
        } else {
            result = height;
        }
        return result;
    }

    private int cellWidth(int element) {
        int width = getElementWidth(element);
        int resource = getElementSlot(element);
        int type = readSlotBits(resource, 0, 5);
        int reference = screenWidth;
        Object content;
        if (resource >= 0 && (content = slotValues[resource]) != null) {
            if (type == 5) {
                reference = ((Image) content).getWidth();
            } else if (type != 1 && type != 2 && type != 0) {
                if (type == 6) {
                    // Type 6 repeats the image itemTotal times with 5-pixel gaps. Three icons of
                    // width 16 give 3 * 21 = 63.
                    reference = itemTotal * (((Image) content).getWidth() + 5);
                }
            } else {
                byte[] text = (byte[]) content;
                reference = textWidth(font, text, 0, text.length);
            }
        }
        int result;
        // Flag 56 means the width is given as a percentage of the content
        if (readElementFlag(element, 56)) {
            // Percentage of the content width, truncated. Reference 63 and width 200 give 63 *
            // 1000 * 200 / 100000 = 126.
            result = reference * 1000 * width / 100000;
        } else {
            result = width;
        }
        return result;
    }

    private byte[] readLine(int index) {
        int end;
        // An entry runs up to the next entry's offset, and the last entry runs to
        // assets.animDataSize.
        // Offsets 10 and 25 give a 15-byte copy.
        if (index + 1 < assets.animCount) {
            end = assets.animIndex[index + 1];
        } else {
            end = assets.animDataSize;
        }
        int start = assets.animIndex[index];
        int length;
        byte[] text = new byte[length = end - start];
        for (int k = 0; k < length; k++) {
            text[k] = assets.animData[start + k];
        }
        return text;
    }

    // Length of a zero-terminated byte string
    private static int terminatedLength(byte[] text) {
        // Counts bytes up to the first zero. Null gives 0.
        int length = 0;
        if (text != null) {
            for (; text[length] != 0; length++) {}
        }
        return length;
    }

    private int textWidth(byte[] text, int end) {
        return textWidth(font, text, 0, end);
    }

    private int lineCapacity(int height) {
        return lineCapacity(font, height);
    }

    // Number of characters that fit into the given width
    private int fitCount(byte[] text, int maxWidth, int maxHeight) {
        // Fixed pitch: every character counts as frame 83's width plus 5.
        int advance = font.getFrameWidth(83);
        int length = text.length;
        int width = 0;
        advance += 5;
        for (int k = 0; k < length; k++) {
            int c = text[k];
            // The check comes before adding, so the count returned is the index at which the width
            // first reached maxWidth. With pitch 12 and maxWidth 30 it returns 3.
            if (width >= maxWidth) {
                return k;
            }
            // Bytes are signed. Adding 256 maps them to 0..255, and lowercase letters share the
            // uppercase frames.
            if (c < 0) {
                c += 256;
            }
            if ((char) c <= 'z' && (char) c >= 'a') {
                c -= 32;
            }
            if (c >= 0 && c <= 256) {
                width += advance;
            }
        }
        return length;
    }

    private int drawWrapped(Graphics graphics, byte[] text, int x, int y, int maxWidth, int height, int anchor) {
        Sprite textFont = font;
        int advance = textFont.getFrameWidth(83);
        int lineHeight = textFont.getFrameHeight(83);
        int length = text.length;
        visibleLineCount = lineCapacity(textFont, height);
        int lineWidth = 0;
        int startX = x;
        int lines = 0;
        advance += 5;
        for (int k = 0; k < length; k++) {
            int c = text[k];
            // Wraps at the width limit only, even mid-word, moving down one line height plus 5.
            if (lineWidth >= maxWidth) {
                y += lineHeight + 5;
                lines++;
                lineWidth = 0;
                x = startX;
            }
            if (c < 0) {
                c += 256;
            }
            if ((char) c <= 'z' && (char) c >= 'a') {
                c -= 32;
            }
            // Codes 151 and 163 share frame 151.
            if (c == 151 || c == 163) {
                c = 151;
            }
            if (c >= 0 && c <= 256) {
                textFont.setFrame(c);
                textFont.setPosition(x, y);
                textFont.paint(graphics);
                lineWidth += advance;
                x += advance;
            }
        }
        // Returns the number of lines used, at least 1.
        return lines + 1;
    }

    private static void drawString(Graphics graphics, Sprite textFont, byte[] text, int start, int count, int x, int y, int anchor) {
        if (textFont == null) {
            return;
        }
        int width = textWidth(textFont, text, start, start + count);
        // Anchor bits follow Graphics. LEFT keeps x, RIGHT moves left by the full width, and
        // HCENTER moves left by half.
        if ((anchor & Graphics.LEFT) <= 0) {
            if ((anchor & Graphics.RIGHT) > 0) {
                x -= width;
            } else if ((anchor & Graphics.HCENTER) > 0) {
                x -= width >> 1;
            }
        }
        int height = textFont.getFrameHeight(83);
        // TOP keeps y. BOTTOM or BASELINE move up by the full height, and VCENTER moves up by
        // half.
        if ((anchor & Graphics.TOP) <= 0) {
            if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) > 0) {
                y -= height;
            } else if ((anchor & Graphics.VCENTER) > 0) {
                y -= height >> 1;
            }
        }
        // Without text or graphics, only the anchored position is computed and nothing is drawn.
        if (text != null && graphics != null) {
            try {
                for (int k = 0; k < count; k++) {
                    int c;
                    if ((c = text[start + k]) != 0) {
                        if (c < 0) {
                            c += 256;
                        }
                        if (c == 32) {
                            c = 32;
                        }
                        if ((char) c <= 'z' && (char) c >= 'a') {
                            c -= 32;
                        }
                        if (c >= 0 && c <= 256) {
                            // Code 223 is drawn with frame 225.
                            if (c == 223) {
                                c = 225;
                            }
                            textFont.setFrame(c);
                            textFont.setPosition(x, y);
                            textFont.paint(graphics);
                            // Each glyph advances by the width held in the upper 16 bits of its
                            // frame metrics, less one pixel.
                            x += (textFont.frameSizes[c] >> 16) - 1;
                        }
                    }
                }
                return;
            } catch (Exception e) {
                return;
            }
        }
    }

    private void drawTextEntry(Graphics graphics, Sprite textFont, int index, int x, int y, int anchor) {
        int end;
        if (index + 1 < assets.animCount) {
            end = assets.animIndex[index + 1];
        } else {
            end = assets.animDataSize;
        }
        drawTextRange(graphics, textFont, assets.animIndex[index], end, x, y, anchor);
    }

    private static int textWidth(Sprite textFont, byte[] text, int start, int end) {
        if (textFont == null) {
            return 0;
        }
        int width = 0;
        if (text == null) {
            return -1;
        }
        // Sums each non-zero byte's frame width less one. A null font gives 0 and null text gives
        // -1.
        for (int k = end - start - 1; k >= 0; k--) {
            if (text[start + k] != 0) {
                int c;
                if ((c = text[start + k]) < 0) {
                    c += 256;
                }
                if (c <= 122 && c >= 97) {
                    c -= 32;
                }
                if (c > 0) {
                    width += textFont.getFrameWidth(c) - 1;
                }
            }
        }
        return width;
    }

    private void drawTextRange(Graphics graphics, Sprite textFont, int start, int end, int x, int y, int anchor) {
        drawString(graphics, textFont, assets.animData, start, end - start, x, y, anchor);
    }

    // Number of text lines that fit into the given height, rounded to the nearest line
    private static int lineCapacity(Sprite textFont, int height) {
        int lineHeight = textFont.getFrameHeight(83);
        int lines = height / (lineHeight + 5);
        // + binds tighter than >>, so the remainder is compared with half the line pitch. With
        // lineHeight 10 and height 40: 40 / 15 = 2, remainder 10 >= 7, giving 3 lines.
        if (height % (lineHeight + 5) >= lineHeight + 5 >> 1) {
            lines++;
        }
        return lines;
    }

    private int drawWrappedRange(Graphics graphics, Sprite textFont, int index, int x, int top, int maxWidth, int height, int scrollLines, int maxChars, int anchor) {
        int advance = textFont.getFrameWidth(83) - 1;
        int lineHeight = textFont.getFrameHeight(83) - 1;
        int pos = assets.animIndex[index];
        int end;
        if (index + 1 < assets.animCount) {
            end = assets.animIndex[index + 1];
        } else {
            end = assets.animDataSize;
        }
        // maxChars caps the characters taken from the entry. 0 or less means no cap.
        if (maxChars > 0 && end - pos > maxChars) {
            end = pos + maxChars;
        }
        visibleLineCount = lineCapacity(textFont, height);
        int clipTop = top;
        // Lines are drawn only while their top lies between top and top + height - lineHeight.
        // Lines outside are still counted, so with null graphics the call only measures the line
        // count.
        int clipBottom = top + height - lineHeight;
        int lineY = top;
        int lineWidth = 0;
        int breakAt = -1;
        int lineStart = pos;
        int lines = 0;
        for (; pos < end; pos++) {
            byte c;
            // Bytes with the high bit set add no width.
            if ((c = assets.animData[pos]) >= 0) {
                lineWidth += advance;
            }
            if (lineWidth >= maxWidth || c == 10 || c == 13) {
                // && binds tighter than ||, so a line feed always marks the break, but a carriage
                // return only when it is not the last character.
                if (c == 10 || c == 13 && pos != end - 1) {
                    breakAt = pos;
                }
                if (graphics != null && lineY >= clipTop && lineY <= clipBottom) {
                    // Lines are always drawn top-left; the anchor parameter is not used.
                    drawTextRange(graphics, textFont, lineStart, breakAt, x, lineY, Graphics.TOP | Graphics.LEFT);
                }
                lineY += lineHeight + 5;
                lineStart = breakAt + 1;
                // The new line already carries the characters between the break and the current
                // position.
                lineWidth = (pos - lineStart) * advance;
                lines++;
            }
            // Spaces and hyphens are break candidates.
            if (c == 32 || c == 45) {
                breakAt = pos;
            }
        }
        if (lineStart < end) {
            if (graphics != null && lineY >= clipTop && lineY <= clipBottom) {
                drawTextRange(graphics, textFont, lineStart, end, x, lineY, Graphics.TOP | Graphics.LEFT);
            }
            lines++;
        }
        return lines;
    }

    private int drawWrappedText(Graphics graphics, Sprite textFont, byte[] text, int x, int top, int maxWidth, int height, int scrollLines, int anchor) {
        int advance = textFont.getFrameWidth(83) - 1;
        int lineHeight = textFont.getFrameHeight(83) - 1;
        // Compact layout tightens the line pitch by 2 pixels.
        if (compactLayout) {
            lineHeight -= 2;
        }
        int length = text.length;
        visibleLineCount = lineCapacity(textFont, height);
        int clipTop = top;
        int clipBottom = top + height - lineHeight;
        // Scrolling shifts the first line up by whole pitches. scrollLines 2 with lineHeight 9
        // starts 28 pixels above top.
        int lineY = top - scrollLines * (lineHeight + 5);
        int lineWidth = 0;
        int breakAt = -1;
        int lineStart = 0;
        int lines = 0;
        for (int pos = 0; pos < length; pos++) {
            byte c;
            if ((c = text[pos]) >= 0) {
                lineWidth += advance;
            }
            if (lineWidth < maxWidth && c != 10 && c != 13) {
                if (c == 32 || c == 45) {
                    breakAt = pos;
                }
            } else {
                if (c == 10 || c == 13) {
                    breakAt = pos;
                }
                if (c == 32 || c == 45) {
                    breakAt = pos;
                }
                if (graphics != null && lineY >= clipTop && lineY <= clipBottom) {
                    // The break character is drawn at the end of its own line.
                    drawString(graphics, textFont, text, lineStart, breakAt - lineStart + 1, x, lineY, anchor);
                }
                lineY += lineHeight + 5;
                lineStart = breakAt + 1;
                lineWidth = (pos - lineStart) * advance;
                lines++;
            }
        }
        if (lineStart < length) {
            if (graphics != null && lineY >= clipTop && lineY <= clipBottom) {
                drawString(graphics, textFont, text, lineStart, length - lineStart, x, lineY, anchor);
            }
            lines++;
        }
        return lines;
    }

    private int entryKind(int index) {
        // Entry records are 32 bits each, starting at bit 15. The kind is in the first 4 bits and
        // the value in the next 5. Entry 2 starts at bit 15 + 64 = 79.
        return GameLoader.readBits(dataBits, 15 + (index << 5), 4);
    }

    private int entryValue(int index) {
        return GameLoader.readBits(dataBits, 15 + (index << 5) + 4, 5);
    }

    /** Applies one story-event action: the entry record's kind names a story flag, its value sets it. */
    private void applyEventAction(int action) {
        int flag = entryKind(action);
        if (flag < storyFlags.length) {
            storyFlags[flag] = entryValue(action) != 0;
        }
    }

    private int itemGroup(int panel, int item) {
        return panelItemBits(panel, item, 3, 5);
    }

    private int getNodeType(int panel, int item) {
        return panelItemBits(panel, item, 8, 2);
    }

    private int getNextEvent(int panel, int entry) {
        // Stored groups are one-based, so a stored 0 yields -1.
        return panelEntryBits(panel, entry, 3, 5) - 1;
    }

    private int layoutAlign(int layout) {
        return layoutBits(layout, 2, 2);
    }

    private int layoutStride(int layout) {
        return layoutBits(layout, 9, 16);
    }

    private int layoutBase(int layout) {
        return layoutBits(layout, 57, 16);
    }

    private int getLineCount(int layout) {
        return layoutBits(layout, 7, 2);
    }

    private int getLineTypeOffset(int layout) {
        return layoutBits(layout, 89, 16);
    }

    private int layoutRowStride(int layout, int row) {
        return layoutRowBits(layout, row, 2, 16);
    }

    private int getNodeEffect(int group, int index) {
        int base = groupOffsets[group];
        // The nibble table position is read from group bit 24. Index 3 sits 12 bits in.
        int bitPos = base + groupBits(group, 24, 16) + (index << 2);
        return GameLoader.readBits(dataBits, bitPos, 4);
    }

    private int getNodeActor(int group, int index) {
        int base = groupOffsets[group];
        // The triplet table position is read from group bit 8. Index 3 sits 9 bits in.
        int bitPos = base + groupBits(group, 8, 16) + index * 3;
        return GameLoader.readBits(dataBits, bitPos, 3);
    }

    // Bit-packed readers: each record starts at its offset inside dataBits
    private int groupBits(int group, int offset, int bits) {
        int bitPos = groupOffsets[group] + offset;
        return GameLoader.readBits(dataBits, bitPos, bits);
    }

    private int readTableEntry(int layout, int row, int cell, int offset, int bits) {
        // A cell lies 18 bits into its row. Cells are spaced by the row's own 16-bit stride at row
        // bit 2, and rows by the layout stride at layout bit 9, all counted from the layout base
        // held at bit 57.
        int bitPos = layoutOffsets[layout] + layoutBase(layout) + layoutStride(layout) * row + 18 + layoutRowStride(layout, row) * cell + offset;
        return GameLoader.readBits(dataBits, bitPos, bits);
    }

    private int layoutRowBits(int layout, int row, int offset, int bits) {
        int bitPos = layoutOffsets[layout] + layoutBase(layout) + layoutStride(layout) * row + offset;
        return GameLoader.readBits(dataBits, bitPos, bits);
    }

    private int readLineField(int layout, int index, int offset, int bits) {
        // Extra records start at the position held at layout bit 73 and are spaced by the stride
        // at bit 25.
        int bitPos = layoutOffsets[layout] + layoutBits(layout, 73, 16) + layoutBits(layout, 25, 16) * index + offset;
        return GameLoader.readBits(dataBits, bitPos, bits);
    }

    private int layoutBits(int layout, int offset, int bits) {
        int bitPos = layoutOffsets[layout] + offset;
        return GameLoader.readBits(dataBits, bitPos, bits);
    }

    private int panelEntryBits(int panel, int entry, int offset, int bits) {
        // Panel header: the entry table position is at bit 36 and the entry stride at bit 4, both
        // 16 bits.
        int bitPos = eventOffsets[panel] + readEventField(panel, 36, 16) + readEventField(panel, 4, 16) * entry + offset;
        return GameLoader.readBits(dataBits, bitPos, bits);
    }

    private int panelItemBits(int panel, int item, int offset, int bits) {
        // The item table position is at panel bit 68 and the item stride at bit 20.
        int bitPos = eventOffsets[panel] + readEventField(panel, 68, 16) + readEventField(panel, 20, 16) * item + offset;
        return GameLoader.readBits(dataBits, bitPos, bits);
    }

    private int readEventField(int panel, int offset, int bits) {
        int bitPos = eventOffsets[panel] + offset;
        return GameLoader.readBits(dataBits, bitPos, bits);
    }

    private void loadLayout(String path) {
        initialized = false;
        try {
            DataInputStream stream;
            // The resource is read as 32-bit words. available() divided by 4 gives the word count,
            // so trailing bytes short of a whole word are not read.
            int wordCount = (stream = new DataInputStream(getClass().getResourceAsStream(path))).available() >> 2;
            // One word more than the resource supplies is allocated, and that word stays zero.
            dataBits = new int[wordCount + 1];
            for (int k = 0; k < wordCount; k++) {
                dataBits[k] = stream.readInt();
            }
            // Header counts are five bits each: panels at bit 0, layouts at bit 5, groups at bit
            // 10, so at most 31 of each.
            panelCount = GameLoader.readBits(dataBits, 0, 5);
            groupCount = GameLoader.readBits(dataBits, 10, 5);
            layoutCount = GameLoader.readBits(dataBits, 5, 5);
            eventOffsets = new int[panelCount];
            // Each offset table holds one 16-bit bit position per record. The tables start at
            // fixed positions: panels at 4687, layouts at 9375, groups at 11039.
            int panelPos = 4687;
            for (int k = 0; k < panelCount; k++) {
                eventOffsets[k] = GameLoader.readBits(dataBits, panelPos, 16);
                panelPos += 16;
            }
            groupOffsets = new int[groupCount];
            int groupPos = 11039;
            for (int k = 0; k < groupCount; k++) {
                groupOffsets[k] = GameLoader.readBits(dataBits, groupPos, 16);
                groupPos += 16;
            }
            layoutOffsets = new int[layoutCount];
            int layoutPos = 9375;
            for (int k = 0; k < layoutCount; k++) {
                layoutOffsets[k] = GameLoader.readBits(dataBits, layoutPos, 16);
                layoutPos += 16;
            }
            // Per-load state: 15 slots, 2 toggles and 7 options. resetPanel clears these same
            // sizes.
            speakerNames = new Object[15];
            storyFlags = new boolean[2];
            rules = new boolean[7];
            championshipLineIds = new int[4];
            championshipLineIds[0] = 135;
            championshipLineIds[1] = 136;
            championshipLineIds[2] = 131;
            championshipLineIds[3] = 132;
            sceneActors = new int[2];
            resetCareerState();
            loadRecord();
            stream.close();
        } catch (IOException e) {}
        // loadComplete is set even when an IOException ended the read early.
        loadComplete = true;
    }

    // Picks a random candidate matching the role's mask that is not among the excluded ids
    private int pickRosterWrestler(int team, int role) {
        int candidate = -1000;
        int mask = 0;
        int[] excluded = null;
        // Role k tests bit 1 << k. Every role excludes usedFirst[team] and teamFormation[team].
        // Roles 1, 2 and 3 also exclude pickedThird, teamBonus and teamRank, role 5 only
        // pickedThird, and role 4 teamExtra and saved1704.
        if (role == 5) {
            excluded = new int[]{usedFirst[team], teamFormation[team], pickedThird};
            mask = 32;
        } else if (role == 1) {
            excluded = new int[]{usedFirst[team], teamFormation[team], pickedThird, teamBonus, teamRank};
            mask = 2;
        } else if (role == 2) {
            excluded = new int[]{usedFirst[team], teamFormation[team], pickedThird, teamBonus, teamRank};
            mask = 4;
        } else if (role == 0) {
            excluded = new int[]{usedFirst[team], teamFormation[team]};
            mask = 1;
        } else if (role == 4) {
            excluded = new int[]{usedFirst[team], teamFormation[team], teamExtra, saved1704};
            mask = 16;
        } else if (role == 3) {
            excluded = new int[]{usedFirst[team], teamFormation[team], pickedThird, teamBonus, teamRank};
            mask = 8;
        }
        // Up to 51 random draws. A draw is accepted when rosterRoleMasks has every bit of mask set
        // and it matches none of the excluded ids. If every draw fails, the last draw is returned
        // unchecked.
        for (int attempt = 0; attempt <= 50; attempt++) {
            int unique = 1;
            candidate = Math.abs(randomBelow(rosterLength)) + rosterOffset;
            if ((rosterRoleMasks[candidate] & mask) == mask) {
                for (int k = 0; k < excluded.length; k++) {
                    if (candidate == excluded[k]) {
                        unique = 0;
                        break;
                    }
                }
                if (unique != 0) {
                    return candidate;
                }
            }
        }
        return candidate;
    }

    /**
     * Mode 0 unlocks and mode 1 locks. The state is mirrored into toggles[0] and flags[2]. Other
     * modes change nothing.
     */
    private void selectVariant(int mode) {
        if (mode == 1) {
            unlocked = false;
            storyFlags[0] = templateFlags[2] = unlocked;
            return;
        }
        if (mode == 0) {
            unlocked = true;
            storyFlags[0] = templateFlags[2] = unlocked;
        }
    }

    /**
     * Action 0 clears all panel state and opens the event eventId (the starting point picked on
     * screen 371). Action 1 refreshes the current panel. Action 2 clears state like action 0 but
     * keeps rotationIndex, flips the slot kind in game mode 5, and does not start the event.
     */
    private void resetPanel(int action) {
        if (action == 0) {
            rotationIndex = 0;
            for (int k = 0; k < 15; k++) {
                speakerNames[k] = null;
            }
            for (int k = 0; k < 2; k++) {
                storyFlags[k] = false;
            }
            for (int k = 0; k < 7; k++) {
                rules[k] = false;
            }
            for (int k = 0; k < flagCount; k++) {
                templateFlags[k] = false;
            }
            initialized = false;
        } else if (action == 1) {
            refreshCareerLabels(0);
            if (getNodeType(eventId, stepIndex) == 1) {
                int group = itemGroup(eventId, stepIndex);
                int groupKind;
                // The group kind sets matchType. Kind 3 uses rolledMatchType when rules[1] is set,
                // otherwise 0. Kind 1 gives 4, kind 2 gives 1, and kind 0 gives 0.
                if ((groupKind = groupBits(group, 1, 2)) == 3) {
                    if (rules[1]) {
                        matchType = rolledMatchType;
                        labels[12] = readLine(readSignedBits(rolledMatchType * 56, matchTypeRecords, 524309, false));
                    } else {
                        matchType = 0;
                    }
                } else if (groupKind == 1) {
                    matchType = 4;
                } else if (groupKind == 2) {
                    matchType = 1;
                } else if (groupKind == 0) {
                    matchType = 0;
                }
            }
        } else if (action == 2) {
            initialized = false;
            for (int k = 0; k < 15; k++) {
                speakerNames[k] = null;
            }
            for (int k = 0; k < 2; k++) {
                storyFlags[k] = false;
            }
            for (int k = 0; k < 7; k++) {
                rules[k] = false;
            }
            for (int k = 0; k < flagCount; k++) {
                templateFlags[k] = false;
            }
            // In game mode 5, the record state flips between 0 and 1.
            if (this.mode == 5) {
                int state;
                if (getSlotKind(careerSlot) == 0) {
                    state = 1;
                } else {
                    state = 0;
                }
                setSlotKind(careerSlot, state);
            }
        }
        // This is read after the flip above, so teamIndex sees the new state.
        teamIndex = getSlotKind(careerSlot);
        // Actions 0 and 2 clear initialized, so both refreshes always run for them. Action 1 runs
        // them only before the first completed call.
        if (!initialized) {
            refreshCareerLabels(3);
            refreshCareerLabels(2);
        }
        // Two separate 11-byte buffers each receive the record name.
        speakerNames[0] = new byte[11];
        this.labels[5] = new byte[11];
        readSlotName(careerSlot, (byte[]) speakerNames[0]);
        readSlotName(careerSlot, this.labels[5]);
        refreshCareerLabels(1);
        if (action == 0) {
            busy2 = false;
            startEvent(eventId);
        } else if (action == 1 && busy2) {
            busy2 = false;
            startEvent(eventId);
        }
        initialized = true;
    }

    private void resetCareerState() {
        seasonOver = false;
        teamLoaded = false;
        // -1000 is the unset marker used throughout for actors and team stats.
        saved1704 = -1000;
        sceneActors[0] = -1000;
        sceneActors[1] = -1000;
        for (int i1 = 0; i1 < championshipsWon.length; i1++) {
            championshipsWon[i1] = false;
        }
        careerSlot = 0;
        for (int i1 = 0; i1 < 10; i1++) {
            bestScores[i1] = 0;
        }
        roundResult = 0;
        usedFirst = new int[2];
        teamFormation = new int[2];
        for (int i1 = 0; i1 < 2; i1++) {
            usedFirst[i1] = -1000;
            teamFormation[i1] = -1000;
        }
        teamBonus = -1000;
        teamExtra = -1000;
        pickedThird = -1000;
        teamRank = -1000;
        stepIndex = 0;
        stepCount = 0;
        lineIndex = 0;
        lineCount = 0;
        lineId = 0;
        lineKind = 0;
        nodeId = 0;
        nodeType = 0;
        eventId = 0;
        panelCount = 0;
        groupCount = 0;
        layoutCount = 0;
        lineTextId = 0;
        speakerId = 0;
        optionCount = 0;
        saved1672 = 0;
        progressMax = 0;
        progress = 0;
        dialogPage = 0;
        dialogPageCount = 0;
        scrollLimit = 0;
        scrollPos = 0;
        rotationIndex = 0;
        bonusWins = 0;
        winStreak = 0;
        bestStreak = 0;
        rivalWins = 0;
        careerWins = 0;
        roundsPlayed = 0;
        messageTimer = 0;
        messageIndex = 0;
        cacheDelay = 0;
        // With no text pages, drawDialog draws nothing.
        dialogPages = null;
        choiceTexts = null;
        ownerNameId = 0;
        ownerTitleId = 0;
        coachNameId = 0;
        coachTitleId = 0;
        managerNameId = 0;
        managerTitleId = 0;
        captainNameId = 0;
        captainTitleId = 0;
        rivalNameId = 0;
        teamNameId = 0;
        teamShortNameId = 0;
        stadiumNameId = 0;
        rosterOffset = 0;
        rosterLength = 0;
    }

    // Lists the won championships, one per line, or a fallback text when none was won.
    private byte[] buildChampionshipText() {
        String text = null;
        // Only the first four championships are listed. Entries are joined with ",\n", so wins 0
        // and 2 give "<title 0> Championship,\n<title 2> Championship".
        for (int i1 = 0; i1 < 4; i1++) {
            if (championshipsWon[i1]) {
                String prefix;
                if (text == null) {
                    prefix = new String();
                } else {
                    prefix = new StringBuffer().append(text).append(",\n").toString();
                }
                text = new StringBuffer().append(prefix).append(new String(readLine(championshipLineIds[i1]))).append(" Championship").toString();
            }
        }
        // Text 248 is used when no championship was won.
        if (text == null) {
            text = new String(readLine(248));
        }
        return text.getBytes();
    }

    private void refreshCareerLabels(int section) {
        if (section == 0) {
            labels[12] = readLine(readSignedBits(rolledMatchType * 56, matchTypeRecords, 524309, false));
            this.labels[1] = getShortName(this.teamRank);
            // -1000 marks an unset value. The teamBonus label keeps its previous text until a real
            // value is loaded.
            if (this.teamBonus != -1000) {
                this.labels[11] = getShortName(this.teamBonus);
            }
            this.labels[18] = getShortName(this.pickedThird);
            this.labels[15] = getShortName(teamFormation[teamIndex]);
            this.labels[3] = getShortName(usedFirst[teamIndex]);
            return;
        }
        if (section == 1) {
            // current option with its previous and next neighbour, wrapping around
            this.labels[8] = readLine(139 + rotationIndex);
            // The options wrap around. With rotationSize 6, index 0 shows 144 as previous and 140
            // as next, and index 5 shows 139 as next.
            if (rotationIndex + 1 >= rotationSize) {
                this.labels[9] = readLine(139);
            } else {
                this.labels[9] = readLine(139 + rotationIndex + 1);
            }
            if (rotationIndex - 1 <= -1) {
                this.labels[7] = readLine(139 + rotationSize - 1);
                return;
            }
            this.labels[7] = readLine(139 + rotationIndex - 1);
            return;
        }
        if (section == 2) {
            // Both teams are cleared to -1000 first, so only teamIndex gets real stats and the
            // other team keeps showing the unset marker.
            teamLoaded = false;
            for (int i2 = 0; i2 < 2; i2++) {
                usedFirst[i2] = -1000;
                teamFormation[i2] = -1000;
            }
            teamExtra = -1000;
            this.pickedThird = -1000;
            this.teamRank = -1000;
            this.teamBonus = -1000;
            this.teamRank = pickRosterWrestler(teamIndex, 0);
            if (teamIndex == 1) {
                // Team 1 always uses formation 9 rather than a stored stat.
                teamFormation[teamIndex] = 9;
            } else {
                teamFormation[teamIndex] = pickRosterWrestler(teamIndex, 2);
            }
            usedFirst[teamIndex] = pickRosterWrestler(teamIndex, 1);
            this.pickedThird = pickRosterWrestler(teamIndex, 5);
            this.teamBonus = pickRosterWrestler(teamIndex, 3);
            teamLoaded = true;
            // Section 0 runs afterwards, so the labels pick up the values just loaded.
            refreshCareerLabels(0);
            return;
        }
        if (section == 3) {
            if (teamIndex == 1) {
                // Team 1's roster starts right after the first minSlots entries.
                rosterOffset = minSlots;
                ownerNameId = 133;
                ownerTitleId = 134;
                coachNameId = 175;
                coachTitleId = 179;
                managerNameId = 176;
                managerTitleId = 180;
                captainNameId = 177;
                captainTitleId = 181;
                rivalNameId = 178;
                teamNameId = 131;
                teamShortNameId = 132;
                stadiumNameId = 182;
                rosterLength = gridSize;
                coachPortrait = 1;
                managerPortrait = 2;
                ownerPortrait = 4;
                captainPortrait = 3;
            } else {
                rosterOffset = 0;
                ownerNameId = 137;
                ownerTitleId = 138;
                coachNameId = 156;
                coachTitleId = 160;
                managerNameId = 157;
                managerTitleId = 161;
                captainNameId = 158;
                captainTitleId = 162;
                rivalNameId = 159;
                teamNameId = 135;
                teamShortNameId = 136;
                stadiumNameId = 183;
                rosterLength = minSlots;
                coachPortrait = 1;
                managerPortrait = 2;
                ownerPortrait = 4;
                captainPortrait = 3;
            }
            // speaker slots 5..14 hold the players in display order
            for (int i2 = 0; i2 < 10; i2++) {
                // Players go to speaker entries 5 to 14 in the same order updateActorSlots uses,
                // so speakerNames[actor] holds the text of the slot that actor is drawn in. For
                // example, actor 8 is entry index 3, which is filled from i2 = 1, and
                // updateActorSlots sends actor 8 to slot 1. The two tables must be changed
                // together.
                speakerNames[(i2 == 0 ? 0
                        : i2 == 6 ? 1
                        : i2 == 8 ? 2
                        : i2 == 1 ? 3
                        : i2 == 5 ? 4 : i2 == 9 ? 5 : i2 == 3 ? 6 : i2 == 4 ? 7 : i2 == 2 ? 8 : i2 == 7 ? 9 : i2) + 5] = getShortName(i2);
            }
            // Each chained assignment gives speakers 2, 3, 4 and 1 the same name text as the
            // label.
            this.speakerNames[2] = this.labels[24] = readLine(ownerNameId);
            this.labels[25] = readLine(ownerTitleId);
            this.speakerNames[3] = this.labels[26] = readLine(coachNameId);
            this.labels[27] = readLine(coachTitleId);
            this.speakerNames[4] = this.labels[20] = readLine(managerNameId);
            this.labels[21] = readLine(managerTitleId);
            this.speakerNames[1] = this.labels[31] = readLine(captainNameId);
            this.labels[32] = readLine(captainTitleId);
            this.labels[29] = readLine(rivalNameId);
            this.labels[16] = readLine(teamNameId);
            this.labels[13] = readLine(teamShortNameId);
            this.labels[30] = readLine(stadiumNameId);
        }
    }

    private void startEvent(int eventId) {
        if (seasonOver) {
            return;
        }
        scrollPos = 0;
        dialogPage = 0;
        choiceIndex = 0;
        stepIndex = 0;
        this.eventId = eventId;
        arena = eventArenas[eventId];
        // The match type is rolled before enterStep, because a node with matchTypeMode 3 takes the
        // current rolledMatchType as its matchType and then rolls the next one.
        rollMatchType();
        int steps = readEventField(this.eventId, 0, 2);
        focusedActor = 0;
        // Every step is scanned without stopping, so the last type 1 node carrying effect 1
        // decides focusedActor. If no node carries it, focusedActor stays 0.
        for (int i1 = 0; i1 < steps; i1++) {
            if (getNodeType(this.eventId, i1) == 1) {
                int node = itemGroup(this.eventId, i1);
                int effects = groupBits(node, 5, 3);
                int found = 0;
                for (int i4 = 0; i4 < effects; i4++) {
                    if (getNodeEffect(node, i4) == 1) {
                        found = 1;
                        break;
                    }
                }
                if (found != 0) {
                    focusedActor = getNodeActor(node, 1);
                }
            }
        }
        // This is the same event as this.eventId, so stepCount matches the count scanned above.
        stepCount = readEventField(eventId, 0, 2);
        enterStep(eventId, stepIndex);
        // This refreshes the forecast and team labels after the first step has run.
        refreshCareerLabels(0);
    }

    // Picks a random forecast, retrying a bounded number of times while it is type 4.
    private void rollMatchType() {
        rolledMatchType = randomBelow(5);
        // This makes at most 51 retries, so type 4 can still be the result when every draw lands
        // on 4.
        for (int i1 = 0; rolledMatchType == 4 && i1 <= 50; i1++) {
            rolledMatchType = randomBelow(5);
        }
    }

    private void enterStep(int event, int step) {
        this.stepIndex = step;
        int done = 0;
        // skip steps whose story-flag condition does not hold
        while (done == 0) {
            int flagIndex;
            // A stored flag value of 0 means the step has no condition. Otherwise the value minus
            // 1 selects a story flag, and the step runs only if that flag equals the expected bit.
            // Flag indexes of 2 or more always skip the step.
            if ((flagIndex = panelItemBits(this.eventId, this.stepIndex, 0, 2) - 1) >= 0) {
                int expected = panelItemBits(event, this.stepIndex, 2, 1);
                boolean expectedSet = false;
                if (expected == 1) {
                    expectedSet = true;
                }
                if (flagIndex >= 2 || storyFlags[flagIndex] != expectedSet) {
                    this.stepIndex++;
                    continue;
                }
            }
            done = 1;
        }
        int type = getNodeType(event, this.stepIndex);
        int node = itemGroup(event, this.stepIndex);
        if (type != 0 && type != 2) {
            if (type == 1) {
                // All seven effects are cleared before the node's own effects are applied.
                // Clearing effect 6 also ends the special mode and resets stateValues[229].
                for (int i4 = 0; i4 < 7; i4++) {
                    rules[i4] = false;
                    if (i4 == 6) {
                        autoPlay = false;
                        stateValues[229] = 0;
                        templateFlags[0] = GameLoader.mode == 0;
                    }
                }
                nodeId = node;
                nodeType = 1;
                int actors;
                // sceneActors has two entries, so any larger actor count is capped at 2.
                if ((actors = groupBits(node, 3, 2)) >= 2) {
                    actors = 2;
                }
                for (int i5 = 0; i5 < actors; i5++) {
                    sceneActors[i5] = getNodeActor(node, i5);
                }
                int effects = groupBits(node, 5, 3);
                for (int i6 = 0; i6 < effects; i6++) {
                    int effect = getNodeEffect(node, i6);
                    rules[effect] = true;
                    // Effect 6 starts the special mode: its timer restarts, two labels are set,
                    // and data 50 is loaded into cache slot 51.
                    if (effect == 6) {
                        sequenceIndex = 0;
                        autoPlay = true;
                        pageBoxVisible = true;
                        stateValues[229] = 1;
                        templateFlags[0] = GameLoader.mode == 0;
                        labels[33] = readLine(arenaNameLines[0]);
                        labels[34] = readLine(18);
                        slotValues[51] = expandTemplate(50);
                    }
                }
                int matchTypeMode;
                // Mode 3 moves rolledMatchType into matchType and rolls a new one for the label,
                // but only when effect 1 is active (otherwise matchType becomes 0). Mode 1 forces
                // matchType 4, mode 0 clears it, and any other mode leaves matchType unchanged.
                if ((matchTypeMode = groupBits(node, 1, 2)) == 3) {
                    if (rules[1]) {
                        matchType = rolledMatchType;
                        rollMatchType();
                        labels[12] = readLine(readSignedBits(rolledMatchType * 56, matchTypeRecords, 524309, false));
                    } else {
                        matchType = 0;
                    }
                } else if (matchTypeMode == 1) {
                    matchType = 4;
                } else if (matchTypeMode == 0) {
                    matchType = 0;
                }
                if (rules[1]) {
                    refreshCareerLabels(1);
                }
                // Each step with effect 1 advances progress by one, capped at progressMax.
                if (rules[1]) {
                    progress++;
                    if (progress > progressMax) {
                        progress = progressMax;
                    }
                }
                choiceIndex = 0;
            }
        } else {
            flipped = false;
            nodeId = node;
            nodeType = getNodeType(eventId, stepIndex);
            lineIndex = 0;
            lineCount = getLineCount(node);
            saved1848 = layoutBits(node, 0, 2);
            int actors;
            if ((actors = layoutBits(node, 2, 2)) >= 2) {
                actors = 2;
            }
            for (int i6 = 0; i6 < actors; i6++) {
                // Actor entries follow the dialog header and are spaced 3 apart.
                int pos = layoutOffsets[node] + layoutBits(node, 41, 16) + i6 * 3;
                sceneActors[i6] = GameLoader.readBits(dataBits, pos, 3);
            }
            // A dialog node with no lines moves straight on to the next step.
            if (lineCount <= 0) {
                nextStep();
            } else {
                showLine(node, lineIndex);
            }
        }
        // Slots are recomputed after every step, because either branch above may replace
        // sceneActors.
        updateActorSlots();
    }

    private void showLine(int node, int line) {
        dialogPage = 0;
        dialogPages = null;
        this.choiceTexts = null;
        choiceIndex = 0;
        int kindPos = layoutOffsets[node] + getLineTypeOffset(node) + line;
        int kind = GameLoader.readBits(dataBits, kindPos, 1);
        // Kind entries come first, one per line, and the ids follow after lineCount entries, two
        // per line. For example, line 2 of a node with 4 lines reads its kind at base + 2 and its
        // id at base + 4 + 4 = base + 8.
        int idPos = layoutOffsets[node] + getLineTypeOffset(node) + getLineCount(node) + (line << 1);
        int id = GameLoader.readBits(dataBits, idPos, 2);
        if (kind == 0) {
            lineId = id;
            lineKind = 0;
            lineTextId = readLineField(node, id, 0, 6);
            speakerId = readLineField(node, id, 6, 3);
            // Speakers 1 to 4 use the team's portrait mapping set in refreshCareerLabels section 3.
            // Speaker 0 has no portrait, and any other speaker uses its own id.
            if (speakerId == 0) {
                portraitId = 0;
            } else if (speakerId == 3) {
                portraitId = coachPortrait;
            } else if (speakerId == 4) {
                portraitId = managerPortrait;
            } else if (speakerId == 1) {
                portraitId = captainPortrait;
            } else if (speakerId == 2) {
                portraitId = ownerPortrait;
            } else {
                portraitId = speakerId;
            }
            int flagIndex;
            if ((flagIndex = readLineField(nodeId, lineId, 9, 0) - 1) >= 0) {
                int expected = readLineField(nodeId, lineId, 9, 0);
                boolean expectedSet = false;
                if (expected == 1) {
                    expectedSet = true;
                }
                // A line whose flag condition fails is skipped by moving on to the next line.
                if (flagIndex < 0 || flagIndex > 2 || storyFlags[flagIndex] != expectedSet) {
                    nextLine();
                }
            }
        } else if (kind == 1) {
            lineId = id;
            lineKind = 1;
            // A choice line shows no portrait. Only its number of options is read here.
            portraitId = 0;
            optionCount = layoutRowBits(node, id, 0, 2);
        }
        // Every shown line resets the box to its default height.
        textBoxHeight = 50;
    }

    // Maps the scene actors to their display slots.
    private void updateActorSlots() {
        for (int i1 = 0; i1 < 2; i1++) {
            int slot;
            if (sceneActors[i1] != 0) {
                // Actors 5 to 14 map to slots as the inverse of the speaker table in
                // refreshCareerLabels section 3. Actor 0 and any unknown actor fall back to
                // careerSlot.
                if (sceneActors[i1] == 5) {
                    slot = 0;
                } else if (sceneActors[i1] == 6) {
                    slot = 6;
                } else if (sceneActors[i1] == 7) {
                    slot = 8;
                } else if (sceneActors[i1] == 8) {
                    slot = 1;
                } else if (sceneActors[i1] == 9) {
                    slot = 5;
                } else if (sceneActors[i1] == 10) {
                    slot = 9;
                } else if (sceneActors[i1] == 11) {
                    slot = 3;
                } else if (sceneActors[i1] == 12) {
                    slot = 4;
                } else if (sceneActors[i1] == 13) {
                    slot = 2;
                } else if (sceneActors[i1] == 14) {
                    slot = 7;
                } else {
                    slot = careerSlot;
                }
            } else {
                slot = careerSlot;
            }
            if (sceneActors[i1] == focusedActor) {
                focusedActorSlot = slot;
            }
            if (i1 == 0) {
                firstActorSlot = slot;
            } else if (i1 == 1) {
                secondActorSlot = slot;
            }
        }
        // The shown slots are copied only while careerSlot is negative. resetCareerState sets it
        // to 0.
        if (careerSlot < 0) {
            playerWrestler = firstActorSlot;
            opponentWrestler = secondActorSlot;
        }
    }

    private void drawDialog(Graphics graphics) {
        if (dialogPages != null) {
            byte[] page = dialogPages[dialogPage];
            byte[] name;
            if ((name = (byte[]) speakerNames[speakerId]) != null) {
                // speaker name followed by a colon, with a space before it in style 1
                byte[] caption;
                if (languageIndex == 1) {
                    caption = new byte[name.length + 2];
                } else {
                    caption = new byte[name.length + 1];
                }
                for (int i1 = 0; i1 < name.length; i1++) {
                    caption[i1] = name[i1];
                }
                if (languageIndex == 1) {
                    // Byte 32 is a space and byte 58 is a colon, so a name "AB" becomes "AB:" (3
                    // bytes), or "AB :" (4 bytes) in style 1.
                    caption[name.length] = 32;
                    caption[name.length + 1] = 58;
                } else {
                    caption[name.length] = 58;
                }
                drawString(graphics, font, caption, 0, caption.length, textX, textY + 10 - 2, 0);
            }
            // The text area is the panel width minus a margin of textX on each side. With the
            // default box height of 50, it is 50 - 21 - 8 - 3 = 18 pixels tall.
            scrollLimit = drawWrappedText(graphics, font, page, textX, textY + 21, panelWidth - (textX << 1), textBoxHeight - 21 - 8 - 3, scrollPos, 0);
            Image moreMarker = (Image) assets.getResource(45);
            if (flipped) {
                // The return makes sure only one indicator is drawn.
                graphics.drawImage(moreMarker, GameLoader.screenWidth - 15, GameLoader.screenHeight - 50 + (moreMarker.getHeight() >> 1) + 2, Graphics.HCENTER | Graphics.BOTTOM);
                Image cornerIcon = (Image) assets.resources[59];
                graphics.drawImage(cornerIcon, GameLoader.screenWidth - cornerIcon.getWidth() - 3, GameLoader.screenHeight - cornerIcon.getHeight() - 4, 0);
                return;
            }
            graphics.drawImage(moreMarker, GameLoader.screenWidth - 15, 50 - (moreMarker.getHeight() >> 1) - 2, Graphics.HCENTER | Graphics.TOP);
        }
    }

    private void drawChoices(Graphics graphics) {
        if (choiceTexts != null) {
            byte[] title = readLine(265);
            drawString(graphics, font, title, 0, title.length, textX, textY + 10, 0);
            int height = font.getFrameHeight(83);
            for (int i1 = 0; i1 < optionCount; i1++) {
                byte[] choice = choiceTexts[i1];
                // Rows are spaced one glyph height plus 5 pixels apart, measured on 'S' (83).
                int offsetY = i1 * (height + 5);
                if (i1 == choiceIndex) {
                    // The colour is 0x2793FF, that is RGB 39, 147, 255. The highlight starts 2
                    // pixels above the text and is 2 pixels taller than one row.
                    graphics.setColor(2593791);
                    graphics.fillRect(textX, textY + 25 + offsetY - 1 - 1, panelWidth - textX - 7, height + 2);
                }
                drawString(graphics, font, choice, 0, choice.length, textX + 7, textY + 25 + offsetY, 0);
            }
        }
    }

    private void nextLine() {
        lineIndex++;
        // After the last line nothing happens here. The caller must advance the step.
        if (lineIndex < lineCount) {
            showLine(nodeId, lineIndex);
        }
    }

    private void nextStep() {
        stepIndex++;
        // The type is captured before enterStep, because enterStep overwrites nodeType. When the
        // last step has passed, nodeType keeps the old type and the checks below compare it with
        // itself.
        int previousType = this.nodeType;
        if (stepIndex < stepCount) {
            enterStep(eventId, stepIndex);
        }
        if (previousType == 0) {
            // A dialog that ends its event moves on to the next event first, so that 592 loads
            // that event's first step, and advanceEvent sees the choice before enterMode(9)
            // resets story flag 0.
            if (stepIndex >= stepCount) {
                advanceEvent();
            }
            changeState(9, 592);
            return;
        }
        // When both the old and the new node are type 2, changeState(9, 592) and then
        // changeState(5, 336) both run, in that order.
        if (previousType == 2) {
            if (this.nodeType == 2) {
                changeState(9, 592);
            }
            changeState(5, 336);
            return;
        }
        if (previousType == 1) {
            if (this.nodeType == 2) {
                changeState(9, 592);
                return;
            }
            changeState(5, 336);
        }
    }

    private void advanceEvent() {
        int actions;
        if ((actions = readEventField(eventId, 4, 0)) > 0) {
            for (int i1 = 0; i1 < actions; i1++) {
                int pos = eventOffsets[eventId] + readEventField(eventId, 52, 16);
                applyEventAction(GameLoader.readBits(dataBits, pos, 0));
            }
        }
        int branches;
        if ((branches = readEventField(this.eventId, 2, 2)) > 0) {
            for (int i1 = 0; i1 < branches; i1++) {
                int flagIndex;
                // A branch whose flag value is 0 has no condition and is taken at once. Otherwise
                // the first branch whose flag test passes wins.
                if ((flagIndex = panelEntryBits(this.eventId, i1, 0, 2) - 1) < 0) {
                    this.eventId = getNextEvent(this.eventId, i1);
                    break;
                }
                int expected = panelEntryBits(this.eventId, i1, 2, 1);
                boolean expectedSet = false;
                if (expected == 1) {
                    expectedSet = true;
                }
                if (flagIndex >= 0 && flagIndex < 2 && storyFlags[flagIndex] == expectedSet) {
                    this.eventId = getNextEvent(this.eventId, i1);
                    break;
                }
            }
        } else {
            // An event without branches continues with the next event id.
            this.eventId++;
        }
        // startEvent does nothing while seasonOver is set, so the event id may change without the
        // event starting.
        startEvent(this.eventId);
    }

    // Expands the bracketed placeholders of text n, pass after pass, until none remain (at most 50 passes)
    private byte[] expandTemplate(int n) {
        // Set on every call, so conditional placeholders with index 0 follow the current
        // GameLoader.mode.
        this.templateFlags[0] = GameLoader.mode == 0;
        byte[] text = getTextAt(n);
        int pending = 1;
        int passes = 0;
        if (text != null) {
            while (pending != 0) {
                for (int kind = 0; kind < 4; kind++) {
                    byte[] marker = readLine(markerIds[kind]);
                    byte[] current;
                    for (int found = indexOfBytes(text, marker, 0); found != -1; found = indexOfBytes(current, marker, 0)) {
                        current = text;
                        byte[] kindMarker = readLine(markerIds[kind]);
                        // Placeholders are taken from the last one backwards, so one nested inside
                        // another is replaced before the outer one is matched and parsed. The next
                        // search runs below start, because lastIndexOfBytes only accepts matches
                        // that end at least one byte before its limit.
                        for (int start = lastIndexOfBytes(current, kindMarker, current.length); start != -1; start = lastIndexOfBytes(current, kindMarker, start)) {
                            int end = -1;
                            if (start + 1 < current.length) {
                                int depth = 0;
                                // Depth counts '[' (91) and ']' (93) from the marker on, so the
                                // closing bracket chosen is the one that balances the first '['.
                                // An unbalanced placeholder leaves end at -1 and stays as it is.
                                for (int pos = start; pos < current.length; pos++) {
                                    if (current[pos] == 91) {
                                        depth++;
                                    }
                                    if (current[pos] == 93 && --depth == 0) {
                                        end = pos;
                                        break;
                                    }
                                }
                                if (end != -1) {
                                    byte[] replacement = null;
                                    byte[] inner = copyRange(current, start + 2, end);
                                    byte[][] parts = splitBytes(inner, PART_SEPARATOR);
                                    // The first field is the index. An index of -1, or a kind-3
                                    // variable that is null, gives no replacement, and
                                    // replaceBytes writes that as one space.
                                    int index = Integer.parseInt(new String(parts[0]));
                                    if (kind == 3) {
                                        if (index != -1 && this.labels[index] != null) {
                                            replacement = this.labels[index];
                                        }
                                    } else if (kind == 0) {
                                        if (index != -1) {
                                            replacement = getTextForQuestionAt(index, this.hitCounts[index]);
                                        }
                                    } else if (kind == 1) {
                                        int offset = 0;
                                        if (parts[1] != null) {
                                            offset = Integer.parseInt(new String(parts[1]));
                                        }
                                        if (index != -1) {
                                            byte[] questionText = null;
                                            // The texts of question index run from its offset to
                                            // the next question's offset, and the last question's
                                            // run to chunkCount. Offsets {0, 3, 7} with chunkCount 9
                                            // give question 2 texts 7 and 8, and an offset of 2 or
                                            // more yields no text.
                                            int first = this.entryOffsets[index];
                                            int size;
                                            if (index == this.entryCount - 1) {
                                                size = this.chunkCount - first;
                                            } else {
                                                size = this.entryOffsets[index + 1] - first;
                                            }
                                            if (offset < size) {
                                                questionText = getTextAt(first + offset);
                                            }
                                            replacement = questionText;
                                        }
                                    } else if (kind == 2 && index != -1) {
                                        // Kind 2 takes field 1 when conditions[index] holds and
                                        // field 2 otherwise.
                                        replacement = this.templateFlags[index] ? parts[1] : parts[2];
                                    }
                                    current = replaceBytes(current, copyRange(current, start, end + 1), replacement);
                                }
                            }
                        }
                        text = current;
                    }
                }
                pending = 0;
                // A replacement may itself contain markers of any kind, including kinds already
                // handled in this pass, so all four are checked again.
                for (int kind = 0; kind < 4; kind++) {
                    if (indexOfBytes(text, readLine(markerIds[kind]), 0) != -1) {
                        pending = 1;
                        break;
                    }
                }
                // Caps the passes so text whose replacements keep producing markers still returns,
                // possibly with markers left in it.
                if (++passes >= 50) {
                    pending = 0;
                }
            }
        }
        return text;
    }

    /**
     * Empty fields come back as null, not as empty arrays, because copyRange returns null for an
     * empty range. With delimiter D, "aDDb" gives {a, null, b} and "aD" gives {a, null}.
     */
    private static byte[][] splitBytes(byte[] data, byte[] delimiter) {
        int found = indexOfBytes(data, delimiter, 0);
        int length = delimiter.length;
        Vector vector = new Vector();
        while (found != -1) {
            vector.addElement(copyRange(data, 0, found));
            data = copyRange(data, found + length, data.length);
            found = indexOfBytes(data, delimiter, 0);
        }
        vector.addElement(data);
        byte[][] result = new byte[vector.size()][];
        for (int i = 0; i < vector.size(); i++) {
            result[i] = (byte[]) vector.elementAt(i);
        }
        return result;
    }

    /**
     * Only the first occurrence of target is replaced, and a null replacement is written as one
     * space. The result is null when data or target is null, target is longer than data, or target
     * does not occur. 10 bytes of data with a 4-byte target and a 3-byte replacement give 9 bytes.
     */
    private static byte[] replaceBytes(byte[] data, byte[] target, byte[] replacement) {
        byte[] result = null;
        if (data != null && target != null) {
            if (replacement == null) {
                replacement = new byte[]{32};
            }
            int length = data.length;
            int targetLength = target.length;
            int replacementLength = replacement.length;
            if (length >= targetLength) {
                int size = (length + replacementLength) - targetLength;
                int found = indexOfBytes(data, target, 0);
                if (found != -1) {
                    result = new byte[size];
                    int out = 0;
                    for (int i = 0; i < found; i++) {
                        result[out] = data[i];
                        out++;
                    }
                    for (int i = 0; i < replacementLength; i++) {
                        result[out] = replacement[i];
                        out++;
                    }
                    for (int i = found + targetLength; i < length; i++) {
                        result[out] = data[i];
                        out++;
                    }
                }
            }
        }
        return result;
    }

    private byte[] getTextAt(int n) {
        byte[] result = null;
        if (n < this.chunkCount) {
            int start = this.chunkOffsets[n];
            int size = n == this.chunkCount - 1 ? this.chunkSize - start : this.chunkOffsets[n + 1] - start;
            result = new byte[size];
            for (int i = 0; i < size; i++) {
                result[i] = this.chunkData[start + i];
            }
        }
        return result;
    }

    // Entry choice of group n; an out-of-range choice picks one at random
    private byte[] getTextForQuestionAt(int n, int choice) {
        byte[] result = null;
        if (n < this.blockCount) {
            int first = this.blockOffsets[n];
            int size = n == this.blockCount - 1 ? this.subCount - first : this.blockOffsets[n + 1] - first;
            if (choice > size || choice < 0) {
                choice = randomBelow(size);
            }
            int entry = first + choice;
            int start = this.subOffsets[entry];
            int length = entry == this.subCount - 1 ? this.blockDataSize - start : this.subOffsets[entry + 1] - start;
            result = new byte[length];
            for (int i = 0; i < length; i++) {
                result[i] = this.blockData[start + i];
            }
        }
        return result;
    }

    /**
     * The first position tried is before - pattern.length - 1, and the scan moves toward 0. With
     * before 10 and a 2-byte pattern, position 7 is tried first. Null data or pattern gives -1.
     */
    private static int lastIndexOfBytes(byte[] data, byte[] pattern, int before) {
        int result = -1;
        if (data != null && pattern != null) {
            int length = pattern.length;
            int pos = (before - length) - 1;
            while (true) {
                if (pos < 0) {
                    break;
                }
                boolean matches = true;
                for (int i = 0; i < length; i++) {
                    if (data[pos + i] != pattern[i]) {
                        matches = false;
                    }
                }
                if (matches) {
                    result = pos;
                    break;
                }
                pos--;
            }
        }
        return result;
    }

    /**
     * Returns the first match in the whole array, or -1 when there is none or either array is
     * null.
     */
    private static int indexOfBytes(byte[] data, byte[] pattern, int unused) {
        int result = -1;
        if (data != null && pattern != null) {
            int length = pattern.length;
            int pos = 0;
            while (true) {
                if (pos > data.length - length) {
                    break;
                }
                boolean matches = true;
                for (int i = 0; i < length; i++) {
                    if (data[pos + i] != pattern[i]) {
                        matches = false;
                    }
                }
                if (matches) {
                    result = pos;
                    break;
                }
                pos++;
            }
        }
        return result;
    }

    /**
     * Returns null, not an empty array, for an empty or out-of-range span. splitBytes' null fields
     * come from this.
     */
    private static byte[] copyRange(byte[] data, int from, int to) {
        byte[] result = null;
        if (data != null && from < to && from >= 0 && to <= data.length) {
            result = new byte[to - from];
            for (int i = 0; i < result.length; i++) {
                result[i] = data[from + i];
            }
        }
        return result;
    }

    private void loadLooks(int index) {
        this.playerLook = readLooks(index);
        applySelections(this.playerLook, 0);
        saveCache();
        restoreCache();
    }

    /**
     * The position is x * 160 + y, so readRosterBits(2, 123, 6) reads width 6 at 443.
     */
    private int readRosterBits(int x, int y, int bitsize) {
        return GameLoader.readBits(this.rosterData, (x * 160) + y, bitsize);
    }

    private void loadPackedTable(String resource) {
        try {
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(resource));
            // available() / 4 is taken as the whole int count, and any leftover bytes short of a
            // full int are not read. The array holds one more int than is read, and that last slot
            // stays 0.
            int length = stream.available() >> 2;
            this.rosterData = new int[length + 1];
            for (int i = 0; i < length; i++) {
                this.rosterData[i] = stream.readInt();
            }
            stream.close();
        } catch (IOException e) {
        }
        this.rosterRoleMasks = new int[10];
        for (int i = 0; i < 10; i++) {
            this.rosterRoleMasks[i] = i < 0 ? 0 : readRosterBits(i, 123, 6);
        }
    }

    private void finishRound() {
        // Clearing matchActive first makes this run once per result, even though both endMatch and
        // updateMatchResult call it. That keeps wins, streaks and scores from being counted twice.
        if (this.matchActive) {
            this.matchActive = false;
            this.secondActorSlot = 0;
            this.fadeOwner = -1;
            this.fadeStep = 0;
            if (this.playMode == 0) {
                this.roundsPlayed++;
                this.choiceIndex = this.firstActorSlot;
                if (this.rules[6]) {
                    this.autoPlay = false;
                    this.stateValues[229] = 0;
                }
                // A roundResult of 0 is a win. Every other value, negatives included, takes the
                // loss branch.
                if (this.roundResult == 0) {
                    if (this.eventId > 19) {
                        this.seasonOver = true;
                    }
                    if (!this.rules[2]) {
                        this.careerWins++;
                        this.winStreak++;
                        if (this.winStreak > this.bestStreak) {
                            this.bestStreak = this.winStreak;
                        }
                        int missing = 0;
                        for (int i = 0; i < 7; i++) {
                            // The reward count is the points still below 100, summed over seven
                            // attributes and capped at 10 here (5 on a loss). One level of 97 with
                            // six at 100 gives 3.
                            missing += 100 - getSlotByte(this.careerSlot, patterns[0][i]);
                        }
                        this.pointsLeft = missing > 10 ? 10 : missing;
                        // A field value of 3 marks a bonus round, which adds 50 to the score
                        // percentage below.
                        if (groupBits(this.nodeId, 1, 2) == 3) {
                            this.bonusActive = true;
                            this.bonusWins++;
                        }
                    }
                    // Variables 22 and 23 fill kind-3 placeholders in expandTemplate.
                    this.labels[22] = getShortName(this.firstActorSlot);
                    this.labels[23] = getShortName(this.firstActorSlot);
                    this.storyFlags[1] = true;
                    if (this.rules[0] && this.usedFirst[this.teamIndex] == this.currentOpponent) {
                        this.rivalWins++;
                    }
                } else {
                    if (!this.rules[2]) {
                        int missing = 0;
                        for (int i = 0; i < 7; i++) {
                            missing += 100 - getSlotByte(this.careerSlot, patterns[0][i]);
                        }
                        this.pointsLeft = missing > 5 ? 5 : missing;
                        this.winStreak = 0;
                    }
                    if (this.rules[1]) {
                        this.lineKind--;
                        // A loss takes one from lineKind, but it never falls below lineId.
                        if (this.lineKind < this.lineId) {
                            this.lineKind = this.lineId;
                        }
                    }
                    this.labels[22] = getFullName(this.currentOpponent);
                    this.labels[23] = getShortName(this.currentOpponent);
                    this.storyFlags[1] = false;
                    if (this.rules[0]) {
                        // Under rules[0], the stage champion or rival who won passes that place to
                        // firstActorSlot. Losing to the champion also clears conditions[3], which
                        // conditional placeholders read.
                        if (this.teamFormation[this.teamIndex] == this.currentOpponent) {
                            this.teamFormation[this.teamIndex] = this.firstActorSlot;
                            this.templateFlags[3] = false;
                        } else if (this.usedFirst[this.teamIndex] == this.currentOpponent) {
                            this.usedFirst[this.teamIndex] = this.firstActorSlot;
                            this.rivalWins = 0;
                        }
                    }
                }
                if (this.rules[1]) {
                    this.rotationIndex++;
                    // rotation cycles from 0 to rotationSize - 1.
                    if (this.rotationIndex >= this.rotationSize) {
                        this.rotationIndex = 0;
                    }
                }
                if (this.playMode != 1) {
                    // Round score as a percentage of a level-dependent base, each bonus capped
                    int elapsedBonus = this.scoreLead / 50 * 10;
                    int perfectBonus = this.attackStart * 20;
                    int specialBonus = this.attackValue * 5;
                    int dodgeBonus = this.auxCz * 5;
                    int hitBonus = this.attackStep << 1;
                    int streakBonus = this.attackLimit * 3;
                    int blockBonus = this.attackEnd << 2;
                    int comboBonus = this.attackRounds * 10;
                    // The percentage tops out at 290: 100 for flawless, 50 for a bonus round, and
                    // 140 from the capped bonuses.
                    int percent = (this.playerWon ? 100 : 0) + (this.bonusActive ? 1 : 0) * 50 + (elapsedBonus > 10 ? 10 : elapsedBonus)
                            + (perfectBonus > 20 ? 20 : perfectBonus) + (specialBonus > 25 ? 25 : specialBonus)
                            + (dodgeBonus > 15 ? 15 : dodgeBonus) + (hitBonus > 20 ? 20 : hitBonus)
                            + (streakBonus > 9 ? 9 : streakBonus) + (blockBonus > 16 ? 16 : blockBonus)
                            + (comboBonus > 25 ? 25 : comboBonus);
                    // The base is 2500 below level 5, 3000 below 10, 3500 below 15, and 4000
                    // otherwise. Level 7 at 120 percent scores 3600.
                    this.roundScore = 4000;
                    int level = this.stateValues[227];
                    if (level < 5) {
                        this.roundScore = 2500;
                    } else if (level < 10) {
                        this.roundScore = 3000;
                    } else if (level < 15) {
                        this.roundScore = 3500;
                    }
                    this.roundScore = (this.roundScore * percent) / 100;
                    this.finalScore = 0;
                    int lowest = Integer.MAX_VALUE;
                    int lowestIndex = -1;
                    for (int i = 0; i < 10; i++) {
                        // Finds the lowest of the ten best scores that roundScore beats, taking
                        // the first one on ties, while summing them. A score that beats none is
                        // dropped.
                        if (this.roundScore > this.bestScores[i] && lowest > this.bestScores[i]) {
                            lowestIndex = i;
                            lowest = this.bestScores[i];
                        }
                        this.finalScore += this.bestScores[i];
                    }
                    if (lowestIndex != -1) {
                        this.finalScore -= this.bestScores[lowestIndex];
                        this.bestScores[lowestIndex] = this.roundScore;
                        this.finalScore += this.bestScores[lowestIndex];
                    }
                    int firstAwards = (this.championshipsWon[0] ? 5000 : 0) + (this.championshipsWon[1] ? 2500 : 0);
                    int thirdAward = this.championshipsWon[2] ? 5000 : 0;
                    // Achievement 2's 5000 is counted twice, so it adds 10000. roundsPlayed was
                    // incremented above, so from a nonnegative count the divisor is at least 1. 3
                    // wins in 4 rounds add 1875.
                    int bonus = firstAwards + thirdAward + (thirdAward + (this.championshipsWon[3] ? 2500 : 0)) + 2500 * this.careerWins / this.roundsPlayed;
                    // The bonus multiplier follows the same level tiers as the base: ×1, ×1.25,
                    // ×1.5 and ×1.75.
                    if (level >= 5) {
                        if (level < 10) {
                            bonus = bonus * 125 / 100;
                        } else if (level < 15) {
                            bonus = bonus * 150 / 100;
                        } else {
                            bonus = bonus * 175 / 100;
                        }
                    }
                    this.finalScore += bonus;
                }
                return;
            }
            if (this.playMode == 1) {
                changeState(1, 44);
            }
        }
    }

    private void endMatch(int result) {
        this.stateValues[218] = 1;
        this.roundResult = result;
        clearQueuedCommands(0);
        clearQueuedCommands(1);
        clearCurrentCommand(0);
        clearCurrentCommand(1);
        GameLoader.resetSlots(false);
        // Mode 0 under rules[4], or a forced end, settles the round at once; otherwise play moves
        // to another state.
        if ((this.playMode == 0 && this.rules[4]) || this.autoPlay) {
            // A forced end outside mode 0 leaves without scoring.
            if (this.autoPlay && this.playMode != 0) {
                changeState(1, 44);
                return;
            }
            finishRound();
            // Pending rewards send play to state (5, 389) first, so nextStep and the progress
            // check are not reached on that path.
            if (this.pointsLeft > 0) {
                changeState(5, 389);
                return;
            }
            nextStep();
            if (this.stepIndex >= this.stepCount) {
                advanceEvent();
            }
        } else {
            if (this.assets.isDemoMode()) {
                changeState(1, 202);
                return;
            }
            changeState(6, 435);
        }
    }

    private void updateMatchResult() {
        // After the first call, later calls do nothing, because finishRound clears matchActive.
        if (System.currentTimeMillis() - this.lastPressTime >= 4000L) {
            finishRound();
        }
    }

    private void paintMatchResult(Graphics graphics) {
        if (this.matchActive) {
            fillScreen(graphics, 0);
            boolean won = this.roundResult == 0;
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            // Result 0 puts frame 60 on player one's slot and any other non-negative result on
            // player two's; negative results set both to 31.
            if (this.roundResult > -1) {
                if (won) {
                    this.slotSequences[this.playerAnimSlot] = 60;
                } else {
                    this.slotSequences[this.opponentAnimSlot] = 60;
                }
            } else {
                this.slotSequences[this.playerAnimSlot] = 31;
                this.slotSequences[this.opponentAnimSlot] = 31;
            }
            paintScene(graphics);
            byte[] resultText = null;
            // Results other than 0 and 1 show a single centred message, string 324 for -2 and 319
            // otherwise, without cornerIcon.
            if (this.roundResult != 0 && this.roundResult != 1) {
                byte[] message;
                if (this.roundResult == -2) {
                    message = readLine(324);
                } else {
                    message = readLine(319);
                }
                drawString(graphics, this.font, message, 0, message.length, GameLoader.screenWidth >> 1, GameLoader.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                return;
            }
            byte[] title = this.playerName;
            if (this.roundResult > -1) {
                // Only results 0 and 1 get here, so resultText is always set.
                resultText = readLine(this.roundResult == 0 ? 280 : 281);
            }
            int lineHeight = this.font.regionHeight;
            // The title and the result sit 7/8 of a line height above and below the centre; a
            // 16-pixel font gives 14.
            drawString(graphics, this.font, title, 0, title.length, GameLoader.screenWidth >> 1, (GameLoader.screenHeight >> 1) - ((lineHeight * 7) >> 3), Graphics.HCENTER | Graphics.VCENTER);
            drawString(graphics, this.font, resultText, 0, resultText.length, GameLoader.screenWidth >> 1, (GameLoader.screenHeight >> 1) + ((lineHeight * 7) >> 3), Graphics.HCENTER | Graphics.VCENTER);
            this.assets.loadResource(59);
            Image cornerIcon = (Image) this.assets.resources[59];
            // In MIDP, anchor 0 means top-left, so cornerIcon sits 3 pixels in from the bottom-right
            // corner.
            graphics.drawImage(cornerIcon, (GameLoader.screenWidth - cornerIcon.getWidth()) - 3, (GameLoader.screenHeight - cornerIcon.getHeight()) - 3, 0);
        }
    }

    private void fillStatLabels(int player) {
        if (player == 0) {
            this.slotValues[45] = getFullName(this.playerWrestler);
        } else {
            this.slotValues[45] = getFullName(this.opponentWrestler);
        }
        // Stats are interleaved by player as stateValues[player + 2k] for k 0 to 6. They go to
        // labels 58 to 62, 64 and 65, leaving 63 untouched, and their sum goes to 66.
        int technique = this.stateValues[player];
        int total = technique;
        this.slotValues[58] = padTwoDigits(technique);
        int speed = this.stateValues[player + 2];
        total += speed;
        this.slotValues[59] = padTwoDigits(speed);
        int stamina = this.stateValues[player + 4];
        total += stamina;
        this.slotValues[60] = padTwoDigits(stamina);
        int charisma = this.stateValues[player + 6];
        total += charisma;
        this.slotValues[61] = padTwoDigits(charisma);
        int defense = this.stateValues[player + 8];
        total += defense;
        this.slotValues[62] = padTwoDigits(defense);
        int power = this.stateValues[player + 10];
        total += power;
        this.slotValues[64] = padTwoDigits(power);
        int toughness = this.stateValues[player + 12];
        total += toughness;
        this.slotValues[65] = padTwoDigits(toughness);
        this.slotValues[66] = padTwoDigits(total);
        // Values 1 to 6 pick strings 106 to 111; anything else, 0 included, picks 248.
        int style = this.stateValues[player + 16];
        this.slotValues[67] = null;
        if (style == 1) {
            this.slotValues[67] = readLine(106);
            return;
        }
        if (style == 2) {
            this.slotValues[67] = readLine(107);
            return;
        }
        if (style == 3) {
            this.slotValues[67] = readLine(108);
            return;
        }
        if (style == 4) {
            this.slotValues[67] = readLine(109);
            return;
        }
        if (style == 5) {
            this.slotValues[67] = readLine(110);
        } else if (style == 6) {
            this.slotValues[67] = readLine(111);
        } else {
            this.slotValues[67] = readLine(248);
        }
    }

    /**
     * Shares labels 45 and 58 to 65 with fillStatLabels, so whichever runs last wins, while 66 and
     * 67 are left alone. The clearing loop covers cheatOptionCount items only while
     * cheatOptionCount is at most 8.
     */
    private void refreshCheatLabels() {
        for (int i = 0; i < 8; i++) {
            this.slotValues[i + 32] = null;
            this.slotValues[i + 58] = null;
        }
        this.slotValues[40] = null;
        this.slotValues[45] = readLine(getTitleLine(597));
        for (int i2 = 0; i2 < this.cheatOptionCount; i2++) {
            this.slotValues[i2 + 32] = readLine(i2 + 295);
            if (i2 == 0) {
                byte[] value = null;
                // controlMode 0 maps to string 303, 1 to 305 and 2 to 304; any other value leaves
                // the slot null.
                if (this.controlMode == 0) {
                    value = readLine(303);
                } else if (this.controlMode == 1) {
                    value = readLine(305);
                } else if (this.controlMode == 2) {
                    value = readLine(304);
                }
                this.slotValues[i2 + 58] = value;
            } else if (i2 == 4) {
                this.slotValues[i2 + 58] = padTwoDigits(this.stateValues[227]);
            } else if (i2 == 5) {
                this.slotValues[i2 + 58] = this.controlsP2 ? readLine(303) : readLine(306);
            }
        }
    }

 private void handleCheatKey(int option, int key) {
  int refresh = 1;
  if (option < cheatOptionCount) {
   if (option == 0) {
    if (key == 6) {
     controlMode--;
     // The mode cycles through 0, 1 and 2 in both directions. Each mode sets its own cursor range,
     // and the history, slots and bars are reset.
     if (controlMode < 0) {
      controlMode =2;
     }
    }
    else if (key == 7) {
     controlMode++;
     if (controlMode > 2) {
      controlMode =0;
     }
    }
    if (controlMode == 0) {
     sideRules[0] = -1;
     sideRules[1] = 181;
    } else if (controlMode == 1) {
     sideRules[0] = 181;
     sideRules[1] = 181;
    } else {
     sideRules[0] = -1;
     sideRules[1] = -1;
    }
   
    clearQueuedCommands(1);
    clearQueuedCommands(0);
    clearCurrentCommand(1);
    clearCurrentCommand(0);
    hasWaypoint[1] = false;
    hasWaypoint[0] = false;
    
    currentIndex = -1;
    stateValues[137] = 0;
    stateValues[136] = 0;
   } else if (option == 1) {
    if (key == 8) {
     attackRounds++;
     playerWon = true;
     scoreLead = stateValues[25] - stateValues[24];
     scoreLead = scoreLead < 0 ? 0 : scoreLead;
     endMatch(0);
    }
   } else if (option == 2) {
    if (key == 8) {
     attackRounds =0;
     playerWon = false;
     scoreLead =0;
     bonusActive = false;
     endMatch(1);
    }
   } else if (option == 3) {
    if (key == 8) {
     stateValues[0] = 100;
     stateValues[2] = 100;
     stateValues[4] = 100;
     stateValues[6] = 100;
     stateValues[8] = 100;
     stateValues[10] = 100;
     stateValues[12] = 100;
    }
   } else if (option == 4) {
    if (key == 7) {
     int level = stateValues[227];
     level ++;
     // The level wraps within 0 to 20. The seven odd state values are then rescaled from the
     // current column's fields for the new level.
     if (level > 20) {
      level = 0;
     }

     stateValues[227] = level;
    } else if (key == 6) {
     int level = stateValues[227];
     level--;
     if (level < 0) {
      level = 20;
     }

     stateValues[227] = level;
    }

    stateValues[1] = scaleValue(getTechnique(opponentWrestler), stateValues[227]);
    stateValues[3] = scaleValue(getSpeed(opponentWrestler), stateValues[227]);
    stateValues[5] = scaleValue(getStamina(opponentWrestler), stateValues[227]);
    stateValues[7] = scaleValue(getCharisma(opponentWrestler), stateValues[227]);
    stateValues[9] = scaleValue(getDefense(opponentWrestler), stateValues[227]);
    stateValues[11] = scaleValue(getPower(opponentWrestler), stateValues[227]);
    stateValues[13] = scaleValue(getToughness(opponentWrestler), stateValues[227]);
   } else if (option == 5) {
    if (controlMode == 2 && (key == 7 || key == 6 || key == 8)) {
     controlsP2 = !controlsP2;
    }
   } else if (option == 6) {
    changeState(10, 616);
    fillStatLabels(0);
    // Options 6 and 7 change state and fill the labels themselves, so the common refresh is
    // skipped.
    refresh = 0;
   } else if (option == 7) {
    changeState(10, 616);
    fillStatLabels(1);
    refresh = 0;
   }

   if (refresh != 0) {
    refreshCheatLabels();
   }
  }

 }
 
 private void loadSequence(int index) {
  int pos = this.tutorialScript[index + 1];
  // tutorialScript[index + 1] is the start position of the sequence. Each read below advances pos by
  // its field width: a 4-bit allowedMoveCount, 7-bit allowedMoves entries, four 9-bit
  // scriptedRules and a 1-bit canWalk flag.
  this.allowedMoveCount = GameLoader.readBits(this.tutorialScript, pos, 4);
  ++pos;
  ++pos;
  ++pos;
  ++pos;

  for (int i = 0; i < this.allowedMoveCount; ++i) {
   this.allowedMoves[i] = GameLoader.readBits(this.tutorialScript, pos, 7);
   pos += 7;
  }

  this.scriptedRules[0] = GameLoader.readBits(this.tutorialScript, pos, 9);
  pos += 9;
  this.scriptedRules[1] = GameLoader.readBits(this.tutorialScript, pos, 9);
  pos += 9;
  this.scriptedRules[2] = GameLoader.readBits(this.tutorialScript, pos, 9);
  pos += 9;
  this.scriptedRules[3] = GameLoader.readBits(this.tutorialScript, pos, 9);
  pos += 9;
  this.canWalk = GameLoader.readBits(this.tutorialScript, pos, 1) == 1;
  pos += 1;
  this.tutorialPageCount = GameLoader.readBits(this.tutorialScript, pos, 0);

  for (int i = 0; i < this.tutorialPageCount; ++i) {
   this.pageLineIds[i] = GameLoader.readBits(this.tutorialScript, pos, 0);
  }

  this.pageTemplateCount = GameLoader.readBits(this.tutorialScript, pos, 2);
  pos += 2;

  for (int i = 0; i < this.pageTemplateCount; ++i) {
   this.pageTemplateIds[i] = GameLoader.readBits(this.tutorialScript, pos, 7);
   pos += 7;
  }

  // When animation ids are present, they replace the colour entries as the frames stepped through.
  if (this.pageTemplateCount > 0) {
   this.pagesAreTemplates = true;
  } else {
   this.pagesAreTemplates = false;
  }

  if (this.pagesAreTemplates) {
   this.tutorialPageCount = this.pageTemplateCount;
  }

  this.tutorialPage = 0;
  this.pageBoxVisible = true;
  // Mode 1 matches the first state of the three-way mode cycle in handleCheatKey.
  this.controlMode = 1;
  // scriptedRules 0 and 2 are pushed for sides 0 and 1 now; 1 and 3 once phase one begins. A
  // rule of 0 pushes nothing.
  if (this.scriptedRules[0] != 0) {
   this.pushCommand(0, this.scriptedRules[0], 1, true);
  }

  if (this.scriptedRules[2] != 0) {
   this.pushCommand(1, this.scriptedRules[2], 1, true);
  }

  this.phaseOne = false;
  this.phaseTwo = false;
  this.pagesDone = false;
  if (this.pagesAreTemplates) {
   byte[] text = this.expandTemplate(this.pageTemplateIds[this.tutorialPage]);
   this.drawWrappedText(null, this.font, text, 5, 5, GameLoader.screenWidth - 10, 1000, 0, Graphics.TOP | Graphics.LEFT);
  } else {
   this.drawWrappedRange(null, this.font, this.pageLineIds[this.tutorialPage], 5, 5, GameLoader.screenWidth - 10, 1000, 0, -1, Graphics.TOP | Graphics.LEFT);
  }

 }
 
 private void updateSequence() {
  if (this.autoPlay) {
   if (!this.phaseOne) {
    // Phase one waits until both channels are aligned and state values 126 and 127 are zero. Then
    // it starts the second pair of delays.
    if (this.isQueueEmpty(0) && this.isQueueEmpty(1) && this.stateValues[126] == 0 && this.stateValues[127] == 0) {
     this.phaseOne = true;
     this.controlMode = 0;
     if (this.scriptedRules[1] != 0) {
      this.pushCommand(0, this.scriptedRules[1], 1, true);
     }

     if (this.scriptedRules[3] != 0) {
      this.pushCommand(1, this.scriptedRules[3], 1, true);
     }
    }
   } else if (!this.phaseTwo) {
    if (this.isQueueEmpty(1) && this.isQueueEmpty(0) && this.stateValues[127] == 0) {
     this.phaseTwo = true;
    }
   } else if (this.phaseTwo) {
    this.controlMode = 1;
    this.pagesDone = this.tutorialPage >= this.tutorialPageCount;
    // After the last frame, the next sequence loads. Once sequenceIndex reaches the sequence count,
    // the round begins instead.
    if (this.pagesDone) {
     ++this.sequenceIndex;
     if (this.sequenceIndex == this.tutorialScript[0]) {
      this.endMatch(0);
     } else {
      this.loadSequence(this.sequenceIndex);
     }
    } else {
     if ((this.assets.inputFlags & GameLoader.keyMaskFire) > 0) {
      ++this.tutorialPage;
      this.pageBoxVisible = true;
     }

     // Input is cleared on every tick of this phase, so one key press advances exactly one frame.
     this.assets.inputFlags = 0;
    }
   }
  }

 }
 
 private void loadTutorialScript() {
  try {
   DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream(this.assets.getResourceName(67)));
   // Only whole ints are read, so any trailing 1 to 3 bytes are ignored.
   int count = stream.available() / 4;
   this.tutorialScript = new int[count];
   int i = 0;

   while (i < count) {
    this.tutorialScript[i] = stream.readInt();
    ++i;
   }

   int maxQueue = 0;
   int maxColors = 0;
   int maxAnims = 0;

   // tutorialScript[0] is the sequence count. Buffers are sized to the largest counts over all
   // sequences, so loadSequence can fill them for any sequence without reallocating.
   for (int seq = 0; seq < this.tutorialScript[0]; ++seq) {
    int pos = this.tutorialScript[seq + 1];
    int queueCount = GameLoader.readBits(this.tutorialScript, pos, 4);
    if (queueCount > maxQueue) {
     maxQueue = queueCount;
    }

    pos += 4;
    // skip the allowedMoves entries, the four scriptedRules and the canWalk flag
    int next = pos + queueCount * 7;
    next += 9;
    next += 9;
    next += 9;
    next += 9;
    ++next;
    int colors = GameLoader.readBits(this.tutorialScript, next, 0);
    if (colors > maxColors) {
     maxColors = colors;
    }

    int anims = GameLoader.readBits(this.tutorialScript, next, 2);
    if (anims > maxAnims) {
     maxAnims = anims;
    }
   }

   this.allowedMoves = new int[maxQueue];
   this.pageLineIds = new int[maxColors];
   this.pageTemplateIds = new int[maxAnims];
   this.scriptedRules = new int[4];
   stream.close();
  } catch (Exception e) {
   ;
  }

 }
 
 private void startTutorial() {
  this.loadSequence(0);
  this.sideRules[0] = -1;
  this.sideRules[1] = -1;
  this.setControlMode(2, false);
 }
 
 private void drawProgress(Graphics graphics) {
  this.fillScreen(graphics, 0);
  // loadStepCount is the divisor for both percent and bar width, so it must not be zero. With
  // loadStep 21 and loadStepCount 50, percent is 42 and the bar is 25 pixels wide.
  int percent = this.loadStep * 100 / this.loadStepCount;
  this.background = (Image) this.assets.getResource(12);
  if (this.background != null) {
   graphics.drawImage(this.background, this.assets.imageX, this.assets.imageY - this.assets.imageY / 4, Graphics.HCENTER | Graphics.VCENTER);
  }

  if (this.font == null) {
   graphics.setColor(16769863);
   graphics.fillRect(0, GameLoader.screenHeight - 5, this.loadStep * GameLoader.screenWidth / this.loadStepCount, 5);
  } else {
   graphics.setColor(16033298);
   graphics.drawRect(this.assets.imageX - 30, this.assets.imageY + this.assets.imageY / 2 - 2, 63, 12);
   graphics.fillRect(this.assets.imageX - 30 + 2, this.assets.imageY + this.assets.imageY / 2, this.loadStep * 60 / this.loadStepCount, 9);
   byte[] digits;
   (digits = new byte[3])[0] = (byte) (48 + percent / 10);
   digits[1] = (byte) (48 + percent % 10);
   digits[2] = 37;
   this.drawString(graphics, this.font, digits, 0, 3, this.assets.imageX, this.assets.imageY + this.assets.imageY / 2 + 4 + 1, Graphics.HCENTER | Graphics.VCENTER);
  }

 }
 
 private void initSlotTable() {
  // Three 53-byte slots. With no record loaded, every slot stays all zero.
  this.slotBytes = new byte[159];
  this.createdCount = 0;
  if (this.record != null) {
   // The record's byte 2 is kept as the header, and the slot table is copied from byte 3 on, so
   // record needs at least 162 bytes.
   this.createdCount = this.record[2];
   int i = 0;

   while (i < 159) {
    this.slotBytes[i] = this.record[i + 3];
    ++i;
   }
  }

 }
 
 private void writeSlot(int slot, byte[] data) {
  this.copySlot(slot, data, true);
 }

 private void readSlot(int slot, byte[] data) {
  this.copySlot(slot, data, false);
 }

 // Each slot is a 53-byte record; slot ids are negative, -1 being the first.
 private void copySlot(int slot, byte[] data, boolean store) {
  // Slot -1 starts at byte 0, -2 at 53 and -3 at 106, so the 159-byte table holds exactly three
  // slots.
  int base = (-slot - 1) * 53;
  int i = 0;

  while (i < 53) {
   if (store) {
    this.slotBytes[base + i] = data[i];
   } else {
    data[i] = this.slotBytes[base + i];
   }

   ++i;
  }

 }
 
 private int getSlotKind(int slot) {
  slot = (-slot - 1) * 53 + 24;
  return this.slotBytes[slot];
 }

 private void setSlotKind(int slot, int value) {
  slot = (-slot - 1) * 53 + 24;
  this.slotBytes[slot] = (byte) value;
 }

 private int getSlotStyle(int slot) {
  slot = (-slot - 1) * 53 + 23;
  return this.slotBytes[slot];
 }

 private void setSlotStyle(int slot, int value) {
  slot = (-slot - 1) * 53 + 23;
  this.slotBytes[slot] = (byte) value;
 }

 private int getSlotLevel(int slot) {
  slot = (-slot - 1) * 53 + 25;
  return this.slotBytes[slot];
 }

 private void setSlotLevel(int slot, int value) {
  slot = (-slot - 1) * 53 + 25;
  this.slotBytes[slot] = (byte) value;
 }

 /**
  * Returns the stored byte as unsigned, 0 to 255; a stored -1 comes back as 255. The other slot
  * getters return it signed.
  */
 private int getSlotByte(int slot, int offset) {
  slot = (-slot - 1) * 53 + offset;
  offset = this.slotBytes[slot];
  slot = offset;
  if (offset < 0) {
   slot = offset + 256;
  }

  return slot;
 }

 private void setSlotByte(int slot, int offset, int value) {
  slot = (-slot - 1) * 53 + offset;
  this.slotBytes[slot] = (byte) value;
 }

 private void readSlotName(int slot, byte[] name) {
  int index = -slot - 1;
  slot = 0;

  while (slot < 11) {
   // An index past either array is skipped instead of thrown, so a shorter name array receives
   // only the bytes it can hold.
   try {
    name[slot] = this.slotBytes[index * 53 + slot];
   } catch (Exception e) {
    ;
   }

   ++slot;
  }

 }

 private void writeSlotName(int slot, byte[] name) {
  int index = -slot - 1;
  slot = 0;

  while (slot < 11) {
   this.slotBytes[index * 53 + slot] = name[slot];
   ++slot;
  }

 }

 private void readSlotData(int slot, byte[] data) {
  slot = -slot - 1;
  int i = 0;

  while (i < 11) {
   data[i] = this.slotBytes[slot * 53 + 11 + i];
   ++i;
  }

 }

 private void writeSlotData(int slot, byte[] data) {
  slot = -slot - 1;
  int i = 0;

  while (i < 11) {
   this.slotBytes[slot * 53 + 11 + i] = data[i];
   ++i;
  }

 }

 /**
  * Each of the ten shorts takes two bytes from offset 33, high byte first, filling offsets 33 to
  * 52 of the slot.
  */
 private void writeSlotLooks(int slot, short[] looks) {
  slot = -slot - 1;
  int i = 0;

  while (i < 10) {
   byte high = (byte) (looks[i] >> 8);
   byte low = (byte) looks[i];
   this.slotBytes[slot * 53 + 33 + (i << 1)] = high;
   this.slotBytes[slot * 53 + 33 + (i << 1) + 1] = low;
   ++i;
  }

 }

 private void readSlotLooks(int slot, short[] scores) {
  slot = -slot - 1;
  int i = 0;

  while (i < 10) {
   scores[i] = (short) (this.slotBytes[slot * 53 + 33 + (i << 1)] << 8 | this.slotBytes[slot * 53 + 33 + (i << 1) + 1] & 0xFF);
   ++i;
  }

 }

 /**
  * Zeroes the name (0-10), data (11-21), flag (23), level (25) and the ten shorts (33-52), and
  * sets bytes 26 to 32 to 1. Byte 22 and the kind at 24 are left unchanged.
  */
 private void clearSlot(int slot) {
  slot = -slot - 1;
  int base = slot * 53;

  for (int i = 0; i < 11; ++i) {
   this.slotBytes[slot * 53 + 11 + i] = 0;
   this.slotBytes[slot * 53 + i] = 0;
  }

  this.slotBytes[base + 25] = 0;
  this.slotBytes[base + 23] = 0;

  for (int i = 0; i < 7; ++i) {
   this.slotBytes[base + 26 + i] = 1;
  }

  for (int i = 0; i < 10; ++i) {
   this.slotBytes[slot * 53 + 33 + (i << 1)] = 0;
   this.slotBytes[slot * 53 + 33 + (i << 1) + 1] = 0;
  }

 }
 
 private void updateCache() {
  if (this.cachedFrames != null) {
   this.restoreCache();
  } else if (this.spriteDecoder.isReady()) {
   // A change sets cacheDelay to 6. While it is above 3 the card images are dropped, and the
   // frames are rendered into the cache only once it has counted down to 3 or less.
   if (this.cacheDelay <= 3) {
    this.saveCache();
   } else if (this.playerSprite != null) {
    this.playerSprite.images = null;
    System.gc();
   }
  }

  if (this.cacheDelay > 0) {
   --this.cacheDelay;
  }

 }

 private void restoreCache() {
  // The cached frames are handed back to the card deck, and the cache is cleared so the next ready
  // tick can render again.
  if (this.playerSprite != null) {
   this.playerSprite.images = (Image[]) this.cachedFrames;
  }

  this.cachedFrames = null;
  System.gc();
 }

 private void saveCache() {
  this.cachedFrames = this.spriteDecoder.renderFrames((byte) 2);
  this.spriteDecoder.setFrameValues(null);
 }
 
 /**
  * selections must hold at least ten entries.
  */
 private void applySelections(short[] selections, int unused) {
  this.reloadFighterData();

  for (int i = 0; i < 10; ++i) {
   this.savedSelections[i] = selections[i];
  }

  this.spriteDecoder.setFrameValues(this.savedSelections);
  this.cacheDelay = 6;
 }
 
 private void adjustLookValue(int key) {
  this.cacheDelay = 6;
  int selected = this.listIndex;
  int part = -1;
  boolean byIndex = false;
  // The current slot's shorts are read first and written back at the end, so the edit is stored in
  // the slot as well as applied to the frames.
  this.readSlotLooks(this.selectedSlot, this.savedSelections);
  if (this.actionArg == 1) {
   byIndex = true;
  }

  if (this.menuMode == 0) {
   if (selected == 0) {
    part = 2;
   } else if (selected == 1) {
    part = 8;
   } else if (selected == 2) {
    part = 9;
   }
  } else if (this.menuMode == 1) {
   if (selected == 0) {
    part = 4;
   } else if (selected == 1) {
    part = 6;
   } else if (selected == 2) {
    part = 3;
   } else if (selected == 3) {
    part = 1;
   } else if (selected == 4) {
    part = 5;
   }
  }

  if (part == -1) {
   return;
  }

  int length;
  if (byIndex) {
   length = this.spriteDecoder.getIndexLength(part);
  } else {
   length = this.spriteDecoder.getPartLength(part);
  }

  // Each selection packs two indices into one short, high byte and low byte. High 3 and low 5 give
  // 0x0305, or 773.
  int low = this.savedSelections[part] & 255;
  int high = this.savedSelections[part] >> 8 & 255;
  if (byIndex) {
   // Key 6 steps back and any other key steps forward, wrapping within the part's length. Stepping
   // back from 0 gives length - 1.
   low += key == 6 ? -1 : 1;
   if (low < 0) {
    low = length - 1;
   } else if (low >= length) {
    low = 0;
   }

   this.slotValues[59] = padTwoDigits(low);
  } else {
   high += key == 6 ? -1 : 1;
   if (high < 0) {
    high = length - 1;
   } else if (high >= length) {
    high = 0;
   }

   this.slotValues[58] = padTwoDigits(high);
  }

  this.decodedValue = this.spriteDecoder.averageColor(part, low);
  this.slotValues[77] = new Integer(this.decodedValue);
  this.savedSelections[part] = (short) (high << 8 | low);
  this.reloadFighterData();
  this.spriteDecoder.setFrameValues(this.savedSelections);
  this.writeSlotLooks(this.selectedSlot, this.savedSelections);
 }

  /**
   * Saves slotBytes and the career fields as one 812-byte record (id 1) of record store
   * WWE09RMS2d.
   */
  private void saveRecord()
  {
    openStore();
    
    // When slotBytes is null, nothing is written.
    if (this.slotBytes != null)
    {
      // The buffer loaded by loadRecord is reused, so whatever this method does not write (bytes 1
      // and 162, and the 48-bit gap) carries over from the stored record.
      if (this.record == null) {
        this.record = new byte[812];
      }
      // Bytes 3 to 161 hold the 159 profile bytes, so slotBytes needs at least 159 entries. The
      // bit fields begin at byte 163 (bit 1304).
      for (int i = 0; i < 159; i++) {
        this.record[(i + 3)] = this.slotBytes[i];
      }
      if (this.soundPlayer.enabled) {
        this.record[0] = 1;
      } else {
        this.record[0] = 0;
      }
      this.record[2] = ((byte)this.createdCount);
      
      // Values are packed as bit fields starting at bit 1304, after the header bytes.
      int i = 1304;
      // The saved#### field names give the bit offset they are written at (saved1528 at 1528).
      // The 39 sixteen-bit fields run from bit 1304 to 1927, so the last, panelCount, lands at
      // 1912. loadRecord reads most of them back at those fixed offsets, so adding, removing or
      // reordering a write here puts every later field out of line with the reader.
      i += GameLoader.writeSignedBits(i, this.record, this.eventId, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.seasonOver ? 1 : 0, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.sceneActors[1], 16);
      i += GameLoader.writeSignedBits(i, this.record, this.teamIndex, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.nodeId, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.nodeType, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.progress, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.optionCount, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.choiceIndex, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.portraitId, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.speakerId, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.textBoxHeight, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.textX, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.textY, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.saved1528, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.scrollPos, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.dialogPageCount, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.scrollLimit, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.lineTextId, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.dialogPage, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.groupCount, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.progressMax, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.teamRank, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.saved1672, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.pickedThird, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.saved1704, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.rotationIndex, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.stepIndex, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.stepCount, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.sceneActors[0], 16);
      i += GameLoader.writeSignedBits(i, this.record, this.teamExtra, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.teamBonus, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.lineId, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.lineKind, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.saved1848, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.lineIndex, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.lineCount, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.layoutCount, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.panelCount, 16);
      for (int k = 0; k < 2; k++)
      {
        i += GameLoader.writeSignedBits(i, this.record, this.usedFirst[k], 16);
        i += GameLoader.writeSignedBits(i, this.record, this.teamFormation[k], 16);
      }
      // These 48 bits (1992 to 2039) are skipped, not written. They keep whatever the reused
      // buffer already held, or zeros in a new one, and the gap brings the next field to bit 2040.
      i += 48;
      i += GameLoader.writeSignedBits(i, this.record, this.teamNameId, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.teamShortNameId, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.coachTitleId, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.coachPortrait, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.coachNameId, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.managerTitleId, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.managerPortrait, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.managerNameId, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.ownerTitleId, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.ownerPortrait, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.ownerNameId, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.rivalNameId, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.captainTitleId, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.captainPortrait, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.captainNameId, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.rosterOffset, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.rosterLength, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.stadiumNameId, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.careerSlot, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.bonusWins, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.winStreak, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.bestStreak, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.rivalWins, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.careerWins, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.roundsPlayed, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.championshipsWon[0] ? 1 : 0, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.championshipsWon[1] ? 1 : 0, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.championshipsWon[2] ? 1 : 0, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.championshipsWon[3] ? 1 : 0, 16);
      // The seven rules flags are stored as one bit mask.
      int mask = 0;
      // Bit k of the mask is rules[k]. For example, with rules 0 and 2 set the mask is 5. Only the
      // low seven bits of the 16-bit field are used.
      for (int k = 0; k < 7; k++) {
        if (this.rules[k]) {
          mask |= 1 << k;
        }
      }
      i += GameLoader.writeSignedBits(i, this.record, mask, 16);
      // From here on the fields are 30 bits wide, at bits 2520, 2550, 2580 and 2610. The scores
      // therefore start at bit 2640, take 32 bits each, and end at bit 2960, byte 370 of the 812.
      i += GameLoader.writeSignedBits(i, this.record, this.finalScore, 30);
      i += GameLoader.writeSignedBits(i, this.record, this.matchType, 30);
      i += GameLoader.writeSignedBits(i, this.record, this.teamLoaded ? 1 : 0, 30);
      i += GameLoader.writeSignedBits(i, this.record, GameLoader.mode, 30);
      for (int k = 0; k < 10; k++) {
        i += GameLoader.writeSignedBits(i, this.record, this.bestScores[k], 32);
      }
      // Failures are swallowed. If openStore could not open the store, store is null, the
      // resulting exception lands here, and the save is silently lost.
      try
      {
        // The profile always lives in record ID 1. On a newly created store the first addRecord
        // returns ID 1, which lets later saves and loadRecord address it by that fixed ID.
        if (this.store.getNumRecords() > 0)
        {
          this.store.setRecord(1, this.record, 0, 812);
        }
        else
        {
          this.store.addRecord(this.record, 0, 812);
        }
      }
      catch (Exception ignored) {}
      
      // Closing sets store to null, so the next openStore opens it again.
      closeStore();
    }
  }
  
  private void resetRecord()
  {
    try
    {
      // A record store this suite still has open cannot be deleted, so it is closed first. If the
      // store does not exist the delete throws, and that is ignored.
      closeStore();
      RecordStore.deleteRecordStore("WWE09RMS2d");
    }
    catch (RecordStoreException ignored) {}
    // Dropping the buffer makes the next saveRecord start from a zero-filled 812-byte array.
    this.record = null;
    resetCareerState();
    initSlotTable();
  }
  
  private void loadRecord()
  {
    openStore();
    try
    {
      // A newly created, empty store has no record 1. getRecord then throws, and the catch below
      // leaves every field at its current value.
      this.record = this.store.getRecord(1);
      if (this.record != null)
      {
        // A record of any other length is treated as unusable: the store is closed and deleted,
        // and the fields keep their current values.
        if (812 != this.record.length) {
          closeStore();
          RecordStore.deleteRecordStore("WWE09RMS2d");
          this.record = null;
          return;
        }
        // i must track the same offsets as saveRecord. Most reads here use fixed offsets, but the
        // pair loop and the score loop read at i, so every skipped field still needs its
        // increment. At the pair loop i must be 1928, and at the score loop 2640.
        int i = 1304;
        this.eventId = GameLoader.readSignedBitsFromBytes(this.record, 1304, 16);i += 16;
        this.seasonOver = (GameLoader.readSignedBitsFromBytes(this.record, 1320, 16) > 0);
        i += 16;
        if (this.sceneActors != null) {
          this.sceneActors[1] = GameLoader.readSignedBitsFromBytes(this.record, 1336, 16);
        }
        i += 16;
        this.teamIndex = GameLoader.readSignedBitsFromBytes(this.record, 1352, 16);i += 16;
        this.nodeId = GameLoader.readSignedBitsFromBytes(this.record, 1368, 16);i += 16;
        this.nodeType = GameLoader.readSignedBitsFromBytes(this.record, 1384, 16);i += 16;
        this.progress = GameLoader.readSignedBitsFromBytes(this.record, 1400, 16);i += 16;
        this.optionCount = GameLoader.readSignedBitsFromBytes(this.record, 1416, 16);i += 16;
        this.choiceIndex = GameLoader.readSignedBitsFromBytes(this.record, 1432, 16);i += 16;
        this.portraitId = GameLoader.readSignedBitsFromBytes(this.record, 1448, 16);i += 16;
        this.speakerId = GameLoader.readSignedBitsFromBytes(this.record, 1464, 16);i += 16;
        this.textBoxHeight = GameLoader.readSignedBitsFromBytes(this.record, 1480, 16);i += 16;
        this.textX = GameLoader.readSignedBitsFromBytes(this.record, 1496, 16);i += 16;
        this.textY = GameLoader.readSignedBitsFromBytes(this.record, 1512, 16);i += 16;
        this.saved1528 = GameLoader.readSignedBitsFromBytes(this.record, 1528, 16);i += 16;
        this.scrollPos = GameLoader.readSignedBitsFromBytes(this.record, 1544, 16);i += 16;
        this.dialogPageCount = GameLoader.readSignedBitsFromBytes(this.record, 1560, 16);i += 16;
        this.scrollLimit = GameLoader.readSignedBitsFromBytes(this.record, 1576, 16);i += 16;
        this.lineTextId = GameLoader.readSignedBitsFromBytes(this.record, 1592, 16);i += 16;
        this.dialogPage = GameLoader.readSignedBitsFromBytes(this.record, 1608, 16);i += 16;
        // The value stored at bit 1624 is not read back.
        i += 16;
        this.progressMax = GameLoader.readSignedBitsFromBytes(this.record, 1640, 16);i += 16;
        this.teamRank = GameLoader.readSignedBitsFromBytes(this.record, 1656, 16);i += 16;
        this.saved1672 = GameLoader.readSignedBitsFromBytes(this.record, 1672, 16);i += 16;
        this.pickedThird = GameLoader.readSignedBitsFromBytes(this.record, 1688, 16);i += 16;
        this.saved1704 = GameLoader.readSignedBitsFromBytes(this.record, 1704, 16);i += 16;
        this.rotationIndex = GameLoader.readSignedBitsFromBytes(this.record, 1720, 16);i += 16;
        this.stepIndex = GameLoader.readSignedBitsFromBytes(this.record, 1736, 16);i += 16;
        this.stepCount = GameLoader.readSignedBitsFromBytes(this.record, 1752, 16);i += 16;
        if (this.sceneActors != null) {
          this.sceneActors[0] = GameLoader.readSignedBitsFromBytes(this.record, 1768, 16);
        }
        i += 16;
        this.teamExtra = GameLoader.readSignedBitsFromBytes(this.record, 1784, 16);i += 16;
        this.teamBonus = GameLoader.readSignedBitsFromBytes(this.record, 1800, 16);i += 16;
        this.lineId = GameLoader.readSignedBitsFromBytes(this.record, 1816, 16);i += 16;
        this.lineKind = GameLoader.readSignedBitsFromBytes(this.record, 1832, 16);i += 16;
        this.saved1848 = GameLoader.readSignedBitsFromBytes(this.record, 1848, 16);i += 16;
        this.lineIndex = GameLoader.readSignedBitsFromBytes(this.record, 1864, 16);i += 16;
        this.lineCount = GameLoader.readSignedBitsFromBytes(this.record, 1880, 16);i += 16;
        // The values stored at bits 1896 and 1912 are not read back.
        i += 16;
        i += 16;
        // usedFirst and teamFormation are allocated together, so a null usedFirst is taken to mean
        // both are missing.
        if (this.usedFirst == null)
        {
          this.usedFirst = new int[2];
          this.teamFormation = new int[2];
        }
        for (int j = 0; j < 2; j++)
        {
          this.usedFirst[j] = GameLoader.readSignedBitsFromBytes(this.record, i, 16);i += 16;
          this.teamFormation[j] = GameLoader.readSignedBitsFromBytes(this.record, i, 16);i += 16;
        }
        i += 48;
        this.teamNameId = GameLoader.readSignedBitsFromBytes(this.record, 2040, 16);i += 16;
        this.teamShortNameId = GameLoader.readSignedBitsFromBytes(this.record, 2056, 16);i += 16;
        this.coachTitleId = GameLoader.readSignedBitsFromBytes(this.record, 2072, 16);i += 16;
        this.coachPortrait = GameLoader.readSignedBitsFromBytes(this.record, 2088, 16);i += 16;
        this.coachNameId = GameLoader.readSignedBitsFromBytes(this.record, 2104, 16);i += 16;
        this.managerTitleId = GameLoader.readSignedBitsFromBytes(this.record, 2120, 16);i += 16;
        this.managerPortrait = GameLoader.readSignedBitsFromBytes(this.record, 2136, 16);i += 16;
        this.managerNameId = GameLoader.readSignedBitsFromBytes(this.record, 2152, 16);i += 16;
        this.ownerTitleId = GameLoader.readSignedBitsFromBytes(this.record, 2168, 16);i += 16;
        this.ownerPortrait = GameLoader.readSignedBitsFromBytes(this.record, 2184, 16);i += 16;
        this.ownerNameId = GameLoader.readSignedBitsFromBytes(this.record, 2200, 16);i += 16;
        this.rivalNameId = GameLoader.readSignedBitsFromBytes(this.record, 2216, 16);i += 16;
        this.captainTitleId = GameLoader.readSignedBitsFromBytes(this.record, 2232, 16);i += 16;
        this.captainPortrait = GameLoader.readSignedBitsFromBytes(this.record, 2248, 16);i += 16;
        this.captainNameId = GameLoader.readSignedBitsFromBytes(this.record, 2264, 16);i += 16;
        this.rosterOffset = GameLoader.readSignedBitsFromBytes(this.record, 2280, 16);i += 16;
        this.rosterLength = GameLoader.readSignedBitsFromBytes(this.record, 2296, 16);i += 16;
        this.stadiumNameId = GameLoader.readSignedBitsFromBytes(this.record, 2312, 16);i += 16;
        this.careerSlot = GameLoader.readSignedBitsFromBytes(this.record, 2328, 16);i += 16;
        this.bonusWins = GameLoader.readSignedBitsFromBytes(this.record, 2344, 16);i += 16;
        this.winStreak = GameLoader.readSignedBitsFromBytes(this.record, 2360, 16);i += 16;
        this.bestStreak = GameLoader.readSignedBitsFromBytes(this.record, 2376, 16);i += 16;
        this.rivalWins = GameLoader.readSignedBitsFromBytes(this.record, 2392, 16);i += 16;
        this.careerWins = GameLoader.readSignedBitsFromBytes(this.record, 2408, 16);i += 16;
        this.roundsPlayed = GameLoader.readSignedBitsFromBytes(this.record, 2424, 16);i += 16;
        this.championshipsWon[0] = (GameLoader.readSignedBitsFromBytes(this.record, 2440, 16) > 0);i += 16;
        this.championshipsWon[1] = (GameLoader.readSignedBitsFromBytes(this.record, 2456, 16) > 0);i += 16;
        this.championshipsWon[2] = (GameLoader.readSignedBitsFromBytes(this.record, 2472, 16) > 0);i += 16;
        
        this.championshipsWon[3] = (GameLoader.readSignedBitsFromBytes(this.record, 2488, 16) > 0);i += 16;
        int j = GameLoader.readSignedBitsFromBytes(this.record, 2504, 16);
        boolean[] ruleFlags = new boolean[7];
        for (int k = 0; k < 7; k++) {
          ruleFlags[k] = ((j & 1 << k) > 0);
        }
        // The flag array is replaced rather than updated in place, so any other holder of the old
        // array keeps the old values.
        this.rules = ruleFlags;i += 16;
        
        this.finalScore = GameLoader.readSignedBitsFromBytes(this.record, 2520, 30);i += 30;
        this.matchType = GameLoader.readSignedBitsFromBytes(this.record, 2550, 30);i += 30;
        j = GameLoader.readSignedBitsFromBytes(this.record, 2580, 30);i += 30;
        // Only a stored value of exactly 1 sets this flag, whereas the 16-bit flags above accept
        // any positive value.
        this.teamLoaded = (j == 1);
        j = GameLoader.readSignedBitsFromBytes(this.record, 2610, 30);i += 30;
        
        // The mode stored at bit 2610 goes to GameLoader.setMode, and saveRecord writes GameLoader.mode back
        // to the same place.
        GameLoader.setMode(j);
        for (int k = 0; k < 10; k++)
        {
          this.bestScores[k] = GameLoader.readSignedBitsFromBytes(this.record, i, 32);
          i += 32;
        }
        // Runs only after every field, including rules, has been restored.
        if ((this.initialized) && (this.teamLoaded))
        {
          refreshCareerLabels(3);
          refreshCareerLabels(0);
        }
      }
    }
    catch (Exception ignored) {}
    closeStore();
  }
  
  /**
   * An already open store is reused. Otherwise the existing store is opened without creating it,
   * and it is created only when it does not exist. Any other failure leaves store null.
   */
  private void openStore()
  {
    try
    {
      if (this.store == null) {
        this.store = RecordStore.openRecordStore("WWE09RMS2d", false);
      }
    }
    catch (RecordStoreNotFoundException notFound)
    {
      try
      {
        this.store = RecordStore.openRecordStore("WWE09RMS2d", true);
      }
      catch (Exception ignored) {}
    }
    catch (Exception ignored) {}
  }
  
  private void closeStore()
  {
    try
    {
      if (this.store != null)
      {
        this.store.closeRecordStore();
        this.store = null;
      }
    }
    catch (Exception ignored) {}
  }
  
  /**
   * Maps a phase to its loading step count; a phase outside 1 to 6 keeps the previous
   * loadStepCount. The phase is only queued here in initStep, and applyPhase acts on it.
   */
  private void setNextPhase(int phase)
  {
    if (phase == 1) {
      this.loadStepCount = 13;
    } else if (phase == 2) {
      this.loadStepCount = 22;
    } else if (phase == 3) {
      this.loadStepCount = 0;
    } else if (phase == 4) {
      this.loadStepCount = 9;
    } else if (phase == 5) {
      this.loadStepCount = 19;
    } else if (phase == 6) {
      this.loadStepCount = 17;
    }
    this.loadStep = 0;
    this.initStep = phase;
    this.phaseStartTime = System.currentTimeMillis();
  }
  
  /**
   * Consumes the phase queued by setNextPhase and always clears initStep to 0, so each queued
   * phase is applied at most once. Phases 2 and 3 have no action here.
   */
  private void applyPhase()
  {
    if (this.initStep == 1)
    {
      this.spriteDecoder.reset();
      // The cursor and the top row start on the same item, and the previous values are set equal
      // to the current ones.
      this.maxBarSegments = (this.clockShownMillis = countEnabledItems(0));
      this.knockoutWinner = this.clockShownMillis;
      this.knockoutStart = this.maxBarSegments;
      this.topBarDirty = true;
      this.confirm = true;
      changeState(0, 0);
    }
    else if (this.initStep == 4)
    {
      // Heading home needs both careerChosen and a negative careerSlot; otherwise the state goes
      // to 8.
      if ((this.careerChosen) && (this.careerSlot < 0))
      {
        resetPanel(1);
        updateActorSlots();
        this.playerWrestler = this.firstActorSlot;
        this.opponentWrestler = this.secondActorSlot;
        changeState(5, 336);
      }
      else
      {
        changeState(8, 480);
      }
    }
    else if (this.initStep == 5)
    {
      this.spriteDecoder.reset();
      
      changeState(6, 410);
    }
    else if (this.initStep == 6)
    {
      spriteDecoder.reset();
      
      // These resources must be loaded before the casts below read images 13, 14 and 16 from
      // resources.
      assets.loadResource(13);
      assets.loadResource(14);
      assets.loadResource(44);
      assets.loadResource(58);
      assets.loadResource(16);
      assets.loadResource(15);
      assets.loadResource(17);
      assets.loadResource(18);
      
      // The columns sit relative to assets.imageX: with imageX at 120 they start at 38 and 129.
      barLeftX[0] = (assets.imageX - 82);
      barLeftX[1] = (assets.imageX + 9);
      // barTopY and the bar size are static, so changing barTopY to 12 from its initial 14
      // affects every instance.
      barTopY = 12;
      maxBarWidth = ((Image)assets.resources[16]).getWidth();
      barHeight = ((Image)assets.resources[16]).getHeight();
      
      barBackground = ((Image)assets.resources[13]);
      timerBarImage = ((Image)assets.resources[14]);
      topBarHeight = barBackground.getHeight();
      bottomBarHeight = timerBarImage.getHeight();
      
      // At most 8 rows are shown.
      if (cheatOptionCount > 8) {
        cheatOptionCount = 8;
      }
      if (playMode == 1) {
        changeState(6, 430);
      } else if (playMode == 0) {
        // A nodeType other than 0, 1 or 2, or a playMode other than 0 or 1, leaves the state
        // unchanged.
        if ((nodeType == 0) || (nodeType == 2)) {
          changeState(6, 410);
        } else if (nodeType == 1) {
          changeState(6, 415);
        }
      }
    }
    this.initStep = 0;
  }

	// Runs one step of the current loading phase; returns true once the phase is complete.
	private boolean stepLoading() {
		// Each call with no cooldown runs one numbered step and then advances loadStep. Empty steps
		// still use up a call, so a phase always takes its full step count.
		if (cooldown <= 0) {
			System.gc();
			if (initStep == 1) {
				// This is reset to 0 on every step of phase 1, so its 3000 ms wait is met as soon
				// as the steps are done.
				phaseStartTime = 0L;
				loadStepCount = 13;
				if (loadStep == 0) {
					level = new LevelData(assets.getResourceName(62));
				} else if (loadStep == 1) {
					font = new Sprite(level);
					font.playing = false;
					font.looping = false;
				} else if (loadStep == 2) {
					spriteDecoder.load(assets.getResourceName(61), level);
					short[] values = new short[spriteDecoder.getFrameCount()];
					spriteDecoder.setFrameValues(values);
					// spriteDecoder has taken its data from level, so the reference is dropped here. font
					// was built from level in the previous step, which is why step 1 must come
					// before this one.
					level = null;
				} else if (loadStep == 3) {
					// The frame values set in step 2 decide what is rendered here.
					font.images = (Image[]) spriteDecoder.renderFrames((byte) 2);
					spriteDecoder.reset();
				} else if (loadStep == 4) {
				} else if (loadStep == 5) {
					selectLanguage(languageIndex);
				} else if (loadStep == 6) {
					String path = assets.getResourceName(7);
					mode = 0;
					actionArg = 0;
					InputStream resourceAsStream = getClass().getResourceAsStream(path);
					DataInputStream stream = new DataInputStream(resourceAsStream);
					try {
						int count = stream.readInt();
						menuTable = new int[count];
						historyStack = new int[50];
						historyCount = 0;
						for (int i3 = 0; i3 < count; i3++) {
							menuTable[i3] = stream.readInt();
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
				} else if (loadStep == 7) {
					loadScript(assets.getResourceName(6));
				}
				
			} else if (initStep == 2) {
				try {
					if (loadStep == 0) {
						unloadResources();
					} else if (loadStep == 1) {
					} else if (loadStep == 2) {
						loadTutorialScript();
					} else if (loadStep == 3) {
						String path = assets.getResourceName(66);
						InputStream resourceAsStream = getClass().getResourceAsStream(path);
						// This stream stays open across steps 5 to 7 and is closed in step 7. Its
						// reads must follow the file layout in this order: 3, 9, 58, 1227, 127 and
						// 3632 ints.
						dataInput = new DataInputStream(resourceAsStream);
					} else if (loadStep == 4) {
						stateValues = new int[265];
					} else if (loadStep == 5) {
						bounds = new int[3];
						readIntArray(bounds, dataInput, 0, 3);
						matchTypeRecords = new int[9];
						readIntArray(matchTypeRecords, dataInput, 0, 9);
						moveLists = new int[58];
						readIntArray(moveLists, dataInput, 0, 58);
					} else if (loadStep == 6) {
						codes = new int[1227];
						readIntArray(codes, dataInput, 0, 1227);
					} else if (loadStep == 7) {
						ruleOffsets = new int[127];
						ruleData = new int[3632];
						readIntArray(ruleOffsets, dataInput, 0, 127);
						readIntArray(ruleData, dataInput, 0, 3632);
						try {
							dataInput.close();
						} catch (Exception e2) {
						}
						dataInput = null;
						assets.loadResource(59);
					} else if (loadStep == 8) {
						loadLayout(assets.getResourceName(8));
					} else if (loadStep == 9) {
						fighterAnimator = new TileAnimator(this, assets.getResourceName(2), 2);
					} else if (loadStep == 10) {
						loadPackedTable(assets.getResourceName(68));
					} else if (loadStep == 11) {
					} else if (loadStep == 12) {
					} else if (loadStep == 13) {
					} else if (loadStep == 14) {
					} else if (loadStep == 15) {
					} else if (loadStep == 16) {
						loadTemplateTexts(languageIndex);
					} else if (loadStep == 17) {
						startTutorial();
						initSlotTable();
					} else if (loadStep == 18) {
						loadResources();
					}
					
				} catch (Throwable th) {
				}
			} else if (initStep == 3) {
				prepareLoad();
			} else if (initStep == 4) {
				if (loadStep == 0) {
					initStage();
					unloadResources();
					prepareLoad();
				} else if (loadStep == 1) {
				} else if (loadStep == 2) {
					playerWrestler = careerSlot;
					playerSprite = null;
					opponentSprite = null;
					level = new LevelData(assets.getResourceName(1));
					playerSprite = new Sprite(level);
					playerSprite.playing = false;
				} else if (loadStep == 3) {
					spriteDecoder.load(assets.getResourceName(0), level);
					level = null;
				} else if (loadStep == 4 && playerWrestler <= -1) {
					applyFighterLooks(playerWrestler, 0);
					playerSprite.playing = false;
					playerSprite.images = (Image[]) spriteDecoder.renderFrames((byte) 2);
				}
			} else if (initStep != 5) {
				if (initStep == 6) {
					performLoadStep();
				}
			} else if (loadStep == 0) {
				unloadResources();
				prepareLoad();
			} else if (loadStep == 1) {
				level = new LevelData(assets.getResourceName(4));
				spriteDecoder.load(assets.getResourceName(3), level);
			} else if (loadStep == 2) {
				buildArenaFrameValues();
				arenaSprite = new Sprite(level);
				level = null;
			} else if (loadStep == 3) {
				arenaSprite.images = (Image[]) spriteDecoder.renderFrames((byte) 2);
				arenaSprite.playing = false;
			} else if (loadStep == 4) {
				spriteDecoder.reset();
			} else if (loadStep == 5) {
				level = new LevelData(assets.getResourceName(1));
				spriteDecoder.load(assets.getResourceName(0), level);
				playerSprite = new Sprite(level);
				playerSprite.playing = false;
				// opponentSprite is built from playerSprite, so playerSprite must exist first.
				opponentSprite = new Sprite(playerSprite);
				opponentSprite.playing = false;
				level = null;
			} else if (loadStep == 6) {
				// The frame values must be set before the render in the next step. Steps 8 and 10
				// use the same order for opponentSprite.
				applyFighterLooks(playerWrestler, 0);
				playerSprite.images = null;
				playerSprite.playing = false;
			} else if (loadStep == 7) {
				playerSprite.images = (Image[]) spriteDecoder.renderFrames((byte) 2);
			} else if (loadStep == 8) {
				applyFighterLooks(opponentWrestler, 1);
			} else if (loadStep == 9) {
				opponentSprite.images = null;
				opponentSprite.playing = false;
			} else if (loadStep == 10) {
				opponentSprite.images = (Image[]) spriteDecoder.renderFrames((byte) 2);
				spriteDecoder.reset();
			} else if (loadStep == 11) {
			} else if (loadStep == 12) {
			} else if (loadStep == 13) {
			} else if (loadStep == 14) {
			} else if (loadStep == 15) {
				loadResources();
			}
			
			// Collect after each step so the garbage from one step is freed before the next step
			// allocates.
			System.gc();
			loadStep++;
		}
		boolean result;
		// A phase ends only when every step has run and at least 3000 ms have passed since
		// phaseStartTime. Until then loadStep is held at loadStepCount - 1, so the last step runs
		// again on each call. That step must stay harmless to repeat.
		if (result = loadStep >= loadStepCount) {
			assets.throttled = true;
			if (System.currentTimeMillis() - phaseStartTime >= 3000L) {
				applyPhase();
			} else {
				loadStep = loadStepCount - 1;
				result = false;
			}
		}
		return result;
	}

	private void initStage() {
		if (careerSlot < 0 && previousActionCode != 580 && previousActionCode != 382) {
			prepareLoad();
		}
		System.gc();
		clearPendingState();
	}

	private void selectLanguage(int language) {
		this.languageIndex = language;
		// Level resources start at index 29, and tile data (see loadTemplateTexts) starts at 23.
		assets.loadAnimData(assets.getResourceName(29 + this.languageIndex));
	}

	private void loadTemplateTexts(int language) {
		String path = assets.getResourceName(language + 23);
		try {
			DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(path));
			templateHeader = new int[56];
			// Only 55 ints are read into 56 slots, so the last slot is always 0.
			for (int i = 0; i < 55; i++) {
				templateHeader[i] = stream.readInt();
			}
			chunkSize = GameLoader.readBits(templateHeader, 0, 32);
			chunkData = new byte[chunkSize];
			for (int i2 = 0; i2 < chunkSize; i2++) {
				chunkData[i2] = stream.readByte();
			}
			blockDataSize = GameLoader.readBits(templateHeader, 39, 0);
			blockData = new byte[blockDataSize];
			for (int i3 = 0; i3 < blockDataSize; i3++) {
				blockData[i3] = stream.readByte();
			}
			byteTableCount = GameLoader.readBits(templateHeader, 46, 6);
			entryCount = GameLoader.readBits(templateHeader, 42, 4);
			chunkCount = GameLoader.readBits(templateHeader, 32, 7);
			blockCount = GameLoader.readBits(templateHeader, 42, 0);
			subCount = GameLoader.readBits(templateHeader, 39, 0);
			flagCount = GameLoader.readBits(templateHeader, 39, 3);
			entryOffsets = new int[entryCount];
			chunkOffsets = new int[chunkCount];
			blockOffsets = new int[blockCount];
			subOffsets = new int[subCount];
			// The packed tables start at bit 52. Entries take 7 bits each and chunk offsets 14
			// bits each. With entryCount 3, chunk offsets start at bit 52 + 21 = 73.
			int bitPos = 52;
			int i4 = 0;
			while (i4 < entryCount) {
				entryOffsets[i4] = GameLoader.readBits(templateHeader, bitPos, 7);
				i4++;
				bitPos += 7;
			}
			int i5 = 0;
			while (i5 < chunkCount) {
				chunkOffsets[i5] = GameLoader.readBits(templateHeader, bitPos, 14);
				i5++;
				bitPos += 14;
			}
			for (int i6 = 0; i6 < blockCount; i6++) {
				blockOffsets[i6] = GameLoader.readBits(templateHeader, bitPos, 0);
			}
			for (int i7 = 0; i7 < subCount; i7++) {
				subOffsets[i7] = GameLoader.readBits(templateHeader, bitPos, 0);
			}
			templateFlags = new boolean[flagCount];
			hitCounts = new int[blockCount];
			labels = new byte[byteTableCount][];
			// flagCount must be at least 2. Otherwise the index error escapes, because only
			// IOException is caught here.
			templateFlags[1] = false;
			stream.close();
		} catch (IOException e) {
		}
	}

	private void performLoadStep() {
		if (loadStep == 0) {
			soundPlayer.stopCurrent();
			soundPlayer.reset();
			unloadResources();
			prepareLoad();
		} else if (loadStep == 1) {
			level = new LevelData(assets.getResourceName(4));
			spriteDecoder.load(assets.getResourceName(3), level);
		} else if (loadStep == 2) {
			buildArenaFrameValues();
			arenaSprite = new Sprite(level);
			level = null;
		} else if (loadStep == 3) {
			arenaSprite.images = (Image[]) spriteDecoder.renderFrames((byte) 2);
			arenaSprite.playing = false;
		} else if (loadStep == 4) {
			spriteDecoder.reset();
		} else if (loadStep == 5) {
			level = new LevelData(assets.getResourceName(1));
			spriteDecoder.load(assets.getResourceName(0), level);
			playerSprite = new Sprite(level);
			opponentSprite = new Sprite(playerSprite);
			playerSprite.playing = false;
			opponentSprite.playing = false;
			level = null;
		} else if (loadStep == 6) {
			applyFighterLooks(playerWrestler, 0);
			playerSprite.images = null;
			playerSprite.playing = false;
		} else if (loadStep == 7) {
			playerSprite.images = (Image[]) spriteDecoder.renderFrames((byte) 2);
		} else if (loadStep == 8) {
			applyFighterLooks(opponentWrestler, 1);
		} else if (loadStep == 9) {
			opponentSprite.images = null;
			opponentSprite.playing = false;
		} else if (loadStep == 10) {
			opponentSprite.images = (Image[]) spriteDecoder.renderFrames((byte) 2);
			spriteDecoder.reset();
		} else if (loadStep == 11) {
		} else if (loadStep == 12) {
		} else if (loadStep == 13) {
		} else if (loadStep == 14) {
		} else if (loadStep == 15) {
			loadResources();
		} else if (loadStep == 16) {
			GameScreen screen = soundPlayer;
			screen.host.loadResource(39);
			screen.current = screen.noPlayer;
		}
	}

	private void reloadFighterData() {
		spriteDecoder.reset();
		level = new LevelData(assets.getResourceName(1));
		spriteDecoder.load(assets.getResourceName(0), level);
		level = null;
	}

	private void applyFighterLooks(int wrestler, int side) {
		if (side == 0) {
			playerLook = readLooks(wrestler);
		} else {
			opponentLook = readLooks(wrestler);
		}
		// Whichever buffer was just filled is the one handed to spriteDecoder.
		spriteDecoder.setFrameValues(side == 0 ? playerLook : opponentLook);
	}

	private void buildArenaFrameValues() {
		int count;
		// A new array is already zero-filled. It needs at least 7 frames, because index 6 is
		// written.
		short[] values = new short[count = spriteDecoder.getFrameCount()];
		for (int i = 0; i < count; i++) {
			values[i] = 0;
		}
		if (arena == 1) {
			values[6] = 0;
			values[0] = 0;
			values[1] = 0;
			values[2] = 0;
			values[3] = 2;
			values[4] = 1;
		} else if (arena == 2) {
			values[6] = 1;
			values[0] = 0;
			values[1] = 1;
			values[2] = 0;
			values[3] = 2;
			values[4] = 1;
		} else if (arena == 3) {
			// For arena 3 to 8, values[0] falls by 256 per step: 3 gives 1536 and 8 gives 256.
			// Any other arena gets 1792, and only value 1 gets 0. Value 7 alone clears values[3]
			// and values[4].
			values[6] = 1;
			values[0] = 1536;
			values[1] = 0;
			values[2] = 0;
			values[3] = 2;
			values[4] = 1;
		} else if (arena == 4) {
			values[6] = 1;
			values[0] = 1280;
			values[1] = 0;
			values[2] = 0;
			values[3] = 2;
			values[4] = 1;
		} else if (arena == 5) {
			values[6] = 1;
			values[0] = 1024;
			values[1] = 0;
			values[2] = 0;
			values[3] = 2;
			values[4] = 1;
		} else if (arena == 6) {
			values[6] = 1;
			values[0] = 768;
			values[1] = 1;
			values[2] = 0;
			values[3] = 2;
			values[4] = 1;
		} else if (arena == 7) {
			values[6] = 1;
			values[0] = 512;
			values[1] = 1;
			values[2] = 0;
			values[3] = 0;
			values[4] = 0;
		} else if (arena == 8) {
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
		spriteDecoder.setFrameValues(values);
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

	private void showLookValues(int kind, int variant) {
		if (!spriteDecoder.isLoaded()) {
			level = new LevelData(assets.getResourceName(1));
			spriteDecoder.load(assets.getResourceName(0), level);
		}
		int value = 0;
		int primaryIndex = -1;
		int secondaryIndex = 0;
		int variantRowId = -1;
		int colorRowId = -1;
		compactLayout = false;
		keyUpOnce = false;
		if (kind == 0) {
			variantRowId = 576;
			colorRowId = 578;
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
			variantRowId = 583;
			colorRowId = 585;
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
			setFlagBit(variantRowId, true);
			// stored bytes are unsigned
			if ((value = slotBytes[(-selectedSlot - 1) * 53 + 33 + (primaryIndex << 1)]) < 0) {
				// Java bytes are signed, so a stored 0xFF reads as -1 and becomes 255.
				value += 256;
			}
			slotValues[58] = padTwoDigits(value);
		} else {
			compactLayout = true;
			setFlagBit(variantRowId, false);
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
			setFlagBit(colorRowId, true);
			int entry;
			if ((entry = slotBytes[(-selectedSlot - 1) * 53 + 33 + (secondaryIndex << 1) + 1]) < 0) {
				entry += 256;
			}
			if (actionCode == 573 && secondaryIndex == 2) {
				// skinColors is static and starts as null. It must be assigned before this branch
				// is taken.
				decodedValue = skinColors[entry];
			} else {
				decodedValue = spriteDecoder.averageColor(secondaryIndex, entry);
			}
			slotValues[77] = new Integer(decodedValue);
			return;
		}
		keyUpOnce = true;
		setFlagBit(colorRowId, false);
		decodedValue = 0;
		slotValues[77] = new Integer(decodedValue);
	}

	private boolean vibrate() {
		if (vibrationOn) {
			// Vibrates for 250 ms, and only when vibration is on.
			return assets.display.vibrate(250);
		}
		return false;
	}

	private byte[] getFullName(int index) {
		// Negative indices name save slots, read through the slot accessors. Non-negative ones are
		// packed records, read as bit fields of the form (offset, width).
		if (index < 0) {
			byte[] name = new byte[11];
			readSlotName(index, name);
			return name;
		}
		return readLine(readRosterBits(index, 0, 8));
	}

	private byte[] getShortName(int index) {
		if (index < 0) {
			byte[] name = new byte[11];
			readSlotName(index, name);
			return name;
		}
		return readLine(readRosterBits(index, 8, 8));
	}

	private int getStyle(int index) {
		if (index < 0) {
			return getSlotStyle(index);
		}
		return readRosterBits(index, 21, 3);
	}

	private int getTechnique(int index) {
		if (index < 0) {
			return getSlotByte(index, 26);
		}
		// Bits 24 to 30 give a value from 0 to 127.
		return readRosterBits(index, 24, 7);
	}

	private int getSpeed(int index) {
		if (index < 0) {
			return getSlotByte(index, 27);
		}
		return readRosterBits(index, 31, 7);
	}

	private int getStamina(int index) {
		if (index < 0) {
			return getSlotByte(index, 28);
		}
		return readRosterBits(index, 38, 7);
	}

	private int getCharisma(int index) {
		if (index < 0) {
			return getSlotByte(index, 29);
		}
		return readRosterBits(index, 45, 7);
	}

	private int getDefense(int index) {
		if (index < 0) {
			return getSlotByte(index, 30);
		}
		return readRosterBits(index, 52, 7);
	}

	private int getPower(int index) {
		if (index < 0) {
			return getSlotByte(index, 31);
		}
		// Bits 59 to 65, between the color and speed fields, are not read by these accessors.
		return readRosterBits(index, 66, 7);
	}

	private int getToughness(int index) {
		if (index < 0) {
			return getSlotByte(index, 32);
		}
		return readRosterBits(index, 73, 7);
	}

	private int getLevel(int index) {
		if (index < 0) {
			return getSlotLevel(index);
		}
		return readRosterBits(index, 80, 4);
	}

	private short[] readLooks(int wrestler)
		{
		if (wrestler<0)
			{
			short[] looks=new short[10];
			readSlotLooks(wrestler, looks);
			return looks;
			}
		short[] looks=new short[10];
		// Each entry joins a low byte with a second read shifted into the high byte; the cast
		// keeps 16 bits.
		looks[7]=(short) (readRosterBits(wrestler, 97, 0)|(readRosterBits(wrestler, 115, 1)<<8));
		looks[2]=(short) (readRosterBits(wrestler, 84, 2)|(readRosterBits(wrestler, 103, 0)<<8));
		looks[8]=(short) (readRosterBits(wrestler, 86, 2)|(readRosterBits(wrestler, 103, 3)<<8));
		looks[9]=(short) (readRosterBits(wrestler, 88, 2)|(readRosterBits(wrestler, 106, 3)<<8));
		looks[6]=(short) (readRosterBits(wrestler, 90, 4)|(readRosterBits(wrestler, 109, 2)<<8));
		looks[4]=(short) (readRosterBits(wrestler, 94, 2)|(readRosterBits(wrestler, 111, 2)<<8));
		looks[3]=(short) (readRosterBits(wrestler, 96, 1)|(readRosterBits(wrestler, 113, 2)<<8));
		looks[1]=(short) (readRosterBits(wrestler, 97, 2)|(readRosterBits(wrestler, 116, 3)<<8));
		looks[0]=(short) (readRosterBits(wrestler, 99, 0)|(readRosterBits(wrestler, 119, 3)<<8));
		looks[5]=(short) (readRosterBits(wrestler, 99, 4)|(readRosterBits(wrestler, 122, 1)<<8));
		return looks;
		}

	private static byte[] padTwoDigits(int value)
		{
		StringBuffer sb=new StringBuffer();
		// Single digits get a leading zero, so 7 becomes "07"; 100 stays "100".
		sb.append(value<10?"0":"");
		sb.append(value);
		return sb.toString().getBytes();
		}

	private void distributePoints(int slot)
		{
		int style=getSlotStyle(slot);

		// Hands out pointsLeft points one at a time over the seven entries of this slot flag's pattern,
		// starting at a random offset.
		while (pointsLeft > 0)
			{
			boolean wrapped=false;
			int start=randomBelow(7);

			for (int i=start; i<start+7; i++)
				{
				int idx=i;
				if (pointsLeft <= 0)
					break;

				int value=getSlotByte(slot, patterns[style][idx%7]);

				// skip entries that are full, wrapping around until back at the start
				while (value >= 100||wrapped)
					{
					idx++;
					if (idx==start+7)
						idx=0;
					if (idx==i)
						{
						wrapped = true;
						break;
						}
					value=getSlotByte(slot, patterns[style][idx%7]);
					}

				if (wrapped)
					{
					// The scan came back to its starting index without finding an entry below 100,
					// so the leftover points are dropped and the outer loop ends.
					pointsLeft=0;
					continue;
					}

				// Raises the chosen entry by one, spending one of the remaining pointsLeft points.
				setSlotByte(slot, patterns[style][idx%7], value + 1);
				pointsLeft--;
				}
			}

		// Runs after distribution, so pointsLeft is 0 here and every entry gets the blank suffix and
		// line 96.
		buildStatLabels(slot);
		statsGenerated=true;
		}

	private void buildStatLabels(int slot)
		{
		byte[] spaceBytes=
		{
		32
		};

		for (int i=0; i<7; i++)
			{
			int value=getSlotByte(slot, i + 26);

			byte[] base;
			// Entries that differ from statFloors[i] get the slotValues[74] marker in front.
			if (statFloors[i] == value)
				{
				base = spaceBytes;
				}
			else
				{
				base = concat((byte[]) slotValues[74], spaceBytes);
				}
			base = concat(base, padTwoDigits(value));

			byte[] suffix;
			// The slotValues[75] marker is shown only while points remain and the entry is below
			// 100.
			if (pointsLeft > 0 && getSlotByte(slot, i + 26) < 100)
				suffix = concat(spaceBytes, (byte[]) slotValues[75]);
			else
				suffix = concat(spaceBytes, spaceBytes);

			slotValues[i + 58] = concat(base, suffix);
			}

		slotValues[46]=readLine(264);
		slotValues[66]=padTwoDigits(pointsLeft);

		if (pointsLeft>0)
			{
			slotValues[57]=readLine(114);
			}
		else
			{
			slotValues[57]=readLine(96);
			}
		}

	private void refreshMatchCard()
		{
		if ((arena< 0)||(arena>= 9))
			{
			arena = 0;
			}
		slotValues[47]=getShortName(playerWrestler);

		slotValues[48]=getShortName(opponentWrestler);

		labels[33]=readLine(arenaNameLines[arena]);

		labels[34]=readLine(readSignedBits(matchType*56, matchTypeRecords, 524309, false));

		slotValues[51]=expandTemplate(50);
		}

	private static byte[] concat(byte[] a, byte[] b)
		{
		if (a==null||b==null)
			{
			return null;
			}
		byte[] c=new byte[a.length+b.length];
		int pos=0;
		for (int i=0; i<a.length; i++)
			c[pos++] = a[i];
		for (int i=0; i<b.length; i++)
			c[pos++] = b[i];
		return c;
		}

	private static int scaleValue(int value, int level)
		{
		// value*(level+1)*5/100, e.g. value 200, level 1 gives 20.
		return value*100*((level+1)*5)/10000;
		}

	private static boolean containsLetters(byte[] data, int start, int length)
		{
		boolean found = false;
		for (int i = 0; i < length; i++)
			{
			// The 65–122 range also counts the six punctuation bytes between 'Z' and 'a'.
			if (data[start + i] >= 65 && data[start + i] <= 122)
				{
				found = true;
				break;
				}
			}
		return found;
		}
}
