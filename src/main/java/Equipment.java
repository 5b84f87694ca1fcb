/*
 * Models one inventory item whose kind in state[0] (0, 1 or 2) and row in state[1] select rows of
 * the ItemData tables, while per-instance stats live in baseStats and the optional pair arrays.
 * create builds an item and, for kind 1, calls rollAttributes, which climbs tiers 0 to 3 in
 * state[12] and fills the pair arrays. describe and buildStatText turn an item into display text
 * with '@' before headings and '&' after entries. enhance scales baseStats by a random percentage
 * from levelBonusRanges. levelUp and the matching helpers spend kind-0 items with category 4 from
 * the inventory of Game2.heroes[0]. The state slots are the shared record all of these read and
 * write.
 */
import java.util.Enumeration;

public final class Equipment {

    /**
     * Slots in use: 0 kind, 1 table row, 3 packed id, 4 current level, 5 max level, 6 checked for
     * 1 before levelUp calls updateStats, 7 last enhance rate, 8 to 10 random or enhance-derived
     * values, 11 set to -1 by create, 12 tier 0 to 3, 13 set marker checked for 1.
     */
    public short[] state = new short[16];
    /**
     * Holds 12 values, one per attributeNames entry, so buildStatText can index both arrays with
     * the same i.
     */
    public short[] baseStats = new short[12];

    /**
     * Flat pairs of (index into extraStatNames, value), so the length is always even and readers
     * step by 2.
     */
    public short[] extraStats;
    /**
     * Flat pairs of (index into attributeNames, value); rollAttributes never stores key 0 or 2,
     * and buildStatText skips those keys as well.
     */
    public short[] attributes;
    /**
     * Flat pairs of (index into resistanceNames, percent value); a value may be zero or negative,
     * and only positive ones are displayed.
     */
    public short[] percentStats;
    /**
     * Twelve labels indexed by stat position, matching the length of baseStats and the columns of
     * the equipStats and gemStats rows.
     */
    private static String[] attributeNames = {"Sinh mệnh giá trị", "Giá trị sinh mệnh lớn nhất", "Thể lực", "Giá trị thể lực lớn nhất", "Lực công kích", "Lực phòng ngự", "bạo kích tỉ lệ", "Giá trị Tránh", "Hạnh Vận giá trị", "Công kích gia thành", "Phòng ngự lực gia thành", "Thăng cấp kinh nghiệm"};
    /**
     * Four labels, which matches the nextInt(4) that rollAttributes uses to pick extraStats keys.
     */
    private static String[] extraStatNames = {"Lực lượng", "Nhanh nhẹn", "Sức chịu đựng", "Chuẩn"};
    /**
     * Five labels, which matches the nextInt(5) used for percentStats keys.
     */
    private static String[] resistanceNames = {"Kháng tính thiêu đốt", "Kháng tính đóng băng", "Kháng tính trúng độc", "Kháng tính mê muội", "Kháng tính giảm tốc"};
    /**
     * Each row is {low, spread} for one level, 0 to 6. enhance adds nextInt(spread) to low, and
     * describe shows the range as low to low + spread.
     */
    private static final int[][] levelBonusRanges = new int[][]{
        {15, 75},
        {15, 75},
        {10, 65},
        {10, 55},
        {10, 45},
        {10, 35},
        {10, 25}
    };

    public final short getKind() {
        return state[0];
    }

    public final short getIndex() {
        return state[1];
    }

    /**
     * An unknown kind yields a fixed placeholder name instead of a table lookup.
     */
    public final String getName() {
        StringBuffer buffer = new StringBuffer();
        switch (state[0]) {
            case 0: {
                buffer.append(ItemData.gemTexts[state[1]][0]);
                break;
            }
            case 1: {
                buffer.append(ItemData.equipTexts[state[1]][0]);
                break;
            }
            case 2: {
                buffer.append(ItemData.materialTexts[state[1]][0]);
                break;
            }
            default: {
                buffer.append("Không mệnh danh");
                break;
            }
        }
        return buffer.toString();
    }

    private String getDescription() {
        switch (state[0]) {
            case 0:
                return ItemData.gemTexts[state[1]][1];
            case 1:
                return ItemData.equipTexts[state[1]][1];
            case 2:
                return ItemData.materialTexts[state[1]][1];
            default:
                return "Không miêu tả";
        }
    }

    /**
     * Builds the stat block in up to two sections: base values first, then added values from the
     * three pair arrays.
     */
    private String buildStatText() {
        StringBuffer buffer = new StringBuffer();
        if (attributeNames.length > 0) {
            buffer.append("@Giá trị căn bản: &");
        }
        for (int i = 0; i < attributeNames.length; ++i) {
            short s;
            // For kind 1, a positive per-instance value (which may have been raised by enhance or
            // levelUp) takes precedence over the table default. Every other kind reads gemStats.
            if (state[0] == 1) {
                if (baseStats[i] > 0) {
                    s = (short) baseStats[i];
                } else {
                    s = (short) ItemData.equipStats[state[1]][i];
                }
            } else {
                s = (short) ItemData.gemStats[state[1]][i];
            }
            // The row bound and the positive check both use equipStats for every kind, so a base
            // stat appears only when that equipStats column is positive and the chosen value s is
            // also positive.
            if (state[1] < ItemData.equipStats.length) {
                if (ItemData.equipStats[state[1]][i] > 0 && s > 0) {
                    buffer.append(attributeNames[i] + ": +" + s);
                    if (attributeNames[i].equals("Tổng thể lực phòng ngự")) {
                        buffer.append("%");
                    }
                    buffer.append("&");
                }
            }
        }
        // The extra heading is printed when any pair array is non-empty, even if none of its
        // values is positive and no entry follows it.
        if (extraStats != null && extraStats.length != 0 || attributes != null && attributes.length != 0 || percentStats != null && percentStats.length != 0) {
            buffer.append("@Trị số phụ gia: &");
        }
        if (extraStats != null) {
            for (int i = 0; i < extraStats.length; i += 2) {
                // Element i is the name index and i + 1 is the value; non-positive values are
                // dropped.
                if (extraStats[i + 1] > 0) {
                    buffer.append(extraStatNames[extraStats[i]] + ": +" + extraStats[i + 1]);
                    buffer.append("&");
                }
            }
        }
        if (attributes != null) {
            for (int i = 0; i < attributes.length; i += 2) {
                // Keys 0 and 2 are filtered out here to match the keys that rollAttributes refuses
                // to generate.
                if (attributes[i] != 0 && attributes[i] != 2 && attributes[i + 1] > 0) {
                    buffer.append(attributeNames[attributes[i]] + ": +" + attributes[i + 1]);
                    buffer.append("&");
                }
            }
        }
        if (percentStats != null) {
            for (int i = 0; i < percentStats.length; i += 2) {
                // Only positive values are shown, so negative rolls from rollAttributes stay
                // hidden.
                if (percentStats[i + 1] > 0) {
                    buffer.append(resistanceNames[percentStats[i]] + ": +" + percentStats[i + 1] + "%");
                    buffer.append("&");
                }
            }
        }
        return buffer.toString();
    }

    /**
     * Column 2 of the text tables. For kind 0 it is parsed as an integer by describe,
     * buildDetailText, findMatchingGem and levelUp, so it must hold a numeric string there.
     */
    public final String getLevelText() {
        switch (state[0]) {
            case 0:
                return ItemData.gemTexts[state[1]][2];
            case 1:
                return ItemData.equipTexts[state[1]][2];
            case 2:
                return ItemData.materialTexts[state[1]][2];
            default:
                return "Không miêu tả";
        }
    }

    /**
     * The price column varies by kind: column 1 for kinds 0 and 1, column 6 for kind 2. -1 marks
     * an unknown kind.
     */
    public final short getPrice() {
        switch (state[0]) {
            case 0:
                return ItemData.gemData[state[1]][1];
            case 1:
                return ItemData.equipData[state[1]][1];
            case 2:
                return ItemData.materialData[state[1]][6];
            default:
                return -1;
        }
    }

    /**
     * Category is column 3 for kinds 0 and 1 but column 1 for kind 2. describe, rollAttributes and
     * the matching helpers branch on it.
     */
    public final short getCategory() {
        switch (state[0]) {
            case 0:
                return ItemData.gemData[state[1]][3];
            case 1:
                return ItemData.equipData[state[1]][3];
            case 2:
                return ItemData.materialData[state[1]][1];
            default:
                return -1;
        }
    }

    /**
     * Kind 3 returns 0, while any other unlisted kind returns -1.
     */
    public final short getBaseValue() {
        switch (state[0]) {
            case 0:
                return (short) ItemData.gemData[state[1]][0];
            case 1:
                return (short) (ItemData.equipData[state[1]][0]);
            case 2:
                return (short) (ItemData.materialData[state[1]][0]);
            case 3:
                return 0;
            default:
                return -1;
        }
    }

    public final short getRequiredLevel() {
        switch (state[0]) {
            case 0:
                return (short) ItemData.gemData[state[1]][2];
            case 1:
                return (short) (ItemData.equipData[state[1]][2]);
            case 2:
                return (short) (ItemData.materialData[state[1]][2]);
            default:
                return -1;
        }
    }

    /**
     * For kinds 0 and 2 this returns the row stored in ItemData itself, not this item's copy, so
     * writes through the result change the table. Kind 1 returns the instance array.
     */
    public final short[] getBaseStats() {
        switch (state[0]) {
            case 0:
                return ItemData.gemStats[state[1]];
            case 1:
                return baseStats;
            case 2:
                return ItemData.materialStats[state[1]];
            default:
                return null;
        }
    }

    /**
     * rolls, when not null, needs at least three entries, each read as a chance out of 1000 by
     * rollAttributes. With null, each tier uses a fixed 40 chance.
     */
    public static Equipment create(short type, short id, int[] rolls) {
        Equipment equipment;
        (equipment = new Equipment()).state[0] = type;
        equipment.state[1] = id;
        // item id: kind in the high bits, index in the low bits
        equipment.state[3] = (short) (type << 12 | id);
        if (equipment.state[0] == 1) {
            // Copies only the first 12 values of the table row, so later changes to baseStats do
            // not touch ItemData; the row must have at least 12 entries.
            System.arraycopy(ItemData.equipStats[equipment.state[1]], 0, equipment.baseStats, 0, equipment.baseStats.length);
            equipment.state[4] = 1;
            equipment.state[5] = 10; //currentLevel=1,maxLevel=10
            equipment.state[11] = -1;
            equipment.state[12] = 0;
            rollAttributes(equipment, rolls);
        } else if (equipment.state[0] == 0) {
            System.arraycopy(ItemData.gemStats[equipment.state[1]], 0, equipment.baseStats, 0, equipment.baseStats.length);
            equipment.state[4] = 1;
            equipment.state[5] = 6;
        }
        return equipment;
    }

    /**
     * All three chances are drawn up front, but each tier applies only if the previous tier was
     * reached, so state[12] can end at 0, 1, 2 or 3 and never skips a tier.
     */
    public static void rollAttributes(Equipment equipment, int[] rolls) {
        boolean[] rules;
        if (rolls == null) {
            rules = new boolean[]{RandomUtil.chance(40), RandomUtil.chance(40), RandomUtil.chance(40)};
        } else {
            rules = new boolean[]{RandomUtil.chanceOutOf(rolls[0], 1000), RandomUtil.chanceOutOf(rolls[1], 1000), RandomUtil.chanceOutOf(rolls[2], 1000)};
        }
        if (rules[0]) {
            equipment.state[12] = 1;
            // The count comes from RandomUtil.between(1, 2), doubled to make room for the (key,
            // value) pairs.
            final int n = RandomUtil.between(1, 2) << 1;
            equipment.extraStats = new short[n];
            for (int i = 0; i < n; i += 2) {
                int pairNumber = i / 2 + 1;
                equipment.extraStats[i] = (short) RandomUtil.nextInt(4);
                // The value scales with the required level and the pair position. Example:
                // required level 20 gives 20 * 1 / 2 = 10 for the first pair and 20 * 2 / 2 = 20
                // for the second.
                equipment.extraStats[i + 1] = (short) (ItemData.equipData[equipment.state[1]][2] * pairNumber / 2);
            }
        }
        // The tier check uses state[12], which create sets to 0, so this branch runs only after
        // the first block has set it to 1.
        if (equipment.state[12] == 1 && rules[1]) {
            equipment.state[12] = 2;
            final int n = RandomUtil.between(1, 2) << 1;
            equipment.attributes = new short[n];
            for (int j = 0; j < n; j += 2) {
                int pairNumber = j / 2 + 1;
                short key = -1;
                // The -1 start forces at least one draw, and keys 0 and 2 are redrawn until
                // another key comes up.
                while (key == 0 || key == 2 || key == -1) {
                    key = (equipment.attributes[j] = (short) RandomUtil.nextInt(10));
                }
                // Second-tier rolls pass pairNumber - 2 as the first roll argument, which is one
                // less than the third tier's pairNumber - 1 for the same pair.
                equipment.attributes[j + 1] = (short) Game2.heroes[0].computeAttributeValue(key, RandomUtil.roll(pairNumber - 2, 2), ItemData.equipData[equipment.state[1]][2]);
            }
        }
        if (equipment.state[12] == 2 && rules[2]) {
            equipment.state[12] = 3;
            final int n = RandomUtil.between(7, 9) << 1;
            // The new array replaces the second-tier attributes outright, so only the larger
            // third-tier set survives.
            equipment.attributes = new short[n];
            for (int k = 0; k < n; k += 2) {
                int pairNumber = k / 2 + 1;
                short key = -1;
                while (key == 0 || key == 2 || key == -1) {
                    key = (equipment.attributes[k] = (short) RandomUtil.nextInt(10));
                }
                equipment.attributes[k + 1] = (short) Game2.heroes[0].computeAttributeValue(key, RandomUtil.roll(pairNumber - 1, 2), ItemData.equipData[equipment.state[1]][2]);
            }
            equipment.state[8] = (short) RandomUtil.nextInt(7);
            int pairCount = RandomUtil.between(0, 2);
            // Resistance pairs are added only when the category is not 0. The pair count comes
            // from between(0, 2), so the array may be empty.
            if (equipment.getCategory() != 0) {
                final int length = pairCount << 1;
                equipment.percentStats = new short[length];
                for (int l = 0; l < length; l += 2) {
                    int resistance = RandomUtil.nextInt(5);
                    // Subtracting a second roll lets the value come out zero or negative, and
                    // buildStatText then leaves that entry out.
                    int value = RandomUtil.nextInt(100) - RandomUtil.nextInt(80);
                    equipment.percentStats[l] = (short) resistance;
                    equipment.percentStats[l + 1] = (short) value;
                }
            }
        }
    }

    public final short getId() {
        return this.state[3];
    }

    /**
     * Two items count as the same when their display names match, even if the kind or row differs.
     */
    public static final boolean sameName(Equipment one, Equipment two) {
        return one.getName().equals(two.getName());
    }

    /**
     * type selects one id list in each of the three ItemData id tables. The result holds all
     * equipment entries first, then kind 0, then kind 2. Each entry goes through create with null
     * rolls, so kind-1 entries get fresh random attributes.
     */
    public static final Equipment[] listItemsOfType(byte type) {
        int equipmentCount = (ItemData.equipIds[type]).length;
        int gemCount = (ItemData.gemIds[type]).length;
        int materialCount = (ItemData.materialIds[type]).length;
        int index = 0;
        Equipment[] list = new Equipment[equipmentCount + gemCount + materialCount];
        for (int i = 0; i < equipmentCount; ++i) {
            list[index++] = create((short) 1, (ItemData.equipIds[type])[i], null);
        }
        for (int i = 0; i < gemCount; ++i) {
            list[index++] = create((short) 0, (ItemData.gemIds[type])[i], null);
        }
        for (int i = 0; i < materialCount; ++i) {
            list[index++] = create((short) 2, (ItemData.materialIds[type])[i], null);
        }
        return list;
    }

    /**
     * detail picks the long form, which uses '&' separators and headings. Kind 0 and kind 1 build
     * text, and any other kind returns an empty string.
     */
    final String describe(boolean detail) {
        StringBuffer buffer = new StringBuffer();
        switch (state[0]) {
            case 0: {
                // Categories 1 and 4 show only the name and description. Category 2 lists what an
                // item of that level text can yield, and any other category falls to the default.
                switch (getCategory()) {
                    case 1:
                    case 4:
                        buffer.append(getName());
                        buffer.append("  ");
                        buffer.append(getDescription());
                        return buffer.toString();

                    case 2:
                        if (detail) {
                            buffer.append("& mở ra bảo rương tùy thuộc mà thu hoạch được một trong các vật phẩm dưới đây:");
                            // The parsed level text serves both as the type for listItemsOfType
                            // and as the levelBonusRanges row, so it must lie between 0 and 6.
                            Equipment[] items = Equipment.listItemsOfType((byte) Integer.parseInt(getLevelText()));
                            for (int i = 0; i < items.length; ++i) {
                                buffer.append("& ");
                                buffer.append(items[i].getName());
                            }
                            buffer.append("& Tăng tiền thưởng cho tất cả các thuộc tính");
                            buffer.append(Equipment.levelBonusRanges[Integer.parseInt(getLevelText())][0]);
                            buffer.append("% đến");
                            // Example: level text "1" gives row {15, 75} and the text reads 15% to
                            // 90%.
                            buffer.append(Equipment.levelBonusRanges[Integer.parseInt(getLevelText())][0] + Equipment.levelBonusRanges[Integer.parseInt(getLevelText())][1]);
                            buffer.append("%");
                            buffer.append("&");
                            buffer.append(getDescription());
                            buffer.append("&");
                            buffer.append(buildStatText());
                            return buffer.toString();
                        }
                        buffer.append("Mở ra bảo rương tùy thuộc mà thu hoạch được một trong những vật phẩm dưới đây:");
                        Equipment[] items = Equipment.listItemsOfType((byte) Integer.parseInt(getLevelText()));
                        for (int i = 0; i < items.length; ++i) {
                            buffer.append("  ");
                            buffer.append(items[i].getName());
                        }
                        buffer.append("Tăng tiền thưởng cho tất cả các thuộc tính");
                        buffer.append(Equipment.levelBonusRanges[Integer.parseInt(getLevelText())][0]);
                        buffer.append("% đến");
                        buffer.append(Equipment.levelBonusRanges[Integer.parseInt(getLevelText())][0] + Equipment.levelBonusRanges[Integer.parseInt(getLevelText())][1]);
                        buffer.append("%");
                        buffer.append(" ");
                        buffer.append(getDescription());
                        return buffer.toString();

                    default:
                        buffer.append(getName());
                        if (detail) {
                            buffer.append("&");
                        } else {
                            buffer.append(" ");
                        }
                        buffer.append(getDescription());
                        return buffer.toString();
                }
            }

            // The detailed form adds the required level, the tier label, the description, the stat
            // block and, when state[13] is 1, a set bonus block chosen by table row.
            case 1: {
                if (detail) {
                    buffer.append("@Cần đẳng cấp: ");
                    buffer.append(getRequiredLevel());
                    buffer.append("&");
                    buffer.append("@Cấp bậc trang bị: ");
                    // Tier values outside 0 to 3 add no label.
                    switch (state[12]) {
                        case 0:
                            buffer.append("Cấp thấp");
                            break;
                        case 1:
                            buffer.append("Trung bình");
                            break;
                        case 2:
                            buffer.append("Cấp cao");
                            break;
                        case 3:
                            buffer.append("Tối Thượng Giai");
                            break;
                    }
                    if (state[13] == 1) {
                        buffer.append("Sáo trang&");
                    }
                    buffer.append("&");
                    buffer.append("@Giới thiệu: " + getDescription());
                    buffer.append("&");
                    buffer.append(buildStatText());

                    if (state[13] == 1) {
                        buffer.append("&");
                        // Rows 50 to 73 form six groups of four, one group per set text; a row
                        // outside those groups adds nothing after the separator.
                        switch (state[1]) {
                            case 50:
                            case 51:
                            case 52:
                            case 53:
                                buffer.append("@Hạnh Vận Sáo Trang &"
                                        + "Hạnh Vận +10 (2 vật)&"
                                        + "Hạnh Vận +15 (3 vật)&"
                                        + "Hạnh Vận +20 (4 vật)&");
                                break;
                            case 54:
                            case 55:
                            case 56:
                            case 57:
                                buffer.append("@Bất Tử Sáo Trang &Sinh mệnh giá trị +200& thể lực +100& Hồi Tị tỉ lệ +5(2 vật)&&"
                                        + "Sinh mệnh giá trị +500& thể lực +300& Hồi Tị tỉ lệ +10(3 vật)&&"
                                        + "Sinh mệnh giá trị +1000& thể lực +600& Hồi Tị tỉ lệ +15(4 vật)&&");
                                break;
                            case 58:
                            case 59:
                            case 60:
                            case 61:
                                buffer.append("@Chiến Thần Sáo Trang &Lực công kích +100& lực phòng ngự +100 & bạo kích tỉ lệ +5 (2 vật)&&"
                                        + "Lực công kích +200& lực phòng ngự +250& bạo kích tỉ lệ +10 (3 vật)&&"
                                        + "Lực công kích +400& lực phòng ngự +500& bạo kích tỉ lệ +15 (4 vật)&&");
                                break;
                            case 62:
                            case 63:
                            case 64:
                            case 65:
                                buffer.append("@Hải Vương Sáo Trang &Lực phòng ngự +100& tất cả kháng tính +20& Hồi Tị tỉ lệ +15 (2 vật)&&"
                                        + "Lực phòng ngự +150& tất cả kháng tính +50& Hồi Tị tỉ lệ +25 (3 vật)&&"
                                        + "Lực phòng ngự +250& tất cả kháng tính +80& Hồi Tị tỉ lệ +35 (4 vật)&&");
                                break;
                            case 66:
                            case 67:
                            case 68:
                            case 69:
                                buffer.append("@Hải Vương Sáo Trang &Sinh mệnh giá trị +100& thể lực giá trị +100& lực công kích +100& lực phòng ngự +100& bạo kích tỉ lệ +5& Hồi Tị tỉ lệ +10 (2 vật)&&"
                                        + "Sinh mệnh giá trị +300& thể lực giá trị +200& lực công kích +200& lực phòng ngự +150& bạo kích tỉ lệ +10& Hồi Tị tỉ lệ +15 (3 vật)&&"
                                        + "Sinh mệnh giá trị +800& thể lực giá trị +400& lực công kích +300& lực phòng ngự +300& bạo kích tỉ lệ +15& Hồi Tị tỉ lệ +20 (4 vật)&&");
                                break;
                            case 70:
                            case 71:
                            case 72:
                            case 73:
                                buffer.append("@U Long Sáo Trang &Sinh mệnh giá trị +300& thể lực giá trị +200& lực công kích +200& lực phòng ngự +200& bạo kích tỉ lệ +10& Hồi Tị tỉ lệ +15& tất cả kháng tính +20 (2 vật)&&"
                                        + "Sinh mệnh giá trị +800& thể lực giá trị +500& lực công kích +300& lực phòng ngự +300& bạo kích tỉ lệ +15& Hồi Tị tỉ lệ +20& tất cả kháng tính +50 (3 vật)&&"
                                        + "Sinh mệnh giá trị +1500& thể lực giá trị +800& lực công kích +400& lực phòng ngự +400& bạo kích tỉ lệ +20& Hồi Tị tỉ lệ +25& tất cả kháng tính +80 (4 vật)&&");
                                break;
                        }
                    }
                } else {
                    // The short form puts the name, the required level and the description on one
                    // line, with no stats.
                    buffer.append(getName());
                    buffer.append("Cần đẳng cấp");
                    buffer.append(getRequiredLevel());
                    buffer.append(" " + getDescription());
                }
                break;
            }
        }
        return buffer.toString();
    }

    /**
     * level must be 0 to 6 because it indexes levelBonusRanges, and the same level also feeds
     * state[9] and state[10].
     */
    public final void enhance(int level) {
        int rate = levelBonusRanges[level][0] + RandomUtil.nextInt(levelBonusRanges[level][1]);
        for (int i = 0; i < this.baseStats.length; ++i) {
            // Index 7 keeps its value, while every other base stat is scaled.
            if (i == 7) {
                continue;
            }
            // The multiply happens in int before dividing. Example: 200 with rate 20 becomes 200 *
            // 120 / 100 = 240. A result above 32767 wraps when cast to short.
            this.baseStats[i] = (short) (this.baseStats[i] * (100 + rate) / 100);
        }
        this.state[7] = (short) rate;
        // Reads column 3 of equipData, the category column for kind 1, whatever this item's kind
        // is. Only category 0 gets the extra values. Example: level 3 gives state[9] = 20 and
        // state[10] = 11.
        if (ItemData.equipData[this.state[1]][3] == 0) {
            this.state[8] = (short) RandomUtil.nextInt(4);
            this.state[9] = (short) (10 + (level - 1) * 5);
            this.state[10] = (short) (5 + (level - 1) * 3);
        }
    }

    private static String[] gemNames = {"Công kích thạch", "Phòng ngự thạch", "Hồi Tị thạch", "Bạo kích Thạch", "Hạnh Vận chi thạch", "Bảo Rương Chi Thạch", "Tinh Hoa Chi Thạch"};
    private static String[] gemStatNames = {"Lực công kích", "Lực phòng ngự", "Tỉ lệ Tránh", "bạo kích tỉ lệ", "Hạnh Vận giá trị", "Đẳng cấp Bảo rương", "Bảo rương xác suất"};
    private static String[] effectTexts = {"Công kích +10%", "Phòng ngự +5", "Tránh +1", "Bạo kích +1%", "Hạnh Vận giá trị +1", "Bảo rương tăng lên một bậc", ""};

    /**
     * Scans Game2.heroes[0].items in enumeration order and returns the first item of category 4
     * whose numeric level text equals this item's getCategoryIndex. Empty or null text is skipped,
     * but non-numeric text makes parseInt throw.
     */
    public final Equipment findMatchingGem() {
        Equipment equipment = null;
        for (Enumeration keys = Game2.heroes[0].items.keys(); keys.hasMoreElements();) {
            equipment = (Equipment) Game2.heroes[0].items.get(keys.nextElement());
            if (equipment.getCategory() == 4) {
                String levelText = equipment.getLevelText();
                if (levelText != null && !"".equals(levelText) && Integer.parseInt(levelText) == getCategoryIndex()) {
                    return equipment;
                }
            }
        }
        return null;
    }

    /**
     * Returns 0 when no match exists; otherwise the hero's count of the match decides how many
     * upgrades can be paid for.
     */
    public final int countMatching() {
        Equipment matchingGem = findMatchingGem();
        if (matchingGem == null) {
            return 0;
        }
        return Game2.heroes[0].countItem(matchingGem);
    }

    /**
     * Index 6 maps to an empty effect string.
     */
    public final String getEffectText() {
        int index = getCategoryIndex();
        return effectTexts[index];
    }

    /**
     * Gems always map to 5 or 6, depending on FrameManager.useEssenceFlag. Other kinds map categories
     * 0 to 4 to the same index, and any other category falls back to 0. The result indexes
     * gemNames, gemStatNames and effectTexts.
     */
    public final int getCategoryIndex() {
        int index = 0;
        if (state[0] == 0) {
            if (FrameManager.useEssenceFlag) {
                index = 6;
            } else {
                index = 5;
            }
        } else {
            switch (this.getCategory()) {
                case 0:
                    index = 0;
                    break;
                case 1:
                    index = 1;
                    break;
                case 2:
                    index = 2;
                    break;
                case 3:
                    index = 3;
                    break;
                case 4:
                    index = 4;
                    break;
            }
        }
        return index;
    }

    /**
     * Builds the upgrade panel: how many matching items are held, the slot count as current/max,
     * and the current value of the stat that this category raises.
     */
    public final String buildDetailText() {
        String text = "";
        int index = getCategoryIndex();
        text += "Có" + gemNames[index] + countMatching() + "Cái&";
        text += "Khảm Bảo Thạch";
        // For index 5 the slot count shows the level text capped at 5. Other indexes show the
        // level minus one.
        if (index == 5) {
            text += Integer.parseInt(getLevelText()) > 5 ? 5 : Integer.parseInt(getLevelText());
        } else {
            text += state[4] - 1;
        }
        // Example: an item at level 4 of max 10 reads "3/9".
        text += "/" + (state[5] - 1) + "Cái&";
        text += "Đương Tiền" + gemStatNames[index] + "Vi";
        // Index 2 reads baseStats[7] and index 3 reads baseStats[6], matching the stats that
        // levelUp raises for those cases. Index 6 appends no value.
        switch (index) {
            case 0:
                text += (baseStats[4]);
                break;
            case 1:
                text += (baseStats[5]);
                break;
            case 2:
                text += (baseStats[7]);
                break;
            case 3:
                text += (baseStats[6]);
                break;
            case 4:
                text += (baseStats[8]);
                break;
            case 5:
                text += (Integer.parseInt(getLevelText()) + 1) + "Cấp";
                break;
        }

        return text;
    }

    /**
     * Returns an index into messages: 0 when already at max level, 1 when no matching item is
     * held, 2 after a successful upgrade.
     */
    public final int levelUp() {

        if (this.state[0] == 0) {
            // For kind 0 the level comes from the level text, and the cap is state[5] - 1.
            // Example: max 6 allows an upgrade while the text is below 5.
            if (Integer.parseInt(this.getLevelText()) < this.state[5] - 1) {
                if (this.countMatching() == 0) {
                    return 1;
                }
                // Removes one of this item by its packed id, then adds the item in the next table
                // row. The next row must exist in gemStats and gemTexts.
                Game2.heroes[0].removeItem(this.state[3], 1);

                Equipment equipment = Equipment.create((short) 0, (short) (this.state[1] + 1), null);
                Game2.heroes[0].addItem(equipment, false, null);

                // The match is looked up again after the new item has been added, and one of it is
                // removed as the cost.
                Game2.heroes[0].removeItem(this.findMatchingGem().state[3], 1);

                return 2;
            } else {
                return 0;
            }
        } else if (this.state[4] < this.state[5]) {
            if (this.countMatching() == 0) {
                return 1;
            }

            // The level goes up before refreshStats and the stat change. The gains per category
            // match effectTexts.
            ++this.state[4];
            Game2.heroes[0].refreshStats();
            switch (this.getCategoryIndex()) {
                case 0:
                    // Integer division adds a tenth, rounded down. Example: 45 becomes 45 + 4 =
                    // 49, and a value below 10 does not change.
                    this.baseStats[4] = (short) (this.baseStats[4] + this.baseStats[4] / 10);
                    // updateStats is called only when state[6] is 1. It runs after the stat
                    // change, so it sees the new value.
                    if (this.state[6] == 1) {
                        Game2.heroes[0].updateStats((byte) 1, false);
                    }

                    break;
                case 1:
                    this.baseStats[5] = (short) (this.baseStats[5] + 5);
                    if (this.state[6] == 1) {
                        Game2.heroes[0].updateStats((byte) 1, false);
                    }

                    break;
                case 2:
                    ++this.baseStats[7];
                    if (this.state[6] == 1) {
                        Game2.heroes[0].updateStats((byte) 1, false);
                    }

                    break;
                case 3:
                    ++this.baseStats[6];
                    if (this.state[6] == 1) {
                        Game2.heroes[0].updateStats((byte) 1, false);
                    }

                    break;
                case 4:
                    ++this.baseStats[8];
                    if (this.state[6] == 1) {
                        Game2.heroes[0].updateStats((byte) 1, false);
                    }

                    break;
                default:
                    System.out.println("Vui lòng kiểm tra lại trang bị thăng cấp không bình thường.");
            }

            // One matching item is spent only after the level and stat have changed.
            Game2.heroes[0].removeItem(this.findMatchingGem().state[3], 1);

            return 2;
        }

        return 0;

    }

    /**
     * Indexed by the result of levelUp, so the order 0, 1, 2 must match those return codes.
     */
    public static final String[] messages = new String[]{"Trang bị đã đạt cấp cao nhất, không thể thăng cấp!", "Bảo thạch không đủ, không thể thăng cấp!", "Chúc mừng bạn đã thăng cấp thành công!"};
}
