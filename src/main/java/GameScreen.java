/*
 * Full-screen canvas that runs the game loop and forwards every paint, key press and tick to the
 * current scene, scenes[sceneIndex], so both must be set before launch. launch starts a thread in
 * run. Each frame, run ticks the scene updateCount + 1 times, repaints, and sleeps out the rest of
 * the frame. Painting, keys and ticks are synchronized on this canvas, so they never overlap. When
 * centered, the 176x208 play area is shifted by margins, which are covered by border images or a
 * solid color. Calling requestStop ends the loop and destroys the MIDlet.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public abstract class GameScreen extends FullCanvas implements Runnable
{
    /**
     * Scenes the game switches between; sceneIndex selects the one that receives ticks, paints,
     * keys and sound pause and resume.
     */
    public Screen[] scenes;
    public byte sceneIndex;
    public SpriteRenderer renderer;
    private static Random random;
    /**
     * Base frame length in milliseconds; each frame lasts frameMillis * (updateCount + 1).
     */
    private int frameMillis = 100;
    private MIDlet midlet;
    public boolean stopped;
    public boolean paused;
    /**
     * Set by showNotify after a pause and consumed by run, so sound resumes on the loop thread
     * just before the next tick.
     */
    public boolean resumePending;
    private boolean centered = true;
    private int updateCount;
    public static final Font defaultFont;
    private int marginX;
    private int marginY;
    private int borderColor;
    private Image rightBorder;
    private Image leftBorder;
    
    static {
        defaultFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }
    
    public GameScreen(final MIDlet midlet, final short imageCount, final short soundCount) {
        this.midlet = midlet;
        this.renderer = new SpriteRenderer(imageCount);
        // The SoundManager keeps itself in static fields, so the object is not stored here.
        new SoundManager(soundCount);
        this.loadBorderImages();
    }
    
    /**
     * A missing image leaves its field null, and paint then fills that side with borderColor
     * instead.
     */
    private void loadBorderImages() {
        try {
            this.rightBorder = Image.createImage("/r.png");
        }
        catch (Exception ex) {}
        try {
            this.leftBorder = Image.createImage("/l.png");
        }
        catch (Exception ex) {}
    }
    
    public final void launch() {
        new Thread(this).start();
        Display.getDisplay(this.midlet).setCurrent(this);
    }
    
    public final synchronized void pauseScene() {
        this.scenes[this.sceneIndex].stopSound();
    }
    
    public final synchronized void resumeScene() {
        this.scenes[this.sceneIndex].resumeSound();
    }
    
    /**
     * The scene draws in play-area coordinates; afterwards the translation is undone and the clip
     * widened to the whole canvas so the margins can be covered.
     */
    public synchronized void paint(final Graphics graphics) {
        graphics.setFont(GameScreen.defaultFont);
        this.renderer.setGraphics(graphics);
        this.renderer.translate(this.marginX, this.marginY);
        this.scenes[this.sceneIndex].paint(this.renderer);
        if (this.marginY > 0 || this.marginX > 0) {
            this.renderer.translate(-this.marginX, -this.marginY);
            this.renderer.setClipRect(0, 0, this.getWidth(), this.getHeight());
            this.renderer.setColor(this.borderColor);
        }
        if (this.marginY > 0) {
            this.renderer.fillRectangle(0, 0, this.getWidth(), this.marginY);
            // The bottom bar starts below the 208-pixel play area and is one pixel taller, to
            // cover the row lost when an odd leftover is halved; e.g. height 221 gives marginY 6,
            // and the bar spans rows 214 to 220.
            this.renderer.fillRectangle(0, 208 + this.marginY, this.getWidth(), this.marginY + 1);
        }
        if (this.marginX > 0) {
            if (this.rightBorder != null) {
                graphics.drawImage(this.rightBorder, 0, this.marginY, 0);
            }
            else {
                this.renderer.fillRectangle(0, this.marginY, this.marginX, 208);
            }
            if (this.leftBorder != null) {
                graphics.drawImage(this.leftBorder, this.marginX + 176, this.marginY, 0);
            }
            else {
                this.renderer.fillRectangle(this.marginX + 176, this.marginY, this.marginX + 1, 208);
            }
        }
    }
    
    public synchronized void keyReleased(final int keyCode) {
        this.scenes[this.sceneIndex].resetKey(keyCode);
    }
    
    public synchronized void keyPressed(final int keyCode) {
        this.scenes[this.sceneIndex].onKey(keyCode);
    }
    
    public final synchronized void updateScene() {
        this.scenes[this.sceneIndex].tick();
    }
    
    @Override
    public void run() {
        while (!this.stopped) {
            // With frameMillis 100 and updateCount 1, each frame runs two ticks and is paced to
            // 200 ms.
            final int frameTime = this.frameMillis * (this.updateCount + 1);
            final long start = System.currentTimeMillis();
            if (!this.paused) {
                if (this.resumePending) {
                    this.resumeScene();
                    this.resumePending = false;
                }
                for (int i = 0; i <= this.updateCount; ++i) {
                    this.updateScene();
                }
                this.repaint();
                this.serviceRepaints();
            }
            final long elapsed = System.currentTimeMillis() - start;
            // Only a frame that finished early sleeps; an overrun starts the next frame at once,
            // with no catching up.
            if (elapsed < frameTime) {
                try {
                    Thread.sleep(frameTime - elapsed);
                }
                catch (Exception ex) {}
            }
        }
        this.midlet.notifyDestroyed();
    }
    
    // Returns a value in [0, range - 1]
    public static int randomInt(final int range) {
        if (GameScreen.random == null) {
            GameScreen.random = new Random(System.currentTimeMillis());
        }
        int value;
        // Takes the value modulo range + 1, rejects 0, then subtracts 1; e.g. range 3 keeps 1 to 3
        // and returns 0 to 2. range must be positive, or the loop never ends.
        while ((value = Math.abs(GameScreen.random.nextInt()) % (range + 1)) == 0) {}
        return value - 1;
    }
    
    public final void requestStop() {
        this.stopped = true;
    }
    
    public void hideNotify() {
        // Stops ticking and repainting in run and silences the current scene until the canvas is
        // shown again.
        this.paused = true;
        this.pauseScene();
    }
    
    public void showNotify() {
        // After a pause, resuming is left to run; otherwise the margins are recomputed from the
        // current canvas size.
        if (this.paused) {
            this.paused = false;
            this.resumePending = true;
        }
        else {
            this.setCentered(this.centered, this.borderColor);
        }
    }
    
    // Centers the 176x208 play area on larger screens
    public final void setCentered(final boolean centered, final int borderColor) {
        this.centered = centered;
        if (centered) {
            // E.g. a 240x320 canvas gives marginX 32 and marginY 56; a smaller canvas gives
            // negative margins, for which paint draws no borders.
            this.marginX = (this.getWidth() - 176) / 2;
            this.marginY = (this.getHeight() - 208) / 2;
            this.borderColor = borderColor;
        }
        else {
            this.marginX = this.marginY = 0;
        }
    }
    
    public final String getProperty(final String key) {
        try {
            // Returns null when the lookup throws, as well as when the key has no value.
            return this.midlet.getAppProperty(key);
        }
        catch (Exception ex) {
            return null;
        }
    }
}
