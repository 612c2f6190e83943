/*
 * Plays a new campaign through its menus and checks the campaign rules by calling the engine
 * directly. campaign picks a faction, attacks a neighbouring region, holds a feast, fights and
 * wins the battle, then checks the loot, the random event and the region taken. rules starts from
 * a fresh PlayerState and checks the clock, reachability, event choice and the effect of battle
 * results. Both run through Harness.run from a fresh start.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CampaignTest {
    @Test
    public void aNewCampaignAttacksANeighbourAndTakesItsRegion() throws Throwable {
        Harness.run(getClass(), new String[] {"campaign"});
    }

    public static void campaign() throws Exception {
        final GameCanvas engine = OptionsTest.title();
        Harness.press(Harness.DOWN);
        Harness.press(Harness.FIRE);
        assertEquals(12, engine.currentMenuId);
        Harness.press(Harness.FIRE);
        Harness.press(Harness.FIRE);
        assertEquals(15, engine.currentMenuId);
        Harness.press(Harness.FIRE);
        assertEquals(20, engine.currentState);
        // The same PlayerState object is read after every step, so changes made by the engine show
        // in it.
        PlayerState state = engine.campaign;
        assertEquals(0, state.faction);
        assertTrue(state.owned[0]);
        // From region 0, regions 1 to 4 are reachable and 5 is not.
        assertTrue(state.reachable[1] && state.reachable[2] && state.reachable[3] && state.reachable[4]);
        assertFalse(state.reachable[5]);

        // Selects the region to the right, then opens the region menu with the left soft key.
        Harness.press(Harness.RIGHT);
        Harness.press(Harness.SOFT_LEFT);
        assertEquals(17, engine.currentMenuId);
        Harness.press(Harness.DOWN);
        Harness.press(Harness.FIRE);
        assertEquals(19, engine.currentMenuId);
        Harness.press(Harness.FIRE);
        // Choosing the attack entry puts faction 1 at war with the player.
        assertEquals(1, state.enemyFaction);
        // A feast in the player's own region, also while at war: 20 gold for 10 morale, as the
        // result screen says
        while (engine.highlightIndex != 0) {
            Harness.press(Harness.LEFT);
        }
        int gold = state.gold;
        int morale = state.morale[0];
        Harness.press(Harness.FIRE);
        assertEquals(20, engine.currentMenuId);
        Harness.press(Harness.FIRE);
        assertEquals(24, engine.currentMenuId);
        assertEquals(gold - 20, state.gold);
        assertEquals(morale + 10, state.morale[0]);
        Harness.press(Harness.FIRE);
        Harness.press(Harness.FIRE);
        assertEquals(32, engine.currentMenuId);
        Harness.press(Harness.FIRE);
        // The battle starts with the level code of the first part of the region.
        assertEquals(engine.partLevelCodes[0], engine.levelCode);
        Harness.waitFor("the player's turn", TurnTest.state(72));
        // The turn menu's second entry ends the turn.
        Harness.press(Harness.SOFT_LEFT);
        assertEquals(45, engine.currentMenuId);
        Harness.press(Harness.DOWN);
        Harness.press(Harness.FIRE);
        Harness.waitFor("the player's second turn", TurnTest.state(72));
        assertEquals(4, state.month);
        assertEquals(1180, state.year);

        // The other four parts are won already, so this battle takes the region
        for (int part = 1; part < 5; part++) {
            state.partsWon[part] = true;
        }
        // Leaving one enemy counted lets a single strike end the battle, as menu 36 right after
        // shows.
        engine.enemyUnitCount = 1;
        int unit = TurnTest.meleeUnit(engine);
        TurnTest.strike(engine, unit, TurnTest.enemyInFront(engine, unit, 1));
        assertEquals(36, engine.currentMenuId);
        gold = state.gold;
        // Copies are taken before the event, which may change mood or relations.
        int[] mood = (int[]) state.mood.clone();
        int[] rates = (int[]) state.relations.clone();
        Harness.press(Harness.FIRE);
        // Either state 20 or state 50 counts as being back on the map.
        Harness.waitFor("the map", new Harness.Condition() {
            boolean holds() {
                return engine.currentState == 20 || engine.currentState == 50;
            }
        });
        assertEquals(1, state.regionsTaken);
        assertEquals(1, TheMain.instance.screen.bestRegionsTaken);
        assertTrue(state.owned[state.stageRegions[1]]);
        // After the win, the player's morale lies between 50 and 100.
        assertTrue(state.morale[0] >= 50 && state.morale[0] <= 100);

        // The loot is paid; months passed, so an event shows and does what its group does
        assertEquals(22, engine.currentMenuId);
        int event = engine.eventType;
        String text = GameScreen.getMessage(event - 1);
        // A text with a dollar sign must show the player's faction name and one with an at sign
        // the event faction's name.
        assertTrue(engine.message.indexOf(Strings.texts[39 + state.faction]) >= 0 || text.indexOf('$') < 0);
        assertTrue(text.indexOf('@') < 0 || engine.message.indexOf(Strings.texts[39 + engine.eventFaction]) >= 0);
        // Event n costs prices[n-1] for n up to 12 and nothing above, on top of 100 gold of loot:
        // event 3 leaves gold + 100 - 30.
        final int[] prices = {10, 10, 30, 0, 10, 0, 0, 0, 0, 30, 60, 90};
        assertEquals(gold + 100 - (event <= 12 ? prices[event - 1] : 0), state.gold);
        // Events 13 to 16 raise the event faction's mood by 10; events 6, 7 and 17 or more change
        // relations by +10 for 17 and 18 and -10 otherwise, never below 0, so relations 5 with
        // event 19 become 0.
        if (event >= 13 && event <= 16) {
            assertEquals(mood[engine.eventFaction] + 10, state.mood[engine.eventFaction]);
        } else if (event == 6 || event == 7 || event >= 17) {
            assertEquals(Math.max(0, rates[engine.eventFaction] + (event == 17 || event == 18 ? 10 : -10)), state.relations[engine.eventFaction]);
        }
        // Then the region taken and the troops it brings
        Harness.press(Harness.FIRE);
        // The region taken shows as menu 42, then its troops as menu 41.
        assertEquals(42, engine.currentMenuId);
        Harness.press(Harness.FIRE);
        assertEquals(41, engine.currentMenuId);
        Harness.press(Harness.FIRE);
    }

    @Test
    public void theCampaignRules() throws Throwable {
        Harness.run(getClass(), new String[] {"rules"});
    }

    public static void rules() throws Exception {
        GameCanvas engine = OptionsTest.title();
        // A fresh PlayerState, so resetCampaign starts from nothing.
        PlayerState state = engine.campaign = new PlayerState();
        engine.resetCampaign();
        assertEquals(100, state.gold);

        state.month = 11;
        // Fourteen months from month 11 pass two year ends and land on month 1, two years on.
        engine.advanceClock(14);
        assertEquals(1, state.month);
        assertEquals(1182, state.year);

        state.owned[5] = true;
        // With region 5 owned, exactly regions 1, 3 and 5 of 0 to 5 are reachable.
        engine.updateReachable();
        assertTrue(state.reachable[1] && state.reachable[3] && state.reachable[5]);
        assertFalse(state.reachable[0] || state.reachable[2] || state.reachable[4]);

        // Events are chosen only where their conditions hold
        state.gold = 0;
        state.enemyFaction = 1;
        engine.selectedRegion = 0;
        state.mood[0] = 40;
        for (int i = 0; i < 6; i++) {
            state.reachable[i] = true;
            state.owned[i] = i == 0;
        }
        // A hundred draws make a wrongly allowed event very likely to show.
        for (int i = 0; i < 100; i++) {
            engine.pickRandomEvent();
            assertTrue("event " + engine.eventType, engine.eventType == 13 || engine.eventType >= 17);
        }
        // With only regions 0 and 1 reachable, event 13 is the only one left.
        state.reachable[2] = state.reachable[3] = state.reachable[4] = state.reachable[5] = false;
        for (int i = 0; i < 30; i++) {
            engine.pickRandomEvent();
            assertEquals(13, engine.eventType);
        }

        state.enemyFaction = 3;
        // Part 2 is the only part not yet won, so winning it takes the region.
        for (int part = 0; part < 5; part++) {
            state.partsWon[part] = part != 2;
        }
        engine.attackedPart = 2;
        engine.battleResult = 1;
        engine.applyBattleResult();
        assertEquals(1, state.regionsTaken);
        assertEquals(3, state.stageRegions[1]);
        // Taking the region ends the war.
        assertEquals(-1, state.enemyFaction);
        // Waits until the engine leaves state 30.
        Harness.waitFor("the map", new Harness.Condition() {
            boolean holds() {
                return Harness.engine().currentState != 30;
            }
        });

        engine.battleResult = 0;
        // Thirty losses bring the player's morale to 0 and stop there, while region 1 stays at 50.
        for (int i = 0; i < 30; i++) {
            engine.applyBattleResult();
        }
        assertEquals(0, state.morale[0]);
        assertEquals(50, state.morale[1]);
    }
}
