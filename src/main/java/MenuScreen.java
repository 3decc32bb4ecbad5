/*
 * Runs the game's front-end scenes from one object that switches on game.sceneIndex: sound prompt,
 * logo, press-any-key, main menu, both settings menus, in-game menu, gift store, instructions,
 * about, statistics, clear-records confirmation and loading. enter calls buildMenu, which fills
 * items and starts music for the scene now active. onKey records the key and acts on it at once.
 * tick advances timers and animations, and it also applies soft keys for scenes 7, 11 and 12 by
 * reading lastKey. paint draws the scene from the same items, selected and timer fields, so each
 * scene relies on buildMenu having filled items before it is painted.
 */
import javax.microedition.lcdui.Canvas;

public final class MenuScreen implements Screen {
    /**
     * Pixel offsets of the thirty gift-store slots; paintGiftStore adds 9 to these values, so slot
     * i is drawn at x = 9 + itemX[i].
     */
    public static final byte[] itemX = {73, 70, 65, 59, 52, 45, 39, 33, 26, 
            20, 15, 73, 15, 19, 23, 28, 33, 38, 44, 49, 
            55, 59, 64, 23, 60, 54, 46, 40, 34, 28 };
    /**
     * Vertical partner of itemX with the same indexing; paintGiftStore adds 45 to these values.
     */
    public static final byte[] itemY = {94, 94, 95, 93, 92, 91, 91, 90, 88, 
            86, 83, 71, 74, 64, 64, 62, 61, 61, 59, 57, 
            55, 53, 51, 39, 30, 31, 32, 31, 27, 24 };
    /**
     * Kind held by each slot, meaningful only where slotUsed is true; buildMenu fills it and
     * paintGiftStore uses it to index itemIds.
     */
    public static final byte[] slotItem = new byte[30];
    /**
     * Cleared and refilled on every entry to the gift store. Its length of 30 matches itemX and
     * itemY and bounds the slot probing.
     */
    public static final boolean[] slotUsed = new boolean[30];
    /**
     * Image ids indexed by slot kind. For kindTwo, paintGiftStore adds -1, 0 or +1 to the id on
     * each frame.
     */
    public static final short[] itemIds = {
            133, 135, 137, 138, 139, 140, 141 
    };
    
    public GameLauncher game;
    public static Font2 font;
    /**
     * Counter for the current scene: the logo counts past 20, press-any-key cycles 0 to 9, and
     * loading counts steps from 0 to 178.
     */
    public int timer = 0;
    /**
     * Rows for the current scene: either menu labels or the wrapped lines of the help, about and
     * confirmation text.
     */
    public String[] items;
    /**
     * Highlighted index on menus, or the first visible row on wrapped text pages.
     */
    public int selected;
    /**
     * Last pressed key code, or -9999 after resetKey; tick reads it for soft keys and for key
     * repeat.
     */
    public int lastKey;
    /**
     * Set to 5 on every press. On text pages tick counts it down and calls onKey again at zero,
     * which sets it back to 5, so a held key repeats every five ticks.
     */
    public int repeatCount;
    /**
     * Flips between 0 and 1 on each main-menu paint, which shifts the side arrows by 2 pixels.
     */
    public int blinkPhase = 0;
    /**
     * Set by handleTextPageKey and cleared at the start of every tick; while it is set, scene 8
     * skips its repaint.
     */
    public static boolean scrolling = false;
    public int menuWidth = 0;
    public int menuHeight = 0;
    public int menuX = 0;
    public int menuY = 0;
    /**
     * Number of wrapped rows that fit in the panel; it is computed in buildMenu.
     */
    public int visibleRows;
    /**
     * Track index cycled from 0 to 5 with keys 1 and 3 on the main menu.
     */
    public byte soundIndex = 0;
    
    public MenuScreen(GameLauncher game) {
        this.game = game;
    }
    
    public void enter() {
        buildMenu();
    }
    
    /**
     * Sets the shared panel geometry, then per scene fills items, picks a sprite set and music, or
     * lays out the gift store. Scenes with no case here keep their previous items.
     */
    private void buildMenu() {
        font = game.font;
        menuWidth = 150;
        menuHeight = 130;
        menuX = 13;
        menuY = 49;
        // Each row takes the font height plus 9 pixels. With a 12-pixel font, (130 - 8) / 21 = 5
        // rows.
        visibleRows = (menuHeight - 8) / (font.height + 9);
        switch (game.sceneIndex)
        {
        case 2: // buildPressAnyKey
            SoundManager.play(0, false);
            return;
            
        case 3: // buildMainMenu
            // The track is restarted only when another one is playing, so coming back from a
            // submenu does not restart the music.
            if (SoundManager.getPlayingIndex() != 0) {
                SoundManager.play(0, false);
            }
            // handleIngameMenuKey sets mode 1 on "Back to Title", which is what adds "Resume Game"
            // here.
            if (game.mode == 1) {
                // Free Mode is listed only once stage reaches unlockStage. handleMainKey
                // dispatches on the label text, so the shifting positions do not matter.
                if (GameLauncher.stage >= GameLauncher.unlockStage)
                    items = new String[] {
                            "Resume Game", "Dress Up Mode", "Free Mode", "Gift Store", "Settings", "Instructions", "About"
                    };
                else
                    items = new String[] {
                            "Resume Game", "Dress Up Mode", "Gift Store", "Settings", "Instructions", "About"
                    };
            } else if (GameLauncher.stage >= GameLauncher.unlockStage)
                items = new String[] {
                        "Dress Up Mode", "Free Mode", "Gift Store", "Settings", "Instructions", "About"
                };
            else
                items = new String[] {
                        "Dress Up Mode", "Gift Store", "Settings", "Instructions", "About"
                };
            return;
            
        case 4: // buildSettingsMenu
            Sprites.selectSet(5);
            items = new String[3];
            items[0] = "Sound";
            // The label carries the current setting. handleOptionsKey only flips this text, and
            // the real setting changes on key -7.
            items[0] = items[0] + (SoundManager.isSoundEnabled() ? " On" : " Off");
            items[1] = "Vibration";
            items[1] = items[1] + " N/A";
            items[2] = "Clear Records";
            return;
            
        case 5: // buildIngameSettingsMenu
            Sprites.selectSet(5);
            // This list has no "Clear Records" row, so the selected == 2 branch in
            // handleOptionsKey cannot be reached from this scene.
            items = new String[2];
            items[0] = "Sound";
            items[0] = items[0] + (SoundManager.isSoundEnabled() ? " On" : " Off");
            items[1] = "Vibration";
            items[1] = items[1] + " N/A";
            return;
            
        case 6: // buildIngameMenu
            items = new String[] {"Resume Game", "Settings", "Back to Title" };
            return;
            
        case 7: // buildGiftStore
            Sprites.selectSet(4);
            if (SoundManager.getPlayingIndex() != 5)
                SoundManager.play(5, false);
            Sprites.selectSet(28);
            // Every visit starts from empty slots, so the ornaments are scattered again each time.
            for (int i = 0; i < slotUsed.length; i++) {
                slotUsed[i] = false;
            }
            if (GameLauncher.stage >= GameLauncher.unlockStage) {
                // Each kind is capped at 15, so at most 30 slots are claimed and the probe below
                // always finds a free one. If itemUnit were 10, a count of 47 would give 4
                // ornaments.
                int countOne = Math.min(15, GameLauncher.itemCounts[GameLauncher.kindOne]
                                 / GameLauncher.itemUnit);
                int countTwo = Math.min(15, GameLauncher.itemCounts[GameLauncher.kindTwo]
                                 / GameLauncher.itemUnit);
                // each collected ornament goes to a random slot, moving on to the next free one
                for (; countOne > 0; countOne--) {
                    // Linear probing that wraps around: if the random slot is 29 and taken, the
                    // search goes on at 0, 1 and so on.
                    int slot = GameLauncher.randomInt(slotUsed.length);
                    for (; slotUsed[slot]; slot = (slot + 1) % slotUsed.length)
                        ;
                    slotItem[slot] = GameLauncher.kindOne;
                    slotUsed[slot] = true;
                }
                
                for (; countTwo > 0; countTwo--) {
                    int slot = GameLauncher.randomInt(slotUsed.length);
                    for (; slotUsed[slot]; slot = (slot + 1) % slotUsed.length)
                        ;
                    slotItem[slot] = GameLauncher.kindTwo;
                    slotUsed[slot] = true;
                }
                
            }
            // The stage sprite selected here is the one tick animates and paintGiftStore draws at
            // 17 + stage.
            Sprites.selectSet(17 + GameLauncher.stage);
            return;
            
        case 8: // buildHelp
            Sprites.selectSet(6);
            // The text is wrapped to menuWidth - 15 = 135 pixels. Each "\n" forces a break, so
            // blank lines become empty rows that scroll like text.
            items = font.wrap("Your objective is to find out Santa Claus' outfit by solving the puzzles properly.  Start the game at Dress Up Mode and move the piece of puzzle towards its right position to get the proper outfit done. To complete the stage, collect the required number of items shown at the top right corner.\n\nTo unlock Free Mode, complete Stage 5 of Dress Up Mode. At Free Mode, you can collect accessories to decorate the Christmas Tree.\n\nThe collected outfit at Dress Up Mode  and accessories at Free Mode upon stage completion will be stored at Gift Store.  Visit Gift Store to check the current status and the trophy of collected outfit and accessories. Santa will be dressed up with the currently collected outfit. If you can collect ten accessories of a kind, it will be decorated on the Christmas tree.\n\nGood luck!\n\n\nThere is a blank in each puzzle.\n\n2/Up: Move Upwards\n8/Down: Move Downwards\n4/Left : Move Left\n6/Right: Move Right\n\nLeft Soft Key: Main Menu\nRight Soft Key: Paused"
                                          .toCharArray(), menuWidth - 15);
            return;
            
        case 9: // buildAbout
            Sprites.selectSet(7);
            StringBuffer stringbuffer = new StringBuffer();
            stringbuffer.append("Brightleaf Games\nSanta Dress Up Puzzle\n");
            // getVersion returns an empty string when the property is unsuitable, which leaves
            // this line blank.
            stringbuffer.append(getVersion() + "\n");
            stringbuffer.append("\nProgram by Brightleaf Games.\n(c) Brightleaf Games 2006.\nAll Rights Reserved.\nhttp://corp.brightleaf\n.example");
            items = font.wrap(stringbuffer.toString().toCharArray(), menuWidth - 15);
            return;
            
        case 11: // buildAchievements
            return;
            
        case 13: // buildLoading
            // Resets the step counter that advanceLoading and paintLoading both read.
            selected = 0;
            timer = 0;
            return;
            
        case 12: // buildClearRecordConfirm
            // Wrapped to menuWidth - 8 = 142 pixels, which is wider than the help text.
            items = font.wrap("This will erase the saved record.\nAre you sure?".toCharArray(), menuWidth - 8);
            return;
        }
    }
    
    /**
     * Drops the renderer's images when this screen is left.
     */
    public void exit() {
        game.renderer.clearImages();
    }
    
    public void stopSound()
    {
        SoundManager.stopAll();
    }
    
    /**
     * Scenes 0, 1, 5, 6 and 13 stay silent. Every other scene restarts track 0.
     */
    public void resumeSound() {
        switch (game.sceneIndex)
        {
        case 0:
        case 1:
        case 5:
        case 6:
        case 13:
            return;
        }
        SoundManager.play(0, false);
    }
    
    public void tick() {
        // The flag is cleared here, so paint skips a frame only between a scroll key and the next
        // tick.
        scrolling = false;
        switch (game.sceneIndex) {
        case 1:
            // The logo stays up until timer reaches 21, which takes 21 ticks, and then
            // press-any-key follows.
            timer++;
            if (timer > 20)
                game.switchTo((byte) 2);
            break;
            
        case 2:
            timer++;
            // Cycles 0 to 9. paintPressKey shows the text for values up to 6, so it is visible 7
            // ticks out of 10.
            timer %= 10;
            break;
            
        case 3:
            if (lastKey != -9999) {
                repeatCount++;
                if (repeatCount == 2)
                    repeatCount = 0;
            }
            break;
            
        case 4:
        case 5:
            Sprites.animate(5, false);
            break;
            
        case 7:
            Sprites.animate(28, false);
            // While the stage gift is showing, sprite 4 plays until it finishes; then the stage
            // advances (up to 8), nextStage runs and the overlay is hidden.
            if (StageGift.showing) {
                Sprites.animate(4, false);
                if (Sprites.isFinished(4))
                {
                    if (GameLauncher.stage < 8)
                        GameLauncher.stage++;
                    GameLauncher.nextStage();
                    StageGift.showing = false;
                }
            }
            Sprites.animate(17 + GameLauncher.stage, false);
            // falls through to the soft key handling shared with the statistics screen
            
        case 11:
            // Soft keys are ignored until the gift animation finishes.
            if (StageGift.showing && !Sprites.isFinished(4))
            {
                return;
            }
            switch (lastKey)
            {
            case -7:
                 // From the gift store, mode 5 goes back into play through scene 10 with mode 2,
                 // and other modes go to the main menu. From statistics (scene 11) this key
                 // returns to the gift store.
                 if (game.sceneIndex == 7)
                 {
                    if (game.mode == 5)
                    {
                       game.mode = 2;
                       game.switchTo((byte) 10);
                    } else
                    {
                       game.switchTo((byte) 3);
                    }
                 } else
                 {
                    game.switchTo((byte) 7);
                 }
                 break;
                 
            case -6:
                // Statistics can be opened only from the gift store, and not in mode 5, which
                // matches the left icon that paintGiftStore hides.
                if (game.sceneIndex == 7 && game.mode != 5)
                    game.switchTo((byte) 11);
                
                break;
            }
            break;
            
        case 8:
        case 9:
            if (game.sceneIndex == 8)
                Sprites.animate(6, false);
            else if (game.sceneIndex == 9)
                Sprites.animate(7, false);
            // repeat a held key after a short delay
            if (lastKey != -9999 && repeatCount > 0) {
                // The counter stays above zero only after a press. Once it reaches zero, onKey
                // runs and sets it back to 5.
                repeatCount--;
                if (repeatCount == 0)
                    onKey(lastKey);
            }
            break;
            
        case 12:
            // Key -7 cancels back to settings. Key -6 clears the records and sets mode 0, so the
            // main menu drops "Resume Game".
            switch (lastKey) {
            case -7:
                game.switchTo((byte) 4);
                break;
                
            case -6:
                game.clearRecords();
                game.mode = 0;
                game.switchTo((byte) 3);
                break;
            }
            break;
            
        case 13:
            advanceLoading();
            break;
        }       
    }
    
    public void paint(SpriteRenderer g) {
        switch (game.sceneIndex)
        {
        case 0:
            paintEnableSound(g);
            break;

        case 1:
            paintLogo(g);
            break;
            
        case 2:
            paintPressKey(g);
            break;
            
        case 3:
            paintMainMenu(g);
            break;
            
        case 4:
        case 5:
            paintSettings(g);
            break;
            
        case 6:
            paintIngameMenu(g);
            break;
            
        case 7:
            paintGiftStore(g);
            break;
            
        case 8:
            // A repaint is skipped on the tick a scroll key was handled.
            if (!scrolling)
                paintTextPage(g);
            break;
            
        case 9:
            paintAbout(g);
            break;
            
        case 11:
            paintStats(g);
            break;
            
        case 12:
            paintClearRecordConfirm(g);
            break;
            
        case 13:
            paintLoading(g);
            break;
            
        default:
            break;
        }
    }

    private static void paintEnableSound(SpriteRenderer g)
    {
        g.setColor(0x000000);
        g.fillRectangle(0, 0, 176, 208);
            
        // (208 - font.height) >> 1 centres the text vertically; a 12-pixel font gives y = 98.
        font.drawText(g, 88, (208 - font.height) >> 1, "Enable Sound?", (byte) 1);
         
        paintArrows(g, 6, 7);
    }
    
    private static void paintLogo(SpriteRenderer g)
    {
        g.setColor(0xFFFFFF);
        g.fillRectangle(0, 0, 176, 208);
         
        // Subtraction binds tighter than >>, so this is (176 - width) >> 1, which centres the
        // image. An image 100 pixels wide is drawn at x = 38.
        g.drawImage(2, 176 - Sprites.widths[2] >> 1, 208 - Sprites.heights[2] >> 1);
    }
    
    private void paintPressKey(SpriteRenderer g)
    {
        g.drawImage(0, 0, 0);
        // timer cycles 0 to 9 in tick, which makes the prompt blink.
        if (timer <= 6)
            font.drawText(g, 88, 156, "Press Any Key", (byte) 1);        
    }
    
    private void paintMainMenu(SpriteRenderer g)
    {
        g.drawImage(6, 0, 0);
         
        g.drawImage(1, 176 - Sprites.widths[1] >> 1, 10);
        g.drawImage(5, 88 - g.getImageWidth(5) / 2, 156 - g.getImageHeight(5) / 3);
         
        // The main menu shows only the selected label, inside the box drawn just above.
        font.drawText(g, 88, 156, items[selected], (byte) 1);
         
        blinkPhase = 1 - blinkPhase;
        // The arrow beside the label is hidden at the first item, and the one on the other side is
        // hidden at the last item. The second arrow uses drawImageDirect with an extra argument of
        // 1.
        if (selected != 0)
            g.drawImage(50, 88 - g.getImageWidth(5) / 2 + 7 + blinkPhase * 2, 155);
        if (selected != items.length - 1)
            g.drawImageDirect(50, 88 + g.getImageWidth(5) / 2 - 14 - blinkPhase * 2, 155, 1);
         
        paintArrows(g, 0, 4);
    }   
    
    private void paintSettings(SpriteRenderer g)
    {
        g.drawImage(6, 0, 0);
        // The frame grows by one corner-sprite size on each side, so its interior matches the menu
        // rectangle.
        paintFrame(g, menuX - Sprites.widths[18], menuY - Sprites.heights[18], menuWidth + 2 * Sprites.widths[18], menuHeight + 2 * Sprites.heights[18]);

        int x = menuX + 40;
        // Rows are spaced font.height + 16 apart and centred in the panel. With 3 items and a
        // 12-pixel font: (130 - 36 - 32) >> 1 = 31, so y = 80.
        int y = menuY + (menuHeight - items.length * font.height - (items.length - 1) * 16 >> 1);
        
        for (int row = 0; row < items.length; row++) {
           font.drawText(g, x, y + row  * (font.height + 16), items[row]);
        }
        // The asterisk is placed left of the labels by its own width plus 3 pixels, on the
        // selected row.
        font.drawText(g, x - font.charWidth('*') - 3, y + selected * (font.height + 16), "*");

        paintArrows(g, 0, 1);
        g.drawImage(26, menuX - Sprites.widths[18] - 10, menuY - Sprites.heights[18] - 8);
         
        Sprites.drawSprite(g, 5, (176 - Sprites.fullWidths[5]) >> 1, 0, 0);    	
    }
    
    private void paintClearRecordConfirm(SpriteRenderer g)
    {
        g.drawImage(6, 0, 0);
        // The same frame, inset by 15 pixels on the left and right and by 40 at the top and 20 at
        // the bottom.
        paintFrame(g, menuX - Sprites.widths[18] + 15, menuY - Sprites.heights[18] + 40, menuWidth + 2 * Sprites.widths[18] - 30, menuHeight + 2 * Sprites.heights[18] - 60);
        // The list area is only 130 - 90 = 40 pixels tall.
        paintList(g, menuX + 15, menuY + 40, menuWidth, menuHeight - 90);
         
        paintArrows(g, 6, 7);
        Sprites.drawSprite(g, 5, (176 - Sprites.fullWidths[5]) >> 1, 0, 0);
    }
    
    private void paintIngameMenu(SpriteRenderer g)
    {
        g.drawImage(6, 0, 0);
        paintFrame(g, menuX - Sprites.widths[18], menuY - Sprites.heights[18], menuWidth + 2 * Sprites.widths[18], menuHeight + 2 * Sprites.heights[18]);
         
        int x = menuX + 40;
        int y = menuY + (menuHeight - items.length * font.height - (items.length - 1) * 16 >> 1);

        for (int row = 0; row < items.length; row++) {
           font.drawText(g, x, y + row  * (font.height + 16), items[row]);
        }
        font.drawText(g, x - font.charWidth('*') - 3, y + selected * (font.height + 16), "*");

        // -1 leaves out the right-hand icon.
        paintArrows(g, 0, -1);        
        g.drawImage(90, 176 - Sprites.widths[90] >> 1, 8);
    }
    
    private void paintGiftStore(SpriteRenderer g)
    {
        g.drawImage(7, 0, 0);
        int xx = 0;
        int yy = 0;
        int x;
        int y;
        // The gift overlay's position depends on the stage: stages 4 and 7 have their own spots,
        // and all other stages use the default.
        if (GameLauncher.stage == 4)
        {
            x = 58;
            y = 104;
        } else
        if (GameLauncher.stage == 7)
        {
            x = 90;
            y = 150;            
        } else
        {
            x = 124;
            y = 163;        
        }        
        if (GameLauncher.stage >= GameLauncher.unlockStage)
        {
            // Each decoration appears once its count reaches at least one full itemUnit.
            if (GameLauncher.itemCounts[GameLauncher.kindFive] / GameLauncher.itemUnit >= 1)
                g.drawImage(140, 5, 42);
            if (GameLauncher.itemCounts[GameLauncher.kindSix] / GameLauncher.itemUnit >= 1)
                g.drawImage(141, 53, 44);
            g.drawImage(122, 9, 45);
            if (GameLauncher.itemCounts[GameLauncher.kindSeven] / GameLauncher.itemUnit >= 1)
                g.drawImage(137, 35, 18);
            for (int i = 0; i < slotUsed.length; i++)
                if (slotUsed[i])
                {
                    int jitter = 0;
                    if (slotItem[i] == GameLauncher.kindTwo)
                        jitter = GameScreen.randomInt(3) - 1;
                    g.drawImage(itemIds[slotItem[i]] + jitter, 9 + itemX[i], 45 + itemY[i]);
                }
        }
        if (GameLauncher.itemCounts[GameLauncher.kindThree] / GameLauncher.itemUnit >= 1)
            g.drawImage(138, 118, 45);
        if (GameLauncher.itemCounts[GameLauncher.kindFour] / GameLauncher.itemUnit >= 1)
            g.drawImage(139, 1, 147);
        if (GameLauncher.stage >= 7)
            g.drawImage(142, 107, 131);
        if (GameLauncher.stage >= 8)
            g.drawImage(143, 60, 103);
        Sprites.drawSprite(g, 17 + GameLauncher.stage, 124, 193, 0);
        // Clipping is reset to the full screen before the soft-key icons and the title sprite are
        // drawn.
        g.setClipRect(0, 0, 176, 208);
        // The left icon is hidden in mode 5, where tick also ignores key -6.
        paintArrows(g, game.mode != 5 ? 5 : -1, 2);
        Sprites.drawSprite(g, 28, (176 - Sprites.fullWidths[28]) >> 1, 0, 0);
        if (StageGift.showing)
            Sprites.drawSprite(g, 4, x, y, 0);
    }
    
    private void paintStats(SpriteRenderer g)
    {
        g.drawImage(6, 0, 0);
        paintFrame(g, 6, 26, 166, 166);
        g.drawImage(130, 18, 34);
        g.drawImage(101, 54, 46);
        // The remainder shows progress toward the next full unit. If itemUnit were 10, a count of
        // 23 would show 3.
        drawNumber(g, 68, 46, 0, String.valueOf(GameLauncher.itemCounts[4] % GameLauncher.itemUnit));
        g.drawImage(127, 95, 37);
        g.drawImage(101, 127, 46);
        drawNumber(g, 141, 46, 0, String.valueOf(GameLauncher.itemCounts[1] % GameLauncher.itemUnit));
        g.drawImage(128, 18, 72);
        g.drawImage(101, 54, 80);
        drawNumber(g, 68, 80, 0, String.valueOf(GameLauncher.itemCounts[2] % GameLauncher.itemUnit));
        g.drawImage(126, 95, 69);
        g.drawImage(101, 127, 79);
        drawNumber(g, 141, 79, 0, String.valueOf(GameLauncher.itemCounts[0] % GameLauncher.itemUnit));
        g.drawImage(132, 16, 109);
        g.drawImage(101, 54, 119);
        drawNumber(g, 68, 119, 0, String.valueOf(GameLauncher.itemCounts[6] % GameLauncher.itemUnit));
        g.drawImage(131, 93, 108);
        g.drawImage(101, 127, 119);
        drawNumber(g, 141, 119, 0, String.valueOf(GameLauncher.itemCounts[5] % GameLauncher.itemUnit));
        g.drawImage(129, 49, 151);
        g.drawImage(101, 82, 160);
        drawNumber(g, 96, 160, 0, String.valueOf(GameLauncher.itemCounts[3] % GameLauncher.itemUnit));
        
        paintArrows(g, -1, 2);
        g.drawImage(26, -4, 18);
        g.drawImage(88, 176 - Sprites.widths[88] >> 1, 5);
    }    
    
    private void paintTextPage(SpriteRenderer g)
    {
        g.drawImage(6, 0, 0);
        paintFrame(g, menuX - Sprites.widths[18], menuY - Sprites.heights[18], menuWidth + 2 * Sprites.widths[18], menuHeight + 2 * Sprites.heights[18]);
        paintList(g, menuX, menuY + 15, menuWidth, menuHeight - 15);
         
        paintArrows(g, -1, 2);
        g.drawImage(26, menuX - Sprites.widths[18] - 10, menuY - Sprites.heights[18] - 8);
        if (game.sceneIndex == 8)
            Sprites.drawSprite(g, 6, (176 - Sprites.fullWidths[6]) >> 1, 0, 0);
        else
        if (game.sceneIndex == 9)
            Sprites.drawSprite(g, 7, (176 - Sprites.fullWidths[7]) >> 1, 0, 0);         
    }

    private void paintAbout(SpriteRenderer g)
    {
        paintTextPage(g);
    }
    
    private void paintList(SpriteRenderer g, int x, int y, int w, int h) {
        // Draws rows from selected up to visibleRows of them, stopping at the last item. With 20
        // lines, 5 rows and selected 15, it draws rows 15 to 19.
        for (int row = selected; row < selected + visibleRows && row < items.length; row++) {
            font.drawText(g, x + 4, y + 4 + (row - selected) * (font.height + 9), items[row]);
        }
         
        // The scroll arrows appear only when the text overflows. The down arrow is hidden once
        // selected equals items.length - visibleRows, the furthest that handleTextPageKey allows.
        if (items.length > visibleRows) {
            if (selected != 0)
                g.drawImage(49, x + w - Sprites.widths[49], y + 2); 
            if (selected != items.length - visibleRows)
                g.drawImage(48, x + w - Sprites.widths[48], y + h - 2 - Sprites.heights[48]);
        }
    }
    
    /**
     * Puts an icon in the bottom-left or bottom-right corner over image 48. The icon index is an
     * offset from image 40, and -1 leaves that side empty.
     */
    public static void paintArrows(SpriteRenderer g, int leftIcon, int rightIcon)
    {
        if (leftIcon != -1)
        {
            g.drawImage(48, 0, 208 - Sprites.heights[48] - 1);
            g.drawImage(40 + leftIcon, Sprites.widths[48] + 1, 208 - Sprites.heights[40 + leftIcon]);
        }
        if (rightIcon != -1)
        {
            g.drawImage(48, 176 - Sprites.widths[48], 208 - Sprites.heights[48] - 1);
            g.drawImage(40 + rightIcon, (176 - Sprites.widths[48]) - Sprites.widths[40 + rightIcon] - 1, 208 - Sprites.heights[40 + rightIcon]);
        }
    }
    
    /**
     * Ignores the code and marks that no key is held, which stops repeats and the soft-key
     * handling in tick.
     */
    public void resetKey(int keyCode) {
        lastKey = -9999;
    }
    
    /**
     * Only scenes 0, 2, 3, 4, 5, 6, 8 and 9 act here. Scenes 7, 11 and 12 read lastKey in tick
     * instead.
     */
    public void onKey(int keyCode) {
        lastKey = keyCode;
        repeatCount = 5;
        switch (game.sceneIndex) {
        case 0:
            handleConfirmKey(keyCode);
            break;
            
        case 2:
            game.switchTo((byte) 3);
            break;
            
        case 3:
            handleMainKey(keyCode);
            break;
            
        case 4:
        case 5:
            handleOptionsKey(keyCode);
            break;
            
        case 6:
            handleIngameMenuKey(keyCode);
            break;
        
        case 8:
        case 9:
            handleTextPageKey(keyCode);
            break;
            
        }       
    }
    
    private void handleConfirmKey(int keyCode) {
        switch (keyCode) {
        // Either answer goes on to the logo scene; the two keys differ only in whether sound is
        // enabled.
        case -6:
            SoundManager.setSoundEnabled(true);
            game.switchTo((byte) 1);
            break;
            
        case -7:
            SoundManager.setSoundEnabled(false);
            game.switchTo((byte) 1);
            break;
        }
    }
    
    private void handleMainKey(int keyCode) {
        switch (keyCode) {
        case Canvas.KEY_NUM1:
            // The byte wraps from 0 down to 5, so the tracks cycle 0 to 5.
            soundIndex--;
            if (soundIndex < 0) {
                soundIndex = 5;
            }
            SoundManager.play(soundIndex, false);
            break;
            
        case Canvas.KEY_NUM5:
        case -5:
        case -6:
            // Dispatch is by label text, because the list's length and order depend on mode and
            // unlock.
            String opt = items[selected];
            if (opt.equals("Resume Game")) {
                game.mode = 2;
                game.switchTo((byte) 10);
            } else if (opt.equals("Dress Up Mode")) {
                // Music stops before a new game starts, but not before "Resume Game".
                SoundManager.stopAll();
                game.mode = 3;
                game.switchTo((byte) 10);
            } else if (opt.equals("Free Mode")) {
                SoundManager.stopAll();
                game.mode = 4;
                game.switchTo((byte) 10);
            } else if (opt.equals("Gift Store")) {
                game.switchTo((byte) 7);
            } else if (opt.equals("Settings")) {
                game.switchTo((byte) 4);
            } else if (opt.equals("Instructions")) {
                game.switchTo((byte) 8);
            } else if (opt.equals("About")) {
                game.switchTo((byte) 9);
            }
            break;
            
        case Canvas.KEY_NUM3:
            soundIndex++;
            if (soundIndex > 5) {
                soundIndex = 0;
            }
            SoundManager.play(soundIndex, false);
            break;
            
        // The main menu shows one item at a time, so the left and right keys step through items
        // without wrapping.
        case -3:
        case Canvas.KEY_NUM4:
            if (selected > 0) {
                selected--;
            }
            break;
            
        case -4:
        case Canvas.KEY_NUM6:
            if (selected < items.length - 1) {
                selected++;
            }
            break;
        
        case -7:
            SoundManager.stopAll();
            game.exit();
            break;            
        }
    }
    
    private void handleOptionsKey(int keyCode) {
        switch (keyCode) {
        case -1:
        case Canvas.KEY_NUM2:
            if (selected > 0) {
                selected--;
            }
            break;
            
        case -2:
        case Canvas.KEY_NUM8:
            if (selected < items.length - 1) {
                selected++;
            }
            break;
            
        case Canvas.KEY_NUM5:
        case -5:
        case -6:
            // Only the label is toggled here; the change is applied when the menu is left with key
            // -7.
            if (selected == 0) {
                if (items[0].endsWith(" Off")) {
                    items[0] = "Sound On";
                } else {
                    items[0] = "Sound Off";
                }
            } else if (selected == 2) {
                game.switchTo((byte) 12);
                return;
            }
            break;
        
        case -7:
            // The label state is applied on exit. For example, "Sound On" while sound is disabled
            // turns sound on.
            boolean flag = SoundManager.isSoundEnabled();
            if (!flag && items[0].endsWith(" On")) {
                SoundManager.setSoundEnabled(true);
            } else if (flag
                    && items[0].endsWith(" Off")) {
                SoundManager.setSoundEnabled(false);
            }             
            // Settings (scene 4) returns to the main menu, and in-game settings (scene 5) go back
            // to the in-game menu (scene 6).
            switch (game.sceneIndex)
            {
            case 4:
                game.switchTo((byte) 3);
                return;
                
            case 5:
                break;

            default:
                return;
            }
            
            game.switchTo((byte) 6);
            break;
        }        
    }

    private void handleIngameMenuKey(int keyCode) {
        switch(keyCode)
        {
        case -1:
        case Canvas.KEY_NUM2:
            if (selected > 0)
                selected--;
            break;
            
        case -2:
        case Canvas.KEY_NUM8:
            if (selected < items.length - 1)
                selected++;
            break;
            
        case Canvas.KEY_NUM5:
        case -5:
        case -6:
            String opt = items[selected];
            if (opt.equals("Resume Game")) {
                game.mode = 2;
                game.switchTo((byte) 10);
            } else if (opt.equals("Settings")) {
                game.switchTo((byte) 5);
            } else if (opt.equals("Back to Title")) {
                // Mode 1 makes the rebuilt main menu offer "Resume Game".
                game.mode = 1;
                game.switchTo((byte) 3);
            }
            break;
        }       
    }

    private void handleTextPageKey(int keyCode) {
        switch (keyCode)
        {           
        case -1:
        case Canvas.KEY_NUM2:
            // Setting the flag makes paint skip this frame for scene 8.
            scrolling = true;
            if (selected > 0)
                selected--;
            break;
            
        case -2:
        case Canvas.KEY_NUM8:
            scrolling = true;
            // selected stops at items.length - visibleRows, so the last page stays full. When the
            // text fits on one page, the bound is zero or negative and no scrolling happens.
            if (selected < items.length - visibleRows)
                selected++;
            break;
        
        case -7:
            game.switchTo((byte) 3);
            break;
        }
    }
    
    /**
     * Runs 178 steps, one per tick: timer 0 to 5 prepares sounds 0 to 5, and timer 6 to 177 loads
     * images 0 to 171. After the last step it switches to scene 0.
     */
    private void advanceLoading()
    {
        // the first steps prepare sounds, the rest load images one per tick
        if (timer < 6)
            SoundManager.prepare(timer);
        else
        if (timer < 178)
            game.renderer.loadImage(timer - 6);
        timer++;
        if (timer >= 178)
            game.switchTo((byte) 0);
    }
    
    private void paintLoading(SpriteRenderer g)
    {   
        g.setColor(0x000000);
        g.fillRectangle(0, 0, 176, 208);

        // Progress in percent; for example, timer 89 gives 89 * 100 / 178 = 50.
        int p = timer * 100 / 178;
        for (int i = 0; i < p; i++)
        {
            // Each 1-pixel column gets an equal red, green and blue level from 51 up toward 255.
            // Column 50 gives 51 + 102 = 153.
            g.setColor(51 + 204 * i / 100 << 16 | 51 + 204 * i / 100 << 8 | 51 + 204 * i / 100);
            g.drawOutline(38 + i, 96, 1, 15);
        }
         
        g.setColor(0xFFFFFF);
        g.drawOutline(38, 96, 100, 15);
        // The text is centred as if it had four dots, so the word does not move while the dots
        // animate.
        font.drawText(g, 38 + (100 - font.stringWidth("Loading ....")) / 2, 99, "Loading");
        // i runs 0 to p % 16 and i / 4 picks dot positions 0 to 3, so 1 to 4 dots show. With p =
        // 37, i runs 0 to 5 and two dots appear.
        for (int i = 0; i <= p % 16; i++)
           font.drawText(g, 38 + (100 - font.stringWidth("Loading ....")) / 2 + font.stringWidth("Loading ") + i / 4 * font.stringWidth("."), 99, ".");
        String s = p + "%";
        // The percentage label moves with the end of the bar, just above it.
        font.drawText(g, 38 + p, 96 - font.height - 3, s);          
    }
         
    private String getVersion() {
         // Only a value whose second character is '.' is used, such as "1.0", which becomes
         // "V.1.0". Null, blank or other values give "".
         String s = game.getProperty("MIDlet-Version");
         if (s != null && !s.trim().equals("") && s.length() >= 2 && s.charAt(1) == '.')
            return "V." + s;
         return "";
    }
    
    /**
     * Draws a panel with four corner images (18 to 21) and tiled edge images (22 to 25) around a
     * filled interior. x, y, w, h is the outer box.
     */
    public static void paintFrame(SpriteRenderer g, int x, int y, int w, int h)
    {
        int innerX = x + Sprites.widths[18];
        int innerY = y + Sprites.heights[18];
        int innerW = w - 2 * Sprites.widths[18];
        int innerH = h - 2 * Sprites.heights[18];
         
        // Clipping is cleared first, so the panel is never cut by an earlier clip.
        g.resetClip();
        g.setColor(0xFF960101);
        g.fillRectangle(innerX, innerY, innerW, innerH);
         
        g.drawImage(18, x, y);
        g.drawImage(20, x, innerY + innerH);
        g.drawImage(19, innerX + innerW, y);
        g.drawImage(21, innerX + innerW, innerY + innerH);
        
        // Edges are tiled only when the interior has width.
        if (innerW > 0)
        {
        	// Tiles go as far as they fit fully, and then one more is aligned to the end to cover
        	// the remainder. With innerW 150 and 20-pixel tiles, tiles start at offsets 0 to 120
        	// and the last one at 130.
        	for (int topX = innerX; topX < (innerX + innerW) - Sprites.widths[22]; topX += Sprites.widths[22])
        		g.drawImage(22, topX, y);

        	g.drawImage(22, (innerX + innerW) - Sprites.widths[22], y);
        
        	for (int bottomX = innerX; bottomX < (innerX + innerW) - Sprites.widths[25]; bottomX += Sprites.widths[22])
        		g.drawImage(25, bottomX, innerY + innerH);

        	g.drawImage(25, (innerX + innerW) - Sprites.widths[25], innerY + innerH);
        
        	for (int leftY = innerY; leftY < (innerY + innerH) - Sprites.heights[23]; leftY += Sprites.heights[23])
        		g.drawImage(23, x, leftY);

        	g.drawImage(23, x, (innerY + innerH) - Sprites.heights[23]);
        
        	for (int rightY = innerY; rightY < (innerY + innerH) - Sprites.heights[24]; rightY += Sprites.heights[24])
        		g.drawImage(24, innerX + innerW, rightY);

        	g.drawImage(24, innerX + innerW, (innerY + innerH) - Sprites.heights[24]);
        }
    }
    
    // draws a number using the digit images starting at image 91
    private static void drawNumber(SpriteRenderer g, int x, int y, int spacing, String s)
    {
        g.resetClip();
        // Each character minus 48 turns '0'..'9' into 0 to 9; "37" draws images 94 and 98.
        char digits[] = s.toCharArray();
        for (int i = 0; i < digits.length; i++)
        {
            g.drawImage(91 + (digits[i] - 48), x, y);
            // Each digit moves x on by its own image width plus spacing, so digits of different
            // widths sit side by side.
            x += Sprites.widths[91 + (digits[i] - 48)] + spacing;
        }
    }
    
    
}
