import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.microemu.app.ui.Message;

class MoreGamesTest {
    @Test
    void entryTwoOpensThePortalAndTheGameGoesOn() {
        List<String> shown = new CopyOnWriteArrayList<>();
        Message.addListener((level, title, text, error) -> shown.add(title + " " + text));
        Phone.toStartMenu(false);
        Phone.choose(2);
        Phone.waitFor("the portal request", () -> shown.stream().anyMatch(m -> m.contains("http://wap.portal.example")));
        assertEquals(101, Phone.canvas.screenId);
        assertTrue(Phone.running());
    }
}
