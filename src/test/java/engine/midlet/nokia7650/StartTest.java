package engine.midlet.nokia7650;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class StartTest
{
    @Test
    public void startShowsBothSplashScreensThenTheMenu() throws Exception {
        final ChickenShootScreen screen = Phone.start();
        Phone.waitState(0);
        assertNotNull(screen.loadSprite("1"));
        // loadSprite must hand back the very object the first splash holds as its background.
        assertTrue(screen.loadSprite("1") == Phone.field("background"));
        // A key press leaves the first splash.
        Phone.press(Phone.UP);
        Phone.waitState(1);
        assertTrue(screen.loadSprite("2") == Phone.field("background"));
        assertNotNull(Phone.field("menuSound"));
        assertNotNull(Phone.field("shotgunSound"));
        // one game loop, one frame each turn of the host's queue, also when the host starts the
        // MIDlet again, as it does when the phone window is restored
        assertEquals(1, framesPerTurn());
        MIDletBridge.getMIDletAccess(Phone.midlet).startApp();
        assertEquals(1, framesPerTurn());
        // the second splash gives way to the menu by itself after about 150 frames
        Phone.waitState(2);
        assertEquals(0, Phone.get("mainMenuIndex"));
    }

    private static int framesPerTurn() {
        // -1 marks a slot not yet filled; the first turn fills slot 0, the second slot 1, so 57
        // then 58 gives 1.
        final int[] ticks = { -1, -1 };
        Phone.everyFrameUntil("the host's queue turns twice", () -> {
            ticks[ticks[0] < 0 ? 0 : 1] = Phone.get("stateTicks");
            return ticks[1] >= 0;
        });
        return ticks[1] - ticks[0];
    }
}
