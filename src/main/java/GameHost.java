/*
 * Connects the game to GameCanvas through static state. init must run first, because it creates
 * the single listener instance and the canvas that every other static method uses. reportResult
 * packs the player's state into a pipe-separated record and submits it. onResponse turns the
 * replies into Game2's message fields, which EnemySpawner.paint later draws.
 */
import javax.microedition.lcdui.Display;

public final class GameHost
        implements ResponseListener {

    public static GameCanvas screen = null;
    private static GameHost instance = null;
    private static byte pendingMode = 0;
    /**
     * cellSize and canvasHeight are read once, when init builds the canvas.
     */
    public static int cellSize = 16;
    public static int canvasHeight = 140;
    public static Scene currentScene;

    private GameHost() {
    }

    public static void init() {
        instance = new GameHost();
        screen = new GameCanvas(CMIDlet.instance, Display.getDisplay(CMIDlet.instance), CMIDlet.config,
                instance, canvasHeight, cellSize, " ");
    }

    /**
     * Fields go out in a fixed order: data[6], stats 0, 6, 7, 3, 34 to 37 and 39, the first column
     * of collected rows 0 to 4, then collected[4][1] and the palette. Each field is followed by
     * "|", so the record ends with one.
     */
    public static final void reportResult(int score, String mode, int levelOrNotify, int price, String key, String value) {
        Game2.scoreSubmitted = true;
        StringBuffer record = new StringBuffer();
        record.append(Game2.player.data[6]).append("|");
        record.append(Game2.player.stats[0]).append("|");
        record.append(Game2.player.stats[6]).append("|");
        record.append(Game2.player.stats[7]).append("|");
        record.append(Game2.player.stats[3]).append("|");
        record.append(Game2.player.stats[34]).append("|");
        record.append(Game2.player.stats[35]).append("|");
        record.append(Game2.player.stats[36]).append("|");
        record.append(Game2.player.stats[37]).append("|");
        record.append(Game2.player.stats[39]).append("|");

        record.append(Game2.player.collected[0][0]).append("|");
        record.append(Game2.player.collected[1][0]).append("|");
        record.append(Game2.player.collected[2][0]).append("|");
        record.append(Game2.player.collected[3][0]).append("|");
        record.append(Game2.player.collected[4][0]).append("|");
        record.append(Game2.player.collected[4][1]).append("|");
        // The palette is written as a count followed by each entry, e.g. {5, 7} gives "2|5|7|"; a null
        // array is written as count 0.
        if (Game2.player.palette == null) {
            record.append("0|");
        } else {
            record.append(Game2.player.palette.length).append("|");
            for (int index = 0; index < Game2.player.palette.length; index++) {
                record.append(Game2.player.palette[index]).append("|");
            }
        }
        // The record is passed in the sixth argument slot; all other arguments are forwarded
        // unchanged.
        screen.submit(score, mode, levelOrNotify, price, key, record.toString(), value);
    }

    public static void sendCommand(int arg) {
        screen.request(2, arg);
    }

    public static void flush() {
        screen.flush();
    }

    /**
     * For code 3, status 0 takes the reply's message, status -1 takes a fixed failure text, and
     * any other status leaves text null.
     */
    public final void onResponse(int what, Response entry) {
        String text = null;
        switch (what) {
            case 3:
                int status = entry.getStatus();
                if (status == 0) {
                    text = entry.getMessage();
                } else if (status == -1) {
                    text = "T\u1ea3i d\u1eef li\u1ec7u l\u00ean th\u1ea5t b\u1ea1i";
                }
                break;
            case 8:
                currentScene = screen.getScene();
                break;
            default:
                break;
        }
            // This block runs after every response code, so whichever response arrives first while
            // a submit is pending sets the message, which is null for codes other than 3.
            if(Game2.submitPending) {
                Game2.uploading = false;
                Game2.messageVisible = true;
                Game2.message = text;
                Game2.submitPending = false;
            }
    }
}
