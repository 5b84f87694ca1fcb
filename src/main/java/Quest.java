/**
 * A quest of the quest book (frame 33). Quest.all holds every quest by id; state 0 not received,
 * 1 active, 99 objectives done but not handed in, 100 done. The book appends its state text to
 * title in place, so a fresh set of titles is built by resetAll().
 */
public final class Quest {

    private static final String[][] TEXTS = {
        {"Lên đường", "Rời Nam cảng Bình Nguyên, phá vật cản ở khu bãi hoang Lance."},
        {"Dọn đường", "Phá thêm một vật cản ở khu bãi hoang Lance."},
        {"Vào rừng", "Phá vật cản ở khu rừng rậm Lance."},
        {"Rừng sâu", "Phá thêm một vật cản ở khu rừng rậm Lance."},
        {"Lối mòn", "Phá thêm một vật cản nữa ở khu rừng rậm Lance."},
        {"Sơn động", "Phá vật cản ở Tùng Lâm sơn động."},
        {"Sâu trong động", "Phá thêm một vật cản ở Tùng Lâm sơn động."},
        {"Cảng AL", "Tới cảng AL, phá vật cản ở đó."},
        {"Bến tàu", "Phá thêm một vật cản ở cảng AL."},
        {"Dọn bến", "Phá thêm một vật cản nữa ở cảng AL."},
        {"Trở về", "Trở về Nam cảng Bình Nguyên, phá vật cản ở đó."},
        {"Dọn cảng", "Phá thêm một vật cản ở Nam cảng Bình Nguyên."}
    };

    /** Stage where each quest's target is (for the quest tracker). */
    private static final short[] TARGET_STAGES = {1, 1, 2, 2, 2, 3, 3, 4, 4, 4, 0, 0};

    public static Quest[] all;
    /** Index in all of the tracked quest, -1 none. */
    public static int tracked = -1;

    public int state;
    public String title;
    public int targetStage;
    private String description;

    static {
        resetAll();
    }

    public Quest(String title, String description, int targetStage) {
        this.title = title;
        this.description = description;
        this.targetStage = targetStage;
    }

    public String getDescription() {
        return description;
    }

    /** A fresh quest list (all not received, nothing tracked). */
    public static void resetAll() {
        all = new Quest[TEXTS.length];
        for (int i = 0; i < TEXTS.length; i++) {
            all[i] = new Quest(TEXTS[i][0], TEXTS[i][1], TARGET_STAGES[i]);
        }
        tracked = -1;
    }

    /**
     * The NPC talk: hands in every quest whose goal is reached (99 to 100, fresh title) and, when
     * none is active, gives the next one (0 to 1). Returns a line for each, ended by '&'.
     */
    public static String talk() {
        String told = "";
        for (int i = 0; i < all.length; i++) {
            if (all[i].state == 99) {
                all[i].state = 100;
                all[i].title = TEXTS[i][0];
                told += "Đã trình nhiệm vụ: " + all[i].title + "&";
            }
            if (all[i].state == 1) {
                break;
            }
            if (all[i].state == 0) {
                all[i].state = 1;
                return told + "Nhận nhiệm vụ mới: " + all[i].title + "&";
            }
        }
        return told;
    }
}
