import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The sprite-table reader, the Sprite that every font and fighter goes through and the fighters' TileAnimator. */
public class LevelDataTest {

    /**
     * The level tables are read with each tile's size packed into its entry; the tests check the
     * sizes that the decoder works from.
     */
    @Test
    public void theDecodeBufferCoversTheLargestTileAndRowsEndAtTheSentinel() throws Exception {
        // LevelData reads its file the MIDP way, which only the host resolves
        Class<?> levelData = HostedGame.loader().getClass().getClassLoader().loadClass("LevelData");
        for (String name : new String[] {"/dat62.bin", "/dat1.bin", "/dat4.bin", "/dat64.bin"}) {
            Object data = levelData.getConstructor(String.class).newInstance(name);
            int largest = 0;
            for (int tile : (int[]) HostedGame.get(data, "tiles")) {
                // A tile packs bits 7–13 and bits 0–6 as its two sides, so (5 << 7) | 3 has an
                // area of 5 * 3 = 15 cells.
                largest = Math.max(largest, ((tile & 0x3f80) >> 7) * (tile & 0x7f));
            }
            assertTrue(name + " has tiles", largest > 0);
            // This is equality, not just coverage: the decode buffer is exactly the pixel count of
            // the largest tile.
            assertEquals(name, largest, (Integer) HostedGame.get(data, "maxTileWidth") * (Integer) HostedGame.get(data, "maxTileHeight"));
            int[] offsets = (int[]) HostedGame.get(data, "frameOffsets");
            int rows = offsets.length - 1;
            // The last offset is a sentinel equal to the cell count, so row r always spans
            // offsets[r] up to offsets[r + 1].
            assertEquals(name, ((int[]) HostedGame.get(data, "cells")).length, offsets[rows]);
            for (int row = 0; row < rows; row++) {
                // Offsets never decrease; an empty row has two equal neighbours.
                assertTrue(offsets[row] <= offsets[row + 1]);
            }
        }
    }

    /** A Sprite over one of the shipped tables, made in the host that reads them. */
    private static Object sprite(String table) throws Exception {
        ClassLoader host = HostedGame.loader().getClass().getClassLoader();
        Class<?> levelData = host.loadClass("LevelData");
        Object data = levelData.getConstructor(String.class).newInstance(table);
        return host.loadClass("Sprite").getConstructor(levelData).newInstance(data);
    }

    @Test
    public void aPlayingSpriteWithNoRangeStartsOverAfterItsLastFrame() throws Exception {
        Object font = sprite("/dat64.bin");
        Object data = HostedGame.get(font, "data");
        int frames = ((int[]) HostedGame.get(data, "frameOffsets")).length - 1;
        // no tile images: the frames are stepped through, nothing is drawn
        font.getClass().getField("images").set(font, new Image[((int[]) HostedGame.get(data, "tiles")).length]);
        font.getClass().getField("frameIndex").setInt(font, frames - 1);
        Graphics g = Image.createImage(8, 8).getGraphics();
        Method paint = font.getClass().getMethod("paint", Graphics.class);
        // The first paint steps past the last frame and wraps to 0, and the second paint moves on
        // to 1.
        paint.invoke(font, g);
        paint.invoke(font, g);
        assertEquals(1, font.getClass().getField("frameIndex").getInt(font));
    }

    @Test
    public void aFrameOfQuarterTurnedCellsMeasuresTheSizeItIsDrawnAt() throws Exception {
        Object cards = sprite("/dat1.bin");
        // frame 12 turns a 60x64 tile a quarter round
        assertEquals(64, cards.getClass().getMethod("getFrameWidth", int.class).invoke(cards, 12));
        // A quarter turn swaps the sides, so the 60x64 tile measures 64 wide and 60 high.
        assertEquals(60, cards.getClass().getMethod("getFrameHeight", int.class).invoke(cards, 12));
    }

    /**
     * The timeout stops a paint that would keep looping over frames that never use up a tick.
     */
    @Test(timeout = 10000)
    public void aLoopingSequenceOfZeroTickFramesEndsThePaintAtItsLastFrame() {
        // one sequence of two frames, each with loop count 0, no rows and no cells
        TileAnimator animator = new TileAnimator(null, "/zero-ticks.bin", 2);
        animator.paint(null, new int[] {0, -1}, 0, 1);
        assertTrue(animator.isSequenceFinished(0));
        assertEquals(0, animator.currentFrame[0]);
    }
}
