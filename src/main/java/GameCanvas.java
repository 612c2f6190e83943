import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * Being both a Canvas and a Runnable, one object can be drawn by the display and also handed to a
 * Thread as the body of its loop. Being final, it cannot be subclassed.
 */
public final class GameCanvas extends Canvas implements Runnable
{
    public Image[] images;
    public byte[] resourceData;
    public boolean running;
    public boolean paused;
    public int screenWidth;
    public int screenHeight;
    public int state;
    public int nextState;
    public int frameCount;
    public int keyCode;
    /**
     * Static, so the value is shared by every instance rather than held per canvas.
     */
    public static int fontHeight;
    public int tickCount;
    private Player player;
    public Level level;
    public int levelIndex;
    public Random random;
    public TileMap tileMap;
    private static String[] menuTexts;
    private static String[] helpTexts;
    private String[] messageLines;
    private String[] dialogLines;
    private int[] lineWidths;
    public static int language;
    private static byte[] mapWidths;
    private static byte[] mapHeights;
    private static byte[] startColumns;
    private static byte[] startRows;
    private static int[] colorTable;
    private static byte[] spriteWidths;
    private static byte[] spriteHeights;
    private static byte[] spriteFrames;
    private static int[] frameDurations;
    private static byte[] enemyTypes;
    private static byte[] enemySpeeds;
    private static byte[] enemyHealth;
    private static byte[] enemyDamage;
    private static byte[] enemyScores;
    private static byte[] itemTypes;
    private static byte[] itemValues;
    private static int[] itemPrices;
    private static byte[] weaponDamage;
    private static byte[] weaponRanges;
    /**
     * Static finals with no initializer here must each be assigned exactly once in a static
     * initializer. Final fixes only the array reference, so elements can still be written at run
     * time.
     */
    public static final int[] scoreTable;
    public static final boolean[] flagTable;
    private static byte[] bonusValues;
    public static final byte[] offsetX;
    public static final byte[] offsetY;
    public static final byte[] directionX;
    public static final byte[] directionY;
    private static byte[] tileFlags;
    private static byte[][] animations;
    public static final byte[][] frameSequences;
    private static byte[] soundIds;
    private static byte[] musicIds;
    private static byte[] effectIds;
    public int cameraX;
    public int cameraY;
    public int viewWidth;
    public int viewHeight;
    public static final byte[] hitboxX;
    public static final byte[] hitboxY;
    public static final byte[] hitboxWidth;
    public static final byte[] hitboxHeight;
    private static byte[] levelTimes;
    private static byte[] levelGoals;
    private static byte[] levelRewards;
    private static int[] unlockScores;
    private static int[] expTable;
    private static int[] goldTable;
    public static final short[] tileIndices;
    public static final short[] tileOffsets;
    /**
     * Static and not final, so any code can replace the whole array as well as change its entries.
     * Every instance sees the same one.
     */
    public static boolean[] unlockedLevels;
    private static int[] highScores;
    private static int[] bestTimes;
    private boolean initialized;
    public boolean soundEnabled;
    public boolean vibrationEnabled;
    public int volume;
    public int menuIndex;
    public int menuCount;
    public int menuTop;
    public int scrollOffset;
    public boolean[] keyStates;
    public boolean[] keyPressed;
    public boolean inputLocked;
    public int pointerX;
    public int pointerY;
    public int dragX;
    public int dragY;
    public String title;
    public String subtitle;
    private String statusText;
    public String hintText;
    public int playerX;
    public int playerY;
    public int playerSpeedX;
    public int playerSpeedY;
    public int playerDirection;
    public int playerFrame;
    public int playerState;
    public int playerHealth;
    public int playerMaxHealth;
    public int playerLives;
    public int playerScore;
    public int playerGold;
    public int playerLevel;
    public int playerExp;
    public int playerAttack;
    public int playerDefense;
    public int invincibleTimer;
    public boolean onGround;
    public boolean jumping;
    public boolean attacking;
    public boolean hurt;
    public boolean dead;
    public boolean levelComplete;
    public boolean gameOver;
    public boolean showMap;
    public Panel mainPanel;
    public Panel menuPanel;
    public Panel infoPanel;
    public Panel dialogPanel;
    private Panel popupPanel;
    public Panel statusPanel;
    private Sprite cursorSprite;
    public Sprite playerSprite;
    private Sprite enemySprite;
    Sprite itemSprite;
    private Sprite effectSprite;
    private Sprite bulletSprite;
    private Sprite iconSprite;
    private Sprite numberSprite;
    private Sprite arrowSprite;
    public Effect effect;
    public Camera camera;
    private boolean[] visibleLayers;
    public boolean needsRepaint;
    public boolean fullRepaint;
    Image bufferImage;
    public Image backgroundImage;
    public byte[] mapLayer;
    public byte[] collisionLayer;
    public int mapColumns;
    public int mapRows;
    public int tileWidth;
    public int tileHeight;
    public int mapPixelWidth;
    public int mapPixelHeight;
    public int tileCount;
    private int firstColumn;
    public int lastColumn;
    public int firstRow;
    private int lastRow;
    private int scrollX;
    private int scrollY;
    public int targetX;
    public int targetY;
    public int shakeTimer;
    public int shakeAmount;
    public int fadeLevel;
    public int[] enemyX;
    public int[] enemyY;
    public int enemyCount;
    /**
     * Byte elements hold only -128..127. A larger value is silently wrapped when cast in, so
     * counts or codes stored here must stay in that range.
     */
    public byte[] enemyKinds;
    public byte[] enemyStates;
    public boolean[] enemyActive;
    private int spawnTimer;
    private int spawnIndex;
    public int itemCount;
    /**
     * Short elements hold only -32768..32767. A larger int is truncated to its low 16 bits on a
     * cast, with no error raised.
     */
    public short[] itemX;
    public short[] itemY;
    public int bulletCount;
    public int maxBullets;
    public short[] bulletX;
    private short[] bulletY;
    private byte[] bulletDirections;
    public byte[] bulletOwners;
    public byte[] bulletLifetimes;
    public byte[] particleKinds;
    public byte[] particleLifetimes;
    public int particleCount;
    public int maxParticles;
    private int particleIndex;
    public int comboCount;
    public int comboTimer;
    public int bonusTimer;
    public int timeLeft;
    public int timeLimit;
    public int elapsedTime;
    public short[] particleX;
    public short[] particleY;
    public short[] particleSpeedX;
    public short[] particleSpeedY;
    public int menuState;
    public int subMenuIndex;
    public int selectedItem;
    public int selectedSlot;
    private int transitionTimer;
    public int loadingProgress;
    public Counter scoreCounter;
    public Counter timeCounter;
    private String resourcePath;
    public Dialog dialog;
    public Actor[] actors;
    public Actor playerActor;
    public Actor targetActor;
    public int[] inventory;
    public boolean bossActive;
    public boolean bossDefeated;
    public boolean doorOpen;
    public boolean hasKey;
    public boolean shopOpen;
    public boolean inventoryOpen;
    public boolean mapOpen;
    public boolean tutorialShown;
    public boolean cheatEnabled;
    public boolean demoMode;
    public boolean continueAvailable;
    public boolean saveAvailable;
    public boolean newRecord;
    public boolean[] achievements;
    public boolean fading;
    public boolean fadeIn;
    public int bossX;
    public int bossY;
    public int bossHealth;
    public int bossMaxHealth;
    public int bossState;
    public int bossTimer;
    public int bossPhase;
    public int doorX;
    public int doorY;
    public int keyX;
    public int keyY;
    public int checkpointX;
    public int checkpointY;
    public int spawnX;
    public int spawnY;
    public int exitX;
    public int exitY;
    public int stageNumber;
    private int worldIndex;
    private int worldCount;
    public int totalScore;
    public int totalGold;
    public int totalKills;
    public byte[] saveData;
    public byte[][] saveSlots;
    public byte[] optionsData;
    public byte[] statsData;
    public byte[] progressData;
    public int statKills;
    public int statDeaths;
    public int statJumps;
    public int statItems;
    public int statSecrets;
    public int statPlayTime;
    public int statHighScore;
    public int statBestCombo;
    public int statGamesPlayed;
    private static int[] palette;
    public Font smallFont;
    private Font largeFont;
    public static final int[] textColors;
    private static int[] shadowColors;
    public int textScroll;
    public boolean[] textVisible;
    public int textIndex;
    public boolean textFinished;
    public Panel textPanel;
    public int textX;
    public int textY;
    public int textWidth;
    public int textHeight;
    private Sprite fontSprite;
    public byte[] charWidths;
    public short[] charOffsets;
    /**
     * A short, so the count can never exceed 32767 without wrapping negative.
     */
    public short charCount;
    private int clipX;
    private int clipY;
    private int clipWidth;
    private int clipHeight;
    private int drawX;
    private int drawY;
    private int drawWidth;
    private int drawHeight;
    private int sourceX;
    private int sourceY;
    private int anchor;
    private int transform;
    private int color;
    private int alpha;
    private int lineSpacing;
    public int softKeyLeft;
    public int softKeyRight;
    public int leftKeyCode;
    public int rightKeyCode;
    public int fireKeyCode;
    public int clearKeyCode;
    private int lastKey;
    public int repeatKey;
    public int repeatTimer;
    private int holdTime;
    private int releaseTime;
    public short[] replayKeys;
    public byte[] replayTimes;
    public boolean replaying;
    public int replayIndex;
    public int replayLength;
    /**
     * Hashtable methods are synchronized, so single calls are consistent across threads. A
     * sequence of calls, such as a lookup followed by a put, is not atomic. A null key or value
     * makes put throw NullPointerException.
     */
    private static Hashtable imageCache;
    private static byte[] textData;
    private static byte[] stringLengths;
    private static int[] stringOffsets;
    static String[] keyNames;
    private static byte[] langData;
    private int loadStep = 0;
    private int loadTotal;
    private long lastFrameTime;
    static long startTime;
    /**
     * Static, so every canvas shares one MIDlet reference.
     */
    private static MIDlet midlet;
    private Image logoImage;
    private byte headerTag = (byte) 2;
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
    private long checkTime;
    private int blockIndex;
    private byte[] blockBuffer;
    private int[] blockOffsets;
    private static int loadStage;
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
}
