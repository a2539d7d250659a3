import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The menu widget: a title and a column of items (buttons, texts, choices and sliders), moved
 * through with up and down, changed with left and right, chosen with 5 or the left soft key.
 * In an area it shows the six levels with their counters, medals and locks; with a page label,
 * the gallery of the extras items, a page each.
 */
public final class Screen {

    static final int NONE = -1;

    static final int BUTTON = 0;

    static final int TEXT = 1;

    static final int CHOICE = 2;

    static final int SLIDER = 3;

    static boolean linkMode;

    static boolean needsRepaint;

    static int page;

    static int pageOffset;

    static int pageScroll;

    static int selectedCell;

    static int cellOffset;

    static boolean cellActive;

    static int cellScroll;

    static int cellCount;

    static String[] counters;

    static String[] itemNames;

    static Sprite[] cellIcons;

    static Sprite[] areaIcons;

    static Sprite[] worldIcons;

    static Sprite frameLeft;

    static Sprite frameRight;

    static Sprite arrowLeft;

    static Sprite arrowRight;

    static Sprite lockIcon;

    int style;

    int selection;

    int layoutType;

    int scrollY;

    boolean dirty = true;

    int fillColor;

    String pageLabel;

    int[] values;

    int[] sliderValues;

    Sprite[] itemIcons;

    Sprite[] valueIcons;

    int[] itemWidths;

    private String title;

    private Image titleImage;

    private Sprite titleSprite;

    private String[] texts;

    private String[][] lines;

    private int[] kinds;

    private int[] commands;

    private int[] maxValues;

    private int[] anchors;

    private String[][] choices;

    private Image[] images;

    private int[][] durations;

    private FontRenderer titleFont;

    private FontRenderer itemFont;

    private FontRenderer selectedFont;

    private int area = -1;

    private boolean locks;

    private boolean expanded;

    private int x;

    private int y;

    private int width;

    private int height;

    private int contentHeight;

    private int[] chosen;

    /**
     * Every array is sized by count. Items start as NONE and centred, and selection stays -1 until
     * setItem adds an item that is not TEXT.
     */
    public final void setup(int id, int count, int style) {
        this.style = style;
        values = new int[count];
        sliderValues = new int[count];
        itemIcons = new Sprite[count];
        valueIcons = new Sprite[count];
        itemWidths = new int[count];
        texts = new String[count];
        lines = new String[count][];
        kinds = new int[count];
        commands = new int[count];
        maxValues = new int[count];
        anchors = new int[count];
        choices = new String[count][];
        images = new Image[count];
        durations = new int[count][];
        for (int i = 0; i < count; i++) {
            kinds[i] = NONE;
            anchors[i] = Graphics.HCENTER;
        }
        selection = -1;
        setFonts(null, null, null);
        setBounds(0, 0, Engine.getWidth(), Engine.getHeight() - Engine.getBarHeight());
    }

    public final void setTitle(String text, Image image, int lines) {
        title = text;
        titleImage = image;
    }

    public final void setTitle(String text, Sprite sprite, int lines) {
        title = text;
        titleSprite = sprite;
    }

    public final void setItem(int i, int kind, String text, Image[] icons, int command) {
        kinds[i] = kind;
        texts[i] = text;
        commands[i] = command;
        // Only the first icon is kept.
        images[i] = icons == null ? null : icons[0];
        if (selection < 0 && kind != TEXT) {
            selection = i;
        }
        dirty = true;
    }

    public final void setChoice(int i, String text, Image[] icons, String[] options, Image[] optionImages,
            int choice) {
        setItem(i, CHOICE, text, icons, 0);
        choices[i] = options;
        // sliderValues doubles as the choice's option index, in the range 0 to options.length - 1.
        maxValues[i] = options.length - 1;
        sliderValues[i] = choice;
    }

    public final void setNumber(int i, String text, Image[] icons, int max, int value, int command) {
        setItem(i, SLIDER, text, icons, command);
        maxValues[i] = max;
        sliderValues[i] = value;
    }

    /**
     * How the item's text stands: Graphics.LEFT, HCENTER or RIGHT.
     */
    public final void setItemAnchor(int i, int anchor) {
        anchors[i] = anchor;
    }

    /**
     * The item blinks: shown for the first duration, hidden for the next, and so on, in ms.
     */
    public final void setDurations(int i, int[] times) {
        durations[i] = times;
    }

    public final void setFonts(FontRenderer titleFont, FontRenderer itemFont, FontRenderer selectedFont) {
        this.titleFont = titleFont != null ? titleFont : DCChest.font;
        this.itemFont = itemFont != null ? itemFont : DCChest.font;
        this.selectedFont = selectedFont != null ? selectedFont : DCChest.font;
        dirty = true;
    }

    public final void select(int i) {
        if (i >= 0 && i < kinds.length && kinds[i] != NONE && kinds[i] != TEXT) {
            selection = i;
        }
    }

    public final void setArea(int area, boolean locks) {
        this.area = area;
        this.locks = locks;
    }

    public final void setExpanded(boolean on) {
        expanded = on;
    }

    public final void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        dirty = true;
    }

    public final int fitWidth(int max) {
        int w = titleFont.stringWidth(title);
        for (int i = 0; i < kinds.length; i++) {
            w = Math.max(w, itemFont.stringWidth(label(i)) + itemWidths[i]);
        }
        return Math.min(max, w + 24);
    }

    public final int fitHeight(int w, int max) {
        // Lays out at width w, then restores the width and marks the screen dirty so the next
        // paint splits TEXT items for the real width again.
        int keep = width;
        width = w;
        layout();
        width = keep;
        dirty = true;
        return Math.min(max, contentHeight + 8);
    }

    public final void open() {
        chosen = null;
        scrollY = 0;
        dirty = true;
    }

    public final void refresh() {
        dirty = true;
    }

    private int rowHeight(int i) {
        int h = itemFont.getHeight();
        if (kinds[i] == TEXT) {
            return h * lines[i].length + 2;
        }
        if (itemIcons[i] != null) {
            h = Math.max(h, itemIcons[i].getHeight());
        }
        return h + 6;
    }

    private void layout() {
        // contentHeight adds the same parts paint draws, in the same amounts; the two must change
        // together.
        contentHeight = title != null ? titleFont.getHeight() + 6 : 0;
        if (titleSprite != null) {
            contentHeight += titleSprite.getHeight() + 4;
        }
        if (titleImage != null) {
            contentHeight += titleImage.getHeight() + 4;
        }
        if (area >= 0 && areaIcons != null) {
            contentHeight += areaIcons[area].getHeight() + 4;
        }
        for (int i = 0; i < kinds.length; i++) {
            if (kinds[i] == TEXT) {
                // TEXT lines are split here; rowHeight of a TEXT item needs them, so layout must
                // run before it.
                lines[i] = itemFont.split(texts[i], width - 12);
            }
            if (kinds[i] != NONE) {
                contentHeight += rowHeight(i);
            }
        }
        // 1 means the content is taller than the bounds: it scrolls from the top instead of being
        // centred.
        layoutType = contentHeight > height ? 1 : 0;
        dirty = false;
    }

    /**
     * The chosen item's {index, command} once, {selection, -2} for back, or null.
     */
    public final int[] update(int delta) {
        int[] result = chosen;
        chosen = null;
        return result;
    }

    public final void handleKey(int key, int type) {
        int action = type == 0 ? Engine.getGameAction(key) : 0;
        int soft = type == 3 ? Engine.getSoftKey(key) : -1;
        if (soft == 1) {
            // The back soft key always reports -2, even with no selection (-1).
            chosen = new int[] { selection, -2 };
        } else if (pageLabel != null && (action == Canvas.KEY_NUM4 || action == Canvas.KEY_NUM6)) {
            // Adding cellCount - 1 steps back without a negative remainder. For example, page 0 of
            // 30 goes to 29. cellCount must be above 0.
            page = (page + (action == Canvas.KEY_NUM4 ? cellCount - 1 : 1)) % cellCount;
            pageLabel = new StringBuffer().append(page + 1).append("/").append(cellCount).toString();
        } else if (pageLabel != null && action == Canvas.KEY_NUM5) {
            expanded = !expanded;
        } else if (action == Canvas.KEY_NUM2 || action == Canvas.KEY_NUM8) {
            int step = action == Canvas.KEY_NUM2 ? -1 : 1;
            // With no selection the loop never runs, so up and down only scroll.
            for (int i = selection + step; selection >= 0 && i >= 0 && i < kinds.length; i += step) {
                if (kinds[i] != NONE && kinds[i] != TEXT) {
                    selection = i;
                    return;
                }
            }
            // Scrolling is reached only when no selectable item lies further in that direction.
            if (layoutType == 1) {
                // scrollY is kept between 0 and contentHeight - height.
                scrollY = Math.max(0, Math.min(contentHeight - height, scrollY + step * itemFont.getHeight()));
            }
        } else if (selection >= 0 && (action == Canvas.KEY_NUM4 || action == Canvas.KEY_NUM6)
                && (kinds[selection] == CHOICE || kinds[selection] == SLIDER)) {
            int value = sliderValues[selection] + (action == Canvas.KEY_NUM4 ? -1 : 1);
            // A step past either end is ignored and reports no command.
            if (value >= 0 && value <= maxValues[selection]) {
                sliderValues[selection] = value;
                chosen = new int[] { selection, commands[selection] };
            }
        } else if (action == Canvas.KEY_NUM5 || soft == 0) {
            // With no selection, command 0 is reported.
            chosen = new int[] { selection, selection >= 0 ? commands[selection] : 0 };
        }
    }

    /**
     * Paints the screen moved by (dx, dy); in the links menu, over the background.
     */
    public final void paintAt(Graphics g, int dx, int dy) {
        if (linkMode) {
            paintBackground(g);
        }
        g.translate(dx, dy);
        paint(g);
        g.translate(-dx, -dy);
        // Restores the full clip for whatever paints after this screen.
        g.setClip(0, 0, Engine.getWidth(), Engine.getHeight());
    }

    public final void paint(Graphics g) {
        if (dirty) {
            layout();
        }
        g.setClip(x, y, width, height);
        if (style == 0) {
            paintBackground(g);
        } else {
            g.setColor(fillColor != 0 ? fillColor & 0xFFFFFF : 0xE0E8FF);
            g.fillRect(x, y, width, height);
            drawFrame(g, x, y, width, height, 0x204080);
        }
        int cx = x + (width >> 1);
        int top = y + 4 - scrollY;
        // The content is centred only when it fits and the screen is framed.
        if (layoutType == 0 && style != 0) {
            top = y + ((height - contentHeight) >> 1);
        }
        if (titleSprite != null) {
            titleSprite.paint(g, cx, top + (titleSprite.getHeight() >> 1));
            top += titleSprite.getHeight() + 4;
        }
        if (titleImage != null) {
            g.drawImage(titleImage, cx, top, Graphics.HCENTER | Graphics.TOP);
            top += titleImage.getHeight() + 4;
        }
        if (title != null) {
            titleFont.drawString(g, title, cx, top, Graphics.HCENTER | Graphics.TOP);
            top += titleFont.getHeight() + 6;
        }
        if (area >= 0 && areaIcons != null) {
            areaIcons[area].paint(g, cx, top + (areaIcons[area].getHeight() >> 1));
            top += areaIcons[area].getHeight() + 4;
        }
        if (pageLabel != null) {
            paintPage(g, cx, top);
        }
        if (selection >= 0) {
            int at = top;
            for (int i = 0; i < selection; i++) {
                at += kinds[i] != NONE ? rowHeight(i) : 0;
            }
            int bottom = at + rowHeight(selection);
            // The end is whichever is higher: the bottom of the bounds or the top of the soft-key
            // bar.
            int end = Math.min(y + height, Engine.getHeight() - Engine.getBarHeight());
            // The shift brings the selected row fully into view. It adds to scrollY, so the
            // position carries over to later paints.
            int shift = bottom > end ? bottom - end : at < y ? at - y : 0;
            scrollY += shift;
            top -= shift;
        }
        for (int i = 0; i < kinds.length; i++) {
            if (kinds[i] != NONE) {
                paintItem(g, i, top);
                top += rowHeight(i);
            }
        }
        g.setClip(0, 0, Engine.getWidth(), Engine.getHeight());
    }

    private void paintItem(Graphics g, int i, int top) {
        int h = rowHeight(i);
        boolean selected = i == selection;
        FontRenderer font = selected ? selectedFont : itemFont;
        if (selected) {
            g.setColor(0xFFE080);
            g.fillRect(x + 6, top, width - 12, h - 2);
            if (frameLeft != null) {
                frameLeft.paint(g, x + 6, top + (h >> 1));
                frameRight.paint(g, x + width - 6, top + (h >> 1));
            }
        }
        if (itemIcons[i] != null) {
            itemIcons[i].paint(g, x + 8 + (itemIcons[i].getWidth() >> 1), top + (h >> 1));
        }
        if (images[i] != null) {
            g.drawImage(images[i], x + 8, top + (h >> 1), Graphics.LEFT | Graphics.VCENTER);
        }
        int tx = anchors[i] == Graphics.LEFT ? x + 8 : anchors[i] == Graphics.RIGHT ? x + width - 8 : x + (width >> 1);
        if (kinds[i] == TEXT) {
            for (int l = 0; l < lines[i].length; l++) {
                font.drawString(g, lines[i][l], tx, top + l * font.getHeight(), anchors[i] | Graphics.TOP);
            }
            return;
        }
        int[] times = durations[i];
        if (times != null) {
            // sum(times) must be above 0 or the modulo throws. Even slots are shown and odd slots
            // hidden. For example, {500, 250} at ticks 600 gives t 600, k 1, hidden.
            int t = GameClock.ticks % sum(times);
            int k = 0;
            while (t >= times[k]) {
                t -= times[k++];
            }
            if ((k & 1) == 1) {
                return;
            }
        }
        font.drawString(g, label(i), tx, top + 3, anchors[i] | Graphics.TOP);
        // In an area, the first six items are the level rows 0..5.
        if (area >= 0 && counters != null && i < 6) {
            int level = area * 6 + i;
            font.drawString(g, counters[i], x + width - 24, top + 3, Graphics.RIGHT | Graphics.TOP);
            // Rows past unlocked[area] get the lock, or nothing when locks is false; an area at -1
            // shows every row locked.
            Sprite mark = i > GameState.instance.unlocked[area] ? (locks ? lockIcon : null)
                    : worldIcons == null ? null : worldIcons[GameState.instance.medals[level]];
            if (mark != null) {
                mark.paint(g, x + width - 14, top + (h >> 1));
            }
        }
        if (valueIcons[i] != null) {
            valueIcons[i].paint(g, x + width - 14, top + (h >> 1));
        }
    }

    /**
     * The item's text, with a choice's option or a slider's value.
     */
    private String label(int i) {
        if (kinds[i] == CHOICE) {
            return texts[i] + ": " + choices[i][sliderValues[i]];
        }
        return kinds[i] == SLIDER ? texts[i] + " " + sliderValues[i] + "/" + maxValues[i] : texts[i];
    }

    private static int sum(int[] times) {
        int total = 0;
        for (int i = 0; i < times.length; i++) {
            total += times[i];
        }
        return total;
    }

    private void paintPage(Graphics g, int cx, int top) {
        boolean found = GameState.instance.isOpen(page);
        // cellIcons[30] stands for an item not yet found, so cellIcons needs 31 entries.
        Sprite icon = cellIcons[found ? page : 30];
        // The icon sits a third of the way down the space below top.
        int mid = top + (height - top + y) / 3;
        icon.paint(g, cx, mid);
        if (expanded) {
            itemFont.drawString(g, found ? itemNames[page] : "?", cx, mid + 20, Graphics.HCENTER | Graphics.TOP);
        }
        itemFont.drawString(g, pageLabel, cx, mid + 20 + itemFont.getHeight(), Graphics.HCENTER | Graphics.TOP);
        if (arrowLeft != null) {
            arrowLeft.paint(g, x + 10, mid);
            arrowRight.paint(g, x + width - 10, mid);
        }
    }

    static void paintBackground(Graphics g) {
        int h = Engine.getHeight();
        for (int i = 0; i < 8; i++) {
            // Eight bands, each 0x0C0804 darker: from 0xB0D0F0 down to 0x5C98D4 with no borrow
            // between channels.
            g.setColor(0xB0D0F0 - i * 0x0C0804);
            // The extra pixel covers rounding gaps between bands.
            g.fillRect(0, i * h / 8, Engine.getWidth(), h / 8 + 1);
        }
    }

    static void drawFrame(Graphics g, int x, int y, int width, int height, int color) {
        g.setColor(color);
        // Two nested rectangles give a frame two pixels thick inside the box.
        g.drawRect(x, y, width - 1, height - 1);
        g.drawRect(x + 1, y + 1, width - 3, height - 3);
    }
}
