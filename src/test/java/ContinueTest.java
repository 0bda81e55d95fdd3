/*
 * Checks continue on start-menu entry 1. With no save it asks whether to start a new game, and the
 * right soft key dismisses the question. After a save from the game menu, a return to the start
 * menu and every field zeroed, continue restores each saved number, the met girls and the
 * appointment, and puts the game back at home.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ContinueTest {
    @Test
    void withNoSaveOffersANewGameAndASaveRestoresEveryField() {
        Phone.toStartMenu(false);
        GameCanvas canvas = Phone.canvas;
        Phone.choose(1);
        assertTrue(canvas.confirmShown);
        assertEquals("无纪录！开始新游戏？", canvas.message);
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse(canvas.confirmShown);
        // FIRE on the same entry asks again, and a second FIRE accepts and starts a new game.
        Phone.press(Phone.FIRE);
        assertTrue(canvas.confirmShown);
        Phone.press(Phone.FIRE);
        Phone.waitFor("a new game", () -> canvas.screenId == 105);
        Phone.fireUntil("home", () -> canvas.scene == 30);

        // Each field gets its own value, so a field loaded into the wrong place shows up in the
        // array comparison.
        int[] saved = {101, 102, 103, 104, 105, 44, 1, 0, 55, 0, 12, 3, 11, 12, 4, 3, 11, 14, 6, 5, 2, 1, 3, 777};
        synchronized (canvas) {
            set(canvas, saved);
            canvas.unlocked[2] = true;
            canvas.hasAppointment = true;
        }
        // The right soft key opens the game menu, and DOWN then FIRE picks its save entry.
        Phone.press(Phone.RIGHT_SOFT, Phone.DOWN, Phone.FIRE);
        Phone.expectMessage("保存完毕");
        // UP, FIRE and the left soft key then leave the game for the start menu.
        Phone.press(Phone.RIGHT_SOFT, Phone.UP, Phone.FIRE, Phone.LEFT_SOFT);
        Phone.waitFor("the start menu", () -> canvas.screenId == 101 && !canvas.introDone);
        // Everything is zeroed, so the values read after loading can only come from the save.
        synchronized (canvas) {
            set(canvas, new int[saved.length]);
            canvas.unlocked[2] = false;
            canvas.hasAppointment = false;
        }
        // FIRE passes the start menu's intro before its entries appear.
        Phone.press(Phone.FIRE);
        Phone.waitFor("the start menu's entries", () -> canvas.startMenuShown);
        Phone.choose(1);
        Phone.waitFor("the saved game", () -> canvas.screenId == 105);
        assertArrayEquals(saved, get(canvas));
        assertArrayEquals(new boolean[] {true, false, true, false, false}, canvas.unlocked);
        assertTrue(canvas.hasAppointment);
        assertEquals(30, canvas.scene);
        assertEquals(9, canvas.charsPerLine, "rows of 9 characters, as in a new game");
    }

    // 6 stats (gone while the game screen is released), 5 affections, the date, the booked date, place, girl, pose, face, money
    private static void set(GameCanvas c, int[] v) {
        // While stats is null the loop stops at once and writes no stat; each stat's value sits in
        // column 0 of its row.
        for (int i = 0; c.stats != null && i < 6; i++) {
            c.stats[i][0] = v[i];
        }
        // Indexes 6 to 10 hold the five affections in girl order.
        System.arraycopy(v, 6, c.affection, 0, 5);
        c.year = v[11]; c.month = v[12]; c.day = v[13]; c.weekday = v[14];
        c.savedYear = v[15]; c.savedMonth = v[16]; c.savedDay = v[17]; c.savedWeekday = v[18];
        c.locationIndex = v[19]; c.talkTarget = v[20]; c.talkIndex = v[21]; c.reactionType = v[22];
        c.money = v[23];
    }

    /**
     * Lists the fields in the same order that set reads them, so the two arrays compare index by
     * index.
     */
    private static int[] get(GameCanvas c) {
        return new int[] {c.stats[0][0], c.stats[1][0], c.stats[2][0], c.stats[3][0], c.stats[4][0], c.stats[5][0],
                c.affection[0], c.affection[1], c.affection[2], c.affection[3], c.affection[4],
                c.year, c.month, c.day, c.weekday, c.savedYear, c.savedMonth, c.savedDay, c.savedWeekday,
                c.locationIndex, c.talkTarget, c.talkIndex, c.reactionType, c.money};
    }
}
