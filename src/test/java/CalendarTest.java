/*
 * Sets the date on the canvas, rests a day with home action 5 and reads back year, month, day and
 * weekday, to check month lengths, the turn of the year and what a missed appointment costs.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class CalendarTest {
    private GameCanvas canvas;

    @Test
    void monthsOf30_31And28DaysAndTheYearsEnd() {
        canvas = Phone.home();
        // Each row rests one day: 30 September turns to 1 October with weekday 7 wrapping to 1,
        // October's 30 goes on to 31, February ends at 28 in year 3, and 31 December opens year 3
        // at 1 January.
        assertArrayEquals(new int[] {2, 10, 1, 1}, restFrom(2, 9, 30, 7));
        assertArrayEquals(new int[] {2, 10, 31, 3}, restFrom(2, 10, 30, 2));
        assertArrayEquals(new int[] {3, 3, 1, 4}, restFrom(3, 2, 28, 3));
        assertArrayEquals(new int[] {3, 1, 1, 5}, restFrom(2, 12, 31, 4));
    }

    @Test
    void aMissedDateCostsTenAffection() {
        canvas = Phone.home();
        synchronized (canvas) {
            canvas.hasAppointment = true;
            canvas.talkTarget = 0;
            canvas.affection[0] = 40;
            canvas.savedYear = 2;
            canvas.savedMonth = 11;
            canvas.savedDay = 4;
            canvas.savedWeekday = 6;
        }
        // The booked date is the day rested from, so it passes without the date: affection falls
        // from 40 to 30 and the appointment is cleared.
        restFrom(2, 11, 4, 6);
        Phone.expectMessage("爽约！好感下降");
        assertEquals(30, canvas.affection[0]);
        assertFalse(canvas.hasAppointment);
    }

    private int[] restFrom(int year, int month, int day, int weekday) {
        synchronized (canvas) {
            canvas.year = year;
            canvas.month = month;
            canvas.day = day;
            canvas.weekday = weekday;
        }
        Phone.roll(5);
        return new int[] {canvas.year, canvas.month, canvas.day, canvas.weekday};
    }
}
