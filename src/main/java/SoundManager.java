/*
 * Loads every sound from a packed resource and plays it through one of two back ends: type-2
 * entries as Nokia Sound objects, and other types as MMAPI Players whose content type is chosen by
 * the type byte. All state is static. The constructor sizes the arrays, loads the data, and reads
 * or creates the sound and vibration settings. play starts a Sound directly. For a Player, play
 * hands the request to a startTask thread, which stops everything and starts the Player; a
 * resetTask thread then clears the midiBusy guard 500 ms later. Private instances with an action
 * code serve as thread bodies, and the public instance listens for Sound state changes to keep
 * looping.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;
import com.nokia.mid.ui.DeviceControl;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class SoundManager implements SoundListener, Runnable
{
    /**
     * Indexed by a sound's type byte to pick the Player content type; type 2 never reaches
     * createPlayer, because it uses Sound.
     */
    private static final String[] mimeTypes;
    private static boolean soundEnabled;
    private static boolean vibrationEnabled;
    private static ByteArrayInputStream[] streams;
    private static Player[] players;
    private static Sound[] sounds;
    private static byte[][] soundData;
    private static byte[] soundTypes;
    /**
     * -1 until the first entry is read. It then becomes 1 if that entry's data began with "J:",
     * meaning later entries carry no type byte; otherwise it becomes 0.
     */
    private static byte format;
    /**
     * Index of the sound now playing, or -1; loopTask and soundStateChanged read it to replay the
     * right Sound.
     */
    private static int playingIndex;
    private static boolean loopPlayback;
    private static SoundManager instance;
    private static Thread playerThread;
    private static short count;
    /**
     * Request handed from play to the startTask thread, which reads it in startPlayback.
     */
    private static int pendingIndex;
    private static boolean pendingLoop;
    /**
     * Which job run performs: 0 starts a Player, 1 clears midiBusy after 500 ms, and 2 keeps
     * replaying a Sound.
     */
    private byte action;
    private static Runnable startTask;
    private static Runnable resetTask;
    private static Runnable loopTask;
    /**
     * Set by play for non-type-2 sounds. It is cleared 500 ms after the Player starts, or at once
     * if the Player could not be prepared. While it is set, every play call is ignored.
     */
    private static boolean midiBusy;
    
    static {
        mimeTypes = new String[] { "audio/midi", "audio/wav", "", "audio/amr" };
        SoundManager.soundEnabled = true;
        SoundManager.vibrationEnabled = false;
        SoundManager.format = -1;
        SoundManager.playingIndex = -1;
        SoundManager.startTask = new SoundManager((byte)0);
        SoundManager.resetTask = new SoundManager((byte)1);
        SoundManager.loopTask = new SoundManager((byte)2);
        SoundManager.midiBusy = false;
    }
    
    public SoundManager(final short count) {
        // Every array is sized here before loading, so this constructor must run before any other
        // member is used.
        SoundManager.instance = this;
        SoundManager.count = count;
        SoundManager.soundTypes = new byte[count];
        SoundManager.streams = new ByteArrayInputStream[count];
        SoundManager.soundData = new byte[count][];
        SoundManager.sounds = new Sound[count];
        SoundManager.players = new Player[count];
        loadSounds();
        loadSettings();
    }
    
    private static void loadSounds() {
        try {
            // Layout: an int count n, then n + 1 int offsets, then each entry's bytes; entry j
            // occupies offsets[j + 1] - offsets[j] bytes. A read error stops loading, and entries
            // not yet read stay null with type 0.
            final DataInputStream stream = DataStore.openStream("/sound.dat");
            final int[] offsets = new int[stream.readInt() + 1];
            for (int i = 0; i < offsets.length; ++i) {
                offsets[i] = stream.readInt();
            }
            for (int j = 0; j < offsets.length - 1; ++j) {
                // In format 1, the whole span is data and the type is fixed at 2; otherwise the
                // first byte is the type and the rest is data.
                if (SoundManager.format == 1) {
                    SoundManager.soundTypes[j] = 2;
                    SoundManager.soundData[j] = new byte[offsets[j + 1] - offsets[j]];
                }
                else {
                    SoundManager.soundTypes[j] = stream.readByte();
                    SoundManager.soundData[j] = new byte[offsets[j + 1] - offsets[j] - 1];
                }
                stream.readFully(SoundManager.soundData[j]);
                // Only the first entry decides the format, because format is no longer -1
                // afterwards.
                if (SoundManager.format == -1) {
                    boolean soundFormat = false;
                    // Data starting with "J:" lacks the type byte; prepend it
                    if (SoundManager.soundTypes[j] == 2 && SoundManager.soundData[j][0] == 74 && SoundManager.soundData[j][1] == 58) {
                        // With the 2 read as the type byte put back, this entry's data equals its
                        // full span, like every later format-1 entry.
                        final byte[] padded = new byte[SoundManager.soundData[j].length + 1];
                        System.arraycopy(SoundManager.soundData[j], 0, padded, 1, SoundManager.soundData[j].length);
                        padded[0] = 2;
                        soundFormat = true;
                        SoundManager.soundData[j] = padded;
                    }
                    SoundManager.format = (byte)(soundFormat ? 1 : 0);
                }
                // Each stream wraps its bytes so that prepare can reset it and reuse it for a new
                // Player.
                SoundManager.streams[j] = new ByteArrayInputStream(SoundManager.soundData[j]);
            }
            stream.close();
        }
        catch (Exception ex) {}
    }
    
    public static synchronized void prepare(final int index) {
        try {
            // Players are created from the rewound stream and realized. Sound entries are
            // initialized with their bytes at gain 200 and report state changes to the public
            // instance.
            if (SoundManager.soundTypes[index] != 2) {
                SoundManager.streams[index].reset();
                SoundManager.players[index] = Manager.createPlayer(SoundManager.streams[index], SoundManager.mimeTypes[SoundManager.soundTypes[index]]);
                SoundManager.players[index].realize();
            }
            else if (SoundManager.soundData != null) {
                SoundManager.sounds[index] = new Sound(SoundManager.soundData[index], 1);
                SoundManager.sounds[index].init(SoundManager.soundData[index], 1);
                SoundManager.sounds[index].setGain(200);
                SoundManager.sounds[index].setSoundListener(SoundManager.instance);
            }
        }
        catch (Exception ex) {
            // Any failure closes every Player and drops every Sound, so later plays prepare them
            // again.
            releaseAll();
        }
    }
    
    public static void play(final int playingIndex, final boolean loopPlayback) {
        if (!SoundManager.soundEnabled || playingIndex < 0) {
            return;
        }
        if (SoundManager.soundEnabled && !SoundManager.midiBusy) {
            Thread thread;
            if (SoundManager.soundTypes[playingIndex] == 2) {
                // A looping request for the sound already playing leaves it running instead of
                // restarting it.
                if (SoundManager.playingIndex == playingIndex && loopPlayback) {
                    return;
                }
                if (SoundManager.playingIndex != -1) {
                    stopAll();
                }
                if (SoundManager.sounds[playingIndex] == null) {
                    prepare(playingIndex);
                    if (SoundManager.sounds[playingIndex] == null) {
                        return;
                    }
                }
                SoundManager.loopPlayback = loopPlayback;
                if (loopPlayback) {
                    SoundManager.sounds[playingIndex].play(0);
                }
                else {
                    SoundManager.sounds[playingIndex].play(1);
                }
                SoundManager.playingIndex = playingIndex;
                // If getState reports 0 at once, nothing more is done; otherwise loopTask calls
                // play again every 500 ms until it does.
                if (SoundManager.sounds[playingIndex].getState() == 0) {
                    return;
                }
                thread = new Thread(SoundManager.loopTask);
            }
            else {
                // midiBusy is set before the thread check; if a start thread is still running,
                // this request is dropped and that thread later clears the flag.
                SoundManager.midiBusy = true;
                if (SoundManager.playerThread != null) {
                    return;
                }
                SoundManager.pendingIndex = playingIndex;
                SoundManager.pendingLoop = loopPlayback;
                thread = SoundManager.playerThread = new Thread(SoundManager.startTask);
            }
            thread.start();
        }
    }
    
    public static void stopAll() {
        try {
            for (int i = 0; i < SoundManager.count; ++i) {
                if (SoundManager.soundTypes[i] != 2) {
                    // Only started Players are stopped; they stay realized for reuse.
                    if (SoundManager.players[i] != null && SoundManager.players[i].getState() == Player.STARTED) {
                        SoundManager.players[i].stop();
                    }
                }
                else if (SoundManager.playingIndex == i && SoundManager.sounds[i] != null) {
                    final boolean loopPlayback = SoundManager.loopPlayback;
                    // Clearing loopPlayback first makes soundStateChanged and loopTask stop
                    // replaying. A looping Sound is then dropped, so the next play prepares it
                    // afresh.
                    SoundManager.loopPlayback = false;
                    SoundManager.sounds[i].stop();
                    if (loopPlayback) {
                        SoundManager.sounds[i] = null;
                    }
                }
            }
            SoundManager.playingIndex = -1;
        }
        catch (Exception ex) {}
    }
    
    private static synchronized void releaseSound(final int index) {
        try {
            if (SoundManager.soundTypes[index] != 2) {
                if (SoundManager.players[index] != null) {
                    SoundManager.players[index].close();
                    SoundManager.players[index] = null;
                }
            }
            else {
                stopSound(index);
                SoundManager.sounds[index] = null;
            }
        }
        catch (Exception ex) {}
    }
    
    private static synchronized void stopSound(final int index) {
        // Does nothing unless index is the Sound now playing.
        if (index != -1 && SoundManager.playingIndex == index && SoundManager.sounds[index] != null) {
            final boolean loopPlayback = SoundManager.loopPlayback;
            SoundManager.loopPlayback = false;
            SoundManager.sounds[index].stop();
            if (loopPlayback) {
                SoundManager.sounds[index] = null;
            }
            SoundManager.playingIndex = -1;
        }
    }
    
    private static synchronized void releaseAll() {
        try {
            for (int i = 0; i < SoundManager.count; ++i) {
                if (SoundManager.soundTypes[i] == 2) {
                    releaseSound(i);
                }
                else {
                    if (SoundManager.players[i] == null) {
                        continue;
                    }
                    SoundManager.players[i].close();
                    SoundManager.players[i] = null;
                }
            }
        }
        catch (Exception ex) {}
    }
    
    public static void vibrate() {
        if (SoundManager.vibrationEnabled) {
            try {
                // Vibrates at frequency 100 for 200 ms; any exception is ignored.
                DeviceControl.startVibra(100, 200L);
            }
            catch (Exception ex) {}
        }
    }
    
    private static void loadSettings() {
        // Record 1 holds the sound flag and record 2 the vibration flag, one byte each; a new
        // store defaults to sound on and vibration off.
        if (DataStore.exists("GameEffect")) {
            final byte[] soundFlag = DataStore.readRecord("GameEffect", 1);
            final byte[] vibrationFlag = DataStore.readRecord("GameEffect", 2);
            // These setters also write the values back to the store.
            setSoundEnabled(soundFlag[0] != 0);
            setVibrationEnabled(vibrationFlag[0] != 0);
        }
        else {
            DataStore.createStore("GameEffect");
            DataStore.addRecord("GameEffect", new byte[] { 1 });
            DataStore.addRecord("GameEffect", new byte[1]);
        }
    }
    
    public static boolean isSoundEnabled() {
        return SoundManager.soundEnabled;
    }
    
    public static void setSoundEnabled(final boolean soundEnabled) {
        // The flag is saved before it takes effect; turning sound off also stops everything
        // playing.
        DataStore.setRecord("GameEffect", 1, new byte[] { (byte)(soundEnabled ? 1 : 0) });
        SoundManager.soundEnabled = soundEnabled;
        if (!soundEnabled) {
            stopAll();
        }
    }
    
    private static void setVibrationEnabled(final boolean vibrationEnabled) {
        DataStore.setRecord("GameEffect", 2, new byte[] { (byte)(vibrationEnabled ? 1 : 0) });
        SoundManager.vibrationEnabled = vibrationEnabled;
    }
    
    public static int getPlayingIndex() {
        return SoundManager.playingIndex;
    }
    
    /**
     * Runs on the startTask thread. Every prefetched Player, the target included, is deallocated
     * back to realized before the target is prefetched again.
     */
    private static synchronized void startPlayback() {
        stopAll();
        for (int i = 0; i < SoundManager.count; ++i) {
            if (SoundManager.soundTypes[i] != 2 && SoundManager.players[i] != null && SoundManager.players[i].getState() == Player.PREFETCHED) {
                SoundManager.players[i].deallocate();
            }
        }
        // A missing or closed Player is rebuilt; if that fails, the busy flag is cleared and
        // nothing plays.
        if (SoundManager.players[SoundManager.pendingIndex] == null || SoundManager.players[SoundManager.pendingIndex].getState() == Player.CLOSED) {
            prepare(SoundManager.pendingIndex);
        }
        if (SoundManager.players[SoundManager.pendingIndex] == null) {
            SoundManager.midiBusy = false;
            return;
        }
        if (SoundManager.players[SoundManager.pendingIndex].getState() != Player.PREFETCHED) {
            try {
                SoundManager.players[SoundManager.pendingIndex].prefetch();
            }
            catch (MediaException ex) {}
        }
        try {
            // Failures to rewind or start only trigger a garbage collection; playingIndex is still
            // recorded afterwards.
            SoundManager.players[SoundManager.pendingIndex].setMediaTime(0L);
        }
        catch (Exception ex) {
            System.gc();
        }
        if (SoundManager.pendingLoop) {
            // A loop count of -1 repeats until the Player is stopped.
            SoundManager.players[SoundManager.pendingIndex].setLoopCount(-1);
        }
        else {
            SoundManager.players[SoundManager.pendingIndex].setLoopCount(1);
        }
        try {
            SoundManager.players[SoundManager.pendingIndex].start();
        }
        catch (Exception ex) {
            System.gc();
        }
        // resetTask clears midiBusy 500 ms later, holding off every play call until then.
        new Thread(SoundManager.resetTask).start();
        SoundManager.playingIndex = SoundManager.pendingIndex;
        SoundManager.loopPlayback = SoundManager.pendingLoop;
    }
    
    @Override
    public final void soundStateChanged(final Sound sound, final int state) {
        try {
            // Reacts only while looping, and only to state 1 from the Sound now playing. It then
            // calls play again every 500 ms until getState reports 0 or looping is turned off.
            if (SoundManager.loopPlayback && state == 1 && SoundManager.playingIndex != -1 && SoundManager.sounds[SoundManager.playingIndex] != null && sound != null && sound.equals(SoundManager.sounds[SoundManager.playingIndex])) {
                while (SoundManager.loopPlayback) {
                    sound.play(0);
                    if (sound.getState() == 0) {
                        break;
                    }
                    Thread.sleep(500L);
                }
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Action instances only set action; they leave the shared arrays untouched.
     */
    private SoundManager(final byte action) {
        this.action = action;
    }
    
    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                startPlayback();
                // Clearing playerThread lets the next non-type-2 play start a new thread.
                SoundManager.playerThread = null;
                break;
            }
            case 1: {
                try {
                    Thread.sleep(500L);
                }
                catch (InterruptedException ex) {}
                SoundManager.midiBusy = false;
                break;
            }
            case 2: {
                try {
                    // Retries play on the current Sound every 500 ms until getState reports 0; an
                    // exception ends the loop, for example once stopAll sets playingIndex to -1.
                    while (true) {
                        if (SoundManager.loopPlayback) {
                            SoundManager.sounds[SoundManager.playingIndex].play(0);
                        }
                        else {
                            SoundManager.sounds[SoundManager.playingIndex].play(1);
                        }
                        if (SoundManager.sounds[SoundManager.playingIndex].getState() == 0) {
                            break;
                        }
                        Thread.sleep(500L);
                    }
                }
                catch (Exception ex) {}
                break;
            }
        }
    }
}
