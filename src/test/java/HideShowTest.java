/*
 * Calls hideNotify and showNotify directly. A hide in the menus only stops the music, which starts
 * again. A hide in the game sets pauseOnHide and keeps the pause through showNotify and other
 * keys. Only the right soft key then resumes play and music.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.media.Player;

import org.junit.jupiter.api.Test;

class HideShowTest {
    @Test
    void hiddenInTheGameItPausesUntilRightSoftWhileTheMusicStops() {
        Phone.toStartMenu(true);
        GameCanvas canvas = Phone.canvas;
        Phone.waitFor("track 1", () -> canvas.musicId == 1 && canvas.musicPlayer.getState() == Player.STARTED);
        // Elsewhere a hide only stops the music, which the next frames start again.
        synchronized (canvas) {
            canvas.hideNotify();
            assertFalse(canvas.pauseOnHide);
            assertNotEquals(Player.STARTED, canvas.musicPlayer.getState());
        }
        canvas.showNotify();
        Phone.waitFor("track 1 again", () -> canvas.musicPlayer.getState() == Player.STARTED);

        Phone.play();
        Phone.waitFor("track 2", () -> canvas.musicId == 2 && canvas.musicPlayer.getState() == Player.STARTED);
        canvas.hideNotify();
        assertTrue(canvas.pauseOnHide);
        Phone.waitFor("暂停中", () -> Phone.pixel(20, 20) == 0);
        // FIRE and the left soft key pressed during the pause must open neither the slot nor the
        // pause menu.
        Phone.press(Phone.FIRE, Phone.LEFT_SOFT);
        canvas.showNotify();
        assertTrue(canvas.pauseOnHide);
        assertFalse(canvas.slotSelected || canvas.pauseMenuOpen);
        assertNotEquals(Player.STARTED, canvas.musicPlayer.getState());
        // The right soft key ends the pause and starts track 2 again.
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse(canvas.pauseOnHide);
        assertEquals(Player.STARTED, canvas.musicPlayer.getState());
    }
}
