/*
 * Holds the device for the game in static state, so setMidlet must run before the rest, as most
 * calls read the midlet or the canvas. The canvas paints the MIDlet, then a soft-key bar from the
 * chosen text ids, and hands key presses on as type 3 for soft keys, else 0, unless resetInput's
 * 200 ms are running. Texts come per language from /t/ files into an id table that format fills;
 * settings are JAD properties; each record store keeps one record; resources and sounds are read
 * from /r/, with music kept and looped and samples closed when they end.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * The device for the game: the full-screen Canvas with the soft-key bar, the keys, the texts of
 * the languages, the settings of the JAD, the records, the resources and the sounds.
 */
public final class Engine {

    /**
     * Pairs of shown name and code; a language is its index here.
     */
    private static final String[][] LANGUAGES = {
            { "English", "en" }, { "Deutsch", "de" }
    };

    private static GameMidlet midlet;

    static View canvas;

    /** The player is there: false from a pause until the screen is shown or a key is pressed. */
    static boolean active;

    /**
     * Time before which key presses are dropped; set by resetInput.
     */
    private static long heldUntil;

    /**
     * While set, the canvas paints a red square in the top right corner.
     */
    private static boolean busy;

    /**
     * Text ids of the soft-key labels; 0 draws nothing.
     */
    private static int leftLabel;

    private static int rightLabel;

    private static int language;

    /**
     * Integer text id to text, for the loaded language only.
     */
    private static Hashtable texts = new Hashtable();

    static String[] loaded = new String[0];

    /**
     * Made on the first getCountdown; setMidlet clears it.
     */
    private static Countdown countdown;

    /**
     * The looping music player, kept so stopMusic can close it.
     */
    private static Player music;

    /**
     * Sound levels as set by the game; play scales them by 20 for VolumeControl, and 0 plays
     * nothing.
     */
    private static int volume;

    private static int musicVolume;

    /**
     * The full-screen Canvas: paints the MIDlet and the soft-key bar, hands the keys on; closes a
     * sample's player when it has played.
     */
    static final class View extends Canvas implements PlayerListener {

        View() {
            setFullScreenMode(true);
        }

        protected final void paint(Graphics g) {
            midlet.paint(g);
            // The clip is reset, so the bar is drawn on the full screen after the MIDlet's paint.
            g.setClip(0, 0, getWidth(), getHeight());
            if (DCChest.font != null) {
                // The bar is one font line plus two pixels, along the bottom edge.
                int bar = getBarHeight();
                g.setColor(0xC0C8D8);
                g.fillRect(0, getHeight() - bar, getWidth(), bar);
                DCChest.font.drawString(g, leftLabel == 0 ? null : getText(leftLabel), 2, getHeight() - bar + 1,
                        Graphics.LEFT | Graphics.TOP);
                DCChest.font.drawString(g, rightLabel == 0 ? null : getText(rightLabel), getWidth() - 2,
                        getHeight() - bar + 1, Graphics.RIGHT | Graphics.TOP);
            }
            if (busy) {
                g.setColor(0xFF0000);
                g.fillRect(getWidth() - 6, 0, 6, 6);
            }
        }

        protected final void showNotify() {
            active = true;
        }

        public final void keyPressed(int key) {
            active = true;
            // Example: key -6 is the left soft key, so it goes on as type 3; a digit key goes on
            // as type 0.
            if (System.currentTimeMillis() >= heldUntil) {
                midlet.onKey(key, getSoftKey(key) >= 0 ? 3 : 0);
            }
        }

        public final void playerUpdate(Player player, String event, Object data) {
            // Only samples get this listener, so each is closed once played; looping music never
            // ends here.
            if (PlayerListener.END_OF_MEDIA.equals(event)) {
                player.close();
            }
        }
    }

    static final void setMidlet(GameMidlet m) {
        midlet = m;
        canvas = new View();
        countdown = null;
        volume = 0;
        musicVolume = 0;
    }

    /**
     * Loads the texts of the language that setting 7 names, or of the first one.
     */
    static final void load() {
        String preset = getSetting(7);
        // An unknown setting leaves the current language, as setLanguageCode only switches on a
        // match.
        setLanguageCode(preset != null ? preset : LANGUAGES[0][1]);
    }

    static final void refresh(int mode) {
        if (mode > 0) {
            canvas.repaint();
        }
    }

    static final void flush() {
        canvas.serviceRepaints();
    }

    static final void setActive(boolean on) {
        active = on;
        if (on) {
            Display.getDisplay(midlet).setCurrent(canvas);
        }
    }

    static final void pause() {
        active = false;
    }

    static final void stop() {
        stopMusic();
    }

    static final void release() {
        active = false;
    }

    static final int getWidth() {
        return canvas.getWidth();
    }

    static final int getHeight() {
        return canvas.getHeight();
    }

    static final int getBarHeight() {
        return DCChest.font.getHeight() + 2;
    }

    /**
     * The texts of the soft-key bar, left and right: text ids, 0 for none.
     */
    static final void setSoftKeys(int left, int right) {
        leftLabel = left;
        rightLabel = right;
    }

    /**
     * Keys pressed in the next 200 ms are dropped.
     */
    static final void resetInput() {
        // Drops the key presses of the next 200 ms.
        heldUntil = System.currentTimeMillis() + 200;
    }

    static final int getGameAction(int key) {
        // Digit keys pass as they are; arrows and fire map to 2, 8, 4, 6 and 5, so callers test
        // one set of codes.
        if (key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9) {
            return key;
        }
        int action = 0;
        // A key without a game action throws here; action stays 0 and the key is returned
        // unchanged.
        try {
            action = canvas.getGameAction(key);
        } catch (IllegalArgumentException e) {
        }
        switch (action) {
            case Canvas.UP:
                return Canvas.KEY_NUM2;
            case Canvas.DOWN:
                return Canvas.KEY_NUM8;
            case Canvas.LEFT:
                return Canvas.KEY_NUM4;
            case Canvas.RIGHT:
                return Canvas.KEY_NUM6;
            case Canvas.FIRE:
                return Canvas.KEY_NUM5;
            default:
                return key;
        }
    }

    /**
     * 0 for the left soft key, 1 for the right one, -1 for the others.
     */
    static final int getSoftKey(int key) {
        // -6 and -7 are the soft-key codes tested here.
        return key == -6 ? 0 : key == -7 ? 1 : -1;
    }

    static final String getText(int id) {
        return (String) texts.get(new Integer(id));
    }

    /**
     * Puts args[i] in the place of {i}.
     */
    static final String format(String text, String[] args) {
        StringBuffer out = new StringBuffer();
        // A null text gives "".
        for (int i = 0; text != null && i < text.length(); i++) {
            char c = text.charAt(i);
            // Only one-digit places are filled: "Area {0}" with {"1"} gives "Area 1".
            if (c == '{' && i + 2 < text.length() && text.charAt(i + 2) == '}') {
                out.append(args[text.charAt(i + 1) - '0']);
                i += 2;
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    static final String[][] getLanguages() {
        return LANGUAGES;
    }

    static final int getLanguage() {
        return language;
    }

    /**
     * Loads the texts of a language, from /t/CODE.txt: a line for each text, "id=text".
     */
    static final void setLanguageCode(String code) {
        // An unknown code keeps the last language.
        for (int i = 0; i < LANGUAGES.length; i++) {
            if (LANGUAGES[i][1].equals(code)) {
                language = i;
            }
        }
        byte[] data = read("/t/" + LANGUAGES[language][1] + ".txt");
        try {
            String all = new String(data, "UTF-8");
            texts.clear();
            // Each line is "id=text"; a line with no '=' or starting with one is skipped.
            for (int start = 0, end; start < all.length(); start = end + 1) {
                end = all.indexOf('\n', start);
                if (end < 0) {
                    end = all.length();
                }
                int eq = all.indexOf('=', start);
                if (eq > start && eq < end) {
                    // '|' turns into a line break: "41=Time {0}|left" stores "Time {0}", a line
                    // break, then "left" under 41.
                    texts.put(Integer.valueOf(all.substring(start, eq)), all.substring(eq + 1, end).replace('|', '\n'));
                }
            }
        } catch (IOException e) {
        }
    }

    static final String getExtraText() {
        return getSetting(23);
    }

    /**
     * The JAD property "Setting-ID", or null.
     */
    static final String getSetting(int id) {
        // Example: getSetting(7) reads the property "Setting-7".
        return midlet.getAppProperty("Setting-" + id);
    }

    static final byte[] loadRecord(String name) {
        try {
            // With create false, a missing store throws, and every failure gives null.
            RecordStore store = RecordStore.openRecordStore(name, false);
            byte[] data = store.getRecord(1);
            store.closeRecordStore();
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    static final void saveRecord(String name, byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            // The first save adds record 1; later ones overwrite it. Failures are dropped.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * A resource by its id, type << 16 | index: the file /r/ID.
     */
    static final byte[] loadResource(int id) {
        return read("/r/" + id);
    }

    private static byte[] read(String path) {
        // A missing resource gives null.
        InputStream in = midlet.getClass().getResourceAsStream(path);
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // Bytes are copied one at a time; a read error keeps those read so far.
            for (int b = in.read(); b >= 0; b = in.read()) {
                out.write(b);
            }
            in.close();
        } catch (IOException e) {
        }
        return out.toByteArray();
    }

    /**
     * Copies count texts from text first on into target at offset; with no target, into loaded.
     */
    static final void loadData(int first, int count, String[] target, int offset) {
        if (target == null) {
            // With no target, a new array of count entries replaces loaded, filled from offset.
            target = loaded = new String[count];
        }
        // Copying stops at the first missing text, so later entries stay as they were.
        for (int i = 0; i < count && getText(first + i) != null; i++) {
            target[offset + i] = getText(first + i);
        }
    }

    static final void playMusic(int id) {
        // The old music always stops; at music volume 0 nothing new plays and music stays null.
        stopMusic();
        if (musicVolume > 0) {
            music = play(id, -1, musicVolume);
        }
    }

    static final void playSample(int id) {
        if (volume > 0) {
            play(id, 1, volume);
        }
    }

    private static Player play(int id, int loops, int level) {
        try {
            // Every sound is a WAV from /r/ID; any failure gives null and no sound.
            Player player = Manager.createPlayer(midlet.getClass().getResourceAsStream("/r/" + id), "audio/x-wav");
            player.realize();
            player.setLoopCount(loops);
            // Only single plays get the listener; music plays with -1, which loops without end.
            if (loops == 1) {
                player.addPlayerListener(canvas);
            }
            VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
            if (control != null) {
                control.setLevel(level * 20);
            }
            player.start();
            return player;
        } catch (Exception e) {
            return null;
        }
    }

    static final void stopMusic() {
        if (music != null) {
            try {
                music.close();
            } catch (Exception e) {
            }
            music = null;
        }
    }

    static final void setVolume(int level) {
        volume = level;
    }

    static final void setMusicVolume(int level) {
        musicVolume = level;
    }

    static final int getVolume() {
        return volume;
    }

    static final void setBusy(boolean on) {
        busy = on;
        // Paints at once, so the marker shows before a long task starts.
        canvas.repaint();
        canvas.serviceRepaints();
    }

    static final Countdown getCountdown() {
        if (countdown == null) {
            // Created on first use, so the trial settings and record are read then.
            countdown = new Countdown();
        }
        return countdown;
    }

    static final Countdown createPrompt() {
        return getCountdown();
    }
}
