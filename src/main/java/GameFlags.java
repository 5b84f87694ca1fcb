/*
 * Saves and loads the three game slots, each as single-record stores named by a record prefix plus
 * the slot number. loadSlots reads the role and public records of every slot to fill the
 * save-screen arrays. loadRecord parses one record into Game2 fields and keeps the raw role and
 * scene bytes in pendingRole and pendingScene until applyRole copies them onto the hero built for
 * the stage. saveRecord serialises current state in memory through writeRole, writeScene or inline
 * public fields. The read code mirrors each write field for field, so a change on one side must be
 * made on the other.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;

/**
 * The three save slots. Each slot keeps three record stores, named after the record plus the
 * slot number (for example "RMS_SJL_ROL_HD2" + 1), each with a single record:
 * ROL (role: the hero, his bag, equipment, skills, partners and the warehouse),
 * SEN (scene: stage, place, progress flags, quests, kill count, score) and
 * PUB (money, play time, slot-used flag, achievements).
 * An absent record loads as a fresh slot.
 */
public final class GameFlags {

    /**
     * The store name is the prefix followed by the slot number; for example, ROLE with slot 2
     * gives "RMS_SJL_ROL_HD22".
     */
    public static final String ROLE = "RMS_SJL_ROL_HD2";
    public static final String SCENE = "RMS_SJL_SEN_HD2";
    public static final String PUBLIC = "RMS_SJL_PUB_HD2";

    /**
     * Label shown for a slot with no role record, and also when the head of the role record cannot
     * be read.
     */
    private static final String EMPTY_NAME = "Ch\u01b0a c\u00f3 l\u01b0u tr\u1eef";
    /**
     * Indexed by the saved class number. buildName shows an empty class name for numbers outside
     * 0..1.
     */
    private static final String[] CLASS_NAMES = { "Ki\u1ebfm kh\u00e1ch", "Tay s\u00fang" };

    /** The current slot, 1..3; the per-slot arrays are indexed with slot - 1. */
    public static byte slot = 1;
    /** The raw role record of each slot, null when the slot holds no role. */
    public static Object[] slotData = new Object[3];
    /**
     * The save-screen line of each slot, rebuilt by buildName whenever that slot's role bytes
     * change.
     */
    public static String[] slotNames = { EMPTY_NAME, EMPTY_NAME, EMPTY_NAME };
    /** Total play time of each slot (the unit of Player.playTime). */
    public static int[] playTimes = new int[3];
    /** Set while the main menu's images are loaded (MenuScreen). */
    public static boolean menuImagesLoaded;

    /** The role and scene read by loadRecord, put onto the hero by applyRole. */
    private static byte[] pendingRole;
    private static byte[] pendingScene;

    /**
     * Reads the header of every slot: role (name, slotData), play time, used flag and
     * achievements.
     */
    public static void loadSlots() {
        // Store names use 1-based slot numbers and the arrays are 0-based, hence i + 1.
        for (int i = 0; i < 3; i++) {
            byte[] role = read(ROLE, i + 1);
            slotData[i] = role;
            slotNames[i] = buildName(role);
            byte[] pub = read(PUBLIC, i + 1);
            // Defaults are set before parsing, so a slot without a public record shows as unused,
            // with zero time and thirty cleared progress flags.
            playTimes[i] = 0;
            Game2.slotUsed[i] = false;
            Game2.slotProgress[i] = new boolean[30];
            if (pub != null) {
                try {
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(pub));
                    // Skips the money int, which the public record stores first; only loadRecord
                    // applies money.
                    in.readInt();
                    readPublicHeader(in, i);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads one record of a slot; false when the slot has no such record.
     */
    public static boolean loadRecord(String name, int slot) {
        // The record name selects the branch that parses the data. An unknown name reads the store
        // but returns false without applying anything.
        byte[] data = read(name, slot);
        try {
            if (ROLE.equals(name)) {
                // The cached bytes and label are refreshed even when the record is absent, so the
                // slot then shows as empty.
                slotData[slot - 1] = data;
                slotNames[slot - 1] = buildName(data);
                if (data == null) {
                    pendingRole = null;
                    pendingScene = null;
                    // With no role saved, the menu item tables are left empty.
                    MenuScreen.stackedItems.clear();
                    MenuScreen.registeredItems.clear();
                    return false;
                }
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                // Only the class is applied now. The rest of the bytes wait in pendingRole for
                // applyRole, which needs the hero that loadStage builds.
                Game2.selectedClass = in.readInt();
                pendingRole = data;
                // The world builds the hero of the saved class in loadStage, then calls applyRole.
                Game2.player = null;
                Game2.heroes[0] = null;
                return true;
            }
            if (SCENE.equals(name)) {
                if (data == null) {
                    pendingScene = null;
                    return false;
                }
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                // The scene record begins with stage, score and the progress flags; its later
                // fields are applied only by applyRole from pendingScene.
                Game2.stage = in.readInt();
                Game2.score = in.readInt();
                int[] flags = readInts(in);
                if (flags != null) {
                    // Flags are copied into the existing array, padded with 0 when the saved list
                    // is shorter and cut off when it is longer. For example, 5 saved into 8 slots
                    // leaves the last 3 at 0. A saved null (length -1) leaves the flags untouched.
                    for (int i = 0; i < Game2.progressFlags.length; i++) {
                        Game2.progressFlags[i] = i < flags.length ? flags[i] : 0;
                    }
                }
                pendingScene = data;
                return true;
            }
            if (PUBLIC.equals(name)) {
                if (data == null) {
                    // A missing public record resets money and the slot header, so values from
                    // another slot do not carry over.
                    Game2.money = 0;
                    playTimes[slot - 1] = 0;
                    Game2.slotUsed[slot - 1] = false;
                    Game2.slotProgress[slot - 1] = new boolean[30];
                    return false;
                }
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                Game2.money = in.readInt();
                readPublicHeader(in, slot - 1);
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Writes one record of a slot from the current game state.
     */
    public static void saveRecord(String name, int slot) {
        // The whole record is built in memory first, so a serialisation error returns before
        // anything is written to the store.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            if (ROLE.equals(name)) {
                writeRole(out);
            } else if (SCENE.equals(name)) {
                writeScene(out);
            } else if (PUBLIC.equals(name)) {
                out.writeInt(Game2.money);
                out.writeInt(playTimes[slot - 1]);
                out.writeBoolean(Game2.slotUsed[slot - 1]);
                writeBooleans(out, Game2.slotProgress[slot - 1]);
            } else {
                // An unknown record name writes nothing.
                return;
            }
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        byte[] data = bytes.toByteArray();
        write(name, slot, data);
        // Only a role save marks the slot used and refreshes its cached bytes and label; scene and
        // public saves leave those arrays unchanged.
        if (ROLE.equals(name)) {
            Game2.slotUsed[slot - 1] = true;
            slotData[slot - 1] = data;
            slotNames[slot - 1] = buildName(data);
        }
    }

    /**
     * Removes one record of a slot; removing the role empties the slot on screen at once.
     */
    public static void deleteRecord(String name, int slot) {
        try {
            Storage.delete(name + slot);
        } catch (Exception e) {
            // no such store: nothing to delete
        }
        // Only deleting the role changes the screen arrays. slotUsed and playTimes keep their
        // values until the slot is reloaded.
        if (ROLE.equals(name)) {
            slotData[slot - 1] = null;
            slotNames[slot - 1] = EMPTY_NAME;
        }
    }

    /**
     * Puts the role and scene read by loadRecord onto Game2.player (built by the world's
     * loadStage), once; a no-op when nothing is pending (a new game, or the next stage).
     */
    public static void applyRole() {
        // Both pending buffers are taken and cleared before the hero is checked. A second call
        // applies nothing, and with no hero the pending data is dropped.
        byte[] role = pendingRole;
        byte[] scene = pendingScene;
        pendingRole = null;
        pendingScene = null;
        Player hero = Game2.player;
        if (hero == null) {
            return;
        }
        try {
            if (role != null) {
                readRole(new DataInputStream(new ByteArrayInputStream(role)), hero);
            }
            if (scene != null) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(scene));
                // loadRecord already applied stage, score and the flag list; they are read here
                // only to reach the later fields.
                in.readInt();
                in.readInt();
                readInts(in);
                Game2.session.killCount = in.readInt();
                int questCount = in.readShort();
                for (int i = 0; i < questCount; i++) {
                    int state = in.readInt();
                    // Quest states are matched by position. Saved states beyond the current quest
                    // list, or for null entries, are read and then ignored.
                    if (Quest.all != null && i < Quest.all.length && Quest.all[i] != null) {
                        Quest.all[i].state = state;
                    }
                }
                Quest.tracked = in.readInt();
                boolean placed = in.readBoolean();
                // The two shorts are always consumed, but they are written into data slots 8 and 9
                // only when the hero's data array reaches index 9.
                if (placed) {
                    short x = in.readShort();
                    short y = in.readShort();
                    if (hero.data != null && hero.data.length > 9) {
                        hero.data[8] = x;
                        hero.data[9] = y;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------- records

    private static void writeRole(DataOutputStream out) throws IOException {
        // Requires Game2.player to be set. stats[0] is written alone right after the class so that
        // buildName can read it as the level without parsing the rest of the record.
        Player hero = Game2.player;
        out.writeInt(Game2.selectedClass);
        out.writeShort(hero.stats[0]);
        writeShorts(out, hero.stats);
        out.writeInt(hero.exp);
        out.writeInt(hero.expMax);
        writeInts(out, hero.bonusStats);
        // The equipment and bonus part already added into stats goes with them.
        writeInts(out, hero.appliedStats);
        writeTable(out, hero.items);
        writeTable(out, hero.equipments);
        // A marker of -1 tells the reader there is no collected table, which differs from an empty
        // one written as 0.
        if (hero.collected == null) {
            out.writeShort(-1);
        } else {
            out.writeShort(hero.collected.length);
            for (int i = 0; i < hero.collected.length; i++) {
                writeShorts(out, hero.collected[i]);
            }
        }
        writeShorts(out, hero.palette);
        if (hero.skills == null) {
            out.writeShort(-1);
        } else {
            out.writeShort(hero.skills.length);
            for (int i = 0; i < hero.skills.length; i++) {
                Skill skill = hero.skills[i];
                // A presence flag per skill slot keeps positions aligned, because readRole matches
                // skills by index.
                out.writeBoolean(skill != null);
                if (skill != null) {
                    out.writeInt(skill.level);
                    out.writeBoolean(skill.learned);
                    out.writeInt(skill.hotkey);
                    out.writeInt(skill.spent);
                }
            }
        }
        // Partners: level and exp bar of each, then the type of the one in the team (-1 none).
        int count = EntityList.partners == null ? 0 : EntityList.partners.size();
        out.writeShort(count);
        if (count > 0) {
            Enumeration e = EntityList.partners.elements();
            while (e.hasMoreElements()) {
                EntityList partner = (EntityList) e.nextElement();
                // Each partner is written as stats[14], which findPartner compares as the type,
                // then stats[0], stats[15] and stats[16]. readRole reads them back in this order.
                out.writeShort(partner.stats[14]);
                out.writeShort(partner.stats[0]);
                out.writeShort(partner.stats[15]);
                out.writeShort(partner.stats[16]);
            }
        }
        out.writeShort(hero.partner == null ? -1 : hero.partner.stats[14]);
        out.writeInt(hero.popularity);
        out.writeInt(hero.playTime[0]);
        out.writeInt(hero.look);
        out.writeInt(hero.energy);
        out.writeInt(Player.maxCombo);
        out.writeInt(Player.maxDamage);
        out.writeBoolean(Player.autoPotion);
        // The menu tables follow the hero fields; readRole clears and refills them.
        writeTable(out, MenuScreen.stackedItems);
        writeTable(out, MenuScreen.registeredItems);
    }

    /**
     * Reads the record in writeRole's order. The separate level short is skipped because the stats
     * array carries it again.
     */
    private static void readRole(DataInputStream in, Player hero) throws IOException {
        Game2.selectedClass = in.readInt();
        in.readShort();
        short[] stats = readShorts(in);
        if (stats != null) {
            // A saved stats array that fits is copied into the existing array, which keeps any
            // extra trailing entries; a longer one replaces the array. For example, 20 saved into
            // 24 keeps entries 20 to 23.
            if (hero.stats == null || hero.stats.length < stats.length) {
                hero.stats = stats;
            } else {
                System.arraycopy(stats, 0, hero.stats, 0, stats.length);
            }
        }
        hero.exp = in.readInt();
        hero.expMax = in.readInt();
        int[] bonus = readInts(in);
        if (bonus != null) {
            hero.bonusStats = bonus;
        }
        // appliedStats takes the saved value even when it is null, while bonusStats keeps its old
        // array when the saved length is -1.
        hero.appliedStats = readInts(in);
        readTable(in, hero.items);
        readTable(in, hero.equipments);
        int rows = in.readShort();
        // A saved -1 leaves the hero's collected table as it was.
        if (rows >= 0) {
            short[][] collected = new short[rows][];
            for (int i = 0; i < rows; i++) {
                collected[i] = readShorts(in);
            }
            hero.collected = collected;
        }
        hero.palette = readShorts(in);
        int skillCount = in.readShort();
        // All four fields of each present skill are read to stay in step with the stream, but they
        // are applied only when the hero has a skill at that index.
        for (int i = 0; i < skillCount; i++) {
            if (in.readBoolean()) {
                int level = in.readInt();
                boolean learned = in.readBoolean();
                int hotkey = in.readInt();
                int spent = in.readInt();
                if (hero.skills != null && i < hero.skills.length && hero.skills[i] != null) {
                    hero.skills[i].level = level;
                    hero.skills[i].learned = learned;
                    hero.skills[i].hotkey = hotkey;
                    hero.skills[i].spent = spent;
                }
            }
        }
        int partnerCount = in.readShort();
        for (int i = 0; i < partnerCount; i++) {
            // The first short is the partner's type, and it is resolved before the other three
            // shorts are read, matching the stream order.
            EntityList partner = findPartner(in.readShort());
            short level = in.readShort();
            short exp = in.readShort();
            short expBar = in.readShort();
            if (partner != null) {
                // The level is set before applyLevel and the two exp values after it, so any
                // changes applyLevel makes to stats[15] and stats[16] are replaced by the saved
                // values.
                partner.stats[0] = level;
                partner.applyLevel();
                partner.stats[15] = exp;
                partner.stats[16] = expBar;
            }
        }
        EntityList current = findPartner(in.readShort());
        // The team partner changes only when it differs. A saved -1, or a type with no matching
        // partner, dismisses the current one.
        if (hero.partner != current) {
            if (hero.partner != null) {
                hero.dismissPartner();
            }
            if (current != null) {
                hero.setPartner(current);
            }
        }
        hero.popularity = in.readInt();
        hero.playTime[0] = in.readInt();
        hero.look = in.readInt();
        hero.energy = in.readInt();
        Player.maxCombo = in.readInt();
        Player.maxDamage = in.readInt();
        Player.autoPotion = in.readBoolean();
        readTable(in, MenuScreen.stackedItems);
        readTable(in, MenuScreen.registeredItems);
    }

    /**
     * loadRecord reads back the first three fields and applyRole skips them; everything after them
     * is restored only by applyRole.
     */
    private static void writeScene(DataOutputStream out) throws IOException {
        out.writeInt(Game2.stage);
        out.writeInt(Game2.score);
        writeInts(out, Game2.progressFlags);
        out.writeInt(Game2.session == null ? 0 : Game2.session.killCount);
        int questCount = Quest.all == null ? 0 : Quest.all.length;
        out.writeShort(questCount);
        for (int i = 0; i < questCount; i++) {
            out.writeInt(Quest.all[i] == null ? 0 : Quest.all[i].state);
        }
        out.writeInt(Quest.tracked);
        Player hero = Game2.player;
        // The position is saved only when the hero exists and has at least ten data entries; the
        // boolean tells the reader whether two shorts follow.
        boolean placed = hero != null && hero.data != null && hero.data.length > 9;
        out.writeBoolean(placed);
        if (placed) {
            out.writeShort(hero.data[8]);
            out.writeShort(hero.data[9]);
        }
    }

    /**
     * Reads the public fields that follow money. The result is always thirty flags: at most thirty
     * saved flags are copied and the rest stay false, so 12 saved fills 0..11.
     */
    private static void readPublicHeader(DataInputStream in, int index) throws IOException {
        playTimes[index] = in.readInt();
        Game2.slotUsed[index] = in.readBoolean();
        boolean[] progress = readBooleans(in);
        boolean[] target = new boolean[30];
        if (progress != null) {
            System.arraycopy(progress, 0, target, 0, Math.min(progress.length, target.length));
        }
        Game2.slotProgress[index] = target;
    }

    /**
     * The slot's line on the save screen: class and level from the role record.
     */
    private static String buildName(byte[] role) {
        if (role == null) {
            return EMPTY_NAME;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(role));
            // Only the class int and the level short at the head of the role record are read. For
            // example, class 1 and level 7 give the second class name, the fixed text and 7.
            int type = in.readInt();
            int level = in.readShort();
            String className = (type >= 0 && type < CLASS_NAMES.length) ? CLASS_NAMES[type] : "";
            return new StringBuffer().append(className).append(" C\u1ea5p ").append(level).toString();
        } catch (IOException e) {
            return EMPTY_NAME;
        }
    }

    private static EntityList findPartner(int type) {
        // Searches the partners in order for a matching stats[14] and returns the first match. A
        // negative type means no partner.
        if (type < 0 || EntityList.partners == null) {
            return null;
        }
        Enumeration e = EntityList.partners.elements();
        while (e.hasMoreElements()) {
            EntityList partner = (EntityList) e.nextElement();
            if (partner.stats[14] == type) {
                return partner;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- record store

    private static byte[] read(String name, int slot) {
        Storage store = null;
        try {
            // A failure to open the store counts as no record and returns null. Only the first
            // record in enumeration order is returned.
            store = Storage.open(name + slot, false);
        } catch (Exception e) {
            return null;
        }
        byte[] data = null;
        try {
            RecordEnumeration records = store.enumerateRecords(null, null, false);
            if (records.hasNextElement()) {
                data = store.getRecord(records.nextRecordId());
            }
            records.destroy();
        } catch (Exception e) {
            // A read error is printed, and data is still null if getRecord did not complete.
            e.printStackTrace();
        }
        try {
            store.close();
        } catch (Exception e) {
        }
        return data;
    }

    /**
     * Overwrites the first record when one exists and adds one otherwise, so each store keeps a
     * single record.
     */
    private static void write(String name, int slot, byte[] data) {
        Storage store = null;
        try {
            store = Storage.open(name + slot, true);
            RecordEnumeration records = store.enumerateRecords(null, null, false);
            if (records.hasNextElement()) {
                store.setRecord(records.nextRecordId(), data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            records.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (store != null) {
                store.close();
            }
        } catch (Exception e) {
        }
    }

    // ---------------------------------------------------------------- values

    private static void writeShorts(DataOutputStream out, short[] values) throws IOException {
        // A length of -1 marks null, so readShorts can tell null apart from an empty array written
        // as 0.
        if (values == null) {
            out.writeShort(-1);
            return;
        }
        out.writeShort(values.length);
        for (int i = 0; i < values.length; i++) {
            out.writeShort(values[i]);
        }
    }

    private static short[] readShorts(DataInputStream in) throws IOException {
        int length = in.readShort();
        if (length < 0) {
            return null;
        }
        short[] values = new short[length];
        for (int i = 0; i < length; i++) {
            values[i] = in.readShort();
        }
        return values;
    }

    /**
     * Same layout as writeShorts but with four-byte values; the length prefix is still a short,
     * with -1 for null.
     */
    private static void writeInts(DataOutputStream out, int[] values) throws IOException {
        if (values == null) {
            out.writeShort(-1);
            return;
        }
        out.writeShort(values.length);
        for (int i = 0; i < values.length; i++) {
            out.writeInt(values[i]);
        }
    }

    private static int[] readInts(DataInputStream in) throws IOException {
        int length = in.readShort();
        if (length < 0) {
            return null;
        }
        int[] values = new int[length];
        for (int i = 0; i < length; i++) {
            values[i] = in.readInt();
        }
        return values;
    }

    /**
     * Same layout again, one byte per flag after a short length, with -1 for null.
     */
    private static void writeBooleans(DataOutputStream out, boolean[] values) throws IOException {
        if (values == null) {
            out.writeShort(-1);
            return;
        }
        out.writeShort(values.length);
        for (int i = 0; i < values.length; i++) {
            out.writeBoolean(values[i]);
        }
    }

    private static boolean[] readBooleans(DataInputStream in) throws IOException {
        int length = in.readShort();
        if (length < 0) {
            return null;
        }
        boolean[] values = new boolean[length];
        for (int i = 0; i < length; i++) {
            values[i] = in.readBoolean();
        }
        return values;
    }

    /**
     * A table of String key -> Equipment, every piece in full.
     */
    private static void writeTable(DataOutputStream out, Hashtable table) throws IOException {
        // A null table is written as count 0, so it reads back as an empty table.
        if (table == null) {
            out.writeShort(0);
            return;
        }
        out.writeShort(table.size());
        Enumeration keys = table.keys();
        while (keys.hasMoreElements()) {
            // These casts require every key to be a String and every value an Equipment.
            String key = (String) keys.nextElement();
            Equipment piece = (Equipment) table.get(key);
            out.writeUTF(key);
            writeShorts(out, piece.state);
            writeShorts(out, piece.baseStats);
            writeShorts(out, piece.extraStats);
            writeShorts(out, piece.attributes);
            writeShorts(out, piece.percentStats);
        }
    }

    /**
     * The target table is cleared even when the saved count is 0. When the table is null, entries
     * are still read so the stream stays aligned.
     */
    private static void readTable(DataInputStream in, Hashtable table) throws IOException {
        int count = in.readShort();
        if (table != null) {
            table.clear();
        }
        for (int i = 0; i < count; i++) {
            String key = in.readUTF();
            Equipment piece = new Equipment();
            short[] state = readShorts(in);
            short[] base = readShorts(in);
            // A saved null state or baseStats keeps the new Equipment's defaults, while the other
            // three fields take the saved value even when it is null.
            if (state != null) {
                piece.state = state;
            }
            if (base != null) {
                piece.baseStats = base;
            }
            piece.extraStats = readShorts(in);
            piece.attributes = readShorts(in);
            piece.percentStats = readShorts(in);
            if (table != null) {
                table.put(key, piece);
            }
        }
    }
}
