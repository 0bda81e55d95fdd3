/*
 * Books a date with girl 0, checks that slot 9 refuses before the booked day, then moves the
 * calendar onto that day and plays the park talk. There the first answer adds 3 affection and the
 * third answer of the second choice takes 3 away. Afterwards the appointment is gone, the day has
 * passed and slot 9 reports no date.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class DateTest {
    @Test
    void onTheBookedDayTheTalkPlaysAndItsAnswersChangeAffection() {
        GameCanvas canvas = Phone.home();
        canvas.affection[0] = 100;
        Phone.book(Phone.FIRE);
        Phone.slot(9);
        Phone.expectMessage("没到约好的时间");
        synchronized (canvas) {
            canvas.year = canvas.savedYear;
            canvas.month = canvas.savedMonth;
            canvas.day = canvas.savedDay;
            canvas.weekday = canvas.savedWeekday;
            // Affection is set to 50 so that both the rise to 53 and the fall back to 50 can be
            // read.
            canvas.affection[0] = 50;
        }
        Phone.press(Phone.FIRE);
        assertEquals(33, canvas.scene);
        assertEquals("宋茜雯|今天天气真好，公园里好多人。", canvas.dialogLines[0]);
        Phone.fireUntil("the first answers", () -> canvas.textBoxVisible);
        Phone.press(Phone.FIRE);
        assertEquals(53, canvas.affection[0]);
        assertEquals(3, canvas.reactionType);
        Phone.fireUntil("the second answers", () -> canvas.textBoxVisible);
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals(50, canvas.affection[0]);
        assertEquals(2, canvas.reactionType);
        assertEquals("主角|坐着多无聊，回去吧。", canvas.dialogLines[canvas.lineIndex]);
        Phone.fireUntil("home", () -> canvas.scene == 30);
        assertFalse(canvas.hasAppointment);
        assertEquals(7, canvas.day);
        Phone.slot(9);
        Phone.expectMessage("没有约会");
    }
}
