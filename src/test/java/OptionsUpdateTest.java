import static org.junit.Assert.*;

import org.junit.Test;

/** Info's update row (dialog 2): the update URL goes to platformRequest, then the game quits. */
public class OptionsUpdateTest extends GameHarness {
    @Test
    public void yesOnTheUpdateDialogHandsTheUrlOverAndQuits() throws Exception {
        toMainMenu();
        // the row shows only when licensed: the test begins behind that check, with the row's dialog
        Engine.showDialog(2, Engine.texts[99], Engine.texts[27], Engine.texts[28]);
        press(SOFT_LEFT);
        String sent = new String(java.util.Base64.getDecoder().decode((String) get(CarGame.class, "gameName")));
        String head = new String(Engine.texts[96]) + "&lng=" + new String(Engine.texts[97]) + new String(Engine.texts[98]) + "&port=";
        assertTrue(sent, sent.startsWith(head));
        assertNull("the MIDlet is destroyed", org.microemu.MIDletBridge.getMIDletContext(HSpeed.instance));
        HSpeed.gameThread.join(5000);
        assertFalse("the game's own thread ends too", HSpeed.gameThread.isAlive());
    }
}
