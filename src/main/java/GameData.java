/*
 * Loads the game's fixed definition tables from the bundled resource /bin/gameData.bin into
 * private static arrays. loadGameData opens one DataInputStream, reads past a header of counts,
 * then passes the same stream to eight section readers in a fixed sequence. Each reader sizes its
 * arrays from a leading count and fills one row per record. Three helpers decode the
 * variable-length short lists inside records, each with its own length rule. categoryCount, set by
 * the string section, sizes the upgrade requirement rows, so that section must be read before the
 * upgrade section.
 */
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads the binary table file section by section; each reader consumes exactly its own bytes, so
 * the call order must match the file layout.
 */
public final class GameData {

    /**
     * Number of category names, set by readStringTables; it is also the second dimension of
     * upgradeRequirements, so it must hold its value before readUpgradeTables allocates.
     */
    private static int categoryCount;
    /**
     * labelCount and scienceCount repeat the array lengths that readStringTables reads for labels
     * and for scienceNames and scienceValues.
     */
    private static int labelCount;
    private static int scienceCount;
    private static String[] categoryNames;
    private static String[] messages;
    private static String[] labels;
    private static String[] scienceNames;
    /**
     * One row of exactly four shorts per science entry, at the same index as its name in
     * scienceNames.
     */
    private static short[][] scienceValues;
    /**
     * The five unit arrays share one index: row m of each describes the m-th unit record in file
     * order.
     */
    private static String[][] unitTexts;
    private static short[][] unitStats;
    private static short[][] unitSkills;
    private static short[][] unitPrices;
    private static short[][] unitAnimations;
    /**
     * The four skill arrays share one index, one row per skill record in file order.
     */
    private static String[][] skillTexts;
    private static short[][] skillStats;
    private static short[][] skillEffects;
    private static short[][] skillAnimations;
    /**
     * The four building arrays share one index, one row per building record in file order.
     */
    private static String[][] buildingTexts;
    private static short[][] buildingStats;
    private static short[][] buildingAnimations;
    private static short[][] buildingPrices;
    /**
     * The three tech arrays share one index; techValues and techPrices rows have the lengths
     * stored in the file.
     */
    private static String[][] techTexts;
    private static short[][] techValues;
    private static short[][] techPrices;
    private static String[][] upgradeTexts;
    private static short[][] upgradeStats;
    /**
     * Indexed [upgrade][requirement][field]: each upgrade has room for up to categoryCount
     * requirement entries of four shorts each.
     */
    private static short[][][] upgradeRequirements;
    private static short[][] upgradeBonuses;
    private static short[][] upgradePrices;
    private static short[][] upgradeEffects;
    /**
     * The five spawn arrays share one index, one row per spawn record.
     */
    private static String[][] spawnTexts;
    private static short[][] spawnStats;
    private static short[][] spawnUnits;
    private static short[][] spawnDelays;
    private static short[][] spawnPoints;
    /**
     * The four enemy arrays share one index, one row per enemy record.
     */
    private static String[][] enemyTexts;
    private static short[][] enemyStats;
    private static short[][] enemySkills;
    private static short[][] enemyAnimations;

    /**
     * Every exception is caught here, its stack trace is printed and the method returns normally,
     * so a caller cannot tell a failed load from a complete one. Tables from the failing section
     * onward may be partly filled or keep their previous values.
     */
    public static void loadGameData() {
        int index = 0;
        int[] sectionCounts;
        DataInputStream in = null;
        // The absolute path is resolved from the classpath root. If the resource is absent,
        // getResourceAsStream returns null, and the first read throws an exception that the catch
        // below handles.
        try {
            in = new DataInputStream("".getClass().getResourceAsStream("/bin/gameData.bin"));
            // The header holds the stored byte plus one ints; they are read so the tables start at
            // the right offset.
            sectionCounts = new int[in.readByte() + 1];
            for (index = 0; index < sectionCounts.length; index++) {
                sectionCounts[index] = in.readInt();
                
            }

            /**
             * 0. Đọc dữ liệu văn bản *
             */
            GameData.readStringTables(in);

            /**
             * 1. Đọc dữ liệu UNIT *
             */
            GameData.readUnitTables(in);

            /**
             * 2. Đọc dữ liệu SKILL *
             */
            GameData.readSkillTables(in);
            /**
             * 3. Đọc dữ liệu BUILDING *
             */
            GameData.readBuildingTables(in);

            /**
             * 4. Đọc dữ liệu TECHS *
             */
            GameData.readTechTables(in);
            /**
             * 5. Đọc dữ liệu UPGRADE *
             */
            GameData.readUpgradeTables(in);
            /**
             * 6. Đọc dữ liệu SPAWNS *
             */
            GameData.readSpawnTables(in);


            /**
             * 7. Đọc dữ liệu ENEMIES *
             */
            GameData.readEnemyTables(in);

            // This close runs only on the success path; the catch block closes the stream on
            // failure.
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            // close can fail as well, for example when the wrapped stream is null, so any
            // exception it throws is discarded.
            try {
                in.close();
            } catch (Exception ignored) {
            }
            return;
        }
    }

    /**
     * Allocates one slot more than the stored count and reads only the stored count, e.g. byte 12
     * gives 13 slots with 12 shorts read.
     */
    private static short[] readShortsPlusOne(DataInputStream in) throws IOException {
        // A stored byte of 0 gives a one-slot array that holds only the trailing 0, and nothing is
        // read. A stored byte of -1 gives count 0, so the assignment below throws
        // ArrayIndexOutOfBoundsException.
        int count = in.readByte() + 1;
        short[] shorts = new short[count];
        for (int m = 0; m < count - 1; m++) {
            shorts[m] = in.readShort();
        }
        // The extra trailing slot always ends up 0. A new short array is already zero-filled, so
        // this line only makes that value explicit.
        shorts[count - 1] = 0;
        return shorts;
    }

    private static short[] readShortsDoubled(DataInputStream in) throws IOException {
        // The stored count is in pairs, e.g. byte 3 reads 6 shorts; the signed byte allows at most
        // 127 pairs.
        int count = in.readByte() << 1;
        // A negative stored byte gives a negative count, and NegativeArraySizeException is thrown
        // here; for example, -1 becomes -2.
        short[] shorts = new short[count];
        for (int m = 0; m < count; m++) {
            shorts[m] = in.readShort();
        }
        return shorts;

    }

    private static short[] readShortsCounted(DataInputStream in) throws IOException {
        // Plain signed-byte length; a negative value throws NegativeArraySizeException.
        int count = in.readByte();
        short[] shorts = new short[count];
        for (int m = 0; m < count; m++) {
            shorts[m] =
                    in.readShort();
        }
        return shorts;

    }

    /**
     * Reads four lists one after another: category names, messages, labels, then science entries.
     * Each list starts with a signed count byte, so it can hold at most 127 entries. Strings use
     * readUTF, a two-byte length prefix followed by modified UTF-8.
     */
    private static void readStringTables(DataInputStream in) throws IOException {
        // The first byte of this section is read and discarded.
        in.readByte();
        // categoryCount also sizes the requirement rows of the upgrade table, so this section must
        // be read first.
        GameData.categoryNames = new String[GameData.categoryCount = in.readByte()];
        for (int m = 0; m < GameData.categoryCount; m++) {
            GameData.categoryNames[m] = in.readUTF();
        }
        // messages keeps no separate count field; the length of its array is the count.
        GameData.messages = new String[in.readByte()];
        for (int m = 0; m < GameData.messages.length; m++) {
            GameData.messages[m] = in.readUTF();
        }
        GameData.labels = new String[GameData.labelCount = in.readByte()];
        for (int m = 0; m < GameData.labelCount; m++) {
            GameData.labels[m] = in.readUTF();
        }
        // Science
        GameData.scienceNames = new String[GameData.scienceCount = in.readByte()];
        // Each science entry is a name followed by exactly 4 shorts.
        GameData.scienceValues = new short[GameData.scienceCount][4];
        // Each name and its four values are interleaved. For example, 2 entries read UTF, 4
        // shorts, UTF, 4 shorts.
        for (int m = 0; m < GameData.scienceCount; m++) {
            GameData.scienceNames[m] = in.readUTF();
            for (int n = 0; n < 4; n++) {
                GameData.scienceValues[m][n] = in.readShort();
            }
        }
    }

    private static void readUnitTables(DataInputStream in) throws IOException {

        // Masking reads the count as unsigned (up to 255), while the other tables use a signed
        // byte (up to 127).
        int numUnits = in.readByte() & 0xff;
        // The three strings and twelve stats of each unit are fixed in size. The three trailing
        // lists vary from unit to unit, so their rows are allocated by the helper calls in the
        // loop.
        GameData.unitTexts = new String[numUnits][3];
        GameData.unitStats = new short[numUnits][12];
        GameData.unitSkills = new short[numUnits][];
        GameData.unitPrices = new short[numUnits][];
        
        GameData.unitAnimations = new short[numUnits][];
        // Per unit, the file order is 3 strings, 12 stats, counted skills, plus-one animations,
        // then paired prices.
        for (int m = 0; m < numUnits; m++) {
            GameData.unitTexts[m][0] = in.readUTF();
            GameData.unitTexts[m][1] = in.readUTF();
            GameData.unitTexts[m][2] = in.readUTF();
            for (int i = 0; i < 12; i++) {
                GameData.unitStats[m][i] = in.readShort();
            }
            GameData.unitSkills[m] = GameData.readShortsCounted(in);
            // Animations are read before prices even though the price rows were allocated first.
            // Swapping these two calls would misread the stream.
            GameData.unitAnimations[m] = GameData.readShortsPlusOne(in);
            
            GameData.unitPrices[m] = GameData.readShortsDoubled(in);
        }
    }

    /**
     * A skill record holds three strings, nine stats, a counted effect list, then a plus-one
     * animation list. The count is a signed byte here, unlike the unit count, so a stored value of
     * 128 or more reads as negative and throws at allocation.
     */
    private static void readSkillTables(DataInputStream in) throws IOException {
        int numSkills = in.readByte();
        GameData.skillTexts = new String[numSkills][3];
        GameData.skillStats = new short[numSkills][9];
        GameData.skillEffects = new short[numSkills][];
        GameData.skillAnimations = new short[numSkills][];
        for (int m = 0; m < numSkills; m++) {
            GameData.skillTexts[m][0] = in.readUTF();
            GameData.skillTexts[m][1] = in.readUTF();
            GameData.skillTexts[m][2] = in.readUTF();
            for (int i = 0; i < 9; i++) {
                GameData.skillStats[m][i] = in.readShort();
            }
            GameData.skillEffects[m] = GameData.readShortsCounted(in);
            GameData.skillAnimations[m] = GameData.readShortsPlusOne(in);
        }
    }

    /**
     * A building record holds three strings, eight stats, a plus-one animation list, then a paired
     * price list; it has no counted list.
     */
    private static void readBuildingTables(DataInputStream in) throws IOException {
        int numBuildings = in.readByte();
        GameData.buildingTexts = new String[numBuildings][3];
        GameData.buildingStats = new short[numBuildings][8];
        GameData.buildingAnimations = new short[numBuildings][];
        GameData.buildingPrices = new short[numBuildings][];
        for (int m = 0; m < numBuildings; m++) {
            GameData.buildingTexts[m][0] = in.readUTF();
            GameData.buildingTexts[m][1] = in.readUTF();
            GameData.buildingTexts[m][2] = in.readUTF();
            for (int i = 0; i < 8; i++) {
                GameData.buildingStats[m][i] = in.readShort();
            }
            GameData.buildingAnimations[m] = GameData.readShortsPlusOne(in);
            GameData.buildingPrices[m] = GameData.readShortsDoubled(in);
        }
    }

    /**
     * Each tech holds one string, a short-prefixed value list and a short-prefixed pair count.
     * Lengths here are shorts, so they can reach 32767 rather than a byte's 127.
     */
    private static void readTechTables(DataInputStream in) throws IOException {
        int numTechs = in.readByte();
        GameData.techTexts = new String[numTechs][2];
        GameData.techValues = new short[numTechs][8];
        GameData.techPrices = new short[numTechs][];
        for (int m = 0; m < numTechs; m++) {
            GameData.techTexts[m][0] = in.readUTF();
            int length = in.readShort();
            // The row is replaced with one of the stored length, so its width is not limited to 8.
            GameData.techValues[m] = new short[length];
            for (int i = 0; i < GameData.techValues[m].length; i++) {
                GameData.techValues[m][i] = in.readShort();
            }
            // The stored count is in pairs, as in readShortsDoubled but with a short prefix.
            length = in.readShort() << 1;
            // For example, a stored 4 becomes length 8, and eight shorts are read.
            GameData.techPrices[m] = new short[length];
            for (int i = 0; i < GameData.techPrices[m].length; i++) {
                GameData.techPrices[m][i] = in.readShort();
            }
        }
    }

    /**
     * An upgrade record holds two strings, fifteen stats, a short-prefixed list of four-short
     * requirements, five bonus shorts, paired prices, then a counted effect list.
     */
    private static void readUpgradeTables(DataInputStream in) throws IOException {
        int numUpgrades = in.readByte();
        GameData.upgradeTexts = new String[numUpgrades][2];
        GameData.upgradeStats = new short[numUpgrades][15];
        // Requirement rows are preallocated to categoryCount entries, so readStringTables must
        // already have run. With categoryCount 0, any stored requirement entry overflows.
        GameData.upgradeRequirements = new short[numUpgrades][GameData.categoryCount][4];
        GameData.upgradeBonuses = new short[numUpgrades][5];
        GameData.upgradePrices = new short[numUpgrades][];
        GameData.upgradeEffects = new short[numUpgrades][];
        for (int m = 0; m < numUpgrades; m++) {
            GameData.upgradeTexts[m][0] = in.readUTF();
            GameData.upgradeTexts[m][1] = in.readUTF();
            for (int i = 0; i < 15; i++) {
                GameData.upgradeStats[m][i] = in.readShort();
            }
            int length = in.readShort();
            // More requirement entries than categoryCount throws ArrayIndexOutOfBoundsException;
            // unwritten rows stay 0.
            for (int i = 0; i < length; i++) {
                GameData.upgradeRequirements[m][i][0] = in.readShort();
                GameData.upgradeRequirements[m][i][1] = in.readShort();
                GameData.upgradeRequirements[m][i][2] = in.readShort();
                GameData.upgradeRequirements[m][i][3] = in.readShort();
            }
            // There are always exactly five bonus shorts, read without a length prefix.
            GameData.upgradeBonuses[m][0] = in.readShort();
            GameData.upgradeBonuses[m][1] = in.readShort();
            GameData.upgradeBonuses[m][2] = in.readShort();
            GameData.upgradeBonuses[m][3] = in.readShort();
            GameData.upgradeBonuses[m][4] = in.readShort();

            // For example, a stored 3 reads 6 price shorts.
            length = in.readShort() << 1;
            GameData.upgradePrices[m] = new short[length];
            for (int i = 0; i < GameData.upgradePrices[m].length; i++) {
                GameData.upgradePrices[m][i] = in.readShort();
            }
            // Effects come last and use the signed-byte count of readShortsCounted, not a short
            // prefix like the other lists in this record.
            GameData.upgradeEffects[m] = GameData.readShortsCounted(in);
        }
    }

    /**
     * A spawn record holds two strings and two stats, then three short-prefixed lists.
     */
    private static void readSpawnTables(DataInputStream in) throws IOException {
        int numSpawns = in.readByte();

        GameData.spawnTexts = new String[numSpawns][2];
        GameData.spawnStats = new short[numSpawns][2];
        GameData.spawnUnits = new short[numSpawns][];
        GameData.spawnDelays = new short[numSpawns][];
        GameData.spawnPoints = new short[numSpawns][];
        for (int m = 0; m < numSpawns; m++) {
            GameData.spawnTexts[m][0] = in.readUTF();
            GameData.spawnTexts[m][1] = in.readUTF();
            GameData.spawnStats[m][0] = in.readShort();
            GameData.spawnStats[m][1] = in.readShort();
            // Each spawn holds three lists with short-length prefixes: units, delays and points,
            // in that order.
            int length = in.readShort();
            // A negative stored length throws NegativeArraySizeException. Zero gives an empty list
            // and reads no shorts.
            GameData.spawnUnits[m] = new short[length];
            for (int i = 0; i < GameData.spawnUnits[m].length; i++) {
                GameData.spawnUnits[m][i] = in.readShort();
            }
            length = in.readShort();
            GameData.spawnDelays[m] = new short[length];
            for (int i = 0; i < GameData.spawnDelays[m].length; i++) {
                GameData.spawnDelays[m][i] = in.readShort();
            }
            length = in.readShort();
            GameData.spawnPoints[m] = new short[length];
            for (int i = 0; i < GameData.spawnPoints[m].length; i++) {
                GameData.spawnPoints[m][i] = in.readShort();
            }
        }
    }

    /**
     * An enemy record holds two strings, sixteen stats, a counted skill list and a plus-one
     * animation list. This is the last section that loadGameData reads.
     */
    private static void readEnemyTables(DataInputStream in) throws IOException {
        int numEnemies = in.readByte();
        GameData.enemyTexts = new String[numEnemies][2];
        GameData.enemyStats = new short[numEnemies][16];
        GameData.enemySkills = new short[numEnemies][];
        GameData.enemyAnimations = new short[numEnemies][];
        for (int m = 0; m < numEnemies; m++) {
            GameData.enemyTexts[m][0] = in.readUTF();
            GameData.enemyTexts[m][1] = in.readUTF();
            // Enemy records carry 16 fixed stats, against 12 for units.
            for (int i = 0; i < 16; i++) {
                GameData.enemyStats[m][i] = in.readShort();
            }
            GameData.enemySkills[m] = GameData.readShortsCounted(in);
            GameData.enemyAnimations[m] = GameData.readShortsPlusOne(in);
        }
    }

}
