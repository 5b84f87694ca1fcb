/**
 * One of the hero's twelve skills (4 rows of 3 in the skills page). A skill is learned with skill
 * points (the hero's stats[11]); it starts at level 1 and gains a level every level * 8 uses, up to
 * getPoints(). Each learned skill can sit on one of six hotkeys.
 */
public final class Skill {

    private static final String[][] NAMES = {
        {"Trảm kích", "Liên hoàn trảm", "Phong nhận", "Xung phong", "Toàn phong trảm", "Kiếm khí",
         "Thiết bích", "Hồi xuân", "Nộ kiếm", "Lôi đình trảm", "Thiên kiếm", "Vạn kiếm quy tông"},
        {"Bắn nhanh", "Bắn liên thanh", "Đạn xuyên", "Đá xoáy", "Lựu đạn", "Đạn lửa",
         "Đạn băng", "Hồi phục", "Bắn tỉa", "Mưa đạn", "Pháo kích", "Thiên hỏa"}
    };

    private static final String[][] TEXTS = {
        {"Một nhát chém mạnh về phía trước.", "Chém liên tiếp nhiều nhát.", "Tung lưỡi gió cắt kẻ địch.",
         "Lao tới húc ngã kẻ địch.", "Xoay người chém xung quanh.", "Phóng kiếm khí đi xa.",
         "Vừa đỡ vừa đánh trả.", "Hồi phục sinh mệnh.", "Dồn nộ khí chém một đòn.",
         "Gọi sấm sét giáng xuống.", "Kiếm từ trời rơi xuống.", "Tuyệt kỹ của kiếm khách."},
        {"Bắn một phát thật nhanh.", "Bắn nhiều phát liên tục.", "Viên đạn xuyên qua kẻ địch.",
         "Đá xoáy hất văng kẻ địch.", "Ném lựu đạn nổ tung.", "Đạn lửa thiêu đốt kẻ địch.",
         "Đạn băng làm chậm kẻ địch.", "Hồi phục sinh mệnh.", "Ngắm kỹ rồi bắn một phát chí mạng.",
         "Trút mưa đạn xuống kẻ địch.", "Gọi pháo kích phía trước.", "Tuyệt kỹ của tay súng."}
    };

    /** Per slot: stamina cost, power in percent of attack (0 = heal), heal percent of max HP. */
    private static final short[][] PARAMS = {
        {10, 150, 0}, {15, 180, 0}, {20, 220, 0},
        {20, 200, 0}, {30, 260, 0}, {35, 300, 0},
        {30, 240, 0}, {40, 0, 30}, {50, 380, 0},
        {60, 450, 0}, {70, 520, 0}, {90, 650, 0}
    };

    public static final int MAX_LEVEL = 10;

    private Player owner;
    private int cls;
    public int index;
    public int level;
    public boolean learned;
    public int hotkey = -1;
    /** Skill points paid to learn it (refunded by a reset of all skills). */
    public int spent;
    /** Uses since the last level. */
    public int uses;

    public Skill(Player owner, int cls, int index) {
        this.owner = owner;
        this.cls = cls == 1 ? 1 : 0;
        this.index = index;
    }

    public int getLevel() {
        return level;
    }

    public boolean isLearned() {
        return learned;
    }

    /** Highest level of the skill in this slot; above 0 means the slot holds a skill. */
    public int getPoints() {
        return MAX_LEVEL;
    }

    public int getLearnCost() {
        return index / 3 + 1;
    }

    public boolean learn() {
        if (learned || owner.stats[11] < getLearnCost()) {
            return false;
        }
        owner.stats[11] -= getLearnCost();
        spent = getLearnCost();
        learned = true;
        level = 1;
        uses = 0;
        return true;
    }

    /** Back to level 1. */
    public void resetLevel() {
        if (learned) {
            level = 1;
            uses = 0;
        }
    }

    /** Unlearns the skill (its points are refunded by the caller through getValue()). */
    public void release() {
        learned = false;
        hotkey = -1;
    }

    public void reset() {
        level = 0;
        uses = 0;
    }

    public int getValue() {
        return spent;
    }

    public void setHotkey(int key) {
        for (int i = 0; i < owner.skills.length; i++) {
            if (owner.skills[i] != null && owner.skills[i].hotkey == key) {
                owner.skills[i].hotkey = -1;
            }
        }
        hotkey = key;
    }

    public short getIcon() {
        return (short) (132 + cls * 12 + index);
    }

    public String getName() {
        return NAMES[cls][index];
    }

    public String getDescription() {
        StringBuffer sb = new StringBuffer(getName()).append(": ").append(TEXTS[cls][index]);
        int lv = level > 0 ? level : 1;
        if (getPower() > 0) {
            sb.append(" Sát thương ").append(getPower(lv)).append("%");
        } else {
            sb.append(" Hồi phục ").append(getHeal(lv)).append("% sinh mệnh");
        }
        sb.append(", tiêu hao ").append(getCost()).append(" thể lực.");
        return sb.toString();
    }

    public int getInfoIndex() {
        return cls * 12 + index;
    }

    public int getCost() {
        return PARAMS[index][0];
    }

    /** Damage in percent of attack at the current level; 0 for a healing skill. */
    public int getPower() {
        return getPower(level);
    }

    private int getPower(int lv) {
        if (PARAMS[index][1] == 0) {
            return 0;
        }
        return PARAMS[index][1] + (lv - 1) * 10;
    }

    public int getHeal(int lv) {
        return PARAMS[index][2] + (lv - 1) * 3;
    }

    /** Counts one use; every level * 8 uses the skill gains a level. */
    public void used() {
        if (++uses >= level * 8 && level < MAX_LEVEL) {
            level++;
            uses = 0;
        }
    }
}
