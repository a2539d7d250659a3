/*
 * Plays levels of the first area through the real screens: one won with gold, one lost on moves,
 * and one paused, hidden and left midway, then finished.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PlayTest {

    /** From the main menu into level n of the first area. */
    private static DCChest enterLevel(DCChest game, int n) throws Exception {
        Phone.to(game, 13, Phone.FIRE);
        Phone.to(game, 16, Phone.FIRE);
        for (int i = 0; i < n; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.to(game, 34, Phone.FIRE);
        Phone.to(game, 44, Phone.FIRE);
        return game;
    }

    @Test
    public void firstLevelPlayedToItsEndGivesTheMedalAndOpensTheNext() throws Exception {
        DCChest game = enterLevel(Phone.toMainMenu(false), 0);
        Phone.press(Phone.FIRE);
        // If level 0's gold limit is 8, the things lie at cells 8(i + 1)/6 = 1, 2, 4, 5, 6, 8 of
        // the first row, so eight RIGHT presses catch all six within that limit.
        for (int i = 0; i < 8; i++) {
            Phone.press(Phone.RIGHT);
        }
        assertEquals(5, GameState.instance.mode);
        Phone.to(game, 16, Phone.FIRE);
        assertEquals(3, GameState.instance.medals[0]);
        assertEquals("6/6", Screen.counters[0]);
        assertEquals(1, GameState.instance.unlocked[0]);
    }

    @Test
    public void runningOutOfMovesGivesNoMedalAndTheNextLevelStaysLocked() throws Exception {
        DCChest game = Phone.toMainMenu(false);
        // Opens level 1 in memory so that it can be chosen in the list.
        GameState.instance.unlocked[0] = 1;
        enterLevel(game, 1);
        Phone.press(Phone.FIRE);
        // Cell 0 and cell 21 (row 1 runs back: 11 + 10) alternate; each step counts a move until
        // the limit ends the level without a medal.
        for (int i = 0; i < 15; i++) {
            Phone.press(i % 2 == 0 ? Phone.DOWN : Phone.UP);
        }
        assertEquals(6, GameState.instance.mode);
        Phone.to(game, 16, Phone.FIRE);
        assertEquals(0, GameState.instance.medals[1]);
        assertEquals(1, GameState.instance.unlocked[0]);
        Phone.to(game, 34, Phone.DOWN, Phone.FIRE);
        Phone.to(game, 28, Phone.FIRE);
    }

    @Test
    public void pauseHideAndQuitKeepTheLevelWhereItStood() throws Exception {
        DCChest game = enterLevel(Phone.toMainMenu(false), 0);
        Phone.to(game, 10, Phone.FIRE, Phone.RIGHT, Phone.SOFT_RIGHT);
        Phone.to(game, 44, Phone.FIRE);
        Phone.press(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT);
        MIDletBridge.getMIDletAccess(game).pauseApp();
        Phone.until(() -> game.screen() == 10);
        Phone.to(game, 16, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.to(game, 34, Phone.FIRE);
        Phone.to(game, 44, Phone.FIRE);
        // Gold comes only if the 1 + 3 moves made before pausing were kept: 1 + 3 + 4 = 8, as in
        // the first test.
        Phone.press(Phone.FIRE, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT);
        assertEquals(5, GameState.instance.mode);
        assertEquals(3, GameState.instance.medals[0]);
    }
}
