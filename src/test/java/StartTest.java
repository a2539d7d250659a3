/*
 * Checks that the first start reaches the main menu, screen 0, and that a submenu returns to it
 * with the cursor still on the item that opened it.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

    @Test
    public void firstStartLeadsFromTheLanguageListToTheMainMenu() throws Exception {
        DCChest game = Phone.toMainMenu(false);
        assertEquals(0, game.screen());
    }

    @Test
    public void aSubmenuOpensFromTheMainMenuAndReturnsToItsItem() throws Exception {
        DCChest game = Phone.toMainMenu(false);
        Phone.to(game, 4, Phone.DOWN, Phone.FIRE);
        Phone.to(game, 0, Phone.SOFT_RIGHT);
        Phone.to(game, 4, Phone.FIRE);
    }
}
