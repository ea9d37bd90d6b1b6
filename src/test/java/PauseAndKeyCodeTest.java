import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        HostedGame.press("keyDown");
        HostedGame.press("keyFire");
        await(6, 430);
    }

    /** The match clock: GameLoader.elapsedMillis(), which every match timer reads. */
    private static int clock() throws Exception {
        return ((Integer) HostedGame.loader().getClass().getMethod("elapsedMillis").invoke(null)).intValue();
    }

    private static boolean sound() throws Exception {
        Object audio = HostedGame.get(HostedGame.checker(), "audio2");
        return ((Boolean) HostedGame.get(audio, "enabled")).booleanValue();
    }

    @Test
    public void a_thePauseMenuResumesTheMatchWithItsClockHeld() throws Exception {
        HostedGame.toMainMenu(30000);
        await(1, 44);
        toMatch();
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
        assertEquals("left/right switch the sound", !before, sound());
        HostedGame.press("keySoft2");
        await(3, 242);
        assertEquals("soft key 2 restores the sound", before, sound());
        Thread.sleep(1000);
        HostedGame.press("keyLeft");
        HostedGame.press("keyFire");
        await(6, 430);
        // Two seconds of waiting and seven key presses of 300 ms were spent paused.
        assertTrue("the paused time did not run the clock",
                clock() - clock < System.currentTimeMillis() - wall - 3000);
    }

    @Test
    public void b_quitInThePauseMenuReachesTheMainMenu() throws Exception {
        HostedGame.press("keySoft1");
        await(3, 242);
        HostedGame.press("keyLeft");
        HostedGame.press("keyFire");
        await(3, 264);
        HostedGame.press("keyFire");
        await(1, 44);
    }

    @Test
    public void c_theKeyCodeOpens597AndItsForcedWinEndsTheMatchForThePlayer() throws Exception {
        toMatch();
        for (String key : new String[] {"keyStar", "keyPound", "key2", "key0", "key0", "key9"}) {
            HostedGame.press(key);
        }
        await(10, 597);
        HostedGame.press("keyDown");
        HostedGame.press("keyFire");
        await(1, 202);
        assertEquals("the player won", 0, HostedGame.number("roundResult"));
    }
}
