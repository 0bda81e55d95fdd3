/*
 * Checks the refusals of a call from home slot 6: a call on weekday 6, a second appointment in one
 * week, a girl not yet met, a place out of season, a place that costs more than the money held and
 * a girl who declines. It then checks how a booked weekday is carried past the end of a month and
 * a year, and that closed places are drawn dimmer than open ones.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CallRulesTest {
    @Test
    void refusals() {
        GameCanvas canvas = Phone.home();
        synchronized (canvas) {
            canvas.money = 300;
            canvas.month = 9;
            canvas.day = 6;
            canvas.weekday = 6;
        }
        Phone.slot(6);
        Phone.expectMessage("今天不能约人");
        synchronized (canvas) {
            canvas.weekday = 1;
            canvas.hasAppointment = true;
        }
        Phone.slot(6);
        Phone.expectMessage("这周已经有约了");
        canvas.hasAppointment = false;
        Phone.slot(6);
        Phone.press(Phone.RIGHT, Phone.FIRE);
        assertFalse(canvas.inDate, "苏玉琪 has not been met");
        // 滑雪场 opens in months 12-2, and 游乐场 costs 500 of the 300 there is.
        Phone.press(Phone.LEFT, Phone.FIRE, Phone.FIRE, Phone.RIGHT);
        // RIGHT moves to the right column, whose first row is place 8, so six DOWN presses reach
        // place 14.
        for (int i = 0; i < 6; i++) {
            Phone.press(Phone.DOWN);
        }
        assertEquals(14, canvas.locationIndex);
        Phone.press(Phone.FIRE);
        Phone.expectMessage("地点未开放");
        // Two UP presses from 14 land on 12, 游乐场.
        Phone.press(Phone.UP, Phone.UP, Phone.FIRE);
        Phone.expectMessage("资金不够");
        // At affection 0 she always declines: nothing is booked or paid, and the day passes.
        canvas.affection[0] = 0;
        Phone.press(Phone.LEFT, Phone.UP, Phone.UP, Phone.UP, Phone.UP);
        assertEquals(1, canvas.locationIndex);
        Phone.press(Phone.FIRE);
        Phone.fireUntil("home", () -> canvas.scene == 30);
        assertFalse(canvas.hasAppointment);
        assertEquals(300, canvas.money);
        assertEquals(7, canvas.day);
    }

    @Test
    void aBookingPastTheMonthsEndWrapsIntoTheNextMonthAndYear() {
        GameCanvas canvas = Phone.home();
        synchronized (canvas) {
            canvas.affection[0] = 100;
            canvas.month = 9;
            canvas.day = 28;
            canvas.weekday = 3;
        }
        // From 28 September, weekday 3, the DOWN choice books weekday 7, four days on: 28 + 4 =
        // 32, less September's 30, gives 2 October.
        Phone.book(Phone.DOWN);
        assertArrayEquals(new int[] {2, 10, 2, 7}, new int[] {canvas.savedYear, canvas.savedMonth, canvas.savedDay, canvas.savedWeekday});
        synchronized (canvas) {
            // With the appointment cleared, a second booking is allowed in the same week.
            canvas.hasAppointment = false;
            canvas.month = 12;
            canvas.day = 30;
            canvas.weekday = 2;
        }
        // From 30 December, weekday 2, FIRE books weekday 6, four days on: 30 + 4 = 34, less
        // December's 31, gives 3 January of year 3.
        Phone.book(Phone.FIRE);
        assertArrayEquals(new int[] {3, 1, 3, 6}, new int[] {canvas.savedYear, canvas.savedMonth, canvas.savedDay, canvas.savedWeekday});
    }

    @Test
    void aClosedPlaceIsGreyInItsOwnRowAndAnOpenOneWhite() {
        GameCanvas canvas = Phone.home();
        synchronized (canvas) {
            // Month 10 is outside the seasons of 海边 and 滑雪场, and weekday 1 lets the call go ahead.
            canvas.month = 10;
            canvas.weekday = 1;
            canvas.hasAppointment = false;
        }
        Phone.slot(6);
        Phone.press(Phone.FIRE, Phone.FIRE);
        // Pixels are read only once the place list stands drawn, which redrawNeeded going false
        // marks.
        Phone.waitFor("the place list", () -> canvas.dateStage == 2 && !canvas.redrawNeeded);
        // Rows 8-14 stand 20 px apart from y 50 in the right column: 游乐场 (12) at 130, 海边 (13)
        // at 150 and 滑雪场 (14) at 170. Grey names are dimmer than white ones.
        int open = brightest(130);
        assertTrue(brightest(150) < open, "海边 out of season is grey only");
        assertTrue(brightest(170) < open, "滑雪场 out of season is grey");
        Phone.press(Phone.RIGHT_SOFT, Phone.RIGHT_SOFT, Phone.RIGHT_SOFT);
        Phone.waitFor("home", () -> canvas.scene == 30);
    }

    // The brightest red in the row of names from y, where the text is drawn over the dark panel.
    private static int brightest(int y) {
        int max = 0;
        // The box from x 145 to 185 and 16 rows down from y holds the name's text; the top byte of
        // each pixel, its red, is compared, and the largest value stands for the row's brightness.
        for (int x = 145; x < 186; x++) {
            for (int row = y; row < y + 16; row++) {
                max = Math.max(max, Phone.pixel(x, row) >> 16);
            }
        }
        return max;
    }
}
