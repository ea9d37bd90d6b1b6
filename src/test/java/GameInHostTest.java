/*
 * Walks the demo from the splash through loading, the title, the sound question and the main menu
 * into an exhibition match, then checks pausing and painting during that match. Each test starts
 * where the previous one left the single hosted game, so the name-ascending order is required: the
 * match the fifth test starts is the one the sixth pauses and the seventh paints. Game state is
 * read by reflection through HostedGame, and each screen is identified by its mode and actionCode
 * pair.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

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
                return HostedGame.number("loadStep") > 0;
            }
        });
        assertTrue("the splash was shown", ((Integer) HostedGame.get(HostedGame.loader(), "splashStage")) >= 2);
    }

    @Test
    public void b_loadingStepsFinishAndTheTitleAsksForTheLanguage() throws Exception {
        HostedGame.waitFor(new Callable<Object>() {
            public Object call() throws Exception {
                // waitFor treats loadComplete as done once it is non-null and not false.
                return HostedGame.get(HostedGame.checker(), "loadComplete");
            }
        });
        HostedGame.waitFor(HostedGame.screen(0, 0));
        assertEquals("ENGLISH", HostedGame.itemText());
    }

    @Test
    public void c_titleLeadsThroughTheSoundQuestionToTheMainMenu() throws Exception {
        HostedGame.press("keyFire");
        // 0/32 is the sound question; a second fire answers it and opens the main menu, 1/44.
        HostedGame.waitFor(HostedGame.screen(0, 32));
        HostedGame.press("keyFire");
        HostedGame.waitFor(HostedGame.screen(1, 44));
        assertEquals("PLAY", HostedGame.itemText());
    }

    @Test
    public void d_mainMenuMovesBetweenItems() throws Exception {
        HostedGame.press("keyDown");
        // Only the item text is compared, so this holds whatever the second item is.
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
        // Field.get returns the game's own array, so x[0] follows the player's position as the
        // game updates it.
        final int[] x = (int[]) HostedGame.get(HostedGame.checker(), "baseX");
        final int start = x[0];
        // the fighters take their places first; the player then walks while the key is held
        HostedGame.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // waitFor calls this on every poll, so keyLeft is held for 300 ms per try until
                // the player stands left of its starting place.
                HostedGame.hold("keyLeft", 300);
                return x[0] < start;
            }
        });
    }

    @Test
    public void f_hidingTheGamePausesTheMatchAndFireResumesIt() throws Exception {
        Object canvas = HostedGame.get(HostedGame.loader(), "canvas");
        // Hiding and then showing the canvas should bring up the pause screen 3/242 with CONTINUE
        // selected.
        canvas.getClass().getMethod("hideNotify").invoke(canvas);
        canvas.getClass().getMethod("showNotify").invoke(canvas);
        HostedGame.waitFor(HostedGame.screen(3, 242));
        assertEquals("CONTINUE", HostedGame.itemText());
        HostedGame.press("keyFire");
        HostedGame.waitFor(HostedGame.screen(6, 430));
    }

    @Test
    public void g_aPhoneWithoutDoubleBufferingStillShowsTheKeypadUnderTheGameArea() throws Exception {
        final Object canvas = HostedGame.get(HostedGame.loader(), "canvas");
        // such a phone gets the canvas's own back buffer, the size of the game area
        Image buffer = Image.createImage(240, 252);
        set(canvas, "bufferGraphics", buffer.getGraphics());
        set(canvas, "bufferImage", buffer);
        // 240×348 is the whole host screen, which leaves rows 252 to 347 below the game area for
        // the keypad.
        final Image screen = Image.createImage(240, 348);
        HostedGame.onEventThread(new Callable<Object>() {
            public Object call() throws Exception {
                // paint runs on the host's event thread, where the game normally paints, so it
                // does not race the game's own updates.
                return canvas.getClass().getMethod("paint", Graphics.class).invoke(canvas, screen.getGraphics());
            }
        });
        set(canvas, "bufferImage", null);
        int[] shown = new int[240 * 24];
        int[] keypad = new int[240 * 24];
        // The first 24 rows below the game area (rows 252 to 275) are compared pixel by pixel with
        // the top 24 rows of keypadImage.
        screen.getRGB(shown, 0, 240, 0, 252, 240, 24);
        ((Image) HostedGame.get(canvas, "keypadImage")).getRGB(keypad, 0, 240, 0, 0, 240, 24);
        assertArrayEquals("the top row of keys", keypad, shown);
    }

    private static void set(Object target, String name, Object value) throws Exception {
        // Unlike HostedGame.get, this looks only in the target's own class, so the field must be
        // declared there.
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }
}
