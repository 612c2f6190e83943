/*
 * Plays a two-player battle through key presses. After each turn the game enters a hand-over state
 * and swaps the sides, so playerUnits always holds the units of whichever player moves next.
 * twoPlayers starts the battle, walks one of player 2's units, ends turns and stores player 2's
 * units in a system property. continuePlayerTwosTurn then starts again and checks that the kept
 * battle resumes on player 2's turn with those units. TurnTest's helpers do the waiting, the
 * cursor moves and the choice of unit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class TwoPlayerTest {
    @Test
    public void thePlayersTakeTurnsWithTheirOwnUnits() throws Throwable {
        Harness.run(getClass(), new String[] {"twoPlayers", "continuePlayerTwosTurn"});
    }

    static Harness.Condition handOver() {
        return new Harness.Condition() {
            boolean holds() {
                // State 96 is the hand-over between the two players.
                return Harness.engine().currentState == 96;
            }
        };
    }

    static void endTurn() throws Exception {
        // These are the same keys TurnTest uses to end a turn, but here they lead to the hand-over
        // with menu 76.
        Harness.press(Harness.SOFT_RIGHT);
        Harness.press(Harness.FIRE);
        Harness.waitFor("the hand-over", handOver());
        assertEquals(76, Harness.engine().currentMenuId);
    }

    public static void twoPlayers() throws Exception {
        GameCanvas engine = OptionsTest.title();
        Harness.press(Harness.FIRE);
        Harness.press(Harness.DOWN);
        Harness.press(Harness.FIRE);
        assertEquals(60, engine.currentMenuId);
        Harness.press(Harness.FIRE);
        // The first fire leaves menu 60 open; moving down and firing opens menu 62 with factions 0
        // and 1.
        assertEquals(60, engine.currentMenuId);
        Harness.press(Harness.DOWN);
        Harness.press(Harness.FIRE);
        assertEquals(62, engine.currentMenuId);
        assertEquals(0, engine.playerFaction);
        assertEquals(1, engine.enemyFaction);
        Harness.press(Harness.FIRE);
        Harness.press(Harness.FIRE);
        Harness.waitFor("the first hand-over", handOver());
        // versusPlayer numbers the player about to move, counting from 1.
        assertEquals(1, engine.versusPlayer);
        Harness.waitFor("player 1's turn", TurnTest.state(72));
        assertEquals(0, engine.playerFaction);
        short[] first = (short[]) engine.playerUnits.clone();
        short[] second = (short[]) engine.enemyUnits.clone();

        endTurn();
        assertEquals(2, engine.versusPlayer);
        Harness.waitFor("player 2's turn", TurnTest.state(72));
        assertEquals(1, engine.playerFaction);
        // Player 2's units are the ones the other side held while player 1 moved.
        assertTrue(Arrays.equals(second, engine.playerUnits));
        int unit = TurnTest.meleeUnit(engine);
        int base = unit << 2;
        TurnTest.cursorTo(engine, engine.playerUnits[base], engine.playerUnits[base + 1]);
        Harness.press(Harness.FIRE);
        assertEquals(unit, engine.selectedUnit);
        int goal = -1;
        // Any reachable cell free of both sides' units will do as a goal.
        for (int cell = 0; cell < engine.distances.length && goal < 0; cell++) {
            if (engine.distances[cell] > 0 && engine.findUnitAtCell(cell, engine.playerUnitCount, engine.playerUnits) < 0
                    && engine.findUnitAtCell(cell, engine.enemyUnitCount, engine.enemyUnits) < 0) {
                goal = cell;
            }
        }
        TurnTest.cursorTo(engine, goal % engine.mapWidth, goal / engine.mapWidth);
        Harness.press(Harness.FIRE);
        Harness.waitFor("the walk", TurnTest.idle());
        assertEquals(goal, engine.playerUnits[base] + engine.playerUnits[base + 1] * engine.mapWidth);

        endTurn();
        assertEquals(1, engine.versusPlayer);
        Harness.waitFor("player 1's next turn", TurnTest.state(72));
        assertEquals(0, engine.playerFaction);
        // Player 1's units come back unchanged, so moving player 2's unit did not touch them.
        assertTrue(Arrays.equals(first, engine.playerUnits));

        // The battle is kept at each hand-over, from the side of the player who moves next
        endTurn();
        Harness.waitFor("player 2's next turn", TurnTest.state(72));
        // Stored for continuePlayerTwosTurn, which checks the kept battle against it.
        System.setProperty("saved.units", SaveTest.units(engine));
    }

    public static void continuePlayerTwosTurn() throws Exception {
        Harness.start(false);
        Harness.waitFor("the title", Harness.title());
        GameCanvas engine = Harness.engine();
        // Fire on the title continues the kept battle, which resumes at the hand-over for player
        // 2.
        Harness.press(Harness.FIRE);
        Harness.waitFor("the hand-over", handOver());
        assertEquals(2, engine.versusPlayer);
        Harness.waitFor("player 2's turn", TurnTest.state(72));
        assertEquals(1, engine.playerFaction);
        assertEquals(System.getProperty("saved.units"), SaveTest.units(engine));
        // The cursor starts on the player's headquarters, compared as cell indexes of col + row *
        // mapWidth.
        assertEquals(engine.playerHeadquartersX + engine.playerHeadquartersY * engine.mapWidth, engine.cursorCol + engine.cursorRow * engine.mapWidth);
    }
}
