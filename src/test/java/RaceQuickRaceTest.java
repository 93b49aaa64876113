import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * A quick race from the main menu's picker to the result screen. The race's frames run through
 * Engine's own frame code with a fixed 40 ms clock (the canvas thread is paused meanwhile), so a
 * lap of about 80 s takes a few seconds; the accelerator is held through the canvas and the test
 * steers at the track like a player.
 */
public class RaceQuickRaceTest extends GameHarness {
    static final Method UPDATE = method("update");

    static Method method(String name) {
        try {
            Method m = Engine.class.getDeclaredMethod(name);
            m.setAccessible(true);
            return m;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** One frame of the canvas's loop, deltaMs 40. */
    static void frame() throws Exception {
        Engine.deltaMs = 40;
        Engine.deltaTime = 0.04F;
        UPDATE.invoke(null);
    }

    /** Holds left or right toward the track's centre two segments ahead. */
    static void steer() {
        float[] b = RiderPhysics.bikePosition;
        int t = (RiderPhysics.segmentIndex + 2) % GameState.segmentCount;
        float dx = GameState.trackCoord(0, t) - b[0], dz = GameState.trackCoord(2, t) - b[2];
        float c = ((float) Math.sin(RiderPhysics.heading) * dz + (float) Math.cos(RiderPhysics.heading) * dx) / (float) Math.sqrt(dx * dx + dz * dz);
        Engine.keys[Engine.keyRight] = c > 0.05F;
        Engine.keys[Engine.keyLeft] = c < -0.05F;
    }

    static int track() {
        return (GameState.worldIndex - 1) * 5 + GameState.trackIndex - 1;
    }

    @Test
    public void aQuickRaceFromThePickerToTheResult() throws Exception {
        toMainMenu();
        press(FIRE);
        waitFor("the picker", new Check() { boolean ok() { return CarGame.currentScreen == 2 && Engine.transition == 0; } });
        while (((Number) get(CarGame.class, "laps")).intValue() != 1) {
            press('7');
        }
        byte direction = ((Number) get(CarGame.class, "directionFlag")).byteValue();
        press('3');
        int traffic = ((Number) get(CarGame.class, "traffic")).intValue();
        assertEquals(-direction, ((Number) get(CarGame.class, "directionFlag")).intValue());
        // location 3 (world 2, day), track 1: unlocked on a new profile
        assertEquals(2, CarGame.currentSlot);
        assertEquals(0, CarGame.menuCursor);
        press(FIRE);
        waitFor("the race", new Check() { boolean ok() throws Exception { return Engine.screen == 9 && (Boolean) get(Engine.class, "racing"); } });
        HSpeed.paused = true;
        Thread.sleep(300);
        assertTrue(PlayerCar.quickRace);
        assertEquals(2, GameState.worldIndex);
        assertEquals(1, GameState.trackIndex);
        assertEquals(1, GameState.trackVariant);
        assertEquals(-direction, GameState.trackDirection);
        assertEquals(1, GameState.lapCount);
        assertEquals(traffic + Math.min(8 - traffic, 6), GameState.riders.length);

        HSpeed.gameCanvas.keyPressed(UP);
        int lapStart = -1, frames = 0;
        while (!GameState.raceOver && frames < 4000) {
            steer();
            frame();
            frames++;
            if (lapStart < 0 && RiderPhysics.totalSegments == 0) {
                lapStart = frames;
            }
        }
        assertTrue("the race ends after one lap", GameState.raceOver);
        assertEquals(GameState.segmentCount, RiderPhysics.totalSegments);
        int lapS = (frames - lapStart) * 40 / 1000;
        assertTrue("a lap of " + lapS + " s", lapS > 40 && lapS < 120);
        // the result: best lap in whole seconds
        assertEquals(lapS, CarGame.playerStats[2], 1);
        HSpeed.gameCanvas.keyReleased(UP);
        for (int i = 0; i < 400 && Engine.screen != 1; i++) {
            frame();
        }
        for (int i = 0; i < 5; i++) {
            frame();
        }
        assertEquals(1, Engine.screen);
        assertEquals("the result screen", 9, CarGame.currentScreen);
        assertNull(GameState.riders);

        // records 7 (per track: 255 - lap seconds, lap speed, bonus points) and 22 (this month's
        // score: 2 * time + speed + bonus / 3) as RiderPhysics scored the lap
        RecordStore rs = RecordStore.openRecordStore("hsrms", false);
        byte[] r7 = rs.getRecord(7), r22 = rs.getRecord(22);
        rs.closeRecordStore();
        int time = r7[3 + track() * 7 + 1] & 255, speed = r7[3 + track() * 7 + 3] & 255, bonus = r7[3 + track() * 7 + 5] & 255;
        assertEquals(255 - lapS, time, 1);
        assertTrue(speed > 30);
        assertEquals(2 * time + speed + bonus / 3, GameUtils.bytesToShort(r22[1 + 2 * track()], r22[2 + 2 * track()]));

        HSpeed.paused = false;
        press(FIRE);
        waitFor("the main menu after a quick race", new Check() { boolean ok() { return CarGame.currentScreen == 1 && CarGame.playerStats == null; } });
    }
}
