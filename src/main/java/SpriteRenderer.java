/*
 * Wraps the current Graphics for scene drawing and loads images lazily by index. An image comes
 * from the packed image.dat when that file's offset table has a non-empty span for its index;
 * otherwise it comes from a separate PNG resource. image.dat holds an int count, then count + 1
 * offsets, then the concatenated image bytes. setGraphics must be given the paint's Graphics
 * before any draw method is used, as GameScreen.paint does. Mirrored drawing goes either through
 * drawRegion, with the source cropped to the window, or through Nokia DirectGraphics, with the
 * clip lifted while drawing.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteRenderer
{
    public Image[] images;
    private Graphics graphics;
    private DirectGraphics directGraphics;
    /**
     * When false, the packed bytes are dropped after each decode, so every packed image load
     * rereads image.dat.
     */
    private boolean keepData;
    private byte[] imageData;
    /**
     * count + 1 offsets into imageData; image i spans offsets[i] up to offsets[i + 1].
     */
    private int[] imageOffsets;
    
    public SpriteRenderer(final short count) {
        this.images = new Image[count];
        this.loadIndex();
    }
    
    private void loadIndex() {
        try {
            final DataInputStream stream;
            // Reads only the offset table; loadImageData reads the image bytes on demand. A
            // missing file leaves imageOffsets null, so every image then loads from its own PNG.
            if ((stream = DataStore.openStream("/image.dat")) != null) {
                final int size = stream.readInt() + 1;
                this.imageOffsets = new int[size];
                for (int i = 0; i < size; ++i) {
                    this.imageOffsets[i] = stream.readInt();
                }
                stream.close();
            }
        }
        catch (Exception ex) {}
    }
    
    // Loads from the packed image data if present, else from "/<index>.png"
    public final void loadImage(final int index) {
        // Falls back to the PNG when there is no table, the index is past the table's last image,
        // or the span is empty; e.g. index 5 then loads "/5.png", and a missing file leaves the
        // slot null.
        if (this.imageOffsets == null || index >= this.imageOffsets.length - 1 || this.imageOffsets[index + 1] - this.imageOffsets[index] <= 0) {
            try {
                this.images[index] = Image.createImage("/" + index + ".png");
                return;
            }
            catch (Exception ex) {
                return;
            }
        }
        this.loadImageData();
        this.images[index] = Image.createImage(this.imageData, this.imageOffsets[index], this.imageOffsets[index + 1] - this.imageOffsets[index]);
        if (!this.keepData) {
            this.imageData = null;
        }
    }
    
    private Image getImage(final int index) {
        // Loads on first use; if loading failed, null is returned.
        if (this.images[index] == null) {
            this.loadImage(index);
        }
        return this.images[index];
    }
    
    public final int getImageWidth(final int index) {
        return this.getImage(index).getWidth();
    }
    
    public final int getImageHeight(final int index) {
        return this.getImage(index).getHeight();
    }
    
    public final void clearImages() {
        // Drops the decoded images, so each one reloads on its next use.
        for (int i = 0; i < this.images.length; ++i) {
            this.images[i] = null;
        }
    }
    
    public final void setGraphics(final Graphics graphics) {
        // The Nokia DirectGraphics view used by drawImageDirect is taken from the same Graphics
        // here.
        this.graphics = graphics;
        this.directGraphics = DirectUtils.getDirectGraphics(graphics);
    }
    
    public final void drawImage(final int index, final int x, final int y) {
        this.graphics.drawImage(this.getImage(index), x, y, 0);
    }
    
    public final void drawImageClipped(final int index, final int x, final int y, final int width, final int height, final int offsetX, final int offsetY) {
        // The clip stays set afterwards. The offsets shift the image inside the window, so
        // negative values reveal its right or lower parts.
        this.setClipRect(x, y, width, height);
        this.drawImage(index, x + offsetX, y + offsetY);
    }
    
    public final void drawOutline(final int x, final int y, final int width, final int height) {
        this.graphics.drawRect(x, y, width, height);
    }
    
    public final void fillRectangle(final int x, final int y, final int width, final int height) {
        this.graphics.fillRect(x, y, width, height);
    }
    
    public final void setClipRect(final int x, final int y, final int width, final int height) {
        this.graphics.setClip(x, y, width, height);
    }
    
    public final void resetClip() {
        // 1000 x 1000 from the origin serves as a clip larger than the 176x208 play area.
        this.graphics.setClip(0, 0, 1000, 1000);
    }
    
    public final void drawString(final String text, final int x, final int y) {
        this.graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }
    
    public final void setColor(final int color) {
        this.graphics.setColor(color);
    }
    
    public final void drawLine(final int x1, final int y1, final int x2, final int y2) {
        this.graphics.drawLine(x1, y1, x2, y2);
    }
    
    public final void translate(final int x, final int y) {
        this.graphics.translate(x, y);
    }
    
    // transform: 0 = none, 1 = horizontal mirror, 2 = vertical mirror
    public final void drawImageTransformed(final int index, final int x, final int y, final int width, final int height, final int offsetX, final int offsetY, final int transform) {
        final int imageWidth = this.getImageWidth(index);
        final int imageHeight = this.getImageHeight(index);
        // A negative offset shifts the image left or up, so the visible source starts at -offset,
        // and the region's width and height are cropped to the image; e.g. imageWidth 40, width 16
        // and offsetX -8 give srcX 8 and srcWidth 16.
        final int srcX = (-offsetX >= 0) ? (-offsetX) : 0;
        final int srcY = (-offsetY >= 0) ? (-offsetY) : 0;
        int srcWidth = (srcX + width > imageWidth) ? (imageWidth - srcX) : width;
        int srcHeight = (srcY + height > imageHeight) ? (imageHeight - srcY) : height;
        int destX = 0;
        int destY = 0;
        switch (transform) {
            case 0: {
                destX = x + offsetX;
                destY = y + offsetY;
                break;
            }
            case 1: {
                // A positive offset places the flipped region that far left of the window's
                // origin; when the window reaches past the image's far edge, only the remaining
                // columns are drawn, at the window's right side.
                if (offsetX > 0) {
                    destX = x - offsetX;
                }
                else if (width - offsetX > imageWidth) {
                    // E.g. imageWidth 40, width 16 and offsetX -30 give srcX 30 and 10 remaining
                    // columns, so destX = x + 16 - 10 = x + 6 and the mirrored strip ends at the
                    // window's right edge.
                    destX = x + width - (imageWidth + offsetX);
                    srcWidth = imageWidth + offsetX;
                }
                else {
                    destX = x;
                }
                // On the unflipped axis, a positive offset moves the region down, and a negative
                // one is absorbed by srcY, so drawing starts at y.
                if (offsetY > 0) {
                    destY = y + offsetY;
                    break;
                }
                if (height - offsetY > imageHeight) {
                    destY = y;
                    srcHeight = imageHeight + offsetY;
                    break;
                }
                destY = y;
                break;
            }
            case 2: {
                // Same as transform 1 with the axes swapped, since here the flip is vertical.
                if (offsetY > 0) {
                    destY = y - offsetY;
                }
                else if (height - offsetY > imageHeight) {
                    destY = y + height - (imageHeight + offsetY);
                    srcHeight = imageHeight + offsetY;
                }
                else {
                    destY = y;
                }
                if (offsetX > 0) {
                    destX = x + offsetX;
                    break;
                }
                if (width - offsetX > imageWidth) {
                    destX = x;
                    srcWidth = imageWidth + offsetX;
                    break;
                }
                destX = x;
                break;
            }
        }
        // The window clip is set before drawing and again afterwards, leaving it in place for the
        // caller.
        this.setClipRect(x, y, width, height);
        switch (transform) {
            case 0: {
                this.drawImage(index, destX, destY);
                break;
            }
            case 1: {
                this.graphics.drawRegion(this.getImage(index), srcX, srcY, srcWidth, srcHeight, Sprite.TRANS_MIRROR, destX, destY, 0);
                break;
            }
            case 2: {
                // TRANS_MIRROR_ROT180 amounts to a vertical flip.
                this.graphics.drawRegion(this.getImage(index), srcX, srcY, srcWidth, srcHeight, Sprite.TRANS_MIRROR_ROT180, destX, destY, 0);
                break;
            }
        }
        this.setClipRect(x, y, width, height);
    }
    
    public final void drawImageDirect(final int index, final int x, final int y, final int transform) {
        // Saves the caller's clip, lifts it while drawing the whole image, then restores it.
        final int clipX = this.graphics.getClipX();
        final int clipY = this.graphics.getClipY();
        final int clipWidth = this.graphics.getClipWidth();
        final int clipHeight = this.graphics.getClipHeight();
        this.resetClip();
        switch (transform) {
            case 0: {
                this.drawImage(index, x, y);
                break;
            }
            case 1: {
                // 8192 and 16384 are the DirectGraphics FLIP_HORIZONTAL and FLIP_VERTICAL values.
                this.directGraphics.drawImage(this.getImage(index), x, y, 0, 8192);
                break;
            }
            case 2: {
                this.directGraphics.drawImage(this.getImage(index), x, y, 0, 16384);
                break;
            }
        }
        this.setClipRect(clipX, clipY, clipWidth, clipHeight);
    }
    
    private void loadImageData() {
        // Skipped while the bytes are still held. Otherwise it rereads the offset table together
        // with all the image bytes, and the last offset gives their total length.
        if (this.imageData == null) {
            try {
                final DataInputStream stream = DataStore.openStream("/image.dat");
                final int size = stream.readInt() + 1;
                this.imageOffsets = new int[size];
                for (int i = 0; i < size; ++i) {
                    this.imageOffsets[i] = stream.readInt();
                }
                this.imageData = new byte[this.imageOffsets[size - 1]];
                stream.readFully(this.imageData);
            }
            catch (Exception ex) {}
        }
    }
}
