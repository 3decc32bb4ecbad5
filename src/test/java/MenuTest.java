/*
 * Drives the running game through its menus by key presses and checks scene numbers, menu state,
 * sound and the saved records. Every test starts at the main menu, scene 3, of one game that Phone
 * shares among all tests, so tests that change progress reset it. Key codes are the phone's: 48 to
 * 57 are the digits, -1 to -4 are up, down, left and right, -5 is fire, and -6 and -7 are the soft
 * keys.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import org.microemu.MIDletBridge;

public class MenuTest
{
    private GameLauncher game;

    @Before
    public void atMainMenu() throws Exception {
        this.game = Phone.start();
        // Phone.start launches only once per JVM, so this check fails unless the previous test
        // ended at the main menu.
        assertEquals(3, this.game.sceneIndex);
    }

    @Test
    public void startsThroughLoadingSoundQuestionLogoAndPressAnyKey() {
        // Phone notes each scene once, in order, so the start must pass through exactly 13, 0, 1,
        // 2 and 3.
        assertEquals("[13, 0, 1, 2, 3]", Phone.startScenes.toString());
        assertTrue(SoundManager.isSoundEnabled());
        // The sound setting is saved as byte 1 while sound is on, and as 0 once it is turned off.
        assertEquals(1, DataStore.readRecord("GameEffect", 1)[0]);
    }

    @Test
    public void mainMenuChoosesOpensAndPlaysTheSoundsInTurn() throws Exception {
        final MenuScreen menu = Phone.scene();
        menu.selected = 0;
        // 6 and Right move the choice forward and 4 moves it back, giving 0 + 1 + 1 - 1 = 1.
        Phone.press(54);
        Phone.press(-4);
        Phone.press(52);
        assertEquals(1, menu.selected);
        Phone.press(-3);
        Phone.press(-3);
        // The second Left still leaves 0, so the choice does not wrap backwards.
        assertEquals(0, menu.selected);
        menu.soundIndex = 0;
        Thread.sleep(600);
        // 1 steps the sound back from 0, wrapping to 5; 3 then steps it forward from 5, wrapping
        // to 0.
        Phone.press(49);
        assertEquals(5, menu.soundIndex);
        Thread.sleep(600);
        assertEquals(5, SoundManager.getPlayingIndex());
        Phone.press(51);
        assertEquals(0, menu.soundIndex);
        // 5, fire and the left soft key each open the chosen item, and the right soft key returns
        // before the next open.
        Phone.open("Gift Store", 53);
        assertEquals(7, this.game.sceneIndex);
        Phone.press(-7);
        Phone.open("Instructions", -5);
        assertEquals(8, this.game.sceneIndex);
        Phone.press(-7);
        Phone.open("About", -6);
        assertEquals(9, this.game.sceneIndex);
        Phone.press(-7);
    }

    @Test
    public void settingsApplySoundOnLeavingAndClearRecordsAfterConfirmation() throws Exception {
        Phone.open("Settings", 53);
        // 5 changes only the item's text; the sound itself changes and is saved when Settings is
        // left.
        Phone.press(53);
        assertEquals("Sound Off", Phone.scene().items[0]);
        assertTrue(SoundManager.isSoundEnabled());
        Phone.press(-7);
        assertEquals(3, this.game.sceneIndex);
        assertFalse(SoundManager.isSoundEnabled());
        assertEquals(0, DataStore.readRecord("GameEffect", 1)[0]);
        Phone.open("Settings", 53);
        Phone.press(53);
        Phone.press(-7);
        assertTrue(SoundManager.isSoundEnabled());

        // This progress should survive the cancelled clear and vanish after the confirmed one.
        GameLauncher.stage = 3;
        GameLauncher.itemCounts[GameLauncher.kindTwo] = 4;
        GameLauncher.saveRecord();
        Phone.open("Settings", 53);
        // Two presses of 8 reach the third Settings item, which 5 opens as confirmation scene 12.
        Phone.press(56);
        Phone.press(56);
        Phone.press(53);
        assertEquals(12, this.game.sceneIndex);
        // The right soft key declines and returns to Settings, scene 4, with the record unchanged.
        Phone.press(-7);
        assertEquals(4, this.game.sceneIndex);
        assertEquals(3, DataStore.readRecord("GameRecord", 1)[0]);
        Phone.press(53);
        assertEquals(12, this.game.sceneIndex);
        // The left soft key confirms, clears and returns to the main menu.
        Phone.press(-6);
        assertEquals(3, this.game.sceneIndex);
        assertEquals(0, GameLauncher.stage);
        assertEquals(0, GameLauncher.itemCounts[GameLauncher.kindTwo]);
        // Byte 8 is the last byte of kindTwo's count (1 + 4 × 1 + 3), which held the 4.
        assertEquals(0, DataStore.readRecord("GameRecord", 1)[0] + DataStore.readRecord("GameRecord", 1)[8]);
    }

    @Test
    public void instructionsAndAboutWrapAndScroll() throws Exception {
        Phone.open("Instructions", 53);
        final MenuScreen help = Phone.scene();
        // The text must scroll, and each wrapped line must fit 15 pixels inside the menu width.
        assertTrue(help.items.length > help.visibleRows);
        int blank = 0;
        for (int i = 0; i < help.items.length; ++i) {
            assertTrue(help.items[i], MenuScreen.font.stringWidth(help.items[i]) <= help.menuWidth - 15);
            blank += help.items[i].length() == 0 ? 1 : 0;
        }
        assertEquals(7, blank);
        assertEquals("Right Soft Key: Paused", help.items[help.items.length - 1]);
        Phone.press(56);
        // 8 and Down each scroll one line down, and 2 scrolls one line up.
        Phone.press(-2);
        assertEquals(2, help.selected);
        Phone.press(50);
        assertEquals(1, help.selected);
        Phone.press(-7);
        assertEquals(3, this.game.sceneIndex);
        Phone.open("About", 53);
        assertEquals("Santa Dress Up Puzzle", Phone.scene().items[1]);
        assertEquals("All Rights Reserved.", Phone.scene().items[Phone.scene().items.length - 3]);
        Phone.press(-7);
    }

    @Test
    public void giftStoreShowsTheProgressAndItsStatistics() throws Exception {
        // 20 and 13 are two and one whole itemUnits, and three used slots are expected.
        GameLauncher.stage = GameLauncher.unlockStage;
        GameLauncher.itemCounts[GameLauncher.kindOne] = 2 * GameLauncher.itemUnit;
        GameLauncher.itemCounts[GameLauncher.kindTwo] = GameLauncher.itemUnit + 3;
        Phone.open("Gift Store", 53);
        assertEquals(7, this.game.sceneIndex);
        int ornaments = 0;
        for (int i = 0; i < MenuScreen.slotUsed.length; ++i) {
            ornaments += MenuScreen.slotUsed[i] ? 1 : 0;
        }
        assertEquals(3, ornaments);
        // The left soft key opens the statistics, scene 11, and the right soft key goes back one
        // scene at a time.
        Phone.press(-6);
        assertEquals(11, this.game.sceneIndex);
        Phone.press(-7);
        assertEquals(7, this.game.sceneIndex);
        Phone.press(-7);
        assertEquals(3, this.game.sceneIndex);
        // Progress is reset so it does not carry into the other tests of the shared game.
        this.game.clearRecords();
    }

    @Test
    public void hiddenStopsTheSoundAndShownTakesItUpAgain() throws Exception {
        Thread.sleep(600);
        // hideNotify and showNotify are the calls the platform makes when the canvas is hidden and
        // shown; a playing index of -1 means nothing plays.
        this.game.hideNotify();
        assertEquals(-1, SoundManager.getPlayingIndex());
        this.game.showNotify();
        Thread.sleep(700);
        assertEquals(0, SoundManager.getPlayingIndex());
    }

    @Test
    public void soundSettingAndProgressAreThoseSavedAfterARestart() throws Exception {
        // The saved values differ from those then put in memory, so only a reload can bring them
        // back.
        SoundManager.setSoundEnabled(false);
        GameLauncher.stage = 6;
        GameLauncher.itemCounts[GameLauncher.kindSix] = 300;
        GameLauncher.saveRecord();
        GameLauncher.stage = 0;
        GameLauncher.itemCounts[GameLauncher.kindSix] = 0;
        // A new launcher reloads the record into the shared static fields; 300 needs two bytes, 1
        // and 44, so reassembly across bytes is checked.
        new GameLauncher(MIDletBridge.getCurrentMIDlet(), (byte) 13, (short) 172, (short) 6);
        assertFalse(SoundManager.isSoundEnabled());
        assertEquals(6, GameLauncher.stage);
        assertEquals(300, GameLauncher.itemCounts[GameLauncher.kindSix]);
        // Sound and progress are restored for the other tests.
        SoundManager.setSoundEnabled(true);
        this.game.clearRecords();
    }
}
