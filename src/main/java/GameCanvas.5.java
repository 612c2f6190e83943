import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

// Main game canvas: battle units, turn handling, campaign state and menus.
public final class GameCanvas extends Canvas implements Runnable {

    public Image[] images;
    public byte[] flags;
    public boolean flags2;
    public boolean running;
    public int width;
    public int height2;
    public int frameCount2;
    public static int instanceCount;
    public int currentTrack;
    public GameState renderer;
    public int cursor2;
    public Random random;
    public GameScreen midlet2;
    private static String[] labels;
    private static String[] hints;
    private String[] imagePaths;
    private String[] messages;
    private int[] counters;
    public static int keyCount;
    private static byte[] sharedBytes;
    public static final byte[] terrainCosts;
    public static final byte[] terrainDefense;
    public static final byte[] unitStats;
    private static byte[][] levelData;
    public int scrollY;
    public int scrollOffsetX;
    public int scrollY2;
    public static final short[] unitValues;
    private boolean soundOn;
    public boolean gameEnded;
    public int keyDown;
    public int previousState;
    public int stepCount;
    public boolean[] keysDown;
    public boolean[] keysPressed;
    public boolean pausing;
    public int state;
    public int savedState;
    public int savedMode;
    public String eventText;
    private String infoText;
    public int selectedFaction;
    public int objectiveIndex;
    public int eventType;
    public int eventFaction;
    public int battleResult;
    public int gameOver;
    public int buildMap;
    public int pausedState;
    public int gamesMade;
    public boolean hasChanges;
    public boolean resultShown;
    public boolean finished;
    public Menu mainMenu;
    public Menu actionMenu;
    public Menu currentMenu;
    public Menu quickMenu;
    private Menu savedMenu;
    public Menu pausedMenu;
    private ImageBuffer bufferA;
    private ImageBuffer backButton;
    private ImageBuffer continueButton;
    private ImageBuffer bufferE;
    private ImageBuffer bufferF;
    private ImageBuffer bufferG;
    private ImageBuffer bufferB;
    public Overlay overlay;
    public PlayerState player;
    public byte[] playerStatus;
    public byte[] enemyStatus;
    public int mapWidth;
    public int mapHeight;
    public int[] colOffsets;
    public int lookupCount;
    public byte[] grid;
    public short[] playerUnits;
    public short[] enemyUnits;
    public int playerUnitCount;
    public int enemyUnitCount;
    public short[] pathBuffer;
    private short[] moveBuffer;
    private byte[] rangeBuffer;
    public byte[] playerBonus;
    public byte[] enemyBonus;
    public short[] moveRange;
    public short[] security;
    public short[] attackRange;
    public short[] enemyCells;
    public Route playerPath;
    public Route enemyPath;
    public Board board;
    public UnitData unitData;
    public boolean hasStarted;
    public boolean redraw;
    public boolean playerTurn;
    public boolean isFlipped;
    public boolean isFlipped2;
    public boolean turnEnded;
    public int mode;
    public int menuSelection;
    public int curTargetX;
    public int curTargetY;
    public int goalX;
    public int goalY;
    public int menuCursor;
    public int menuScroll;
    private int savedScroll;
    private int savedCursor;
    public int pausedCursor;
    public int pausedScroll;
    public int portraitIndex;
    public byte[][] passability;
    public int pauseMenuX;
    public int pauseMenuY;
    public int fontSize;
    public int infoY;
    public int menuOffsetX;
    public int menuOffsetY;
    public int introFrame;
    private ImageBuffer extraBuffer;
    public byte[] effectFrames;
    public short[] effectX;
    public int targetStructure;
    public short[] effectY;
    public byte[] effectTypes;
    public boolean menuRestored;
    static String[] checkKeys;
    static long checkOffset;
    private static int statusChecksum = 3170756;
    private static int inputChecksum = -136150828;

    // Places a new player unit of the given type on the free, passable cell
    // closest to the current target, facing relative to the goal cell.
    // Each unit takes four shorts: x, y, (strength << 13 | type), facing.
    final void spawnPlayerUnit(int unitType) {
        int bestDistance = -1;
        int bestX = -1;
        int bestY = -1;
        byte moveClass = unitData.moveClass[unitType];
        for (int x = 0; x < mapWidth; x++) {
            for (int y = 0; y < mapHeight; y++) {
                int dist;
                // The strict < keeps the first cell in scan order (x outer, y inner) when
                // distances tie. A cell is skipped if a unit of either side stands on it or its
                // terrain is impassable (negative) for this move class.
                if (((dist = distance(x, y, curTargetX, curTargetY)) < bestDistance || bestDistance == -1)
                        && findUnitAt(x, y, playerUnitCount, playerUnits) < 0
                        && findUnitAt(x, y, enemyUnitCount, enemyUnits) < 0
                        && passability[moveClass][terrainAt(x + y * mapWidth)] >= 0) {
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
            int fromX = goalX;
            int fromY = goalY;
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
            playerStatus[playerUnitCount++] = 0;
            // The cell list is rebuilt after every spawn so it includes the new unit.
            security = collectCells(playerUnits, playerUnitCount);
        }
    }

    final void finishTurn() {
        // checksum guard
        if (statusChecksum != hashOf(checkKeys[6]) - checkOffset) {
            return;
        }
        short[] units;
        byte[] bonuses;
        int count;
        if (playerTurn) {
            units = playerUnits;
            bonuses = playerBonus;
            count = playerUnitCount;
            for (int index = 0; index < enemyUnitCount; index++) {
                // The top three bits hold strength and the low 13 bits hold the type. The short is
                // sign-extended here, but masking with 0xe000 leaves only bits 13 to 15, so
                // strength always reads as 0 to 7.
                int type = enemyUnits[(index << 2) + 2] & 0x1fff;
                enemyStatus[index] = statusFor(index, type, false);
            }
        } else {
            units = enemyUnits;
            bonuses = enemyBonus;
            count = enemyUnitCount;
            for (int index = 0; index < playerUnitCount; index++) {
                int type = playerUnits[(index << 2) + 2] & 0x1fff;
                playerStatus[index] = statusFor(index, type, true);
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
        if (gameEnded) {
            showMenu(actionMenu, 76, 37, -1);
            state = 96;
        } else if (playerTurn) {
            showMenu(actionMenu, 53, 37, -1);
            state = 70;
        } else {
            // The first enemy-to-player switch only sets hasStarted. The turn count and the
            // three-month clock step begin from the second round.
            if (hasStarted) {
                previousState++;
                if (hasChanges) {
                    advanceClock(3);
                }
            } else {
                hasStarted = true;
            }
            playerTurn = true;
            redraw = true;
            isFlipped = false;
            isFlipped2 = false;
            turnEnded = false;
            finished = false;
            mode = 0;
            showMenu(actionMenu, 54, 37, -1);
            state = 71;
        }
        redraw = true;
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
            // colOffsets holds lookupCount pairs of (grid cell, hit points), so entries advance by
            // 2.
            int end = lookupCount << 1;
            for (int entry = 0; entry < end; entry += 2) {
                if (colOffsets[entry] == targetStructure) {
                    colOffsets[entry + 1] -= amount;
                    // Hit points are clamped at 0. The grid cell is cleared, and buildMap is
                    // recounted only at the moment the structure falls.
                    if (colOffsets[entry + 1] <= 0) {
                        colOffsets[entry + 1] = 0;
                        grid[colOffsets[entry]] = 0;
                        buildMap = countActive(grid);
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
        if (inputChecksum != hashOf(checkKeys[16]) - checkOffset) {
            return;
        }
        int key = -1;
        // Any press, even of an unmapped key, clears every tracked key first, so only the newest
        // pressed key stays down. A release clears only its own key.
        if (pressed) {
            keyDown = 1;
            clearFlags();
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
        }
    }

    final void advanceClock(int months) {
        // This expects month in 1 to 12 and months to be non-negative. Whole years are removed
        // first, so at most one wrap remains. For example, month 11 plus 3 gives 14, which becomes
        // month 2 of the next year.
        for (; months >= 12; months -= 12) {
            player.year++;
        }
        player.month += months;
        if (player.month > 12) {
            player.year++;
            player.month -= 12;
        }
    }

    final void applyBattleResult() {
        running = false;
        resultShown = true;
        gameOver = 0;
        int bonus;
        int base;
        int chance;
        if (battleResult == 1) {
            player.highlights[objectiveIndex] = true;
            gameOver = 10;
            // amount is incremented before the write, so this path never fills story[0].
            if (player.highlights[0] && player.highlights[1] && player.highlights[2] && player.highlights[3]
                    && player.highlights[4]) {
                player.amount++;
                player.story[player.amount] = player.flag;
                player.flag = -1;
            }
            bonus = 5;
            base = 0;
            chance = 60;
            portraitIndex = player.attacker * 5;
        } else {
            base = -10;
            bonus = -5;
            chance = 50;
        }
        for (int faction = 0; faction < 6; faction++) {
            if (player.invalid[faction]) {
                player.morale[faction] += base;
                // The roll gives 0 to 99, and <= admits chance + 1 values. A win therefore adds 5
                // with 61 in 100 odds, and a loss takes a further 5 with 51 in 100 odds.
                if (Math.abs(random.nextInt() % 100) <= chance) {
                    player.morale[faction] += bonus;
                }
                // Morale always ends in 0 to 100.
                if (player.morale[faction] < 0) {
                    player.morale[faction] = 0;
                } else if (player.morale[faction] > 100) {
                    player.morale[faction] = 100;
                }
            }
        }
        state = 30;
    }

    final void reset() {
        player.attacker = -1;
        player.flag = -1;
        for (int index = 0; index < 5; index++) {
            player.highlights[index] = true;
        }
        for (int faction = 0; faction < 6; faction++) {
            player.morale[faction] = 50;
            player.mood[faction] = 50;
            player.defeated[faction] = false;
            player.reachable[faction] = false;
            player.invalid[faction] = false;
            player.contacted[faction] = false;
            player.counter[faction] = 0;
            player.marked[faction] = false;
        }
        player.reserve = 70;
        player.phase = 0;
        player.stage = 0;
        player.startValue = 100;
        player.amount = 0;
        player.month = 1;
        player.year = 1180;
        player.turnCounter = 0;
        player.locked = false;
        // value copies startValue, so startValue must be set first.
        player.value = player.startValue;
    }

    final void clearFlags() {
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
        introFrame = 0;
        // With sound off, neither music nor the main menu is started and the state goes straight
        // to 3.
        if (!soundOn) {
            running = false;
            state = 3;
            return;
        }
        playMusic(1);
        showMenu(mainMenu, 2, 37, -1);
        state = 5;
    }

    final void openQuickMenu() {
        // The saved fields hold one level only. Opening again before closing overwrites them, and
        // openInfoMenu shares the same fields.
        savedState = state;
        savedMode = mode;
        savedMenu = currentMenu;
        savedCursor = menuCursor;
        savedScroll = menuScroll;
        state = 90;
        showMenu(quickMenu, 73, 37, 38);
    }

    final void closeQuickMenu() {
        menuCursor = savedCursor;
        menuScroll = savedScroll;
        currentMenu = savedMenu;
        mode = savedMode;
        state = savedState;
        redraw = true;
        menuRestored = true;
        if (currentMenu != null) {
            // Subtraction binds tighter than >>, so this centres the menu. For example, width 240
            // with a menu 200 wide gives 20.
            menuOffsetX = width - currentMenu.width >> 1;
            menuOffsetY = height2 - currentMenu.height >> 1;
        }
    }

    final void openInfoMenu() {
        savedState = state;
        // savedMode -1 is what closeQuickMenu restores as mode after the info menu.
        savedMode = -1;
        savedMenu = currentMenu;
        savedCursor = menuCursor;
        savedScroll = menuScroll;
        showMenu(new Menu(this, fontSize, infoY), 77, 37, -1);
        state = 97;
    }

    /**
     * This is synchronized on this object, and pausing is cleared before return.
     */
    public final synchronized void pause() {
        try {
            while (pausing) {
                midlet2.lock.notifyAll();
                Thread.yield();
            }
        } catch (Exception e) {}
        pausing = true;
        // When already paused (state 1), nothing is saved again, so the resume state from the
        // first pause is kept.
        if (state != 1) {
            cursor2 = currentTrack;
            stopMusic();
            pausedCursor = menuCursor;
            pausedScroll = menuScroll;
            pausedState = state;
            gamesMade = menuSelection;
            pausedMenu = currentMenu;
            // If building the pause menu throws, the exception is dropped and the state still
            // becomes 1.
            try {
                showMenu(new Menu(this, pauseMenuX, pauseMenuY), 71, -1, 38);
                clearFlags();
            } catch (Exception e) {}
            state = 1;
            menuSelection = -1;
        }
        pausing = false;
    }

    final void releaseBattle() {
        colOffsets = null;
        infoText = null;
        grid = null;
        rangeBuffer = null;
        pathBuffer = null;
        moveBuffer = null;
        playerPath = null;
        enemyPath = null;
        moveRange = null;
        attackRange = null;
        security = null;
        enemyCells = null;
        extraBuffer = null;
        rangeBuffer = null;
        effectX = null;
        effectY = null;
        effectTypes = null;
        effectFrames = null;
        // The collection request is only a hint and comes before the board, overlay and buffers
        // are dropped.
        System.gc();
        // The board's arrays are cleared too, so they are not held by any other reference to the
        // same board.
        if (board != null) {
            board.tileImages = null;
            board.unitImages = null;
            board.tiles = null;
            board.heights = null;
            board.objects = null;
            board.animations = null;
            board.shadows = null;
            board.overlays = null;
        }
        board = null;
        if (overlay != null) {
            overlay.data = null;
        }
        overlay = null;
        // Each buffer is released before its reference is dropped.
        if (bufferA != null) {
            bufferA.release();
        }
        if (backButton != null) {
            backButton.release();
        }
        if (continueButton != null) {
            continueButton.release();
        }
        if (bufferG != null) {
            bufferG.release();
        }
        if (bufferF != null) {
            bufferF.release();
        }
        if (bufferE != null) {
            bufferE.release();
        }
        if (bufferB != null) {
            bufferB.release();
        }
        bufferA = null;
        backButton = null;
        continueButton = null;
        bufferG = null;
        bufferF = null;
        bufferE = null;
        bufferB = null;
    }

    // Marks the owned factions and their neighbours as reachable.
    final void updateReachable() {
        for (int faction = 0; faction < 6; faction++) {
            player.reachable[faction] = false;
        }
        // The neighbour table is symmetric: each pair is listed under both factions. Keep it so
        // when editing.
        for (int faction = 0; faction < 6; faction++) {
            if (player.invalid[faction]) {
                player.reachable[faction] = true;
                switch (faction) {
                    case 0:
                        player.reachable[2] = true;
                        player.reachable[1] = true;
                        player.reachable[3] = true;
                        player.reachable[4] = true;
                        break;
                    case 1:
                        player.reachable[0] = true;
                        player.reachable[3] = true;
                        player.reachable[5] = true;
                        break;
                    case 2:
                        player.reachable[0] = true;
                        player.reachable[3] = true;
                        player.reachable[4] = true;
                        break;
                    case 3:
                        player.reachable[0] = true;
                        player.reachable[2] = true;
                        player.reachable[1] = true;
                        player.reachable[5] = true;
                        break;
                    case 4:
                        player.reachable[2] = true;
                        player.reachable[0] = true;
                        break;
                    case 5:
                        player.reachable[1] = true;
                        player.reachable[3] = true;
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
            if (player.reachable[faction] && faction != player.attacker && !player.invalid[faction]) {
                neighbours++;
            }
        }
        while (!found) {
            // IDs run 1 to 20. IDs 4 and 8 fall to default and are never accepted. The loop ends
            // only when some accepted ID's condition holds.
            switch (eventId = 1 + Math.abs(random.nextInt() % 20)) {
                case 1:
                    found = player.value >= 10 + player.reserve;
                    break;
                case 2:
                    found = player.value >= 10 + player.reserve;
                    break;
                case 3:
                    found = player.value >= 30 + player.reserve;
                    break;
                case 5:
                case 6:
                case 7:
                    found = neighbours > 1 && player.flag == -1;
                    break;
                case 9:
                    found = player.mood[selectedFaction] > 50 && player.counter[selectedFaction] != 100;
                    break;
                case 10:
                    found = player.value >= 30 && player.mood[selectedFaction] > 50
                            && player.counter[selectedFaction] != 100;
                    break;
                case 11:
                    found = player.value >= 60 && player.mood[selectedFaction] > 50
                            && player.counter[selectedFaction] != 100;
                    break;
                case 12:
                    found = player.value >= 90 && player.counter[selectedFaction] != 100;
                    break;
                case 13:
                    found = player.mood[selectedFaction] > 30;
                    break;
                case 14:
                    found = player.mood[selectedFaction] > 50;
                    break;
                case 15:
                    found = player.mood[selectedFaction] > 70;
                    break;
                case 16:
                    found = player.mood[selectedFaction] > 90;
                    break;
                case 17:
                case 18:
                case 19:
                case 20:
                    // This equals neighbours > 2, or neighbours == 2 with flag == -1.
                    found = !(neighbours <= 2 && (neighbours <= 1 || player.flag != -1));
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
                    if (player.attacker != faction && selectedFaction != faction && player.reachable[faction]
                            && !player.invalid[faction]) {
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
                    if (player.invalid[faction]) {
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
                    if (player.flag != faction && player.attacker != faction && selectedFaction != faction
                            && player.reachable[faction] && !player.invalid[faction]) {
                        eventFaction = faction;
                    }
                }
                break;
            default:
                break;
        }
        // Event messages are indexed from 0, so event 1 uses message 0.
        eventText = GameScreen.getMessage(eventType - 1);
        int marker;
        // Only the first '$' and the first '@' are replaced. Faction names start at
        // Strings.items[39].
        if ((marker = eventText.indexOf('$')) >= 0) {
            eventText = new StringBuffer().append(eventText.substring(0, marker))
                    .append(Strings.items[39 + player.attacker])
                    .append(eventText.substring(marker + 1)).toString();
        }
        int factionMarker;
        if ((factionMarker = eventText.indexOf('@')) >= 0) {
            eventText = new StringBuffer().append(eventText.substring(0, factionMarker))
                    .append(Strings.items[39 + eventFaction])
                    .append(eventText.substring(factionMarker + 1)).toString();
        }
    }

    public final void goToMenu() {
        running = false;
        state = 93;
    }
}
