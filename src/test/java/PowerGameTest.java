/*
 * Plays the three-throw power mini-game of job 2 twice and checks pay and stat 5 after each. play
 * pins the target at 200 for each throw and presses fire inside the waitFor condition. That
 * condition runs under the canvas lock, so the press lands on the frame where the power is in the
 * wanted range.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PowerGameTest {
    private GameCanvas canvas;

    @Test
    void threeThrowsPayByTheHitsOfTheFirstTwo() {
        canvas = Phone.home();
        canvas.unlocked[3] = true;
        // The last throw hits: 200 a counted hit.
        play(true, false, true);
        assertEquals(300 + 200, canvas.money);
        // Stat 5 gains 40 a session, so it reads 40 after the first and 80 after the second.
        assertEquals(40, canvas.stats[5][0]);
        // The last throw misses: 100 a counted hit.
        play(true, false, false);
        assertEquals(500 + 100, canvas.money);
        assertEquals(80, canvas.stats[5][0]);
    }

    private void play(boolean... hits) {
        Phone.work(2);
        assertEquals(36, canvas.scene);
        for (int i = 0; i < 3; i++) {
            int round = i + 1;
            Phone.waitFor("throw " + round, () -> canvas.targetIndex == round && !canvas.powerStopped);
            // The target stands at 200: full power (25-27) lands within 10 px of it, power 0-3 far short.
            canvas.sliderTargetX = 200;
            boolean hit = hits[i];
            Phone.waitFor("the power to throw at", () -> {
                if (hit ? canvas.powerRising && canvas.powerLevel >= 25 : canvas.powerLevel <= 2) {
                    canvas.keyPressed(Phone.FIRE);
                    return true;
                }
                return false;
            });
            Phone.waitFor("the throw", () -> canvas.powerStopped);
            // Fire is let go only once the throw has stopped, so the held key lasts through the
            // frame that reads it.
            canvas.keyReleased(Phone.FIRE);
        }
        Phone.waitFor("home", () -> canvas.scene == 30);
    }
}
