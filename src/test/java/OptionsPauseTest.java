/*
 * Starts a quick race, then pauses and restarts the MIDlet through MIDletBridge. It checks that
 * the race clock and the music player stop during the pause and run again afterwards.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The host pauses the MIDlet in a race and starts it again (as MicroEmulator on iconify and back). */
public class OptionsPauseTest extends GameHarness {
    /**
     * raceTimeMs is private, so it is read by reflection.
     */
    static int raceTime() throws Exception {
        return ((Integer) get(Engine.class, "raceTimeMs")).intValue();
    }

    @Test
    public void pauseStopsTheRaceAndItsSoundAndStartAppResumesBoth() throws Exception {
        toMainMenu();
        press(FIRE);
        waitFor("the quick-race screen", new Check() { boolean ok() { return CarGame.currentScreen == 2 && Engine.transition == 0; } });
        press(FIRE);
        // A clock past 300 ms means the pause hits a race that is running.
        waitFor("the race clock", new Check() { boolean ok() throws Exception { return Engine.screen == 9 && raceTime() > 300; } });
        assertEquals(Player.STARTED, Engine.player.player.getState());

        MIDletBridge.getMIDletAccess(HSpeed.instance).pauseApp();
        assertTrue(HSpeed.paused);
        assertTrue("the music stops", Engine.player.player.getState() != Player.STARTED);
        Thread.sleep(200);
        // The reading is taken 200 ms after the pause; 1.5 s later it must be the same.
        int paused = raceTime();
        Thread.sleep(1500);
        assertEquals("the race stands still", paused, raceTime());

        MIDletBridge.getMIDletAccess(HSpeed.instance).startApp();
        assertFalse("startApp resumes the game", HSpeed.paused);
        assertEquals("the music plays again", Player.STARTED, Engine.player.player.getState());
        Thread.sleep(400);
        // After startApp and 400 ms, the clock has gained more than 0 and under 1000 ms, so the
        // 1.7 s of pause were not counted.
        int gone = raceTime() - paused;
        assertTrue("the race runs on without counting the pause: " + gone, gone > 0 && gone < 1000);
    }
}
