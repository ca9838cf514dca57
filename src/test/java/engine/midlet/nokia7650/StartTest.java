package engine.midlet.nokia7650;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class StartTest
{
    @Test
    public void startShowsBothSplashScreensThenTheMenu() {
        final ChickenShootScreen screen = Phone.start();
        Phone.waitState(0);
        assertNotNull(screen.loadSprite("1"));
        assertTrue(screen.loadSprite("1") == Phone.field("background"));
        Phone.press(Phone.UP);
        Phone.waitState(1);
        assertTrue(screen.loadSprite("2") == Phone.field("background"));
        assertNotNull(Phone.field("menuSprite"));
        assertNotNull(Phone.field("shotgunSprite"));
        // the second splash gives way to the menu by itself after about 150 frames
        Phone.waitState(2);
        assertEquals(0, Phone.get("mainMenuIndex"));
    }
}
