import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 开场画面（屏幕100）
 * 先显示约2秒的标志，再显示音乐提示，然后经载入屏幕104交给屏幕99
 */
public final class Viewport {

    public GameCanvas canvas;
    /**
     * The action codes of the left and right soft keys.
     */
    public int leftKey;
    public int rightKey;
    public int width;
    public int height;
    /**
     * Counts updates: 0 to 19 show the logo, 20 and 21 the music prompt, then screen 99 loads.
     */
    public int frame;
    public Image logoImage = null;

    public Viewport(GameCanvas canvas, int leftKey, int rightKey, int width, int height, int frame) {
        this.canvas = canvas;
        this.leftKey = leftKey;
        this.rightKey = rightKey;
        this.width = width;
        this.height = height;
        this.frame = frame;
        try {
            logoImage = Image.createImage("/logo/logo.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void update(int keyAction) {
        if (frame < 20) {
            // Either soft key skips the logo, and that press is used up, so it does not also
            // answer the prompt.
            if (keyAction == leftKey || keyAction == rightKey) {
                canvas.keyAction = 0;
                frame = 20;
            } else {
                frame++;
            }
            return;
        }
        // The prompt has been drawn once before screen 99 reads the soft keys.
        if (frame == 20) {
            frame++;
            return;
        }
        canvas.stage = 0;
        canvas.nextScreenId = 99;
        canvas.screenId = 104;
    }

    public void draw(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        if (frame < 20) {
            g.drawImage(logoImage, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
            return;
        }
        // 音乐提示：左软键"是"，右软键"否"
        g.setFont(canvas.font);
        g.setColor(0xFFFFFF);
        g.drawString("开启音乐？", width / 2, height / 2, Graphics.BASELINE | Graphics.HCENTER);
        g.drawString("是", 0, height - 25, 0);
        g.drawString("否", width, height - 25, Graphics.TOP | Graphics.RIGHT);
    }
}
