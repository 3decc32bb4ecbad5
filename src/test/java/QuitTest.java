/*
 * Checks that the right soft key at the main menu stops the game and that the MIDlet is gone half
 * a second later.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import org.microemu.MIDletBridge;

public class QuitTest
{
    @Test
    public void rightSoftKeyAtTheMainMenuQuits() throws Exception {
        final GameLauncher game = Phone.start();
        Phone.press(-7);
        assertTrue(game.stopped);
        Thread.sleep(500);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof GameMidlet);
    }
}
