/*
 * Runs every menu page of the game from static state. The current page is a frame ID in
 * currentFrame: update() handles keys for that frame and paint(Graphics) draws it, mostly through
 * TextRenderer3 layouts selected by menu ID. setFrame switches pages by calling exitFrame on the
 * old frame, which drops images and resets cursors, and then enterFrame on the new one, which
 * loads images and builds lists. Pages share a single message box through message and
 * messageShown, which dismissMessage closes. Pages leave the menu by handing control to
 * Game2.changeState.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 页面管理器 游戏的所有页面逻辑与展示都由它实现
 */
public final class FrameManager {

	/**
	 * Frame that was current before the last setFrame. setFrame compares it with currentFrame so
	 * that exitFrame runs only when the frame really changes.
	 */
	private static int lastFrame;
	/**
	 * Save-slot menu stage: 0 while paintMenu plays the opening animation, 1 once the animation
	 * reports done and handleMenuInput starts reading slot keys.
	 */
	private static byte menuState;
	/**
	 * Save-slot cursor, kept in 0..2. handleMenuInput writes menuCursor + 1 into GameFlags.slot on
	 * every call, so slot numbers run 1..3 and every slot array is read at slot - 1.
	 */
	private static byte menuCursor;
	/**
	 * Picks the save-slot behaviour in handleMenuInput. Mode 0 allows deleting a slot and starting
	 * a new game in an empty one; any other value only loads slots that hold data.
	 */
	public static byte mode;
	public static boolean isOpen = false;
	public static int selectedIndex = -1;
	public static int selectedSlot = -1;
	public static int selectedFrame = -1;
	/**
	 * Actor whose data[15] selects the location name shown on frame 34, and which Game2.teleport
	 * receives on confirm. It must be set before frame 34 is painted.
	 */
	public static Actor teleporter = null;
	/**
	 * Built when frame 34 is entered and set to null when it is left, so it only exists while the
	 * teleport page is open.
	 */
	private static String[] locationNames;
	/**
	 * Option cursor of frame 34, wrapping over 0..2 in both directions.
	 */
	static byte cursor = 0;
	/**
	 * Class choice on frame 32. Keys 4 and 8 toggle it between 0 and 1, and confirm copies it into
	 * Game2.selectedClass.
	 */
	private static short choiceIndex = 0;
	/**
	 * False until the opening animation of frame 32 finishes. enterFrame(32) resets it, so the
	 * animation replays every time the page is entered.
	 */
	private static boolean initialized = false;
	/**
	 * Arrow image loaded on entering frame 29 or 31 and released on leaving either. It is drawn
	 * twice per row, once plain and once through drawRegion with transform 2, which mirrors it for
	 * the left side.
	 */
	private static Image arrowImage;
	/**
	 * Shop row cursor, an index into shopItemIds that wraps over 0..8.
	 */
	private static int shopCursor = 0;
	/**
	 * Index of the next unclaimed reward tier, used in Game.buffer for the coin threshold,
	 * Game.rewards for the claimed flag and Fonts.giftNames for the label.
	 */
	private static int shopTarget;
	/**
	 * Shop stage: 0 is the item list, 1 and 2 show a payment prompt, and 3 is the reward-claim
	 * view for shopTarget.
	 */
	private static byte shopState = 0;
	/**
	 * IDs passed to Game.select and used to index Game.labels for row text. The -1 entry is the
	 * reward-tier row, and ID 9 opens frame 36 instead of calling Game.select.
	 */
	private static byte[] shopItemIds = { 9, 2, 3, 4, 5, 1, 8, 13, -1 };
	/**
	 * Counter used by paintShop to blink the reward row. It wraps at 127, and on every fifth
	 * painted frame the row is drawn white instead of magenta.
	 */
	private static byte blinkCounter = 0;
	private static String pendingMessage = null;
	/**
	 * True while the delete-slot question is shown. The next key 327680 deletes the slot and key
	 * 131072 cancels.
	 */
	private static boolean confirmPending;
	/**
	 * Cursor place on frame 6: 0 is the page tab row, 1 is the partner panel, where keys 4 and 8
	 * switch the partner.
	 */
	private static byte partnerMode;
	/**
	 * Set when the player picks the partner with stats[14] == 2 before progressFlags[45] is 1 or
	 * 3. A payment prompt then stays up until it is confirmed or cancelled.
	 */
	private static boolean evePending;
	/**
	 * Same as evePending, but for the partner with stats[14] == 3, which needs progressFlags[45]
	 * to be 2 or 3.
	 */
	private static boolean inaPending;
	/**
	 * Row 0 describes the partner whose stats[14] is not 3 and row 1 the one whose stats[14] is 3.
	 * paintPartner picks the column with stats[0] - 1, so a partner level of 1..10 maps to the ten
	 * entries.
	 */
	private static String[][] partnerDescriptions = {
			{
					"Thi\u00ean ph\u00fa c\u1ea5p 1: L\u1ea5y \u0111\u01b0\u1ee3c kinh nghi\u1ec7m gia t\u0103ng 10% & th\u1ec3 l\u1ef1c kh\u00f4i ph\u1ee5c 3/ gi\u00e2y li\u00ean k\u00edch b\u1ed9i s\u1ed1 *2",
					"Thi\u00ean ph\u00fa c\u1ea5p 2: l\u1ea5y \u0111\u01b0\u1ee3c kinh nghi\u1ec7m gia t\u0103ng 20% th\u1ec3 l\u1ef1c kh\u00f4i ph\u1ee5c 6/ gi\u00e2y li\u00ean k\u00edch b\u1ed9i s\u1ed1 *2",
					"Thi\u00ean ph\u00fa c\u1ea5p 3: L\u1ea5y \u0111\u01b0\u1ee3c kinh nghi\u1ec7m gia t\u0103ng 30% th\u1ec3 l\u1ef1c kh\u00f4i ph\u1ee5c 9/ gi\u00e2y li\u00ean k\u00edch b\u1ed9i s\u1ed1 *2",
					"Thi\u00ean ph\u00fa c\u1ea5p 4: L\u1ea5y \u0111\u01b0\u1ee3c kinh nghi\u1ec7m gia t\u0103ng 40% th\u1ec3 l\u1ef1c kh\u00f4i ph\u1ee5c 12/ gi\u00e2y li\u00ean k\u00edch b\u1ed9i s\u1ed1 *2",
					"Thi\u00ean ph\u00fa c\u1ea5p 5: L\u1ea5y \u0111\u01b0\u1ee3c kinh nghi\u1ec7m gia t\u0103ng 50% th\u1ec3 l\u1ef1c kh\u00f4i ph\u1ee5c 15/ gi\u00e2y li\u00ean k\u00edch b\u1ed9i s\u1ed1 *2",
					"Thi\u00ean ph\u00fa c\u1ea5p 6: L\u1ea5y \u0111\u01b0\u1ee3c kinh nghi\u1ec7m gia t\u0103ng 60% th\u1ec3 l\u1ef1c kh\u00f4i ph\u1ee5c 18/ gi\u00e2y li\u00ean k\u00edch b\u1ed9i s\u1ed1 *3",
					"Thi\u00ean ph\u00fa c\u1ea5p 7: L\u1ea5y \u0111\u01b0\u1ee3c kinh nghi\u1ec7m gia t\u0103ng 70% th\u1ec3 l\u1ef1c kh\u00f4i ph\u1ee5c 21/ gi\u00e2y li\u00ean k\u00edch b\u1ed9i s\u1ed1 *3",
					"Thi\u00ean ph\u00fa c\u1ea5p 8: L\u1ea5y \u0111\u01b0\u1ee3c kinh nghi\u1ec7m gia t\u0103ng 80% th\u1ec3 l\u1ef1c kh\u00f4i ph\u1ee5c 24/ gi\u00e2y li\u00ean k\u00edch b\u1ed9i s\u1ed1 *3",
					"Thi\u00ean ph\u00fa c\u1ea5p 9: L\u1ea5y \u0111\u01b0\u1ee3c kinh nghi\u1ec7m gia t\u0103ng 90% th\u1ec3 l\u1ef1c kh\u00f4i ph\u1ee5c 27/ gi\u00e2y li\u00ean k\u00edch b\u1ed9i s\u1ed1 *3",
					"Thi\u00ean ph\u00fa 10 c\u1ea5p: l\u1ea5y \u0111\u01b0\u1ee3c kinh nghi\u1ec7m gia t\u0103ng 100% th\u1ec3 l\u1ef1c kh\u00f4i ph\u1ee5c 30/ gi\u00e2y li\u00ean k\u00edch b\u1ed9i s\u1ed1 *3" },
			{
					"Thi\u00ean ph\u00fa c\u1ea5p 1: \u0110\u1ea1t \u0111\u01b0\u1ee3c kim ti\u1ec1n gia t\u0103ng 20% H\u1ea1nh v\u1eadn gia t\u0103ng 1 Sinh m\u1ec7nh kh\u00f4i ph\u1ee5c 1%/ gi\u00e2y",
					"Thi\u00ean ph\u00fa c\u1ea5p 2: \u0110\u1ea1t \u0111\u01b0\u1ee3c kim ti\u1ec1n gia t\u0103ng 30% H\u1ea1nh v\u1eadn gia t\u0103ng 2 Sinh m\u1ec7nh kh\u00f4i ph\u1ee5c 2%/ gi\u00e2y",
					"Thi\u00ean ph\u00fa c\u1ea5p 3: \u0110\u1ea1t \u0111\u01b0\u1ee3c kim ti\u1ec1n gia t\u0103ng 40% H\u1ea1nh v\u1eadn gia t\u0103ng 3 Sinh m\u1ec7nh kh\u00f4i ph\u1ee5c 3%/ gi\u00e2y",
					"Thi\u00ean ph\u00fa c\u1ea5p 4: \u0110\u1ea1t \u0111\u01b0\u1ee3c kim ti\u1ec1n gia t\u0103ng 50% H\u1ea1nh v\u1eadn gia t\u0103ng 4 Sinh m\u1ec7nh kh\u00f4i ph\u1ee5c 4%/ gi\u00e2y",
					"Thi\u00ean ph\u00fa c\u1ea5p 5: \u0110\u1ea1t \u0111\u01b0\u1ee3c kim ti\u1ec1n gia t\u0103ng 60% H\u1ea1nh v\u1eadn gia t\u0103ng 5 Sinh m\u1ec7nh kh\u00f4i ph\u1ee5c 5%/ gi\u00e2y",
					"Thi\u00ean ph\u00fa c\u1ea5p 6: \u0110\u1ea1t \u0111\u01b0\u1ee3c kim ti\u1ec1n gia t\u0103ng 70% H\u1ea1nh v\u1eadn gia t\u0103ng 6 Sinh m\u1ec7nh kh\u00f4i ph\u1ee5c 6%/ gi\u00e2y",
					"Thi\u00ean ph\u00fa c\u1ea5p 7: \u0110\u1ea1t \u0111\u01b0\u1ee3c kim ti\u1ec1n gia t\u0103ng 80% H\u1ea1nh v\u1eadn gia t\u0103ng 7 Sinh m\u1ec7nh kh\u00f4i ph\u1ee5c 7%/ gi\u00e2y",
					"Thi\u00ean ph\u00fa c\u1ea5p 8: \u0110\u1ea1t \u0111\u01b0\u1ee3c kim ti\u1ec1n gia t\u0103ng 90% H\u1ea1nh v\u1eadn gia t\u0103ng 8 Sinh m\u1ec7nh kh\u00f4i ph\u1ee5c 8%/ gi\u00e2y",
					"Thi\u00ean ph\u00fa c\u1ea5p 9: \u0110\u1ea1t \u0111\u01b0\u1ee3c kim ti\u1ec1n gia t\u0103ng 100% H\u1ea1nh v\u1eadn gia t\u0103ng 9 Sinh m\u1ec7nh kh\u00f4i ph\u1ee5c 9%/ gi\u00e2y",
					"Thi\u00ean ph\u00fa c\u1ea5p 10: \u0110\u1ea1t \u0111\u01b0\u1ee3c kim ti\u1ec1n gia t\u0103ng 110% H\u1ea1nh v\u1eadn gia t\u0103ng 10 Sinh m\u1ec7nh kh\u00f4i ph\u1ee5c 10%/ gi\u00e2y" } };
	/**
	 * Partner shown on frame 6. The first paint fills it with the first element of
	 * EntityList.partners, and it is cleared on leaving frame 6.
	 */
	private static EntityList selectedPartner = null;
	/**
	 * Trade page stage: 0 picks a row (category), 1 moves over the item grid, 2 is the quantity or
	 * confirm dialog, and 3 is a dialog that only key 131072 closes.
	 */
	private static byte dungeonState;
	private static boolean pauseFlag;
	/**
	 * Set on frame 23 from menuOption, plus 2 when shopType is 1. A type-1 counter therefore only
	 * reaches modes 2 and 3.
	 */
	private static byte tradeMode;
	private static final String[] tradeModeNames = { "Mua", "B\u00e1n \u0111i", "Ti\u1ec1n g\u1eedi", "L\u1ea5y ra" };
	/**
	 * Which itemLists row (0..5) the trade page shows. Row 0 holds consumables, rows 1..5 hold
	 * equipment.
	 */
	private static int rowIndex;
	/**
	 * Absolute index into itemLists[rowIndex], or -1 while the cursor is on the row tabs. The grid
	 * slot drawn is itemIndex % 24, because a page holds 24 items.
	 */
	private static int itemIndex = -1;
	/**
	 * Item under the trade cursor. handleTradeInput rebuilds it whenever it is null, so each
	 * cursor move clears it and the next update fetches the new one.
	 */
	private static Equipment selectedItem = null;
	/**
	 * Trade amount. It starts at 1 on entering stage 2 and can only be changed for row 0, where
	 * items stack.
	 */
	private static short quantity;
	/**
	 * Six rows of item IDs for the trade grid, rebuilt by loadTradeLists after every completed
	 * trade.
	 */
	private static short[][] itemLists = new short[6][];
	/**
	 * Index into the ItemData shop tables. Shop 8 also prints the selected item's name in the
	 * price area.
	 */
	public static byte shopId;
	/**
	 * Buy price factor in percent: shopInfo[shopId][0] times 10. A table value of 12 gives 120, so
	 * an item priced 50 costs 50 * 120 / 100 = 60.
	 */
	private static short priceMultiplier;
	/**
	 * Cursor of frame 23, cycling over 0 and 1.
	 */
	private static byte menuOption;
	/**
	 * Counter type. 1 uses layout 24 and trade modes 2..3, any other value uses layout 23 and
	 * modes 0..1. Reset to 0 on leaving frame 23.
	 */
	public static byte shopType;
	/**
	 * First equipData index of each suit. Frame 35 treats suitIds[i] .. suitIds[i] + 3 as the four
	 * pieces, and selecting the last entry starts a purchase instead of a preview.
	 */
	public static byte[] suitIds;
	private static String[] suitNames;
	/**
	 * Selected suit. Frame 36 shows three suits per page, so the page is suitIndex / 3 and the
	 * highlighted row is suitIndex % 3.
	 */
	public static byte suitIndex = 0;
	/**
	 * Strip of 32-pixel-wide cells, one per suit, cut out at x = index << 5.
	 */
	private static Image suitImage;
	private static short[] savedPalette;
	/**
	 * Piece cursor 0..3 within the previewed suit on frame 35.
	 */
	private static byte pieceCursor;
	private static Equipment previewItem;
	/**
	 * Result page stage: 0 plays the opening animation, 1 reveals the run statistics, 3 and 4 show
	 * the reward choice, and 5 shows what was granted.
	 */
	private static byte levelUpState;
	/**
	 * Becomes true once stage 1 has revealed its last line. Only then does key 327680 close the
	 * page.
	 */
	private static boolean levelUpDone = false;
	/**
	 * Painted-frame counter for stage 1. Each statistic appears once the counter passes the next
	 * multiple of 10 (10, 20, 30, 40).
	 */
	private static short levelUpTimer;
	/**
	 * Reward pick on the result page: 0 takes rewardGold, 1 takes the item or material.
	 */
	private static byte rewardChoice;
	private static Equipment rewardItem = null;
	/**
	 * Values that other code sets before frame 18 is shown. exitFrame(18) clears them, and
	 * rewardItemId or rewardMaterialId equal to -1 means that kind of reward is absent.
	 */
	public static short playerLevel;
	public static short rewardItemId;
	public static short rewardMaterialId;
	public static short rewardGold;
	/**
	 * Copy of the hero's stats taken on entering frame 1. paintFrame subtracts it from the live
	 * stats to draw up or down arrows beside values that changed while the page was open.
	 */
	private static short[] entryStats;
	/**
	 * -1 while the cursor is on the page tabs, otherwise 0..3 to choose which of stats[34..37]
	 * receives the next attribute point.
	 */
	private static int pointCursor = -1;
	private static Image dotImage = null;
	/**
	 * Two-element animation state passed by reference to the model's draw and animate calls. It is
	 * zeroed when the class choice changes and replaced with a new array on leaving frame 26.
	 */
	private static short[] drawOffset = new short[2];
	/**
	 * Bag page level: 0 means the cursor is on the page tabs, 1 means it is inside the bag.
	 */
	private static byte actionState;
	/**
	 * Bag page sub-level: 0 is the category tabs, 1 the item grid, 2 the action pop-up for
	 * selectedBagItem.
	 */
	private static byte subState;
	/**
	 * Action pop-up stage: 0 picks an action, 1 confirms a level-up, 2 shows details, 3 runs a
	 * chest roll, 4 confirms discarding, and 5 starts unequipping.
	 */
	private static byte subSubState;
	/**
	 * Offset from getActionKind used to highlight equipment slot element 6 + actionIndex, or -1
	 * for no highlight.
	 */
	private static int actionIndex = -1;
	/**
	 * Bag tab 0..3, or -1 before a tab is chosen. Tab 1 lists the equipment and then the
	 * category-2 items from itemIndexLists[4].
	 */
	private static int tabIndex = -1;
	/**
	 * Absolute index in the current tab's list. The grid slot is 16 + listCursor % 14, because a
	 * bag page holds 14 items in two rows of 7.
	 */
	private static int listCursor = -1;
	private static int actionCursor = -1;
	/**
	 * Item under the bag cursor. paintBag assigns it while drawing the matching slot, so the input
	 * code acts on whatever the last paint selected.
	 */
	private static Equipment selectedBagItem;
	/**
	 * Item taken out of its slot by swapEquip during an equip preview, or the item being
	 * unequipped. On cancel it is equipped back, on confirm it becomes the new selection.
	 */
	private static Equipment pendingItem;
	/**
	 * Result of the chest roll shown in subSubState 3. paintBag replaces it with a random
	 * candidate on each frame while the bar fills.
	 */
	private static Equipment gachaResult;
	/**
	 * Width in pixels of Game2.gachaBar revealed so far. paintBag adds 1 per painted frame, and
	 * update accepts the result only when it equals the bar's width.
	 */
	private static int gachaSpinCount;
	/**
	 * Lists of item keys built by refreshItemLists: [0] category 0 items, [1] all equipment, [2]
	 * category 4 items, [3] category 1 items, [4] category 2 items.
	 */
	private static int[][] itemIndexLists = new int[5][];
	/**
	 * Shared by the trade page (24 items per page) and the bag page (14 per page). Both pages zero
	 * these on exit.
	 */
	private static int pageCount;
	private static int pageIndex;
	/**
	 * Shows the buy-a-level prompt on the bag page after checkEquip reports that the level is too
	 * low.
	 */
	private static boolean needLevelUpFlag = false;
	/**
	 * Shows the buy-chest-stones prompt after levelUp returns message 1. The same flag is cleared
	 * on a level-capped purchase in the shop.
	 */
	private static boolean needTreasureFlag = false;
	private static boolean buyingFlag = false;
	/**
	 * Shows the essence-stone question before a chest roll. The next confirm either uses a
	 * matching gem or opens a purchase.
	 */
	static boolean useEssenceFlag = false;
	/**
	 * Set when a matching gem was spent on a roll, so the next rolled equipment gets
	 * Equipment.rollAttributes with { 1000, 1000, 1000 }.
	 */
	private static boolean freeGachaFlag = false;
	/**
	 * True while frame 1 previews an item equipped from the bag. Page switching is blocked until
	 * the player confirms or cancels.
	 */
	private static boolean equipMode = false;
	/**
	 * True while frame 1 previews the hero with pendingItem taken off.
	 */
	private static boolean unequipMode = false;
	/**
	 * Set when a purchase prompt is confirmed. It stops exitFrame(2) and refreshItemLists from
	 * resetting the bag selection, so the page comes back where it was left.
	 */
	private static boolean purchasePending = false;
	static boolean purchaseConfirmed = false;
	static boolean suitBought = false;
	private static Image levelImage = null;
	private static Image skillShuziImage = null;
	/**
	 * Skill page levels: skillState 0 tabs, 1 grid, 2 learn prompt; skillSubState 0 grid or 1
	 * options; skillSubSubState picks the option screen.
	 */
	private static byte skillState;
	private static byte skillSubState;
	private static byte skillSubSubState;
	/**
	 * Skill grid cell 0..11 in rows of three: keys 1 and 2 move by 3, keys 4 and 8 by 1.
	 */
	private static byte skillSlot = -1;
	/**
	 * Skill option cursor 0..2: 0 browse, 1 show the description, 2 assign a hotkey.
	 */
	private static byte skillOption = -1;
	/**
	 * Hotkey choice 0..5 passed to setHotkey.
	 */
	private static byte skillKeyIndex = -1;
	/**
	 * Shared message box. Most pages draw message while it is true, and dismissMessage swallows
	 * input until the box is closed.
	 */
	private static boolean messageShown = false;
	private static String message = "";
	/**
	 * Settings levels: state 0 tabs or 1 list; sub 0 list, 1 music, 2 quit, 3 achievements, 4
	 * statistics text, 5 auto potion.
	 */
	private static byte settingsState;
	private static byte settingsSub;
	/**
	 * Settings row cursor, an index into settingsOptionIds, or -1 when the cursor is on the tabs.
	 */
	private static byte settingsCursor = -1;
	/**
	 * Layout element drawn for each settings row. settingsCursor indexes it to choose the element
	 * to highlight, and navigation steps over entries below 0.
	 */
	private static byte[] settingsOptionIds = { 8, 9, 10, 11, 12, 13, 14, 15, 16 };
	/**
	 * Quests shown in the quest book, rebuilt each time frame 33 is entered and released on
	 * leaving it.
	 */
	private static Vector questList = null;
	private static byte bookPageCount = 0;
	private static byte bookPageOffset = 0;
	/**
	 * Row 0..7 on the current book page. The quest index is bookCursor + bookPageOffset * 8,
	 * written as bookPageOffset << 3.
	 */
	private static byte bookCursor = 0;
	/**
	 * Position in questList of the tracked quest, marked with an arrow in paintBook.
	 */
	private static byte selectedBookIndex = -1;
	/**
	 * 0 shows the list, 1 also shows the selected quest's description panel.
	 */
	private static byte bookState = 0;
	/**
	 * Items listed for the exchange page. paintGacha reads gachaOffset + 0..7 and gachaOffset can
	 * reach 10, so the list must hold at least 18 entries, one per price.
	 */
	private static Equipment[] gachaItems;
	private static String successMessage = "\u0110\u1ed5i th\u00e0nh c\u00f4ng!";
	private static String failMessage = "T\u01b0 li\u1ec7u s\u1ed1ng kh\u00f4ng \u0111\u1ee7 \u0111\u1ec3 trao \u0111\u1ed5i!";
	/**
	 * Money paid for each exchange row, indexed by gachaOffset + gachaCursor. Every exchange costs
	 * 10 of the row's item.
	 */
	private static final short[] gachaPrices = { 300, 350, 400, 350, 300, 600, 300, 600, 800, 500, 500, 350, 600, 400,
			600, 800, 1000, 1000 };
	/**
	 * Cursor and scroll offset of the exchange page, also reused by the achievement list in
	 * settings. Both are reset on leaving either list.
	 */
	private static int gachaCursor = 0;
	private static int gachaOffset = 0;
	/**
	 * Rows visible on the exchange page. The largest offset is gachaPrices.length - 8 = 10.
	 */
	private static int visibleGachaCount = 8;
	/**
	 * ID of the item under the exchange cursor. paintGacha writes it, and handleGachaInput looks
	 * the item up in the player's items by it.
	 */
	private static int selectedItemId;
	/**
	 * Rows visible in the achievement list.
	 */
	private static int maxVisibleLines = 3;
	/**
	 * Five slots that addTicket fills in order; -1 marks a free slot.
	 */
	private static byte[] ticketSlots = { -1, -1, -1, -1, -1 };
	/**
	 * Text for settings dialogs. It holds the statistics text for sub 4 and is reused as scratch
	 * by paintSettingsExtra.
	 */
	private static String menuText = null;
	/**
	 * Resurrection choice 0 or 1, toggled by key 3.
	 */
	private static byte resurrectOption = 0;
	/**
	 * Frame IDs that setFrame accepts without printing a warning.
	 */
	private static int[] validFrames = { 0, 1, 2, 4, 6, 5, 7, 23, 15, 18, 26, 17, 25, 28, 27, 32, 34, 29, 35, 36, 31, 33 };
	/**
	 * Frame shown at start. The constructor enters it directly.
	 */
	private static int currentFrame = 1;

	public FrameManager() {
		// Calls enterFrame instead of setFrame, so no exitFrame runs and lastFrame stays at its
		// default of 0.
		enterFrame(1);//这里调用进入第一页
	}

	/**
	 * 进入页面时的初始化工作
	 * 
	 * @param frameId 页面ID
	 */
	private static void enterFrame(int frameId) {
		// setFrame calls this even when the frame does not change, so re-selecting a page also
		// resets its cursors and reloads its resources.
		switch (frameId) {
		case 0:
			// Frame 0 fills every soft-key entry with the same pair, while frame 1 below sets only
			// entry 0.
			for (int i = 0; i < Renderer.softKeys.length; i++) {
				Renderer.leftKeys[i] = 0x45;
				Renderer.rightKeys[i] = 0x4e;
			}
			return;
		case 1:
			Renderer.leftKeys[0] = 0x45;
			Renderer.rightKeys[0] = 0x4e;
			// The snapshot array is allocated once at the size of the stats array and then
			// overwritten on every entry.
			if (entryStats == null) {
				entryStats = new short[Game2.heroes[0].stats.length];
			}
			for (int j = 0; j < entryStats.length; j++) {
				entryStats[j] = Game2.heroes[0].stats[j];
			}
			dotImage = ArrayUtil.loadImage("dian");
			// When entered from the bag with equipMode set, the chosen item is equipped right away
			// so that frame 1 shows the new stats. The equip result code indexes
			// Player.equipMessages.
			if (equipMode) {
				if (selectedBagItem != null) {
					message = Player.equipMessages[Game2.heroes[0].equip(selectedBagItem)];
				}
			} else if (unequipMode) {
				Game2.heroes[0].unequip(pendingItem);
			}
			return;
		case 2:
			// Builds itemIndexLists for the bag, unless an equip preview is active.
			refreshItemLists();
			return;
		case 4:
			skillState = 0;
			skillSubState = 0;
			skillSubSubState = 0;
			skillSlot = -1;
			skillOption = -1;
			skillKeyIndex = -1;
			// Both images are released by exitFrame(4).
			levelImage = ArrayUtil.loadImage("lv");
			skillShuziImage = ArrayUtil.loadImage("skill_shuzi");
			return;
		case 6:
			partnerMode = 0;
			return;
		case 7:
			settingsState = 0;
			settingsSub = 0;
			settingsCursor = -1;
			return;
		case 15:
			// Needs tradeMode and shopId set first. Frame 23 sets tradeMode just before it calls
			// setFrame(15).
			loadTradeLists();
			return;
		case 17:
			gachaItems = null;
			// Lists all items of type 8. paintGacha then shows eight of them, starting at
			// gachaOffset.
			gachaItems = Equipment.listItemsOfType((byte) 8);
			gachaCursor = 0;
			gachaOffset = 0;
			return;
		case 18:
			levelUpState = 0;
			levelUpTimer = 0;
			return;
		case 23:
			menuOption = 0;
			return;
		case 26:
			reset();
			return;
		case 29:
			arrowImage = ArrayUtil.loadImage("shopjiantou");
			return;
		case 31:
			arrowImage = ArrayUtil.loadImage("shopjiantou");
			return;
		case 32:
			// Loads sprites for classes 0 and 1 so that both previews can be drawn on frame 32.
			Game2.loadClassSprites(new int[] { 0, 1 }, Game2.classPreviews, Game2.classSprites);
			SpriteFrame.load(Game2.classSprites);
			initialized = false;
			return;
		case 33:
			// Orders the book as active quests (state 1), then state 99, then state 100. The two
			// later groups get a bracketed suffix, which is only added while the title has no "(",
			// so re-entering the page does not append it again.
			Quest[] quests = Quest.all;
			questList = new Vector();
			for (int i = 0; i < quests.length; i++) {
				if (quests[i] != null && quests[i].state == 1) {
					questList.addElement(quests[i]);
				}
			}
			for (int i = 0; i < quests.length; i++) {
				if (quests[i] != null && quests[i].state == 99) {
					if (quests[i].title.indexOf("(") == -1) {
						quests[i].title = new StringBuffer().append(quests[i].title)
								.append("(ch\u01b0a tr\u00ecnh)").toString();
					}
					questList.addElement(quests[i]);
				}
			}
			for (int i = 0; i < quests.length; i++) {
				if (quests[i] != null && quests[i].state == 100) {
					if (quests[i].title.indexOf("(") == -1) {
						quests[i].title = new StringBuffer().append(quests[i].title)
								.append("(\u0111\u00e3 xong)").toString();
					}
					questList.addElement(quests[i]);
				}
			}
			// bookPageCount is the highest page offset, not the number of pages. For example, 17
			// entries give 2 and 16 give 1, so paintBook passes bookPageCount + 1 as the total.
			bookPageCount = (byte) ((questList.size() - 1) / 8);
			bookPageOffset = 0;
			bookCursor = 0;
			bookState = 0;
			// Finds where the tracked quest sits in the newly built list so paintBook can mark it.
			int trackedIndex = Quest.tracked;
			if (trackedIndex != -1) {
				Quest trackedQuest = Quest.all[trackedIndex];
				for (int i = 0; i < questList.size(); i++) {
					if (trackedQuest == questList.elementAt(i)) {
						selectedBookIndex = (byte) i;
						break;
					}
				}
			}
			break;

		case 34:
			// Indexed by teleporter.data[15]; indexes 0 and 1 hold empty names.
			locationNames = new String[] { "", "", "Nam c\u1ea3ng B\u00ecnh Nguy\u00ean", "Khu b\u00e3i hoang Lance",
					"Khu r\u1eebng r\u1eadm Lance", "T\u00f9ng L\u00e2m ng\u00e3 r\u1ebd", "Khu di t\u00edch Lance",
					"T\u00f9ng L\u00e2m s\u01a1n \u0111\u1ed9ng", "B\u00ecnh nguy\u00ean Lance",
					"Ven h\u1ed3 Lance", "T\u1ebf \u0110\u00e0n Th\u00f4ng L\u1ed9",
					"T\u1ebf \u0110\u00e0n \u1edf Lance", "V\u00f9ng B\u00ecnh Nguy\u00ean Trung Hoa",
					"Ven h\u1ed3 \u0111\u1ea1i l\u1ee5c Trung Hoa",
					"Khu \u0111\u1ea5t thu\u1ed9c \u0111\u1ea1i l\u1ee5c Trung Hoa", "R\u1eebng r\u1eadm Trung Hoa",
					"Khu di t\u00edch Trung Hoa", "L\u01b0u v\u1ef1c thu\u1ed9c \u0111\u1ea1i l\u1ee5c Trung Hoa",
					"Khu \u0111\u1ea5t Ph\u01b0\u01a1ng b\u1eafc", "Qu\u1eb7ng m\u1ecf \u1edf Trung Hoa",
					"H\u1ee7y b\u1ecf", "Th\u1ea7n \u1ea8n Chi S\u00e2m", "Th\u1ea7n \u1ea8n Chi \u0110\u1ecba",
					"B\u00e1ch Hoa R\u1eebng R\u1eadm", "V\u00f9ng Roland Kobo", "Khu Kobo", "C\u1ea3ng AL",
					"V\u00f9ng h\u1ebbo l\u00e1nh c\u00e1ch xa AL", "Khu v\u1ef1c thu\u1ed9c AL",
					"Khu Ho\u00e0ng th\u00e0nh AL" };
			return;
		case 35:
			// Reads the third text column of the suit's first piece as a number and puts it on
			// model parts 2 and 3 to preview the suit. Leaving frame 36 restores these parts from
			// savedPalette.
			int partValue = Integer.parseInt(ItemData.equipTexts[suitIds[suitIndex]][2]);
			Game2.heroes[0].setPart(2, partValue);
			Game2.heroes[0].setPart(3, partValue);
			pieceCursor = 0;
			return;
		case 36:
			// The palette is copied only when savedPalette is null, so coming back from frame 35 does
			// not overwrite the pre-preview look with a previewed one. suitIds and suitNames are
			// built in the same branch and are cleared together with savedPalette on leaving frame
			// 36.
			if (savedPalette == null) {
				if (Game2.heroes[0].palette == null) {
					savedPalette = Game2.heroes[0].getModel().getPalette();
				} else {
					savedPalette = new short[Game2.heroes[0].palette.length];
					System.arraycopy(Game2.heroes[0].palette, 0, savedPalette, 0, Game2.heroes[0].palette.length);
				}
				suitIds = new byte[] { 50, 54, 58, 62, 66, 70, 37 };
				suitNames = new String[] { "H\u1ea1nh V\u1eadn S\u00e1o Trang", "B\u1ea5t T\u1eed S\u00e1o Trang",
						"Chi\u1ebfn Th\u1ea7n S\u00e1o Trang", "H\u1ea3i v\u01b0\u01a1ng S\u00e1o Trang",
						"Th\u1ea7m H\u1eafc S\u00e1o Trang", "U Long S\u00e1o Trang",
						"S\u00e1o Trang B\u1ea3o R\u01b0\u01a1ng" };
				suitImage = ArrayUtil.loadImage("suit");
			}
			// Every entry to frame 36, including the return from frame 35, starts the list at the
			// first suit.
			suitIndex = 0;
			return;
		default:
			return;
		}
	}

	/**
	 * Draws layout 34, the teleporter's location name in element 2, and the highlight at element 3
	 * + cursor.
	 */
	private static void paintLocations(Graphics g) {
		paintFrameLayout(g, 34);
		TextRenderer3.drawText(g, locationNames[teleporter.data[15]], 34, 2, 17, 0xffffff, 0, -1);
		TextRenderer3.drawHighlight(g, 34, 3 + cursor);
		TextRenderer3.drawElement(g, 34, 3);
	}

	private static void paintClassSelect(Graphics g) {
		// Until openAnimation returns true the page only animates, and nothing else is drawn.
		if (!initialized) {
			if (Renderer.openAnimation(g, 32, 0, 11)) {
				initialized = true;
			}
			return;
		}

		paintFrameLayout(g, 32);
		short[] rect = TextRenderer3.getElementRect(32, 2);
		// Draws the chosen class's preview sprite 55 pixels left of the right edge of element 2
		// and 2 pixels below its bottom.
		Game2.classPreviews[choiceIndex].drawPreview(g, 33, drawOffset, rect[0] + (rect[2]) - 55, rect[1] + (rect[3]) + 2);
		if (choiceIndex == 0) {
			TextRenderer3.drawText(g, "Ki\u1ebfm kh\u00e1ch", 32, 3, 17, 0xffffff, 0, -1);
			TextRenderer3.drawText(g,
					"C\u1eadn chi\u1ebfn \u1edf m\u1ee9c \u0111\u1ed9 c\u01a1 b\u1ea3n, s\u1eed d\u1ee5ng nhi\u1ec1u l\u01b0\u1ee1i dao s\u1eafc b\u00e9n trong nh\u00e1y m\u1eaft x\u00e9 tan k\u1ebb \u0111\u1ecbch, k\u1ebft h\u1ee3p c\u1ea3 k\u1ef9 n\u0103ng t\u1ea5n c\u00f4ng v\u00e0 ph\u00f2ng th\u1ee7.",
					32, 4, 17, 0xffffff, -1, 0);
		} else {
			TextRenderer3.drawText(g, "Tay s\u00fang", 32, 3, 17, 0xffffff, 0, -1);
			TextRenderer3.drawText(g,
					"Trong cu\u1ed9c chi\u1ebfn l\u1edbn, s\u00fang \u1ed1ng l\u00e0m ch\u1ee7 l\u1ef1c c\u00f9ng v\u1edbi c\u1ef1 ly c\u1ee7a quy\u1ec1n c\u01b0\u1edbc khi \u0111\u00e1 \u1edf m\u1ee9c \u0111\u1ed9 xa g\u1ea7n quy\u1ebft \u0111\u1ecbnh. Quan tr\u1ecdng l\u00e0 thi\u1ebft l\u1eadp k\u1ef9 n\u0103ng ph\u00f9 h\u1ee3p.",
					32, 4, 17, 0xffffff, -1, 0);
		}
	}

	/**
	 * Draws the shop in its current stage: the item list, a payment prompt, or the reward-tier
	 * view for shopTarget.
	 */
	private static void paintShop(Graphics g) {
		switch (shopState) {
		case 0:
			paintFrameLayout(g, 29);
			TextRenderer3.drawHighlight(g, 29, 2 + shopCursor);
			int color;
			for (int i = 0; i < shopItemIds.length; i++) {
				if (shopItemIds[i] == -1) {
					color = 0xff00ff;
					// The reward row blinks only when coins meet the current tier's threshold. On
					// the last tier, once reached, it shows a fixed label instead.
					if (Game.coins >= Game.buffer[shopTarget]) {
						if (shopTarget == Game.buffer.length - 1) {
							TextRenderer3.drawText(g, "\u0110\u00e3 xong", 29, i + 2, 17, 0xff00ff, 0, -1);
							continue;
						}
						blinkCounter++;
						if (blinkCounter == 127) {
							blinkCounter = 0;
						}
						if (blinkCounter % 5 == 0) {
							color = 0xffffff;
						}
					}
					TextRenderer3.drawText(g, "T\u0103ng gi\u00e1 tr\u1ecb t\u00e0i s\u1ea3n", 29, i + 2, 17, color, 0, -1);
				} else {
					// The row under the cursor is drawn red, the others in the default blue.
					color = (shopCursor == i) ? 0xff0000 : 0xeaff;
					TextRenderer3.drawText(g, Game.labels[shopItemIds[i]], 29, i + 2, 17, color, 0, -1);
				}
			}
			// Places the arrow 2 pixels inside the right edge of the highlighted row, and a
			// mirrored copy flush left of the row, both 4 pixels above it.
			short[] rect = TextRenderer3.getElementRect(29, 2 + shopCursor);
			if (arrowImage != null) {
				g.drawImage(arrowImage, rect[0] + rect[2] - 2, rect[1] - 4, 0);
				g.drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 2,
						rect[0] - arrowImage.getWidth(), rect[1] - 4, 0);
			}
			TextRenderer3.drawText(g, "X\u00e1c \u0111\u1ecbnh", 29, 11, 17, 0xeaff, 0, -1);
			TextRenderer3.drawText(g, "Quay l\u1ea1i", 29, 12, 17, 0xeaff, 0, -1);
			if (messageShown) {
				Renderer.drawMessage(g, message);
			}
			break;
		case 1:
		case 2:
			paintFrameLayout(g, 29);
			paintFrameLayout(g, 28);
			TextRenderer3.drawText(g,
					"B\u1ea1n ch\u01b0a b\u1eadt t\u00ednh n\u0103ng n\u00e0y. B\u1ea1n c\u00f3 mu\u1ed1n chuy\u1ec3n t\u1edbi menu thanh to\u00e1n kh\u00f4ng?",
					28, 4, 17, 0xf2fb, -1, 0);
			break;
		case 3:
			paintFrameLayout(g, 27);
			TextRenderer3.drawText(g, "T\u0103ng gi\u00e1 tr\u1ecb t\u00e0i s\u1ea3n", 27, 2, 17, 0, -1, 0);
			TextRenderer3.drawText(g, "Thu ho\u1ea1ch", 27, 4, 20, 0xf2fb, -1, 0);
			TextRenderer3.drawText(g, "Quay l\u1ea1i", 27, 5, 20, 0xf2fb, -1, 0);
			String costText;
			// When coins fall short, the text gives the shortage before the gift name: a threshold
			// of 500 with 320 coins shows 180.
			int cost = Game.buffer[shopTarget];
			if (cost > Game.coins) {
				costText = new StringBuffer("C\u1ea7n").append(cost - Game.coins).append("\u0110\u1ed3ng")
						.append(Fonts.giftNames[shopTarget]).toString();
			} else {
				costText = Fonts.giftNames[shopTarget];
			}
			TextRenderer3.drawText(g, costText, 27, 6, 20, 0xf2fb, -1, 0);
			if (messageShown) {
				Renderer.drawMessage(g, message);
			}
			break;
		}
	}

	/**
	 * Puts the save-slot menu back into its opening animation and reloads the slot list from
	 * GameFlags.
	 */
	public static void reset() {
		menuCursor = 0;
		menuState = 0;
		GameFlags.loadSlots();
	}

	public static void handleMenuInput() {
		// While the message box is up and ready, every key goes to closing it.
		if (dismissMessage()) {
			return;
		}
		GameFlags.slot = (byte) (menuCursor + 1);
		switch (menuState) {
		case 1:
			if (KeyInput.pressed(1)) {
				// Adding 2 modulo 3 steps the cursor back by one with wrap-around, so 0 becomes 2.
				menuCursor = (byte) ((menuCursor + 2) % 3);
				return;
			}
			if (KeyInput.pressed(2)) {
				menuCursor = (byte) (++menuCursor % 3);
				return;
			}
			// Key 16 in mode 0 on a slot that holds data only raises the delete question. The
			// deletion waits for key 327680.
			if (KeyInput.pressed(16)) {
				if (mode == 0 && GameFlags.slotData[GameFlags.slot - 1] != null) {
					pendingMessage = "X\u00e1c nh\u1eadn x\u00f3a b\u1ecf l\u01b0u tr\u1eef?";
					confirmPending = true;
					return;
				}
			} else {
				if (KeyInput.pressed(327680)) {
					if (mode == 0) {
						if (confirmPending) {
							// Deletes all three record stores for the slot, clears its progress,
							// money, play time and used flag, then saves the public record again.
							GameFlags.deleteRecord("RMS_SJL_ROL_HD2", GameFlags.slot);
							GameFlags.deleteRecord("RMS_SJL_PUB_HD2", GameFlags.slot);
							GameFlags.deleteRecord("RMS_SJL_SEN_HD2", GameFlags.slot);
							Game2.slotProgress[GameFlags.slot - 1] = new boolean[30];
							Game2.money = 0;
							GameFlags.playTimes[GameFlags.slot - 1] = 0;
							Game2.slotUsed[GameFlags.slot - 1] = false;
							pendingMessage = null;
							confirmPending = false;
							GameFlags.saveRecord("RMS_SJL_PUB_HD2", GameFlags.slot);
							return;
						}
						// If the slot's role record cannot be loaded, the slot counts as empty and
						// a new game starts: progress is reset, the public record is loaded, and
						// the class-select frame 32 opens.
						if (!GameFlags.loadRecord("RMS_SJL_ROL_HD2", GameFlags.slot)) {
							MenuScreen.releaseResources();
							Game2.stage = 0;
							Game2.money = 0;
							Game2.slotProgress[GameFlags.slot - 1] = new boolean[30];
							GameFlags.loadRecord("RMS_SJL_PUB_HD2", GameFlags.slot);
							Game2.frameMillis = 70L;
							Game2.changeState((byte) 17);
							setFrame(32);
							return;
						}
						message = "L\u01b0u tr\u1eef n\u00e0y \u0111\u00e3 s\u1eed d\u1ee5ng!";
						messageShown = true;
						return;
					}
					// Outside mode 0 the slot must hold data, from GameFlags.slotData or
					// Game2.slotUsed, or a no-save message is shown.
					if (GameFlags.slotData[GameFlags.slot - 1] == null && !Game2.slotUsed[GameFlags.slot - 1]) {
						message = "Hi\u1ec7n t\u1ea1i ch\u01b0a c\u00f3 l\u01b0u tr\u1eef!";
						messageShown = true;
						return;
					}
					// Loads the three record stores for the slot and then the saved stage.
					MenuScreen.releaseResources();
					GameFlags.loadRecord("RMS_SJL_SEN_HD2", GameFlags.slot);
					GameFlags.loadRecord("RMS_SJL_ROL_HD2", GameFlags.slot);
					GameFlags.loadRecord("RMS_SJL_PUB_HD2", GameFlags.slot);
					Game2.loadStage(Game2.stage);
					return;
				}
				// Key 131072 first cancels a pending delete. Without one it leaves for state 2 and
				// forces the main menu to reload.
				if (KeyInput.pressed(131072)) {
					KeyInput.clear();
					if (mode == 0) {
						if (confirmPending) {
							pendingMessage = null;
							confirmPending = false;
							return;
						}
						Game2.menuLoaded = false;
						MenuScreen.releaseResources();
						Game2.changeState((byte) 2);
						return;
					}
					MenuScreen.releaseResources();
					Game2.menuLoaded = false;
					Game2.changeState((byte) 2);
					return;
				}
			}
			break;
		default:
			return;
		}
	}

	/**
	 * Plays the opening animation until it finishes, then draws the three slots, the delete hint
	 * in mode 0, and any pending dialog or message.
	 */
	public static void paintMenu(Graphics g) {
		switch (menuState) {
		case 0:
			if (Renderer.openAnimation(g, 26, 0, 11)) {
				menuState = 1;
				return;
			}
			break;
		case 1:
			paintFrameLayout(g, 26);
			TextRenderer3.drawHighlight(g, 26, 2 + menuCursor);
			for (int i = 0; i < 3; i++) {
				short[] rect = TextRenderer3.getSlotRect(26, i + 2);
				// The slot under the cursor is drawn bright blue, the others a darker blue-green.
				TextRenderer3.drawWrapped(g, GameFlags.slotNames[i], 10, rect[0], rect[1], rect[2], rect[3], 17,
						(menuCursor == i) ? 0xeaff : 0x8080, -1);
			}
			if (FrameManager.mode == 0) {
				TextRenderer3.drawTextLine(g, "Nh\u1ea5n n\u00fat 0 b\u1ecf l\u01b0u tr\u1eef", 26, 8, 17, 0xff0000, -1);
				if (confirmPending) {
					paintFrameLayout(g, 28);
					TextRenderer3.drawText(g, pendingMessage, 28, 4, 17, 0xf2fb, -1, 0);
				}
			}
			if (messageShown) {
				Renderer.drawMessage(g, message);
			}
			break;
		}
	}

	/**
	 * Draws the partner page over the shared tab bar, with the active partner's element
	 * highlighted and the cursor on the tab or the panel depending on partnerMode.
	 */
	private static void paintPartner(Graphics g) {
		paintFrameLayout(g, 6);
		paintFrameLayout(g, 0);
		TextRenderer3.drawHighlight(g, 0, 5);
		if (Game2.player.partner == selectedPartner) {
			TextRenderer3.drawHighlight(g, 6, 11);
		}
		switch (partnerMode) {
		case 0:
			Renderer.drawCursor(g, 0, 5);
			break;
		case 1:
			Renderer.drawCursor(g, 6, 4);
			break;
		}
		if (selectedPartner == null) {
			// Defaults to the first registered partner. EntityList.partners must not be empty
			// here.
			selectedPartner = (EntityList) EntityList.partners.elements().nextElement();
		}
		EntityList.draw(g, selectedPartner, EntityList.sprites[0], drawOffset);
		// stats[14] == 3 selects the second name, title and description row. Every other value
		// uses the first.
		if (selectedPartner.stats[14] == 3) {
			TextRenderer3.drawText(g, "Ina", 6, 4, 17, 0xffffff, 0, -1);
			TextRenderer3.drawText(g, "Th\u1ee3 s\u0103n b\u1ea3o t\u00e0ng", 6, 6, 17, 0xffffff, 0, -1);
			TextRenderer3.drawText(g, partnerDescriptions[1][selectedPartner.stats[0] - 1], 6, 9, 17, 0xffffff, 0, 0);
		} else {
			TextRenderer3.drawText(g, "Eve", 6, 4, 17, 0xffffff, 0, -1);
			TextRenderer3.drawText(g, "T\u00edn Ng\u01b0\u1ee1ng Quang Ho\u00e0n", 6, 6, 17, 0xffffff, 0, -1);
			TextRenderer3.drawText(g, partnerDescriptions[0][selectedPartner.stats[0] - 1], 6, 9, 17, 0xffffff, 0, 0);
		}
		TextRenderer3.drawText(g, new StringBuffer("  ").append(selectedPartner.stats[0]).toString(), 6, 7, 17, 0xffffff, 0, -1);
		// Scales stats[15] against stats[16] to a bar 48 pixels wide: 30 of 120 fills 12 pixels.
		Renderer.drawBar(g, 6, 8, 48, selectedPartner.stats[15] * 48 / selectedPartner.stats[16], 0xffffff, 0);
		if (messageShown) {
			Renderer.drawMessage(g, message);
		}
		// The payment prompt is drawn last, on top of the page and the message box.
		if (evePending || inaPending) {
			paintFrameLayout(g, 28);
			if (evePending) {
				TextRenderer3.drawText(g,
						"B\u1ea1n ch\u01b0a s\u1eed d\u1ee5ng \u0111\u01b0\u1ee3c b\u1ea1n \u0111\u1ed3ng h\u00e0nh Eve, B\u1ea1n c\u00f3 mu\u1ed1n chuy\u1ec3n t\u1edbi menu thanh to\u00e1n kh\u00f4ng?",
						28, 4, 20, 0xf2fb, -1, 0);
			} else if (inaPending) {
				TextRenderer3.drawText(g,
						"B\u1ea1n ch\u01b0a s\u1eed d\u1ee5ng \u0111\u01b0\u1ee3c b\u1ea1n \u0111\u1ed3ng h\u00e0nh Ina, B\u1ea1n c\u00f3 mu\u1ed1n chuy\u1ec3n t\u1edbi menu thanh to\u00e1n kh\u00f4ng?",
						28, 4, 20, 0xf2fb, -1, 0);
			}
		}
	}

	/**
	 * 按交易方式加载可交易物品列表
	 */
	private static void loadTradeLists() {
		itemLists = new short[6][];
		// Row 0 holds consumables and rows 1..5 hold equipment grouped by equipData[id][3],
		// which must be 0..4. Each pass fills buckets sized to the full source, counts per key,
		// and then copies each bucket at its exact length. tradeMode follows tradeModeNames: buy,
		// sell, deposit, withdraw.
		switch (tradeMode) {
		case 0:
			// Row 0 uses the shop's consumable table array directly rather than a copy.
			itemLists[0] = ItemData.shopItems[shopId];
			priceMultiplier = ItemData.shopInfo[shopId][0];
			priceMultiplier = (short) (priceMultiplier * 10);
			// Every bucket is as long as the shop's whole equipment list, so any grouping fits.
			short[][] tempLists = new short[5][ItemData.shopEquipments[shopId].length];
			short[] counts = new short[5];
			for (int i = 0; i < tempLists[0].length; i++) {
				short index = ItemData.shopEquipments[shopId][i];
				short key = ItemData.equipData[index][3];
				tempLists[key][counts[key]++] = index;
			}
			for (int i = 0; i < 5; i++) {
				itemLists[i + 1] = new short[counts[i]];
				System.arraycopy(tempLists[i], 0, itemLists[i + 1], 0, counts[i]);
			}
			return;
		case 1:
		case 2:
			// Sell and deposit list the hero's own category-0 items, then the hero's equipment
			// grouped the same way as the shop stock.
			int count = 0;
			short[] tempItem = new short[Game2.heroes[0].items.size()];
			Enumeration itemEnum = Game2.heroes[0].items.elements();
			while (itemEnum.hasMoreElements()) {
				Equipment item;
				if ((item = (Equipment) itemEnum.nextElement()).getCategory() == 0) {
					tempItem[count++] = item.getId();
				}
			}
			itemLists[0] = new short[count];
			System.arraycopy(tempItem, 0, itemLists[0], 0, count);
			tempLists = new short[5][Game2.heroes[0].equipments.size()];
			counts = new short[5];
			itemEnum = Game2.heroes[0].equipments.elements();
			while (itemEnum.hasMoreElements()) {
				Equipment item = (Equipment) itemEnum.nextElement();
				short key = ItemData.equipData[item.getIndex()][3];
				tempLists[key][counts[key]++] = item.getId();
			}
			for (int i = 0; i < 5; i++) {
				itemLists[i + 1] = new short[counts[i]];
				System.arraycopy(tempLists[i], 0, itemLists[i + 1], 0, counts[i]);
			}
			return;
		case 3:
			count = 0;
			// Withdraw reads from MenuScreen storage: stacked items for row 0 and registered
			// equipment for rows 1..5.
			itemLists[0] = new short[MenuScreen.stackedItems.size()];
			itemEnum = MenuScreen.stackedItems.elements();
			while (itemEnum.hasMoreElements()) {
				Equipment item;
				if ((item = (Equipment) itemEnum.nextElement()).getCategory() == 0) {
					itemLists[0][count++] = item.getId();
				}
			}
			tempLists = new short[5][MenuScreen.registeredItems.size()];
			counts = new short[5];
			itemEnum = MenuScreen.registeredItems.elements();
			while (itemEnum.hasMoreElements()) {
				Equipment item = (Equipment) itemEnum.nextElement();
				short key = ItemData.equipData[item.getIndex()][3];
				tempLists[key][counts[key]++] = item.getId();
			}
			for (int i = 0; i < 5; i++) {
				itemLists[i + 1] = new short[counts[i]];
				System.arraycopy(tempLists[i], 0, itemLists[i + 1], 0, counts[i]);
			}
		}
	}

	/**
	 * Runs the trade page's input as a state machine on dungeonState, then applies a confirmed
	 * buy, sell, deposit or withdraw and rebuilds the lists.
	 */
	private static void handleTradeInput() {
		if (dismissMessage()) {
			return;
		}
		switch (dungeonState) {
		case 0:
			// From the row tabs, key 2 or 327680 enters the grid at item 0 on page 0.
			if (KeyInput.pressed(2) || KeyInput.pressed(327680)) {
				pageIndex = 0;
				dungeonState = 1;
				itemIndex = 0;
				return;
			}
			if (KeyInput.pressed(131072)) {
				KeyInput.clear();
				// Back from state 0 leaves the page. Previous state 19 returns to state 4 instead
				// of itself.
				if (Game2.previousState == 19) {
					Game2.changeState((byte) 4);
					return;
				}
				Game2.changeState(Game2.previousState);
				return;
			}
			if (KeyInput.pressed(4) || KeyInput.pressed(32)) {
				// Adding 5 modulo 6 steps the row back by one with wrap-around, so row 0 goes to
				// row 5.
				rowIndex = (rowIndex + 5) % 6;
				return;
			}
			if (KeyInput.pressed(8) || KeyInput.pressed(128)) {
				rowIndex = ++rowIndex % 6;
				return;
			}
			break;
		case 1:
			// Builds the selection lazily. When buying, a new item is created: kind 0 for row 0,
			// kind 1 otherwise. Equipment whose level text is neither "0" nor empty gets state[13]
			// = 1, which the grid draws in purple.
			if (selectedItem == null) {
				if (tradeMode == 0) {
					if (itemLists[rowIndex].length > itemIndex) {
						selectedItem = Equipment.create((short) (rowIndex == 0 ? 0 : 1), itemLists[rowIndex][itemIndex],
								new int[] { 0, 0, 0 });
						if (!selectedItem.getLevelText().equals("0") && !selectedItem.getLevelText().equals("")
								&& selectedItem.getCategory() != 0 && rowIndex != 0) {
							selectedItem.state[13] = 1;
						}
					}
				} else if (tradeMode == 1 || tradeMode == 2) {
					// For sell and deposit the item is fetched from the hero's items or equipment
					// by its ID as a string key.
					if ((rowIndex == 0 && !Game2.heroes[0].items.isEmpty() && itemLists[rowIndex].length > itemIndex)
							|| (!Game2.heroes[0].equipments.isEmpty() && itemLists[rowIndex].length > itemIndex)) {
						selectedItem = (Equipment) (rowIndex == 0
								? Game2.heroes[0].items.get(new StringBuffer().append(itemLists[rowIndex][itemIndex]).toString())
								: Game2.heroes[0].equipments.get(new StringBuffer().append(itemLists[rowIndex][itemIndex]).toString()));
					}
				} else if (tradeMode == 3) {
					if ((rowIndex == 0 && !MenuScreen.stackedItems.isEmpty() && itemLists[rowIndex].length > itemIndex)
							|| (!MenuScreen.registeredItems.isEmpty() && itemLists[rowIndex].length > itemIndex)) {
						selectedItem = (Equipment) (rowIndex == 0
								? MenuScreen.stackedItems.get(new StringBuffer().append(itemLists[rowIndex][itemIndex]).toString())
								: MenuScreen.registeredItems.get(new StringBuffer().append(itemLists[rowIndex][itemIndex]).toString()));
					}
				}
			}
			// Keys 32 and 128 change the row directly from inside the grid and drop the cursor
			// back to the tabs.
			if (KeyInput.pressed(32)) {
				rowIndex = (rowIndex + 5) % 6;
				dungeonState = 0;
				itemIndex = -1;
				selectedItem = null;
				return;
			}
			if (KeyInput.pressed(128)) {
				rowIndex = ++rowIndex % 6;
				dungeonState = 0;
				itemIndex = -1;
				selectedItem = null;
				return;
			}
			if (KeyInput.pressed(4)) {
				// Moves one cell back, stopping at 0. Crossing below the start of the page moves
				// back one page.
				itemIndex = itemIndex > 0 ? --itemIndex : itemIndex;
				if (itemIndex < pageIndex * 24 && pageIndex > 0) {
					pageIndex--;
				}
				selectedItem = null;
				return;
			}
			if (KeyInput.pressed(8)) {
				// Moves one cell forward. The move is skipped only on the last cell of a page at
				// or past the list's end, and crossing into the next 24 advances the page.
				itemIndex = (itemIndex >= itemLists[rowIndex].length && itemIndex % 24 == 24 - 1) ? itemIndex
						: ++itemIndex;
				if (itemIndex >= (pageIndex + 1) * 24) {
					pageIndex++;
				}
				selectedItem = null;
				return;
			}
			if (KeyInput.pressed(1)) {
				// The grid is 8 wide. From the top row (index < 8) the cursor returns to the row
				// tabs, otherwise it moves up 8 and may go back one page.
				if (itemIndex < 8) {
					dungeonState = 0;
					itemIndex = -1;
				} else {
					itemIndex -= 8;
					if (itemIndex < pageIndex * 24 && pageIndex > 0) {
						pageIndex--;
					}
				}
				selectedItem = null;
				return;
			}
			if (KeyInput.pressed(2)) {
				// Moves down 8 unless on the bottom row of a page (index % 24 >= 16) and the list
				// does not reach past this page: index 3 becomes 11.
				itemIndex = ((itemIndex / 24 + 1) * 24 + 1 > itemLists[rowIndex].length) && (itemIndex % 24 >= 16)
						? itemIndex
						: itemIndex + 8;
				if (itemIndex >= (pageIndex + 1) * 24 && pageIndex < pageCount) {
					pageIndex++;
				}
				selectedItem = null;
				return;
			}
			if (KeyInput.pressed(327680)) {
				// Only an existing item opens the quantity dialog, always starting at 1.
				if (itemIndex < itemLists[rowIndex].length && selectedItem != null) {
					dungeonState = 2;
					quantity = 1;
				}
				return;
			}
			if (KeyInput.pressed(131072)) {
				KeyInput.clear();
				dungeonState = 0;
				itemIndex = -1;
				pageIndex = 0;
				selectedItem = null;
				return;
			}
			break;
		case 2:
			if (KeyInput.pressed(327680)) {
				switch (tradeMode) {
				case 0:
					// Unit price times priceMultiplier / 100, then times the quantity: price 50 at
					// 120% for 3 pieces costs 60 * 3 = 180.
					int price = (selectedItem.getPrice() * priceMultiplier / 100) * quantity;
					if (Game2.money >= price) {
						Equipment item;
						for (int i = 0; i < quantity; i++) {
							if (rowIndex == 0) {
								// For consumables each unit is a new item created from state[1].
								// For equipment the same selected instance is added quantity
								// times.
								item = Equipment.create((short) 0, selectedItem.state[1], null);
								Game2.heroes[0].addItem(item, false, null);
							} else {
								Game2.heroes[0].addEquipment(selectedItem, false, null);
							}
						}
						selectedItem = null;
						Game2.heroes[0].addMoney(-price);
						message = new StringBuffer().append(tradeModeNames[tradeMode]).append("Th\u00e0nh c\u00f4ng!").toString();
						messageShown = true;
						dungeonState = 1;
					} else {
						message = "Kim ti\u1ec1n kh\u00f4ng \u0111\u1ee7!";
						messageShown = true;
					}
					break;
				case 1:
					// Items priced 0 cannot be sold.
					if (selectedItem.getPrice() == 0) {
						messageShown = true;
						message = "Hi\u1ec7n t\u1ea1i v\u1eadt ph\u1ea9m n\u00e0y ch\u01b0a th\u1ec3 b\u00e1n \u0111i!";
						dungeonState = 1;
						return;
					}
					if (selectedItem.state[2] >= quantity) {
						if (rowIndex == 0) {
							Game2.heroes[0].removeItem(selectedItem, quantity);
						} else if (!Game2.heroes[0].removeEquipment(selectedItem, quantity)) {
							if (selectedItem.state[6] == 1) {
								messageShown = true;
								message = "Kh\u00f4ng th\u1ec3 b\u00e1n ra trang b\u1ecb \u0111ang s\u1eed d\u1ee5ng!";
								dungeonState = 1;
								return;
							}
						}
						// Selling pays a quarter of the price: price 200 times 2 gives 400 >> 2 =
						// 100.
						Game2.heroes[0].addMoney((selectedItem.getPrice() * quantity) >> 2);
						message = new StringBuffer().append(tradeModeNames[tradeMode]).append("Th\u00e0nh c\u00f4ng!").toString();
						messageShown = true;
						dungeonState = 1;
						selectedItem = null;
					} else {
						message = "R\u1ea5t ti\u1ebfc, s\u1ed1 l\u01b0\u1ee3ng kh\u00f4ng \u0111\u1ee7!";
						dungeonState = 1;
						selectedItem = null;
						messageShown = true;
					}
					break;
				case 2:
					// Deposit moves consumables into MenuScreen's stacked storage and equipment
					// into its registered list. Worn equipment makes removeEquipment fail.
					if (selectedItem.state[2] >= quantity) {
						if (rowIndex == 0) {
							Game2.heroes[0].removeItem(selectedItem, quantity);
							MenuScreen.addItem(Equipment.create((short) 0, selectedItem.state[1], null), quantity);
						} else {
							if (!Game2.heroes[0].removeEquipment(selectedItem, quantity)) {
								messageShown = true;
								message = "Kh\u00f4ng th\u1ec3 l\u01b0u tr\u1eef trang b\u1ecb \u0111ang \u0111\u01b0\u1ee3c s\u1eed d\u1ee5ng!";
								dungeonState = 1;
								selectedItem = null;
								return;
							}
							MenuScreen.registerItem(selectedItem);
						}
						message = new StringBuffer().append(tradeModeNames[tradeMode]).append("Th\u00e0nh c\u00f4ng!").toString();
						messageShown = true;
						dungeonState = 1;
						selectedItem = null;
					} else {
						message = "R\u1ea5t ti\u1ebfc, s\u1ed1 l\u01b0\u1ee3ng trang b\u1ecb c\u1ee7a b\u1ea1n kh\u00f4ng \u0111\u1ee7!";
						messageShown = true;
					}
					break;
				case 3:
					// Withdraw subtracts from the stored stack and drops the entry at 0, then adds
					// quantity copies to the hero. Equipment moves back whole.
					if (selectedItem.state[2] >= quantity) {
						if (rowIndex == 0) {
							selectedItem.state[2] -= quantity;
							if (selectedItem.state[2] <= 0) {
								MenuScreen.stackedItems.remove(String.valueOf(selectedItem.getId()));
							}
							Equipment item = Equipment.create((short) 0, selectedItem.state[1], null);
							for (int i = 0; i < quantity; i++) {
								Game2.heroes[0].addItem(item, false, null);
							}
						} else {
							MenuScreen.registeredItems.remove(String.valueOf(selectedItem.getId()));
							Game2.heroes[0].addEquipment(selectedItem, false, null);
						}
						message = new StringBuffer().append(tradeModeNames[tradeMode]).append("Th\u00e0nh c\u00f4ng!").toString();
						messageShown = true;
						dungeonState = 1;
						selectedItem = null;
					}
					break;
				}
				// Rebuilt after every confirm in stage 2, whatever the outcome, so the grid
				// matches the new inventory counts.
				loadTradeLists();
				return;
			}
			if (KeyInput.pressed(131072)) {
				KeyInput.clear();
				dungeonState = 1;
				return;
			}
			// Only row 0 can change the amount. Buying has no upper limit, while the other modes
			// stop at the stack size state[2].
			if (rowIndex == 0 && KeyInput.pressed(4)) {
				quantity = (quantity > 1) ? --quantity : quantity;
				return;
			}
			if (rowIndex == 0 && KeyInput.pressed(8)) {
				if (tradeMode != 0) {
					short available = selectedItem.state[2];
					quantity = (quantity < available) ? ++quantity : quantity;
					return;
				}
				quantity++;
				return;
			}
			break;
		case 3:
			if (KeyInput.pressed(131072)) {
				KeyInput.clear();
				dungeonState = 0;
			}
			break;
		default:
			return;
		}
	}

	//绘画
	private static void paintTrade(Graphics g) {
		// Draws the trade page: money, row and item highlights, the price of the selection, the
		// paged grid, and then the stage dialog and hint text.
		paintFrameLayout(g, 15);
		Renderer.drawNumber(g, Game2.money, 15, 41, 0);
		if (rowIndex != -1) {
			TextRenderer3.drawHighlight(g, 15, 9 + rowIndex);
			if (itemIndex != -1) {
				TextRenderer3.drawHighlight(g, 15, 15 + itemIndex % 24);
				if (itemIndex < itemLists[rowIndex].length && selectedItem != null) {
					int amount = 0;
					switch (tradeMode) {
					case 0:
						// Buy shows the unit price with priceMultiplier applied, sell shows a
						// quarter of the price, and the other modes show 0.
						amount = selectedItem.getPrice() * priceMultiplier / 100;
						break;
					case 1:
						amount = selectedItem.getPrice() >> 2;
					}
					Renderer.drawNumber(g, amount, 15, 39, 0);
					if (tradeMode == 0 && shopId == 8) {
						TextRenderer3.drawText(g, selectedItem.getName(), 15, 40, 20, 0xf2fb, -1, 0);
					}
				}
			}
			// Page count is the list length divided by 24, rounded up: 25 items give 2 pages and
			// 24 give 1.
			pageCount = itemLists[rowIndex].length % 24 == 0 ? (itemLists[rowIndex].length / 24)
					: (itemLists[rowIndex].length / 24 + 1);
			if (pageCount > 1) {
				Renderer.drawPageIndicator(g, 15, 43, pageIndex, pageCount);
			}
			int col = 0xf2fb;
			for (int i = pageIndex * 24; i < itemLists[rowIndex].length && i < (pageIndex + 1) * 24; i++) {
				short icon = -1;
				Equipment item = null;
				// When buying, only icon IDs from the data tables are needed. The other modes look
				// up real items so that quality and stack counts can be drawn.
				if (tradeMode == 0) {
					icon = rowIndex == 0 ? ItemData.gemData[itemLists[rowIndex][i]][0]
							: ItemData.equipData[itemLists[rowIndex][i]][0];
				} else if (tradeMode == 3) {
					item = (Equipment) (rowIndex == 0
							? MenuScreen.stackedItems.get(new StringBuffer().append(itemLists[rowIndex][i]).toString())
							: MenuScreen.registeredItems.get(new StringBuffer().append(itemLists[rowIndex][i]).toString()));
				} else if (tradeMode == 1 || tradeMode == 2) {
					item = (Equipment) (rowIndex == 0
							? Game2.heroes[0].items.get(new StringBuffer().append(itemLists[rowIndex][i]).toString())
							: Game2.heroes[0].equipments.get(new StringBuffer().append(itemLists[rowIndex][i]).toString()));
				}
				if (item != null) {
					short id = item.getBaseValue();
					int slot = 15 + i % 24;
					// state[12] 1..3 picks the quality colour used to fill the slot background.
					// state[13] == 1 overrides it with purple.
					switch (item.state[12]) {
					case 1:
						g.setColor(0x319241);
						break;
					case 2:
						g.setColor(0x2ea7d9);
						break;
					case 3:
						g.setColor(0xfec630);
						break;
					}
					if (item.state[13] == 1) {
						g.setColor(0x834cb6);
					}
					if ((item.state[12] != 0) || item.state[13] == 1) {
						short[] rect = TextRenderer3.getSlotRect(15, slot);
						g.fillRect(rect[0] + 3, rect[1] + 3, rect[2] - 6, rect[3] - 6);
					}
					Renderer.drawIcon(g, 15, slot, id);
					if (rowIndex == 0) {
						Renderer.drawLabel(g, new StringBuffer().append(item.state[2]).toString(), 15, slot, 0);
					}
					// Worn equipment gets Game2.equippedMark anchored at the slot's bottom-right
					// corner.
					if (item.state[6] == 1) {
						short[] rect = TextRenderer3.getSlotRect(15, slot);
						g.drawImage(Game2.equippedMark, rect[0] + rect[2], rect[1] + rect[3], 40);
					}
				} else {
					Renderer.drawIcon(g, 15, 15 + i % 24, icon);
				}
			}
			// The description uses the same quality colour as the slot. For equipment the name and
			// a "&" separator come first.
			if (selectedItem != null) {
				switch (selectedItem.state[12]) {
				case 0:
					g.setColor(0xf2fb);
					col = 0xf2fb;
					break;
				case 1:
					g.setColor(0x319241);
					col = 0x319241;
					break;
				case 2:
					g.setColor(0x2ea7d9);
					col = 0x2ea7d9;
					break;
				case 3:
					g.setColor(0xfec630);
					col = 0xfec630;
					break;
				}
				if (selectedItem.state[13] == 1) {
					g.setColor(0x834cb6);
					col = 0x834cb6;
				}
				TextRenderer3.drawText(g, new StringBuffer()
						.append(rowIndex != 0 ? new StringBuffer().append(selectedItem.getName()).append("&").toString() : "")
						.append(selectedItem.describe(true)).toString(), 15, 40, 20, col, 0, 0);
			}
			if (dungeonState == 0) {
				Renderer.drawCursor(g, 15, 9 + rowIndex);
			} else if (dungeonState == 1) {
				Renderer.drawCursor(g, 15, 15 + itemIndex % 24);
			}
		}
		switch (dungeonState) {
		case 2:
			// Row 0 shows a quantity dialog with the total; equipment gets a plain yes-or-no
			// question.
			if (rowIndex == 0) {
				int totalPrice;
				switch (tradeMode) {
				case 0:
					totalPrice = selectedItem.getPrice() * priceMultiplier / 100;
					break;
				case 1:
					totalPrice = selectedItem.getPrice() >> 2;
					break;
				default:
					totalPrice = selectedItem.getPrice();
				}
				paintFrameLayout(g, 16);
				TextRenderer3.drawText(g, tradeModeNames[tradeMode], 16, 4, 17, 0xf2fb, -1, 0);
				TextRenderer3.drawText(g, selectedItem.getName(), 16, 5, 17, 0xf2fb, -1, 0);
				TextRenderer3.drawText(g, new StringBuffer().append(quantity).toString(), 16, 6, 17, 0xf2fb, -1, 0);
				TextRenderer3.drawText(g, new StringBuffer().append(totalPrice * quantity).toString(), 16, 7, 17, 0xf2fb,
						-1, 0);
			} else {
				paintFrameLayout(g, 28);
				TextRenderer3.drawText(g,
						new StringBuffer("B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn?").append(tradeModeNames[tradeMode])
								.append("V\u1eadt ph\u1ea9m?").toString(), 28, 4, 17, 0xf2fb, -1, 0);
			}
			break;
		case 3:
			paintFrameLayout(g, 28);
			TextRenderer3.drawText(g, null, 28, 4, 17, 0xf2fb, -1, 0);
			break;
		}
		if (messageShown) {
			Renderer.drawMessage(g, message);
		}
		// Hint element 2 or 3 of menu 23 or 24 is chosen by the counter and the trade mode.
		if (tradeMode == 3 || tradeMode == 2) {
			paintCell(g, 24, (tradeMode == 2) ? 2 : 3);
		} else {
			paintCell(g, 23, (tradeMode == 0) ? 2 : 3);
		}
	}

	private static void paintOptionMenu(Graphics g) {
		// Type-1 counters use layout 24, the others layout 23. The highlighted option is element 2
		// + menuOption.
		paintFrameLayout(g, (shopType == 1) ? 24 : 23);
		TextRenderer3.drawHighlight(g, (shopType == 1) ? 24 : 23, 2 + menuOption);
		if (messageShown) {
			Renderer.drawMessage(g, message);
		}
	}

	//跟新
	public static void update() {
		// Dispatches the key handling for the current frame. Small pages are handled inline, and
		// the larger ones call their own handler methods.
		switch (currentFrame) {
		case 0:
			// Frame 0 only passes through: the first update moves on to frame 1.
			setFrame(1);
			break;
		case 1:
			if (dismissMessage()) {
				break;
			}
			// Page switching is blocked during an equip or unequip preview, so the preview is
			// always ended with confirm or cancel.
			if (KeyInput.pressed(4) || KeyInput.pressed(32)) {
				if (equipMode || unequipMode) {
					break;
				}
				setFrame(7);
				break;
			}
			if (KeyInput.pressed(8) || KeyInput.pressed(128)) {
				if (equipMode || unequipMode) {
					break;
				}
				setFrame(2);
				break;
			}
			if (KeyInput.pressed(131072)) {
				// Cancelling an equip preview takes the item off again and restores the slot that
				// swapEquip emptied, as recorded in pendingSlot.
				if (equipMode) {
					Game2.heroes[0].unequip(selectedBagItem);
					if (Game2.heroes[0].pendingSlot != -1) {
						Game2.heroes[0].restoreSlot(Game2.heroes[0].pendingSlot);
						Game2.heroes[0].pendingSlot = -1;
					}
				}
				if (unequipMode) {
					Game2.heroes[0].equip(pendingItem);
				}
				// After a preview, back returns to the bag. Cancelling an unequip also closes its
				// action pop-up.
				if (equipMode || unequipMode) {
					if (unequipMode) {
						subSubState = 0;
					}
					setFrame(2);
					equipMode = false;
					unequipMode = false;
					break;
				}
				KeyInput.clear();
				// Outside a preview, back returns to state 4, except that previous state 8 is
				// returned to directly.
				if (Game2.previousState == 19) {
					Game2.changeState((byte) 4);
					break;
				}
				if (Game2.previousState == 8) {
					Game2.changeState(Game2.previousState);
					break;
				}
				Game2.changeState((byte) 4);
				break;
			}
			if (KeyInput.pressed(327680)) {
				// Confirming an equip preview returns to the bag with the message box showing
				// equip's result and the new slot highlighted.
				if (equipMode) {
					setFrame(2);
					messageShown = true;
					subState = 1;
					actionIndex = getActionKind(selectedBagItem);
					equipMode = false;
					break;
				}
				if (unequipMode) {
					// Confirming an unequip makes the removed item the bag selection.
					selectedBagItem = pendingItem;
					pendingItem = null;
					setFrame(2);
					message = "G\u1ee1 b\u1ecf ho\u00e0n th\u00e0nh!";
					messageShown = true;
					subState = 1;
					actionIndex = getActionKind(selectedBagItem);
					unequipMode = false;
					break;
				}
				if (pointCursor != -1) {
					if (Game2.heroes[0].stats[38] == 0) {
						message = "\u0110\u1ebfm ch\u01b0a \u0111\u1ee7!";
						messageShown = true;
						break;
					}
					// stats[38] holds unspent points. Each point adds 1 to stats[34 + pointCursor]
					// and may raise other stats. The stats copy from entry lets paintFrame show
					// the gain with arrows.
					Game2.heroes[0].stats[38]--;
					Game2.heroes[0].stats[34 + pointCursor]++;
					switch (pointCursor) {
					case 0:
						Game2.heroes[0].stats[6]++;
						break;
					case 1:
						// Every 2nd point in stats[35] adds 1 to stats[7], and every 4th also adds
						// 1 to stats[39]. Points 1..4 add 2 and 1 in total.
						if (Game2.heroes[0].stats[34 + pointCursor] % 2 == 0) {
							Game2.heroes[0].stats[7]++;
						}
						if (Game2.heroes[0].stats[34 + pointCursor] % 4 == 0) {
							Game2.heroes[0].stats[39]++;
						}
						break;
					case 2:
						// A point in stats[36] adds 5 to both stats[3] and stats[5].
						Game2.heroes[0].stats[3] += 5;
						Game2.heroes[0].stats[5] += 5;
						break;
					case 3:
						// Every 5th point in stats[37] adds 1 to stats[8].
						if (Game2.heroes[0].stats[34 + pointCursor] % 5 == 0) {
							Game2.heroes[0].stats[8]++;
						}
						break;
					}
					break;
				}
			} else {
				if (KeyInput.pressed(2)) {
					if (equipMode || unequipMode) {
						break;
					}
					// Key 2 moves the point cursor from the tabs (-1) to 0, then through 0..3, and
					// wraps from 3 back to 0.
					if (pointCursor == 3) {
						pointCursor = 0;
						break;
					}
					pointCursor++;
					break;
				}
				if (KeyInput.pressed(1)) {
					if (equipMode || unequipMode || pointCursor == -1) {
						break;
					}
					if (pointCursor == 0) {
						pointCursor = -1;
						break;
					}
					pointCursor--;
					break;
				}
			}
			break;
		case 2:
			// A purchase prompt on the bag page takes all input until it is confirmed or
			// cancelled.
			if (needLevelUpFlag || needTreasureFlag) {
				if (KeyInput.pressed(327680)) {
					purchasePending = true;
					if (needLevelUpFlag) {
						if (!Game.flags[0]) {
							messageShown = true;
							message = "T\u1ea1m th\u1eddi ch\u01b0a th\u1ec3 mua s\u1eafm \u0111\u01b0\u1ee3c!";
							needLevelUpFlag = false;
							break;
						}
						// The level purchase is refused from level 60 while Game.flags[8] is
						// false, and from level 120 in any case.
						if (!Game.flags[8] && Game2.player.stats[0] >= 60 || Game2.player.stats[0] >= 120) {
							messageShown = true;
							message = "B\u1ea1n \u0111\u00e3 \u0111\u1ea1t \u0111\u1ebfn m\u1ee9c \u0111\u1eb3ng c\u1ea5p cao nh\u1ea5t!";
							needLevelUpFlag = false;
							break;
						}
						purchaseConfirmed = true;
						Game.select((byte) 2);
						needLevelUpFlag = false;
					} else if (needTreasureFlag) {
						purchaseConfirmed = true;
						if (!Game.flags[0]) {
							messageShown = true;
							message = "T\u1ea1m th\u1eddi ch\u01b0a th\u1ec3 mua s\u1eafm \u0111\u01b0\u1ee3c!";
							needTreasureFlag = false;
							break;
						}
						Game.select((byte) 4);
						needTreasureFlag = false;
					}
				}
				if (KeyInput.pressed(131072)) {
					KeyInput.clear();
					purchasePending = false;
					needLevelUpFlag = false;
					needTreasureFlag = false;
					useEssenceFlag = false;
				}
			} else {
				// The essence question is answered before any other bag input.
				if (useEssenceFlag) {
					if (KeyInput.pressed(327680)) {
						if (useEssenceFlag) {
							// With no matching gem in the bag, a purchase is offered. Otherwise
							// one gem is used, the question closes, and the roll is marked for
							// boosted attributes.
							if (selectedBagItem.countMatching() == 0) {
								buyingFlag = true;
							} else {
								Game2.heroes[0].removeItem(selectedBagItem.findMatchingGem().getId(), 1);
								useEssenceFlag = false;
								buyingFlag = false;
								freeGachaFlag = true;
							}
						}
						if (buyingFlag) {
							purchasePending = true;
							if (!Game.flags[0]) {
								messageShown = true;
								message = "T\u1ea1m th\u1eddi ch\u01b0a th\u1ec3 mua s\u1eafm \u0111\u01b0\u1ee3c!";
								buyingFlag = false;
								break;
							}
							Game.select((byte) 5);
							buyingFlag = false;
							purchaseConfirmed = true;
						}
					}
					if (KeyInput.pressed(131072)) {
						KeyInput.clear();
						purchasePending = false;
						useEssenceFlag = false;
						break;
					}
					break;
				}
				if (dismissMessage()) {
					break;
				}
				// Keys 32 and 128 switch pages from anywhere except the action pop-up, and the bag
				// state is reset first.
				if (subState != 2 && KeyInput.pressed(32)) {
					resetSubState();
					setFrame(1);
					break;
				}
				if (subState != 2 && KeyInput.pressed(128)) {
					resetSubState();
					setFrame(4);
					break;
				}
				switch (actionState) {
				case 0:
					if (KeyInput.pressed(2)) {
						actionState = 1;
						if (tabIndex != -1) {
							break;
						}
						tabIndex = 0;
						break;
					}
					if (KeyInput.pressed(327680)) {
						actionState = 1;
						tabIndex = 0;
						break;
					}
					if (KeyInput.pressed(131072)) {
						KeyInput.clear();
						if (Game2.previousState == 8) {
							Game2.changeState(Game2.previousState);
							break;
						}
						Game2.changeState((byte) 4);
						break;
					}
					if (KeyInput.pressed(4) || KeyInput.pressed(32)) {
						setFrame(1);
						break;
					}
					if (KeyInput.pressed(8) || KeyInput.pressed(128)) {
						setFrame(4);
						break;
					}
					break;
				case 1:
					// The slot highlight is cleared every update and set again below when a worn
					// item is selected.
					actionIndex = -1;
					switch (subState) {
					case 0:
						if (KeyInput.pressed(4) || KeyInput.pressed(2048)) {
							// Tabs wrap over 0..3 in both directions.
							tabIndex = tabIndex > 0 ? --tabIndex : 3;
							break;
						}
						if (KeyInput.pressed(8) || KeyInput.pressed(8192)) {
							tabIndex = tabIndex < 3 ? ++tabIndex : 0;
							break;
						}
						if (KeyInput.pressed(327680) || KeyInput.pressed(2)) {
							subState = 1;
							pageIndex = 0;
							listCursor = 0;
							break;
						}
						if (KeyInput.pressed(1) || KeyInput.pressed(131072)) {
							KeyInput.clear();
							actionState = 0;
							break;
						}
						break;
					case 1:
						subSubState = 0;
						if (KeyInput.pressed(4)) {
							listCursor = listCursor > 0 ? --listCursor : listCursor;
							if (listCursor < pageIndex * 14 && pageIndex > 0) {
								pageIndex--;
							}
						} else if (KeyInput.pressed(8)) {
							// Tab 1 counts the equipment together with the category-2 items shown
							// after it.
							int count = tabIndex == 1 ? itemIndexLists[1].length + itemIndexLists[4].length
									: itemIndexLists[tabIndex].length;
							listCursor = (listCursor >= count - 1 && listCursor % 14 == 13) ? listCursor : ++listCursor;
							if (listCursor >= (pageIndex + 1) * 14) {
								pageIndex++;
							}
						} else if (KeyInput.pressed(1)) {
							// A bag row is 7 wide. From the top row the cursor returns to the
							// tabs.
							if (listCursor < 7) {
								subState = 0;
								listCursor = -1;
							} else {
								listCursor -= 7;
								if (listCursor < pageIndex * 14 && pageIndex > 0) {
									pageIndex--;
								}
							}
						} else if (KeyInput.pressed(2)) {
							int counts = tabIndex == 1 ? itemIndexLists[1].length + itemIndexLists[4].length
									: itemIndexLists[tabIndex].length;
							// Moves down 7 from the top row of a page, or from the bottom row when
							// more items lie after this page.
							if (listCursor % 14 < 7 || (pageIndex + 1) * 14 < counts) {
								listCursor += 7;
							}
							if (listCursor >= (pageIndex + 1) * 14) {
								pageIndex++;
							}
						} else if (KeyInput.pressed(327680)) {
							int counts = tabIndex == 1 ? itemIndexLists[1].length + itemIndexLists[4].length
									: itemIndexLists[tabIndex].length;
							// Tabs 2 and 3 only display items: they have no action pop-up.
							if (tabIndex != 2 && tabIndex != 3 && listCursor < counts) {
								subState = 2;
								subSubState = 0;
								actionCursor = 0;
							}
						} else if (KeyInput.pressed(131072)) {
							KeyInput.clear();
							subState = 0;
							listCursor = -1;
							pageIndex = 0;
						}
						if (selectedBagItem != null) {
							if (selectedBagItem.state[6] == 1) {
								actionIndex = getActionKind(selectedBagItem);
							} else {
								actionIndex = -1;
							}
						}
						break;
					case 2:
						int actionCount;
						// Consumables and worn equipment offer 3 actions, and equipment that is
						// not worn offers 4.
						if (selectedBagItem.getKind() == 0) {
							actionCount = 3;
						} else if (selectedBagItem.state[6] == 1) {
							actionCount = 3;
						} else {
							actionCount = 4;
						}
						switch (subSubState) {
						case 0:
							// Keys 1 and 2 cycle the action cursor with wrap-around over
							// actionCount.
							if (KeyInput.pressed(1)) {
								actionCursor--;
								if (actionCursor != -1) {
									break;
								}
								actionCursor = actionCount - 1;
								break;
							}
							if (KeyInput.pressed(2)) {
								actionCursor++;
								if (actionCursor != actionCount) {
									break;
								}
								actionCursor = 0;
								break;
							}
							if (KeyInput.pressed(131072)) {
								KeyInput.clear();
								subState = 1;
								actionCursor = -1;
								break;
							}
							if (KeyInput.pressed(327680)) {
								// Consumable actions: 0 details, 1 use (the result indexes
								// Player.useMessages), 2 discard.
								if (tabIndex == 0) {
									switch (actionCursor) {
									case 0:
										subSubState = 2;
										break;
									case 1:
										message = Player.useMessages[Game2.heroes[0].useItem(selectedBagItem)];
										messageShown = true;
										refreshItemLists();
										actionState = 1;
										subState = 1;
										break;
									case 2:
										subSubState = 4;
										break;
									}
									break;
								}
								if (tabIndex == 1) {
									// Kind 0, category 2 items in tab 1 are chests: 0 details, 1
									// level-up, 2 open after the essence question.
									if (selectedBagItem.getKind() == 0 && selectedBagItem.getCategory() == 2) {
										switch (actionCursor) {
										case 0:
											subSubState = 2;
											break;
										case 1:
											subSubState = 1;
											break;
										case 2:
											useEssenceFlag = true;
											subSubState = 3;
											break;
										}
										break;
									}
									if (selectedBagItem.state[6] == 0) {
										switch (actionCursor) {
										case 0:
											subSubState = 2;
											break;
										case 1:
											// checkEquip result 1 raises the level purchase
											// prompt, 2 reports that the class cannot wear the
											// item, and any other value swaps the item in and
											// opens the frame 1 preview.
											switch (Game2.heroes[0].checkEquip(selectedBagItem)) {
											case 1:
												needLevelUpFlag = true;
												break;
											case 2:
												messageShown = true;
												message = "Hi\u1ec7n t\u1ea1i ngh\u1ec1 nghi\u1ec7p n\u00e0y ch\u01b0a th\u1ec3 trang b\u1ecb!";
												break;
											default:
												pendingItem = Game2.heroes[0].swapEquip(selectedBagItem);
												equipMode = true;
												setFrame(1);
												break;
											}
											break;
										case 2:
											subSubState = 1;
											break;
										case 3:
											subSubState = 4;
											break;
										}
										break;
									}
									// Worn equipment: 0 details, 1 unequip through subSubState 5,
									// 2 level-up.
									switch (actionCursor) {
									case 0:
										subSubState = 2;
										break;
									case 1:
										subSubState = 5;
										break;
									case 2:
										subSubState = 1;
										break;
									}
									break;
								}
							}
							break;
						case 1:
							if (KeyInput.pressed(327680)) {
								// For category index 5, levelUp message 1 raises the chest-stone
								// purchase prompt instead of showing a message.
								if (selectedBagItem.getCategoryIndex() == 5) {
									message = Equipment.messages[selectedBagItem.levelUp()];
									if (message.equals(Equipment.messages[1])) {
										needTreasureFlag = true;
										break;
									}
									messageShown = true;
									refreshItemLists();
									actionState = 1;
									subState = 1;
									break;
								}
								message = Equipment.messages[selectedBagItem.levelUp()];
								messageShown = true;
								refreshItemLists();
								actionState = 1;
								subState = 1;
								break;
							}
							if (KeyInput.pressed(131072)) {
								KeyInput.clear();
								subSubState = 0;
								break;
							}
							break;
						case 2:
							// In the details view the cursor cycles through the whole tab with
							// wrap-around, and the text follows it.
							int itemCount = tabIndex == 0
									? itemIndexLists[0].length
									: Game2.heroes[0].equipments.size() + itemIndexLists[4].length;
							if (KeyInput.pressed(4)) {
								listCursor--;
								if (listCursor != -1) {
									break;
								}
								listCursor = itemCount - 1;
								break;
							}
							if (KeyInput.pressed(8)) {
								listCursor++;
								if (listCursor != itemCount) {
									break;
								}
								listCursor = 0;
								break;
							}
							if (KeyInput.pressed(131072)) {
								KeyInput.clear();
								subSubState = 0;
								break;
							}
							break;
						case 3:
							// The result is only taken once paintBag has filled the bar to its
							// full width.
							if (gachaSpinCount == Game2.gachaBar.getWidth() && KeyInput.pressed(327680)) {
								gachaSpinCount = 0;
								if (gachaResult.getKind() != 0) {
									// Rolled equipment is enhanced by the chest's level, read from
									// its level text.
									gachaResult.enhance(Integer.parseInt(selectedBagItem.getLevelText()));
								}
								if (gachaResult.getKind() == 0) {
									Game2.heroes[0].addItems(gachaResult, 1, false);
								} else {
									if (freeGachaFlag) {
										Equipment.rollAttributes(gachaResult, new int[] { 1000, 1000, 1000 });
										freeGachaFlag = false;
									}
									// Equipment from a chest with level text "6" gets the purple
									// state[13] mark.
									if (selectedBagItem.getLevelText().equals("6")
											&& selectedBagItem.getCategory() != 0) {
										gachaResult.state[13] = 1;
									}
									Game2.heroes[0].addEquipment(gachaResult, false, null);
								}
								// The chest is used up whatever was rolled, and the bag lists are
								// rebuilt.
								Game2.heroes[0].removeItem(selectedBagItem, 1);
								refreshItemLists();
								actionState = 1;
								subState = 1;
								break;
							}
							break;
						case 4:
							if (KeyInput.pressed(327680)) {
								// Discards a single item or equipment. A failed removal leaves it
								// and shows a message.
								if (selectedBagItem.getKind() == 0) {
									if (Game2.heroes[0].removeItem(selectedBagItem, 1)) {
										subState = 1;
										selectedBagItem = null;
									} else {
										message = "Kh\u00f4ng th\u1ec3 h\u1ee7y b\u1ecf v\u1eadt ph\u1ea9m hi\u1ec7n t\u1ea1i!";
										messageShown = true;
										subState = 1;
									}
								} else if (Game2.heroes[0].removeEquipment(selectedBagItem, 1)) {
									subState = 1;
									selectedBagItem = null;
								} else {
									message = "Kh\u00f4ng th\u1ec3 h\u1ee7y b\u1ecf v\u1eadt ph\u1ea9m hi\u1ec7n t\u1ea1i!";
									messageShown = true;
									subState = 1;
								}
								refreshItemLists();
								actionState = 1;
								break;
							}
							if (KeyInput.pressed(131072)) {
								KeyInput.clear();
								subState = 1;
								break;
							}
							break;
						case 5:
							// Unequipping leaves the bag for the frame 1 preview with the item in
							// pendingItem.
							unequipMode = true;
							pendingItem = selectedBagItem;
							selectedBagItem = null;
							setFrame(1);
							break;
						}
						break;
					}
				}
			}
			break;
		case 4:
			if (dismissMessage()) {
				break;
			}
			switch (skillState) {
			case 0:
				if (KeyInput.pressed(327680) || KeyInput.pressed(2)) {
					skillState = 1;
					skillSlot = 0;
					break;
				}
				if (KeyInput.pressed(131072)) {
					KeyInput.clear();
					if (Game2.previousState == 19) {
						Game2.changeState((byte) 4);
						break;
					}
					Game2.changeState(Game2.previousState);
					break;
				} else {
					if (KeyInput.pressed(4) || KeyInput.pressed(32)) {
						setFrame(2);
						break;
					}
					if (KeyInput.pressed(8) || KeyInput.pressed(128)) {
						setFrame(6);
						break;
					}
					break;
				}
			case 1:
				switch (skillSubState) {
				case 0:
					if (KeyInput.pressed(32)) {
						setFrame(2);
						break;
					}
					if (KeyInput.pressed(128)) {
						setFrame(5);
						break;
					}
					if (KeyInput.pressed(327680)) {
						KeyInput.clear();
						// An unlearned level-0 skill with points opens the learn prompt. A skill
						// with no points shows a message, and any other skill opens its options.
						if (Game2.heroes[0].skills[skillSlot].getLevel() == 0
								&& !Game2.heroes[0].skills[skillSlot].isLearned()
								&& Game2.heroes[0].skills[skillSlot].getPoints() > 0) {
							skillState = 2;
							break;
						}
						if (Game2.heroes[0].skills[skillSlot].getPoints() <= 0) {
							message = "Kh\u00f4ng c\u00f3 k\u1ef9 n\u0103ng!";
							messageShown = true;
							break;
						}
						skillSubState = 1;
						skillSubSubState = 0;
						skillOption = 0;
						break;
					}
					if (KeyInput.pressed(1)) {
						// Moving up from the top row of the 3-wide grid returns to the tabs, and
						// moving down past 11 is undone.
						skillSlot = (byte) (skillSlot - 3);
						if (skillSlot < 0) {
							skillState = 0;
							skillSlot = -1;
							break;
						}
						break;
					}
					if (KeyInput.pressed(2)) {
						skillSlot = (byte) (skillSlot + 3);
						if (skillSlot <= 11) {
							break;
						}
						skillSlot = (byte) (skillSlot - 3);
						break;
					}
					if (KeyInput.pressed(4)) {
						// Left and right stop at cells 0 and 11.
						skillSlot = (byte) (skillSlot - 1);
						if (skillSlot < 0) {
							skillSlot++;
							break;
						}
						break;
					}
					if (KeyInput.pressed(8)) {
						skillSlot = (byte) (skillSlot + 1);
						if (skillSlot <= 11) {
							break;
						}
						skillSlot = (byte) (skillSlot - 1);
						break;
					}
					if (KeyInput.pressed(131072)) {
						KeyInput.clear();
						skillState = 0;
						skillSlot = -1;
						break;
					}
					break;
				case 1:
					switch (skillSubSubState) {
					case 0:
						if (KeyInput.pressed(1)) {
							skillOption = skillOption > 0 ? --skillOption : skillOption;
							break;
						}
						if (KeyInput.pressed(2)) {
							skillOption = skillOption < 2 ? ++skillOption : skillOption;
							break;
						}
						if (KeyInput.pressed(327680)) {
							switch (skillOption) {
							case 0:
								TextRenderer3.scrollOffset = 0;
								skillSubSubState = 1;
								break;
							case 1:
								message = SkillInfo.descriptions[Game2.heroes[0].skills[skillSlot].getInfoIndex()];
								messageShown = true;
								skillSubState = 0;
								break;
							case 2:
								skillSubSubState = 2;
								skillKeyIndex = 0;
								break;
							}
							break;
						}
						if (KeyInput.pressed(131072)) {
							KeyInput.clear();
							skillSubState = 0;
							break;
						}
						break;
					case 1:
						if (KeyInput.pressed(4)) {
							// While browsing, the cursor only moves onto learned neighbours.
							if (skillSlot > 0 && Game2.heroes[0].skills[skillSlot - 1].isLearned()) {
								skillSlot--;
							}
							break;
						}
						if (KeyInput.pressed(8)) {
							if (skillSlot < 11 && Game2.heroes[0].skills[skillSlot + 1].isLearned()) {
								skillSlot++;
							}
							break;
						}
						if (KeyInput.pressed(131072)) {
							KeyInput.clear();
							skillSubSubState = 0;
							break;
						}
						break;
					case 2:
						if (KeyInput.pressed(1)) {
							skillKeyIndex = skillKeyIndex > 0 ? --skillKeyIndex : skillKeyIndex;
							break;
						}
						if (KeyInput.pressed(2)) {
							skillKeyIndex = skillKeyIndex < 5 ? ++skillKeyIndex : skillKeyIndex;
							break;
						}
						if (KeyInput.pressed(131072)) {
							skillSubSubState = 0;
							break;
						}
						if (KeyInput.pressed(327680)) {
							// Binds the skill to hotkey index skillKeyIndex and shows a
							// confirmation.
							Game2.heroes[0].skills[skillSlot].setHotkey(skillKeyIndex);
							message = "Thi\u1ebft l\u1eadp m\u1ed9t n\u00fat t\u1eaft \u0111\u1ebfn th\u00e0nh c\u00f4ng!";
							messageShown = true;
							skillSubSubState = 0;
							break;
						}
						break;
					case 3:
						if (KeyInput.pressed(327680)) {
							KeyInput.clear();
							Game2.heroes[0].skills[skillSlot].resetLevel();
							skillSubState = 0;
							break;
						}
						if (KeyInput.pressed(131072)) {
							KeyInput.clear();
							skillSubState = 0;
							break;
						}
						break;
					case 4:
						if (KeyInput.pressed(327680)) {
							KeyInput.clear();
							return;
						} else {
							if (KeyInput.pressed(131072)) {
								KeyInput.clear();
								skillSubState = 0;
								break;
							}
							break;
						}
					}
					break;
				}
				break;
			case 2:
				if (KeyInput.pressed(327680)) {
					KeyInput.clear();
					// A skill can be learned as slot 0, in the first column (slot % 3 == 0), or
					// when its left neighbour is learned; learn() then decides on the points.
					if (skillSlot == 0 || Game2.heroes[0].skills[skillSlot - 1].isLearned() || skillSlot % 3 == 0) {
						if (Game2.heroes[0].skills[skillSlot].learn()) {
							message = "Kh\u00f3a h\u1ecdc th\u00e0nh c\u00f4ng, k\u1ef9 n\u0103ng \u0111\u00e3 m\u1edf!";
						} else {
							message = "K\u1ef9 n\u0103ng \u0111i\u1ec3m ch\u01b0a \u0111\u1ee7!";
						}
					} else {
						message = "Vui l\u00f2ng m\u1edf c\u00e1c k\u1ef9 n\u0103ng b\u00ean tr\u00e1i!";
					}
					skillState = 1;
					messageShown = true;
					break;
				}
				if (KeyInput.pressed(131072)) {
					KeyInput.clear();
					skillState = 1;
					break;
				}
				break;
			}
			break;
		case 5:
			// Frame 5 handles back and the two page keys on one update, because the checks are not
			// exclusive.
			if (KeyInput.pressed(131072)) {
				KeyInput.clear();
				if (Game2.previousState == 19) {
					Game2.changeState((byte) 4);
				} else {
					Game2.changeState(Game2.previousState);
				}
			}
			if (KeyInput.pressed(32)) {
				setFrame(4);
			}
			if (KeyInput.pressed(128)) {
				setFrame(7);
			}
			if (KeyInput.pressed(4)) {
				setFrame(4);
				break;
			}
			if (KeyInput.pressed(8)) {
				setFrame(7);
				break;
			}
			break;
		case 6:
			if (dismissMessage()) {
				break;
			}
			// While a partner payment prompt is up, only confirm and cancel are read.
			if (evePending || inaPending) {
				if (KeyInput.pressed(327680)) {
					if (evePending) {
						if (!Game.flags[0]) {
							messageShown = true;
							message = "T\u1ea1m th\u1eddi ch\u01b0a th\u1ec3 mua s\u1eafm \u0111\u01b0\u1ee3c!";
							evePending = false;
							break;
						}
						purchaseConfirmed = true;
						Game.select((byte) 6);
						evePending = false;
						break;
					}
					if (inaPending) {
						if (!Game.flags[0]) {
							messageShown = true;
							message = "T\u1ea1m th\u1eddi ch\u01b0a th\u1ec3 mua s\u1eafm \u0111\u01b0\u1ee3c!";
							inaPending = false;
							break;
						}
						purchaseConfirmed = true;
						Game.select((byte) 7);
						inaPending = false;
						break;
					}
				} else if (KeyInput.pressed(131072)) {
					purchaseConfirmed = false;
					evePending = false;
					inaPending = false;
				}
			} else {
				if (KeyInput.pressed(1)) {
					partnerMode = 0;
				} else if (KeyInput.pressed(2)) {
					partnerMode = 1;
				}
				// Key 65536 toggles the selected partner: dismiss it if active, or else check the
				// unlock flags before setting it.
				if (KeyInput.pressed(65536)) {
					if (Game2.progressFlags[9] == 0) {
						message = "B\u1ea1n \u0111\u1ed3ng h\u00e0nh t\u1ea1m th\u1eddi ch\u01b0a tham gia!";
						messageShown = true;
						break;
					}
					if (Game2.player.partner == selectedPartner) {
						Game2.player.dismissPartner();
						message = "B\u1ea1n \u0111\u1ed3ng h\u00e0nh \u0111\u00e3 \u0111\u01b0\u1ee3c thu h\u1ed3i!";
					} else if (Game2.progressFlags[9] == 1 && selectedPartner.stats[14] == 3) {
						message = "B\u1ea1n \u0111\u1ed3ng h\u00e0nh t\u1ea1m th\u1eddi ch\u1ec9 s\u1eed d\u1ee5ng \u0111\u01b0\u1ee3c Eve!";
						messageShown = true;
						break;
					} else if (selectedPartner.stats[14] == 2 && (Game2.progressFlags[45] != 1) && (Game2.progressFlags[45] != 3)) {
						evePending = true;
						break;
					} else {
						if (selectedPartner.stats[14] == 3) {
							if ((Game2.progressFlags[45] != 2) && (Game2.progressFlags[45] != 3)) {
								inaPending = true;
								break;
							}
						}
						Game2.player.dismissPartner();
						Game2.player.setPartner(selectedPartner);
						message = "B\u1ea1n \u0111\u1ed3ng h\u00e0nh \u0111\u00e3 s\u1eed d\u1ee5ng \u0111\u01b0\u1ee3c!";
					}
					messageShown = true;
				} else if (KeyInput.pressed(131072)) {
					if (Game2.previousState == 19) {
						Game2.changeState((byte) 4);
					} else {
						Game2.changeState(Game2.previousState);
					}
				}
				switch (partnerMode) {
				case 0:
					if (KeyInput.pressed(4) || KeyInput.pressed(32)) {
						setFrame(4);
					} else if (KeyInput.pressed(8) || KeyInput.pressed(128)) {
						setFrame(7);
					}
					break;
				case 1:
					if (KeyInput.pressed(4) || KeyInput.pressed(8)) {
						// Switches to the first registered partner that is not the current one,
						// which with two partners toggles between them.
						Enumeration enumeration = EntityList.partners.elements();
						while (enumeration.hasMoreElements()) {
							EntityList element = (EntityList) enumeration.nextElement();
							if (element != selectedPartner) {
								selectedPartner = element;
								break;
							}
						}
					}
					break;
				}
			}
			break;
		case 7:
			settingsInput();
			break;
		case 15:
			handleTradeInput();
			break;
		case 17:
			handleGachaInput();
			break;
		case 18:
			handleRewardInput();
			break;
		case 23:
			if (!dismissMessage()) {
				if (KeyInput.pressed(1)) {
					if (--menuOption == -1) {
						menuOption = 1;
					}
				} else if (KeyInput.pressed(2)) {
					menuOption++;
					if (menuOption == 2) {
						menuOption = 0;
					}
				} else if (KeyInput.pressed(327680)) {
					// Options 0..1 become trade modes 0..1, or 2..3 for a type-1 counter.
					tradeMode = menuOption;
					if (shopType == 1) {
						tradeMode += 2;
					}
					setFrame(15);
				} else if (KeyInput.pressed(131072)) {
					KeyInput.clear();
					if (Game2.previousState == 19) {
						Game2.changeState((byte) 4);
					} else {
						Game2.changeState(Game2.previousState);
					}
				}
			}
			break;
		case 26:
			handleMenuInput();
			break;
		case 29:
			if (dismissMessage()) {
				break;
			}
			switch (shopState) {
			case 0:
				if (KeyInput.pressed(131072)) {
					KeyInput.clear();
					// Same as previousState == 8: that state is returned to, every other goes to
					// state 4.
					if (Game2.previousState != 19 && Game2.previousState == 8) {
						Game2.changeState(Game2.previousState);
					} else {
						Game2.changeState((byte) 4);
					}
					shopCursor = 0;
				}
				if (KeyInput.pressed(327680)) {
					byte itemId;
					if ((itemId = shopItemIds[shopCursor]) == -1) {
						// The reward row opens the claim view at the first unclaimed tier. If
						// every tier is claimed, shopState stays 0.
						for (int i = 0; i < Game.rewards.length; i++) {
							if (!Game.rewards[i]) {
								shopTarget = i;
								shopState = 3;
								break;
							}
						}
					} else {
						if (!Game.flags[0]) {
							messageShown = true;
							message = "T\u1ea1m th\u1eddi ch\u01b0a th\u1ec3 mua s\u1eafm \u0111\u01b0\u1ee3c!";
							return;
						}
						// The level purchase (ID 2) is refused from level 60 while Game.flags[8]
						// is false, and from level 116 in any case.
						if (itemId == 2 && (!Game.flags[8] && Game2.player.stats[0] >= 60 || Game2.player.stats[0] >= 116)) {
							messageShown = true;
							message = "T\u1ea1m th\u1eddi ch\u01b0a th\u1ec3 mua th\u0103ng c\u1ea5p \u0111\u1eb3ng c\u1ea5p!";
							needTreasureFlag = false;
							return;
						}
						if (itemId == 9) {
							setFrame(36);
						} else {
							// A single-use purchase that was already made only shows the success
							// message again.
							if (Game.singleUse[itemId] && Game.flags[itemId]) {
								messageShown = true;
								message = "Mua s\u1eafm th\u00e0nh c\u00f4ng!";
								return;
							}
							Game.select((byte) itemId);
						}
					}
				}
				// Keys 4 and 1 move back and keys 8 and 2 move forward, wrapping over the nine
				// rows.
				if (KeyInput.pressed(4) || KeyInput.pressed(1)) {
					shopCursor--;
					if (shopCursor < 0) {
						shopCursor = 8;
					}
				}
				if (KeyInput.pressed(8) || KeyInput.pressed(2)) {
					shopCursor++;
					if (shopCursor > 8) {
						shopCursor = 0;
					}
				}
				break;
			case 1:
			case 2:
				if (KeyInput.pressed(131072)) {
					shopState = 0;
				}
				if (KeyInput.pressed(327680)) {
					break;
				}
				break;
			case 3:
				if (KeyInput.pressed(131072)) {
					shopState = 0;
					break;
				}
				if (KeyInput.pressed(65536)) {
					// A tier can be claimed only when coins reach its threshold and it has not
					// been claimed before.
					if (Game.buffer[shopTarget] > Game.coins) {
						messageShown = true;
						message = "Ch\u01b0a th\u1ec3 thu ho\u1ea1ch \u0111\u01b0\u1ee3c!";
						return;
					}
					if (Game.rewards[shopTarget]) {
						messageShown = true;
						message = "B\u1ea1n \u0111\u00e3 nh\u1eadn t\u1eb7ng ph\u1ea9m!";
						return;
					}
					Equipment equipment;
					switch (shopTarget) {
					// Each tier grants a fixed set of items created by ID, in counts of 3 to 10.
					// Tiers 0 and 5 also add money.
					case 0:
						equipment = Equipment.create((short) 0, (short) 31, new int[] { 0, 0, 0 });
						Game2.player.addItems(equipment, 5, false);
						equipment = Equipment.create((short) 0, (short) 0, new int[] { 0, 0, 0 });
						Game2.player.addItems(equipment, 10, false);
						equipment = Equipment.create((short) 0, (short) 4, new int[] { 0, 0, 0 });
						Game2.player.addItems(equipment, 10, false);
						Game2.money += 3000;
						Game.rewards[shopTarget] = true;
						break;
					case 1:
						for (int i = 26; i < 31; i++) {
							equipment = Equipment.create((short) 0, (short) i, new int[] { 0, 0, 0 });
							Game2.player.addItems(equipment, 5, false);
						}
						Game.rewards[shopTarget] = true;
						break;
					case 2:
						for (int i = 31; i < 36; i++) {
							equipment = Equipment.create((short) 0, (short) i, new int[] { 0, 0, 0 });
							Game2.player.addItems(equipment, 3, false);
						}
						Game.rewards[shopTarget] = true;
						break;
					case 3:
						for (int i = 26; i < 31; i++) {
							equipment = Equipment.create((short) 0, (short) i, new int[] { 0, 0, 0 });
							Game2.player.addItems(equipment, 10, false);
						}
						equipment = Equipment.create((short) 0, (short) 39, new int[] { 0, 0, 0 });
						Game2.player.addItems(equipment, 3, false);
						equipment = Equipment.create((short) 0, (short) 38, new int[] { 0, 0, 0 });
						Game2.player.addItems(equipment, 3, false);
						Game.rewards[shopTarget] = true;
						break;
					case 4:
						for (int i = 33; i < 38; i++) {
							equipment = Equipment.create((short) 0, (short) i, new int[] { 0, 0, 0 });
							Game2.player.addItems(equipment, 3, false);
						}
						Game.rewards[shopTarget] = true;
						break;
					case 5:
						for (int i = 36; i < 40; i++) {
							equipment = Equipment.create((short) 0, (short) i, new int[] { 0, 0, 0 });
							Game2.player.addItems(equipment, 5, false);
						}
						Game2.money += 100000;
						Game.rewards[shopTarget] = true;
						break;
					default:
						break;
					}
					// Saves at once, then moves shopTarget to the next unclaimed tier, or keeps it
					// when none is left.
					Game.saveState();
					messageShown = true;
					message = "B\u1ea1n \u0111\u00e3 nh\u1eadn \u0111\u01b0\u1ee3c m\u1ed9t t\u1eb7ng ph\u1ea9m, vui l\u00f2ng ki\u1ec3m tra trong h\u00e0nh trang c\u1ee7a m\u00ecnh!";
					for (int i = 0; i < Game.rewards.length; i++) {
						if (!Game.rewards[i]) {
							shopTarget = i;
							break;
						}
					}
				}
				break;
			}
			break;
		case 30:
			break;
		case 31:
			if (KeyInput.pressed(3)) {
				resurrectOption = (byte) (++resurrectOption % 2);
				return;
			}
			if (KeyInput.pressed(327680)) {
				// Option 0 hands the choice to Game.select(12). Option 1 returns to town.
				switch (resurrectOption) {
				case 0:
					Game.select((byte) 12);
					break;
				case 1:
					Game2.player.setFlag(8192);
					Game2.player.clearFlag(0x10);
					Game2.player.clearFlag(8);
					// Returning to town costs 30% of the money and 30% of exp (integer
					// division), and refills stats[2] to stats[3].
					Game2.player.addMoney(-Game2.money * 30 / 100);
					Game2.player.addExp(-Game2.player.exp * 30 / 100);
					Game2.player.stats[2] = Game2.player.stats[3];
					// Respawn point from the map: x = 72 * column + column / 2 and y = 12 * row +
					// row / 2, so column 10, row 4 gives 725, 50.
					Game2.warp(3, (short) (72 * Game2.currentMap.getRespawnColumn() + (Game2.currentMap.getRespawnColumn() >> 1)),
							(short) (12 * Game2.currentMap.getRespawnRow() + (Game2.currentMap.getRespawnRow() >> 1)), 1);
					break;
				}
			}
			break;
		case 32:
			if (KeyInput.pressed(131072)) {
				KeyInput.clear();
				MenuScreen.state = 1;
				Game2.changeState((byte) 2);
			}
			if (KeyInput.pressed(327680)) {
				// Stores the class choice and leaves for state 15.
				Game2.selectedClass = choiceIndex;
				Game2.changeState((byte) 15);
			}
			if (KeyInput.pressed(8) || KeyInput.pressed(4)) {
				choiceIndex = (choiceIndex == 0) ? (short) 1 : (short) 0;
				drawOffset[0] = 0;
				drawOffset[1] = 0;
			}
			break;
		case 33:
			handleBookInput();
			break;
		case 34:
			if (KeyInput.pressed(131072)) {
				KeyInput.clear();
				cursor = 0;
				isOpen = false;
				teleporter.active = false;
				Game2.changeState((byte) 4);
			}
			if (KeyInput.pressed(327680)) {
				KeyInput.clear();
				// The name is stored and the state restored before Game2.teleport runs.
				Game2.teleportName = locationNames[teleporter.data[15]];
				Game2.changeState(Game2.previousState);
				Game2.teleport(teleporter);
			}
			if (KeyInput.pressed(4) || KeyInput.pressed(1)) {
				cursor--;
				if (cursor < 0) {
					cursor = 2;
				}
			}

			if (KeyInput.pressed(8) || KeyInput.pressed(2)) {
				cursor++;
				if (cursor > 2) {
					cursor = 0;
				}
			}
			break;
		case 35:
			// On frame 35 any key closes a ready message. Otherwise the keys read are, in order,
			// back, move and confirm, one per update.
			if (messageShown && Renderer.messageReady) {
				if (KeyInput.anyPressed()) {
					messageShown = false;
					Renderer.closeMessage();
					message = "";
				}
			} else if (KeyInput.pressed(131072)) {
				setFrame(36);
			} else if (KeyInput.pressed(1)) {
				// Key 1 stops at piece 0, while key 2 wraps from 3 to 0. Both force a new preview
				// item.
				if (pieceCursor > 0) {
					pieceCursor--;
					previewItem = null;
				}
			} else if (KeyInput.pressed(2)) {
				pieceCursor = (byte) ((pieceCursor + 1) % 4);
				previewItem = null;
			} else if (KeyInput.pressed(327680)) {
				if (!Game.flags[0]) {
					messageShown = true;
					message = "T\u1ea1m th\u1eddi ch\u01b0a th\u1ec3 mua s\u1eafm \u0111\u01b0\u1ee3c!";
				} else {
					Game.select((byte) 9);
				}
			}
			break;
		case 36:
			if (messageShown && Renderer.messageReady) {
				if (KeyInput.anyPressed()) {
					messageShown = false;
					Renderer.closeMessage();
					message = "";
				}
			} else if (KeyInput.pressed(131072)) {
				// Leaving the suit list releases its arrays and image before the parts are
				// restored.
				suitImage = null;
				suitIds = null;
				suitNames = null;
				// This undoes the preview parts set on entry to frame 35. It uses the palette
				// copied when frame 36 was first entered: the high byte of each entry, e.g. 0x1234
				// gives 0x12. savedPalette is cleared only here, so the copy survives round trips
				// between 36 and 35 and still holds the look from before any preview.
				Game2.heroes[0].setPart(2, (savedPalette[2] >> 8) & 0xff);
				Game2.heroes[0].setPart(3, (savedPalette[3] >> 8) & 0xff);
				savedPalette = null;
				// Returns to state 8 if the page was opened from there, as Game2.returnToShop
				// marks, or else to state 4.
				if (Game2.returnToShop) {
					Game2.changeState((byte) 8);
					Game2.returnToShop = false;
				} else {
					Game2.changeState((byte) 4);
				}
			} else if (KeyInput.pressed(2)) {
				if (suitIndex < suitIds.length - 1) {
					suitIndex++;
				}
			} else if (KeyInput.pressed(1)) {
				if (suitIndex > 0) {
					suitIndex--;
				}
			} else if (KeyInput.pressed(327680)) {
				// The last suit is bought through Game.select(10). Any other suit opens the frame
				// 35 preview.
				if (suitIndex == suitIds.length - 1) {
					if (!Game.flags[0]) {
						messageShown = true;
						message = "T\u1ea1m th\u1eddi ch\u01b0a th\u1ec3 mua s\u1eafm \u0111\u01b0\u1ee3c!";
						break;
					}
					Game.select((byte) 10);
				} else {
					setFrame(35);
				}
			}
			break;
		}
	}

//绘画
	public static void paint(Graphics g) {
		// Draws the current frame. Most frames call their own paint method, and small ones are
		// drawn inline.
		switch (currentFrame) {
		case 0:
			paintFrameLayout(g, 0);
			break;
		case 1:
			paintFrame(g);
			break;
		case 2:
			paintBag(g);
			break;
		case 4:
			paintSkills(g);
			break;
		case 5:
			paintFrameLayout(g, 5);
			paintFrameLayout(g, 0);
			paintFrameLayout(g, 0);
			TextRenderer3.drawHighlight(g, 0, 5);
			Renderer.drawCursor(g, 0, 5);
			break;
		case 6:
			paintPartner(g);
			break;
		case 7:
			// The achievement list (settingsSub 3) draws its own layout, so the page background is
			// skipped.
			if (settingsSub != 3) {
				paintFrameLayout(g, 7);
				paintFrameLayout(g, 0);
				TextRenderer3.drawHighlight(g, 0, 7);
				Renderer.drawNumber(g, Game2.money, 7, 17, 0);
			}
			switch (settingsState) {
			case 0:
				Renderer.drawCursor(g, 0, 7);
				break;
			case 1:
				TextRenderer3.drawHighlight(g, 7, settingsOptionIds[settingsCursor]);
				switch (settingsSub) {
				case 0:
					Renderer.drawCursor(g, 7, settingsOptionIds[settingsCursor]);
					break;
				case 1:
					paintFrameLayout(g, 28);
					TextRenderer3.drawText(g, (settingsCursor == 6) ? "X\u00e1c nh\u1eadn b\u1eadt nh\u1ea1c?"
							: "X\u00e1c nh\u1eadn t\u1eaft nh\u1ea1c?", 28, 4, 17, 0xf2fb, -1, 0);
					break;
				case 2:
					paintFrameLayout(g, 28);
					TextRenderer3.drawText(g, "Quay l\u1ea1i menu ch\u00ednh?", 28, 4, 17, 0xf2fb, -1, 0);
					break;
				case 3:
					paintSettingsExtra(g);
					break;
				case 4:
					paintFrameLayout(g, 28);
					TextRenderer3.drawText(g, menuText, 28, 4, 20, 0xf2fb, -1, 0);
					break;
				case 5:
					paintFrameLayout(g, 28);
					TextRenderer3.drawText(g, (settingsCursor == 4)
							? "X\u00e1c nh\u1eadn b\u1eadt ch\u1ebf \u0111\u1ed9 t\u1ef1 \u0111\u1ed9ng u\u1ed1ng thu\u1ed1c?"
							: "X\u00e1c nh\u1eadn t\u1eaft ch\u1ebf \u0111\u1ed9 t\u1ef1 \u0111\u1ed9ng u\u1ed1ng thu\u1ed1c?",
							28, 4, 17, 0xf2fb, -1, 0);
					break;
				}
				break;
			}
			if (messageShown) {
				Renderer.drawMessage(g, message);
			}
			break;
		case 15:
			paintTrade(g);
			break;
		case 17:
			paintGacha(g);
			break;
		case 18:
			switch (levelUpState) {
			case 0:
				// The result page opens with an animation, then reveals one statistic every 10
				// painted frames.
				if (Renderer.openAnimation(g, 18, 0, 10)) {
					levelUpState = 1;
				}
				break;
			case 1:
				paintFrameLayout(g, 18);
				levelUpTimer++;
				if (levelUpTimer > 10) {
					TextRenderer3.drawText(g, new StringBuffer().append(Game2.heroes[0].combo).append("Li\u00ean k\u00edch").toString(), 18, 2, 20, 0xf2fb, -1, 0);
					// MilestoneRewards.record runs on every painted frame after the tenth.
					MilestoneRewards.record((byte) 1, Game2.heroes[0].combo);
				}
				if (levelUpTimer > 20) {
					// Run time in seconds is ticks times frameMillis / 1000: 900 ticks at 70 ms
					// give 63 s, shown as 1 and 3.
					int timeSeconds = (int) (Game2.heroes[0].elapsedTicks * Game2.frameMillis / 1000L);
					// Reward check 2 runs when the run took at most 30 seconds.
					if ((timeSeconds / 60 == 0) && (timeSeconds % 60 <= 30)) {
						MilestoneRewards.checkRewards((byte) 2);
					}
					TextRenderer3.drawText(g, new StringBuffer().append(timeSeconds / 60).append("\u0110i\u1ec3m").append(timeSeconds % 60).append("Gi\u00e2y").toString(), 18, 3, 20,
							0xf2fb, -1, 0);
				}
				if (levelUpTimer > 30) {
					// Reward check 1 runs when no injuries were taken.
					if (Game2.heroes[0].injuries == 0) {
						TextRenderer3.drawText(g, "Kh\u00f4ng c\u00f3 ch\u1ea5n th\u01b0\u01a1ng", 18, 4, 20, 0xf2fb, -1, 0);
						MilestoneRewards.checkRewards((byte) 1);
					} else {
						TextRenderer3.drawText(g, new StringBuffer().append(Game2.heroes[0].injuries).toString(), 18, 4, 20, 0xf2fb, -1, 0);
					}
				}
				if (levelUpTimer > 40) {
					TextRenderer3.drawText(g, new StringBuffer("\u0110\u1eb3ng c\u1ea5p").append(playerLevel).toString(), 18, 5, 20, 0xf2fb, -1, 0);
					levelUpDone = true;
				}
				break;
			case 3:
				// Stage 3 plays the reward-choice opening; stage 4 shows the two choices.
				if (Renderer.openAnimation(g, 19, 13, 0)) {
					levelUpState = 4;
				}
				break;
			case 4:
				paintFrameLayout(g, 19);
				TextRenderer3.drawHighlight(g, 19, 2 + rewardChoice);
				break;
			case 5:
				// After a reward, the item panel is drawn if an item was granted, otherwise the
				// money message.
				if (rewardItem != null) {
					paintFrameLayout(g, 25);
					TextRenderer3.drawText(g, "\u0110\u1ea1t \u0111\u01b0\u1ee3c ph\u1ea7n th\u01b0\u1edfng", 25, 3, 17, 0xf2fb, -1, 0);
					TextRenderer3.drawText(g, rewardItem.describe(true), 25, 4, 20, 0xf2fb, -1, 0);
				} else if (messageShown) {
					Renderer.drawMessage(g, message);
				}
				break;
			}
			break;
		case 23:
			paintOptionMenu(g);
			break;
		case 26:
			paintMenu(g);
			break;
		case 29:
			paintShop(g);
			break;
		case 31:
			paintFrameLayout(g, 31);
			TextRenderer3.drawText(g, "Ph\u01b0\u01a1ng th\u1ee9c h\u1ed3i sinh", 31, 4, 17, 0xffffff, 0, 0);
			TextRenderer3.drawText(g, "H\u1ed3i sinh", 31, 2, 17, (resurrectOption == 0) ? 0xff0000 : 0xeaff, 0, 0);
			TextRenderer3.drawText(g,
					"Tr\u1edf l\u1ea1i th\u00e0nh ph\u1ed1 ch\u00ednh (kinh nghi\u1ec7m kim ti\u1ec1n -30%)", 31, 3, 17,
					(resurrectOption == 1) ? 0xff0000 : 0xeaff, 0, 0);
			short[] rect = TextRenderer3.getSlotRect(31, 2 + resurrectOption);
			// The arrow is drawn 8 pixels right of the option and mirrored 8 pixels left of it.
			g.drawImage(arrowImage, rect[0] + rect[2] + 8, rect[1] - 4, 0);
			g.drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 2, rect[0] - arrowImage.getWidth() - 8,
					rect[1] - 4, 0);
			break;
		case 32:
			paintClassSelect(g);
			break;
		case 33:
			paintBook(g);
			break;
		case 34:
			paintLocations(g);
			break;
		case 35:
			paintFrameLayout(g, 35);
			TextRenderer3.drawText(g, suitNames[suitIndex], 35, 8, 17, 0xffffff, 0, -1);
			TextRenderer3.drawHighlight(g, 35, 4 + pieceCursor);
			for (int i = 0; i < 4; i++) {
				// The four pieces of the suit are the consecutive equipData entries starting at
				// suitIds[suitIndex].
				Renderer.drawIcon(g, 35, i + 4, ItemData.equipData[suitIds[suitIndex] + i][0]);
				TextRenderer3.drawText(g, ItemData.equipTexts[suitIds[suitIndex] + i][0], 35, i + 9, 17, 0xeaff, -1, -1);
			}
			TextRenderer3.drawText(g, new StringBuffer().append(ItemData.equipData[suitIds[suitIndex]][2]).toString(), 35, 15, 17, 0xeaff,
					-1, -1);
			rect = TextRenderer3.getElementRect(35, 14);
			// Draws the hero with the previewed parts and advances the same animation offset.
			Game2.heroes[0].getModel().draw(g, 32, drawOffset[0], rect[0] + 40, rect[1] + 60, false, Game2.heroes[0].palette, false);
			Game2.heroes[0].getModel().animate((short) 32, drawOffset);
			Renderer.drawCursor(g, 35, 9 + pieceCursor);
			if (previewItem == null) {
				// The preview item is rebuilt only after pieceCursor or the suit changes, because
				// both handlers null previewItem.
				previewItem = Equipment.create((short) 1, (short) (suitIds[suitIndex] + pieceCursor), new int[] { 0, 0, 0 });
			}
			TextRenderer3.drawText(g, previewItem.describe(true), 35, 13, 20, 0x834cb6, -1, 0);
			if (messageShown) {
				Renderer.drawMessage(g, message);
			}
			break;
		case 36:
			paintFrameLayout(g, 36);
			for (int i = 0; i < 3; i++) {
				// Shows the page of three containing suitIndex: suitIndex 4 lists suits 3, 4 and
				// 5.
				int index = i + suitIndex / 3 * 3;
				if (index < suitIds.length) {
					rect = TextRenderer3.getElementRect(36, i + 4);
					TextUtil.drawAligned(g, suitNames[index], rect[0] + 80, rect[1] + 15, 20, 0xeaff, -1);
					g.drawRegion(suitImage, index << 5, 0, 32, 32, 0, rect[0] + 5, rect[1] + 6, 0);
				}
			}
			Renderer.drawCursor(g, 36, 4 + suitIndex % 3);
			TextRenderer3.drawHighlight(g, 36, 4 + suitIndex % 3);
			if (messageShown) {
				Renderer.drawMessage(g, message);
			}
			break;
		}
	}

	/**
	 * Draws every element of layout menuId, with page-specific exceptions: frame 1 draws the hero
	 * model at element 15, frame 2 draws it at element 2 only with no dialog open, and frame 6
	 * hides element 11 while the shown partner is active.
	 */
	public static void paintFrameLayout(Graphics g, int menuId) {
		TextRenderer3.beginLayout();
		// In state 17 a hint image is loaded once and drawn, except on frames 32 and 18.
		if (Game2.currentState == 17) {
			if (Game2.hintImage == null) {
				Game2.hintImage = ArrayUtil.loadImage("uitishi");
			}
			if (currentFrame != 32 && 18 != currentFrame) {
				g.drawImage(Game2.hintImage, 120, 15, 17);
			}
		}
		int length = TextRenderer3.layouts[menuId].length;
		for (int i = 0; i < length; i++) {
			if ((1 == currentFrame) && (i == 15)) {
				short[] rect = TextRenderer3.getElementRect(1, 15);
				Game2.heroes[0].getModel().draw(g, 32, drawOffset[0], rect[0] + rect[2] - 33, rect[1] + rect[3] + 5,
						true, Game2.heroes[0].palette, false);
				Game2.heroes[0].getModel().animate((short) 32, drawOffset);
			} else if ((2 == currentFrame) && (i == 2)) {
				if (subSubState != 2 && subSubState != 1 && subSubState != 4 && subSubState != 3 && !needLevelUpFlag
						&& !needTreasureFlag && menuId != 27 && Game2.currentState == 17) {
					short[] rect = TextRenderer3.getElementRect(2, 2);
					Game2.heroes[0].getModel().draw(g, 32, drawOffset[0], rect[0] + rect[2] - 33, rect[1] + rect[3] + 5, true,
							Game2.heroes[0].palette, false);
					TextRenderer3.drawElement(g, 2, 3);
					Game2.heroes[0].getModel().animate((short) 0, drawOffset);
				}
			} else if ((2 == currentFrame) && (i == 3) && (menuId != 28) && (menuId != 3)) {
				continue;
			}
			if ((6 != currentFrame) || (i != 11) || (Game2.player.partner != selectedPartner)) {
				TextRenderer3.drawElement(g, menuId, i);
			}
		}
	}

	// 在指定菜单格子的位置绘制另一个菜单
	private static void paintSlotIcon(Graphics g, int id, int menuId, int slot) {
		// Draws layout id with its origin at a slot of another layout, as used for pop-ups next to
		// a grid cell.
		TextRenderer3.beginLayout();
		short[] rect = TextRenderer3.getSlotRect(menuId, slot);
		paintRows(g, id, rect[0], rect[1]);
	}

	// 在指定坐标绘制菜单的全部元素
	public static void paintRows(Graphics g, int id, int x, int y) {
		TextRenderer3.beginLayout();
		for (int i = 0; i < TextRenderer3.layouts[id].length; i++) {
			TextRenderer3.drawElementAt(g, id, i, x, y);
		}
	}

	// 在交易页的提示区显示文字
	private static void paintCell(Graphics g, int id, int slot) {
		// Places text id, slot in the hint area of trade element 42, offset 13 and 9 pixels, when
		// that text exists, then draws the text box.
		short[] rect = TextRenderer3.getSlotRect(15, 42);
		TextRenderer3.currentText = TextRenderer3.getText(id, slot);
		if (TextRenderer3.findText(id, slot) >= 0) {
			TextRenderer3.textBox.setX(rect[0] + 13);
			TextRenderer3.textBox.setY(rect[1] + 9);
			TextRenderer3.textBox.setText(TextRenderer3.currentText);
			TextLayout.font = TextRenderer3.textFont;
		}
		TextRenderer3.drawTextBox(g);
	}

	/**
	 * 设置一个Frame
	 * 
	 * @param frameId 它的ID
	 */
	public static void setFrame(int frameId) {
		boolean found = false;
		for (int i = 0; i < validFrames.length; i++) {
			if (validFrames[i] == frameId) {
				found = true;
				lastFrame = currentFrame; // 标记上一个frame
				currentFrame = frameId;
				break;
			}
		}
		if (!found) {
			System.out.println(new StringBuffer("frameManager kh\u00f4ng ch\u1ee9a gi\u00e1 tr\u1ecb").append(frameId)
					.append("Frame, Vui l\u00f2ng ki\u1ec3m tra l\u1ea1i!").toString());
			lastFrame = currentFrame; // 标记上一个frame
			currentFrame = frameId;
		}
		// exitFrame runs only on a real change, while enterFrame always runs, so calling setFrame
		// with the current frame resets its page.
		if (lastFrame != currentFrame) {
			exitFrame(lastFrame);
		}
		enterFrame(currentFrame);
	}

	// 离开某个frame时重置的变量或状态
	private static void exitFrame(int frameId) {
		switch (frameId) {
		case 0:
			break;
		case 1:
			pendingItem = null;
			pointCursor = -1;
			dotImage = null;
			break;
		case 2:
			// While a preview or purchase is pending, the bag keeps its selection and paging so
			// that the player returns to the same place.
			if (!equipMode && !unequipMode && !purchasePending) {
				tabIndex = -1;
				listCursor = -1;
				actionCursor = -1;
				selectedBagItem = null;
				pendingItem = null;
				gachaResult = null;
				gachaSpinCount = 0;
				pageCount = 0;
				pageIndex = 0;
			}
			break;
		case 4:
			levelImage = null;
			skillShuziImage = null;
			break;
		case 6:
			partnerMode = 0;
			selectedPartner = null;
			return;
		case 15:
			pageCount = 0;
			pageIndex = 0;
			tradeMode = 0;
			selectedItem = null;
			rowIndex = 0;
			break;
		case 17:
			leaveGacha();
			break;
		case 18:
			playerLevel = 0;
			rewardItemId = 0;
			rewardMaterialId = 0;
			rewardGold = 0;
			rewardChoice = 0;
			levelUpDone = false;
			rewardItem = null;
			break;
		case 23:
			menuOption = 0;
			shopType = 0;
			break;
		case 26:
			drawOffset = new short[2];
			break;
		case 29:
			shopState = 0;
			arrowImage = null;
			break;
		case 31:
			resurrectOption = 0;
			arrowImage = null;
			break;
		case 33:
			questList = null;
			break;
		case 34:
			locationNames = null;
			break;
		case 35:
			previewItem = null;
			break;
		default:
			break;
		}
	}

	/**
	 * 结算页面的输入
	 */
	private static void handleRewardInput() {
		// Result page input: confirms the statistics, switches and claims the reward choice, then
		// closes the result.
		switch (levelUpState) {
		case 1:
			if (levelUpDone && KeyInput.pressed(327680)) {
				Game2.player.elapsedTicks = 0;
				Game2.changeState((byte) 4);
			}
			break;
		case 4:
			// Keys 4 and 8 toggle the choice between 0 and 1. Confirm grants gold, or else the
			// item, or else the material, whichever ID is not -1.
			if (!KeyInput.pressed(4) && !KeyInput.pressed(8)) {
				if (KeyInput.pressed(327680)) {
					if (rewardChoice == 0) {
						message = new StringBuffer("B\u1ea1n \u0111\u00e3 \u0111\u1ea1t \u0111\u01b0\u1ee3c")
								.append(rewardGold).append("Kim ti\u1ec1n").toString();
						Game2.heroes[0].addMoney(rewardGold);
						messageShown = true;
					} else if (rewardItemId != -1) {
						rewardItem = Equipment.create((short) 0, rewardItemId, null);
						Game2.heroes[0].addItem(rewardItem, true, null);
					} else if (rewardMaterialId != -1) {
						rewardItem = Equipment.create((short) 1, rewardMaterialId, new int[] { 0, 0, 0 });
						Game2.heroes[0].addEquipment(rewardItem, false, null);
					}
					levelUpState = 5;
				}
			} else {
				rewardChoice = (byte) (++rewardChoice % 2);
				return;
			}
			break;
		case 5:
			// A ready message closes on any key and leaves the page at once.
			if (messageShown && Renderer.messageReady) {
				if (KeyInput.anyPressed()) {
					messageShown = false;
					Renderer.closeMessage();
					message = "";
					Game2.player.elapsedTicks = 0;
					Game2.changeState(Game2.previousState);
				}
			} else if (KeyInput.pressed(327680)) {
				Game2.player.elapsedTicks = 0;
				Game2.changeState(Game2.previousState);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 绘画角色属性页面
	 */
	private static void paintFrame(Graphics g) {
		// Draws the attribute page: layout, points and stats with change arrows against
		// entryStats, the bars, money, and the preview of the next point.
		paintFrameLayout(g, 1);
		Game2.player.refreshStats();

		// Holds 4 current values, 4 differences and 4 entry values in that order; n = 20 / 5 = 4
		// rows. stats[34] 12 against entry 10 gives +2, drawn with style 2 and an up marker.
		int[] rect = new int[] { Game2.heroes[0].stats[34], Game2.heroes[0].stats[35], Game2.heroes[0].stats[36],
				Game2.heroes[0].stats[37], 0, 0, 0, 0, entryStats[34], entryStats[35], entryStats[36],
				entryStats[37], 0, 0, 0, 0, 0, 0, 0, 0 };
		for (int i = 0; i < 4; i++) {
			rect[i + 4] = rect[i] - rect[i + 8];
		}
		int slot = 25;
		int n = rect.length / 5;
		for (int j = 0; j < n; j++) {
			int k = 0;
			if (rect[j + 4] > 0) {
				k = 2;
				paintArrow(g, slot, 1);
			} else if (rect[j + 4] < 0) {
				k = 1;
				paintArrow(g, slot, 2);
			}
			Renderer.drawNumber(g, rect[j], 1, slot, k);
			slot++;
		}
		// Fills 128 pixels in proportion: (exp << 7) / expMax, so 300 of 1200 gives 32.
		Renderer.drawBar(g, 1, 17, 128, (Game2.player.exp << 7) / Game2.player.expMax, 1572608, 937480);
		Renderer.drawLabel(g, new StringBuffer("       ").append(Game2.player.exp).append("/")
				.append(Game2.player.expMax).toString(), 1, 17, 0);
		Renderer.drawBar(g, 1, 18, 62, Game2.heroes[0].stats[2] * 62 / Game2.heroes[0].stats[3], 16718135, 7341844);
		Renderer.drawBar(g, 1, 19, 62, Game2.heroes[0].stats[4] * 62 / Game2.heroes[0].stats[5], 16695627, 8213508);
		Renderer.drawNumber(g, Game2.heroes[0].stats[21], 1, 24, 0);
		// Six current values, six differences, six entry values. paintStatValues reads 18 / 3 = 6
		// rows.
		int[] stats = new int[] { Game2.heroes[0].stats[3], Game2.heroes[0].stats[5], Game2.heroes[0].stats[6],
				Game2.heroes[0].stats[7], Game2.heroes[0].stats[39], Game2.heroes[0].stats[8], 0, 0, 0, 0, 0, 0,
				entryStats[3], entryStats[5], entryStats[6], entryStats[7],
				entryStats[39], entryStats[8] };
		for (int i = 0; i < 6; i++) {
			stats[i + 6] = stats[i] - stats[i + 12];
		}
		paintStatValues(g, stats);
		Renderer.drawNumber(g, Game2.heroes[0].stats[38], 1, 29, 0);
		// Five current values, five differences, five entry values; paintStatColumn reads 15 / 3 =
		// 5 rows.
		int[] rect3 = new int[] { Game2.heroes[0].stats[42], Game2.heroes[0].stats[43], Game2.heroes[0].stats[44],
				Game2.heroes[0].stats[41], Game2.heroes[0].stats[40], 0, 0, 0, 0, 0, entryStats[42], entryStats[43],
				entryStats[44], entryStats[41], entryStats[40] };
		for (int i = 0; i < 5; i++) {
			rect3[i + 5] = rect3[i] - rect3[i + 10];
		}
		paintStatColumn(g, rect3);
		Renderer.drawNumber(g, Game2.money, 1, 35, 0);
		if (Game2.heroes[0].stats[38] != 0) {
			TextRenderer3.drawHighlight(g, 1, 36);
		}
		paintFrameLayout(g, 0);
		TextRenderer3.drawHighlight(g, 0, 2);
		if ((!equipMode) && (!unequipMode)) {
			if (Game2.heroes[0].stats[38] != 0) {
				for (int i = 0; i < 4; i++) {
					short[] rect2 = TextRenderer3.getElementRect(1, i + 36);
					drawDot(g, rect2[0] - 4, rect2[1] - 2, 0);
				}
			}
			if (pointCursor == -1) {
				Renderer.drawCursor(g, 0, 2);
			} else {
				Renderer.drawCursor(g, 1, 36 + pointCursor);
				if (Game2.heroes[0].stats[38] != 0) {
					// With points left, the stats that the selected attribute raises are drawn
					// with style 2 and an up marker.
					switch (pointCursor) {
					case 0:
						Renderer.drawNumber(g, Game2.heroes[0].stats[6], 1, 20, 2);
						paintArrow(g, 20, 1);
						break;
					case 1:
						Renderer.drawNumber(g, Game2.heroes[0].stats[7], 1, 21, 2);
						paintArrow(g, 21, 1);
						Renderer.drawNumber(g, Game2.heroes[0].stats[39], 1, 22, 2);
						paintArrow(g, 22, 1);
						break;
					case 2:
						Renderer.drawLabel(g, new StringBuffer(" ").append(Game2.heroes[0].stats[2]).append("/")
								.append(Game2.heroes[0].stats[3]).toString(), 1, 18, 2);
						paintArrow(g, 18, 1);
						Renderer.drawLabel(g, new StringBuffer(" ").append(Game2.heroes[0].stats[4]).append("/")
								.append(Game2.heroes[0].stats[5]).toString(), 1, 19, 2);
						paintArrow(g, 19, 1);
						break;
					case 3:
						Renderer.drawNumber(g, Game2.heroes[0].stats[8], 1, 23, 2);
						paintArrow(g, 23, 1);
						break;
					}
				}
			}
		}
		if (messageShown) {
			Renderer.drawMessage(g, message);
		}
	}

	/**
	 * 绘画统计栏
	 */
	private static void paintStatColumn(Graphics g, int[] rect) {
		// Draws the five values at elements 30..34 in style 2 for a gain, 1 for a loss and 0
		// otherwise, with no markers.
		int i = 30;
		int n = rect.length / 3;
		for (int j = 0; j < n; j++) {
			int k = 0;
			if (rect[j + 5] > 0) {
				k = 2;
			} else if (rect[j + 5] < 0) {
				k = 1;
			}
			Renderer.drawNumber(g, rect[j], 1, i, k);
			i++;
		}
	}

	/**
	 * 绘画属性
	 */
	private static void paintStatValues(Graphics g, int[] values) {
		// Draws six rows from element 18. Rows 0 and 1 show stats[2]/stats[3] and
		// stats[4]/stats[5] as current over maximum, the others as plain numbers.
		int slot = 18;
		int rows = values.length / 3;
		for (int d = 0; d < rows; d++) {
			int k = 0;
			if (values[d + 6] > 0) {
				k = 2;
				paintArrow(g, slot, 1);
			} else if (values[d + 6] < 0) {
				k = 1;
				paintArrow(g, slot, 2);
			}
			if (d == 0) {
				Renderer.drawLabel(g, new StringBuffer(" ").append(Game2.heroes[0].stats[2]).append("/").append(values[d])
						.toString(), 1, slot, k);
			} else if (d == 1) {
				Renderer.drawLabel(g, new StringBuffer(" ").append(Game2.heroes[0].stats[4]).append("/").append(values[d])
						.toString(), 1, slot, k);
			} else {
				Renderer.drawNumber(g, values[d], 1, slot, k);
			}
			slot++;
		}
	}

	private static void drawDot(Graphics g, int x, int y, int row) {
		// dotImage is a vertical strip of 12×12 cells and row picks the cell: 0 is the plain dot, and
		// 1 and 2 are the markers used by paintArrow. dotImage is loaded only on entry to frame 1.
		g.drawRegion(dotImage, 0, row * 12, 12, 12, 0, x, y, 0);
	}

	/**
	 * Draws marker 1 or 2 20 pixels right of the element. Elements 18 and 19 hold wider labels and
	 * are moved 30 right and 3 up.
	 */
	private static void paintArrow(Graphics g, int slot, int marker) {
		short[] rect = TextRenderer3.getElementRect(1, slot);
		if ((slot == 18) || (slot == 19)) {
			rect[0] += 30;
			rect[1] -= 3;
		}
		drawDot(g, rect[0] + 20, rect[1], marker);
	}

	private static void refreshItemLists() {
		// Skipped during a preview, so the lists stay in line with the cursor used before the
		// frame switch.
		if ((!equipMode) && (!unequipMode)) {
			if (!purchasePending) {
				actionState = 0;
			}
			// Keys are item IDs as strings and are parsed back to int for each list.
			Enumeration elements = Game2.heroes[0].items.keys();
			int position = 0;
			int[] temp = new int[Game2.heroes[0].items.size()];
			while (elements.hasMoreElements()) {
				String item;
				if (
						((Equipment) Game2.heroes[0].items.get(item = (String) elements.nextElement())).getCategory() == 0) {
					temp[position++] = Integer.parseInt(item);
				}
			}
			itemIndexLists[0] = new int[position];
			System.arraycopy(temp, 0, itemIndexLists[0], 0, position);
			elements = Game2.heroes[0].equipments.keys();
			int counter = 0;
			temp = new int[Game2.heroes[0].equipments.size()];
			while (elements.hasMoreElements()) {
				String item;
				temp[counter++] = Integer.parseInt(item = (String) elements.nextElement());
			}
			itemIndexLists[1] = new int[counter];
			System.arraycopy(temp, 0, itemIndexLists[1], 0, counter);
			elements = Game2.heroes[0].items.keys();
			int index = 0;
			temp = new int[Game2.heroes[0].items.size()];
			while (elements.hasMoreElements()) {
				String item;
				if (
						((Equipment) Game2.heroes[0].items.get(item = (String) elements.nextElement())).getCategory() == 4) {
					temp[index++] = Integer.parseInt(item);
				}
			}
			itemIndexLists[2] = new int[index];
			System.arraycopy(temp, 0, itemIndexLists[2], 0, index);
			elements = Game2.heroes[0].items.keys();
			int categoryCounts = 0;
			temp = new int[Game2.heroes[0].items.size()];
			while (elements.hasMoreElements()) {
				String item;
				if (
						((Equipment) Game2.heroes[0].items.get(item = (String) elements.nextElement())).getCategory() == 1) {
					temp[categoryCounts++] = Integer.parseInt(item);
				}
			}
			itemIndexLists[3] = new int[categoryCounts];
			System.arraycopy(temp, 0, itemIndexLists[3], 0, categoryCounts);
			categoryCounts = 0;
			// Reuses the array from the category-1 pass, which is sized to all items.
			elements = Game2.heroes[0].items.keys();
			while (elements.hasMoreElements()) {
				String item;
				if (
						((Equipment) Game2.heroes[0].items.get(item = (String) elements.nextElement())).getCategory() == 2) {
					temp[categoryCounts++] = Integer.parseInt(item);
				}
			}
			itemIndexLists[4] = new int[categoryCounts];
			System.arraycopy(temp, 0, itemIndexLists[4], 0, categoryCounts);
		}
	}

	/**
	 * Puts the bag back at its tab level with no pop-up.
	 */
	private static void resetSubState() {
		actionState = 0;
		subState = 0;
		subSubState = 0;
	}

	/**
	 * 绘画背包页面
	 */
	private static void paintBag(Graphics g) {
		// Draws the bag page. While drawing, it assigns selectedBagItem for the slot under
		// listCursor, which the next update acts on.
		int tabColor;
		tabColor = 0xf2fb;
		paintFrameLayout(g, 2);
		paintFrameLayout(g, 0);
		TextRenderer3.drawHighlight(g, 0, 3);
		Renderer.drawNumber(g, Game2.money, 2, 34, 0);
		if (actionIndex != -1) {
			TextRenderer3.drawHighlight(g, 2, 6 + actionIndex);
		}
		if (listCursor != -1) {
			TextRenderer3.drawHighlight(g, 2, 16 + listCursor % 14);
		}
		// At tab level nothing is selected.
		if (actionState == 0) {
			TextRenderer3.getSlotRect(2, 4);
			selectedBagItem = null;
			pendingItem = null;
		} else {
			if (tabIndex != -1) {
				TextRenderer3.drawHighlight(g, 2, 12 + tabIndex);
				int itemCount = tabIndex == 1
						? itemIndexLists[tabIndex].length + itemIndexLists[4].length
						: itemIndexLists[tabIndex].length;
				// Page count is the count divided by 14, rounded up: 15 items give 2 pages.
				pageCount = itemCount % 14 == 0 ? (itemCount / 14) : (itemCount / 14 + 1);
			}
			if (tabIndex == 0) {
				for (int i = pageIndex * 14; i < itemIndexLists[tabIndex].length
						&& i < (pageIndex + 1) * 14; i++) {
					Equipment item = (Equipment) Game2.heroes[0].items
							.get(new StringBuffer().append(itemIndexLists[tabIndex][i]).toString());
					int slot = 16 + i % 14;
					Renderer.drawIcon(g, 2, slot, item.getBaseValue());
					Renderer.drawLabel(g, new StringBuffer().append(item.state[2]).toString(), 2, slot, 0);
					if (listCursor == i) {
						selectedBagItem = item;
						if (subSubState != 2 && subSubState != 1) {
							TextRenderer3.drawText(g, item.describe(false), 2, 33, 20, tabColor, -1, 0);
						}
					}
				}
			} else if (tabIndex == 1) {
				for (int i = pageIndex * 14; i < itemIndexLists[1].length
						&& i < (pageIndex + 1) * 14; i++) {
					Equipment item = (Equipment) Game2.heroes[0].equipments
							.get(new StringBuffer().append(itemIndexLists[1][i]).toString());
					int col = 0xf2fb;
					switch (item.state[12]) {
					case 1:
						g.setColor(0x319241);
						col = 0x319241;
						break;
					case 2:
						g.setColor(0x2ea7d9);
						col = 0x2ea7d9;
						break;
					case 3:
						g.setColor(0xfec630);
						col = 0xfec630;
						break;
					}
					if (item.state[13] == 1) {
						g.setColor(0x834cb6);
						col = 0x834cb6;
					}
					if (item.state[12] != 0 || item.state[13] == 1) {
						short[] rect = TextRenderer3.getSlotRect(2, 16 + i % 14);
						g.fillRect(rect[0] + 3, rect[1] + 3, rect[2] - 6, rect[3] - 6);
					}
					Renderer.drawIcon(g, 2, 16 + i % 14, item.getBaseValue());
					if (item.state[6] == 1) {
						short[] rect1 = TextRenderer3.getSlotRect(2, 16 + i % 14);
						g.drawImage(Game2.equippedMark, rect1[0] + rect1[2], rect1[1] + rect1[3], 40);
					}
					if (listCursor == i) {
						selectedBagItem = item;
						if (subState != 2 || subSubState != 2) {
							TextRenderer3.drawText(g, item.describe(false), 2, 33, 20, col, -1, 0);
						}
					}
				}
				// Category-2 items follow the equipment in tab 1, so their position is the
				// equipment count plus i: with 5 pieces, the first lands at 5.
				for (int i = 0; i < itemIndexLists[4].length; i++) {
					if (itemIndexLists[1].length + i >= pageIndex * 14
							&& itemIndexLists[1].length + i < (pageIndex + 1) * 14) {
						Equipment item = (Equipment) Game2.heroes[0].items
								.get(new StringBuffer().append(itemIndexLists[4][i]).toString());
						Renderer.drawIcon(g, 2, 16 + (itemIndexLists[1].length + i) % 14, item.getBaseValue());
						if (listCursor == itemIndexLists[1].length + i) {
							selectedBagItem = item;
							TextRenderer3.drawText(g, item.describe(false), 2, 33, 20, tabColor, -1, 0);
						}
					}
				}
			} else if (tabIndex == 2) {
				for (int i = pageIndex * 14; i < itemIndexLists[tabIndex].length
						&& i < (pageIndex + 1) * 14; i++) {
					Equipment item = (Equipment) Game2.heroes[0].items
							.get(new StringBuffer().append(itemIndexLists[tabIndex][i]).toString());
					int slot = 16 + i % 14;
					Renderer.drawIcon(g, 2, slot, item.getBaseValue());
					Renderer.drawLabel(g, new StringBuffer().append(item.state[2]).toString(), 2, slot, 0);
					if (listCursor == i) {
						selectedBagItem = item;
						if (subSubState != 2 && subSubState != 1) {
							TextRenderer3.drawText(g, item.describe(false), 2, 33, 20, tabColor, -1, 0);
						}
					}
				}
			} else if (tabIndex == 3) {
				for (int i = pageIndex * 14; i < itemIndexLists[tabIndex].length
						&& i < (pageIndex + 1) * 14; i++) {
					Equipment item = (Equipment) Game2.heroes[0].items
							.get(new StringBuffer().append(itemIndexLists[tabIndex][i]).toString());
					int slot = 16 + i % 14;
					Renderer.drawIcon(g, 2, slot, item.getBaseValue());
					Renderer.drawLabel(g, new StringBuffer().append(item.state[2]).toString(), 2, slot, 0);
					if (listCursor == i) {
						selectedBagItem = item;
						if (subSubState != 2 && subSubState != 1) {
							TextRenderer3.drawText(g, item.describe(false), 2, 33, 20, tabColor, -1, 0);
						}
					}
				}
			}
			// Draws the six worn slots, elements 6..11. Elements 8 and 11 are positions 0 and 1 of
			// type 26.
			Renderer.drawEquipSlot(g, 6, Game2.heroes[0].getEquipped(22, 0));
			Renderer.drawEquipSlot(g, 7, Game2.heroes[0].getEquipped(23, 0));
			Renderer.drawEquipSlot(g, 8, Game2.heroes[0].getEquipped(26, 0));
			Renderer.drawEquipSlot(g, 9, Game2.heroes[0].getEquipped(25, 0));
			Renderer.drawEquipSlot(g, 10, Game2.heroes[0].getEquipped(24, 0));
			Renderer.drawEquipSlot(g, 11, Game2.heroes[0].getEquipped(26, 1));
			if (subState == 2) {
				short[] rect2;
				switch (subSubState) {
				case 0:
					// The pop-up layout depends on the item: 21 for chests, 11 for worn equipment,
					// 10 for consumables, 9 for other equipment.
					if (selectedBagItem.getKind() == 0 && selectedBagItem.getCategory() == 2) {
						paintSlotIcon(g, 21, 2, 16 + listCursor % 14);
						TextRenderer3.drawHighlightAt(g, 21, 2 + actionCursor, 2, 16 + listCursor % 14);
					} else if (selectedBagItem.state[6] == 1) {
						paintSlotIcon(g, 11, 2, 16 + listCursor % 14);
						TextRenderer3.drawHighlightAt(g, 11, 2 + actionCursor, 2, 16 + listCursor % 14);
					} else {
						paintSlotIcon(g, (tabIndex == 0) ? 10 : 9, 2, 16 + listCursor % 14);
						TextRenderer3.drawHighlightAt(g, (tabIndex == 0) ? 10 : 9, 2 + actionCursor, 2, 16 + listCursor % 14);
					}
					break;
				case 1:
					paintFrameLayout(g, 3);
					Renderer.drawIcon(g, 3, 4, selectedBagItem.getBaseValue());
					TextRenderer3.drawText(g, selectedBagItem.getName(), 3, 5, 17, tabColor, -1, 0);
					TextRenderer3.drawText(g, selectedBagItem.buildDetailText(), 3, 6, 17, tabColor, -1, 0);
					TextRenderer3.drawText(g, selectedBagItem.getEffectText(), 3, 7, 17, tabColor, -1, 0);
					break;
				case 2:
					paintFrameLayout(g, 22);
					Renderer.drawIcon(g, 22, 3, selectedBagItem.getBaseValue());
					int color = 0xf2fb;
					switch (selectedBagItem.state[12]) {
					default:
						break;
					case 1:
						color = 0x319241;
						break;
					case 2:
						color = 0x2ea7d9;
						break;
					case 3:
						color = 0xfec630;
						break;
					}
					if (selectedBagItem.state[13] == 1) {
						color = 0x834cb6;
					}
					Renderer.drawTitle(g, new StringBuffer().append(selectedBagItem.getName()).append("(")
							.append(selectedBagItem.state[4]).append("C\u1ea5p)")
							.toString(), color);
					if (selectedBagItem.getKind() == 0) {
						TextRenderer3.drawText(g, selectedBagItem.describe(true), 22, 5, 20, color, -1, 0);
					} else {
						TextRenderer3.drawText(g, selectedBagItem.describe(true), 22, 5, 20, color, -1, 0);
					}
					break;
				case 3:
					// Each frame of the roll picks a random item of the type named by the chest's
					// level text and shows 1 more pixel of the bar.
					if (!useEssenceFlag) {
						int rollType = Integer.parseInt(selectedBagItem.getLevelText());
						if (gachaSpinCount < Game2.gachaBar.getWidth()) {
							gachaSpinCount++;
							Equipment[] candidates;
							gachaResult = (candidates = Equipment.listItemsOfType((byte) rollType))[ArrayUtil
									.random(candidates.length)];
						}
						paintFrameLayout(g, 20);
						TextRenderer3.drawText(g, (gachaSpinCount < Game2.gachaBar.getWidth())
								? new StringBuffer("Hi\u1ec7n t\u1ea1i \u0111ang m\u1edf").append(selectedBagItem.getName()).toString()
								: "B\u1ea1n \u0111\u00e3 \u0111\u1ea1t \u0111\u01b0\u1ee3c", 20, 2, 0, tabColor, -1, 0);
						Renderer.drawIcon(g, 20, 3, gachaResult.getBaseValue());
						rect2 = TextRenderer3.getSlotRect(20, 4);
						g.drawRegion(Game2.gachaBar, 0, 0, gachaSpinCount, Game2.gachaBar.getHeight(), 0,
								rect2[0], rect2[1], 0);
						TextRenderer3.drawText(g, gachaResult.getName(), 20, 5, 17, 0xeaff, -1, 0);
					}
					break;
				case 4:
					paintFrameLayout(g, 28);
					TextRenderer3.drawText(g,
							"B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn mu\u1ed1n h\u1ee7y b\u1ecf v\u1eadt ph\u1ea9m kh\u00f4ng?",
							28, 4, 17, tabColor, -1, 0);
					break;
				}
			}
		}
		if (actionState == 0) {
			Renderer.drawCursor(g, 0, 3);
		} else if (subState == 0) {
			if (tabIndex != -1) {
				Renderer.drawCursor(g, 2, 12 + tabIndex);
			}
		} else if (subState == 1) {
			Renderer.drawCursor(g, 2, 16 + listCursor % 14);
		}
		// Purchase and essence prompts are drawn above the page, before the message box.
		if ((needLevelUpFlag || needTreasureFlag) || useEssenceFlag) {
			paintFrameLayout(g, 28);
			if (needLevelUpFlag) {
				TextRenderer3.drawText(g,
						"Hi\u1ec7n t\u1ea1i \u0111\u1eb3ng c\u1ea5p ch\u01b0a \u0111\u1ee7, B\u1ea1n c\u00f3 mu\u1ed1n chuy\u1ec3n t\u1edbi menu thanh to\u00e1n kh\u00f4ng?",
						28, 4, 20, tabColor, -1, 0);
			} else if (needTreasureFlag) {
				TextRenderer3.drawText(g,
						"B\u1ea3o R\u01b0\u01a1ng Chi Th\u1ea1ch ch\u01b0a \u0111\u1ee7, B\u1ea1n c\u00f3 mu\u1ed1n chuy\u1ec3n t\u1edbi menu thanh to\u00e1n kh\u00f4ng?",
						28, 4, 20, tabColor, -1, 0);
			} else if (useEssenceFlag) {
				TextRenderer3.drawText(g,
						"S\u1eed d\u1ee5ng Tinh Hoa Chi Th\u1ea1ch t\u00ecm \u0111\u01b0\u1ee3c nhi\u1ec1u trang b\u1ecb c\u1ea5p cao, b\u1ea1n c\u00f3 mu\u1ed1n s\u1eed d\u1ee5ng kh\u00f4ng?",
						28, 4, 20, tabColor, -1, 0);
			}
		}
		if (messageShown) {
			Renderer.drawMessage(g, message);
		}
	}

	/**
	 * Draws the skill grid with locks and levels, the description of the selected cell, and the
	 * dialog for the current skill stage.
	 */
	private static void paintSkills(Graphics g) {
		paintFrameLayout(g, 4);
		paintFrameLayout(g, 0);
		TextRenderer3.drawHighlight(g, 0, 4);
		Renderer.drawNumber(g, Game2.heroes[0].stats[11], 4, 31, 0);
		if (skillSlot != -1 && skillSubSubState != 1) {
			TextRenderer3.drawHighlight(g, 4, 7 + skillSlot);
			TextRenderer3.drawText(g, Game2.heroes[0].skills[skillSlot].getDescription(), 4, 32, 20, 0xf2fb, -1, 0);
		}
		for (int i = 0; i < 12; i++) {
			Renderer.drawIcon(g, 4, i + 7, Game2.heroes[0].skills[i].getIcon());
			if (!Game2.player.skills[i].isLearned()) {
				short[] rect = TextRenderer3.getSlotRect(4, i + 7);
				g.drawImage(Game2.lockIcon, rect[0], rect[1], 0);
			}
			short[] rect = TextRenderer3.getElementRect(4, 19 + i);
			g.drawImage(levelImage, rect[0], rect[1], 0);
			// Digits are centred on the level badge and shifted 7 pixels left per tens place.
			Renderer.drawDigits(g, skillShuziImage, Game2.heroes[0].skills[i].getLevel(),
					rect[0] + rect[2] / 2 - (Game2.heroes[0].skills[i].getLevel() / 10) * 7, rect[1] + rect[3] / 5 - 1, 0);
		}
		switch (skillState) {
		case 0:
			Renderer.drawCursor(g, 0, 4);
			break;
		case 1:
			switch (skillSubState) {
			case 0:
				if (skillSlot != -1) {
					Renderer.drawCursor(g, 4, 7 + skillSlot);
				}
				break;
			case 1:
				switch (skillSubSubState) {
				case 0:
					short[] rect1 = TextRenderer3.getSlotRect(4, 19 + skillSlot);
					paintRows(g, 13, rect1[0], rect1[1]);
					TextRenderer3.drawHighlightXY(g, 13, 2 + skillOption, rect1[0], rect1[1]);
					break;
				case 1:
					paintFrameLayout(g, 22);
					Renderer.drawIcon(g, 22, 3, Game2.heroes[0].skills[skillSlot].getIcon());
					TextRenderer3.drawText(g, Game2.heroes[0].skills[skillSlot].getName(), 22, 4, 17, 0xf2fb, -1, 0);
					TextRenderer3.drawText(g, Game2.heroes[0].skills[skillSlot].getDescription(), 22, 5, 20, 0xf2fb, -1, 0);
					break;
				case 2:
					paintSlotIcon(g, 13, 4, 19 + skillSlot);
					TextRenderer3.drawHighlightAt(g, 13, 2 + skillOption, 4, 19 + skillSlot);
					short[] rect2 = TextRenderer3.getSlotRect(4, 19 + skillSlot);
					// The hotkey list is drawn 78 pixels left and 98 up from the skill's level
					// badge.
					rect2[0] -= 78;
					rect2[1] -= 98;
					paintRows(g, 12, rect2[0], rect2[1]);
					TextRenderer3.drawHighlightXY(g, 12, 2 + skillKeyIndex, rect2[0], rect2[1]);
					break;
				case 3:
					paintFrameLayout(g, 28);
					TextRenderer3.drawText(g,
							"B\u1ea1n c\u00f3 mu\u1ed1n thi\u1ebft l\u1eadp l\u1ea1i \u0111\u1eb3ng c\u1ea5p k\u1ef9 n\u0103ng & S\u1ef1 thi\u1ebft l\u1eadp n\u00e0y s\u1ebd kh\u00f4i ph\u1ee5c l\u1ea1i t\u1eeb c\u1ea5p b\u1eadc 1.",
							28, 4, 17, 0xf2fb, -1, 0);
					break;
				case 4:
					paintFrameLayout(g, 28);
					TextRenderer3.drawText(g,
							"B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn mua s\u1eafm \u0111\u1ea1o c\u1ee5 r\u1eeda \u0111i\u1ec3m k\u1ef9 n\u0103ng kh\u00f4ng?",
							28, 4, 17, 0xf2fb, -1, 0);
					break;
				}
				break;
			}
			break;
		case 2:
			paintFrameLayout(g, 28);
			TextRenderer3.drawText(g,
					new StringBuffer("B\u1ea1n c\u00f3 mu\u1ed1n v\u00e0o kh\u00f3a h\u1ecdc k\u1ef9 n\u0103ng n\u00e0y kh\u00f4ng? & h\u1ecdc t\u1eadp s\u1ebd ti\u00eau hao")
							.append(Game2.heroes[0].skills[skillSlot].getLearnCost())
							.append("\u0110i\u1ec3m k\u1ef9 n\u0103ng \u0111i\u1ec3m").toString(), 28, 4, 17, 0xf2fb, -1, 0);
			break;
		}
		Renderer.drawNumber(g, Game2.money, 4, 33, 0);
		if (messageShown) {
			Renderer.drawMessage(g, message);
		}
	}

	/**
	 * 系统设置页面的输入
	 */
	private static void settingsInput() {
		// Settings input, on settingsState and then settingsSub for dialogs and sub-pages.
		if (dismissMessage()) {
			return;
		}
		switch (settingsState) {
		case 0:
			if (KeyInput.pressed(327680) || KeyInput.pressed(2)) {
				settingsState = 1;
				settingsSub = 0;
				settingsCursor = 0;
			} else if (KeyInput.pressed(131072)) {
				if (Game2.previousState == 19) {
					Game2.changeState((byte) 4);
				} else {
					Game2.changeState(Game2.previousState);
				}
			} else if (KeyInput.pressed(4) || KeyInput.pressed(32)) {
				setFrame(6);
				return;
			} else if (KeyInput.pressed(8) || KeyInput.pressed(128)) {
				setFrame(1);
				return;
			}
			break;
		case 1:
			switch (settingsSub) {
			case 0:
				if (KeyInput.pressed(32)) {
					setFrame(6);
					return;
				}
				if (KeyInput.pressed(128)) {
					setFrame(1);
					return;
				}
				if (KeyInput.pressed(1)) {
					settingsCursor--;
					if (settingsCursor == -1) {
						settingsState = 0;
					}
					// Steps back over negative entries. Falling below row 0 returns to the tabs.
					while (settingsCursor != -1 && settingsOptionIds[settingsCursor] < 0) {
						settingsCursor--;
						if (settingsCursor == -1) {
							settingsState = 0;
						}
					}
				} else if (KeyInput.pressed(2)) {
					settingsCursor = (settingsCursor < settingsOptionIds.length - 1) ? ++settingsCursor
							: settingsCursor;
					while (settingsOptionIds[settingsCursor] < 0) {
						settingsCursor = (settingsCursor < settingsOptionIds.length - 1) ? ++settingsCursor
								: settingsCursor;
					}
				} else if (KeyInput.pressed(8)) {
					// Rows 4/5 and 6/7 are on/off pairs that keys 8 and 4 move between.
					if (settingsCursor == 4 || settingsCursor == 6) {
						settingsCursor++;
						return;
					}
				} else if (KeyInput.pressed(4)) {
					if (settingsCursor == 5 || settingsCursor == 7) {
						settingsCursor--;
						return;
					}
				} else if (KeyInput.pressed(327680)) {
					KeyInput.clear();
					switch (settingsCursor) {
					case 0:
						setFrame(33);
						return;
					case 1:
						settingsSub = 4;
						StringBuffer buffer;
						(buffer = new StringBuffer()).append("Li\u00ean k\u00edch cao nh\u1ea5t: ")
								.append(Player.maxCombo).append("&Th\u01b0\u01a1ng t\u1ed5n cao nh\u1ea5t:")
								.append(Player.maxDamage).append("&Th\u1eddi gian tr\u00f2 ch\u01a1i: ")
								.append(ArrayUtil.timePart((byte) 2, (long) Game2.player.playTime[0])).append("Gi\u1edd")
								.append(ArrayUtil.timePart((byte) 1, (long) Game2.player.playTime[0])).append("\u0110i\u1ec3m")
								.append(ArrayUtil.timePart((byte) 0, (long) Game2.player.playTime[0]))
								.append("Gi\u00e2y&T\u1ed5ng th\u1eddi gian tr\u00f2 ch\u01a1i: ")
								.append(ArrayUtil.timePart((byte) 2, (long) GameFlags.playTimes[GameFlags.slot - 1])).append("Gi\u1edd")
								.append(ArrayUtil.timePart((byte) 1, (long) GameFlags.playTimes[GameFlags.slot - 1]))
								.append("\u0110i\u1ec3m")
								.append(ArrayUtil.timePart((byte) 0, (long) GameFlags.playTimes[GameFlags.slot - 1])).append("Gi\u00e2y");
						menuText = buffer.toString();
						return;
					case 2:
						settingsSub = 3;
						menuText = null;
						gachaCursor = 0;
						gachaOffset = 0;
						return;
					case 3:
						// Uploading requires stage 3 or higher and a nonzero score, then blocks
						// the calling thread for 2 seconds after reporting.
						if (Game2.stage < 3) {
							message = "T\u1ea1m th\u1eddi kh\u00f4ng th\u1ec3 t\u1ea3i \u0111i\u1ec3m l\u00ean!";
							messageShown = true;
							return;
						}
						if (Game2.score == 0) {
							message = "\u0110i\u1ec3m l\u00e0 0 kh\u00f4ng th\u1ec3 t\u1ea3i l\u00ean";
							messageShown = true;
							return;
						}
						Game2.uploading = true;
						// pending before the call: the answer may come back before it returns
						Game2.submitPending = true;
						GameHost.reportResult(Game2.score, "", 0, 0, "", "");
						try {
							Thread.sleep(2000L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						return;
					case 4:
					case 5:
						settingsSub = 5;
						return;
					case 6:
					case 7:
						settingsSub = 1;
						return;
					case 8:
						settingsSub = 2;
						return;
					}
					return;
				} else if (KeyInput.pressed(131072)) {
					settingsState = 0;
					settingsCursor = -1;
					return;
				}
				break;
			case 1:
				if (KeyInput.pressed(327680)) {
					KeyInput.clear();
					if (settingsCursor == 6) {
						Game2.musicOn = true;
						MusicPlayer.playCurrent();
						settingsSub = 0;
						return;
					}
					if (settingsCursor == 7) {
						Game2.musicOn = false;
						MusicPlayer.stopAll();
						settingsSub = 0;
						return;
					}
				} else if (KeyInput.pressed(131072)) {
					KeyInput.clear();
					settingsSub = 0;
					return;
				}
				break;
			case 2:
				if (KeyInput.pressed(327680)) {
					KeyInput.clear();
					// Quitting stops the main loop, clears the player and session, releases
					// resources, and reloads the main menu.
					MainLoop.running = false;
					if (Game2.player != null) {
						Player.clear();
					}
					if (Game2.currentMap != null) {
						Session.end();
					}
					Game2.releaseResources();
					Game2.resetData();
					Game2.menuLoaded = false;
					Game2.changeState((byte) 2);
					return;
				}
				if (KeyInput.pressed(131072)) {
					KeyInput.clear();
					settingsSub = 0;
				}
				break;
			case 3:
				if (KeyInput.pressed(131072)) {
					KeyInput.clear();
					settingsSub = 0;
					menuText = null;
					gachaCursor = 0;
					gachaOffset = 0;
				}
				// Moves the cursor inside the three visible rows first, and scrolls only at the
				// top or bottom edge.
				if (KeyInput.pressed(1)) {
					if (gachaCursor > 0) {
						gachaCursor--;
						return;
					}
					gachaOffset--;
					if (gachaOffset < 0) {
						gachaOffset = 0;
						return;
					}
				} else if (KeyInput.pressed(2)) {
					if (gachaCursor >= maxVisibleLines - 1) {
						gachaOffset++;
						// The offset stops where the last achievement is the last visible row.
						if (gachaOffset + maxVisibleLines > MilestoneRewards.count()) {
							gachaOffset = MilestoneRewards.count() - maxVisibleLines;
							return;
						}
					} else {
						gachaCursor++;
					}
				}
				break;
			case 4:
				if (KeyInput.pressed(131072) || KeyInput.pressed(327680)) {
					settingsSub = 0;
					menuText = null;
				}
				break;
			case 5:
				if (KeyInput.pressed(327680)) {
					KeyInput.clear();
					if (settingsCursor == 4) {
						Player.autoPotion = true;
						settingsSub = 0;
						return;
					}
					if (settingsCursor == 5) {
						Player.autoPotion = false;
						settingsSub = 0;
						return;
					}
				} else if (KeyInput.pressed(131072)) {
					KeyInput.clear();
					settingsSub = 0;
					return;
				}
				break;
			}
			break;
		}
	}

	/**
	 * Quest book input: keys 1 and 2 move through 8 rows per page, confirm opens a quest, and key
	 * 16 tracks it.
	 */
	private static void handleBookInput() {
		switch (bookState) {
		case 0:
			if (KeyInput.pressed(131072)) {
				KeyInput.clear();
				setFrame(7);
				settingsState = 1;
				settingsSub = 0;
				settingsCursor = 0;
			}
			if (KeyInput.pressed(2)) {
				// Moving past row 7 turns to the next page at row 0, but only up to bookPageCount.
				if (bookCursor < 7) {
					bookCursor++;
				} else if (bookPageOffset < bookPageCount) {
					bookPageOffset++;
					bookCursor = 0;
				}
			}
			if (KeyInput.pressed(1)) {
				if (bookCursor > 0) {
					bookCursor--;
				} else if (bookPageOffset > 0) {
					bookPageOffset--;
					bookCursor = 7;
				}
			}
			if (KeyInput.pressed(327680)) {
				// Rows past the end of the list on the last page can be reached, but they are
				// never opened or tracked.
				if (bookCursor + (bookPageOffset << 3) < questList.size()) {
					bookState = 1;
				}
			}
			if (KeyInput.pressed(16)) {
				if (bookCursor + (bookPageOffset << 3) < questList.size()) {
					Quest entry = (Quest) questList.elementAt(bookCursor + (bookPageOffset << 3));
					selectedBookIndex = (byte) (bookCursor + (bookPageOffset << 3));
					// Quest.tracked stores the position in Quest.all, not in questList. The
					// stored quest target and path are cleared at the same time.
					for (int i = 0; i < Quest.all.length; i++) {
						if (entry == Quest.all[i]) {
							Quest.tracked = i;
							Game2.questTarget = null;
							Game2.questPath = null;
							Game2.questMode = 2;
							break;
						}
					}
					return;
				}
			}
			break;
		case 1:
			if (KeyInput.pressed(327680)) {
				bookState = 0;
				return;
			}
			break;
		}
	}

	/**
	 * Draws eight quests of the current page. Finished quests (state 100) are greyed, and the
	 * tracked one is marked while Game2.questMarker is set.
	 */
	private static void paintBook(Graphics g) {
		paintFrameLayout(g, 33);
		Renderer.drawPageIndicator(g, 33, 13, bookPageOffset, bookPageCount + 1);
		Renderer.drawCursor(g, 33, 4 + bookCursor);
		for (int j = 0; j < 8; j++) {
			if (j + (bookPageOffset << 3) < questList.size()) {
				Quest entry = (Quest) questList.elementAt(j + (bookPageOffset << 3));
				int k = 0xffffff;
				if (entry.state == 100) {
					k = 0xa0c2d6;
				}
				TextRenderer3.drawText(g, entry.title, 33, j + 4, 17, k, 0, -1);
				if (j + (bookPageOffset << 3) == selectedBookIndex && Game2.questMarker != null) {
					short[] rect = TextRenderer3.getElementRect(33, j + 4);
					g.drawRegion(Game2.questArrow, 0, 0, Game2.questArrow.getWidth(), Game2.questArrow.getHeight(), 2, rect[0] - 17,
							rect[1] - 5, 0);
				}
			}
		}
		if (bookState == 1) {
			paintFrameLayout(g, 25);
			Quest entry = (Quest) questList.elementAt(bookCursor + (bookPageOffset << 3));
			TextRenderer3.drawText(g, entry.title, 25, 3, 17, 0xffffff, 0, -1);
			TextRenderer3.drawText(g, entry.getDescription(), 25, 4, 20, 0xffffff, 0, 0);
		}
		TextRenderer3.drawTextLine(g, "Nh\u1ea5n n\u00fat 0 xem d\u1ea5u hi\u1ec7u nhi\u1ec7m v\u1ee5", 33, 12, 17, 0xff0000, -1);
	}

	/**
	 * 退出时应做的清理工作
	 */
	public static void leave() {
		// Leaving the menu cleans up the current frame, resets shared cursors, and frees the hint
		// image and text resources.
		exitFrame(currentFrame);
		gachaCursor = 0;
		gachaOffset = 0;
		Game2.hintImage = null;
		TextRenderer3.release();
	}

	/**
	 * 离开兑换页面时的清理
	 */
	private static void leaveGacha() {
		gachaItems = null;
		gachaCursor = 0;
		gachaOffset = 0;
	}

	/**
	 * Exchange input: each confirm trades 10 of the selected item for gachaPrices money and
	 * removes the entry at 0.
	 */
	private static void handleGachaInput() {
		if (dismissMessage()) {
			return;
		}
		if (KeyInput.pressed(131072)) {
			KeyInput.clear();
			leaveGacha();
			if (Game2.previousState == 19) {
				Game2.changeState((byte) 4);
			} else {
				Game2.changeState(Game2.previousState);
			}
		}

		if (KeyInput.pressed(1)) {
			if (gachaCursor > 0) {
				gachaCursor--;
				return;
			}
			gachaOffset--;
			if (gachaOffset < 0) {
				gachaOffset = 0;
				return;
			}
		} else if (KeyInput.pressed(2)) {
			// Moves inside the eight visible rows, then scrolls, with the offset kept within
			// 0..10.
			if (gachaCursor < visibleGachaCount - 1) {
				gachaCursor++;
				return;
			}
			gachaOffset++;
			if (gachaOffset + visibleGachaCount > gachaPrices.length) {
				gachaOffset = gachaPrices.length - visibleGachaCount;
				return;
			}
		} else if (KeyInput.pressed(327680)) {
			Equipment item;
			if ((item = (Equipment) Game2.player.items.get(new StringBuffer().append(selectedItemId).toString())) == null) {
				messageShown = true;
				message = failMessage;
				return;
			}
			if (item.state[2] >= 10) {
				item.state[2] -= 10;
				// Row gachaOffset + gachaCursor pays its price: the sixth entry adds 600.
				Game2.player.addMoney(gachaPrices[gachaOffset + gachaCursor]);
				if (item.state[2] <= 0) {
					Game2.player.items.remove(new StringBuffer().append(selectedItemId).toString());
				}
				messageShown = true;
				message = successMessage;
				return;
			}
			messageShown = true;
			message = failMessage;
		}
	}

	private static void paintGacha(Graphics g) {
		paintFrameLayout(g, 17);
		// Page indicator over the 11 possible offsets (18 - 8 + 1).
		Renderer.drawPageIndicator(g, 17, 48, gachaOffset, gachaPrices.length - visibleGachaCount + 1);
		TextRenderer3.drawHighlight(g, 17, 6 + gachaCursor);
		TextRenderer3.drawElement(g, 17, 40 + gachaCursor);
		short[] rect = null;
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i <= 7; i++) {
			buffer.delete(0, buffer.length());
			buffer.append(gachaItems[i + gachaOffset].getName());
			buffer.append("x10");
			Renderer.drawIcon(g, 17, i + 14, gachaItems[i + gachaOffset].getBaseValue());
			rect = TextRenderer3.getSlotRect(17, i + 22);
			TextUtil.drawAligned(g, buffer.toString(), rect[0] + (rect[2] >> 1), rect[1] + rect[3], 33, 0xffffff, -1);
			buffer.delete(0, buffer.length());
			buffer.append(gachaPrices[i + gachaOffset]);
			rect = TextRenderer3.getSlotRect(17, i + 30);
			TextUtil.drawAligned(g, buffer.toString(), rect[0] + (rect[2] >> 1), rect[1] + rect[3], 33, 0xffffff, -1);
		}
		buffer.delete(0, buffer.length());
		// The selection must be set here for the next confirm, since the input looks the item up
		// by it.
		selectedItemId = gachaItems[gachaCursor + gachaOffset].getId();
		buffer.append(selectedItemId);
		Equipment item = (Equipment) Game2.player.items.get(buffer.toString());
		short amount = 0;
		if (item != null) {
			amount = item.state[2];
		}
		rect = TextRenderer3.getSlotRect(17, 38);
		buffer.delete(0, buffer.length());
		buffer.append(amount);
		TextUtil.drawAligned(g, buffer.toString(), rect[0] + (rect[2] >> 1), rect[1] + rect[3], 33, 0xffffff, -1);
		rect = TextRenderer3.getSlotRect(17, 39);
		buffer.delete(0, buffer.length());
		buffer.append(Game2.player.popularity);
		TextUtil.drawAligned(g, buffer.toString(), rect[0] + (rect[2] >> 1), rect[1] + rect[3], 33, 0xffffff, -1);
		if (messageShown) {
			Renderer.drawMessage(g, message);
		}
	}

	private static void paintSettingsExtra(Graphics g) {
		paintFrameLayout(g, 8);
		// Scroll indicator over the achievement list. The three rows start at gachaOffset and the
		// details follow the cursor.
		Renderer.drawPageIndicator(g, 8, 21, gachaOffset, MilestoneRewards.count() - maxVisibleLines);
		Renderer.drawNumber(g, Game2.money, 2, 34, 0);
		TextRenderer3.drawHighlight(g, 8, 12 + gachaCursor);
		short[] rect;
		for (int i = 0; i < 3; i++) {
			menuText = MilestoneRewards.getTitle((byte) (i + gachaOffset));
			rect = TextRenderer3.getSlotRect(8, i + 15);
			TextRenderer3.drawWrapped(g, menuText, 2, rect[0], rect[1], rect[2], rect[3], 20, 0xf2fb, -1);
		}
		menuText = null;
		menuText = MilestoneRewards.getRequirement((byte) (gachaCursor + gachaOffset));
		TextRenderer3.drawText(g, menuText, 8, 18, 20, 0xf2fb, -1, 0);
		menuText = null;
		menuText = MilestoneRewards.getReward((byte) (gachaCursor + gachaOffset));
		TextRenderer3.drawText(g, menuText, 8, 19, 20, 0xf2fb, -1, 0);
	}

	public static void triggerEvent() {
		Game2.postEvent(3, 200);
	}

	/**
	 * 把编号放入第一个空位
	 * 
	 * @param ticket 编号
	 */
	public static void addTicket(byte ticket) {
		// Fills the first free slot. When all five are used, the ticket is dropped.
		for (int i = 0; i < ticketSlots.length; i++) {
			if (ticketSlots[i] == -1) {
				ticketSlots[i] = ticket;
				return;
			}
		}
	}

	/**
	 * Maps an item to a worn-slot highlight offset: category 0 to 0, 1 to 1, 2 to 4, 3 to 3,
	 * category 4 to 2 or 5 by state[11], otherwise -1.
	 */
	private static int getActionKind(Equipment item) {
		int slotOffset = -1;
		switch (item.getCategory()) {
		case 0:
			slotOffset = 0;
			break;
		case 1:
			slotOffset = 1;
			break;
		case 2:
			slotOffset = 4;
			break;
		case 3:
			slotOffset = 3;
			break;
		case 4:
			short action;
			if ((action = item.state[11]) == 0) {
				slotOffset = 2;
				break;
			}
			if (action == 1) {
				slotOffset = 5;
			}
			break;
		}
		return slotOffset;
	}

	private static boolean dismissMessage() {
		// While a ready message is shown, all input is swallowed and only keys 131072 and 327680
		// close it. A message that is not ready yet lets input through.
		if (messageShown && Renderer.messageReady) {
			if (KeyInput.pressed(131072) || KeyInput.pressed(327680)) {
				messageShown = false;
				Renderer.closeMessage();
				message = "";
			}
			return true;
		}
		return false;
	}
}
