/*
 * Checks that a battle is saved and restored, that a won battle's save is gone, and that a damaged
 * save is not offered. The phases share a record store, and they pass unit positions and the turn
 * number through System properties, which survive the change of world because java classes are
 * shared.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SaveTest {
    @Test
    public void aBattleGoesOnWhereItWasAfterARestartAndAWonOneIsNotOfferedAgain() throws Throwable {
        Harness.run(getClass(), new String[] {"moveAndEndTheTurn", "continueTheBattleAndWinIt", "nothingToContinue"});
    }

    public static void moveAndEndTheTurn() throws Exception {
        GameCanvas engine = TurnTest.playersTurn();
        int unit = TurnTest.meleeUnit(engine);
        // Each unit takes four shorts; the first two are its column and row.
        TurnTest.cursorTo(engine, engine.playerUnits[unit << 2], engine.playerUnits[(unit << 2) + 1]);
        // Select the unit, step down, confirm the move.
        Harness.press(Harness.FIRE);
        Harness.press(Harness.DOWN);
        Harness.press(Harness.FIRE);
        Harness.waitFor("the walk", TurnTest.idle());
        // The right soft key and FIRE end the turn.
        Harness.press(Harness.SOFT_RIGHT);
        Harness.press(Harness.FIRE);
        Harness.waitFor("the player's next turn", TurnTest.state(72));
        System.setProperty("saved.units", units(engine));
        System.setProperty("saved.turn", "" + engine.turnNumber);
    }

    static String units(GameCanvas engine) {
        StringBuffer units = new StringBuffer();
        for (int i = 0; i < engine.playerUnitCount << 2; i++) {
            units.append(engine.playerUnits[i]).append(' ');
        }
        return units.toString();
    }

    public static void continueTheBattleAndWinIt() throws Exception {
        Harness.start(false);
        Harness.waitFor("the title", Harness.title());
        GameCanvas engine = Harness.engine();
        assertTrue(engine.hasSavedBattle);
        // With a save, the first title entry is text 22; without one, text 23.
        assertEquals(Strings.texts[22], Harness.entry(engine.currentMenu, 0));
        Harness.press(Harness.FIRE);
        Harness.waitFor("the player's turn", TurnTest.state(72));
        assertEquals(System.getProperty("saved.units"), units(engine));
        assertEquals(System.getProperty("saved.turn"), "" + engine.turnNumber);

        // Leaving one enemy counted lets one strike win, after which the save is dropped.
        engine.enemyUnitCount = 1;
        int unit = TurnTest.meleeUnit(engine);
        TurnTest.strike(engine, unit, TurnTest.enemyInFront(engine, unit, 1));
        assertEquals(75, engine.currentState);
        assertFalse(engine.hasSavedBattle);
    }

    public static void nothingToContinue() throws Exception {
        Harness.start(false);
        Harness.waitFor("the title", Harness.title());
        assertFalse(Harness.engine().hasSavedBattle);
        assertEquals(Strings.texts[23], Harness.entry(Harness.engine().currentMenu, 0));
    }

    @Test
    public void aDamagedSaveIsNotOffered() throws Throwable {
        Harness.run(getClass(), new String[] {"startABattleAndDamageItsSave", "nothingToContinue"});
    }

    public static void startABattleAndDamageItsSave() throws Exception {
        TurnTest.playersTurn();
        // A successful load shows the battle was saved; the arrays only need to be large enough.
        assertTrue(GameScreen.loadGame(false, new int[11], new short[256], new byte[64], new short[256], new byte[64],
                new byte[20], new int[100], new boolean[4096]));
        RecordStore store = RecordStore.openRecordStore("battle", false);
        // Overwrites record 1 with four bytes, after which loadGame reports false.
        store.setRecord(1, new byte[] {0, 0, 0, 9}, 0, 4);
        store.closeRecordStore();
        assertFalse(GameScreen.loadGame(false, new int[11], new short[256], new byte[64], new short[256], new byte[64],
                new byte[20], new int[100], new boolean[4096]));
    }
}
