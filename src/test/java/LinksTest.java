/*
 * Turns the link pages both ways, checks shownIndex after two FIRE presses, and checks that the
 * main menu comes back to the links item.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LinksTest {

    @Test
    public void linksTurnBothWaysShowTheInfoPageAndComeBackToTheLinksItem() throws Exception {
        DCChest game = Phone.toMainMenu(true);
        Phone.to(game, 40, Phone.DOWN, Phone.FIRE);
        Phone.press(Phone.RIGHT, Phone.RIGHT);
        assertEquals(0, LinkMenu.pageIndex);
        // Going left from page 0 gives 1, so the pages wrap.
        Phone.press(Phone.LEFT);
        assertEquals(1, LinkMenu.pageIndex);
        Phone.press(Phone.FIRE);
        assertEquals(-2, LinkMenu.shownIndex);
        Phone.press(Phone.FIRE);
        assertEquals(1, LinkMenu.shownIndex);
        Phone.to(game, 0, Phone.SOFT_RIGHT);
        Phone.to(game, 40, Phone.FIRE);
    }
}
