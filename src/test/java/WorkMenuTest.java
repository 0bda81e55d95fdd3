/*
 * Opens the work menu at home slot 8. Jobs 1 and 2 show a locked message until unlocked[3] is set,
 * and then job 2 opens its list. Back at job 0, fire opens its list and a second fire starts scene
 * 34.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class WorkMenuTest {
    @Test
    void jobsOpenWithTheirGirlsAndShowTheirLists() {
        GameCanvas canvas = Phone.home();
        Phone.slot(8);
        assertTrue(canvas.workMenuOpen);
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.expectMessage("打工项目未开启");
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.expectMessage("打工项目未开启");
        canvas.unlocked[3] = true;
        Phone.press(Phone.FIRE);
        assertTrue(canvas.workListOpen);
        assertEquals("酒吧吧员", canvas.workLines[0]);
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse(canvas.workListOpen);
        Phone.press(Phone.UP, Phone.UP, Phone.FIRE);
        assertEquals("餐厅服务", canvas.workLines[0]);
        Phone.press(Phone.FIRE);
        assertEquals(34, canvas.scene);
    }
}
