/*
 * Starts a new game from the menu with FIRE held down. Checks the loading state while the key is
 * held, then level one's starting values once play begins.
 */
package engine.midlet.nokia7650;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class NewGameTest
{
    @Test
    public void newGameLoadsThenStartsLevelOneWithAFullPistolAndThreeMinutes() {
        Phone.toMenu();
        Phone.keys().keyPressed(Phone.FIRE);
        Phone.waitUntil("the menu closes", () -> Phone.get("state") != 2);
        // State 4 lasts while FIRE stays down; play, state 3, follows the release.
        assertEquals(4, Phone.get("state"));
        Phone.keys().keyReleased(Phone.FIRE);
        Phone.waitState(3);
        assertEquals(1, Phone.get("level"));
        assertSame(Phone.screen.loadSprite("tlo1"), Phone.field("levelBackground"));
        assertEquals(7, Phone.get("enemyCount"));
        assertEquals(0, Phone.get("score"));
        assertEquals(0, Phone.get("weaponIndex"));
        assertEquals(8, Phone.get("pistolAmmo"));
        assertEquals(2000, Phone.get("targetScore"));
        Phone.waitUntil("the clock counts down from 3:00", () -> Phone.get("minutes") == 2 && Phone.get("seconds") == 59);
        // The FIRE that started the game did not fire the pistol, even after frames of play.
        assertEquals(8, Phone.get("pistolAmmo"));
    }
}
