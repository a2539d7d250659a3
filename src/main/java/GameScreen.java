/*
 * Game-specific callback layer for a menu and screen engine: nearly every public method takes a
 * numeric screen or event id and switches on it to update, paint, handle keys, enable commands,
 * build menu items or load and free resources. onEnterScreen records the current and previous
 * screen and item, and later calls such as paintOverlay, isCommandEnabled and handleCommand read
 * those fields. Language, volume and a links-visited flag are kept in a "settings" record that the
 * constructor reads and saveSettings writes in the same field order. Music is chosen per screen by
 * updateMusic, which restarts playback only when the chosen track differs from currentMusic.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Several fields are static and so are shared by every instance and by other classes that read
 * them, such as resumed, currentMusic and maxKeyCount.
 */
public final class GameScreen {
    /**
     * Receives applyLanguage whenever a language is loaded from settings or chosen in a menu.
     */
    private DCChest chest;

    private GameState state;

    /**
     * Loaded in initScreen for screen 6, then played and painted while the screen id is 36;
     * released with screen 6.
     */
    private Sprite splash;

    /**
     * Countdown for screen 36, reduced by delta each update; set to 3600 on entry, and a back key
     * sets it to 0 so the splash ends once it drops below zero.
     */
    private int timer;

    /**
     * For screen 37 this counts down only in scroll mode 2; it starts at 1500, and going below
     * zero makes update return -2.
     */
    private int scrollOffset;

    /**
     * Item of the screen last entered; it becomes the outgoing item during the next onEnterScreen.
     */
    private Screen currentItem;

    /**
     * Outgoing item kept so paintOverlay can draw it behind screens 12, 6, 26, 34 and 28.
     */
    private Screen previousItem;

    /**
     * Id of the screen last entered; onEnterScreen assigns it near its end, so earlier checks
     * there still see the outgoing screen.
     */
    private int screenId;

    /**
     * Selection of the outgoing item at the time of the last screen change; command 58 compares it
     * with the unlocked count of the current world.
     */
    private int selectedIndex;

    /**
     * When set, the next update recomputes music for the given screen and then clears
     * currentMusic, so the following updateMusic call restarts playback.
     */
    public static boolean resumed;

    /**
     * Set together with pauseOnReturn by onHide when the app is hidden during active play on
     * screen 44; update case 44 consumes both.
     */
    private static boolean hiddenInGame;

    private static boolean pauseOnReturn;

    /**
     * Music stays off until the first back key or type-3 key event sets this flag.
     */
    private boolean hasInteracted;

    /**
     * Resource id last passed to playMusic, or -1 for none; setting it to -1 forces the next
     * updateMusic to start its track again.
     */
    public static int currentMusic = -1;

    /**
     * Set when a link page closes after opening a URL; the next onEnterScreen then skips its
     * updateMusic call and clears the flag.
     */
    private boolean suppressInput;

    /**
     * -1 means no language has been saved, which is the only case where command 54 is enabled.
     */
    private int savedLanguage = -1;

    private boolean musicOn;

    /**
     * Key sequence checked on screen 0; its length also sizes keyHistory.
     */
    private static final int[] expectedKeyCodes;

    /**
     * Ring buffer of the low four bits of recent key codes, indexed by keyHistoryIndex modulo the
     * sequence length.
     */
    private int[] keyHistory = new int[expectedKeyCodes.length];

    private int keyHistoryIndex;

    /**
     * Panel built in initScreen phase 1 for screen 0; it is updated and painted only while
     * hintTimer is above zero.
     */
    private Screen hintPanel;

    private int hintTimer;

    private boolean hasLinksMenu;

    /**
     * Static gate set in the constructor; prompts, exit requests and several commands are only
     * acted on while it is true.
     */
    private static boolean inputEnabled;

    private boolean hasCustomLabel;

    /**
     * Engine-made prompt shared by screens 3, 10, 41 to 46, 50 to 52 and 55, and by commands 72
     * and 73.
     */
    private Countdown prompt;

    /**
     * Language list item captured by onItemEvent for screen 1, command 8; read by keys on screen 8
     * and by command 51, which clears it.
     */
    private Screen pendingItem;

    private boolean exitRequested;

    /**
     * Result of prompt.show(2) when screen 55 is entered; commands 55 and 71 are enabled only when
     * it is true.
     */
    private static boolean promptAnswered;

    private FontRenderer labelFont;

    /**
     * Evaluated once at class load; when setting 10 exists, saveSettings wraps its write in
     * Engine.setBusy calls.
     */
    private static final boolean debugEnabled = Engine.getSetting(10) != null;

    private int previousScreenId;

    private boolean inGame;

    /**
     * Persisted in settings; on screen 0 it decides whether item 1 (not yet visited) or item 8
     * (visited) is shown.
     */
    private static boolean linksVisited;

    private boolean promptShown;

    private boolean hasExtras;

    /**
     * Becomes true after phase 5 of loading screen 0; it stops further reloads and switches soft
     * key 0 from code 12 to 0.
     */
    private boolean menuLoaded;

    /**
     * Set to 6 while update runs for screen 8 and to 0 for any other screen.
     */
    public static int maxKeyCount;

    static {
        expectedKeyCodes = new int[] {
                8, 6, 8, 3, 6, 2
        };
    }

    /**
     * Value that update returns for screens 47 to 49; initScreen for screen 7 sets it to -1 and a
     * back key on screen 49 sets it to -2.
     */
    private int exitCode;

    private String title;

    /**
     * One-shot flag raised by command 52 when the language really changes and consumed by
     * getOptionCount(4).
     */
    private boolean languageChanged = false;

    /**
     * Level dialog built when screen 34 is entered; onEnterScreen drops it on every screen change,
     * and while it exists it gets updates, keys and painting.
     */
    private Screen dialog;

    private Sprite dialogSlotImage;

    /**
     * dialogX, dialogY, dialogWidth and dialogHeight hold the outer frame of the screen-34 dialog;
     * the dialog itself is placed 4 pixels inside on each side.
     */
    private int dialogX;

    private int dialogY;

    private int dialogWidth;

    private int dialogHeight;

    /**
     * Scroll phase of screen 37: 1 bounces the text into place, 2 counts scrollOffset down to
     * exit, 0 does nothing.
     */
    private int scrollMode;

    /**
     * scrollVelocity, scrollPosition and scrollLimit are fixed point with 8 fraction bits, which
     * is why scrollLimit is shifted left by 8 when set.
     */
    private int scrollVelocity = 0;

    private int scrollPosition = 0;

    private int scrollLimit = 0;

    /**
     * Reads settings flags, creates the prompt and font, and then restores persisted settings, so
     * saved values override the defaults set just before.
     */
    public GameScreen(DCChest chest, FontRenderer font) {
        this.chest = chest;
        state = new GameState();
        hasLinksMenu = Engine.getSetting(5) != null;
        hasExtras = Engine.getSetting(23) != null;
        inputEnabled = true;
        prompt = Engine.createPrompt();
        hasCustomLabel = prompt.getLabel() != null;
        try {
            // If the font cannot be built the exception is swallowed and labelFont stays null;
            // items given this font then get null fonts.
            labelFont = new FontRenderer(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL), 0, -1);
        } catch (IOException io) {
        }
        state.init();
        currentMusic = -1;
        // When setting 7 exists, the current language counts as already saved, so command 54
        // starts disabled even with no settings record.
        if (Engine.getSetting(7) != null) {
            savedLanguage = Engine.getLanguage();
        }
        // Record layout is int language, int volume, boolean linksVisited, the same order
        // saveSettings writes; if a read fails part way, the values read before it stay applied.
        byte[] data = Engine.loadRecord("settings");
        if (data != null) {
            try {
                ByteArrayInputStream bytesIn = new ByteArrayInputStream(data);
                DataInputStream dataIn = new DataInputStream(bytesIn);
                savedLanguage = dataIn.readInt();
                this.chest.applyLanguage(savedLanguage);
                int value = dataIn.readInt();
                // One stored volume feeds both the music and the general volume, matching
                // saveSettings, which stores only Engine.getVolume().
                Engine.setMusicVolume(value);
                Engine.setVolume(value);
                linksVisited = dataIn.readBoolean();
                dataIn.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Clears currentMusic so music restarts on return, and on screen 44 remembers whether the game
     * must pause when shown again.
     */
    public final void onHide() {
        currentMusic = -1;
        // Flags are set only when the game is on screen 44, has a non-zero status that is neither
        // finished nor aborted, is not in mode 1 and is not already paused.
        if (state.status != 0 && state.status != GameState.STATUS_FINISHED
                && state.status != GameState.STATUS_ABORTED && state.mode != 1
                && !state.isPaused()
                && screenId == 44) {
            hiddenInGame = true;
            pauseOnReturn = true;
        }

        // On any screen but 11 hiding stops music and sets the resume fields of DCChest to 3 and
        // 0.
        if (screenId != 11) {
            Engine.stopMusic();
            DCChest.resumeState = 3;
            DCChest.resumeCounter = 0;
        }
    }

    /**
     * Advances the given screen by delta and returns -1 to stay on it; other values are -2, -3,
     * 65, or screen-specific results such as 8, 30 or exitCode.
     */
    public final int update(int screen, int delta) {
        if (screen == 8) {
            maxKeyCount = 6;
        } else {
            maxKeyCount = 0;
        }

        // skipUpdate is raised unless the game screen is active in mode 2.
        if (!inGame || GameState.instance.mode != 2) {
            GameMidlet.skipUpdate = true;
        }
        // A pending exit request wins over everything else and is consumed here, so it yields 65
        // once.
        if (exitRequested) {
            exitRequested = false;
            return 65;
        }
        // Runs after a resume: music is recomputed for this screen, then currentMusic is cleared
        // so the next updateMusic call starts its track again.
        if (resumed) {
            resumed = false;
            updateMusic(screen);
            currentMusic = -1;
        }
        GameClock.ticks += delta;
        if (dialog != null) {
            dialog.update(delta);
        }
        if (inputEnabled) {
            if (exitRequested) {
                Engine.stopMusic();
                exitRequested = false;
                return 65;
            }
        }
        switch (screen) {
            case 36:
                if (splash != null) {
                    splash.update(delta);
                    // Either the splash animation finishing or the timer dropping below zero ends
                    // screen 36; with no splash loaded it ends at once.
                    timer -= delta;
                    if (splash.isFinished() || timer < 0)
                        return -2;
                } else {
                    return -2;
                }
                break;
            case 37:
                if (scrollMode == 1) {
                    // fixed-point bounce towards the scroll limit
                    scrollVelocity += 448;
                    scrollPosition += scrollVelocity;
                    if (scrollPosition > scrollLimit) {
                        scrollPosition = scrollLimit;
                        scrollVelocity = -(scrollVelocity / 3);
                    }
                    if (Math.abs(scrollVelocity) < 448 && scrollPosition == scrollLimit) {
                        // setScrollMode(2) resets scrollOffset to 1500, so the text stays that
                        // many time units after settling.
                        setScrollMode(2);
                    }
                }
                if (scrollMode == 2) {
                    scrollOffset -= delta;
                }
                if (scrollOffset < 0) {
                    return -2;
                }
                break;
            // Drives the link pages: pageIndex 0 and up is a link page, -1 the error page and -2
            // the info page; result 1 means a URL opened and 2 means the menu closed.
            case 40: {
                GameMidlet.skipUpdate = true;
                int result = 0;
                LinkMenu.time += delta;
                int pageResult;
                // With no links the menu closes at once with result 2.
                if (LinkMenu.links.length == 0) {
                    pageResult = 2;
                } else {
                    Screen page = null;
                    if (LinkMenu.pageIndex >= 0) {
                        page = LinkMenu.pages[LinkMenu.pageIndex];
                    } else if (LinkMenu.pageIndex == -1) {
                        page = LinkMenu.errorPage;
                    } else if (LinkMenu.pageIndex == -2) {
                        page = LinkMenu.infoPage;
                    }
                    // A page is opened on the first update after pageIndex changes, and shownIndex
                    // records which one; only later updates read commands from it.
                    if (LinkMenu.currentPage != null && LinkMenu.currentPage == page) {
                        int[] commands = LinkMenu.currentPage.update(delta);
                        if (commands != null) {
                            // A command on the info page goes back to the link shown before it,
                            // while any command on the error page closes the menu.
                            if (LinkMenu.shownIndex < 0) {
                                if (LinkMenu.shownIndex == -2) {
                                    LinkMenu.pageIndex = LinkMenu.lastIndex;
                                } else {
                                    result = 2;
                                }
                            } else if (commands[1] == LinkMenu.confirmCommand) {
                                // A "nolink" entry shows the info page and remembers its index;
                                // otherwise a failed openUrl shows the error page.
                                if ((LinkMenu.url = LinkMenu.links[LinkMenu.shownIndex]).equals("nolink")) {
                                    LinkMenu.lastIndex = LinkMenu.shownIndex;
                                    LinkMenu.pageIndex = -2;
                                } else if (GameMidlet.openUrl(LinkMenu.url)) {
                                    result = 1;
                                } else {
                                    LinkMenu.pageIndex = -1;
                                }
                            } else {
                                result = 2;
                            }
                        }
                    } else {
                        LinkMenu.shownIndex = LinkMenu.pageIndex;
                        LinkMenu.currentPage = page;
                        page.open();
                    }
                    // On close every LinkMenu page and arrow is dropped and input is reset, so
                    // reopening needs onLoadData to build them again.
                    if (result != 0) {
                        LinkMenu.shownIndex = 0;
                        LinkMenu.pageIndex = 0;
                        Engine.resetInput();
                        LinkMenu.currentPage = null;
                        LinkMenu.pages = null;
                        LinkMenu.errorPage = null;
                        LinkMenu.infoPage = null;
                        LinkMenu.leftArrow = null;
                        LinkMenu.rightArrow = null;
                    }
                    pageResult = result;
                }
                if (pageResult != 0) {
                    // Remembering that a URL opened lets the following onEnterScreen skip its
                    // music update.
                    suppressInput = pageResult == 1;
                    return -3;
                }
                break;
            }
            case 41:
            case 42:
            case 45:
            case 46:
                // While input is enabled, music is stopped on every update of these prompt
                // screens, and any non-zero prompt result ends the screen.
                if (inputEnabled) {
                    Engine.stopMusic();
                    if (prompt.update(delta) != 0) {
                        return -2;
                    }
                }
                break;
            case 43:
            case 50:
            case 51:
            case 52:
                // These screens end only on prompt result 4.
                if (prompt.update(delta) == 4) {
                    return -2;
                }
                break;
            case 44: {
                // Coming back after onHide during play returns 8 before the game updates, for
                // modes 1 to 4, any other mode below 5 except 0, and mode 10.
                if (hiddenInGame && pauseOnReturn) {
                    hiddenInGame = false;
                    pauseOnReturn = false;
                    if (GameState.instance.mode != 0) {
                        if (GameState.instance.mode < 5 || GameState.instance.mode == 10) {
                            return 8;
                        }
                    }
                }
                // Game update results map as 1 to 8, 4 to 30 and 2 to -2; any other result keeps
                // the screen.
                int result = state.update(delta);
                if (result == 1) {
                    return 8;
                } else if (result == 4) {
                    return 30;
                } else if (result == 2) {
                    return -2;
                }
                break;
            }
            case 47:
            case 48:
            case 49:
                // exitCode is -1 until a back key on screen 49 sets -2, so these screens stay
                // until then.
                return exitCode;
        }
        // Cases that return above skip this, so the hint panel only ages on updates that reach the
        // end.
        if (hintTimer > 0) {
            if (hintPanel != null) {
                hintPanel.update(delta);
            }
            hintTimer -= delta;
        }
        return -1;
    }

    /**
     * Paints the screen-specific content for the given id; paintOverlay draws the menu item layer
     * separately.
     */
    public final void paintState(int id, Graphics graphics) {
        int y;
        switch (id) {
            case 0:
                if (hintPanel != null) {
                    if (hintTimer > 0) {
                        hintPanel.paint(graphics);
                    }
                }
                break;
            case 36:
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, Engine.getWidth(), Engine.getHeight());
                if (splash != null) {
                    // The splash is drawn centred, at half the width and half the height.
                    splash.paint(graphics, Engine.getWidth() >> 1, Engine.getHeight() >> 1);
                }
                break;
            case 37:
                Screen.paintBackground(graphics);

                // When the space above the centred text is larger than the header, the text block
                // starts header plus margin above that space; otherwise header, margin and text
                // are centred together. Example: height 320, text 100, header 40, margin 10 gives
                // 110 > 40, so y = 110 - 40 - 10 = 60.
                if (((state.height - state.textHeight) >> 1) > state.headerHeight) {
                    y = ((state.height - state.textHeight) >> 1) - state.headerHeight - state.margin;
                } else {
                    y = (state.height - (state.headerHeight + state.margin + state.textHeight)) >> 1;
                }

                for (int i = 0; i < state.messageLines.length; i++) {
                    // Each message line is centred on half the width, one font height below the
                    // previous line, with a fixed 10 pixel offset.
                    DCChest.font.drawString(graphics, state.messageLines[i], state.width >> 1, y + (i
                            * DCChest.font.getHeight()) + 10, Graphics.TOP | Graphics.HCENTER);
                }
                break;
            case 38:
            case 39:
                break;
            case 40:
                if (LinkMenu.shownIndex < 0) {
                    if (LinkMenu.shownIndex == -1) {
                        LinkMenu.errorPage.paintAt(graphics, 0, 0);
                    }
                    if (LinkMenu.shownIndex == -2) {
                        LinkMenu.infoPage.paintAt(graphics, 0, 0);
                    }
                } else {
                    if (LinkMenu.currentPage != null) {
                        int pageX = 0;
                        // With several pages the page is shifted right by the arrow width plus 5
                        // to leave room for the left arrow.
                        if (LinkMenu.pageCount > 1) {
                            pageX = LinkMenu.rightArrow.getWidth() + 5;
                        }
                        LinkMenu.currentPage.paintAt(graphics, pageX, 0);

                        if (LinkMenu.shownIndex > -1) {
                            if (LinkMenu.pageCount > 1) {
                                // t cycles 0 to 4 every 120 time units, so both arrows move
                                // outward by up to 4 pixels and the cycle repeats every 600 units.
                                int t = LinkMenu.time / 120 % 5;
                                graphics.drawImage(LinkMenu.leftArrow, 5 - t, Engine.getHeight() / 2,
                                        Graphics.LEFT | Graphics.VCENTER);
                                graphics.drawImage(LinkMenu.rightArrow, Engine.getWidth() - 5 + t,
                                        Engine.getHeight() / 2, Graphics.RIGHT | Graphics.VCENTER);
                            }
                        }
                    }
                }
                break;

            case 41:
            case 42:
            case 45:
            case 46:
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, Engine.getWidth(), Engine.getHeight());
                prompt.paint(graphics);
                break;
            case 43:
            case 50:
            case 51:
            case 52:
                prompt.paint(graphics);
                break;
            case 44:
                state.paint(graphics);
                break;
            case 47:
            case 48:
            case 49:
                if (id == 49) {
                    Screen.paintBackground(graphics);
                    // Shift binds looser than minus, so the y position is (height - font height)
                    // >> 1, which centres one text line.
                    DCChest.font.drawString(graphics, title, state.width >> 1,
                            state.height - DCChest.font.getHeight() >> 1, Graphics.HCENTER | Graphics.TOP);
                }
                break;
            case 53:
                break;
        }
    }

    /**
     * Order matters: per-screen setup and music run first, then the outgoing item's selection is
     * read, area counters and previousItem are handled, and only then are currentItem and screenId
     * replaced.
     */
    public final void onEnterScreen(int previous, int screen, Screen item) {
        dialog = null;
        dialogSlotImage = null;
        if (screen == 44) {
            inGame = true;
        } else {
            inGame = false;
        }

        // Layout type 1 items are scrolled back to the top, and every entered item is marked dirty
        // so it is redrawn.
        if (item != null) {
            if (item.layoutType == 1) {
                item.scrollY = 0;
            }
            item.dirty = true;
        }
        GameClock.ticks = 0;

        if (inputEnabled) {
            // The prompt shows case 6 on entering screen 10, and case 7 when going from screen 10
            // or 31 to the game screen 44.
            if (screen == 10) {
                prompt.show(6);
            } else if (previous == 10 || previous == 31) {
                if (screen == 44) {
                    prompt.show(7);
                }
            }
        }

        switch (screen) {
            case 0:
                inGame = false;
                // Coming back from the links screen selects item 8 and from screen 35 item 11;
                // returning from screen 4 saves the settings.
                if (previous == 40) {
                    item.select(8);
                }
                Screen.linkMode = false;
                state.selectedOption = -1;
                if (previous == 4) {
                    saveSettings(true);
                }
                if (previous == 35) {
                    item.select(11);
                }
                break;
            case 13:
                state.prepareMenu();
                state.prepareLevels();
                break;
            case 34:
                final int[] bossNameIds = {
                    86, 88, 90, 92, 94, 96, 98, 100, 102, 104
                };
                String levelName = null;
                int levelIndex = state.levelIndex;
                // Level indexes from 56 use a fixed name; below 8 the boss index is 0 and
                // difficulty is 4.
                if (levelIndex >= 56) {
                    levelName = Engine.getText(248);
                } else {
                    int bossIndex = 0;
                    int difficulty = 4;
                    // Example: level 20 becomes 12, boss index 12 / 6 + 1 = 3 and difficulty 12 %
                    // 6 / 3 * 3 + 1 = 1; level 11 becomes 3, boss 1 and difficulty 4. Level 55
                    // gives boss 8, inside the ten ids.
                    if (levelIndex >= 8) {
                        levelIndex -= 8;
                        bossIndex = levelIndex / 6 + 1;
                        difficulty = levelIndex % 6 / 3 * 3 + 1;
                    }

                    levelName = Engine.format(Engine.getText(247),
                            new String[] {
                                    String.valueOf(difficulty), Engine.getText(bossNameIds[bossIndex])
                            });
                }
                String label = Engine.getText(246);

                dialogSlotImage = null;
                if (label != null) {
                    item.setTitle(label, (Image) null, 1);
                }
                dialog = new Screen();
                dialog.setup(1, 3, 3);
                if (label != null) {
                    dialog.setTitle(label, (Image) null, 1);
                }
                dialog.setItem(0, 1, levelName, null, 0);

                // Margin scales 8 pixels per 240 pixels of width; at width 240 the dialog starts
                // at 224 wide before content fitting.
                int margin = (8 * Engine.getWidth()) / 240;

                dialogWidth = Engine.getWidth() - (margin << 1);
                dialogHeight = Engine.getHeight() - Engine.getBarHeight() - (margin << 1);
                dialogWidth = dialog.fitWidth(dialogWidth);
                dialogHeight = dialog.fitHeight(dialogWidth, dialogHeight);
                // After fitting to its content the dialog is kept at least three quarters of the
                // screen width and half its height.
                if (dialogWidth < Engine.getWidth() - (Engine.getWidth() >> 2)) {
                    dialogWidth = Engine.getWidth() - (Engine.getWidth() >> 2);
                }
                if (dialogHeight < Engine.getHeight() - (Engine.getHeight() >> 1)) {
                    dialogHeight = Engine.getHeight() - (Engine.getHeight() >> 1);
                }
                // The frame is centred horizontally and vertically in the area above the soft key
                // bar.
                dialogX = (Engine.getWidth() - dialogWidth) >> 1;
                dialogY = (Engine.getHeight() - Engine.getBarHeight() - dialogHeight) >> 1;

                dialog.fillColor = -1;
                dialog.setBounds(dialogX + 4, dialogY + 4, dialogWidth - 8, dialogHeight - 8);
                break;
            case 36:
                // Splash time limit in the same units as delta.
                timer = 60 * 60;
                break;
            case 37:
                Engine.resetInput();
                GameState.instance.prepare(true, null);
                setScrollMode(1);
                int extraHeight = GameState.instance.margin << 1;

                // Limit is the screen height minus twice the margin, in fixed point: height 320
                // and margin 10 give 300 << 8 = 76800.
                scrollLimit = (state.height - extraHeight) << 8;
                scrollPosition = 0;
                scrollOffset = 1500;
                break;
            case 40:
                Screen.linkMode = true;
                break;
            case 43:
                prompt.show(4);
                break;
            case 49:
                Engine.resetInput();
                Engine.setSoftKeys(1, 0);
                break;
            case 55:
                if (inputEnabled) {
                    promptAnswered = prompt.show(2);
                }
                break;
        }

        // updateMusic reads previousScreenId, so it must be set before the call below.
        previousScreenId = previous;
        if (suppressInput) {
            suppressInput = false;
        } else {
            updateMusic(screen);
        }

        // currentItem is still the outgoing item here, so this records the selection made on the
        // screen being left.
        if (currentItem != null) {
            selectedIndex = currentItem.selection;
        } else {
            selectedIndex = 0;
        }

        if (screen == 29) {
            Screen.page = 0;

            // Screen 29 always opens on its first page, labelled "1/30".
            item.pageLabel = new StringBuffer().append(Screen.page + 1).append("/").append(30).toString();
            item.refresh();
            item.setExpanded(false);
            Screen.pageOffset = 0;
            Screen.pageScroll = 0;
        }
        // screenId still holds the outgoing screen, so this runs when going from a world choice
        // (59 to 68) to an area screen; area is the outgoing id minus 59.
        if ((screenId == 59 || screenId == 60
                || screenId == 61 || screenId == 62
                || screenId == 63 || screenId == 64
                || screenId == 65 || screenId == 66
                || screenId == 67 || screenId == 68)
                && isAreaScreen(screen)) {
            int area = 0;
            switch (screenId) {
                case 59:
                    area = 0;
                    break;
                case 60:
                    area = 1;
                    break;
                case 61:
                    area = 2;
                    break;
                case 62:
                    area = 3;
                    break;
                case 63:
                    area = 4;
                    break;
                case 64:
                    area = 5;
                    break;
                case 65:
                    area = 6;
                    break;
                case 66:
                    area = 7;
                    break;
                case 67:
                    area = 8;
                    break;
                case 68:
                    area = 9;
                    break;
            }
            item.setArea(area, true);
            for (int i = 0; i < Screen.counters.length; i++) {
                // Each counter shows collected items for one slot of the current world out of 6:
                // world 2, slot 0 reads collected[12].
                Screen.counters[i] = new StringBuffer().append(
                        state.collected[state.worldIndex * 6 + i]).append("/").append(6)
                        .toString();
            }
        }
        if (isAreaScreen(screen)) {
            for (int i = 0; i < Screen.counters.length; i++) {
                Screen.counters[i] = new StringBuffer().append(
                        state.collected[state.worldIndex * 6 + i]).append("/").append(6)
                        .toString();
            }
        }
        // Read as screen 0, or screen 15 reached from 57.
        if (screen == 0 || screen == 15
                && previous == 57) {
            Screen.needsRepaint = true;
        }
        // previousItem is dropped unless the new screen is one of these or the outgoing screen was
        // 34; the check below may then keep the outgoing item instead.
        if (screen != 58
                && screen != 60
                && screen != 61
                && screen != 62
                && screen != 63
                && screen != 64
                && screen != 65
                && screen != 66
                && screen != 67
                && screen != 68
                && screen != 26
                && screenId != 34
                && screen != 28) {
            previousItem = null;
        }
        // Leaving screen 0, 4 or 15 to 25 keeps the outgoing item so later overlay screens can
        // draw it underneath.
        if (screenId == 4
                || screenId == 0
                || screenId == 15
                || screenId == 16
                || screenId == 25
                || screenId == 24
                || screenId == 23
                || screenId == 22
                || screenId == 21
                || screenId == 20
                || screenId == 19
                || screenId == 18
                || screenId == 17) {
            previousItem = currentItem;
        }
        currentItem = item;
        screenId = screen;
        // A game result left in state.status is applied to the new item once and then reset to
        // idle; finished and aborted games only flag resumePending.
        if (state.status != GameState.STATUS_IDLE) {
            switch (state.status) {
                case 0:
                    currentItem.select(state.levelIndex % 6);
                    setState(GameState.STATUS_IDLE);
                    break;
                case 1:
                    if (GameState.difficulty == 1) {
                        currentItem.select(state.levelIndex);
                    }
                    setState(GameState.STATUS_IDLE);
                    break;
                case GameState.STATUS_FINISHED:
                case GameState.STATUS_ABORTED:
                    state.resumePending = true;
                    setState(GameState.STATUS_IDLE);
                    break;
            }
        }
        // Leaving screen 10 while the game is in mode 11 turns the tutorial off.
        if (previous == 10) {
            if (state.mode == 11) {
                state.tutorialEnabled = false;
            }
        }
    }

    /**
     * The area screens are ids 16 to 25.
     */
    private static boolean isAreaScreen(int id) {
        return id == 16 || id == 25 || id == 24 || id == 23 || id == 22
                || id == 21 || id == 20 || id == 19 || id == 18 || id == 17;
    }

    /**
     * An open dialog sees every key before the screen-specific handling.
     */
    public final void handleKey(int screen, int key, int type) {
        if (dialog != null) {
            dialog.handleKey(key, type);
        }

        int action = Engine.getGameAction(key);

        // Back is a type-0 key whose game action equals KEY_NUM5, or a type-3 key on soft key 0.
        boolean back = (type == 0 && action == Canvas.KEY_NUM5)
                || (type == 3 && Engine.getSoftKey(key) == 0);

        if (!hasInteracted && (back || type == 3)) {
            hasInteracted = true;
        }

        switch (screen) {
            case 0:
                if (hintPanel != null) {
                    if (hintTimer > 0) {
                        hintPanel.handleKey(key, type);
                    }
                }
                if (type == 0 && Engine.getSetting(16) != null) {
                    // the last keys typed are compared with a fixed sequence that unlocks everything
                    int digit = key & 0x0f;
                    keyHistory[keyHistoryIndex % expectedKeyCodes.length] = digit;
                    boolean mismatch = false;

                    // The check starts just after the newest entry, so the buffer is compared
                    // oldest first; after six keys, index 5 was written and slots 0 to 5 are
                    // checked in order.
                    for (int i = 0; i < expectedKeyCodes.length && !mismatch; i++) {
                        if (keyHistory[(keyHistoryIndex + i + 1) % expectedKeyCodes.length] != expectedKeyCodes[i]) {
                            mismatch = true;
                        }
                    }

                    if (!mismatch) {
                        state.unlockAll();
                        hintPanel.scrollY = 0;
                        // The unlock message stays for 6000 time units, scrolled to its top.
                        hintTimer = 6000;
                    }
                    keyHistoryIndex++;
                }
                break;
            case 8:
                if (type == 0) {
                    // Moving up or down the list applies the language code, column 1 of
                    // getLanguages(), for the entry at pendingItem's current selection.
                    if (action == Canvas.KEY_NUM2 || action == Canvas.KEY_NUM8) {
                        Engine.setLanguageCode(Engine.getLanguages()[pendingItem.selection][1]);
                    }
                }
                break;
            case 36:
                if (back) {
                    timer = 0;
                }
                break;
            case 37:
                if (type == 0) {
                    if (Engine.getGameAction(key) == Canvas.KEY_NUM5) {
                        // setScrollMode(2) sets the offset to 1500, which is then overridden with
                        // -1 so the next update ends the screen.
                        setScrollMode(2);
                        scrollOffset = -1;
                    }
                }
                break;
            case 38:
            case 39:
                break;
            case 40:
                if (LinkMenu.currentPage != null) {
                    if (LinkMenu.pages != null) {
                        int pageAction = 0;
                        if (type == 0) {
                            pageAction = Engine.getGameAction(key);
                        }
                        if (LinkMenu.shownIndex >= 0) {
                            // Left and right wrap around: with 3 pages, left from page 0 goes to
                            // page 2 and right from page 2 goes to page 0.
                            if (pageAction == Canvas.KEY_NUM4) {
                                if (--LinkMenu.pageIndex < 0) {
                                    LinkMenu.pageIndex = LinkMenu.pages.length - 1;
                                }
                            } else if (pageAction == Canvas.KEY_NUM6
                                    && ++LinkMenu.pageIndex > LinkMenu.pages.length - 1) {
                                LinkMenu.pageIndex = 0;
                            }
                        }
                    }
                    LinkMenu.currentPage.handleKey(key, type);
                }
                break;
            case 41:
            case 42:
            case 45:
            case 46:
                prompt.handleKey(key, type);
                break;
            case 43:
            case 50:
            case 51:
            case 52:
                prompt.handleKey(key, type);
                break;
            case 44:
                state.handleKey(key, type);
                break;
            case 47:
            case 48:
            case 49:
                if (screen == 49) {
                    if (back) {
                        // update then returns -2 for screen 49.
                        exitCode = -2;
                    }
                }
                break;
        }
    }

    /**
     * Several cases act as well as answer: 58 starts the level phase, 59 to 68 set the world
     * index, and 72 and 73 show prompts.
     */
    public final boolean isCommandEnabled(int eventID) {
        switch (eventID) {
            case 54:
                if (savedLanguage == -1) {
                    return true;
                } else
                    return false;
            case 55:
                if (inputEnabled) {
                    if (promptAnswered) {
                        return true;
                    } else
                        return false;
                } else
                    return false;
            case 56:
                return true;
            case 57:
                return true;
            case 58:
                // A level is allowed only if its index does not exceed the world's unlocked value;
                // when allowed the game enters phase 1 and is marked started.
                if (state.unlocked[state.worldIndex] < selectedIndex) {
                    return false;
                }
                state.setPhase(1);
                state.started = true;
                return true;
            case 59:
            case 60:
            case 61:
            case 62:
            case 63:
            case 64:
            case 65:
            case 66:
            case 67:
            case 68:
                // Events 59 to 68 map to worlds 0 to 9; a world is open when its unlocked value is
                // -1 or more... above -1.
                state.worldIndex = eventID - 59;
                if (state.unlocked[state.worldIndex] > -1) {
                    return true;
                } else
                    return false;
            case 69:
                return false;
            case 71:
                if (inputEnabled) {
                    if (promptAnswered) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            case 72:
                if (inputEnabled) {
                    if (prompt.show(3)) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            case 73:
                if (inputEnabled) {
                    if (prompt.show(5)) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            case 74:
                if (GameState.difficulty == 0) {
                    return true;
                }
                return false;
            case 75:
                // Enabled only while the level index is within GameState.maxLevel.
                if (state.levelIndex <= GameState.maxLevel) {
                    return true;
                } else {
                    return false;
                }
            case 76:
                return false;
            case 77:
                return false;
            default:
                return false;
        }
    }

    /**
     * Draws in layers: the kept previous item for overlay screens, a grid over scrollable styles,
     * the item, the framed dialog and, on screen 0, the hint panel.
     */
    public final void paintOverlay(int id, Graphics graphics, Screen item) {
        if (screenId == 12
                || screenId == 6
                || screenId == 26
                || screenId == 34
                || screenId == 28) {
            if (previousItem != null) {
                previousItem.paint(graphics);
            }
        }

        if (isScrollable(item)) {
            graphics.setColor(0);
            graphics.setClip(0, 0, Engine.getWidth(), Engine.getHeight());
            // Colour 0 lines one pixel wide every two pixels in both directions cover the whole
            // screen behind the item.
            for (int i = 0; i < Engine.getHeight(); i += 2) {
                graphics.fillRect(0, i, Engine.getWidth(), 1);
            }
            for (int i = 0; i < Engine.getWidth(); i += 2) {
                graphics.fillRect(i, 0, 1, Engine.getHeight());
            }
        }

        item.paint(graphics);

        if (dialog != null) {
            dialog.paint(graphics);
            Screen.drawFrame(graphics, dialogX, dialogY, dialogWidth, dialogHeight,
                    16711680);
        }

        if (id == 0) {
            if (hintPanel != null) {
                if (hintTimer > 0) {
                    hintPanel.paint(graphics);
                }
            }
        }
    }

    /**
     * Turning music on with volume 0 raises both volumes to 3 so it can be heard; off sets both to
     * 0.
     */
    private void setMusicOn(boolean on) {
        musicOn = on;
        if (musicOn) {
            if (Engine.getVolume() == 0) {
                Engine.setVolume(3);
                Engine.setMusicVolume(3);
            }
        } else {
            Engine.setVolume(0);
            Engine.setMusicVolume(0);
        }
        updateMusic(screenId);
    }

    /**
     * Applies the menu command with the given event id, mostly through GameState or the settings.
     */
    public final void handleCommand(int eventID) {
        switch (eventID) {
            case 2:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                // The current item's selection picks the level before the game starts.
                state.selectLevel(currentItem.selection);
                state.start();
                break;
            case 7:
                state.newGame(true);
                break;
            case 16:
                setMusicOn(true);
                labelFont = null;
                break;
            case 17:
                setMusicOn(false);
                labelFont = null;
                break;
            case 18:
            case 23:
                break;
            case 19:
            case 24: {
                // Event 19 reads slider 1 and event 24 slider 2; a value of 0 counts as music off.
                int slider = eventID == 19 ? 1 : 2;
                int volume = currentItem.sliderValues[slider];
                musicOn = volume != 0;
                Engine.stopMusic();
                Engine.setMusicVolume(volume);
                Engine.setVolume(volume);
                // A sample plays at the new volume only when it is not zero, and the volume is
                // saved right away.
                if (musicOn) {
                    Engine.playSample(65540);
                }
                saveSettings(true);
                break;
            }
            case 20:
            case 25:
                break;
            case 21:
            case 22:
            case 26:
                state.openExtras();
                break;
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
                state.selectItem(currentItem.selection);
                break;
            case 50:
                GameMidlet.instance.finished = true;
                break;
            case 51:
                // Applies and saves the language picked on the pending list item, then forgets
                // that item.
                savedLanguage = pendingItem.selection;
                chest.applyLanguage(savedLanguage);
                saveSettings(true);
                pendingItem = null;
                break;
            case 52:
                savedLanguage = currentItem.selection;
                // Only a real change raises languageChanged and reloads the 30 item names, which
                // are texts of the active language.
                if (savedLanguage != Engine.getLanguage()) {
                    languageChanged = true;
                    chest.applyLanguage(savedLanguage);
                    saveSettings(true);
                    final int[] itemNameIds = {
                            141, 142, 143, 144, 145, 146, 147, 148, 149, 150, 151, 152,
                            153, 154, 155, 156, 157, 158, 159, 160, 161, 162, 163, 164,
                            165, 166, 167, 168, 169, 170
                    };
                    for (int i = 0; i < itemNameIds.length; i++) {
                        Screen.itemNames[i] = Engine.getText(itemNameIds[i]);
                    }
                }
                break;
            case 57:
                state.newGame(false);
                state.resetProgress();
                state.score = 0;
                break;
            case 62:
                linksVisited = true;
                break;
            case 63:
                // Difficulty changes reset state.cachedIndex to -1; picking the current difficulty
                // leaves it alone.
                if (GameState.difficulty != 0) {
                    GameState.difficulty = 0;
                    state.cachedIndex = -1;
                }
                break;
            case 64:
                if (GameState.difficulty != 1) {
                    GameState.difficulty = 1;
                    state.cachedIndex = -1;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Text id gives the default label; the prompt can replace some labels, and an empty string
     * becomes null so the caller sees no label.
     */
    public final String getItemLabel(int screenId, int id, int count) {
        String label = Engine.getText(id);
        if (inputEnabled) {
            // When the prompt is expanded, item 18 on screen 3 and item 26 on screen 0 use texts
            // 46 and 50.
            int promptId = prompt.expanded ? 4 : 2;

            if (promptId == 4) {
                if (screenId == 3 && id == 18) {
                    label = Engine.getText(46);
                } else if (screenId == 0 && id == 26) {
                    label = Engine.getText(50);
                }
            }
        }
        if (screenId == 0) {
            if (count == 0) {
                // Screen 0 with count 0 takes the prompt's own label.
                return prompt.getLabel();
            }
        } else if ((id != -2 || (screenId != 4 || count != 3) && (screenId != 10 || count != 4))
                && id == 24 && hasExtras) {

            return Engine.format(label, new String[] {
                    Engine.getExtraText()
            });
        }
        if (label != null && label.length() == 0) {
            return null;
        }
        return label;
    }

    public final void onItemEvent(int command, Screen item, int screenId) {
        // Screen 1 items use labelFont; command 8 also keeps the item as the pending language
        // list.
        if (screenId == 1) {
            switch (command) {
                case 7:
                    item.setFonts(null, labelFont, labelFont);
                    break;
                case 8:
                    pendingItem = item;
                    item.setFonts(null, labelFont, labelFont);
                    break;

            }
        }
        if (screenId == 2) {
            switch (command) {
                case 4:
                    // Volume sliders start at the current volume.
                    item.sliderValues[1] = Engine.getVolume();
                    break;

                case 10:
                    item.sliderValues[2] = Engine.getVolume();
                    break;
            }
        }
    }

    public static boolean isMenuTransition(int previous, int next) {
        if (previous == 0 && next == 1) {
            return true;
        }
        return false;
    }

    public final int getSoftKeyCode(int id) {
        int code = 0;
        switch (id) {
            case 0:
                // Soft key 0 uses code 12 until the main menu resources finish loading.
                if (!menuLoaded) {
                    code = 12;
                } else {
                    code = 0;
                }
                break;
            case 2:
            case 6:
            case 7:
                code = 1;
                break;
            default:
                code = 0;
        }
        return code;
    }

    /**
     * Screen 0 resources load over phases 0 to 5 and are skipped once menuLoaded is set;
     * releaseScreen clears that flag.
     */
    public final void initScreen(int screen, int phase) {
        switch (screen) {
            case 0:
                if (!menuLoaded) {
                    if (phase == 0) {
                        Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
                        try {
                            new FontRenderer(font, 0, 16711680);
                        } catch (IOException ioe) {
                        }
                    }
                    if (phase == 1) {
                        // The panel is three quarters of the width and of the height minus the
                        // soft key bar, centred: on 240 by 320 with a 20 pixel bar it is 180 by
                        // 220 at 30, 50.
                        int panelWidth = Engine.getWidth() - (Engine.getWidth() >> 2);
                        int panelHeight = Engine.getHeight() - (Engine.getHeight() >> 2) - Engine.getBarHeight();
                        int panelX = Engine.getWidth() - panelWidth >> 1;
                        int panelY = Engine.getHeight() - panelHeight >> 1;
                        hintPanel = new Screen();
                        hintPanel.setup(1, 1, 3);
                        hintPanel.setItem(0, 1, Engine.getText(63), null, -1);
                        hintPanel.values[0] = 1;
                        hintPanel.setItemAnchor(0, Graphics.LEFT);
                        hintPanel.setBounds(panelX, panelY, panelWidth, panelHeight);
                        // Cell browsing state is reset and 30 item names are loaded in the current
                        // language.
                        Screen.selectedCell = -1;
                        Screen.cellOffset = 0;
                        Screen.cellActive = false;
                        Screen.cellScroll = 0;
                        Screen.page = 0;
                        Screen.cellCount = 30;
                        Screen.itemNames = new String[30];
                        int[] nameIds = {
                                141, 142, 143, 144, 145, 146, 147, 148, 149, 150, 151, 152, 153, 154, 155, 156,
                                157, 158, 159, 160, 161, 162, 163, 164, 165, 166, 167, 168, 169, 170
                        };
                        for (int i = 0; i < nameIds.length; i++) {
                            Screen.itemNames[i] = Engine.getText(nameIds[i]);
                        }
                        // 31 icons: one for each of the 30 items and one more at index 30.
                        Screen.cellIcons = new Sprite[31];
                        int[] iconIds = {
                                262216, 262236, 262227, 262210, 262206, 262226, 262220, 262233, 262218, 262235,
                                262212, 262214, 262208, 262230, 262211, 262225, 262213, 262219, 262229, 262224,
                                262221, 262209, 262223, 262207, 262228, 262222, 262231, 262232, 262234, 262215
                        };
                        for (int i = 0; i < 30; i++) {
                            Screen.cellIcons[i] = new Sprite(Resources.load(iconIds[i], true), true);
                        }
                        Screen.cellIcons[30] = new Sprite(Resources.load(262217, true), true);
                    }
                    if (phase == 2) {
                        Screen.frameLeft = null;
                        Screen.frameRight = null;
                        (Screen.frameLeft = new Sprite(Resources.load(262237, true), false)).setAnchor(0, 0, false);
                        (Screen.frameRight = new Sprite(Resources.load(262238, true), false)).setAnchor(0, 0, false);
                        Screen.areaIcons = new Sprite[10];
                        int[] areaIds = {
                                262199, 262201, 262204, 262205, 262203, 262200, 262202, 262198, 262197, 262196
                        };
                        for (int i = 0; i < Screen.areaIcons.length; i++) {
                            Screen.areaIcons[i] = new Sprite(Resources.load(areaIds[i], true), true);
                        }
                    }
                    if (phase == 3) {
                        Engine.getText(231);
                        Screen.counters = new String[6];
                    }
                    if (phase == 4) {
                        Screen.worldIcons = new Sprite[4];
                        for (int i = 0; i < 4; i++) {
                            int resourceId;
                            if (i == 0) {
                                resourceId = 262251;
                            } else {
                                // World icon 0 uses a fixed resource and icons 1 to 3 come from
                                // GameState.iconIds.
                                resourceId = GameState.iconIds[i - 1];
                            }
                            Screen.worldIcons[i] = new Sprite(Resources.load(resourceId, true), true);
                        }
                    }
                    if (phase == 5) {
                        (Screen.arrowLeft = new Sprite(Resources.load(262192, true), false)).setAnchor(0, -1, false);
                        (Screen.arrowRight = new Sprite(Resources.load(262193, true), false)).setAnchor(0, -1, false);
                        (Screen.lockIcon = new Sprite(Resources.load(262243, true), false)).setAnchor(0, 0, false);
                    }
                    // Phase 5 is the last phase, so only now is the main menu marked loaded.
                    if (phase == 5) {
                        menuLoaded = true;
                    }
                }
                break;
            case 3:
                if (phase == 0) {
                    // Phase 0 shows the prompt and phase 1 confirms it only if it was shown.
                    promptShown = prompt.show(2);
                } else if (phase == 1) {
                    if (promptShown) {
                        prompt.confirm();
                    }
                } else if (phase == 5) {
                }
                break;
            case 6:
                if (phase == 0) {
                    splash = new Sprite(Resources.load(262258, true), false);
                }
                break;
            case 7:
                if (phase == 0) {
                    exitCode = -1;
                    // Screen 7 starts with exitCode -1 so update keeps it until a back key sets
                    // -2.
                    title = Engine.getText(127);
                }
                break;
        }
    }

    /**
     * Frees resources loaded by initScreen; phase 1 is ignored for screen 0.
     */
    public final void releaseScreen(int screen, int phase) {
        switch (screen) {
            case 0:
                if (phase != 1) {
                    hintPanel = null;
                    // Clearing menuLoaded makes the next initScreen for screen 0 load everything
                    // again.
                    menuLoaded = false;
                    Screen.counters = null;
                    if (Screen.arrowLeft != null) {
                        Screen.arrowLeft.dispose();
                        Screen.arrowLeft = null;
                    }
                    if (Screen.arrowRight != null) {
                        Screen.arrowRight.dispose();
                        Screen.arrowRight = null;
                    }
                    if (Screen.lockIcon != null) {
                        Screen.lockIcon.dispose();
                        Screen.lockIcon = null;
                    }

                    for (int i = 0; i < 4; i++) {
                        Screen.worldIcons[i].dispose();
                    }
                    Screen.worldIcons = null;
                    System.gc();
                }
                break;
            case 6:
                // There is no break, so releasing screen 6 also clears title.
                splash = null;
            case 7:
                title = null;
                break;
            default:
                break;
        }
    }

    public final int getOptionCount(int eventID) {
        int count = 0;
        switch (eventID) {
            case 4:
                // After a language change the first query for event 4 returns 4 and later ones 0.
                if (languageChanged) {
                    languageChanged = false;
                    count = 4;
                }
                break;
            case 39:
            case 40:
            case 51:
                count = 100;
                break;
        }
        return count;
    }

    /**
     * Loads data of a type fit to the specified screen.
     */
    public final void onLoadData(int screen, int dataType) {
        switch (screen) {
            case 0:
                break;
            case 37:
                Engine.getText(59);
                break;
            case 40:
                if (dataType == 1) {
                    // Resource layout: one signed byte count, then count records of four ints,
                    // stored by column so entries[j] holds field j of every record.
                    byte[] bytes = Engine.loadResource(196632);
                    ByteArrayInputStream bytesIn = new ByteArrayInputStream(bytes);
                    DataInputStream dataIn = new DataInputStream(bytesIn);

                    try {
                        int count = dataIn.readByte();
                        LinkMenu.entries = new int[4][count];
                        for (int i = 0; i < count; i++) {
                            for (int j = 0; j < 4; j++) {
                                LinkMenu.entries[j][i] = dataIn.readInt();
                            }
                        }
                        dataIn.close();
                        bytesIn.close();
                    } catch (IOException e) {
                    }
                    Engine.loadData(34, 257, null, 0);

                    String[] titles = LinkMenu.getTitles();
                    // Columns are passed to build in the order 1, 3, 0, 2.
                    LinkMenu.build(LinkMenu.entries[1], LinkMenu.entries[3], LinkMenu.entries[0],
                            LinkMenu.entries[2], titles, 34, 5);
                } else if (dataType == 2) {
                    System.out.println("saveSettings");
                    saveSettings(true);
                }
                break;
        }
    }

    /**
     * Only writes the status; onEnterScreen uses it to return the game status to idle after
     * applying it.
     */
    private void setState(int status) {
        state.status = status;
    }

    /**
     * Picks the music resource for a screen and plays it only when it differs from currentMusic;
     * -1 stops music on every call.
     */
    private void updateMusic(int screen) {
        // While a URL-opening close is pending, music is left unchanged around the links screen.
        if (suppressInput && (screen == 40 || previousScreenId == 40)) {
            return;
        }
        int music = -1;
        if (musicOn && hasInteracted) {
            switch (screen) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 5:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 32:
                case 33:
                case 34:
                case 47:
                case 48:
                case 49:
                case 53:
                case 57:
                case 58:
                case 59:
                case 60:
                case 61:
                case 62:
                case 63:
                case 64:
                case 65:
                case 66:
                case 67:
                case 68:
                case 71:
                case 72:
                case 74:
                case 75:
                case 77:
                case 65536:
                    music = 65541;
                    break;
                case 37:
                    music = 65541;
                    break;
                case 44:
                    // No game music in modes 0, 5 to 7 and 11.
                    if (GameState.instance.mode >= 5 && GameState.instance.mode <= 7
                            || GameState.instance.mode == 0 || GameState.instance.mode == 11) {
                        break;
                    }
                    music = 65542;
                    break;
                default:
                    break;
            }
        }
        if (music == -1) {
            Engine.stopMusic();
        } else if (music != currentMusic) {
            if (music == -1) {
                Engine.stopMusic();
            } else {
                Engine.playMusic(music);
            }
        }
        currentMusic = music;
    }

    /**
     * Writes language, volume and linksVisited in the order the constructor reads them; write
     * errors are swallowed.
     */
    private void saveSettings(boolean waitComplete) {
        if (debugEnabled) {
            Engine.setBusy(true);
        }
        ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(bytesOut);

        try {
            dataOut.writeInt(savedLanguage);
            dataOut.writeInt(Engine.getVolume());
            dataOut.writeBoolean(linksVisited);
            dataOut.close();
            Engine.saveRecord("settings", bytesOut.toByteArray());
        } catch (IOException e) {

        }
        if (debugEnabled) {
            Engine.setBusy(false);
        }
    }

    /**
     * Ignored while input is disabled; otherwise the next update returns 65.
     */
    public final void requestExit() {
        if (inputEnabled) {
            exitRequested = true;
        }
    }

    /**
     * Styles 2, 4 and 5 count as scrollable; they get the grid backdrop and a fitted, centred
     * layout.
     */
    private static boolean isScrollable(Screen item) {
        if (item.style == 4 || item.style == 5
                || item.style == 2) {
            return true;
        }
        return false;
    }

    /**
     * Decides whether a menu item of a screen is added at all; the add methods skip disabled
     * items.
     */
    private boolean isItemEnabled(int screenId, int id) {
        switch (screenId) {
            case 0:
                if (id == 9) {
                    return false;
                } else if (id == 1) {
                    // Items 1 and 8 exclude each other: with a links menu, 1 shows before the
                    // links are visited and 8 after.
                    if (hasLinksMenu && !linksVisited) {
                        return true;
                    } else {
                        return false;
                    }
                } else if (id == 8) {
                    if (hasLinksMenu && linksVisited) {
                        return true;
                    } else {
                        return false;
                    }
                } else if (id == 4) {
                    return false;
                } else if (id == 0) {
                    if (prompt.getLabel() != null) {
                        return true;
                    } else
                        return false;
                } else if (id == 13) {
                    return false;
                } else if (id == 6) {
                    return false;
                } else if (id == 11) {
                    return hasExtras;
                }
                break;
            case 4:
                if (id == 3) {
                    return false;
                }
                break;
            case 10:
                if (id == 4) {
                    return false;
                }
                break;
        }
        // Rules for every screen: screen 4 hides items 0 and 2 and hides 5 when at most one
        // language exists; screen 10 hides items 1 and 3.
        if ((screenId == 4 && id == 2)
                || (screenId == 10 && id == 3)
                || (Engine.getLanguages().length <= 1 && screenId == 4 && id == 5)
                || (screenId == 0 && id == 9)
                || (screenId == 0 && id == 4)
                || (screenId == 4 && id == 0)
                || (screenId == 10 && id == 1)) {
            return false;
        }
        return true;
    }

    public final void addOption(int itemType, Screen item, int id, int count, int style) {
        switch (itemType) {

            case 8:
            case 9:
                // Both types list every language by its column-0 name; type 8 entries send command
                // 51 and type 9 entries command 52.
                String[][] info = Engine.getLanguages();
                item.setup(id, info.length, style);
                int command = itemType == 8 ? 51 : 52;

                for (int i = 0; i < info.length; i++) {
                    item.setItem(i, 0, info[i][0], null, command);
                }
                break;
            default:
                item.setup(id, count, style);
                break;
        }
    }

    public static void showDialogText(Screen item, String dialogText,
            Sprite image, int optionCount) {
        // An image replaces the text; the text is used only when no image is given.
        item.setTitle(image == null ? dialogText : null, image, optionCount);
    }

    public static void showDialogImage(Screen item, String dialogText,
            Image image, int optionCount) {
        item.setTitle(image == null ? dialogText : null, image, optionCount);
    }

    public final void setItemValue(Screen item, int value, int slot) {
        item.values[slot] = value;
    }

    public final void addItemWithSlot(int screenId, Screen item, int id, int kind, String text,
            Sprite icon, int command) {
        if (isItemEnabled(screenId, id)) {
            if (screenId == 0) {
                // Items 0 and 13 on screen 0 take the prompt label when one exists and input is
                // enabled.
                if (id == 0 || id == 13) {

                    if (inputEnabled) {
                        if (hasCustomLabel) {
                            text = prompt.getLabel();
                        }
                    }
                }
            }
            item.setItem(id, kind, text, null, command);
            item.itemIcons[id] = icon;
        }
        // Item 1 on screen 0 always gets these frame durations, even when it was not added.
        if (screenId == 0) {
            if (id == 1) {
                item.setDurations(id, new int[] {
                        300, 300, 300, 300, 1000, 300
                });
            }

        }
    }

    public final void addImageOption(int screenId, Screen item, int id, int kind, String text,
            Image[] images, int command) {
        if (isItemEnabled(screenId, id)) {
            item.setItem(id, kind, text, images, command);
        }

        if (screenId == 0) {
            if (id == 1) {
                item.setDurations(id, new int[] {
                        300, 300, 300, 300, 1000, 300
                });
            }
        }
    }

    public final void addSelectableItem(int screenId, Screen item, int id, String text,
            Sprite icon, String[] options, Sprite valueIcon,
            int selection) {
        if (isItemEnabled(screenId, id)) {
            item.setChoice(id, text, null, options, null, selection);
            // Item width grows to fit the value icon but never shrinks.
            item.itemWidths[id] = Math.max(item.itemWidths[id],
                    valueIcon != null ? valueIcon.getWidth() : 0);
            item.itemIcons[id] = icon;
            item.valueIcons[id] = valueIcon;
        }
    }

    public final void addImageChoice(int screenId, Screen item, int id, String text, Image[] icons,
            String[] options, Image[] optionImages, int selection) {
        if (isItemEnabled(screenId, id)) {
            item.setChoice(id, text, icons, options, optionImages, selection);
        }
    }

    public final void addNumberedItem(int screenId, Screen item, int id, String text, Sprite icon,
            int maxValue, int value, int command) {
        if (isItemEnabled(screenId, id)) {
            item.setNumber(id, text, null, maxValue, value, command);
            item.itemIcons[id] = icon;
        }
    }

    public final void addImageNumbered(int screenId, Screen item, int id, String text, Image[] icons,
            int maxValue,
            int value,
            int command) {
        if (isItemEnabled(screenId, id)) {
            item.setNumber(id, text, icons, maxValue, value, command);
        }
    }

    public static void setItemAnchor(int id, Screen item,
            int anchor) {
        item.setItemAnchor(id, anchor);
    }

    public final void layoutDialog(Screen item) {
        int dialogWidth;
        int dialogHeight;
        int dialogX;
        int dialogY;
        // Scrollable items are fitted to their content and centred above the soft key bar; others
        // fill the screen.
        if (isScrollable(item)) {
            dialogWidth = Engine.getWidth();
            dialogHeight = Engine.getHeight() - Engine.getBarHeight();
            dialogWidth = item.fitWidth(dialogWidth);
            dialogHeight = item.fitHeight(dialogWidth, dialogHeight);
            dialogX = (Engine.getWidth() - dialogWidth) >> 1;
            dialogY = (Engine.getHeight() - Engine.getBarHeight() - dialogHeight) >> 1;

        } else {
            dialogWidth = Engine.getWidth();
            dialogHeight = Engine.getHeight();
            dialogX = 0;
            dialogY = 0;
        }
        item.setBounds(dialogX, dialogY, dialogWidth, dialogHeight);
    }

    public static boolean isAllowedKey(int id) {
        boolean allowed = true;
        // Ids 7, 8, 36 and 37 are refused; all others are allowed.
        if (id == 8 || id == 7 || id == 36 || id == 37) {
            allowed = false;
        }
        return allowed;
    }

    public final int getState() {
        return state.status;
    }

    public final int getStateIndex() {
        return state.worldIndex;
    }

    /**
     * Mode 2 also restarts the exit countdown at 1500; modes 0 and 1 only set the mode.
     */
    private void setScrollMode(int mode) {
        scrollMode = mode;
        switch (mode) {
            case 0:
                return;
            case 2:
                scrollOffset = 1500;
                break;
            default:
                break;
        }
    }

}
