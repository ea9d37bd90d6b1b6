public final class LevelData {
    public int[] trailer = null;
    public int[] header = null;
    public int[] entries = null;
    public int[] entryOffsets;
    public int maxX;
    public int maxY;

    public LevelData(String resourceName) {
        byte[] bytes = GameLoader.readResourceBytes(resourceName);
        // the first table starts after a fixed 7-byte prefix
        int pos = 7;
        // Each header value takes 4 bytes, so this table occupies 2 + 4 * valueCount bytes.
        int valueCount = GameLoader.readUnsignedShort(bytes, pos);
        pos += 2;
        this.header = new int[valueCount];
        for (int i = 0; i < valueCount; i++) {
            int value = this.header[i] = GameLoader.readInt32(bytes, pos);
            // Bits 7 to 13 give x and bits 0 to 6 give y, so each value lies in 0..127.
            int x = (value & 0x3f80) >> 7;
            if (x < 0) {
                x += 0x80;
            }
            int y = value & 0x7f;
            if (y < 0) {
                y += 0x80;
            }
            // remember the dimensions of the entry with the largest area
            if (x * y > this.maxX * this.maxY) {
                this.maxX = x;
                this.maxY = y;
            }
            pos += 4;
        }
        int outerCount = GameLoader.readShort16(bytes, pos);
        pos += 2;
        // The count is read as a signed 16-bit value, so adding 0x10000 turns a negative read into
        // its unsigned form, for example -1 becomes 65535.
        int indexCount = outerCount < 0 ? outerCount + 0x10000 : outerCount;
        this.entryOffsets = new int[indexCount + 1];
        int[][] data = new int[indexCount][];
        int totalEntries = 0;
        for (int i = 0; i < outerCount; i++) {
            // The row length is a single unsigned byte, so a row holds 0 to 255 entries.
            int innerCount = bytes[pos++] & 0xFF;
            int[] inner = new int[innerCount];
            for (int j = 0; j < innerCount; j++) {
                totalEntries++;
                int value = GameLoader.readInt32(bytes, pos);
                inner[j] = value;
                pos += 4;
            }
            data[i] = inner;
        }
        // Flatten the rows so that row i occupies entries[entryOffsets[i]] up to entryOffsets[i +
        // 1].
        int flatIndex = 0;
        this.entries = new int[totalEntries];
        for (int i = 0; i < data.length; i++) {
            this.entryOffsets[i] = flatIndex;
            for (int j = 0; j < data[i].length; j++) {
                this.entries[flatIndex++] = data[i][j];
            }
        }
        // A final sentinel offset equal to the total lets the last row's end be read like any
        // other.
        this.entryOffsets[indexCount] = flatIndex;
        int trailerCount = GameLoader.readShort16(bytes, pos);
        pos += 2;
        int count = trailerCount < 0 ? trailerCount + 0x10000 : trailerCount;
        this.trailer = new int[count];
        for (int i = 0; i < count; i++) {
            this.trailer[i] = GameLoader.readInt32(bytes, pos);
            pos += 4;
        }
        System.gc();
    }
}
