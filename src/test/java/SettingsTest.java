/*
 * With the JAD's settings, checks a key code that opens every level and the reset that undoes it,
 * gallery paging both ways, and the trial's end closing play.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The parts of the game that the JAD's settings turn on. */
public class SettingsTest {

    @Test
    public void keyCodeOpensEveryLevelAndResetClosesThemAgain() throws Exception {
        DCChest game = Phone.toMainMenu(true);
        // Key codes of the digit characters; unlocked[9] == 5 is the value unlockAll writes.
        Phone.press('8', '6', '8', '3', '6', '2');
        assertEquals(5, GameState.instance.unlocked[9]);
        Phone.to(game, 4, Phone.UP, Phone.UP, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.to(game, 12, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.to(game, 4, Phone.FIRE);
        // These are resetProgress's values: only area 0 is open, at its first level.
        assertEquals(-1, GameState.instance.unlocked[9]);
        assertEquals(0, GameState.instance.unlocked[0]);
    }

    @Test
    public void galleryTurnsItsPagesBothWays() throws Exception {
        DCChest game = Phone.toMainMenu(true);
        Phone.to(game, 35, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.to(game, 29, Phone.FIRE);
        Phone.press(Phone.RIGHT);
        assertEquals(1, Screen.page);
        // Two LEFT presses from page 1 reach 29, so stepping back past the first page wraps to the
        // last.
        Phone.press(Phone.LEFT, Phone.LEFT);
        assertEquals(29, Screen.page);
        Phone.to(game, 35, Phone.SOFT_RIGHT);
    }

    @Test
    public void theEndOfTheTrialClosesPlay() throws Exception {
        DCChest game = Phone.toMainMenu(true);
        Phone.to(game, 45, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.to(game, 13, Phone.SOFT_RIGHT);
        Phone.to(game, 16, Phone.FIRE);
        Phone.to(game, 34, Phone.FIRE);
        Phone.to(game, 42, Phone.FIRE);
        Phone.to(game, 44, Phone.SOFT_RIGHT);
        Phone.press(Phone.FIRE);
        Countdown trial = Engine.getCountdown();
        // Makes the countdown run out about half a second from now instead of after the full
        // trial.
        trial.duration = trial.elapsed + 500;
        Phone.until(() -> game.screen() == 5);
        assertEquals(1, trial.state);
        Phone.to(game, 52, Phone.FIRE);
        Phone.to(game, 5, Phone.SOFT_RIGHT);
        Phone.to(game, 47, Phone.DOWN, Phone.FIRE);
    }
}
