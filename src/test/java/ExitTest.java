/*
 * Both ways out of the main menu must end the MIDlet; Phone.until fails after about ten seconds if
 * the current MIDlet is still this game.
 */
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void exitItemLeadsThroughTheEndScreensAndEndsTheMidlet() throws Exception {
        DCChest game = Phone.toMainMenu(false);
        // Three DOWN presses and FIRE lead through screens 6, 47 and 49; the last FIRE must end
        // the game.
        Phone.to(game, 6, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.to(game, 47, Phone.FIRE);
        Phone.to(game, 49, Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.until(() -> MIDletBridge.getCurrentMIDlet() != game);
        assertNotSame(game, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void backOnTheMainMenuEndsTheMidlet() throws Exception {
        DCChest game = Phone.toMainMenu(false);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.until(() -> MIDletBridge.getCurrentMIDlet() != game);
        assertNotSame(game, MIDletBridge.getCurrentMIDlet());
    }
}
