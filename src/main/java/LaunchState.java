import javax.microedition.midlet.MIDlet;

/**
 * HSpeed's launcher hooks. They give the normal behaviour: show the game, let the platform destroy
 * the MIDlet, and exit on request.
 */
public final class LaunchState {
    /** startApp shows the game on 0 or 2. */
    static int checkLaunch(MIDlet midlet) {
        return 0;
    }

    /** true makes destroyApp refuse with MIDletStateChangeException. */
    static boolean canDestroy(boolean forced) {
        return false;
    }

    /** true keeps tryExit from calling notifyDestroyed. */
    static boolean canExit() {
        return false;
    }
}
