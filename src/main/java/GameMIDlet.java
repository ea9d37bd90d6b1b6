import javax.microedition.midlet.MIDlet;

/** The MIDlet that the host starts: it hands its life cycle to GameLoader. */
public final class GameMIDlet extends MIDlet {
    private final GameLoader loader = new GameLoader(this);

    protected void startApp() {
        loader.start();
    }

    protected void pauseApp() {
        // The host may call startApp again after pauseApp, so pausing only stops the loader and
        // keeps it for the restart.
        loader.stop();
    }

    protected void destroyApp(boolean unconditional) {
        loader.destroy();
    }
}
