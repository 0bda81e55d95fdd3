/*
 * Opens the about screen 102 from start-menu entry 5, checks its three pages, pages right to the
 * last one and returns to screen 101 with the right soft key.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class AboutTest {
    @Test
    void pagesWithoutTheByteOrderMarkThenBack() {
        Phone.toStartMenu(false);
        GameCanvas canvas = Phone.canvas;
        Phone.choose(5);
        Phone.waitFor("about", () -> canvas.screenId == 102);
        // An exact match fails if a byte order mark is left in front of the first line's text.
        assertEquals("恋爱养成游戏", canvas.aboutLines[0]);
        assertEquals(2, canvas.pageCount - 1);
        Phone.press(Phone.RIGHT, Phone.RIGHT);
        assertEquals(2, canvas.pageNumber);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(101, canvas.screenId);
    }
}
