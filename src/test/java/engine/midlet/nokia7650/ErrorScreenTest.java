/*
 * Asks the screen for a sprite that does not load, then checks that the next frame shows the error
 * screen, state -2, naming that sprite, and that FIRE does not leave it.
 */
package engine.midlet.nokia7650;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ErrorScreenTest
{
    @Test
    public void aMissingImageShowsTheErrorScreen() {
        Phone.toMenu();
        assertNull(Phone.onEventThread(() -> Phone.screen.loadSprite("tlo9")));
        Phone.frame();
        assertEquals(-2, Phone.get("state"));
        assertEquals("load: tlo9", Phone.field("errorMessage"));
        Phone.press(Phone.FIRE);
        assertEquals(-2, Phone.get("state"));
    }
}
