import javax.microedition.lcdui.Image;

import static org.junit.Assert.assertEquals;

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

    /** To the main menu the way the in-game "back to the main menu" goes, with the entries shown
     *  (the trial record removed, as after an install). */
    static void mainMenu() {
        MainLoop.running = false;
        if (Game2.player != null) {
            Player.clear();
        }
        if (Game2.currentMap != null) {
            Session.end();
        }
        Game2.releaseResources();
        Game2.resetData();
        Game2.menuLoaded = false;
        // The in-game menu (state 17) is where the return to the main menu starts.
        Game2.changeState((byte) 17);
        Game2.changeState((byte) 2);
        try {
            Storage.delete("RMS_SJL_TRY_HD2");
        } catch (Exception e) {
        }
        step();
        if (!MenuScreen.welcomed) {
            press('1');
        }
    }

    /** Main menu, then New game in slot 1 (freed first with key 0, as a player does), until playing. */
    static void newGame() throws Exception {
        boot();
        mainMenu();
        press(FIRE);
        steps(12);
        if (GameFlags.slotData[0] != null) {
            press('0');
            press(FIRE);
        }
        for (int i = 0; i < 80 && Game2.currentState != 4; i++) {
            steps(2);
            press(Game2.currentState == 15 ? '0' : FIRE);
        }
        assertEquals(4, Game2.currentState);
        steps(2);
    }
}
