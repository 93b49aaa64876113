import static org.junit.Assert.*;

import org.junit.Test;

/** Options, last row: reset progress (dialog 50, then the canvas's job 11). */
public class OptionsResetTest extends GameHarness {
    @Test
    public void resetProgressClearsTheSavedProgressButKeepsTheSoundChoice() throws Exception {
        OptionsTest.toOptions();
        press(RIGHT);
        press(DOWN);
        press(RIGHT);
        assertEquals(2, CarGame.profileData[0]);
        assertEquals(2, CarGame.profileData[1]);
        // progress as a won event leaves it: a quick-race track unlocked, a name; an id that the
        // records server gave
        CarGame.unlockFlags |= 1 << 3;
        CarGame.savedSeed = 7;
        Engine.save(GameUtils.intToBytes(CarGame.unlockFlags), 9);
        Engine.save(GameUtils.stringToBytes("ANNA"), 6);

        while (CarGame.menuIndex != 8) {
            press(DOWN);
            assertTrue("the SMS row is hidden without an SMS service", CarGame.menuIndex != 7);
        }
        // with a service the SMS row shows; changing it tells what it does
        java.lang.reflect.Field sms = CarGame.class.getDeclaredField("smsEnabledC");
        sms.setAccessible(true);
        sms.set(null, Boolean.TRUE);
        press(UP);
        assertEquals(7, CarGame.menuIndex);
        press(LEFT);
        assertEquals(0, CarGame.profileData[7]);
        assertSame(Engine.texts[133], get(Engine.class, "dialogText"));
        press(FIRE);
        assertEquals(0, Engine.stage);
        sms.set(null, Boolean.FALSE);
        press(DOWN);
        press(FIRE);
        assertEquals("the confirm dialog", 1, Engine.stage);
        press(SOFT_RIGHT);
        assertEquals("no leaves everything", 3, CarGame.currentScreen);
        assertEquals(0, Engine.stage);
        assertEquals(2, CarGame.profileData[0]);

        press(FIRE);
        press(SOFT_LEFT);
        waitFor("the new session", new Check() { boolean ok() { return Engine.stage == 0 && CarGame.currentScreen == 1 && CarGame.initState == 3; } });
        assertEquals("options back to their defaults", 1, CarGame.profileData[0]);
        assertEquals("the sound choice survives", 2, CarGame.profileData[1]);
        assertNull(CarGame.playerName);
        assertNull(OptionsTest.record(6));
        assertEquals(0x421, CarGame.unlockFlags);
        assertEquals(0x421, GameUtils.setArgb(OptionsTest.record(9)[0], OptionsTest.record(9)[1], OptionsTest.record(9)[2], OptionsTest.record(9)[3]));

        // the licence check's entry, under an empty key, gives no free submission
        // and no web site to the new session: a record sent goes through the info dialog
        assertEquals(0, CarGame.flagData[2]);
        assertNull(Engine.siteLink);
        assertEquals("no profile id yet", 0, CarGame.savedSeed);
        while (!get(CarGame.class, "pageIndex").equals((byte) 1)) {
            press(LEFT);
        }
        press(FIRE);
        waitFor("the name entry", new Check() { boolean ok() { return Engine.stage == 1; } });
        press('2');
        press(FIRE);
        ProfileTest.toProfileMenu();
        ProfileTest.table(0);
        press(SOFT_LEFT);
        waitFor("the info dialog", new Check() { boolean ok() throws Exception { return Engine.stage == 1 && get(Engine.class, "dialogOwn").equals(4); } });
    }
}
