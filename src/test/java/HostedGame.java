import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs GameMIDlet once in MicroEmulator's window-less host with the project's JAD, the way the
 * README starts it, and reads the running game's state. The host loads the MIDlet's classes
 * itself, so the game's objects are reached by reflection.
 */
final class HostedGame {
    /**
     * One game per JVM: set by the first loader() call and replaced only by restart().
     */
    private static Object loader;
    /** The JAD the host starts the game with; a test class that needs another sets it first. */
    static String jad = "game.jad";

    private HostedGame() {
    }

    static synchronized Object loader() throws Exception {
        if (loader == null) {
            // An in-memory record store, so saved data lives as long as the JVM: across restart()
            // but not between runs.
            Headless.main(new String[] {"--rms", "memory", "--propertiesjad", jad,
                    "--resizableDevice", "240", "348", "GameMIDlet"});
            // Headless.main can return before the MIDlet is current, so it is polled for.
            MIDlet midlet = waitFor(new Callable<MIDlet>() {
                public MIDlet call() {
                    return MIDletBridge.getCurrentMIDlet();
                }
            });
            loader = get(midlet, "loader");
        }
        return loader;
    }

    /**
     * Waits until the running game has exited, then starts GameMIDlet again in the same host, as a
     * player does: the host keeps its record stores, so the new game finds what the old one saved.
     */
    static synchronized void restart() throws Exception {
        final MIDlet old = MIDletBridge.getCurrentMIDlet();
        // Cleared before the wait; loader() and restart() share the class lock, so no caller sees
        // the old game meanwhile.
        loader = null;
        // the host shows its launcher once the old game has destroyed itself
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return MIDletBridge.getCurrentMIDlet() != old;
            }
        });
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        MIDlet midlet = waitFor(new Callable<MIDlet>() {
            public MIDlet call() {
                MIDlet current = MIDletBridge.getCurrentMIDlet();
                // The launcher is current between the two games; only a new GameMIDlet counts.
                return current != old && current.getClass().getName().equals("GameMIDlet") ? current : null;
            }
        });
        loader = get(midlet, "loader");
    }

    static Object checker() throws Exception {
        return get(loader(), "linkChecker");
    }

    static Object get(Object target, String name) throws Exception {
        // getDeclaredField sees one class only, so the lookup climbs the superclasses.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // declared higher up
            }
        }
        throw new NoSuchFieldException(name);
    }

    static int number(String name) throws Exception {
        // Any boxed numeric field, narrowed to int.
        return ((Number) get(checker(), name)).intValue();
    }

    /** The text that the current screen shows in its item box. */
    static String itemText() throws Exception {
        // Slot 31 is the item box.
        Object text = ((Object[]) get(checker(), "slotValues"))[31];
        return text == null ? null : new String((byte[]) text);
    }

    /** The text in a layout slot (slotValues), or null. */
    static String slotText(int slot) throws Exception {
        Object text = ((Object[]) get(checker(), "slotValues"))[slot];
        return text == null ? null : new String((byte[]) text);
    }

    /**
     * True once the game shows the given screen and no transition runs. Read on the host's event
     * thread, between two updates, since changeState sets actionCode before it starts the
     * transition: a key pressed in that gap would fall on the transition and be lost.
     */
    static Callable<Boolean> screen(final int mode, final int actionCode) {
        final Callable<Boolean> shown = new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return number("mode") == mode && number("actionCode") == actionCode
                        && !((Boolean) get(checker(), "busy")).booleanValue()
                        && !((Boolean) get(checker(), "animating")).booleanValue();
            }
        };
        return new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // onEventThread gives null after 5 s, which waitFor treats as not yet.
                return onEventThread(shown);
            }
        };
    }

    /**
     * Runs the call on the host's event thread, where the game gets its keys and paints, and
     * returns its result, or null if it has not run within 5 s.
     */
    static <T> T onEventThread(final Callable<T> call) throws Exception {
        final Object[] result = new Object[2];
        final CountDownLatch done = new CountDownLatch(1);
        MIDletBridge.getMIDletAccess().getDisplayAccess().getDisplay().callSerially(new Runnable() {
            public void run() {
                try {
                    result[0] = call.call();
                } catch (Exception e) {
                    result[1] = e;
                }
                done.countDown();
            }
        });
        if (!done.await(5, TimeUnit.SECONDS)) {
            // null on timeout, the same as not yet for waitFor.
            return null;
        }
        if (result[1] != null) {
            // The call's exception is rethrown on the caller's thread.
            throw (Exception) result[1];
        }
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }

    /**
     * Waits up to loadingMillis for the loading, then goes through the title (ENGLISH) and the
     * sound question to the main menu.
     */
    static void toMainMenu(long loadingMillis) throws Exception {
        waitFor(new Callable<Object>() {
            public Object call() throws Exception {
                return get(checker(), "loadComplete");
            }
        }, loadingMillis);
        waitFor(screen(0, 0));
        press("keyFire");
        waitFor(screen(0, 32));
        press("keyFire");
        waitFor(screen(1, 44));
    }

    /** Presses and releases the key that GameLoader maps to the given field (keyFire, keyDown...). */
    static void press(String keyField) throws Exception {
        hold(keyField, 100);
    }

    static void hold(String keyField, long millis) throws Exception {
        // The key codes are public static fields of the loader's class, found by name.
        int code = loader().getClass().getField(keyField).getInt(null);
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(code);
        Thread.sleep(millis);
        display.keyReleased(code);
        // The pause after release lets the game see the release before the next key arrives.
        Thread.sleep(200);
    }

    /** Polls until the condition gives a non-null value other than false, for up to 30 seconds. */
    static <T> T waitFor(Callable<T> condition) throws Exception {
        return waitFor(condition, 30000);
    }

    static <T> T waitFor(Callable<T> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            T value;
            try {
                value = condition.call();
            } catch (NullPointerException notYet) {
                value = null;
            }
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            if (System.currentTimeMillis() > end) {
                // The message gives whole seconds, rounded down.
                throw new AssertionError("the game did not get there in " + millis / 1000 + " s");
            }
            Thread.sleep(50);
        }
    }
}
