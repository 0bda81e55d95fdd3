/*
 * Picks start-menu entry 2 and checks that the portal is requested while the start menu stays on
 * screen and the MIDlet keeps running.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;

class MoreGamesTest {
    @Test
    void entryTwoOpensThePortalAndTheGameGoesOn() {
        BooleanSupplier portal = Phone.portalRequested();
        Phone.toStartMenu(false);
        Phone.choose(2);
        Phone.waitFor("the portal request", portal);
        assertEquals(101, Phone.canvas.screenId);
        assertTrue(Phone.running());
    }
}
