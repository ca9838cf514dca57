/*
 * Reads the best-results table straight from its record store and checks that a won game's score,
 * and the name typed for it, land in the top row. The won game is reached by overwriting a saved
 * game's records through Phone.continueSaved, so the clock has already run out on level five.
 */
package engine.midlet.nokia7650;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class BestResultsTest
{
    /** A row of the store KurkaWodnaS60_1en: its score and name. */
    static String row(final int id) throws Exception {
        final byte[] data = RecordStore.openRecordStore("KurkaWodnaS60_1en", false).getRecord(id);
        final DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        return in.readShort() + " " + in.readUTF();
    }

    @Test
    public void aNameEnteredAfterAWonGameTopsTheTable() throws Exception {
        Phone.toMenu();
        Phone.press(Phone.DOWN, Phone.FIRE);
        assertEquals(6, Phone.get("state"));
        // One frame lets the table screen run before its five records are read as empty.
        Phone.frame();
        for (int id = 1; id <= 5; ++id) {
            assertEquals("0 EMPTY", row(id));
        }
        Phone.press(Phone.LEFT);
        assertEquals(2, Phone.get("state"));

        // Record 4 holds the score (row 1 later shows 1234), record 15 the level, and records 20
        // and 21 the clock's seconds and minutes, so play resumes on level five at 0:00.
        Phone.continueSaved(4, 1234, 15, 5, 20, 0, 21, 0);
        Phone.waitState(10);
        Phone.waitUntil("the result has shown a while", () -> Phone.get("stateTicks") > 20);
        Phone.press(Phone.FIRE);
        assertEquals(7, Phone.get("state"));
        // B, then a space and 9 going back from A round the end of the letters
        Phone.press(Phone.DOWN, Phone.RIGHT, Phone.UP, Phone.RIGHT, Phone.UP, Phone.UP, Phone.UP);
        Phone.press(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.LEFT, Phone.DOWN, Phone.FIRE);
        assertEquals(6, Phone.get("state"));
        // The new entry takes the top row and the rows below stay EMPTY.
        assertEquals("1234 B 9ABA", row(1));
        assertEquals("0 EMPTY", row(2));
    }
}
