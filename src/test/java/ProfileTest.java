/*
 * Opens home slot 7, the profile scene 31, and pages its five cards with right. The portrait
 * colour at (180, 50) shows for the met first card only, and right soft returns home.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

class ProfileTest {
    private static final int PORTRAIT = 0xF0A0C0;

    @Test
    void fivePagesAMetGirlsDataAndAnUnmetGirlsQuestionMarks() {
        GameCanvas canvas = Phone.home();
        Phone.slot(7);
        assertEquals(31, canvas.scene);
        assertEquals(5, canvas.pageCount);
        Phone.waitFor("宋茜雯's picture", () -> Phone.pixel(180, 50) == PORTRAIT);
        Phone.press(Phone.RIGHT);
        assertEquals(1, canvas.cardIndex);
        Phone.waitFor("the page of 苏玉琪", () -> !canvas.redrawNeeded);
        assertNotEquals(PORTRAIT, Phone.pixel(180, 50), "no picture of a girl not met");
        // Four more presses reach card 4, shown as page 5, so pageNumber runs one ahead of
        // cardIndex.
        Phone.press(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT);
        assertEquals(5, canvas.pageNumber);
        assertEquals(4, canvas.cardIndex);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(30, canvas.scene);
    }
}
