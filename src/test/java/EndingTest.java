import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class EndingTest {
    private GameCanvas canvas;

    @Test
    @Order(1)
    void onYear4June30TheGirlAt100HasHerEndingThenTheStartMenu() {
        canvas = Phone.home();
        canvas.affection[4] = 100;
        toTheEnd();
        assertEquals("林水心|……那本笔记，我想一直借下去。", canvas.dialogLines[1]);
        Phone.fireUntil("the start menu", () -> canvas.screenId == 101);
    }

    // After her ending, the next game's ending is chosen again.
    @Test
    @Order(2)
    void withNoGirlAt100TheEndingIsOverEndPagedInRowsOfTen() {
        canvas = Phone.home();
        toTheEnd();
        assertEquals("|毕业的日子到了。", canvas.dialogLines[0]);
        Phone.fireUntil("the long line", () -> canvas.lineIndex == 1 && canvas.segmentEnd != 0);
        assertEquals("主角|两年的校园生活就这样结束了，虽然没有找到心仪的女孩，但这段日子我永远不会忘记。", canvas.dialogLines[1]);
        // The first page shows two rows of ten from character 3: the next page starts at 23.
        Phone.press(Phone.FIRE);
        assertEquals(23, canvas.segmentStart);
        Phone.fireUntil("the start menu", () -> canvas.screenId == 101);
    }

    private void toTheEnd() {
        synchronized (canvas) {
            canvas.year = 4;
            canvas.month = 6;
            canvas.day = 29;
        }
        Phone.roll(5);
        // Fire held through the loader is dropped until the first line has been drawn.
        Phone.waitFor("the loader", () -> canvas.screenId == 104);
        Phone.hold(Phone.FIRE, "the ending", () -> canvas.screenId == 107 && canvas.segmentEnd != 0);
        assertEquals(1, canvas.segmentStart);
    }
}
