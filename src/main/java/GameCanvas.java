import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

/**
 * Being both a Canvas and a Runnable, one object can be drawn by the display and also handed to a
 * Thread as the body of its loop. Being final, it cannot be subclassed.
 *
 * Canvas that also implements Runnable, so an instance can be handed to a Thread. Every table
 * below is static, so all instances share one copy, and a change made through one instance shows
 * in the others.
 *
 * Draws the hex board and computes per-unit move, range and input state. Maps are stored row-major
 * with mapWidth cells per row. Odd rows sit 18 pixels (half a 36-pixel cell) to the right, and
 * each row is 32 pixels high.
 *
 * Main game canvas: battle units, turn handling, campaign state and menus.
 *
 * Turn and targeting logic for two sides whose per-side data sits in paired fields; swapSides
 * exchanges each pair, so the fields without a partner are shared.
 *
 * A Canvas that is also a Runnable. The part here fills and centers menus from Strings.texts
 * according to a menu id and the game state fields.
 */
public final class GameCanvas extends Canvas implements Runnable
{

    public int height2;
    /**
     * Static, so it counts across the whole class rather than per object; it starts at 0.
     */
    public static int instanceCount;

    /**
     * Paired by index with hints: entry i here and entry i there share a base name and differ only
     * in extension ("/game.arc" with "/game.dat"). Keep both arrays at three entries and in the
     * same order.
     */
    private static String[] labels = {
            "/game.arc",
            "/midi.arc",
            "/battles_maps.arc"
    };
    private static String[] hints = {
            "/game.dat",
            "/midi.dat",
            "/battles_maps.dat"
    };

    /**
     * Public, static and not final, so any class can change it, and every instance sees the new
     * value.
     */
    public static int keyCount = 14;

    /**
     * These six values also appear, in the same order, at indexes 15 to 20 of objectFrames. Editing
     * one does not update the other.
     */
    private static byte[] flagFrames = {
            1, 4, 0, 2, 3, 10
    };
    /**
     * This table and the other six-entry tables that follow share one index range of 0 to 5. Any
     * table read with the same index must keep exactly six entries.
     */
    private static byte[] actionFrames = {
            10, 11, 12, 10, 11, 12
    };
    private static byte[] markerFrames = {
            6, 7, 6, 6, 7, 6
    };
    private static byte[] selectedMarkerFrames = {
            1, 2, 1, 1, 2, 1
    };
    private static int[]  markerTransforms = {
            0, 0, 1, 3, 2, 2
    };
    /**
     * Entries 0 and 2 match, and so do 3 and 5. The Y table is a mirror, with -12, 0 and 14
     * reading back as 14, 0 and -12. Keep those pairs matched when retuning a value.
     */
    private static byte[] directionOffsetX = {
            9, 14, 9, -6, -11, -6
    };
    private static byte[] directionOffsetY = {
            -12, 0, 14, 14, 0, -12
    };
    private static byte[] facingFrames = {
            4, 5, 4, 4, 5, 4
    };
    private static int[]  facingTransforms = {
            0, 0, 1, 3, 2, 2
    };
    private static byte[] facingOffsetX = {
            20, 35, 20, 3, -6, 3
    };
    private static byte[] facingOffsetY = {
            -3, 14, 30, 30, 14, -3
    };

    /**
     * Has 24 entries, two more than objectOffsetX and objectOffsetY, which have 22 each. Code that
     * reads both arrays with one index can safely use only 0 to 21.
     */
    private static byte[] objectFrames = {
            1, 0, 10, 0, 4, 2, 12, 3, 11, 7, 8, 6,
            13, 5, 9, 1, 4, 0, 2, 3, 10, 44, 22, 23
    };
    /**
     * Every value here and in objectOffsetY must fit Java's byte range of -128 to 127. A larger
     * literal will not compile into a byte[] without a cast.
     */
    private static byte[] objectOffsetX = {
            3, -2, -3, 0, 14, 0, 0, 15, 1, 15, -3,
            15, -3, 15, 14, 14, 14, 14, 14, 14, 14, 14
    };
    private static byte[] objectOffsetY = {
            -25, 2, -17, 0, 15, 0, -10, -6, 7, -6, -6,
            15, 15, -6, 15, -12, -12, -12, -12, -12, -12, -12
    };
    private static byte[] shadowOffsetX = {
            18, 30, 18, -3, -19, -2
    };
    private static byte[] shadowOffsetY = {
            -14, 10, 28, 27, 10, -15
    };
    private static int[]  shadowTransforms = {
            3, 2, 2, 0, 0, 1
    };
    private static byte[] shadowFrames = {
            14, 15, 14, 14, 15, 14
    };
    private static byte[] tileFrames = {
            0, 2, 1, 0, 4, 5, 0, 0, 0, 0, 3, 3
    };

    /**
     * Twelve values in four groups of three, followed by two zeros, for 14 entries in all.
     */
    public static final int[] unitPrices = {
             35,  40,  45,
             20,  30,  20,
             30,  25,  35,
             30,  40,  30,
              0,   0
    };

    /**
     * Holds 84 flags. Its length is fixed by this literal, so any index must stay below 84.
     */
    public static final boolean[] typeAvailable = {
            false, false, false, true, false, true, false, true, false, true, false, false, true,
            false, true, false, false, true, false, true, false, true, false, true, false, true, true, false, true,
            true, false, true, false, true, true, true, false, true, false, true, true, false, true, true, true,
            true, true, true, true, true, false, true, false, true, true, false, true, true, true, true, true, true,
            true, true, true, true, false, true, true, false, true, true, true, true, true, true, true, true, true,
            true, true, true, true, false
    };

    /**
     * Six rows of 14 bytes each. The rows differ only at columns 4, 6, 8 and 10, and row r holds
     * 4+r, 11+r, 18+r and 25+r there. Row 2, for example, holds 6, 13, 20 and 27. The other
     * columns are the same in every row.
     */
    private static byte[] unitNameIds = {
            0, 1, 2, 3, 4, 10, 11, 17, 18, 24, 25, 31, 32, 0,
            0, 1, 2, 3, 5, 10, 12, 17, 19, 24, 26, 31, 32, 0,
            0, 1, 2, 3, 6, 10, 13, 17, 20, 24, 27, 31, 32, 0,
            0, 1, 2, 3, 7, 10, 14, 17, 21, 24, 28, 31, 32, 0,
            0, 1, 2, 3, 8, 10, 15, 17, 22, 24, 29, 31, 32, 0,
            0, 1, 2, 3, 9, 10, 16, 17, 23, 24, 30, 31, 32, 0
    };
    /**
     * A 5x5 grid stored flat. Row k is 5k+9 followed by 5k+5 up to 5k+8, so row 1 is 14, 10, 11,
     * 12, 13. Each value from 5 to 29 appears exactly once.
     */
    public static final byte[] partLevelCodes = {
            9,  5,  6,  7,  8,
           14,  10, 11, 12, 13,
           19,  15, 16, 17, 18,
           24,  20, 21, 22, 23,
           29,  25, 26, 27, 28
    };
    /**
     * Holds 41 entries, and battleLevelCodes[i] == i for every i from 0 to 40. Its last value, 40, is also the
     * first value of stageLevelCodes.
     */
    public static final byte[] battleLevelCodes = {
            0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12,
            13, 14, 15, 16, 17, 18, 19, 20, 21, 22,
            23, 24, 25, 26, 27, 28, 29, 30, 31, 32,
            33, 34, 35, 36, 37, 38, 39, 40
    };
    /**
     * Eleven strictly ascending values. Keep that order if code searches the array or stops early
     * on it.
     */
    public static final byte[] versusLevelCodes = {
            3, 5, 7, 8, 10, 11, 20, 23, 26, 28, 29
    };
    public static final byte[] stageLevelCodes = {
            40, 41, 42, 43, 44
    };

    private static byte[] factionThemes = {
            0, 0, 1, 1, 2, 2
    };
    /**
     * Eight rows of four that count from 1 to 32 in order, so row r, column c holds 4r + c + 1.
     * Row 2, column 3, for example, holds 12.
     */
    private static byte[][] leaderBonuses = {
            {1,  2,  3,  4},
            {5,  6,  7,  8},
            {9,  10, 11, 12},
            {13, 14, 15, 16},
            {17, 18, 19, 20},
            {21, 22, 23, 24},
            {25, 26, 27, 28},
            {29, 30, 31, 32}
    };
    /**
     * Six rows of four. Every entry is 2 except row 4, which is all 3.
     */
    public static final byte[][] leaderRanges = {
            {2, 2, 2, 2},
            {2, 2, 2, 2},
            {2, 2, 2, 2},
            {2, 2, 2, 2},
            {3, 3, 3, 3},
            {2, 2, 2, 2}
    };
    private static byte[] factionSheets = {
            18, 18, 20, 20, 19, 19
    };
    private static byte[] factionPalettes = {
            0, 1, 0, 1, 0, 1, 2
    };
    /**
     * A permutation of 0 to 6, with each value used once. It has seven entries, the same as
     * factionPalettes.
     */
    private static byte[] sharedSheetPalettes = {
            0, 1, 4, 5, 2, 3, 6
    };

    /**
     * angleStepA and angleStepB have second halves that exactly negate their first halves. For A,
     * 18, 36, 18 becomes -18, -36, -18. In directionStepX, 4 pairs with -5, so that table is not an
     * exact negation.
     */
    public static final byte[] angleStepA = {
            18, 36, 18, -18, -36, -18
    };
    public static final byte[] angleStepB = {
            -32, 0, 32, 32, 0, -32
    };
    public static final byte[] directionStepX = {
            4, 9, 4, -5, -9, -5
    };
    public static final byte[] directionStepY = {
            -8, 0, 8, 8, 0, -8
    };

    /**
     * The three-entry tables hoverOffsetX, hoverOffsetY and hoverFrames line up by index and all
     * start with 0.
     */
    private static byte[] hoverOffsetX = {
            0, 7, 13
    };
    private static byte[] hoverOffsetY = {
            0, 6, 13
    };
    private static byte[] hoverFrames = {
            0, 8, 9
    };

    /**
     * regionIconX, regionIconY, regionIconFrames, labelX and labelY each have six entries. regionIconFrames uses each
     * value from 0 to 5 once.
     */
    private static int[] regionIconX = {
            53, 104, 41, 103, 1, 150
    };
    private static int[] regionIconY = {
            117, 154, 49, 75, 150, 154
    };
    private static int[] regionIconFrames = {
            4, 2, 3, 0, 5, 1
    };

    /**
     * Paired by index with partY and disabled. All three must keep 30 entries each.
     */
    public static final short[] partX = {
            78,  92,  62,  64,  95, 122, 112,
            133, 134, 146, 79,  58, 75,  77,
            47,  149, 123, 128, 172, 181, 27,
            52,  17,  3,   23,  203, 218, 177,
            160, 204
    };
    public static final short[] partY = {
            140, 118, 126, 159, 156, 180, 161,
            166, 195, 214, 90,  95, 69,  50,
            70,  142, 132, 106, 110, 135, 176,
            175, 192, 169, 152, 197, 219, 206,
            170, 162
    };

    /**
     * The true entries sit at indexes 0, 5, 10, 15, 20 and 25, which is every fifth one. The array
     * is public and not final, so other code can flip entries at run time.
     */
    public static boolean[] disabled = {
            true, false, false, false, false, true,  false, false,
            false, false, true,  false, false, false, false, true,
            false, false, false, false, true,  false, false, false,
            false, true,  false, false, false, false
    };

    private static int[] labelX = {
            72, 116, 92, 162, 21, 197
    };
    private static int[] labelY = {
            156, 196, 90, 142, 192, 213
    };
    /**
     * The steps between entries are 33, 33 and 34, so the last value lands on 100 rather than 99.
     */
    private static int[] volumeLevels = {
            0, 33, 66, 100
    };
    public static final int[] panelColors = {
            3884167,  10457679, 7772796, 5545559, 10621712, 6267408
    };
    private static int[] borderColors = {
            2764633, 4602396, 4347203, 2516520, 16584457, 7405064
    };

    /**
     * All 20 slots are null until something assigns them.
     */
    static String[] keyNames = new String[20];

    /**
     * The length 519 must equal the highest index set in the static block plus one, which is 518 +
     * 1. Adding an assignment past index 518 throws ArrayIndexOutOfBoundsException during class
     * initialization.
     */
    private static byte[] dataBytes = new byte[519];

    /**
     * Starts at 0 each time the class is initialized.
     */
    private static int loadStage = 0;
    // Fields that nothing reads, kept under the classes they stand for
    public GameState level;
    public GameScreen tileMap;
    public Overlay effect;
    public PlayerState camera;
    public BoxState scoreCounter;
    public BoxState timeCounter;
    public Cache dialog;
    public LevelData[] actors;
    public LevelData playerActor;
    public LevelData targetActor;
    public GameState logic;
    public GameState gameData;
    public GameState controller;
    public Menu firstPanel;
    public Menu secondPanel;
    public Button button;
    public Overlay stage;
    public PlayerState board;
    private static byte[] textData;
    private static byte[] stringLengths;
    private static int[] stringOffsets;
    private static byte[] langData;
    private static Hashtable imageCache;
    private static long seedB = 3170756L;
    private static long integrityCheckA = 162494330L;
    private static int checkA = 3170756;
    static long seedE = 2080603819L;
    static int integrityCheckB = 183730398;
    private static int integrityCheck = -1312988850;
    static long seedH = -1480140048L;
    private static int expectedKey = -108681091;
    static int integrityKey = 333655046;
    private static long checkValue = 3172254L;
    private static int checkB = -136150828;
    private static long integrityCheckC = 19526L;
    static long integrityCheckD = -285784458L;

	public Image[] images;
	public byte[] flags;
	public boolean running;
	public boolean active;
	public int keys;
	public int width;
	public int screenCenterX;
	public int screenCenterY;
	public int pausedTrack;
	public Random random;
	public GameScreen gameScreen;
	private String[] imagePaths;
	private String[] musicPaths;
	private boolean menuArtLoaded;
	public boolean versusMode;
	public int frameCount;
	public int bonus;
	public boolean pausing;
	public int currentState;
	public int selectedIndex;
	public int listOffset;
	public int pendingIndex;
	public Menu currentMenu;
	public Button iconSheet;
	Button mapSheet;
	public PlayerState campaign;
	Image background;
	private int playerRangeLevel;
	public int[] counters;
	/**
	 * Byte elements hold only -128..127. A larger value is silently wrapped when cast in, so
	 * counts or codes stored here must stay in that range.
	 */
	public byte[] castleOwners;
	public byte[] data;
	public boolean[] marks;
	public boolean loaded;
	public int animTick;
	public int leftIcon;
	public int rightIcon;
	public int highlightIndex;
	public int menuX;
	public int menuY;
	private Font smallFont;
	public int colorScheme;
	public boolean[] unlocked;
	public int progress;
	public boolean active3;
	public int previousIndex;
	public int stepCount;
	static long checkOffset;
    public boolean primaryFlag;
    public boolean secondaryFlag;
    public int counter;
    public int unitTypeCount;
    public int pushes;
    public int difficulty;
    public int cellObjectsLength;
    private Button objectSheet;
    private Button playerUnitSheet;
    private Button enemyUnitSheet;
    private Button overlaySheet;
    private Button playerSharedSheet;
    private Button enemySharedSheet;
    private boolean[] highlight;
    public byte[] playerMoves;
    public int selectedUnit;
    public int mapWidth;
    public int mapHeight;
    public int selectedRange;
    public int selectedMoveClass;
    public int selectedType;
    private int selectedOffset;
    /**
     * Short elements hold only -32768..32767. A larger int is truncated to its low 16 bits on a
     * cast, with no error raised.
     */
    public short[] playerUnits;
    public short[] enemyUnits;
    public int playerUnitCount;
    public int enemyUnitCount;
    public short[] cellCodes;
    private short[] cellObjects;
    private byte[] cellFrames;
    private int selectedMoves;
    public int hover;
    public int centerX;
    public int centerY;
    public short[] playerDrawOrder;
    public short[] enemyDrawOrder;
    public int damageTimer;
    private int damageX;
    public int damageY;
    public BoxState playerAnimation;
    public BoxState enemyAnimation;
    private String damageText;
    public Cache battleMap;
    public LevelData[] factions;
    public LevelData playerUnitTypes;
    public LevelData enemyUnitTypes;
    public boolean hoverDirty;
    public boolean boardDirty;
    public boolean[] targetDirections;
    public int mode;
    public int aimDirection;
    public int actionType;
    public int playerHeadquartersCountdown;
    public int enemyHeadquartersCountdown;
    public Font font;
    private Button terrainSheet;
    public byte[] waypoints;
    public short[] actionQueue;
    /**
     * A short, so the count can never exceed 32767 without wrapping negative.
     */
    public short waypointCount;
    private int originCol;
    private int originRow;
    private int viewOffsetX;
    private int viewOffsetY;
    private int clipLeft;
    private int clipTop;
    private int clipBottom;
    private int clipRight;
    public int cursorCol;
    public int cursorRow;
    public int queueLength;
    private int cursorUnitFacing;
    private int selectionStartCell;
    public boolean viewDirty;
    public boolean flags2;
    public int currentTrack;
    public GameState musicListener;
    public int scrollY;
    public int scrollOffsetX;
    public int scrollY2;
    public int keyDown;
    public int turnNumber;
    public boolean[] keysDown;
    public boolean[] keysPressed;
    public int savedState;
    public int savedMode;
    public String message;
    private String introText;
    public int selectedRegion;
    public int attackedPart;
    public int eventType;
    public int eventFaction;
    public int battleResult;
    public int attackPower;
    public int pausedState;
    public int pausedMenuId;
    public boolean inCampaign;
    public boolean resultShown;
    public boolean finished;
    public Menu mainMenu;
    public Menu actionMenu;
    public Menu quickMenu;
    private Menu savedMenu;
    public Menu pausedMenu;
    private Button hexSheet;
    public Overlay computerAction;
    public byte[] enemyMoves;
    public int[] depotTable;
    public int depotCount;
    public byte[] grid;
    public byte[] playerMarks;
    public byte[] enemyMarks;
    public short[] pathX;
    public short[] pathY;
    public boolean hasStarted;
    public boolean playerTurn;
    public boolean blockedFlag;
    public boolean rangedStrike;
    public boolean dead;
    public int currentMenuId;
    public int playerHeadquartersX;
    public int playerHeadquartersY;
    public int enemyHeadquartersX;
    public int enemyHeadquartersY;
    private int savedRightIcon;
    private int savedLeftIcon;
    public int pausedLeftIcon;
    public int pausedRightIcon;
    public int portraitIndex;
    public byte[][] moveCosts;
    public int pauseMenuWidth;
    public int pauseMenuHeight;
    public int fontSize;
    public int infoY;
    public int bannerTicks;
    public int cursorCell;
    public short[] distances;
    public byte[] stepDirections;

  public int spriteRow;

  public int uCol;

  public int wRow;

  public int wCol;

  public int extraValue;

  public static int sharedValue;

  private int[] scratchValues;

  public int versusPlayer;

  public int menuIndex;

  public int campaignLevelCode;

  public int introIndex;

  public int opponentKind;

  public boolean progressLoaded;

  public Image menuBackground;

  public int strikeTarget;

  public int playerFaction;

  public int enemyFaction;

  private int playerBonusLevel;

  private int enemyBonusLevel;

  public int enemyRangeLevel;

  public int activeTile;

  public boolean[] engagedPairs;

  private int playerFlag;

  private int enemyFlag;

  public int highScore;

  public int curState;

  public int dirIndex;

  public int playerPreviousFacing;

  public int enemyPreviousFacing;

  public int stepFrame;

  public int pathLength;

  public int oppositeDir;

  public boolean fromSave;

  public boolean isMenuOpen;

  public boolean hasSavedBattle;

  public int lastSelect;

  public int computerUnit;
  // What the acting unit does: 0 nothing, 1 walks its path, 2 strikes
  private int acting;
  // The campaign's month when its battle began
  private int clockAtBattle;

  public int levelCode;

  public byte[] cellTypes;
	public boolean enabled;
	public int state;
	public int originX;
	public int originY;
	public byte[] playerPenalties;
	public byte[] enemyPenalties;
	private Player musicPlayer;
    public String infoText;
    public String infoText2;
    public int jumpPower;
    public int ammo;
    public boolean isInvincible;
    public boolean hasVolumeControl;

    public boolean hasSoundEffects;
	public int bet;
	public int bonusPoints;
	public boolean hasExtra;
	public int chosenFaction;
	public int shownMoves;
	public int holdTurnsLeft;
	public byte attackTable[];
	public byte defenseTable[];

    public int selectedColor;
    public int highlightColor;
    public int fontColor;  // 字体颜色

    public int loopCount;

    public int playCount;

    private int rowLimitPx;

    private int visibleColumns;

    public int cursorPx;

    public int cursorPy;

    private int visibleRows;

    public int dirX;

    public int dirY;

    private int colLimitPx;

    public int retryDelay;

    public int retryTrack;

    private int maxOriginCol;

    private int waveCapacity;

    private int tileCount;

    private int maxOriginRow;
    /**
     * Static, so every canvas shares one MIDlet reference.
     */
    private static MIDlet midlet;
    private Image logoImage;
    public String subMessage;

    private int paintStep = 0;
    private byte headerTag = 2;
    /**
     * The reference is final, but the 256 bytes can be rewritten. Any index used into it must stay
     * within 0..255 or the access throws ArrayIndexOutOfBoundsException.
     */
    private final byte[] decodeBuffer = new byte[256];
    private int bufferPos;
    private int bufferLimit;
    private int digestA;
    private int digestB;
    private int digestC;
    private int chunkSize;
    private int chunkCount;
    private long byteCount;
    private int blockIndex;
    private byte[] blockBuffer;
    private int[] blockOffsets;

    private int errorCode;
    private long durationMs;
    private int cellIndex[];

    /**
     * Hashtable methods are synchronized, so single calls are consistent across threads. A
     * sequence of calls, such as a lookup followed by a put, is not atomic. A null key or value
     * makes put throw NullPointerException.
     */
    private static Hashtable glyphIndex;

    private static byte[] glyphWidths;
    private static byte[] glyphData;
    private static int[] glyphOffsets2;

    static {
        // Static initializers run in source order, so dataBytes above already exists as an
        // all-zero array of 519 bytes when this block runs. The block then overwrites every slot
        // from 0 to 518 before any other code can read the array.
        dataBytes[0]   = 2;
        dataBytes[1]   = -50;
        dataBytes[2]   = 89;
        dataBytes[3]   = 91;
        dataBytes[4]   = 103;
        dataBytes[5]   = -62;
        dataBytes[6]   = 36;
        dataBytes[7]   = -96;
        dataBytes[8]   = 108;
        dataBytes[9]   = 100;
        dataBytes[10]  = 102;
        dataBytes[11]  = -90;
        dataBytes[12]  = 72;
        dataBytes[13]  = -100;
        dataBytes[14]  = -49;
        dataBytes[15]  = -47;
        dataBytes[16]  = -65;
        dataBytes[17]  = -37;
        dataBytes[18]  = -101;
        dataBytes[19]  = 116;
        dataBytes[20]  = 91;
        dataBytes[21]  = -56;
        dataBytes[22]  = 110;
        dataBytes[23]  = -120;
        dataBytes[24]  = -78;
        dataBytes[25]  = -95;
        dataBytes[26]  = 93;
        dataBytes[27]  = 88;
        dataBytes[28]  = -46;
        dataBytes[29]  = -9;
        dataBytes[30]  = 114;
        dataBytes[31]  = 66;
        dataBytes[32]  = -31;
        dataBytes[33]  = -7;
        dataBytes[34]  = 30;
        dataBytes[35]  = -89;
        dataBytes[36]  = 20;
        dataBytes[37]  = -58;
        dataBytes[38]  = 112;
        dataBytes[39]  = -119;
        dataBytes[40]  = -99;
        dataBytes[41]  = -6;
        dataBytes[42]  = 123;
        dataBytes[43]  = -21;
        dataBytes[44]  = 70;
        dataBytes[45]  = -113;
        dataBytes[46]  = 51;
        dataBytes[47]  = -54;
        dataBytes[48]  = -50;
        dataBytes[49]  = -104;
        dataBytes[50]  = -127;
        dataBytes[51]  = -69;
        dataBytes[52]  = -40;
        dataBytes[53]  = 93;
        dataBytes[54]  = 126;
        dataBytes[55]  = -40;
        dataBytes[56]  = -6;
        dataBytes[57]  = 85;
        dataBytes[58]  = 124;
        dataBytes[59]  = -38;
        dataBytes[60]  = 80;
        dataBytes[61]  = 109;
        dataBytes[62]  = -106;
        dataBytes[63]  = -38;
        dataBytes[64]  = 64;
        dataBytes[65]  = 116;
        dataBytes[66]  = -15;
        dataBytes[67]  = -8;
        dataBytes[68]  = -73;
        dataBytes[69]  = 29;
        dataBytes[70]  = -104;
        dataBytes[71]  = 79;
        dataBytes[72]  = -62;
        dataBytes[73]  = 33;
        dataBytes[74]  = -49;
        dataBytes[75]  = 54;
        dataBytes[76]  = 85;
        dataBytes[77]  = 25;
        dataBytes[78]  = 117;
        dataBytes[79]  = -44;
        dataBytes[80]  = 91;
        dataBytes[81]  = 50;
        dataBytes[82]  = 85;
        dataBytes[83]  = 41;
        dataBytes[84]  = 82;
        dataBytes[85]  = 105;
        dataBytes[86]  = 9;
        dataBytes[87]  = 117;
        dataBytes[88]  = 62;
        dataBytes[89]  = -6;
        dataBytes[90]  = -86;
        dataBytes[91]  = 43;
        dataBytes[92]  = 51;
        dataBytes[93]  = -102;
        dataBytes[94]  = 30;
        dataBytes[95]  = -102;
        dataBytes[96]  = 71;
        dataBytes[97]  = 64;
        dataBytes[98]  = 59;
        dataBytes[99]  = -118;
        dataBytes[100] = 91;
        dataBytes[101] = -62;
        dataBytes[102] = -66;
        dataBytes[103] = -29;
        dataBytes[104] = 88;
        dataBytes[105] = 119;
        dataBytes[106] = 127;
        dataBytes[107] = -95;
        dataBytes[108] = -125;
        dataBytes[109] = 69;
        dataBytes[110] = -37;
        dataBytes[111] = -5;
        dataBytes[112] = 125;
        dataBytes[113] = 115;
        dataBytes[114] = -120;
        dataBytes[115] = 92;
        dataBytes[116] = 3;
        dataBytes[117] = 103;
        dataBytes[118] = 27;
        dataBytes[119] = -112;
        dataBytes[120] = 76;
        dataBytes[121] = 2;
        dataBytes[122] = 53;
        dataBytes[123] = 74;
        dataBytes[124] = -58;
        dataBytes[125] = 72;
        dataBytes[126] = 17;
        dataBytes[127] = 25;
        dataBytes[128] = -116;
        dataBytes[129] = -125;
        dataBytes[130] = -36;
        dataBytes[131] = -106;
        dataBytes[132] = 20;
        dataBytes[133] = 2;
        dataBytes[134] = 1;
        dataBytes[135] = -51;
        dataBytes[136] = -115;
        dataBytes[137] = -64;
        dataBytes[138] = -1;
        dataBytes[139] = 69;
        dataBytes[140] = -69;
        dataBytes[141] = 18;
        dataBytes[142] = 1;
        dataBytes[143] = -33;
        dataBytes[144] = -53;
        dataBytes[145] = -97;
        dataBytes[146] = -28;
        dataBytes[147] = 126;
        dataBytes[148] = 70;
        dataBytes[149] = -108;
        dataBytes[150] = 113;
        dataBytes[151] = 40;
        dataBytes[152] = -51;
        dataBytes[153] = -28;
        dataBytes[154] = 30;
        dataBytes[155] = -100;
        dataBytes[156] = -111;
        dataBytes[157] = 71;
        dataBytes[158] = -61;
        dataBytes[159] = 2;
        dataBytes[160] = -49;
        dataBytes[161] = 30;
        dataBytes[162] = 25;
        dataBytes[163] = -56;
        dataBytes[164] = -18;
        dataBytes[165] = 124;
        dataBytes[166] = 103;
        dataBytes[167] = -4;
        dataBytes[168] = 57;
        dataBytes[169] = -3;
        dataBytes[170] = 11;
        dataBytes[171] = 121;
        dataBytes[172] = 54;
        dataBytes[173] = 46;
        dataBytes[174] = -42;
        dataBytes[175] = 25;
        dataBytes[176] = -10;
        dataBytes[177] = 15;
        dataBytes[178] = -65;
        dataBytes[179] = -16;
        dataBytes[180] = -84;
        dataBytes[181] = 58;
        dataBytes[182] = -97;
        dataBytes[183] = 86;
        dataBytes[184] = 59;
        dataBytes[185] = 110;
        dataBytes[186] = 78;
        dataBytes[187] = 15;
        dataBytes[188] = 3;
        dataBytes[189] = -22;
        dataBytes[190] = 1;
        dataBytes[191] = -30;
        dataBytes[192] = -118;
        dataBytes[193] = 29;
        dataBytes[194] = -98;
        dataBytes[195] = -101;
        dataBytes[196] = -77;
        dataBytes[197] = 76;
        dataBytes[198] = -54;
        dataBytes[199] = -97;
        dataBytes[200] = -121;
        dataBytes[201] = 41;
        dataBytes[202] = 42;
        dataBytes[203] = -40;
        dataBytes[204] = -100;
        dataBytes[205] = 55;
        dataBytes[206] = 101;
        dataBytes[207] = -80;
        dataBytes[208] = 60;
        dataBytes[209] = -41;
        dataBytes[210] = -89;
        dataBytes[211] = 83;
        dataBytes[212] = 93;
        dataBytes[213] = 114;
        dataBytes[214] = 6;
        dataBytes[215] = 105;
        dataBytes[216] = -80;
        dataBytes[217] = -23;
        dataBytes[218] = 62;
        dataBytes[219] = 113;
        dataBytes[220] = -67;
        dataBytes[221] = 35;
        dataBytes[222] = -5;
        dataBytes[223] = -81;
        dataBytes[224] = 57;
        dataBytes[225] = -14;
        dataBytes[226] = 52;
        dataBytes[227] = -90;
        dataBytes[228] = -35;
        dataBytes[229] = -34;
        dataBytes[230] = 123;
        dataBytes[231] = -100;
        dataBytes[232] = 4;
        dataBytes[233] = -58;
        dataBytes[234] = 82;
        dataBytes[235] = 24;
        dataBytes[236] = -48;
        dataBytes[237] = -11;
        dataBytes[238] = -122;
        dataBytes[239] = 34;
        dataBytes[240] = 58;
        dataBytes[241] = -100;
        dataBytes[242] = -60;
        dataBytes[243] = -71;
        dataBytes[244] = -35;
        dataBytes[245] = -122;
        dataBytes[246] = -28;
        dataBytes[247] = 51;
        dataBytes[248] = 42;
        dataBytes[249] = 18;
        dataBytes[250] = -84;
        dataBytes[251] = -93;
        dataBytes[252] = -35;
        dataBytes[253] = -73;
        dataBytes[254] = -31;
        dataBytes[255] = -114;
        dataBytes[256] = -101;
        dataBytes[257] = 50;
        dataBytes[258] = -10;
        dataBytes[259] = -59;
        dataBytes[260] = 29;
        dataBytes[261] = -116;
        dataBytes[262] = 83;
        dataBytes[263] = 106;
        dataBytes[264] = 55;
        dataBytes[265] = -54;
        dataBytes[266] = -16;
        dataBytes[267] = 49;
        dataBytes[268] = 46;
        dataBytes[269] = 5;
        dataBytes[270] = 58;
        dataBytes[271] = -69;
        dataBytes[272] = -35;
        dataBytes[273] = 126;
        dataBytes[274] = -25;
        dataBytes[275] = 99;
        dataBytes[276] = 29;
        dataBytes[277] = 33;
        dataBytes[278] = 113;
        dataBytes[279] = -69;
        dataBytes[280] = -117;
        dataBytes[281] = -117;
        dataBytes[282] = 104;
        dataBytes[283] = 81;
        dataBytes[284] = -91;
        dataBytes[285] = -74;
        dataBytes[286] = 68;
        dataBytes[287] = -53;
        dataBytes[288] = 14;
        dataBytes[289] = 107;
        dataBytes[290] = -29;
        dataBytes[291] = -91;
        dataBytes[292] = -41;
        dataBytes[293] = -106;
        dataBytes[294] = 92;
        dataBytes[295] = -120;
        dataBytes[296] = 42;
        dataBytes[297] = 83;
        dataBytes[298] = -55;
        dataBytes[299] = -16;
        dataBytes[300] = -37;
        dataBytes[301] = 106;
        dataBytes[302] = 41;
        dataBytes[303] = -63;
        dataBytes[304] = -49;
        dataBytes[305] = 30;
        dataBytes[306] = 65;
        dataBytes[307] = -99;
        dataBytes[308] = 87;
        dataBytes[309] = 101;
        dataBytes[310] = -68;
        dataBytes[311] = -25;
        dataBytes[312] = -40;
        dataBytes[313] = -57;
        dataBytes[314] = 82;
        dataBytes[315] = -30;
        dataBytes[316] = -88;
        dataBytes[317] = 92;
        dataBytes[318] = 8;
        dataBytes[319] = -13;
        dataBytes[320] = -1;
        dataBytes[321] = 109;
        dataBytes[322] = 53;
        dataBytes[323] = -72;
        dataBytes[324] = -1;
        dataBytes[325] = 2;
        dataBytes[326] = 32;
        dataBytes[327] = 9;
        dataBytes[328] = 38;
        dataBytes[329] = 37;
        dataBytes[330] = 119;
        dataBytes[331] = 0;
        dataBytes[332] = -13;
        dataBytes[333] = 20;
        dataBytes[334] = -116;
        dataBytes[335] = 95;
        dataBytes[336] = 41;
        dataBytes[337] = -67;
        dataBytes[338] = 10;
        dataBytes[339] = -81;
        dataBytes[340] = 91;
        dataBytes[341] = 107;
        dataBytes[342] = -115;
        dataBytes[343] = -18;
        dataBytes[344] = 60;
        dataBytes[345] = -125;
        dataBytes[346] = 77;
        dataBytes[347] = 0;
        dataBytes[348] = 29;
        dataBytes[349] = 53;
        dataBytes[350] = 51;
        dataBytes[351] = 105;
        dataBytes[352] = -21;
        dataBytes[353] = -85;
        dataBytes[354] = 62;
        dataBytes[355] = -78;
        dataBytes[356] = 48;
        dataBytes[357] = -7;
        dataBytes[358] = -52;
        dataBytes[359] = -57;
        dataBytes[360] = -12;
        dataBytes[361] = -55;
        dataBytes[362] = 48;
        dataBytes[363] = 19;
        dataBytes[364] = 0;
        dataBytes[365] = 12;
        dataBytes[366] = 8;
        dataBytes[367] = 100;
        dataBytes[368] = 34;
        dataBytes[369] = 109;
        dataBytes[370] = 34;
        dataBytes[371] = -108;
        dataBytes[372] = 21;
        dataBytes[373] = -111;
        dataBytes[374] = -67;
        dataBytes[375] = 115;
        dataBytes[376] = -113;
        dataBytes[377] = 120;
        dataBytes[378] = 19;
        dataBytes[379] = 32;
        dataBytes[380] = 32;
        dataBytes[381] = 95;
        dataBytes[382] = -19;
        dataBytes[383] = -38;
        dataBytes[384] = 86;
        dataBytes[385] = -75;
        dataBytes[386] = 84;
        dataBytes[387] = 72;
        dataBytes[388] = 120;
        dataBytes[389] = -58;
        dataBytes[390] = -41;
        dataBytes[391] = 102;
        dataBytes[392] = -54;
        dataBytes[393] = 72;
        dataBytes[394] = 53;
        dataBytes[395] = 7;
        dataBytes[396] = 88;
        dataBytes[397] = 87;
        dataBytes[398] = -86;
        dataBytes[399] = -97;
        dataBytes[400] = 22;
        dataBytes[401] = 112;
        dataBytes[402] = -69;
        dataBytes[403] = -5;
        dataBytes[404] = 44;
        dataBytes[405] = -68;
        dataBytes[406] = 25;
        dataBytes[407] = 85;
        dataBytes[408] = 11;
        dataBytes[409] = -41;
        dataBytes[410] = 83;
        dataBytes[411] = -95;
        dataBytes[412] = 67;
        dataBytes[413] = 124;
        dataBytes[414] = 115;
        dataBytes[415] = -122;
        dataBytes[416] = -95;
        dataBytes[417] = 12;
        dataBytes[418] = 75;
        dataBytes[419] = 112;
        dataBytes[420] = 57;
        dataBytes[421] = 117;
        dataBytes[422] = 106;
        dataBytes[423] = 69;
        dataBytes[424] = 18;
        dataBytes[425] = 123;
        dataBytes[426] = -18;
        dataBytes[427] = -114;
        dataBytes[428] = -107;
        dataBytes[429] = 97;
        dataBytes[430] = -50;
        dataBytes[431] = -14;
        dataBytes[432] = -95;
        dataBytes[433] = -113;
        dataBytes[434] = -61;
        dataBytes[435] = 18;
        dataBytes[436] = -71;
        dataBytes[437] = -13;
        dataBytes[438] = -26;
        dataBytes[439] = -39;
        dataBytes[440] = 0;
        dataBytes[441] = 36;
        dataBytes[442] = 11;
        dataBytes[443] = -57;
        dataBytes[444] = -95;
        dataBytes[445] = -114;
        dataBytes[446] = -9;
        dataBytes[447] = 10;
        dataBytes[448] = 52;
        dataBytes[449] = 67;
        dataBytes[450] = -64;
        dataBytes[451] = -109;
        dataBytes[452] = -31;
        dataBytes[453] = 46;
        dataBytes[454] = 101;
        dataBytes[455] = 120;
        dataBytes[456] = -84;
        dataBytes[457] = 38;
        dataBytes[458] = 73;
        dataBytes[459] = -119;
        dataBytes[460] = 78;
        dataBytes[461] = -45;
        dataBytes[462] = 29;
        dataBytes[463] = 103;
        dataBytes[464] = -51;
        dataBytes[465] = -76;
        dataBytes[466] = -81;
        dataBytes[467] = 95;
        dataBytes[468] = 27;
        dataBytes[469] = 40;
        dataBytes[470] = -59;
        dataBytes[471] = -29;
        dataBytes[472] = -74;
        dataBytes[473] = -51;
        dataBytes[474] = 50;
        dataBytes[475] = 7;
        dataBytes[476] = 53;
        dataBytes[477] = 1;
        dataBytes[478] = 46;
        dataBytes[479] = 44;
        dataBytes[480] = -119;
        dataBytes[481] = 28;
        dataBytes[482] = 21;
        dataBytes[483] = -16;
        dataBytes[484] = -75;
        dataBytes[485] = -106;
        dataBytes[486] = -32;
        dataBytes[487] = -44;
        dataBytes[488] = 62;
        dataBytes[489] = -73;
        dataBytes[490] = 31;
        dataBytes[491] = 112;
        dataBytes[492] = 71;
        dataBytes[493] = 23;
        dataBytes[494] = -54;
        dataBytes[495] = -82;
        dataBytes[496] = -111;
        dataBytes[497] = -57;
        dataBytes[498] = 109;
        dataBytes[499] = 67;
        dataBytes[500] = 99;
        dataBytes[501] = 18;
        dataBytes[502] = 97;
        dataBytes[503] = -26;
        dataBytes[504] = -125;
        dataBytes[505] = 66;
        dataBytes[506] = -22;
        dataBytes[507] = 42;
        dataBytes[508] = 108;
        dataBytes[509] = 43;
        dataBytes[510] = -66;
        dataBytes[511] = -62;
        dataBytes[512] = 66;
        dataBytes[513] = 42;
        dataBytes[514] = 123;
        dataBytes[515] = 21;
        dataBytes[516] = -52;
        dataBytes[517] = -105;
        dataBytes[518] = 117;
    }

	public GameCanvas(GameScreen gameScreen) {
		flags = new byte[]{0, 0, 0, 0};
		pausedTrack = -1;
		random = new Random();
		byte[] smallWidths = {3, 1, 3, 6, 5, 9, 5, 1, 2, 2, 3, 5, 1, 2, 1, 3, 5, 3, 5, 5, 5, 5, 5, 5, 5, 5, 1, 1, 5, 5, 5, 5, 9,
				7, 5, 5, 5, 5, 4, 6, 5, 1, 4, 5, 4, 7, 5, 6, 5, 6, 5, 5, 5, 5, 7, 9, 5, 5, 4, 2, 3, 2, 4, 6, 1, 5, 5, 5,
				5, 5, 2, 5, 5, 1, 2, 4, 1, 7, 5, 5, 5, 5, 3, 5, 2, 5, 6, 9, 5, 5, 4, 4, 1, 4, 5, 6};
		byte[] largeWidths = {5, 8, 4, 9, 5, 8, 4, 5, 1, 7, 3, 5, 7, 7, 7, 7, 7, 7, 9, 5, 5, 5, 5, 5, 2, 2, 3, 3, 6, 5, 6, 6, 6,
				6, 6, 5, 5, 5, 5, 5, 6, 5, 5, 5, 5, 5, 5, 9, 5, 5, 5, 5, 5, 2, 2, 3, 3, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5,
				5, 5};
		imagePaths = new String[]{"/gdata", "/hex0.spr", "/hex1.spr", "/hex2.spr", "/logo0.png", "/logo1.png", "/logo2.png",
				"/logo3.png", "/lose.png", "/map.png", "/map.spr", "/menubg.png", "/menuUtils.spr", "/obj0.spr",
				"/obj1.spr", "/obj2.spr", "/overlay.spr", "/sFont.png", "/u00.spr", "/u01.spr", "/u02.spr", "/u03.spr",
				"/win1.png", "/win2.png", "/xFont.png"};
		musicPaths = new String[]{"/lose.mid", "/menu.mid", "/win.mid"};
		frameCount = 0;
		listOffset = 0;
		counters = new int[4];
		castleOwners = new byte[20];
		data = null;
		marks = null;
		loaded = false;
		// Only the first of the eleven entries starts unlocked.
		unlocked = new boolean[]{true, false, false, false, false, false, false, false, false, false, false};
		progress = 0;
		active3 = false;
		previousIndex = -1;
		stepCount = 0;
		pausing = true;
		this.gameScreen = gameScreen;
		smallFont = Font.getFont(0, 0, 8);
		animTick = 0;
		menuArtLoaded = false;
		versusMode = false;
		active = false;
		currentState = 106;
		pendingIndex = -1;
		pausing = false;
		colorScheme = 0;
		selectedIndex = -1;
		keysDown = new boolean[keyCount];
		keysPressed = new boolean[keyCount];
	}

	final void drawLoadingScreen(Graphics c) {
		fillBackground(panelColors[colorScheme], c);
		// Message 12 is used only when the game is over and texts are available.
		if (versusMode && this.gameScreen.hasTexts) {
			String text = Strings.texts[12];
			drawString(c, text, screenCenterX - (stringWidth(text) >> 1), screenCenterY);
		} else {
			String text = "...";
			c.setFont(smallFont);
			c.setColor(0xffffff);
			c.drawString(text, screenCenterX - (smallFont.stringWidth(text) >> 1), screenCenterY, 20);
		}
	}

	final void drawSoftKeyIcons(Graphics c, int leftIcon, int rightIcon) {
		// A negative index skips that side. Left icons sit at x 5 and right icons end 5 pixels
		// from the edge, both 2 pixels above the bottom.
		if (leftIcon >= 0) {
			int y = height2 - iconSheet.frameHeight(leftIcon) - 2;
			iconSheet.drawFrame(c, 6 - 1, y, leftIcon);
		}
		if (rightIcon >= 0) {
			int y = height2 - iconSheet.frameHeight(rightIcon) - 2;
			iconSheet.drawFrame(c,
				width - 5 - iconSheet.frameWidth(rightIcon),
				y, rightIcon);
		}
	}

	final void drawWorldMap(Graphics c) {
		fillBackground(0, c);
		c.drawImage(background, 0, 0, 20);
		
		for (int i = 0; i < 6; i++) {
			if (campaign.enemyFaction != i)
				mapSheet.drawFrame(c, regionIconX[i], regionIconY[i], regionIconFrames[i]);
		}
		final byte playerFrame = flagFrames[campaign.faction];
		// Each slot owns five consecutive box entries starting at i * 5. The selected slot draws
		// all five, using the current slot's frame for parts whose flag is set.
		for (int i = 0, firstPart; i < 6; i++) {
			firstPart = i * 5;
			if (!disabled[firstPart] && campaign.enemyFaction != i) {
				if (campaign.visible[i]) {
					iconSheet.drawFrame(c, partX[firstPart], partY[firstPart], flagFrames[i]);
				}
			} else if (campaign.enemyFaction == i) {
				for (int j = 0, k = firstPart; j < 5; k++) {
					final byte partFrame = (campaign.partsWon[j++]) ? playerFrame : flagFrames[campaign.enemyFaction];
					iconSheet.drawFrame(c, partX[k], partY[k], partFrame);
				}
			} else {
				final byte regionFrame = (campaign.owned[i]) ? playerFrame : flagFrames[i];
				iconSheet.drawFrame(c, partX[firstPart], partY[firstPart], regionFrame);
				// Unowned slots show their relations on frame 6. Owned ones show a percentage on frame
				// 9 if upgraded, otherwise frame 7 above 40 and frame 8 at 40 or below.
				if (!campaign.owned[i]) {
					drawLabel(c, labelX[i], labelY[i], campaign.relations[i], 6);
				} else {
					if (campaign.upgraded[i]) {
						drawLabel(c, labelX[i], labelY[i], campaign.morale[i], 9);
					} else {
						if (campaign.morale[i] > 40) {
							drawLabel(c, labelX[i], labelY[i], campaign.morale[i], 7);
						} else {
							drawLabel(c, labelX[i], labelY[i], campaign.morale[i], 8);
						}
					}
				}
			}
		}
		// blinking highlight frame
		if (highlightIndex >= 0) {
			// Hidden on every fourth tick.
			if (this.animTick % 4 != 0) {
				iconSheet.drawFrame(c, partX[highlightIndex] - 2, partY[highlightIndex] - 1, 5);
			}
		}
		if (campaign.enemyFaction != -1) {
			final int cursorBox = campaign.enemyFaction * 5;
			iconSheet.drawFrame(c, partX[cursorBox] - 2, partY[cursorBox] - 8, 39);
		}
		
		Graphics g = c;
		int number, digit;
		// two-digit value; digit frames start at 12
		number = campaign.month / 10;
		iconSheet.drawFrame(g, 164, 38, 12 + number);
		number = campaign.month % 10;
		iconSheet.drawFrame(g, 171, 38, 12 + number);
		// four-digit value
		number = campaign.year;
		digit = number / 1000;
		number %= 1000;
		iconSheet.drawFrame(g, 188, 38, 12 + digit);
		digit = number / 100;
		number %= 100;
		iconSheet.drawFrame(g, 195, 38, 12 + digit);
		digit = number / 10;
		iconSheet.drawFrame(g, 202, 38, 12 + digit);
		number %= 10;
		iconSheet.drawFrame(g, 209, 38, 12 + number);
		
		// divisor of the leading digit of the score
		int placeValue;
		// Picks the place value of the leading score digit, e.g. 1234 gives 1000. Above eight
		// digits only the low nine are kept, so the leading digit stays 0 to 9.
		if ((number = campaign.gold) > 99999999)
		{
			placeValue = 100000000;
			number %= 1000000000;
		}
		else if (number > 9999999)
		{
			placeValue = 10000000;
		}
		else if (number > 999999)
		{
			placeValue = 1000000;
		}
		else if (number > 99999)
		{
			placeValue = 100000;
		}
		else if (number > 9999)
		{
			placeValue = 10000;
		}
		else if (number > 999)
		{
			placeValue = 1000;
		}
		else if (number > 99)
		{
			placeValue = 100;
		}
		else if (number > 9)
		{
			placeValue = 10;
		}
		else
		{
			placeValue = 1;
		}
		iconSheet.drawFrame(g, 7, 253, 36);
		int digitX = 30;
		// Draws one digit per place, 7 pixels apart from x 30, e.g. 1234 puts frames 13, 14, 15,
		// 16 at x 30, 37, 44, 51. The remainder is skipped at the ones place because nothing
		// follows.
		while (placeValue > 0) {
			digit = number / placeValue;
			iconSheet.drawFrame(g, digitX, 262, 12 + digit);
			digitX += 6 + 1;
			if (placeValue != 1) {
				number %= placeValue;
			}
			placeValue /= 10;
		}
		
		// Item icons are left out while currentState is 56, 50 or 97.
		if (currentState != 56 && currentState != 50 && currentState != 97)
		{
			drawSoftKeyIcons(c, 37, 38);
		}
	}

	private void drawLabel(Graphics c, int x, int y, int percent, int iconFrame) {
		// draw nothing unless the check value matches
		if (integrityCheckA != hashString(keyNames[5]) - checkOffset) {
			return;
		}
		// icon centered in a 25 pixel wide box
		int iconX = x + (25 - iconSheet.frameWidth(iconFrame) >> 1);
		iconSheet.drawFrame(c, iconX, y, iconFrame);
		// A negative value draws only the icon.
		if (percent < 0) {
			return;
		}
		int tens, hundreds;
		// 100 is drawn as frame 13, then 0 and 0, giving three digits; any other value gives two,
		// e.g. 45 draws 4, 5 and the percent sign.
		if (percent == 100) {
			hundreds = 1;
			percent = 0;
			tens = 0;
		} else {
			tens = percent / 10;
			percent %= 10;
			hundreds = 0;
		}
		int digitY = y + 23 - 7;
		int digitX = x;
		if (hundreds != 0) {
			iconSheet.drawFrame(c, digitX, digitY, 13);
			digitX += 7;
		}
		iconSheet.drawFrame(c, digitX, digitY, 12 + tens);
		digitX += 7;
		iconSheet.drawFrame(c, digitX, digitY, 12 + percent);
		digitX += 7;
		iconSheet.drawFrame(c, digitX, digitY, 22);// %
	}

	final void drawMenu(Graphics c) {
		// Nothing is drawn unless the hash of keyNames[1] minus checkOffset equals seedB.
		if (seedB != hashString(keyNames[1]) - checkOffset) {
			return;
		}
		try {
			if (currentMenu != null) {
				currentMenu.draw(c, menuX, menuY);
				drawSoftKeyIcons(c, leftIcon, rightIcon);
			}
		} catch (Exception e) {
		}
	}

    /**
     * Redraws the board layers only when the board is dirty (viewDirty, hoverDirty or boardDirty).
     * The hover animation and the floating text are drawn on every call. Each of the three stages
     * has its own try, so an exception in one still lets the others draw.
     */
    final void drawBoard(Graphics graphics) {
        try {
            if (this.mode == 2 && this.currentState == 12) {
                // Direction markers appear only in mode 2 with currentState 12. Otherwise highlight is
                // null and the queued path is drawn instead.
                this.highlight = this.targetDirections;
            } else {
                this.highlight = null;
            }
            boolean redraw = this.hoverDirty | this.boardDirty;
            int[] unitPackedInfo = this.playerUnitTypes.packedInfo;
            int[] boxPackedInfo = this.enemyUnitTypes.packedInfo;
            byte[] unitOffsetX = this.playerUnitTypes.drawOffsetX;
            byte[] unitOffsetY = this.playerUnitTypes.drawOffsetY;
            byte[] boxOffsetX = this.enemyUnitTypes.drawOffsetX;
            byte[] boxOffsetY = this.enemyUnitTypes.drawOffsetY;
            int cursorAction = this.actionType;
            boolean[] markers = this.highlight;
            int chosenDirection = this.aimDirection;
            int range = this.selectedRange;
            if (this.viewDirty || redraw) {
                // background tiles
                int rowShift = this.clipLeft < 0 ? 36 : 0;
                // A negative clipTop starts one row higher (-33 instead of -1) so that a partly
                // visible top row is still filled.
                int y = this.clipTop < 0 ? -33 - this.viewOffsetY : -1 - this.viewOffsetY;
                int rowBase = (this.clipTop + this.originRow) * this.mapWidth;
                for (int row = this.clipTop; row < this.clipBottom; row++) {
                    // Odd rows start at 15 and even rows at -3, the 18-pixel hex offset. A
                    // negative clipLeft pulls every row one cell (36) further left.
                    int x = ((row + this.originRow & 1) != 0 ? 15 : -3) - rowShift - this.viewOffsetX;
                    int col = this.clipLeft;
                    int cell = rowBase + (col + this.originCol);
                    for (; col < this.clipRight; col++) {
                        this.terrainSheet.drawFrame(graphics, x, y, tileFrames[this.cellFrames[cell]]);
                        x += 36;
                        cell++;
                    }
                    y += 32;
                    rowBase += this.mapWidth;
                }

                // units, boxes and cell events are merged row by row so that lower rows are drawn on top
                BoxState unitAnimation = this.playerAnimation;
                BoxState boxAnimation = this.enemyAnimation;
                int unitPos = 0;
                int boxPos = 0;
                int eventPos = 0;
                short unitIndex = 0;
                short boxIndex = 0;
                int unitBase = 0;
                int boxBase = 0;
                short unitRow;
                if (0 < this.playerUnitCount) {
                    unitIndex = this.playerDrawOrder[0];
                    unitBase = unitIndex << 2;
                    unitRow = this.playerUnits[unitBase + 1];
                } else {
                    // 30000 is larger than any real row, so an exhausted stream never wins the row
                    // comparison below.
                    unitRow = 30000;
                }
                short boxRow;
                if (0 < this.enemyUnitCount) {
                    boxIndex = this.enemyDrawOrder[0];
                    boxBase = boxIndex << 2;
                    boxRow = this.enemyUnits[boxBase + 1];
                } else {
                    boxRow = 30000;
                }
                int eventCol;
                int eventRow;
                if (0 < this.cellObjectsLength) {
                    // cellObjects holds pairs of shorts. The first packs (row << 8) | col, the
                    // second is the payload. cellObjectsLength counts shorts, not events.
                    short event = this.cellObjects[0];
                    eventCol = event & 0xff;
                    eventRow = event >> 8;
                } else {
                    eventCol = 30000;
                    eventRow = 30000;
                }
                // Three-way merge in row order, so rows further down the screen are painted over
                // rows above them. Each stream must already be sorted by row: playerDrawOrder and
                // enemyDrawOrder give that order for units and boxes.
                while (unitPos < this.playerUnitCount || boxPos < this.enemyUnitCount || eventPos < this.cellObjectsLength) {
                    // On equal rows, cell events are drawn before units and boxes. Between a unit
                    // and a box on the same row, the box goes first.
                    if (eventRow <= unitRow && eventRow <= boxRow) {
                        short payload = this.cellObjects[eventPos + 1];
                        int col = eventCol - this.originCol;
                        int row = eventRow - this.originRow;
                        // Events up to one cell outside the clip range are still drawn, so sprites
                        // overhanging the edge are not cut off.
                        if (row < this.clipBottom + 1 && col < this.clipRight + 1 && row >= this.clipTop - 1
                                && col >= this.clipLeft - 1) {
                            int shift;
                            if ((row + this.originRow & 1) != 0) {
                                shift = 18;
                            } else {
                                shift = 0;
                            }
                            int eventX = col * 36 - this.viewOffsetX + shift;
                            int eventY = (row << 5) - this.viewOffsetY;
                            // A negative payload -n selects overlay entry n-1, drawn with a colour
                            // transform. Payloads 0..14 use objectSheet, and larger ones use
                            // iconSheet.
                            if (payload < 0) {
                                int idx = -payload - 1;
                                this.objectSheet.drawFrame(graphics, eventX + shadowOffsetX[idx], eventY + shadowOffsetY[idx], shadowFrames[idx], shadowTransforms[idx]);
                            } else if (payload < 15) {
                                this.objectSheet.drawFrame(graphics, eventX + objectOffsetX[payload], eventY + objectOffsetY[payload], objectFrames[payload]);
                            } else {
                                this.iconSheet.drawFrame(graphics, eventX + objectOffsetX[payload], eventY + objectOffsetY[payload], objectFrames[payload]);
                            }
                        }
                        eventPos += 2;
                        if (eventPos < this.cellObjectsLength) {
                            short event = this.cellObjects[eventPos];
                            eventCol = event & 0xff;
                            eventRow = event >> 8;
                            continue;
                        }
                        eventCol = 30000;
                        eventRow = 30000;
                        continue;
                    }
                    if (unitRow < boxRow) {
                        drawUnit(graphics, this.playerUnits, unitAnimation, this.playerUnitSheet, this.playerSharedSheet, unitPackedInfo, unitIndex, unitBase, unitOffsetX, unitOffsetY);
                        unitPos++;
                        if (unitPos < this.playerUnitCount) {
                            unitIndex = this.playerDrawOrder[unitPos];
                            unitBase = unitIndex << 2;
                            unitRow = this.playerUnits[unitBase + 1];
                            continue;
                        }
                        unitRow = 30000;
                        continue;
                    }
                    drawUnit(graphics, this.enemyUnits, boxAnimation, this.enemyUnitSheet, this.enemySharedSheet, boxPackedInfo, boxIndex, boxBase, boxOffsetX, boxOffsetY);
                    boxPos++;
                    if (boxPos < this.enemyUnitCount) {
                        boxIndex = this.enemyDrawOrder[boxPos];
                        boxBase = boxIndex << 2;
                        boxRow = this.enemyUnits[boxBase + 1];
                        continue;
                    }
                    boxRow = 30000;
                }

                // cursor
                int j1 = cursorAction;
                // An actionType of -1 means no cursor is drawn.
                if (j1 != -1) {
                    int col = this.cursorCol - this.originCol;
                    int row = this.cursorRow - this.originRow;
                    int shift = 0;
                    if ((row + this.originRow & 1) != 0) {
                        shift = 18;
                    }
                    int cursorX = col * 36 - this.viewOffsetX + shift;
                    int cursorY = (row << 5) - this.viewOffsetY;
                    if ((this.cursorUnitFacing >= 0 && j1 != 4
                            && j1 != 5 && j1 != 3) || j1 == 1 || j1 == 2
                            || j1 == 0 && this.selectedUnit != -1) {
                        this.overlaySheet.drawFrame(graphics, cursorX, cursorY, 3);
                        // A cursorUnitFacing of 1000 keeps the base cursor frame but draws no bonus
                        // overlay.
                        if (this.cursorUnitFacing >= 0 && this.cursorUnitFacing != 1000) {
                            this.overlaySheet.drawFrame(graphics, cursorX + facingOffsetX[this.cursorUnitFacing], cursorY + facingOffsetY[this.cursorUnitFacing], facingFrames[this.cursorUnitFacing], facingTransforms[this.cursorUnitFacing]);
                        }
                    }
                    if (j1 != 0 || this.selectedUnit == -1) {
                        this.overlaySheet.drawFrame(graphics, cursorX + 17, cursorY + 19, actionFrames[j1]);
                        if (j1 == 4 || j1 == 5 || j1 == 3) {
                            this.overlaySheet.drawFrame(graphics, cursorX + 17 + 16 - 16, cursorY + 19 + 14 - 19, 13);
                        }
                    }
                }

                if (markers != null) {
                    // direction markers around the selected unit
                    int base = this.selectedUnit << 2;
                    int col = this.playerUnits[base] - this.originCol;
                    int row = this.playerUnits[base + 1] - this.originRow;
                    int shift;
                    if ((row + this.originRow & 1) != 0) {
                        shift = 18;
                    } else {
                        shift = 0;
                    }
                    int x = col * 36;
                    int yPos = row << 5;
                    // One marker for each of the six hex directions. The slot equal to aimDirection
                    // uses the selectedMarkerFrames frame, the others use markerFrames.
                    for (int markerDirection = 0; markerDirection < 6; markerDirection++) {
                        if (markers[markerDirection]) {
                            if (chosenDirection == markerDirection) {
                                this.overlaySheet.drawFrame(graphics, x - this.viewOffsetX + shift + 5 + directionOffsetX[markerDirection], yPos - this.viewOffsetY + 7 + directionOffsetY[markerDirection], selectedMarkerFrames[markerDirection], markerTransforms[markerDirection]);
                            } else {
                                this.overlaySheet.drawFrame(graphics, x - this.viewOffsetX + shift + 5 + directionOffsetX[markerDirection], yPos - this.viewOffsetY + 7 + directionOffsetY[markerDirection], markerFrames[markerDirection], markerTransforms[markerDirection]);
                            }
                        }
                    }
                } else {
                    // queued path: cell index in the low 13 bits, direction in the top 3 bits
                    for (int step = 0; step < this.queueLength; step++) {
                        int cell = this.actionQueue[step] & 0x1fff;
                        // Masking with 0xe000 after the short is widened drops the sign extension,
                        // so facings 4..7 (stored as negative shorts) decode to 4..7.
                        int dir = (this.actionQueue[step] & 0xe000) >> 13;
                        int col = cell % this.mapWidth - this.originCol;
                        int row = cell / this.mapWidth - this.originRow;
                        int shift;
                        if ((row + this.originRow & 1) != 0) {
                            shift = 18;
                        } else {
                            shift = 0;
                        }
                        // Intermediate steps use the markerFrames frame, and the final step uses selectedMarkerFrames.
                        byte pathStepFrame = step < this.queueLength - 1 ? markerFrames[dir] : selectedMarkerFrames[dir];
                        this.overlaySheet.drawFrame(graphics, col * 36 - this.viewOffsetX + shift + 5, (row << 5) - this.viewOffsetY + 7, pathStepFrame, markerTransforms[dir]);
                    }
                }

                // reachable cells of the current selection
                if (range >= 2 && (this.mode == 2 || this.mode == 1 || this.mode == 4)) {
                    int leftShift;
                    if (this.clipLeft < 0) {
                        leftShift = 36;
                    } else {
                        leftShift = 0;
                    }
                    int yPos = 0;
                    int facing;
                    int originX;
                    int originY;
                    int originCell;
                    // The range is measured from a different origin in each mode. Mode 2 uses the
                    // selected unit with the chosen direction. Mode 4 uses the unit's own position
                    // and stored facing. Mode 1 uses the last queued step, which must therefore
                    // exist (queueLength >= 1).
                    if (this.mode == 2) {
                        facing = this.aimDirection;
                        originX = this.playerUnits[this.selectedOffset];
                        originY = this.playerUnits[this.selectedOffset + 1];
                        originCell = originX + originY * this.mapWidth;
                    } else if (this.mode == 4) {
                        facing = this.playerUnits[this.selectedOffset + 3];
                        originX = this.playerUnits[this.selectedOffset];
                        originY = this.playerUnits[this.selectedOffset + 1];
                        originCell = originX + originY * this.mapWidth;
                    } else {
                        originCell = this.actionQueue[this.queueLength - 1] & 0x1fff;
                        facing = (this.actionQueue[this.queueLength - 1] & 0xe000) >> 13;
                        originX = originCell % this.mapWidth;
                        originY = originCell / this.mapWidth;
                    }
                    // Rows above the map are skipped rather than drawn.
                    int row = this.clipTop < 0 ? 0 : this.clipTop;
                    int rowStart = (row + this.originRow) * this.mapWidth;
                    for (; row < this.clipBottom; row++) {
                        int x;
                        if ((row + this.originRow & 1) != 0) {
                            x = 18 - leftShift;
                        } else {
                            x = 0 - leftShift;
                        }
                        int col = this.clipLeft;
                        int cell = rowStart + (col + this.originCol);
                        // A column left of the map is skipped by advancing one cell and one step
                        // of x, so cell never points before the row.
                        if (col < 0) {
                            x += 36;
                            cell++;
                            col = 0;
                        }
                        for (; col < this.clipRight; col++) {
                            if (this.isInRange(cell, originCell, range, facing)
                                    && this.battleMap.isReachable(originX, originY, col + this.originCol, row + this.originRow)) {
                                this.overlaySheet.drawFrame(graphics, x - this.viewOffsetX, yPos - this.viewOffsetY, 3);
                            }
                            x += 36;
                            cell++;
                        }
                        yPos += 32;
                        rowStart += this.mapWidth;
                    }
                }
                // Clearing the flags here means the next call skips the board layers until
                // something marks them dirty again.
                this.viewDirty = false;
            }
            this.hoverDirty = this.boardDirty = false;
        } catch (Exception exception2) {
        }
        try {
            if (this.hover >= 0) {
                if (this.hover < 3) {
                    this.overlaySheet.drawFrame(graphics, this.centerX + hoverOffsetX[this.hover], this.centerY + hoverOffsetY[this.hover], hoverFrames[this.hover]);
                }
                if (this.hover > 1) {
                    this.overlaySheet.drawFrame(graphics, this.centerX + hoverOffsetX[this.hover - 2], this.centerY + hoverOffsetY[this.hover - 2], hoverFrames[this.hover - 2], 2);
                }
                // The hover effect runs through frames 0..4, one per call, and -1 means idle.
                // Frames 0..2 draw the first sprite and frames 2..4 draw the second, so both
                // appear at frame 2.
                if (++this.hover > 4) {
                    this.hover = -1;
                }
                // Forces a full board redraw on the next call so the previous hover frame is
                // painted over.
                this.hoverDirty = true;
            }
        } catch (Exception exception3) {
        }

        try {
            if (this.damageTimer > 0) {
                graphics.setClip(0, 0, this.width, this.height2);
                graphics.setFont(this.font);
                graphics.setColor(0);
                // Black copies offset diagonally by one pixel form an outline behind the coloured
                // text. Anchor 20 is TOP|LEFT.
                graphics.drawString(this.damageText, this.damageX - 1, this.damageY - 1, 20);
                graphics.drawString(this.damageText, this.damageX - 1, this.damageY + 1, 20);
                graphics.drawString(this.damageText, this.damageX + 1, this.damageY - 1, 20);
                graphics.drawString(this.damageText, this.damageX + 1, this.damageY + 1, 20);
                // The colour darkens as damageTimer runs down. The shift is (4 - damageTimer) >> 1:
                // damageTimer 4 or 3 gives (255,34,34), and 2 or 1 gives (127,17,17).
                graphics.setColor(255 >> (4 - this.damageTimer >> 1), 34 >> (4 - this.damageTimer >> 1), 34 >> (4 - this.damageTimer >> 1));
                graphics.drawString(this.damageText, this.damageX, this.damageY, 20);
            }
        } catch (Exception exception4) {
        }
    }

    /**
     * disabled is a flattened 6x5 table, indexed slot * 5 + option. The current slot disables
     * every option whose slotFlags entry is false. Other slots with playerFlags set lose only
     * option 0.
     */
    final void updateDisabledParts() {
        for (int i = 0; i < 30; i++) {
            disabled[i] = false;
        }
        for (int i = 0; i < 6; i++) {
            if (this.campaign.enemyFaction == i) {
                for (int j = 0; j < 5; j++) {
                    if (!this.campaign.partsWon[j]) {
                        disabled[i * 5 + j] = true;
                    }
                }
            } else if (this.campaign.reachable[i]) {
                disabled[i * 5] = true;
            }
        }
    }

    /**
     * Negative indices are ignored. A unit is selected only if its playerMoves entry is positive and
     * it is not already selected.
     */
    final void selectUnit(int unit) {
        if (unit < 0) {
            return;
        }
        this.selectedMoves = this.playerMoves[unit];
        if (this.selectedMoves > 0 && unit != this.selectedUnit) {
            this.selectedUnit = unit;
            this.selectedType = this.playerUnits[2 + (this.selectedUnit << 2)] & 0x1fff;
            this.selectedMoveClass = this.playerUnitTypes.moveClass[this.selectedType];
            // getRangeValue works in tenths, so a value of 25 gives a range of 2.
            this.selectedRange = getRangeValue(unit, this.selectedType, true) / 10;
            int index = this.selectedUnit;
            int unitClass = this.selectedMoveClass;
            if (index >= 0 && index < this.playerUnitCount) {
                this.selectedOffset = index << 2;
                int cell = this.playerUnits[this.selectedOffset] + this.playerUnits[this.selectedOffset + 1] * this.mapWidth;
                short facing = this.playerUnits[3 + this.selectedOffset];
                // The path queue starts with the unit's own cell, packed as cell | facing << 13.
                // The cell must stay below 8192. Example: cell 100 with facing 3 gives 100 | 24576
                // = 24676.
                this.actionQueue[0] = (short) (cell | facing << 13);
                this.queueLength = 1;
                this.waypoints[0] = 0;
                this.waypointCount = 1;
                // Remembers the starting cell so deselect can put the cursor back there.
                this.selectionStartCell = cell;
                computePaths(index, unitClass, cell, getMoveValue(index, this.playerUnits[(index << 2) + 2] & 0x1fff, true));
                setCursor(cell, true);
                this.viewDirty = true;
            }
            // The mode switches to 1 even when the index is beyond playerUnitCount and no queue was set
            // up.
            this.mode = 1;
            this.boardDirty = true;
        }
    }

    final void deselect() {
        if (this.selectedUnit != -1) {
            int i = 0;
            // The cursor is restored to the start cell only if a path had been started.
            if (this.queueLength > 0) {
                this.setCursor(this.selectionStartCell, false);
            }
            this.updateBonusType();
            this.queueLength = 0;
            this.viewDirty = true;
            this.selectedUnit = -1;
            this.selectedRange = 0;
            this.selectedMoves = 0;
        }
        this.mode = 0;
        this.actionType = 0;
        this.boardDirty = true;
    }

    /**
     * Steps from start by step, wrapping at both ends, and returns the first unit with a positive
     * playerMoves entry. Returns -1 when there are no units or none qualify. Example: playerUnitCount 5, start
     * 4, step 1 starts at index 0. Wrapping resets to the far end, so it assumes |step| is at most 1.
     */
    final int nextUnitWithMoves(int start, int step) {
        int index = start + step;
        if (this.playerUnitCount <= 0) {
            return -1;
        }
        if (index < 0) {
            index = this.playerUnitCount - 1;
        }
        if (index >= this.playerUnitCount) {
            index = 0;
        }
        for (int tries = 0; tries < this.playerUnitCount; tries++) {
            if (this.playerMoves[index] > 0) {
                return index;
            }
            if ((index += step) < 0) {
                index = this.playerUnitCount - 1;
            }
            if (index >= this.playerUnitCount) {
                index = 0;
            }
        }

        return -1;
    }

    /**
     * Compacts a stride-4 array (x, y, code, facing) and its parallel byte array in place, and
     * returns the new count. Removing the entry at (headquartersX, headquartersY) clears playerHeadquartersCountdown when enemySide is
     * true, otherwise enemyHeadquartersCountdown.
     */
    final int removeDeadUnits(short[] units, byte[] moves, int count, boolean enemySide, int headquartersX, int headquartersY) {
        for (int pos = 0; pos < count; pos++) {
            int base = pos << 2;
            // an entry whose top 3 bits are zero is removed
            if ((units[2 + base] & 0xe000) >> 13 <= 0) {
                if (headquartersX == units[base] && headquartersY == units[1 + base]) {
                    if (enemySide) {
                        this.playerHeadquartersCountdown = -1;
                    } else {
                        this.enemyHeadquartersCountdown = -1;
                    }
                }
                // The count shrinks before the shift, so the last four shorts are left as stale
                // data beyond the new count.
                count--;
                for (int next = pos; next < count; next++) {
                    int offset = next << 2;
                    moves[next] = moves[next + 1];
                    units[offset] = units[offset + 4];
                    units[1 + offset] = units[offset + 5];
                    units[2 + offset] = units[offset + 6];
                    units[3 + offset] = units[offset + 7];
                }
                // The next entry now stands at pos, so pos is checked again.
                pos--;
            }
        }

        return count;
    }

    final boolean hasAttackTarget(boolean force) {
        // Returns false unless the checksum of keyNames[12], less checkOffset, equals expectedKey.
        if (expectedKey != hashString(keyNames[12]) - checkOffset) {
            return false;
        }
        byte rangeValue = getRangeValue(this.selectedUnit, this.selectedType, true);
        // Unit type 12 never has a target. Without force, only units whose range value is exactly
        // 10 are checked.
        if ((force || rangeValue == 10) && this.selectedType != 12) {
            int base = this.selectedUnit << 2;
            short x = this.playerUnits[base];
            short y = this.playerUnits[base + 1];
            short facing = this.playerUnits[base + 3];
            if (rangeValue == 10) {
                int cell = x + y * this.mapWidth;
                for (int dir = 0; dir <= 5; dir++) {
                    // Only the facing direction and its two neighbours count, meaning directions
                    // within one turn.
                    if (wrappedDistance(facing, dir) < 2) {
                        if (findUnitAtCell(neighborTile(cell, dir), this.enemyUnitCount, this.enemyUnits) >= 0) {
                            return true;
                        }
                        if (this.cellCodes[neighborTile(cell, dir)] == 9 && this.selectedMoveClass == 3) {
                            return true;
                        }
                    }
                }
            } else {
                // Any other range falls back to testing every box with canStrike.
                for (int i = 0; i < this.enemyUnitCount; i++) {
                    int boxBase = i << 2;
                    int target = this.enemyUnits[boxBase] + this.enemyUnits[boxBase + 1] * this.mapWidth;
                    if (canStrike(this.selectedUnit, target)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    final int pickWeightedTarget(int chance) {
        // nextInt() % 100 lies in -99..99, so roll is 0..99.
        int roll = Math.abs(this.random.nextInt() % 100);
        int result = -1;
        if (chance > 90) {
            if (roll > 80) {
                result = 3;
            } else if (roll > 60) {
                result = 7;
            } else if (roll > 30) {
                result = 9;
            } else {
                result = 5;
            }
        } else if (chance > 81) {
            if (roll > 25) {
                result = 9;
            } else if (roll > 50) {
                result = 7;
            } else if (roll > 75) {
                result = 3;
            } else {
                result = 5;
            }
        } else if (chance > 71) {
            if (roll > 25) {
                result = 9;
            } else if (roll > 50) {
                result = 7;
            } else if (roll > 75) {
                result = 3;
            } else {
                result = 5;
            }
        } else if (chance > 61) {
            if (roll > 65) {
                result = 3;
            } else if (roll > 35) {
                result = 7;
            } else {
                result = 5;
            }
        } else if (chance > 51) {
            if (roll > 50) {
                result = 3;
            } else {
                result = 5;
            }
        }
        // A chance of 51 or below always yields -1.
        return result;
    }

    // Places a new player unit of the given type on the free, passable cell
    // closest to the current target, facing relative to the goal cell.
    // Each unit takes four shorts: x, y, (strength << 13 | type), facing.
    final void spawnPlayerUnit(int unitType) {
        int bestDistance = -1;
        int bestX = -1;
        int bestY = -1;
        byte moveClass = playerUnitTypes.moveClass[unitType];
        for (int x = 0; x < mapWidth; x++) {
            for (int y = 0; y < mapHeight; y++) {
                int dist;
                // The strict < keeps the first cell in scan order (x outer, y inner) when
                // distances tie. A cell is skipped if a unit of either side stands on it or its
                // terrain is impassable (negative) for this move class.
                if (((dist = hexDistance(x, y, playerHeadquartersX, playerHeadquartersY)) < bestDistance || bestDistance == -1)
                        && findUnitAt(x, y, playerUnitCount, playerUnits) < 0
                        && findUnitAt(x, y, enemyUnitCount, enemyUnits) < 0
                        && moveCosts[moveClass][cellCodeAt(x + y * mapWidth)] >= 0) {
                    bestDistance = dist;
                    bestX = x;
                    bestY = y;
                }
            }
        }
        // If no cell qualifies, no unit is added and playerUnitCount is unchanged.
        if (bestDistance >= 0) {
            playerUnits[playerUnitCount << 2] = (short) bestX;
            playerUnits[(playerUnitCount << 2) + 1] = (short) bestY;
            // 0xa000 is 5 << 13, so a new unit starts at strength 5. The value exceeds
            // Short.MAX_VALUE, so the stored short is negative.
            playerUnits[(playerUnitCount << 2) + 2] = (short) (0xa000 | unitType);
            short[] units = playerUnits;
            int facingIndex = (playerUnitCount << 2) + 3;
            int fromX = enemyHeadquartersX;
            int fromY = enemyHeadquartersY;
            // There are six facings, 0 to 5. When dx is 0 and dy is not, row parity decides the
            // side. An even row counts as the right side (3 or 5), an odd row as the left side (2
            // or 0).
            boolean evenRow = (bestY & 1) == 0;
            int dx = bestX - fromX;
            int dy;
            int facing;
            if ((dy = bestY - fromY) == 0) {
                // A spawn cell on the goal's own row that is not to its right, including the goal
                // cell itself, faces 1.
                if (dx > 0) {
                    facing = 4;
                } else {
                    facing = 1;
                }
            } else if (dy < 0) {
                if (dx <= 0 && (dx != 0 || !evenRow)) {
                    facing = 2;
                } else {
                    facing = 3;
                }
            } else if (dx <= 0 && (dx != 0 || !evenRow)) {
                facing = 0;
            } else {
                facing = 5;
            }
            units[facingIndex] = (short) facing;
            playerMoves[playerUnitCount++] = 0;
            // The cell list is rebuilt after every spawn so it includes the new unit.
            playerDrawOrder = sortByPosition(playerUnits, playerUnitCount);
        }
    }

    final void finishTurn() {
        // checksum guard
        if (checkA != hashString(keyNames[6]) - checkOffset) {
            return;
        }
        short[] units;
        byte[] bonuses;
        int count;
        if (playerTurn) {
            units = playerUnits;
            bonuses = playerMarks;
            count = playerUnitCount;
            for (int index = 0; index < enemyUnitCount; index++) {
                // The top three bits hold strength and the low 13 bits hold the type. The short is
                // sign-extended here, but masking with 0xe000 leaves only bits 13 to 15, so
                // strength always reads as 0 to 7.
                int type = enemyUnits[(index << 2) + 2] & 0x1fff;
                enemyMoves[index] = getMoveValue(index, type, false);
            }
        } else {
            units = enemyUnits;
            bonuses = enemyMarks;
            count = enemyUnitCount;
            for (int index = 0; index < playerUnitCount; index++) {
                int type = playerUnits[(index << 2) + 2] & 0x1fff;
                playerMoves[index] = getMoveValue(index, type, true);
            }
        }
        // restore strength depending on each unit's bonus
        for (int index = 0; index < count; index++) {
            int type = units[(index << 2) + 2] & 0x1fff;
            int strength = (units[(index << 2) + 2] & 0xe000) >> 13;
            // Bonus 5 restores 2 and bonuses 6 to 8 restore 3, capped at 5. For example, strength
            // 4 with bonus 6 becomes 5. Any other bonus leaves strength as it was, and the word is
            // still rewritten with the same type.
            if (bonuses[index] == 5) {
                strength = Math.min(strength + 2, 5);
            } else if (bonuses[index] == 6) {
                strength = Math.min(strength + 3, 5);
            } else if (bonuses[index] == 7) {
                strength = Math.min(strength + 3, 5);
            } else if (bonuses[index] == 8) {
                strength = Math.min(strength + 3, 5);
            }
            units[(index << 2) + 2] = (short) (strength << 13 | type);
        }
        if (versusMode) {
            showMenu(actionMenu, 76, 37, -1);
            currentState = 96;
        } else if (playerTurn) {
            showMenu(actionMenu, 53, 37, -1);
            currentState = 70;
        } else {
            // The first enemy-to-player switch only sets hasStarted. The turn count and the
            // three-month clock step begin from the second round.
            if (hasStarted) {
                turnNumber++;
                if (inCampaign) {
                    advanceClock(3);
                }
            } else {
                hasStarted = true;
            }
            playerTurn = true;
            boardDirty = true;
            blockedFlag = false;
            rangedStrike = false;
            dead = false;
            finished = false;
            mode = 0;
            showMenu(actionMenu, 54, 37, -1);
            currentState = 71;
        }
        boardDirty = true;
    }

    // Negative index damages the current target structure; otherwise lowers
    // the unit's strength and returns true when it drops to zero.
    final boolean damageUnit(int index, int amount, boolean player) {
        boolean destroyed = false;
        short[] units;
        if (player) {
            units = playerUnits;
        } else {
            units = enemyUnits;
        }
        if (index < 0) {
            // depotTable holds depotCount pairs of (grid cell, hit points), so entries advance by
            // 2.
            int end = depotCount << 1;
            for (int entry = 0; entry < end; entry += 2) {
                if (depotTable[entry] == cursorCell) {
                    depotTable[entry + 1] -= amount;
                    // Hit points are clamped at 0. The grid cell is cleared, and cellObjectsLength is
                    // recounted only at the moment the structure falls.
                    if (depotTable[entry + 1] <= 0) {
                        depotTable[entry + 1] = 0;
                        grid[depotTable[entry]] = 0;
                        cellObjectsLength = buildLinks(grid);
                    }
                    // The structure path always returns false, even when the structure falls, and
                    // a target not in the list also yields false. The player flag matters only for
                    // units.
                    return false;
                }
            }
        } else {
            short packed;
            int strength = ((packed = units[(index << 2) + 2]) & 0xe000) >> 13;
            int type = packed & 0x1fff;
            int remaining;
            // For example, strength 3 hit for 5 clamps to 0. A unit already at 0 reports destroyed
            // again on any further hit.
            if ((remaining = strength - amount) < 0) {
                remaining = 0;
            }
            units[(index << 2) + 2] = (short) (remaining << 13 | type);
            destroyed = remaining == 0;
        }
        return destroyed;
    }

    final void handleKey(int keyCode, int gameAction, boolean pressed) {
        // checksum guard
        if (checkB != hashString(keyNames[16]) - checkOffset) {
            return;
        }
        int key = -1;
        // Any press, even of an unmapped key, clears every tracked key first, so only the newest
        // pressed key stays down. A release clears only its own key.
        if (pressed) {
            keyDown = 1;
            clearKeys();
        } else {
            keyDown = 0;
        }
        // Key codes are checked first, so the mapped digits win over game actions. Digits 2, 4, 6
        // and 8 are not listed and reach the game-action switch. Indices run 0 to 13, so keysDown
        // needs at least 14 entries.
        switch (keyCode) {
            case -7:
                key = 13;
                break;
            case -6:
                key = 12;
                break;
            case 35: // '#'
                key = 10;
                break;
            case 42: // '*'
                key = 9;
                break;
            case 48: // '0'
                key = 11;
                break;
            case 49: // '1'
                key = 7;
                break;
            case 51: // '3'
                key = 5;
                break;
            case 55: // '7'
                key = 8;
                break;
            case 57: // '9'
                key = 6;
                break;
            default:
                break;
        }
        if (key == -1) {
            switch (gameAction) {
                case 1: // UP
                    key = 1;
                    break;
                case 2: // LEFT
                    key = 3;
                    break;
                case 5: // RIGHT
                    key = 4;
                    break;
                case 6: // DOWN
                    key = 2;
                    break;
                case 8: // FIRE
                    key = 0;
                    break;
                default:
                    break;
            }
        }
        if (key != -1) {
            keysDown[key] = pressed;
            keysPressed[key] |= pressed;
        }
    }

    final void advanceClock(int months) {
        // This expects month in 1 to 12 and months to be non-negative. Whole years are removed
        // first, so at most one wrap remains. For example, month 11 plus 3 gives 14, which becomes
        // month 2 of the next year.
        for (; months >= 12; months -= 12) {
            campaign.year++;
        }
        campaign.month += months;
        if (campaign.month > 12) {
            campaign.year++;
            campaign.month -= 12;
        }
    }

    final void applyBattleResult() {
        running = false;
        resultShown = true;
        attackPower = 0;
        int bonus;
        int base;
        int chance;
        if (battleResult == 1) {
            campaign.partsWon[attackedPart] = true;
            attackPower = 10;
            // The loot that the end screen (menu 36) promises
            campaign.gold += 100;
            // amount is incremented before the write, so this path never fills story[0].
            if (campaign.partsWon[0] && campaign.partsWon[1] && campaign.partsWon[2] && campaign.partsWon[3]
                    && campaign.partsWon[4]) {
                campaign.regionsTaken++;
                campaign.stageRegions[campaign.regionsTaken] = campaign.enemyFaction;
                // Records (menu 6) shows the most regions a campaign has taken
                if (campaign.regionsTaken > gameScreen.bestRegionsTaken) {
                    gameScreen.bestRegionsTaken = campaign.regionsTaken;
                    gameScreen.saveSettings();
                }
                campaign.enemyFaction = -1;
            }
            bonus = 5;
            base = 0;
            chance = 60;
            portraitIndex = campaign.faction * 5;
        } else {
            base = -10;
            bonus = -5;
            chance = 50;
        }
        for (int faction = 0; faction < 6; faction++) {
            if (campaign.owned[faction]) {
                campaign.morale[faction] += base;
                // The roll gives 0 to 99, and <= admits chance + 1 values. A win therefore adds 5
                // with 61 in 100 odds, and a loss takes a further 5 with 51 in 100 odds.
                if (Math.abs(random.nextInt() % 100) <= chance) {
                    campaign.morale[faction] += bonus;
                }
                // Morale always ends in 0 to 100.
                if (campaign.morale[faction] < 0) {
                    campaign.morale[faction] = 0;
                } else if (campaign.morale[faction] > 100) {
                    campaign.morale[faction] = 100;
                }
            }
        }
        currentState = 30;
    }

    final void resetCampaign() {
        campaign.faction = -1;
        campaign.enemyFaction = -1;
        for (int index = 0; index < 5; index++) {
            campaign.partsWon[index] = true;
        }
        for (int faction = 0; faction < 6; faction++) {
            campaign.morale[faction] = 50;
            campaign.mood[faction] = 50;
            campaign.defeated[faction] = false;
            campaign.reachable[faction] = false;
            campaign.owned[faction] = false;
            campaign.contacted[faction] = false;
            campaign.counter[faction] = 0;
            campaign.marked[faction] = false;
        }
        campaign.reserve = 70;
        campaign.phase = 0;
        campaign.stage = 0;
        campaign.startingGold = 100;
        campaign.regionsTaken = 0;
        campaign.month = 1;
        campaign.year = 1180;
        campaign.turnCounter = 0;
        campaign.locked = false;
        // value copies startingGold, so startingGold must be set first.
        campaign.gold = campaign.startingGold;
    }

    final void clearKeys() {
        // This can run before the key arrays exist, from handleKey or pause. keyCount must not
        // exceed either array's length.
        if (keysDown != null && keysPressed != null) {
            for (int index = 0; index < keyCount; index++) {
                keysDown[index] = false;
                keysPressed[index] = false;
            }
        }
    }

    final void showTitle() {
        bannerTicks = 0;
        // With sound off, neither music nor the main menu is started and the currentState goes straight
        // to 3.
        if (!menuArtLoaded) {
            running = false;
            currentState = 3;
            return;
        }
        playTrack(1);
        showMenu(mainMenu, 2, 37, -1);
        currentState = 5;
    }

    // The key pressed since the last frame (0 fire, 1 up, 2 down, 3 left, 4 right, 12 and 13 the
    // soft keys), or -1
    private int takeKey() {
        for (int index = 0; index < keyCount; index++) {
            if (keysPressed[index]) {
                keysPressed[index] = false;
                return index;
            }
        }
        return -1;
    }

    // One frame: what the current state does with the key pressed since the last frame
    final void update() {
        // A track that failed to start is tried again after retryDelay frames
        if (retryDelay > 0 && --retryDelay == 0) {
            playTrack(retryTrack);
        }
        int key = takeKey();
        switch (currentState) {
            case 3:
                loadResources(false);
                if (menuArtLoaded) {
                    showTitle();
                }
                break;
            case 1:
                if (key == 0 || key == 12 || key == 13) {
                    resume();
                }
                break;
            case 5:
                menuKey(key);
                break;
            case 60:
            case 70:
            case 71:
            case 76:
            case 96:
                // A banner closes on a key or after about two seconds
                if (key == 0 || key == 12 || key == 13 || ++bannerTicks > 30) {
                    bannerTicks = 0;
                    currentMenu = null;
                    boardDirty = true;
                    if (currentState == 96) {
                        // The other player takes over: the sides change places, and the cursor
                        // goes to that player's headquarters. The battle is kept from that
                        // player's side, with player 2 in the flag that loadLevel reads for versusPlayer.
                        swapSides();
                        deselect();
                        currentState = 72;
                        setCursor(playerHeadquartersX + playerHeadquartersY * mapWidth, true);
                        saveBattle(versusPlayer == 2);
                        holdHeadquarters();
                    } else if (currentState == 76) {
                        currentState = playerTurn || versusMode ? 72 : 73;
                    } else if (currentState == 60) {
                        finishTurn();
                    } else if (currentState == 71) {
                        deselect();
                        currentState = 72;
                        saveBattle(true);
                        holdHeadquarters();
                    } else {
                        startComputerTurn();
                        currentState = 73;
                        holdHeadquarters();
                    }
                }
                break;
            case 12:
            case 72:
            case 73:
                battleStep(key);
                break;
            case 50:
            case 74:
            case 78:
            case 79:
            case 90:
                menuKey(key);
                break;
            case 20:
                mapKey(key);
                break;
            case 30:
                afterCampaignBattle();
                break;
            case 97:
                if (key == 0 || key == 12 || key == 13) {
                    closeQuickMenu();
                }
                break;
            case 75:
                if (key == 0 || key == 12 || key == 13) {
                    if (inCampaign) {
                        applyBattleResult();
                    } else {
                        goToMenu();
                    }
                }
                break;
            case 93:
                releaseBattle();
                showTitle();
                break;
        }
    }

    // Keeps the battle as it stands; the flag is the one loadLevel reads back for whose turn it is
    private void saveBattle(boolean flag) {
        GameScreen.saveGame(inCampaign, playerUnitCount, playerUnits, playerMoves, enemyUnitCount, enemyUnits, enemyMoves, flag, playerFaction, enemyFaction, levelCode, castleOwners, playerHeadquartersCountdown, enemyHeadquartersCountdown, depotTable, depotCount, turnNumber, versusMode, opponentKind, engagedPairs);
    }

    // Up and down move the highlight, left and right change an option, fire or the left soft key
    // choose, the right soft key goes back
    private void menuKey(int key) {
        if (key == 1 || key == 2) {
            currentMenu.moveHighlight(key == 1 ? -1 : 1);
        } else if (key == 3 || key == 4) {
            currentMenu.changeState(key == 3 ? -1 : 1);
            optionChanged();
        } else if (key == 0 || key == 12) {
            choose(currentMenu.chosen());
        } else if (key == 13 && currentMenuId != 0 && currentMenuId != 1) {
            back();
        }
    }

    // The right soft key leaves a menu: to the board from a menu over it, to where the quick
    // menu was opened from, otherwise to the title
    private void back() {
        if (currentState == 74) {
            toBoard();
        } else if (currentState == 50) {
            showMap();
        } else if (currentState == 90) {
            closeQuickMenu();
        } else {
            showTitle();
        }
    }

    private void toBoard() {
        currentMenu = null;
        currentState = 72;
        boardDirty = true;
        viewDirty = true;
    }

    // What choosing an entry of the menu on screen does
    private void choose(int entry) {
        switch (currentMenuId) {
            case 0:
            case 7:
                gameScreen.language = entry;
                gameScreen.hasTexts = Strings.load(entry);
                gameScreen.saveSettings();
                if (currentMenuId == 0) {
                    showMenu(mainMenu, 1, 37, -1);
                } else {
                    showMenu(mainMenu, 3, 37, 38);
                }
                break;
            case 1:
                gameScreen.musicOn = entry == 0;
                gameScreen.saveSettings();
                showTitle();
                break;
            case 2:
                // The title's entries as showMenu lists them
                if (!hasSavedBattle) {
                    entry++;
                }
                if (entry > 5 && TheMain.extraLives <= 0) {
                    entry++;
                }
                final int[] screens = {-1, 59, -1, 6, 3, 5, 83, 78, 4};
                inCampaign = false;
                if (entry == 0) {
                    // Continue the saved battle
                    stopMusic();
                    fromSave = true;
                    loadLevel();
                } else if (entry == 2) {
                    // Continue the kept campaign, or start one
                    campaign = new PlayerState();
                    if (GameScreen.loadProgress(campaign)) {
                        inCampaign = true;
                        showMap();
                    } else {
                        newCampaign();
                    }
                }
                if (screens[entry] >= 0) {
                    showMenu(mainMenu, screens[entry], 37, 38);
                }
                break;
            case 3:
                if (entry == (hasSoundEffects ? 2 : 1)) {
                    showMenu(mainMenu, 7, 37, 38);
                }
                break;
            case 59:
                versusMode = entry == 1;
                chosenFaction = 0;
                if (versusMode) {
                    currentState = 78;
                    showMenu(mainMenu, 60, 37, 38);
                } else {
                    showMenu(mainMenu, 12, 37, 38);
                }
                break;
            case 60:
                // Each player in turn chooses a faction, then both are confirmed
                if (currentState == 78) {
                    playerFaction = entry;
                    currentState = 79;
                    showMenu(mainMenu, 60, 37, 38);
                } else {
                    enemyFaction = entry;
                    currentState = 5;
                    showMenu(mainMenu, 62, 37, 38);
                }
                break;
            case 15:
                if (entry == 0) {
                    startCampaign(chosenFaction);
                } else {
                    showMenu(mainMenu, 12, 37, 38);
                }
                break;
            case 17:
                // The map menu: back, [declare war,] save, quit
                if (campaign.index != -1 && entry > 0) {
                    entry++;
                }
                if (entry == 1 && campaign.reachable[highlightIndex / 5] && !campaign.owned[highlightIndex / 5]) {
                    selectedRegion = highlightIndex / 5;
                    showMenu(mainMenu, 19, 37, 38);
                } else if (entry == 2) {
                    GameScreen.saveProgress(campaign);
                    showMenu(mainMenu, 46, 37, -1);
                } else if (entry == 3) {
                    GameScreen.saveProgress(campaign);
                    releaseWorldMap();
                    showTitle();
                } else {
                    showMap();
                }
                break;
            case 19:
                if (entry == 0) {
                    campaign.enemyFaction = campaign.index = selectedRegion;
                    for (int part = 0; part < 5; part++) {
                        campaign.partsWon[part] = false;
                    }
                    GameScreen.saveProgress(campaign);
                }
                showMap();
                break;
            case 32:
                if (entry == 0) {
                    stopMusic();
                    releaseWorldMap();
                    clockAtBattle = campaign.month;
                    inCampaign = true;
                    fromSave = false;
                    opponentKind = 1;
                    loadLevel();
                } else {
                    showMap();
                }
                break;
            case 58:
                showTitle();
                break;
            case 22:
            case 42:
                // After a campaign battle the season's event comes first, then the region taken,
                // then the troops it brings
                if (currentMenuId == 22 && battleResult == 1 && campaign.enemyFaction < 0) {
                    selectedRegion = campaign.stageRegions[campaign.regionsTaken];
                    showMenu(mainMenu, 42, 37, -1);
                } else if (currentMenuId == 42 && campaign.regionsTaken < 5) {
                    selectedRegion = campaign.faction;
                    showMenu(mainMenu, 41, 37, -1);
                } else {
                    showMap();
                }
                break;
            case 20:
            case 21:
                // A feast costs 20 gold and lifts the region's morale by 10; a special tax brings
                // 30 gold and lowers it by 10
                if (entry == 1) {
                    if (currentMenuId == 20) {
                        showMenu(mainMenu, 21, 37, 38);
                    } else {
                        showMap();
                    }
                } else if (currentMenuId == 20 && campaign.gold < 20) {
                    showMenu(mainMenu, 77, 37, -1);
                } else {
                    campaign.gold += currentMenuId == 20 ? -20 : 30;
                    campaign.morale[selectedRegion] = Math.max(0, Math.min(100, campaign.morale[selectedRegion] + (currentMenuId == 20 ? 10 : -10)));
                    showMenu(mainMenu, currentMenuId + 4, 37, -1);
                }
                break;
            case 26:
                showMenu(mainMenu, 28 + entry, 37, 38);
                break;
            case 28:
            case 29:
                // An envoy improves the relations by 10 half the time; a gift of 100 gold always
                // improves them by 20
                if (entry == 1) {
                    showMap();
                    break;
                }
                boolean success = currentMenuId == 29 || random.nextInt() % 2 == 0;
                if (currentMenuId == 29) {
                    campaign.gold -= 100;
                }
                if (success) {
                    campaign.relations[selectedRegion] = Math.min(100, campaign.relations[selectedRegion] + (currentMenuId == 29 ? 20 : 10));
                }
                showMenu(mainMenu, success ? 30 : 31, 37, -1);
                break;
            case 62:
                if (entry == 0) {
                    showMenu(mainMenu, 10, 37, 38);
                } else {
                    showTitle();
                }
                break;
            case 12:
                chosenFaction = entry;
                showMenu(mainMenu, 14, 37, 38);
                break;
            case 14:
                if (inCampaign) {
                    showMenu(mainMenu, 15, 37, 38);
                    break;
                }
                // The computer leads one of the other five factions
                playerFaction = chosenFaction;
                enemyFaction = (playerFaction + 1 + Math.abs(random.nextInt() % 5)) % 6;
                showMenu(mainMenu, 10, 37, 38);
                break;
            case 10:
                startBattle(versusMode ? versusLevelCodes[entry] : battleLevelCodes[entry]);
                break;
            case 45:
            case 82:
                // The battle menu: resume, [end turn,] options, help, back to the title
                if (currentMenuId == 82 && entry > 0) {
                    entry++;
                }
                if (entry == 1) {
                    toBoard();
                    endTurn();
                } else if (entry == 2) {
                    showMenu(actionMenu, 47, 37, 38);
                } else if (entry == 3) {
                    toBoard();
                    openQuickMenu();
                } else if (entry == 4) {
                    showMenu(actionMenu, 48, 37, 38);
                } else if (entry > 4) {
                    reinforce(entry - 5);
                } else {
                    toBoard();
                }
                break;
            case 49:
                toBoard();
                if (entry == 0) {
                    endTurn();
                }
                break;
            case 48:
                if (entry == 0) {
                    GameScreen.resetSave(inCampaign);
                    hasSavedBattle = hasSavedBattle && inCampaign;
                    goToMenu();
                } else {
                    toBoard();
                }
                break;
            case 73:
                closeQuickMenu();
                break;
            case 51:
                // The selected unit's menu: move on, or cancel the selection
                toBoard();
                if (entry == 1) {
                    deselect();
                }
                break;
            case 47:
                break;
            case 4:
                if (entry == 0) {
                    TheMain.instance.exit();
                } else {
                    showTitle();
                }
                break;
            default:
                back();
                break;
        }
    }

    // One frame of a battle. On the player's turn (72) the arrows move the cursor, fire selects a
    // unit, sends it along a path or strikes, 0 picks the next unit with moves, 1 shows what is
    // under the cursor, the left soft key opens the battle menu and the right one deselects or
    // asks to end the turn. While a direction to strike in is chosen (12) the arrows turn it.
    // On the computer's turn (73) its units act one after another.
    private void battleStep(int key) {
        final int[] directions = {-1, 8, 2, 4, 6};
        frameCount++;
        if (damageTimer > 0 && (frameCount & 3) == 0) {
            damageTimer--;
        }
        if (acting != 0) {
            act();
        } else if (currentState == 73) {
            computerStep();
        } else if (currentState == 12) {
            if (key >= 1 && key <= 4) {
                for (int turn = 1; turn <= 6; turn++) {
                    int dir = (aimDirection + (key == 1 || key == 4 ? turn : 6 - turn)) % 6;
                    if (targetDirections[dir]) {
                        aimDirection = dir;
                        break;
                    }
                }
                boardDirty = true;
            } else if (key == 0) {
                strike(targetIn(aimDirection));
            } else if (key == 13) {
                finishUnit();
            }
        } else if (key >= 1 && key <= 4) {
            moveCursor(directions[key]);
            if (mode == 1) {
                actionType = cursorAction(cursorCell);
            }
        } else if (key == 0) {
            boardFire();
        } else if (key == 11) {
            int next = nextUnitWithMoves(selectedUnit, 1);
            deselect();
            selectUnit(next);
        } else if (key == 7) {
            int enemy = findUnitAt(cursorCol, cursorRow, enemyUnitCount, enemyUnits);
            if (selectedUnit >= 0) {
                // Menu 51 shows the selected unit's moves left
                shownMoves = playerMoves[selectedUnit];
            }
            showMenu(actionMenu, selectedUnit >= 0 ? 51 : enemy >= 0 ? 55 : 72, 37, 38);
            currentState = 74;
        } else if (key == 12) {
            showMenu(actionMenu, inCampaign ? 45 : 82, 37, 38);
            currentState = 74;
        } else if (key == 13) {
            if (selectedUnit >= 0) {
                deselect();
            } else {
                showMenu(actionMenu, 49, 37, 38);
                currentState = 74;
            }
        }
        scrollToCursor();
    }

    // Fire on the board: selects the player's unit under the cursor, or sends the selected one
    // where the cursor's icon says (actionType 0 walk, 1 and 2 strike)
    private void boardFire() {
        int cell = cursorCell;
        if (mode == 0) {
            selectUnit(findUnitAtCell(cell, playerUnitCount, playerUnits));
            actionType = 0;
        } else if (cell == (actionQueue[0] & 8191)) {
            if (hasAttackTarget(true)) {
                aim();
            } else {
                deselect();
            }
        } else if (actionType == 0) {
            queuePath(cell);
            extendPath(selectedUnit, selectedMoveClass, playerMoves[selectedUnit]);
            walk(playerUnits, playerAnimation, playerUnitTypes, selectedUnit);
        } else if (actionType == 1 || actionType == 2) {
            strike(findUnitAtCell(cell, enemyUnitCount, enemyUnits));
        }
    }

    // The icon the cursor shows over a cell while a unit is selected: 0 it can walk there, 1 or
    // 2 it can strike the enemy there from where it stands, 3 and 4 it can do neither
    private int cursorAction(int cell) {
        if (findUnitAtCell(cell, enemyUnitCount, enemyUnits) >= 0) {
            return canStrike(selectedUnit, cell) ? selectedRange > 1 ? 2 : 1 : 4;
        }
        return distances[cell] > 0 && findUnitAtCell(cell, playerUnitCount, playerUnits) < 0 ? 0 : 3;
    }

    // Queues the cheapest path computePaths found from the unit to the cell: each entry holds a
    // cell and, in its top bits, the direction of the step into it
    private void queuePath(int cell) {
        int steps = 0;
        for (int at = cell; at != (actionQueue[0] & 8191) && steps < 11; steps++) {
            at = neighborTile(at, (stepDirections[at] + 3) % 6);
        }
        queueLength = steps + 1;
        for (int at = cell; steps > 0; steps--) {
            actionQueue[steps] = (short) (at | stepDirections[at] << 13);
            at = neighborTile(at, (stepDirections[at] + 3) % 6);
        }
    }

    // Starts the unit walking the queued path, a cell every four frames
    private void walk(short[] units, BoxState box, LevelData unitTypes, int index) {
        box.unitIndex = index;
        box.frame = box.tick = box.offsetX = box.offsetY = 0;
        box.animIndex = (units[(index << 2) + 2] & 8191) << 1;
        box.animation = unitTypes.animations[box.animIndex];
        box.stepX = directionStepX[(actionQueue[1] & 0xe000) >> 13];
        box.stepY = directionStepY[(actionQueue[1] & 0xe000) >> 13];
        stepFrame = 0;
        acting = 1;
    }

    // The direction markers: the directions in which the selected unit has something to strike
    private void aim() {
        aimDirection = -1;
        for (int dir = 5; dir >= 0; dir--) {
            targetDirections[dir] = targetIn(dir) != -2;
            if (targetDirections[dir]) {
                aimDirection = dir;
            }
        }
        mode = 2;
        currentState = 12;
        boardDirty = true;
    }

    // What the selected unit strikes in a direction: an enemy unit, -1 for a depot, -2 nothing.
    // A melee unit strikes its neighbour within one turn of its facing, a ranged unit the nearest
    // enemy in range that way.
    private int targetIn(int dir) {
        int base = selectedUnit << 2;
        int cell = playerUnits[base] + playerUnits[base + 1] * mapWidth;
        if (selectedRange <= 1) {
            int next = neighborTile(cell, dir);
            if (wrappedDistance(playerUnits[base + 3], dir) >= 2 || next < 0) {
                return -2;
            }
            int enemy = findUnitAtCell(next, enemyUnitCount, enemyUnits);
            return enemy >= 0 ? enemy : cellCodes[next] == 9 && selectedMoveClass == 3 && getDepotValue(next) > 0 ? -1 : -2;
        }
        int best = -2;
        for (int i = 0; i < enemyUnitCount; i++) {
            int target = enemyUnits[i << 2] + enemyUnits[(i << 2) + 1] * mapWidth;
            if (isInRange(target, cell, selectedRange, dir)
                    && battleMap.isReachable(playerUnits[base], playerUnits[base + 1], enemyUnits[i << 2], enemyUnits[(i << 2) + 1])
                    && (best < 0 || distanceTo(playerUnits, selectedUnit, enemyUnits, i) < distanceTo(playerUnits, selectedUnit, enemyUnits, best))) {
                best = i;
            }
        }
        return best;
    }

    private static int distanceTo(short[] units, int index, short[] others, int other) {
        return hexDistance(units[index << 2], units[(index << 2) + 1], others[other << 2], others[(other << 2) + 1]);
    }

    // The selected unit turns to its target and strikes: an enemy unit, or with -1 the depot
    // beside it in the chosen direction
    private void strike(int target) {
        if (target == -2) {
            return;
        }
        int base = selectedUnit << 2;
        int cell = target >= 0 ? enemyUnits[target << 2] + enemyUnits[(target << 2) + 1] * mapWidth
                : neighborTile(playerUnits[base] + playerUnits[base + 1] * mapWidth, aimDirection);
        strikeTarget = target;
        prepareStrike(cell % mapWidth, cell / mapWidth, target >= 0);
        if (target < 0) {
            setCursor(cell, true);
        }
        playerAnimation.unitIndex = selectedUnit;
        stepFrame = 0;
        acting = 2;
    }

    // One frame of the acting unit. A walker moves a quarter of a cell, and on reaching a cell
    // stands there facing its step; at the path's end it takes a castle it stands on. A striker
    // lunges two frames and steps back two (a ranged one stays), then the blow lands.
    private void act() {
        boolean sideA = playerAnimation.unitIndex >= 0;
        BoxState box = sideA ? playerAnimation : enemyAnimation;
        short[] units = sideA ? playerUnits : enemyUnits;
        RuleEntry animation = box.animation;
        if (++box.tick >= animation.frameDelays[box.frame]) {
            box.tick = 0;
            box.frame = (box.frame + 1) % animation.frameCount;
        }
        int sign = acting == 2 && stepFrame >= 2 ? -1 : 1;
        box.offsetX += sign * box.stepX;
        box.offsetY += sign * box.stepY;
        boardDirty = true;
        if (++stepFrame < 4) {
            return;
        }
        stepFrame = 0;
        int base = box.unitIndex << 2;
        box.offsetX = box.offsetY = box.frame = 0;
        if (acting == 1) {
            removePathHead();
            int cell = actionQueue[0] & 8191;
            units[base] = (short) (cell % mapWidth);
            units[base + 1] = (short) (cell / mapWidth);
            units[base + 3] = (short) ((actionQueue[0] & 0xe000) >> 13);
            if (queueLength > 1) {
                box.stepX = directionStepX[(actionQueue[1] & 0xe000) >> 13];
                box.stepY = directionStepY[(actionQueue[1] & 0xe000) >> 13];
                return;
            }
            takeCastle(cell, sideA);
            box.unitIndex = -1;
            acting = 0;
            playerDrawOrder = sortByPosition(playerUnits, playerUnitCount);
            enemyDrawOrder = sortByPosition(enemyUnits, enemyUnitCount);
            computeMarks(true);
            computeMarks(false);
            if (sideA) {
                setCursor(cell, true);
                if (hasAttackTarget(true)) {
                    aim();
                } else {
                    finishUnit();
                }
            }
            return;
        }
        int attacker = box.unitIndex;
        box.unitIndex = -1;
        acting = 0;
        blow(sideA, attacker, strikeTarget);
        if (sideA && currentState != 75) {
            finishUnit();
        }
    }

    // A unit that ends its move on a castle takes it for its side
    private void takeCastle(int cell, boolean sideA) {
        if (cellCodes[cell] != 10) {
            return;
        }
        int slot = 0;
        for (int i = 0; i < cell; i++) {
            if (cellCodes[i] == 10) {
                slot++;
            }
        }
        castleOwners[slot] = (byte) (sideA ? 0 : 1);
        cellObjectsLength = buildLinks(grid);
    }

    // The blow lands: the damage shows over the target, which loses that much strength and leaves
    // the board at 0; the two units are now engaged. The damage rule: the attack value with the
    // terrain bonus of the attacker's cell, less the defense value with the terrain bonus of the
    // target's cell, in tens, plus one.
    private void blow(boolean sideA, int attacker, int target) {
        short[] own = sideA ? playerUnits : enemyUnits;
        short[] other = sideA ? enemyUnits : playerUnits;
        int type = own[(attacker << 2) + 2] & 8191;
        int from = own[attacker << 2] + own[(attacker << 2) + 1] * mapWidth;
        int to = target >= 0 ? other[target << 2] + other[(target << 2) + 1] * mapWidth : cursorCell;
        int defense = 50;
        int category = -1;
        if (target >= 0) {
            int targetType = other[(target << 2) + 2] & 8191;
            category = (sideA ? enemyUnitTypes : playerUnitTypes).categories[targetType];
            defense = getDefenseValue(target, targetType, (sideA ? playerUnitTypes : enemyUnitTypes).categories[type], !sideA)
                    + defenseTable[cellCodes[to]];
            engagedPairs[sideA ? attacker + (target << 6) : target + (attacker << 6)] = true;
        }
        int damage = 1 + Math.max(0, getAttackValue(attacker, type, category, sideA) + attackTable[cellCodes[from]] - defense) / 10;
        showDamage(damage, target, sideA ? 1 : 0);
        if (target < 0) {
            damageUnit(-1, damage, true);
        } else if (damageUnit(target, damage, !sideA)) {
            if (sideA) {
                enemyUnitCount = removeDeadUnits(enemyUnits, enemyMoves, enemyUnitCount, true, playerHeadquartersX, playerHeadquartersY);
            } else {
                vibrate();
                playerUnitCount = removeDeadUnits(playerUnits, playerMoves, playerUnitCount, false, enemyHeadquartersX, enemyHeadquartersY);
            }
            playerDrawOrder = sortByPosition(playerUnits, playerUnitCount);
            enemyDrawOrder = sortByPosition(enemyUnits, enemyUnitCount);
        }
        computeMarks(true);
        computeMarks(false);
        checkEnd();
    }

    // At the start of a side's turn: while a unit of the other side stands on its headquarters
    // the other side wins after three turns, counted down in playerHeadquartersCountdown (the player's
    // headquarters) or enemyHeadquartersCountdown (the computer's), and menu 70 says so
    private void holdHeadquarters() {
        boolean own = playerTurn;
        int x = own ? enemyHeadquartersX : playerHeadquartersX;
        int y = own ? enemyHeadquartersY : playerHeadquartersY;
        int turns = own ? enemyHeadquartersCountdown : playerHeadquartersCountdown;
        if (findUnitAt(x, y, own ? playerUnitCount : enemyUnitCount, own ? playerUnits : enemyUnits) < 0) {
            turns = -1;
        } else {
            turns = turns < 0 ? 3 : turns - 1;
            holdTurnsLeft = turns;
            showMenu(actionMenu, 70, 37, -1);
            currentState = 76;
        }
        if (own) {
            enemyHeadquartersCountdown = turns;
        } else {
            playerHeadquartersCountdown = turns;
        }
        if (turns == 0) {
            endBattle(own);
        } else {
            checkEnd();
        }
    }

    // A side whose units are all gone has lost
    private void checkEnd() {
        if (enemyUnitCount == 0 || playerUnitCount == 0) {
            endBattle(enemyUnitCount == 0);
        }
    }

    // The battle is over: the end screen, the music, the result; a won single battle opens the
    // next one, and the finished battle is no longer saved
    private void endBattle(boolean won) {
        acting = 0;
        battleResult = won ? 1 : 0;
        stopMusic();
        playTrack(won ? 2 : 0);
        GameScreen.resetSave(inCampaign);
        if (!inCampaign) {
            hasSavedBattle = false;
            if (won) {
                if (gameScreen.unlockedBattles < battleLevelCodes.length && levelCode == battleLevelCodes[gameScreen.unlockedBattles - 1]) {
                    gameScreen.unlockedBattles++;
                }
                if (!versusMode) {
                    gameScreen.addRecord(playerFaction, playerUnitCount);
                }
                gameScreen.saveSettings();
            }
        }
        showMenu(actionMenu, inCampaign ? won ? 36 : 38 : won ? 37 : 35, 37, -1);
        if (versusMode) {
            // Menu 76 names the winning player and the faction in enemyFaction
            if (won) {
                swapSides();
            } else {
                versusPlayer = 3 - versusPlayer;
            }
            showMenu(actionMenu, 76, 37, -1);
        }
        currentState = 75;
    }

    // The player ends the turn; with two players the other one moves next
    private void endTurn() {
        if (versusMode) {
            versusPlayer = 3 - versusPlayer;
        }
        finishTurn();
    }

    // The selected unit has acted; with none left to act the turn ends
    private void finishUnit() {
        playerMoves[selectedUnit] = 0;
        deselect();
        currentState = 72;
        if (nextUnitWithMoves(-1, 1) < 0) {
            endTurn();
        }
    }

    // The computer's turn: each of its units with moves walks toward the nearest of the player's
    // units and strikes the first it can reach, melee units from beside it, ranged ones when it is
    // in range; then the turn ends
    private void computerStep() {
        if (computerUnit >= 0 && enemyMoves[computerUnit] > 0) {
            enemyMoves[computerUnit] = 0;
            int target = computerTarget(computerUnit);
            if (target >= 0) {
                computerStrike(target);
            }
            return;
        }
        for (computerUnit = 0; computerUnit < enemyUnitCount && enemyMoves[computerUnit] <= 0; computerUnit++) {
        }
        if (computerUnit >= enemyUnitCount || playerUnitCount == 0) {
            computerUnit = -1;
            finishTurn();
            return;
        }
        int base = computerUnit << 2;
        int nearest = -1;
        for (int i = 0; i < playerUnitCount; i++) {
            if (nearest < 0 || distanceTo(enemyUnits, computerUnit, playerUnits, i) < distanceTo(enemyUnits, computerUnit, playerUnits, nearest)) {
                nearest = i;
            }
        }
        if (nearest < 0 || computerTarget(computerUnit) >= 0) {
            return;
        }
        // Greedy steps toward it, each paid from the unit's moves at its terrain cost
        int moveClass = enemyUnitTypes.moveClass[enemyUnits[base + 2] & 8191];
        int budget = enemyMoves[computerUnit];
        int at = enemyUnits[base] + enemyUnits[base + 1] * mapWidth;
        queueLength = 1;
        actionQueue[0] = (short) at;
        while (queueLength < 12) {
            int bestDir = -1;
            int best = hexDistance(at % mapWidth, at / mapWidth, playerUnits[nearest << 2], playerUnits[(nearest << 2) + 1]);
            for (int dir = 0; dir < 6; dir++) {
                int next = neighborTile(at, dir);
                if (battleMap.canEnter(next, moveClass) && battleMap.isUnoccupied(next, playerUnitCount, playerUnits)
                        && battleMap.isUnoccupied(next, enemyUnitCount, enemyUnits) && moveCosts[moveClass][cellCodes[next]] <= budget) {
                    int distance = hexDistance(next % mapWidth, next / mapWidth, playerUnits[nearest << 2], playerUnits[(nearest << 2) + 1]);
                    if (distance < best) {
                        best = distance;
                        bestDir = dir;
                    }
                }
            }
            if (bestDir < 0 || best == 0) {
                break;
            }
            at = neighborTile(at, bestDir);
            budget -= moveCosts[moveClass][cellCodes[at]];
            actionQueue[queueLength++] = (short) (at | bestDir << 13);
        }
        if (queueLength > 1) {
            walk(enemyUnits, enemyAnimation, enemyUnitTypes, computerUnit);
        }
    }

    // The player's unit the computer's unit can strike from where it stands, or -1
    private int computerTarget(int index) {
        int base = index << 2;
        int type = enemyUnits[base + 2] & 8191;
        int range = getRangeValue(index, type, false) / 10;
        for (int i = 0; i < playerUnitCount; i++) {
            int distance = distanceTo(enemyUnits, index, playerUnits, i);
            if (distance == 1 || range > 1 && distance <= range
                    && battleMap.isReachable(enemyUnits[base], enemyUnits[base + 1], playerUnits[i << 2], playerUnits[(i << 2) + 1])) {
                return i;
            }
        }
        return -1;
    }

    // The computerUnit strikes the player's unit: its target cell and facing go to the
    // computerAction, and prepareComputerStrike turns it and starts the blow
    private void computerStrike(int target) {
        int base = computerUnit << 2;
        int cell = playerUnits[target << 2] + playerUnits[(target << 2) + 1] * mapWidth;
        int from = enemyUnits[base] + enemyUnits[base + 1] * mapWidth;
        computerAction.targetTile = cell;
        computerAction.facing = enemyUnits[base + 3];
        for (int dir = 0; dir < 6; dir++) {
            if (neighborTile(from, dir) == cell) {
                computerAction.facing = dir;
            }
        }
        prepareComputerStrike();
        enemyMoves[computerUnit] = 0;
        stepFrame = 0;
        acting = 2;
    }

    // What the event pickRandomEvent chose does, one rule for each group of events: 1-3 cost
    // gold, 5-7 trouble at the borders (plundered villages cost gold, troops and spies worsen the
    // neighbour's stance), 9-12 improvements for their price, 13-16 good fortune in
    // one of the player's regions, 17-20 a neighbour's stance
    private void applyEvent() {
        final int[] prices = {10, 10, 30, 0, 10, 0, 0, 0, 0, 30, 60, 90};
        if (eventType <= 5 || eventType >= 9 && eventType <= 12) {
            campaign.gold -= prices[eventType - 1];
        }
        if (eventType >= 9 && eventType <= 11) {
            campaign.mood[selectedRegion] += 10;
        } else if (eventType == 12) {
            campaign.counter[selectedRegion] = 100;
        } else if (eventType >= 13 && eventType <= 16 && eventFaction >= 0) {
            campaign.mood[eventFaction] += 10;
        } else if ((eventType == 6 || eventType == 7 || eventType >= 17) && eventFaction >= 0) {
            campaign.relations[eventFaction] = Math.max(0, Math.min(100, campaign.relations[eventFaction] + (eventType == 17 || eventType == 18 ? 10 : -10)));
        }
    }

    // A new campaign: the starting state, then the player chooses a faction
    private void newCampaign() {
        campaign = new PlayerState();
        resetCampaign();
        inCampaign = true;
        chosenFaction = 0;
        showMenu(mainMenu, 12, 37, 38);
    }

    // The chosen faction's region is the player's, and its neighbours can be attacked
    private void startCampaign(int faction) {
        campaign.faction = faction;
        campaign.colIndex = faction;
        campaign.unitTier = 1;
        campaign.owned[faction] = true;
        campaign.index = -1;
        GameScreen.saveProgress(campaign);
        showMap();
    }

    // The world map (state 20): the map and its sheet are loaded, the regions' labels and the
    // highlight follow the campaign's state
    private void showMap() {
        try {
            if (background == null) {
                background = loadImage((byte) 9);
                mapSheet = loadSprite(openResource((byte) 0, (byte) 10), 0);
            }
        } catch (Exception e) {
        }
        currentMenu = null;
        leftIcon = 37;
        rightIcon = -1;
        updateReachable();
        updateDisabledParts();
        highlightIndex = campaign.enemyFaction >= 0 ? campaign.enemyFaction * 5 : campaign.faction * 5;
        currentState = 20;
    }

    // On the map left and right move the highlight between the regions, up and down between the
    // five parts of the region at war; fire opens an own region's menu, a neighbour's diplomacy
    // or attacks a part; the left soft key opens the map menu
    private void mapKey(int key) {
        animTick++;
        int step = key == 1 || key == 3 ? -1 : 1;
        if (key == 3 || key == 4) {
            highlightIndex = (highlightIndex / 5 + step + 6) % 6 * 5;
        } else if ((key == 1 || key == 2) && highlightIndex / 5 == campaign.enemyFaction) {
            int base = campaign.enemyFaction * 5;
            highlightIndex = base + (highlightIndex - base + step + 5) % 5;
        } else if (key == 0) {
            int region = highlightIndex / 5;
            int part = highlightIndex % 5;
            if (region == campaign.enemyFaction && !campaign.partsWon[part]) {
                campaignLevelCode = partLevelCodes[campaign.regionsTaken * 5 + part];
                attackedPart = part;
                selectedRegion = region;
                showMenu(mainMenu, 32, 37, 38);
                currentState = 50;
            } else if (campaign.owned[region]) {
                selectedRegion = region;
                showMenu(mainMenu, 20, 37, 38);
                currentState = 50;
            } else if (campaign.enemyFaction < 0 && campaign.reachable[region]) {
                selectedRegion = region;
                showMenu(mainMenu, 26, 37, 38);
                currentState = 50;
            }
        } else if (key == 12) {
            showMenu(mainMenu, 17, 37, 38);
            currentState = 50;
        }
    }

    // After a campaign battle (state 30): a region whose five parts are won is taken, the
    // campaign is kept, and it ends when every region is the player's
    private void afterCampaignBattle() {
        releaseBattle();
        int month = clockAtBattle;
        for (int i = 1; i <= campaign.regionsTaken && i < 6; i++) {
            campaign.owned[campaign.stageRegions[i]] = true;
        }
        campaign.unitTier = Math.min(campaign.regionsTaken + 1, 5);
        campaign.index = campaign.enemyFaction;
        GameScreen.saveProgress(campaign);
        int owned = 0;
        for (int i = 0; i < 6; i++) {
            owned += campaign.owned[i] ? 1 : 0;
        }
        showMap();
        if (owned < 6 && campaign.month != month) {
            selectedRegion = campaign.faction;
            pickRandomEvent();
            applyEvent();
            GameScreen.saveProgress(campaign);
            showMenu(mainMenu, 22, 37, -1);
            currentState = 50;
        } else if (owned == 6) {
            GameScreen.resetProgress();
            showMenu(mainMenu, 58, 37, -1);
            currentState = 50;
        } else if (battleResult == 1 && campaign.enemyFaction < 0) {
            selectedRegion = campaign.stageRegions[campaign.regionsTaken];
            showMenu(mainMenu, 42, 37, -1);
            currentState = 50;
        }
    }

    // Buys the n-th unit type menu 45 lists, placed near the headquarters, if the gold allows
    private void reinforce(int n) {
        for (int type = 0; type < unitTypeCount; type++) {
            if (typeAvailable[campaign.unitTier * unitTypeCount + type] && type != 12 && n-- == 0) {
                if (campaign.gold >= unitPrices[type]) {
                    campaign.gold -= unitPrices[type];
                    spawnPlayerUnit(type);
                    toBoard();
                } else {
                    openInfoMenu();
                }
            }
        }
    }

    // Loads a single battle: a new game at the level with that code, fought against the faction in
    // enemyFaction
    private void startBattle(int level) {
        stopMusic();
        fromSave = false;
        opponentKind = 1;
        levelCode = level;
        loadLevel();
    }

    // An option was changed: the setting takes effect at once and is kept. The stateful rows are
    // the speed (menu 47 only), the effects when there are any, the music, then in menu 3 the
    // language button and the vibration.
    private void optionChanged() {
        if (currentMenuId != 3 && currentMenuId != 47) {
            return;
        }
        int row = currentMenuId == 47 ? 1 : 0;
        if (hasSoundEffects) {
            gameScreen.sfxOn = currentMenu.optionState(row++) == 0;
        }
        boolean musicOn = gameScreen.musicOn;
        int volume = gameScreen.volume;
        if (hasVolumeControl) {
            // With a volume slider the music plays at the chosen level; level 0 is silent
            gameScreen.volume = currentMenu.optionState(row);
            gameScreen.musicOn = true;
        } else {
            gameScreen.musicOn = currentMenu.optionState(row) == 0;
        }
        if (currentMenuId == 3) {
            gameScreen.vibrate = currentMenu.optionState(row + 2) == 0;
        }
        gameScreen.saveSettings();
        if (musicOn != gameScreen.musicOn || volume != gameScreen.volume) {
            int track = currentTrack;
            stopMusic();
            playTrack(currentMenuId == 3 ? 1 : track);
        }
    }

    // Back from the pause to the state, menu, soft keys and track from before it
    final void resume() {
        currentState = pausedState;
        currentMenu = pausedMenu;
        leftIcon = pausedLeftIcon;
        rightIcon = pausedRightIcon;
        currentMenuId = pausedMenuId;
        if (currentMenu != null) {
            menuX = width - currentMenu.menuWidth >> 1;
            menuY = height2 - currentMenu.menuHeight >> 1;
        }
        boardDirty = true;
        if (pausedTrack >= 0) {
            playTrack(pausedTrack);
        }
    }

    final void openQuickMenu() {
        // The saved fields hold one level only. Opening again before closing overwrites them, and
        // openInfoMenu shares the same fields.
        savedState = currentState;
        savedMode = mode;
        savedMenu = currentMenu;
        savedLeftIcon = leftIcon;
        savedRightIcon = rightIcon;
        currentState = 90;
        showMenu(quickMenu, 73, 37, 38);
    }

    final void closeQuickMenu() {
        leftIcon = savedLeftIcon;
        rightIcon = savedRightIcon;
        currentMenu = savedMenu;
        mode = savedMode;
        currentState = savedState;
        boardDirty = true;
        viewDirty = true;
        if (currentMenu != null) {
            // Subtraction binds tighter than >>, so this centres the menu. For example, width 240
            // with a menu 200 wide gives 20.
            menuX = width - currentMenu.menuWidth >> 1;
            menuY = height2 - currentMenu.menuHeight >> 1;
        }
    }

    final void openInfoMenu() {
        savedState = currentState;
        // savedMode -1 is what closeQuickMenu restores as mode after the info menu.
        savedMode = -1;
        savedMenu = currentMenu;
        savedLeftIcon = leftIcon;
        savedRightIcon = rightIcon;
        showMenu(new Menu(this, fontSize, infoY), 77, 37, -1);
        currentState = 97;
    }

    /**
     * This is synchronized on this object, and pausing is cleared before return.
     */
    public final synchronized void pause() {
        try {
            while (pausing) {
                gameScreen.lock.notifyAll();
                Thread.yield();
            }
        } catch (Exception e) {}
        pausing = true;
        // When already paused (currentState 1), nothing is saved again, so the resume currentState from the
        // first pause is kept.
        if (currentState != 1) {
            pausedTrack = currentTrack;
            stopMusic();
            pausedLeftIcon = leftIcon;
            pausedRightIcon = rightIcon;
            pausedState = currentState;
            pausedMenuId = currentMenuId;
            pausedMenu = currentMenu;
            // If building the pause menu throws, the exception is dropped and the currentState still
            // becomes 1.
            try {
                showMenu(new Menu(this, pauseMenuWidth, pauseMenuHeight), 71, -1, 38);
                clearKeys();
            } catch (Exception e) {}
            currentState = 1;
            currentMenuId = -1;
        }
        pausing = false;
    }

    final void releaseBattle() {
        depotTable = null;
        introText = null;
        grid = null;
        cellFrames = null;
        cellCodes = null;
        cellObjects = null;
        playerAnimation = null;
        enemyAnimation = null;
        pathX = null;
        pathY = null;
        playerDrawOrder = null;
        enemyDrawOrder = null;
        terrainSheet = null;
        cellFrames = null;
        actionQueue = null;
        distances = null;
        stepDirections = null;
        waypoints = null;
        // The collection request is only a hint and comes before the battleMap, computerAction and buffers
        // are dropped.
        System.gc();
        // The battleMap's arrays are cleared too, so they are not held by any other reference to the
        // same battleMap.
        if (battleMap != null) {
            battleMap.tiles = null;
        }
        battleMap = null;
        if (computerAction != null) {
            computerAction.marks = null;
        }
        computerAction = null;
        // Each buffer is released before its reference is dropped.
        if (hexSheet != null) {
            hexSheet.release();
        }
        if (enemyUnitSheet != null) {
            enemyUnitSheet.release();
        }
        if (playerUnitSheet != null) {
            playerUnitSheet.release();
        }
        if (enemySharedSheet != null) {
            enemySharedSheet.release();
        }
        if (playerSharedSheet != null) {
            playerSharedSheet.release();
        }
        if (overlaySheet != null) {
            overlaySheet.release();
        }
        if (objectSheet != null) {
            objectSheet.release();
        }
        hexSheet = null;
        enemyUnitSheet = null;
        playerUnitSheet = null;
        enemySharedSheet = null;
        playerSharedSheet = null;
        overlaySheet = null;
        objectSheet = null;
    }

    // Marks the owned factions and their neighbours as reachable.
    final void updateReachable() {
        for (int faction = 0; faction < 6; faction++) {
            campaign.reachable[faction] = false;
        }
        // The neighbour table is symmetric: each pair is listed under both factions. Keep it so
        // when editing.
        for (int faction = 0; faction < 6; faction++) {
            if (campaign.owned[faction]) {
                campaign.reachable[faction] = true;
                switch (faction) {
                    case 0:
                        campaign.reachable[2] = true;
                        campaign.reachable[1] = true;
                        campaign.reachable[3] = true;
                        campaign.reachable[4] = true;
                        break;
                    case 1:
                        campaign.reachable[0] = true;
                        campaign.reachable[3] = true;
                        campaign.reachable[5] = true;
                        break;
                    case 2:
                        campaign.reachable[0] = true;
                        campaign.reachable[3] = true;
                        campaign.reachable[4] = true;
                        break;
                    case 3:
                        campaign.reachable[0] = true;
                        campaign.reachable[2] = true;
                        campaign.reachable[1] = true;
                        campaign.reachable[5] = true;
                        break;
                    case 4:
                        campaign.reachable[2] = true;
                        campaign.reachable[0] = true;
                        break;
                    case 5:
                        campaign.reachable[1] = true;
                        campaign.reachable[3] = true;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    // Picks a random event whose conditions hold, chooses the faction it
    // concerns and builds its text ('$' = player faction, '@' = event faction).
    final void pickRandomEvent() {
        int eventId = 0;
        boolean found = false;
        int neighbours = 0;
        for (int faction = 0; faction < 6; faction++) {
            if (campaign.reachable[faction] && faction != campaign.faction && !campaign.owned[faction]) {
                neighbours++;
            }
        }
        while (!found) {
            // IDs run 1 to 20. IDs 4 and 8 fall to default and are never accepted. The loop ends
            // only when some accepted ID's condition holds.
            switch (eventId = 1 + Math.abs(random.nextInt() % 20)) {
                case 1:
                    found = campaign.gold >= 10 + campaign.reserve;
                    break;
                case 2:
                    found = campaign.gold >= 10 + campaign.reserve;
                    break;
                case 3:
                    found = campaign.gold >= 30 + campaign.reserve;
                    break;
                case 5:
                case 6:
                case 7:
                    found = neighbours > 1 && campaign.enemyFaction == -1;
                    break;
                case 9:
                    found = campaign.mood[selectedRegion] > 50 && campaign.counter[selectedRegion] != 100;
                    break;
                case 10:
                    found = campaign.gold >= 30 && campaign.mood[selectedRegion] > 50
                            && campaign.counter[selectedRegion] != 100;
                    break;
                case 11:
                    found = campaign.gold >= 60 && campaign.mood[selectedRegion] > 50
                            && campaign.counter[selectedRegion] != 100;
                    break;
                case 12:
                    found = campaign.gold >= 90 && campaign.counter[selectedRegion] != 100;
                    break;
                case 13:
                    found = campaign.mood[selectedRegion] > 30;
                    break;
                case 14:
                    found = campaign.mood[selectedRegion] > 50;
                    break;
                case 15:
                    found = campaign.mood[selectedRegion] > 70;
                    break;
                case 16:
                    found = campaign.mood[selectedRegion] > 90;
                    break;
                case 17:
                case 18:
                case 19:
                case 20:
                    // This equals neighbours > 2, or neighbours == 2 with flag == -1.
                    found = !(neighbours <= 2 && (neighbours <= 1 || campaign.enemyFaction != -1));
                    break;
                default:
                    break;
            }
        }
        eventType = eventId;
        eventFaction = -1;
        // nextInt() % 5 is -4 to 4, so after adding 1 and taking abs the start is 0 to 5.
        int start = Math.abs(random.nextInt() % 5 + 1);
        switch (eventType) {
            case 6:
            case 7:
                // Each search tries all six factions, rotating from start, and stops at the first
                // match. If none match, or for events without a search such as 5, eventFaction
                // stays -1.
                for (int step = 0; step < 6 && eventFaction == -1; step++) {
                    int faction = (start + step) % 6;
                    if (campaign.faction != faction && selectedRegion != faction && campaign.reachable[faction]
                            && !campaign.owned[faction]) {
                        eventFaction = faction;
                    }
                }
                break;
            case 13:
            case 14:
            case 15:
            case 16:
                for (int step = 0; step < 6 && eventFaction == -1; step++) {
                    int faction = (start + step) % 6;
                    if (campaign.owned[faction]) {
                        eventFaction = faction;
                    }
                }
                break;
            case 17:
            case 18:
            case 19:
            case 20:
                for (int step = 0; step < 6 && eventFaction == -1; step++) {
                    int faction = (start + step) % 6;
                    if (campaign.enemyFaction != faction && campaign.faction != faction && selectedRegion != faction
                            && campaign.reachable[faction] && !campaign.owned[faction]) {
                        eventFaction = faction;
                    }
                }
                break;
            default:
                break;
        }
        // Event messages are indexed from 0, so event 1 uses message 0.
        message = GameScreen.getMessage(eventType - 1);
        int marker;
        // Only the first '$' and the first '@' are replaced. Faction names start at
        // Strings.texts[39].
        if ((marker = message.indexOf('$')) >= 0) {
            message = new StringBuffer().append(message.substring(0, marker))
                    .append(Strings.texts[39 + campaign.faction])
                    .append(message.substring(marker + 1)).toString();
        }
        int factionMarker;
        if ((factionMarker = message.indexOf('@')) >= 0) {
            message = new StringBuffer().append(message.substring(0, factionMarker))
                    .append(Strings.texts[39 + eventFaction])
                    .append(message.substring(factionMarker + 1)).toString();
        }
    }

    public final void goToMenu() {
        running = false;
        currentState = 93;
    }

  /**
   * Loads a battle level.
   */
  final void loadLevel() {

    currentState = -1;
    final int[] loadedVals = new int[11];

    boolean t = true;

    int bufIdx = 0;

    InputStream inStream;

    int mapId;
    attackPower = 0;
    hasStarted = false;

    if (isMenuOpen) {
      hasStarted = true;
      isMenuOpen = false;
    }

    playerHeadquartersCountdown = -1;
    enemyHeadquartersCountdown = -1;
    turnNumber = 1;

    // Entries 0 to 19 are reset to 2. A code-10 cell below that has neither a unit nor a box keeps
    // this value.
    for (int i = 0; i < 20; ++i)
      castleOwners[bufIdx++] = 2;

    menuBackground = null;

    System.gc();

    menuArtLoaded = false;

    if (versusMode)
      versusPlayer = 1;

    try {

      if (fromSave) {

        depotTable = new int[100];

        if (!GameScreen.loadGame(inCampaign, loadedVals, playerUnits, playerMoves, enemyUnits, enemyMoves, castleOwners, depotTable, engagedPairs)) {

          GameScreen.resetSave(inCampaign);

          if (!inCampaign) {
            hasSavedBattle = false;
          }

          goToMenu();

          return;
        }

        playerUnitCount = loadedVals[0];
        enemyUnitCount = loadedVals[1];
        playerFaction = loadedVals[3];
        enemyFaction = loadedVals[4];
        levelCode = loadedVals[5];
        playerHeadquartersCountdown = loadedVals[6];

        enemyHeadquartersCountdown = loadedVals[7];
        turnNumber = loadedVals[8];

        versusMode = (loadedVals[9] == 1);
        opponentKind = loadedVals[10];

        // t is false only when saved flag 2 equals 1. In versus mode that same flag makes versusPlayer 2
        // instead of 1.
        t = (loadedVals[2] != 1);

        if (versusMode)
          versusPlayer = ((loadedVals[2] == 1) ? 2 : 1);

        if (inCampaign) {

          progressLoaded = true;

          if (opponentKind == 1) {

            selectedRegion = campaign.enemyFaction;
            campaignLevelCode = levelCode;
            for (int i = 0; i < 5; ++i) {

              // Five stage entries per level; attackedPart takes the last match.
              if (partLevelCodes[campaign.regionsTaken * 5 + i] == levelCode) {
                attackedPart = i;
              }
            }
          } else {

            campaignLevelCode = levelCode;

            // Bonus levels up to and including the current one are searched, and the last match
            // wins.
            for (int i = 0; i <= campaign.regionsTaken; ++i) {

              if (stageLevelCodes[i] == levelCode) {
                selectedRegion = campaign.stageRegions[i];
              }
            }
          }
        }
      } else if (inCampaign) {

        levelCode = campaignLevelCode;

        for (int i = 0; i < 128; ++i) {
          engagedPairs[i] = false;
        }
      }

      inStream = openResource((byte) 2, (byte) (0 + levelCode));

      // Coordinates are stored one less than their grid position because of the border added
      // around the map below.
      playerHeadquartersX = inStream.read() + 1;
      playerHeadquartersY = inStream.read() + 1;
      enemyHeadquartersX = inStream.read() + 1;
      enemyHeadquartersY = inStream.read() + 1;

      inStream.read();

      introIndex = inStream.read();
      introText = new String(Strings.texts[216 + introIndex]);

      mapId = inStream.read();

      if (!fromSave) {

        playerUnitCount = inStream.read();
        enemyUnitCount = inStream.read();

        int pos = 0;

        // Shift binds looser than addition, so this is (playerUnitCount + enemyUnitCount) * 4, four bytes per
        // entry; 3 units and 2 boxes read 20 bytes.
        final int n = playerUnitCount + enemyUnitCount << 2;
        byte[] chunk = new byte[n];

        readFully(n, chunk, inStream, 0);

        for (int i = 0; i < playerUnitCount; ++i) {

          final int base = i << 2;

          playerUnits[base] = (short) (chunk[pos++] + 1);
          playerUnits[base + 1] = (short) (chunk[pos++] + 1);
          // The low 13 bits hold the type index, which readers recover with & 8191. The high bits
          // are a fixed flag.
          playerUnits[base + 2] = (short) (0xa000 | chunk[pos++]);
          playerUnits[base + 3] = chunk[pos++];
        }

        for (int i = 0; i < enemyUnitCount; ++i) {

          final int base = i << 2;

          enemyUnits[base] = (short) (chunk[pos++] + 1);
          enemyUnits[base + 1] = (short) (chunk[pos++] + 1);
          enemyUnits[base + 2] = (short) (0xa000 | chunk[pos++]);
          enemyUnits[base + 3] = chunk[pos++];
        }
      }

      inStream.close();

      System.gc();
    } catch (Exception exception2) {

      // The save is reset. hasSavedBattle is cleared only outside campaign mode.
      goToMenu();

      GameScreen.resetSave(inCampaign);

      if (inCampaign) {
        return;
      }

      hasSavedBattle = false;

      return;
    }

    byte themeIndex = 0;

    try {
      if (inCampaign) {

        playerFaction = campaign.faction;

        if (opponentKind == 0) {
          enemyFaction = campaign.faction;
        } else {
          enemyFaction = campaign.enemyFaction;
        }

        playerBonusLevel = campaign.bonusLevel;
        playerRangeLevel = campaign.rangeLevel;

        // Depth is capped at 3. Outside campaign mode it is fixed at 3 below.
        enemyRangeLevel = Math.min(0 + campaign.regionsTaken, 3);
        enemyBonusLevel = enemyRangeLevel;

        campaign.started = true;

        if (opponentKind == 0) {
          themeIndex = factionThemes[campaign.faction];
        } else {
          themeIndex = factionThemes[campaign.enemyFaction];
        }
      } else {

        playerRangeLevel = playerBonusLevel = enemyRangeLevel = enemyBonusLevel = 3;

        // The theme follows the side being shown: sides 4 and 5 use theme 2, sides 2 and 3 theme
        // 1, and all others 0.
        final int shownSide = (versusMode && versusPlayer == 2) ? playerFaction : enemyFaction;

        if (shownSide == 5 || shownSide == 4) {
          themeIndex = 2;
        } else if (shownSide == 2 || shownSide == 3) {
          themeIndex = 1;
        }
      }

    } catch (Exception exception) {

      // Any failure while reading campaign state falls back to fixed sides and theme 0.
      playerFaction = 2;
      enemyFaction = 0;
      themeIndex = 0;
    }

    playerFlag = playerFaction;

    // When both sides are equal, index 6 gives the opponent a separate palette, as in the sprite
    // loading below.
    if (playerFaction == enemyFaction) {
      enemyFlag = 6;
    } else {
      enemyFlag = enemyFaction;
    }

    // Posisi awal kedua pihak ditukar
    if (versusMode && fromSave && !t && playerFaction != enemyFaction) {

      int swap = playerHeadquartersX;
      playerHeadquartersX = enemyHeadquartersX;
      enemyHeadquartersX = swap;
      swap = playerHeadquartersY;
      playerHeadquartersY = enemyHeadquartersY;
      enemyHeadquartersY = swap;
    }

    playerUnitTypes = factions[playerFaction];
    enemyUnitTypes = factions[enemyFaction];

    selectedUnit = -1;

    try {

      inStream = openResource((byte) 2, (byte) (45 + mapId));

      mapWidth = inStream.read();
      mapHeight = inStream.read();

      // A zero dimension jumps to the catch, which resumes the game instead of loading.
      if (mapWidth <= 0 || mapHeight <= 0)
        throw new Exception();

      byte[] mapNumbers = new byte[mapWidth * mapHeight];

      int n = mapWidth * mapHeight;
      int readCount = inStream.read(mapNumbers, 0, n);

      // InputStream.read may return fewer bytes than asked, so reading repeats until the whole map
      // is in.
      while (readCount < n) {
        readCount += inStream.read(mapNumbers, readCount, n - readCount);
      }

      inStream.close();

      // The grid gets a one-cell border on every side. A 10x8 map becomes 12x10 = 120 cells, with
      // map cell (i, j) at 1 + i + (1 + j) * 12.
      grid = new byte[(mapWidth + 2) * (mapHeight + 2)];

      for (int i = 0; i < mapWidth; ++i) {

        for (int j2 = 0; j2 < mapHeight; ++j2) {
          grid[1 + i + (1 + j2) * (mapWidth + 2)] = mapNumbers[i + j2 * mapWidth];
        }
      }

      // From here on mapWidth and mapHeight include the border, and every cell index in this
      // class uses the bordered width.
      mapWidth += 2;
      mapHeight += 2;

      // Side border cells copy their inner neighbour. Tile 3 carries across the edge and anything
      // else becomes 19.
      for (int i = 1; i < mapHeight - 1; ++i) {

        n = i * mapWidth;

        grid[n] = grid[n + 1];

        if (grid[n] != 3) {
          grid[n] = 19;
        }

        n += mapWidth - 1;
        grid[n] = grid[n - 1];

        if (grid[n] != 3) {
          grid[n] = 19;
        }

      }

      // Top and bottom rows are filled after the side columns, so each corner copies a side border
      // cell that is already 3 or 19.
      n = (mapHeight - 1) * mapWidth;

      for (int i = 0; i < mapWidth; ++i) {

        grid[i] = grid[i + mapWidth];

        if (grid[i] != 3) {
          grid[i] = 19;
        }

        grid[n + i] = grid[n + i - mapWidth];

        if (grid[n + i] != 3) {
          grid[n + i] = 19;
        }

      }

      // Old arrays are dropped before the collector runs so their memory can be reused for the new
      // ones.
      cellFrames = null;
      cellCodes = null;
      cellObjects = null;

      System.gc();

      cellFrames = new byte[mapWidth * mapHeight];
      cellCodes = new short[mapWidth * mapHeight];
      cellObjects = new short[2 * mapWidth * mapHeight];

      bufIdx = mapWidth * mapHeight;
      depotCount = 0;

      for (int i = 0; i < bufIdx; ++i) {

        // cellTypes holds four bytes per tile type. A first byte of 9 marks a depot, and
        // depotCount counts them.
        if (cellTypes[0 + (grid[i] << 2)] == 9) {
          ++depotCount;
        }
      }

      if (fromSave) {

        n = depotCount << 1;

        // depotTable holds pairs of (cell index, value). A saved depot whose value dropped to 0 or
        // below is turned into tile 0.
        for (int i = 0; i < n; i += 2) {

          if (depotTable[i + 1] <= 0) {
            grid[depotTable[i]] = 0;
          }
        }
      } else {

        // New depots start at value 5. The array always has at least one element, even with no
        // depots.
        if (depotCount > 0) {
          depotTable = new int[2 * depotCount];
        } else {
          depotTable = new int[1];
        }

        n = 0;

        for (int i = 0; i < bufIdx; ++i) {

          if (cellTypes[0 + (grid[i] << 2)] == 9) {

            depotTable[n] = i;
            depotTable[n + 1] = 5;
            n += 2;
          }
        }
      }

      cellObjectsLength = buildLinks(grid);

    } catch (Exception exception) {

      goToMenu();

      return;
    }

    if (!fromSave) {

      byte weight;

      for (int i = 0; i < playerUnitCount; ++i) {

        // Masking with 8191 drops the flag bits set at load, leaving the type index.
        bufIdx = playerUnits[(i << 2) + 2] & 8191;

        weight = getMoveValue(i, bufIdx, true);

        playerMoves[i] = weight;
      }

      for (int i = 0; i < enemyUnitCount; ++i) {

        bufIdx = enemyUnits[(i << 2) + 2] & 8191;
        weight = getMoveValue(i, bufIdx, false);
        enemyMoves[i] = weight;
      }
    }

    playerAnimation = new BoxState();
    playerAnimation.unitIndex = -1;
    enemyAnimation = new BoxState();
    enemyAnimation.unitIndex = -1;

    pathX = new short[12];
    highScore = 0;
    pathY = new short[12];
    stepFrame = 0;

    playerDrawOrder = sortByPosition(playerUnits, playerUnitCount);

    enemyDrawOrder = sortByPosition(enemyUnits, enemyUnitCount);

    computeMarks(true);
    computeMarks(false);

    System.gc();

    battleMap = new Cache(this, mapWidth, mapHeight, cellCodes, playerUnitTypes, enemyUnitTypes);
    computerAction = new Overlay();
    computerAction.marks = new byte[12];

    bufIdx = 0;

    for (int i = 0; i < mapHeight; ++i) {

      for (int j2 = 0; j2 < mapWidth; ++j2) {

        // Buffer slots follow the code-10 cells in row-major order: 0 for a unit, 1 for a box,
        // otherwise unchanged.
        if (cellCodes[j2 + i * mapWidth] == 10) {

          if (findUnitAt(j2, i, playerUnitCount, playerUnits) >= 0) {
            castleOwners[bufIdx++] = 0;
          } else if (findUnitAt(j2, i, enemyUnitCount, enemyUnits) >= 0) {
            castleOwners[bufIdx++] = 1;
          } else {
            ++bufIdx;
          }

        }
      }

    }

    cellObjectsLength = buildLinks(grid);

    clearKeys();

    lastSelect = -1;
    selectedMoves = 0;
    actionType = 0;
    activeTile = 0;
    boardDirty = true;
    blockedFlag = false;
    rangedStrike = false;
    dead = false;
    finished = false;
    hover = -1;
    damageTimer = 0;
    mode = 0;

    showMenu(actionMenu, 43, 37, -1);

    currentState = 60;

    // The freshly loaded level is saved at once, so a later resume starts from this state.
    saveBattle(true);

    if (inCampaign) {
      GameScreen.saveProgress(campaign);
    } else {
      hasSavedBattle = true;
    }

    int ownSide = playerFaction;
    int otherSide = enemyFaction;
    int side = ownSide;
    byte theme = themeIndex;

    int baseSpriteId = 0, frameSpriteId = 0;
    if (theme == 0) {
      baseSpriteId = 1;
      frameSpriteId = 13;
    } else if (theme == 1) {
      baseSpriteId = 2;
      frameSpriteId = 14;
    } else if (theme == 2) {
      baseSpriteId = 3;
      frameSpriteId = 15;
    }

    try {

      if (hexSheet == null) {
        hexSheet = loadSprite(openResource((byte) 0, (byte) baseSpriteId), 0);
      }

      if (objectSheet == null) {
        objectSheet = loadSprite(openResource((byte) 0, (byte) frameSpriteId), 0);
      }

      bufIdx = ((side == otherSide) ? 6 : otherSide);

      playerUnitSheet = loadSprite(openResource((byte) 0, factionSheets[side]), factionPalettes[side]);
      playerSharedSheet = loadSprite(openResource((byte) 0, (byte) 21), sharedSheetPalettes[side]);
      enemyUnitSheet = loadSprite(openResource((byte) 0, factionSheets[otherSide]), factionPalettes[bufIdx]);
      enemySharedSheet = loadSprite(openResource((byte) 0, (byte) 21), sharedSheetPalettes[bufIdx]);

      if (overlaySheet == null) {
        overlaySheet = loadSprite(openResource((byte) 0, (byte) 16), 0);
      }

    } catch (Exception exception) {

      // Without its sprites the board cannot be drawn, so the game goes back to the menu.
      goToMenu();

      return;
    }

    if (versusMode) {
      swapSides();
    }

    // t stays true for a new game, so a new game never starts on the enemy turn.
    if (!fromSave) {
      playerTurn = (!t);
    } else {
      playerTurn = t;
    }

    initBoard(hexSheet, objectSheet);

    if (versusMode) {
      setCursor(enemyHeadquartersX + enemyHeadquartersY * mapWidth, true);
      return;
    }

    setCursor(playerHeadquartersX + playerHeadquartersY * mapWidth, true);
  }

  /**
   * Reads the unit type table.
   */
  final LevelData readUnitTypes(final InputStream levelStream) {

    LevelData unitTypes;
    int n = 0, i, animBase;

    try {

      n = levelStream.read();
      unitTypeCount = n & 255;

      unitTypes = new LevelData();
      // Each type owns two animations, at indices 2 * i and 2 * i + 1.
      unitTypes.animations = new RuleEntry[unitTypeCount * 2];
      unitTypes.packedInfo = new int[unitTypeCount];
      unitTypes.drawOffsetX = new byte[unitTypeCount];
      unitTypes.attackBase = new byte[unitTypeCount];
      unitTypes.moveClass = new byte[unitTypeCount];
      unitTypes.defenseBase = new byte[unitTypeCount];
      unitTypes.minRange = new byte[unitTypeCount];
      unitTypes.rangeBase = new byte[unitTypeCount];
      unitTypes.moveBase = new byte[unitTypeCount];
      unitTypes.drawOffsetY = new byte[unitTypeCount];
      unitTypes.cost = new byte[unitTypeCount];
      unitTypes.categories = new byte[unitTypeCount];

      for (i = 0; i < unitTypeCount; ++i) {

        animBase = i << 1;

        // Stored as a signed byte, so values above 127 go negative. The masks in the packing loop
        // keep each field to 8 bits.
        unitTypes.packedInfo[i] = (byte) levelStream.read();
        unitTypes.drawOffsetX[i] = (byte) levelStream.read();
        unitTypes.attackBase[i] = (byte) levelStream.read();
        unitTypes.moveClass[i] = (byte) levelStream.read();
        unitTypes.defenseBase[i] = (byte) levelStream.read();
        unitTypes.minRange[i] = (byte) levelStream.read();
        unitTypes.rangeBase[i] = (byte) levelStream.read();
        unitTypes.moveBase[i] = (byte) levelStream.read();
        unitTypes.drawOffsetY[i] = (byte) levelStream.read();
        unitTypes.cost[i] = (byte) levelStream.read();
        unitTypes.categories[i] = (byte) levelStream.read();

        for (n = 0; n < 2; ++n) {

          unitTypes.animations[animBase + n] = new RuleEntry();
          unitTypes.animations[animBase + n].anchorX = (byte) levelStream.read();
          unitTypes.animations[animBase + n].anchorY = (byte) levelStream.read();

          int frameCount = levelStream.read();
          unitTypes.animations[animBase + n].frameCount = (byte) frameCount;
          unitTypes.animations[animBase + n].frameIds = new byte[frameCount];
          unitTypes.animations[animBase + n].frameDelays = new byte[frameCount];
          unitTypes.animations[animBase + n].frameX = new byte[frameCount];
          unitTypes.animations[animBase + n].frameY = new byte[frameCount];

          for (int j = 0; j < frameCount; ++j) {

            unitTypes.animations[animBase + n].frameIds[j] = (byte) levelStream.read();
            unitTypes.animations[animBase + n].frameDelays[j] = (byte) levelStream.read();
            unitTypes.animations[animBase + n].frameX[j] = (byte) levelStream.read();
            unitTypes.animations[animBase + n].frameY[j] = (byte) levelStream.read();
          }

        }

      }

      // Four byte values are packed into int per shared unit type
      for (i = 0; i < 3; ++i) {

        animBase = i << 1;
        byte firstFrame = unitTypes.animations[animBase].frameIds[0];
        byte typeByte = (byte) unitTypes.packedInfo[i];
        byte firstX = unitTypes.animations[animBase].frameX[0];
        byte firstY = unitTypes.animations[animBase].frameY[0];

        unitTypes.packedInfo[i] = firstFrame << 24 & 0xff000000;
        unitTypes.packedInfo[i] |= typeByte << 16 & 0xff0000;
        unitTypes.packedInfo[i] |= firstX << 8 & 0xff00;
        unitTypes.packedInfo[i] |= firstY & 255;
      }

    } catch (Exception e) {
      // Any read failure returns null rather than partly filled data.
      unitTypes = null;
    }

    return unitTypes;
  }

  /**
   * Loads the icon sheet and menu background image.
   */
  /**
   * Reads "/gdata" once at start: the unit types of every faction (in readUnitTypes's format), then
   * the tile types (four bytes each), the move cost of every cell code for each move class, and
   * the attack and defense tables by cell code. Also makes the arrays that battles fill in place,
   * room for 64 units a side.
   */
  final void loadGameData() {

    try {

      final InputStream in = openResource((byte) 0, (byte) 0);

      factions = new LevelData[in.read()];

      for (int i = 0; i < factions.length; ++i)
        factions[i] = readUnitTypes(in);

      final int codes = in.read();

      cellTypes = new byte[codes << 2];
      readFully(cellTypes.length, cellTypes, in, 0);

      moveCosts = new byte[in.read()][codes];

      for (int i = 0; i < moveCosts.length; ++i)
        readFully(codes, moveCosts[i], in, 0);

      attackTable = new byte[codes];
      readFully(codes, attackTable, in, 0);
      defenseTable = new byte[codes];
      readFully(codes, defenseTable, in, 0);

      in.close();

    } catch (Exception exception) {
    }

    loadResourceOffsets(0);

    playerUnits = new short[256];
    enemyUnits = new short[256];
    playerMoves = new byte[64];
    enemyMoves = new byte[64];
    playerMarks = new byte[64];
    enemyMarks = new byte[64];
    playerPenalties = new byte[64];
    enemyPenalties = new byte[64];
    engagedPairs = new boolean[4096];
    targetDirections = new boolean[6];
  }

  final void loadResources(final boolean iconOnly) {

    try {

      if (iconSheet == null) {
        iconSheet = loadSprite(openResource((byte) 0, (byte) 12), 0);
      }

      if (!iconOnly) {

        if (menuBackground == null) {
          menuBackground = loadImage((byte) 11);
        }

        // The flag is set only after the back buffer loads. Any failure clears it.
        menuArtLoaded = true;
      }

    } catch (Exception exception) {
      menuArtLoaded = false;
    }
  }

  /**
   * Releases the world map.
   */
  final void releaseWorldMap() {

    background = null;

    // The sprite is disposed before the reference is dropped.
    if (mapSheet != null) {
      mapSheet.release();
    }

    mapSheet = null;
  }

  /**
   * Finds the index of the unit at x, y.
   */
  static int findUnitAt(final int x, final int y, final int count, final short[] units) {

    // Data integrity check
    if (checkValue != hashString(keyNames[15]) - checkOffset)
      return 0;

    for (int i = 0; i < count; ++i) {

      // Entries are four shorts: x, y, flagged type, facing. The first unit on the cell wins, and
      // -1 means none.
      if (units[(i << 2)] == x && units[(i << 2) + 1] == y) {
        return i;
      }

    }

    return -1;
  }

  /**
   * Index of the unit standing on the cell.
   */
  final int findUnitAtCell(int cell, final int count, final short[] units) {

    // n is a bordered-grid index; with width 12, n = 27 gives x 3, y 2.
    final int x = cell % mapWidth;
    final int y = cell / mapWidth;

    for (int i = 0; i < count; ++i) {

      if (units[(i << 2)] == x && units[(i << 2) + 1] == y) {
        return i;
      }

    }

    return -1;
  }

  /**
   * Checks whether unit id can reach and strike strikeCell.
   */
  final boolean canStrike(final int id, final int strikeCell) {

    final int base = (id << 2);

    final short unitX = playerUnits[base];
    final short unitY = playerUnits[base + 1];

    final int unitCell = unitX + unitY * mapWidth;
    final int unitType = playerUnits[base + 2] & 8191;
    final byte moveClass = playerUnitTypes.moveClass[unitType];
    final short facing = playerUnits[base + 3];
    final byte range = getRangeValue(id, unitType, true);
    final short targetX = (short) (strikeCell % mapWidth);
    final short targetY = (short) (strikeCell / mapWidth);

    // A range of 10 allows only a passable cell (cost 0 or more) straight ahead or one turn either
    // side. Other ranges need a reachable cell within range / 10 cells, so 30 gives 3.
    if (range == 10) {

      final int cost = moveCosts[moveClass][cellCodeAt(strikeCell)];

      return cost >= 0 && (strikeCell == neighborTile(unitCell, facing)
          || strikeCell == neighborTile(unitCell, rotateDirection(facing, false))
          || strikeCell == neighborTile(unitCell, rotateDirection(facing, true)));
    } else {
      return battleMap.isReachable(unitX, unitY, targetX, targetY) && isInRange(strikeCell, unitCell, range / 10, facing);
    }
  }

  /**
   * Starts the computer turn.
   */
  final void startComputerTurn() {

    playerTurn = false;
    mode = 5;
    computerUnit = -1;
  }

  /**
   * Sorts the unit indices by board
   * position.
   */
  final short[] sortByPosition(final short[] units, final int count) {

    final short[] order = new short[count];

    for (int i = 0; i < count; ++i) {
      order[i] = (short) i;
    }

    // This is a selection sort of indices keyed by cell index x + y * mapWidth. The unit data is
    // left untouched, and a count of 0 or 1 returns the identity order.
    for (int i = 0; i < count - 1; ++i) {

      int minIndex = i;

      int offset = order[minIndex] << 2;
      int minPos = units[offset] + units[offset + 1] * mapWidth;

      for (int k = i + 1; k < count; ++k) {

        offset = order[k] << 2;

        int pos;

        if ((pos = units[offset] + units[offset + 1] * mapWidth) < minPos) {

          minIndex = k;
          minPos = pos;
        }
      }

      if (minIndex != i) {

        final short swap = order[minIndex];

        order[minIndex] = order[i];
        order[i] = swap;
      }
    }

    return order;
  }

  /**
   * Prepares the computer unit to strike its target.
   */
  final void prepareComputerStrike() {

    curState = 0;
    pathLength = 0;
    highScore = 0;
    stepFrame = 0;

    selectedUnit = computerUnit;

    final int strikerBase = computerUnit << 2;

    strikeTarget = findUnitAtCell(computerAction.targetTile, playerUnitCount, playerUnits);

    enemyUnits[(selectedUnit << 2) + 3] = (short) computerAction.facing;

    enemyAnimation.unitIndex = selectedUnit;
    enemyMoves[selectedUnit] = 0;
    enemyAnimation.frame = 0;
    enemyAnimation.tick = 0;
    enemyAnimation.offsetX = 0;
    enemyAnimation.offsetY = 0;

    final int deltaX = enemyUnits[(selectedUnit << 2)] - playerUnits[(strikeTarget << 2)];
    final int deltaY = enemyUnits[(selectedUnit << 2) + 1] - playerUnits[(strikeTarget << 2) + 1];
    final int onEvenRow = 1 - (enemyUnits[(selectedUnit << 2) + 1] & 1);

    // Rows are offset by parity, so a tie at deltaX 0 depends on the row. oppositeDir is always the
    // opposite direction, (dirIndex + 3) % 6: 4 pairs with 1, 5 with 2, 3 with 0.
    if (deltaY == 0) {

      if (deltaX > 0) {

        dirIndex = 4;
        oppositeDir = 1;
      } else {

        dirIndex = 1;
        oppositeDir = 4;
      }

    } else if (deltaY > 0) {

      if (deltaX > 0 || (onEvenRow == 0 && deltaX == 0)) {

        dirIndex = 5;
        oppositeDir = 2;
      } else {

        dirIndex = 0;
        oppositeDir = 3;
      }

    } else if (deltaX > 0 || (onEvenRow == 0 && deltaX == 0)) {

      dirIndex = 3;
      oppositeDir = 0;
    } else {

      dirIndex = 2;
      oppositeDir = 5;
    }

    final int strikerType = enemyUnits[strikerBase + 2] & 8191;
    final int strikerRange = getRangeValue(selectedUnit, strikerType, false);

    // Above 10 the box attacks from where it stands using animation 2 * type + 1. Otherwise it
    // steps toward the target with animation 2 * type.
    if (strikerRange > 10) {

      rangedStrike = true;
      blockedFlag = (!inBounds(enemyUnits[strikerBase] + enemyUnits[strikerBase + 1] * mapWidth, computerAction.targetTile));

      if (blockedFlag) {
        setCursor(enemyUnits[strikerBase] + enemyUnits[strikerBase + 1] * mapWidth, true);
      }

      enemyAnimation.stepX = 0;
      enemyAnimation.stepY = 0;
      enemyAnimation.animIndex = (strikerType << 1) + 1;
    } else {

      rangedStrike = false;
      blockedFlag = true;
      enemyAnimation.stepX = directionStepX[dirIndex];
      enemyAnimation.stepY = directionStepY[dirIndex];
      enemyAnimation.animIndex = (strikerType << 1);
    }

    enemyAnimation.animation = enemyUnitTypes.animations[enemyAnimation.animIndex];

    // Both previous facings are kept before the box's facing is overwritten with the attack
    // direction.
    playerPreviousFacing = playerUnits[(strikeTarget << 2) + 3];
    enemyPreviousFacing = enemyUnits[(selectedUnit << 2) + 3];
    enemyUnits[(selectedUnit << 2) + 3] = (short) dirIndex;
  }
	
	/**
	 * Aims the current unit at (targetX, targetY) and resets the move state. Units are 4 shorts
	 * each: col, row, type in the low 13 bits, facing.
	 */
	final void prepareStrike(int targetX, int targetY, boolean targetIsUnit) {
		this.curState = 0;
		this.pathLength = 0;
		this.highScore = 0;
		this.stepFrame = 0;
		this.playerAnimation.unitIndex = this.selectedUnit;
		int base = this.playerAnimation.unitIndex << 2;
		this.playerAnimation.frame = 0;
		this.playerAnimation.tick = 0;
		this.playerAnimation.offsetX = 0;
		this.playerAnimation.offsetY = 0;
		int dx = this.playerUnits[this.selectedUnit << 2] - targetX;
		int dy = this.playerUnits[((this.selectedUnit << 2) + 1)] - targetY;
		// Hex rows are staggered: even rows are shifted relative to odd ones
		int onEvenRow = 1 - (this.playerUnits[((this.selectedUnit << 2) + 1)] & 1);
		// oppositeDir is always the opposite facing, (dirIndex + 3) % 6; for example dirIndex 4
		// gives 1.
		if (dy == 0) {
			if (dx > 0) {
				this.dirIndex = 4;
				this.oppositeDir = 1;
			} else {
				this.dirIndex = 1;
				this.oppositeDir = 4;
			}
		} else if (dy > 0) {
			if (dx <= 0 && (onEvenRow != 0 || dx != 0)) {
				this.dirIndex = 0;
				this.oppositeDir = 3;
			} else {
				this.dirIndex = 5;
				this.oppositeDir = 2;
			}
		} else if (dx <= 0 && (onEvenRow != 0 || dx != 0)) {
			this.dirIndex = 2;
			this.oppositeDir = 5;
		} else {
			this.dirIndex = 3;
			this.oppositeDir = 0;
		}
		int strikerType = this.playerUnits[(base + 2)] & 8191;
		// A range value above 10 takes the odd sprite frame with no angle step; otherwise the even
		// frame steps by the angle tables. For example, type 3 uses frame 7 or 6.
		if (this.getRangeValue(this.selectedUnit, strikerType, true) > 10) {
			this.rangedStrike = true;
			int target = this.playerUnits[base] + this.playerUnits[(base + 1)] * this.mapWidth;
			this.blockedFlag = !this.inBounds(target, this.cursorCell);
			if (this.blockedFlag) {
				this.setCursor(this.playerUnits[base] + this.playerUnits[(base + 1)] * this.mapWidth, true);
			}
			this.playerAnimation.stepX = 0;
			this.playerAnimation.stepY = 0;
			this.playerAnimation.animIndex = strikerType << 1 | 1;
		} else {
			this.rangedStrike = false;
			this.blockedFlag = false;
			this.playerAnimation.stepX = directionStepX[this.dirIndex];
			this.playerAnimation.stepY = directionStepY[this.dirIndex];
			this.playerAnimation.animIndex = strikerType << 1;
		}
		this.playerAnimation.animation = this.playerUnitTypes.animations[this.playerAnimation.animIndex];
		// playerPreviousFacing must read the old facing before the last line overwrites it with dirIndex.
		this.playerPreviousFacing = this.playerUnits[((this.selectedUnit << 2) + 3)];
		if (targetIsUnit) {
			this.enemyPreviousFacing = this.enemyUnits[(this.strikeTarget << 2) + 3];
		}
		this.playerUnits[((this.selectedUnit << 2) + 3)] = (short) this.dirIndex;
	}
	
	/**
	 * A negative slot aims at the cursor cell; otherwise type 0 reads playerUnits and any other type
	 * reads enemyUnits.
	 */
	final void showDamage(int damage, int target, int targetSide) {
		this.damageText = new StringBuffer().append("").append(damage).toString();
		int col;
		int row;
		if (target < 0) {
			col = this.cursorCol;
			row = this.cursorRow;
		} else if (targetSide == 0) {
			col = this.playerUnits[target << 2];
			row = this.playerUnits[((target << 2) + 1)];
		} else {
			col = this.enemyUnits[target << 2];
			row = this.enemyUnits[((target << 2) + 1)];
		}
		this.damageX = tileX(col, row) + 15;
		this.damageY = tileY(row);
		// damageY is kept at 1 or more.
		if (this.damageY < 1) {
			this.damageY = 1;
		}
		this.damageTimer = 4;
	}
	
	/**
	 * Swaps every side-paired field, so calling it twice restores the original state.
	 */
	final void swapSides() {
		short[] tmpUnits = this.playerUnits;
		this.playerUnits = this.enemyUnits;
		this.enemyUnits = tmpUnits;
		short[] tmpDrawOrder = this.playerDrawOrder;
		this.playerDrawOrder = this.enemyDrawOrder;
		this.enemyDrawOrder = tmpDrawOrder;
		int tmpUnitCount = this.playerUnitCount;
		this.playerUnitCount = this.enemyUnitCount;
		this.enemyUnitCount = tmpUnitCount;
		int tmpBonusLevel = this.playerBonusLevel;
		this.playerBonusLevel = this.enemyBonusLevel;
		this.enemyBonusLevel = tmpBonusLevel;
		int tmpRangeLevel = this.playerRangeLevel;
		this.playerRangeLevel = this.enemyRangeLevel;
		this.enemyRangeLevel = tmpRangeLevel;
		int tmpFaction = this.playerFaction;
		this.playerFaction = this.enemyFaction;
		this.enemyFaction = tmpFaction;
		int tmpFlag = this.playerFlag;
		this.playerFlag = this.enemyFlag;
		this.enemyFlag = tmpFlag;
		int tmpHeadquartersX = this.playerHeadquartersX;
		this.playerHeadquartersX = this.enemyHeadquartersX;
		this.enemyHeadquartersX = tmpHeadquartersX;
		int tmpHeadquartersY = this.playerHeadquartersY;
		this.playerHeadquartersY = this.enemyHeadquartersY;
		this.enemyHeadquartersY = tmpHeadquartersY;
		int tmpCountdown = this.playerHeadquartersCountdown;
		this.playerHeadquartersCountdown = this.enemyHeadquartersCountdown;
		this.enemyHeadquartersCountdown = tmpCountdown;
		byte[] tmpMarks = this.playerMarks;
		this.playerMarks = this.enemyMarks;
		this.enemyMarks = tmpMarks;
		byte[] tmpPenalties = this.playerPenalties;
		this.playerPenalties = this.enemyPenalties;
		this.enemyPenalties = tmpPenalties;
		byte[] tmpMoves = this.playerMoves;
		this.playerMoves = this.enemyMoves;
		this.enemyMoves = tmpMoves;
		LevelData tmpUnitTypes = this.playerUnitTypes;
		this.playerUnitTypes = this.enemyUnitTypes;
		this.enemyUnitTypes = tmpUnitTypes;
		Button tmpUnitSheet = this.playerUnitSheet;
		this.playerUnitSheet = this.enemyUnitSheet;
		this.enemyUnitSheet = tmpUnitSheet;
		Button tmpSharedSheet = this.playerSharedSheet;
		this.playerSharedSheet = this.enemySharedSheet;
		this.enemySharedSheet = tmpSharedSheet;
		// Must run after the swaps: getMoveValue(…, true) reads the newly active unitTypes and
		// marks. playerMoves needs room for playerUnitCount entries.
		for (int i = 0; i < this.playerUnitCount; i++) {
			int type = this.playerUnits[((i << 2) + 2)] & 0x1fff;
			this.playerMoves[i] = getMoveValue(i, type, true);
		}
	}
	
	/**
	 * Fills cellFrames and cellCodes for every cell and writes (pos, value) short pairs into
	 * cellObjects. Returns the number of shorts written, twice the event count. cellTypes holds 4
	 * bytes per tile code: code, frame, kind (-1 means no event), flag.
	 */
	final int buildLinks(byte[] tiles) {
		int lastFlag = 0;
		int flag2 = 0;
		int outPos = 0;
		int spare = 0;
		int[] sideCodes = new int[] { 4, 9 };
		int[] linkKinds = new int[] { 4, 11, 12, 14, 7, 9, 10, 13 };
		int castleSlot = 0;
		int total = this.mapWidth * this.mapHeight;
		int col = 0;
		int row = 0;
		for (int cell = 0; cell < total; cell++) {
			byte code = tiles[cell];
			this.cellFrames[cell] = this.cellTypes[(1 + (code << 2))];
			this.cellCodes[cell] = (short) this.cellTypes[(0 + (code << 2))];
			byte kind = this.cellTypes[(2 + (code << 2))];
			// Position packed as (row << 8) + col
			int pos = (row << 8) + col;
			if (kind != -1) {
				int found = 0;
				int linked = 0;
				if (kind == 4 && this.cellCodes[cell] == 5) {
					for (int dir = 0; dir <= 5; dir++) {
						int nb;
						if ((nb = this.neighborTile(cell, dir)) != -1 && this.cellTypes[(0 + (tiles[nb] << 2))] == 4) {
							this.cellObjects[(outPos++)] = (short) pos;
							// Stores -1..-6 for the first neighbour with code 4, keeping it apart
							// from non-negative kinds. With no such neighbour no event is written.
							this.cellObjects[(outPos++)] = (short) (-dir - 1);
							break;
						}
					}
					lastFlag = 0;
				} else {
					for (int sideCodeIndex = 0; sideCodeIndex < 2 && found == 0; sideCodeIndex++) {
						// Side codes 4 and 9 each own four linkKinds: +0..+2 for links toward
						// neighbours 1..3, and +3 when none links.
						int linkKindBase = sideCodeIndex << 2;
						if (this.cellCodes[cell] == sideCodes[sideCodeIndex]) {
							found = 1;
							int count = 0;
							int n1;
							if ((n1 = this.neighborIndex(cell, 1, this.mapWidth, this.mapHeight)) != -1) {
								code = tiles[n1];
								if (this.cellTypes[(0 + (code << 2))] == sideCodes[sideCodeIndex]) {
									this.cellObjects[(outPos++)] = (short) pos;
									this.cellObjects[(outPos++)] = (short) linkKinds[linkKindBase];
									count++;
									linked = 1;
								}
							}
							int n2;
							if ((n2 = this.neighborIndex(cell, 2, this.mapWidth, this.mapHeight)) != -1) {
								code = tiles[n2];
								if (this.cellTypes[(0 + (code << 2))] == sideCodes[sideCodeIndex]) {
									this.cellObjects[(outPos++)] = (short) pos;
									this.cellObjects[(outPos++)] = (short) linkKinds[(linkKindBase + 1)];
									count++;
									flag2 = 1;
									linked = 1;
								}
							}
							int n3;
							// flag2 outlives the cell, so the direction 3 check is skipped after a
							// direction 2 link here or a two-link cell earlier.
							if ((n3 = this.neighborIndex(cell, 3, this.mapWidth, this.mapHeight)) != -1 && flag2 == 0) {
								code = tiles[n3];
								if (this.cellTypes[(0 + (code << 2))] == sideCodes[sideCodeIndex]) {
									this.cellObjects[(outPos++)] = (short) pos;
									this.cellObjects[(outPos++)] = (short) linkKinds[(linkKindBase + 2)];
									linked = 1;
								}
							}
							if (linked != 0) {
								if (count == 2) {
									flag2 = 1;
								} else {
									flag2 = 0;
								}
							} else {
								this.cellObjects[(outPos++)] = (short) pos;
								this.cellObjects[(outPos++)] = (short) linkKinds[(linkKindBase + 3)];
							}
						}
					}
					if (found == 0) {
						// A cell with flag byte 1 emits its event and suppresses the next cell
						// with a nonzero flag byte, so one event is kept per such run of two.
						if (lastFlag != 0 && this.cellTypes[(3 + (code << 2))] != 0) {
							lastFlag = 0;
						} else {
							this.cellObjects[(outPos++)] = (short) pos;
							this.cellObjects[(outPos++)] = (short) kind;
							lastFlag = this.cellTypes[(3 + (code << 2))] == 1 ? 1 : 0;
						}
					}
				}
				if (this.cellCodes[cell] == 10) {
					// Each code 10 cell consumes the next buffer byte in row-major order. 0
					// selects playerFlag, 1 selects enemyFlag or 21 when opponentKind is 0, and other
					// values emit nothing but still advance.
					if (this.castleOwners[castleSlot] == 0) {
						this.cellObjects[(outPos++)] = (short) pos;
						this.cellObjects[(outPos++)] = (short) (15 + this.playerFlag);
					} else if (this.castleOwners[castleSlot] == 1) {
						this.cellObjects[(outPos++)] = (short) pos;
						if (this.opponentKind == 0) {
							this.cellObjects[(outPos++)] = (short) 21;
						} else {
							this.cellObjects[(outPos++)] = (short) (15 + this.enemyFlag);
						}
					}
					castleSlot++;
				} else if (this.cellCodes[cell] == 11) {
					if (this.playerHeadquartersX + this.playerHeadquartersY * this.mapWidth == cell) {
						this.cellObjects[(outPos++)] = (short) pos;
						this.cellObjects[(outPos++)] = (short) (15 + this.playerFlag);
					} else if (this.enemyHeadquartersX + this.enemyHeadquartersY * this.mapWidth == cell) {
						this.cellObjects[(outPos++)] = (short) pos;
						if (this.opponentKind == 0) {
							this.cellObjects[(outPos++)] = 21;
						} else {
							this.cellObjects[(outPos++)] = (short) (15 + this.enemyFlag);
						}
					}
				}
			}
			col++;
			if (col == this.mapWidth) {
				col = 0;
				row++;
			}
		}
		return outPos;
	}
	
	/**
	 * Clears the first 64 mark slots, then marks units around the last type 12 unit found. With no
	 * type 12 unit only the clear happens.
	 */
	final void computeMarks(boolean playerSide) {
		short[] units;
		short[] others;
		int unitN;
		int otherCount;
		int bonusLevel;
		int rangeLevel;
		byte[] marks;
		byte[] extra;
		LevelData unitTypes;
		int faction;
		if (playerSide) {
			units = this.playerUnits;
			others = this.enemyUnits;
			unitN = this.playerUnitCount;
			otherCount = this.enemyUnitCount;
			bonusLevel = this.playerBonusLevel;
			rangeLevel = this.playerRangeLevel;
			marks = this.playerMarks;
			extra = this.enemyPenalties;
			unitTypes = this.playerUnitTypes;
			faction = this.playerFaction;
		} else {
			units = this.enemyUnits;
			others = this.playerUnits;
			unitN = this.enemyUnitCount;
			otherCount = this.playerUnitCount;
			bonusLevel = this.enemyBonusLevel;
			rangeLevel = this.enemyRangeLevel;
			marks = this.enemyMarks;
			extra = this.playerPenalties;
			unitTypes = this.enemyUnitTypes;
			faction = this.enemyFaction;
		}
		int targetCell = -1;
		for (int i = 0; i < 64; i++) {
			marks[i] = 0;
			extra[i] = 0;
		}
		short sx = -1;
		short sy = -1;
		for (int u = 0; u < unitN; u++) {
			int off = u << 2;
			int type = units[(off + 2)] & 0x1fff;
			int skip = 0;
			if (type != 12) {
				continue;
			}
			sx = units[off];
			sy = units[(off + 1)];
			if (faction == 1) {
				marks[u] = leaderBonuses[6][rangeLevel];
			} else if (faction == 4) {
				marks[u] = leaderBonuses[7][rangeLevel];
			}
			targetCell = this.neighborTile(sx + sy * this.mapWidth, units[(off + 3)]);
		}
		if (sx != -1) {
			for (int u = 0; u < unitN; u++) {
				int off = u << 2;
				int type = units[(off + 2)] & 0x1fff;
				byte terrain = unitTypes.categories[type];
				// faction picks the effect: 0, 2, 3 and 5 mark units of one terrain within
				// leaderRanges range, 1 marks the unit on the cell the type 12 unit faces, and 4
				// marks the other list's entries.
				switch (faction) {
					case 0:
						if (terrain != 5)
							break;
						if (this.hexDistance(sx, sy, units[off], units[(off + 1)]) <= leaderRanges[faction][rangeLevel]) {
							marks[u] = leaderBonuses[faction][bonusLevel];
						}
						break;
					case 1:
						if (targetCell == units[off] + units[(off + 1)] * this.mapWidth) {
							marks[u] = leaderBonuses[faction][bonusLevel];
						}
						break;
					case 2:
						if (terrain != 0)
							break;
						if (this.hexDistance(sx, sy, units[off], units[(off + 1)]) <= leaderRanges[faction][rangeLevel]) {
							marks[u] = leaderBonuses[faction][bonusLevel];
						}
						break;
					case 3:
						if (terrain != 4)
							break;
						if (this.hexDistance(sx, sy, units[off], units[(off + 1)]) <= leaderRanges[faction][rangeLevel]) {
							marks[u] = leaderBonuses[faction][bonusLevel];
						}
						break;
					case 4:
						break;
					case 5:
						if (terrain != 1)
							break;
						if (this.hexDistance(sx, sy, units[off], units[(off + 1)]) <= leaderRanges[faction][rangeLevel]) {
							marks[u] = leaderBonuses[faction][bonusLevel];
						}
						break;
				}
			}
			for (int u = 0; u < otherCount; u++) {
				if (faction != 4)
					continue;
				int off = u << 2;
				// Strict < here, unlike the <= used for units.
				if (this.hexDistance(sx, sy, others[off], others[(off + 1)]) < leaderRanges[faction][rangeLevel]) {
					extra[u] = leaderBonuses[faction][bonusLevel];
				}
			}
		}
	}
	
	/**
	 * Byte arithmetic wraps silently, so a base above 87 plus 40 turns negative.
	 */
	public final byte getDefenseValue(int index, int type, int opponentCategory, boolean playerSide) {
		LevelData unitTypes;
		byte[] marks;
		byte[] extra;
		if (playerSide) {
			unitTypes = this.playerUnitTypes;
			marks = this.playerMarks;
			extra = this.playerPenalties;
		} else {
			unitTypes = this.enemyUnitTypes;
			marks = this.enemyMarks;
			extra = this.enemyPenalties;
		}
		byte value = unitTypes.defenseBase[type];
		// Higher levels fall through to accumulate the lower bonuses
		switch (marks[index]) {
			case 4:
				if (opponentCategory == 4) {
					value += 10;
				}
			case 3:
				if (opponentCategory == 4) {
					value += 10;
				}
			case 2:
				value += 10;
			case 1:
				value += 10;
				break;
			case 7:
				value += 10;
			case 8:
				value += 10;
				break;
			case 12:
				if (opponentCategory == 5) {
					value += 10;
				}
			case 11:
				if (opponentCategory == 5) {
					value += 10;
				}
				break;
			case 13:
			case 14:
			case 15:
			case 16:
				value += 10;
				break;
			case 24:
				if (opponentCategory == 0) {
					value += 10;
				}
			case 23:
				if (opponentCategory == 0) {
					value += 10;
				}
				break;
		}
		// Extra 20 subtracts 20 in mode 6 and extra 19 subtracts 10; other modes are unchanged.
		switch (extra[index]) {
			case 20:
				if (opponentCategory == 6) {
					value -= 10;
				}
			case 19:
				if (opponentCategory == 6) {
					value -= 10;
				}
				break;
		}
		return value;
	}
	
	public final byte getAttackValue(int index, int type, int opponentCategory, boolean playerSide) {
		// Integrity check
		if (checkA != this.hashString(keyNames[6]) - checkOffset) {
			return (byte) 0;
		}
		LevelData unitTypes;
		byte[] marks;
		byte[] extra;
		if (playerSide) {
			unitTypes = this.playerUnitTypes;
			marks = this.playerMarks;
			extra = this.playerPenalties;
		} else {
			unitTypes = this.enemyUnitTypes;
			marks = this.enemyMarks;
			extra = this.enemyPenalties;
		}
		byte value = unitTypes.attackBase[type];
		// Labelled breaks add bonuses in stages. Marks 1–4 and 9 give +10, and 10–12 give +20.
		// Marks 15 and 16 give +10 and +20 in mode 0 only, and marks 31 and 32 give +10 and +20 in
		// modes 1–3 only.
		done: {
			mid: {
				inner: {
					switch (marks[index]) {
						case 1:
						case 2:
						case 3:
						case 4:
							value += 10;
							break done;
						case 9:
							break mid;
						case 10:
						case 11:
						case 12:
							value += 10;
							break mid;
						case 15:
							break inner;
						case 16:
							if (opponentCategory == 0) {
								value += 10;
							}
							break inner;
						case 31:
							break;
						case 32:
							if (opponentCategory != 1 && opponentCategory != 2 && opponentCategory != 3)
								break;
							value += 10;
							break;
						default:
							break done;
					}
					if (opponentCategory != 1 && opponentCategory != 2 && opponentCategory != 3)
						break done;
					value += 10;
					break done;
				}
				if (opponentCategory == 0) {
					value += 10;
				}
				break done;
			}
			value += 10;
		}
		switch (extra[index]) {
			case 17:
			case 18:
			case 19:
			case 20:
				value -= 10;
				break;
		}
		return value;
	}
	
	public final byte getMoveValue(int index, int type, boolean playerSide) {
		LevelData unitTypes;
		byte[] marks;
		byte[] extra;
		if (playerSide) {
			unitTypes = this.playerUnitTypes;
			marks = this.playerMarks;
			extra = this.playerPenalties;
		} else {
			unitTypes = this.enemyUnitTypes;
			marks = this.enemyMarks;
			extra = this.enemyPenalties;
		}
		byte value = unitTypes.moveBase[type];
		// Marks 14–16 fall through to add 20 and mark 13 adds 10; the result is clamped at 0 but
		// not above.
		switch (marks[index]) {
			case 9:
			case 10:
			case 11:
			case 12:
				value += 10;
				break;
			case 14:
			case 15:
			case 16:
				value += 10;
			case 13:
				value += 10;
				break;
			case 30:
			case 31:
			case 32:
				value += 10;
				break;
		}
		switch (extra[index]) {
			case 18:
			case 19:
			case 20:
				value -= 10;
				break;
		}
		if (value < 0) {
			value = 0;
		}
		return value;
	}
	
	public final byte getRangeValue(int index, int type, boolean playerSide) {
		LevelData unitTypes;
		byte[] marks;
		if (playerSide) {
			unitTypes = this.playerUnitTypes;
			marks = this.playerMarks;
		} else {
			unitTypes = this.enemyUnitTypes;
			marks = this.enemyMarks;
		}
		byte value = unitTypes.rangeBase[type];
		// Marks 22–24 add 20 and mark 21 adds 10; prepareStrike treats a result above 10 as the
		// long-range case.
		switch (marks[index]) {
			case 22:
			case 23:
			case 24:
				value += 10;
			case 21:
				value += 10;
				break;
		}
		return value;
	}
	
	/**
	 * depotTable holds depotCount flattened key/value pairs. The first match wins, and -1 means
	 * absent, so a stored -1 value cannot be told apart.
	 */
	private int getDepotValue(int depotCell) {
		int end = this.depotCount << 1;
		for (int i = 0; i < end; i += 2) {
			if (this.depotTable[i] == depotCell)
				return this.depotTable[i + 1];
		}
		return -1;
	}

	// 按菜单编号填充菜单内容，并将菜单居中
	final void showMenu(Menu menu, int menuId, int leftIcon, int rightIcon)
    {
        // A null menu changes no state, and currentMenu keeps its previous value.
        if(menu == null)
           return;
        try
        {
            currentMenu = menu;
            currentMenuId = menuId;
            menu.reset();
            // ammo is reset to -1 for every non-null menu, including unknown ids.
            ammo = -1;
            this.leftIcon = leftIcon;
            this.rightIcon = rightIcon;
            // colorScheme must index both panelColors and borderColors. An out-of-range value ends
            // the build in the catch with currentMenu already set.
            menu.setColors(panelColors[colorScheme], borderColors[colorScheme]);
            switch(menuId)
            {
            case 0: // 选择语言
                // The row given to addText is 3 past the value addLabel returns.
                menu.addText("中文\nFrançais\nItaliano\nDeutsch\nEspañol", 3 + menu.addLabel("选择语言:", 1, -1, (byte)1), 5, fontColor, 1, false);
                menu.setEntryValues(gameScreen.menuOptions);
                break;

            case 1:
                String s = Strings.texts[28] + " " + Strings.texts[32];
                menu.addText(s + "\n" + Strings.texts[28] + " " + Strings.texts[33], 3 + menu.addLabel(Strings.texts[21], 1, -1, (byte)1), 5, fontColor, 1, false);
                if(!gameScreen.musicOn)
                    menu.selectEntry(1);
                break;

            case 2:
                // count tracks how many lines entryList holds so the block ends three rows above the
                // bottom. The seven default lines give row screenHeight - 10, and nine lines with
                // both optional entries give screenHeight - 12.
                int count = 0;
                // entryList is also assigned in case 10 through the shared switch scope.
                String entryList = "";
                if(hasSavedBattle)
                {
                    entryList = Strings.texts[22] + "\n";
                    count++;
                }
                entryList = entryList + Strings.texts[23] + "\n";
                count++;
                entryList = entryList + Strings.texts[24];
                count++;
                entryList = entryList + "\n" + Strings.texts[25];
                count++;
                entryList = entryList + "\n" + Strings.texts[5];
                count++;
                entryList = entryList + "\n" + Strings.texts[8];
                count++;
                if(TheMain.extraLives > 0)
                {
                    entryList = entryList + "\n" + Strings.texts[323];
                    count++;
                }

                entryList += "\n" + Strings.texts[6] + "\n" + Strings.texts[7];
                count += 2;
                menu.addText(entryList, menu.rowsShown - (count + 3), count, fontColor, 1, false);
                break;

            case 3:
                // index is declared in this case and reused by later cases through the shared
                // switch scope, so moving or removing this case breaks them.
                int index = menu.addLabel(Strings.texts[5], 3, -1, (byte)1);
                String str = "";
                if(hasSoundEffects)
                    str = str + Strings.texts[27] + "\n \n";
                // A volume slider takes one row while a two-entry toggle takes two, so the label
                // gets one or two line breaks to stay level with the controls added below.
                if(hasVolumeControl)
                    str = str + Strings.texts[28] + "\n";
                else
                    str = str + Strings.texts[28] + "\n \n";
                str = str + Strings.texts[29];
                str = str + "\n" + Strings.texts[164];
                // optionRow is the row of the next control. It starts at 6, where the label begins,
                // and advances by the rows each control uses.
                int optionRow = 6;
                // optionIndex counts stateful rows in the order they are added, so each setOptionState
                // reaches the right one. With hasSoundEffects and hasVolumeControl the toggle is 0, volume 1, the
                // texts[30] row 2 and vibrate 3.
                byte optionIndex = 0;
                
                menu.addLabel(str, 6, -1, (byte)0);
                if(hasSoundEffects)
                {
                    menu.addText(Strings.texts[32] + "\n" + Strings.texts[33] + "\n", 6, 2, selectedColor, 2, true);
                    optionRow += 2;
                    int sfxState=gameScreen.sfxOn?0:1;         
                    // State 0 selects the first entry, texts[32], so a flag that is on maps to 0
                    // and off maps to 1.
                    menu.setOptionState(0, sfxState);
                   optionIndex++;
                }
                if(hasVolumeControl)
                {
                    menu.addOption(Strings.texts[33], optionRow++, 2, selectedColor, 2, true, true, 4);
                    menu.setOptionState(optionIndex++, gameScreen.volume);
                } else
                {
                    menu.addText(Strings.texts[32] + "\n" + Strings.texts[33] + "\n", optionRow, 2, selectedColor, 2, true);
                    optionRow += 2;
                    int musicState=gameScreen.musicOn?0:1;
                    menu.setOptionState(optionIndex++, musicState);
                }
                menu.addText(Strings.texts[30], optionRow++, 1, selectedColor, 2, true);
                optionIndex++;
                menu.addText(Strings.texts[32] + "\n" + Strings.texts[33] + "\n", optionRow++, 2, selectedColor, 2, true);
                menu.setOptionState(optionIndex, gameScreen.vibrate?0:1);
                break;
				case 4:
				menu.addLabel(Strings.texts[34], 2, menu.rowsShown - 2, (byte)1);
				menu.addText(Strings.texts[10] + "\n" + Strings.texts[11], menu.rowsShown - 2, 2, fontColor, 1, false);
				menu.selectEntry(1);
				break;

				case 5:
				index = menu.addLabel(Strings.texts[8], 0, menu.rowsShown - 2, (byte)1);
				String s2 = gameScreen.midletInfo.midletName + Strings.texts[158];
				if(gameScreen.midletInfo.midletVersion != null)
					s2 = s2 + " " + gameScreen.midletInfo.midletVersion;
					// Only the tag append depends on midletVersion; this label is always added.
					menu.addLabel(s2 + "\n" + Strings.texts[35], 2, menu.rowsShown - 2, (byte)0);
					break;

				case 6:
					// s3 is also assigned in case 7 through the shared switch scope.
					String s3 = Strings.texts[25] + "\n\n" + Strings.texts[24];
					s3 = s3 + "\n" + gameScreen.bestRegionsTaken + " " + Strings.texts[129];
					s3 = s3 + "\n\n" + Strings.texts[130];
					for(int i6 = 0; i6 < 6; i6++){
					s3 = s3 + "\n\n" + Strings.texts[131 + i6];
					// A slot type of -1 marks an empty slot and shows "---" in place of name and
					// value.
					if(gameScreen.recordFactions[i6] != -1)
						s3 = s3 + "\n" + Strings.texts[39 + gameScreen.recordFactions[i6]] + ": " + gameScreen.recordUnits[i6];
					else
						s3 = s3 + "\n---";
					}
				menu.addLabel(s3, 0, menu.rowsShown, (byte)1);
				break;

				case 7:
				s3 = Strings.texts[0];
				for(int j = 1; j <= 4; j++)
					s3 = s3 + "\n" + Strings.texts[j];

					// These lines run once after the loop, not once per entry.
					index = menu.addLabel(Strings.texts[20], 1, -1, (byte)1);
					menu.addText(s3, 3 + index, 5, fontColor, 1, false);
					menu.setEntryValues(gameScreen.menuOptions);
					break;

					case 8:
					menu.addLabel(Strings.texts[36], 1, menu.rowsShown - 3, (byte)1);
					menu.addText(Strings.texts[10] + "\n" + Strings.texts[11], menu.rowsShown - 2, 2, fontColor, 1, false);
					menu.selectEntry(1);
					break;

					case 9:
					index = menu.addLabel(Strings.texts[37], 2, -1, (byte)1);
					menu.addText(Strings.texts[10] + "\n" + Strings.texts[11], index + 5, 2, fontColor, 1, false);
					break;

					case 10:
					entryList = "-$" + Strings.texts[46];
					if(versusMode)
					{
						// In versus mode ten entries are listed in versusLevelCodes's order. Otherwise
						// unlockedBattles entries come from battleLevelCodes, which must hold at least that many.
						for(int l3 = 0; l3 < 10; l3++)
							entryList = entryList + "\n" + Strings.texts[171+versusLevelCodes[l3]];

					} else
					{
						for(int i4 = 0; i4 < gameScreen.unlockedBattles; i4++)
							entryList = entryList + "\n" + Strings.texts[171 + battleLevelCodes[i4]];

					}
					menu.addText(entryList, menu.rowsShown - 10, 6, fontColor, 1, false);
					menu.setPanel(1);
					break;

					case 12:
					index = menu.addLabel(Strings.texts[45], 1, -1, (byte)1);
					String s4 = Strings.texts[39];
					for(int j4 = 1; j4 < 6; j4++)
						s4 = s4 + "\n" + Strings.texts[39 + j4];

						menu.addText(s4, 2 + index, 6, fontColor, 1, false);
						// A negative chosenFaction adds no spacing.
						if(chosenFaction >= 0)
							menu.selectEntry(chosenFaction);
						break;

						case 13:
						index = menu.addLabel(Strings.texts[38], 2, -1, (byte)1);
						menu.addText(Strings.texts[10] + "\n" + Strings.texts[11], index + 5, 2, fontColor, 1, false);
						menu.selectEntry(1);
						break;

						case 14:
						// s5 is also assigned in case 15 through the shared switch scope.
						String s5 = Strings.texts[31];
						// chosenFaction must be non-negative here because it offsets into
						// Strings.texts.
						index = menu.addLabel(Strings.texts[165 + chosenFaction], 1, menu.rowsShown - 2, (byte)1);
						menu.addText(s5, menu.rowsShown - 1, 1, fontColor, 1, false);
						break;

						case 15:
						s5 = Strings.texts[48] + ": ";
						s5 = s5 + Strings.texts[39 + chosenFaction];
						index = menu.addLabel(s5 + "\n" + Strings.texts[47], 2, -1, (byte)1);
						menu.addText(Strings.texts[10] +  "\n" + Strings.texts[11], menu.rowsShown - 2, 2, fontColor, 1, false);
						break;

						case 16:
						menu.addLabel(message, 0, menu.rowsShown, (byte)1);
						break;

						case 17:
						byte extraEntry = 0;
						String s6 = Strings.texts[49];
						// The extra texts[52] entry and the larger count both depend on
						// cursor.index being -1.
						if(campaign.index == -1)
						{
							s6 += "\n" + Strings.texts[52];
							extraEntry = 1;
						}
						s6 += "\n" + Strings.texts[50];
						s6 += "\n" + Strings.texts[51];
						menu.addText(s6, 5, 4 + extraEntry, fontColor, 1, false);
						break;

						case 18:
						String s7 = Strings.texts[10] + "\n" + Strings.texts[11];
						// The infoText field itself grows, so showing this menu again appends
						// texts[53] a second time.
						infoText = infoText + "\n" + Strings.texts[53];
						menu.addLabel(infoText, 1, menu.rowsShown - 3, (byte)1);
						menu.addText(s7, menu.rowsShown - 2, 2, fontColor, 1, false);
						break;

						case 19:
						menu.addLabel(Strings.texts[56] + "\n" + Strings.texts[39 + selectedRegion] + "?", 4, menu.rowsShown - 3, (byte)1);
						String s8 = Strings.texts[10];
						menu.addText(s8 + "\n" + Strings.texts[11], menu.rowsShown - 2, 2, fontColor, 1, false);
						break;

						case 20:
						String s9 = Strings.texts[59] + " " + campaign.gold;
						s9 = s9 + "\n" + Strings.texts[39 + selectedRegion];
						s9 = s9 + " - " + Strings.texts[60] + " " + campaign.morale[selectedRegion] + "%";
						index = menu.addLabel(s9 + "\n" + Strings.texts[61], 1, menu.rowsShown - 3, (byte)1);
						String s10 = Strings.texts[10];
						menu.addText(s10 + "\n" + Strings.texts[11], menu.rowsShown - 2, 2, fontColor, 1, false);
						break;

						case 21:
						String s11 = Strings.texts[59] + " " + campaign.gold;
						s11 = s11 + "\n" + Strings.texts[39 + selectedRegion];
						s11 = s11 + " - " + Strings.texts[60] + " " + campaign.morale[selectedRegion] + "%";
						index = menu.addLabel(s11 + "\n" + Strings.texts[63], 1, menu.rowsShown - 3, (byte)1);
						String s12 = Strings.texts[10];
						menu.addText(s12 + "\n" + Strings.texts[11], menu.rowsShown - 2, 2, fontColor, 1, false);
						break;

						case 22:
						menu.addLabel(message, 2, -1, (byte)1);
						break;

						case 23:
						String s13 = Strings.texts[57];
						s13 = s13 + " " + Strings.texts[39 + selectedRegion];
						index = menu.addLabel(s13 + " " + Strings.texts[58], 3, menu.rowsShown - 3, (byte)1);
						String s14 = Strings.texts[10];
						menu.addText(s14 + "\n" + Strings.texts[11], menu.rowsShown - 2, 2, fontColor, 1, false);
						menu.selectEntry(1);
						break;

						case 24:
						String s15 = Strings.texts[62];
						s15 = s15 + "\n" + Strings.texts[59] + " " + campaign.gold;
						s15 = s15 + "\n" + Strings.texts[39 + selectedRegion];
						s15 = s15 + " - " + Strings.texts[60] + " " + campaign.morale[selectedRegion] + "%";
						menu.addLabel(s15, 3, -1, (byte)1);
						break;

						case 25:
						String s16 = Strings.texts[64];
						s16 = s16 + "\n" + Strings.texts[59] + " " + campaign.gold;
						s16 = s16 + "\n" + Strings.texts[39 + selectedRegion];
						s16 = s16 + " - " + Strings.texts[60] + " " + campaign.morale[selectedRegion] + "%";
						menu.addLabel(s16, 3, -1, (byte)1);
						break;

						case 26:
						byte byte1 = 0;
						String s17 = Strings.texts[66];
						// texts[67] is offered only with at least 100 gold.
						if(campaign.gold >= 100)
						{
							s17 += "\n" + Strings.texts[67];
							byte1 = 1;
						}
						menu.addText(s17, 5, 2 + byte1, fontColor, 1, false);
						break;

						case 27:
						String s18 = Strings.texts[72];
						s18 = s18 + "\n" + Strings.texts[73];
						index = menu.addLabel(s18 + "\n" + Strings.texts[75] + ": 0 " + Strings.texts[76], 2, menu.rowsShown - 3, (byte)1);
						String s19 = Strings.texts[10];
						menu.addText(s19 + "\n" + Strings.texts[11], menu.rowsShown - 2, 2, fontColor, 1, false);
						break;

						case 28:
						String s20 = Strings.texts[59] + " " + campaign.gold;
						s20 = s20 + "\n" + Strings.texts[65] + " " + campaign.relations[selectedRegion] + "%";
						index = menu.addLabel(s20 + "\n" + Strings.texts[68], 2, menu.rowsShown - 3, (byte)1);
						String s21 = Strings.texts[10];
						menu.addText(s21 + "\n" + Strings.texts[11], menu.rowsShown - 2, 2, fontColor, 1, false);
						break;

						case 29:
						String s22 = Strings.texts[59] + " " + campaign.gold;
						s22 = s22 + "\n" + Strings.texts[65] + " " + campaign.relations[selectedRegion] + "%";
						index = menu.addLabel(s22 + "\n" + Strings.texts[69], 2, menu.rowsShown - 3, (byte)1);
						String s23 = Strings.texts[10];
						menu.addText(s23 + "\n" + Strings.texts[11], menu.rowsShown - 2, 2, fontColor, 1, false);
						break;

						case 30:
						String s24 = Strings.texts[70];
						s24 = s24 + "\n" + Strings.texts[59] + " " + campaign.gold;
						menu.addLabel(s24 + "\n" + Strings.texts[65] + " " + campaign.relations[selectedRegion] + "%", 3, -1, (byte)1);
						break;

						case 31:
						String s25 = Strings.texts[71];
						s25 = s25 + "\n" + Strings.texts[59] + " " + campaign.gold;
						menu.addLabel(s25 + "\n" + Strings.texts[65] + " " + campaign.relations[selectedRegion] + "%", 3, -1, (byte)1);
						break;

						case 32:
						String s26 = Strings.texts[171+campaignLevelCode];
						s26 = s26 + "\n" + Strings.texts[74];
						index = menu.addLabel(s26 + "\n" + Strings.texts[75] + ": " + attackPower + " " + Strings.texts[76], 1, menu.rowsShown - 3, (byte)1);
						String s28 = Strings.texts[10];
						menu.addText(s28 + "\n" + Strings.texts[11], menu.rowsShown - 2, 2, fontColor, 1, false);
						break;

						case 33:
						menu.addLabel(Strings.texts[78], 1, menu.rowsShown - 3, (byte)1);
						break;

						case 34:
						index = menu.addLabel(Strings.texts[77], 3, menu.rowsShown - 3, (byte)1);
						String s29 = Strings.texts[10];
						menu.addText(s29 + "\n" + Strings.texts[11], menu.rowsShown - 2, 2, fontColor, 1, false);
						break;

						case 35:
						index = menu.addLabel(Strings.texts[81], 12, -1, (byte)1);
						menu.setIconFrame((byte)8);
						break;

						case 36:
						index = menu.addLabel(Strings.texts[79], 12, -1, (byte)1);
						menu.addLabel(Strings.texts[80] + " 100 " + Strings.texts[76], 12 + index, -1, (byte)1);
						menu.setIconFrame((byte)22);
						break;

						case 37:
						menu.addLabel(Strings.texts[160] + "\n\n" + Strings.texts[82] + ": " + playerUnitCount + "\n" + Strings.texts[76] + " +" + bonusPoints, 12, -1, (byte)0);
						menu.setIconFrame((byte)22);
						break;

						case 38:
						String s30 = Strings.texts[83] + " " + Strings.texts[162] + " " + Strings.texts[39+selectedRegion];
						menu.addLabel(s30 + "\n" + Strings.texts[84], 12, -1, (byte)1);
						menu.setIconFrame((byte)8);
						break;

						case 39:
						index = menu.addLabel(Strings.texts[94], 0, -1, (byte)1);
						int doneCount = 0;
						int unpaidTotal = 0;
						for(int k = 0; k < 6; k++)
							if(campaign.done[k])
							{
								doneCount++;
								if(!campaign.paid[k])
									unpaidTotal += 100;
							}

							// This runs once after the loop. doneCount counts done slots out of six,
							// and unpaidTotal adds 100 per done slot not yet paid, so three done with
							// one unpaid shows 3 and 100.
							String s31 = Strings.texts[96] + ": " + doneCount;
							menu.addLabel(s31 + "\n" + Strings.texts[95] + ": " + unpaidTotal, index + 1, -1, (byte)0);
							break;

							case 40:
							String s32 = Strings.texts[88];
							s32 = s32 + "\n" + Strings.texts[89] + " " + Strings.texts[39 + selectedRegion];
							s32 = s32 + "\n" + Strings.texts[90];
							s32 = s32 + "\n" + campaign.firstName + " - " + campaign.secondName;
							s32 = s32 + "\n" + Strings.texts[91];
							s32 = s32 + "\n" + campaign.firstValue + " - " + campaign.secondValue;
							// difficulty % 3 cycles through three labels starting at texts[123],
							// while the next line uses difficulty unchanged from texts[111].
							s32 = s32 + "\n" + Strings.texts[92] + " " + Strings.texts[123 + difficulty % 3];
							menu.addLabel(s32 + "\n" + Strings.texts[93] + ": " + Strings.texts[111 + difficulty], 1, -1, (byte)1);
							break;

							case 41:
							String s33 = Strings.texts[85] + " " + Strings.texts[39 + selectedRegion];
							s33 = s33 + "\n" + Strings.texts[86];
							s33 = s33 + "\n" + Strings.texts[87];
							// Rows in typeAvailable and unitNameIds are unitTypeCount entries long. This compares
							// row unitTier - 1 with row unitTier, so unitTier must be at least 1.
							// With unitTypeCount 8 and unitTier 2 it compares entries 8 to 15 with 16 to
							// 23.
							int previousTierBase = (campaign.unitTier - 1) * unitTypeCount;
							int nameBase = campaign.colIndex * unitTypeCount;
							int firstChangedType = -1;
							int lastChangedType = -1;
							// firstChangedType keeps the first differing column and lastChangedType the last later one, so
							// columns in between are not listed. With a single difference only one
							// name is added.
							for(int k3 = 0; k3 < unitTypeCount; k3++)
								if(typeAvailable[previousTierBase + k3] != typeAvailable[previousTierBase + unitTypeCount + k3])
									if(firstChangedType < 0)
										firstChangedType = k3;
									else
										lastChangedType = k3;

										// These run once after the loop; the indentation does not
										// nest them.
										if(firstChangedType >= 0)
											s33 = s33 + "\n" + Strings.texts[258 + unitNameIds[nameBase + firstChangedType]];
										if(lastChangedType >= 0)
											s33 = s33 + "\n" + Strings.texts[258 + unitNameIds[nameBase + lastChangedType]];
										menu.addLabel(s33, 2, -1, (byte)1);
										break;

										case 42:
										menu.addLabel(Strings.texts[97], 1, -1, (byte)1);
										String s34 = Strings.texts[39 + selectedRegion];
										s34 += " " + Strings.texts[98];
										menu.addLabel(s34, 3, -1, (byte)0);
										break;

										case 43:
										index = menu.addLabel(introText, 0, -1, (byte)1);
										break;

										case 44:
										index = menu.addLabel(Strings.texts[39 + jumpPower] + " " + Strings.texts[99], 0, -1, (byte)0);
										break;

										case 45:
										// s35 is also assigned in case 78 through the shared
										// switch scope.
										String s35 = "-$" + Strings.texts[149];
										s35 = s35 + "\n" + Strings.texts[163];
										s35 = s35 + "\n" + Strings.texts[19];
										s35 = s35 + "\n" + Strings.texts[5];
										s35 = s35 + "\n" + Strings.texts[6];
										s35 = s35 + "\n" + Strings.texts[110];
										int visibleLines = 6;
										int tierBase = campaign.unitTier * unitTypeCount;
										int sideNameBase = playerFaction * unitTypeCount;
										// The three conditions nest. The list is built only when
										// no unit stands at the target, inCampaign is set and the
										// cursor is on the target. Column 12 is never listed, and
										// the loop stops as soon as finished becomes true.
										if(findUnitAt(playerHeadquartersX, playerHeadquartersY, playerUnitCount, playerUnits) < 0)
											if(inCampaign && cursorCol == playerHeadquartersX && cursorRow == playerHeadquartersY)
												for(int l3 = 0; l3 < unitTypeCount && !finished; l3++)
													if(typeAvailable[tierBase + l3] == true && l3 != 12)
													{
														s35 += "\n" + Strings.texts[258 + unitNameIds[sideNameBase + l3]] + " - " + unitPrices[l3];
														visibleLines++;
													}

													// Extra rows are counted but then capped, so the
													// visible count never exceeds the six fixed lines.
													if(visibleLines > 6)
														visibleLines = 6;
													menu.addText(s35, 0, visibleLines, fontColor, 1, false);
													menu.setPanel(1);
													break;

													case 46:
													menu.addLabel(Strings.texts[100], 1, -1, (byte)1);
													break;

													case 47:
													menu.addLabel(Strings.texts[5], 0, -1, (byte)1);
													String s36 = Strings.texts[101] + "\n \n";
													if(hasSoundEffects)
														s36 = s36 + Strings.texts[27] + "\n \n";
													if(hasVolumeControl)
														s36 = s36 + Strings.texts[28] + "\n";
													else
														s36 = s36 + Strings.texts[28] + "\n \n";
													menu.addLabel(s36, 1, -1, (byte)0);
													// byte1 is declared in case 26 and is visible here
													// through the shared switch scope; it is reset
													// before use. battleOptionIndex starts at 1 because the
													// texts[18] entry at row 1 is option 0.
													byte1 = 1;
													menu.addText(Strings.texts[18], 1, 2, highlightColor, 2, true);
													byte battleOptionIndex = 1;
													if(hasSoundEffects)
													{
														menu.addText(Strings.texts[32] + "\n" + Strings.texts[33] + "\n", byte1 + 2, 2, highlightColor, 2, true);
														int sfxState=gameScreen.sfxOn?0:1;
														menu.setOptionState(battleOptionIndex, sfxState);
														battleOptionIndex++;
														byte1 += 2;
													}
													if(hasVolumeControl)
													{
														menu.addOption(Strings.texts[33], ++byte1 + 1, 2, highlightColor, 2, true, true, 4);
														menu.setOptionState(battleOptionIndex, gameScreen.volume);
													} else
													{
														menu.addText(Strings.texts[32] + "\n" + Strings.texts[33] + "\n", byte1 + 2, 2, highlightColor, 2, true);
														int musicState=gameScreen.musicOn?0:1;
														menu.setOptionState(battleOptionIndex, musicState);
													}
													
													break;

													case 48:
													menu.addLabel(Strings.texts[36], 1, menu.rowsShown - 3, (byte)1);
													menu.addText(Strings.texts[10] + "\n" + Strings.texts[11], menu.rowsShown - 2, 2, fontColor, 1, false);
													break;

													case 49:
													index = menu.addLabel(Strings.texts[103], 1, menu.rowsShown - 3, (byte)1);
													menu.addText(Strings.texts[10] + "\n" + Strings.texts[11], menu.rowsShown - 2, 2, fontColor, 1, false);
													break;

													case 50:
													String s37;
													if(isInvincible)
													{
														s37 = Strings.texts[105];
														s37 = s37 + "\n" + Strings.texts[104];
														s37 = s37 + "\n" + Strings.texts[107];
													} else
													{
														s37 = Strings.texts[161];
														s37 = s37 + "\n" + Strings.texts[106];
														s37 = s37 + "\n" + Strings.texts[107];
													}
													menu.addText(s37, 1, 4, fontColor, 1, false);
													// Each unit takes four shorts, and the top three
													// bits of the third short give 0 to 7, shown times
													// ten. For example 0xA005 yields 5, shown as 50. The
													// mask also drops any sign extension from the short.
													menu.addStats(26, 10 * ((playerUnits[(selectedUnit << 2) + 2] & 0xe000) >> 13), 24, getAttackValue(selectedUnit, selectedType, -1, true), 25, playerMoves[selectedUnit], -1, -1, -1, -1, -1, -1, false);
													if(isInvincible)
														menu.selectEntry(1);
													break;

													case 51:
													// s38 declared here is reused by the cases from 52
													// to 76.
													String s38;
													if(isInvincible)
													{
														s38 = Strings.texts[105];
														s38 = s38 + "\n" + Strings.texts[104];
													} else
													{
														s38 = Strings.texts[161];
														s38 = s38 + "\n" + Strings.texts[106];
													}
													menu.addText(s38, 1, 4, fontColor, 1, false);
													// The cost shown is 29 + cost / 10 - 1, so a cost of
													// 30 gives 31. Case 52 omits the - 1 and gives 32.
													menu.addStats(26, 10 * ((playerUnits[(selectedUnit << 2) + 2] & 0xe000) >> 13), 23, getDefenseValue(selectedUnit, selectedType, -1, true), 24, getAttackValue(selectedUnit, selectedType, -1, true), 25, shownMoves, 27, getRangeValue(selectedUnit, selectedType, true), 28, 29 + playerUnitTypes.cost[selectedType] / 10 - 1, false);
													if(isInvincible)
														menu.selectEntry(1);
												break;

												case 52:
												s38 = Strings.texts[108] + "\n" +Strings.texts[106];
												menu.addText(s38, 1, 2, fontColor, 1, false);
												menu.addStats(26, 10 * ((playerUnits[(selectedUnit << 2) + 2] & 0xe000) >> 13), 23, getDefenseValue(selectedUnit, selectedType, -1, true), 24, getAttackValue(selectedUnit, selectedType, -1, true), 25, shownMoves, 27, getRangeValue(selectedUnit, selectedType, true), 28, 29 + playerUnitTypes.cost[selectedType] / 10, false);
												break;
												case 53:
												s38 = Strings.texts[109];
												s38 = s38 + " " + turnNumber;
												// An opponentKind of 0 shows texts[156] in place of an
												// item name.
												if(opponentKind == 0)
												s38 = s38 + ": " +Strings.texts[156];
												else
												s38 = s38 + ": " + Strings.texts[39 + enemyFaction];
												menu.addLabel(s38, 2, -1, (byte)1);
												break;

												case 54:
												s38 = Strings.texts[109];
												s38 = s38 + " " + turnNumber;
												menu.addLabel(s38 + ": " + Strings.texts[39 + playerFaction], 2, -1, (byte)1);
												break;
												
												case 55:
													index = (enemyFaction * unitTypeCount);
													int enemyAtCursor = findUnitAt(cursorCol, cursorRow, enemyUnitCount, enemyUnits);
													// The low 13 bits of the third short pick the column
													// for the name in unitNameIds and for enemyUnitTypes.cost.
													// findUnitAt must find a box at the cursor; a
													// negative result makes the index negative and the
													// catch ends the build.
													int enemyType = enemyUnits[(enemyAtCursor << 2) + 2] & 0x1fff;
													menu.addColorText(Strings.texts[258+unitNameIds[index+enemyType]], fontColor);
													menu.addStats(26, 10 * ((enemyUnits[(enemyAtCursor << 2) + 2] & 0xe000) >> 13), 23, getDefenseValue(enemyAtCursor, enemyType, -1, false), 24, getAttackValue(enemyAtCursor, enemyType, -1, false), 25, getMoveValue(enemyAtCursor, enemyType, false), 27, getRangeValue(enemyAtCursor, enemyType, false), 28, 29 + enemyUnitTypes.cost[enemyType] / 10 - 1, false);
													break;
													
											 case 56:
												menu.addText(Strings.texts[52], 5, 2, fontColor, 1, false);
												break;
												
											case 57:
												menu.addText(Strings.texts[110], menu.rowsShown - 3, 2, fontColor, 1, false);
												break;
											case 58:
												s38 = Strings.texts[88];
												s38 = s38 + "\n"+ Strings.texts[137];
												s38 = s38 + "\n\n"+ Strings.texts[138];
												s38 = s38 + ":\n"+ Strings.texts[126+difficulty];
												if(hasExtra)
												s38 = s38 + "\n"+ Strings.texts[139];
												menu.addLabel(s38, 12, -1, (byte)1);
												menu.setIconFrame((byte)23);
												break;
												
											case 59:
												index = menu.addLabel(Strings.texts[154]+":", 1, -1, (byte)1);
												s38 = Strings.texts[141]+Strings.texts[162]+Strings.texts[155];
												menu.addText(s38 + "\n" + Strings.texts[141]+Strings.texts[162]+Strings.texts[141], 3 + index, 3, fontColor, 1, false);
												break;
												
											case 60:
											
											// A currentState of 78 or 23 labels the number 1; any other
											// value labels 2.
											if(currentState==78||currentState==23)
											{s38 = Strings.texts[141]+" "+1;}
											else
											{s38 = Strings.texts[141]+" "+2;}
											index = menu.addLabel(s38 + "\n" + Strings.texts[45]+":", 1, -1, (byte)1);
														s38 = Strings.texts[39];
														for(int mm = 1; mm < 6; mm++)
															s38 = s38 + "\n" + Strings.texts[39 + mm];
														
														menu.addText(s38, 2 + index, 7, fontColor, 1, false);
												break;
											
											case 62:
												s38 = Strings.texts[141]+" 1:";
												s38 = s38 + " " + Strings.texts[39 + playerFaction];
												s38 = s38 + "\n" + Strings.texts[141] + " 2:";
												s38 = s38 + " "+ Strings.texts[39 + enemyFaction];
												menu.addLabel(s38 + "\n\n" + Strings.texts[77], 0, menu.rowsShown - 3, (byte)1);
												String s39 = Strings.texts[10];
												menu.addText(s39 + "\n" + Strings.texts[11], menu.rowsShown - 2, 2, fontColor, 1, false);
												break;
												
												case 63:
												index = menu.addLabel(Strings.texts[143], 12, -1, (byte)1);
												menu.setIconFrame((byte)8);
												break;
												
												case 64:
													index = menu.addLabel(Strings.texts[88]+"\n"+ Strings.texts[142], 12, -1, (byte)1);
													menu.setIconFrame((byte)22);
													break;
												case 65:
												String res = Strings.texts[144];
												index = menu.addLabel(res, 0, -1, (byte)0);
												break;
												
												case 66:
												menu.addLabel(""+bet+" "+ Strings.texts[145], 3, -1, (byte)1);
												break;
												
												case 67:
												menu.addLabel(Strings.texts[146], 3, -1, (byte)1);
												break;
												
												case 68:
												menu.addLabel(Strings.texts[147], 0, -1, (byte)1);
												break;
												
												case 69:
												menu.addLabel(Strings.texts[148], 0, -1, (byte)1);
												break;
												
												case 70:
												// playerTurn picks the playerFaction name; otherwise the
												// enemyFaction name is shown.
												if(playerTurn)
												menu.addLabel(Strings.texts[39+playerFaction]+" "+Strings.texts[150]+"\n"+holdTurnsLeft+" "+ Strings.texts[145]+".", 0, -1, (byte)1);
												else
												menu.addLabel(Strings.texts[39+enemyFaction]+" "+Strings.texts[150]+"\n"+holdTurnsLeft+" "+ Strings.texts[145]+".", 0, -1, (byte)1);
												break;
												
												case 71:
												String res2=null;
												// The built-in literal is used when the table or the
												// entry is null, so this label still has text.
												if(Strings.texts!= null){
												res2=Strings.texts[149];
												}
												
                                                 if(res2 == null)
                                                 {
                                                 res2 = "暂停";       
                                                 }
												// The label sits at half the screen attackPower.
												menu.addLabel(res2, menu.rowsShown/2, -1, (byte)1);
												break;
												
												case 72:
												short cellCode;
												// The assignment in the test keeps cellCode for the
												// else branch. Code 9 shows the cell level times ten
												// and a fixed 50. Any other code indexes
												// attackTable, defenseTable and rows 3 to 5 of
												// moveCosts, which must all be long enough.
												if((cellCode = cellCodes[cursorCell]) ==9 ){
												menu.addColorText(Strings.texts[152], fontColor);
												menu.addStats(26, 10 * getDepotValue(cursorCell), 24, 50, -1, -1, -1, -1, -1, -1, -1, -1, false);
												}else{
												menu.addColorText(Strings.texts[151], fontColor);
												menu.addStats(23, attackTable[cellCode], 24, defenseTable[cellCode], 25, moveCosts[5][cellCode], 43, moveCosts[4][cellCode], 42, moveCosts[3][cellCode], -1, -1, true);
												}
												break;

												case 73:
												String s41 = Strings.texts[223];
												for(int mm = 0; mm < 6; mm++)
												{s41 = s41 + "\n" + Strings.texts[39 + mm];}
												s41 += Strings.texts[224];
												s41 += "\n"+ Strings.texts[261];
												s41 += "\n"+ Strings.texts[268];
												s41 += "\n"+ Strings.texts[275];
												s41 += "\n"+ Strings.texts[282];
												s41 += "\n"+ Strings.texts[289];
												s41 += "\n"+ Strings.texts[258];
												s41 += "\n"+ Strings.texts[259];
												s41 += "\n"+ Strings.texts[260];
												s41 += "\n"+ Strings.texts[290];
												s41 += Strings.texts[225];
												menu.addLabel("", 0, menu.rowsShown - 2, (byte)1);
												menu.addText(s41, 0, menu.rowsShown, fontSize, 1, false);
                                                 menu.setPanel(1);
                                                 menu.setPanel(0);
												break;

												case 74:
												menu.addLabel(infoText2, 0, menu.rowsShown, (byte)0);
												break;
												
                                                 case 75:
                                                 menu.addLabel(Strings.texts[229 + playerFaction], 0, menu.rowsShown, (byte)1);
                                                 break;
												
												case 76:
												s38 = Strings.texts[141]+" "+versusPlayer;
												menu.addLabel(s38 + "\n \n"+ Strings.texts[39 + enemyFaction], 2, -1, (byte)1);
												break;
												
												
												case 77:
												menu.addLabel(Strings.texts[78], 1, menu.rowsShown - 3, (byte)1);
												break;
												
												case 78:
												s35 = Strings.texts[6];
												s35 = s35 + "\n \n" + gameScreen.midletInfo.midletName + Strings.texts[158];
												if(gameScreen.midletInfo.midletVersion != null)
												s35 = s35 + " " + gameScreen.midletInfo.midletVersion;
												menu.addLabel(s35 + "\n \n"+ Strings.texts[157], 0, menu.rowsShown, (byte)0);
												break;
												
												case 80:
												menu.addLabel(Strings.texts[102], 1, menu.rowsShown - 3, (byte)1);
												menu.addText(Strings.texts[10] + "\n" + Strings.texts[11], menu.rowsShown - 2, 2, fontColor, 1, false);
												menu.selectEntry(1);
												break;
												
												case 81:
												index = menu.addLabel(Strings.texts[142], 12, -1, (byte)1);
												menu.setIconFrame((byte)22);
												break;

												case 82:
												String s42 = "-$" + Strings.texts[149];
												s42 = s42 + "\n" + Strings.texts[163];
												s42 = s42 + "\n" + Strings.texts[5];
												s42 = s42 + "\n" + Strings.texts[6];
												s42 = s42 + "\n" + Strings.texts[110];

											menu.addText(s42, 0, 5, fontColor, 1, false);
											menu.setPanel(1);
											break;
											
											case 83:
											String s43 = Strings.texts[323];
											index = menu.addLabel(s43 + "\n \n"+ Strings.texts[324], 0, menu.rowsShown, (byte)0);
											break;
											
                                        default:
                                            // Unknown ids, including 11, 61 and 79, clear
                                            // currentMenu so the centering below is skipped.
                                            // menuX, menuY and boardDirty then keep their old values,
                                            // even though the menu has already been reset.
                                            currentMenu = null;
                                            break;
            }
            if(currentMenu != null)
            {
                // Subtraction binds tighter than the shift, so this is (width - menuWidth) / 2.
                // With width 240 and menuWidth 200 the menu starts at 20, and a menu wider than
                // the screen gets a negative offset.
                menuX = width - currentMenu.menuWidth >> 1;
                menuY = height2 - currentMenu.menuHeight >> 1;
                boardDirty = true;
            }
        }
        catch(Exception error)
        {
            error.printStackTrace();
        }
    }

    /**
     * Sets up the viewport and per-tile work arrays for a mapWidth × mapHeight grid. Columns are
     * 36 px wide and rows 32 px apart. computePaths sizes its frontier to waveCapacity, a quarter of
     * tileCount, so no wave may hold more tiles than that.
     */
    private void initBoard(Button terrainSheet, Button objectSheet) {
        tileCount = mapWidth * mapHeight;
        this.terrainSheet = terrainSheet;
        this.objectSheet = objectSheet;
        distances = new short[tileCount];
        stepDirections = new byte[tileCount];
        waveCapacity = tileCount >> 2;

        // Visible columns: whole 36 px columns plus two, minus one when the leftover is under half
        // a column. With width 240: 240/36 = 6, leftover 24, so 8 columns.
        visibleColumns = (width / 36) + 2;
        
        if ((width % 36) < 18) { 
            visibleColumns--;
        }

        // Highest column origin that still fills the view, never below 0. With mapWidth 20 and 8
        // visible columns it is 13.
        maxOriginCol = (mapWidth - visibleColumns) + 1;
        if (maxOriginCol < 0) {
            maxOriginCol = 0;
        }
        // Largest pixel offset allowed at the last column origin. With width 240 it is 36 - 24 =
        // 12.
        colLimitPx = 36 - (width % 36);

        // Visible rows and the highest row origin, as for columns. With height2 320 that is 12
        // rows, and rowLimitPx = 40 - 0 - 8 + 1 = 33.
        visibleRows = (height2 / 32) + 2;
        maxOriginRow = (mapHeight - visibleRows) + 1;
        if (maxOriginRow < 0) {
            maxOriginRow = 0;
        }
        rowLimitPx = (40 - (height2 % 32)) - 8 + 1;

        originCol = 1;
        originRow = 1;

        // Starting pixel offsets within the first visible column and row; tileX and tileY subtract
        // them.
        viewOffsetX = 18;
        viewOffsetY = 8;

        // Drawing window in view-relative tiles. An extra tile at -1 is drawn on each side except
        // at the map edge, where the window starts at 0. scrollToCursor recomputes it the same
        // way.
        clipLeft = -1;
        clipTop = -1;
        clipBottom = visibleRows;
        clipRight = visibleColumns;
        if (originCol == 0) {
            clipLeft = 0;
        }
        if (originCol == maxOriginCol) {
            clipRight = visibleColumns - 1;
        }
        if (originRow == 0) {
            clipTop = 0;
        }
        if (originRow == maxOriginRow) {
            clipBottom = visibleRows - 1;
        }

        cursorCell = 0;
        cursorCol = 0;
        cursorRow = 0;
        
        actionQueue = new short[12];
        queueLength = 0;
        
        waypoints = new byte[12];
        waypointCount = 0;
        
        loopCount = 1;
        playCount = 1;

        // Empty-bodied loop that raises playCount until 40/(playCount+1) is no longer above
        // 36/(loopCount+1) = 18. From 1: 20 > 18, so it stops at 2 (40/3 = 13).
        for (int step = 36 / (loopCount + 1), 
                 limit = 40 / (playCount + 1); limit > step; 
             
             playCount++, limit = 40 / (playCount + 1));
        
        viewDirty = true;
    }

    /**
     * Draws one entry of units, four shorts per entry starting at base: column, row, kind in the
     * low 13 bits, and facing. Entries outside the clip window are skipped.
     */
    private void drawUnit(Graphics g, short[] units, BoxState animation, Button unitSheet, Button sharedSheet, int[] packedFrames, int index, int base, byte[] offsetX, byte[] offsetY) {
        int x;
        int y;
        int col = units[base] - originCol;
        int row = units[base + 1] - originRow;
        int kind = units[base + 2] & 8191;
        short facing = units[base + 3];
        byte transform;
        
        if (row < clipBottom && col < clipRight &&
                row >= clipTop && col >= clipLeft) {
            
            int rowShift;
            // Odd absolute rows sit half a column (18 px) to the right.
            if ((row + originRow & 1) != 0) {
                rowShift = 18; 
            } else {
                rowShift = 0;
            }
            
            // Energy above 2 selects draw variant 2 and mirrors the second frame's placement.
            if (facing > 2) {
                transform = 2;
            } else {
                transform = 0;
            }
            
            x = (col * 36) - viewOffsetX + rowShift;
            y = (row << 5) - viewOffsetY;
            
            if (kind < 3) {
                int firstPart = 0;
                byte secondPart = 0;
                byte firstPartX = 0;
                byte firstPartY = 0;
                byte secondPartX = 0;
                byte secondPartY = 0;
                
                // Only the entry whose index matches tile.unitIndex follows the animation. Bit 0
                // of tile.animIndex chooses whether the animated part is the first or the second
                // frame.
                if (animation.unitIndex == index) {
                    
                    x += animation.offsetX;
                    y += animation.offsetY;
                    
                    if ((animation.animIndex & 1) == 0) {
                        firstPart = (animation.animation.frameIds[animation.frame]);
                        secondPart = (byte) ((packedFrames[kind] & 16711680) >> 16);
                        firstPartX = (animation.animation.frameX[animation.frame]);
                        firstPartY = (animation.animation.frameY[animation.frame]);

                        secondPartX = offsetX[kind];
                        secondPartY = offsetY[kind];
                    } else {
                        // Palette ints pack first frame in bits 24-31, second frame in 16-23, x
                        // offset in 8-15 and y offset in 0-7.
                        firstPart = (packedFrames[kind] & -16777216) >> 24;
                        secondPart = (animation.animation.frameIds[animation.frame]);
                        firstPartX = (byte) ((packedFrames[kind] & 65280) >> 8);
                        firstPartY = (byte) packedFrames[kind];
                        secondPartX = (animation.animation.frameX[animation.frame]);
                        secondPartY = (animation.animation.frameY[animation.frame]);
                    }
                } else {
                    firstPart = (packedFrames[kind] & -16777216) >> 24;
                    
                    secondPart = (byte) ((packedFrames[kind] & 16711680) >> 16);
                    firstPartX = (byte) ((packedFrames[kind] & 65280) >> 8);
                    firstPartY = (byte) packedFrames[kind];

                    secondPartX = offsetX[kind];
                    secondPartY = offsetY[kind];
                }
                
                int drawX = x + firstPartX;
                int drawY = y + firstPartY;
                sharedSheet.drawFrame(g, drawX, drawY, firstPart, transform);
                
                if (facing > 2) {
                    
                    // Mirrored case: the second frame is placed from the right edge of the first
                    // frame instead of from its left.
                    drawX += (sharedSheet.frameWidth(firstPart) - secondPartX) - sharedSheet.frameWidth(secondPart);
                } else {
                    drawX += secondPartX;
                }
                sharedSheet.drawFrame(g, drawX, drawY + secondPartY, secondPart, transform);
            } else {
                int spriteFrame = 0;
                
                if (animation.unitIndex == index) {
                    if (facing > 2) {
                        x = (x + animation.offsetX) - (animation.animation.frameX[animation.frame]);
                    } else {
                        x = (x + animation.offsetX) + (animation.animation.frameX[animation.frame]);
                    }
                    y += animation.offsetY + (animation.animation.frameY[animation.frame]);
                    spriteFrame = (animation.animation.frameIds[animation.frame]);
                } else {
                    
                    spriteFrame = (packedFrames[kind]);
                }
                unitSheet.drawFrame(g, x + offsetX[kind], y + offsetY[kind], spriteFrame, transform);
            }
        }
    }

    /**
     * Screen position of a tile's top-left corner. Example: col = originCol + 2, odd row,
     * viewOffsetX 18 gives 72 - 18 + 18 = 72.
     */
    final int tileX(int col, int row) {
        return ((col - originCol) * 36) - viewOffsetX + (((row & 1) != 0) ? 18 : 0);
    }

    final int tileY(int row) {
        return ((row - originRow) << 5) - viewOffsetY;
    }

    /**
     * True only when both tiles fit entirely on screen, leaving room for a full 36 × 40 tile.
     */
    private boolean inBounds(int from, int to) {
        int fromCol = from % mapWidth;
        int fromRow = from / mapWidth;
        int toCol = to % mapWidth;
        int toRow = to / mapWidth;
        int fromX = tileX(fromCol, fromRow);
        int fromY = tileY(fromRow);
        int toX = tileX(toCol, toRow);
        int toY = tileY(toRow);
        
        // Check if both positions are within valid screen boundaries
        return fromX >= 0 && toX >= 0 && fromY >= 0 && toY >= 0
                && fromX < width - 36 && toX < width - 36 && fromY < height2 - 40 && toY < height2 - 40;
    }

    /**
     * Key -1 means no key. Keys 2, 4, 6 and 8 move down, left, right and up, always keeping the
     * cursor at least one tile in from every map edge. Returns true only when the cursor tile
     * changed.
     */
    final boolean moveCursor(int key) {
        if (key == -1) {
            return false;
        }

        int previous = cursorCell;
        switch (key) {
            case 2:
                if (cursorRow < mapHeight - 2) {
                    ++cursorRow;
                }
                break;
            case 4:
                if (cursorCol > 1) {
                    --cursorCol;
                }
                break;
            case 6:
                if (cursorCol < mapWidth - 2) {
                    ++cursorCol;
                }
                break;
            case 8:
                if (cursorRow > 1) {
                    --cursorRow;
                }
            default:
                break;
        }

        // Pixel anchor of the cursor: 18 px into the column and 20 px into the row.
        // Even rows then move 18 px back, as in setCursor: odd rows sit half a column right.
        cursorPx = (cursorCol * 36) + 18;
        cursorPy = (cursorRow << 5) + 20;

        if ((cursorRow & 1) != 1) {
            cursorPx -= 18;
        }

        cursorCell = cursorCol + cursorRow * mapWidth;
        updateBonusType();
        viewDirty = true;
        return cursorCell != previous;
    }

    /**
     * Sets cursorUnitFacing from what lies under the cursor: a unit first, else a box, else -1. Cell
     * codes of 9 or more override it with 1000. Nothing changes unless the check against
     * keyNames[19] matches.
     */
    final void updateBonusType() {
        if (integrityCheckD != hashString(keyNames[19]) - checkOffset) {
            return;
        }
        int col = cursorCol;
        int row = cursorRow;
        cursorUnitFacing = -1;
        int index;
        if ((index = findUnitAt(col, row, playerUnitCount, playerUnits)) < 0) {
            if ((index = findUnitAt(col, row, enemyUnitCount, enemyUnits)) >= 0) {
                // Records are four shorts each and slot 3 holds the type.
                cursorUnitFacing = enemyUnits[(index << 2) + 3];
            }
        } else {
            cursorUnitFacing = playerUnits[(index << 2) + 3];
        }

        if (cellCodes[col + row * mapWidth] >= 9) {
            cursorUnitFacing = 1000;
        }
    }

    /**
     * Moves the cursor to a tile index and optionally scrolls it into view. Calls with the current
     * tile do nothing.
     */
    final void setCursor(int tile, boolean scroll) {
        if (tile != cursorCell) {
            int previousX;
            int previousY;
            cursorCell = tile;
            cursorCol = cursorCell % mapWidth;
            cursorRow = cursorCell / mapWidth;
            cursorPy = (cursorRow << 5) + 20;
            cursorPx = (cursorCol * 36) + 18;
            if ((cursorRow & 1) != 1) {
                cursorPx -= 18;
            }

            // Each scrollToCursor call moves at most one step, so it repeats until neither offset
            // changes.
            if (scroll) {
                // Keep scrolling until the view stops moving
                do {
                    previousX = viewOffsetX;
                    previousY = viewOffsetY;
                    scrollToCursor();
                } while (previousX != viewOffsetX || previousY != viewOffsetY);
            }

            updateBonusType();
            viewDirty = true;
        }
    }

    /**
     * Scrolls one step when the cursor is off screen or within a tile of an edge. The step is a
     * full column or row when the cursor is outside the view and 20 px when it is merely near the
     * edge.
     */
    final void scrollToCursor() {
        int dx = 0;
        int dy = 0;
        int col = cursorCell % mapWidth;
        int row = cursorCell / mapWidth;
        if (col < originCol && originCol > 0) {
            dx = -36;
        } else if (col <= originCol + 1 && originCol > 0) {
            dx = -20;
        } else if (col == originCol + visibleColumns - 2) {
            dx = 36;
        } else if (col >= originCol + visibleColumns - 1) {
            dx = 20;
        }

        if (row < originRow && originRow > 0) {
            dy = -32;
        } else if (row <= originRow + 1 && originRow > 0) {
            dy = -20;
        } else if (row == originRow + visibleRows - 2) {
            dy = 32;
        } else if (row >= originRow + visibleRows - 1) {
            dy = 20;
        }

        if (dx != 0 || dy != 0) {
            int stepY = dy;

            int stepX = dx;
            GameCanvas canvas = this;
            // If the full step is not allowed, its size shrinks by one pixel and is retried.
            // Crossing into the next column resets the offset to 0 and drops the remainder.
            while (stepX != 0) {
                int next;
                if ((next = canvas.viewOffsetX + stepX) >= 36) {
                    if (canvas.originCol != canvas.maxOriginCol) {
                        ++canvas.originCol;
                        canvas.viewOffsetX = 0;
                        stepX = 0;
                        canvas.viewDirty = true;
                    } else if (next < canvas.colLimitPx) {
                        canvas.viewOffsetX = next;
                        canvas.viewDirty = true;
                        stepX = 0;
                    }
                } else if (next < 0) {
                    if (canvas.originCol != 0) {
                        --canvas.originCol;
                        canvas.viewOffsetX = 36 + next;
                        canvas.viewDirty = true;
                        stepX = 0;
                    }
                } else if ((canvas.originCol != 0 || next >= 18) && (canvas.originCol != canvas.maxOriginCol || next < canvas.colLimitPx)) {
                    canvas.viewOffsetX = next;
                    stepX = 0;
                    canvas.viewDirty = true;
                }

                if (stepX > 0) {
                    --stepX;
                }

                if (stepX < 0) {
                    ++stepX;
                }
            }

            // At the left or top map edge the offset is kept at least 30 px or 15 px respectively.
            if (canvas.originCol == 0 && canvas.viewOffsetX < 30) {
                canvas.viewOffsetX = 30;
            }

            while (stepY != 0) {
                int next;
                if ((next = canvas.viewOffsetY + stepY) >= 32) {
                    if (canvas.originRow != canvas.maxOriginRow) {
                        ++canvas.originRow;
                        canvas.viewOffsetY = 0;
                        stepY = 0;
                        canvas.viewDirty = true;
                    } else if (next < canvas.rowLimitPx) {
                        canvas.viewOffsetY = next;
                        stepY = 0;
                        canvas.viewDirty = true;
                    }
                } else if (next < 0) {
                    if (canvas.originRow != 0) {
                        --canvas.originRow;
                        canvas.viewOffsetY = 32 + next;
                        stepY = 0;
                        canvas.viewDirty = true;
                    }
                } else if ((canvas.originRow != 0 || next >= 8) && (canvas.originRow != canvas.maxOriginRow || next < canvas.rowLimitPx)) {
                    canvas.viewOffsetY = next;
                    stepY = 0;
                    canvas.viewDirty = true;
                }

                if (stepY > 0) {
                    --stepY;
                }

                if (stepY < 0) {
                    ++stepY;
                }
            }

            if (canvas.originRow == 0 && canvas.viewOffsetY < 15) {
                canvas.viewOffsetY = 15;
            }

            // The clip window must follow every scroll, using the same rules as initBoard.
            canvas.clipLeft = -1;
            canvas.clipTop = -1;
            canvas.clipBottom = canvas.visibleRows;
            canvas.clipRight = canvas.visibleColumns;
            if (canvas.originCol == 0) {
                canvas.clipLeft = 0;
            }

            if (canvas.originCol == canvas.maxOriginCol) {
                canvas.clipRight = canvas.visibleColumns - 1;
            }

            if (canvas.originRow == 0) {
                canvas.clipTop = 0;
            }

            if (canvas.originRow == canvas.maxOriginRow) {
                canvas.clipBottom = canvas.visibleRows - 1;
            }

        }
    }

    /**
     * Returns -1 for indices outside the grid.
     */
    final int cellCodeAt(int tile) {
        return tile >= 0 && tile < tileCount ? cellCodes[tile] : -1;
    }

    /**
     * Neighbour of tile in direction 0-5 on a hex grid stored by rows. Returns -1 when the
     * neighbour falls off the grid, so columns never wrap to another row. Returns 0 unless the
     * check against keyNames[5] matches.
     */
    private static int neighborIndex(int tile, int dir, int cols, int rows) {
        if (integrityCheckA != hashString(keyNames[5]) - checkOffset) {
            return 0;
        }
        int col = 0;
        int row = 0;
        int shift = 0;
        
        row = tile / cols;
        col = tile % cols;
        // Odd and even rows of the hex grid use different column offsets
        if ((row & 1) != 0) {
            shift += Cache.oddRowDx[dir];
        } else {
            shift += Cache.evenRowDx[dir];
        }

        row += Cache.rowDy[dir];
        return col + shift >= 0 && col + shift < cols && row >= 0 && row < rows
                ? col + shift + row * cols : -1;
    }

    final int neighborTile(int tile, int dir) {
        if (integrityCheckB != hashString(keyNames[8]) - checkOffset) {
            return 0;
        }
        return neighborIndex(tile, dir, mapWidth, mapHeight);
    }

    /**
     * Steps one place around the six directions, wrapping: 5 clockwise becomes 0. Input must be
     * 0-5.
     */
    private static int rotateDirection(int dir, boolean clockwise) {
        if (clockwise) {
            ++dir;
        } else {
            --dir;
        }

        if (dir < 0) {
            dir = 5;
        } else if (dir > 5) {
            dir = 0;
        }

        return dir;
    }

    /**
     * actionQueue holds queueLength path entries whose low 13 bits are tile indices. Step 0 is the
     * start and costs nothing, and any blocked tile zeroes the budget. The path end is pushed onto
     * waypoints (12 slots), then distances are recomputed from that end with what is left.
     */
    final int extendPath(int unit, int unitType, int budget) {
        int tile;
        for (int step = 1; step < queueLength; ++step) {
            if (isBlocked(tile = actionQueue[step] & 8191, unit, true)) {
                budget = 0;
            } else {
                budget -= moveCosts[unitType][cellCodes[tile]];
            }
        }

        waypoints[waypointCount] = (byte) (queueLength - 1);
        ++waypointCount;
        computePaths(unit, unitType, actionQueue[waypoints[waypointCount - 1]] & 8191, budget);
        return budget;
    }

    /**
     * Drops the first path entry. On an empty path the count stays 0.
     */
    final void removePathHead() {
        for (int index = 0; index < queueLength - 1; ++index) {
            actionQueue[index] = actionQueue[index + 1];
        }

        if (queueLength > 0) {
            --queueLength;
        }

    }

    /**
     * True when target lies in the sector of the given range that begins at origin's neighbour in
     * direction dir. halfLeft and halfRight correct for the half-column shift between row
     * parities. Example: start on an even row with |dy| = 3 gives halfLeft 2 and halfRight 1.
     */
    public final boolean isInRange(int target, int origin, int range, int dir) {
        int start;
        if ((start = neighborTile(origin, dir)) < 0) {
            return false;
        }

        int startCol = start % mapWidth;
        int startRow = start / mapWidth;
        int targetCol = target % mapWidth;
        int targetRow = target / mapWidth;
        int dx = targetCol - startCol;
        int dy;
        int absDy;
        if ((dy = targetRow - startRow) < 0) {
            absDy = -dy;
        } else {
            absDy = dy;
        }

        int evenRow = 1 - (startRow & 1);
        int halfLeft = absDy + evenRow >> 1;
        int halfRight = absDy + (1 - evenRow) >> 1;
        switch (dir) {
            case 0:
                if (dy <= 0 && dy > -range) {
                    if (dx >= -halfLeft && dx < range - halfLeft) {
                        return true;
                    }

                    return false;
                }

                return false;
            case 1:
                if (absDy < range && dx >= halfRight) {
                    if (dx < range - halfLeft) {
                        return true;
                    }

                    return false;
                }

                return false;
            case 2:
                if (dy >= 0 && dy < range && dx >= -halfLeft) {
                    if (dx < range - halfLeft) {
                        return true;
                    }

                    return false;
                }

                return false;
            case 3:
                if (dy >= 0 && dy < range && dx > halfRight - range) {
                    if (dx <= halfRight) {
                        return true;
                    }

                    return false;
                }

                return false;
            case 4:
                if (absDy < range && dx <= 0 - halfLeft && dx > -range + halfRight) {
                    return true;
                }

                return false;
            case 5:
                if (dy <= 0 && dy > -range) {
                    if (dx > halfRight - range && dx <= halfRight) {
                        return true;
                    }

                    return false;
                }

                return false;
            default:
                return false;
        }
    }

    /**
     * Distance between two directions around the six-step ring. Example: 1 and 5 differ by 4, so
     * the result is 2.
     */
    static int wrappedDistance(int first, int second) {
        if (first > second) {
            second = first - second;
        } else {
            second -= first;
        }

        if (second > 3) {
            second = 6 - second;
        }

        return second;
    }

    /**
     * Hex steps between two offset-grid cells. Moving rowDiff rows reaches columns minCol to
     * maxCol for free, and each column beyond costs one more step. Example: (2,0) to (5,2) spans
     * columns 1-3, so the result is 2 + 2 = 4. Returns 0 unless the check against keyNames[17]
     * matches.
     */
    private static int hexDistance(int col1, int row1, int col2, int row2) {
        if (integrityCheckC != hashString(keyNames[17]) - checkOffset) {
            return 0;
        }
        int rowDiff;
        if ((rowDiff = row1 - row2) < 0) {
            rowDiff = -rowDiff;
        }

        int vertical = 0;
        int horizontal = 0;
        if (rowDiff == 0) {
            if ((horizontal = col1 - col2) < 0) {
                horizontal = -horizontal;
            }
        } else {
            vertical = rowDiff;
            int minCol;
            int maxCol;
            if (row1 % 2 == row2 % 2) {
                minCol = col1 - rowDiff / 2;
                maxCol = col1 + rowDiff / 2;
            } else if (row1 % 2 == 0) {
                minCol = col1 - rowDiff / 2;
                maxCol = col1 + (rowDiff / 2 + 1);
            } else {
                minCol = col1 - (rowDiff / 2 + 1);
                maxCol = col1 + rowDiff / 2;
            }

            if (col2 < minCol) {
                horizontal = minCol - col2;
            } else if (col2 > maxCol) {
                horizontal = col2 - maxCol;
            }
        }

        return vertical + horizontal;
    }

    /**
     * Fills distances with the cheapest cost from startTile within budget, -1 where unreached.
     * stepDirections gets the direction of the last step into each tile. A tile can be queued again in
     * a later wave when a cheaper cost is found. notQueued is reset each wave so a tile is queued
     * at most once per wave.
     */
    private void computePaths(int unit, int unitType, int startTile, int budget) {
        byte blockedCost = getMoveValue(unit, playerUnits[(unit << 2) + 2] & 8191, true);
        short[] current = new short[waveCapacity];
        short[] next = new short[waveCapacity];
        boolean[] notQueued = new boolean[tileCount];

        for (int tile = 0; tile < tileCount; ++tile) {
            distances[tile] = -1;
        }

        next[0] = (short) startTile;
        short count = 1;
        distances[startTile] = 0;
        int nextCount;
        // Breadth-first relaxation of movement costs, wave by wave
        for (; count > 0; count = (short) nextCount) {
            for (int index = count - 1; index >= 0; --index) {
                current[index] = next[index];
            }

            short remaining = count;

            for (int tile = tileCount - 1; tile >= 0; --tile) {
                notQueued[tile] = true;
            }

            nextCount = 0;
            while (remaining > 0) {
                --remaining;
                short tile = current[remaining];
                short distance = distances[tile];

                for (int dir = 0; dir <= 5; ++dir) {
                    int neighbor = neighborTile(tile, dir);
                    if (battleMap.canEnter(neighbor, unitType) && battleMap.isUnoccupied(neighbor, enemyUnitCount, enemyUnits)) {
                        byte cost = moveCosts[unitType][cellCodes[neighbor]];
                        // Blocked tiles cost blockedCost instead of their terrain cost.
                        if (isBlocked(neighbor, unit, true)) {
                            cost = blockedCost;
                        }

                        if ((distances[neighbor] < 0 || distance + cost < distances[neighbor])
                                && distance + cost <= budget) {
                            distances[neighbor] = (short) (distance + cost);
                            stepDirections[neighbor] = (byte) dir;
                            if (notQueued[neighbor]) {
                                next[nextCount] = (short) neighbor;
                                ++nextCount;
                                notQueued[neighbor] = false;
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * True when a box (byBoxes) or unit adjacent to tile has its engagedPairs entry set. The flag
     * index packs one index times 64 plus the other, which assumes both are below 64.
     */
    public final boolean isBlocked(int tile, int unit, boolean byBoxes) {
        for (int dir = 0; dir <= 5; ++dir) {
            int neighbor;
            if ((neighbor = neighborTile(tile, dir)) >= 0) {
                int index;
                if (byBoxes) {
                    index = findUnitAtCell(neighbor, enemyUnitCount, enemyUnits);
                } else {
                    index = findUnitAtCell(neighbor, playerUnitCount, playerUnits);
                }
                if (index >= 0) {
                    int flag;
                    if (byBoxes) {
                        flag = unit + (index << 6);
                    } else {
                        flag = index + (unit << 6);
                    }

                    if (engagedPairs[flag]) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Draws white text glyph by glyph, each clipped to 11 × 11 and advanced by its width plus 1.
     * Strings whose y is off screen are skipped, and the clip is always reset to the full screen
     * afterwards.
     */
    public final void drawString(Graphics g, String str, int x, int y) {
        byte glyphWidth = 0;
        g.setColor(16777215);
        if (y >= 0 && y < height2) {
            for (int index = 0; index < str.length(); index++) {
                char c = str.charAt(index);
                g.setClip(x, y - 2, 11, 11);
                glyphWidth = (byte) drawChar(g, c, x, y - 2);
                x += glyphWidth + 1;
            }
        }
        g.setClip(0, 0, width, height2);
    }

    /**
     * Measures with drawChar on a null Graphics, so it must stay in step with drawString. The
     * result includes one trailing pixel.
     */
    public static int stringWidth(String str) {
        int totalWidth = 0;
        for (int index = 0; index < str.length(); index++) {
            char c = str.charAt(index);
            totalWidth += 1 + drawChar(null, c, 0, 0);
        }
        return totalWidth;
    }

    /**
     * Each release step has its own catch so a failure in one still lets the later ones run. The
     * player is dropped and the pending-track state cleared in every case.
     */
    public final synchronized void stopMusic() {
        try {
            currentTrack = -1;
            if (musicPlayer != null) {
                try {
                    musicPlayer.removePlayerListener(musicListener);
                } catch (Exception e) {
                    /* empty */
                }
                try {
                    musicPlayer.stop();
                } catch (IllegalStateException illegalstateexception) {
                    /* empty */
                } catch (MediaException mediaexception) {
                    /* empty */
                }
                try {
                    musicPlayer.deallocate();
                } catch (IllegalStateException illegalstateexception) {
                    /* empty */
                }
                musicPlayer.close();
            }
        } catch (Exception e) {
            /* empty */
        }
        musicPlayer = null;
        System.gc();
        retryTrack = -1;
        retryDelay = 0;
    }

    /**
     * Probes for MIDI playback with messages[2]. True only if a player realizes and offers a
     * VolumeControl; any exception means false.
     */
    final boolean canPlayMidi() {
        boolean playable;
        Player player = null;
        try {
            player = Manager.createPlayer(getResource(getClass(),
                    musicPaths[2]), "audio/midi");
            player.realize();
            VolumeControl vc
                    = (VolumeControl) ((Controllable) player).getControl("VolumeControl");
            if (vc != null) {
                playable = true;
            } else {
                playable = false;
            }
            player.deallocate();
            player.close();
        } catch (Exception e) {
            playable = false;
            if (player != null) {
                player.close();
            }
        }
        System.gc();
        return playable;
    }

    final synchronized void playTrack(int number) {
        // Tracks 0 and 2 restart even when already current; other tracks are skipped if already
        // playing.
        if ((number != currentTrack || number == 2 || number == 0) && gameScreen.musicOn) {
            int loop = 1;
            stopMusic();
            try {
                Player player;
                if ((player
                        = Manager.createPlayer(getResource(getClass(), musicPaths[number]), "audio/midi"))
                        != null) {
                    musicPlayer = player;
                    musicPlayer.addPlayerListener(musicListener);
                    try {
                        musicPlayer.realize();
                        if (hasVolumeControl) {
                            VolumeControl vc = (VolumeControl) ((Controllable) musicPlayer).getControl("VolumeControl");
                            if (vc != null) {
                                vc.setLevel(volumeLevels[gameScreen.volume]);
                            }
                        }
                        // Track 1 loops forever (-1); others play once.
                        if (number == 1) {
                            loop = -1;
                        }
                        musicPlayer.setLoopCount(loop);
                        musicPlayer.prefetch();
                        musicPlayer.start();
                    } catch (IllegalStateException illegalstateexception) {
                        /* empty */
                    } catch (MediaException me) {
                        // On a media error the track number and 9 are kept in retryTrack and
                        // retryDelay. They are set after stopMusic so they are not cleared.
                        stopMusic();
                        retryTrack = number;
                        retryDelay = 9;
                        return;
                    }
                    currentTrack = number;
                    retryTrack = -1;
                    retryDelay = 0;
                }
            } catch (Exception e) {
                currentTrack = -1;
            }
        }
    }

    final void vibrate() {
        if (gameScreen.vibrate) {
            try {
                TheMain.display.vibrate(300);
            } catch (Exception e) {}
        }
    }

    final void fillBackground(int color, Graphics graphics) {
        graphics.setClip(0, 0, width, height2);
        graphics.setColor(color);
        graphics.fillRect(0, 0, width, height2);
    }

    public final void updateSize(GameScreen screen) {
        try {
            width = screen.getWidth();
            height2 = screen.getHeight();
            gameScreen.screenWidth = width;
            gameScreen.screenHeight = height2;
            screenCenterX = width >> 1;
            screenCenterY = height2 >> 1;
        } catch (Exception e) {}
    }

    final InputStream openResource(byte section, byte index) {
        if (section == 0) {
            return getResource(getClass(), imagePaths[index]);
        }
        if (index < 0) {
            return null;
        }
        try {
            InputStream inputStream = getResource(getClass(), labels[section]);
            int l = 0;
            switch (section) {
                case 0:
                    l = ((int[]) null)[index]; break;
                case 1:
                    l = ((int[]) null)[index]; break;
                case 2:
                    l = cellIndex[index]; break;
                default:
                    break;
            }
            inputStream.skip(l);
            System.gc();
            return inputStream;
        } catch (Exception e) {}

        return null;
    }

    public final Image loadImage(byte index) {
        if (integrityCheck != hashString(keyNames[10]) - checkOffset) { return null; }
        if (index < 0) { return null; }
        Image image = null;
        try {
            image= Image.createImage(imagePaths[index]);
            System.gc();
        } catch (IOException e) {}
        return image;
    }

    final boolean loadResourceOffsets(int i) { //load offsets
        boolean bl = true;
        DataInputStream dataInputStream = null;
        try {
            dataInputStream = new DataInputStream(getResource(getClass(), hints[2]));
            short offsetsCount = (short) (1 + dataInputStream.readShort());
            cellIndex = new int[offsetsCount];
            int[] cellIndices = cellIndex;
            for (short i2 = 0; i2 < offsetsCount; i2++) {
                cellIndices[i2] = dataInputStream.readInt();
            }
            dataInputStream.close();
        } catch (Exception e) {
            bl = false;
        }
        return bl;
    }

    // Draws one character of the bitmap font from "/fnt.pak" (loaded on first use) and returns its advance width
    public static final int drawChar(Graphics graphics, char ch, int x, int y) {
        if (glyphIndex == null) {
            try {
                DataInputStream stream = new DataInputStream(getResource("".getClass(), "/fnt.pak"));
                int dataLength = stream.readInt();
                short glyphCount = stream.readShort();
                glyphWidths = new byte[glyphCount];
                glyphData = new byte[dataLength];
                glyphOffsets2 = new int[glyphCount];
                glyphIndex = new Hashtable(glyphCount);
                int pos = 0;
                for (int i = 0; i < glyphCount; i++) {
                    glyphOffsets2[i] = pos;
                    int header = stream.readByte() & 0xff;
                    glyphWidths[i] = (byte) ((header & 0xf) + 1);
                    int runCount = stream.readByte() & 0xff;
                    glyphData[pos++] = (byte) runCount;
                    for (int j = 0; j < runCount; j++) {
                        glyphData[pos++] = stream.readByte();
                        glyphData[pos++] = stream.readByte();
                    }
                }
                for (int i = 0; i < glyphCount; i++) {
                    glyphIndex.put("" + stream.readChar(), new Short((short) i));
                }
                stream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Object entry = glyphIndex.get("" + ch);
        short glyph = 99;
        if (entry != null) {
            glyph = ((Short) entry).shortValue();
        }
        if (graphics != null) {
            // each run: high nibble x, low nibble y, then length with the direction in the lowest bit
            for (int i = 0; i < glyphData[glyphOffsets2[glyph]]; i++) {
                int dx = (glyphData[glyphOffsets2[glyph] + (i << 1) + 1] & 0xff) >> 4;
                int dy = glyphData[glyphOffsets2[glyph] + (i << 1) + 1] & 0xf;
                int runLength = glyphData[glyphOffsets2[glyph] + (i << 1) + 2] >> 1;
                if ((glyphData[glyphOffsets2[glyph] + (i << 1) + 2] & 1) == 0) {
                    graphics.fillRect(x + dx, y + dy, runLength + 1, 1);
                } else {
                    graphics.fillRect(x + dx, y + dy, 1, runLength + 1);
                }
            }
        }
        return glyphWidths[glyph];
    }

    private static InputStream getResource(Class controller, String file) {
        if (loadStage >= 1) {
            if (controller != null) {
                return controller.getResourceAsStream(file);
            }
            if (!file.startsWith("/")) {
                file = "/" + file;
            }
            return "".getClass().getResourceAsStream(file);
        }
        return null;
    }

    private static short readShortBigEndian(InputStream inputStream) throws IOException {
        return (short) ((inputStream.read() << 8) + inputStream.read());
    }

    private static int readIntBigEndian(byte[] bs, int i) {
        return bs[i + 3] & 0xFF | (bs[i + 2] & 0xFF) << 8 | (bs[i + 1] & 0xFF) << 16 | (bs[i] & 0xFF) << 24;
    }

    // Rebuilds a PNG image from the packed stream, choosing one of the stored palettes
    Button loadSprite(InputStream inputStream, int in) {
        try {
            byte[] bs = {-119, 80, 78, 71, 13, 10, 26, 10};
            byte[] bs2 = {
                1, 2, 3, 4
            };
            Button sprite = new Button();
            readShortBigEndian(inputStream);
            readShortBigEndian(inputStream);
            sprite.count = readShortBigEndian(inputStream);
            sprite.values = new int[sprite.count];
            for (int i = 0; i < sprite.count; i++) {
                int[] values = sprite.values;
                values[i] = integrityKey != hashString(keyNames[14]) - checkOffset ? 0
                        : (inputStream.read() << 24) + (inputStream.read() << 16) + (inputStream.read() << 8) + inputStream.read();
            }
            byte[] chunkBuffer = new byte[3820];
            int bufferEnd = 0;
            int paletteNumber = 0;
            int chunksLength;
            // PLTE/tRNS pairs are read in turn; only the selected pair is kept in the buffer
            while (true) {
                if (paletteNumber >= 100) {
                    chunksLength = 0;
                    break;
                }
                int paletteLength = readChunk(chunkBuffer, inputStream, bufferEnd);
                if (chunkBuffer[bufferEnd + 4] != 80 || chunkBuffer[bufferEnd + 5] != 76
                        || chunkBuffer[bufferEnd + 6] != 84 || chunkBuffer[bufferEnd + 7] != 69) {
                    chunksLength = bufferEnd + paletteLength;
                    break;
                }
                if (paletteNumber == in) {
                    bufferEnd += paletteLength;
                }
                int transparencyLength = readChunk(chunkBuffer, inputStream, bufferEnd);
                if (chunkBuffer[bufferEnd + 4] != 116 || chunkBuffer[bufferEnd + 5] != 82
                        || chunkBuffer[bufferEnd + 6] != 78 || chunkBuffer[bufferEnd + 7] != 83) {
                    chunksLength = bufferEnd + transparencyLength;
                    break;
                }
                if (paletteNumber == in) {
                    bufferEnd += transparencyLength;
                }
                paletteNumber++;
            }
            readFully(4, bs2, inputStream, 0);
            int dataLength = readIntBigEndian(bs2, 0);
            int pngLength;
            byte[] png = new byte[pngLength = 8 + chunksLength + (12 + dataLength) + 12];
            for (int i = 0; i < 8; i++) {
                png[i] = bs[i];
            }
            // the 25-byte header chunk is the last one read into the buffer
            int headerStart = chunksLength - 25;
            for (int i = 8; i < 33; i++) {
                png[i] = chunkBuffer[headerStart + (i - 8)];
            }
            int paletteEnd = 33 + chunksLength - 25;
            for (int i = 33; i < paletteEnd; i++) {
                png[i] = chunkBuffer[i - 33];
            }
            int lengthStart = paletteEnd;
            int lengthEnd = paletteEnd + 4;
            for (int i = lengthStart; i < lengthEnd; i++) {
                png[i] = bs2[i - lengthStart];
            }
            readFully(dataLength + 20, png, inputStream, lengthEnd);
            inputStream.close();
            System.gc();
            try {
                sprite.image = Image.createImage(png, 0, pngLength);
                sprite.sprite = new Sprite(sprite.image);
                sprite.width = sprite.image.getWidth();
                sprite.height = sprite.image.getHeight();
                sprite.image = null;
            } catch (Exception e) {}
            System.gc();
            return sprite;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    private static int readChunk(byte[] bs, InputStream inputStream, int i) throws IOException {
        readFully(4, bs, inputStream, i);

        int chunkLength = readIntBigEndian(bs, i);

        readFully(4, bs, inputStream, i + 4);


        readFully(chunkLength, bs, inputStream, i + 8);


        readFully(4, bs, inputStream, i + chunkLength + 8);

        return chunkLength + 12;
    }

    private static void readFully(int length, byte[] bs, InputStream inputStream, int i) throws IOException {
        int n = 0;
        int n2 = 0;
        while (n2 < length) {
            n = inputStream.read(bs, i + n2, length - n2);
            n2 += n;
            if (n == -1 || n2 >= length) break;
        }
    }

    static final int hashString(String s) {
        byte[] bytes = s.getBytes();
        int hash = 147;
        try {
            int length = bytes.length;
            while (length > 0) {
                length--;
                hash = hash * 147 ^ bytes[length];
            }
            return hash;
        } catch (Exception e) {
            return hash;
        }
    }

    private static String decodeString(String string) {
        char[] cs = new char[string.length()];
        string.getChars(0, string.length(), cs, 0);
        int n = 0;
        for (int i = 0; i < cs.length; ++i) {
            cs[i] = (char)(cs[i] - '\u0001' ^ n);
            ++n;
        }
        return new String(cs);
    }

    private static int readIntAt(byte[] data, int offset) {
        return (data[offset] & 0xff) << 24 | (data[offset + 1] & 0xff) << 16 | (data[offset + 2] & 0xff) << 8 | data[offset + 3] & 0xff;
    }

    private static void writeIntBigEndian(byte[] bs, int i, int i2) {
        bs[i] = (byte)(i2 >> 24);
        bs[i + 1] = (byte)(i2 >>> 16);
        bs[i + 2] = (byte)(i2 >>> 8);
        bs[i + 3] = (byte)i2;
    }

    private void initRc4(byte[] key) {
        int i;
        for (i = 0; i < 256; ++i) {
            this.decodeBuffer[i] = (byte)i;
        }
        i = 0;
        for (int j = 0; j < 256; ++j) {
            i = i + this.decodeBuffer[j] + key[j % key.length] & 255;
            byte tmp = this.decodeBuffer[j];
            this.decodeBuffer[j] = this.decodeBuffer[i];
            this.decodeBuffer[i] = tmp;
        }
        this.bufferPos = 0;
        this.bufferLimit = 0;
    }

    // Always reads from offset 8 of the input and writes from offset 0 of the output
    private void rc4Crypt(byte[] input, int inputOffset, byte[] output, int outputOffset, int length) {
        int n;
        int n2 = this.bufferPos;
        int n3 = this.bufferLimit;
        for (int i = 0; i < length; ++i) {
            n2 = n2 + 1 & 255;
            n3 = n3 + this.decodeBuffer[n2] & 255;
            n = this.decodeBuffer[n2];
            this.decodeBuffer[n2] = this.decodeBuffer[n3];
            this.decodeBuffer[n3] = (byte)n;
            output[i] = (byte)(input[8 + i] ^ this.decodeBuffer[this.decodeBuffer[n2] + this.decodeBuffer[n3] & 255]);
        }
        this.bufferPos = n2;
        this.bufferLimit = n3;
    }

    private final void resetDigest() {
        this.digestA = 1732584193;
        this.digestB = -271733879;
        this.digestC = -1732584194;
        this.chunkSize = 271733878;
        this.chunkCount = 0;
        this.byteCount = 0L;
        this.blockIndex = 0;
        this.chunkCount = -1009589776;
        this.blockBuffer = new byte[64];
        this.blockOffsets = new int[80];
    }

    private void processDigestBlock(byte[] src, int offset) {
        int[] wordBuffer = this.blockOffsets;
        for (int i = 0, j = offset; i < 16; ++i, j += 4) {
            wordBuffer[i] = src[j] << 24 | (src[j + 1] & 255) << 16 | (src[j + 2] & 255) << 8 | src[j + 3] & 255;
        }
        for (int i = 16; i < 80; ++i) {
            int temp = wordBuffer[i - 3] ^ wordBuffer[i - 8] ^ wordBuffer[i - 14] ^ wordBuffer[i - 16];
            wordBuffer[i] = temp << 1 | temp >>> 31;
        }
        int a = this.digestA;
        int b = this.digestB;
        int c = this.digestC;
        int d = this.chunkSize;
        int e = this.chunkCount;

        int i = 0;

        while (i < 20) {
            int temp = (a << 5 | a >>> 27) + (b & c | ~b & d) + e + wordBuffer[i] + 1518500249;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
            i++;
        }
        while (i < 40) {
            int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + wordBuffer[i] + 1859775393;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
            i++;
        }
        while (i < 60) {
            int temp = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + wordBuffer[i] + -1894007588;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
            i++;
        }
        while (i < 80) {
            int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + wordBuffer[i] + -899497514;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
            i++;
        }

        this.digestA += a;
        this.digestB += b;
        this.digestC += c;
        this.chunkSize += d;
        this.chunkCount += e;
        this.byteCount += 512L;
    }

    private final byte[] finishDigest() {
        byte[] result = new byte[20];

        byte[] blockBuffer;
        int blockIndex;
        long byteCount;
        if ((blockBuffer = this.blockBuffer) != null) {
            blockIndex = this.blockIndex;
            byteCount = this.byteCount + (blockIndex << 3);

            blockBuffer[blockIndex++] = -128;

            if (blockIndex > 56) {
                while (blockIndex < 64) {
                    blockBuffer[blockIndex++] = 0;
                }
                this.processDigestBlock(blockBuffer, 0);
                blockIndex = 0;
            }

            while (blockIndex < 56) {
                blockBuffer[blockIndex++] = 0;
            }

            writeIntBigEndian(blockBuffer, 56, (int)(byteCount >> 32));
            writeIntBigEndian(blockBuffer, 60, (int)byteCount);

            this.processDigestBlock(blockBuffer, 0);

            this.blockBuffer = null;
            this.blockOffsets = null;
        }

        writeIntBigEndian(result, 0, this.digestA);
        writeIntBigEndian(result, 4, this.digestB);
        writeIntBigEndian(result, 8, this.digestC);
        writeIntBigEndian(result, 12, this.chunkSize);
        writeIntBigEndian(result, 16, this.chunkCount);

        return result;
    }

    private final void updateDigest(byte[] src, int src_Position, int src_length) {
        if (this.blockIndex > 0) {
            int n = 64 - this.blockIndex;
            if (src_length >= n) {
                System.arraycopy(src, src_Position, this.blockBuffer, this.blockIndex, n);
                this.processDigestBlock(this.blockBuffer, 0);
                this.blockIndex = 0;
                src_Position += n;
                src_length -= n;
            }
        }
        while (src_length >= 64) {
            this.processDigestBlock(src, src_Position);
            src_Position += 64;
            src_length -= 64;
        }
        System.arraycopy(src, src_Position, this.blockBuffer, this.blockIndex, src_length);
        this.blockIndex += src_length;
    }

    private final byte[] decryptPayload() {
        try {
            byte[] key = new byte[16];
            System.arraycopy(decodeString("673gge7b").getBytes(), 0, key, 0, 8);
            System.arraycopy(decodeString("d:4<8ba6").getBytes(), 0, key, 8, 8);
            byte[] data = dataBytes;
            byte[] keyBytes = key;
            int offset = 8;
            int length = data.length;
            if (length >= 36 && data[0] == this.headerTag) {
                this.resetDigest();
                this.updateDigest(data, 1, 7);
                this.updateDigest(keyBytes, 0, keyBytes.length);
                this.initRc4(this.finishDigest());
                byte[] decryptedData = new byte[length - offset];
                this.rc4Crypt(data, offset, decryptedData, 0, length - offset);
                this.resetDigest();
                this.updateDigest(data, 0, 8);
                this.updateDigest(decryptedData, 0, length - offset - 20);
                byte[] digest = this.finishDigest();
                for (int i = 0; i < 20; ++i) {
                    if (digest[i] == decryptedData[length - offset - 20 + i]) continue;
                    throw new IllegalArgumentException();
                }
                int version = readIntAt(decryptedData, 0);
                int hash1 = readIntAt(decryptedData, 4);
                byte[] deobfuscatedData = new byte[version];
                if (hash1 == -1) {
                    System.arraycopy(decryptedData, 8, deobfuscatedData, 0, decryptedData.length - 8 - 20);
                    data = deobfuscatedData;
                } else {
                    throw new IllegalArgumentException();
                }
            } else {
                throw new IllegalArgumentException();
            }
            return data;
        }
        catch (Exception e) {
            return null;
        }
    }

    private void loadAssets() {
        try {
            dataBytes = decryptPayload();
            int counter = 0;
            for (int i = 0; i < keyNames.length; ++i) {
                keyNames[i] = "" + ((dataBytes[counter] & 255) << 24 | (dataBytes[counter + 1] & 255) << 16 | (dataBytes[counter + 2] & 255) << 8 | dataBytes[counter + 3] & 255);
                counter += 4;
            }
            this.logoImage = Image.createImage(dataBytes, 80, dataBytes.length - 80);
            dataBytes = null;
            if (logoImage == null) {
                midlet.notifyDestroyed();
            }
        } catch (Exception e) {
            dataBytes = null;
            midlet.notifyDestroyed();
        }
    }

    public GameCanvas(MIDlet mid) {
        errorCode = 64;
        durationMs = 2048L;
        checkOffset = 0L;
        midlet = mid;
        loadAssets();
        this.setFullScreenMode(true);
        Display.getDisplay(midlet).setCurrent(this);
    }

    public final void run() {
        while (GameCanvas.checkOffset < this.durationMs) {
            if (isShown()) { //is current screen = game canvas?
                long startTime = System.currentTimeMillis();
                repaint(); //request repaint
                serviceRepaints(); //call render methods
                int elapsedMs = (int) (System.currentTimeMillis() - startTime);
                if (elapsedMs < errorCode) { //calculate sleep
                    try { //sleep
                        Thread.sleep(errorCode - elapsedMs);
                    } catch (Exception e) {}
                    GameCanvas.checkOffset += (long)this.errorCode; //add to overall elapsed
                } else {
                    GameCanvas.checkOffset += (long)this.errorCode;
                }
            }
        }
        ++GameCanvas.loadStage;
        try {

            TheMain tMain;
            (tMain = (TheMain)midlet).started = true;
            TheMain.instance = tMain;

            tMain.screen = new GameScreen(tMain);

            (TheMain.display = Display.getDisplay(tMain)).setCurrent(tMain.screen);
            (tMain.gameThread = new Thread(tMain)).start();

            tMain.initGame();
            ((TheMain) midlet).finishStartup();
        } catch (Exception e) {}
    }

    public final void paint(Graphics graphics) {
        if (loadStage < 1) {
            int i;
            if ((i = paintStep) < 20) {
                keyNames[i] = decodeString(keyNames[i]);
                paintStep = i + 1;
            }
            graphics.setColor(0);
            graphics.fillRect(0, 0, getWidth(), getHeight());
            graphics.setColor(0xffffff);
            if (logoImage != null) {
                graphics.drawImage(logoImage, getWidth() / 2, getHeight() / 2, 3);
            }
        }
    }

    public static boolean isExpired() {
        boolean expired = true;
        long keyVal = (long)hashString(keyNames[19]) - checkOffset;
        if (integrityCheckD == keyVal) expired = false;
        return expired;
    }

    public static boolean isInvalid() {
        boolean expired = true;
        long keyVal = (long)hashString(keyNames[19]) - checkOffset;
        if (integrityCheckD == keyVal) expired = false;
        return expired;
    }

    // Lets a checked exception pass through a method that does not declare it
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
