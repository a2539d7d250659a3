import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

    @Test
    public void firstStartLeadsFromTheLanguageListToTheMainMenu() throws Exception {
        DCChest game = Phone.toMainMenu(false);
        assertEquals(0, game.screen());
    }
}
