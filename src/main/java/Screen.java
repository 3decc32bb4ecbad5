// A scene of the game: GameScreen runs scenes[sceneIndex]
public interface Screen {
    void enter();
    
    void exit();
    
    void stopSound();
    
    void resumeSound();
    
    void tick();
    
    void onKey(int keyCode);
    
    /**
     * GameLauncher.switchTo sends -9999 here before every enter.
     */
    void resetKey(int keyCode);
    
    void paint(SpriteRenderer g);
}
