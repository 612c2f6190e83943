import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TurnTest {
    // The first single battle, on the player's turn
    static GameCanvas playersTurn() throws Exception {
        final GameCanvas engine = BattleTest.firstBattle();
        Harness.waitFor("the player's turn", state(72));
        return engine;
    }

    static Harness.Condition state(final int state) {
        return new Harness.Condition() {
            boolean holds() {
                return Harness.engine().keyCode == state && Harness.engine().currentMenu == null;
            }
        };
    }

    static Harness.Condition idle() {
        return new Harness.Condition() {
            boolean holds() {
                return Harness.engine().boxStateA.unitIndex < 0 && Harness.engine().boxStateB.unitIndex < 0;
            }
        };
    }

    // Moves the cursor with the arrow keys to a cell
    static void cursorTo(GameCanvas engine, int col, int row) throws Exception {
        while (engine.cursorRow != row) {
            Harness.press(engine.cursorRow < row ? Harness.DOWN : Harness.UP);
        }
        while (engine.cursorCol != col) {
            Harness.press(engine.cursorCol < col ? Harness.RIGHT : Harness.LEFT);
        }
    }

    // The player's unit with moves that stands in a melee unit's place, facing a free neighbour
    static int meleeUnit(GameCanvas engine) {
        for (int i = 0; i < engine.unitCount; i++) {
            int type = engine.unitData[(i << 2) + 2] & 0x1fff;
            if (engine.activeEffect.rangeBase[type] == 10 && type != 12 && engine.boxDataA[i] > 0) {
                return i;
            }
        }
        throw new AssertionError("no melee unit");
    }

    // Puts the computer's unit 0, at the given strength, on the cell the unit faces
    static int enemyInFront(GameCanvas engine, int unit, int strength) {
        int base = unit << 2;
        int cell = engine.neighborTile(engine.unitData[base] + engine.unitData[base + 1] * engine.mapWidth, engine.unitData[base + 3]);
        engine.boxPosB[0] = (short) (cell % engine.mapWidth);
        engine.boxPosB[1] = (short) (cell / engine.mapWidth);
        engine.boxPosB[2] = (short) (strength << 13 | engine.boxPosB[2] & 0x1fff);
        engine.pathCost = engine.sortByPosition(engine.boxPosB, engine.boxCountB);
        return cell;
    }

    // Selects the unit and strikes the enemy on the cell
    static void strike(GameCanvas engine, int unit, int cell) throws Exception {
        cursorTo(engine, engine.unitData[unit << 2], engine.unitData[(unit << 2) + 1]);
        Harness.press(Harness.FIRE);
        assertEquals(unit, engine.curIndex);
        cursorTo(engine, cell % engine.mapWidth, cell / engine.mapWidth);
        assertEquals(1, engine.actionType);
        Harness.press(Harness.FIRE);
        Harness.waitFor("the blow", new Harness.Condition() {
            boolean holds() {
                return Harness.engine().curIndex < 0 || Harness.engine().keyCode == 75;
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
        int first = engine.curIndex;
        Harness.press('0');
        assertTrue(first >= 0 && engine.curIndex == engine.nextTileIndex(first, 1) && engine.curIndex != first);
        Harness.press(Harness.SOFT_RIGHT);
        int unit = meleeUnit(engine);
        int base = unit << 2;
        cursorTo(engine, engine.unitData[base], engine.unitData[base + 1]);
        Harness.press(Harness.FIRE);
        assertEquals(unit, engine.curIndex);
        int start = engine.unitData[base] + engine.unitData[base + 1] * engine.mapWidth;
        int goal = -1;
        for (int cell = 0; cell < engine.distances.length && goal < 0; cell++) {
            int from = engine.neighborTile(cell, (engine.audioData[cell] + 3) % 6);
            if (engine.distances[cell] > 0 && engine.distances[from] > 0 && engine.neighborTile(from, (engine.audioData[from] + 3) % 6) == start
                    && engine.findBoxAt(cell, engine.unitCount, engine.unitData) < 0) {
                goal = cell;
            }
        }
        assertTrue(goal >= 0);
        cursorTo(engine, goal % engine.mapWidth, goal / engine.mapWidth);
        assertEquals(0, engine.actionType);
        Harness.press(Harness.FIRE);
        Harness.waitFor("the walk", idle());
        assertEquals(goal % engine.mapWidth, engine.unitData[base]);
        assertEquals(goal / engine.mapWidth, engine.unitData[base + 1]);
        assertEquals(engine.audioData[goal], engine.unitData[base + 3]);
        assertEquals(0, engine.boxDataA[unit]);

        unit = meleeUnit(engine);
        int cell = enemyInFront(engine, unit, 5);
        int type = engine.unitData[(unit << 2) + 2] & 0x1fff;
        int enemyType = engine.boxPosB[2] & 0x1fff;
        int from = engine.unitData[unit << 2] + engine.unitData[(unit << 2) + 1] * engine.mapWidth;
        int damage = 1 + Math.max(0, engine.getAttackValue(unit, type, engine.altTileset.categories[enemyType], true)
                + engine.attackTable[engine.cellCodes[from]]
                - engine.getDefenseValue(0, enemyType, engine.activeEffect.categories[type], false)
                - engine.defenseTable[engine.cellCodes[cell]]) / 10;
        int enemies = engine.boxCountB;
        strike(engine, unit, cell);
        assertEquals(Math.max(0, 5 - damage), (engine.boxPosB[2] & 0xe000) >> 13);
        assertEquals(0, engine.boxDataA[unit]);

        unit = meleeUnit(engine);
        cell = enemyInFront(engine, unit, 1);
        strike(engine, unit, cell);
        assertEquals(enemies - 1, engine.boxCountB);
        assertTrue(engine.findBoxAt(cell, engine.boxCountB, engine.boxPosB) < 0);
    }

    @Test
    public void theComputerTakesItsTurnAndTheNextTurnFollows() throws Throwable {
        Harness.run(getClass(), new String[] {"enemyTurn"});
    }

    public static void enemyTurn() throws Exception {
        GameCanvas engine = playersTurn();
        short[] before = (short[]) engine.boxPosB.clone();
        short[] ownBefore = (short[]) engine.unitData.clone();
        Harness.press(Harness.SOFT_RIGHT);
        assertEquals(49, engine.menuSelection);
        Harness.press(Harness.FIRE);
        assertEquals(70, engine.keyCode);
        assertEquals(53, engine.menuSelection);
        Harness.waitFor("the player's next turn", state(72));
        assertEquals(2, engine.previousState);
        boolean changed = false;
        for (int i = 0; i < before.length; i++) {
            changed |= before[i] != engine.boxPosB[i] || ownBefore[i] != engine.unitData[i];
        }
        assertTrue(changed);
    }

    @Test
    public void winningOpensTheNextBattleAndLosingShowsTheLoss() throws Throwable {
        Harness.run(getClass(), new String[] {"win", "winKept", "lose"});
    }

    public static void win() throws Exception {
        GameCanvas engine = playersTurn();
        assertEquals(1, TheMain.instance.screen.unlockedBattles);
        // Six places with no units left: the won battle goes first and the sixth drops out
        for (int i = 0; i < 6; i++) {
            TheMain.instance.screen.recordFactions[i] = i / 5 + 4;
        }
        engine.boxCountB = 1;
        int unit = meleeUnit(engine);
        strike(engine, unit, enemyInFront(engine, unit, 1));
        assertEquals(75, engine.keyCode);
        assertEquals(37, engine.menuSelection);
        assertEquals(1, engine.battleResult);
        System.setProperty("won.record", Strings.texts[39 + engine.curDir] + ": " + engine.unitCount);
        Harness.press(Harness.FIRE);
        Harness.waitFor("the title", Harness.title());
    }

    // The battle is kept, and Records shows its faction and surviving units in the first place
    public static void winKept() throws Exception {
        Harness.start(false);
        assertEquals(2, TheMain.instance.screen.unlockedBattles);
        Harness.waitFor("the title", Harness.title());
        Harness.press(Harness.DOWN);
        Harness.press(Harness.DOWN);
        Harness.press(Harness.FIRE);
        assertEquals(6, Harness.engine().menuSelection);
        String shown = Harness.lines(Harness.engine().currentMenu);
        String first = Strings.texts[131] + "\n" + System.getProperty("won.record") + "\n";
        assertTrue(shown, shown.indexOf(first) >= 0 && shown.indexOf(Strings.texts[43]) > 0 && shown.indexOf(Strings.texts[44]) < 0);
    }

    public static void lose() throws Exception {
        GameCanvas engine = playersTurn();
        int unit = meleeUnit(engine);
        int base = unit << 2;
        for (int i = 0; i < 4; i++) {
            engine.unitData[i] = engine.unitData[base + i];
        }
        engine.unitData[2] = (short) (1 << 13 | engine.unitData[2] & 0x1fff);
        engine.unitCount = 1;
        engine.curStateA = engine.sortByPosition(engine.unitData, 1);
        enemyInFront(engine, 0, 5);
        Harness.press(Harness.SOFT_RIGHT);
        Harness.press(Harness.FIRE);
        Harness.waitFor("the end", new Harness.Condition() {
            boolean holds() {
                return Harness.engine().keyCode == 75;
            }
        });
        assertEquals(35, engine.menuSelection);
        assertEquals(0, engine.battleResult);
        assertFalse(engine.isUnlocked);
    }
}
