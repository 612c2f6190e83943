/*
 * Checks the splash and the first and later starts. The first-start test runs two phases on one
 * record store: the first picks language 1 and music off, the second starts without clearing it
 * and expects the title in that language with music still off.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void splash() throws Throwable {
        Harness.run(getClass(), new String[] {"splashBuildsTheLogoFromThePayloadAndPassesTheChecks"});
    }

    public static void splashBuildsTheLogoFromThePayloadAndPassesTheChecks() throws Exception {
        Harness.start(true);
        assertNotNull(Harness.field(Harness.splash, "logoImage"));
        // loadStage is static, hence the null owner.
        assertTrue(((Integer) Harness.field(null, "loadStage")).intValue() >= 1);
        assertFalse(GameCanvas.isExpired());
        assertFalse(GameCanvas.isInvalid());
        // After the splash, the game screen is what the display shows.
        assertEquals(TheMain.instance.screen, TheMain.display.getCurrent());
    }

    @Test
    public void firstStart() throws Throwable {
        Harness.run(getClass(), new String[] {"languageAndSoundAreAskedOnTheFirstStart", "laterStartsGoToTheTitleInThatLanguage"});
    }

    public static void languageAndSoundAreAskedOnTheFirstStart() throws Exception {
        Harness.start(true);
        GameCanvas engine = Harness.engine();
        assertEquals(0, engine.currentMenuId);
        Harness.press(Harness.DOWN);
        Harness.press(Harness.FIRE);
        assertEquals(1, TheMain.instance.screen.language);
        assertEquals(Harness.text(1, 21), Strings.texts[21]);
        assertEquals(1, engine.currentMenuId);
        Harness.press(Harness.DOWN);
        Harness.press(Harness.FIRE);
        assertFalse(TheMain.instance.screen.musicOn);
        assertEquals(2, engine.currentMenuId);
    }

    public static void laterStartsGoToTheTitleInThatLanguage() throws Exception {
        Harness.start(false);
        Harness.waitFor("the title", Harness.title());
        // Without a saved battle the title's first entry is text 23 of language 1.
        assertEquals(Harness.text(1, 23), Harness.entry(Harness.engine().currentMenu, 0));
        assertFalse(TheMain.instance.screen.musicOn);
    }
}
