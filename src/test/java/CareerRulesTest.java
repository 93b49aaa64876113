/*
 * Each test drives the career event lists through CareerTest's helpers on one profile that lives
 * for the whole JVM, so money, wins and unlocks carry from one test to the next; the name order
 * keeps that sequence, and tests a and g put back the static fields they change. enters probes
 * whether selecting an event opens its briefing. prize and fee read the amounts held while a
 * briefing is open. Money counts in thousands: 5 is 5000 $.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The career's rules, on one new profile (5000 $) in name order: what an event requires, its fee
 * and prize won or lost, the repeat prize, the unlock maxima, and the prize topped up to the next
 * class's price. Helpers: CareerTest.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CareerRulesTest extends GameHarness {

    /** Select refused: the list stays; accepted: the briefing opens, then back to the list. */
    static boolean enters(int i) throws Exception {
        // A refusal shows as still being on screen 7 once the 200 ms have passed; the check rests
        // on an accepted select having left the list by then.
        CareerTest.select(i);
        press(FIRE);
        Thread.sleep(200);
        if (CarGame.currentScreen == 7) {
            return false;
        }
        // SOFT_RIGHT is pressed only once the briefing is fully open, so it closes it rather than
        // acting mid-transition.
        waitFor("the briefing", new Check() { boolean ok() throws Exception { return get(CarGame.class, "transitionProgress").equals(1.0F); } });
        press(SOFT_RIGHT);
        waitFor("the list", new Check() { boolean ok() { return CarGame.currentScreen == 7; } });
        return true;
    }

    static short prize() throws Exception {
        return ((Short) get(CarGame.class, "bonusAmount")).shortValue();
    }

    static short fee() throws Exception {
        return ((Short) get(CarGame.class, "penaltyAmount")).shortValue();
    }

    @Test
    public void a_anEventNeedsItsMoneyClassOrderAndLevel() throws Exception {
        // Tab 1, event 3 is refused at 5 and opens at 8. Event 4 needs class B. On tab 0, event 3
        // needs one win, recorded as carData[12] = 1.
        CareerTest.toList(1);
        assertFalse("8000 $ needed", enters(3));
        CarGame.moneyBalance = 8;
        assertTrue(enters(3));
        CarGame.moneyBalance = 5;
        assertFalse("class B needed", enters(4));
        CareerTest.toList(0);
        assertFalse("one event won first", enters(3));
        CarGame.carData[12] = 1;
        assertTrue(enters(3));
        // With three wins counted, the only refusal left for event 5 is the one the message names,
        // the bike level.
        CarGame.carData[12] = 3;
        assertFalse("bike level 1 needed", enters(5));
        CarGame.maxSpeedLevel = 1;
        assertTrue(enters(5));
        // Both fields go back to the new profile's 0, so test b starts unchanged.
        CarGame.maxSpeedLevel = 0;
        CarGame.carData[12] = 0;
    }

    @Test
    public void b_aLossCostsTheFeeAndAWinPaysThePrizeLessTheFee() throws Exception {
        CareerTest.toList(1);
        CareerTest.brief(0);
        assertEquals(5, prize());
        assertEquals(1, fee());
        // The race ends at once, so its top-speed target is missed and the race is lost: 5 - 1 fee
        // = 4, and byte 4 of record 3 holds the saved balance's low byte.
        CareerTest.race();
        assertFalse("no top speed", CarGame.raceWon);
        assertEquals(4, CarGame.moneyBalance);
        assertEquals(4, CareerTest.record(3)[4]);
        assertEquals(0, CarGame.ownedBits[1]);
        assertEquals(0, CarGame.carData[12]);
        assertEquals(0, CarGame.progressData[1]);
        assertEquals(1, CarGame.progressData[2]);
        // back to the list with the hint of a lost event that has one
        press(FIRE);
        waitFor("the hint", new Check() { boolean ok() throws Exception { return Engine.stage == 1 && get(Engine.class, "dialogText") == Engine.texts[81]; } });
        press(FIRE);

        CareerTest.toList(1);
        CareerTest.brief(1);
        CareerTest.race();
        assertTrue(CarGame.raceWon);
        // 4 - 1 fee + 5 prize = 8.
        assertEquals(4 - 1 + 5, CarGame.moneyBalance);
        // Tab 1's event 1 is event 14 overall (13 per list), so byte 14 / 8 = 1, bit 14 % 8 = 6,
        // giving 0x40.
        assertEquals("done: event 13 + 1", 0x40, CarGame.ownedBits[1]);
        assertEquals(1, CarGame.carData[12]);
        assertEquals(1, CarGame.progressData[1]);
    }

    @Test
    public void c_aRepeatedWinPaysAThirdOfThePrizeAndNoFee() throws Exception {
        CareerTest.toList(1);
        short money = CarGame.moneyBalance;
        CareerTest.brief(1);
        // The repeat pays a third of 5 (about 1.67), shown as 2, and charges no fee.
        assertEquals("5 / 3 rounded", 2, prize());
        assertEquals(0, fee());
        CareerTest.race();
        assertTrue(CarGame.raceWon);
        assertEquals(money + 2, CarGame.moneyBalance);
        assertEquals("won once only", 1, CarGame.carData[12]);
    }

    @Test
    public void d_unlockMaximaOnlyRise() throws Exception {
        CareerTest.toList(0);
        // The maximum is 2 after b's win on tab 1; this tab-0 win, worth 1, leaves it at 2.
        assertEquals("Clean ride's bike maximum", 2, CarGame.carData[10]);
        CareerTest.brief(1);
        CareerTest.race();
        assertTrue(CarGame.raceWon);
        assertEquals("First race's 1 does not lower it", 2, CarGame.carData[10]);
        assertEquals(2, CareerTest.record(3)[10]);
        assertEquals(0x463, CarGame.unlockFlags);
        assertEquals(2, CarGame.carData[12]);
    }

    @Test
    public void e_aPrizeIsToppedUpSoThatAWinReachesItsClassPrice() throws Exception {
        CareerTest.toList(0);
        // Six wins let event 8 open; money is set to 10 to make the top-up visible.
        CarGame.carData[12] = 6;
        CarGame.moneyBalance = 10;
        CareerTest.brief(8);
        // 60 (class A) - 10 + 5 fee + 3, up to a multiple of 5
        assertEquals(60, prize());
        // Closes the briefing so toList starts from the list.
        press(SOFT_RIGHT);
        CareerTest.toList(0);
        CarGame.moneyBalance = 40;
        CareerTest.brief(8);
        // With 40, the 30 shown already lifts the balance past 60 even after the 5 fee: 40 - 5 +
        // 30 = 65.
        assertEquals("enough money already", 30, prize());
    }

    @Test
    public void f_aWonBikeIsRiddenAndOpensTheEventsOfItsClass() throws Exception {
        // The briefing left open by e is closed here first, because the tests share one running
        // game.
        press(SOFT_RIGHT); // the briefing that e_ left open
        CareerTest.toList(0);
        CarGame.carData[12] = 6;
        // City lights gives bike 2 (class B); its race's targets are taken as met
        ((byte[][][]) get(CarGame.class, "carCatalog"))[0][8 * 5 + 2][21] = (byte) 255;
        CareerTest.brief(8);
        CareerTest.race();
        assertTrue(CarGame.raceWon);
        // Byte 0 of record 3 holds the ridden bike: the won bike 2.
        assertEquals(2, CareerTest.record(3)[0]);
        CareerTest.toList(1);
        assertEquals("the won bike is the one loaded", 2, PlayerCar.bikeIndex);
        // Event 4 of tab 1, refused in a for want of class B, opens with bike 2.
        assertTrue("class B sprint", enters(4));
    }

    @Test
    public void g_noHintWithTheHintsRowOff() throws Exception {
        CareerTest.toList(1);
        // profileData[5] = 1 turns the hints row off; it is reset to 0 at the end.
        CarGame.profileData[5] = 1;
        CareerTest.brief(0);
        CareerTest.race();
        assertFalse(CarGame.raceWon);
        press(FIRE);
        waitFor("the list", new Check() { boolean ok() { return CarGame.currentScreen == 7 && Engine.transition == 0; } });
        // The extra wait gives a late hint dialog time to appear before stage 0 is checked.
        Thread.sleep(300);
        assertEquals(0, Engine.stage);
        CarGame.profileData[5] = 0;
    }
}
