import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * 游戏MIDlet
 * 由手机（J2ME宿主）启动，创建并显示唯一的 GameCanvas
 */
public final class GameMIDlet extends MIDlet {

    /**
     * 宿主创建的这个MIDlet
     */
    public static GameMIDlet instance;

    /**
     * GameCanvas reads [1] (every girl met) and [3] (stat changes doubled, fatigue held at 0).
     * Nothing in the game grants them.
     */
    public static boolean[] cheats = new boolean[4];

    public GameCanvas canvas = null;

    public GameMIDlet() {
        instance = this;
    }

    /**
     * The first start creates the canvas; a start after pauseApp shows the same one again.
     */
    public void startApp() {
        if (canvas == null) {
            canvas = new GameCanvas(this);
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    // 退出游戏
    public static void quitApp() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }

    /**
     * Opens the game portal that screen 112 prints; the game goes on.
     */
    public void showWap() {
        try {
            platformRequest("http://wap.portal.example");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showWap(boolean exit) {
        showWap();
        if (exit) {
            quitApp();
        }
    }
}
