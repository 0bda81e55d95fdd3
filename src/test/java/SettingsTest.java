/*
 * Reaches settings, screen 106, through start menu entry 4 with music off. Fire starts track 1,
 * key 5 stops it and sets musicId to -1, left soft turns it on again, and right soft returns to
 * screen 101.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.jupiter.api.Test;

class SettingsTest {
    @Test
    void fireFiveAndLeftSoftToggleMusicRightSoftGoesBack() {
        Phone.toStartMenu(false);
        GameCanvas canvas = Phone.canvas;
        assertFalse(canvas.musicOn);
        Phone.choose(4);
        Phone.waitFor("settings", () -> canvas.screenId == 106);
        Phone.press(Phone.FIRE);
        assertTrue(canvas.musicOn);
        Phone.waitFor("track 1", () -> canvas.musicId == 1);
        Phone.press(Canvas.KEY_NUM5);
        assertFalse(canvas.musicOn);
        assertEquals(-1, canvas.musicId);
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(canvas.musicOn);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(101, canvas.screenId);
    }
}
