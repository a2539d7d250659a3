import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/**
 * Runs the real MIDlet in MicroEmulator's headless device, in this JVM, and presses its keys.
 */
final class Phone {

    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;

    interface Check {
        boolean met();
    }

    /** Starts the game with the settings of the JAD, or with none, and waits until it has loaded. */
    static DCChest start(boolean settings, String... more) throws Exception {
        // A MIDlet left by an earlier test is told to finish and given 300 ms to stop; instance is
        // cleared so the wait below sees only the new one.
        if (GameMidlet.instance != null) {
            GameMidlet.instance.finished = true;
            Thread.sleep(300);
            GameMidlet.instance = null;
        }
        final java.util.List<String> args = new java.util.ArrayList<String>(java.util.Arrays.asList(more));
        // The system class loader lets the tests read the same static fields the game writes.
        args.add("--appclassloader");
        args.add("system");
        if (settings) {
            args.add("--propertiesjad");
            args.add("src/main/jad/dcchest.jad");
        }
        args.add("DCChest");
        // Runs on its own thread so this thread stays free to poll and press keys.
        new Thread(() -> Headless.main(args.toArray(new String[0]))).start();
        until(() -> GameMidlet.instance != null && ((DCChest) GameMidlet.instance).screen() >= 0);
        return (DCChest) GameMidlet.instance;
    }

    static void until(Check check) throws InterruptedException {
        // Polls every 20 ms up to 500 times, about 10 s, then checks once more before failing.
        for (int i = 0; i < 500 && !check.met(); i++) {
            Thread.sleep(20);
        }
        if (!check.met()) {
            throw new AssertionError("the game did not get there");
        }
    }

    /** Presses the keys one after another on the device's event thread, a few frames apart. */
    static void press(int... keys) throws InterruptedException {
        for (final int key : keys) {
            // The 250 ms before each key gives the game a few frames to act on the last one.
            Thread.sleep(250);
            // callSerially delivers the key on the event thread, in turn with the game's own
            // events.
            Display.getDisplay(GameMidlet.instance).callSerially(() -> Engine.canvas.keyPressed(key));
        }
        Thread.sleep(100);
    }

    /** Presses the keys, then waits until the game shows the screen. */
    static void to(DCChest game, int screen, int... keys) throws InterruptedException {
        press(keys);
        until(() -> game.screen() == screen);
    }

    /** Goes from the first start's language list through the sound question to the main menu. */
    static DCChest toMainMenu(boolean settings) throws Exception {
        DCChest game = start(settings);
        until(() -> game.screen() == 8);
        to(game, 2, FIRE);
        press(FIRE);
        until(() -> game.screen() == 36 || game.screen() == 41);
        // Screen 41 comes up on some starts only; SOFT_RIGHT leaves it before the last FIRE.
        if (game.screen() == 41) {
            press(SOFT_RIGHT);
        }
        to(game, 0, FIRE);
        return game;
    }
}
