/*
 * Plays a whole call from home slot 6: girl 0 is chosen, the place list opens at the park, the
 * booking line names Saturday and the park, and back home the appointment is kept, its date stored
 * and its price paid.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CallTest {
    @Test
    void callingAMetGirlForSaturdayAtTheParkBooksAndPaysTheDate() {
        GameCanvas canvas = Phone.home();
        // At affection 100 she accepts; at 0 she always declines, as CallRulesTest shows.
        canvas.affection[0] = 100;
        Phone.slot(6);
        assertEquals(32, canvas.scene);
        Phone.press(Phone.FIRE);
        assertEquals(1, canvas.dateStage);
        Phone.press(Phone.FIRE);
        assertEquals(2, canvas.dateStage);
        assertEquals(1, canvas.locationIndex);
        Phone.press(Phone.FIRE);
        assertEquals(3, canvas.dateStage);
        assertTrue(canvas.dialogLines[4].contains("星期六") && canvas.dialogLines[4].contains("公园"));
        Phone.fireUntil("home", () -> canvas.scene == 30);
        assertTrue(canvas.hasAppointment);
        // The park costs 50, so money drops from 300 to 250.
        assertEquals(250, canvas.money);
        assertArrayEquals(new int[] {2, 9, 6, 6}, new int[] {canvas.savedYear, canvas.savedMonth, canvas.savedDay, canvas.savedWeekday});
        assertEquals(0, canvas.talkTarget);
        assertArrayEquals(new int[] {2, 9, 2, 2}, new int[] {canvas.year, canvas.month, canvas.day, canvas.weekday});
    }
}
