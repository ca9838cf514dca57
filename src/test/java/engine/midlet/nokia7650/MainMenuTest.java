/*
 * Steps through the five menu items with the arrows, checking that the index wraps both ways and
 * that each move plays the menu sound. Then it opens the item at index 1, state 6.
 */
package engine.midlet.nokia7650;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class MainMenuTest
{
    @Test
    public void upAndDownMoveOverTheItemsAndWrapRoundWithTheMenuSound() {
        Phone.toMenu();
        final Object menuSound = Phone.field(Phone.field("menuSound"), "sound");
        final int[] keys = { Phone.UP, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN };
        final int[] items = { 4, 0, 1, 2, 3, 4, 0 };
        for (int i = 0; i < keys.length; ++i) {
            // Clearing the last sound first makes each assertSame prove that this press played it.
            Phone.forgetSound();
            Phone.press(keys[i]);
            assertEquals(items[i], Phone.get("mainMenuIndex"));
            assertSame(menuSound, Phone.screen.currentSound);
        }
        Phone.press(Phone.DOWN, Phone.FIRE);
        assertEquals(6, Phone.get("state"));
    }
}
