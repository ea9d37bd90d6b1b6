import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The sprite-table reader that every font and fighter goes through, on the shipped tables. */
public class LevelDataTest {

    @Test
    public void theDecodeBufferCoversTheLargestTileAndRowsEndAtTheSentinel() throws Exception {
        // LevelData reads its file the MIDP way, which only the host resolves
        Class<?> levelData = HostedGame.loader().getClass().getClassLoader().loadClass("LevelData");
        for (String name : new String[] {"/dat62.bin", "/dat1.bin", "/dat4.bin", "/dat64.bin"}) {
            Object data = levelData.getConstructor(String.class).newInstance(name);
            int largest = 0;
            for (int tile : (int[]) HostedGame.get(data, "header")) {
                largest = Math.max(largest, ((tile & 0x3f80) >> 7) * (tile & 0x7f));
            }
            assertTrue(name + " has tiles", largest > 0);
            assertEquals(name, largest, (Integer) HostedGame.get(data, "maxX") * (Integer) HostedGame.get(data, "maxY"));
            int[] offsets = (int[]) HostedGame.get(data, "entryOffsets");
            int rows = offsets.length - 1;
            assertEquals(name, ((int[]) HostedGame.get(data, "entries")).length, offsets[rows]);
            for (int row = 0; row < rows; row++) {
                assertTrue(offsets[row] <= offsets[row + 1]);
            }
        }
    }
}
