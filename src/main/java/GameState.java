import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game's state and rules: the areas and levels that are open, what was caught in each
 * level and its medal, the difficulty, the extras, and the level that is played.
 *
 * The level play is a plain stand-in for the original levels: the player walks a field of
 * 11 x 10 cells with the arrows and catches the six things that lie on it. The moves it took are
 * measured against LevelTable.levels[level] (the limits for bronze, silver and gold); the level
 * ends when all six are caught or the moves run out (the bronze limit, the silver one when hard).
 */
public final class GameState {

    static final int STATUS_IDLE = -1;

    static final int STATUS_FINISHED = 2;

    static final int STATUS_ABORTED = 3;

    static final int COLUMNS = 11;

    static final int ROWS = 10;

    static GameState instance;

    static int difficulty;

    static int maxLevel;

    /** The medals: bronze, silver, gold. */
    static final int[] iconIds = {
            262252, 262253, 262254
    };

    int status = STATUS_IDLE;

    int mode;

    int levelIndex;

    int worldIndex;

    int[] unlocked = new int[10];

    int[] collected = new int[60];

    int[] medals = new int[60];

    int score;

    int cachedIndex = -1;

    int selectedOption = -1;

    boolean started;

    boolean resumePending;

    boolean tutorialEnabled;

    int width;

    int height;

    int margin;

    int headerHeight;

    int textHeight;

    String[] messageLines = new String[0];

    private boolean[] opened = new boolean[30];

    private int[] things = new int[6];

    private int player;

    private int moves;

    private int caught;

    private int limit;

    private boolean paused;

    private boolean pauseRequested;

    private boolean done;

    final void init() {
        instance = this;
        width = Engine.getWidth();
        height = Engine.getHeight();
        // Record layout, which must match save() field for field: 60 pairs of bytes (caught,
        // medal), 10 area bytes, an int score, a difficulty byte and the tutorial flag.
        byte[] data = Engine.loadRecord("progress");
        // With no record, the tutorial is on and a fresh progress record is written at once.
        if (data == null) {
            tutorialEnabled = true;
            resetProgress();
        } else {
            // A short record stops at the first missing field. Fields read before it keep their
            // values and the rest keep what they held.
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                for (int i = 0; i < 60; i++) {
                    collected[i] = in.readByte();
                    medals[i] = in.readByte();
                }
                for (int i = 0; i < 10; i++) {
                    // readByte is signed, so a locked area's -1 comes back as -1.
                    unlocked[i] = in.readByte();
                }
                score = in.readInt();
                difficulty = in.readByte();
                tutorialEnabled = in.readBoolean();
            } catch (IOException e) {
            }
        }
        // maxLevel is never stored; it is rebuilt from unlocked after every load.
        prepareLevels();
    }

    /**
     * The write order must stay the reverse mirror of init's read order, or old records load
     * shifted.
     */
    private void save() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            for (int i = 0; i < 60; i++) {
                out.writeByte(collected[i]);
                out.writeByte(medals[i]);
            }
            for (int i = 0; i < 10; i++) {
                out.writeByte(unlocked[i]);
            }
            out.writeInt(score);
            out.writeByte(difficulty);
            out.writeBoolean(tutorialEnabled);
            Engine.saveRecord("progress", bytes.toByteArray());
        } catch (IOException e) {
        }
    }

    /**
     * Leaves the level that is played: as quit when aborted, else for a new start with its tutorial.
     */
    final void newGame(boolean aborted) {
        mode = 0;
        status = aborted ? STATUS_ABORTED : STATUS_IDLE;
        if (!aborted) {
            tutorialEnabled = true;
        }
        save();
    }

    final void resetProgress() {
        for (int i = 0; i < 60; i++) {
            collected[i] = 0;
            medals[i] = 0;
        }
        for (int i = 0; i < 10; i++) {
            // Area 0 opens with its first level; -1 marks an area that is locked.
            unlocked[i] = i == 0 ? 0 : -1;
        }
        maxLevel = 0;
        save();
    }

    final void unlockAll() {
        for (int i = 0; i < 10; i++) {
            // 5 is the last of an area's six levels, so every level is open and maxLevel is 59.
            unlocked[i] = 5;
        }
        maxLevel = 59;
        save();
    }

    final void prepareMenu() {
        mode = 0;
        started = false;
    }

    /**
     * maxLevel: the last level that is open.
     */
    final void prepareLevels() {
        for (int i = 0; i < 10; i++) {
            if (unlocked[i] >= 0) {
                // The highest open area wins because the loop climbs. For example, unlocked[2] = 3
                // gives 2 * 6 + 3 = 15.
                maxLevel = i * 6 + unlocked[i];
            }
        }
    }

    final void selectLevel(int level) {
        // Six levels per area: area 1, level 2 gives 8.
        levelIndex = worldIndex * 6 + level;
    }

    /**
     * Lays the chosen level out, or goes on with it where it was left.
     */
    final void start() {
        // A level that is over (all caught or moves used up) is always laid out anew, even when a
        // resume is pending.
        boolean over = caught == 6 || moves >= limit;
        if (!resumePending || cachedIndex != levelIndex || over) {
            int[] limits = LevelTable.levels[levelIndex];
            for (int i = 0; i < 6; i++) {
                // The things sit along the back-and-forth path up to the gold limit. For example,
                // gold 30 gives cells 5, 10, 15, 20, 25, 30. Walking the path takes exactly
                // limits[2] moves. limits[2] must stay below 110 or the last things lie off the
                // field.
                things[i] = limits[2] * (i + 1) / 6;
            }
            // difficulty picks this level's move limit from the same row: 0 bronze, 1 silver.
            limit = limits[difficulty];
            cachedIndex = levelIndex;
            player = 0;
            moves = 0;
            caught = 0;
        }
        resumePending = false;
        done = false;
        status = STATUS_IDLE;
    }

    final void setPhase(int phase) {
        // While the tutorial is on, phase 1 is shown as its tutorial form, mode 11.
        mode = phase == 1 && tutorialEnabled ? 11 : phase;
    }

    /**
     * 1 when the player asks for the pause menu, 4 when the level's result was seen (after a
     * medal, levelIndex is the next level then), 2 when the level is left before its start; else 0.
     */
    final int update(int delta) {
        if (pauseRequested) {
            pauseRequested = false;
            paused = true;
            return 1;
        }
        paused = false;
        if (done) {
            done = false;
            if (mode == 5) {
                // Mode 5 means a medal was won, so play goes on with the next level.
                levelIndex++;
            }
            // Mode 0 is set only by the soft key before the start, so it means the level was left.
            return mode == 0 ? 2 : 4;
        }
        return 0;
    }

    final boolean isPaused() {
        return paused;
    }

    final void handleKey(int key, int type) {
        // Game actions count only for type 0 presses; soft keys are read from type 3 events.
        int action = type == 0 ? Engine.getGameAction(key) : 0;
        if (type == 3 && Engine.getSoftKey(key) == 1 && (mode == 1 || mode == 11)) {
            mode = 0;
            done = true;
        } else if (type == 3 && Engine.getSoftKey(key) == 1 && mode == 2) {
            pauseRequested = true;
        } else if (action == Canvas.KEY_NUM5 && (mode == 1 || mode == 11)) {
            if (mode == 11) {
                // Leaving the tutorial keeps it off for later levels; the flag is stored at the
                // next save.
                tutorialEnabled = false;
            }
            mode = 2;
        } else if ((action == Canvas.KEY_NUM5 || type == 3) && (mode == 5 || mode == 6)) {
            done = true;
        } else if (mode == 2) {
            int column = column(player);
            int row = player / COLUMNS;
            if (action == Canvas.KEY_NUM4 && column > 0) {
                column--;
            } else if (action == Canvas.KEY_NUM6 && column < COLUMNS - 1) {
                column++;
            } else if (action == Canvas.KEY_NUM2 && row > 0) {
                row--;
            } else if (action == Canvas.KEY_NUM8 && row < ROWS - 1) {
                row++;
            } else {
                return;
            }
            // Odd rows run right to left so the cell index follows the back-and-forth path. For
            // example, row 1, column 10 is cell 11.
            player = row * COLUMNS + ((row & 1) == 0 ? column : COLUMNS - 1 - column);
            // Only real steps count; a push against an edge returned above without a move.
            moves++;
            for (int i = 0; i < 6; i++) {
                if (things[i] == player) {
                    things[i] = -1;
                    caught++;
                }
            }
            if (caught == 6 || moves >= limit) {
                finish();
            }
        }
    }

    /** The column of a cell: the cells are counted along the rows, back and forth. */
    private static int column(int cell) {
        return (cell / COLUMNS & 1) == 0 ? cell % COLUMNS : COLUMNS - 1 - cell % COLUMNS;
    }

    private void finish() {
        int[] limits = LevelTable.levels[levelIndex];
        // Medals: 3 for moves ≤ limits[2], 2 for ≤ limits[1], 1 otherwise, and 0 unless all six
        // were caught. On hard the limit is limits[1], so a full catch always earns at least
        // silver.
        int medal = caught < 6 ? 0 : moves <= limits[2] ? 3 : moves <= limits[1] ? 2 : 1;
        // Caught and medal keep the best try, while the score grows with every try.
        collected[levelIndex] = Math.max(collected[levelIndex], caught);
        medals[levelIndex] = Math.max(medals[levelIndex], medal);
        score += caught * 10 + medal * 50;
        int next = levelIndex + 1;
        if (medal > 0 && next < 60) {
            // Opens the next level. For example, next 12 sets area 2 to slot 0, which also lifts
            // area 2 from -1.
            unlocked[next / 6] = Math.max(unlocked[next / 6], next % 6);
            maxLevel = Math.max(maxLevel, next);
        }
        mode = medal > 0 ? 5 : 6;
        // 1 when there is no medal, STATUS_FINISHED after a medal on the last of the 60 levels,
        // else 0.
        status = medal == 0 ? 1 : next == 60 ? STATUS_FINISHED : 0;
        save();
    }

    final void paint(Graphics g) {
        Screen.paintBackground(g);
        int line = DCChest.font.getHeight();
        // The cell size must fit both the width and the room between the header line and the bar.
        int cell = Math.min(width / COLUMNS, (height - Engine.getBarHeight() - line - 4) / ROWS);
        int left = (width - cell * COLUMNS) >> 1;
        int top = line + 4;
        g.setColor(0x306030);
        g.fillRect(left, top, cell * COLUMNS, cell * ROWS);
        for (int i = 0; i < 6; i++) {
            if (things[i] >= 0) {
                g.setColor(0xFFD000);
                g.fillArc(left + column(things[i]) * cell + 2, top + things[i] / COLUMNS * cell + 2, cell - 4,
                        cell - 4, 0, 360);
            }
        }
        g.setColor(0xFFFFFF);
        g.fillRect(left + column(player) * cell + 1, top + player / COLUMNS * cell + 1, cell - 2, cell - 2);
        DCChest.font.drawString(g, Engine.format(Engine.getText(70), new String[] {
                String.valueOf(levelIndex + 1), String.valueOf(caught), String.valueOf(moves), String.valueOf(limit)
        }), width >> 1, 2, Graphics.HCENTER | Graphics.TOP);
        String text = mode == 11 ? Engine.getText(71) : mode == 1 ? Engine.getText(72)
                : mode == 5 ? Engine.format(Engine.getText(73), new String[] {
                        Engine.getText(74 + medals[levelIndex])
                }) : mode == 6 ? Engine.getText(74) : null;
        if (text != null) {
            String[] lines = DCChest.font.split(text, width - 24);
            int boxHeight = lines.length * line + 8 + (mode == 5 ? 24 : 0);
            int y = (height - boxHeight) >> 1;
            g.setColor(0xE0E8FF);
            g.fillRect(8, y, width - 16, boxHeight);
            Screen.drawFrame(g, 8, y, width - 16, boxHeight, 0x204080);
            for (int i = 0; i < lines.length; i++) {
                DCChest.font.drawString(g, lines[i], width >> 1, y + 4 + i * line, Graphics.HCENTER | Graphics.TOP);
            }
            if (mode == 5 && Screen.worldIcons != null) {
                // worldIcons is indexed by medal 0..3.
                Screen.worldIcons[medals[levelIndex]].paint(g, width >> 1, y + boxHeight - 14);
            }
        }
    }

    /**
     * Lays out the message of screen 37: the text given, else the help (text 59) or the text of
     * the extras item chosen, under a header line when header is true.
     */
    final void prepare(boolean header, String text) {
        width = Engine.getWidth();
        height = Engine.getHeight() - Engine.getBarHeight();
        margin = 8;
        headerHeight = header ? DCChest.font.getHeight() : 0;
        // selectedOption -1 reads text 59, the help; item k reads text 60 + k.
        messageLines = DCChest.font.split(text != null ? text : Engine.getText(59 + selectedOption + 1),
                width - 2 * margin);
        textHeight = messageLines.length * DCChest.font.getHeight();
    }

    /**
     * Which of the 30 extras items are found: item k with a medal in level 2k or 2k + 1.
     */
    final void openExtras() {
        for (int k = 0; k < 30; k++) {
            // Item 29 covers levels 58 and 59, so medals must hold all 60 entries.
            opened[k] = medals[2 * k] > 0 || medals[2 * k + 1] > 0;
        }
    }

    final boolean isOpen(int item) {
        return opened[item];
    }

    final void selectItem(int item) {
        selectedOption = item;
    }
}
