import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The career (main menu page 1): a new profile (name entry, default photo) and the hub, free ride
 * (the game's first ride), an event from the list through the race to its result, and a story
 * chapter. The tests share one profile and run in name order; the static helpers serve
 * CareerRulesTest too.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CareerTest extends GameHarness {

    /** Once per JVM: main menu, career page, a name typed with these keys, then the hub. */
    static void newProfile(String keys) throws Exception {
        if (CarGame.playerName != null) {
            return;
        }
        toMainMenu();
        press(RIGHT);
        press(FIRE);
        waitFor("the name entry", new Check() { boolean ok() { return Engine.stage == 1; } });
        for (int i = 0; i < keys.length(); i++) {
            press(keys.charAt(i));
        }
        press(FIRE);
        waitFor("the hub", new Check() { boolean ok() { return CarGame.currentScreen == 4 && Engine.stage == 0 && Engine.transition == 0; } });
    }

    /** From the hub or an event list (after a result or a story too) to the list of category tab. */
    static void toList(final int tab) throws Exception {
        newProfile("2");
        while (CarGame.currentScreen == 9 || CarGame.currentScreen == 12 || Engine.stage != 0) {
            press(FIRE);
            Thread.sleep(300);
        }
        if (CarGame.currentScreen == 7 && CarGame.selectedTab != tab) {
            press(SOFT_RIGHT);
        }
        if (CarGame.currentScreen == 4) {
            toPage(tab + 1);
            press(FIRE);
        }
        waitFor("event list " + tab, new Check() { boolean ok() { return CarGame.currentScreen == 7 && CarGame.selectedTab == tab && CarGame.selectedCarIndex[tab] != -1 && Engine.transition == 0; } });
    }

    static void toPage(int page) throws Exception {
        waitFor("the hub", new Check() { boolean ok() { return CarGame.currentScreen == 4 && Engine.stage == 0; } });
        while (!get(CarGame.class, "pageIndex").equals((byte) page)) {
            press(RIGHT);
        }
    }

    /** Moves to event i of the open list and opens its briefing (fully open when this returns). */
    static void brief(int i) throws Exception {
        select(i);
        press(FIRE);
        waitFor("the briefing", new Check() { boolean ok() throws Exception { return CarGame.currentScreen == 8 && get(CarGame.class, "transitionProgress").equals(1.0F); } });
    }

    static void select(int i) throws Exception {
        int tab = CarGame.selectedTab;
        while (CarGame.selectedCarIndex[tab] != i) {
            press(CarGame.selectedCarIndex[tab] < i ? DOWN : UP);
        }
    }

    /** From the open briefing: the race starts, its last lap ends at once, and a key brings the result. */
    static void race() throws Exception {
        press(FIRE);
        waitFor("the race", new Check() { boolean ok() throws Exception { return Engine.screen == 9 && get(Engine.class, "racing").equals(true); } });
        GameState.finished = true;
        waitFor("the finish", new Check() { boolean ok() { return GameState.raceOver; } });
        Thread.sleep(2200);
        press(FIRE);
        waitFor("the result", new Check() { boolean ok() { return CarGame.currentScreen == 9 && Engine.screen == 1 && Engine.stage == 0; } });
    }

    static byte[] record(int n) {
        GameUtils.openRecordStore();
        byte[] r = GameUtils.readRecord(n);
        GameUtils.closeRecordStore();
        return r;
    }

    @Test
    public void a_newProfileRefusesABlankNameThenSavesNameAndDefaultPhotoAndOpensTheHub() throws Exception {
        toMainMenu();
        press(RIGHT);
        press(FIRE);
        waitFor("the name entry", new Check() { boolean ok() { return Engine.stage == 1; } });
        press(FIRE);
        Thread.sleep(300);
        assertEquals("a blank name is refused", 1, Engine.stage);
        assertNull(CarGame.playerName);
        press('2');
        press('2');
        press(RIGHT);
        press(FIRE);
        waitFor("the hub", new Check() { boolean ok() { return CarGame.currentScreen == 4 && Engine.stage == 0 && Engine.transition == 0; } });
        // the name keeps the field's ten places; no camera here: the default photo
        assertEquals("BA        ", new String(CarGame.playerName));
        assertEquals("BA        ", new String(record(6)));
        byte[] r5 = record(5);
        assertEquals(77, r5[0]);
        assertEquals(0, r5[5]);
        assertEquals(1, r5[6]);
        assertNull(record(2));
        assertEquals(40, CarGame.photoImage.getWidth());
        assertEquals(47, CarGame.photoImage.getHeight());
        // the hub counts both event lists of /story.cc; its money is the new profile's 5000 $
        assertArrayEquals(new byte[] {13, 13}, (byte[]) get(CarGame.class, "itemTotals"));
        assertEquals(5, CarGame.moneyBalance);
        Thread.sleep(300);
        assertNull(get(Engine.class, "errorCode"));
    }

    @Test
    public void b_freeRideTakesDayOrNightFromTheClockAndReturnsToTheHub() throws Exception {
        toList(0);
        press(SOFT_RIGHT);
        toPage(0);
        short money = CarGame.moneyBalance;
        press(FIRE);
        waitFor("the ride", new Check() { boolean ok() throws Exception { return Engine.screen == 9 && get(Engine.class, "racing").equals(true); } });
        int hour = (int) (Engine.time / 3600000L % 24L);
        assertEquals(hour >= 8 && hour <= 19 ? 1 : 2, GameState.timeOfDay);
        assertEquals(2, GameState.raceType);
        assertFalse(PlayerCar.quickRace);
        // a free ride's boost never runs out: from the first ride of the game on, the bike is boosted
        waitFor("the boost", new Check() { boolean ok() { return RiderPhysics.suspensionExtended; } });
        // pause, quit: back to the hub with nothing paid or won
        press(SOFT_RIGHT);
        press(FIRE);
        waitFor("the hub", new Check() { boolean ok() { return Engine.screen == 1 && CarGame.currentScreen == 4 && Engine.stage == 0; } });
        assertNull(CarGame.playerStats);
        assertEquals(money, CarGame.moneyBalance);
    }

    @Test
    public void c_aWonEventPaysItsPrizeUnlocksTracksAndMarksItDone() throws Exception {
        toList(0);
        brief(1);
        assertEquals((short) 10, get(CarGame.class, "bonusAmount"));
        assertEquals((short) 0, get(CarGame.class, "penaltyAmount"));
        race();
        assertTrue(CarGame.raceWon);
        assertArrayEquals(new int[] {3, 255, 255, 255, 255, 255}, CarGame.targetStats);
        assertEquals(15, CarGame.moneyBalance);
        byte[] r3 = record(3);
        assertEquals(15, GameUtils.bytesToShort(r3[3], r3[4]));
        assertEquals("events won", 1, r3[12]);
        assertEquals("bike maximum", 1, r3[10]);
        assertEquals("done bit", 2, record(4)[0]);
        // 2200: two tracks of rows 1 and 2 on top of the first of rows 1, 2, 3
        assertEquals(0x463, CarGame.unlockFlags);
        byte[] r9 = record(9);
        assertEquals(0x463, GameUtils.setArgb(r9[0], r9[1], r9[2], r9[3]));
        assertEquals(1, record(10)[0]);
        assertEquals("story chapter 1 pending", 1, record(8)[0]);
        assertEquals(1, record(7)[1]);
        assertEquals(1, record(7)[2]);
        assertTrue(RichText.hasLayout());
        assertNull(get(Engine.class, "errorCode"));
    }

    @Test
    public void d_storyChaptersShowTheirModeAndPicturesScrollByThemselvesAndLeadBackToTheList() throws Exception {
        toList(0);
        press(SOFT_RIGHT);
        CarGame.flagData[0] = 1;
        toPage(1);
        press(FIRE);
        waitFor("chapter 1", new Check() { boolean ok() { return CarGame.currentScreen == 12 && Engine.stage == 0; } });
        assertEquals(0, CarGame.screenMode);
        assertEquals(2, CarGame.pendingAction);
        assertEquals(176, CarGame.menuImages[0].getWidth());
        assertEquals(0, RichText.getScroll());
        Thread.sleep(3500);
        assertTrue("scrolls by itself after a delay", RichText.getScroll() > 0);
        press(FIRE);
        waitFor("chapter 2", new Check() { boolean ok() { return CarGame.currentScreen == 12 && CarGame.screenMode == 1 && Engine.stage == 0; } });
        assertEquals(2, CarGame.flagData[0]);
        assertEquals(2, CarGame.menuImages.length);
        assertEquals(3, RichText.getAnchors().length);
        assertEquals(0, RichText.getAnchors()[0][1]);
        press(FIRE);
        waitFor("the event list", new Check() { boolean ok() { return CarGame.currentScreen == 7; } });
        assertEquals(0, CarGame.flagData[0]);
        assertEquals(0, record(8)[0]);
        assertNull(CarGame.menuImages);
    }

    @Test
    public void e_aSelectHeldFromTheMainMenuIntoTheHubStartsNoRide() throws Exception {
        toList(0);
        press(SOFT_RIGHT);
        toPage(0);
        press(SOFT_RIGHT);
        waitFor("the main menu", new Check() { boolean ok() { return CarGame.currentScreen == 1 && Engine.transition == 0; } });
        // held over the frames in which the career loader hands over to the hub's free-ride page
        HSpeed.gameCanvas.keyPressed(FIRE);
        Thread.sleep(250);
        HSpeed.gameCanvas.keyReleased(FIRE);
        waitFor("the hub", new Check() { boolean ok() { return CarGame.currentScreen == 4 && Engine.stage == 0; } });
        Thread.sleep(300);
        assertEquals(1, Engine.screen);
        assertEquals(4, CarGame.currentScreen);
    }
}
