import javax.microedition.lcdui.Canvas;

/**
 * Pressed-this-tick key bits. The canvas ORs presses in as they come; the main loop hands them
 * to one tick (beginTick) and drops them after it (endTick), so every press acts once.
 * Bits: 1 up, 2 down, 4 left, 8 right, 1 << (4 + n) digit key n, 16384 '*', 32768 '#',
 * 65536 left soft key, 131072 right soft key (back), 262144 fire. Keys 2, 4, 6, 8 and 5 also
 * set the direction and fire bits.
 */
public class KeyInput {
    public static int keyState;

    /** Presses that arrived since the last tick started. */
    private static int pending;

    public static boolean pressed(int mask) {
        return (keyState & mask) != 0;
    }

    public static void clear() {
        keyState = 0;
    }

    public static boolean anyPressed() {
        return keyState != 0;
    }

    public static synchronized void keyPressed(int keyCode, int gameAction) {
        pending |= bitsFor(keyCode, gameAction);
    }

    static int bitsFor(int keyCode, int gameAction) {
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
            int digit = keyCode - Canvas.KEY_NUM0;
            int bits = 1 << (4 + digit);
            switch (digit) {
                case 2:
                    bits |= 1;
                    break;
                case 8:
                    bits |= 2;
                    break;
                case 4:
                    bits |= 4;
                    break;
                case 6:
                    bits |= 8;
                    break;
                case 5:
                    bits |= 262144;
                    break;
                default:
                    break;
            }
            return bits;
        }
        switch (keyCode) {
            case Canvas.KEY_STAR:
                return 16384;
            case Canvas.KEY_POUND:
                return 32768;
            case -6:
                return 65536;
            case -7:
                return 131072;
            default:
                break;
        }
        switch (gameAction) {
            case Canvas.UP:
                return 1;
            case Canvas.DOWN:
                return 2;
            case Canvas.LEFT:
                return 4;
            case Canvas.RIGHT:
                return 8;
            case Canvas.FIRE:
                return 262144;
            default:
                return 0;
        }
    }

    /** Start of a tick: the presses since the last tick become this tick's bits. */
    public static synchronized void beginTick() {
        keyState = pending;
        pending = 0;
    }

    /** End of a tick: this tick's bits are used up. */
    public static void endTick() {
        keyState = 0;
    }
}
