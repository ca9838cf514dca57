/*
 * Exercises TokenReader in its two modes, chosen by the third constructor argument: 1 reads text,
 * with signed numbers and tokens taken line by line, and 0 reads binary, with little-endian ints
 * and zero-ended words. It also checks that a file read once is kept in the screen's cache and
 * shared by later readers, and that a missing file sends the game to its error state.
 */
package engine.midlet.nokia7650;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class TokenReaderTest
{
    /**
     * Runs once before the tests, since every reader here is built on Phone.screen.
     */
    @BeforeClass
    public static void startHost() {
        Phone.toMenu();
    }

    @Test
    public void textModeReadsNumbersLinesAndTheEndMark() {
        final TokenReader reader = new TokenReader(Phone.screen, "tokens.txt", 1);
        assertTrue(reader.skipWhitespace());
        assertEquals(42, reader.readInt());
        assertTrue(reader.skipToNextLine());
        assertEquals(-17, reader.readInt());
        reader.skipToNextLine();
        assertEquals("hello world", reader.readToken());
        reader.skipToNextLine();
        assertTrue(reader.matches("last"));
        assertFalse(reader.matches("lost"));
        reader.skipToNextLine();
        assertTrue(reader.matches(":end"));
        assertEquals(":end", reader.readToken());
        // Nothing follows the end mark, so skipping to another line reports false.
        assertFalse(reader.skipToNextLine());
    }

    @Test
    public void binaryModeReadsLittleEndianIntsAndZeroEndedWords() {
        final TokenReader reader = new TokenReader(Phone.screen, "tokens.bin", 0);
        assertEquals(14, reader.getLength());
        assertEquals(0x12345678, reader.readInt());
        assertEquals(-2, reader.readInt());
        // In binary mode skipWhitespace, skipToNextLine and matches all report false, and the
        // failed match does not stop readToken from still returning the next word.
        assertFalse(reader.skipWhitespace());
        assertFalse(reader.skipToNextLine());
        assertFalse(reader.matches("abc"));
        assertEquals("abc", reader.readToken());
        assertEquals(":end", reader.readToken());
        // Rewinds to byte 8, just past the two ints, to check the raw bytes; the zero bytes
        // checked are the ends of words.
        reader.setPosition(8);
        final byte[] bytes = new byte[8];
        reader.readBytes(bytes, 8);
        assertEquals('c', bytes[2]);
        assertEquals(0, bytes[3]);
        assertEquals('y', bytes[5]);
        assertEquals(0, bytes[6]);
    }

    @Test
    public void aFileIsReadOnceAndThenTakenFromTheCache() {
        // Passes only if nothing earlier in the same run has read scroll.txt.
        assertNull(Phone.screen.findFile("scroll.txt"));
        final TokenReader first = new TokenReader(Phone.screen, "scroll.txt", 1);
        final StringBuffer cached = Phone.screen.findFile("scroll.txt");
        assertEquals(first.getLength(), cached.length());
        // assertSame shows that the second reader's content is the cached StringBuffer object
        // itself.
        assertSame(cached, Phone.field(new TokenReader(Phone.screen, "scroll.txt", 1), "content"));
    }

    @Test
    public void aMissingFileShowsTheErrorScreen() {
        // A failed load still yields a reader: it is marked failed with length 0, while the game
        // switches to state -2 with the file name in errorMessage.
        final TokenReader reader = Phone.onEventThread(() -> new TokenReader(Phone.screen, "missing.wav", 0));
        assertTrue((Boolean) Phone.field(reader, "failed"));
        assertEquals(0, reader.getLength());
        assertEquals(-2, Phone.get("state"));
        assertEquals("file: missing.wav", Phone.field("errorMessage"));
    }
}
