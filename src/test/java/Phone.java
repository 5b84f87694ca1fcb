import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Test helper (tests run with EmuRunner, which has started the MIDlet): stops the game thread once,
 * then drives the game frame by frame: key presses go through the canvas as on a phone, each step
 * runs one tick and paints it off screen.
 */
public final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static Image screen;
    private static boolean booted;

    private Phone() {
    }

    static synchronized void boot() throws Exception {
        if (booted) {
            return;
        }
        booted = true;
        for (int i = 0; i < 200 && Game2.instance == null; i++) {
            Thread.sleep(50);
        }
        MainLoop.stop();
        Thread.sleep(300);
        screen = Image.createImage(240, 320);
    }

    /** One frame: tick with the keys pressed since the last frame, then paint. */
    static void step() {
        KeyInput.beginTick();
        Game2.tick();
        Game2.instance.paint(screen.getGraphics());
        KeyInput.endTick();
    }

    static void steps(int n) {
        for (int i = 0; i < n; i++) {
            step();
        }
    }

    /** A key press on the canvas (a phone key code), then one frame. */
    static void press(int keyCode) {
        Game2.instance.keyPressed(keyCode);
        step();
    }

    static void press(int keyCode, int times) {
        for (int i = 0; i < times; i++) {
            press(keyCode);
        }
    }
}
