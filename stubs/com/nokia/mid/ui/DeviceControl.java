// Stand-in for the phone's Nokia UI API (com.nokia.mid.ui.DeviceControl), which no registry serves:
// the phone's vibrator, a plain stand-in of the device that does nothing.
package com.nokia.mid.ui;

public final class DeviceControl {
    public static void startVibra(final int frequency, final long duration) {
    }
}
