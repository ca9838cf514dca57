/*
 * Checks that fire on the third main menu entry switches sound off, that later cursor moves then
 * play nothing, and that a second fire switches sound on so the next move plays again.
 */
package engine.midlet.nokia7650;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class SoundToggleTest
{
    @Test
    public void fireOnSoundTurnsEffectsOffAndOnAgain() {
        Phone.toMenu();
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals(0, Phone.get("soundOn"));
        Phone.forgetSound();
        Phone.press(Phone.DOWN, Phone.UP);
        assertEquals(2, Phone.get("mainMenuIndex"));
        assertNull(Phone.screen.currentSound);
        Phone.press(Phone.FIRE);
        assertEquals(1, Phone.get("soundOn"));
        Phone.press(Phone.DOWN);
        assertNotNull(Phone.screen.currentSound);
    }
}
