/*
 * The MIDlet's lifecycle methods drive the game. startApp first creates the splash and starts its
 * thread through callSerially, so that the thread runs only once the display has serviced pending
 * calls. Later startApp calls put the game screen back only in state 1. initGame must run before
 * finishStartup, which reads the hasTexts flag that initGame sets. run is the game loop: it
 * continues while gameThread is the running thread, and destroyApp clears that field to end it.
 * The fields display, instance and screen are read here but never set in this class.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. It starts the splash, which then builds the game screen and starts this object's
 * thread: the game loop, one engine step and one repaint every frame.
 */
public final class TheMain extends MIDlet implements Runnable {
    private static final int frameTime = 64;

    static Display display;
    static TheMain instance;
    static int extraLives;
    boolean started;
    GameScreen screen;
    Thread gameThread;

    protected void startApp() {
        if (screen == null) {
            // The splash's thread starts once the splash is on screen: it waits for that
            final GameCanvas splash = new GameCanvas(this);
            Display.getDisplay(this).callSerially(new Runnable() {
                public void run() {
                    new Thread(splash).start();
                }
            });
        } else if (screen.engine.currentState == 1) {
            display.setCurrent(screen);
        }
    }

    protected void pauseApp() {
        if (screen != null) {
            screen.engine.pause();
        }
    }

    protected void destroyApp(boolean unconditional) {
        // With gameThread null, run's loop condition fails and the loop ends after its current
        // frame.
        gameThread = null;
        if (screen != null) {
            screen.engine.stopMusic();
        }
    }

    // Reads the settings and, once a language was chosen, its texts
    void initGame() {
        screen.loadSettings();
        screen.engine.loadGameData();
        screen.engine.hasVolumeControl = screen.engine.canPlayMidi();
        // The title offers to continue when a battle is saved
        GameCanvas engine = screen.engine;
        // The fresh arrays take parts of the save that are dropped here, while the unit, move and
        // pair arrays are the engine's own; only the result is kept as hasSavedBattle.
        engine.hasSavedBattle = GameScreen.loadGame(false, new int[11], engine.playerUnits, engine.playerMoves, engine.enemyUnits,
                engine.enemyMoves, new byte[20], new int[100], engine.engagedPairs);
        // A negative language means none was chosen yet, so no texts are loaded.
        if (screen.language >= 0) {
            screen.hasTexts = Strings.load(screen.language);
        }
    }

    // On the first start the player chooses a language; later starts go to the title
    void finishStartup() {
        // Depends on initGame having run first, since hasTexts comes from it.
        GameCanvas engine = screen.engine;
        if (screen.hasTexts) {
            engine.showTitle();
        } else {
            engine.loadResources(false);
            engine.showMenu(engine.mainMenu, 0, 37, -1);
            engine.currentState = 5;
        }
    }

    public void run() {
        // Ends as soon as gameThread is cleared or points to another thread.
        while (gameThread == Thread.currentThread()) {
            long start = System.currentTimeMillis();
            screen.engine.update();
            screen.repaint();
            // serviceRepaints waits for the paint to finish, so the next engine step never
            // overlaps a paint.
            screen.serviceRepaints();
            // Sleeps out the rest of the 64 ms frame: a 20 ms step sleeps 44 ms, and a 70 ms step
            // still sleeps 1 ms.
            long rest = frameTime - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(rest > 0 ? rest : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    // Leaves the game: the loop stops and the MIDlet ends
    void exit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
