import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The rules a race rests on, each in a race set up as the picker sets one up (world 2, track 1)
 * and run through Engine's frame code at 40 ms a frame (RaceQuickRaceTest.frame).
 */
public class RaceRulesTest extends GameHarness {
    static void race(int traffic, int opponents, int laps) throws Exception {
        race(2, 1, 0, traffic, opponents, laps);
    }

    static void race(int world, int track, int start, int traffic, int opponents, int laps) throws Exception {
        if (!HSpeed.paused) {
            toMainMenu();
            HSpeed.paused = true;
            Thread.sleep(300);
        } else {
            // the race of the test before is left through the pause dialog's quit
            java.lang.reflect.Field quit = Engine.class.getDeclaredField("quitRace");
            quit.setAccessible(true);
            quit.set(null, true);
            frames(5);
            assertEquals(1, Engine.screen);
        }
        Engine.clearKeys();
        PlayerCar.quickRace = true;
        GameState.setup(CarGame.profileData[3] + 1, track, 1, world, 1, (byte) start, 1, traffic, opponents, 0, -1.0F, 1.0F, laps, 100, 0);
        Engine.setState((byte) 4);
        frames(1);
        assertEquals(9, Engine.screen);
        frames(63); // the start countdown
    }

    static void frames(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            RaceQuickRaceTest.frame();
        }
    }

    // distance of the bike from the centre line of its segment
    static float offCentre() {
        float[] b = RiderPhysics.bikePosition;
        return (float) Math.sqrt((b[0] - RiderPhysics.projection[0]) * (b[0] - RiderPhysics.projection[0]) + (b[2] - RiderPhysics.projection[2]) * (b[2] - RiderPhysics.projection[2]));
    }

    // half the width of the track at the start line
    static float halfWidth() {
        return (float) Math.sqrt(Math.pow(GameState.trackVertices[0][0] - GameState.trackVertices[0][1], 2) + Math.pow(GameState.trackVertices[2][0] - GameState.trackVertices[2][1], 2)) / 2;
    }

    // right held for 60 frames: the furthest the bike got from the centre line
    static float intoTheRightWall() throws Exception {
        float most = 0;
        Engine.keys[Engine.keyRight] = true;
        for (int i = 0; i < 60; i++) {
            frames(1);
            most = Math.max(most, offCentre());
        }
        return most;
    }

    @Test
    public void theBrakeSlowsTheBikeTheThrottleKeepsItsSpeed() throws Exception {
        race(0, 0, 1);
        frames(60);
        float v = RiderPhysics.speed;
        assertTrue("speed " + v, v > 25.0F);
        frames(10);
        assertTrue(RiderPhysics.speed >= v * 0.95F);
        v = RiderPhysics.speed;
        Engine.keys[Engine.keyBrake] = true;
        frames(50); // the throttle falls slowly, so the brake first works against it
        assertTrue("braked from " + v + " to " + RiderPhysics.speed, RiderPhysics.speed < v - 10.0F);
    }

    @Test
    public void aWallTurnsTheBikeBackOntoTheTrack() throws Exception {
        race(0, 0, 1);
        frames(40);
        float half = halfWidth();
        float most = intoTheRightWall();
        assertTrue("at most " + most + " from the centre, half width " + half, most > half - 4 && most < half);
        assertTrue("the contact scrapes (damage)", RiderPhysics.damage > 0.0F);
        assertTrue(RiderPhysics.bikePosition[0] > 0);
    }

    @Test
    public void aSoftWallAtTheStartLineHoldsTheBike() throws Exception {
        // world 1, track 5 from segment 72: a soft wall (flag 4) on both sides of the start line
        race(1, 5, 72, 0, 0, 1);
        assertEquals(4, GameState.segmentFlags[GameState.segmentCount - 1] & GameState.segmentFlags[0] & 4);
        float half = halfWidth();
        float most = intoTheRightWall();
        // unlike a hard wall, it gives way past the edge and then pushes the bike back
        assertTrue("at most " + most + " from the centre, half width " + half, most > half);
        assertTrue("now " + offCentre(), offCentre() < most - 1);
    }

    @Test
    public void lapsCountFromTheStartLineAndTheBestLapIsKept() throws Exception {
        race(0, 0, 2);
        int t = (GameState.worldIndex - 1) * 5 + GameState.trackIndex - 1;
        int n = 0, lapStart = -1, lap1 = -1;
        while (!GameState.raceOver && n < 6000) {
            RaceQuickRaceTest.steer();
            frames(1);
            n++;
            if (lapStart < 0 && RiderPhysics.totalSegments == 0) {
                lapStart = n;
            }
            if (lap1 < 0 && RiderPhysics.totalSegments == GameState.segmentCount) {
                lap1 = n - lapStart;
                assertFalse("two laps to go", GameState.raceOver);
                assertTrue(GameState.lapTimeMs < 100);
                assertEquals(255 - lap1 * 40 / 1000, CarGame.progressData[3 + t * 7 + 1] & 255, 1);
                assertSame("the record lap's banner", Engine.texts[16], banner());
            }
        }
        assertEquals(2 * GameState.segmentCount, RiderPhysics.totalSegments);
        int lap2 = n - lapStart - lap1;
        assertEquals(Math.min(lap1, lap2) * 40 / 1000, CarGame.playerStats[2], 1);
        assertEquals("the result's best lap is the record's", 255 - (CarGame.progressData[3 + t * 7 + 1] & 255), CarGame.playerStats[2]);
    }

    // The race HUD drawn once; its banner is the last text it draws.
    static byte[] banner() throws Exception {
        java.lang.reflect.Method paint = Engine.class.getDeclaredMethod("paintRace", javax.microedition.lcdui.Graphics.class, int.class, int.class);
        paint.setAccessible(true);
        paint.invoke(null, javax.microedition.lcdui.Image.createImage(176, 220).getGraphics(), 176, 220);
        return (byte[]) get(RichText.class, "sharedBytes");
    }

    @Test
    public void racingRidersTakeFreeLanesAndTheLaneCountsStayWhole() throws Exception {
        race(0, 3, 1);
        for (int f = 0; f < 500; f++) {
            Engine.keys[Engine.keyBrake] = f > 100;
            frames(1);
            int held = 0, riders = 1;
            for (int l = 0; l < 4; l++) {
                for (int s = 0; s < GameState.segmentCount; s++) {
                    held += GameState.segmentOccupancy[l][s];
                }
            }
            Renderer[] r = GameState.riders;
            for (int i = 0; i < r.length; i++) {
                riders += r[i].state == 2 ? 0 : 1;
                for (int j = 0; j < i; j++) {
                    if (r[i].kind == 1 && r[j].kind == 1 && r[i].active && r[j].active && r[i].trackIndex == r[j].trackIndex) {
                        assertNotEquals("riders " + i + " and " + j + " share a lane", lane(r[i]), lane(r[j]));
                    }
                }
            }
            assertEquals("one lane count per rider and the player", riders, held);
        }
        // the racing riders have raced on, ahead of the braking player
        for (int i = 0; i < 3; i++) {
            assertEquals(1, GameState.riders[i].kind);
            assertTrue(GameState.riders[i].trackProgress > 10);
        }
    }

    static Object lane(Renderer r) throws Exception {
        java.lang.reflect.Field f = Renderer.class.getDeclaredField("laneIndex");
        f.setAccessible(true);
        return f.get(r);
    }
}
