/*
 * Skips the logo with the left soft key and checks that the press is used up: the prompt appears
 * before tick 20 and, half a second later, is still waiting with music off.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class LogoSkipTest {
    @Test
    void aSoftKeyDuringTheLogoSkipsToThePromptAndIsUsedUp() {
        GameCanvas canvas = Phone.start();
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the music prompt", () -> canvas.screenId == 99);
        assertTrue(canvas.tick < 20, "the logo was cut short");
        Phone.sleep(500);
        assertEquals(99, canvas.screenId);
        assertFalse(canvas.musicOn);
    }
}
