/*
 * Short screen effects counted in world ticks: add queues {kind, frames left, frames in all},
 * update ages every entry once per tick and drops it at zero, and shakeX, shakeY and paint read
 * the live entries, so both effects fade as frames left falls.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Screen effects of the world: each queue entry is {kind, frames left, frames in all}.
 * Kind 1 flashes the screen white, kind 2 shakes the view.
 */
public class Effects {
    public static Vector queue = new Vector();

    private static int tick;

    public static void add(int kind, int frames) {
        // A request shorter than one frame (playEffect with fewer ms than frameMillis gives 0)
        // still lasts one tick.
        if (frames < 1) {
            frames = 1;
        }
        queue.addElement(new int[] { kind, frames, frames });
    }

    public static void update() {
        tick++;
        for (int i = queue.size() - 1; i >= 0; i--) {
            int[] e = (int[]) queue.elementAt(i);
            if (--e[1] <= 0) {
                queue.removeElementAt(i);
            }
        }
    }

    private static int strength(int kind) {
        int s = 0;
        for (int i = 0; i < queue.size(); i++) {
            int[] e = (int[]) queue.elementAt(i);
            if (e[0] == kind) {
                // Fades from 5 to 1: 10 of 10 frames left gives 1 + 40 / 10 = 5, 1 of 10 gives 1 +
                // 4 / 10 = 1; the strongest entry of the kind wins.
                int v = 1 + 4 * e[1] / e[2];
                if (v > s) {
                    s = v;
                }
            }
        }
        return s;
    }

    public static int shakeX() {
        int s = strength(2);
        // Flips sign every tick; shakeY flips every second tick at half strength.
        return s == 0 ? 0 : ((tick & 1) == 0 ? s : -s);
    }

    public static int shakeY() {
        int s = strength(2);
        return s == 0 ? 0 : ((tick & 2) == 0 ? s / 2 : -s / 2);
    }

    public static void paint(Graphics g) {
        for (int i = 0; i < queue.size(); i++) {
            int[] e = (int[]) queue.elementAt(i);
            if (e[0] == 1) {
                // Fades with frames left: 0xc0 at the start, half that midway.
                int alpha = 0xc0 * e[1] / e[2];
                ArrayUtil.fillAlphaRect(g, 0, 0, 240, 320, (alpha << 24) | 0xffffff);
            }
        }
    }
}
