import java.io.DataInputStream;
import java.io.InputStream;

/**
 * The item tables: kind 0 items (gem*), kind 1 equipment (equip*), kind 2 materials (material*),
 * the chest and exchange lists, the drop tables and the shop tables. All of them are read from
 * /bin/itemData.bin by load(), which runs once at start-up.
 */
public final class ItemData {

    /** [0] name, [1] description, [2] level text (chest level or stone type, else ""). */
    public static String[][] gemTexts;
    /** [0] icon, [1] price, [2] required level, [3] category 0/1/2/4. */
    public static short[][] gemData;
    public static short[][] gemStats;

    /** [0] name, [1] description, [2] suit look ("0" = none). */
    public static String[][] equipTexts;
    /** [0] icon, [1] price, [2] required level, [3] slot category 0..4, [4] class mask (0 all, 1 class 0, 2 class 1). */
    public static short[][] equipData;
    public static short[][] equipStats;

    public static String[][] materialTexts;
    /** [0] icon, [1] category, [2] required level, [6] price. */
    public static short[][] materialData;
    public static short[][] materialStats;

    /** Row = chest level 0..6 (6 = suit pieces); row 8 = the exchange list. */
    public static short[][] equipIds;
    public static short[][] gemIds;
    public static short[][] materialIds;

    /** Row = drop group; rare rows hold equipment indices, common rows material indices. */
    public static short[][] rareDropTable;
    public static short[][] commonDropTable;
    /** [id][0] = world sprite of a dropped piece. */
    public static short[][] rareItems;
    public static short[][] commonItems;

    /** Row = shop (FrameManager.shopId). */
    public static short[][] shopItems;
    public static short[][] shopEquipments;
    /** [0] price factor in tenths (12 = 120 %). */
    public static short[][] shopInfo;

    private static boolean loaded = false;

    public static void load() {
        if (loaded) {
            return;
        }
        try {
            InputStream in = ItemData.class.getResourceAsStream("/bin/itemData.bin");
            DataInputStream dis = new DataInputStream(in);
            int n = dis.readByte() & 0xff;
            gemTexts = new String[n][];
            gemData = new short[n][];
            gemStats = new short[n][];
            for (int i = 0; i < n; i++) {
                gemTexts[i] = readTexts(dis);
                gemData[i] = readShorts(dis, 4);
                gemStats[i] = readShorts(dis, 12);
            }
            n = dis.readByte() & 0xff;
            equipTexts = new String[n][];
            equipData = new short[n][];
            equipStats = new short[n][];
            for (int i = 0; i < n; i++) {
                equipTexts[i] = readTexts(dis);
                equipData[i] = readShorts(dis, 5);
                equipStats[i] = readShorts(dis, 12);
            }
            n = dis.readByte() & 0xff;
            materialTexts = new String[n][];
            materialData = new short[n][];
            materialStats = new short[n][];
            for (int i = 0; i < n; i++) {
                materialTexts[i] = readTexts(dis);
                materialData[i] = readShorts(dis, 7);
                materialStats[i] = readShorts(dis, 12);
            }
            n = dis.readByte() & 0xff;
            equipIds = new short[n][];
            gemIds = new short[n][];
            materialIds = new short[n][];
            for (int i = 0; i < n; i++) {
                equipIds[i] = readShortsCounted(dis);
                gemIds[i] = readShortsCounted(dis);
                materialIds[i] = readShortsCounted(dis);
            }
            n = dis.readByte() & 0xff;
            rareDropTable = new short[n][];
            commonDropTable = new short[n][];
            for (int i = 0; i < n; i++) {
                rareDropTable[i] = readShortsCounted(dis);
                commonDropTable[i] = readShortsCounted(dis);
            }
            n = dis.readByte() & 0xff;
            rareItems = new short[n][];
            for (int i = 0; i < n; i++) {
                rareItems[i] = readShorts(dis, 1);
            }
            n = dis.readByte() & 0xff;
            commonItems = new short[n][];
            for (int i = 0; i < n; i++) {
                commonItems[i] = readShorts(dis, 1);
            }
            n = dis.readByte() & 0xff;
            shopInfo = new short[n][];
            shopItems = new short[n][];
            shopEquipments = new short[n][];
            for (int i = 0; i < n; i++) {
                shopInfo[i] = readShorts(dis, 1);
                shopItems[i] = readShortsCounted(dis);
                shopEquipments[i] = readShortsCounted(dis);
            }
            dis.close();
            loaded = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String[] readTexts(DataInputStream dis) throws Exception {
        return new String[]{dis.readUTF(), dis.readUTF(), dis.readUTF()};
    }

    private static short[] readShorts(DataInputStream dis, int count) throws Exception {
        short[] shorts = new short[count];
        for (int i = 0; i < count; i++) {
            shorts[i] = dis.readShort();
        }
        return shorts;
    }

    private static short[] readShortsCounted(DataInputStream dis) throws Exception {
        return readShorts(dis, dis.readByte() & 0xff);
    }
}
