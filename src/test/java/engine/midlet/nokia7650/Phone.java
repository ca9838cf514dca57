package engine.midlet.nokia7650;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Test helper: starts the MIDlet Start in MicroEmulator's Headless host (RMS in memory), once for
 * the test JVM, and works the phone's keys through the host's event queue, as the phone does.
 */
class Phone
{
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static final int HASH = 35, KEY0 = 48, KEY1 = 49, KEY2 = 50, KEY3 = 51, KEY7 = 55, KEY8 = 56;
    static final long TIMEOUT = 60000L;

    static ChickenShootScreen screen;
    static Start midlet;

    static ChickenShootScreen start() {
        if (screen == null) {
            Headless.main(new String[] { "--usesystemclassloader", Start.class.getName() });
            midlet = (Start) MIDletBridge.getCurrentMIDlet();
            waitUntil("the game screen shows", () -> Display.getDisplay(midlet).getCurrent() != null);
            screen = (ChickenShootScreen) Display.getDisplay(midlet).getCurrent();
        }
        return screen;
    }

    /** Runs on the host's event thread, between two frames of the game, and returns what it gives. */
    static <T> T onEventThread(final Supplier<T> action) {
        final Object[] result = new Object[1];
        final CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(() -> {
            try {
                result[0] = action.get();
            } finally {
                done.countDown();
            }
        });
        try {
            assertTrue("the host's event thread answers", done.await(TIMEOUT, TimeUnit.MILLISECONDS));
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        @SuppressWarnings("unchecked")
        final T t = (T) result[0];
        return t;
    }

    /** Lets every frame that was due run once. */
    static void frame() {
        onEventThread(() -> null);
        onEventThread(() -> null);
    }

    static DisplayAccess keys() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Presses a key, holds it over a frame of the game, and lets it go. */
    static void press(final int key) {
        keys().keyPressed(key);
        frame();
        keys().keyReleased(key);
        frame();
    }

    static void press(final int... keys) {
        for (int i = 0; i < keys.length; ++i) {
            press(keys[i]);
        }
    }

    static void waitUntil(final String what, final Supplier<Boolean> condition) {
        final long end = System.currentTimeMillis() + TIMEOUT;
        while (!condition.get()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting until " + what);
            }
            try {
                Thread.sleep(20L);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static void waitState(final int state) {
        waitUntil("state is " + state + " (now " + screen.state + ")", () -> onEventThread(() -> screen.state == state));
    }

    /** Reads one of the screen's fields between two frames. */
    static int get(final String name) {
        return onEventThread(() -> {
            final Object value = field(name);
            return value instanceof Boolean ? (((Boolean) value) ? 1 : 0) : ((Integer) value).intValue();
        });
    }

    static Object field(final String name) {
        try {
            Field f;
            try {
                f = ChickenShootScreen.class.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                f = BaseCanvas.class.getDeclaredField(name);
            }
            f.setAccessible(true);
            return f.get(screen);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** From the splash screens to the main menu, by key presses. */
    static void toMenu() {
        start();
        waitUntil("a splash screen or the menu shows", () -> screen.state <= 2 && screen.state >= 0);
        while (get("state") != 2) {
            press(FIRE);
        }
        assertEquals(2, get("state"));
    }
}
