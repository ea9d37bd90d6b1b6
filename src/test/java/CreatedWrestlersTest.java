/*
 * Drives the full version through the created-wrestler screens with key presses and checks the
 * results through game fields read by HostedGame. The helpers build on each other: reach waits for
 * a settled screen, press adds a key before that wait, openSlotList and create chain those presses
 * from the title to the slot list, and type steps a cursor across the name grid. All tests share
 * one running game and its in-memory record store. The name-ascending order makes each test start
 * on the screen and with the saved data the previous one left, so they cannot run alone or in
 * another order.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * Created wrestlers (PLAY, MY WRESTLERS) in the full version: the name entry, the slot list, the
 * record store that keeps them when the game is started again, cancel, delete and reset.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CreatedWrestlersTest {
    /** The letters of the name entry's keyboard grid, in grid order. */
    private static final String GRID = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 -.";

    @BeforeClass
    public static void fullVersion() {
        // This must be set before the first HostedGame.loader() call, because the host reads the
        // JAD path only when it starts the game.
        HostedGame.jad = "src/test/resources/full.jad";
    }

    /** Waits for the screen, twice: a screen change is seen before its transition starts. */
    private static void reach(int mode, int actionCode) throws Exception {
        HostedGame.waitFor(HostedGame.screen(mode, actionCode));
        // The pause lets a transition that had not yet begun set busy or animating, so the second
        // wait returns only once the screen has settled again.
        Thread.sleep(300);
        HostedGame.waitFor(HostedGame.screen(mode, actionCode));
    }

    private static void press(String key, int mode, int actionCode) throws Exception {
        HostedGame.press(key);
        try {
            // The rethrown error replaces waitFor's timeout message with where the game actually
            // stopped: its mode, actionCode, busy and animating next to the screen that was
            // expected.
            reach(mode, actionCode);
        } catch (AssertionError e) {
            throw new AssertionError("on " + HostedGame.number("mode") + "/" + HostedGame.number("actionCode")
                    + " busy " + HostedGame.get(HostedGame.checker(), "busy") + " animating "
                    + HostedGame.get(HostedGame.checker(), "animating") + ", not " + mode + "/" + actionCode);
        }
    }

    /** From the title to the slot list: language, sound, PLAY, MY WRESTLERS. */
    private static void openSlotList() throws Exception {
        HostedGame.waitFor(new Callable<Object>() {
            public Object call() throws Exception {
                return HostedGame.get(HostedGame.loader(), "splashReady");
            }
        });
        reach(0, 0);
        press("keyFire", 0, 32);
        press("keyFire", 1, 44);
        press("keyFire", 1, 74);
        HostedGame.press("keyDown");
        HostedGame.press("keyDown");
        press("keyFire", 8, 480);
    }

    /** Types the text on the keyboard grid of 517 / 568 and moves to its DONE caption. */
    private static void type(String text) throws Exception {
        for (char c : text.toCharArray()) {
            // A negative gridIndex means the cursor is off the letters, as on the DONE caption
            // (-2) left by the previous call, so one keyLeft comes before the search.
            if (HostedGame.number("gridIndex") < 0) {
                HostedGame.press("keyLeft");
            }
            // Each character must be in GRID, and its position there is the gridIndex to reach.
            // For example, 'C' is index 2, so from index 0 two keyRight presses reach it.
            while (HostedGame.number("gridIndex") != GRID.indexOf(c)) {
                HostedGame.press(HostedGame.number("gridIndex") < GRID.indexOf(c) ? "keyRight" : "keyLeft");
            }
            HostedGame.press("keyFire");
        }
        // Repeating keyUp until gridIndex is -2 leaves the cursor on DONE, so the caller's next
        // fire confirms the text.
        while (HostedGame.number("gridIndex") != -2) {
            HostedGame.press("keyUp");
        }
    }

    /** Creates a wrestler from the slot list with the first style and level and the drawn stats. */
    private static void create(String name) throws Exception {
        reach(8, 480);
        press("keyFire", 8, 517);
        type(name);
        press("keyFire", 8, 527);
        press("keyFire", 8, 563);
        press("keyFire", 8, 542);
        press("keyFire", 8, 568);
        type("A");
        press("keyFire", 8, 573);
        // The keySoft1 presses have no screen wait between them; reach then checks that screen 580
        // was reached, and the five further presses must lead back to 1/74.
        for (int part = 0; part < 3; part++) {
            HostedGame.press("keySoft1");
        }
        reach(8, 580);
        for (int part = 0; part < 5; part++) {
            HostedGame.press("keySoft1");
        }
        reach(1, 74);
        HostedGame.press("keyDown");
        HostedGame.press("keyDown");
        press("keyFire", 8, 480);
    }

    /** The name the slot list shows for entry k (k = 0 is NEW WRESTLER). */
    private static String entry(int k) throws Exception {
        while (HostedGame.number("listIndex") != k) {
            HostedGame.press("keyDown");
        }
        return text(80);
    }

    private static String text(int slot) throws Exception {
        // slotValues holds one byte array per layout slot. The name ends at the first zero byte,
        // or spans the whole array when there is none, and is decoded with the platform charset.
        byte[] bytes = (byte[]) ((Object[]) HostedGame.get(HostedGame.checker(), "slotValues"))[slot];
        int end = 0;
        while (end < bytes.length && bytes[end] != 0) {
            end++;
        }
        return new String(bytes, 0, end);
    }

    private static byte[] slot(int k) throws Exception {
        byte[] raw = (byte[]) HostedGame.get(HostedGame.checker(), "slotBytes");
        // slotBytes keeps the created wrestlers back to back in 53-byte records, counted from k =
        // 1: slot(1) is bytes 0 to 52 and slot(3) is bytes 106 to 158.
        return Arrays.copyOfRange(raw, (k - 1) * 53, k * 53);
    }

    @Test
    public void a_aNameWithNoLettersIsRefused() throws Exception {
        openSlotList();
        press("keyFire", 8, 517);
        // Two spaces (grid index 36) make a name with no letters. Fire on DONE leads to 522, and
        // the next fire returns to name entry 517 instead of going on.
        type("  ");
        press("keyFire", 8, 522);
        press("keyFire", 8, 517);
        assertEquals("nothing is saved", 0, HostedGame.number("createdCount"));
        press("keySoft2", 8, 508);
        HostedGame.press("keyDown");
        press("keyFire", 8, 480);
        assertEquals(1, HostedGame.number("itemTotal"));
    }

    @Test
    public void b_aCreatedWrestlerComesBackWhenTheGameStartsAgain() throws Exception {
        create("ACE");
        assertEquals("ACE", entry(1));
        // leave the game through the main menu's EXIT, then start it again on the same store
        press("keySoft2", 1, 74);
        press("keySoft2", 1, 44);
        HostedGame.press("keyUp");
        press("keyFire", 2, 237);
        // restart waits for the old game to end and then starts a new one in the same host, whose
        // memory record store still holds ACE. itemTotal 2 counts NEW WRESTLER and ACE.
        HostedGame.restart();
        openSlotList();
        assertEquals(2, HostedGame.number("itemTotal"));
        assertEquals("ACE", entry(1));
    }

    @Test
    public void c_editingAndCancellingKeepsTheOldStats() throws Exception {
        // The restarted game still has entry 1 (ACE) selected by the previous test's entry(1), so
        // fire opens ACE for editing.
        byte[] before = slot(1);
        press("keyFire", 8, 517);
        type("S");
        assertEquals("ACES", text(56).trim());
        press("keyFire", 8, 527);
        HostedGame.press("keyRight");
        press("keyFire", 8, 563);
        HostedGame.press("keyRight");
        press("keyFire", 8, 542);
        // The changed choices already show in slotBytes during editing, so what counts is that the
        // cancel below puts the old bytes back.
        assertFalse(Arrays.equals(before, slot(1)));
        press("keySoft2", 8, 508);
        HostedGame.press("keyDown");
        press("keyFire", 8, 480);
        assertArrayEquals(before, slot(1));
    }

    @Test
    public void d_deletingAWrestlerMovesTheLaterOnesUp() throws Exception {
        create("BAD");
        create("CAB");
        byte[] third = slot(3);
        press("keyFire", 8, 485);
        HostedGame.press("keyDown");
        press("keyFire", 8, 503);
        assertEquals("ACE", text(80));
        press("keyFire", 8, 494);
        HostedGame.press("keyDown");
        press("keyFire", 8, 480);
        assertEquals(2, HostedGame.number("createdCount"));
        assertEquals("BAD", entry(1));
        // Deleting ACE leaves BAD first, and CAB's 53-byte record moves unchanged into the second
        // place.
        assertArrayEquals(third, slot(2));
    }

    @Test
    public void e_resetSavedDataEmptiesTheStoreAndTheList() throws Exception {
        press("keySoft2", 1, 74);
        press("keySoft2", 1, 44);
        HostedGame.press("keyDown");
        press("keyFire", 1, 180);
        HostedGame.press("keyUp");
        press("keyFire", 1, 121);
        HostedGame.press("keyDown");
        press("keyFire", 1, 44);
        // listRecordStores gives null when no record store exists, so the reset has deleted the
        // store itself, not just its records.
        assertNull(MIDletBridge.getRecordStoreManager().listRecordStores());
        press("keyFire", 1, 74);
        HostedGame.press("keyDown");
        HostedGame.press("keyDown");
        press("keyFire", 8, 480);
        assertEquals(1, HostedGame.number("itemTotal"));
        assertEquals(0, HostedGame.number("createdCount"));
    }
}
