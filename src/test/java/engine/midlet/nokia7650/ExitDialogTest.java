/*
 * Opens the exit dialog in play and moves its selection both ways. No resumes play without firing
 * a shot; Yes returns to the menu and writes the game to the store optChickShoot.
 */
package engine.midlet.nokia7650;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ExitDialogTest
{
    @Test
    public void noGoesBackToTheGameAndYesSavesItAndShowsTheMenu() {
        Phone.toMenu();
        Phone.newGame();
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(1, Phone.get("exitDialogOpen"));
        assertEquals(0, Phone.get("exitYesSelected"));
        Phone.press(Phone.RIGHT);
        assertEquals(1, Phone.get("exitYesSelected"));
        Phone.press(Phone.LEFT);
        assertEquals(0, Phone.get("exitYesSelected"));
        final int seconds = Phone.get("minutes") * 60 + Phone.get("seconds");
        Phone.press(Phone.FIRE);
        assertEquals(3, Phone.get("state"));
        assertEquals(0, Phone.get("exitDialogOpen"));
        // The FIRE that answered No must not spend a pistol round.
        assertEquals(8, Phone.get("pistolAmmo"));

        // HASH selects the next weapon before the game is saved; RIGHT_SOFT and LEFT then select
        // Yes.
        Phone.press(Phone.HASH, Phone.RIGHT_SOFT, Phone.LEFT, Phone.FIRE);
        assertEquals(2, Phone.get("state"));
        final RmsValueStore store = new RmsValueStore("optChickShoot");
        assertTrue(store.readBoolean(1));
        assertEquals(1, store.readShort(7));
        assertEquals(1, store.readShort(15));
        // The saved clock, minutes in record 21 and seconds in record 20, cannot be later than the
        // time read before No.
        assertTrue(store.readShort(21) * 60 + store.readShort(20) <= seconds);
    }
}
