/*
 * Drives the pause menu from home. Right soft opens it and fire resumes. With the menu's cursor
 * moved down once, fire saves; moved down three times, fire turns music on and a second fire turns
 * it off; the next entry asks before leaving for the start menu.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PauseMenuTest {
    @Test
    void resumeSaveMusicAndQuitToTheStartMenu() {
        GameCanvas canvas = Phone.home();
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(canvas.pauseMenuOpen);
        Phone.press(Phone.FIRE);
        assertFalse(canvas.pauseMenuOpen);

        canvas.money = 1234;
        Phone.press(Phone.RIGHT_SOFT, Phone.DOWN, Phone.FIRE);
        Phone.expectMessage("保存完毕");
        byte[] save = SaveStore.load("save");
        assertEquals(106, save.length);
        // The money is stored big-endian in bytes 98 to 101 of the 106-byte record: 1234 is
        // 0x000004D2, so bytes 100 and 101 hold 4 and 210.
        assertEquals(1234, ((save[98] & 0xFF) << 24) | ((save[99] & 0xFF) << 16) | ((save[100] & 0xFF) << 8) | (save[101] & 0xFF));

        Phone.press(Phone.RIGHT_SOFT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertTrue(canvas.musicOn);
        Phone.waitFor("track 2", () -> canvas.musicId == 2);
        Phone.press(Phone.FIRE);
        assertFalse(canvas.musicOn);

        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.waitFor("退出游戏？", () -> Phone.pixel(20, 20) == 0);
        Phone.press(Phone.RIGHT_SOFT);
        // Right soft at the question keeps the game screen, 105, up.
        assertEquals(105, canvas.screenId);
        Phone.press(Phone.FIRE, Phone.LEFT_SOFT);
        Phone.waitFor("the start menu", () -> canvas.screenId == 101);
    }
}
