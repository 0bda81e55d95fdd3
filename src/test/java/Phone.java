import java.awt.image.BufferedImage;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Starts the game as the host does, headless, and presses its keys with the codes the host sends.
 * One emulator lives in a JVM, so each test class has its own.
 */
final class Phone {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    static GameCanvas canvas;

    static GameCanvas start() {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                "--resizableDevice", "240", "320", "GameMIDlet"});
        for (int i = 0; i < 500 && canvas == null; i++) {
            canvas = (GameCanvas) Display.getDisplay(GameMIDlet.instance).getCurrent();
            sleep(20);
        }
        return canvas;
    }

    /** Waits, under the canvas's lock, until the condition holds; the canvas runs about 10 frames a second. */
    static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 60000;
        while (true) {
            synchronized (canvas) {
                if (condition.getAsBoolean()) {
                    return;
                }
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    /** Holds each key until the game has run a whole frame after the press. */
    static void press(int... keys) {
        for (int key : keys) {
            int tick = canvas.tick;
            canvas.keyPressed(key);
            waitFor("a frame after key " + key, () -> canvas.tick >= tick + 2);
            canvas.keyReleased(key);
        }
    }

    /**
     * Presses fire until the condition holds: pages of dialogue and the like. A dialogue line
     * must be drawn once before a press pages it, so the first press waits a whole frame.
     */
    static void fireUntil(String what, BooleanSupplier condition) {
        int tick = canvas.tick;
        waitFor("a whole frame", () -> canvas.tick >= tick + 2);
        for (int i = 0; i < 60; i++) {
            synchronized (canvas) {
                if (condition.getAsBoolean()) {
                    return;
                }
            }
            press(FIRE);
        }
        waitFor(what, condition);
    }

    /** The colour the player sees at (x, y). */
    static int pixel(int x, int y) {
        synchronized (canvas) {
            J2SEMutableImage screen = (J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
            return ((BufferedImage) screen.getImage()).getRGB(x, y) & 0xFFFFFF;
        }
    }

    /** Watches the host's messages: the check holds once the game has asked the host for the portal. */
    static BooleanSupplier portalRequested() {
        List<String> shown = new CopyOnWriteArrayList<>();
        Message.addListener((level, title, text, error) -> shown.add(title + " " + text));
        return () -> shown.stream().anyMatch(m -> m.contains("http://wap.portal.example"));
    }

    static boolean running() {
        return MIDletBridge.getCurrentMIDlet() == GameMIDlet.instance;
    }

    /** Holds a key that the game does not use up until the condition holds, then lets it go at once. */
    static void hold(int key, String what, BooleanSupplier condition) {
        canvas.keyPressed(key);
        long deadline = System.currentTimeMillis() + 60000;
        while (true) {
            synchronized (canvas) {
                if (condition.getAsBoolean()) {
                    canvas.keyReleased(key);
                    return;
                }
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(5);
        }
    }

    /** From the start: the logo skipped, the music prompt answered, the start menu's entries slid in. */
    static void toStartMenu(boolean music) {
        start();
        press(RIGHT_SOFT);
        waitFor("the music prompt", () -> canvas.screenId == 99);
        press(music ? LEFT_SOFT : RIGHT_SOFT);
        menu();
    }

    /** The start menu's prompt ended and its entries slid in. */
    static void menu() {
        waitFor("the start menu", () -> canvas.screenId == 101 && !canvas.introDone);
        press(FIRE);
        waitFor("the start menu's entries", () -> canvas.startMenuShown);
    }

    /** Moves the start menu's marker down to entry and chooses it. */
    static void choose(int entry) {
        while (canvas.startSelection != entry) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** A new game from the start menu, its opening and the meeting with girl 0 paged through. */
    static void play() {
        choose(0);
        waitFor("the game screen", () -> canvas.screenId == 105);
        fireUntil("home", () -> canvas.scene == 30);
    }

    /** At home with nothing open: a new game when there is none. */
    static GameCanvas home() {
        if (canvas == null) {
            toStartMenu(false);
            play();
        } else if (canvas.screenId != 105) {
            menu();
            play();
        }
        waitFor("home", () -> canvas.screenId == 105 && canvas.scene == 30 && !canvas.slotSelected
                && !canvas.messageShown && !canvas.pauseMenuOpen && !canvas.workMenuOpen);
        return canvas;
    }

    /** Moves the home cursor to slot and chooses it. */
    static void slot(int slot) {
        while (canvas.gridIndex != slot) {
            press(RIGHT);
        }
        press(FIRE);
    }

    /** Chooses a home slot that rolls and waits for the roll to be applied. */
    static void roll(int slot) {
        slot(slot);
        waitFor("the roll's end", () -> !canvas.slotSelected);
    }

    /** Chooses a slot or key that shows a message, checks it and dismisses it. */
    static void expectMessage(String message) {
        waitFor(message, () -> canvas.messageShown);
        if (!message.equals(canvas.message)) {
            throw new AssertionError("expected " + message + " but was " + canvas.message);
        }
        press(FIRE);
    }

    /** Calls girl 0 for Saturday (FIRE) or Sunday (DOWN) at the park, and back home. */
    static void book(int day) {
        slot(6);
        press(FIRE, day);
        if (day == DOWN) {
            press(FIRE);
        }
        press(FIRE);
        fireUntil("home", () -> canvas.scene == 30);
    }

    /** Opens the work menu and the list of job, then starts its mini-game. */
    static void work(int job) {
        slot(8);
        while (canvas.workMenuIndex != job) {
            press(DOWN);
        }
        press(FIRE);
        waitFor("the job list", () -> canvas.workListOpen);
        press(FIRE);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
