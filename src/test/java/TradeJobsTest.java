/*
 * Drives the trading screens through simulated key presses and checks their results in the shared
 * game state: money in Game2, the hero's item and equipment tables, and the warehouse tables in
 * MenuScreen. Each test starts a new game, reaches an NPC talk through SaveJobsTest.talkToNpc,
 * opens a trade page, and reads FrameManager's private fields by name through BillingJobsTest.get.
 * The helpers cell, sell and storage move the cursor to a known place, so test steps can be
 * written as plain key sequences. Each test ends with out, which leaves the game back in state 4
 * (playing).
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Trading, reached as a player does: the shop NPC of stage 0 (shop 0, price factor 10) and the
 * storage NPC, talk (state 8) -> frame 23 -> frame 15; the exchange (frame 17) from the same talk. Uses BillingJobsTest.get/set/frame/dismiss, SaveJobsTest.talkToNpc and MenuFramesTest.at.
 */
@RunWith(EmuRunner.class)
public class TradeJobsTest {

    /**
     * The hint-box texts of the shop's two options, compared with TextRenderer3.currentText to
     * confirm which page opened.
     */
    static final String BUY = "Mua v\u1eadt ph\u1ea9m", SELL = "B\u00e1n v\u1eadt ph\u1ea9m";

    // ------------------------------------------------------------------ the jobs

    @Test
    public void buyTakesTheShopPriceTimesQuantityAndFillsTheBag() throws Exception {
        // Starting from 0 money, 500 covers both purchases below (60 + 100). The 99 set later is
        // enough for neither.
        Phone.newGame();
        hero().addMoney(500);
        SaveJobsTest.talkToNpc();
        Phone.press(Phone.FIRE);
        assertEquals(23, BillingJobsTest.frame());
        Phone.press(Phone.FIRE);
        assertEquals(15, BillingJobsTest.frame());
        assertEquals("the hint box shows the chosen option", BUY, TextRenderer3.currentText);
        cell(0, 0);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT, 2);
        Phone.press(Phone.FIRE);
        // Quantity starts at 1 and two RIGHT presses make it 3, so 3 x 20 = 60 is taken: 500 - 60
        // = 440.
        assertEquals("3 x 20 at factor 10", 440, Game2.money);
        assertEquals(3, count(hero().items, 0));
        BillingJobsTest.dismiss();

        // Row 1 holds equipment, so a purchase adds one piece to the equipment table rather than a
        // stack to the item table.
        int pieces = hero().equipments.size();
        cell(1, 0);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertEquals(340, Game2.money);
        assertEquals(pieces + 1, hero().equipments.size());
        BillingJobsTest.dismiss();

        // With only 99 left, the same 100-cost piece is refused; money and the piece count must
        // not change.
        Game2.money = 99;
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertEquals("Kim ti\u1ec1n kh\u00f4ng \u0111\u1ee7!", msg());
        assertEquals(99, Game2.money);
        assertEquals(pieces + 1, hero().equipments.size());
        BillingJobsTest.dismiss();
        // Three back presses unwind the quantity box, the grid and frame 15, leading back to the
        // talk.
        Phone.press(Phone.SOFT_RIGHT, 3);
        assertEquals("back to the talk", 8, Game2.currentState);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(4, Game2.currentState);
        out();
    }

    @Test
    public void sellPaysAQuarterAndRefusesWornAndUnsellablePieces() throws Exception {
        Phone.newGame();
        // Three potions give a stack whose quantity box can be raised to 3 and no further.
        hero().addItems(Equipment.create((short) 0, (short) 0, null), 3, false);
        Equipment sword = piece(0), suitPiece = piece(51);
        hero().equip(sword);
        sell();
        assertEquals(SELL, TextRenderer3.currentText);
        cell(0, 0);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT, 5);
        // Five RIGHT presses on a stack of 3 still leave the quantity at 3, because the box is
        // capped at the count owned.
        assertEquals("the quantity stops at the count owned", 3, ((Short) get("quantity")).intValue());
        Phone.press(Phone.FIRE);
        // Selling pays a quarter of the price, with integer division: (3 x 20) / 4 = 15.
        assertEquals("(3 x 20) / 4", 15, Game2.money);
        assertEquals(0, count(hero().items, 0));
        BillingJobsTest.dismiss();

        // The sword equipped above is the first piece in row 1, so selling it is refused while it
        // is worn.
        cell(1, 0);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertEquals("Kh\u00f4ng th\u1ec3 b\u00e1n ra trang b\u1ecb \u0111ang s\u1eed d\u1ee5ng!", msg());
        assertTrue(hero().equipments.contains(sword));
        BillingJobsTest.dismiss();

        // Row 3 holds the piece made from index 51, which the shop refuses to buy.
        cell(3, 0);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertEquals("Hi\u1ec7n t\u1ea1i v\u1eadt ph\u1ea9m n\u00e0y ch\u01b0a th\u1ec3 b\u00e1n \u0111i!", msg());
        assertTrue(hero().equipments.contains(suitPiece));
        assertEquals(15, Game2.money);
        out();
    }

    @Test
    public void storageTakesAndGivesBackQuantitiesButNotAWornPiece() throws Exception {
        Phone.newGame();
        // Five potions: two go into the warehouse and three stay, then all five are withdrawn.
        hero().addItems(Equipment.create((short) 0, (short) 0, null), 5, false);
        Equipment sword = piece(0), coat = piece(12);
        hero().equip(sword);
        storage(0);
        assertEquals("G\u1eedi v\u00e0o kho", TextRenderer3.currentText);
        cell(0, 0);
        Phone.press(Phone.FIRE);
        // One RIGHT press raises the quantity from 1 to 2, so 5 - 2 = 3 stay in the bag.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        assertEquals(3, count(hero().items, 0));
        assertEquals(2, count(MenuScreen.stackedItems, 0));
        BillingJobsTest.dismiss();
        cell(1, 0);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertEquals("Kh\u00f4ng th\u1ec3 l\u01b0u tr\u1eef trang b\u1ecb \u0111ang \u0111\u01b0\u1ee3c s\u1eed d\u1ee5ng!", msg());
        assertTrue(hero().equipments.contains(sword));
        BillingJobsTest.dismiss();
        cell(2, 0);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertFalse(hero().equipments.contains(coat));
        assertTrue(MenuScreen.registeredItems.contains(coat));
        BillingJobsTest.dismiss();
        // Two back presses leave the grid and the deposit page for the storage talk (state 8),
        // where the withdraw option is picked.
        Phone.press(Phone.SOFT_RIGHT, 2);
        assertEquals(8, Game2.currentState);

        // DOWN picks the second option, withdraw, matching storage(1).
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals("L\u1ea5y ra kh\u1ecfi kho", TextRenderer3.currentText);
        cell(0, 0);
        Phone.press(Phone.FIRE);
        // Four RIGHT presses take the quantity from 1 to the whole stored 2; once the stack is
        // emptied, its key leaves stackedItems.
        Phone.press(Phone.RIGHT, 4);
        Phone.press(Phone.FIRE);
        assertEquals(5, count(hero().items, 0));
        assertNull(MenuScreen.stackedItems.get("0"));
        BillingJobsTest.dismiss();
        cell(2, 0);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertTrue(hero().equipments.contains(coat));
        assertTrue(MenuScreen.registeredItems.isEmpty());
        out();
    }

    @Test
    public void exchangeTradesTenForTheRowPriceAndRefusesFewer() throws Exception {
        Phone.newGame();
        // Twelve type-2 items let one exchange of ten succeed and a second one fail with two left.
        hero().addItems(Equipment.create((short) 2, (short) 0, null), 12, false);
        Equipment horns = Equipment.create((short) 2, (short) 9, null);
        hero().addItems(horns, 10, false);
        SaveJobsTest.talkToNpc();
        Phone.press(Phone.DOWN, 3);
        Phone.press(Phone.FIRE);
        assertEquals(17, BillingJobsTest.frame());
        // Ten items are taken, the row's price of 300 is paid, and two remain under id 8192, the
        // key of the type-2 item at index 0.
        Phone.press(Phone.FIRE);
        assertEquals("\u0110\u1ed5i th\u00e0nh c\u00f4ng!", msg());
        assertEquals(300, Game2.money);
        assertEquals(2, count(hero().items, 8192));
        BillingJobsTest.dismiss();
        // Only two are left now, so the same row is refused and money stays at 300.
        Phone.press(Phone.FIRE);
        assertEquals("T\u01b0 li\u1ec7u s\u1ed1ng kh\u00f4ng \u0111\u1ee7 \u0111\u1ec3 trao \u0111\u1ed5i!", msg());
        assertEquals(300, Game2.money);
        BillingJobsTest.dismiss();
        // the owned count belongs to the highlighted row from the frame the cursor moves on
        Phone.press(Phone.DOWN);
        // The owned count is captured right after the cursor moves, and again one frame later;
        // equal pixels mean the count already matched the new row.
        int[] moved = ownedCount();
        Phone.step();
        assertArrayEquals(moved, ownedCount());
        Phone.press(Phone.UP);
        // eight rows a page: the ninth row scrolls the list by one
        Phone.press(Phone.DOWN, 9);
        // With eight rows a page, index 9 is shown as cursor 7 at offset 2, since 2 + 7 = 9.
        assertEquals(7, ((Integer) get("gachaCursor")).intValue());
        assertEquals(2, ((Integer) get("gachaOffset")).intValue());
        Phone.press(Phone.FIRE);
        assertEquals(800, Game2.money);
        assertNull("the last ten leave the bag", hero().items.get("" + horns.getId()));
        BillingJobsTest.dismiss();
        Phone.press(Phone.DOWN, 12);
        // Eighteen rows with eight on a page put the last page's offset at 18 - 8 = 10, however
        // far DOWN is pressed.
        assertEquals("eighteen rows: the last page starts at 10", 10, ((Integer) get("gachaOffset")).intValue());
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals("back to the talk", 8, Game2.currentState);
        out();
    }

    /** The suit preview (frame 35) draws the model's part layer in the suit's look; leaving the suits puts the old look back (on the status page). */
    @Test
    public void suitPreviewDrawsThePartLayerInTheSuitsLookAndBackRestoresIt() throws Exception {
        Phone.newGame();
        // The pixel is taken before the trade, so the same read after leaving the suits proves the
        // old look was put back.
        int before = statusPart();
        SaveJobsTest.talkToNpc();
        Phone.press(Phone.DOWN, 2);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertEquals(35, BillingJobsTest.frame());
        short[] r = TextRenderer3.getElementRect(35, 14);
        // The preview pixel must differ from the status-page pixel taken before, which means the
        // suit's look was drawn.
        assertTrue("the suit's look", MenuFramesTest.at(r[0] + 40, r[1] + 60 - 24) != before);
        Phone.press(Phone.SOFT_RIGHT, 2);
        assertEquals(8, Game2.currentState);
        out();
        // Read after out() has closed the trade, this checks that the look was restored once the
        // suits were left.
        assertEquals(before, statusPart());
    }

    // ------------------------------------------------------------------ the rules

    @Test
    public void anotherShopSellsAtItsOwnFactor() throws Exception {
        Phone.newGame();
        hero().addMoney(1000);
        SaveJobsTest.talkToNpc();
        // The NPC being talked to is read from Game2's private field, so its shop id in data[18]
        // can be changed for this test.
        Actor npc = (Actor) BillingJobsTest.get(Game2.class, "talkTarget");
        short shop = npc.data[18];
        // The finally block puts the NPC's shop id back even if an assertion fails.
        try {
            npc.data[18] = 2;
            Phone.press(Phone.FIRE);
            Phone.press(Phone.FIRE);
            assertEquals(2, FrameManager.shopId);
            cell(0, 0);
            Phone.press(Phone.FIRE);
            Phone.press(Phone.RIGHT);
            Phone.press(Phone.FIRE);
            // Shop 2 uses factor 12, so two items at base 20 cost 2 x 20 x 12 / 10 = 48: 1000 - 48
            // = 952.
            assertEquals("2 x 20 at factor 12", 952, Game2.money);
        } finally {
            npc.data[18] = shop;
        }
        out();
    }

    @Test
    public void tradeGridPagesTwentyFourCellsAndStopsOnTheLastRow() throws Exception {
        Phone.newGame();
        // Thirty added pieces fill one 24-cell page of row 1 and spill onto a second page.
        for (int i = 0; i < 30; i++) {
            piece(0);
        }
        sell();
        cell(1, 0);
        // Each DOWN moves the index by one row of 8, so three presses reach 24, the first cell of
        // page 1.
        Phone.press(Phone.DOWN, 3);
        assertEquals(24, ((Integer) get("itemIndex")).intValue());
        assertEquals(1, ((Integer) get("pageIndex")).intValue());
        Phone.step();
        assertNotNull("the first cell of page 2 is the 25th piece", get("selectedItem"));
        Phone.press(Phone.DOWN, 3);
        // The cursor stops at index 40; no further DOWN press moves it lower.
        assertEquals("no row below the last one", 40, ((Integer) get("itemIndex")).intValue());
        Phone.press(Phone.UP, 3);
        // Three UP presses from 40 go back 24 cells to 16, which lies on page 0.
        assertEquals(16, ((Integer) get("itemIndex")).intValue());
        assertEquals(0, ((Integer) get("pageIndex")).intValue());
        out();
    }

    @Test
    public void sellingMoreThanTheStackHoldsIsRefused() throws Exception {
        Phone.newGame();
        Equipment potions = Equipment.create((short) 0, (short) 0, null);
        hero().addItems(potions, 3, false);
        sell();
        cell(0, 0);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT, 2);
        // the stack shrinks while the quantity box is open
        potions.state[2] = 2;
        Phone.press(Phone.FIRE);
        assertEquals("R\u1ea5t ti\u1ebfc, s\u1ed1 l\u01b0\u1ee3ng kh\u00f4ng \u0111\u1ee7!", msg());
        assertEquals(2, potions.state[2]);
        assertEquals(0, Game2.money);
        out();
    }

    // ------------------------------------------------------------------ helpers

    /** Out of the menus and the talk with the back key, as a player leaves them. */
    static void out() {
        // At most twelve back presses are tried before the assertion fails, so a stuck menu ends
        // the test instead of looping.
        for (int i = 0; i < 12 && Game2.currentState != 4; i++) {
            Phone.press(Phone.SOFT_RIGHT);
        }
        assertEquals(4, Game2.currentState);
    }

    /** A pixel of the hero model's part 2 layer (the middle third of the cell) on the status page. */
    static int statusPart() {
        Phone.press(Phone.SOFT_LEFT);
        short[] r = TextRenderer3.getElementRect(1, 15);
        // The pixel is picked from the rectangle of frame 1's element 15, then the status page is
        // closed so the caller is back in play.
        int rgb = MenuFramesTest.at(r[0] + r[2] - 33, r[1] + r[3] + 5 - 24);
        out();
        return rgb;
    }

    static Player hero() {
        return Game2.player;
    }

    /** The pixels of the exchange page's owned count (frame 17, slot 38). */
    private static int[] ownedCount() {
        // A 40 x 20 box centred horizontally on the slot and ending at its bottom edge, where the
        // count is drawn.
        short[] r = TextRenderer3.getSlotRect(17, 38);
        int[] px = new int[40 * 20];
        // getRGB fills px row by row with a scan width of 40, so two captures can be compared with
        // assertArrayEquals.
        Phone.screen.getRGB(px, 0, 40, r[0] + (r[2] >> 1) - 20, r[1] + r[3] - 20, 40, 20);
        return px;
    }

    static Equipment piece(int index) {
        // Type-1 pieces are equipment; the zero array is passed as the piece's extra values.
        Equipment e = Equipment.create((short) 1, (short) index, new int[] { 0, 0, 0 });
        hero().addEquipment(e, false, null);
        return e;
    }

    static int count(java.util.Hashtable t, int id) {
        // Tables are keyed by the id as a string, and state[2] holds the stack count; a missing
        // key counts as 0.
        Equipment e = (Equipment) t.get("" + id);
        return e == null ? 0 : e.state[2];
    }

    static Object get(String field) throws Exception {
        return BillingJobsTest.get(FrameManager.class, field);
    }

    static String msg() throws Exception {
        return (String) get("message");
    }

    /** The sell page of the shop NPC. */
    static void sell() throws Exception {
        SaveJobsTest.talkToNpc();
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        // Trade mode 1 is selling, reached through the shop talk's second option.
        assertEquals(1, ((Byte) get("tradeMode")).intValue());
    }

    /** The storage NPC (right of the shop NPC), deposit (0) or withdraw (1). */
    static void storage(int option) throws Exception {
        SaveJobsTest.talkToNpc();
        // Back closes the shop NPC's talk so the hero can walk on to the storage NPC.
        Phone.press(Phone.SOFT_RIGHT);
        // Walks right in steps until x reaches 208, with up to forty presses, then waits for the
        // hero to stop.
        for (int i = 0; i < 40 && hero().data[8] < 208; i++) {
            Phone.press(Phone.RIGHT);
            Phone.steps(3);
        }
        Phone.steps(6);
        Phone.press(Phone.FIRE);
        assertEquals(8, Game2.currentState);
        Phone.press(Phone.FIRE);
        assertEquals(1, FrameManager.shopType);
        Phone.press(Phone.DOWN, option);
        Phone.press(Phone.FIRE);
        // Storage modes follow the sell mode: 2 is deposit and 3 is withdraw.
        assertEquals(2 + option, ((Byte) get("tradeMode")).intValue());
    }

    /** From anywhere on the trade page to cell i of row r (the preview item built by one frame). */
    static void cell(int row, int i) throws Exception {
        // Backs out of any open quantity box or submenu until dungeonState is 0, at most four
        // times.
        for (int k = 0; k < 4 && ((Byte) get("dungeonState")).intValue() != 0; k++) {
            Phone.press(Phone.SOFT_RIGHT);
        }
        // RIGHT cycles the row tabs until the wanted one is selected, with up to six presses.
        for (int k = 0; k < 6 && ((Integer) get("rowIndex")).intValue() != row; k++) {
            Phone.press(Phone.RIGHT);
        }
        // DOWN enters the grid at cell 0, then RIGHT moves i cells along it.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT, i);
        // One frame lets the page build the preview item for the cell before the indexes are
        // asserted.
        Phone.step();
        assertEquals(row, ((Integer) get("rowIndex")).intValue());
        assertEquals(i, ((Integer) get("itemIndex")).intValue());
    }
}
