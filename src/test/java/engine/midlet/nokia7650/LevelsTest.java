/*
 * Unlocks the points key through the About screen, then scores 100 at a time through all five
 * levels. For each level it checks the background, chicken count and target score, and that
 * reaching the target shows the level result (state 8). The last level has no target to reach.
 */
package engine.midlet.nokia7650;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class LevelsTest
{
    @Test
    public void eachTargetScoreLeadsThroughTheLevelsToTheLastWhichHasNone() {
        Phone.toMenu();
        // the About screen's key sequence opens the points key
        Phone.press(Phone.UP, Phone.UP, Phone.FIRE);
        Phone.press(Phone.KEY3, Phone.KEY8, Phone.KEY7, Phone.KEY2, Phone.HASH, Phone.FIRE);
        Phone.newGame();
        final String[] backgrounds = { "tlo1", "tlo2", "tlo1", "tlo2", "tlo3" };
        final int[] chickens = { 7, 6, 6, 5, 5 };
        for (int level = 1; level <= 5; ++level) {
            assertEquals(level, Phone.get("level"));
            assertSame(Phone.screen.loadSprite(backgrounds[level - 1]), Phone.field("levelBackground"));
            assertEquals(chickens[level - 1], Phone.get("enemyCount"));
            if (level < 5) {
                assertEquals(2000 * level, Phone.get("targetScore"));
                // Stops 100 short so the next press lands exactly on the target: level 1 presses
                // up to 1900, and the next press gives 2000.
                while (Phone.get("score") < 2000 * level - 100) {
                    Phone.press(Phone.KEY1);
                }
                Phone.press(Phone.KEY1);
                assertEquals(8, Phone.get("state"));
                Phone.waitUntil("the level's result has shown a while", () -> Phone.get("stateTicks") > 20);
                final int shots = Phone.get("shotCount");
                Phone.press(Phone.FIRE);
                assertEquals(3, Phone.get("state"));
                // The FIRE that leaves the result screen is not counted as a shot.
                assertEquals(shots, Phone.get("shotCount"));
            }
        }
        for (int i = 0; i < 25; ++i) {
            Phone.press(Phone.KEY1);
        }
        // Level five starts at 8000, and 25 more presses of 100 reach 10500 with play still
        // running.
        assertEquals(10500, Phone.get("score"));
        assertEquals(3, Phone.get("state"));
        assertEquals(0, Phone.get("bonusState"));
        assertEquals(0, Phone.get("bombActive"));
    }
}
