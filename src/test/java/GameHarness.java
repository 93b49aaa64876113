import org.microemu.app.Headless;

/**
 * Starts the MIDlet in-process as MicroEmulator does (headless, record store in memory) and drives
 * the game's canvas with key events. Each test class runs in a JVM of its own (see pom.xml).
 */
abstract class GameHarness {
    static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    static void startGame() throws Exception {
        if (HSpeed.gameCanvas == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "HSpeed"});
        }
        waitFor("the splash", new Check() { boolean ok() { return CarGame.currentScreen == -1 && CarGame.initState == 2; } });
    }

    /** Presses and releases a key, then lets a few frames run. */
    static void press(int code) throws Exception {
        HSpeed.gameCanvas.keyPressed(code);
        Thread.sleep(100);
        HSpeed.gameCanvas.keyReleased(code);
        Thread.sleep(300);
    }

    /** From the start to the main menu (screen 1): splash and title, each closed with fire. */
    static void toMainMenu() throws Exception {
        startGame();
        while (CarGame.currentScreen != 1) {
            press(FIRE);
            Thread.sleep(400);
        }
        waitFor("the main menu", new Check() { boolean ok() { return CarGame.currentScreen == 1 && CarGame.initState == 3 && Engine.transition == 0; } });
    }

    static void waitFor(String what, Check check) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (engine state " + Engine.screen + ", screen " + CarGame.currentScreen + ")");
            }
            Thread.sleep(50);
        }
    }

    /**
     * Opens SMS offer dialog id (3 send records, 5 buy credits, 6 unlock a track) as CarGame does
     * with the parts of its operator entry; the keys of that entry are empty, so the game itself
     * shows no offer, and a test begins here.
     */
    static void offer(int id, String number) {
        CarGame.pendingMessageParts = new String[] {null, number, number, "HS"};
        Engine.showDialog(id, GameUtils.stringToBytes(number), Engine.texts[27], Engine.texts[28]);
    }

    /** Reads a private static field of the game's classes. */
    static Object get(Class<?> owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    abstract static class Check {
        abstract boolean ok() throws Exception;
    }
}
