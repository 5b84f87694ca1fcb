/**
 * Counters of the game being played: kills (for the kill achievements) and logic frames.
 */
public class Session {
    public int killCount;
    public int frameCount;
    /** False once the session was ended (back to the main menu). */
    public boolean open = true;

    /** Ends the current session: the game is left for the main menu. */
    public static void end() {
        if (Game2.session != null) {
            Game2.session.open = false;
            Game2.session.frameCount = 0;
        }
        MainLoop.running = false;
    }
}
