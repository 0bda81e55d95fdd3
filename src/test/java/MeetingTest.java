/*
 * Rests with stats set on and just past the limits to check how 苏玉琪 is met: 杂学 must be over 100
 * and charm over 50. Only then is she met, with her meeting talk and affection 20, and no other
 * girl is met.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MeetingTest {
    @Test
    void aStatOver100WithCharmOver50MeetsHerGirl() {
        GameCanvas canvas = Phone.home();
        // 杂学 (stat 3) belongs to 苏玉琪, girl 1. Rest leaves stats 0-4 as they are.
        synchronized (canvas) {
            canvas.stats[3][0] = 100;
            canvas.stats[4][0] = 60;
        }
        // 100 and 60 fail on 杂学 alone.
        Phone.roll(5);
        assertFalse(canvas.unlocked[1], "100 is not over 100");
        synchronized (canvas) {
            canvas.stats[3][0] = 101;
            canvas.stats[4][0] = 50;
        }
        Phone.roll(5);
        assertFalse(canvas.unlocked[1], "charm 50 is not over 50");
        // With 101 already set, 51 passes both limits on the next rest.
        canvas.stats[4][0] = 51;
        Phone.roll(5);
        assertTrue(canvas.unlocked[1]);
        assertEquals(37, canvas.scene);
        assertEquals(1, canvas.eventIndex);
        assertEquals("苏玉琪|哇！你懂的东西好多啊！", canvas.dialogLines[0]);
        assertEquals(20, canvas.affection[1]);
        Phone.fireUntil("home", () -> canvas.scene == 30);
        assertFalse(canvas.unlocked[2] || canvas.unlocked[3] || canvas.unlocked[4]);
    }
}
