import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LinksTest {

    @Test
    public void linksTurnBothWaysShowTheInfoPageAndComeBackToTheLinksItem() throws Exception {
        DCChest game = Phone.toMainMenu(true);
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.until(() -> game.screen() == 40);
        Phone.press(Phone.RIGHT, Phone.RIGHT);
        assertEquals(0, LinkMenu.pageIndex);
        Phone.press(Phone.LEFT);
        assertEquals(1, LinkMenu.pageIndex);
        Phone.press(Phone.FIRE);
        assertEquals(-2, LinkMenu.shownIndex);
        Phone.press(Phone.FIRE);
        assertEquals(1, LinkMenu.shownIndex);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.until(() -> game.screen() == 0);
        Phone.press(Phone.FIRE);
        Phone.until(() -> game.screen() == 40);
    }
}
