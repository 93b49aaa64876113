/*
 * Opens the Info screen from the main menu, then checks the help text: the SMS part is cut, and
 * holding a key scrolls it. It also checks the About text and a link laid out by RichText.setText.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The Info screen (6) and its text viewer (10): help, keys, about. */
public class OptionsExtrasTest extends GameHarness {
    /**
     * Keeps the key down for ms instead of press's 100 ms, so scrolling runs while it is held.
     */
    static void hold(int code, int ms) throws Exception {
        HSpeed.gameCanvas.keyPressed(code);
        Thread.sleep(ms);
        HSpeed.gameCanvas.keyReleased(code);
        Thread.sleep(200);
    }

    /**
     * Element 2 of RichText's private layout array is read as the scroll position.
     */
    static int scrollPosition() throws Exception {
        return ((int[]) get(RichText.class, "layout"))[2];
    }

    @Test
    public void helpIsShownAndScrolledAndAboutCarriesTheVersion() throws Exception {
        toMainMenu();
        // quick race, career, options, more games, info
        for (int i = 0; i < 4; i++) {
            press(RIGHT);
        }
        waitFor("the info page", new Check() { boolean ok() { return Engine.transition == 0; } });
        press(FIRE);
        waitFor("the info screen", new Check() { boolean ok() { return CarGame.currentScreen == 6 && Engine.transition == 0; } });
        press(UP);
        // UP from the first row wraps to row 3, About, because the update row is hidden; DOWN then
        // returns to Help.
        assertEquals("unlicensed: the update row is hidden, up wraps to About", 3, CarGame.menuIndex);
        press(DOWN);

        press(FIRE);
        assertEquals(10, CarGame.currentScreen);
        // ISO-8859-1 maps each byte to one char, so control codes such as \004 and \006 can be
        // searched for.
        String help = new String((byte[]) get(RichText.class, "text"), "ISO-8859-1");
        assertTrue(help, help.startsWith("Race on the bike"));
        assertTrue("the SMS section is cut while SMS offers are blocked", help.indexOf("SMS") < 0 && help.indexOf('\006') < 0);
        assertEquals(0, scrollPosition());
        hold(DOWN, 1000);
        int down = scrollPosition();
        // One second held down scrolls past 1000; 300 ms held up brings it back below that.
        assertTrue("scrolled " + down, down > 1000);
        hold(UP, 300);
        assertTrue(scrollPosition() < down);

        press(SOFT_RIGHT);
        assertEquals(6, CarGame.currentScreen);
        press(UP);
        press(FIRE);
        String about = new String((byte[]) get(RichText.class, "text"), "ISO-8859-1");
        assertTrue(about, about.indexOf("Version 1.0\004\004\n") > 0);

        // a text that ends in a link (code 0 and the link's target) is laid out with the link
        RichText.setText("help", 175, 100, 175, 100, new byte[] {'S', 'e', 'e', ' ', 0, 2}, 0);
        assertEquals(2, RichText.getAnchors()[0][1]);
    }
}
