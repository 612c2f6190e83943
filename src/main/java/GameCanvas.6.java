import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class GameCanvas extends Canvas implements Runnable {

  public Image[] sprites;

  public boolean running;

  public int spriteRow;

  public int uCol;

  public int wRow;

  public int wCol;

  public int extraValue;

  public static int sharedValue;

  private Player player;

  public GameState renderer;

  public int cursor2;

  public GameScreen midlet2;

  private static String[] hints;

  private int[] scratchValues;

  public static final boolean[] tileFlags;

  public static final byte[] stageLevels;

  public static final byte[] extraLevels;

  public static final byte[] bonusLevels;

  private static byte[] factionThemes;

  private static byte[] factionSpriteIds;

  private static byte[] factionPalettes;

  private static byte[] badgePalettes;

  public int cameraX;

  public static final byte[] dirStepX;

  public static final byte[] dirStepY;

  private boolean initialized2;

  public boolean versusMode;

  public int mode2;

  public int previousState;

  public int menuIndex;

  public int pushes;

  public int keyCode;

  private String statusText;

  public int itemIndex;

  public int activeSlot;

  public int classIndex;

  public int hitCount;

  public int attackPower;

  public int defense;

  public int cellCount;

  public boolean hasChanges;

  public boolean progressLoaded;

  public boolean finished;

  public Menu enemySprite;

  private Button bufferA;

  public Button exitButton;

  private Button bufferB;

  Button helpButton;

  private Button bufferC;

  private Button backButton;

  private Button bufferE;

  private Button bufferF;

  private Button bufferG;

  public Board hudPanel;

  public PlayerState cursor;

  Image background;

  public Image backBuffer;

  public byte[] boxDataA;

  public byte[] boxDataB;

  public int curIndex;

  public int mapHeight;

  public int mapWidth;

  public int mapHeight2;

  public int curDir;

  public int frameIndex;

  private int curSlot;

  private int depthB;

  private int bufSize;

  public int depth;

  public int activeTile;

  public int[] depotData;

  public int lookupCount;

  public byte[] buffer;

  public byte[] grid;

  public boolean[] activeFlags;

  private int doorBaseA;

  private int doorBaseB;

  public short[] unitData;

  public short[] boxPosB;

  public int unitCount;

  public int boxCountB;

  public short[] cellCodes;

  private short[] cellEvents;

  private byte[] cellFrames;

  public int highScore;

  public int curState;

  private int checksum;

  public int dirIndex;

  public int minY;

  public int maxX;

  public int hover;

  public short[] pathX;

  public short[] curStateA;

  public short[] pathY;

  public short[] pathCost;

  public int pathLen;

  public int pathLength;

  public int chaseRange;

  public int aimTimer;

  public BoxState boxStateA;

  public BoxState boxStateB;

  public Cache cache;

  public LevelData[] factions;

  public LevelData activeEffect;

  public LevelData altTileset;

  public boolean fromSave;

  public boolean hasStarted;

  public boolean isMenuOpen;

  public boolean active2;

  public boolean enemyTurn;

  public boolean blockedFlag;

  public boolean attackDone;

  public boolean dead;

  public boolean isUnlocked;

  public int mode;

  public int actionType;

  public int lastSelect;

  public int hue;

  public int levelCode;

  public int curTargetX;

  public int curTargetY;

  public int goalX;

  public int goalY;

  public int curTargetKey;

  public int flashTime;

  public byte[] cellTypes;

  public byte[][] gridRows;

  static String[] keyNames;

  static long checkOffset;

  private static long checkValue = 3172254;

  /**
   * Method untuk memuat level.
   */
  final void loadLevel() {

    keyCode = -1;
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

    curTargetKey = -1;
    flashTime = -1;
    previousState = 1;

    // Entries 0 to 19 are reset to 2. A code-10 cell below that has neither a unit nor a box keeps
    // this value.
    for (int i = 0; i < 20; ++i)
      buffer[bufIdx++] = 2;

    backBuffer = null;

    System.gc();

    initialized2 = false;

    if (versusMode)
      mode2 = 1;

    try {

      if (fromSave) {

        depotData = new int[100];

        if (!GameScreen.loadGame(hasChanges, loadedVals, unitData, boxDataA, boxPosB, boxDataB, buffer, depotData, activeFlags)) {

          GameScreen.resetSave(hasChanges);

          if (!hasChanges) {
            isUnlocked = false;
          }

          resumeGame();

          return;
        }

        unitCount = loadedVals[0];
        boxCountB = loadedVals[1];
        curDir = loadedVals[3];
        frameIndex = loadedVals[4];
        levelCode = loadedVals[5];
        curTargetKey = loadedVals[6];

        flashTime = loadedVals[7];
        previousState = loadedVals[8];

        versusMode = (loadedVals[9] == 1);
        defense = loadedVals[10];

        // t is false only when saved flag 2 equals 1. In versus mode that same flag makes mode2 2
        // instead of 1.
        t = (loadedVals[2] != 1);

        if (versusMode)
          mode2 = ((loadedVals[2] == 1) ? 2 : 1);

        if (hasChanges) {

          progressLoaded = true;

          if (defense == 1) {

            itemIndex = cursor.enemyFaction;
            classIndex = levelCode;
            for (int i = 0; i < 5; ++i) {

              // Five stage entries per level; activeSlot takes the last match.
              if (stageLevels[cursor.level * 5 + i] == levelCode) {
                activeSlot = i;
              }
            }
          } else {

            classIndex = levelCode;

            // Bonus levels up to and including the current one are searched, and the last match
            // wins.
            for (int i = 0; i <= cursor.level; ++i) {

              if (bonusLevels[i] == levelCode) {
                itemIndex = cursor.stageValues[i];
              }
            }
          }
        }
      } else if (hasChanges) {

        levelCode = classIndex;

        for (int i = 0; i < 128; ++i) {
          activeFlags[i] = false;
        }
      }

      inStream = openResource((byte) 2, (byte) (0 + levelCode));

      // Coordinates are stored one less than their grid position because of the border added
      // around the map below.
      curTargetX = inStream.read() + 1;
      curTargetY = inStream.read() + 1;
      goalX = inStream.read() + 1;
      goalY = inStream.read() + 1;

      inStream.read();

      hitCount = inStream.read();
      statusText = new String(Strings.texts[216 + hitCount]);

      mapId = inStream.read();

      if (!fromSave) {

        unitCount = inStream.read();
        boxCountB = inStream.read();

        int pos = 0;

        // Shift binds looser than addition, so this is (unitCount + boxCountB) * 4, four bytes per
        // entry; 3 units and 2 boxes read 20 bytes.
        final int n = unitCount + boxCountB << 2;
        byte[] chunk = new byte[n];

        readFully(n, chunk, inStream, 0);

        for (int i = 0; i < unitCount; ++i) {

          final int base = i << 2;

          unitData[base] = (short) (chunk[pos++] + 1);
          unitData[base + 1] = (short) (chunk[pos++] + 1);
          // The low 13 bits hold the type index, which readers recover with & 8191. The high bits
          // are a fixed flag.
          unitData[base + 2] = (short) (0xa000 | chunk[pos++]);
          unitData[base + 3] = chunk[pos++];
        }

        for (int i = 0; i < boxCountB; ++i) {

          final int base = i << 2;

          boxPosB[base] = (short) (chunk[pos++] + 1);
          boxPosB[base + 1] = (short) (chunk[pos++] + 1);
          boxPosB[base + 2] = (short) (0xa000 | chunk[pos++]);
          boxPosB[base + 3] = chunk[pos++];
        }
      }

      inStream.close();

      System.gc();
    } catch (Exception exception2) {

      // The save is reset. isUnlocked is cleared only outside campaign mode.
      resumeGame();

      GameScreen.resetSave(hasChanges);

      if (hasChanges) {
        return;
      }

      isUnlocked = false;

      return;
    }

    byte themeIndex = 0;

    try {
      if (hasChanges) {

        curDir = cursor.faction;

        if (defense == 0) {
          frameIndex = cursor.faction;
        } else {
          frameIndex = cursor.enemyFaction;
        }

        curSlot = cursor.credits;
        bufSize = cursor.reinforcements;

        // Depth is capped at 3. Outside campaign mode it is fixed at 3 below.
        depth = Math.min(0 + cursor.level, 3);
        depthB = depth;

        cursor.started = true;

        if (defense == 0) {
          themeIndex = factionThemes[cursor.faction];
        } else {
          themeIndex = factionThemes[cursor.enemyFaction];
        }
      } else {

        bufSize = curSlot = depth = depthB = 3;

        // The theme follows the side being shown: sides 4 and 5 use theme 2, sides 2 and 3 theme
        // 1, and all others 0.
        final int shownSide = (versusMode && mode2 == 2) ? curDir : frameIndex;

        if (shownSide == 5 || shownSide == 4) {
          themeIndex = 2;
        } else if (shownSide == 2 || shownSide == 3) {
          themeIndex = 1;
        }
      }

    } catch (Exception exception) {

      // Any failure while reading campaign state falls back to fixed sides and theme 0.
      curDir = 2;
      frameIndex = 0;
      themeIndex = 0;
    }

    doorBaseA = curDir;

    // When both sides are equal, index 6 gives the opponent a separate palette, as in the sprite
    // loading below.
    if (curDir == frameIndex) {
      doorBaseB = 6;
    } else {
      doorBaseB = frameIndex;
    }

    // Posisi awal kedua pihak ditukar
    if (versusMode && fromSave && !t && curDir != frameIndex) {

      int swap = curTargetX;
      curTargetX = goalX;
      goalX = swap;
      swap = curTargetY;
      curTargetY = goalY;
      goalY = swap;
    }

    activeEffect = factions[curDir];
    altTileset = factions[frameIndex];

    curIndex = -1;

    try {

      inStream = openResource((byte) 2, (byte) (45 + mapId));

      mapWidth = inStream.read();
      mapHeight2 = inStream.read();

      // A zero dimension jumps to the catch, which resumes the game instead of loading.
      if (mapWidth <= 0 || mapHeight2 <= 0)
        throw new Exception();

      byte[] mapNumbers = new byte[mapWidth * mapHeight2];

      int n = mapWidth * mapHeight2;
      int readCount = inStream.read(mapNumbers, 0, n);

      // InputStream.read may return fewer bytes than asked, so reading repeats until the whole map
      // is in.
      while (readCount < n) {
        readCount += inStream.read(mapNumbers, readCount, n - readCount);
      }

      inStream.close();

      // The grid gets a one-cell border on every side. A 10x8 map becomes 12x10 = 120 cells, with
      // map cell (i, j) at 1 + i + (1 + j) * 12.
      grid = new byte[(mapWidth + 2) * (mapHeight2 + 2)];

      for (int i = 0; i < mapWidth; ++i) {

        for (int j2 = 0; j2 < mapHeight2; ++j2) {
          grid[1 + i + (1 + j2) * (mapWidth + 2)] = mapNumbers[i + j2 * mapWidth];
        }
      }

      // From here on mapWidth and mapHeight2 include the border, and every cell index in this
      // class uses the bordered width.
      mapWidth += 2;
      mapHeight2 += 2;

      // Side border cells copy their inner neighbour. Tile 3 carries across the edge and anything
      // else becomes 19.
      for (int i = 1; i < mapHeight2 - 1; ++i) {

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
      n = (mapHeight2 - 1) * mapWidth;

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
      cellEvents = null;

      System.gc();

      cellFrames = new byte[mapWidth * mapHeight2];
      cellCodes = new short[mapWidth * mapHeight2];
      cellEvents = new short[2 * mapWidth * mapHeight2];

      bufIdx = mapWidth * mapHeight2;
      lookupCount = 0;

      for (int i = 0; i < bufIdx; ++i) {

        // cellTypes holds four bytes per tile type. A first byte of 9 marks a depot, and
        // lookupCount counts them.
        if (cellTypes[0 + (grid[i] << 2)] == 9) {
          ++lookupCount;
        }
      }

      if (fromSave) {

        n = lookupCount << 1;

        // depotData holds pairs of (cell index, value). A saved depot whose value dropped to 0 or
        // below is turned into tile 0.
        for (int i = 0; i < n; i += 2) {

          if (depotData[i + 1] <= 0) {
            grid[depotData[i]] = 0;
          }
        }
      } else {

        // New depots start at value 5. The array always has at least one element, even with no
        // depots.
        if (lookupCount > 0) {
          depotData = new int[2 * lookupCount];
        } else {
          depotData = new int[1];
        }

        n = 0;

        for (int i = 0; i < bufIdx; ++i) {

          if (cellTypes[0 + (grid[i] << 2)] == 9) {

            depotData[n] = i;
            depotData[n + 1] = 5;
            n += 2;
          }
        }
      }

      cellCount = buildLinks(grid);

    } catch (Exception exception) {

      resumeGame();

      return;
    }

    if (!fromSave) {

      byte weight;

      for (int i = 0; i < unitCount; ++i) {

        // Masking with 8191 drops the flag bits set at load, leaving the type index.
        bufIdx = unitData[(i << 2) + 2] & 8191;

        weight = getTerrainWeight(i, bufIdx, true);

        boxDataA[i] = weight;
      }

      for (int i = 0; i < boxCountB; ++i) {

        bufIdx = boxPosB[(i << 2) + 2] & 8191;
        weight = getTerrainWeight(i, bufIdx, false);
        boxDataB[i] = weight;
      }
    }

    boxStateA = new BoxState();
    boxStateA.unitIndex = -1;
    boxStateB = new BoxState();
    boxStateB.unitIndex = -1;

    pathX = new short[12];
    highScore = 0;
    pathY = new short[12];
    pathLen = 0;

    curStateA = sortByPosition(unitData, unitCount);

    pathCost = sortByPosition(boxPosB, boxCountB);

    computeMarks(true);
    computeMarks(false);

    System.gc();

    cache = new Cache(this, mapWidth, mapHeight2, cellCodes, activeEffect, altTileset);
    hudPanel = new Board();
    hudPanel.marks = new byte[12];

    bufIdx = 0;

    for (int i = 0; i < mapHeight2; ++i) {

      for (int j2 = 0; j2 < mapWidth; ++j2) {

        // Buffer slots follow the code-10 cells in row-major order: 0 for a unit, 1 for a box,
        // otherwise unchanged.
        if (cellCodes[j2 + i * mapWidth] == 10) {

          if (findBoxIndex(j2, i, unitCount, unitData) >= 0) {
            buffer[bufIdx++] = 0;
          } else if (findBoxIndex(j2, i, boxCountB, boxPosB) >= 0) {
            buffer[bufIdx++] = 1;
          } else {
            ++bufIdx;
          }

        }
      }

    }

    cellCount = buildLinks(grid);

    clearFlags();

    lastSelect = -1;
    checksum = 0;
    actionType = 0;
    activeTile = 0;
    active2 = true;
    blockedFlag = false;
    attackDone = false;
    dead = false;
    finished = false;
    hover = -1;
    aimTimer = 0;
    mode = 0;

    showMenu(enemySprite, 43, 37, -1);

    keyCode = 60;

    // The freshly loaded level is saved at once, so a later resume starts from this state.
    GameScreen.saveGame(hasChanges, unitCount, unitData, boxDataA, boxCountB, boxPosB, boxDataB, true, curDir, frameIndex, levelCode, buffer, curTargetKey, flashTime, depotData, lookupCount, previousState, versusMode, defense, activeFlags);

    if (hasChanges) {
      GameScreen.saveProgress(cursor);
    } else {
      isUnlocked = true;
    }

    int ownSide = curDir;
    int otherSide = frameIndex;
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

      if (bufferA == null) {
        bufferA = loadSprite(openResource((byte) 0, (byte) baseSpriteId), 0);
      }

      if (bufferB == null) {
        bufferB = loadSprite(openResource((byte) 0, (byte) frameSpriteId), 0);
      }

      bufIdx = ((side == otherSide) ? 6 : otherSide);

      bufferC = loadSprite(openResource((byte) 0, factionSpriteIds[side]), factionPalettes[side]);
      bufferF = loadSprite(openResource((byte) 0, (byte) 21), badgePalettes[side]);
      backButton = loadSprite(openResource((byte) 0, factionSpriteIds[otherSide]), factionPalettes[bufIdx]);
      bufferG = loadSprite(openResource((byte) 0, (byte) 21), badgePalettes[bufIdx]);

      if (bufferE == null) {
        bufferE = loadSprite(openResource((byte) 0, (byte) 16), 0);
      }

    } catch (Exception exception) {
    }

    if (versusMode) {
      swapBuffers();
    }

    // t stays true for a new game, so a new game never starts on the enemy turn.
    if (!fromSave) {
      enemyTurn = (!t);
    } else {
      enemyTurn = t;
    }

    initBoard(bufferA, bufferB);

    if (versusMode) {
      setCursor(goalX + goalY * mapWidth, true);
      return;
    }

    setCursor(curTargetX + curTargetY * mapWidth, true);
  }

  /**
   * Method untuk membaca data level.
   */
  final LevelData readLevel(final InputStream levelStream) {

    LevelData levelData;
    int n = 0, i, t;

    try {

      n = levelStream.read();
      cameraX = n & 255;

      levelData = new LevelData();
      // Each type owns two animations, at indices 2 * i and 2 * i + 1.
      levelData.animations = new RuleEntry[cameraX * 2];
      levelData.packedInfo = new int[cameraX];
      levelData.health = new byte[cameraX];
      levelData.attack = new byte[cameraX];
      levelData.moveClass = new byte[cameraX];
      levelData.defense = new byte[cameraX];
      levelData.minRange = new byte[cameraX];
      levelData.maxRange = new byte[cameraX];
      levelData.movePoints = new byte[cameraX];
      levelData.sight = new byte[cameraX];
      levelData.cost = new byte[cameraX];
      levelData.flags = new byte[cameraX];

      for (i = 0; i < cameraX; ++i) {

        t = i << 1;

        // Stored as a signed byte, so values above 127 go negative. The masks in the packing loop
        // keep each field to 8 bits.
        levelData.packedInfo[i] = (byte) levelStream.read();
        levelData.health[i] = (byte) levelStream.read();
        levelData.attack[i] = (byte) levelStream.read();
        levelData.moveClass[i] = (byte) levelStream.read();
        levelData.defense[i] = (byte) levelStream.read();
        levelData.minRange[i] = (byte) levelStream.read();
        levelData.maxRange[i] = (byte) levelStream.read();
        levelData.movePoints[i] = (byte) levelStream.read();
        levelData.sight[i] = (byte) levelStream.read();
        levelData.cost[i] = (byte) levelStream.read();
        levelData.flags[i] = (byte) levelStream.read();

        for (n = 0; n < 2; ++n) {

          levelData.animations[t + n] = new RuleEntry();
          levelData.animations[t + n].anchorX = (byte) levelStream.read();
          levelData.animations[t + n].anchorY = (byte) levelStream.read();

          int frameCount = levelStream.read();
          levelData.animations[t + n].frameCount = (byte) frameCount;
          levelData.animations[t + n].frameIds = new byte[frameCount];
          levelData.animations[t + n].frameDelays = new byte[frameCount];
          levelData.animations[t + n].frameX = new byte[frameCount];
          levelData.animations[t + n].frameY = new byte[frameCount];

          for (int j = 0; j < frameCount; ++j) {

            levelData.animations[t + n].frameIds[j] = (byte) levelStream.read();
            levelData.animations[t + n].frameDelays[j] = (byte) levelStream.read();
            levelData.animations[t + n].frameX[j] = (byte) levelStream.read();
            levelData.animations[t + n].frameY[j] = (byte) levelStream.read();
          }

        }

      }

      // Empat byte digabung menjadi satu nilai int untuk tiga tipe pertama
      for (i = 0; i < 3; ++i) {

        t = i << 1;
        byte firstFrame = levelData.animations[t].frameIds[0];
        byte typeByte = (byte) levelData.packedInfo[i];
        byte firstX = levelData.animations[t].frameX[0];
        byte firstY = levelData.animations[t].frameY[0];

        levelData.packedInfo[i] = firstFrame << 24 & 0xff000000;
        levelData.packedInfo[i] |= typeByte << 16 & 0xff0000;
        levelData.packedInfo[i] |= firstX << 8 & 0xff00;
        levelData.packedInfo[i] |= firstY & 255;
      }

    } catch (Exception e) {
      // Any read failure returns null rather than partly filled data.
      levelData = null;
    }

    return levelData;
  }

  /**
   * Method untuk memuat tombol keluar dan gambar buffer.
   */
  final void loadResources(final boolean iconOnly) {

    try {

      if (exitButton == null) {
        exitButton = loadSprite(openResource((byte) 0, (byte) 12), 0);
      }

      if (!iconOnly) {

        if (backBuffer == null) {
          backBuffer = loadImage((byte) 11);
        }

        // The flag is set only after the back buffer loads. Any failure clears it.
        initialized2 = true;
      }

    } catch (Exception exception) {
      initialized2 = false;
    }
  }

  /**
   * Method untuk membebaskan buffer.
   */
  final void releaseBuffers() {

    background = null;

    // The sprite is disposed before the reference is dropped.
    if (helpButton != null) {
      helpButton.dispose();
    }

    helpButton = null;
  }

  /**
   * Method untuk mendapatkan indeks unit pada posisi x, y.
   */
  static int findBoxIndex(final int x, final int y, final int count, final short[] unitData) {

    // Pemeriksaan integritas data
    if (checkValue != hashString(keyNames[15]) - checkOffset)
      return 0;

    for (int i = 0; i < count; ++i) {

      // Entries are four shorts: x, y, flagged type, facing. The first unit on the cell wins, and
      // -1 means none.
      if (unitData[(i << 2)] == x && unitData[(i << 2) + 1] == y) {
        return i;
      }

    }

    return -1;
  }

  /**
   * Method untuk mendapatkan indeks unit pada petak n.
   */
  final int findBoxAt(int n, final int count, final short[] unitData) {

    // n is a bordered-grid index; with width 12, n = 27 gives x 3, y 2.
    final int x = n % mapWidth;
    final int y = n / mapWidth;

    for (int i = 0; i < count; ++i) {

      if (unitData[(i << 2)] == x && unitData[(i << 2) + 1] == y) {
        return i;
      }

    }

    return -1;
  }

  /**
   * Method untuk mengecek apakah unit dapat mencapai petak n.
   */
  final boolean canMove(final int id, final int n) {

    final int base = (id << 2);

    final short c = unitData[base];
    final short baseC = unitData[base + 1];

    final int baseX = c + baseC * mapWidth;
    final int dirRange = unitData[base + 2] & 8191;
    final byte moveClass = activeEffect.moveClass[dirRange];
    final short facing = unitData[base + 3];
    final byte range = getRangeValue(id, dirRange, true);
    final short targetX = (short) (n % mapWidth);
    final short targetY = (short) (n / mapWidth);

    // A range of 10 allows only a passable cell (cost 0 or more) straight ahead or one turn either
    // side. Other ranges need a reachable cell within range / 10 cells, so 30 gives 3.
    if (range == 10) {

      final int cost = gridRows[moveClass][tileHeightAt(n)];

      return cost >= 0 && (n == neighborTile(baseX, facing)
          || n == neighborTile(baseX, rotateDir(facing, false))
          || n == neighborTile(baseX, rotateDir(facing, true)));
    } else {
      return cache.canReach(c, baseC, targetX, targetY) && isInRange(n, baseX, range / 10, facing);
    }
  }

  /**
   * Method untuk reset mode.
   */
  final void resetState2() {

    enemyTurn = false;
    mode = 5;
    hue = -1;
  }

  /**
   * Method untuk memilah box berdasarkan urutan
   * posisi.
   */
  final short[] sortByPosition(final short[] unitData, final int count) {

    final short[] order = new short[count];

    for (int i = 0; i < count; ++i) {
      order[i] = (short) i;
    }

    // This is a selection sort of indices keyed by cell index x + y * mapWidth. The unit data is
    // left untouched, and a count of 0 or 1 returns the identity order.
    for (int i = 0; i < count - 1; ++i) {

      int minIndex = i;

      int offset = order[minIndex] << 2;
      int minPos = unitData[offset] + unitData[offset + 1] * mapWidth;

      for (int k = i + 1; k < count; ++k) {

        offset = order[k] << 2;

        int pos;

        if ((pos = unitData[offset] + unitData[offset + 1] * mapWidth) < minPos) {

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
   * Method untuk menyiapkan aksi unit terpilih terhadap target.
   */
  final void selectBox() {

    curState = 0;
    pathLength = 0;
    highScore = 0;
    pathLen = 0;

    curIndex = hue;

    final int n = hue << 2;

    mapHeight = findBoxAt(hudPanel.targetTile, unitCount, unitData);

    boxPosB[(curIndex << 2) + 3] = (short) hudPanel.facing;

    boxStateB.unitIndex = curIndex;
    boxDataB[curIndex] = 0;
    boxStateB.frame = 0;
    boxStateB.tick = 0;
    boxStateB.offsetX = 0;
    boxStateB.offsetY = 0;

    final int deltaX = boxPosB[(curIndex << 2)] - unitData[(mapHeight << 2)];
    final int deltaY = boxPosB[(curIndex << 2) + 1] - unitData[(mapHeight << 2) + 1];
    final int isOddY = 1 - (boxPosB[(curIndex << 2) + 1] & 1);

    // Rows are offset by parity, so a tie at deltaX 0 depends on the row. chaseRange is always the
    // opposite direction, (dirIndex + 3) % 6: 4 pairs with 1, 5 with 2, 3 with 0.
    if (deltaY == 0) {

      if (deltaX > 0) {

        dirIndex = 4;
        chaseRange = 1;
      } else {

        dirIndex = 1;
        chaseRange = 4;
      }

    } else if (deltaY > 0) {

      if (deltaX > 0 || (isOddY == 0 && deltaX == 0)) {

        dirIndex = 5;
        chaseRange = 2;
      } else {

        dirIndex = 0;
        chaseRange = 3;
      }

    } else if (deltaX > 0 || (isOddY == 0 && deltaX == 0)) {

      dirIndex = 3;
      chaseRange = 0;
    } else {

      dirIndex = 2;
      chaseRange = 5;
    }

    final int dirRangeIndex = boxPosB[n + 2] & 8191;
    final int dirRange = getRangeValue(curIndex, dirRangeIndex, false);

    // Above 10 the box attacks from where it stands using animation 2 * type + 1. Otherwise it
    // steps toward the target with animation 2 * type.
    if (dirRange > 10) {

      attackDone = true;
      blockedFlag = (!inBounds(boxPosB[n] + boxPosB[n + 1] * mapWidth, hudPanel.targetTile));

      if (blockedFlag) {
        setCursor(boxPosB[n] + boxPosB[n + 1] * mapWidth, true);
      }

      boxStateB.stepX = 0;
      boxStateB.stepY = 0;
      boxStateB.animIndex = (dirRangeIndex << 1) + 1;
    } else {

      attackDone = false;
      blockedFlag = true;
      boxStateB.stepX = dirStepX[dirIndex];
      boxStateB.stepY = dirStepY[dirIndex];
      boxStateB.animIndex = (dirRangeIndex << 1);
    }

    boxStateB.animation = altTileset.animations[boxStateB.animIndex];

    // Both previous facings are kept before the box's facing is overwritten with the attack
    // direction.
    minY = unitData[(mapHeight << 2) + 3];
    maxX = boxPosB[(curIndex << 2) + 3];
    boxPosB[(curIndex << 2) + 3] = (short) dirIndex;
  }

}
