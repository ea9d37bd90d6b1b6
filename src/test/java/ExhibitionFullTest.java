import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The full version's exhibition: PLAY, menu 74, a match won by a pin, the result screen. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExhibitionFullTest {

    static {
        // A static block, so the full JAD is set when the class loads, before any test starts the
        // host.
        HostedGame.jad = "src/test/resources/full.jad";
    }

    @Test
    public void a_playLeadsThroughMenu74ToTheExhibitionMatch() throws Exception {
        HostedGame.toMainMenu(60000);
        HostedGame.press("keyFire");
        HostedGame.waitFor(HostedGame.screen(1, 74));
        HostedGame.press("keyDown");
        assertEquals("EXHIBITION", HostedGame.itemText());
        HostedGame.press("keyFire");
        HostedGame.waitFor(HostedGame.screen(7, 456));
        // The full roster holds 10; the opponent list leaves out the first pick, so it holds 9.
        assertEquals(10, HostedGame.number("itemTotal"));
        assertEquals("MAX HAMMER", HostedGame.slotText(80));
        HostedGame.press("keyFire");
        HostedGame.waitFor(HostedGame.screen(7, 461));
        assertEquals(9, HostedGame.number("itemTotal"));
        assertEquals("JET RIVERA", HostedGame.slotText(80));
        HostedGame.press("keyFire");
        HostedGame.waitFor(HostedGame.screen(7, 445));
        HostedGame.press("keyFire");
        HostedGame.waitFor(HostedGame.screen(7, 466));
        HostedGame.press("keyDown");
        HostedGame.press("keyFire");
        // Loading the match gets 60 s instead of the usual 30.
        HostedGame.waitFor(HostedGame.screen(6, 430), 60000);
    }

    @Test
    public void b_thePinThatEndsTheMatchLeadsToTheResultScreenThenTheMainMenu() throws Exception {
        int[] sv = (int[]) HostedGame.get(HostedGame.checker(), "stateValues");
        // walk up to the opponent, strike until the special gauge is full, then hold fire to pin;
        // the computer does the same, and the first pin ends a ONE FALL match
        while (HostedGame.number("actionCode") == 430) {
            if (sv[223] > 900) {
                HostedGame.hold("keyRight", 300);
            } else {
                HostedGame.hold("keyFire", sv[20] < 1000 ? 100 : 1500);
            }
        }
        HostedGame.waitFor(HostedGame.screen(6, 435));
        // the 4 s run from changeState(6, 435), transition included
        long shown = ((Long) HostedGame.get(HostedGame.checker(), "lastPressTime")).longValue();
        int result = HostedGame.number("roundResult");
        assertTrue("a side won: " + result, result == 0 || result == 1);
        // roundResult indexes pinCounts, which is why it is checked to be 0 or 1 first.
        assertEquals("the winner's falls", 1, ((int[]) HostedGame.get(HostedGame.checker(), "pinCounts"))[result]);
        // paintMatchResult shows the player's name over WINS! or LOSES
        assertEquals("HAMMER", new String((byte[]) HostedGame.get(HostedGame.checker(), "playerName")));
        HostedGame.waitFor(HostedGame.screen(1, 44));
        // lastPressTime and currentTimeMillis are both wall-clock milliseconds, so their
        // difference is the time the result stayed up.
        assertTrue("the result stays up for 4 s", System.currentTimeMillis() - shown >= 4000);
    }
}
