/*
 * Shoots the bonus box as soon as it shows and checks its effect by type. Types 0 to 2 add 10, 20
 * or 30 seconds to the clock; types 3 to 5 add one shotgun clip, or two machine or kurka clips.
 */
package engine.midlet.nokia7650;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BonusTest
{
    @Test
    public void aHitBonusBoxAddsTimeWithTheMinuteCarryOrClips() {
        // a clock of 1:59 (records 21 minutes, 20 seconds), so that most time boxes carry a minute
        Phone.continueSaved(21, 1, 20, 59);
        Phone.aimAt(Phone.get("bonusX"), Phone.get("bonusY"));
        final int[] before = new int[5];
        Phone.fireWhen("the bonus box shows", () -> {
            // The snapshot is taken in the frame where the box appears, before FIRE goes down.
            if (Phone.get("bonusState") != 1) {
                return false;
            }
            before[0] = Phone.get("bonusType");
            before[1] = Phone.get("minutes") * 60 + Phone.get("seconds");
            before[2] = Phone.get("shotgunClips");
            before[3] = Phone.get("machineClips");
            before[4] = Phone.get("kurkaClips");
            return true;
        });
        final int type = before[0];
        final int time = Phone.get("minutes") * 60 + Phone.get("seconds");
        final int added = type < 3 ? 10 * (type + 1) : 0;
        // The clock may tick once between the snapshot and the check, hence one second of slack:
        // 119 seconds plus 20 allows 138 or 139.
        assertTrue("time " + before[1] + " + " + added + " -> " + time, time <= before[1] + added && time >= before[1] + added - 1);
        // Seconds must have carried into minutes rather than run past 60.
        assertTrue(Phone.get("seconds") <= 60);
        assertEquals(before[2] + (type == 3 ? 1 : 0), Phone.get("shotgunClips"));
        assertEquals(before[3] + (type == 4 ? 2 : 0), Phone.get("machineClips"));
        assertEquals(before[4] + (type == 5 ? 2 : 0), Phone.get("kurkaClips"));
    }
}
