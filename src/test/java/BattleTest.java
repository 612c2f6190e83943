/*
 * Checks that a single battle loads the level and map it names and that moving the cursor scrolls
 * the view. firstBattle drives the menus from the title of a fresh start, record opens a raw
 * record of the battle archive, and the test compares what it reads there with the engine's
 * fields. The test method only hands the phase to Harness.run, which runs it in a freshly loaded
 * copy of the game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Test;

public class BattleTest {
    // Opens the first single battle against the computer, from the title of a first start
    static GameCanvas firstBattle() throws Exception {
        GameCanvas engine = OptionsTest.title();
        Harness.press(Harness.FIRE);
        // Menu numbers here and below are the ids the engine reports for each screen.
        assertEquals(59, engine.currentMenuId);
        Harness.press(Harness.FIRE);
        Harness.press(Harness.FIRE);
        Harness.press(Harness.FIRE);
        assertEquals(10, engine.currentMenuId);
        Harness.press(Harness.FIRE);
        return engine;
    }

    // Record number index of /battles_maps.arc
    static DataInputStream record(int index) throws Exception {
        // The offsets file starts with a short that is skipped, then holds a four-byte offset per
        // record; index 3 skips 12 bytes and reads the fourth offset.
        DataInputStream offsets = new DataInputStream(BattleTest.class.getResourceAsStream("/battles_maps.dat"));
        offsets.readShort();
        offsets.skipBytes(index * 4);
        DataInputStream in = new DataInputStream(BattleTest.class.getResourceAsStream("/battles_maps.arc"));
        in.skipBytes(offsets.readInt());
        return in;
    }

    @Test
    public void aChosenBattleLoadsItsLevelAndTheCursorScrollsTheView() throws Throwable {
        Harness.run(getClass(), new String[] {"battleLoadsAndCursorScrolls"});
    }

    public static void battleLoadsAndCursorScrolls() throws Exception {
        GameCanvas engine = firstBattle();
        assertEquals(60, engine.currentState);
        assertEquals(43, engine.currentMenuId);
        assertEquals(0, engine.levelCode);

        DataInputStream level = record(0);
        // Stored coordinates are one lower than the engine's, so a stored 4 must be 5 in the
        // engine.
        assertEquals(level.readUnsignedByte() + 1, engine.playerHeadquartersX);
        assertEquals(level.readUnsignedByte() + 1, engine.playerHeadquartersY);
        // Four bytes of the record are not checked.
        level.skipBytes(4);
        int mapId = level.readUnsignedByte();
        int unitsA = level.readUnsignedByte();
        int unitsB = level.readUnsignedByte();
        assertEquals(unitsA, engine.playerUnitCount);
        assertEquals(unitsB, engine.enemyUnitCount);
        for (int i = 0; i < unitsA + unitsB; i++) {
            short[] units = i < unitsA ? engine.playerUnits : engine.enemyUnits;
            // Units take four shorts each in their side's array; with unitsA 3, record unit 4 is
            // enemy unit 1 at base 4.
            int base = (i < unitsA ? i : i - unitsA) << 2;
            assertEquals(level.readByte() + 1, units[base]);
            assertEquals(level.readByte() + 1, units[base + 1]);
            // Only the low 13 bits of the third short are compared; the bits above are not.
            assertEquals(level.readByte(), units[base + 2] & 0x1fff);
            assertEquals(level.readByte(), units[base + 3]);
        }
        // Map number mapId is read from record 45 plus mapId.
        DataInputStream map = record(45 + mapId);
        // The engine's map is two larger than the stored size in each direction, so a stored 18
        // gives width 20.
        assertEquals(map.readUnsignedByte() + 2, engine.mapWidth);
        assertEquals(map.readUnsignedByte() + 2, engine.mapHeight);

        Harness.waitFor("the player's turn", new Harness.Condition() {
            boolean holds() {
                return Harness.engine().currentState == 72;
            }
        });
        int left = viewLeft(engine);
        // Width plus height presses, half down and half right: for a 20 by 16 map, 18 each, more
        // than the 18 columns and 14 rows the cursor can reach, so presses at the edge must leave
        // it there.
        for (int i = 0; i < engine.mapWidth + engine.mapHeight; i++) {
            Harness.press(i % 2 == 0 ? Harness.DOWN : Harness.RIGHT);
        }
        assertEquals(engine.mapWidth - 2, engine.cursorCol);
        assertEquals(engine.mapHeight - 2, engine.cursorRow);
        // Gives the view several 64 ms frames to scroll after the cursor.
        Thread.sleep(1000);
        assertTrue(viewLeft(engine) > left);
    }

    // The view's left edge on the map, in pixels
    static int viewLeft(GameCanvas engine) throws Exception {
        // Columns are 36 pixels wide, so originCol 3 with offset 10 gives 118.
        return ((Integer) Harness.field(engine, "originCol")).intValue() * 36 + ((Integer) Harness.field(engine, "viewOffsetX")).intValue();
    }

}
