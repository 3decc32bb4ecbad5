/*
 * Runs a sliding puzzle: a 3 by 3 board of pieces cut from one picture, with one cell blank. enter
 * decides whether to keep the board or deal a new round, and newPuzzle shuffles the board with
 * random legal slides. onKey turns keys into slides, and solved counts each finished picture until
 * three end the round in scene 7. The board, counts and flags are static, so they outlive scene
 * switches, and GameLauncher sets fresh directly.
 */
import javax.microedition.lcdui.Canvas;

// Scene 10, the game: a sliding puzzle in Dress Up Mode (game.mode 3) or Free Mode (4)
public final class PuzzleScreen implements Screen {
    public static final int columns = 3;
    /**
     * Pieces are 40 pixels, so the board covers 120 by 120 pixels from (28, 50).
     */
    public static final int pieceSize = 40;
    public static final int boardX = 28;
    public static final int boardY = 50;
    // the items that a stage requires
    public static final int required = 3;
    // board[cell] is the piece standing there; the last piece is the blank
    public static final byte[] board = new byte[columns * columns];
    /**
     * This is the cell holding the value board.length - 1; slide keeps it in step with board.
     */
    public static int blank;
    /**
     * Counts the pictures solved in the current round, from 0 to required.
     */
    public static int collected;
    public static int picture;
    public static int kind;
    public static boolean freeMode;
    // true when a new stage begins on entering
    public static boolean fresh = true;
    public static int music;
    
    public GameLauncher game;
    public boolean paused;
    
    public PuzzleScreen(GameLauncher game) {
        this.game = game;
    }
    
    public void enter() {
        // Only a start in Dress Up or Free Mode forces a new round here; resuming (mode 2) keeps
        // the static board and count.
        if (game.mode == 3 || game.mode == 4) {
            freeMode = game.mode == 4;
            fresh = true;
        }
        if (fresh) {
            collected = 0;
            // The music is chosen once per round, so a resumed game plays the same tune.
            music = 1 + GameLauncher.randomInt(4);
            newPuzzle();
            fresh = false;
        }
        SoundManager.play(music, true);
    }
    
    public void exit() {
        game.renderer.clearImages();
    }
    
    public void stopSound() {
        SoundManager.stopAll();
    }
    
    public void resumeSound() {
        SoundManager.play(music, true);
    }
    
    public void tick() {
    }
    
    // the picture: in Free Mode an accessory kind, chosen at random, else the outfit of the stage
    private void newPuzzle() {
        // A kind is drawn even in Dress Up Mode, where only the round's picture is used.
        kind = GameLauncher.randomInt(7);
        // For example, stage 2 gives picture 146, any stage from 7 up gives 151, and in Free Mode
        // kind 3 gives 155.
        picture = freeMode ? 152 + kind : 144 + Math.min(GameLauncher.stage, 7);
        for (int i = 0; i < board.length; i++) {
            board[i] = (byte) i;
        }
        // Piece 8 is the blank, so the solved board has it in the last cell.
        blank = board.length - 1;
        // legal slides from the solved order, so that it can always be solved
        do {
            // slide refuses moves off the edge, so some of the 100 draws do nothing; the outer
            // loop repeats whenever the walk ends solved.
            for (int i = 0; i < 100; i++) {
                slide(GameLauncher.randomInt(4));
            }
        } while (isSolved());
    }
    
    private boolean isSolved() {
        for (int i = 0; i < board.length; i++) {
            if (board[i] != i) {
                return false;
            }
        }
        return true;
    }
    
    // Slides the piece beside the blank into it: 0 up, 1 down, 2 left, 3 right
    private boolean slide(int direction) {
        // For example, blank 7 is row 2, column 1.
        int row = blank / columns;
        int column = blank % columns;
        int from;
        switch (direction) {
        case 0:
            // A direction names the way the piece moves: up takes the piece below the blank, which
            // is missing when the blank is on the bottom row.
            if (row == columns - 1)
                return false;
            from = blank + columns;
            break;
            
        case 1:
            if (row == 0)
                return false;
            from = blank - columns;
            break;
            
        case 2:
            if (column == columns - 1)
                return false;
            from = blank + 1;
            break;
            
        default:
            if (column == 0)
                return false;
            from = blank - 1;
            break;
        }
        // The piece moves into the blank's cell and its old cell gets value 8; for example, blank
        // 7 with direction 2 takes the piece at 8 and leaves blank 8.
        board[blank] = board[from];
        board[from] = (byte) (board.length - 1);
        blank = from;
        return true;
    }
    
    public void onKey(int keyCode) {
        int direction;
        switch (keyCode) {
        case -6:
            // The left soft key opens scene 6 and leaves the board as it is for a return.
            game.switchTo((byte) 6);
            return;
            
        case -7:
            // While paused, slides are ignored, but both soft keys still work.
            paused = !paused;
            return;
            
        case -1:
        case Canvas.KEY_NUM2:
            direction = 0;
            break;
            
        case -2:
        case Canvas.KEY_NUM8:
            direction = 1;
            break;
            
        case -3:
        case Canvas.KEY_NUM4:
            direction = 2;
            break;
            
        case -4:
        case Canvas.KEY_NUM6:
            direction = 3;
            break;
            
        default:
            return;
        }
        // The board is tested only after a slide that moved, so a refused or paused key never
        // finishes a picture.
        if (!paused && slide(direction) && isSolved()) {
            solved();
        }
    }
    
    // The item of a solved puzzle is collected; the last one of the stage goes to the Gift Store
    private void solved() {
        collected++;
        if (freeMode) {
            // Only Free Mode counts the item, and it saves at once, for the kind whose picture was
            // solved.
            GameLauncher.itemCounts[kind]++;
            GameLauncher.saveRecord();
        }
        // With required at 3, the first two solves deal a new picture in place.
        if (collected < required) {
            newPuzzle();
            return;
        }
        // Mode 5 tells the Gift Store scene that a stage was finished.
        game.mode = 5;
        // Free Mode starts its next round on return; Dress Up leaves fresh false and raises
        // StageGift.showing instead.
        if (freeMode)
            fresh = true;
        else
            StageGift.showing = true;
        game.switchTo((byte) 7);
    }
    
    public void resetKey(int keyCode) {
    }
    
    public void paint(SpriteRenderer g) {
        g.drawImage(6, 0, 0);
        for (int i = 0; i < board.length; i++) {
            // Cell 5, for instance, is drawn at (108, 90).
            int x = boardX + i % columns * pieceSize;
            int y = boardY + i / columns * pieceSize;
            if (i == blank) {
                g.resetClip();
                g.setColor(0x000000);
                g.fillRectangle(x, y, pieceSize, pieceSize);
            } else {
                // The offsets come from the piece's home column and row; piece 5 gives -80 and
                // -40.
                g.drawImageClipped(picture, x, y, pieceSize, pieceSize, -(board[i] % columns) * pieceSize, -(board[i] / columns) * pieceSize);
            }
        }
        g.resetClip();
        String count = collected + "/" + required;
        // The count is right-aligned so it ends at x = 172.
        game.font.drawText(g, 172 - game.font.stringWidth(count), 4, count);
        if (paused)
            game.font.drawText(g, 88, boardY + columns * pieceSize + 8, "Paused", (byte) 1);
        MenuScreen.paintArrows(g, 0, 3);
    }
}
