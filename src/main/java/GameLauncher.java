/*
 * Builds the game's fourteen scenes, tracks the current one and switches between them, and holds
 * the player's progress in static fields: a stage number and seven item counts. The constructor
 * measures the images, loads or creates the GameRecord store, then enters the first scene.
 * switchTo always calls exit on the old scene before enter on the new one. saveRecord writes the
 * static fields back as one record.
 */
import javax.microedition.midlet.MIDlet;

public final class GameLauncher extends GameScreen
{
    public static int stage;
    public static final int unlockStage = 5;
    public static final int itemUnit = 10;
    public static final int[] itemCounts = new int[7];
    // each kind's position in MenuScreen.itemIds
    public static final byte kindOne = 0;
    public static final byte kindTwo = 1;
    public static final byte kindSeven = 2;
    public static final byte kindThree = 3;
    public static final byte kindFour = 4;
    public static final byte kindFive = 5;
    public static final byte kindSix = 6;
    public Font2 font;
    // 0 no game, 1 a game left for the title, 2 resume, 3 Dress Up, 4 Free, 5 a finished stage in the Gift Store
    public int mode;
    
    public GameLauncher(final MIDlet midlet, final byte firstScene, final short imageCount, final short soundCount) {
        super(midlet, imageCount, soundCount);
        // This runs before any scene is entered, because measure ends by clearing the renderer's
        // images.
        Sprites.measure(this.renderer);
        this.font = new Font2();
        // The saved progress is in the static fields before the first scene reads it.
        loadRecord();
        this.scenes = new Screen[14];
        for (int i = 0; i < this.scenes.length; ++i) {
            // Index 10 is the puzzle, and every other of the 14 indices gets a MenuScreen.
            this.scenes[i] = (i == 10) ? new PuzzleScreen(this) : new MenuScreen(this);
        }
        this.sceneIndex = firstScene;
        this.scenes[firstScene].enter();
    }
    
    public final void switchTo(final byte index) {
        this.scenes[this.sceneIndex].exit();
        this.sceneIndex = index;
        // a key still held belongs to the scene that was left
        this.scenes[index].resetKey(-9999);
        this.scenes[index].enter();
    }
    
    public final void exit() {
        this.requestStop();
    }
    
    // Follows a finished stage
    public static void nextStage() {
        // The next entry to the puzzle then deals a new round instead of resuming the board, and
        // the current progress is written.
        PuzzleScreen.fresh = true;
        saveRecord();
    }
    
    public final void clearRecords() {
        stage = 0;
        for (int i = 0; i < itemCounts.length; ++i) {
            itemCounts[i] = 0;
        }
        // The next entry to the puzzle begins anew rather than resuming the old board.
        PuzzleScreen.fresh = true;
        saveRecord();
    }
    
    // The saved record: the stage, then each kind's count in four bytes
    private static byte[] record() {
        // The record is 29 bytes for seven kinds: byte 0 holds the stage, then kind i fills bytes
        // 1 + 4i to 4 + 4i.
        final byte[] record = new byte[1 + 4 * itemCounts.length];
        // The stage is cut to one byte and read back signed, so only stages up to 127 come back
        // unchanged.
        record[0] = (byte)stage;
        for (int i = 0; i < itemCounts.length; ++i) {
            for (int b = 0; b < 4; ++b) {
                // The count is stored big-endian: b = 0 shifts by 24 and b = 3 by 0, so a count of
                // 300 is stored as 0, 0, 1, 44.
                record[1 + 4 * i + b] = (byte)(itemCounts[i] >> 24 - 8 * b);
            }
        }
        return record;
    }
    
    private static void loadRecord() {
        if (DataStore.exists("GameRecord")) {
            final byte[] record = DataStore.readRecord("GameRecord", 1);
            stage = record[0];
            for (int i = 0; i < itemCounts.length; ++i) {
                itemCounts[i] = 0;
                for (int b = 0; b < 4; ++b) {
                    // Each step shifts the partial count left one byte and ors in the next byte
                    // masked to 0..255, undoing the order written by record().
                    itemCounts[i] = (itemCounts[i] << 8 | (record[1 + 4 * i + b] & 0xFF));
                }
            }
        }
        else {
            // With no store yet, one is created holding the current, unloaded values as its first
            // record.
            DataStore.createStore("GameRecord");
            DataStore.addRecord("GameRecord", record());
        }
    }
    
    public static void saveRecord() {
        DataStore.setRecord("GameRecord", 1, record());
    }
}
