// Generator for the sprite / font data files read by LevelData and SpriteDecoder.
// Run (in this folder):  java -Djava.awt.headless=true MakeSprites.java   (writes dat0,1,3,4,61,62,63,64.bin here)
// Layouts are described in sprites.md. Only the JDK is used (AWT headless draws the glyphs and digits).
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.util.*;
import java.util.List;

public class MakeSprites {

    // ------------------------------------------------------------------ pixel grids
    /** A palette-index raster; 0 is always the transparent entry. */
    static final class Grid {
        /**
         * p is row-major: pixel (x, y) is p[y * w + x].
         */
        final int w, h; final int[] p;
        Grid(int w, int h) { this.w = w; this.h = h; p = new int[w * h]; }
        /**
         * Writes outside the grid are dropped, so shapes may overhang the edge and get clipped.
         */
        void set(int x, int y, int v) { if (x >= 0 && y >= 0 && x < w && y < h) p[y * w + x] = v; }
        Grid set2(int x, int y, int v) { set(x, y, v); return this; }
        /**
         * Reads outside the grid return 0, so pixels on the border count as next to empty space.
         */
        int get(int x, int y) { return (x >= 0 && y >= 0 && x < w && y < h) ? p[y * w + x] : 0; }
        Grid rect(int x, int y, int rw, int rh, int v) { for (int j = y; j < y + rh; j++) for (int i = x; i < x + rw; i++) set(i, j, v); return this; }
        /**
         * Fills pixels whose centre lies inside the ellipse inscribed in the ow x oh box; in
         * oval(0, 0, 7, 7) the corner centre lies at 0.857 of each radius, a sum of squares of
         * 1.47, so it stays empty.
         */
        Grid oval(int x, int y, int ow, int oh, int v) {
            double cx = x + ow / 2.0, cy = y + oh / 2.0, rx = ow / 2.0, ry = oh / 2.0;
            for (int j = y; j < y + oh; j++) for (int i = x; i < x + ow; i++) {
                double dx = (i + 0.5 - cx) / rx, dy = (j + 0.5 - cy) / ry;
                if (dx * dx + dy * dy <= 1.0) set(i, j, v);
            }
            return this;
        }
        Grid hline(int x, int y, int len, int v) { return rect(x, y, len, 1, v); }
        /** Transparent pixels 4-adjacent to a pixel other than 0 and edge become edge (1-pixel border). */
        Grid outline(int edge) {
            // Neighbours are read from p and edges written to q, so an edge set in this pass never
            // spreads: the border is exactly one pixel thick.
            int[] q = p.clone();
            for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) {
                if (p[y * w + x] != 0) continue;
                int[][] n = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
                // Pixels already equal to edge do not count as ink, so a second call adds nothing.
                for (int[] d : n) { int v = get(x + d[0], y + d[1]); if (v != 0 && v != edge) { q[y * w + x] = edge; break; } }
            }
            System.arraycopy(q, 0, p, 0, p.length);
            return this;
        }
        /** Same as outline but 8-adjacent (used for the font, reads better on any background). */
        Grid outline8(int edge) {
            // Diagonal neighbours count too, so the outer corners of strokes are also outlined.
            int[] q = p.clone();
            for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) {
                if (p[y * w + x] != 0) continue;
                outer:
                for (int dy = -1; dy <= 1; dy++) for (int dx = -1; dx <= 1; dx++) {
                    int v = get(x + dx, y + dy);
                    if (v != 0 && v != edge) { q[y * w + x] = edge; break outer; }
                }
            }
            System.arraycopy(q, 0, p, 0, p.length);
            return this;
        }
        /**
         * Recolours value from to to, from the given row (shadeBelow) or column (shadeRight) to
         * the far edge; other values are left alone.
         */
        Grid shadeBelow(int from, int to, int row) { for (int y = row; y < h; y++) for (int x = 0; x < w; x++) if (p[y * w + x] == from) p[y * w + x] = to; return this; }
        Grid shadeRight(int from, int to, int col) { for (int y = 0; y < h; y++) for (int x = col; x < w; x++) if (p[y * w + x] == from) p[y * w + x] = to; return this; }
    }

    // ------------------------------------------------------------------ SpriteDecoder file model
    static final class Part { int bits; Grid g; Part(int bits, Grid g) { this.bits = bits; this.g = g; } }
    /**
     * parts, dx and dy are parallel, one entry per variant; pals lists the palette ids a selection
     * may pick.
     */
    static final class Glyph { int[] parts; int[] dx; int[] dy; int[] pals; }

    /** Everything SpriteDecoder.load parses, plus the tile sizes that must match LevelData.tiles. */
    static final class Deco {
        final List<List<Integer>> slots = new ArrayList<>();     // "frames": glyph ids per value slot
        final List<Glyph> glyphs = new ArrayList<>();
        final List<Part> parts = new ArrayList<>();
        final List<int[]> palettes = new ArrayList<>();
        final List<List<int[]>> images = new ArrayList<>();      // entries {glyph, x, y}, first = on top
        final List<int[]> tileSize = new ArrayList<>();          // {w, h} per image (== LevelData tile)

        int palette(int... argb) { palettes.add(argb); return palettes.size() - 1; }
        int part(int bits, Grid g) { parts.add(new Part(bits, g)); return parts.size() - 1; }
        int slot() { slots.add(new ArrayList<>()); return slots.size() - 1; }
        /** A glyph whose variants are the given parts (all at dx=dy=0) and whose selections are the palettes. */
        int glyph(int slot, int[] partIds, int[] pals) {
            // dx and dy stay 0 here; build still checks every variant against each image that uses
            // the glyph.
            Glyph g = new Glyph(); g.parts = partIds; g.dx = new int[partIds.length]; g.dy = new int[partIds.length]; g.pals = pals;
            glyphs.add(g); int id = glyphs.size() - 1;
            // With slot -1 the glyph is made but no value slot lists it.
            if (slot >= 0) slots.get(slot).add(id);
            return id;
        }
        /**
         * This same {w, h} array is later added as it is to Level.tiles, so image i and LevelData
         * tile i must stay in step.
         */
        int image(int w, int h, List<int[]> entries) { images.add(entries); tileSize.add(new int[]{w, h}); return images.size() - 1; }

        byte[] build() throws IOException {
            // validate the ranges of every packed field
            if (slots.size() > 255 || palettes.size() > 255 || images.size() > 65535 || glyphs.size() > 4095) throw new IllegalStateException("count");
            for (int i = 0; i < images.size(); i++) {
                int[] ts = tileSize.get(i);
                // 127 is the limit of the 7-bit height field in the LevelData tile word; width
                // gets the same cap.
                if (ts[0] < 1 || ts[1] < 1 || ts[0] > 127 || ts[1] > 127) throw new IllegalStateException("tile size " + i);
                if (images.get(i).size() > 255) throw new IllegalStateException("entries " + i);
                for (int[] e : images.get(i)) {
                    Glyph g = glyphs.get(e[0]);
                    // x and y take 10 bits each in the entry word.
                    if (e[1] < 0 || e[2] < 0 || e[1] > 1023 || e[2] > 1023) throw new IllegalStateException("entry pos");
                    for (int k = 0; k < g.parts.length; k++) {   // every variant must stay inside the tile
                        Part p = parts.get(g.parts[k]);
                        // Any variant may be selected, so the largest one decides the fit; e.g. a
                        // glyph with 7-wide and 9-wide variants at x = 50 needs a tile at least 59
                        // wide.
                        if (e[1] + g.dx[k] + p.g.w > ts[0] || e[2] + g.dy[k] + p.g.h > ts[1])
                            throw new IllegalStateException("part " + g.parts[k] + " of glyph " + e[0] + " leaves image " + i);
                    }
                }
            }
            for (Glyph g : glyphs) {
                if (g.parts.length < 1 || g.parts.length > 255 || g.pals.length < 1 || g.pals.length > 255) throw new IllegalStateException("glyph");
                for (int k = 0; k < g.parts.length; k++) {
                    Part p = parts.get(g.parts[k]);
                    // Every pixel value of every variant must be below the length of every palette
                    // the glyph can select.
                    for (int pal : g.pals) for (int v : p.g.p) if (v >= palettes.get(pal).length) throw new IllegalStateException("palette index " + v + " >= " + palettes.get(pal).length);
                }
            }
            // The widest tile, written only as the stored width field.
            int maxW = 0; for (int[] ts : tileSize) maxW = Math.max(maxW, ts[0]);

            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(bo);
            o.write(new byte[6]);                 // bytes 0-5: not read
            o.writeByte(0);                       // byte 6: colour type 0 = 32-bit ARGB palette
            o.writeByte(0);                       // byte 7: no extra words
            o.writeByte(slots.size());            // frame (value slot) count
            o.writeShort(maxW);                   // "width": stored, not used for drawing
            o.writeShort(0);                      // two skipped bytes
            for (List<Integer> s : slots) { if (s.size() > 255) throw new IllegalStateException("slot"); o.writeByte(s.size()); }
            for (List<Integer> s : slots) for (int id : s) o.writeShort(id);
            o.writeShort(images.size());
            for (List<int[]> im : images) o.writeByte(im.size());
            // Entry word: glyph id in bits 20..31, x in bits 10..19, y in bits 0..9; e.g. glyph 3
            // at (25, 30) -> 0x0030641E.
            for (List<int[]> im : images) for (int[] e : im) o.writeInt((e[0] << 20) | (e[1] << 10) | e[2]);
            o.writeShort(glyphs.size());
            for (Glyph g : glyphs) o.writeByte(g.parts.length);
            // Variant word: part id from bit 14 up, dx in bits 7..13, dy in bits 0..6.
            for (Glyph g : glyphs) for (int k = 0; k < g.parts.length; k++) o.writeInt((g.parts[k] << 14) | (g.dx[k] << 7) | g.dy[k]);
            o.writeShort(glyphs.size());
            for (Glyph g : glyphs) o.writeByte(g.pals.length);
            for (Glyph g : glyphs) for (int pal : g.pals) o.writeByte(pal);
            o.writeByte(palettes.size());
            for (int[] pal : palettes) { if (pal.length > 255) throw new IllegalStateException("pal"); o.writeByte(pal.length); }
            for (int[] pal : palettes) for (int c : pal) o.writeInt(c);
            // bitstream: 8 unread bytes, an 8-byte header per part, then the packed pixel words
            o.write(new byte[8]);
            List<int[]> words = new ArrayList<>();
            // Offsets count from the start of the bitstream, whose 8 unread bytes come first:
            // header i starts at 8 + 8i. With 3 parts the data starts at 32, and part 0's offset
            // is 32 - 16 = 16.
            int dataStart = 8 + 8 * parts.size();
            int cursor = dataStart;
            for (int i = 0; i < parts.size(); i++) {
                Part p = parts.get(i);
                int[] w = pack(p);
                int tablePos = 8 + 8 * i;
                // Part header: bits per pixel minus 1 in bits 28..31 (so 1..16), width in bits
                // 14..27, height in bits 0..13.
                o.writeInt(((p.bits - 1) << 28) | (p.g.w << 14) | p.g.h);
                o.writeInt(cursor - (tablePos + 8));   // offset counted from the end of this word
                words.add(w);
                // Each part takes whole 32-bit words, so the next part's data starts 4 * words
                // later.
                cursor += 4 * w.length;
            }
            // Pixel words go out in part order, matching the offsets computed above.
            for (int[] w : words) for (int v : w) o.writeInt(v);
            o.flush();
            return bo.toByteArray();
        }

        static int[] pack(Part p) {
            // Pixels per word: 2 bits -> 16, 4 bits -> 8. A size that does not divide 32, such as
            // 3 bits -> 10, leaves the top bits of each word unused.
            int per = 32 / p.bits, n = p.g.w * p.g.h;
            if (n == 0) throw new IllegalStateException("empty part");
            // Rounded up: a 25x30 part at 4 bits has 750 pixels and needs 94 words.
            int[] w = new int[(n + per - 1) / per];
            for (int i = 0; i < n; i++) {
                int v = p.g.p[i];
                // Each value must fit in bits; a 4 in a 2-bit part throws.
                if (v >= (1 << p.bits)) throw new IllegalStateException("value too wide");
                w[i / per] |= v << ((i % per) * p.bits);   // pixels fill each word from the low bits
            }
            return w;
        }
    }

    // ------------------------------------------------------------------ LevelData file model
    static final class Level {
        final List<int[]> tiles = new ArrayList<>();       // {w, h}
        final List<List<int[]>> rows = new ArrayList<>();  // cells {tile, x, y, rot}
        final List<int[]> ranges = new ArrayList<>();      // {start, end}
        /**
         * Returns the row (frame) index; row() with no cells makes an empty frame.
         */
        int row(int[]... cells) { rows.add(new ArrayList<>(Arrays.asList(cells))); return rows.size() - 1; }

        static int cell(int tile, int x, int y, int rot) {
            // Tile takes 9 bits, |x| and |y| 9 bits each with a sign bit set for values >= 0, and
            // rot the low 3 bits. E.g. cell(1, -24, -64, 0) = 0x00830200.
            if (Math.abs(x) > 511 || Math.abs(y) > 511 || tile > 511) throw new IllegalStateException("cell");
            // rot must be 0..7 to stay within its 3 bits; only 0 and 6 are used here.
            return (tile << 23) | ((x >= 0 ? 1 : 0) << 22) | (Math.abs(x) << 13) | ((y >= 0 ? 1 : 0) << 12) | (Math.abs(y) << 3) | rot;
        }

        byte[] build() throws IOException {
            for (List<int[]> r : rows) for (int[] c : r) if (c[0] >= tiles.size()) throw new IllegalStateException("tile ref");
            // A range needs start <= end and an end no greater than the row count.
            for (int[] rg : ranges) if (rg[0] > rg[1] || rg[1] > rows.size()) throw new IllegalStateException("range");

            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(bo);
            o.write(new byte[7]);                          // 7 unread bytes
            o.writeShort(tiles.size());
            // Tile word: width from bit 7 up, height in the low 7 bits.
            for (int[] t : tiles) o.writeInt((t[0] << 7) | t[1]);   // srcX = srcY = 0 (no sheet image)
            o.writeShort(rows.size());
            for (List<int[]> r : rows) {
                if (r.size() > 255) throw new IllegalStateException("row");
                o.writeByte(r.size());
                for (int[] c : r) o.writeInt(cell(c[0], c[1], c[2], c[3]));
            }
            o.writeShort(ranges.size());
            // Range word: start in the high 16 bits, end in the low 16.
            for (int[] rg : ranges) o.writeInt((rg[0] << 16) | rg[1]);
            o.flush();
            return bo.toByteArray();
        }
    }

    static void write(String name, byte[] b) throws IOException {
        // Writes into OUT, which main must set first.
        try (FileOutputStream f = new FileOutputStream(new File(OUT, name))) { f.write(b); }
        System.out.println(name + ": " + b.length + " bytes");
    }

    static File OUT;

    static int argb(int rgb) { return 0xFF000000 | rgb; }
    static int clear(int rgb) { return rgb & 0x00FFFFFF; }       // alpha 0, colour kept (averageColor reads RGB)
    /**
     * Scales each channel by pct percent, rounding down; alpha is dropped. darker(0x2A5CB0, 70) =
     * 0x1D407B.
     */
    static int darker(int rgb, int pct) {
        int r = (rgb >> 16) & 255, g = (rgb >> 8) & 255, b = rgb & 255;
        return ((r * pct / 100) << 16) | ((g * pct / 100) << 8) | (b * pct / 100);
    }
    /** 4-entry palette: transparent, main, shade, outline. */
    static int[] pal4(int rgb) { return new int[]{clear(rgb), argb(rgb), argb(darker(rgb, 70)), argb(0x101010)}; }

    // ================================================================== text font (61/62)
    static void font(String decoName, String levelName) throws IOException {
        // Without DejaVu Sans the Font constructor yields another family, so the logical
        // sans-serif is used; glyph widths and the frame height then follow that font.
        Font f = new Font("DejaVu Sans", Font.BOLD, 11);
        if (!f.getFamily().startsWith("DejaVu")) f = new Font(Font.SANS_SERIF, Font.BOLD, 11);
        int canvasW = 32, canvasH = 24, base = 16;
        // frame code -> character drawn (null = empty row)
        Character[] chars = new Character[256];
        // Printable ASCII; 0..31 and 127 stay null and get empty rows.
        for (int c = 32; c < 127; c++) chars[c] = (char) c;
        String cp1252 = "\u20AC\u0081\u201A\u0192\u201E\u2026\u2020\u2021\u02C6\u2030\u0160\u2039\u0152\u008D\u017D\u008F"
                      + "\u0090\u2018\u2019\u201C\u201D\u2022\u2013\u2014\u02DC\u2122\u0161\u203A\u0153\u009D\u017E\u0178";
        // Codes 128..159 take a listed character only when it is at or above U+00A0 or equals
        // U+0192; the rest stay null and get empty rows.
        for (int c = 128; c < 160; c++) { char ch = cp1252.charAt(c - 128); if (ch >= 0xA0 || ch == 0x0192) chars[c] = ch; }
        // 160..255 map to the same Unicode code points.
        for (int c = 160; c < 256; c++) chars[c] = (char) c;
        // Caps-only font: the code folds a-z to A-Z before drawing; accented lower case is drawn as upper case.
        Character[] drawn = new Character[256];
        for (int c = 0; c < 256; c++) {
            if (chars[c] == null) continue;
            char ch = chars[c];
            char up = Character.toUpperCase(ch);
            // U+00B5, U+00DF and U+0131 are drawn as themselves; every other letter is drawn in
            // upper case, e.g. code 97 'a' as 'A', so codes 65 and 97 share one tile.
            if (ch == '\u00B5' || ch == '\u00DF' || ch == '\u0131' || up == ch) drawn[c] = ch; else drawn[c] = up;
        }
        // render every distinct character once
        Map<Character, boolean[]> ink = new LinkedHashMap<>();
        // top and bottom span the ink of all characters together, so every frame shares one height
        // and one baseline.
        int top = canvasH, bottom = -1;
        BufferedImage img = new BufferedImage(canvasW, canvasH, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setFont(f);
        for (int c = 0; c < 256; c++) {
            if (drawn[c] == null || ink.containsKey(drawn[c])) continue;
            // White on black: a pixel whose blue channel is above 127 counts as ink; with
            // antialiasing off, pixels are only black or white.
            g.setColor(Color.BLACK); g.fillRect(0, 0, canvasW, canvasH);
            g.setColor(Color.WHITE); g.drawString(String.valueOf(drawn[c]), 4, base);
            boolean[] m = new boolean[canvasW * canvasH];
            for (int y = 0; y < canvasH; y++) for (int x = 0; x < canvasW; x++)
                if ((img.getRGB(x, y) & 0xFF) > 127) { m[y * canvasW + x] = true; top = Math.min(top, y); bottom = Math.max(bottom, y); }
            ink.put(drawn[c], m);
        }
        g.dispose();
        // Vertical window: from the highest accent to the lowest descender, plus a 1-pixel outline each side.
        int y0 = top - 1, H = bottom - top + 3;
        System.out.println("font " + f.getFontName() + " ink rows " + top + ".." + bottom + " (baseline " + base + "), frame height " + H);

        Deco d = new Deco();
        Level lv = new Level();
        int slot = d.slot();
        int pal = d.palette(0x00000000, 0xFFFFFFFF, 0xFF000000);   // 0 transparent, 1 white, 2 black outline
        Map<Character, Integer> tileOf = new HashMap<>();
        int spaceW = 5;
        for (int c = 0; c < 256; c++) {
            if (drawn[c] == null) continue;
            char ch = drawn[c];
            if (tileOf.containsKey(ch)) continue;
            boolean[] m = ink.get(ch);
            int minX = canvasW, maxX = -1;
            for (int y = 0; y < canvasH; y++) for (int x = 0; x < canvasW; x++) if (m[y * canvasW + x]) { minX = Math.min(minX, x); maxX = Math.max(maxX, x); }
            int tile;
            if (maxX < 0) {                          // blank (space, no-break space): width only
                // A blank character still gets a 5-wide tile, but with no entries and no glyph.
                tile = d.image(spaceW, H, new ArrayList<>());
            } else {
                int inkW = maxX - minX + 1;
                int w = inkW + 3;                    // outline, ink, outline, one free column (advance = w - 1)
                // E.g. 6 ink columns give a 9-wide tile: column 0 outline, 1..6 ink, 7 outline, 8
                // clear.
                Grid gr = new Grid(w, H);
                for (int y = 0; y < H; y++) for (int x = 0; x < inkW; x++) {
                    int sy = y0 + y, sx = minX + x;
                    // y0 is -1 when ink reaches row 0; rows outside the canvas stay empty.
                    if (sy >= 0 && sy < canvasH && m[sy * canvasW + sx]) gr.set(x + 1, y, 1);
                }
                gr.outline8(2);
                for (int y = 0; y < H; y++) gr.set(w - 1, y, 0);  // keep the spacing column clear
                // Two bits hold values 0..2, the three entries of pal.
                int part = d.part(2, gr);
                int glyph = d.glyph(slot, new int[]{part}, new int[]{pal});
                List<int[]> e = new ArrayList<>(); e.add(new int[]{glyph, 0, 0});
                tile = d.image(w, H, e);
            }
            // Each tile is added right after its image, so tile index equals image index.
            lv.tiles.add(d.tileSize.get(tile));
            tileOf.put(ch, tile);
        }
        // rows: one per character code 0..255 (frame index = code)
        for (int c = 0; c < 256; c++) {
            Character ch = drawn[c];
            if (c == 223) ch = drawn[225];           // drawString draws 223 with frame 225; textWidth measures 223
            if (ch == null) lv.row(); else lv.row(new int[]{tileOf.get(ch), 0, 0, 0});
        }
        // split glyph ids over several value slots if one would exceed 255 (reader uses one byte per count)
        List<Integer> ids = d.slots.get(0);
        // Only the ids after the first 255 move to a new slot; build rejects any slot still above
        // 255.
        if (ids.size() > 255) {
            List<Integer> rest = new ArrayList<>(ids.subList(255, ids.size()));
            ids.subList(255, ids.size()).clear();
            d.slots.add(rest);
        }
        write(decoName, d.build());
        write(levelName, lv.build());
        int sTile = tileOf.get('S');
        System.out.println("  'S' frame: " + lv.tiles.get(sTile)[0] + "x" + lv.tiles.get(sTile)[1] + ", tiles " + lv.tiles.size() + ", glyphs " + d.glyphs.size());
    }

    // ================================================================== controls picture (63/64)
    static void controls(String decoName, String levelName) throws IOException {
        // Keypad 3x4; frame 0 = control mode 0, frame 1 = control mode 1 (optionValue = GameLoader.mode).
        // Key bits from GameLoader.setMode / GameCanvas.keyBit:
        //   mode 0: up 2, down 8, left 4, right 6, action (maskA) 5, second (maskB) 1
        //   mode 1: up 1+2, down 7+8, left 4, right 5, action 6, second 9
        String[] labels = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#"};
        int[][] roles = {
            //1 2 3 4 5 6 7 8 9 * 0 #     0 plain, 1 direction, 2 action, 3 second
            {3, 1, 0, 1, 2, 1, 0, 1, 0, 0, 0, 0},
            {1, 1, 0, 1, 1, 2, 1, 1, 3, 0, 0, 0}};
        int kw = 28, kh = 18, gap = 4, pad = 6;
        // For these sizes: 6 + 3*28 + 2*4 + 6 = 104 wide and 6 + 4*18 + 3*4 + 6 = 96 high; both
        // must stay at or below 127.
        int W = pad * 2 + 3 * kw + 2 * gap, H = pad * 2 + 4 * kh + 3 * gap;
        // palette: 0 clear, 1 panel, 2 panel edge, 3 key plain, 4 key edge, 5 dir, 6 action, 7 second, 8 label dark, 9 label light
        Deco d = new Deco();
        Level lv = new Level();
        int slot = d.slot();
        int pal = d.palette(0x00000000, argb(0x303848), argb(0xC8C8D0), argb(0xB0B0B8), argb(0x202020),
                argb(0x3070E0), argb(0xE03030), argb(0x30B040), argb(0x101010), argb(0xFFFFFF));
        Font f = new Font("DejaVu Sans", Font.BOLD, 11);
        for (int mode = 0; mode < 2; mode++) {
            Grid gr = new Grid(W, H);
            // The whole panel in colour 2, then a fill inset by one pixel in colour 1, leaving a
            // 1-pixel edge.
            gr.rect(0, 0, W, H, 2).rect(1, 1, W - 2, H - 2, 1);
            for (int k = 0; k < 12; k++) {
                // Keys are one key plus gap apart: '5' (k = 4) starts at (38, 28).
                int x = pad + (k % 3) * (kw + gap), y = pad + (k / 3) * (kh + gap);
                int role = roles[mode][k];
                // Role to palette index: 0 -> 3, 1 -> 5, 2 -> 6, 3 -> 7.
                int face = role == 0 ? 3 : role == 1 ? 5 : role == 2 ? 6 : 7;
                gr.rect(x, y, kw, kh, 4).rect(x + 1, y + 1, kw - 2, kh - 2, face);
                // digit
                BufferedImage im = new BufferedImage(kw, kh, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = im.createGraphics();
                g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
                g.setFont(f); g.setColor(Color.WHITE);
                FontMetrics fm = g.getFontMetrics();
                // Baseline 5 pixels above the key bottom; text antialiasing is off, so the
                // threshold below gives hard digit pixels.
                g.drawString(labels[k], (kw - fm.stringWidth(labels[k])) / 2, kh - 5);
                g.dispose();
                for (int yy = 0; yy < kh; yy++) for (int xx = 0; xx < kw; xx++)
                    if ((im.getRGB(xx, yy) & 0xFF) > 127) gr.set(x + xx, y + yy, role == 0 ? 8 : 9);
            }
            // Palette indices reach 9, so this part needs 4 bits per pixel.
            int part = d.part(4, gr);
            int glyph = d.glyph(slot, new int[]{part}, new int[]{pal});
            List<int[]> e = new ArrayList<>(); e.add(new int[]{glyph, 0, 0});
            int tile = d.image(W, H, e);
            // Tile and image are added in the same order; row index is the control mode the
            // picture shows.
            lv.tiles.add(new int[]{W, H});
            lv.row(new int[]{tile, 0, 0, 0});
        }
        write(decoName, d.build());
        write(levelName, lv.build());
    }

    // ================================================================== arena scene (3/4)
    static void scene(String decoName, String levelName) throws IOException {
        Deco d = new Deco();
        Level lv = new Level();
        // value slots, as buildArenaFrameValues fills them (values[0] part 0..7, [1] pal 0..1, [3] pal 0..2,
        // [4] pal 0..1, [6] pal 0..1; 2 and 5 stay 0)
        int sBack = d.slot(), sFloor = d.slot(), sPost = d.slot(), sCrowd = d.slot(), sRope = d.slot(), sFlash = d.slot(), sBanner = d.slot();

        // slot 0: backdrop block 25x30, 8 pattern/colour variants, one 16-colour palette
        int[] backCols = {0x1A2A50, 0x2A3C70, 0x3A1A40, 0x5A2A60, 0x0E3A30, 0x1E5A48, 0x402810, 0x6A4420,
                          0x202020, 0x404048, 0x501010, 0x802020, 0x102040, 0x204080, 0x303010, 0x606020};
        int[] backPalArr = new int[16];                    // all opaque: the back wall has no holes
        for (int i = 0; i < 16; i++) backPalArr[i] = argb(backCols[i]);
        int backPal = d.palette(backPalArr);
        int[] backParts = new int[8];
        for (int v = 0; v < 8; v++) {
            Grid gr = new Grid(25, 30);
            // Variant v uses colours 2v and 2v+1 of the shared palette; the pattern repeats every
            // 4 variants, so 0 and 4 differ only in colour.
            int a = 2 * v, b = 2 * v + 1;
            gr.rect(0, 0, 25, 30, a);
            switch (v % 4) {
                case 0: for (int y = 0; y < 30; y += 6) gr.rect(0, y, 25, 2, b); break;           // stripes
                case 1: gr.rect(0, 0, 12, 15, b).rect(12, 15, 13, 15, b); break;                   // checks
                case 2: for (int x = 0; x < 25; x += 5) gr.rect(x, 0, 2, 30, b); break;            // pillars
                default: gr.oval(4, 6, 17, 17, b); break;                                          // lamps
            }
            // Sixteen colours need 4 bits.
            backParts[v] = d.part(4, gr);
        }
        int gBack = d.glyph(sBack, backParts, new int[]{backPal});

        // slot 1: floor block 40x24, 2 palettes
        Grid fl = new Grid(40, 24); fl.rect(0, 0, 40, 24, 1).rect(0, 0, 40, 1, 2).rect(0, 0, 1, 24, 2);
        // The top row and left column in shade (2) draw a seam where blocks meet; the whole block
        // is opaque.
        int pFloor = d.part(2, fl);
        int gFloor = d.glyph(sFloor, new int[]{pFloor}, new int[]{d.palette(pal4(0x2A5CB0)), d.palette(pal4(0xB03A2A))});

        // slot 2: post 6x50, 1 palette
        Grid po = new Grid(6, 50); po.rect(1, 0, 4, 50, 1).rect(3, 0, 2, 50, 2).rect(0, 0, 6, 6, 3).rect(1, 1, 4, 4, 1);
        int gPost = d.glyph(sPost, new int[]{d.part(2, po)}, new int[]{d.palette(pal4(0xC0C0C8))});

        // slot 3: crowd block 20x25, 3 palettes
        Grid cr = new Grid(20, 25); cr.rect(0, 0, 20, 25, 2);
        // Heads in rows at y 2, 10 and 18; the middle row shifts 5 pixels right, and ovals past x
        // 19 are clipped.
        for (int y = 2; y < 25; y += 8) for (int x = (y / 8 % 2) * 5 + 1; x < 20; x += 10) cr.oval(x, y, 6, 6, 1);
        int gCrowd = d.glyph(sCrowd, new int[]{d.part(2, cr)},
                new int[]{d.palette(pal4(0x8A7A60)), d.palette(pal4(0x607090)), d.palette(pal4(0x806080))});

        // slot 4: rope 94x2, 2 palettes
        Grid ro = new Grid(94, 2); ro.rect(0, 0, 94, 1, 1).rect(0, 1, 94, 1, 2);
        int gRope = d.glyph(sRope, new int[]{d.part(2, ro)}, new int[]{d.palette(pal4(0xE02020)), d.palette(pal4(0xF0F0F0))});

        // slot 5: camera flashes 9x9 and 5x5, 1 palette
        int flashPal = d.palette(0x00FFFFFF, argb(0xFFFFFF), argb(0xFFF080), 0x80FFFFFF);
        Grid f1 = new Grid(9, 9); f1.rect(4, 0, 1, 9, 2).rect(0, 4, 9, 1, 2).oval(2, 2, 5, 5, 3).rect(3, 3, 3, 3, 1);
        Grid f2 = new Grid(5, 5); f2.rect(2, 0, 1, 5, 3).rect(0, 2, 5, 1, 3).set(2, 2, 1);
        int gFlash1 = d.glyph(sFlash, new int[]{d.part(2, f1)}, new int[]{flashPal});
        int gFlash2 = d.glyph(sFlash, new int[]{d.part(2, f2)}, new int[]{flashPal});

        // slot 6: banner 80x14, 2 palettes
        Grid ba = new Grid(80, 14); ba.rect(0, 0, 80, 14, 3).rect(1, 1, 78, 12, 1);
        for (int x = 6; x < 74; x += 12) ba.rect(x, 4, 8, 6, 2);
        int gBanner = d.glyph(sBanner, new int[]{d.part(2, ba)}, new int[]{d.palette(pal4(0xE0C040)), d.palette(pal4(0x40C0E0))});

        // images (tiles)
        List<int[]> e;
        // 4 x 4 backdrop blocks of 25x30 fill the 100x120 tile exactly.
        e = new ArrayList<>(); for (int y = 0; y < 4; y++) for (int x = 0; x < 4; x++) e.add(new int[]{gBack, x * 25, y * 30});
        int tBack = d.image(100, 120, e);
        e = new ArrayList<>(); for (int y = 0; y < 2; y++) for (int x = 0; x < 5; x++) e.add(new int[]{gCrowd, x * 20, y * 25});
        int tCrowd = d.image(100, 50, e);
        e = new ArrayList<>(); e.add(new int[]{gBanner, 0, 0});
        int tBanner = d.image(80, 14, e);
        e = new ArrayList<>(); for (int y = 0; y < 4; y++) for (int x = 0; x < 3; x++) e.add(new int[]{gFloor, x * 40, y * 24});
        int tFloor = d.image(120, 96, e);
        e = new ArrayList<>(); e.add(new int[]{gPost, 0, 0});
        int tPost = d.image(6, 50, e);
        // Three ropes 10 pixels apart; the last ends on row 21 of the 22-high tile.
        e = new ArrayList<>(); for (int y = 0; y < 3; y++) e.add(new int[]{gRope, 0, y * 10});
        int tRope = d.image(94, 22, e);
        e = new ArrayList<>(); e.add(new int[]{gFlash1, 0, 0});
        int tFlash1 = d.image(9, 9, e);
        e = new ArrayList<>(); e.add(new int[]{gFlash2, 0, 0});
        int tFlash2 = d.image(5, 5, e);
        // Tiles are copied after all images exist, so tile i is image i.
        for (int[] ts : d.tileSize) lv.tiles.add(ts);

        // rows (frames) relative to the scene origin (projectX(0,0,0), projectY(0,0)) = centre of the floor
        lv.row(new int[]{tPost, -172, -10, 0});                                                      // 0 front-left post
        lv.row(new int[]{tRope, -141, -70, 0}, new int[]{tRope, -47, -70, 0}, new int[]{tRope, 47, -70, 0}); // 1 back ropes
        lv.row(new int[]{tPost, 166, -10, 0});                                                       // 2 front-right post
        lv.row(new int[]{tPost, -144, -74, 0});                                                      // 3 back-left post
        lv.row(new int[]{tPost, 138, -74, 0});                                                       // 4 back-right post
        int[][] floor = new int[8][];                                                                // 5 floor, 480x192 from y -36
        // Cells 0..3 form the top row and 4..7 the bottom; x from -240 to 120, y -36 and 60.
        for (int i = 0; i < 8; i++) floor[i] = new int[]{tFloor, -240 + 120 * (i % 4), -36 + 96 * (i / 4), 0};
        lv.row(floor);
        // Six banners 85 pixels apart, x from -100 to 325.
        int[][] banners = new int[6][]; for (int i = 0; i < 6; i++) banners[i] = new int[]{tBanner, -100 + 85 * i, -52, 0};
        lv.row(banners);                                                                             // 6 banners (drawn at x >> 2)
        lv.row(new int[]{tCrowd, -200, -100, 0}, new int[]{tCrowd, -100, -100, 0}, new int[]{tCrowd, 0, -100, 0}, new int[]{tCrowd, 100, -100, 0}); // 7 crowd
        lv.row(new int[]{tBack, -200, -220, 0}, new int[]{tBack, -100, -220, 0}, new int[]{tBack, 0, -220, 0}, new int[]{tBack, 100, -220, 0}); // 8 back wall
        lv.row(new int[]{tFlash1, -4, -4, 0});                                                       // 9 flash, life 2
        lv.row(new int[]{tFlash2, -2, -2, 0});                                                       // 10 flash, life 1
        // Ranges 0..8 each start and end on the same row.
        for (int r = 0; r < 9; r++) lv.ranges.add(new int[]{r, r});
        lv.ranges.add(new int[]{9, 10});                                                             // range 9: two frames
        write(decoName, d.build());
        write(levelName, lv.build());
    }

    // ================================================================== fighters (0/1)
    static final int TW = 60, TH = 64, CX = 24;   // tile size; body centre column; feet on the last row

    static void fighter(String decoName, String levelName) throws IOException {
        Deco d = new Deco();
        Level lv = new Level();
        for (int i = 0; i < 10; i++) d.slot();     // value slots 0..9 = the ten shorts of readLooks / savedSelections

        // palettes
        int[] skin = {0xF0C8A0, 0xD8A070, 0xA86A40, 0x6A4028};
        int[] hair = {0x201810, 0x704020, 0xE0C060, 0xC03020};
        int[] four = {0xD02020, 0x2050D0, 0x20A040, 0xE0E0E0};
        int[] sixteen = {0xD02020, 0x2050D0, 0x20A040, 0xE0E0E0, 0x202020, 0xE0C020, 0xE07020, 0x8030C0,
                         0x20C0C0, 0xE060A0, 0x806040, 0x808080, 0x60E060, 0x6080FF, 0xFF8080, 0x004040};
        int[] skinP = new int[4], hairP = new int[4], shirtP = new int[4], gloveP = new int[4], bootP = new int[4];
        // Palette ids follow creation order; selection i of a glyph picks the i-th id in the array
        // it was given.
        for (int i = 0; i < 4; i++) { skinP[i] = d.palette(pal4(skin[i])); hairP[i] = d.palette(pal4(hair[i])); }
        for (int i = 0; i < 4; i++) shirtP[i] = d.palette(pal4(four[i]));
        // Gloves take the shirt colours shifted by one: selection 0 gives a red shirt with blue
        // gloves.
        for (int i = 0; i < 4; i++) gloveP[i] = d.palette(pal4(four[(i + 1) % 4]));
        for (int i = 0; i < 4; i++) bootP[i] = d.palette(pal4(new int[]{0x202020, 0xE0E0E0, 0x804020, 0x2050D0}[i]));
        int[] emblemP = new int[16], shortsP = new int[16];
        for (int i = 0; i < 16; i++) emblemP[i] = d.palette(pal4(sixteen[i]));
        // Shorts likewise take the emblem colour one step on, so the two never match for the same
        // selection.
        for (int i = 0; i < 16; i++) shortsP[i] = d.palette(pal4(sixteen[(i + 1) % 16]));
        int[] eyeP = {d.palette(clear(0x101010), argb(0x101010), argb(0xFFFFFF), argb(0x101010)),
                      d.palette(clear(0x2040C0), argb(0x2040C0), argb(0xFFFFFF), argb(0x101010))};
        int markP = d.palette(clear(0x202020), argb(0x202020), argb(0xE0E0E0), argb(0x101010));
        int beltP = d.palette(pal4(0xE0B020));

        // ---- parts
        // skin (slot 2: 1 variant, 4 palettes)
        int pHead = d.part(2, new Grid(12, 13).oval(1, 1, 10, 11, 1).shadeRight(1, 2, 8).outline(3));
        int pTorso = d.part(2, new Grid(16, 21).rect(1, 1, 14, 19, 1).shadeRight(1, 2, 12).outline(3));
        int pArmV = d.part(2, new Grid(5, 17).rect(1, 1, 3, 15, 1).outline(3));
        int pArmH = d.part(2, new Grid(17, 5).rect(1, 1, 15, 3, 1).outline(3));
        int pLegV = d.part(2, new Grid(7, 20).rect(1, 0, 5, 19, 1).shadeRight(1, 2, 5).outline(3));
        int pLegS = d.part(2, new Grid(7, 11).rect(1, 0, 5, 10, 1).shadeRight(1, 2, 5).outline(3));
        int pLegH = d.part(2, new Grid(20, 7).rect(0, 1, 19, 5, 1).shadeBelow(1, 2, 5).outline(3));
        // hair (slot 1: 8 variants, 4 palettes), 14x8 over the head top
        int[] pHair = new int[8];
        for (int v = 0; v < 8; v++) {
            Grid gr = new Grid(14, 8);
            switch (v) {
                case 0: gr.oval(1, 1, 12, 10, 1).rect(0, 5, 14, 3, 0); break;        // short
                case 1: gr.rect(2, 1, 10, 4, 1); break;                              // flat top
                case 2: gr.rect(5, 0, 4, 6, 1); break;                               // mohawk
                case 3: gr.oval(1, 1, 12, 10, 1).rect(0, 5, 9, 3, 0).rect(1, 4, 3, 4, 1); break; // long at the back
                case 4: for (int i = 0; i < 4; i++) gr.rect(1 + 3 * i, 1 + (i % 2), 2, 4, 1); break; // spikes
                // An empty grid is still packed, so bald is a full 14x8 part of zeros.
                case 5: break;                                                       // bald (nothing drawn)
                case 6: gr.oval(1, 2, 12, 8, 1).rect(0, 6, 14, 2, 0).oval(0, 0, 5, 5, 1); break; // bun
                default: gr.oval(1, 1, 12, 10, 1).rect(0, 5, 14, 3, 0).rect(8, 1, 1, 4, 2); break; // parted
            }
            pHair[v] = d.part(2, gr.outline(3));
        }
        // eyes (slot 3: 4 variants, 2 palettes), 8x3
        int[] pEyes = new int[4];
        pEyes[0] = d.part(2, new Grid(8, 3).set2(4, 1, 1).set2(7, 1, 1));
        pEyes[1] = d.part(2, new Grid(8, 3).rect(3, 1, 2, 1, 1).rect(6, 1, 2, 1, 1));
        pEyes[2] = d.part(2, new Grid(8, 3).rect(3, 0, 2, 2, 2).set2(4, 1, 1).rect(6, 0, 2, 2, 2).set2(7, 1, 1));
        pEyes[3] = d.part(2, new Grid(8, 3).rect(2, 0, 6, 2, 1).rect(2, 0, 6, 1, 3));   // shades
        // face marks (slot 0: 8 variants, 1 palette), 10x4
        int[] pMark = new int[8];
        for (int v = 0; v < 8; v++) {
            Grid gr = new Grid(10, 4);
            switch (v) {
                case 0: break;
                case 1: gr.rect(4, 0, 5, 1, 1); break;                          // moustache
                case 2: gr.rect(2, 1, 8, 3, 1); break;                          // beard
                case 3: gr.rect(6, 0, 3, 1, 2); break;                          // white moustache
                case 4: gr.rect(5, 2, 4, 1, 1).rect(8, 0, 1, 3, 1); break;      // goatee
                case 5: gr.rect(1, 0, 1, 3, 1).rect(3, 0, 1, 3, 1); break;      // war paint
                case 6: gr.rect(7, 1, 2, 2, 2); break;                          // white dot
                default: gr.rect(0, 0, 10, 1, 2); break;                        // scar
            }
            // No outline: face marks use only values 1 and 2 of markP.
            pMark[v] = d.part(2, gr);
        }
        // shirt (slot 4: 4 variants, 4 palettes), 18x14 over the torso
        int[] pShirt = new int[4];
        for (int v = 0; v < 4; v++) {
            Grid gr = new Grid(18, 14);
            if (v == 1) gr.rect(1, 3, 16, 10, 1).rect(5, 0, 2, 3, 1).rect(11, 0, 2, 3, 1);                  // tank top
            if (v == 2) gr.rect(0, 0, 18, 13, 1);                                                            // tee
            if (v == 3) { gr.rect(0, 0, 18, 13, 1); for (int y = 1; y < 13; y += 3) gr.rect(0, y, 18, 1, 2); } // stripes
            // Variant 0 stays empty: no shirt.
            if (v != 0) gr.shadeRight(1, 2, 14).outline(3);
            pShirt[v] = d.part(2, gr);
        }
        // emblem (slot 5: 2 variants, 16 palettes), 6x6
        int pEmb0 = d.part(2, new Grid(6, 6).oval(0, 0, 6, 6, 1).set2(2, 2, 2).set2(3, 3, 2));
        Grid dia = new Grid(6, 6); for (int y = 0; y < 6; y++) for (int x = 0; x < 6; x++) if (Math.abs(x - 2.5) + Math.abs(y - 2.5) <= 3) dia.set(x, y, 1);
        int pEmb1 = d.part(2, dia);
        // belt (slot 7: 2 variants, 1 palette), 18x3
        int pBelt0 = d.part(2, new Grid(18, 3));
        int pBelt1 = d.part(2, new Grid(18, 3).rect(0, 0, 18, 3, 1).rect(7, 0, 4, 3, 2).rect(0, 2, 18, 1, 3));
        // shorts (slot 6: 4 variants, 16 palettes), 18x12 from the waist
        int[] pShorts = new int[4];
        for (int v = 0; v < 4; v++) {
            Grid gr = new Grid(18, 12);
            if (v == 0) gr.rect(1, 0, 16, 6, 1);                                              // trunks
            if (v == 1) gr.rect(1, 0, 16, 5, 1).rect(1, 5, 7, 5, 1).rect(10, 5, 7, 5, 1);     // shorts
            if (v == 2) gr.rect(1, 0, 16, 5, 1).rect(1, 5, 7, 6, 1).rect(10, 5, 7, 6, 1);     // long shorts
            if (v == 3) gr.rect(1, 0, 16, 5, 1).rect(1, 5, 7, 5, 1).rect(10, 5, 7, 5, 1).rect(1, 0, 2, 10, 2).rect(15, 0, 2, 10, 2); // side stripes
            gr.outline(3);
            pShorts[v] = d.part(2, gr);
        }
        // gloves (slot 8: 8 variants, 4 palettes), 7x7
        int[] pGlove = new int[8];
        for (int v = 0; v < 8; v++) {
            Grid gr = new Grid(7, 7);
            switch (v) {
                case 0: gr.rect(2, 2, 3, 3, 1); break;                     // wrap
                case 1: gr.oval(0, 0, 7, 7, 1); break;                     // round glove
                case 2: gr.rect(1, 1, 5, 5, 1); break;                     // square glove
                case 3: gr.oval(0, 0, 7, 7, 1).rect(0, 5, 7, 2, 2); break; // cuffed
                case 4: gr.rect(1, 0, 5, 7, 1); break;                     // long
                case 5: gr.oval(1, 1, 5, 5, 1).set(3, 3, 2); break;        // small
                case 6: gr.rect(0, 1, 7, 5, 1).rect(0, 3, 7, 1, 2); break; // banded
                default: gr.oval(0, 0, 7, 7, 2).oval(2, 2, 3, 3, 1); break;
            }
            pGlove[v] = d.part(2, gr.outline(3));
        }
        // boots (slot 9: 8 variants, 4 palettes): standing 9x6 and kicking 6x9 versions
        int[] pBoot = new int[8], pBootK = new int[8];
        for (int v = 0; v < 8; v++) {
            Grid gr = new Grid(9, 6);
            // top 0..3 sets the shaft height; v >= 4 repeats the same shapes with a sole stripe.
            int top = v % 4;                          // boot height
            gr.rect(1, top, 6, 5 - top, 1).rect(1, 3, 8, 2, 1);
            if (v >= 4) gr.rect(1, 4, 8, 1, 2);       // sole stripe
            gr.outline(3);
            pBoot[v] = d.part(2, gr);
            Grid k = new Grid(6, 9);                  // rotated: toe up
            // Pixel (x, y) of the 9x6 boot goes to (5 - y, 8 - x), turning it on its side with the
            // toe at the top: toe pixel (8, 3) lands at (2, 0).
            for (int y = 0; y < 6; y++) for (int x = 0; x < 9; x++) k.set(5 - y, 8 - x, gr.get(x, y));
            pBootK[v] = d.part(2, k);
        }

        // ---- glyphs: one per body-part shape, in the value slot that selects its variant/palette
        int gHead = d.glyph(2, new int[]{pHead}, skinP);
        int gTorso = d.glyph(2, new int[]{pTorso}, skinP);
        int gArmV = d.glyph(2, new int[]{pArmV}, skinP);
        int gArmH = d.glyph(2, new int[]{pArmH}, skinP);
        int gLegV = d.glyph(2, new int[]{pLegV}, skinP);
        int gLegS = d.glyph(2, new int[]{pLegS}, skinP);
        int gLegH = d.glyph(2, new int[]{pLegH}, skinP);
        int gHair = d.glyph(1, pHair, hairP);
        int gEyes = d.glyph(3, pEyes, eyeP);
        int gMark = d.glyph(0, pMark, new int[]{markP});
        int gShirt = d.glyph(4, pShirt, shirtP);
        int gEmb = d.glyph(5, new int[]{pEmb0, pEmb1}, emblemP);
        int gBelt = d.glyph(7, new int[]{pBelt0, pBelt1}, new int[]{beltP});
        int gShorts = d.glyph(6, pShorts, shortsP);
        int gGlove = d.glyph(8, pGlove, gloveP);
        // Standing and kicking boots share slot 9 and bootP, so both follow the same selection.
        int gBoot = d.glyph(9, pBoot, bootP);
        int gBootK = d.glyph(9, pBootK, bootP);
        // The editor (getPartLength / getIndexLength) reads the FIRST glyph of each slot; the code
        // above puts head first in slot 2, boots (standing) first in slot 9: counts are per slot anyway.

        // ---- poses (images). Each builder lists entries bottom-to-top; the file wants top first.
        class Pose {
            final List<int[]> l = new ArrayList<>();
            Pose add(int g, int x, int y) { l.add(new int[]{g, x, y}); return this; }
            /**
             * Entries are added back to front, and the file lists the top entry first, so the list
             * is reversed.
             */
            List<int[]> top() { List<int[]> r = new ArrayList<>(l); Collections.reverse(r); return r; }
        }
        // standing body at vertical offset dy (positive = lower); legs drawn separately
        java.util.function.BiConsumer<Pose, Integer> upper = (p, dy) -> {
            // Draw order runs torso, shirt, emblem, shorts, belt, head, eyes, mark, hair, so the
            // hair ends on top; dy moves the whole upper body down.
            p.add(gTorso, CX - 8, 13 + dy).add(gShirt, CX - 9, 13 + dy).add(gEmb, CX - 1, 18 + dy)
             .add(gShorts, CX - 9, 33 + dy).add(gBelt, CX - 9, 32 + dy)
             .add(gHead, CX - 5, 1 + dy).add(gEyes, CX - 2, 5 + dy).add(gMark, CX - 4, 9 + dy).add(gHair, CX - 6, 0 + dy);
        };
        java.util.function.BiConsumer<Pose, int[]> legsAt = (p, xs) -> {   // {xBack, xFront, legTopY}
            // Boots always start at row 58 and fill the last 6 rows of the 64-high tile, whatever
            // legTopY is.
            p.add(gLegV, xs[0], xs[2]).add(gBoot, xs[0] - 1, 58).add(gLegV, xs[1], xs[2]).add(gBoot, xs[1] - 1, 58);
        };
        List<Integer> tiles = new ArrayList<>();
        // T0 idle: arms at the sides
        { Pose p = new Pose(); p.add(gArmV, CX - 12, 15).add(gGlove, CX - 13, 30); legsAt.accept(p, new int[]{CX - 7, CX + 1, 41});
          upper.accept(p, 0); p.add(gArmV, CX + 8, 15).add(gGlove, CX + 7, 30); tiles.add(d.image(TW, TH, p.top())); }
        // T1 idle 2 (breath: upper body 1 px lower, arms slightly out)
        { Pose p = new Pose(); p.add(gArmV, CX - 13, 16).add(gGlove, CX - 14, 31); legsAt.accept(p, new int[]{CX - 7, CX + 1, 41});
          upper.accept(p, 1); p.add(gArmV, CX + 9, 16).add(gGlove, CX + 8, 31); tiles.add(d.image(TW, TH, p.top())); }
        // T2 walk, legs wide
        { Pose p = new Pose(); p.add(gArmV, CX - 12, 15).add(gGlove, CX - 13, 30); legsAt.accept(p, new int[]{CX - 11, CX + 5, 41});
          upper.accept(p, 0); p.add(gArmV, CX + 8, 15).add(gGlove, CX + 7, 30); tiles.add(d.image(TW, TH, p.top())); }
        // T3 walk, legs together
        { Pose p = new Pose(); p.add(gArmV, CX - 12, 15).add(gGlove, CX - 13, 30); legsAt.accept(p, new int[]{CX - 5, CX - 1, 41});
          upper.accept(p, 0); p.add(gArmV, CX + 8, 15).add(gGlove, CX + 7, 30); tiles.add(d.image(TW, TH, p.top())); }
        // T4 guard: both fists up in front of the face
        { Pose p = new Pose(); legsAt.accept(p, new int[]{CX - 9, CX + 3, 41}); upper.accept(p, 0);
          p.add(gArmV, CX + 6, 10).add(gGlove, CX + 5, 5).add(gArmV, CX + 10, 11).add(gGlove, CX + 9, 6); tiles.add(d.image(TW, TH, p.top())); }
        // T5 punch: front arm straight forward
        { Pose p = new Pose(); p.add(gArmV, CX - 12, 15).add(gGlove, CX - 13, 30); legsAt.accept(p, new int[]{CX - 10, CX + 4, 41});
          // The front glove at x 46 ends at 53, inside the 60-wide tile; build throws if any pose
          // reaches past the tile.
          upper.accept(p, 0); p.add(gArmH, CX + 6, 16).add(gGlove, CX + 22, 15); tiles.add(d.image(TW, TH, p.top())); }
        // T6 push: both arms forward
        { Pose p = new Pose(); p.add(gArmH, CX + 4, 20).add(gGlove, CX + 20, 19); legsAt.accept(p, new int[]{CX - 11, CX + 3, 41});
          upper.accept(p, 0); p.add(gArmH, CX + 6, 15).add(gGlove, CX + 22, 14); tiles.add(d.image(TW, TH, p.top())); }
        // T7 kick: front leg forward
        { Pose p = new Pose(); p.add(gArmV, CX - 12, 15).add(gGlove, CX - 13, 30);
          // The 6x9 kicking boot at (47, 38) sits at the end of the horizontal leg.
          p.add(gLegV, CX - 7, 41).add(gBoot, CX - 8, 58).add(gLegH, CX + 4, 40).add(gBootK, CX + 23, 38);
          upper.accept(p, 0); p.add(gArmV, CX + 8, 12).add(gGlove, CX + 7, 8); tiles.add(d.image(TW, TH, p.top())); }
        // T8 hit: thrown back, arms up
        { Pose p = new Pose(); p.add(gArmV, CX - 14, 6).add(gGlove, CX - 15, 1); legsAt.accept(p, new int[]{CX - 7, CX + 3, 41});
          upper.accept(p, 1); p.add(gArmV, CX + 8, 6).add(gGlove, CX + 7, 1); tiles.add(d.image(TW, TH, p.top())); }
        // T9 cheer: arms straight up
        { Pose p = new Pose(); p.add(gArmV, CX - 11, 0).add(gGlove, CX - 12, 0); legsAt.accept(p, new int[]{CX - 9, CX + 3, 41});
          upper.accept(p, 3); p.add(gArmV, CX + 7, 0).add(gGlove, CX + 6, 0); tiles.add(d.image(TW, TH, p.top())); }
        // T10 crouch: short legs, body 9 px lower, guard
        { Pose p = new Pose(); p.add(gLegS, CX - 9, 50).add(gBoot, CX - 10, 58).add(gLegS, CX + 3, 50).add(gBoot, CX + 2, 58);
          upper.accept(p, 9); p.add(gArmV, CX + 6, 19).add(gGlove, CX + 5, 14).add(gArmV, CX + 10, 20).add(gGlove, CX + 9, 15); tiles.add(d.image(TW, TH, p.top())); }
        // Tiles are copied after all poses, so tile i is image i.
        for (int[] ts : d.tileSize) lv.tiles.add(ts);

        // ---- frames (rows). Origin = the fighter's feet (projected position), body centre column.
        // Cells put the tile at (-CX, -TH); rotated cells use transform 6 (TRANS_ROT270, lying on the back).
        int[][] poses = new int[16][];
        poses[0] = new int[]{tiles.get(0), -CX, -TH, 0};           // 0 idle
        poses[1] = new int[]{tiles.get(1), -CX, -TH, 0};           // 1 idle (breath)
        poses[2] = new int[]{tiles.get(2), -CX, -TH, 0};           // 2 walk A
        poses[3] = new int[]{tiles.get(3), -CX, -TH, 0};           // 3 walk B
        poses[4] = new int[]{tiles.get(4), -CX, -TH, 0};           // 4 guard
        poses[5] = new int[]{tiles.get(5), -CX, -TH, 0};           // 5 punch
        poses[6] = new int[]{tiles.get(6), -CX, -TH, 0};           // 6 push
        poses[7] = new int[]{tiles.get(7), -CX, -TH, 0};           // 7 kick
        poses[8] = new int[]{tiles.get(8), -CX, -TH, 0};           // 8 hit
        poses[9] = new int[]{tiles.get(9), -CX, -TH, 0};           // 9 cheer
        poses[10] = new int[]{tiles.get(10), -CX, -TH, 0};         // 10 crouch
        // -84 puts the crouch shape 20 pixels above a standing fighter; |y| must stay within 511.
        poses[11] = new int[]{tiles.get(10), -CX, -TH - 20, 0};    // 11 jump (crouch shape 20 px up)
        poses[12] = new int[]{tiles.get(8), -50, -60, 6};          // 12 falling (on its back, 10 px up)
        poses[13] = new int[]{tiles.get(0), -50, -50, 6};          // 13 down (on its back)
        poses[14] = new int[]{tiles.get(10), -CX, -TH, 0};         // 14 getting up
        poses[15] = new int[]{tiles.get(1), -CX, -TH + 2, 0};      // 15 tired
        for (int r = 0; r < 64; r++) lv.row(poses[r % 16]);       // 64 frames: 0..15 repeat, so any index < 64 shows a fighter
        lv.ranges.add(new int[]{0, 1});                            // not used by the code (no setRange on these sprites)
        write(decoName, d.build());
        write(levelName, lv.build());
    }

    public static void main(String[] a) throws Exception {
        System.setProperty("java.awt.headless", "true");
        OUT = new File(a.length > 0 ? a[0] : ".");
        OUT.mkdirs();
        // Each generator builds and writes its own file pair; OUT is set above because write reads
        // it.
        fighter("dat0.bin", "dat1.bin");
        scene("dat3.bin", "dat4.bin");
        font("dat61.bin", "dat62.bin");
        controls("dat63.bin", "dat64.bin");
    }
}
