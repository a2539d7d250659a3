/**
 * Milliseconds since the current screen was entered.
 */
public final class GameClock {

    /**
     * Screen.paintItem takes this modulo an item's blink cycle to pick shown or hidden.
     */
    static int ticks;
}
