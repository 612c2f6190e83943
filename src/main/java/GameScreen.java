/*
 * Serves as the full-screen canvas between the device and the GameCanvas engine. Key presses and
 * releases become engine.handleKey calls with a game action, paint picks a drawing routine from
 * engine.currentState, and hiding the screen pauses the engine. The constructor builds the engine
 * and its three menus before any paint or key event. Each record store holds one record: settings
 * and records in "settings", a saved battle in "battle" or "campaignBattle", the campaign in
 * "campaign". Each loader reads fields in exactly the order its saver wrote them and treats any
 * failure as no data.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The canvas on display after the splash. It builds the game engine, hands it the keys, paints
 * what its state shows, and keeps the settings and the records in the record store.
 */
public final class GameScreen extends Canvas {
    /**
     * Built once in the constructor; every paint and key event goes to it.
     */
    public final GameCanvas engine;
    public boolean hasTexts;
    public Object lock;
    public int[] menuOptions;
    public int language;
    public boolean musicOn;
    public boolean sfxOn;
    public int volume;
    public boolean vibrate;
    public Profile midletInfo;
    public int bestRegionsTaken;
    /**
     * Six record places; a place is empty while its faction is -1, and recordUnits holds the
     * surviving units kept with it.
     */
    public int[] recordFactions;
    public int[] recordUnits;
    public int unlockedBattles;
    public int screenWidth;
    public int screenHeight;

    static final class Profile {
        String midletName;
        String midletVersion;
    }

    // The settings before any are kept: no language chosen, music, effects and vibration on at
    // full volume, the first battle open and no records
    GameScreen(TheMain main) {
        setFullScreenMode(true);
        lock = this;
        menuOptions = new int[] {0, 1, 2, 3, 4};
        language = -1;
        musicOn = sfxOn = vibrate = true;
        volume = 3;
        unlockedBattles = 1;
        recordFactions = new int[] {-1, -1, -1, -1, -1, -1};
        recordUnits = new int[6];
        midletInfo = new Profile();
        midletInfo.midletName = main.getAppProperty("MIDlet-Name");
        midletInfo.midletVersion = main.getAppProperty("MIDlet-Version");
        engine = new GameCanvas(this);
        // The three menus below are sized from engine.width and engine.height2 as they stand after
        // updateSize.
        engine.updateSize(this);
        engine.mainMenu = new Menu(engine, engine.width, engine.height2);
        engine.actionMenu = new Menu(engine, engine.width, engine.height2);
        engine.quickMenu = new Menu(engine, engine.width, engine.height2);
        engine.fontSize = engine.pauseMenuWidth = engine.width;
        engine.infoY = engine.pauseMenuHeight = engine.height2;
        engine.fontColor = 0xffffff;
        engine.selectedColor = 0xffff80;
        engine.highlightColor = 0x80ff80;
        // Through this listener, a track that ends or fails sets engine.currentTrack back to -1.
        engine.musicListener = new GameState(engine);
    }

    protected void paint(Graphics g) {
        GameCanvas e = engine;
        // The clip is reset to the whole screen first, because earlier drawing can leave it
        // narrowed.
        g.setClip(0, 0, e.width, e.height2);
        // States 106 and 3, and any negative state, show only the loading screen.
        if (e.currentState == 106 || e.currentState == 3 || e.currentState < 0) {
            e.drawLoadingScreen(g);
            return;
        }
        if (e.currentState == 20 || e.currentState == 50) {
            e.drawWorldMap(g);
            e.drawMenu(g);
            return;
        }
        // With a battle map present, any remaining state except 5 draws the board with the menu
        // over it. Otherwise the fallback is a filled background with the menu background centred.
        if (e.battleMap != null && e.currentState != 5 && e.currentState != 3) {
            e.drawBoard(g);
            e.drawMenu(g);
            return;
        }
        e.fillBackground(0, g);
        if (e.menuBackground != null) {
            g.drawImage(e.menuBackground, e.screenCenterX, e.screenCenterY, Graphics.HCENTER | Graphics.VCENTER);
        }
        e.drawMenu(g);
    }

    protected void keyPressed(int keyCode) {
        engine.handleKey(keyCode, gameAction(keyCode), true);
    }

    protected void keyReleased(int keyCode) {
        engine.handleKey(keyCode, gameAction(keyCode), false);
    }

    // The game action of a key; the keypad's 2, 4, 6, 8 and 5 stand for the arrows and fire as on
    // a phone where the device gives them none
    private int gameAction(int keyCode) {
        int action = getGameAction(keyCode);
        // getGameAction returns 0 for a key that has no game action.
        if (action == 0) {
            switch (keyCode) {
                case KEY_NUM2:
                    return UP;
                case KEY_NUM4:
                    return LEFT;
                case KEY_NUM6:
                    return RIGHT;
                case KEY_NUM8:
                    return DOWN;
                case KEY_NUM5:
                    return FIRE;
            }
        }
        return action;
    }

    protected void hideNotify() {
        // Called when the canvas leaves the display, so play stops while the screen is hidden.
        engine.pause();
    }

    // Reads the settings and the records; on the first start there are none and the defaults stay
    final void loadSettings() {
        // The record is 19 bytes: 0 language, 1 music, 2 effects, 3 volume, 4 vibrate, 5 unlocked
        // battles, 6 best regions taken, 7 to 12 record factions, 13 to 18 record units. A record
        // too short stops at the first missing byte and keeps the fields read before it.
        try {
            byte[] data = readRecord("settings");
            language = data[0];
            musicOn = data[1] != 0;
            sfxOn = data[2] != 0;
            volume = data[3];
            vibrate = data[4] != 0;
            unlockedBattles = data[5];
            bestRegionsTaken = data[6];
            // The values are kept as signed bytes, so each must lie in -128..127; an empty place's
            // -1 reads back as -1.
            for (int i = 0; i < 6; i++) {
                recordFactions[i] = data[7 + i];
                recordUnits[i] = data[13 + i];
            }
        } catch (Exception e) {
        }
    }

    final void saveSettings() {
        byte[] data = new byte[19];
        data[0] = (byte) language;
        data[1] = (byte) (musicOn ? 1 : 0);
        data[2] = (byte) (sfxOn ? 1 : 0);
        data[3] = (byte) volume;
        data[4] = (byte) (vibrate ? 1 : 0);
        data[5] = (byte) unlockedBattles;
        data[6] = (byte) bestRegionsTaken;
        for (int i = 0; i < 6; i++) {
            data[7 + i] = (byte) recordFactions[i];
            data[13 + i] = (byte) recordUnits[i];
        }
        try {
            // A write that fails is dropped without notice, so the settings simply stay unsaved.
            writeRecord("settings", data);
        } catch (Exception e) {
        }
    }

    // A won single battle enters the places of Records (menu 6), best first: the faction and its
    // surviving units go before the first weaker or empty place, and the last place drops out
    final void addRecord(int faction, int units) {
        int place = 0;
        // Equal counts go after the existing ones. With recordUnits {9, 5, 3} in filled places and
        // units 5, place stops at 2, in front of the 3.
        while (place < 6 && recordFactions[place] != -1 && recordUnits[place] >= units) {
            place++;
        }
        if (place < 6) {
            // Places from place to 4 move down one, and what was in place 5 is overwritten. When
            // all six places are filled and none is weaker, place reaches 6 and nothing changes.
            // Only memory changes here; saveSettings must run to keep it.
            System.arraycopy(recordFactions, place, recordFactions, place + 1, 5 - place);
            System.arraycopy(recordUnits, place, recordUnits, place + 1, 5 - place);
            recordFactions[place] = faction;
            recordUnits[place] = units;
        }
    }

    // The saved battle: a single or two-player battle in one record store, a campaign battle in
    // another. Every field loadGame hands back is written in the order it reads them.
    private static String battleStore(boolean campaign) {
        return campaign ? "campaignBattle" : "battle";
    }

    // Keeps the data as the only record of the store
    private static void writeRecord(String name, byte[] data) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, true);
        // Record ids start at 1, so the one record added to a new store has id 1 and later writes
        // replace it.
        if (store.getNumRecords() > 0) {
            store.setRecord(1, data, 0, data.length);
        } else {
            store.addRecord(data, 0, data.length);
        }
        store.closeRecordStore();
    }

    // The only record of the store; it throws when the store or its record is missing
    private static byte[] readRecord(String name) throws Exception {
        // createIfNecessary is false, so a missing store throws, which callers take to mean there
        // is no data.
        RecordStore store = RecordStore.openRecordStore(name, false);
        byte[] data = store.getRecord(1);
        store.closeRecordStore();
        return data;
    }

    /**
     * Fills the caller's arrays from the saved battle and returns false on any failure, which can
     * leave them partly filled. vals must have the eleven entries saveGame writes, in its order: 0
     * player unit count, 1 enemy unit count, then turn, factions, level code, both headquarters
     * countdowns, turn number, versus mode and opponent kind.
     */
    static boolean loadGame(boolean campaign, int[] vals, short[] unitsA, byte[] movesA, short[] unitsB, byte[] movesB,
            byte[] castleSides, int[] depots, boolean[] engagedPairs) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(readRecord(battleStore(campaign))));
            for (int i = 0; i < vals.length; i++) {
                vals[i] = in.readInt();
            }
            // Each unit is four shorts, so 3 player units read 12 shorts, followed by one move
            // byte per unit.
            for (int i = 0; i < vals[0] << 2; i++) {
                unitsA[i] = in.readShort();
            }
            in.readFully(movesA, 0, vals[0]);
            for (int i = 0; i < vals[1] << 2; i++) {
                unitsB[i] = in.readShort();
            }
            in.readFully(movesB, 0, vals[1]);
            // readFully fills the whole array, so castleSides must be as long as the castleOwners
            // array that was saved.
            in.readFully(castleSides);
            // A depot count comes next, then two ints per depot; depots must hold at least twice
            // that count.
            for (int i = 0, end = in.readInt() << 1; i < end; i++) {
                depots[i] = in.readInt();
            }
            // engagedPairs must have the length it had when saved, because no length is stored.
            for (int i = 0; i < engagedPairs.length; i++) {
                engagedPairs[i] = in.readBoolean();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Writes the battle in loadGame's order: eleven ints, then the player's units (four shorts
     * each) and moves (one byte each), the same for the enemy, the castle owners, the depot count
     * and its pairs, and the engaged flags. Booleans in vals become 1 or 0.
     */
    static void saveGame(boolean campaign, int playerUnitCount, short[] playerUnits, byte[] playerMoves, int enemyUnitCount, short[] enemyUnits,
            byte[] enemyMoves, boolean playerTurn, int playerFaction, int enemyFaction, int levelCode, byte[] castleOwners, int playerHeadquartersCountdown,
            int enemyHeadquartersCountdown, int[] depotTable, int depotCount, int turnNumber, boolean versusMode, int opponentKind,
            boolean[] engagedPairs) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            int[] vals = {playerUnitCount, enemyUnitCount, playerTurn ? 1 : 0, playerFaction, enemyFaction, levelCode, playerHeadquartersCountdown, enemyHeadquartersCountdown,
                turnNumber, versusMode ? 1 : 0, opponentKind};
            for (int i = 0; i < vals.length; i++) {
                out.writeInt(vals[i]);
            }
            for (int i = 0; i < playerUnitCount << 2; i++) {
                out.writeShort(playerUnits[i]);
            }
            out.write(playerMoves, 0, playerUnitCount);
            for (int i = 0; i < enemyUnitCount << 2; i++) {
                out.writeShort(enemyUnits[i]);
            }
            out.write(enemyMoves, 0, enemyUnitCount);
            out.write(castleOwners);
            out.writeInt(depotCount);
            for (int i = 0; i < depotCount << 1; i++) {
                out.writeInt(depotTable[i]);
            }
            for (int i = 0; i < engagedPairs.length; i++) {
                out.writeBoolean(engagedPairs[i]);
            }
            byte[] data = bytes.toByteArray();
            // Replaces any earlier save in the same store; errors are dropped and nothing reports
            // them.
            writeRecord(battleStore(campaign), data);
        } catch (Exception e) {
        }
    }

    static void resetSave(boolean campaign) {
        try {
            // Deleting a store that does not exist throws; the error is ignored, so this also
            // works when nothing was saved.
            RecordStore.deleteRecordStore(battleStore(campaign));
        } catch (Exception e) {
        }
    }

    // The campaign: every field of the player's state, in one record
    static void saveProgress(PlayerState state) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // Eighteen ints come first, then the six int arrays and the ten flag arrays in this
            // order, then locked and started; loadProgress reads exactly this sequence. Array
            // lengths are not written, so both sides rely on PlayerState's fixed sizes.
            int[] values = {state.faction, state.enemyFaction, state.index, state.regionsTaken, state.reserve, state.startingGold,
                state.gold, state.month, state.year, state.phase, state.stage, state.turnCounter, state.bonusLevel,
                state.rangeLevel, state.unitTier, state.colIndex, state.firstValue, state.secondValue};
            for (int i = 0; i < values.length; i++) {
                out.writeInt(values[i]);
            }
            int[][] numbers = {state.stageRegions, state.morale, state.mood, state.counter, state.prices, state.relations};
            for (int i = 0; i < numbers.length; i++) {
                for (int j = 0; j < numbers[i].length; j++) {
                    out.writeInt(numbers[i][j]);
                }
            }
            boolean[][] flags = {state.partsWon, state.owned, state.reachable, state.visible, state.upgraded,
                state.defeated, state.contacted, state.marked, state.done, state.paid};
            for (int i = 0; i < flags.length; i++) {
                for (int j = 0; j < flags[i].length; j++) {
                    out.writeBoolean(flags[i][j]);
                }
            }
            out.writeBoolean(state.locked);
            out.writeBoolean(state.started);
            byte[] data = bytes.toByteArray();
            writeRecord("campaign", data);
        } catch (Exception e) {
        }
    }

    // Reads the kept campaign into the state; false when there is none
    static boolean loadProgress(PlayerState state) {
        // A failure partway through leaves the fields already read changed.
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(readRecord("campaign")));
            state.faction = in.readInt();
            state.enemyFaction = in.readInt();
            state.index = in.readInt();
            state.regionsTaken = in.readInt();
            state.reserve = in.readInt();
            state.startingGold = in.readInt();
            state.gold = in.readInt();
            state.month = in.readInt();
            state.year = in.readInt();
            state.phase = in.readInt();
            state.stage = in.readInt();
            state.turnCounter = in.readInt();
            state.bonusLevel = in.readInt();
            state.rangeLevel = in.readInt();
            state.unitTier = in.readInt();
            state.colIndex = in.readInt();
            state.firstValue = in.readInt();
            state.secondValue = in.readInt();
            // The arrays are filled in place, so state must already hold arrays of the saved
            // lengths, as the PlayerState constructor makes them.
            int[][] numbers = {state.stageRegions, state.morale, state.mood, state.counter, state.prices, state.relations};
            for (int i = 0; i < numbers.length; i++) {
                for (int j = 0; j < numbers[i].length; j++) {
                    numbers[i][j] = in.readInt();
                }
            }
            boolean[][] flags = {state.partsWon, state.owned, state.reachable, state.visible, state.upgraded,
                state.defeated, state.contacted, state.marked, state.done, state.paid};
            for (int i = 0; i < flags.length; i++) {
                for (int j = 0; j < flags[i].length; j++) {
                    flags[i][j] = in.readBoolean();
                }
            }
            state.locked = in.readBoolean();
            state.started = in.readBoolean();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // A finished campaign is no longer kept
    static void resetProgress() {
        try {
            RecordStore.deleteRecordStore("campaign");
        } catch (Exception e) {
        }
    }

    static String getMessage(int index) {
        // Messages begin at entry 325 of Strings.texts, so index 0 gives texts[325].
        return Strings.texts[325 + index];
    }
}
