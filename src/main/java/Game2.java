/*
 * Runs the whole game from static state: tick() does one logic step for currentState, paint draws
 * that state, and the key callbacks feed KeyInput, except on the purchase page, which takes raw
 * codes. changeState is the one path between states, and entering the main menu, the intro or play
 * has side effects there. loadStage reads the stage table once from /bin/stages.bin, builds the
 * map and actors, hands monsters to their spawners and places the hero. updateWorld then drives
 * the hero, actors, pickups, teleporters, camera and effects, and leaves through the results frame
 * 18, the death frame 31, the teleporter frame 34 or an NPC talk that also saves the game.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The game canvas and the world. Everything is static; the one instance only receives keys and
 * paints. States: 2 main menu, 4 playing, 8 talking to an NPC (the save point), 15 new-game
 * intro, 17 in-game menus (FrameManager), 19 purchase page (Game).
 */
public class Game2 extends Canvas {

    public static Game2 instance;

    public static final byte STATE_MENU = 2;
    public static final byte STATE_PLAY = 4;
    public static final byte STATE_TALK = 8;
    public static final byte STATE_INTRO = 15;
    public static final byte STATE_FRAMES = 17;
    public static final byte STATE_PURCHASE = 19;

    /** Stages that can be played without the activation (Game.flags[0]). */
    public static final int FREE_STAGES = 3;
    private static final String TRIAL_STORE = "RMS_SJL_TRY_HD2";

    /**
     * Starts at 0, which tick and paint treat as the default case (no logic, black screen) until
     * init switches to the main menu.
     */
    public static byte currentState = 0;
    public static byte previousState = 0;

    /** Length of one frame in ms. */
    public static long frameMillis = 70L;

    // ---------------------------------------------------------------- menus and screens
    public static String[] aboutTexts = {
        "Tr\u00f2 ch\u01a1i nh\u1eadp vai h\u00e0nh \u0111\u1ed9ng. H\u00e3y ch\u1ecdn ngh\u1ec1 Ki\u1ebfm kh\u00e1ch ho\u1eb7c Tay s\u00fang, "
        + "l\u00ean \u0111\u01b0\u1eddng s\u0103n t\u00ecm kho b\u00e1u, \u0111\u00e1nh b\u1ea1i qu\u00e1i v\u1eadt qua t\u1eebng m\u00e0n, "
        + "ph\u00e1 v\u1ee1 c\u00e1c v\u1eadt c\u1ea3n \u0111\u1ec3 nh\u1eb7t v\u1eadt ph\u1ea9m, thu th\u1eadp trang b\u1ecb, h\u1ecdc k\u1ef9 n\u0103ng "
        + "v\u00e0 r\u00e8n luy\u1ec7n nh\u00e2n v\u1eadt ng\u00e0y c\u00e0ng m\u1ea1nh h\u01a1n.&"
        + "N\u00f3i chuy\u1ec7n v\u1edbi th\u01b0\u01a1ng nh\u00e2n \u0111\u1ec3 mua b\u00e1n, v\u1edbi ng\u01b0\u1eddi gi\u1eef kho \u0111\u1ec3 g\u1eedi \u0111\u1ed3; "
        + "m\u1ed7i l\u1ea7n n\u00f3i chuy\u1ec7n tr\u00f2 ch\u01a1i s\u1ebd \u0111\u01b0\u1ee3c l\u01b0u v\u00e0o \u00f4 l\u01b0u tr\u1eef \u0111ang ch\u01a1i. "
        + "D\u00f9ng c\u1ed5ng d\u1ecbch chuy\u1ec3n \u0111\u1ec3 \u0111i \u0111\u1ebfn c\u00e1c v\u00f9ng \u0111\u1ea5t kh\u00e1c."
    };
    public static String[] helpTexts = {
        "Ph\u00edm 2, 4, 6, 8 ho\u1eb7c ph\u00edm m\u0169i t\u00ean: di chuy\u1ec3n.&"
        + "Ph\u00edm 5 ho\u1eb7c ph\u00edm gi\u1eefa: t\u1ea5n c\u00f4ng; \u0111\u1ee9ng g\u1ea7n NPC th\u00ec n\u00f3i chuy\u1ec7n.&"
        + "Ph\u00edm m\u1ec1m tr\u00e1i ho\u1eb7c ph\u1ea3i: m\u1edf menu trong tr\u00f2 ch\u01a1i (thu\u1ed9c t\u00ednh, t\u00fai \u0111\u1ed3, k\u1ef9 n\u0103ng, b\u1ea1n \u0111\u1ed3ng h\u00e0nh, h\u1ec7 th\u1ed1ng).&"
        + "C\u00e1c ph\u00edm s\u1ed1 c\u00f2n l\u1ea1i: d\u00f9ng k\u1ef9 n\u0103ng \u0111\u00e3 g\u00e1n.&"
        + "Trong menu: ph\u00edm 4/6 ho\u1eb7c 1/3 \u0111\u1ed5i trang, ph\u00edm 2/8 ch\u1ecdn, ph\u00edm m\u1ec1m tr\u00e1i ho\u1eb7c ph\u00edm 5 x\u00e1c nh\u1eadn, "
        + "ph\u00edm m\u1ec1m ph\u1ea3i quay l\u1ea1i.&"
        + "\u1ede m\u00e0n h\u00ecnh l\u01b0u tr\u1eef: ph\u00edm 0 x\u00f3a l\u01b0u tr\u1eef. Trong s\u1ed5 nhi\u1ec7m v\u1ee5: ph\u00edm 0 theo d\u00f5i nhi\u1ec7m v\u1ee5.&"
        + "Ph\u00e1 h\u1ebft qu\u00e1i v\u1eadt c\u1ee7a m\u00e0n \u0111\u1ec3 qua m\u00e0n. Khi h\u1ebft m\u00e1u c\u00f3 th\u1ec3 tr\u1edf v\u1ec1 \u0111i\u1ec3m h\u1ed3i sinh c\u1ee7a b\u1ea3n \u0111\u1ed3 "
        + "(m\u1ea5t 30% kim ti\u1ec1n v\u00e0 kinh nghi\u1ec7m)."
    };
    public static String[] pageLines;
    public static Object[] panelOptions;
    /**
     * Set to 0 on entering the intro.
     */
    public static int targetScreen = 0;
    /**
     * The menu's resources are loaded on the first menu tick; until then paint shows a black
     * screen.
     */
    public static boolean menuLoaded;
    public static boolean externalOpened;
    public static boolean musicOn = true;
    public static MusicPlayer musicPlayer;
    /**
     * init fills these through image(), so a missing file leaves a blank image of the given size
     * instead of null.
     */
    public static Image frameImage, dialogCover, storyImage, arrowImage, hintImage, equippedMark, gachaBar, lockIcon, questArrow;
    public static String arrowLabel = "";
    public static int arrowLabelColor = 0xffffff;

    // ---------------------------------------------------------------- score upload answer
    public static String message;
    /**
     * While true, tick does nothing but wait for the dismissing key, and paint draws the message
     * over every state.
     */
    public static boolean messageVisible;
    public static boolean uploading;
    public static boolean submitPending;
    public static boolean scoreSubmitted;

    // ---------------------------------------------------------------- purchase page returns
    /** Set while a purchase started at the NPC talk (state 8) should come back there. */
    public static boolean saveFlag;
    public static boolean specialReturn;
    public static Object dialogTarget;

    // ---------------------------------------------------------------- save slots and trial
    public static boolean[] slotUsed = new boolean[3];
    public static boolean[][] slotProgress = new boolean[3][30];
    public static boolean limitEnabled = true;

    // ---------------------------------------------------------------- the world
    public static Player player;
    /**
     * One element, always set to the same Player as player or cleared with it.
     */
    public static Player[] heroes = new Player[1];
    /**
     * Replaced by a fresh Session on New game and on the way back to the main menu.
     */
    public static Session session = new Session();
    public static SpriteFrame[] animations;
    public static SpriteFrame[] classPreviews = new SpriteFrame[2];
    public static Object classSprites;
    public static GameMap currentMap;
    public static int selectedClass;
    /**
     * Index into stageInfo; after a cleared stage it already points at the next one, which is
     * loaded when play resumes.
     */
    public static int stage;
    public static int score;
    public static int money;
    /**
     * Slot 9 is raised by endStage as stages are cleared (1, then 2).
     */
    public static int[] progressFlags = new int[64];
    public static String teleportName;
    public static boolean returnToShop;
    public static Object questMarker, questPath, questTarget;
    public static int questMode;
    /** Pickups dropped in the stage (Item, Destructible). */
    public static Vector objects = new Vector();
    /**
     * Parallel to actors[], filled from each actor's data[1]; loadLevel rebuilds actors from the
     * same records, so the ids stay in step.
     */
    public static int[] actorIds = new int[0];
    public static int actorCount;
    /**
     * Actors of the stage in record order, without the player's record.
     */
    public static Actor[] actors = new Actor[0];
    /** The view in world coordinates: left, top, right, bottom. */
    public static short[] viewBounds = new short[4];
    public static EnemySpawner currentSpawner;
    public static boolean pendingReset;
    /**
     * Counted down once per world tick while a time-limited spawner runs.
     */
    public static long timeLimit;
    public static boolean unlimitedTime = true;
    public static int levelIndex;

    /** Area the player (and in mode 14 the view) is kept in while a spawner runs; null = the map. */
    private static short[] activeArea;
    /**
     * 0, 14 or 15 as set by setMode; clampPlayer and updateCamera read it together with
     * activeArea.
     */
    private static int worldMode;
    /**
     * Top-left corner of the view in world pixels, as set by updateCamera.
     */
    private static int camX, camY;
    /** Record of every actor as loaded, by index in actors[] (used to rebuild units). */
    private static short[][] loadedRecords = new short[0][];
    /**
     * The stage's player record, or a default built by loadStage; teleporting within the same
     * stage returns the hero to its x and y.
     */
    private static short[] startRecord;
    private static boolean stageHasSpawner;
    /**
     * Keeps endStage(true) from running twice for one stage.
     */
    private static boolean stageCleared;
    /**
     * Set by endStage: the next switch from the in-game menus to play loads stage.
     */
    private static boolean loadNextOnPlay;
    /**
     * Set when the death frame is opened, so it opens only once per death.
     */
    private static boolean deathShown;
    /**
     * The teleporter under the hero on the last world tick.
     */
    private static Actor touchedTeleporter;
    private static Actor talkTarget;
    /** The shop NPC's services, chosen with Up/Down in the talk. */
    private static final String[] TALK_OPTIONS = {"Mua b\u00e1n", "C\u1eeda h\u00e0ng", "Trang ph\u1ee5c", "Trao \u0111\u1ed5i"};
    /**
     * Index into TALK_OPTIONS.
     */
    private static int talkOption;
    private static String talkText;
    /**
     * Ids of pickups made by instantiate, from 30000 to 32000, then around again.
     */
    private static int nextObjectId = 30000;
    private static Actor itemPrototype, destructiblePrototype;

    // ---------------------------------------------------------------- stage table
    /** Per stage: width, height, walkTop, respawnColumn, respawnRow, colour high, colour low, next stage. */
    private static short[][] stageInfo;
    /**
     * Per stage, the 41-slot records of its actors (one of them may be the player's start).
     */
    private static short[][][] stageRecords;

    /**
     * The only instance; CMIDlet shows it and it receives the keys.
     */
    public Game2() {
        setFullScreenMode(true);
        instance = this;
    }

    /** One-time start: images, music, stage table. */
    public static void init() {
        frameImage = image("frame", 104, 28);
        arrowImage = image("arrow", 16, 16);
        lockIcon = image("lock", 16, 16);
        equippedMark = image("equipped", 10, 10);
        gachaBar = image("gachaBar", 60, 8);
        questArrow = image("questArrow", 14, 14);
        // Made once, so a second init keeps the same player.
        if (musicPlayer == null) {
            musicPlayer = new MusicPlayer();
        }
        loadStageData();
        // From state 0 this starts the menu music when musicOn is set.
        changeState(STATE_MENU);
    }

    private static Image image(String name, int w, int h) {
        Image img = null;
        try {
            img = ArrayUtil.loadImage(name);
        } catch (Exception e) {
        }
        if (img == null) {
            img = Image.createImage(w, h);
        }
        return img;
    }

    // ================================================================ state machine

    public static void changeState(byte s) {
        // previousState is updated on every call, even when s equals the current state;
        // drawBackground uses it to know whether a world is behind the menus.
        byte old = currentState;
        if (s == STATE_MENU && old == STATE_MENU) {
            // Back from the save slots: the main menu shows its entries again.
            MenuScreen.backToMainMenu();
        }
        previousState = old;
        currentState = s;
        if (old == STATE_PLAY && s != STATE_PLAY && player != null) {
            // a walk started by the last press does not go on by itself after a menu or a talk
            player.stopWalking();
        }
        switch (s) {
            case STATE_MENU:
                // The menu music is not restarted when returning from the save slots or the
                // purchase page.
                if (old != STATE_MENU && old != STATE_PURCHASE && musicOn) {
                    MusicPlayer.play(2);
                }
                break;
            case STATE_INTRO:
                targetScreen = 0;
                MenuScreen.resetIntro();
                MenuScreen.loadIntroCover();
                break;
            case STATE_PLAY:
                // loadStage calls changeState(STATE_PLAY) again; currentState is already
                // STATE_PLAY by then, so the inner call takes neither branch and the stage is not
                // loaded twice.
                if (loadNextOnPlay && old == STATE_FRAMES) {
                    loadNextOnPlay = false;
                    loadStage(stage);
                } else if (player != null && player.hasFlag(8192) && player.stats[2] > 0) {
                    // revived on the purchase page
                    player.revive();
                    deathShown = false;
                }
                break;
            default:
                break;
        }
    }

    /** One logic tick of the current state; the key bits of this tick are in KeyInput. */
    public static void tick() {
        // While the message shows, no state logic runs and Popup is not updated either.
        if (messageVisible) {
            // The server's answer stays until a confirm or back key dismisses it.
            if (Renderer.messageReady && (KeyInput.pressed(327680) || KeyInput.pressed(131072))) {
                messageVisible = false;
                Renderer.closeMessage();
                KeyInput.clear();
            }
            return;
        }
        // In this mode the quest marker is recomputed every tick, whatever the state.
        if (questMode == 2) {
            questMarker = questWay();
        }
        switch (currentState) {
            case STATE_MENU:
                if (!menuLoaded) {
                    MenuScreen.loadResources();
                    menuLoaded = true;
                }
                MenuScreen.update();
                break;
            case STATE_INTRO:
                MenuScreen.updateIntro();
                break;
            case STATE_FRAMES:
                FrameManager.update();
                break;
            case STATE_PURCHASE:
                Game.update();
                break;
            case STATE_PLAY:
                updateWorld();
                break;
            case STATE_TALK:
                updateTalk();
                break;
            default:
                break;
        }
        // Runs after every state's logic, so popups keep counting down in menus too.
        Popup.update();
    }

    /**
     * Each state resets its own clip; the talk screen draws over the world, and the server message
     * is drawn last, over everything.
     */
    protected void paint(Graphics g) {
        g.setClip(0, 0, 240, 320);
        switch (currentState) {
            case STATE_MENU:
                if (menuLoaded) {
                    MenuScreen.paint(g);
                } else {
                    clearScreen(g, 0);
                }
                break;
            case STATE_INTRO:
                MenuScreen.paintIntro(g);
                break;
            case STATE_FRAMES:
                drawBackground(g, 0);
                g.setClip(0, 0, 240, 320);
                FrameManager.paint(g);
                break;
            case STATE_PURCHASE:
                Game.paint(g);
                break;
            case STATE_PLAY:
                paintWorld(g);
                drawBars(g);
                Popup.paint(g);
                break;
            case STATE_TALK:
                paintWorld(g);
                drawBars(g);
                paintTalk(g);
                break;
            default:
                clearScreen(g, 0);
                break;
        }
        if (messageVisible) {
            g.setClip(0, 0, 240, 320);
            Renderer.drawMessage(g, message);
        }
    }

    protected void keyPressed(int keyCode) {
        if (currentState == STATE_PURCHASE) {
            // The purchase page reads raw key codes (soft keys -6/-7 become 6/7 there).
            Game.setKeyCode(keyCode);
            return;
        }
        int action = 0;
        try {
            // getGameAction may throw for codes the platform does not map; the key then goes on
            // with action 0.
            action = getGameAction(keyCode);
        } catch (Exception e) {
        }
        KeyInput.keyPressed(keyCode, action);
    }

    /**
     * A held key repeats: while playing, each repeat of a direction key counts as a new press, so
     * the hero walks on as long as the key is held.
     */
    protected void keyRepeated(int keyCode) {
        if (currentState != STATE_PLAY) {
            return;
        }
        int action = 0;
        try {
            action = getGameAction(keyCode);
        } catch (Exception e) {
        }
        // Only the low four bits count here, so a held fire or menu key does not repeat.
        if ((KeyInput.bitsFor(keyCode, action) & 15) != 0) {
            KeyInput.keyPressed(keyCode, action);
        }
    }

    /**
     * Dropped keys would otherwise stay held after a call or another interruption.
     */
    protected void hideNotify() {
        KeyInput.clear();
    }

    // ================================================================ drawing helpers

    public static void clearScreen(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, 240, 320);
    }

    public static void drawSoftKeys(Graphics g, String left, String right, int color) {
        if (left != null) {
            TextUtil.drawAligned(g, left, 2, 315, Graphics.LEFT | Graphics.BOTTOM, color, -1);
        }
        if (right != null) {
            TextUtil.drawAligned(g, right, 238, 315, Graphics.RIGHT | Graphics.BOTTOM, color, -1);
        }
    }

    /** g.drawRegion with flip 0 = as is, 1 = mirrored, any other value a Sprite transform. */
    public static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int x, int y, int anchor, int flip) {
        // Nothing is drawn for a missing image or an empty region.
        if (img == null || w <= 0 || h <= 0) {
            return;
        }
        int transform = Sprite.TRANS_NONE;
        if (flip == 1) {
            transform = Sprite.TRANS_MIRROR;
        } else if (flip != 0) {
            // Any other value is passed on unchanged as a Sprite transform constant, such as
            // Sprite.TRANS_ROT90.
            transform = flip;
        }
        g.drawRegion(img, sx, sy, w, h, transform, x, y, anchor);
    }

    /** Background under the purchase page and the in-game menus: the world if one is loaded. */
    public static void drawBackground(Graphics g, int color) {
        // Coming from the main menu there is no world to show, even if one is still loaded.
        if (currentMap != null && player != null && previousState != STATE_MENU) {
            paintWorld(g);
        } else {
            clearScreen(g, color);
        }
    }

    /** The hud bars (HP, MP, money) while a world is loaded. */
    public static void drawBars(Graphics g) {
        if (currentMap != null && player != null) {
            Hud.paint(g);
        }
    }

    // ================================================================ menu entry points

    /** Leaves the new-game intro: 0 starts the game, another value is a state to go to. */
    public static void switchScreen(int screen) {
        if (currentState != STATE_INTRO) {
            return;
        }
        // The intro's images are freed on either way out.
        storyImage = null;
        dialogCover = null;
        // With player null, loadStage builds a new hero of selectedClass from the stage's start
        // record.
        if (screen == 0) {
            player = null;
            heroes[0] = null;
            loadStage(stage);
        } else {
            changeState((byte) screen);
        }
    }

    /** New game or Continue was chosen in the main menu: start from an empty world. */
    public static void startGame() {
        // Unlike resetData, money and loadNextOnPlay are left unchanged here.
        clearWorld();
        player = null;
        heroes[0] = null;
        session = new Session();
        score = 0;
        stage = 0;
        for (int i = 0; i < progressFlags.length; i++) {
            progressFlags[i] = 0;
        }
        returnToShop = false;
        saveFlag = false;
    }

    public static void quit() {
        MainLoop.stop();
        MusicPlayer.stopAll();
        CMIDlet.quit();
    }

    /**
     * Trial check: once the free stages are used up and the game is not activated, New game and
     * Continue are refused and the activation purchase opens instead.
     */
    public static boolean isLimited() {
        // Example: the store holds 3 and the game is not activated, so 3 < FREE_STAGES fails, the
        // activation purchase is selected and true is returned.
        if (Game.flags[0]) {
            return false;
        }
        if (readTrialStage() < FREE_STAGES) {
            return false;
        }
        Game.select((byte) 0);
        return true;
    }

    /**
     * Any exception while opening or reading leaves the result at 0.
     */
    private static int readTrialStage() {
        int reached = 0;
        try {
            Storage s = Storage.open(TRIAL_STORE, true);
            if (s.getNumRecords() > 0) {
                byte[] b = s.getRecord(1);
                if (b != null && b.length > 0) {
                    reached = b[0];
                }
            }
            s.close();
        } catch (Exception e) {
        }
        return reached;
    }

    /** Remembers the furthest stage entered (for the trial check). */
    private static void writeTrialStage(int n) {
        // The stored value only grows, and nothing is written once the game is activated.
        if (Game.flags[0] || n <= readTrialStage()) {
            return;
        }
        try {
            Storage s = Storage.open(TRIAL_STORE, true);
            byte[] b = new byte[] { (byte) n };
            if (s.getNumRecords() > 0) {
                // Record 1 holds the value: replaced when it exists, added otherwise.
                s.setRecord(1, b, 0, 1);
            } else {
                s.addRecord(b, 0, 1);
            }
            s.close();
        } catch (Exception e) {
        }
    }

    public static void loadClassSprites(int[] ids, SpriteFrame[] previews, Object sprites) {
        // Without an array, a new one as long as ids becomes classPreviews.
        if (previews == null) {
            previews = classPreviews = new SpriteFrame[ids.length];
        }
        // Only empty slots are loaded, so sprites already loaded are reused.
        for (int k = 0; k < ids.length && k < previews.length; k++) {
            if (previews[k] == null) {
                previews[k] = SpriteFrame.get(SpriteFrame.CLASS_BASE + ids[k]);
            }
        }
        classSprites = previews;
    }

    /** Back to the main menu: drops the stage's images and sprites. */
    public static void releaseResources() {
        // With animations null, the next loadStage loads every sprite set again.
        animations = null;
        classPreviews = new SpriteFrame[2];
        classSprites = null;
        hintImage = null;
        storyImage = null;
        dialogCover = null;
        FrameManager.leave();
    }

    /** Back to the main menu: forgets the world, the main menu shows its entries. */
    public static void resetData() {
        clearWorld();
        player = null;
        heroes[0] = null;
        session = new Session();
        stage = 0;
        score = 0;
        money = 0;
        for (int i = 0; i < progressFlags.length; i++) {
            progressFlags[i] = 0;
        }
        saveFlag = false;
        returnToShop = false;
        loadNextOnPlay = false;
        MenuScreen.backToMainMenu();
    }

    /**
     * Stops MainLoop's world updates; loadStage sets running again once the new stage is ready.
     */
    private static void clearWorld() {
        actors = new Actor[0];
        actorIds = new int[0];
        actorCount = 0;
        loadedRecords = new short[0][];
        objects.removeAllElements();
        Effects.queue.removeAllElements();
        Events.clear();
        Popup.hide();
        currentMap = null;
        currentSpawner = null;
        activeArea = null;
        worldMode = 0;
        stageCleared = false;
        deathShown = false;
        touchedTeleporter = null;
        talkTarget = null;
        MainLoop.running = false;
    }

    // ================================================================ stage loading

    private static void loadStageData() {
        // The table is read once; later calls return at once.
        if (stageInfo != null) {
            return;
        }
        try {
            InputStream in = Game2.class.getResourceAsStream("/bin/stages.bin");
            DataInputStream din = new DataInputStream(in);
            // Layout: a byte count of stages, then per stage 8 shorts of info, a short count of
            // records and, per record, a byte length and that many shorts.
            int count = din.readByte();
            stageInfo = new short[count][];
            stageRecords = new short[count][][];
            for (int s = 0; s < count; s++) {
                short[] info = new short[8];
                for (int i = 0; i < info.length; i++) {
                    info[i] = din.readShort();
                }
                stageInfo[s] = info;
                int n = din.readShort();
                stageRecords[s] = new short[n][];
                for (int r = 0; r < n; r++) {
                    int len = din.readByte();
                    // every record is 41 slots; the file leaves out the trailing zeros
                    short[] rec = new short[41];
                    for (int i = 0; i < len; i++) {
                        rec[i] = din.readShort();
                    }
                    stageRecords[s][r] = rec;
                }
            }
            din.close();
        } catch (Exception e) {
            // A read error prints a trace and keeps whatever was read; stages not reached stay
            // null.
            e.printStackTrace();
        }
    }

    public static int getStageCount() {
        loadStageData();
        // 0 when the table could not be loaded.
        return stageInfo == null ? 0 : stageInfo.length;
    }

    /**
     * Actors get their own copy, so the stage table and loadedRecords stay as loaded and can
     * rebuild units later.
     */
    private static short[] copy(short[] rec) {
        short[] d = new short[rec.length];
        System.arraycopy(rec, 0, d, 0, rec.length);
        return d;
    }

    /** Builds stage n (its map and actors), places the hero and starts playing. */
    public static void loadStage(int n) {
        loadStageData();
        // A stage index out of range loads stage 0.
        if (n < 0 || n >= stageInfo.length) {
            n = 0;
        }
        clearWorld();
        stage = n;
        levelIndex = n;
        short[] info = stageInfo[n];
        // a spawner's initStats sets the time limit of the stage
        timeLimit = 0;
        unlimitedTime = true;
        // info[5] and info[6] are packed into one int: info[5] = 0x12 and info[6] = 0x3456 give
        // 0x123456; the mask keeps a negative low half from filling the high half.
        currentMap = new GameMap(info[0], info[1], info[2], info[3], info[4], ((info[5] & 0xffff) << 16) | (info[6] & 0xffff));
        // Kept between stages until releaseResources drops them.
        if (animations == null) {
            animations = SpriteFrame.loadAll();
        }

        short[][] recs = stageRecords[n];
        Vector list = new Vector();
        Vector listRecs = new Vector();
        startRecord = null;
        for (int r = 0; r < recs.length; r++) {
            // The player's record is kept as the start position instead of becoming an actor; with
            // several, the last one wins.
            if (recs[r][0] == Actor.KIND_PLAYER) {
                startRecord = recs[r];
                continue;
            }
            Actor a = Actor.create(copy(recs[r]));
            // create returns null for class codes it does not know, so such records are skipped.
            if (a == null) {
                continue;
            }
            list.addElement(a);
            listRecs.addElement(recs[r]);
        }
        actorCount = list.size();
        actors = new Actor[actorCount];
        actorIds = new int[actorCount];
        loadedRecords = new short[actorCount][];
        stageHasSpawner = false;
        for (int i = 0; i < actorCount; i++) {
            actors[i] = (Actor) list.elementAt(i);
            actorIds[i] = actors[i].data[1];
            loadedRecords[i] = (short[]) listRecs.elementAt(i);
        }
        // Linking runs only after every actor is in actors[], so a monster finds its spawner
        // through findActor whatever the record order.
        for (int i = 0; i < actorCount; i++) {
            Actor a = actors[i];
            if (a instanceof Monster2) {
                // units wait for their spawner
                Actor owner = findActor(a.data[2]);
                // A monster whose data[2] names no spawner is never spawned, so it is neither
                // updated nor drawn.
                if (owner instanceof EnemySpawner) {
                    ((EnemySpawner) owner).addUnit(a);
                }
            } else if (a instanceof EnemySpawner) {
                // Spawners stay unspawned until updateWorld sees the hero touch their bounds.
                stageHasSpawner = true;
            } else {
                a.spawn();
            }
        }

        // Without a player record the hero starts at x 60, 60 px below walkTop, with direction 1.
        if (startRecord == null) {
            startRecord = new short[41];
            startRecord[8] = 60;
            startRecord[9] = (short) (info[2] + 60);
            startRecord[15] = 1;
        }
        // A new hero takes the start record with data[6] set to selectedClass; an existing one
        // keeps its stats and only moves to the start point.
        if (player == null) {
            short[] d = copy(startRecord);
            d[6] = (short) selectedClass;
            player = new Player();
            player.setData(d);
            player.initStats();
            heroes[0] = player;
            GameFlags.applyRole();
        } else {
            player.data[8] = startRecord[8];
            player.data[9] = startRecord[9];
            player.data[15] = startRecord[15];
        }
        // A hero who died is put back into play; injuries and elapsedTicks restart because
        // endStage scores the stage from them.
        player.clearFlag(8192);
        player.spawn();
        pendingReset = true;
        player.injuries = 0;
        player.elapsedTicks = 0;
        // Records the stage reached for the trial check.
        writeTrialStage(n);
        updateCamera();
        Hud.reset();
        MainLoop.running = true;
        changeState(STATE_PLAY);
    }

    /**
     * Continuous spawner: its wave was cleared, so its units are rebuilt for the next wave (they
     * come back through the spawner's rules); after the last wave the stage is cleared.
     */
    public static void loadLevel(int level) {
        // The level argument is not read; the wave check uses EnemySpawner.waveCount against the
        // running spawner's maximum.
        EnemySpawner sp = currentSpawner;
        if (sp == null) {
            return;
        }
        if (EnemySpawner.waveCount >= sp.getMaxWaves()) {
            // the last wave is beaten
            sp.despawn();
            sp.setFlag(8192);
            currentSpawner = null;
            activeArea = null;
            worldMode = 0;
            return;
        }
        for (int i = 0; i < actorCount; i++) {
            Actor a = actors[i];
            if (a instanceof Monster2 && a.data[2] == sp.data[1] && a.hasFlag(8192)) {
                // The dead unit is replaced at the same index by a fresh actor from its loaded
                // record, so actorIds and loadedRecords still match; the new actor starts with no
                // flags set.
                actors[i] = Actor.create(copy(loadedRecords[i]));
            }
        }
    }

    /**
     * Searches actors[] by data[1], then the hero; pickups in objects are not searched, and null
     * means no match.
     */
    public static Actor findActor(int id) {
        for (int i = 0; i < actorCount; i++) {
            if (actors[i] != null && actors[i].data[1] == id) {
                return actors[i];
            }
        }
        if (player != null && id == player.data[1]) {
            return player;
        }
        return null;
    }

    /** The model a pickup of this type is copied from. */
    public static Actor getPrototype(int type) {
        // Prototypes are built on first use from an empty 41-slot record with only the class code
        // and sprite set; other types give null.
        if (type == Item.TYPE_ITEM) {
            if (itemPrototype == null) {
                short[] d = new short[41];
                d[0] = (short) Item.TYPE_ITEM;
                d[6] = SpriteFrame.SET_ITEM;
                itemPrototype = Actor.create(d);
            }
            return itemPrototype;
        }
        if (type == Item.TYPE_DESTRUCTIBLE) {
            if (destructiblePrototype == null) {
                short[] d = new short[41];
                d[0] = (short) Item.TYPE_DESTRUCTIBLE;
                d[6] = SpriteFrame.SET_EXTRA;
                destructiblePrototype = Actor.create(d);
            }
            return destructiblePrototype;
        }
        return null;
    }

    /** A new pickup in play, copied from the prototype. */
    public static Actor instantiate(Actor proto) {
        if (proto == null) {
            return null;
        }
        // copy makes a fresh actor through create from a copy of the prototype's record.
        Actor a = proto.copy();
        if (a == null) {
            return null;
        }
        // Example: handing out 32000 leaves nextObjectId at 32001, which is over the limit, so the
        // next id is 30000.
        a.data[1] = (short) nextObjectId++;
        if (nextObjectId > 32000) {
            nextObjectId = 30000;
        }
        a.spawn();
        return a;
    }

    /** Puts the hero back in play at (x, y) of the current map (return to town after death). */
    public static void warp(int effect, short x, short y, int dir) {
        // Without a hero nothing happens.
        if (player == null) {
            return;
        }
        player.data[8] = x;
        player.data[9] = y;
        player.data[15] = (short) dir;
        // Clearing the spawner area and mode first lets clampPlayer use the whole map for the new
        // position.
        player.revive();
        activeArea = null;
        worldMode = 0;
        deathShown = false;
        clampPlayer();
        updateCamera();
        // 500 ms at 70 ms per frame is 7 effect frames.
        playEffect(effect, 500);
        Hud.reset();
        changeState(STATE_PLAY);
    }

    /** Moves the hero to the place the teleporter offers for the option chosen in frame 34. */
    public static void teleport(Actor t) {
        FrameManager.isOpen = false;
        int option = FrameManager.cursor;
        // Frame 34 offers three places; any other cursor value counts as the first.
        if (option < 0 || option > 2) {
            option = 0;
        }
        int dest = t.data[17 + option];
        // A place that is not a stage falls back to the first place in data[17].
        if (dest < 0 || dest >= getStageCount()) {
            dest = t.data[17];
        }
        // Another stage is loaded with its own start point; on the same stage the hero goes back
        // to this stage's start.
        if (dest != stage) {
            loadStage(dest);
        } else {
            player.data[8] = startRecord[8];
            player.data[9] = startRecord[9];
            clampPlayer();
            updateCamera();
        }
        // With this cleared, the next updateTeleporters takes any teleporter under the hero as a
        // new touch.
        touchedTeleporter = null;
        if (teleportName != null && teleportName.length() > 0) {
            Popup.show((byte) 2, null, (short) 30, 120, 100, teleportName, (byte) 0);
        }
    }

    /** A world event: 3 = an achievement reward was granted. */
    public static void postEvent(int kind, int value) {
        switch (kind) {
            case 3:
                // The time is value * 10 / frameMillis frames: at 70 ms, a value of 700 gives 100
                // frames.
                Popup.show((byte) 2, null, (short) (value * 10 / frameMillis), 120, 100,
                        "\u0110\u1ea1t \u0111\u01b0\u1ee3c th\u00e0nh t\u1ef1u m\u1edbi!", (byte) 0);
                break;
            default:
                // Any other kind is queued in Events and handled at the start of the next world
                // tick as a quest index.
                Events.fire(kind, new Integer(value));
                break;
        }
    }

    /** Starts a screen effect of kind (1 flash, 2 shake) lasting duration ms. */
    public static void playEffect(int kind, int duration) {
        // Example: 500 ms gives 7 frames; under 70 ms gives 0, which Effects.add raises to 1.
        Effects.add(kind, (int) (duration / frameMillis));
    }

    public static void setActiveArea(short[] area) {
        activeArea = area;
    }

    /** 14: the view is kept inside the active area; 15: only the hero is; 0: free. */
    public static void setMode(int mode) {
        worldMode = mode;
    }

    // ================================================================ playing

    private static void updateWorld() {
        if (player == null || currentMap == null) {
            return;
        }
        // Events fired during the last tick are handled before anything moves.
        Events.process();

        // a soft key opens the menu ring
        if (KeyInput.pressed(65536 | 131072)) {
            // Cleared so the menu does not see the same press.
            KeyInput.clear();
            FrameManager.setFrame(1);
            changeState(STATE_FRAMES);
            return;
        }
        // fire next to an NPC talks to it instead of attacking
        if (KeyInput.pressed(262144)) {
            Actor npc = nearestNpc();
            if (npc != null) {
                KeyInput.clear();
                talk(npc);
                return;
            }
        }

        // The hero is updated only while active (flag 8); clamping and the stage clock run either
        // way.
        if (player.hasFlag(8)) {
            player.update();
        }
        clampPlayer();
        player.elapsedTicks++;

        for (int i = 0; i < actorCount; i++) {
            Actor a = actors[i];
            if (a == null) {
                continue;
            }
            // A spawner that is neither running nor dead waits here until the hero's body overlaps
            // its bounds, and is not updated meanwhile.
            if (a instanceof EnemySpawner && !a.hasFlag(8) && !a.hasFlag(8192)) {
                // a spawner starts when the hero enters its area
                if (ArrayUtil.intersects(player.getBodyBox(), a.getBounds())) {
                    ((EnemySpawner) a).restart();
                }
                continue;
            }
            if (a.hasFlag(8)) {
                // The running spawner reports the end of its run through update(); its area and
                // view mode are released.
                if (a.update() && a == currentSpawner) {
                    currentSpawner = null;
                    activeArea = null;
                    worldMode = 0;
                }
            }
            // An actor may have opened a frame or talk; the rest of this tick, including the
            // timers and the death check, is skipped.
            if (currentState != STATE_PLAY) {
                return;
            }
        }

        updatePickups();
        updateTeleporters();
        updateCamera();
        Effects.update();

        // Counts only while a time-limited spawner runs; reaching 0 ends the stage as failed,
        // which reloads the same stage.
        if (!unlimitedTime && currentSpawner != null) {
            if (--timeLimit <= 0) {
                unlimitedTime = true;
                endStage(false);
                return;
            }
        }
        // The death frame opens once; deathShown stays set until the hero has HP again or is
        // warped.
        if (player.stats[2] <= 0) {
            if (!deathShown) {
                deathShown = true;
                FrameManager.setFrame(31);
                changeState(STATE_FRAMES);
            }
            return;
        }
        deathShown = false;
        // Only stages with spawners are cleared here, once every spawner carries the dead flag.
        if (stageHasSpawner && !stageCleared && allSpawnersDone()) {
            stageCleared = true;
            endStage(true);
        }
    }

    /**
     * True when no spawner of the stage is without the dead flag (also when there are none).
     */
    private static boolean allSpawnersDone() {
        for (int i = 0; i < actorCount; i++) {
            if (actors[i] instanceof EnemySpawner && !actors[i].hasFlag(8192)) {
                return false;
            }
        }
        return true;
    }

    /** Stage over: the results screen; cleared goes on to the next stage, else the stage again. */
    private static void endStage(boolean cleared) {
        if (cleared) {
            // Example: 1715 ticks of 70 ms are 120 s; stage 0, combo 5 and 4 injuries give 100 +
            // 50 + 180 - 20 = 310.
            int seconds = (int) (player.elapsedTicks * frameMillis / 1000L);
            int gain = 100 * (stage + 1) + 10 * player.combo + Math.max(0, 300 - seconds) - 5 * player.injuries;
            // A zero or negative result adds nothing.
            if (gain > 0) {
                score += gain;
            }
            // the partners join after the first stages: Eve, then Ina too (frame 6 reads the flag)
            if (stage >= 2 && progressFlags[9] < 2) {
                progressFlags[9] = 2;
            } else if (progressFlags[9] < 1) {
                progressFlags[9] = 1;
            }
            // A next-stage value outside the table (such as -1) keeps stage, so the same stage is
            // played again.
            int next = stageInfo[stage][7];
            if (next >= 0 && next < stageInfo.length) {
                stage = next;
            }
        }
        // The reward fields are reset to -1 for the results frame.
        FrameManager.playerLevel = player.stats[0];
        FrameManager.rewardGold = -1;
        FrameManager.rewardItemId = -1;
        FrameManager.rewardMaterialId = -1;
        // Failure also sets this, so play resumes with the same stage reloaded.
        loadNextOnPlay = true;
        FrameManager.setFrame(18);
        changeState(STATE_FRAMES);
    }

    /** Pickups pick themselves up (their update returns true once taken). */
    private static void updatePickups() {
        // Runs backwards so removing an entry does not skip the next one.
        for (int i = objects.size() - 1; i >= 0; i--) {
            Actor o = (Actor) objects.elementAt(i);
            boolean gone = false;
            if (o.hasFlag(8)) {
                gone = o.update();
            }
            if (gone || o.hasFlag(8192)) {
                objects.removeElementAt(i);
            }
        }
    }

    private static void updateTeleporters() {
        Actor touched = null;
        short[] body = player.getBodyBox();
        // Only present (flag 16) teleporters count; the first touched in actor order is taken.
        for (int i = 0; i < actorCount; i++) {
            Actor a = actors[i];
            if (a instanceof Teleporter && a.hasFlag(16) && ArrayUtil.intersects(body, a.getBounds())) {
                touched = a;
                break;
            }
        }
        // opens once per touch: leaving the teleporter re-arms it
        if (touched != null && touched != touchedTeleporter && !FrameManager.isOpen) {
            touchedTeleporter = touched;
            // The teleporter is marked active and handed to frame 34, which reads the chosen place
            // back through teleport().
            touched.active = true;
            FrameManager.teleporter = touched;
            FrameManager.isOpen = true;
            FrameManager.cursor = 0;
            FrameManager.setFrame(34);
            changeState(STATE_FRAMES);
            return;
        }
        touchedTeleporter = touched;
    }

    /**
     * Candidates are present NPCs without the dead flag, less than 24 px away in y and 50 px in x;
     * the smallest x distance wins, and ties keep the earlier actor.
     */
    private static Actor nearestNpc() {
        Actor best = null;
        int bestD = 50;
        for (int i = 0; i < actorCount; i++) {
            Actor a = actors[i];
            if (a instanceof Npc && a.hasFlag(16) && !a.hasFlag(8192)) {
                int dx = Math.abs(a.data[8] - player.data[8]);
                int dy = Math.abs(a.data[9] - player.data[9]);
                if (dy < 24 && dx < bestD) {
                    bestD = dx;
                    best = a;
                }
            }
        }
        return best;
    }

    private static void clampPlayer() {
        if (player == null || currentMap == null) {
            return;
        }
        // The hero's foot stays 8 px inside the side edges, below walkTop and 4 px above the
        // bottom.
        int minX = 8, maxX = currentMap.width - 8;
        int minY = currentMap.walkTop, maxY = currentMap.height - 4;
        // Example: an area from x 100 to 340 narrows x to 108 .. 332.
        if (activeArea != null && (worldMode == 14 || worldMode == 15)) {
            minX = Math.max(minX, activeArea[0] + 8);
            maxX = Math.min(maxX, activeArea[2] - 8);
        }
        if (player.data[8] < minX) {
            player.data[8] = (short) minX;
        }
        if (player.data[8] > maxX) {
            player.data[8] = (short) maxX;
        }
        if (player.data[9] < minY) {
            player.data[9] = (short) minY;
        }
        if (player.data[9] > maxY) {
            player.data[9] = (short) maxY;
        }
    }

    /** The view follows the hero, kept inside the map (and the spawner's area in mode 14). */
    private static void updateCamera() {
        if (player == null || currentMap == null) {
            return;
        }
        // The left edge is clamped after the right one, so a map or area narrower than 240 px pins
        // the view to its left edge.
        int minX = 0, maxX = currentMap.width;
        if (activeArea != null && worldMode == 14) {
            minX = Math.max(0, activeArea[0]);
            maxX = Math.min(currentMap.width, activeArea[2]);
        }
        // The hero is centred across the 240 px view and placed 220 px down the 320 px screen;
        // example: a 600 px wide map and x 550 give 430, clamped to 360.
        int x = player.data[8] - 120;
        if (x > maxX - 240) {
            x = maxX - 240;
        }
        if (x < minX) {
            x = minX;
        }
        int y = player.data[9] - 220;
        if (y > currentMap.height - 320) {
            y = currentMap.height - 320;
        }
        if (y < 0) {
            y = 0;
        }
        camX = x;
        camY = y;
        viewBounds[0] = (short) x;
        viewBounds[1] = (short) y;
        viewBounds[2] = (short) (x + 240);
        viewBounds[3] = (short) (y + 320);
    }

    private static void paintWorld(Graphics g) {
        if (currentMap == null) {
            clearScreen(g, 0);
            return;
        }
        // Actors and map are both moved by the same shake offset.
        int ox = -camX + Effects.shakeX();
        int oy = -camY + Effects.shakeY();
        currentMap.paint(g, camX - Effects.shakeX(), camY - Effects.shakeY());

        // actors, pickups and the hero, back to front by y
        int n = 0;
        // Sized for the worst case: every actor, every pickup and the hero.
        Actor[] list = new Actor[actorCount + objects.size() + 1];
        for (int i = 0; i < actorCount; i++) {
            if (actors[i] != null && actors[i].hasFlag(16)) {
                list[n++] = actors[i];
            }
        }
        for (int i = 0; i < objects.size(); i++) {
            Actor o = (Actor) objects.elementAt(i);
            if (o.hasFlag(16)) {
                list[n++] = o;
            }
        }
        if (player != null && player.hasFlag(16)) {
            list[n++] = player;
        }
        // Insertion sort by foot y: actors lower on the screen are drawn later, in front; equal y
        // keeps the order actors, pickups, hero.
        for (int i = 1; i < n; i++) {
            Actor a = list[i];
            int j = i - 1;
            while (j >= 0 && list[j].data[9] > a.data[9]) {
                list[j + 1] = list[j];
                j--;
            }
            list[j + 1] = a;
        }
        for (int i = 0; i < n; i++) {
            // The clip is reset before each actor because paint may narrow it.
            g.setClip(0, 0, 240, 320);
            list[i].paint(g, list[i].data[8] + ox, list[i].data[9] + oy);
        }
        g.setClip(0, 0, 240, 320);
        // The arrow sits centred 2 px above the top of the marked actor's body box.
        if (questMarker != null) {
            short[] box = ((Actor) questMarker).getBodyBox();
            g.drawImage(questArrow, (box[0] + box[2]) / 2 + ox, box[1] - 2 + oy, Graphics.HCENTER | Graphics.BOTTOM);
        }
        // Effects cover the world but not the hud bars drawn after it.
        Effects.paint(g);
    }

    /**
     * Where the tracked quest leads: the NPC once its goal is reached, its goal prop on its target
     * stage, else the stage's teleporter; null when nothing is tracked or it is handed in.
     */
    private static Actor questWay() {
        // Nothing is tracked (index below 0) or the tracked quest is handed in (state 100).
        if (Quest.tracked < 0 || Quest.all[Quest.tracked].state == 100) {
            return null;
        }
        Quest q = Quest.all[Quest.tracked];
        Actor way = null;
        for (int i = 0; i < actorCount; i++) {
            Actor a = actors[i];
            if (a == null || !a.hasFlag(16)) {
                continue;
            }
            // In state 99 the first present NPC is returned; otherwise the first present Character
            // on the target stage whose stats[14] equals the tracked index.
            if (q.state == 99 ? a instanceof Npc
                    : a instanceof Character && stage == q.targetStage && a.stats[14] == Quest.tracked) {
                return a;
            }
            if (a instanceof Teleporter) {
                // Without a match, the last present teleporter in actor order is returned.
                way = a;
            }
        }
        return way;
    }

    /** Camera left edge in world pixels. */
    public static int getCameraX() {
        return camX;
    }

    /** Camera top edge in world pixels. */
    public static int getCameraY() {
        return camY;
    }

    // ================================================================ NPC talk (state 8)

    /** Talking to an NPC saves the game into the current slot, then offers its service. */
    private static void talk(Actor npc) {
        talkTarget = npc;
        dialogTarget = npc;
        talkOption = 0;
        // With saveFlag set, a purchase started from this talk comes back to it.
        saveFlag = true;
        // The quest's text comes first, then the save notice, then the service question.
        String told = Quest.talk();
        boolean saved = saveGame();
        // data[17] == 1 marks the storage keeper; any other value is a shop.
        String service = (npc.data[17] == 1)
                ? "B\u1ea1n mu\u1ed1n g\u1eedi ho\u1eb7c l\u1ea5y \u0111\u1ed3 trong kho kh\u00f4ng?"
                : "B\u1ea1n mu\u1ed1n mua b\u00e1n g\u00ec kh\u00f4ng?";
        talkText = told + (saved ? "Tr\u00f2 ch\u01a1i \u0111\u00e3 \u0111\u01b0\u1ee3c l\u01b0u.&" : "") + service;
        changeState(STATE_TALK);
    }

    /** Writes the three records of the current slot. */
    public static boolean saveGame() {
        int slot = GameFlags.slot;
        // No slot chosen, or one outside 1..3, saves nothing and returns false.
        if (slot < 1 || slot > 3) {
            return false;
        }
        GameFlags.saveRecord("RMS_SJL_SEN_HD2", slot);
        GameFlags.saveRecord("RMS_SJL_ROL_HD2", slot);
        GameFlags.saveRecord("RMS_SJL_PUB_HD2", slot);
        return true;
    }

    private static void updateTalk() {
        if (talkTarget == null) {
            changeState(STATE_PLAY);
            return;
        }
        // Only shop NPCs have the option list; the storage keeper always opens trade.
        boolean storage = talkTarget.data[17] == 1;
        if (!storage && KeyInput.pressed(3)) {
            // Example: from option 0, Up gives (0 + 3) % 4 = 3 and Down gives 1.
            talkOption = (talkOption + (KeyInput.pressed(1) ? TALK_OPTIONS.length - 1 : 1)) % TALK_OPTIONS.length;
        }
        if (KeyInput.pressed(327680)) {
            KeyInput.clear();
            // The NPC's data[18] picks the shop the frames show.
            FrameManager.shopId = (byte) talkTarget.data[18];
            FrameManager.shopType = (byte) (storage ? 1 : 0);
            // the frames that return to the talk: trade (23), the shop page (29), the suits (36), exchange (17)
            if (storage || talkOption == 0) {
                // Option 2 (suits) is the only one that sets returnToShop.
                FrameManager.setFrame(23);
            } else if (talkOption == 1) {
                FrameManager.setFrame(29);
            } else if (talkOption == 3) {
                FrameManager.setFrame(17);
            } else {
                returnToShop = true;
                FrameManager.setFrame(36);
            }
            changeState(STATE_FRAMES);
            return;
        }
        if (KeyInput.pressed(131072)) {
            KeyInput.clear();
            talkTarget = null;
            // With saveFlag cleared, later purchases no longer return to the talk.
            saveFlag = false;
            changeState(STATE_PLAY);
        }
    }

    private static void paintTalk(Graphics g) {
        g.setClip(0, 0, 240, 320);
        // Layout 28 is the talk panel; the text fills its element 4.
        FrameManager.paintFrameLayout(g, 28);
        TextRenderer3.drawText(g, talkText, 28, 4, 17, 0xf2fb, -1, 0);
        if (talkTarget != null && talkTarget.data[17] != 1) {
            // Options appear only for shops, 22 px apart from y 220, the chosen one in yellow.
            for (int i = 0; i < TALK_OPTIONS.length; i++) {
                TextUtil.drawAligned(g, TALK_OPTIONS[i], 120, 220 + i * 22, Graphics.HCENTER | Graphics.TOP,
                        i == talkOption ? 0xffff00 : 0xffffff, -1);
            }
        }
        drawSoftKeys(g, "X\u00e1c \u0111\u1ecbnh", "Quay l\u1ea1i", 0xffffff);
    }
}
