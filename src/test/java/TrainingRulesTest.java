/*
 * Sets stats on the live canvas under its lock, rolls home slots and checks training's limits and
 * its charm rule.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Random;

import org.junit.jupiter.api.Test;

class TrainingRulesTest {
    @Test
    void statsStayWithin0And999AndFatigueWithin0And100() {
        GameCanvas canvas = Phone.home();
        synchronized (canvas) {
            canvas.stats[0][0] = 997;
            canvas.stats[3][0] = 0;
            canvas.stats[5][0] = 0;
        }
        // Slot 0 raises stat 0 from 997 but stops at 999, and its drop in stat 3 stops at 0.
        Phone.roll(0);
        assertEquals(999, canvas.stats[0][0]);
        assertEquals(0, canvas.stats[3][0]);

        // At fatigue 100 no roll succeeds, and fatigue stays at 100.
        canvas.stats[5][0] = 100;
        Phone.roll(0);
        assertFalse(canvas.rollFavorable);
        assertEquals(100, canvas.stats[5][0]);

        canvas.stats[5][0] = 10;
        // Slot 5 lowers fatigue; from 10 it stops at 0.
        Phone.roll(5);
        assertEquals(0, canvas.stats[5][0]);
    }

    @Test
    void aCharmGainOfTenWinsEveryGirlAPoint() {
        GameCanvas canvas = Phone.home();
        synchronized (canvas) {
            canvas.stats[5][0] = 0;
            // The fixed seed makes slot 4's charm gain repeatable.
            canvas.random = new Random(195);
            canvas.affection = new int[] {40, 100, 0, 0, 0};
        }
        Phone.roll(4);
        assertTrue(canvas.statDeltas[4] >= 10, "seed 195 gives 容姿 +10 or more");
        // Every girl gains one point, but the one at 100 stays at 100.
        assertArrayEquals(new int[] {41, 100, 1, 1, 1}, canvas.affection);
    }
}
