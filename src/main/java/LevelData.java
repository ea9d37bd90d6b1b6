public final class LevelData {
    public int[] ranges = null;
    public int[] tiles = null;
    public int[] cells = null;
    public int[] frameOffsets;
    public int maxTileWidth;
    public int maxTileHeight;

    public LevelData(String resourceName) {
        byte[] bytes = GameLoader.readResourceBytes(resourceName);
        // the first table starts after a fixed 7-byte prefix
        int pos = 7;
        // Each tile takes 4 bytes, so this table occupies 2 + 4 * tileCount bytes.
        int tileCount = GameLoader.readUnsignedShort(bytes, pos);
        pos += 2;
        this.tiles = new int[tileCount];
        for (int i = 0; i < tileCount; i++) {
            int value = this.tiles[i] = GameLoader.readInt32(bytes, pos);
            // Bits 7 to 13 give x and bits 0 to 6 give y, so each value lies in 0..127.
            int x = (value & 0x3f80) >> 7;
            if (x < 0) {
                x += 0x80;
            }
            int y = value & 0x7f;
            if (y < 0) {
                y += 0x80;
            }
            // remember the dimensions of the tile with the largest area
            if (x * y > this.maxTileWidth * this.maxTileHeight) {
                this.maxTileWidth = x;
                this.maxTileHeight = y;
            }
            pos += 4;
        }
        int outerCount = GameLoader.readShort16(bytes, pos);
        pos += 2;
        // The count is read as a signed 16-bit value, so adding 0x10000 turns a negative read into
        // its unsigned form, for example -1 becomes 65535.
        int indexCount = outerCount < 0 ? outerCount + 0x10000 : outerCount;
        this.frameOffsets = new int[indexCount + 1];
        int[][] data = new int[indexCount][];
        int totalCells = 0;
        for (int i = 0; i < outerCount; i++) {
            // The row length is a single unsigned byte, so a row holds 0 to 255 cells.
            int innerCount = bytes[pos++] & 0xFF;
            int[] inner = new int[innerCount];
            for (int j = 0; j < innerCount; j++) {
                totalCells++;
                inner[j] = GameLoader.readInt32(bytes, pos);
                pos += 4;
            }
            data[i] = inner;
        }
        // Flatten the rows so that row i occupies cells[frameOffsets[i]] up to frameOffsets[i +
        // 1].
        int flatIndex = 0;
        this.cells = new int[totalCells];
        for (int i = 0; i < data.length; i++) {
            this.frameOffsets[i] = flatIndex;
            for (int j = 0; j < data[i].length; j++) {
                this.cells[flatIndex++] = data[i][j];
            }
        }
        // A final sentinel offset equal to the total lets the last row's end be read like any
        // other.
        this.frameOffsets[indexCount] = flatIndex;
        int rangeCount = GameLoader.readShort16(bytes, pos);
        pos += 2;
        int count = rangeCount < 0 ? rangeCount + 0x10000 : rangeCount;
        this.ranges = new int[count];
        for (int i = 0; i < count; i++) {
            this.ranges[i] = GameLoader.readInt32(bytes, pos);
            pos += 4;
        }
        System.gc();
    }
}
