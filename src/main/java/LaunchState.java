import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the launcher that decides whether the MIDlet shows, may be destroyed and may exit
 * (HSpeed.startApp, destroyApp, tryExit); the launcher is not in the files. Fixed answers: show the
 * game, let the platform destroy the MIDlet, and exit on request.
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
