/*
 * Draws text in one font, first in the shadow colour one pixel right and down, then in the main
 * colour on top, so the shadow shows below and right. split breaks text into lines for a width,
 * flushing the line when the next word would overflow and at each line break or the end. A null
 * text draws nothing and measures 0.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws texts in one font and colour, with a shadow.
 */
public final class FontRenderer {

    private final Font font;

    private final int shadow;

    private final int color;

    public FontRenderer(Font font, int shadow, int color) throws IOException {
        this.font = font;
        // Only the RGB bits are kept, as Graphics.setColor takes them.
        this.shadow = shadow & 0xFFFFFF;
        this.color = color & 0xFFFFFF;
    }

    public final void drawString(Graphics g, String text, int x, int y, int anchor) {
        if (text == null) {
            return;
        }
        g.setFont(font);
        g.setColor(shadow);
        g.drawString(text, x + 1, y + 1, anchor);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    public final int getHeight() {
        return font.getHeight();
    }

    public final int stringWidth(String text) {
        return text == null ? 0 : font.stringWidth(text);
    }

    /**
     * Breaks a text into lines no wider than width, at spaces and line breaks.
     */
    public final String[] split(String text, int width) {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        // The loop goes up to the length itself, so "" gives one empty line and a trailing line
        // break gives an empty last line: "a\n" gives "a" and "".
        for (int i = 0; text != null && i <= text.length();) {
            int end = i;
            while (end < text.length() && text.charAt(end) != ' ' && text.charAt(end) != '\n') {
                end++;
            }
            String word = text.substring(i, end);
            // A word that overflows starts a new line; a single word wider than width still gets a
            // line of its own.
            if (line.length() > 0 && font.stringWidth(line.toString() + " " + word) > width) {
                lines.addElement(line.toString());
                line.setLength(0);
            }
            if (line.length() > 0) {
                line.append(' ');
            }
            line.append(word);
            if (end >= text.length() || text.charAt(end) == '\n') {
                lines.addElement(line.toString());
                line.setLength(0);
            }
            i = end + 1;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
