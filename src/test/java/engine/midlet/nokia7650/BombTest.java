/*
 * Aims at the bomb and shoots it in the first frame it shows. Checks that the screen shakes, that
 * the bomb goes away, and that the score rises by what every chicken still flying at that frame is
 * worth.
 */
package engine.midlet.nokia7650;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BombTest
{
    /**
     * Indexed by enemyType: each chicken's speed is divided by its type's entry.
     */
    private static final int[] DIVISOR = { 6, 8, 10 };

    @Test
    public void aHitBombDropsEveryChickenScoresThemAndShakesTheScreen() {
        Phone.toMenu();
        Phone.newGame();
        Phone.aimAt(Phone.get("bombX"), Phone.get("bombY"));
        final int[] expected = new int[1];
        Phone.fireWhen("the bomb shows", () -> {
            if (Phone.get("bombActive") == 0) {
                return false;
            }
            final int[] state = (int[]) Phone.field("enemyState");
            final int[] type = (int[]) Phone.field("enemyType");
            final int[] speed = (int[]) Phone.field("enemySpeed");
            expected[0] = Phone.get("score");
            for (int k = 0; k < state.length; ++k) {
                // State 2 marks a chicken already falling, which does not score again.
                if (state[k] != 2) {
                    final int points = speed[k] / DIVISOR[type[k]] + (k == Phone.get("goldenEnemy") ? 50 : 0);
                    // Points round down to a multiple of five and add five: speed 100 of type 0
                    // gives 100 / 6 = 16, so 5 + 16 - 1 = 20; as the golden chicken it gives 66,
                    // then 70.
                    expected[0] += 5 + points - points % 5;
                }
            }
            return true;
        });
        assertTrue(Phone.get("screenShake") > 0);
        assertEquals(0, Phone.get("bombActive"));
        // every chicken that flew has fallen and scored
        assertEquals(expected[0], Phone.get("score"));
    }
}
