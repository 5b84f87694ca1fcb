import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. startApp builds everything once (later calls after a pause only show the canvas
 * again): billing, the network host, the game data, the canvas, then the game thread.
 */
public class CMIDlet extends MIDlet {
    public static CMIDlet instance;
    /** Address of the score server (JAD attribute Score-Server; null = GameCanvas's default address). */
    public static Object config;

    private boolean started;

    protected void startApp() {
        if (started) {
            if (Game2.instance != null) {
                Display.getDisplay(this).setCurrent(Game2.instance);
            }
            return;
        }
        started = true;
        instance = this;
        config = getAppProperty("Score-Server");
        new Game(this);
        GameHost.init();
        GameData.loadGameData();
        ItemData.load();
        Game2 canvas = new Game2();
        Game2.init();
        Display.getDisplay(this).setCurrent(canvas);
        MainLoop.start();
    }

    protected void pauseApp() {
        KeyInput.clear();
    }

    protected void destroyApp(boolean unconditional) {
        MainLoop.stop();
    }

    /** Ends the MIDlet. */
    public static void quit() {
        if (instance != null) {
            instance.destroyApp(true);
            instance.notifyDestroyed();
        }
    }
}
