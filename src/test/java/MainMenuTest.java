/*
 * Checks that fire leads through splash and title to the main menu with its texts loaded, and that
 * RIGHT turns the wheel.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MainMenuTest extends GameHarness {
    @Test
    public void startsThroughSplashAndTitleToTheMainMenu() throws Exception {
        toMainMenu();
        assertEquals(1, Engine.screen);
        assertNotNull(Engine.texts[0]);
        assertNotNull(Engine.texts[136]);
        // the arrow keys turn the menu wheel
        final Object page = get(CarGame.class, "pageIndex");
        press(RIGHT);
        // The wait ends when the page has changed and the angle is off zero at the same moment.
        waitFor("the wheel to turn", new Check() { boolean ok() throws Exception { return !page.equals(get(CarGame.class, "pageIndex")) && !get(CarGame.class, "rotationAngle").equals(0.0F); } });
    }
}
