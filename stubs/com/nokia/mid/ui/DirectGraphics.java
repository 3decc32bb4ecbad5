// Stand-in for the phone's Nokia UI API (com.nokia.mid.ui.DirectGraphics), which no registry serves.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
    // manipulation: 8192 mirrors left to right, 16384 upside down
    void drawImage(Image image, int x, int y, int anchor, int manipulation);
}
