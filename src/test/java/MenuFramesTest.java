/*
 * Drives the in-game menu frames on the emulated phone with simulated key presses, then checks the
 * game's state and the drawn pixels after each step. Each test starts with Phone.newGame and opens
 * the ring with SOFT_LEFT. It reads FrameManager's private statics by name through
 * BillingJobsTest.get and, in most tests, ends with TradeJobsTest.out. All tests share one running
 * game, so a test that changes a static setting restores it in a finally block.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The in-game menus (state 17): the ring of status, bag, skills, partner and system pages, the
 * suits and the achievements, driven with keys from play. Uses
 * BillingJobsTest.get/set/frame/dismiss/activated and SaveJobsTest.talkToNpc.
 */
@RunWith(EmuRunner.class)
public class MenuFramesTest {

    /**
     * The message that each purchase prompt ends in while activation is off. Tests compare msg()
     * with it after confirming a purchase question.
     */
    static final String GATE = "T\u1ea1m th\u1eddi ch\u01b0a th\u1ec3 mua s\u1eafm \u0111\u01b0\u1ee3c!";

    // ------------------------------------------------------------------ the jobs

    @Test
    public void statusPointsRaiseTheirStatsShownAgainstTheEntryValues() throws Exception {
        Phone.newGame();
        Player h = hero();
        // Sets stats[2] to half of stats[3], so the HP bar has both a filled and an empty part to
        // sample.
        h.stats[2] = (short) (h.stats[3] / 2);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(1, frame());
        // The rect of element 18 of layout 1 is the HP bar, as {x, y, w, h}. Pixels one row below
        // its top edge are sampled at its left end and 60 to the right.
        short[] hp = TextRenderer3.getElementRect(1, 18);
        assertEquals("HP bar: the filled half", 0xff1937, at(hp[0], hp[1] + 1));
        assertEquals("and the empty half", 0x700714, at(hp[0] + 60, hp[1] + 1));
        // A copy of the entry values, so that every later point can be checked against them rather
        // than against a value that has already moved.
        short[] s0 = (short[]) h.stats.clone();
        Phone.press(Phone.DOWN);
        // FIRE on the second row spends one point and raises stats[6] by exactly 1. The new value,
        // higher than the entry value, is drawn green in element 20.
        Phone.press(Phone.FIRE);
        assertEquals(s0[6] + 1, h.stats[6]);
        assertTrue("a higher value is drawn in green", lit(1, 20, 0x40ff40));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        // The third row needs two confirmed points before stats[7] moves by one.
        Phone.press(Phone.FIRE);
        assertEquals("agility: defence every 2nd point", s0[7] + 1, h.stats[7]);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        // The fourth row adds 5 to both stats[3] and stats[5] from a single point.
        assertEquals(s0[3] + 5, h.stats[3]);
        assertEquals(s0[5] + 5, h.stats[5]);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        // By here 1 + 2 + 1 + 1 = 5 points have been spent, and stats[38] reads 0. The last point
        // has not yet moved stats[8].
        assertEquals(0, h.stats[38]);
        assertEquals(s0[8], h.stats[8]);
        // With no points left, another FIRE changes nothing and shows the refusal message instead.
        Phone.press(Phone.FIRE);
        assertEquals("\u0110\u1ebfm ch\u01b0a \u0111\u1ee7!", msg());
        assertEquals(1, h.stats[37]);
        TradeJobsTest.out();
    }

    @Test
    public void bagUsesDiscardsAndPagesFourteenACell() throws Exception {
        Phone.newGame();
        Player h = hero();
        // Three of consumable 0 give one use and one discard below, leaving 1 in the stack.
        h.addItems(Equipment.create((short) 0, (short) 0, null), 3, false);
        // Fifteen equipment pieces are one more than a page of 14 cells, which forces a second
        // page in tab 1.
        for (int i = 0; i < 15; i++) {
            TradeJobsTest.piece(12);
        }
        // Starting from 50 makes the effect of the use visible: stats[2] reads 150 afterwards.
        h.stats[2] = 50;
        bag(0);
        // FIRE opens the item's options, and the second option uses one from the stack, taking the
        // count from 3 to 2.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals("S\u1eed d\u1ee5ng th\u00e0nh c\u00f4ng!", msg());
        assertEquals(150, h.stats[2]);
        assertEquals(2, TradeJobsTest.count(h.items, 0));
        BillingJobsTest.dismiss();
        // UP from the first option lands on the discard entry. The second FIRE confirms it, taking
        // the count from 2 to 1.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertEquals("discarded", 1, TradeJobsTest.count(h.items, 0));
        // the details page browses the consumables tab alone, wrapping over its own cells
        h.addItems(Equipment.create((short) 0, (short) 26, null), 1, false);
        // Two FIREs open the details page. LEFT from the first cell must wrap to the last index of
        // tab 0's own list, not move into another tab.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.LEFT);
        assertEquals(((int[][]) get("itemIndexLists"))[0].length - 1, intOf("listCursor"));
        // Two backs leave the details page and the options list.
        Phone.press(Phone.SOFT_RIGHT, 2);

        Phone.press(Phone.UP);
        // UP, RIGHT and FIRE move the tab selection to the equipment tab and open it.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        assertEquals(1, intOf("tabIndex"));
        // Each DOWN moves 7 cells, so two presses go from 0 to 14. Cell 14 is the first cell of
        // page index 1, because a page holds cells 0 to 13.
        Phone.press(Phone.DOWN, 2);
        assertEquals(14, intOf("listCursor"));
        assertEquals("the 15th piece is on page 2", 1, intOf("pageIndex"));
        Phone.press(Phone.RIGHT);
        // 15 pieces at 14 a page make 2 pages.
        assertEquals(2, intOf("pageCount"));
        Phone.press(Phone.UP, 2);
        assertEquals(0, intOf("pageIndex"));
        TradeJobsTest.out();
    }

    @Test
    public void equipPreviewIsUndoneWithBackKeptWithConfirmAndUnequipped() throws Exception {
        Phone.newGame();
        Player h = hero();
        // Equipping this piece adds 12 to stats[6]; atk keeps the value from before, for the undo
        // check.
        Equipment sword = TradeJobsTest.piece(0);
        int atk = h.stats[6];
        bag(1);
        select(sword);
        // FIRE, DOWN and FIRE choose equip. This switches to the status page (frame 1) as a
        // preview, with the raised value drawn in green.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals("the preview on the status page", 1, frame());
        assertEquals(atk + 12, h.stats[6]);
        assertTrue(lit(1, 20, 0x40ff40));
        // Back from the preview returns to the bag (frame 2) and takes the 12 off again. The
        // piece's state[6] stays 0.
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(2, frame());
        assertEquals(atk, h.stats[6]);
        assertEquals(0, sword.state[6]);
        // Two FIREs go through the preview again and confirm it. The bonus is kept and the frame
        // goes back to the bag.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertEquals(atk + 12, h.stats[6]);
        assertEquals(2, frame());
        assertEquals("Trang b\u1ecb th\u00e0nh c\u00f4ng!", msg());
        BillingJobsTest.dismiss();
        assertSame(sword, h.getEquipped(22, 0));

        // On the worn piece the same keys preview unequipping. The step lets the status page draw
        // before the red value is checked.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.step();
        assertEquals(1, frame());
        assertEquals(atk, h.stats[6]);
        assertTrue("a lower value is drawn in red", lit(1, 20, 0xff4040));
        // FIRE confirms the unequip and clears equip slot (22, 0).
        Phone.press(Phone.FIRE);
        assertEquals("G\u1ee1 b\u1ecf ho\u00e0n th\u00e0nh!", msg());
        assertNull(h.getEquipped(22, 0));
        TradeJobsTest.out();
    }

    @Test
    public void upgradeUsesTheMatchingStoneAndAChestSpinsIntoTheBag() throws Exception {
        Phone.newGame();
        Player h = hero();
        Equipment sword = TradeJobsTest.piece(0);
        // Item 26 is the stone this upgrade consumes; item 31 is the chest opened afterwards.
        h.addItems(Equipment.create((short) 0, (short) 26, null), 1, false);
        Equipment chest = Equipment.create((short) 0, (short) 31, null);
        h.addItems(chest, 1, false);
        bag(1);
        select(sword);
        Phone.press(Phone.FIRE);
        // The third option is upgrade, and the second FIRE confirms it. After that the piece's
        // state[4] is 2 and baseStats[4] is 13.
        Phone.press(Phone.DOWN, 2);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertEquals("Ch\u00fac m\u1eebng b\u1ea1n \u0111\u00e3 th\u0103ng c\u1ea5p th\u00e0nh c\u00f4ng!", msg());
        assertEquals(2, sword.state[4]);
        assertEquals(13, sword.baseStats[4]);
        // Items are keyed by their id as a string, and a used-up stack no longer has a key.
        assertNull("the stone is used", h.items.get("26"));
        BillingJobsTest.dismiss();

        // The equipment count is taken before the spin, so a won piece can be told apart by a
        // count one higher.
        int pieces = h.equipments.size();
        select(chest);
        Phone.press(Phone.FIRE);
        // UP from the first option wraps to the open entry, which asks whether to use an essence
        // before spinning.
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertTrue("the essence question", bool("useEssenceFlag"));
        // Declining the essence starts the spin without it.
        Phone.press(Phone.SOFT_RIGHT);
        // Steps until gachaSpinCount reaches the bar width. The cap of 200 frames stops a spin
        // that never finishes from hanging the test.
        for (int i = 0; i < 200 && intOf("gachaSpinCount") < Game2.gachaBar.getWidth(); i++) {
            Phone.step();
        }
        // The result is read before FIRE collects it.
        Equipment won = (Equipment) get("gachaResult");
        Phone.press(Phone.FIRE);
        assertNull("the chest is opened", h.items.get("31"));
        // A kind 0 result goes into the item list; any other kind adds one piece to equipments.
        assertTrue(won.getKind() == 0 ? h.items.contains(won) : h.equipments.size() == pieces + 1);
        // the top tier rolls only attributes that the stat text shows (keys other than 0 and 2)
        Equipment top = Equipment.create((short) 1, (short) 0, new int[] { 1000, 1000, 1000 });
        assertEquals(3, top.state[12]);
        for (int i = 0; i < top.attributes.length; i += 2) {
            assertTrue("key " + top.attributes[i], top.attributes[i] != 0 && top.attributes[i] != 2);
        }
        TradeJobsTest.out();
    }

    @Test
    public void purchasePromptsOfTheBagEndAtTheActivationGate() throws Exception {
        Phone.newGame();
        Player h = hero();
        // piece(5) asks for a level the new hero lacks, so equipping it turns into a purchase
        // question.
        Equipment big = TradeJobsTest.piece(5);
        Equipment chest = Equipment.create((short) 0, (short) 31, null);
        h.addItems(chest, 1, false);
        bag(1);
        select(big);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertTrue("level too low: go to the purchase page?", bool("needLevelUpFlag"));
        // Accepting the question leads only to the gate message, and the piece stays unworn with
        // state[6] at 0.
        Phone.press(Phone.FIRE);
        assertEquals(GATE, msg());
        assertEquals(0, big.state[6]);
        BillingJobsTest.dismiss();
        // Back closes the options so that the chest can be selected.
        Phone.press(Phone.SOFT_RIGHT);

        select(chest);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        // Opening the chest without its stone raises needTreasureFlag, and accepting that question
        // ends at the gate as well.
        Phone.press(Phone.FIRE);
        assertTrue("no chest stone: go to the purchase page?", bool("needTreasureFlag"));
        Phone.press(Phone.FIRE);
        assertEquals(GATE, msg());
        BillingJobsTest.dismiss();
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.DOWN);
        // Answering yes to the essence question takes the purchase road, which is gated too. The
        // game stays in state 17 and the chest is still in the bag.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertEquals("no essence: the purchase road, gated", GATE, msg());
        assertEquals(17, Game2.currentState);
        assertEquals(1, TradeJobsTest.count(h.items, 31));
        // back on the question: no purchase, the chest opens without the essence
        Phone.press(Phone.SOFT_RIGHT);
        // Back clears purchasePending, so dismissing the message lets the spin run.
        assertFalse(bool("purchasePending"));
        BillingJobsTest.dismiss();
        // Waits as many frames as the bar is wide, which the chest test above shows is enough for
        // a finished spin, then FIRE collects the result.
        Phone.steps(Game2.gachaBar.getWidth());
        Phone.press(Phone.FIRE);
        assertNull(h.items.get("31"));
        TradeJobsTest.out();
    }

    @Test
    public void skillsAreLearnedLeftToRightDescribedAndPutOnAHotkey() throws Exception {
        Phone.newGame();
        Player h = hero();
        Phone.press(Phone.SOFT_LEFT);
        // From the status page, '3' turns the ring forward: twice goes 1, 2, 4.
        Phone.press('3', 2);
        assertEquals(4, frame());
        Phone.press(Phone.FIRE);
        // The second skill is refused while the first is not learned.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertEquals("Vui l\u00f2ng m\u1edf c\u00e1c k\u1ef9 n\u0103ng b\u00ean tr\u00e1i!", msg());
        BillingJobsTest.dismiss();
        Phone.press(Phone.LEFT);
        // Learning the first skill takes stats[11] down to 0.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertTrue(h.skills[0].isLearned());
        assertEquals(0, h.stats[11]);
        BillingJobsTest.dismiss();
        Phone.press(Phone.RIGHT);
        // Now the second skill is refused for lack of points, with a different message.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertEquals("K\u1ef9 n\u0103ng \u0111i\u1ec3m ch\u01b0a \u0111\u1ee7!", msg());
        assertFalse(h.skills[1].isLearned());
        BillingJobsTest.dismiss();

        Phone.press(Phone.LEFT);
        // On a learned skill, FIRE FIRE opens its detail, where skillSubSubState is 1.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertEquals("detail", 1, ((Byte) get("skillSubSubState")).intValue());
        Phone.press(Phone.SOFT_RIGHT);
        // The second option shows the text at SkillInfo.descriptions for this skill's info index.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(SkillInfo.descriptions[h.skills[0].getInfoIndex()], msg());
        BillingJobsTest.dismiss();
        Phone.press(Phone.FIRE);
        // The third option chooses the hotkey, and three DOWNs pick hotkey 3.
        Phone.press(Phone.DOWN, 2);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN, 3);
        Phone.press(Phone.FIRE);
        assertEquals(3, h.skills[0].hotkey);
        TradeJobsTest.out();
    }

    @Test
    public void partnerNeedsToHaveJoinedAndBeenBoughtThenIsChosenOrDismissed() throws Exception {
        Phone.newGame();
        // Flag 9 lets a partner be chosen at all, and flag 45 marks Eve as bought. Both start off
        // here, and the test turns them on one at a time.
        Game2.progressFlags[9] = 0;
        Game2.progressFlags[45] = 0;
        Phone.press(Phone.SOFT_LEFT);
        // LEFT twice turns the ring backwards from 1 through 7 to 6, the partner page.
        Phone.press(Phone.LEFT, 2);
        assertEquals(6, frame());
        Phone.press(Phone.SOFT_LEFT);
        assertEquals("B\u1ea1n \u0111\u1ed3ng h\u00e0nh t\u1ea1m th\u1eddi ch\u01b0a tham gia!", msg());
        BillingJobsTest.dismiss();
        Game2.progressFlags[9] = 1;
        Phone.press(Phone.DOWN);
        // Whichever partner the list starts on, RIGHT is pressed once when the shown one is not
        // EntityList.INA. This fixes which entry the refusal below is for.
        if (shown().stats[14] != EntityList.INA) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.SOFT_LEFT);
        assertEquals("B\u1ea1n \u0111\u1ed3ng h\u00e0nh t\u1ea1m th\u1eddi ch\u1ec9 s\u1eed d\u1ee5ng \u0111\u01b0\u1ee3c Eve!", msg());
        BillingJobsTest.dismiss();
        // RIGHT moves to Eve. Without flag 45 her choice becomes a purchase question that ends at
        // the gate, and no partner is set.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.SOFT_LEFT);
        assertTrue("Eve not bought: the purchase page?", bool("evePending"));
        Phone.press(Phone.FIRE);
        assertEquals(GATE, msg());
        assertNull(hero().partner);
        BillingJobsTest.dismiss();
        Game2.progressFlags[45] = 1;
        // With flag 45 on, the same key makes the shown partner the hero's partner. Pressing it
        // again dismisses the partner.
        Phone.press(Phone.SOFT_LEFT);
        assertSame(shown(), hero().partner);
        BillingJobsTest.dismiss();
        Phone.press(Phone.SOFT_LEFT);
        assertEquals("B\u1ea1n \u0111\u1ed3ng h\u00e0nh \u0111\u00e3 \u0111\u01b0\u1ee3c thu h\u1ed3i!", msg());
        assertNull(hero().partner);
        TradeJobsTest.out();
    }

    @Test
    public void theRingTurnsBothWaysAndTheSystemPageSetsAndLeaves() throws Exception {
        Phone.newGame();
        Phone.press(Phone.SOFT_LEFT);
        // The frames of the ring in forward order, back to the start. Forward, '3' and RIGHT
        // alternate: i = 1 presses '3' to reach 2, and i = 2 presses RIGHT to reach 4.
        int[] ring = { 1, 2, 4, 6, 7, 1 };
        for (int i = 1; i < ring.length; i++) {
            Phone.press(i % 2 == 0 ? Phone.RIGHT : '3');
            assertEquals(ring[i], frame());
        }
        // Walks the same ring backwards with LEFT and '1' alternating, from index 4 down to 0.
        for (int i = ring.length - 2; i >= 0; i--) {
            Phone.press(i % 2 == 0 ? Phone.LEFT : '1');
            assertEquals(ring[i], frame());
        }
        // LEFT from frame 1 turns to frame 7, the system page.
        Phone.press(Phone.LEFT);
        // These statics outlive the test in the shared game, so they are saved here and restored
        // in finally.
        boolean auto = Player.autoPotion, music = Game2.musicOn;
        int combo = Player.maxCombo;
        try {
            // The third row's text starts with the value of Player.maxCombo followed by '&'.
            Player.maxCombo = 12;
            Phone.press(Phone.DOWN, 2);
            Phone.press(Phone.FIRE);
            assertTrue(String.valueOf(get("menuText")).startsWith("Li\u00ean k\u00edch cao nh\u1ea5t: 12&"));
            Phone.press(Phone.FIRE);
            // Each setting row takes DOWN to reach it, RIGHT to flip it and two FIREs to confirm.
            // The first turns autoPotion off, the next musicOn.
            Phone.press(Phone.DOWN, 3);
            Phone.press(Phone.RIGHT);
            Phone.press(Phone.FIRE);
            Phone.press(Phone.FIRE);
            assertFalse(Player.autoPotion);
            Phone.press(Phone.DOWN, 2);
            Phone.press(Phone.RIGHT);
            Phone.press(Phone.FIRE);
            Phone.press(Phone.FIRE);
            assertFalse(Game2.musicOn);
        } finally {
            Player.autoPotion = auto;
            Game2.musicOn = music;
            Player.maxCombo = combo;
        }
        Phone.press(Phone.DOWN, 2);
        Phone.press(Phone.FIRE);
        // Back from the leave question keeps the game in state 17. Confirming it instead goes to
        // the main menu (state 2) and clears Game2.player.
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals("back: still in the game", 17, Game2.currentState);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertEquals("the main menu", 2, Game2.currentState);
        assertNull(Game2.player);
    }

    @Test
    public void talkOpensTheShopPageAndTheSuitsWhichPreviewOnTheHeroAndBuyThroughThePurchasePage() throws Exception {
        Phone.newGame();
        // talkToNpc leaves the game in the talk state, 8, with the NPC's options open.
        SaveJobsTest.talkToNpc();
        // The second talk option opens the shop page, frame 29. Back returns to the talk.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals("the shop page", 29, frame());
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals("back to the talk", 8, Game2.currentState);
        // The next option opens the suit list, frame 36, where four DOWNs set suitIndex to 4.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(36, frame());
        Phone.press(Phone.DOWN, 4);
        assertEquals(4, FrameManager.suitIndex);
        Phone.press(Phone.FIRE);
        assertEquals(35, frame());
        // Bits 8 to 15 of palette[2] carry the previewed look. It must equal the third text field
        // of that suit's entry in equipTexts.
        int look = Integer.parseInt(ItemData.equipTexts[FrameManager.suitIds[4]][2]);
        assertEquals("previewed on the hero", look, (hero().palette[2] >> 8) & 0xff);
        Phone.press(Phone.FIRE);
        assertEquals(GATE, msg());
        BillingJobsTest.dismiss();
        try {
            // With activation on, buying opens state 19 with Game.selected 9 in place of the gate,
            // and back returns to the suit list. finally turns activation off again for the tests
            // that follow.
            BillingJobsTest.activated(true);
            Phone.press(Phone.FIRE);
            assertEquals(19, Game2.currentState);
            assertEquals(9, Game.selected);
            Phone.press(Phone.SOFT_RIGHT);
            assertEquals(36, frame());
        } finally {
            BillingJobsTest.activated(false);
        }
        assertEquals(17, Game2.currentState);
        // Leaving the suits restores the look from before the preview, which is 0, and leaves
        // returnToShop false.
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals("back to the talk", 8, Game2.currentState);
        assertEquals("the look from before the preview", 0, (hero().palette[2] >> 8) & 0xff);
        assertFalse(Game2.returnToShop);
        TradeJobsTest.out();
    }

    // ------------------------------------------------------------------ the rules

    @Test
    public void anAchievementIsGrantedOnceWithItsReward() throws Exception {
        Phone.newGame();
        Player h = hero();
        // slot is 1-based, hence the - 1. These are the claimed flags of the current slot.
        boolean[] claimed = Game2.slotProgress[GameFlags.slot - 1];
        Phone.press(Phone.SOFT_LEFT);
        // Each step runs one frame in which the thresholds are checked. 299 does not claim
        // achievement 7 and 300 does.
        h.stats[6] = 299;
        Phone.step();
        assertFalse(claimed[7]);
        h.stats[6] = 300;
        Phone.step();
        assertTrue(claimed[7]);
        assertEquals(4000, Game2.money);
        // Two more frames leave the money at 4000, so a claimed achievement pays only once.
        Phone.steps(2);
        assertEquals("only once", 4000, Game2.money);
        // Achievement 6 also gives a permanent bonus of 10: stats[6] goes from 300 to 310, and
        // bonusStats[4] holds the 10.
        h.stats[7] = 250;
        Phone.step();
        assertTrue(claimed[6]);
        assertEquals("a permanent attack bonus", 310, h.stats[6]);
        assertEquals(10, h.bonusStats[4]);
        // the top stamina achievement asks for 3500
        h.stats[5] = 3499;
        // 3499 is enough for achievement 15 but not 21; 3500 then claims 21.
        Phone.step();
        assertTrue(claimed[15]);
        assertFalse(claimed[21]);
        h.stats[5] = 3500;
        Phone.step();
        assertTrue(claimed[21]);
        TradeJobsTest.out();
    }

    @Test
    public void achievementsPageScrollsOverEveryAchievement() throws Exception {
        Phone.newGame();
        Phone.press(Phone.SOFT_LEFT);
        // From frame 1, LEFT opens the system page. The fourth row opens the achievements, setting
        // settingsSub to 3.
        Phone.press(Phone.LEFT);
        Phone.press(Phone.DOWN, 3);
        Phone.press(Phone.FIRE);
        assertEquals(3, ((Byte) get("settingsSub")).intValue());
        // Forty DOWNs are more than the list holds, and the list stops at its end without
        // wrapping. With three visible rows, offset last - 2 plus cursor 2 is the last entry.
        Phone.press(Phone.DOWN, 40);
        int last = MilestoneRewards.count() - 1;
        assertEquals(last - 2, intOf("gachaOffset"));
        assertEquals(2, intOf("gachaCursor"));
        assertEquals("Tam Qu\u1ed1c Qu\u00e2n Ch\u1ee7", MilestoneRewards.getTitle((byte) last));
        assertTrue(MilestoneRewards.getRequirement((byte) last).startsWith("\u0110\u1eb3ng c\u1ea5p \u0111\u1ea1t t\u1edbi 100"));
        assertEquals("ti\u1ec1n th\u01b0\u1edfng 50000, \u0110i\u1ec3m t\u00edch l\u0169y +500", MilestoneRewards.getReward((byte) last));
        // Forty UPs return the offset to 0.
        Phone.press(Phone.UP, 40);
        assertEquals(0, intOf("gachaOffset"));
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(0, ((Byte) get("settingsSub")).intValue());
        TradeJobsTest.out();
    }

    @Test
    public void messagesHoldTheKeysFromTheirFirstFrame() throws Exception {
        Phone.newGame();
        // Money to spend in the shop reached through the talk.
        hero().addMoney(100);
        SaveJobsTest.talkToNpc();
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        // Selects the first cell of the shop, and FIRE FIRE buys it, leaving Game2.money at 80.
        TradeJobsTest.cell(0, 0);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertEquals(80, Game2.money);
        // a key right after the message closes it and buys nothing more
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertEquals(80, Game2.money);
        TradeJobsTest.out();
    }

    // ------------------------------------------------------------------ helpers

    static Player hero() {
        return Game2.player;
    }

    /**
     * Reads the id of the current frame through BillingJobsTest.frame.
     */
    static int frame() throws Exception {
        return BillingJobsTest.frame();
    }

    /**
     * Reads a static field of FrameManager by name. The static type varies by field, so the
     * callers below cast it.
     */
    static Object get(String field) throws Exception {
        return BillingJobsTest.get(FrameManager.class, field);
    }

    static int intOf(String field) throws Exception {
        // Casting through Number covers the byte, short and int fields alike.
        return ((Number) get(field)).intValue();
    }

    static boolean bool(String field) throws Exception {
        return ((Boolean) get(field)).booleanValue();
    }

    static String msg() throws Exception {
        return (String) get("message");
    }

    static EntityList shown() throws Exception {
        return (EntityList) get("selectedPartner");
    }

    /** The bag page, the list of tab t. */
    static void bag(int tab) throws Exception {
        // SOFT_LEFT opens the status page and RIGHT turns to the bag, frame 2. DOWN reaches the
        // tabs, RIGHT is pressed tab times, and FIRE opens that tab's list.
        Phone.press(Phone.SOFT_LEFT);
        Phone.press(Phone.RIGHT);
        assertEquals(2, frame());
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT, tab);
        Phone.press(Phone.FIRE);
    }

    /** Moves the bag cursor onto e (the selection follows the painted cell). */
    static void select(Equipment e) throws Exception {
        // A page holds 14 cells, so up to 14 moves each way cover it. A piece never reached fails
        // the assertSame below.
        for (int i = 0; i < 14 && get("selectedBagItem") != e; i++) {
            Phone.press(Phone.LEFT);
        }
        for (int i = 0; i < 14 && get("selectedBagItem") != e; i++) {
            Phone.press(Phone.RIGHT);
        }
        assertSame(e, get("selectedBagItem"));
    }

    static int at(int x, int y) {
        int[] px = new int[1];
        // getRGB returns ARGB, so the mask drops the alpha byte before comparing colours.
        Phone.screen.getRGB(px, 0, 1, x, y, 1, 1);
        return px[0] & 0xffffff;
    }

    /** Whether a pixel of the colour is in the rect of element el of layout id (a drawn number). */
    static boolean lit(int id, int el, int rgb) {
        // The rect is {x, y, w, h}. The colour has to match exactly, so blended edge pixels of
        // another shade are not counted.
        short[] r = TextRenderer3.getElementRect(id, el);
        int[] px = new int[r[2] * r[3]];
        Phone.screen.getRGB(px, 0, r[2], r[0], r[1], r[2], r[3]);
        for (int k = 0; k < px.length; k++) {
            if ((px[k] & 0xffffff) == rgb) {
                return true;
            }
        }
        return false;
    }
}
