// Generator for the image and sound resources (and /keypad.png) read by the game.
// Run (in this folder):  java -Djava.awt.headless=true MakeMedia.java [outDir]   (default outDir: this folder)
// Everything is drawn / synthesised here; nothing is copied from anywhere.
// Sizes and the reasons for them are documented in media.md (same folder).
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;

/**
 * Writes one PNG per IMAGES entry as img<slot>.png, then keypad.png, then six Standard MIDI files
 * snd37.mid to snd42.mid, all into the output folder. Every pixel and note comes from the code
 * below.
 */
public class MakeMedia {

    // ---------------------------------------------------------------- images
    // shape: RECT = filled one-colour rectangle; FRAME = 2px outline, transparent inside;
    //        TRI_L / TRI_R / TRI_D = one-colour triangle on transparent ground;
    //        LABEL = filled rectangle with a short centred text (splash / title / banner only).
    enum Shape { RECT, FRAME, TRI_L, TRI_R, TRI_D, LABEL }

    /**
     * The slot number becomes the file name. The size is w by h pixels. The rgb value is 24-bit,
     * and label is read only for the LABEL shape, so every other entry passes null.
     */
    record Img(int slot, int w, int h, int rgb, Shape shape, String label, String use) {}

    /**
     * Each entry produces exactly one file, so a repeated slot would overwrite the earlier image;
     * the slots listed here are all distinct.
     */
    static final List<Img> IMAGES = List.of(
        new Img(9,  200, 100, 0x3060A0, Shape.LABEL, "SPLASH 2", "GameLoader.paint splash stage 1 (white ground), centred"),
        new Img(10, 160,  72, 0x306030, Shape.LABEL, "SPLASH 1", "GameLoader.paint splash stage 0 (white ground); LinkChecker mode 2/237 exit screen between texts at imageY-45/+45"),
        new Img(11, 240, 252, 0x202838, Shape.LABEL, "TITLE",    "GameLoader.paint splash stage 2 (black, loading bar over bottom 5px); LinkChecker mode 0 background"),
        new Img(12, 220,  80, 0x603060, Shape.LABEL, "BANNER",   "LinkChecker.drawBanner (centre imageY-20, modes 5/8); drawProgress (centre imageY-imageY/4)"),
        new Img(13, 240,  24, 0x1C2C48, Shape.RECT, null, "match HUD top band: height = topBarHeight; bars at y=12 (barTopY), labels y=4"),
        new Img(14, 240,  16, 0x2A2A2A, Shape.RECT, null, "match timer band under 13: height = bottomBarHeight; 'mm:ss' + 5 segment LEDs"),
        new Img(15,  73,   7, 0x30C040, Shape.RECT, null, "front bar (default gauge)"),
        new Img(16,  73,   7, 0xF0C020, Shape.RECT, null, "front bar; its width/height define maxBarWidth/barHeight"),
        new Img(17,  73,   7, 0xE04020, Shape.RECT, null, "front bar (gauge 22)"),
        new Img(18,  73,   7, 0x9098A8, Shape.RECT, null, "back (recharge) bar; also front for gauge 136"),
        new Img(19,  13,  17, 0x30A0E0, Shape.RECT, null, "name-entry grid: glyph drawn in the last cell (end/OK key)"),
        new Img(20,   5,   9, 0xFFE347, Shape.TRI_R, null, "name-entry caption marker, left of caption (anchor 3)"),
        new Img(21,   5,   9, 0xFFE347, Shape.TRI_L, null, "name-entry caption marker, right of caption (anchor 3)"),
        new Img(34,  48,  40, 0x40A040, Shape.RECT, null, "mode 5 / screen 382 choice icon 0, bottom centre"),
        new Img(35,  48,  40, 0xA04040, Shape.RECT, null, "mode 5 / screen 382 choice icon 1, bottom centre"),
        new Img(36,  20,  24, 0xFFE347, Shape.FRAME, null, "name-entry grid cursor (drawn over glyphs: outline only)"),
        new Img(44,   3,   8, 0xFFFFFF, Shape.RECT, null, "zone-bar needle (HCENTER|TOP at bar top, full bar height)"),
        new Img(45,   9,   7, 0xFFE347, Shape.TRI_D, null, "dialog-box 'more' indicator at x=screenWidth-15"),
        // 47 + d: images referenced from the script's slot table (kinds 5, 6, 7, 12)
        new Img(47,  16,  16, 0xC08030, Shape.RECT, null, "layout image d=0 (kind 5/12)"),
        new Img(48,  16,  16, 0x30C080, Shape.RECT, null, "layout image d=1 (kind 5/12)"),
        new Img(49,  24,  14, 0xFFE347, Shape.TRI_L, null, "bottom-left corner icon (mode 6; unreachable branch) / layout d=2"),
        new Img(50,   5,   5, 0xFFE347, Shape.RECT, null, "page mark, kind 6/7 slot (10px pitch = width+5, height 5) / layout d=3"),
        new Img(51,  64,  48, 0x507090, Shape.RECT, null, "picture on screen 44 (kind 5), replaced by 57 / layout d=4"),
        new Img(52, 240,  16, 0x283850, Shape.RECT, null, "vertical tile for tiled kind-5 panels / layout d=5"),
        new Img(53,  32,  32, 0x806040, Shape.RECT, null, "layout image d=6 (kind 5)"),
        new Img(54,  32,  32, 0x408060, Shape.RECT, null, "layout image d=7 (kind 5)"),
        new Img(55,  11,  11, 0xFFE347, Shape.TRI_L, null, "left arrow icon (kind 12) / layout d=8"),
        new Img(56,  11,  11, 0xFFE347, Shape.TRI_R, null, "right arrow icon (kind 12) / layout d=9"),
        new Img(57,  64,  48, 0x905070, Shape.RECT, null, "replaces 51 on screen 44 (same size) / layout d=10"),
        new Img(58,  36,   4, 0x30E060, Shape.RECT, null, "zone-bar hit window, centred, rows i+4..i+7 / layout d=11"),
        new Img(59,  24,  14, 0xFFE347, Shape.TRI_R, null, "bottom-right corner icon, 3px in (many screens) / layout d=12"),
        new Img(60, 240, 252, 0x0A3C78, Shape.RECT, null, "mode 1 (menus) background, centred / layout d=13")
    );

    // ---------------------------------------------------------------- sounds
    // type 1 = MIDI (audio/midi). All six are MIDI: see media.md ("Sounds") for why not WAV (type 2).
    record Snd(int slot, int type, String use) {}

    /**
     * Each slot here matches a snd<slot>.mid file written in main, and type 1 agrees with those
     * files being MIDI.
     */
    static final List<Snd> SOUNDS = List.of(
        new Snd(37, 1, "jingle (never played by the code)"),
        new Snd(38, 1, "jingle (never played by the code)"),
        new Snd(39, 1, "event sound, LinkChecker.playHitSound -> soundPlayer.play(39)"),
        new Snd(40, 1, "effect (never played by the code)"),
        new Snd(41, 1, "effect (never played by the code)"),
        new Snd(42, 1, "looping music, soundPlayer.play(42) with setLoopCount(-1); loaded in enterMode(1)")
    );

    /**
     * The only optional argument is the output folder; with none given, the files land in the
     * current directory.
     */
    public static void main(String[] args) throws Exception {
        // The property is set before any AWT drawing, so the run needs no display even when the -D
        // flag is left out.
        System.setProperty("java.awt.headless", "true");
        File out = new File(args.length > 0 ? args[0] : ".");
        // The result is ignored: if the folder cannot be made, the first ImageIO.write fails
        // instead.
        out.mkdirs();
        for (Img im : IMAGES) {
            // For example, slot 9 gives img9.png.
            ImageIO.write(drawImg(im), "png", new File(out, "img" + im.slot + ".png"));
        }
        // keypad.png is not part of IMAGES, so it gets a fixed name.
        ImageIO.write(keypad(), "png", new File(out, "keypad.png"));

        // notes: {key, ticks} at 96 ticks per quarter note; key 0 = rest
        write(new File(out, "snd37.mid"), midi(new int[][]{{60,96},{64,96},{67,96},{72,288}}, 160, 90, 80)); // rising jingle
        // This mirrors snd37, keeping the same keys, tempo and lengths in reverse order.
        write(new File(out, "snd38.mid"), midi(new int[][]{{72,96},{67,96},{64,96},{60,288}}, 160, 90, 80)); // falling jingle
        // 48 ticks is an eighth note; it sounds for 42 ticks and leaves 6 of silence.
        write(new File(out, "snd39.mid"), midi(new int[][]{{84,48}}, 120, 100, 80));                        // short blip
        write(new File(out, "snd40.mid"), midi(new int[][]{{76,36},{88,36}}, 120, 100, 80));                // two-step blip
        write(new File(out, "snd41.mid"), midi(new int[][]{{48,96}}, 120, 100, 80));                        // low tone
        // The lengths sum to 6*96+192 = 768 ticks, which is two 4/4 bars of 384 ticks. At 120 bpm
        // that is 8 quarters, or 4 seconds per loop.
        write(new File(out, "snd42.mid"), midi(new int[][]{                                                  // 2 bars, looped
                {60,96},{64,96},{67,96},{64,96},{65,96},{69,96},{67,192}}, 120, 80, 80));

    }

    /**
     * Try-with-resources closes the stream even when the write throws.
     */
    static void write(File f, byte[] b) throws IOException {
        try (FileOutputStream o = new FileOutputStream(f)) { o.write(b); }
    }

    /**
     * With antialiasing off, shape and text edges are hard pixels, and only the set colours appear
     * in the output.
     */
    static Graphics2D crisp(BufferedImage b) {
        Graphics2D g = b.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        return g;
    }

    /**
     * A TYPE_INT_ARGB image starts fully transparent, so whatever a shape leaves unpainted stays
     * see-through.
     */
    static BufferedImage drawImg(Img im) {
        BufferedImage b = new BufferedImage(im.w, im.h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = crisp(b);
        // Color(int) ignores the top byte, so every painted pixel is opaque.
        Color c = new Color(im.rgb);
        g.setColor(c);
        int w = im.w, h = im.h;
        switch (im.shape) {
            case RECT -> g.fillRect(0, 0, w, h);
            // Four 2px strips are drawn and the corners are painted twice. For the 20x24 cursor,
            // this leaves a transparent 16x20 interior.
            case FRAME -> { g.fillRect(0, 0, w, 2); g.fillRect(0, h - 2, w, 2);
                            g.fillRect(0, 0, 2, h); g.fillRect(w - 2, 0, 2, h); }
            // The apex sits at the left middle and the base on the right edge; for 11x11 the
            // points are (11,0), (11,11) and (0,5).
            case TRI_L -> g.fillPolygon(new int[]{w, w, 0}, new int[]{0, h, h / 2}, 3);
            case TRI_R -> g.fillPolygon(new int[]{0, 0, w}, new int[]{0, h, h / 2}, 3);
            // The base runs along the top and the apex is at the bottom centre; for 9x7 the points
            // are (0,0), (9,0) and (4,7).
            case TRI_D -> g.fillPolygon(new int[]{0, w, w / 2}, new int[]{0, 0, h}, 3);
            case LABEL -> {
                g.fillRect(0, 0, w, h);
                g.setColor(Color.WHITE);
                g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 16));
                FontMetrics fm = g.getFontMetrics();
                // x centres the text width, and y places the baseline so the line box is centred
                // vertically. Text wider than w gets a negative x and is clipped on both sides.
                g.drawString(im.label, (w - fm.stringWidth(im.label)) / 2,
                        (h - fm.getHeight()) / 2 + fm.getAscent());
            }
        }
        // The Graphics2D is released before the image is handed back.
        g.dispose();
        return b;
    }

    // 240x192: rows 0-95 keys up, rows 96-191 the same keys pressed; 4 rows x 3 columns of 80x24.
    static BufferedImage keypad() {
        // Index k maps to column k%3 and row k/3, which gives the usual phone layout of four rows
        // of three.
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#"};
        // TYPE_INT_RGB has no alpha, and the loop paints every pixel of the 240x192 sheet.
        BufferedImage b = new BufferedImage(240, 192, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = crisp(b);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 14));
        FontMetrics fm = g.getFontMetrics();
        for (int half = 0; half < 2; half++) {
            for (int k = 0; k < 12; k++) {
                // For example, k=10 ("0") in the pressed half gives x=80 and y=96+3*24=168.
                int x = (k % 3) * 80, y = half * 96 + (k / 3) * 24;
                g.setColor(half == 0 ? new Color(0x303840) : new Color(0x7890A8));   // cell
                g.fillRect(x, y, 80, 24);
                g.setColor(half == 0 ? new Color(0x101418) : new Color(0xC8D8E8));   // border
                // drawRect covers width+1 pixels, so 79x23 keeps the border inside the 80x24 cell
                // and neighbouring cells never overlap.
                g.drawRect(x, y, 79, 23);
                g.setColor(half == 0 ? Color.WHITE : Color.BLACK);                   // label
                // Each label is centred in its cell the same way LABEL text is centred in drawImg.
                g.drawString(keys[k], x + (80 - fm.stringWidth(keys[k])) / 2,
                        y + (24 - fm.getHeight()) / 2 + fm.getAscent());
            }
        }
        g.dispose();
        return b;
    }

    // ---------------------------------------------------------------- MIDI (SMF format 0)
    // notes: {key, ticks}; 96 ticks per quarter; key 0 = rest. One track, channel 0.
    // Each note sounds for 7/8 of its length, so repeated keys are separated.
    static byte[] midi(int[][] notes, int bpm, int vel, int program) throws IOException {
        // The same division value goes into the header, so note lengths in ticks mean fractions of
        // a quarter note.
        final int ppq = 96;
        ByteArrayOutputStream t = new ByteArrayOutputStream();
        // This gives microseconds per quarter note: 120 bpm yields 500000 and 160 yields 375000.
        // The integer division truncates.
        int us = 60000000 / bpm;
        // The value is written as three big-endian bytes; 500000 = 0x07A120 becomes 07 A1 20.
        vlq(t, 0); t.write(new byte[]{(byte) 0xFF, 0x51, 3, (byte) (us >> 16), (byte) (us >> 8), (byte) us}); // tempo
        // All calls pass program 80, sent on channel 0 at delta 0 before any note.
        vlq(t, 0); t.write(new byte[]{(byte) 0xC0, (byte) program});                                       // program change
        // Ticks of silence not yet written, which the next event's delta absorbs.
        int pending = 0;                                           // delta carried to the next event
        for (int[] n : notes) {
            // A rest emits no event and only lengthens the delta before the next note-on.
            if (n[0] == 0) { pending += n[1]; continue; }
            // The sounding part is the length minus an eighth of it: 96 gives 84 on and 12 off,
            // and 36 gives 32 on and 4 off.
            int on = n[1] - n[1] / 8;
            vlq(t, pending); t.write(new byte[]{(byte) 0x90, (byte) n[0], (byte) vel});
            // The note-off uses velocity 0 at the end of the sounding part; the remaining gap is
            // carried to the next event.
            vlq(t, on);      t.write(new byte[]{(byte) 0x80, (byte) n[0], 0});
            pending = n[1] - on;
        }
        // The end-of-track delta keeps the last note's gap, so the track length covers the full
        // final note when it loops.
        vlq(t, pending); t.write(new byte[]{(byte) 0xFF, 0x2F, 0});    // end of track
        byte[] trk = t.toByteArray();
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        // The header chunk has length 6, format 0, one track, and a division of 96 ticks per
        // quarter.
        o.write("MThd".getBytes("US-ASCII")); be32(o, 6); be16(o, 0); be16(o, 1); be16(o, ppq);
        // The track chunk length is the byte count of the finished event list.
        o.write("MTrk".getBytes("US-ASCII")); be32(o, trk.length); o.write(trk);
        return o.toByteArray();
    }

    /**
     * This writes v as MIDI variable-length bytes, most significant 7-bit group first, with bit 7
     * set on every byte but the last. For 200 (0xC8), buf becomes 0x4881 and the output is 81 48.
     * buf holds at most four groups.
     */
    static void vlq(ByteArrayOutputStream o, int v) {
        int buf = v & 0x7F;
        while ((v >>= 7) > 0) { buf <<= 8; buf |= ((v & 0x7F) | 0x80); }
        while (true) { o.write(buf & 0xFF); if ((buf & 0x80) != 0) buf >>= 8; else break; }
    }

    /**
     * The value is written big-endian; write(int) keeps only the low 8 bits, so the top byte needs
     * no mask.
     */
    static void be32(ByteArrayOutputStream o, int v) { o.write(v >>> 24); o.write(v >>> 16 & 255); o.write(v >>> 8 & 255); o.write(v & 255); }
    /**
     * This writes the low 16 bits big-endian, high byte first.
     */
    static void be16(ByteArrayOutputStream o, int v) { o.write(v >>> 8 & 255); o.write(v & 255); }
}
