/*
 * Drives the About screen from the main menu and checks that its text scrolls only between two
 * limits taken from the screen's own fields. It then checks that a five-key sequence ending in
 * HASH sets secretEntered, and that once a new game starts KEY1 adds 100 points. Each key goes
 * through Phone, so it reaches the game between frames as it would on the phone.
 */
package engine.midlet.nokia7650;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AboutTest
{
    @Test
    public void aboutScrollsInsideItsBoxAndItsSecretKeysOpenThePointsKey() {
        Phone.toMenu();
        Phone.press(Phone.UP, Phone.UP, Phone.FIRE);
        assertEquals(5, Phone.get("state"));
        final Object about = Phone.field("aboutScreen");
        final String[] lines = (String[]) Phone.field(about, "lines");
        assertEquals("C<255,255,0>- CHICKEN SHOOT -", lines[0]);
        final int top = (Integer) Phone.field(about, "top");
        // bottom is the lowest scroll position, where the last line sits at the foot of the box:
        // top 40, height 100 and 10 lines of 12 give 40 + 100 - 120 = 20, below top only when the
        // text is taller than the box.
        final int bottom = top + (Integer) Phone.field(about, "height") - lines.length * (Integer) Phone.field(about, "lineHeight");
        assertTrue(bottom < top);
        Phone.hold(Phone.UP, "the text scrolls to its end", () -> (Integer) Phone.field(about, "scrollY") == bottom);
        // One more press at the limit must leave scrollY clamped there rather than running past
        // it.
        Phone.press(Phone.UP);
        assertEquals(bottom, Phone.field(about, "scrollY"));
        Phone.hold(Phone.DOWN, "the text scrolls back", () -> (Integer) Phone.field(about, "scrollY") == top);
        Phone.press(Phone.DOWN);
        assertEquals(top, Phone.field(about, "scrollY"));

        // a wrong key starts the sequence again
        Phone.press(Phone.KEY3, Phone.KEY8, Phone.KEY2, Phone.KEY7, Phone.HASH);
        assertEquals(0, Phone.get("secretEntered"));
        Phone.press(Phone.KEY3, Phone.KEY8, Phone.KEY7, Phone.KEY2, Phone.HASH);
        assertEquals(1, Phone.get("secretEntered"));
        // FIRE leaves the About screen for the menu, state 2.
        Phone.press(Phone.FIRE);
        assertEquals(2, Phone.get("state"));
        Phone.newGame();
        Phone.press(Phone.KEY1);
        assertEquals(100, Phone.get("score"));
    }
}
