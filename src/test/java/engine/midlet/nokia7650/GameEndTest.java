/*
 * Sets a saved game's level and leaves one second on its clock, then lets it run out. On level
 * four this loses (state 9) and FIRE returns to the menu; on level five it wins (state 10) and
 * FIRE leads to name entry with the score. Both times the saved flag in record 1 is cleared.
 */
package engine.midlet.nokia7650;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class GameEndTest
{
    @Test
    public void theClockRunningOutLosesLevelsOneToFourAndWinsLevelFive() {
        // records: 15 level, 20 seconds, 21 minutes
        Phone.continueSaved(15, 4, 20, 1, 21, 0);
        assertEquals(4, Phone.get("level"));
        Phone.waitState(9);
        Phone.waitUntil("the result has shown a while", () -> Phone.get("stateTicks") > 20);
        Phone.press(Phone.FIRE);
        assertEquals(2, Phone.get("state"));
        assertFalse(new RmsValueStore("optChickShoot").readBoolean(1));
        // Nothing is left to continue, so the menu will not offer the continue dialog.
        assertEquals(0, Phone.get("continueAvailable"));

        Phone.continueSaved(4, 700, 15, 5, 20, 1, 21, 0);
        assertEquals(5, Phone.get("level"));
        Phone.waitState(10);
        Phone.waitUntil("the result has shown a while", () -> Phone.get("stateTicks") > 20);
        Phone.press(Phone.FIRE);
        assertEquals(7, Phone.get("state"));
        assertEquals(700, ((HighScores) Phone.field("highScores")).score);
        assertFalse(new RmsValueStore("optChickShoot").readBoolean(1));
    }
}
