import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The parts of the game that the JAD's settings turn on. */
public class SettingsTest {

    @Test
    public void keyCodeOpensEveryLevelAndResetClosesThemAgain() throws Exception {
        DCChest game = Phone.toMainMenu(true);
        Phone.press('8', '6', '8', '3', '6', '2');
        assertEquals(5, GameState.instance.unlocked[9]);
        Phone.press(Phone.UP, Phone.UP, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.until(() -> game.screen() == 4);
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.until(() -> game.screen() == 12);
        Phone.press(Phone.FIRE);
        Phone.until(() -> game.screen() == 4);
        assertEquals(-1, GameState.instance.unlocked[9]);
        assertEquals(0, GameState.instance.unlocked[0]);
    }

    @Test
    public void galleryTurnsItsPagesBothWays() throws Exception {
        DCChest game = Phone.toMainMenu(true);
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.until(() -> game.screen() == 35);
        Phone.press(Phone.FIRE);
        Phone.until(() -> game.screen() == 29);
        Phone.press(Phone.RIGHT);
        assertEquals(1, Screen.page);
        Phone.press(Phone.LEFT, Phone.LEFT);
        assertEquals(29, Screen.page);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.until(() -> game.screen() == 35);
    }

    @Test
    public void theEndOfTheTrialClosesPlay() throws Exception {
        DCChest game = Phone.toMainMenu(true);
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.until(() -> game.screen() == 45);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.until(() -> game.screen() == 13);
        Phone.press(Phone.FIRE);
        Phone.until(() -> game.screen() == 16);
        Phone.press(Phone.FIRE);
        Phone.until(() -> game.screen() == 34);
        Phone.press(Phone.FIRE);
        Phone.until(() -> game.screen() == 42);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.until(() -> game.screen() == 44);
        Phone.press(Phone.FIRE);
        Countdown trial = Engine.getCountdown();
        trial.duration = trial.elapsed + 500;
        Phone.until(() -> game.screen() == 5);
        assertEquals(1, trial.state);
        Phone.press(Phone.FIRE);
        Phone.until(() -> game.screen() == 52);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.until(() -> game.screen() == 5);
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.until(() -> game.screen() == 47);
    }
}
