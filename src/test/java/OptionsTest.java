/*
 * Checks the options that persist, music with pause and resume, and the help screen. title makes a
 * fresh start and answers the first-start language and sound menus. The vibration test runs two
 * phases: the second starts without clearing the record store, so it sees what the first saved.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OptionsTest {
    // Reaches the title on a first start, in French with music off
    static GameCanvas title() throws Exception {
        Harness.start(true);
        // The second entry of the first menu picks language 1, as StartTest checks.
        Harness.press(Harness.DOWN);
        Harness.press(Harness.FIRE);
        Harness.press(Harness.DOWN);
        Harness.press(Harness.FIRE);
        Harness.waitFor("the title", Harness.title());
        return Harness.engine();
    }

    @Test
    public void optionsAreKeptAcrossAStart() throws Throwable {
        Harness.run(getClass(), new String[] {"turnVibrationOff", "vibrationIsStillOff"});
    }

    public static void turnVibrationOff() throws Exception {
        GameCanvas engine = title();
        // Three presses down reach the options entry, which opens menu 3.
        for (int i = 0; i < 3; i++) {
            Harness.press(Harness.DOWN);
        }
        Harness.press(Harness.FIRE);
        assertEquals(3, engine.currentMenuId);
        Harness.press(Harness.DOWN);
        Harness.press(Harness.DOWN);
        // RIGHT on the third options line turns vibration off.
        Harness.press(Harness.RIGHT);
        assertFalse(TheMain.instance.screen.vibrate);
    }

    public static void vibrationIsStillOff() throws Exception {
        // Not fresh: the settings saved by the previous phase are read back.
        Harness.start(false);
        Harness.waitFor("the title", Harness.title());
        assertFalse(TheMain.instance.screen.vibrate);
    }

    @Test
    public void musicPlaysOnlyWhenItIsOnAndPauseStopsIt() throws Throwable {
        Harness.run(getClass(), new String[] {"musicOnlyWhenOnPauseAndResume"});
    }

    public static void musicOnlyWhenOnPauseAndResume() throws Exception {
        GameCanvas engine = title();
        // No music player exists while music is off.
        assertNull(Harness.field(engine, "musicPlayer"));
        for (int i = 0; i < 3; i++) {
            Harness.press(Harness.DOWN);
        }
        Harness.press(Harness.FIRE);
        // LEFT on the first options line turns music on and starts track 1.
        Harness.press(Harness.LEFT);
        assertTrue(TheMain.instance.screen.musicOn);
        assertEquals(1, engine.currentTrack);

        // Called as the platform would call it: the engine goes to state 1 and drops its player.
        TheMain.instance.pauseApp();
        assertEquals(1, engine.currentState);
        assertNull(Harness.field(engine, "musicPlayer"));
        // FIRE in state 1 resumes at the options menu with the same track chosen.
        Harness.press(Harness.FIRE);
        assertEquals(5, engine.currentState);
        assertEquals(3, engine.currentMenuId);
        assertEquals(1, engine.currentTrack);
    }

    @Test
    public void helpOpensAndGoesBackToTheTitle() throws Throwable {
        Harness.run(getClass(), new String[] {"help"});
    }

    public static void help() throws Exception {
        GameCanvas engine = title();
        // Five presses down reach help, menu 78; the right soft key goes back to the title menu.
        for (int i = 0; i < 5; i++) {
            Harness.press(Harness.DOWN);
        }
        Harness.press(Harness.FIRE);
        assertEquals(78, engine.currentMenuId);
        Harness.press(Harness.SOFT_RIGHT);
        assertEquals(2, engine.currentMenuId);
    }
}
