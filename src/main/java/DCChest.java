/*
 * Runs the game's screen flow from the table SCREENS. At the start it runs the phases of the
 * resource groups one frame at a time while a progress bar shows, then keeps the way back as a
 * stack of screen ids. Each frame, update asks GameScreen for a result, then either takes the
 * shown row's leave step (condition, command, target, fallback) or lets the shown menu widget pick
 * an item, which choose maps through the row to the same kind of step. go moves the stack, builds
 * menu screens lazily into built, sets the soft-key texts, saves the countdown and runs STEP rows
 * at once.
 */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's MIDlet: loads the resource groups, then leads through the screens of its table,
 * building each menu screen through GameScreen and driving the screen that is shown.
 */
public final class DCChest extends GameMidlet {

    /**
     * Made at event 2 and handed to GameScreen; Engine's canvas draws the soft-key bar only once
     * it is set, and Countdown paints with it.
     */
    static FontRenderer font;

    /**
     * When this is 3 and the canvas is active, update counts frames in resumeCounter; after more
     * than 10 it drops back to 0 and sets GameScreen.resumed.
     */
    static int resumeState;

    static int resumeCounter;

    /**
     * Screen kinds, kept at index 1 of a row: only MENU and OVER get a built Screen widget, and
     * OVER builds with flag 2 in addOption; the others are painted by GameScreen.paintState.
     */
    static final int MENU = 0;

    static final int OVER = 1;

    static final int DRAWN = 2;

    static final int GAME = 3;

    /**
     * A STEP screen runs its leave step as soon as go enters it, so it never stays on top.
     */
    static final int STEP = 4;

    /**
     * A PROMPT screen is painted over the screen below it.
     */
    static final int PROMPT = 5;

    /**
     * Item types, kept at offset 2 of each item: N makes a numbered item, C a two-way choice, T a
     * left-aligned item, and B or T otherwise goes through addItemWithSlot.
     */
    private static final int B = Screen.BUTTON;

    private static final int T = Screen.TEXT;

    private static final int C = Screen.CHOICE;

    private static final int N = Screen.SLIDER;

    /**
     * The screens: id, kind, language list type (addOption) or 0, title text, then the step that
     * leaves the screen (condition, command, target, target when the condition fails), then its
     * items: id, text, type, condition, command, target, target when the condition fails.
     * A target of -1 stays, -2 goes back, -3 goes back twice.
     */
    private static final int[][] SCREENS = {
            { 0, MENU, 0, 3, 0, 0, -1, -1,
                    0, 40, B, 0, 0, 43, -1, 2, 26, B, 72, 0, 45, 13, 1, 25, B, 0, 62, 40, -1,
                    8, 25, B, 0, 0, 40, -1, 11, 31, B, 0, 21, 35, -1, 3, 7, B, 0, 0, 4, -1,
                    5, 23, B, 0, 0, 37, -1, 12, 22, B, 0, 0, 6, -1 },
            { 2, MENU, 0, 6, 0, 0, 55, -1, 0, 4, B, 0, 16, 55, -1, 1, 5, B, 0, 17, 55, -1 },
            { 4, MENU, 0, 7, 0, 0, -1, -1,
                    1, 8, N, 0, 19, -1, -1, 5, 11, B, 0, 0, 7, -1, 6, 9, B, 0, 16, -1, -1,
                    7, 10, B, 0, 17, -1, -1, 8, 12, B, 0, 0, 26, -1, 9, 15, B, 0, 0, 12, -1 },
            { 5, MENU, 0, 33, 0, 0, -1, -1, 0, 40, B, 73, 0, 52, -1, 1, 22, B, 0, 0, 47, -1 },
            { 6, OVER, 0, 21, 0, 0, -1, -1, 0, 4, B, 73, 0, 46, 47, 1, 5, B, 0, 0, -2, -1 },
            { 7, MENU, 9, 49, 0, 0, -2, -1 },
            { 8, MENU, 8, 49, 0, 0, 2, -1 },
            { 10, MENU, 0, 17, 0, 0, -1, -1,
                    0, 19, B, 0, 0, -2, -1, 2, 8, N, 0, 24, -1, -1, 5, 20, B, 0, 7, -3, -1 },
            { 12, OVER, 0, 16, 0, 0, -1, -1, 0, 4, B, 0, 57, -2, -1, 1, 5, B, 0, 0, -2, -1 },
            { 26, OVER, 0, 12, 0, 0, -1, -1, 0, 12, C, 74, 63, -1, -1, 1, 1, B, 0, 0, -2, -1 },
            { 28, OVER, 0, 0, 0, 0, -1, -1, 0, 30, T, 0, 0, -1, -1, 1, 1, B, 0, 0, -2, -1 },
            { 29, MENU, 0, 60, 0, 0, -1, -1 },
            { 34, OVER, 0, 0, 0, 0, -1, -1, 0, 26, B, 58, 0, 58, 28 },
            { 35, MENU, 0, 31, 0, 0, -1, -1, 0, 24, B, 0, 38, 29, -1, 1, 32, B, 0, 39, 37, -1 },
            { 36, DRAWN, 0, 0, 0, 0, 0, -1 },
            { 37, DRAWN, 0, 0, 0, 0, -2, -1 },
            { 40, DRAWN, 0, 0, 0, 0, -2, -1 },
            { 41, DRAWN, 0, 0, 0, 0, 36, -1 },
            { 42, DRAWN, 0, 0, 0, 0, 44, -1 },
            { 43, PROMPT, 0, 0, 0, 0, -2, -1 },
            { 44, GAME, 0, 0, 0, 0, -2, -1 },
            { 45, DRAWN, 0, 0, 0, 0, 13, -1 },
            { 46, DRAWN, 0, 0, 0, 0, 47, -1 },
            { 47, MENU, 0, 47, 0, 0, -1, -1, 0, 1, B, 0, 0, 49, -1 },
            { 48, MENU, 0, 48, 0, 0, -1, -1, 0, 1, B, 0, 0, -2, -1 },
            { 49, DRAWN, 0, 0, 0, 50, -1, -1 },
            { 50, PROMPT, 0, 0, 0, 0, -2, -1 },
            { 51, PROMPT, 0, 0, 0, 0, -2, -1 },
            { 52, PROMPT, 0, 0, 0, 0, -2, -1 },
            { 55, STEP, 0, 0, 55, 0, 41, 36 },
            { 58, STEP, 0, 0, 72, 0, 42, 44 },
    };

    /** The rows of the table by screen id, as row() has found or made them. */
    private static final int[][] rows = new int[70][];

    /** The resource groups loaded at the start, and their phases. */
    private static final int[] GROUPS = {
            6, 1, 0, 6, 3, 2
    };

    private GameScreen game;

    /**
     * The screen ids of the way back, bottom first; it holds 16 entries.
     */
    private int[] stack = new int[16];

    /** The menu screens built so far, by id; built again when GameScreen asks or the language changes. */
    private Screen[] built = new Screen[70];

    /**
     * Number of ids on the stack; 0 while loading, when screen() is -1, paint shows the bar and
     * keys are dropped.
     */
    private int depth;

    /**
     * Even index into GROUPS, whose pairs are (group, phase count): {6,1}, {0,6}, {3,2}; -1 once
     * all are done.
     */
    private int loadIndex = -1;

    private int loadPhase;

    /**
     * Set on the frame that only shows the loading screen, so the next frame runs the phase
     * itself.
     */
    private boolean loadShown;

    /**
     * The event comes from GameMidlet; 2 must come first, since every other path uses game and
     * font.
     */
    public final void changeScreen(int event) {
        Countdown countdown = Engine.getCountdown();
        switch (event) {
            case 2:
                try {
                    font = new FontRenderer(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL),
                            0xFFFFFF, 0);
                } catch (IOException e) {
                }
                game = new GameScreen(this, font);
                loadIndex = 0;
                break;
            case 0:
                // Event 0 hides the game and keeps the trial record.
                game.onHide();
                countdown.save();
                break;
            case 5:
                // The trial is over: the stack is emptied, so go(5) makes screen 5 the only one on
                // the way back.
                countdown.expanded = true;
                countdown.save();
                depth = 0;
                go(5);
                break;
            case 3:
                countdown.save();
                break;
        }
    }

    /**
     * Switches the texts to a language; every menu but the one shown is built again in it.
     */
    final void applyLanguage(int language) {
        Engine.setLanguageCode(Engine.getLanguages()[language][1]);
        // The shown menu is kept, so the screen on display is not swapped mid-show; the others are
        // null and go builds them again in the new language.
        Screen shown = depth > 0 ? built[screen()] : null;
        built = new Screen[70];
        if (shown != null) {
            built[screen()] = shown;
        }
    }

    public final void update(int delta) {
        // While loading, a frame does nothing but the next phase.
        if (loadIndex >= 0) {
            load();
            return;
        }
        if (resumeState == 3 && Engine.active && ++resumeCounter > 10) {
            resumeState = 0;
            GameScreen.resumed = true;
        }
        int id = screen();
        // GameScreen's result: -2 takes the row's leave step, 30 checks condition 75 and goes back
        // or to 48, -3 goes back, 8 opens screen 10, 65 ends the MIDlet; otherwise the menu
        // widget, if any, gets the frame.
        int result = game.update(id, delta);
        int[] row = row(id);
        if (result == -2) {
            take(row[4], row[5], row[6], row[7]);
        } else if (result == 30) {
            take(75, 0, -2, 48);
        } else if (result == -3) {
            go(-2);
        } else if (result == 8) {
            go(10);
        } else if (result == 65) {
            finished = true;
        } else if (widget(depth - 1) != null) {
            int[] chosen = widget(depth - 1).update(delta);
            if (chosen != null) {
                choose(id, row, chosen);
            }
        }
    }

    /**
     * Runs one phase of the groups loaded at the start a frame; a phase that
     * GameScreen.isMenuTransition names gets a frame of the loading screen before it.
     */
    private void load() {
        int group = GROUPS[loadIndex];
        // Such a phase is reached twice: the first frame only sets loadShown and returns, so the
        // loading screen is painted before the phase's work runs.
        if (GameScreen.isMenuTransition(group, loadPhase) && !loadShown) {
            loadShown = true;
            return;
        }
        loadShown = false;
        game.initScreen(group, loadPhase++);
        // Example: at loadIndex 2 (group 0, 6 phases), after phase 5 loadPhase becomes 6, equal to
        // GROUPS[3], so it resets and loadIndex moves to 4.
        if (loadPhase == GROUPS[loadIndex + 1]) {
            loadPhase = 0;
            loadIndex += 2;
        }
        if (loadIndex == GROUPS.length) {
            loadIndex = -1;
            // After a finished trial the start goes straight to screen 5; otherwise to 8 when
            // command 54 is enabled, else to 2.
            if (Engine.getCountdown().state == 1) {
                changeScreen(5);
            } else {
                go(game.isCommandEnabled(54) ? 8 : 2);
            }
        }
    }

    /**
     * chosen holds the item id and a command, where -2 means back.
     */
    private void choose(int id, int[] row, int[] chosen) {
        if (chosen[1] == -2) {
            // Back on the bottom screen asks to leave the game; on deeper ones it only goes back
            // when GameScreen allows the key there.
            if (depth == 1) {
                game.requestExit();
            } else if (GameScreen.isAllowedKey(id)) {
                go(-2);
            }
            return;
        }
        // A language list (row[2] set) uses the chosen value as the command; screen 8 then goes to
        // 2, screen 7 goes back.
        if (row[2] != 0) {
            take(0, chosen[1], row[6], -1);
            return;
        }
        Screen widget = widget(depth - 1);
        for (int i = 8; i < row.length; i += 7) {
            if (row[i] == chosen[0]) {
                if (row[i + 2] == C) {
                    // A choice adds its current value to the item's command: screen 26 sends 63 or
                    // 64. Other items go to the target build stored in widget.values.
                    take(0, row[i + 4] + widget.sliderValues[chosen[0]], -1, -1);
                } else {
                    take(row[i + 3], row[i + 4], widget.values[chosen[0]], row[i + 6]);
                }
            }
        }
    }

    /**
     * A condition of 0 means none; a failing condition skips the command and goes to otherwise,
     * and a target of -1 stays put.
     */
    private void take(int condition, int command, int target, int otherwise) {
        if (condition != 0 && !game.isCommandEnabled(condition)) {
            go(otherwise);
            return;
        }
        if (command != 0) {
            game.handleCommand(command);
        }
        go(target);
    }

    /**
     * The screen's row of the table; the way into the levels (13), the areas (16 to 25) and the
     * steps into them (59 to 68) are made from their number.
     */
    private static int[] row(int id) {
        // Rows are looked up once and cached by id, so made rows are built once.
        if (rows[id] != null) {
            return rows[id];
        }
        for (int i = 0; i < SCREENS.length; i++) {
            if (SCREENS[i][0] == id) {
                return rows[id] = SCREENS[i];
            }
        }
        // The steps into the areas: 59 leads to 16, 68 to 25, with no condition or command.
        if (id >= 59) {
            return rows[id] = new int[] { id, STEP, 0, 0, 0, 0, id - 43, -1 };
        }
        // Any other id not in the table is 13 (ten items) or an area (six items); title 27 or 28,
        // and no leave step.
        int count = id == 13 ? 10 : 6;
        int[] area = new int[8 + count * 7];
        area[0] = id;
        area[3] = id == 13 ? 27 : 28;
        area[6] = -1;
        area[7] = -1;
        for (int i = 0; i < count; i++) {
            // Example: in 13, item 3 is {3, 28, B, 62, 0, 62, -1}, enabled by condition 62,
            // leading to step 62 and so to area 19; in an area, item i runs command 9 + i and goes
            // to 34.
            int[] item = id == 13 ? new int[] { i, 28, B, 59 + i, 0, 59 + i, -1 }
                    : new int[] { i, 29, B, 0, 9 + i, 34, -1 };
            System.arraycopy(item, 0, area, 8 + i * 7, 7);
        }
        return rows[id] = area;
    }

    /**
     * Goes to a screen, or back by -target - 1 screens; a screen that is not a menu is left in
     * the place of the next one, except for the game under its pause menu and its prompts.
     * The main menu is the first screen of the way back.
     */
    private void go(int target) {
        if (target == -1) {
            return;
        }
        // The screen being left is told so through onLoadData with 2, before the stack changes;
        // the screen entered gets 1 further down.
        int previous = screen();
        if (previous >= 0) {
            game.onLoadData(previous, 2);
        }
        if (previous == 36) {
            game.releaseScreen(6, 0);
        }
        if (target < -1) {
            // Back never drops below the bottom screen: at depth 3, -3 gives max(1, 1) = 1.
            depth = Math.max(1, depth + target + 1);
        } else {
            int kind = depth > 0 ? row(previous)[1] : MENU;
            // A screen that is not a menu is replaced by the next one, unless it is the game and
            // the next is screen 10 or a prompt, which stack over it.
            if (kind != MENU && !(kind == GAME && (target == 10 || row(target)[1] == PROMPT))) {
                depth--;
            }
            if (target == 0) {
                depth = 0;
            }
            // Target 0 clears the stack, so screen 0 becomes the only one on it.
            stack[depth++] = target;
        }
        int id = screen();
        int[] row = row(id);
        if (id == 47) {
            game.releaseScreen(0, 0);
            game.initScreen(7, 0);
        }
        int code = game.getSoftKeyCode(id);
        // The left soft key shows text 1 unless the code is 12; the right shows text 2 only for
        // code 0 where GameScreen allows the key.
        Engine.setSoftKeys(code == 12 ? 0 : 1, code != 0 || !GameScreen.isAllowedKey(id) ? 0 : 2);
        game.onLoadData(id, 1);
        if ((row[1] == MENU || row[1] == OVER)
                && (built[id] == null || game.getOptionCount(id) != 0 || Screen.needsRepaint)) {
            built[id] = build(row);
            Screen.needsRepaint = false;
        }
        Screen widget = widget(depth - 1);
        if (widget != null) {
            game.onItemEvent(id, widget, 2);
        }
        game.onEnterScreen(previous, id, widget);
        Engine.getCountdown().save();
        // The step runs at once; its target then replaces this STEP screen, since it is not a
        // menu. Example: 55 goes to 41 when condition 55 holds, else to 36.
        if (row[1] == STEP) {
            take(row[4], row[5], row[6], row[7]);
        } else if ((id == 10 || id == 44 && previous == 10) && row(previous)[1] != PROMPT
                && Engine.getCountdown().update(0) == 0) {
            go(id == 10 ? 50 : 51);
        }
    }

    /**
     * The screen shown, or -1 while loading.
     */
    final int screen() {
        return depth == 0 ? -1 : stack[depth - 1];
    }

    private Screen build(int[] row) {
        int id = row[0];
        int count = 0;
        for (int i = 8; i < row.length; i += 7) {
            // Item ids may skip numbers, so the count is the highest id plus one: screen 4, with
            // ids 1 and 5 to 9, gets 10.
            count = Math.max(count, row[i] + 1);
        }
        Screen screen = createScreen();
        game.addOption(row[2], screen, id, count, row[1] == OVER ? 2 : 0);
        // {0} in the title becomes id - 15, so area 16 shows 1.
        GameScreen.showDialogText(screen, Engine.format(Engine.getText(row[3]), new String[] {
                String.valueOf(id - 15)
        }), null, 1);
        for (int i = 8; i < row.length; i += 7) {
            int item = row[i];
            String label = game.getItemLabel(id, row[i + 1], item);
            if (label != null) {
                // {0} in an item label becomes the item's number from 1.
                label = Engine.format(label, new String[] {
                        String.valueOf(item + 1)
                });
            }
            if (row[i + 2] == N) {
                game.addNumberedItem(id, screen, item, label, null, 5, 0, row[i + 4]);
            } else if (row[i + 2] == C) {
                // The choice's two texts follow the item's text id; it starts on the first when
                // its condition is enabled, else on the second.
                game.addSelectableItem(id, screen, item, label, null, new String[] {
                        Engine.getText(row[i + 1] + 1), Engine.getText(row[i + 1] + 2)
                }, null, game.isCommandEnabled(row[i + 3]) ? 0 : 1);
            } else {
                Sprite icon = id == 13 && Screen.areaIcons != null ? Screen.areaIcons[item] : null;
                game.addItemWithSlot(id, screen, item, row[i + 2], label, icon, row[i + 4]);
            }
            GameScreen.setItemAnchor(item, screen, row[i + 2] == T ? Graphics.LEFT : Graphics.HCENTER);
            // The item's target is stored in the widget, where choose reads it back from
            // widget.values.
            game.setItemValue(screen, row[i + 5], item);
        }
        if (row[2] != 0) {
            // A language list starts on the current language.
            screen.select(Engine.getLanguage());
        }
        game.onItemEvent(id, screen, 1);
        game.layoutDialog(screen);
        if (id == 29) {
            screen.pageLabel = "";
        }
        return screen;
    }

    /**
     * The menu screen at place k of the way back, or null for a drawn one.
     */
    private Screen widget(int k) {
        int kind = row(stack[k])[1];
        return kind == MENU || kind == OVER ? built[stack[k]] : null;
    }

    public final void paint(Graphics g) {
        if (depth == 0) {
            Screen.paintBackground(g);
            int width = Engine.getWidth() - 40;
            Screen.drawFrame(g, 20, Engine.getHeight() >> 1, width, 10, 0x204080);
            // The bar grows by a third per finished group: with a frame 200 wide, loadIndex 2
            // fills 196 * 2 / 6 = 65 pixels.
            g.fillRect(22, (Engine.getHeight() >> 1) + 2, (width - 4) * Math.max(0, loadIndex) / GROUPS.length, 6);
            return;
        }
        // A prompt is drawn over the screen below it, which is painted first.
        if (row(screen())[1] == PROMPT && depth > 1) {
            paint(g, stack[depth - 2], widget(depth - 2));
        }
        paint(g, screen(), widget(depth - 1));
    }

    private void paint(Graphics g, int id, Screen widget) {
        if (widget != null) {
            game.paintOverlay(id, g, widget);
        } else {
            game.paintState(id, g);
        }
    }

    public final void onKey(int key, int type) {
        if (depth == 0) {
            return;
        }
        if (widget(depth - 1) != null) {
            // The shown menu widget gets the key first, then GameScreen.
            widget(depth - 1).handleKey(key, type);
        }
        game.handleKey(screen(), key, type);
    }
}
