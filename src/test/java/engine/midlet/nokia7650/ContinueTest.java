/*
 * Spends a round with three weapons, leaves through the exit dialog, and checks that the continue
 * dialog (state 31) restores each saved field and the clock. It then checks that the dialog's
 * second option starts afresh. Finally, a game still running when the host restarts the MIDlet is
 * offered again at the next start.
 */
package engine.midlet.nokia7650;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ContinueTest
{
    /**
     * Screen fields read before leaving and compared after continuing.
     */
    private static final String[] SAVED = { "score", "weaponIndex", "pistolAmmo", "shotgunAmmo", "shotgunClips", "machineAmmo",
            "machineClips", "kurkaAmmo", "kurkaClips", "level", "hitCount", "shotCount" };

    @Test
    public void aSavedGameIsOfferedAndContinuesWhereItWasLeft() {
        Phone.toMenu();
        Phone.newGame();
        // Shoots, moves with HASH to the next weapon and shoots, twice, spending one shotgun and
        // one machine gun round; RIGHT_SOFT then LEFT selects Yes in the exit dialog.
        Phone.press(Phone.FIRE, Phone.HASH, Phone.FIRE, Phone.HASH, Phone.FIRE, Phone.RIGHT_SOFT, Phone.LEFT);
        final int clock = Phone.get("minutes") * 60 + Phone.get("seconds");
        final int[] left = new int[SAVED.length];
        for (int i = 0; i < SAVED.length; ++i) {
            left[i] = Phone.get(SAVED[i]);
        }
        Phone.press(Phone.FIRE);
        assertEquals(2, Phone.get("state"));
        Phone.press(Phone.FIRE);
        assertEquals(31, Phone.get("state"));
        Phone.press(Phone.FIRE);
        Phone.waitState(3);
        for (int i = 0; i < SAVED.length; ++i) {
            assertEquals(SAVED[i], left[i], Phone.get(SAVED[i]));
        }
        // Up to one second may pass before the game is saved.
        assertTrue(clock - Phone.get("minutes") * 60 - Phone.get("seconds") <= 1);
        // Fresh weapons hold 7 and 12, as the new game below shows, so one shot each leaves 6 and
        // 11.
        assertEquals(6, Phone.get("shotgunAmmo"));
        assertEquals(11, Phone.get("machineAmmo"));

        // New Game in the same dialog starts afresh
        Phone.press(Phone.RIGHT_SOFT, Phone.LEFT, Phone.FIRE, Phone.FIRE, Phone.DOWN, Phone.FIRE);
        Phone.waitState(3);
        assertEquals(0, Phone.get("weaponIndex"));
        assertEquals(7, Phone.get("shotgunAmmo"));
        assertEquals(12, Phone.get("machineAmmo"));

        // the host destroys the MIDlet during play: the game is saved and offered at the next start
        Phone.press(Phone.HASH, Phone.FIRE);
        Phone.restart();
        Phone.toMenu();
        Phone.press(Phone.FIRE);
        assertEquals(31, Phone.get("state"));
        Phone.press(Phone.FIRE);
        Phone.waitState(3);
        assertEquals(1, Phone.get("weaponIndex"));
        assertEquals(6, Phone.get("shotgunAmmo"));
    }
}
