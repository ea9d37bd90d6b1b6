/**
 * Adds nothing of its own; its constructor only passes the loader to the superclass.
 */
public final class GameScreen extends BaseScreen {
    public GameScreen(GameLoader loader) {
        super(loader);
    }
}
