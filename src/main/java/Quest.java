/**
 * A quest of the quest book (frame 33). Quest.all holds every quest by id; state 0 not received,
 * 1 active, 99 objectives done but not handed in, 100 done. The book appends its state text to
 * title in place, so a fresh set of titles is built by resetAll().
 */
public final class Quest {

    private static final String[][] TEXTS = {
        {"Lên đường", "Rời Nam cảng Bình Nguyên, đi tới khu bãi hoang Lance."},
        {"Dọn đường", "Đánh bại bọn cướp ở khu bãi hoang Lance."},
        {"Bức thư", "Mang thư tín tới người lính gác ở khu rừng rậm Lance."},
        {"Rừng sâu", "Tìm đường qua Tùng Lâm ngã rẽ."},
        {"Di tích", "Điều tra khu di tích Lance."},
        {"Sơn động", "Tiêu diệt quái vật trong Tùng Lâm sơn động."},
        {"Bên hồ", "Tìm chiếc nhẫn bị đánh rơi ở ven hồ Lance."},
        {"Tế đàn", "Đi tới Tế Đàn ở Lance và phá bỏ phong ấn."},
        {"Đại lục mới", "Vượt biển tới vùng Bình Nguyên Trung Hoa."},
        {"Người đồng hành", "Tìm gặp Eve ở cảng AL."},
        {"Thợ săn", "Giúp Ina săn quái vật ở vùng Roland Kobo."},
        {"Hoàng thành", "Mang thư giới thiệu tới khu Hoàng thành AL."}
    };

    /** Stage where each quest's target is (for the quest tracker). */
    private static final short[] TARGET_STAGES = {1, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};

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

    /** Sets quest id to state (1 received, 99 objectives done, 100 handed in). */
    public static void setState(int id, int state) {
        if (id >= 0 && id < all.length && all[id] != null) {
            all[id].state = state;
        }
    }

    public static int getState(int id) {
        if (id >= 0 && id < all.length && all[id] != null) {
            return all[id].state;
        }
        return 0;
    }
}
