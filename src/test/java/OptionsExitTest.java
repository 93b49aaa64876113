/*
 * Runs to the main menu, visits the quick-race screen, refuses the exit dialog, then accepts it,
 * and checks record 1 and the destroyed MIDlet.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Exit: dialog 0, the canvas's exit state 10, HSpeed.saveAndExit writes record 1, the MIDlet ends. */
public class OptionsExitTest extends GameHarness {
    @Test
    public void exitSavesTheProfileWithThePlayTimeAndEndsTheMidlet() throws Exception {
        toMainMenu();
        // the quick-race screen starts the play-time value in memory only
        press(FIRE);
        // Visiting the quick-race screen sets the play time to 1080000.
        waitFor("the quick-race screen", new Check() { boolean ok() { return CarGame.currentScreen == 2 && PhotoCapture.time == 1080000; } });
        press(SOFT_RIGHT);
        waitFor("the main menu", new Check() { boolean ok() { return CarGame.currentScreen == 1 && Engine.transition == 0; } });
        // Byte 17 of record 1 still reads 127, so the play time has not yet been saved.
        assertEquals(127, OptionsTest.record(1)[17]);

        press(SOFT_RIGHT);
        assertEquals("the exit dialog", 1, Engine.stage);
        press(SOFT_RIGHT);
        assertEquals("no: the game goes on", 0, Engine.stage);
        assertEquals(1, Engine.screen);

        // The first SOFT_RIGHT reopens the dialog and SOFT_LEFT accepts it.
        press(SOFT_RIGHT);
        press(SOFT_LEFT);
        HSpeed.gameThread.join(10000);
        assertFalse(HSpeed.gameThread.isAlive());
        assertEquals(10, Engine.screen);
        byte[] saved = OptionsTest.record(1);
        // Bytes 17 to 20, combined by setArgb, now hold the 1080000 set earlier.
        assertEquals(1080000, GameUtils.setArgb(saved[17], saved[18], saved[19], saved[20]));
        assertNull("the MIDlet is destroyed", org.microemu.MIDletBridge.getMIDletContext(HSpeed.instance));
    }
}
