/**
 * When run, asks the MIDlet to open the stored URL through platformRequest, then waits 500 ms; any
 * exception is ignored.
 */
final class UrlLauncher implements Runnable {
    private final String url;
    private final GameLoader loader;

    UrlLauncher(GameLoader loader, String url) {
        this.loader = loader;
        this.url = url;
    }

    public final synchronized void run() {
        try {
            this.loader.midlet.platformRequest(this.url);
            Thread.sleep(500L);
        } catch (Exception ignored) {
        }
    }
}
