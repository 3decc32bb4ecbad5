import java.util.Vector;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts the game headless in MicroEmulator once per JVM, as the phone does, and presses its keys
public final class Phone
{
    /**
     * One game serves every test class in the JVM.
     */
    static GameLauncher game;
    // the scenes seen from the start to the main menu
    static final Vector startScenes = new Vector();

    static synchronized GameLauncher start() throws Exception {
        if (game == null) {
            // The emulator runs in its own thread so that start can poll for the canvas, and its
            // records are kept in memory.
            new Thread() {
                public void run() {
                    Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "GameMidlet" });
                }
            }.start();
            while (game == null) {
                if (MIDletBridge.getCurrentMIDlet() != null
                        && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameLauncher) {
                    game = (GameLauncher) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
                }
                Thread.sleep(10);
            }
            watch(0);
            // Left Soft Key answers the sound question with sound on, and 5 passes the
            // press-any-key scene.
            press(-6);
            watch(2);
            press(53);
            watch(3);
        }
        return game;
    }

    private static void note(final int scene) {
        final Integer value = new Integer(scene);
        // Repeats are skipped, so each scene is listed once in a row.
        if (startScenes.isEmpty() || !startScenes.lastElement().equals(value)) {
            startScenes.addElement(value);
        }
    }

    // Notes each scene until the target
    private static void watch(final int scene) throws Exception {
        // Gives up after 30 s without failing; the callers' assertions catch it.
        final long end = System.currentTimeMillis() + 30000;
        while (game.sceneIndex != scene && System.currentTimeMillis() < end) {
            note(game.sceneIndex);
            Thread.sleep(10);
        }
        note(game.sceneIndex);
    }

    static MenuScreen scene() {
        return (MenuScreen) game.scenes[game.sceneIndex];
    }

    // Chooses the item of the main menu and opens it with the key
    static void open(final String item, final int keyCode) throws Exception {
        final MenuScreen menu = scene();
        menu.selected = 0;
        // The item must be in the menu, or this loop never ends.
        while (!menu.items[menu.selected].equals(item)) {
            press(54);
        }
        press(keyCode);
    }

    // Holds the key for a few frames, as a player does
    static void press(final int keyCode) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        // The key is held 250 ms, then there is a 150 ms wait after release.
        Thread.sleep(250);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
        Thread.sleep(150);
    }

    static int waitFor(final int scene) throws Exception {
        final long end = System.currentTimeMillis() + 30000;
        while (game.sceneIndex != scene && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // It may not be the target if 30 s ran out.
        return game.sceneIndex;
    }
}
