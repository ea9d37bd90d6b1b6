/*
 * Exercises the options, help and about pages of the hosted game through simulated key presses,
 * reading its state by reflection through HostedGame. The tests run in name order and share one
 * running game, so each starts on the screen the previous one left: the first reaches the main
 * menu and enters OPTIONS, the next two stay in it, and later ones return to the main menu with
 * the second soft key. The helpers open and setTo step right through a menu to a given text, fire
 * it and wait for the expected screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;

/** The settings, the text pages and the about page that main menu items 4, 5 and 6 open. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OptionsHelpAboutTest {

    /** Steps right through the current menu to the item that reads text, and fires it. */
    private static void open(String text, int mode, int actionCode) throws Exception {
        // Capped at 12 presses, so an item that never appears fails on the assert below rather
        // than looping forever.
        for (int i = 0; i < 12 && !text.equals(HostedGame.itemText()); i++) {
            HostedGame.press("keyRight");
        }
        assertEquals(text, HostedGame.itemText());
        HostedGame.press("keyFire");
        HostedGame.waitFor(HostedGame.screen(mode, actionCode));
    }

    /**
     * Reads a public static int field of the loader's class; the null receiver works only because
     * the field is static.
     */
    private static int loaderStatic(String name) throws Exception {
        return HostedGame.loader().getClass().getField(name).getInt(null);
    }

    private static void setTo(String value) throws Exception {
        // Cycles the value shown in slot 32 at most five times, then confirms it; every setting
        // confirmed this way returns to the options screen (1, 180).
        for (int i = 0; i < 5 && !value.equals(HostedGame.slotText(32)); i++) {
            HostedGame.press("keyRight");
        }
        assertEquals(value, HostedGame.slotText(32));
        HostedGame.press("keyFire");
        HostedGame.waitFor(HostedGame.screen(1, 180));
    }

    /**
     * Reads the live playback state of the game's sound player instead of the stored setting.
     */
    private static boolean musicPlays() throws Exception {
        Object audio = HostedGame.get(HostedGame.checker(), "soundPlayer");
        return ((Boolean) audio.getClass().getMethod("isPlaying").invoke(audio)).booleanValue();
    }

    @Test
    public void a_soundOnStartsTheMenuMusicAndOffStopsIt() throws Exception {
        HostedGame.toMainMenu(30000);
        open("OPTIONS", 1, 180);
        open("SOUND", 1, 155);
        assertEquals("OFF", HostedGame.slotText(32));
        setTo("ON");
        // Polled until true rather than asserted once, so the test does not depend on when
        // playback begins after the screen changes.
        HostedGame.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return musicPlays();
            }
        });
        open("SOUND", 1, 155);
        setTo("OFF");
        HostedGame.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return !musicPlays();
            }
        });
    }

    @Test
    public void b_vibrationOnBuzzesThePhone() throws Exception {
        final Device device = DeviceFactory.getDevice();
        final List<Integer> buzzes = new ArrayList<Integer>();
        // Wraps the emulated device in a proxy that records each vibrate duration and forwards
        // every call unchanged; the finally block puts the real device back even when an assert
        // fails.
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
                new Class<?>[] {Device.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getName().equals("vibrate")) {
                            buzzes.add((Integer) args[0]);
                        }
                        return method.invoke(device, args);
                    }
                }));
        try {
            open("VIBRATION", 1, 165);
            assertEquals("OFF", HostedGame.slotText(32));
            setTo("ON");
            // Switching on buzzes exactly once with a positive duration, and switching off adds no
            // buzz.
            assertEquals(1, buzzes.size());
            assertTrue(buzzes.get(0) > 0);
            open("VIBRATION", 1, 165);
            setTo("OFF");
            assertEquals(1, buzzes.size());
        } finally {
            DeviceFactory.setDevice(device);
        }
    }

    @Test
    public void c_controlsSwitchTheNumberKeysAndMenusFollowTheMatch() throws Exception {
        String[] layouts = {"KEYS B", "KEYS A"};
        for (int k = 0; k < 2; k++) {
            open("CONTROLS", 1, 160);
            setTo(layouts[k]);
            // The loader's mode is 1 after choosing KEYS B (k = 0) and 0 after KEYS A.
            assertEquals(1 - k, loaderStatic("mode"));
            // the match (GameLoader.setMode): fire and right are 6 and 5 under KEYS B, 5 and 6 under A
            String fire = k == 0 ? "key6" : "key5";
            String right = k == 0 ? "key5" : "key6";
            // Under KEYS B the fire mask must contain 32768 and the right mask 16384; under KEYS A
            // the two bits swap.
            int fireBit = k == 0 ? 32768 : 16384;
            int rightBit = k == 0 ? 16384 : 32768;
            assertTrue((loaderStatic("keyMaskFire") & fireBit) != 0);
            assertTrue((loaderStatic("keyMaskRight") & rightBit) != 0);
            // the menus do the same with them
            HostedGame.press(right);
            assertEquals("RESET DATA", HostedGame.itemText());
            HostedGame.press(fire);
            HostedGame.waitFor(HostedGame.screen(1, 121));
            HostedGame.press("keySoft2");
            HostedGame.waitFor(HostedGame.screen(1, 180));
        }
    }

    @Test
    public void d_aTextPageScrollsToItsLastLineAndStops() throws Exception {
        // Soft key 2 leaves OPTIONS for the main menu (1, 44).
        HostedGame.press("keySoft2");
        HostedGame.waitFor(HostedGame.screen(1, 44));
        open("HELP", 1, 88);
        open("MENU KEYS", 1, 140);
        // the page counts its lines when it is drawn
        HostedGame.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return HostedGame.number("textLineCount") > HostedGame.number("visibleLineCount");
            }
        });
        int lines = HostedGame.number("textLineCount");
        int shown = HostedGame.number("visibleLineCount");
        // One press per line is more than enough; scrolling clamps at lines minus shown, e.g. 20
        // lines with 8 shown stops at 12, and a further press keeps 12.
        for (int i = 0; i < lines; i++) {
            HostedGame.press("keyDown");
        }
        assertEquals(lines - shown, HostedGame.number("textScroll"));
        HostedGame.press("keyDown");
        assertEquals(lines - shown, HostedGame.number("textScroll"));
        // the box is full down to its last row: count the rows of white glyphs under the header,
        // left of the scroll bar
        Thread.sleep(300);
        MutableImage image = (MutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
        int[] pixels = image.getData();
        int rows = 0;
        boolean inRow = false;
        // Scans y 30 to 251 and x 0 to 225, counting each run of rows that holds a pure white
        // pixel as one text line; the count must equal the visible line count.
        for (int y = 30; y < 252; y++) {
            boolean white = false;
            for (int x = 0; x < 226; x++) {
                white |= (pixels[y * image.getWidth() + x] & 0xFFFFFF) == 0xFFFFFF;
            }
            if (white && !inRow) {
                rows++;
            }
            inRow = white;
        }
        assertEquals(shown, rows);
        HostedGame.press("keyFire");
        HostedGame.waitFor(HostedGame.screen(1, 88));
    }

    @Test
    public void e_theAboutPageShowsTheVersionFromTheJad() throws Exception {
        HostedGame.press("keySoft2");
        HostedGame.waitFor(HostedGame.screen(1, 44));
        open("ABOUT", 1, 227);
        Properties jad = new Properties();
        FileInputStream in = new FileInputStream(HostedGame.jad);
        jad.load(in);
        in.close();
        // Expected format is "V. " plus MIDlet-Version, " build " and Game-Revision, all read from
        // the JAD file the game was started with.
        assertEquals("V. " + jad.getProperty("MIDlet-Version") + " build " + jad.getProperty("Game-Revision"),
                HostedGame.slotText(46));
        HostedGame.press("keySoft2");
        HostedGame.waitFor(HostedGame.screen(1, 44));
    }

    @Test
    public void f_aNewLanguageReloadsTheTextsAndTheHelpTemplates() throws Exception {
        open("OPTIONS", 1, 180);
        open("LANGUAGE", 1, 170);
        assertEquals("ENGLISH", HostedGame.slotText(32));
        setTo("FRANCAIS");
        // The current item already reads LANGUE, so the texts are reloaded at once, not on the
        // next start.
        assertEquals("LANGUE", HostedGame.itemText());
        HostedGame.press("keySoft2");
        HostedGame.waitFor(HostedGame.screen(1, 44));
        assertEquals("MENU PRINCIPAL", HostedGame.slotText(30));
        open("AIDE", 1, 88);
        open("COMMANDES", 1, 130);
        assertTrue(HostedGame.slotText(52), HostedGame.slotText(52).startsWith("BOUGE AVEC LES FLECHES OU 2 4 6 8."));
        // The help page must not still hold the raw "?[" sequence, showing its templates were
        // rebuilt in the new language too.
        assertFalse(HostedGame.slotText(52).contains("?["));
    }

    @Test
    public void g_resettingTheSoundsReleasesEveryPlayerSlot() throws Exception {
        Object loader = HostedGame.loader();
        // Loading resource 37 fills the first sound slot; reset must then leave all six slots 37
        // to 42 null.
        loader.getClass().getMethod("getResource", int.class).invoke(loader, 37);
        Object[] resources = (Object[]) HostedGame.get(loader, "resources");
        assertNotNull("the first sound is loaded", resources[37]);
        Object audio = HostedGame.get(HostedGame.checker(), "soundPlayer");
        audio.getClass().getMethod("reset").invoke(audio);
        for (int slot = 37; slot < 43; slot++) {
            assertNull("slot " + slot, resources[slot]);
        }
    }
}
