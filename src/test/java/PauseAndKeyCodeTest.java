import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** In a match: the pause menu, quitting it, and the key code screen (* # 2 0 0 9). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseAndKeyCodeTest {

    /**
     * Waits for a screen to settle. changeState sets mode and actionCode before it starts the
     * transition, which drops keys, so the screen is awaited again a moment later.
     */
    private static void await(int mode, int actionCode) throws Exception {
        HostedGame.waitFor(HostedGame.screen(mode, actionCode));
        Thread.sleep(150);
        HostedGame.waitFor(HostedGame.screen(mode, actionCode));
    }

    /** From the main menu to a running match, the way the current menu tree offers it. */
    private static void toMatch() throws Exception {
        HostedGame.press("keyFire");
        await(7, 456);
        HostedGame.press("keyFire");
        await(7, 461);
        HostedGame.press("keyFire");
        await(7, 445);
        HostedGame.press("keyFire");
        await(7, 466);
        // Down picks the next item on the last menu, and fire then starts the match.
        HostedGame.press("keyDown");
        HostedGame.press("keyFire");
        await(6, 430);
    }

    /** The match clock: GameLoader.elapsedMillis(), which every match timer reads. */
    private static int clock() throws Exception {
        // The argument is null because elapsedMillis is static.
        return ((Integer) HostedGame.loader().getClass().getMethod("elapsedMillis").invoke(null)).intValue();
    }

    private static boolean sound() throws Exception {
        Object audio = HostedGame.get(HostedGame.checker(), "soundPlayer");
        return ((Boolean) HostedGame.get(audio, "enabled")).booleanValue();
    }

    @Test
    public void a_thePauseMenuResumesTheMatchWithItsClockHeld() throws Exception {
        HostedGame.toMainMenu(30000);
        await(1, 44);
        toMatch();
        // The wall time and match clock are taken together, so time spent paused can be compared.
        long wall = System.currentTimeMillis();
        int clock = clock();
        HostedGame.press("keySoft2");
        await(3, 242);
        Thread.sleep(1000);
        HostedGame.press("keyRight");
        HostedGame.press("keyFire");
        await(3, 273);
        boolean before = sound();
        HostedGame.press("keyRight");
        // On the sound screen, left and right toggle the setting at once.
        assertEquals("left/right switch the sound", !before, sound());
        HostedGame.press("keySoft2");
        await(3, 242);
        assertEquals("soft key 2 restores the sound", before, sound());
        Thread.sleep(1000);
        HostedGame.press("keyLeft");
        HostedGame.press("keyFire");
        // Of about 4100 ms paused (2000 ms of sleep plus 7 × 300 ms of presses), at least 3000 ms
        // must be missing from the clock.
        await(6, 430);
        // Two seconds of waiting and seven key presses of 300 ms were spent paused.
        assertTrue("the paused time did not run the clock",
                clock() - clock < System.currentTimeMillis() - wall - 3000);
    }

    /** Calls one of the match's own rules on the running game. */
    private static Object rule(String name, Object... args) throws Exception {
        Object checker = HostedGame.checker();
        // The first declared method with that name is called, so with overloads the choice is
        // unspecified; setAccessible lets private rules run.
        for (Method m : checker.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                return m.invoke(checker, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    public void ab_withTheMatchPausedItsMovementRulesKeepToTheirDirections() throws Exception {
        HostedGame.press("keySoft2");
        await(3, 242);
        Object checker = HostedGame.checker();
        int[] sv = (int[]) HostedGame.get(checker, "stateValues");
        int[] x = (int[]) HostedGame.get(checker, "baseX");
        int[] y = (int[]) HostedGame.get(checker, "baseY2");
        int[] z = (int[]) HostedGame.get(checker, "baseZ");
        int[] wayX = (int[]) HostedGame.get(checker, "waypointX");
        int[] wayZ = (int[]) HostedGame.get(checker, "waypointZ");
        // A snapshot is kept so the running match can be restored once the rules have been called
        // directly.
        int[] kept = sv.clone();
        int[][] places = {x.clone(), y.clone(), z.clone()};

        // a slot that repeats its stored step to the right keeps its depth
        sv[36] = 16384;
        sv[112] = 2;
        rule("setBase", 0, 1000, 0, 1200);
        rule("walkStep", 0);
        assertEquals("the depth after a step right", 1200, z[0]);
        assertTrue("moved right from 1000: " + x[0], x[0] > 1000 && x[0] < 1300);
        // Slot 36 is restored, so later cases do not repeat the step.
        sv[36] = kept[36];

        // a path straight down through the post box is sent round a corner of it
        rule("setBase", 0, 0, 0, -4000);
        // TRUE means the path was rerouted, and the corner is written to waypointX[0] and
        // waypointZ[0].
        assertEquals(Boolean.TRUE, rule("slideAroundObstacle", 0, 0, 4000, 0, 0, 5000, 4400));
        assertEquals(2500, wayX[0]);
        assertEquals(-2200, wayZ[0]);

        // mode 16 beside a target on the first side: a point inside the apron box is kept, so it
        // is no corner to walk to
        sv[26] = 2;
        sv[27] = sv[1];
        sv[35] = 0;
        sv[37] = 1;
        sv[93] = 45;
        rule("setBase", 1, 2500 + 3 * 212, 0, 4100 - 3 * 213);
        assertEquals(1, rule("computeMove", 0, 1, 16));

        // the second side on the ring band's near half, beyond the inner box: its own x counts
        sv[27] = 1;
        sv[79] = 1;
        rule("setBase", 0, 0, 0, 0);
        rule("setBase", 1, 4000, 0, 1000);
        int[] push = new int[6];
        rule("computeBoundaryPush", 1, 4000, 1000, push);
        assertEquals("pushed back to the band's edge at depth 0", -1000, push[2]);

        // The state values and both sides' positions are put back before resuming, so the next
        // test starts from the same match.
        System.arraycopy(kept, 0, sv, 0, sv.length);
        for (int side = 0; side < 2; side++) {
            rule("setBase", side, places[0][side], places[1][side], places[2][side]);
        }
        HostedGame.press("keyFire");
        await(6, 430);
    }

    @Test
    public void b_quitInThePauseMenuReachesTheMainMenu() throws Exception {
        // Soft key 1 opens the same pause menu as soft key 2.
        HostedGame.press("keySoft1");
        await(3, 242);
        HostedGame.press("keyLeft");
        HostedGame.press("keyFire");
        // Quitting asks for confirmation first, and fire then leads to the main menu.
        await(3, 264);
        HostedGame.press("keyFire");
        await(1, 44);
    }

    @Test
    public void c_theKeyCodeOpens597AndItsForcedWinEndsTheMatchForThePlayer() throws Exception {
        // This starts from the main menu that the previous test reached.
        toMatch();
        for (String key : new String[] {"keyStar", "keyPound", "key2", "key0", "key0", "key9"}) {
            HostedGame.press(key);
        }
        await(10, 597);
        HostedGame.press("keyDown");
        HostedGame.press("keyFire");
        await(1, 202);
        // A roundResult of 0 records a win for the player.
        assertEquals("the player won", 0, HostedGame.number("roundResult"));
    }
}
