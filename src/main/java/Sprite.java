import javax.microedition.lcdui.Graphics;

/**
 * Draws the frames that AnimationLoader read: type 1 a line to the point that Decoder unpacked,
 * type 2 a filled box, type 3 a filled oval, type 4 a line. An animated sprite draws one frame
 * more every STEP ms and has played when all are drawn; a still one draws them all at once.
 */
public final class Sprite {

    static final int STEP = 300;

    private int[][] frames;

    private final boolean still;

    private int time;

    private int anchorX;

    private int anchorY;

    private boolean flip;

    private int left;

    private int top;

    private int width;

    private int height;

    public Sprite(AnimationLoader data, boolean still) {
        this.still = still;
        frames = data.frames;
        int right = 0;
        int bottom = 0;
        for (int i = 0; i < frames.length; i++) {
            int[] f = frames[i];
            // Type 1 frames carry no colour, so their fields sit one place earlier: x, y, dx, dy
            // at 1..4. The other types have colour at 1 and x, y, w, h at 2..5.
            int x = f[0] == 1 ? f[1] : f[2];
            int y = f[0] == 1 ? f[2] : f[3];
            int w = f[0] == 1 ? f[3] : f[4];
            int h = f[0] == 1 ? f[4] : f[5];
            // The bounds start at 0, so the box always holds the origin and left and top are never
            // above 0.
            left = Math.min(left, Math.min(x, x + w));
            top = Math.min(top, Math.min(y, y + h));
            right = Math.max(right, Math.max(x, x + w));
            bottom = Math.max(bottom, Math.max(y, y + h));
        }
        width = right - left;
        height = bottom - top;
    }

    public final void paint(Graphics g, int x, int y) {
        if (frames == null) {
            return;
        }
        // anchorX -1 puts x at the left edge, 0 at the centre (x - width / 2), and 1 at the right
        // edge.
        int ox = x - width * (anchorX + 1) / 2;
        int oy = y - top - height * (anchorY + 1) / 2;
        int sx = flip ? -1 : 1;
        // Flipped, the x offsets are mirrored, so the origin moves by width + left to keep the box
        // in place.
        ox = flip ? ox + width + left : ox - left;
        // One more frame every STEP ms. For example, time 700 shows 3 frames.
        int shown = still ? frames.length : Math.min(frames.length, time / STEP + 1);
        for (int i = 0; i < shown; i++) {
            int[] f = frames[i];
            if (f[0] == 1) {
                g.setColor(0);
                g.drawLine(ox + sx * f[1], oy + f[2], ox + sx * (f[1] + f[3]), oy + f[2] + f[4]);
                continue;
            }
            g.setColor(f[1] & 0xFFFFFF);
            int fx = flip ? ox - f[2] - f[4] : ox + f[2];
            if (f[0] == 2) {
                g.fillRect(fx, oy + f[3], f[4], f[5]);
            } else if (f[0] == 3) {
                g.fillArc(fx, oy + f[3], f[4], f[5], 0, 360);
            } else {
                g.drawLine(ox + sx * f[2], oy + f[3], ox + sx * (f[2] + f[4]), oy + f[3] + f[5]);
            }
        }
    }

    public final void update(int delta) {
        time += delta;
    }

    public final boolean isFinished() {
        // A still or disposed sprite counts as played at once.
        return still || frames == null || time >= frames.length * STEP;
    }

    /**
     * Where (x, y) of paint stands on the sprite: -1 left or top, 0 centre, 1 right or bottom.
     */
    public final void setAnchor(int anchorX, int anchorY, boolean flip) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.flip = flip;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final void dispose() {
        frames = null;
    }
}
