import java.util.Vector;

/**
 * World events. An event id fired by an actor (a broken prop's event) is queued and handled at
 * the start of the next world tick: the quest with that index, if it is active, has its goal
 * reached (state 99, to be handed in), and the player is told.
 */
public class Events {
    private static Vector pending = new Vector();

    public static void fire(int id, Object arg) {
        pending.addElement(new int[] { id });
    }

    public static void clear() {
        pending.removeAllElements();
    }

    /** Handles the queued events. */
    public static void process() {
        while (pending.size() > 0) {
            int id = ((int[]) pending.elementAt(0))[0];
            pending.removeElementAt(0);
            Quest[] all = Quest.all;
            if (all != null && id >= 0 && id < all.length && all[id] != null && all[id].state == 1) {
                all[id].state = 99;
                Popup.show((byte) 2, null, (short) 30, 120, 100,
                        "Nhi\u1ec7m v\u1ee5 \u0111\u00e3 ho\u00e0n th\u00e0nh, h\u00e3y \u0111i tr\u00ecnh!", (byte) 0);
            }
        }
    }
}
