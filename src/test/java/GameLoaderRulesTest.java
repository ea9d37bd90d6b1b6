/*
 * Calls GameLoader's static helpers directly, with no hosted game: the key-event queue, packed key
 * words, bit readers and writers, the key layout masks and the random bound. The bit-field cases
 * also serve as worked examples of the formats. The event test first drains whatever earlier tests
 * left in the shared queue.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The key-event, bit-field and save-byte rules that the match and the data readers rest on. */
public class GameLoaderRulesTest {

    @Test
    public void keyEventsComeBackInOrderWithTheirFieldsAcrossTheRingEnd() {
        while (GameLoader.popEvent() != -1) {
            // drain what earlier tests left
        }
        for (int round = 0; round < 15; round++) {
            // Fifteen rounds of two pushes and two pops move the queue's positions 30 places past
            // the ring's end. Keycode, mode and the low byte 0x43 must still come back unchanged.
            GameLoader.pushEvent(round % 7, 0x43, round % 3);
            GameLoader.pushEvent(6, 0x21, 2);
            int first = GameLoader.popEvent();
            assertEquals(round % 7, GameLoader.getKeyCodeBits(first));
            assertEquals(round % 3, GameLoader.getModeBits(first));
            assertEquals(0x43, first & 0xFF);
            assertEquals(6, GameLoader.getKeyCodeBits(GameLoader.popEvent()));
        }
        assertEquals(-1, GameLoader.popEvent());
    }

    @Test
    public void aTapRaisesTheLevelUpToFiveAndShiftsTheAccumulator() {
        // The level sits in bits 5 to 7 and the accumulator in bits 0 to 4, as the masks below
        // read them.
        int key = GameLoader.packKey(2, 5, 3, 1, false);
        int bumped = GameLoader.bumpLevel(key);
        assertEquals(3, (bumped & 0xE0) >>> 5);
        // A tap raises level 2 to 3 and shifts accumulator 5 left to 10.
        assertEquals(10, bumped & 0x1F);
        assertEquals(3, GameLoader.getKeyCodeBits(bumped));
        assertEquals(1, GameLoader.getModeBits(bumped));
        int top = GameLoader.bumpLevel(GameLoader.packKey(5, 0x15, 3, 1, false));
        assertEquals(5, (top & 0xE0) >>> 5);
        // At level 5 the level stays put, and 0x15 shifted left is 0x2A, kept to five bits as
        // 0x0A.
        assertEquals(0x0A, top & 0x1F);
    }

    @Test
    public void sameKeyMatchesByKeyModeAndLevel() {
        int pressed = GameLoader.packKey(3, 0x6, 4, 2, false);
        assertTrue("a logical pattern ignores the level", GameLoader.sameKey(pressed, GameLoader.packKey(1, 0, 4, 2, true)));
        assertTrue("equal levels compare the accumulators", GameLoader.sameKey(pressed, GameLoader.packKey(3, 0x6, 4, 2, false)));
        // The pattern's level of 2 is one below the pressed level of 3, so the pressed accumulator
        // 6 is shifted right once to 3, which matches.
        assertTrue("a higher level is shifted down first", GameLoader.sameKey(pressed, GameLoader.packKey(2, 0x3, 4, 2, false)));
        assertFalse(GameLoader.sameKey(pressed, GameLoader.packKey(2, 0x2, 4, 2, false)));
        assertFalse("a lower level never matches", GameLoader.sameKey(pressed, GameLoader.packKey(4, 0x6, 4, 2, false)));
        assertFalse(GameLoader.sameKey(pressed, GameLoader.packKey(3, 0x6, 5, 2, false)));
        assertFalse(GameLoader.sameKey(pressed, GameLoader.packKey(3, 0x6, 4, 1, true)));
    }

    @Test
    public void bitFieldsAreReadFromTheTopBitAcrossWordsWithASignBit() {
        int[] words = {0x0000000B, 0x40000000};
        // Bits count from the top of each word. Offset 28 takes the last four bits of 0xB (1011),
        // then the top two of 0x40000000 (01), giving 101101 = 0x2D.
        assertEquals(0x2D, GameLoader.readBits(words, 28, 6));
        assertEquals(0, GameLoader.readBits(words, 3, 0));
        // Read as signed, the first of the six bits is the sign and the other five, 01101 = 13,
        // give the size, so the value is -13. Offset 29 with width 4 reads 0110 = +6.
        assertEquals(-0xD, GameLoader.readSignedBits(words, 28, 6));
        assertEquals(6, GameLoader.readSignedBits(words, 29, 4));
    }

    @Test
    public void signedValuesWrittenIntoBytesReadBackAcrossByteEnds() {
        byte[] record = new byte[6];
        int[][] fields = {{3, 11, -700}, {14, 9, 255}, {23, 2, 1}, {25, 17, -65535}};
        for (int[] f : fields) {
            // The four fields sit end to end from bit 3 to bit 41 of the 48 bits, crossing byte
            // ends, and each value fits its width together with a sign bit.
            GameLoader.writeSignedBits(f[0], record, f[2], f[1]);
        }
        for (int[] f : fields) {
            assertEquals(f[2], GameLoader.readSignedBitsFromBytes(record, f[0], f[1]));
        }
    }

    @Test
    public void theKeyLayoutSwitchesItsMasksAndBack() {
        // setMode(1) returns false and loads the soft-key mask checked below; setMode(0) returns
        // true and restores the masks of layout 0.
        assertFalse(GameLoader.setMode(1));
        assertEquals(262176, GameLoader.keyMaskSoft1);
        assertTrue(GameLoader.setMode(0));
        assertEquals(16400, GameLoader.keyMaskFire);
        assertEquals(1056, GameLoader.keyMaskSoft1);
    }

    @Test
    public void randomNumbersStayBelowTheBound() {
        for (int i = 0; i < 2000; i++) {
            int r = GameLoader.randomBelow(7);
            assertTrue(r >= 0 && r < 7);
        }
    }
}
