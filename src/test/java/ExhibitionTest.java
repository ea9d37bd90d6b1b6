/*
 * Checks the demo's exhibition setup from the main menu to a running timed match, the BUY FULL
 * GAME item after that match, and one rule of LinkChecker's condition handling called directly by
 * reflection. The first three tests share the running game and must run in name order. The first
 * leaves the match on 6/430, the second waits for it to end on 1/202, and the third starts from
 * that screen's items. The last test uses only the LinkChecker class, not the screens.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** The demo's exhibition as the shipped game.jad starts it: the picks, a timed match, the BUY link. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExhibitionTest {

    private static Object field(String name) throws Exception {
        // Reads a field of the running game's LinkChecker by name, including fields declared in
        // its superclasses.
        return HostedGame.get(HostedGame.checker(), name);
    }

    @Test
    public void a_thePicksOfTheSetupChainReachTheMatch() throws Exception {
        HostedGame.toMainMenu(60000);
        HostedGame.press("keyFire");
        HostedGame.waitFor(HostedGame.screen(7, 456));
        assertEquals("the demo's roster", 2, HostedGame.number("itemTotal"));
        // keyRight moves the pick from the first wrestler to the second, so the player takes JET
        // RIVERA and the opponent list keeps only MAX HAMMER.
        HostedGame.press("keyRight");
        assertEquals("JET RIVERA", HostedGame.slotText(80));
        HostedGame.press("keyFire");
        HostedGame.waitFor(HostedGame.screen(7, 461));
        assertEquals("the list without the first pick", 1, HostedGame.number("itemTotal"));
        assertEquals("MAX HAMMER", HostedGame.slotText(80));
        HostedGame.press("keyFire");
        HostedGame.waitFor(HostedGame.screen(7, 445));
        HostedGame.press("keyDown");
        assertEquals("HARD", HostedGame.slotText(80));
        HostedGame.press("keyFire");
        HostedGame.waitFor(HostedGame.screen(7, 466));
        assertEquals("RIVERA", HostedGame.slotText(47));
        assertEquals("HAMMER", HostedGame.slotText(48));
        HostedGame.press("keyFire");
        HostedGame.waitFor(HostedGame.screen(7, 473));
        // On 473, keyRight changes the value in slot 78 and keyDown moves to the row shown in slot
        // 79. Fire then returns to the match card, which joins both values in slot 51.
        HostedGame.press("keyRight");
        HostedGame.press("keyRight");
        assertEquals("SPRING SHOWDOWN", HostedGame.slotText(78));
        HostedGame.press("keyDown");
        HostedGame.press("keyLeft");
        assertEquals("TIME LIMIT", HostedGame.slotText(79));
        HostedGame.press("keyFire");
        HostedGame.waitFor(HostedGame.screen(7, 466));
        assertEquals("SPRING SHOWDOWN\nTIME LIMIT", HostedGame.slotText(51));
        assertEquals("START", HostedGame.itemText());
        HostedGame.press("keyFire");
        HostedGame.waitFor(HostedGame.screen(6, 430), 60000);

        // The picks arrive as roster indexes: JET RIVERA, the second entry, is wrestler 1, and MAX
        // HAMMER is 0.
        assertEquals(1, HostedGame.number("playerWrestler"));
        assertEquals(0, HostedGame.number("opponentWrestler"));
        assertEquals("arena", 2, HostedGame.number("arena"));
        int[] sv = (int[]) field("stateValues");
        // Indexes 211 and 227 of stateValues are checked against the values that the TIME LIMIT
        // and HARD picks lead to.
        assertEquals("match type", 4, sv[211]);
        assertEquals("difficulty", 14, sv[227]);
        assertEquals("RIVERA", new String((byte[]) field("playerName")));
        assertEquals("HAMMER", new String((byte[]) field("opponentName")));
        assertFalse("the two looks", Arrays.equals((short[]) field("playerLook"), (short[]) field("opponentLook")));
        assertNotEquals("a stat of each side", sv[0], sv[1]);
    }

    @Test
    public void b_theTimedMatchStartsWithItsClockAndEndsWhenTheMinuteIsUp() throws Exception {
        assertTrue(((Boolean) field("timedMatch")).booleanValue());
        HostedGame.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Timing starts only once startCountdown reaches 0, so the countdown before the
                // match is not counted in the minute.
                return HostedGame.number("startCountdown") == 0;
            }
        });
        long start = System.currentTimeMillis();
        HostedGame.waitFor(HostedGame.screen(1, 202), 90000);
        long took = System.currentTimeMillis() - start;
        // The window from 59 s to 64 s allows for waitFor's 50 ms polling and for the transition
        // to 1/202.
        assertTrue("ended after " + took + " ms", took > 59000 && took < 64000);
    }

    @Test
    public void c_buyFullGameOnTheDemoEndOpensTheDemoUrl() throws Exception {
        final String[] asked = new String[1];
        // The request to open the buy link arrives as a host Message, and the listener keeps its
        // text for the wait below.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable thrown) {
                asked[0] = text;
            }
        });
        assertEquals("MAIN MENU", HostedGame.itemText());
        HostedGame.press("keyRight");
        assertEquals("BUY FULL GAME", HostedGame.itemText());
        HostedGame.press("keyFire");
        HostedGame.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return asked[0] != null && asked[0].endsWith(" http://localhost/buy");
            }
        });
        HostedGame.waitFor(HostedGame.screen(1, 44));
    }

    @Test
    public void d_aKeepOnlyConditionDropsEveryBranchAfterItsLastTarget() throws Exception {
        Method steer = Class.forName("LinkChecker").getDeclaredMethod("applyConditionAction", int.class, int.class,
                int[].class, int.class, int[].class, int.class, int.class);
        steer.setAccessible(true);
        // weights is changed in place; after the call, Integer.MIN_VALUE marks each dropped
        // branch.
        int[] weights = {5, 5, 5, 5};
        // keep branches 1 and 2; the list's third place still holds a target of an earlier condition
        int[] targets = {1, 2, 3, 0};
        // Branches 1 and 2 keep their weight of 5, branches 0 and 3 are dropped, and the call
        // returns -3.
        assertEquals(-3, steer.invoke(null, 2, 5, weights, 4, targets, 2, 0));
        assertArrayEquals(new int[] {Integer.MIN_VALUE, 5, 5, Integer.MIN_VALUE}, weights);
    }
}
