import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The links menu of screen 40: a page for each link of the links table, turned with left and
 * right; the page's button opens the link's address, or the info page for "nolink", or the error
 * page when the address cannot be opened.
 */
public final class LinkMenu {

    /** The links table: for each link, the index of its title, address, text and icon art id. */
    static int[][] entries;

    static String[] links = new String[0];

    static Screen[] pages;

    static Screen currentPage;

    static Screen errorPage;

    static Screen infoPage;

    static Image leftArrow;

    static Image rightArrow;

    static int pageIndex;

    static int shownIndex;

    static int lastIndex;

    static int pageCount;

    static int confirmCommand;

    static int time;

    static String url;

    /**
     * The texts of the links, as Engine.loadData read them.
     */
    static String[] getTitles() {
        return Engine.loaded;
    }

    static void build(int[] addresses, int[] icons, int[] titles, int[] texts, String[] strings, int command,
            int style) {
        confirmCommand = command;
        // page() reads pageCount for its margin, so it must be set before any page is built.
        pageCount = titles.length;
        pages = new Screen[pageCount];
        links = new String[pageCount];
        for (int i = 0; i < pageCount; i++) {
            // addresses, icons and texts are read at the same index as titles and must be at least
            // as long; each value indexes strings.
            links[i] = strings[addresses[i]];
            pages[i] = page(i, strings[titles[i]], new Sprite(Resources.load(icons[i], true), true), strings[texts[i]],
                    style);
        }
        // The negative ids -1 (error) and -2 (info) keep these pages apart from the link pages 0
        // and up.
        errorPage = page(-1, null, null, Engine.getText(44), style);
        infoPage = page(-2, null, null, Engine.getText(45), style);
        leftArrow = arrow(-1);
        rightArrow = arrow(1);
    }

    private static Screen page(int id, String title, Sprite icon, String text, int style) {
        Screen page = GameMidlet.instance.createScreen();
        page.setup(id, 2, style);
        page.setTitle(title, icon, 1);
        page.setItem(0, Screen.TEXT, text, null, 0);
        page.setItem(1, Screen.BUTTON, Engine.getText(1), null, confirmCommand);
        // The 16-pixel margin leaves room for the arrows only when there are pages to turn.
        int margin = pageCount > 1 ? 16 : 0;
        page.setBounds(id < 0 ? margin : 0, 6, Engine.getWidth() - 2 * margin,
                Engine.getHeight() - Engine.getBarHeight() - 12);
        return page;
    }

    private static Image arrow(int direction) {
        Image image = Image.createImage(11, 16);
        Graphics g = image.getGraphics();
        g.setColor(0x204080);
        // With direction -1 the tip is at x 0 and the base at x 10; with 1 they swap. The triangle
        // fills the 11 x 16 image.
        g.fillTriangle(5 + 5 * direction, 8, 5 - 5 * direction, 0, 5 - 5 * direction, 16);
        return image;
    }
}
