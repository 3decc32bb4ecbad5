/*
 * Plays the puzzle scene by key presses on the shared game: a full Dress Up stage, a Free Mode
 * round, and leaving and resuming a game. Tests set PuzzleScreen's static board directly so that
 * one key solves a picture, instead of depending on the random shuffle. Each test ends at the main
 * menu with the records cleared, so the next one starts at stage 0 with no items.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PuzzleTest
{
    private GameLauncher game;

    @Before
    public void atMainMenu() throws Exception {
        this.game = Phone.start();
        assertEquals(3, this.game.sceneIndex);
    }

    @After
    public void backToTitle() throws Exception {
        // A test that ends inside the game goes back through the in-game menu first.
        if (this.game.sceneIndex == 10) {
            this.backToTitleFromTheGame();
        }
        assertEquals(3, this.game.sceneIndex);
        // clearRecords also sets fresh, so the next game deals a new round.
        this.game.clearRecords();
    }

    private void open(final String item) throws Exception {
        Phone.open(item, 53);
        assertEquals(10, this.game.sceneIndex);
    }

    // In-game menu: Back to Title
    private void backToTitleFromTheGame() throws Exception {
        // The left soft key opens the in-game menu, scene 6, and two presses of 8 reach its third
        // item.
        Phone.press(-6);
        assertEquals(6, this.game.sceneIndex);
        Phone.press(56);
        Phone.press(56);
        Phone.press(53);
        assertEquals(3, this.game.sceneIndex);
    }

    // 4/Left then slides the last piece home
    private static void arrangeOneSlideFromSolved() {
        for (int i = 0; i < PuzzleScreen.board.length; ++i) {
            PuzzleScreen.board[i] = (byte) i;
        }
        // Piece 8, the blank, sits in cell 7, and piece 7 sits in cell 8.
        PuzzleScreen.board[7] = 8;
        PuzzleScreen.board[8] = 7;
        PuzzleScreen.blank = 7;
    }

    private static void solveOne() throws Exception {
        arrangeOneSlideFromSolved();
        // 52 is digit 4, which slides the piece on the blank's right into it.
        Phone.press(52);
    }

    @Test
    public void dressUpSlidesCountsAndLeadsToTheGiftAndTheNextStage() throws Exception {
        this.open("Dress Up Mode");
        // At stage 0 after clearRecords, the picture is 144.
        assertEquals(144, PuzzleScreen.picture);
        arrangeOneSlideFromSolved();
        // 8 slides the piece above the blank down, so blank 7 moves to 4 and piece 4 to cell 7; 2
        // then moves it back.
        Phone.press(56);
        assertEquals(4, PuzzleScreen.blank);
        assertEquals(4, PuzzleScreen.board[7]);
        Phone.press(50);
        arrangeOneSlideFromSolved();
        final byte[] before = (byte[]) PuzzleScreen.board.clone();
        // Up needs a piece below the blank, and blank 7 is on the bottom row, so nothing moves.
        Phone.press(-1);
        assertArrayEquals(before, PuzzleScreen.board);
        solveOne();
        assertEquals(1, PuzzleScreen.collected);
        // After one solve the count is 1 and a new picture is dealt in the same scene.
        assertEquals(10, this.game.sceneIndex);
        solveOne();
        solveOne();
        assertEquals(7, this.game.sceneIndex);
        assertEquals(5, this.game.mode);
        assertTrue(StageGift.showing);
        // Once showing has cleared, the stage is expected to be raised to 1 and saved.
        Thread.sleep(1500);
        assertFalse(StageGift.showing);
        assertEquals(1, GameLauncher.stage);
        assertEquals(1, DataStore.readRecord("GameRecord", 1)[0]);
        Phone.press(-7);
        assertEquals(10, this.game.sceneIndex);
        assertEquals(0, PuzzleScreen.collected);
        // The next stage starts with a count of 0 and picture 145.
        assertEquals(145, PuzzleScreen.picture);
    }

    @Test
    public void freeModeCollectsAccessoriesAndBeginsANewStageAfterTheGiftStore() throws Exception {
        GameLauncher.stage = GameLauncher.unlockStage;
        // The main menu is entered again after the stage is raised, before Free Mode is looked for
        // in its items.
        Phone.scene().enter();
        this.open("Free Mode");
        final int kind = PuzzleScreen.kind;
        assertEquals(152 + kind, PuzzleScreen.picture);
        solveOne();
        // Only the first solve is checked by kind, because each new picture draws a new kind; byte
        // 4 + 4 × kind is the last byte of that kind's count.
        assertEquals(1, GameLauncher.itemCounts[kind]);
        assertEquals(1, DataStore.readRecord("GameRecord", 1)[4 + 4 * kind]);
        solveOne();
        solveOne();
        assertEquals(7, this.game.sceneIndex);
        // Free Mode shows no stage gift and leaves the stage at unlockStage.
        assertFalse(StageGift.showing);
        Phone.press(-7);
        assertEquals(10, this.game.sceneIndex);
        assertEquals(0, PuzzleScreen.collected);
        assertTrue(PuzzleScreen.freeMode);
        assertEquals(GameLauncher.unlockStage, GameLauncher.stage);
    }

    @Test
    public void inGameMenuBackToTitleResumesTheSameBoardPauseStopsSlidesAndMusicFollowsHiding() throws Exception {
        this.open("Dress Up Mode");
        final byte[] board = (byte[]) PuzzleScreen.board.clone();
        Thread.sleep(600);
        this.game.hideNotify();
        assertEquals(-1, SoundManager.getPlayingIndex());
        this.game.showNotify();
        Thread.sleep(700);
        assertEquals(PuzzleScreen.music, SoundManager.getPlayingIndex());
        Phone.press(-7);
        // The key chosen is one whose slide would be legal (Right when a piece stands left of the
        // blank, else Left), so only the pause keeps the board unchanged.
        Phone.press(PuzzleScreen.blank % 3 > 0 ? 54 : 52);
        assertArrayEquals(board, PuzzleScreen.board);
        Phone.press(-7);
        this.backToTitleFromTheGame();
        // Leaving through the in-game menu sets mode 1, and the main menu then offers Resume Game
        // first.
        assertEquals(1, this.game.mode);
        assertEquals("Resume Game", Phone.scene().items[0]);
        Phone.scene().selected = 0;
        Phone.press(53);
        assertEquals(10, this.game.sceneIndex);
        // Resuming keeps the board, since only modes 3 and 4 force a new round.
        assertArrayEquals(board, PuzzleScreen.board);
        Phone.press(-6);
        Phone.scene().selected = 0;
        // The first item of the in-game menu returns to the same board.
        Phone.press(53);
        assertEquals(10, this.game.sceneIndex);
        assertArrayEquals(board, PuzzleScreen.board);
    }
}
