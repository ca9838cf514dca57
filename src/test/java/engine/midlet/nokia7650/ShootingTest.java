/*
 * Moves the crosshair to each edge and back, and checks that holding FIRE fires only once. Then it
 * fires in the frame where a flying chicken lies under the crosshair's centre, and checks which
 * chickens fell, the points they scored, the rounds left and the hit count. The chickens are
 * snapshotted in the firing frame, so the points are worked out from the state they had when the
 * shot went off.
 */
package engine.midlet.nokia7650;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ShootingTest
{
    /**
     * Height, width and points divisor of a chicken, each indexed by enemyType.
     */
    private static final int[] HEIGHT = { 46, 50, 33 };
    private static final int[] WIDTH = { 46, 54, 44 };
    private static final int[] DIVISOR = { 6, 8, 10 };

    @Test
    public void theCrosshairStopsAtTheEdgesAndAShotDropsTheChickenUnderIt() {
        Phone.toMenu();
        Phone.newGame();
        Phone.hold(Phone.LEFT, "the crosshair is at the left", () -> Phone.get("aimX") == 0);
        Phone.hold(Phone.UP, "the crosshair is at the top", () -> Phone.get("aimY") == 0);
        // Pressing past an edge must leave the crosshair there: 0 at left and top, 144 at right,
        // 176 at bottom.
        Phone.press(Phone.LEFT, Phone.UP);
        assertEquals(0, Phone.get("aimX"));
        assertEquals(0, Phone.get("aimY"));
        Phone.hold(Phone.RIGHT, "the crosshair is at the right", () -> Phone.get("aimX") == 144);
        Phone.hold(Phone.DOWN, "the crosshair is at the bottom", () -> Phone.get("aimY") == 176);
        Phone.press(Phone.RIGHT, Phone.DOWN);
        assertEquals(144, Phone.get("aimX"));
        assertEquals(176, Phone.get("aimY"));
        Phone.hold(Phone.LEFT, "the crosshair is back in the middle", () -> Phone.get("aimX") <= 84);
        Phone.hold(Phone.UP, "the crosshair is back in the middle", () -> Phone.get("aimY") <= 100);

        // one shot however long FIRE is held
        Phone.keys().keyPressed(Phone.FIRE);
        Phone.frame();
        Phone.frame();
        Phone.keys().keyReleased(Phone.FIRE);
        Phone.frame();
        assertEquals(7, Phone.get("pistolAmmo"));
        assertEquals(2, Phone.get("shotCount"));

        // fire when the middle of the crosshair is over a flying chicken, as a player would
        final int[] before = new int[3];
        final int[][] enemies = new int[4][];
        Phone.fireWhen("a chicken flies under the crosshair", () -> {
            // The crosshair's centre lies 16 pixels right of and below the point that aimedX and
            // aimedY give.
            final int centreX = Phone.aimedX() + 16;
            final int centreY = Phone.aimedY() + 16;
            final int[] x = (int[]) Phone.field("enemyX");
            final int[] y = (int[]) Phone.field("enemyY");
            final int[] state = (int[]) Phone.field("enemyState");
            final int[] type = (int[]) Phone.field("enemyType");
            for (int k = 0; k < state.length; ++k) {
                // enemyX is shifted right by 8 to get pixels, while enemyY is compared as it is.
                final int left = x[k] >> 8;
                // The centre must lie strictly inside the chicken's box, with its right and bottom
                // edges pulled in by one pixel.
                if (state[k] != 2 && left < centreX && centreX < left + WIDTH[type[k]] - 1 && y[k] < centreY
                        && centreY < y[k] + HEIGHT[type[k]] - 1) {
                    before[0] = Phone.get("score");
                    before[1] = k;
                    before[2] = Phone.get("hitCount");
                    enemies[0] = state.clone();
                    enemies[1] = type.clone();
                    enemies[2] = ((int[]) Phone.field("enemySpeed")).clone();
                    enemies[3] = new int[] { Phone.get("goldenEnemy") };
                    return true;
                }
            }
            return false;
        });
        // Read on the event thread in one go, so every entry comes from the same frame.
        final int[] after = (int[]) Phone.onEventThread(() -> ((int[]) Phone.field("enemyState")).clone());
        assertEquals(2, after[before[1]]);
        int points = 0;
        for (int k = 0; k < after.length; ++k) {
            // Every chicken that fell with this shot counts, so the check holds however many fell.
            if (enemies[0][k] != 2 && after[k] == 2) {
                // Speed 200 of type 1 gives 200 / 8 = 25, so 5 + 25 - 0 = 30; here the golden
                // chicken adds 100, where BombTest adds 50.
                int p = enemies[2][k] / DIVISOR[enemies[1][k]] + (k == enemies[3][0] ? 100 : 0);
                points += 5 + p - p % 5;
            }
        }
        // At least the aimed chicken fell, and each fallen chicken is worth at least 5.
        assertTrue(points >= 5);
        assertEquals(before[0] + points, Phone.get("score"));
        assertEquals(6, Phone.get("pistolAmmo"));
        // This one shot adds exactly one to hitCount.
        assertEquals(before[2] + 1, Phone.get("hitCount"));
    }
}
