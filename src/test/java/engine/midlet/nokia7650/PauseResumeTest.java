/*
 * Hides and shows the screen on the host's event thread, as the host does when the game loses
 * focus. In the menu this changes nothing. In play, keys and the clock stop while the screen is
 * hidden, and showing it again opens a dialog (state 30) that either resumes play or saves the
 * game and returns to the menu.
 */
package engine.midlet.nokia7650;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PauseResumeTest
{
    /**
     * hideNotify and showNotify run between frames on the event thread, like the host's own calls.
     */
    private static void hide() {
        Phone.onEventThread(() -> {
            Phone.screen.hideNotify();
            return null;
        });
    }

    private static void show() {
        Phone.onEventThread(() -> {
            Phone.screen.showNotify();
            return null;
        });
    }

    @Test
    public void aHiddenGameStopsAndAsksWhetherToContinueOnReturn() {
        Phone.toMenu();
        // hidden and shown in the menu, with no saved game: the new game runs as usual
        hide();
        show();
        Phone.press(Phone.FIRE);
        Phone.waitState(3);
        Phone.waitUntil("the clock counts down from 3:00", () -> Phone.get("minutes") == 2);
        Phone.press(Phone.UP);
        assertTrue(Phone.get("aimY") < 100);

        hide();
        final int clock = Phone.get("minutes") * 60 + Phone.get("seconds");
        // These keys arrive while the screen is hidden; after 1.5 seconds none of them has moved
        // the crosshair, fired, changed weapon or let the clock run.
        Phone.press(Phone.LEFT, Phone.FIRE, Phone.HASH);
        try {
            Thread.sleep(1500L);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        // 84 is where the crosshair started; the UP above changed only aimY.
        assertEquals(84, Phone.get("aimX"));
        assertEquals(8, Phone.get("pistolAmmo"));
        assertEquals(0, Phone.get("weaponIndex"));
        assertEquals(clock, Phone.get("minutes") * 60 + Phone.get("seconds"));

        show();
        assertEquals(30, Phone.get("state"));
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(1, Phone.get("continueYesSelected"));
        Phone.press(Phone.LEFT);
        assertEquals(0, Phone.get("continueYesSelected"));
        // LEFT_SOFT then FIRE resumes play, which the LEFT after it proves by moving the crosshair
        // again.
        Phone.press(Phone.LEFT_SOFT, Phone.FIRE);
        assertEquals(3, Phone.get("state"));
        Phone.press(Phone.LEFT);
        assertTrue(Phone.get("aimX") < 84);

        hide();
        show();
        // This time RIGHT then FIRE leaves for the menu, with the saved flag in record 1 set.
        Phone.press(Phone.RIGHT, Phone.FIRE);
        assertEquals(2, Phone.get("state"));
        assertTrue(new RmsValueStore("optChickShoot").readBoolean(1));
    }
}
