import java.io.File;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the game as a player meets it: TheMain in headless MicroEmulator on a 240x320 screen,
 * with its record store in files under a home folder of the tests' own.
 */
final class Harness {
    static final File home = new File(System.getProperty("java.io.tmpdir"), "hexgame-test-home");

    static {
        System.setProperty("user.home", home.getPath());
    }

    static GameCanvas splash;

    // Starts the MIDlet, with an empty record store when fresh, and waits until the splash is over
    static TheMain start(boolean fresh) throws Exception {
        if (fresh) {
            delete(new File(home, ".microemulator"));
        }
        TheMain.instance = null;
        Headless.main(new String[] {"--rms", "file", "--resizableDevice", "240", "320", "--appclassloader", "system", "TheMain"});
        final Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        waitFor("the splash", new Condition() {
            boolean holds() {
                return display.getCurrent() instanceof GameCanvas;
            }
        });
        splash = (GameCanvas) display.getCurrent();
        waitFor("the splash to end", new Condition() {
            boolean holds() {
                return TheMain.instance != null && TheMain.instance.screen != null && engine().keyCode != 106;
            }
        });
        return TheMain.instance;
    }

    static void stop() {
        if (TheMain.instance != null) {
            TheMain.instance.exit();
            TheMain.instance = null;
        }
    }

    static GameCanvas engine() {
        return TheMain.instance.screen.engine;
    }

    // Presses and releases a key on the game screen, then lets the game loop take it
    static void press(int keyCode) throws Exception {
        GameScreen screen = TheMain.instance.screen;
        screen.keyPressed(keyCode);
        screen.keyReleased(keyCode);
        waitFor("the key to be taken", new Condition() {
            boolean holds() {
                for (int i = 0; i < engine().keysPressed.length; i++) {
                    if (engine().keysPressed[i]) {
                        return false;
                    }
                }
                return true;
            }
        });
        Thread.sleep(150);
    }

    abstract static class Condition {
        abstract boolean holds();
    }

    static void waitFor(String what, Condition condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !condition.holds(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
        }
    }

    static Object field(Object owner, String name) throws Exception {
        Field field = GameCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }
}
