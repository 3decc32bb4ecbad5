/*
 * Starts the game once: the first startApp call builds and launches a GameLauncher for this
 * MIDlet, and pause and destroy do nothing.
 */
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {
    private static boolean started;
    
    public void startApp() {
        if (!started) {
            new GameLauncher(this, (byte) 13, (short) 172, (short) 6).launch();
            started = true;
        }
    }
    
    public void pauseApp() {
    }
    
    public void destroyApp(final boolean unconditional) {
    }
}
