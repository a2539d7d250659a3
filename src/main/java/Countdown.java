import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The trial timer and the buy prompt. Setting 1 is the trial's length in seconds, setting 2 the
 * prompt's label, setting 3 its buy address. Without a label there is neither prompt nor trial. The time played is kept in the record
 * "trial"; buying only opens the address: the game itself never becomes bought.
 */
public final class Countdown {

    boolean running;

    int duration;

    int elapsed;

    int state;

    /** The trial is over: the menus name the full game. */
    boolean expanded;

    private final String label;

    private final String url;

    private boolean open;

    private int result = 4;

    Countdown() {
        label = Engine.getSetting(2);
        url = Engine.getSetting(3);
        String seconds = Engine.getSetting(1);
        // The length is kept in milliseconds; "300" gives 300000. Without a label or setting 1,
        // the length is 0 and there is no trial. A setting that is not a number makes parseInt
        // throw.
        duration = seconds == null || label == null ? 0 : Integer.parseInt(seconds.trim()) * 1000;
        byte[] saved = Engine.loadRecord("trial");
        if (saved != null) {
            // The first four bytes are a big-endian int, matching save(). The record must hold at
            // least five bytes.
            elapsed = (saved[0] & 0xFF) << 24 | (saved[1] & 0xFF) << 16 | (saved[2] & 0xFF) << 8 | saved[3] & 0xFF;
            state = saved[4];
        }
        // State 1 means the trial ended in an earlier run, so the menus name the full game from
        // the start.
        expanded = state == 1;
    }

    final String getLabel() {
        return label;
    }

    /**
     * Opens the prompt, when there is one, at one of its triggers.
     */
    final boolean show(int trigger) {
        // The prompt opens only when setting 2 gave a label, at any trigger.
        open = label != null;
        return open;
    }

    /**
     * The prompt has been shown at the start: the trial runs from now.
     */
    final void confirm() {
        // The timer runs only with a length and only while the trial has not ended (state 0).
        running = duration > 0 && state == 0;
    }

    /**
     * 0 while the prompt is open; then 1 when the buy address was opened, 4 when it was declined.
     */
    final int update(int delta) {
        // After the prompt closes, the last outcome is returned on every call. Before any prompt
        // the outcome is 4, declined.
        return open ? 0 : result;
    }

    final void handleKey(int key, int type) {
        if (!open) {
            return;
        }
        int soft = Engine.getSoftKey(key);
        // && binds before ||: either fire or key 5 as a plain press, or the left soft key.
        if (type == 0 && Engine.getGameAction(key) == Canvas.KEY_NUM5 || type == 3 && soft == 0) {
            open = false;
            // If the address cannot be opened, the outcome counts as declined.
            result = GameMidlet.openUrl(url) ? 1 : 4;
        } else if (type == 3 && soft == 1) {
            open = false;
            result = 4;
        }
    }

    final void paint(Graphics g) {
        if (!open) {
            return;
        }
        int w = Engine.getWidth() - 16;
        int h = DCChest.font.getHeight() * 4 + 8;
        int y = (Engine.getHeight() - h) >> 1;
        g.setColor(0xFFFFE0);
        g.fillRect(8, y, w, h);
        Screen.drawFrame(g, 8, y, w, h, 0x806000);
        int line = DCChest.font.getHeight();
        DCChest.font.drawString(g, label, Engine.getWidth() >> 1, y + 4, Graphics.HCENTER | Graphics.TOP);
        if (running || state == 1) {
            // The seconds left never go below 0, and integer division drops the rest: 300000 -
            // 299500 shows 0.
            DCChest.font.drawString(g, Engine.format(Engine.getText(41), new String[] {
                    String.valueOf(Math.max(0, duration - elapsed) / 1000)
            }), Engine.getWidth() >> 1, y + 4 + line, Graphics.HCENTER | Graphics.TOP);
        }
        DCChest.font.drawString(g, Engine.getText(42), Engine.getWidth() >> 1, y + 4 + 2 * line,
                Graphics.HCENTER | Graphics.TOP);
        DCChest.font.drawString(g, Engine.getText(43), Engine.getWidth() >> 1, y + 4 + 3 * line,
                Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Keeps the time played and the state in the record "trial".
     */
    final void save() {
        // Big-endian, in the order the constructor reads it back.
        Engine.saveRecord("trial", new byte[] {
                (byte) (elapsed >> 24), (byte) (elapsed >> 16), (byte) (elapsed >> 8), (byte) elapsed, (byte) state
        });
    }
}
