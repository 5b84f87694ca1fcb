import javax.microedition.lcdui.Graphics;

/**
 * A short text shown over the world: kind 0 is a dialog line at (x, y) (its text, or the target's
 * text when the text is null), kind 1 floats above the target actor, kind 2 is a banner at
 * (x, y). It stays `frames` ticks; mode 1 keeps it until a key is pressed.
 */
public class Popup {
    private static String text;
    private static Object target;
    private static int kind;
    private static int x, y;
    private static int frames;
    private static int mode;

    public static void show(byte kind, Object target, short frames, int x, int y, Object text, byte mode) {
        Object t = (text != null) ? text : target;
        if (!(t instanceof String) || ((String) t).length() == 0) {
            return;
        }
        Popup.text = (String) t;
        Popup.target = target;
        Popup.kind = kind;
        Popup.frames = frames;
        Popup.x = x;
        Popup.y = y;
        Popup.mode = mode;
    }

    public static void hide() {
        text = null;
    }

    public static void update() {
        if (text == null) {
            return;
        }
        if (mode == 1) {
            if (KeyInput.anyPressed()) {
                KeyInput.clear();
                text = null;
            }
            return;
        }
        if (--frames <= 0) {
            text = null;
        }
    }

    public static void paint(Graphics g) {
        if (text == null) {
            return;
        }
        int px = x, py = y;
        if (kind == 1 && target instanceof Actor) {
            Actor a = (Actor) target;
            px = a.data[8] - Game2.getCameraX();
            py = a.data[9] - Game2.getCameraY() - 70 + frames;
        }
        int w = TextUtil.textWidth(text) + 12;
        if (kind != 1) {
            ArrayUtil.fillAlphaRect(g, px - w / 2, py - 4, w, 24, 0xA0000000);
        }
        TextUtil.drawAligned(g, text, px, py, Graphics.HCENTER | Graphics.TOP, kind == 1 ? 0xffff00 : 0xffffff, 0);
    }
}
