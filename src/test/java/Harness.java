/*
 * Runs each test phase in a world of its own: for every phase a new class loader loads the game,
 * the emulator and the test class again from the class path, and the phase, a static no-argument
 * method, is invoked there. stop is always invoked through that same world's Harness, since
 * TheMain.instance is a static of that world's TheMain. Inside a phase, start launches the MIDlet
 * in headless MicroEmulator and waits past the splash, press feeds keys to the game screen, and
 * waitFor polls a Condition. Classes of the JDK, JUnit and Hamcrest are shared by all worlds, so
 * System properties and assertion errors cross between phases.
 */
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the game as a player meets it: TheMain in headless MicroEmulator on a 240x320 screen,
 * with its record store in files under a home folder of the tests' own. A phone loads the
 * MIDlet's classes afresh at every start, and the splash spends its payload once per load, so
 * each start runs in a world of its own: the game, the emulator and the test class are loaded
 * again, and the phase, a static method of the test class, runs there.
 */
public final class Harness {
    /**
     * The record store lives under this folder, so a later phase sees what an earlier one saved.
     */
    static final File home = new File(System.getProperty("java.io.tmpdir"), "hexgame-test-home");

    static {
        // Runs when Harness loads, before the emulator looks up user.home.
        System.setProperty("user.home", home.getPath());
    }

    /**
     * Key codes handed straight to the screen's keyPressed and keyReleased.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /**
     * The splash canvas of the latest start, kept for tests that read its fields.
     */
    static GameCanvas splash;

    // Runs each phase in a world of its own, one after the other, and stops the game after each
    static void run(Class test, String[] phases) throws Throwable {
        Vector urls = new Vector();
        // The Surefire class path is used when that property is set, else the JVM's own.
        StringTokenizer path = new StringTokenizer(System.getProperty("surefire.test.class.path",
                System.getProperty("java.class.path")), File.pathSeparator);
        while (path.hasMoreTokens()) {
            urls.addElement(new File(path.nextToken()).toURI().toURL());
        }
        for (int i = 0; i < phases.length; i++) {
            URL[] list = new URL[urls.size()];
            urls.copyInto(list);
            // Child-first: classes that are not shared come from this loader's own URLs before the
            // parent is asked.
            ClassLoader world = new URLClassLoader(list, Harness.class.getClassLoader()) {
                protected synchronized Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
                    // The last clause binds tighter than the ors: javax classes are shared except
                    // javax.microedition, which is loaded afresh with the emulator.
                    boolean shared = name.startsWith("java.") || name.startsWith("sun.") || name.startsWith("jdk.")
                            || name.startsWith("org.junit.") || name.startsWith("junit.") || name.startsWith("org.hamcrest.")
                            || name.startsWith("javax.") && !name.startsWith("javax.microedition.");
                    Class loaded = findLoadedClass(name);
                    if (loaded == null && !shared) {
                        try {
                            // A class missing from the URLs falls through to the parent below.
                            loaded = findClass(name);
                        } catch (ClassNotFoundException e) {
                        }
                    }
                    return loaded != null ? loaded : super.loadClass(name, resolve);
                }
            };
            // Code that loads classes through the context loader then gets this world's classes.
            Thread.currentThread().setContextClassLoader(world);
            try {
                world.loadClass(test.getName()).getMethod(phases[i]).invoke(null);
            } catch (InvocationTargetException e) {
                // Rethrows the phase's own failure so JUnit reports it instead of the reflection
                // wrapper.
                throw e.getCause();
            } finally {
                // Runs even when the phase fails, so the MIDlet never outlives its world.
                world.loadClass(Harness.class.getName()).getMethod("stop").invoke(null);
            }
        }
    }

    // Starts the MIDlet, with an empty record store when fresh, and waits until the splash is over
    static TheMain start(boolean fresh) throws Exception {
        if (fresh) {
            // Removes the emulator's folder under home, which holds its record stores, so the game
            // starts as if never run.
            delete(new File(home, ".microemulator"));
        }
        // Cleared so the wait below notices the new instance rather than a stale one.
        TheMain.instance = null;
        Headless.main(new String[] {"--rms", "file", "--resizableDevice", "240", "320", "--appclassloader", "system", "TheMain", "--propertiesjad", "hexgame.jad"});
        final Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        waitFor("the splash", new Condition() {
            boolean holds() {
                return display.getCurrent() instanceof GameCanvas;
            }
        });
        splash = (GameCanvas) display.getCurrent();
        waitFor("the splash to end", new Condition() {
            boolean holds() {
                // The splash is over once the game screen exists and the engine has left state
                // 106.
                return TheMain.instance != null && TheMain.instance.screen != null && engine().currentState != 106;
            }
        });
        return TheMain.instance;
    }

    public static void stop() throws Exception {
        if (TheMain.instance != null) {
            final TheMain main = TheMain.instance;
            // exit clears the loop's thread field and notifies the emulator that the MIDlet is
            // destroyed.
            main.exit();
            TheMain.instance = null;
            waitFor("the MIDlet to end", new Condition() {
                boolean holds() {
                    return MIDletBridge.getCurrentMIDlet() != main;
                }
            });
        }
    }

    static GameCanvas engine() {
        return TheMain.instance.screen.engine;
    }

    // Presses and releases a key on the game screen, then lets the game loop take it
    static void press(int keyCode) throws Exception {
        GameScreen screen = TheMain.instance.screen;
        // Both calls go in before the wait, so the game sees a whole press and release.
        screen.keyPressed(keyCode);
        screen.keyReleased(keyCode);
        waitFor("the key to be taken", new Condition() {
            boolean holds() {
                // A key counts as taken once no entry of keysPressed is still set.
                for (int i = 0; i < engine().keysPressed.length; i++) {
                    if (engine().keysPressed[i]) {
                        return false;
                    }
                }
                return true;
            }
        });
        // 150 ms is a little over two 64 ms frames for the game to act on the key.
        Thread.sleep(150);
    }

    static Condition title() {
        return new Condition() {
            boolean holds() {
                return engine().currentState == 5 && engine().currentMenuId == 2;
            }
        };
    }

    // Text number index of the table of the given language, as the resource holds it
    static String text(int language, int index) throws Exception {
        java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(
                Harness.class.getResourceAsStream("/texts" + language + ".txt"), "UTF-8"));
        for (int i = 0; i < index; i++) {
            in.readLine();
        }
        // Undoes backslash-n the same way Strings.load does, so the two can be compared.
        return in.readLine().replace("\\n", "\n");
    }

    // The text of entry n of a menu
    static String entry(Menu menu, int n) throws Exception {
        // Menu keeps its entries and lines in private Vectors, read here by reflection.
        Field entries = Menu.class.getDeclaredField("entries");
        entries.setAccessible(true);
        Object line = ((java.util.Vector) entries.get(menu)).elementAt(n);
        Field text = line.getClass().getDeclaredField("text");
        text.setAccessible(true);
        return (String) text.get(line);
    }

    // Every line that a menu shows, one a line
    static String lines(Menu menu) throws Exception {
        Field lines = Menu.class.getDeclaredField("lines");
        lines.setAccessible(true);
        StringBuffer shown = new StringBuffer();
        Vector all = (Vector) lines.get(menu);
        for (int i = 0; i < all.size(); i++) {
            Field text = all.elementAt(i).getClass().getDeclaredField("text");
            text.setAccessible(true);
            shown.append(text.get(all.elementAt(i))).append('\n');
        }
        return shown.toString();
    }

    abstract static class Condition {
        abstract boolean holds();
    }

    static void waitFor(String what, Condition condition) throws Exception {
        // Checks every 20 ms and fails with the waited-for name after 10 seconds.
        for (long end = System.currentTimeMillis() + 10000; !condition.holds(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
        }
    }

    static Object field(Object owner, String name) throws Exception {
        // The field is always looked up on GameCanvas; a null owner reads a static field, as
        // StartTest does for loadStage.
        Field field = GameCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static void delete(File file) {
        // Children are deleted first because a folder must be empty to be deleted; listFiles gives
        // null for a plain or missing file.
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }
}
