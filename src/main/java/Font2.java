/*
 * Measures and draws menu text with the font that GameScreen.defaultFont holds when a Font2 is
 * built, since the field captures it only once. wrap turns a char array into lines no wider than a
 * pixel width. drawText paints those lines in white through a SpriteRenderer, either from x or
 * centred on it.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;

// The menus' text, in GameScreen.defaultFont, which GameScreen sets before every paint
public final class Font2
{
    private final Font font = GameScreen.defaultFont;
    public final int height = this.font.getHeight();
    
    public final int charWidth(final char c) {
        return this.font.charWidth(c);
    }
    
    public final int stringWidth(final String text) {
        return this.font.stringWidth(text);
    }
    
    // Breaks the text into lines that fit the width, at spaces and at each '\n'
    public final String[] wrap(final char[] text, final int width) {
        final Vector lines = new Vector();
        int start = 0;
        int space = -1;
        // i runs one past the end, so the last piece is flushed the same way a newline flushes
        // one.
        for (int i = 0; i <= text.length; ++i) {
            if (i == text.length || text[i] == '\n') {
                lines.addElement(new String(text, start, i - start));
                start = i + 1;
                // A space from an earlier line must not be used as a break point in the next one.
                space = -1;
                continue;
            }
            if (text[i] == ' ') {
                space = i;
            }
            // Measures from start through char i inclusive, the line as it would be with char i
            // added.
            if (this.font.charsWidth(text, start, i - start + 1) > width) {
                // With "ab cd" and room for four chars, 'd' overflows at i 4, the last space is 2,
                // so "ab" is emitted and start moves to 3. With no space, the line breaks just
                // before i.
                final int end = (space >= start) ? space : i;
                lines.addElement(new String(text, start, end - start));
                // The space at the break is dropped; without a space, char i begins the next line.
                start = (space >= start) ? (space + 1) : i;
                space = -1;
            }
        }
        final String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
    
    public final void drawText(final SpriteRenderer g, final int x, final int y, final String text) {
        g.setColor(0xFFFFFF);
        g.drawString(text, x, y);
    }
    
    // align 1: centred on x
    public final void drawText(final SpriteRenderer g, final int x, final int y, final String text, final byte align) {
        // With text 40 pixels wide and x 60, align 1 draws from x 40.
        this.drawText(g, (align == 1) ? (x - this.stringWidth(text) / 2) : x, y, text);
    }
}
