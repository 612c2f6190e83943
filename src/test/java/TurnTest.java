/*
 * Drives a running game through key presses and direct edits of its unit arrays to check a
 * player's turn: walking, striking, ending the turn, and winning or losing a battle. Each test
 * hands the names of static methods to Harness.run. The helpers build on one another: playersTurn
 * reaches the turn, meleeUnit and enemyInFront set up a fight, and strike plays it out through
 * cursorTo. Units are stored as four shorts apiece (column, row, packed type and strength,
 * facing), and the tests read and write that layout directly. Between win and winKept, a system
 * property carries the expected record line.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TurnTest {
    // The first single battle, on the player's turn
    static GameCanvas playersTurn() throws Exception {
        final GameCanvas engine = BattleTest.firstBattle();
        // Waits for state 72 with no menu open, which is the point at which the tests treat the
        // board as taking the player's moves.
        Harness.waitFor("the player's turn", state(72));
        return engine;
    }

    static Harness.Condition state(final int state) {
        return new Harness.Condition() {
            boolean holds() {
                // Requiring no open menu as well means that key presses sent afterwards reach the
                // board and not a menu.
                return Harness.engine().currentState == state && Harness.engine().currentMenu == null;
            }
        };
    }

    static Harness.Condition idle() {
        return new Harness.Condition() {
            boolean holds() {
                // A negative unitIndex on both animations means no unit of either side is moving,
                // so positions read after this wait are settled.
                return Harness.engine().playerAnimation.unitIndex < 0 && Harness.engine().enemyAnimation.unitIndex < 0;
            }
        };
    }

    // Moves the cursor with the arrow keys to a cell
    static void cursorTo(GameCanvas engine, int col, int row) throws Exception {
        // Rows are matched first, then columns, with one key press per step, and each loop ends
        // only when the engine's cursor reports the target.
        while (engine.cursorRow != row) {
            Harness.press(engine.cursorRow < row ? Harness.DOWN : Harness.UP);
        }
        while (engine.cursorCol != col) {
            Harness.press(engine.cursorCol < col ? Harness.RIGHT : Harness.LEFT);
        }
    }

    // The player's unit with moves that stands in a melee unit's place, facing a free neighbour
    static int meleeUnit(GameCanvas engine) {
        for (int i = 0; i < engine.playerUnitCount; i++) {
            // The low 13 bits of the third short hold the unit type, and the top three bits hold
            // its strength, as enemyInFront writes it.
            int type = engine.playerUnits[(i << 2) + 2] & 0x1fff;
            // Takes the first unit in array order whose range base is 10, whose type is not 12 and
            // which still has moves. A unit's moves drop to 0 after it acts, so the next call
            // returns a later unit.
            if (engine.playerUnitTypes.rangeBase[type] == 10 && type != 12 && engine.playerMoves[i] > 0) {
                return i;
            }
        }
        throw new AssertionError("no melee unit");
    }

    // Puts the computer's unit 0, at the given strength, on the cell the unit faces
    static int enemyInFront(GameCanvas engine, int unit, int strength) {
        int base = unit << 2;
        // The cell index is col + row * mapWidth, so on a map 20 wide a unit at column 3, row 2 is
        // cell 43. neighborTile moves that index one step in the unit's facing, which is its
        // fourth short.
        int cell = engine.neighborTile(engine.playerUnits[base] + engine.playerUnits[base + 1] * engine.mapWidth, engine.playerUnits[base + 3]);
        engine.enemyUnits[0] = (short) (cell % engine.mapWidth);
        engine.enemyUnits[1] = (short) (cell / engine.mapWidth);
        // Keeps the enemy's type bits and replaces the top three bits with the strength, so only
        // strengths from 0 to 7 fit.
        engine.enemyUnits[2] = (short) (strength << 13 | engine.enemyUnits[2] & 0x1fff);
        // The draw order is rebuilt because the enemy's position has just changed.
        engine.enemyDrawOrder = engine.sortByPosition(engine.enemyUnits, engine.enemyUnitCount);
        return cell;
    }

    // Selects the unit and strikes the enemy on the cell
    static void strike(GameCanvas engine, int unit, int cell) throws Exception {
        cursorTo(engine, engine.playerUnits[unit << 2], engine.playerUnits[(unit << 2) + 1]);
        Harness.press(Harness.FIRE);
        // Pressing fire on the unit's own cell must select it before a target is chosen.
        assertEquals(unit, engine.selectedUnit);
        cursorTo(engine, cell % engine.mapWidth, cell / engine.mapWidth);
        // With the cursor on an enemy the action type is 1, a strike; walkAndStrike expects 0, a
        // walk, on a free cell.
        assertEquals(1, engine.actionType);
        Harness.press(Harness.FIRE);
        Harness.waitFor("the blow", new Harness.Condition() {
            boolean holds() {
                // State 75 also ends the wait, because a blow that removes the last enemy ends the
                // battle rather than only clearing the selection.
                return Harness.engine().selectedUnit < 0 || Harness.engine().currentState == 75;
            }
        });
    }

    @Test
    public void aUnitWalksTwoCellsAndStrikesAnEnemyUntilItLeaves() throws Throwable {
        Harness.run(getClass(), new String[] {"walkAndStrike"});
    }

    public static void walkAndStrike() throws Exception {
        GameCanvas engine = playersTurn();
        // 0 picks the units with moves one after another
        Harness.press('0');
        int first = engine.selectedUnit;
        Harness.press('0');
        // The second press must land on nextUnitWithMoves(first, 1) and differ from the first
        // pick.
        assertTrue(first >= 0 && engine.selectedUnit == engine.nextUnitWithMoves(first, 1) && engine.selectedUnit != first);
        Harness.press(Harness.SOFT_RIGHT);
        int unit = meleeUnit(engine);
        int base = unit << 2;
        cursorTo(engine, engine.playerUnits[base], engine.playerUnits[base + 1]);
        Harness.press(Harness.FIRE);
        assertEquals(unit, engine.selectedUnit);
        int start = engine.playerUnits[base] + engine.playerUnits[base + 1] * engine.mapWidth;
        int goal = -1;
        // Looks for a free cell reached in exactly two steps. stepDirections gives the direction
        // taken into a cell, and (d + 3) % 6 is the opposite of the six directions, so stepping
        // back twice from the goal must reach the start. Both the goal and the cell before it need
        // a distance above 0.
        for (int cell = 0; cell < engine.distances.length && goal < 0; cell++) {
            int from = engine.neighborTile(cell, (engine.stepDirections[cell] + 3) % 6);
            if (engine.distances[cell] > 0 && engine.distances[from] > 0 && engine.neighborTile(from, (engine.stepDirections[from] + 3) % 6) == start
                    && engine.findUnitAtCell(cell, engine.playerUnitCount, engine.playerUnits) < 0) {
                goal = cell;
            }
        }
        assertTrue(goal >= 0);
        cursorTo(engine, goal % engine.mapWidth, goal / engine.mapWidth);
        assertEquals(0, engine.actionType);
        Harness.press(Harness.FIRE);
        Harness.waitFor("the walk", idle());
        assertEquals(goal % engine.mapWidth, engine.playerUnits[base]);
        assertEquals(goal / engine.mapWidth, engine.playerUnits[base + 1]);
        // After the walk, the unit faces the direction of its last step and has no moves left.
        assertEquals(engine.stepDirections[goal], engine.playerUnits[base + 3]);
        assertEquals(0, engine.playerMoves[unit]);

        unit = meleeUnit(engine);
        int cell = enemyInFront(engine, unit, 5);
        int type = engine.playerUnits[(unit << 2) + 2] & 0x1fff;
        int enemyType = engine.enemyUnits[2] & 0x1fff;
        int from = engine.playerUnits[unit << 2] + engine.playerUnits[(unit << 2) + 1] * engine.mapWidth;
        // Expected loss: 1 plus a tenth, rounded down, of attack plus the attacker's cell bonus
        // minus defence and the defender's cell bonus, floored at 0. For example, attack 40, bonus
        // 5, defence 20 and bonus 5 give 1 + 20 / 10 = 3, so strength 5 falls to 2.
        int damage = 1 + Math.max(0, engine.getAttackValue(unit, type, engine.enemyUnitTypes.categories[enemyType], true)
                + engine.attackTable[engine.cellCodes[from]]
                - engine.getDefenseValue(0, enemyType, engine.playerUnitTypes.categories[type], false)
                - engine.defenseTable[engine.cellCodes[cell]]) / 10;
        int enemies = engine.enemyUnitCount;
        strike(engine, unit, cell);
        // Strength is read back from the top three bits of the enemy's third short.
        assertEquals(Math.max(0, 5 - damage), (engine.enemyUnits[2] & 0xe000) >> 13);
        assertEquals(0, engine.playerMoves[unit]);

        unit = meleeUnit(engine);
        // A second melee unit strikes an enemy of strength 1, which any blow removes, so the enemy
        // count drops by one and the cell empties.
        cell = enemyInFront(engine, unit, 1);
        strike(engine, unit, cell);
        assertEquals(enemies - 1, engine.enemyUnitCount);
        assertTrue(engine.findUnitAtCell(cell, engine.enemyUnitCount, engine.enemyUnits) < 0);
    }

    @Test
    public void theComputerTakesItsTurnAndTheNextTurnFollows() throws Throwable {
        Harness.run(getClass(), new String[] {"enemyTurn"});
    }

    public static void enemyTurn() throws Exception {
        GameCanvas engine = playersTurn();
        // Copies of both sides' arrays let the test see that the computer's turn changed
        // something.
        short[] before = (short[]) engine.enemyUnits.clone();
        short[] ownBefore = (short[]) engine.playerUnits.clone();
        Harness.press(Harness.SOFT_RIGHT);
        // Soft right opens menu 49. Fire there ends the turn, giving state 70 with menu 53 while
        // the computer plays.
        assertEquals(49, engine.currentMenuId);
        Harness.press(Harness.FIRE);
        assertEquals(70, engine.currentState);
        assertEquals(53, engine.currentMenuId);
        Harness.waitFor("the player's next turn", state(72));
        assertEquals(2, engine.turnNumber);
        boolean changed = false;
        for (int i = 0; i < before.length; i++) {
            // Any differing element on either side counts as a change.
            changed |= before[i] != engine.enemyUnits[i] || ownBefore[i] != engine.playerUnits[i];
        }
        assertTrue(changed);
    }

    @Test
    public void winningOpensTheNextBattleAndLosingShowsTheLoss() throws Throwable {
        Harness.run(getClass(), new String[] {"win", "winKept", "lose"});
    }

    public static void win() throws Exception {
        GameCanvas engine = playersTurn();
        // A fresh game has one unlocked battle, and winKept expects two after the win.
        assertEquals(1, TheMain.instance.screen.unlockedBattles);
        // Six places with no units left: the won battle goes first and the sixth drops out
        for (int i = 0; i < 6; i++) {
            TheMain.instance.screen.recordFactions[i] = i / 5 + 4;
        }
        // With the count cut to 1, removing enemy unit 0 leaves no enemies and wins the battle.
        engine.enemyUnitCount = 1;
        int unit = meleeUnit(engine);
        strike(engine, unit, enemyInFront(engine, unit, 1));
        assertEquals(75, engine.currentState);
        assertEquals(37, engine.currentMenuId);
        assertEquals(1, engine.battleResult);
        // This is the line expected in the Records menu: the faction text followed by the number
        // of surviving player units. It is stored for winKept.
        System.setProperty("won.record", Strings.texts[39 + engine.playerFaction] + ": " + engine.playerUnitCount);
        Harness.press(Harness.FIRE);
        Harness.waitFor("the title", Harness.title());
    }

    // The battle is kept, and Records shows its faction and surviving units in the first place
    public static void winKept() throws Exception {
        Harness.start(false);
        // After a new start, the win must still count as a second unlocked battle.
        assertEquals(2, TheMain.instance.screen.unlockedBattles);
        Harness.waitFor("the title", Harness.title());
        // Two presses of down and then fire on the title open the Records menu, which is menu 6.
        Harness.press(Harness.DOWN);
        Harness.press(Harness.DOWN);
        Harness.press(Harness.FIRE);
        assertEquals(6, Harness.engine().currentMenuId);
        String shown = Harness.lines(Harness.engine().currentMenu);
        String first = Strings.texts[131] + "\n" + System.getProperty("won.record") + "\n";
        // The first place must hold the won record right under text 131. Text 43 must also appear,
        // and text 44 must not.
        assertTrue(shown, shown.indexOf(first) >= 0 && shown.indexOf(Strings.texts[43]) > 0 && shown.indexOf(Strings.texts[44]) < 0);
    }

    public static void lose() throws Exception {
        GameCanvas engine = playersTurn();
        int unit = meleeUnit(engine);
        int base = unit << 2;
        for (int i = 0; i < 4; i++) {
            // Copies the melee unit's four shorts into slot 0 and makes it the only unit, with
            // strength 1. enemyInFront(engine, 0, 5) can then place a strength 5 enemy in front of
            // it.
            engine.playerUnits[i] = engine.playerUnits[base + i];
        }
        engine.playerUnits[2] = (short) (1 << 13 | engine.playerUnits[2] & 0x1fff);
        engine.playerUnitCount = 1;
        engine.playerDrawOrder = engine.sortByPosition(engine.playerUnits, 1);
        enemyInFront(engine, 0, 5);
        // Ending the turn hands play to the computer, after which the battle is expected to end in
        // state 75.
        Harness.press(Harness.SOFT_RIGHT);
        Harness.press(Harness.FIRE);
        Harness.waitFor("the end", new Harness.Condition() {
            boolean holds() {
                return Harness.engine().currentState == 75;
            }
        });
        assertEquals(35, engine.currentMenuId);
        assertEquals(0, engine.battleResult);
        // A lost battle gives result 0 and menu 35, and leaves no saved battle.
        assertFalse(engine.hasSavedBattle);
    }
}
