/*
 * Starts a new game from start-menu entry 0 and follows the opening talk, the meeting with girl 0
 * and the arrival at home. It then checks the starting stats, money and date, and that only girl 0
 * is met.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class NewGameTest {
    @Test
    void openingThenMeetingGirlZeroThenHome() {
        Phone.toStartMenu(false);
        GameCanvas canvas = Phone.canvas;
        Phone.choose(0);
        // Fire held through the loader is dropped until the first line has been drawn.
        Phone.waitFor("the loader", () -> canvas.screenId == 104);
        Phone.hold(Phone.FIRE, "the opening", () -> canvas.screenId == 105 && canvas.segmentEnd != 0);
        // Had a page already been turned, segmentStart would be past 1.
        assertEquals(1, canvas.segmentStart);
        assertEquals(37, canvas.scene);
        // An eventIndex of -1 marks the opening, before any girl's meeting.
        assertEquals(-1, canvas.eventIndex);
        assertEquals("|新学期开始了，我升上了二年级。", canvas.dialogLines[0]);
        Phone.fireUntil("the meeting with girl 0", () -> canvas.eventIndex == 0);
        assertEquals("宋茜雯|你好，你就是隔壁班的同学吧？", canvas.dialogLines[0]);
        Phone.fireUntil("home", () -> canvas.scene == 30);
        int[] values = new int[6];
        for (int i = 0; i < 6; i++) {
            values[i] = canvas.stats[i][0];
        }
        // All five study stats start at 30 and stats[5] at 0.
        assertArrayEquals(new int[] {30, 30, 30, 30, 30, 0}, values);
        assertEquals(300, canvas.money);
        assertArrayEquals(new int[] {2, 9, 1, 1}, new int[] {canvas.year, canvas.month, canvas.day, canvas.weekday});
        assertArrayEquals(new boolean[] {true, false, false, false, false}, canvas.unlocked);
    }
}
