/*
 * Checks the start menu. Its prompt stays up without input, any key such as '7' slides in all
 * seven entries to x 120, and the selection wraps from 0 up to 6 and back.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class StartMenuTest {
    @Test
    void promptUntilAKeyThenSevenEntriesThatWrap() {
        GameCanvas canvas = Phone.start();
        Phone.waitFor("the music prompt", () -> canvas.screenId == 99);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the start menu", () -> canvas.screenId == 101);
        assertEquals("按任意键开始游戏", canvas.message);
        // Half a second without a key must leave the prompt unfinished.
        Phone.sleep(500);
        assertFalse(canvas.introDone);
        Phone.press('7');
        Phone.waitFor("the entries slid in", () -> canvas.startMenuShown);
        for (int i = 0; i < 7; i++) {
            assertEquals(120, canvas.startPositions[i][0]);
        }
        Phone.press(Phone.UP);
        assertEquals(6, canvas.startSelection);
        Phone.press(Phone.DOWN);
        assertEquals(0, canvas.startSelection);
        Phone.press(Phone.DOWN);
        assertEquals(1, canvas.startSelection);
    }
}
