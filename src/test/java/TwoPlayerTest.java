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
                return Harness.engine().keyCode == 96;
            }
        };
    }

    static void endTurn() throws Exception {
        Harness.press(Harness.SOFT_RIGHT);
        Harness.press(Harness.FIRE);
        Harness.waitFor("the hand-over", handOver());
        assertEquals(76, Harness.engine().menuSelection);
    }

    public static void twoPlayers() throws Exception {
        GameCanvas engine = OptionsTest.title();
        Harness.press(Harness.FIRE);
        Harness.press(Harness.DOWN);
        Harness.press(Harness.FIRE);
        assertEquals(60, engine.menuSelection);
        Harness.press(Harness.FIRE);
        assertEquals(60, engine.menuSelection);
        Harness.press(Harness.DOWN);
        Harness.press(Harness.FIRE);
        assertEquals(62, engine.menuSelection);
        assertEquals(0, engine.curDir);
        assertEquals(1, engine.frameIndex);
        Harness.press(Harness.FIRE);
        Harness.press(Harness.FIRE);
        Harness.waitFor("the first hand-over", handOver());
        assertEquals(1, engine.mode2);
        Harness.waitFor("player 1's turn", TurnTest.state(72));
        assertEquals(0, engine.curDir);
        short[] first = (short[]) engine.unitData.clone();
        short[] second = (short[]) engine.boxPosB.clone();

        endTurn();
        assertEquals(2, engine.mode2);
        Harness.waitFor("player 2's turn", TurnTest.state(72));
        assertEquals(1, engine.curDir);
        assertTrue(Arrays.equals(second, engine.unitData));
        int unit = TurnTest.meleeUnit(engine);
        int base = unit << 2;
        TurnTest.cursorTo(engine, engine.unitData[base], engine.unitData[base + 1]);
        Harness.press(Harness.FIRE);
        assertEquals(unit, engine.curIndex);
        int goal = -1;
        for (int cell = 0; cell < engine.distances.length && goal < 0; cell++) {
            if (engine.distances[cell] > 0 && engine.findBoxAt(cell, engine.unitCount, engine.unitData) < 0
                    && engine.findBoxAt(cell, engine.boxCountB, engine.boxPosB) < 0) {
                goal = cell;
            }
        }
        TurnTest.cursorTo(engine, goal % engine.mapWidth, goal / engine.mapWidth);
        Harness.press(Harness.FIRE);
        Harness.waitFor("the walk", TurnTest.idle());
        assertEquals(goal, engine.unitData[base] + engine.unitData[base + 1] * engine.mapWidth);

        endTurn();
        assertEquals(1, engine.mode2);
        Harness.waitFor("player 1's next turn", TurnTest.state(72));
        assertEquals(0, engine.curDir);
        assertTrue(Arrays.equals(first, engine.unitData));

        // The battle is kept at each hand-over, from the side of the player who moves next
        endTurn();
        Harness.waitFor("player 2's next turn", TurnTest.state(72));
        System.setProperty("saved.units", SaveTest.units(engine));
    }

    public static void continuePlayerTwosTurn() throws Exception {
        Harness.start(false);
        Harness.waitFor("the title", Harness.title());
        GameCanvas engine = Harness.engine();
        Harness.press(Harness.FIRE);
        Harness.waitFor("the hand-over", handOver());
        assertEquals(2, engine.mode2);
        Harness.waitFor("player 2's turn", TurnTest.state(72));
        assertEquals(1, engine.curDir);
        assertEquals(System.getProperty("saved.units"), SaveTest.units(engine));
        assertEquals(engine.curTargetX + engine.curTargetY * engine.mapWidth, engine.cursorCol + engine.cursorRow * engine.mapWidth);
    }
}
