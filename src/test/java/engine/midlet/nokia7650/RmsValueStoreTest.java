/*
 * Checks that a store with an unused name reads false and 0 for records never written. Booleans
 * and shorts written through one RmsValueStore, a negative value among them, must read back
 * through a second instance on the same name.
 */
package engine.midlet.nokia7650;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RmsValueStoreTest
{
    @Test
    public void aNewStoreReadsDefaultsAndKeepsWhatIsWritten() {
        Phone.toMenu();
        final RmsValueStore store = new RmsValueStore("rmsValueStoreTest");
        assertFalse(store.readBoolean(1));
        assertEquals(0, store.readShort(24));
        assertEquals(0, store.readShort(25));
        store.writeBoolean(3, true);
        store.writeShort(4, (short) -1234);
        store.writeShort(24, (short) 32000);
        // Reading through a new instance shows the values reached the record store.
        final RmsValueStore again = new RmsValueStore("rmsValueStoreTest");
        assertTrue(again.readBoolean(3));
        assertFalse(again.readBoolean(2));
        assertEquals(-1234, again.readShort(4));
        assertEquals(32000, again.readShort(24));
    }
}
