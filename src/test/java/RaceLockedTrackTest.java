import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * A locked track in the quick-race picker offers the SMS unlock (dialog 6, Engine job 18). The
 * offer needs the operator entry whose key names are empty, so the game shows none; the test begins
 * behind it with the offer's dialog (GameHarness.offer).
 */
public class RaceLockedTrackTest extends GameHarness {
    static void offerAndAccept() throws Exception {
        offer(6, "5555");
        press(SOFT_LEFT);
        waitFor("the answer", new Check() { boolean ok() throws Exception { return (Boolean) get(Engine.class, "dialogOpen") && ((Integer) get(Engine.class, "dialogOwn")) == -2; } });
    }

    @Test
    public void theUnpaidOfferLeavesTheTrackLockedADeliveredOneUnlocksIt() throws Exception {
        toMainMenu();
        press(FIRE);
        waitFor("the picker", new Check() { boolean ok() { return CarGame.currentScreen == 2 && Engine.transition == 0; } });
        press(RIGHT);
        final int bit = 1 << CarGame.currentSlot * 5 + CarGame.menuCursor;
        assertEquals("track 2 of location 3 is locked on a new profile", 0, CarGame.unlockFlags & bit);
        press(FIRE);
        assertEquals("no offer without the operator entry", 0, Engine.stage);

        offerAndAccept();
        assertEquals(0, CarGame.unlockFlags & bit);
        assertArrayEquals(Engine.texts[36], (byte[]) get(Engine.class, "dialogText"));
        press(FIRE);
        assertEquals(1, Engine.screen);

        org.microemu.cldc.sms.Connection.delivered = true;
        offerAndAccept();
        assertEquals("sms://5555", org.microemu.cldc.sms.Connection.lastAddress);
        assertEquals(bit, CarGame.unlockFlags & bit);
        RecordStore rs = RecordStore.openRecordStore("hsrms", false);
        byte[] r9 = rs.getRecord(9);
        rs.closeRecordStore();
        assertEquals(bit, GameUtils.setArgb(r9[0], r9[1], r9[2], r9[3]) & bit);
        press(FIRE);
        // the unlocked track now starts a race
        press(FIRE);
        waitFor("the race", new Check() { boolean ok() { return Engine.screen == 9 && GameState.trackIndex == 2; } });
    }
}
