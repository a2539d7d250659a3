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
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.until(() -> game.screen() == 4);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.until(() -> game.screen() == 0);
        Phone.press(Phone.FIRE);
        Phone.until(() -> game.screen() == 4);
    }
}
