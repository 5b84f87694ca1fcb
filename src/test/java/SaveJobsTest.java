import static org.junit.Assert.*;

import java.util.Enumeration;
import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The save slots (new game, delete with key 0, continue, a restart), the game data read
 * at start and the trial check in front of New game and Continue.
 */
@RunWith(EmuRunner.class)
public class SaveJobsTest {

    private static final String ROL = "RMS_SJL_ROL_HD2", SEN = "RMS_SJL_SEN_HD2";
    private static final String TRIAL = "RMS_SJL_TRY_HD2";

    /** Job 1: a free slot starts the class choice, the intro, then stage 0 with a fresh hero; a used slot is refused. */
    @Test
    public void newGameInFreeSlotThenUsedSlotIsRefused() throws Exception {
        Phone.boot();
        slots(0, 2);
        clearSlot(2);
        Phone.press(Phone.FIRE);
        assertEquals("class choice", 17, Game2.currentState);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.steps(2);
        assertEquals("back to the slots", 2, Game2.currentState);
        assertEquals(1, MenuScreen.state);
        Phone.press(Phone.FIRE);
        assertEquals(17, Game2.currentState);
        Phone.steps(2);
        int choice = choice();
        Phone.press(Phone.RIGHT);
        assertEquals("Right turns to the other class", 1 - choice, choice());
        if (choice() == 0) {
            Phone.press(Phone.LEFT);
        }
        Phone.press(Phone.FIRE);
        assertEquals("intro", 15, Game2.currentState);
        Phone.steps(20);
        Phone.press('0');
        assertEquals("playing", 4, Game2.currentState);
        assertEquals(0, Game2.stage);
        Player hero = Game2.player;
        assertEquals("gunner chosen", 1, Game2.selectedClass);
        assertEquals(0, Game2.money);
        assertEquals(0, hero.exp);
        assertTrue("fresh bag", hero.items.isEmpty() && hero.equipments.isEmpty());
        assertNull("not saved before a talk", GameFlags.slotData[1]);

        talkToNpc();
        assertEquals(8, Game2.currentState);
        assertTrue(Game2.slotUsed[1]);
        assertEquals("Tay s\u00fang C\u1ea5p 1", GameFlags.slotNames[1]);

        slots(0, 2);
        Phone.press(Phone.FIRE);
        Phone.steps(3);
        assertEquals("stays on the slots", 2, Game2.currentState);
        assertEquals("L\u01b0u tr\u1eef n\u00e0y \u0111\u00e3 s\u1eed d\u1ee5ng!", MenuJobsTest.get(FrameManager.class, "message"));
        Phone.press(Phone.FIRE);
        assertFalse("message closed", Renderer.messageReady);
        assertNotNull("slot kept", read(ROL, 2));
    }

    /** Job 2: key 0 on a used slot asks; back cancels, confirm deletes the three records and the slot shows empty. */
    @Test
    public void keyZeroDeletesAUsedSlot() throws Exception {
        Phone.boot();
        saveFreshGame(3);
        slots(0, 3);
        String used = GameFlags.slotNames[2];
        Phone.press('0');
        assertEquals("X\u00e1c nh\u1eadn x\u00f3a b\u1ecf l\u01b0u tr\u1eef?", MenuJobsTest.get(FrameManager.class, "pendingMessage"));
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals("back cancels", Boolean.FALSE, MenuJobsTest.get(FrameManager.class, "confirmPending"));
        assertEquals("still on the slots", 2, Game2.currentState);
        assertNotNull(read(ROL, 3));
        assertEquals(used, GameFlags.slotNames[2]);

        Phone.press('0');
        Phone.press(Phone.FIRE);
        assertNull(read(ROL, 3));
        assertNull(read(SEN, 3));
        assertNull(GameFlags.slotData[2]);
        assertFalse(Game2.slotUsed[2]);
        assertEquals("shown empty at once", emptyName(), GameFlags.slotNames[2]);
        assertEquals("still on the slots", 2, Game2.currentState);

        // Key 0 on an empty slot asks nothing.
        Phone.press('0');
        assertEquals(Boolean.FALSE, MenuJobsTest.get(FrameManager.class, "confirmPending"));
        // Continue on the deleted slot has nothing to load.
        slots(1, 3);
        Phone.press(Phone.FIRE);
        Phone.steps(3);
        assertEquals(2, Game2.currentState);
        assertEquals("Hi\u1ec7n t\u1ea1i ch\u01b0a c\u00f3 l\u01b0u tr\u1eef!", MenuJobsTest.get(FrameManager.class, "message"));
        Phone.press(Phone.FIRE);
    }

    /** Job 3: Continue resumes the stage with the same hero (stats, skills, partner), items, money, warehouse, place and progress. */
    @Test
    public void continueResumesTheSavedGame() throws Exception {
        Phone.boot();
        saveFreshGame(3);
        Phone.press(Phone.SOFT_RIGHT);
        // On to stage 3 as a teleporter takes the hero there.
        Game2.loadStage(3);
        Player hero = Game2.player;
        hero.addMoney(1234);
        hero.addExp(7);
        hero.addItems(Equipment.create((short) 0, (short) 4, null), 3, false);
        Equipment sword = Equipment.create((short) 1, (short) 0, null);
        hero.addEquipment(sword, false, null);
        hero.equip(sword);
        MenuScreen.addItem(Equipment.create((short) 0, (short) 1, null), 2);
        hero.skills[2].learned = true;
        hero.skills[2].level = 3;
        hero.setPartner(EntityList.getPartner(EntityList.EVE));
        Game2.progressFlags[45] = 1;
        talkToNpc();
        assertEquals("saved at the talk", 8, Game2.currentState);
        int x = hero.data[8], y = hero.data[9], exp = hero.exp, cls = Game2.selectedClass;
        short[] stats = (short[]) hero.stats.clone();
        Hashtable items = copy(hero.items), equipments = copy(hero.equipments), stored = copy(MenuScreen.stackedItems);

        slots(1, 3);
        assertEquals(0, Game2.money);
        Phone.press(Phone.FIRE);
        assertEquals("playing", 4, Game2.currentState);
        hero = Game2.player;
        assertNotNull(hero);
        assertEquals(cls, Game2.selectedClass);
        assertEquals(3, Game2.stage);
        assertEquals(1234, Game2.money);
        assertEquals(exp, hero.exp);
        assertEquals("place", x, hero.data[8]);
        assertEquals("place", y, hero.data[9]);
        assertSameTable(items, hero.items);
        assertSameTable(equipments, hero.equipments);
        assertSameTable(stored, MenuScreen.stackedItems);
        assertArrayEquals("stats with the sword and the partner, counted once", stats, hero.stats);
        assertTrue(hero.skills[2].learned);
        assertEquals(3, hero.skills[2].level);
        assertEquals(EntityList.EVE, hero.partner.stats[14]);
        assertEquals(1, Game2.progressFlags[45]);
        assertEquals("the quest received at the talk", 1, Quest.all[0].state);
    }

    /** Job 4: the records the game wrote are read back by a fresh start's loadSlots. */
    @Test
    public void savedSlotsSurviveARestart() throws Exception {
        Phone.boot();
        saveFreshGame(2);
        Game2.slotProgress[1][3] = true;
        GameFlags.playTimes[1] = 3725;
        Game2.saveGame();
        String name = GameFlags.slotNames[1];

        // What a new start has in memory before the slot screen reads the store.
        GameFlags.slotData = new Object[3];
        GameFlags.slotNames = new String[] { "", "", "" };
        GameFlags.playTimes = new int[3];
        Game2.slotUsed = new boolean[3];
        Game2.slotProgress = new boolean[3][30];
        GameFlags.loadSlots();

        assertEquals(name, GameFlags.slotNames[1]);
        assertNotNull(GameFlags.slotData[1]);
        assertTrue(Game2.slotUsed[1]);
        assertEquals(3725, GameFlags.playTimes[1]);
        assertTrue("achievement kept", Game2.slotProgress[1][3]);
        assertFalse(Game2.slotProgress[1][2]);
    }

    /** Job 5: start-up read every section of /bin/gameData.bin. */
    @Test
    public void gameDataWasReadAtStart() throws Exception {
        Phone.boot();
        assertNotNull("first section", MenuJobsTest.get(GameData.class, "categoryNames"));
        assertNotNull("last section", MenuJobsTest.get(GameData.class, "enemyTexts"));
    }

    /** Job 6: with the free stages used and no activation, New game and Continue open the activation purchase. */
    @Test
    public void trialBlocksNewGameAndContinue() throws Exception {
        Phone.boot();
        Phone.mainMenu();
        writeTrial(Game2.FREE_STAGES);
        try {
            Phone.press(Phone.FIRE);
            assertEquals("activation purchase", 19, Game2.currentState);
            assertEquals(0, Game.selected);
            Phone.press(Phone.SOFT_LEFT);
            for (int i = 0; i < 500 && ((Integer) MenuJobsTest.get(Game.class, "state")).intValue() != 3; i++) {
                Phone.step();
                Thread.sleep(10);
            }
            assertEquals("the script ended", 3, ((Integer) MenuJobsTest.get(Game.class, "state")).intValue());
            assertFalse("unpaid", Game.flags[0]);
            Phone.press(Phone.SOFT_RIGHT);
            assertEquals("back in the main menu", 2, Game2.currentState);
            assertEquals(0, MenuScreen.state);

            Phone.press(Phone.DOWN);
            Phone.press(Phone.FIRE);
            assertEquals("Continue is blocked too", 19, Game2.currentState);
            Phone.press(Phone.SOFT_RIGHT);
            assertEquals(2, Game2.currentState);

            // One stage short of the limit, and the activated game, are let through.
            writeTrial(Game2.FREE_STAGES - 1);
            Phone.press(Phone.FIRE);
            assertEquals("Continue's slots", 3, MenuScreen.state);
            Phone.mainMenu();
            writeTrial(Game2.FREE_STAGES);
            Game.flags[0] = true;
            Phone.press(Phone.FIRE);
            assertEquals(1, MenuScreen.state);
        } finally {
            Game.flags[0] = false;
            Storage.delete(TRIAL);
        }
    }

    // ---------------------------------------------------------------- helpers

    /** The slot screen of New game (mode 0) or Continue (1), the cursor on the slot. */
    static void slots(int mode, int slot) {
        Phone.mainMenu();
        if (mode == 1) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.steps(12);
        Phone.press(Phone.DOWN, slot - 1);
    }

    /** Deletes the slot under the cursor through key 0, if it is used. */
    static void clearSlot(int slot) {
        if (GameFlags.slotData[slot - 1] != null) {
            Phone.press('0');
            Phone.press(Phone.FIRE);
        }
    }

    /** A new swordsman in the slot, saved by talking to the first NPC of stage 0 (the talk stays open). */
    static void saveFreshGame(int slot) throws Exception {
        slots(0, slot);
        clearSlot(slot);
        Phone.press(Phone.FIRE);
        Phone.steps(2);
        if (choice() != 0) {
            Phone.press(Phone.LEFT);
        }
        Phone.press(Phone.FIRE);
        Phone.press('0');
        talkToNpc();
    }

    /** Walks from the start of stage 0 to the first NPC and talks to it (fire), which saves. */
    static void talkToNpc() {
        for (int i = 0; i < 20 && Game2.player.data[9] > 220; i++) {
            Phone.press(Phone.UP);
            Phone.steps(5);
        }
        for (int i = 0; i < 40 && Game2.player.data[8] < 120; i++) {
            Phone.press(Phone.RIGHT);
            Phone.steps(5);
        }
        Phone.steps(8);
        Phone.press(Phone.FIRE);
    }

    /** The class shown on the class choice page. */
    static int choice() throws Exception {
        return ((Number) MenuJobsTest.get(FrameManager.class, "choiceIndex")).intValue();
    }

    static void writeTrial(int stage) throws Exception {
        Storage s = Storage.open(TRIAL, true);
        byte[] b = { (byte) stage };
        if (s.getNumRecords() > 0) {
            s.setRecord(1, b, 0, 1);
        } else {
            s.addRecord(b, 0, 1);
        }
        s.close();
    }

    static byte[] read(String name, int slot) throws Exception {
        try {
            Storage s = Storage.open(name + slot, false);
            byte[] b = s.getNumRecords() > 0 ? s.getRecord(1) : null;
            s.close();
            return b;
        } catch (javax.microedition.rms.RecordStoreNotFoundException e) {
            return null;
        }
    }

    static String emptyName() throws Exception {
        return (String) MenuJobsTest.get(GameFlags.class, "EMPTY_NAME");
    }

    /** Id -> state of every piece in a table. */
    static Hashtable copy(Hashtable t) {
        Hashtable c = new Hashtable();
        for (Enumeration e = t.keys(); e.hasMoreElements();) {
            Object k = e.nextElement();
            short[] s = ((Equipment) t.get(k)).state;
            c.put(k, java.util.Arrays.toString(s));
        }
        return c;
    }

    static void assertSameTable(Hashtable expected, Hashtable actual) {
        assertEquals(expected, copy(actual));
    }
}
