/*
 * Chooses the last menu item and checks that the MIDlet ends and the host's launcher becomes
 * current.
 */
package engine.midlet.nokia7650;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

import static org.junit.Assert.assertEquals;

public class ExitTest
{
    @Test
    public void exitEndsTheMidletAndTheHostTakesOver() {
        Phone.toMenu();
        Phone.press(Phone.UP);
        assertEquals(4, Phone.get("mainMenuIndex"));
        // The key goes straight to the host rather than through Phone.press, whose frames run
        // through this MIDlet's display.
        Phone.keys().keyPressed(Phone.FIRE);
        Phone.waitUntil("the host's launcher takes over", () -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    }
}
