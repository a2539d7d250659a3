/*
 * Checks the frames read from a compact and a full art resource, then the size, timing and drawing
 * of a Sprite built from the compact one.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ArtTest {

    @Test
    public void compactAndFullDataAreReadWithTheirTypeOneFramesAndDrawnAsSpritesWithBlackLines() throws Exception {
        Phone.start(false);
        AnimationLoader compact = Resources.load(900001, true);
        assertArrayEquals(new int[] { 2, 0xFFFF0000, -4, -4, 8, 8 }, compact.frames[0]);
        assertArrayEquals(new int[] { 1, 2, 3, 10, -4 }, compact.frames[1]);
        AnimationLoader full = Resources.load(900002, false);
        assertArrayEquals(new int[] { 1, -300, 400, 15, -6 }, full.frames[0]);
        assertArrayEquals(new int[] { 3, 0xFF0000FF, -10, -20, 20, 40 }, full.frames[1]);

        // Box x -4..4 and line x 2..12 give left -4, right 12, width 16.
        Sprite sprite = new Sprite(compact, false);
        assertEquals(16, sprite.getWidth());
        assertFalse(sprite.isFinished());
        sprite.update(2 * Sprite.STEP);
        assertTrue(sprite.isFinished());
        Image image = Image.createImage(40, 40);
        // With the centre anchor, ox = 20 - 8 + 4 = 16 and oy = 20, so the black line runs from
        // (18, 23) to (28, 19).
        sprite.paint(image.getGraphics(), 20, 20);
        int[] end = new int[1];
        image.getRGB(end, 0, 1, 28, 19, 1, 1);
        assertEquals(0, end[0] & 0xFFFFFF);
    }
}
