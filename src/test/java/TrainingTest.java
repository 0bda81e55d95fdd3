/*
 * Rolls home slot 0 with seed 7 from a fresh home. It checks the shown deltas, the stats they were
 * applied to, the affection point they win and the date after the roll.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Random;

import org.junit.jupiter.api.Test;

class TrainingTest {
    @Test
    void aRollShowsItsChangesThenAppliesThemWithAffectionAndTheNextDay() {
        GameCanvas canvas = Phone.home();
        canvas.random = new Random(7);
        int start = canvas.tick;
        Phone.roll(0);
        // At about 10 frames a second, 20 ticks is about 2 seconds.
        assertTrue(canvas.tick - start >= 20, "the roll and its result show for about 2 s");
        int[] d = canvas.statDeltas;
        // With fatigue 0 the roll always succeeds: 知识 +4 to +8, 杂学 -2 to 0, 魅力 0 to 2, fatigue +6.
        assertTrue(canvas.rollFavorable);
        assertTrue(d[0] >= 4 && d[0] <= 8 && d[3] >= -2 && d[3] <= 0 && d[4] >= 0 && d[4] <= 2);
        int[] stats = {canvas.stats[0][0], canvas.stats[1][0], canvas.stats[2][0], canvas.stats[3][0], canvas.stats[4][0], canvas.stats[5][0]};
        // Each stat starts at 30 and fatigue at 0, so fatigue reads 6 after the roll.
        assertArrayEquals(new int[] {30 + d[0], 30, 30, 30 + d[3], 30 + d[4], 6}, stats);
        assertEquals(d[0] >= 5 ? 1 : 0, canvas.affection[4], "知识 +5 or more wins 林水心 a point");
        assertArrayEquals(new int[] {2, 9, 2, 2}, new int[] {canvas.year, canvas.month, canvas.day, canvas.weekday});
    }
}
