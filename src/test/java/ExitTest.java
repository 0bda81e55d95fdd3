/*
 * Follows start-menu entry 6 by the colour at pixel (20, 20): the no answer goes back to the start
 * menu with entry 6 still selected, yes shows the quit screen, and confirming that requests the
 * portal and ends the MIDlet.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;

class ExitTest {
    /**
     * The background colours at (20, 20) tell the three screens apart.
     */
    private static final int BLACK = 0, START_MENU = 0x204020, QUIT_SCREEN = 0x202040;

    @Test
    void noGoesBackYesShowsTheQuitScreenWhoseConfirmOpensThePortalAndQuits() {
        BooleanSupplier portal = Phone.portalRequested();
        Phone.toStartMenu(false);
        Phone.choose(6);
        Phone.waitFor("确定退出吗？", () -> Phone.pixel(20, 20) == BLACK);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the start menu again", () -> Phone.pixel(20, 20) == START_MENU);
        assertEquals(6, Phone.canvas.startSelection);
        Phone.press(Phone.FIRE, Phone.LEFT_SOFT);
        Phone.waitFor("the quit screen", () -> Phone.pixel(20, 20) == QUIT_SCREEN);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the portal request", portal);
        Phone.waitFor("the MIDlet's end", () -> !Phone.running());
    }
}
