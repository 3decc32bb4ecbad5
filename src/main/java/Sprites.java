// Image sizes and the animation sets, each a few frames of images
public final class Sprites
{
    private static final short[][] frames = {
        null, null, null, null,
        { 16, 17, 16, 17, 16, 17, 16, 17, 16, 17 }, // 4: the Gift Store's gift
        { 8, 9 }, { 10, 11 }, { 12, 13 }, // 5, 6, 7: the titles of Settings, Instructions, About
        null, null, null, null, null, null, null, null, null,
        { 51, 52 }, { 53, 54 }, { 55, 56 }, { 57, 58 }, { 59, 60 }, // 17 + stage: Santa dressed for the stage
        { 61, 62 }, { 63, 64 }, { 65, 66 }, { 67, 68 },
        null, null,
        { 14, 15 } // 28: the title of the Gift Store
    };
    public static int[] widths;
    public static int[] heights;
    /**
     * The widest frame of each set with frames; null sets stay 0.
     */
    public static final int[] fullWidths = new int[frames.length];
    private static final int[] frame = new int[frames.length];
    
    // Reads the size of every image; they load again as they are drawn
    public static void measure(final SpriteRenderer renderer) {
        widths = new int[renderer.images.length];
        heights = new int[renderer.images.length];
        for (int i = 0; i < widths.length; ++i) {
            try {
                widths[i] = renderer.getImageWidth(i);
                heights[i] = renderer.getImageHeight(i);
            }
            catch (Exception ex) {}
        }
        for (int n = 0; n < frames.length; ++n) {
            for (int f = 0; frames[n] != null && f < frames[n].length; ++f) {
                // Every frame number must be below the renderer's image count.
                fullWidths[n] = Math.max(fullWidths[n], widths[frames[n][f]]);
            }
        }
        renderer.clearImages();
    }
    
    public static void selectSet(final int set) {
        frame[set] = 0;
    }
    
    // Steps the set one frame; at its end it starts again when looping, else stays on the last frame
    public static void animate(final int set, final boolean loop) {
        // Without looping the set stays on its last frame, and isFinished is true from then on.
        // Set 4 ends on index 9.
        if (frame[set] < frames[set].length - 1) {
            ++frame[set];
        }
        else if (loop) {
            frame[set] = 0;
        }
    }
    
    public static boolean isFinished(final int set) {
        return frame[set] == frames[set].length - 1;
    }
    
    public static void drawSprite(final SpriteRenderer g, final int set, final int x, final int y, final int transform) {
        // Only sets with frames can be drawn or animated; a null entry throws
        // NullPointerException.
        g.drawImageDirect(frames[set][frame[set]], x, y, transform);
    }
}
