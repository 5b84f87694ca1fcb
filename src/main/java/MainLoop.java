/**
 * The game thread: each frame runs one tick of the current state, paints it, then drops the
 * tick's key bits. `running` is true while a game (a stage) is in progress; the thread itself
 * keeps going through the menus until the MIDlet quits.
 */
public class MainLoop implements Runnable {
    public static boolean running;

    private static boolean alive;
    private static Thread thread;
    /** Play time not yet counted in whole seconds, in ms. */
    private static long playMillis;

    public static void start() {
        if (thread != null) {
            return;
        }
        alive = true;
        thread = new Thread(new MainLoop());
        thread.start();
    }

    public static void stop() {
        alive = false;
    }

    public void run() {
        while (alive) {
            long begin = System.currentTimeMillis();
            KeyInput.beginTick();
            try {
                Game2.tick();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (Game2.instance != null) {
                Game2.instance.repaint();
                Game2.instance.serviceRepaints();
            }
            KeyInput.endTick();
            long frame = Game2.frameMillis;
            if (running) {
                countPlayTime(frame);
            }
            long wait = frame - (System.currentTimeMillis() - begin);
            try {
                Thread.sleep(wait > 1 ? wait : 1);
            } catch (InterruptedException e) {
            }
        }
        thread = null;
    }

    /** Play time of the hero and of the save slot, in seconds. */
    private static void countPlayTime(long frame) {
        playMillis += frame;
        while (playMillis >= 1000) {
            playMillis -= 1000;
            if (Game2.player != null) {
                Game2.player.playTime[0]++;
            }
            if (GameFlags.slot >= 1 && GameFlags.slot <= GameFlags.playTimes.length) {
                GameFlags.playTimes[GameFlags.slot - 1]++;
            }
        }
    }
}
