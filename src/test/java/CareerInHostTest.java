/*
 * Drives the hosted game with key presses and reads its fields by reflection to check the
 * tutorial, a career's first event, auto-assigned points, resuming after a restart, a story
 * choice, and a season ending in the title match. Tests run in name order, and each one starts on
 * the screen the previous test left, so they all share one running game. The helpers build on
 * waitFor, which blocks until a mode/actionCode screen shows and then pauses; choose presses fire
 * before waiting, and readDialog and fight loop on actionCode 410 and 430.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The career (season) and the tutorial, in the full version, as a player meets them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CareerInHostTest {

    @BeforeClass
    public static void fullVersion() {
        // Set before any test touches the game, so every HostedGame call in the class uses the
        // full version's descriptor.
        HostedGame.jad = "src/test/resources/full.jad";
    }

    private static int number(String name) throws Exception {
        return HostedGame.number(name);
    }

    private static void waitFor(int mode, int actionCode) throws Exception {
        HostedGame.waitFor(HostedGame.screen(mode, actionCode));
        // The 700 ms pause after the screen appears gives it time before the next key press.
        Thread.sleep(700);
    }

    /** Fire, then the screen the item leads to. */
    private static void choose(int mode, int actionCode) throws Exception {
        HostedGame.press("keyFire");
        waitFor(mode, actionCode);
    }

    /** Reads the story dialog (410) page by page until another screen or a choice shows. */
    private static void readDialog() throws Exception {
        // Capped at 60 presses so a stuck dialog cannot hang the test; it also stops at lineKind
        // 1, which test d shows is a choice.
        for (int i = 0; i < 60 && number("actionCode") == 410 && number("lineKind") == 0; i++) {
            HostedGame.press("keyFire");
        }
    }

    /** Plays the match (430) as a player would: close in, strike, and pin with a full bar. */
    private static void fight() throws Exception {
        // Bounds the match to two minutes; the loop also ends as soon as actionCode leaves 430.
        long end = System.currentTimeMillis() + 120000;
        while (number("actionCode") == 430 && System.currentTimeMillis() < end) {
            int[] state = (int[]) HostedGame.get(HostedGame.checker(), "stateValues");
            // Checked in this order each pass: a value of at least 1000 in state[20] means wait
            // and hold fire to pin; otherwise state[223] above 900 means hold right; otherwise one
            // fire press strikes.
            if (state[20] >= 1000) {
                Thread.sleep(400);
                HostedGame.hold("keyFire", 400);
            } else if (state[223] > 900) {
                HostedGame.hold("keyRight", 150);
            } else {
                HostedGame.press("keyFire");
            }
        }
    }

    /** Types the letter A on the keyboard grid of 517 / 568 and moves to its DONE caption. */
    private static void typeA() throws Exception {
        // A negative gridIndex is off the letters (−2 is the DONE caption), so one Left is pressed
        // before stepping down to index 0.
        if (number("gridIndex") < 0) {
            HostedGame.press("keyLeft");
        }
        while (number("gridIndex") != 0) {
            HostedGame.press("keyLeft");
        }
        // Fire at index 0 types the letter A.
        HostedGame.press("keyFire");
        // Up is pressed until the cursor reaches −2, the DONE caption, which the next choose then
        // fires.
        while (number("gridIndex") != -2) {
            HostedGame.press("keyUp");
        }
    }

    /** From PLAY (74): CAREER, a new wrestler A as the created-wrestler screens offer it, a brand, a start. */
    private static void newCareer(int startItem) throws Exception {
        // Each step fires the focused item and waits for the next created-wrestler screen, so this
        // order must match the game's flow.
        choose(8, 480);
        choose(8, 517);
        typeA();
        choose(8, 527);
        choose(8, 563);
        choose(8, 542);
        choose(8, 568);
        typeA();
        choose(8, 573);
        // Three soft-key presses keep the looks as they are, and five more follow after screen
        // 580.
        for (int part = 0; part < 3; part++) {
            HostedGame.press("keySoft1");            // the looks as they are
        }
        waitFor(8, 580);
        for (int part = 0; part < 5; part++) {
            HostedGame.press("keySoft1");
        }
        waitFor(5, 382);
        choose(5, 371);
        // startItem counts from 1: 1 presses no Down and 2 presses one, which test e uses for THE
        // TITLE SHOT.
        for (int i = 1; i < startItem; i++) {
            HostedGame.press("keyDown");
        }
        choose(5, 336);
    }

    @Test
    public void a_theTutorialPlaysItsScriptAndEndsInTheMainMenu() throws Exception {
        // Allows up to 30 seconds for the main menu (1/44) to appear after launch.
        HostedGame.toMainMenu(30000);
        waitFor(1, 44);
        HostedGame.press("keyDown");
        HostedGame.press("keyDown");
        assertEquals("HELP", HostedGame.itemText());
        choose(1, 88);
        choose(6, 430);
        // The tutorial's match runs with autoPlay set, so fight is not needed here.
        assertTrue(((Boolean) HostedGame.get(HostedGame.checker(), "autoPlay")).booleanValue());
        // Up to 40 pages, 300 ms apart, stopping once mode leaves 6.
        for (int i = 0; i < 40 && number("mode") == 6; i++) {
            Thread.sleep(300);
            HostedGame.press("keyFire");             // the next page of the script
        }
        waitFor(1, 44);
    }
    @Test
    public void b_theCareersFirstEventRunsADialogAndAMatchAndReachesTheRewards() throws Exception {
        // Continues from the main menu where test a finished.
        choose(1, 74);
        newCareer(1);
        choose(6, 410);
        assertEquals("event 0 starts with its dialog", 0, number("eventId"));
        readDialog();
        waitFor(6, 415);
        assertEquals("NEXT MATCH", HostedGame.slotText(30));
        choose(6, 430);
        fight();
        waitFor(5, 389);
        assertTrue("points to hand out", number("pointsLeft") > 0);
        HostedGame.press("keyFire");                 // AUTO ASSIGN: the points go to the stats
        // AUTO ASSIGN must spend every point, leaving zero.
        assertEquals(0, number("pointsLeft"));
        choose(5, 336);                              // DONE: the next event waits at the hub
        // Closing the rewards moves the career on to event 1.
        assertEquals(1, number("eventId"));
    }

    @Test
    public void bb_autoAssignBeginsItsRoundAtARandomStat() throws Exception {
        Object checker = HostedGame.checker();
        Method distributePoints = checker.getClass().getDeclaredMethod("distributePoints", int.class);
        distributePoints.setAccessible(true);
        Field points = checker.getClass().getDeclaredField("pointsLeft");
        points.setAccessible(true);
        int slot = number("careerSlot");
        byte[] raw = (byte[]) HostedGame.get(checker, "slotBytes");
        // careerSlot is negative, so the 53-byte block is found from it: slot −1 gives 0*53+26 =
        // 26, slot −2 gives 53+26 = 79; the seven stat bytes start there.
        int stats = (-slot - 1) * 53 + 26;
        // Kept so the stats can be put back at the end, leaving later tests with the career as the
        // game saved it.
        byte[] kept = Arrays.copyOfRange(raw, stats, stats + 7);
        Set<Integer> raised = new HashSet<Integer>();
        // Twelve rounds of one point each; any stat byte that changes in a round is recorded.
        for (int round = 0; round < 12; round++) {
            byte[] before = Arrays.copyOfRange(raw, stats, stats + 7);
            points.setInt(checker, 1);
            distributePoints.invoke(checker, slot);
            for (int stat = 0; stat < 7; stat++) {
                if (raw[stats + stat] != before[stat]) {
                    raised.add(stat);
                }
            }
        }
        System.arraycopy(kept, 0, raw, stats, 7);
        // More than one distinct stat across twelve single-point rounds shows the round does not
        // always begin at the same stat.
        assertTrue("one point each time went to " + raised, raised.size() > 1);
    }

    @Test
    public void c_savedProgressComesBackAfterARestartAtTheSameStep() throws Exception {
        // Read before switching so the check after the restart can expect the other brand;
        // teamIndex is taken to be 0 or 1.
        int brand = number("teamIndex");
        HostedGame.press("keyDown");
        choose(5, 350);                              // CAREER MENU
        HostedGame.press("keyDown");
        choose(5, 343);                              // SWITCH BRAND
        HostedGame.press("keyDown");
        choose(5, 350);                              // YES: the brand switches and the career is saved
        // Backs out through the hub, PLAY and the main menu to EXIT, so the restart begins from a
        // closed game.
        HostedGame.press("keySoft2");
        waitFor(5, 336);
        HostedGame.press("keySoft2");
        waitFor(1, 74);
        HostedGame.press("keySoft2");
        waitFor(1, 44);
        HostedGame.press("keyUp");
        choose(2, 237);                              // EXIT
        HostedGame.restart();
        HostedGame.toMainMenu(30000);
        waitFor(1, 44);
        choose(1, 74);
        // With a saved career, CAREER skips creation and opens the hub directly.
        choose(5, 336);                              // CAREER goes straight to the hub (resume)
        assertEquals(1, number("eventId"));
        assertEquals(0, number("stepIndex"));
        assertEquals(1 - brand, number("teamIndex"));
        choose(6, 410);
        // Speaker slot 3 of event 1's dialog must now hold the other brand's cast.
        assertEquals("event 1's dialog, in the other brand's cast", "OTIS GRIMM",
                new String((byte[]) ((Object[]) HostedGame.get(HostedGame.checker(), "speakerNames"))[3]));
    }

    @Test
    public void d_aChoiceSetsTheStoryFlagAndTheEventTakesItsBranch() throws Exception {
        // Resumes the event 1 dialog that test c opened.
        readDialog();
        assertEquals("the trainer's offer", 1, number("lineKind"));
        // Fire takes the first answer of the choice.
        HostedGame.press("keyFire");                 // I WILL TRAIN WITH YOU
        readDialog();
        waitFor(6, 410);
        assertEquals("the trainer's branch", 2, number("eventId"));
    }

    @Test
    public void e_theSeasonEndsWithTheTitleMatch() throws Exception {
        Object canvas = HostedGame.get(HostedGame.loader(), "canvas");
        // Hiding and then showing the canvas pauses the dialog, which opens the pause screen
        // 3/253.
        canvas.getClass().getMethod("hideNotify").invoke(canvas);   // the dialog pauses
        canvas.getClass().getMethod("showNotify").invoke(canvas);
        waitFor(3, 253);
        HostedGame.press("keyUp");
        choose(3, 264);                              // QUIT
        choose(1, 44);                               // MAIN MENU
        choose(1, 74);
        choose(5, 336);
        HostedGame.press("keyDown");
        choose(5, 350);
        HostedGame.press("keyUp");
        choose(5, 361);                              // END CAREER
        // OK on END CAREER clears the save and returns to PLAY, where newCareer starts afresh.
        choose(1, 74);                               // OK: the career is cleared
        newCareer(2);                                // THE TITLE SHOT
        // At most three attempts at the title match, stopping as soon as seasonOver is set.
        for (int tries = 0; tries < 3 && !((Boolean) HostedGame.get(HostedGame.checker(), "seasonOver")); tries++) {
            choose(6, 410);
            assertEquals(20, number("eventId"));
            readDialog();
            waitFor(6, 415);
            choose(6, 430);
            fight();
            waitFor(5, 389);
            HostedGame.press("keyFire");
            HostedGame.press("keyFire");
            // A roundResult of 0 leads to the new champion's dialog before the hub.
            if (number("roundResult") == 0) {
                waitFor(6, 410);                     // the new champion's dialog
                readDialog();
            }
            waitFor(5, 336);
        }
        assertTrue("the season is over", (Boolean) HostedGame.get(HostedGame.checker(), "seasonOver"));
        assertEquals("the title match (group 4) is a bonus win", 1, number("bonusWins"));
        int[] menus = (int[]) HostedGame.get(HostedGame.checker(), "menuTable");
        // A non-negative entry 339 in menuTable is what this test counts as CONTINUE being off.
        assertFalse("CONTINUE is off", menus[339] < 0);
        assertEquals("CAREER MENU", HostedGame.itemText());
    }

}
