import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class StartTest {
    @After
    public void stop() {
        Harness.stop();
    }

    @Test
    public void splashBuildsTheLogoFromThePayloadAndPassesTheChecks() throws Exception {
        Harness.start(true);
        assertNotNull(Harness.field(Harness.splash, "logoImage"));
        assertTrue(((Integer) Harness.field(null, "loadStage")).intValue() >= 1);
        assertFalse(GameCanvas.isExpired());
        assertFalse(GameCanvas.isInvalid());
        assertEquals(TheMain.instance.screen, TheMain.display.getCurrent());
    }
}
