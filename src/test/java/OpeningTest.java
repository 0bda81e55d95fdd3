/*
 * Runs the opening from launch: the grey logo pixel at the centre, then the prompt's black screen,
 * then the left soft key, which turns music on and leads to the start menu and track 1.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class OpeningTest {
    @Test
    void logoThenMusicPromptThenStartMenuWithMusic() {
        GameCanvas canvas = Phone.start();
        Phone.waitFor("the logo", () -> Phone.pixel(120, 160) == 0xC0C0C0);
        Phone.waitFor("the music prompt", () -> canvas.screenId == 99);
        assertEquals(0, Phone.pixel(120, 100), "the prompt's black screen");
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the start menu", () -> canvas.screenId == 101);
        assertTrue(canvas.musicOn);
        Phone.waitFor("track 1", () -> canvas.musicId == 1);
    }
}
