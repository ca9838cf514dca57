/*
 * Continues level 5 from saved records holding small ammo counts, then fires each weapon dry in
 * turn, with hash switching weapon and key 0 reloading. It checks the ammo counts after each step
 * and that firing an empty gun plays the empty sound.
 */
package engine.midlet.nokia7650;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class WeaponsTest
{
    private static void fire(final int times) {
        for (int i = 0; i < times; ++i) {
            Phone.press(Phone.FIRE);
        }
    }

    /**
     * Forgets the last sound first, so the assertSame can pass only on a sound played by this
     * press.
     */
    private static void assertEmptySoundOnFire() {
        Phone.forgetSound();
        Phone.press(Phone.FIRE);
        assertSame(Phone.field(Phone.field("emptySound"), "sound"), Phone.screen.currentSound);
    }

    @Test
    public void eachWeaponEmptiesAndReloadsByItsOwnRule() {
        // level 5 has no bonus boxes to bring clips; records: 9 shotgun clips, 10 shotgun rounds,
        // 11 machine gun clips, 12 its rounds, 13 kurka gun clips, 14 its rounds, 15 level
        Phone.continueSaved(9, 1, 10, 1, 11, 1, 12, 1, 13, 0, 14, 1, 15, 5);
        fire(8);
        assertEquals(0, Phone.get("pistolAmmo"));
        assertEmptySoundOnFire();
        assertEquals(0, Phone.get("pistolAmmo"));
        Phone.press(Phone.KEY0);
        // The pistol reloads to 8 although the saved records hold no pistol clips.
        assertEquals(8, Phone.get("pistolAmmo"));

        Phone.press(Phone.HASH);
        fire(1);
        assertEmptySoundOnFire();
        Phone.press(Phone.KEY0);
        // The one shotgun clip gives 7 rounds and is used up, so after those 7 shots a reload
        // leaves the gun at 0.
        assertEquals(7, Phone.get("shotgunAmmo"));
        assertEquals(0, Phone.get("shotgunClips"));
        fire(7);
        Phone.press(Phone.KEY0);
        assertEquals(0, Phone.get("shotgunAmmo"));

        Phone.press(Phone.HASH);
        fire(1);
        // After one shot the machine gun already holds 12 with no clips left, without a key 0
        // press.
        assertEquals(12, Phone.get("machineAmmo"));
        assertEquals(0, Phone.get("machineClips"));

        Phone.press(Phone.HASH);
        fire(1);
        assertEquals(0, Phone.get("kurkaAmmo"));
        assertEmptySoundOnFire();
        // The fourth hash press brings the index back to 0, the pistol, which still holds its 8
        // rounds.
        Phone.press(Phone.HASH);
        assertEquals(0, Phone.get("weaponIndex"));
        assertEquals(8, Phone.get("pistolAmmo"));
    }
}
