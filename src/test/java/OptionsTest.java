/*
 * Drives the options screen with simulated key presses and checks both the live effect of each
 * change and what is saved. toOptions walks from the main menu to the screen, and record reads one
 * raw record from the "hsrms" store. The test changes difficulty and sound, leaves so record 1 is
 * written, then stops the game thread and reruns the loader to see the same values come back.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The options screen (main menu page 2): values, sound, leaving saves record 1, exit and restart. */
public class OptionsTest extends GameHarness {
    static void toOptions() throws Exception {
        toMainMenu();
        press(RIGHT);
        press(RIGHT);
        // Waiting for transition 0 before FIRE keeps the press from landing while the page is
        // still moving.
        waitFor("the options page", new Check() { boolean ok() throws Exception { return ((Byte) get(CarGame.class, "pageIndex")).intValue() == 2 && Engine.transition == 0; } });
        press(FIRE);
        waitFor("the options screen", new Check() { boolean ok() { return CarGame.currentScreen == 3 && Engine.transition == 0; } });
    }

    static byte[] record(int id) throws Exception {
        // Passing false opens only an existing store, and the finally closes it even when
        // getRecord throws.
        RecordStore store = RecordStore.openRecordStore("hsrms", false);
        try {
            return store.getRecord(id);
        } finally {
            store.closeRecordStore();
        }
    }

    @Test
    public void aChangedOptionIsSavedOnLeavingAndKeptAfterARestart() throws Exception {
        toOptions();
        assertEquals(1, CarGame.profileData[0]);
        press(RIGHT);
        // The second press checks the clamp: 1 goes to 2, then stays at 2.
        press(RIGHT);
        assertEquals("difficulty goes up to its last value and stays there", 2, CarGame.profileData[0]);

        // sound row: off stops the menu music, on plays it again at the volume setting
        press(DOWN);
        assertEquals(1, CarGame.menuIndex);
        assertEquals(Player.STARTED, Engine.player.player.getState());
        press(LEFT);
        assertEquals(0, CarGame.profileData[1]);
        assertTrue(Engine.player.player.getState() != Player.STARTED);
        press(RIGHT);
        assertEquals(Player.STARTED, Engine.player.player.getState());
        // This last LEFT leaves sound off, so saved[1] is expected to be 0.
        press(LEFT);

        press(SOFT_RIGHT);
        waitFor("the main menu", new Check() { boolean ok() { return CarGame.currentScreen == 1; } });
        assertNull("leaving with sound off frees the player", Engine.player.player);
        byte[] saved = record(1);
        assertEquals(2, saved[0]);
        assertEquals(0, saved[1]);

        // exit, then the loader runs again on the same store
        press(SOFT_RIGHT);
        press(SOFT_LEFT);
        // The 10-second bound makes a hung thread fail the next assert instead of blocking the
        // run.
        HSpeed.gameThread.join(10000);
        assertFalse(HSpeed.gameThread.isAlive());
        // Clearing profileData and initState makes initGame load the options from the store rather
        // than keep the values in memory.
        CarGame.profileData = null;
        CarGame.initState = 0;
        CarGame.initGame();
        assertEquals(2, CarGame.profileData[0]);
        assertEquals(0, CarGame.profileData[1]);
    }
}
