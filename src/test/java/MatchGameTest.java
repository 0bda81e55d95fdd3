/*
 * Plays the pair-matching job from home: two right pairs, then three mismatches, each spending one
 * mistake marker, after which the game returns home. Cells are found in matchGrid, where column 2
 * is 0 for a face-down card and column 3 holds its value. The cursor is walked to each cell one
 * row or column at a time.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.function.IntPredicate;

import org.junit.jupiter.api.Test;

class MatchGameTest {
    private GameCanvas canvas;

    @Test
    void twoPairsThenThreeMistakesPay30APair() {
        canvas = Phone.home();
        canvas.unlocked[1] = true;
        Phone.work(1);
        assertEquals(35, canvas.scene);
        Phone.waitFor("the board turned down", () -> canvas.awaitingInput);
        for (int pair = 0; pair < 2; pair++) {
            int[] a = cell(v -> true, -1);
            int value = canvas.matchGrid[a[0]][a[1]][3];
            // Passing a[0] * 8 + a[1] as the skip index keeps the first cell from being picked as
            // its own pair.
            pick(a, cell(v -> v == value, a[0] * 8 + a[1]));
        }
        assertEquals(2, canvas.correctCount);
        for (int mistake = 0; mistake < 3; mistake++) {
            int[] a = cell(v -> true, -1);
            int value = canvas.matchGrid[a[0]][a[1]][3];
            int marker = canvas.targetIndex;
            pick(a, cell(v -> v != value, -1));
            Phone.waitFor("a mistake marker spent", () -> canvas.targetIndex == marker - 1);
        }
        Phone.waitFor("home", () -> canvas.scene == 30);
        // Each pair pays 30, so money ends at 300 + 60 = 360, and stats[5] ends at (20 - 2) * 2 +
        // 10 = 46.
        assertEquals(300 + 2 * 30, canvas.money);
        assertEquals((20 - 2) * 2 + 10, canvas.stats[5][0]);
    }

    /** The first face-down cell, other than the one numbered skip, whose value passes. */
    private int[] cell(IntPredicate value, int skip) {
        // The 40 cells lie on a board 8 wide: i / 8 is the row and i % 8 the column.
        for (int i = 0; i < 40; i++) {
            int[] cell = canvas.matchGrid[i / 8][i % 8];
            if (cell[2] == 0 && i != skip && value.test(cell[3])) {
                return new int[] {i / 8, i % 8};
            }
        }
        throw new AssertionError("no such cell");
    }

    private void pick(int[] a, int[] b) {
        for (int[] target : new int[][] {a, b}) {
            while (canvas.matchCursorRow != target[0]) {
                int row = canvas.matchCursorRow;
                // Each pass waits for the row to change, so the cursor is stepped one row at a
                // time.
                Phone.hold(row < target[0] ? Phone.DOWN : Phone.UP, "a row", () -> canvas.matchCursorRow != row);
            }
            while (canvas.matchCursorCol != target[1]) {
                int col = canvas.matchCursorCol;
                Phone.hold(col < target[1] ? Phone.RIGHT : Phone.LEFT, "a column", () -> canvas.matchCursorCol != col);
            }
            Phone.press(Phone.FIRE);
            // After each card the test waits until the board takes input again or the game has
            // left scene 35, which the last mismatch does.
            Phone.waitFor("the card turned", () -> canvas.awaitingInput || canvas.scene != 35);
        }
        // A selectionCount back at 0 marks the pair as judged.
        Phone.waitFor("the pair checked", () -> canvas.selectionCount == 0 || canvas.scene != 35);
    }
}
