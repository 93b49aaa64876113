/*
 * Switches the MIDlet's screens by numeric id. init has to be called first, because it stores the
 * main displayable, the MIDlet and the context, and creates the cache that the other calls use.
 * Each public show method passes its arguments to showScreenInternal, which maps the id to a
 * screen built by that screen's factory. It caches the first instance stored under each id and
 * shows either the screen or an alert followed by the menu screen. Id 100 exits the application,
 * and id 12 is redirected to the waiting screen while a stored timestamp is recent.
 */
import java.util.Date;
import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public final class ScreenManager {
    /**
     * The main game displayable, shown for id 1.
     */
    private static Displayable displayable = null;
    private static MIDlet midlet = null;
    private static GameContext screenContext = null;
 
    /**
     * Record of the screen and alert shown by the last showScreenInternal call.
     */
    public static Displayable currentScreen = null;
    public static Alert currentAlert = null;
 
    /**
     * Maps Integer ids to the first screen object stored under each id; later objects for the same
     * id are not stored.
     */
    private static Hashtable screenCache = null;
 
    public static void init(Displayable displayable, MIDlet midlet, GameContext context) {
        ScreenManager.displayable = displayable;
        ScreenManager.midlet = midlet;
        ScreenManager.screenContext = context;
        ScreenManager.screenCache = new Hashtable();
    }
 
    /**
     * Returns the object it was given, not the cached one, so callers always display the newly
     * created screen.
     */
    private static Object cacheScreen(int id, Object screen) {
        Integer key = new Integer(id);
        if (!screenCache.containsKey(key)) {
            screenCache.put(key, screen);
        }
        return screen;
    }
 
    public static void showScreen(int screenId) {
        // Uses the defaults: no index (-1), enabled true, listener 0 and no command listener.
        showScreenInternal(screenId, -1, true, 0, null);
    }
 
    public static void showScreenWithFlags(int screenId, int flags, boolean enabled, boolean mode) {
        // Every argument is ignored; it always opens screen 3 with enabled false.
        showScreenInternal(3, -1, false, 0, null);
    }
 
    public static void showScreenWithIndex(int screenId, int index, boolean enabled, boolean mode, int listener) {
        // Always opens screen 17; index, enabled and listener are passed on, while screenId and
        // mode are ignored.
        showScreenInternal(17, index, enabled, listener, null);
    }
 
    private static void showScreenInternal(int screenId, int index, boolean enabled, int listener, CommandListener commandListener) {
        if (screenId == 100) {
            exitApp();
            return;
        }
        // within 15 minutes of the stored time the waiting screen replaces screen 12
        if (screenId == 12 && new Date().getTime() - SaveData.getLastTimestamp() <= 900000L) {
            screenId = 102;
        }
 
        // Cleared first so that an unknown id, or a plain screen, is decided by the code below.
        currentScreen = null;
        Object screen = null;
        Alert alert = null;
        int alertId = 0;
 
        switch (screenId) {
            case 1:
                screen = displayable;
                break;
            case 2:
                screen = HelpScreen.create();
                break;
            case 3:
                screen = SettingsScreen.create(screenContext, enabled);
                break;
            case 4:
                screen = MenuScreen.create(screenContext);
                break;
            case 5:
                // Alert ids show the alert over the menu screen, which is built as well and cached
                // under id 4.
                screen = alert = ConfirmAlert.create();
                alertId = screenId;
                currentScreen = (Displayable) ScreenManager.cacheScreen(4, MenuScreen.create(screenContext));
                break;
            case 6:
                screen = alert = InfoAlert.create();
                alertId = screenId;
                currentScreen = (Displayable) ScreenManager.cacheScreen(4, MenuScreen.create(screenContext));
                break;
            case 8:
                screen = ScoresScreen.create(screenContext);
                break;
            case 9:
                screen = AboutScreen.create();
                break;
            case 10:
                screen = CreditsScreen.create();
                break;
            case 11:
                screen = InstructionsScreen.create();
                break;
            case 12:
                screen = RewardScreen.create(screenContext);
                break;
            case 13:
                screen = ProfileScreen.create(screenContext);
                break;
            case 14:
                screen = RecordsScreen.create(screenContext);
                break;
            case 15:
                screen = SoundScreen.create(true);
                break;
            case 16:
                screen = SoundScreen.create(false);
                break;
            case 17:
                screen = LevelSelectScreen.create(listener, enabled, index);
                break;
            case 18:
                screen = ShopScreen.create(screenContext);
                break;
            case 19:
                screen = UnlockScreen.create(screenContext);
                break;
            case 102:
                screen = RewardWaitScreen.create(screenContext);
                break;
            case 103:
                screen = LoadingScreen.create();
                break;
            default:
                // An unknown id creates nothing, so nothing is cached and null is passed on as the
                // screen to show.
                currentScreen = null;
        }
 
        if (screen != null) {
            cacheScreen(screenId, screen);
            // All three public entry points pass null here, so a listener is only attached when
            // one is given through this path.
            if (commandListener != null) {
                ((Displayable) screen).setCommandListener(commandListener);
            }
        }
        if (alert != null) {
            cacheScreen(alertId, alert);
        }
        // Alert cases have already set the menu as the screen that follows the alert; every other
        // case shows the created screen itself.
        if (currentScreen == null) {
            currentScreen = (Displayable) screen;
        }
        currentAlert = alert;
        setCurrentScreen(alert, currentScreen);
    }
 
    public static void setCurrentScreen(Alert alert, Displayable display) {
        if (alert != null) {
            // The two-argument setCurrent shows the alert and moves to the given displayable once
            // the alert is dismissed.
            Display.getDisplay(midlet).setCurrent(alert, display);
        } else {
            Display.getDisplay(midlet).setCurrent(display);
        }
    }
 
    public static void openUrl(String url) {
        // A null URL does nothing, and a ConnectionNotFoundException from the platform is
        // swallowed.
        if (url != null) {
            try {
                midlet.platformRequest(url);
            } catch (ConnectionNotFoundException e) {
            }
        }
    }
 
    public static void exitApp() {
        // Clears the display before notifyDestroyed, which tells the platform the MIDlet has ended
        // without calling destroyApp.
        setCurrentScreen(null, null);
        midlet.notifyDestroyed();
    }
}
