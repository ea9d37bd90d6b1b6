import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The game's jobs, in the order a player meets them, on the shipped resources. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameInHostTest {

    @Test
    public void a_startClassRunsTheSplashAndReachesLinkChecker() throws Exception {
        HostedGame.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return HostedGame.number("elapsed") > 0;
            }
        });
        assertTrue("the splash was shown", ((Integer) HostedGame.get(HostedGame.loader(), "splashStage")) >= 2);
    }

    @Test
    public void b_loadingStepsFinishAndTheTitleAsksForTheLanguage() throws Exception {
        HostedGame.waitFor(new Callable<Object>() {
            public Object call() throws Exception {
                return HostedGame.get(HostedGame.checker(), "finished3");
            }
        });
        HostedGame.waitFor(HostedGame.screen(0, 0));
        assertEquals("ENGLISH", HostedGame.itemText());
    }

    @Test
    public void c_titleLeadsThroughTheSoundQuestionToTheMainMenu() throws Exception {
        HostedGame.press("keyFire");
        HostedGame.waitFor(HostedGame.screen(0, 32));
        HostedGame.press("keyFire");
        HostedGame.waitFor(HostedGame.screen(1, 44));
        assertEquals("PLAY", HostedGame.itemText());
    }

    @Test
    public void d_mainMenuMovesBetweenItems() throws Exception {
        HostedGame.press("keyDown");
        assertNotEquals("PLAY", HostedGame.itemText());
        HostedGame.press("keyUp");
        assertEquals("PLAY", HostedGame.itemText());
    }

    @Test
    public void e_exhibitionStartsFromPlayAndTheFighterWalks() throws Exception {
        // your wrestler, the opponent, the difficulty, then START on the match card
        HostedGame.press("keyFire");
        HostedGame.waitFor(HostedGame.screen(7, 456));
        HostedGame.press("keyFire");
        HostedGame.waitFor(HostedGame.screen(7, 461));
        HostedGame.press("keyFire");
        HostedGame.waitFor(HostedGame.screen(7, 445));
        HostedGame.press("keyFire");
        HostedGame.waitFor(HostedGame.screen(7, 466));
        HostedGame.press("keyDown");
        HostedGame.press("keyFire");
        HostedGame.waitFor(HostedGame.screen(6, 430));
        final int[] x = (int[]) HostedGame.get(HostedGame.checker(), "baseX");
        final int start = x[0];
        // the fighters take their places first; the player then walks while the key is held
        HostedGame.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                HostedGame.hold("keyLeft", 300);
                return x[0] < start;
            }
        });
    }

    @Test
    public void f_hidingTheGamePausesTheMatchAndFireResumesIt() throws Exception {
        Object canvas = HostedGame.get(HostedGame.loader(), "canvas");
        canvas.getClass().getMethod("hideNotify").invoke(canvas);
        canvas.getClass().getMethod("showNotify").invoke(canvas);
        HostedGame.waitFor(HostedGame.screen(3, 242));
        assertEquals("CONTINUE", HostedGame.itemText());
        HostedGame.press("keyFire");
        HostedGame.waitFor(HostedGame.screen(6, 430));
    }
}
