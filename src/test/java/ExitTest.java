import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void exitItemLeadsThroughTheEndScreensAndEndsTheMidlet() throws Exception {
        DCChest game = Phone.toMainMenu(false);
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.until(() -> game.screen() == 6);
        Phone.press(Phone.FIRE);
        Phone.until(() -> game.screen() == 47);
        Phone.press(Phone.FIRE);
        Phone.until(() -> game.screen() == 49);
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
