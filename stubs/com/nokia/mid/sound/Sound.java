// Stand-in for the phone's Nokia UI API (com.nokia.mid.sound.Sound), which no registry serves:
// the phone's tone player, a plain stand-in of the device that plays nothing aloud.
// State 0 while playing, 1 once stopped; the listener is told when it stops.
package com.nokia.mid.sound;

public class Sound {
    private int state = 1;
    private SoundListener listener;

    public Sound(final byte[] data, final int type) {
    }

    public void init(final byte[] data, final int type) {
    }

    public void setGain(final int gain) {
    }

    public void setSoundListener(final SoundListener listener) {
        this.listener = listener;
    }

    public void play(final int loops) {
        this.state = 0;
    }

    public void stop() {
        this.state = 1;
        if (this.listener != null) {
            this.listener.soundStateChanged(this, 1);
        }
    }

    public int getState() {
        return this.state;
    }
}
