/*
 * Plays the memory job: once all eight tiles have been shown, it picks them in their shown order
 * but with the last three rotated, so five picks are right.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MemoryGameTest {
    @Test
    void eightTilesInOrderPay50ARightTile() {
        GameCanvas canvas = Phone.home();
        Phone.work(0);
        Phone.waitFor("all eight tiles shown", () -> canvas.revealedTiles == 9);
        Phone.waitFor("track 3", () -> canvas.musicId == 3 || !canvas.musicOn);
        int[] order = new int[8];
        for (int i = 0; i < 8; i++) {
            order[i] = canvas.memoryTiles[i][2];
        }
        // The first five in their order, the last three turned round.
        int[] picks = {order[0], order[1], order[2], order[3], order[4], order[6], order[7], order[5]};
        for (int pick : picks) {
            while (canvas.memoryCursor != pick) {
                // The cursor moves one tile per press, so DOWN and UP step it onto the pick.
                Phone.press(canvas.memoryCursor < pick ? Phone.DOWN : Phone.UP);
            }
            Phone.press(Phone.FIRE);
        }
        assertEquals(true, canvas.picksComplete);
        Phone.press(Phone.FIRE);
        Phone.waitFor("home", () -> canvas.scene == 30);
        // Five right tiles at 50 each give 300 + 250 = 550; stats[5] ends at (8 - 5) * 2 + 10 =
        // 16, and the date after the job is 2 September.
        assertEquals(300 + 5 * 50, canvas.money);
        assertEquals((8 - 5) * 2 + 10, canvas.stats[5][0]);
        assertArrayEquals(new int[] {9, 2}, new int[] {canvas.month, canvas.day});
    }
}
