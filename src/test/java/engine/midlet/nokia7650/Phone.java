package engine.midlet.nokia7650;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.ui.EventDispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Test helper: starts the MIDlet Start in MicroEmulator's Headless host (RMS in memory), once for
 * the test JVM, and works the phone's keys through the host's event queue, as the phone does.
 */
class Phone
{
    /**
     * Negative codes are the arrows and soft keys as MIDP canvases get them; HASH and the KEY
     * constants are the character codes of '#' and the digits.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static final int HASH = 35, KEY0 = 48, KEY1 = 49, KEY2 = 50, KEY3 = 51, KEY7 = 55, KEY8 = 56;
    /**
     * Milliseconds any wait may take before the test fails.
     */
    static final long TIMEOUT = 60000L;

    static ChickenShootScreen screen;
    static Start midlet;

    static ChickenShootScreen start() {
        // The host starts only once per JVM; later tests reuse the running MIDlet.
        if (screen == null) {
            // The system class loader gives the MIDlet the test's own classes, so the casts to
            // ChickenShootScreen, Start and HighScores hold.
            Headless.main(new String[] { "--usesystemclassloader", Start.class.getName() });
            attach();
        }
        return screen;
    }

    /** The host destroys the running MIDlet and starts Start again, as at the phone's next start. */
    static void restart() {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        attach();
    }

    private static void attach() {
        midlet = (Start) MIDletBridge.getCurrentMIDlet();
        // The current displayable is null until the MIDlet sets its screen.
        waitUntil("the game screen shows", () -> Display.getDisplay(midlet).getCurrent() != null);
        screen = (ChickenShootScreen) Display.getDisplay(midlet).getCurrent();
    }

    /** Runs on the host's event thread, between two frames of the game, and returns what it gives. */
    static <T> T onEventThread(final Supplier<T> action) {
        // On the event thread itself, queueing and waiting would block the thread the action
        // needs.
        if (EventDispatcher.EVENT_DISPATCHER_NAME.equals(Thread.currentThread().getName())) {
            return action.get();
        }
        final Object[] result = new Object[1];
        final CountDownLatch done = new CountDownLatch(1);
        // The action runs after the events already queued, so it sees the game between two frames.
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
        // The second trip also waits for whatever was queued while the first one waited.
        onEventThread(() -> null);
    }

    static DisplayAccess keys() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Forgets the sound last played, so that the next one can be told apart. */
    static void forgetSound() {
        onEventThread(() -> {
            screen.currentSound = null;
            return null;
        });
    }

    /** Presses each key in turn, holds it over a frame of the game, and lets it go. */
    static void press(final int... keys) {
        for (int i = 0; i < keys.length; ++i) {
            keys().keyPressed(keys[i]);
            // Held over a frame, so the game sees the key down at least once.
            frame();
            keys().keyReleased(keys[i]);
            // A frame after the release keeps the next key press apart from this one.
            frame();
        }
    }

    /** Checks the condition between every two frames until it holds. */
    static void everyFrameUntil(final String what, final Supplier<Boolean> condition) {
        final CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(new Runnable() {
            public void run() {
                if (condition.get()) {
                    done.countDown();
                } else {
                    // Queues itself again, so the condition is checked once per pass of the event
                    // queue and only on the event thread.
                    Display.getDisplay(midlet).callSerially(this);
                }
            }
        });
        try {
            assertTrue("timed out waiting until " + what, done.await(TIMEOUT, TimeUnit.MILLISECONDS));
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Holds a key down until the condition holds. */
    static void hold(final int key, final String what, final Supplier<Boolean> condition) {
        onEventThread(() -> {
            // Pressed straight on the screen, so the release below falls in the same turn that
            // sees the condition and the key stays down no frame longer.
            screen.keyPressed(key);
            return null;
        });
        everyFrameUntil(what, () -> {
            if (!condition.get()) {
                return false;
            }
            screen.keyReleased(key);
            return true;
        });
    }

    /** Presses FIRE between two frames as soon as the condition holds there, as a quick player would. */
    static void fireWhen(final String what, final Supplier<Boolean> ready) {
        everyFrameUntil(what, () -> {
            if (!ready.get()) {
                return false;
            }
            // Pressed in the turn that sees the condition, so what the condition read is the game
            // that the shot meets.
            screen.keyPressed(FIRE);
            return true;
        });
        frame();
        keys().keyReleased(FIRE);
        frame();
    }

    /**
     * Polls from the test thread every 5 ms and not between frames.
     */
    static void waitUntil(final String what, final Supplier<Boolean> condition) {
        final long end = System.currentTimeMillis() + TIMEOUT;
        while (!condition.get()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting until " + what);
            }
            try {
                Thread.sleep(5L);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static void waitState(final int state) {
        // The message is built before waiting, so it shows the state when the wait began.
        waitUntil("state is " + state + " (now " + screen.state + ")", () -> get("state") == state);
    }

    /** Reads one of the screen's int or boolean fields between two frames. */
    static int get(final String name) {
        return onEventThread(() -> {
            final Object value = field(name);
            // Booleans read as 1 or 0; any other type throws ClassCastException.
            return value instanceof Boolean ? (((Boolean) value) ? 1 : 0) : ((Integer) value).intValue();
        });
    }

    static Object field(final String name) {
        return field(screen, name);
    }

    static Object field(final Object owner, final String name) {
        try {
            Class<?> type = owner.getClass();
            while (true) {
                try {
                    final Field f = type.getDeclaredField(name);
                    f.setAccessible(true);
                    return f.get(owner);
                } catch (NoSuchFieldException e) {
                    // Fields declared in a superclass are found too; past Object the
                    // NoSuchFieldException is rethrown and wrapped.
                    type = type.getSuperclass();
                    if (type == null) {
                        throw e;
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** From the splash screens to the main menu, by key presses. */
    static void toMenu() {
        start();
        while (get("state") != 2) {
            // From the menu itself nothing is pressed.
            press(FIRE);
        }
    }

    /** From the menu into a new game. */
    static void newGame() {
        press(FIRE);
        // With a saved game FIRE opens the continue question (31), where DOWN, FIRE starts a new
        // game.
        if (get("state") == 31) {
            press(DOWN, FIRE);
        }
        waitState(3);
    }

    /**
     * Leaves a new game through the exit dialog, so that it is saved, writes the given records
     * (id, value, id, value...) over it in the store optChickShoot and continues it.
     */
    static void continueSaved(final int... records) {
        toMenu();
        newGame();
        press(RIGHT_SOFT, LEFT, FIRE);
        waitState(2);
        final RmsValueStore store = new RmsValueStore("optChickShoot");
        for (int i = 0; i < records.length; i += 2) {
            // Every record holds a short, so larger values are cut to 16 bits.
            store.writeShort(records[i], (short) records[i + 1]);
        }
        press(FIRE);
        // The continue question shows because the game was saved, and FIRE continues with the
        // written records.
        assertEquals(31, get("state"));
        press(FIRE);
        waitState(3);
    }

    /** Where the crosshair points on the level's background. */
    static int aimedX() {
        final int aimX = get("aimX");
        // Integer arithmetic: aimX 88 gives 88 + 40 = 128.
        return aimX + 80 * aimX / 176;
    }

    static int aimedY() {
        final int aimY = get("aimY");
        // aimY 104 gives 104 + 32 = 136.
        return aimY + 64 * aimY / 208;
    }

    /** Moves the crosshair with the arrows until it points within ten pixels of x, y. */
    static void aimAt(final int x, final int y) {
        if (aimedX() < x - 10) {
            // Also stops at the crosshair's edge, so a target out of reach does not hold the key
            // until the timeout.
            hold(RIGHT, "aimed at " + x, () -> aimedX() >= x - 10 || get("aimX") == 144);
        } else if (aimedX() > x + 10) {
            hold(LEFT, "aimed at " + x, () -> aimedX() <= x + 10 || get("aimX") == 0);
        }
        if (aimedY() < y - 10) {
            hold(DOWN, "aimed at " + y, () -> aimedY() >= y - 10 || get("aimY") == 176);
        } else if (aimedY() > y + 10) {
            hold(UP, "aimed at " + y, () -> aimedY() <= y + 10 || get("aimY") == 0);
        }
    }
}
