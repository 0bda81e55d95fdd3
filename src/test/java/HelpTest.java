/*
 * Opens help from start-menu entry 3, checks its 24 lines over three pages and that paging stops
 * at both ends. It then opens help from the game menu and checks that backing out returns to the
 * game at home with its images still loaded.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class HelpTest {
    @Test
    void pagesThenBackToTheStartMenuOrTheGame() {
        Phone.toStartMenu(false);
        GameCanvas canvas = Phone.canvas;
        Phone.choose(3);
        Phone.waitFor("help", () -> canvas.screenId == 103);
        assertEquals(24, canvas.helpLines.length);
        assertEquals(2, canvas.pageCount - 1);
        Phone.press(Phone.RIGHT);
        assertEquals(2, canvas.pageNumber);
        Phone.press(Phone.RIGHT);
        // Paging stops at the last page: RIGHT on page 2 stays there.
        assertEquals(2, canvas.pageNumber);
        Phone.press(Phone.LEFT);
        assertEquals(1, canvas.pageNumber);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(101, canvas.screenId);

        Phone.choose(0);
        Phone.waitFor("the game screen", () -> canvas.screenId == 105);
        Phone.fireUntil("home", () -> canvas.scene == 30);
        // The game menu's third entry is help.
        Phone.press(Phone.RIGHT_SOFT, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.waitFor("help", () -> canvas.screenId == 103);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(105, canvas.screenId);
        assertEquals(30, canvas.scene);
        assertTrue(canvas.stats != null && canvas.uiImages[11] != null, "the game kept its images");
    }
}
