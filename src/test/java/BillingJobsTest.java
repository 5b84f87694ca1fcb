/*
 * JUnit tests, run under EmuRunner, drive the game with Phone key presses and steps and read or
 * write its private static fields by reflection to check purchases: the purchase page
 * (Game2.currentState 19, its progress in Game.state), the billing script downloaded from a
 * BillingServer on a loopback port, the shop frame 29 with its activation gate and coin-claimed
 * gift row, and the script commands called from Lua. server() sets the MIDlet attribute
 * X-Billing-Url, reboots and clears the dcnc cache before any billing step. Tests that start a
 * server stop it and remove the attribute, and tests that change coins, flags or rewards restore
 * them in finally.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Purchases: the purchase page reached by the roads without the activation check (revive), the
 * billing script run by confirm (always unpaid), retry and back; the shop page (frame 29) with its
 * activation gate and gift row; the script's commands. The billing server is the loopback stand-in,
 * started on a free port and reached through the MIDlet attribute X-Billing-Url. Only this test code
 * ever sets a paid amount, flag or coin.
 */
@RunWith(EmuRunner.class)
public class BillingJobsTest {

    /**
     * Compared exactly with FrameManager.message on every gated shop row and suit.
     */
    static final String GATE = "T\u1ea1m th\u1eddi ch\u01b0a th\u1ec3 mua s\u1eafm \u0111\u01b0\u1ee3c!";
    /**
     * Only the start of Game.atMessage is compared, since the downloaded note follows it.
     */
    static final String UNPAID = "Thanh to\u00e1n ch\u01b0a th\u00e0nh c\u00f4ng";
    static final String TRIAL = "RMS_SJL_TRY_HD2";

    // ------------------------------------------------------------------ jobs

    /** Revive (frame 31, no activation check) opens the page; confirm runs the script, unpaid; retry uses the cache; back to frame 31. */
    @Test
    public void revivePurchaseEndsUnpaidRetriesFromCacheAndGoesBack() throws Exception {
        Object server = server();
        try {
            Phone.newGame();
            // die leaves the game in state 17 on frame 31 with resurrectOption at 0.
            die();
            assertEquals(31, frame());
            // FIRE on the revive page opens the page with item 12 in its offer state 0; coins are
            // kept for assertUnpaid.
            Phone.press(Phone.FIRE);
            assertEquals("purchase page", 19, Game2.currentState);
            assertEquals(12, Game.selected);
            assertEquals(0, pageState());
            short coins = Game.coins;
            assertTrue("the item's text", ((String) get(Game.class, "atMessage")).startsWith("h\u1ed3i sinh"));

            // SOFT_LEFT confirms and the script runs on its own thread, so waitPage steps until
            // the result state 3.
            Phone.press(Phone.SOFT_LEFT);
            waitPage(3);
            String result = (String) get(Game.class, "atMessage");
            assertTrue(result, result.startsWith(UNPAID));
            // indexOf > 0 proves the note came from the server and follows the message's start.
            assertTrue("the downloaded note: " + result, result.indexOf(BillingServer.NOTE) > 0);
            assertEquals(1, call(server, "getDownloadCount"));
            assertEquals("12", server.getClass().getMethod("getLastItem").invoke(server));
            assertUnpaid(12, coins);
            // The player's stats[2] stays 0: an unpaid run does not revive.
            assertEquals("still dead", 0, Game2.player.stats[2]);
            assertEquals(19, Game2.currentState);

            // SOFT_LEFT on the result returns the page to its offer state 0; the second confirm
            // runs the script again.
            Phone.press(Phone.SOFT_LEFT);
            assertEquals("retry shows the offer again", 0, pageState());
            Phone.press(Phone.SOFT_LEFT);
            waitPage(3);
            assertTrue(((String) get(Game.class, "atMessage")).indexOf(BillingServer.NOTE) > 0);
            // The count stays at 1 because the first run stored the script in the dcnc record
            // store.
            assertEquals("second run reads the record-store cache", 1, call(server, "getDownloadCount"));

            // SOFT_RIGHT leaves state 19 for the frames state 17, back on the revive frame 31.
            Phone.press(Phone.SOFT_RIGHT);
            assertEquals(17, Game2.currentState);
            assertEquals("back to the revive page", 31, frame());
            assertUnpaid(12, coins);
        } finally {
            // Stopping the server and removing the attribute keeps later tests from reaching this
            // port.
            call(server, "stop");
            billingUrl(null);
        }
    }

    /** With the billing server stopped the download fails, nothing is cached, and the page still ends unpaid. */
    @Test
    public void stoppedBillingServerEndsUnpaid() throws Exception {
        Object server = server();
        // Stopped before any run, so the script download finds nothing listening on the port.
        call(server, "stop");
        try {
            Phone.newGame();
            die();
            Phone.press(Phone.FIRE);
            assertEquals(19, Game2.currentState);
            short coins = Game.coins;
            Phone.press(Phone.SOFT_LEFT);
            waitPage(3);
            String result = (String) get(Game.class, "atMessage");
            assertTrue(result, result.startsWith(UNPAID));
            assertTrue(result, result.indexOf(BillingServer.NOTE) < 0);
            // has opens with create set, so a missing store counts as empty, the same as a store
            // with no records.
            assertFalse("nothing cached", has("dcnc"));
            assertUnpaid(12, coins);
            Phone.press(Phone.SOFT_RIGHT);
            assertEquals(31, frame());
        } finally {
            billingUrl(null);
        }
    }

    /** The shop lists its rows; without activation every row answers the gate; the gift row needs the coins. */
    @Test
    public void shopRowsAreGatedAndTheGiftNeedsCoins() throws Exception {
        Phone.newGame();
        shop();
        set(FrameManager.class, "shopCursor", new Integer(1));
        Phone.press(Phone.FIRE);
        assertEquals("no purchase page", 17, Game2.currentState);
        assertEquals(GATE, get(FrameManager.class, "message"));
        dismiss();

        // Two UP presses from row 1 wrap round: 1 to 0, then 0 to 8, the gift row.
        Phone.press(Phone.UP, 2);
        assertEquals("gift row", 8, ((Integer) get(FrameManager.class, "shopCursor")).intValue());
        Phone.press(Phone.FIRE);
        // shopTarget indexes both Game.rewards and Game.buffer, whose entry is the coins the gift
        // needs.
        assertEquals(3, ((Byte) get(FrameManager.class, "shopState")).intValue());
        int target = ((Integer) get(FrameManager.class, "shopTarget")).intValue();
        assertFalse(Game.rewards[target]);
        short coins = Game.coins;
        try {
            // One coin short of buffer[target]: the claim is refused with a message and the reward
            // stays false.
            Game.coins = (short) (Game.buffer[target] - 1);
            Phone.press(Phone.SOFT_LEFT);
            assertEquals("Ch\u01b0a th\u1ec3 thu ho\u1ea1ch \u0111\u01b0\u1ee3c!", get(FrameManager.class, "message"));
            assertFalse(Game.rewards[target]);
            dismiss();

            // With exactly buffer[target] coins the claim succeeds and shopTarget moves to another
            // gift.
            Game.coins = Game.buffer[target];
            Phone.press(Phone.SOFT_LEFT);
            assertTrue("claimed", Game.rewards[target]);
            assertTrue(get(FrameManager.class, "shopTarget") + "", target != ((Integer) get(FrameManager.class, "shopTarget")).intValue());
            dismiss();
            // A second claim right after must leave rewards[target + 1] false.
            Phone.press(Phone.SOFT_LEFT);
            assertTrue("the next gift is not given on the same coins", !Game.rewards[target + 1]);
        } finally {
            // Coins and both rewards are put back and saved, so the stored state holds the
            // restored values too.
            Game.coins = coins;
            Game.rewards[target] = false;
            Game.rewards[target + 1] = false;
            Game.saveState();
        }
        dismiss();
        // Two SOFT_RIGHT presses leave the shop and return to play, state 4.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals("back to play", 4, Game2.currentState);
    }

    /** Every shop row, and the last suit, check activation first; activated (test only) they reach the page and come back. */
    @Test
    public void shopAndSuitRoadsCheckActivationThenReturnToTheirScreen() throws Exception {
        Phone.newGame();
        shop();
        // Rows 0 to 7, the rows before the gift row, each stop at the gate while activation is
        // off.
        for (int row = 0; row < 8; row++) {
            set(FrameManager.class, "shopCursor", new Integer(row));
            Phone.press(Phone.FIRE);
            assertEquals("row " + row, 17, Game2.currentState);
            assertEquals("row " + row, GATE, get(FrameManager.class, "message"));
            dismiss();
        }
        try {
            // Activation on: row 7 now opens the purchase page with item 13, and its back key
            // returns to frame 29.
            activated(true);
            set(FrameManager.class, "shopCursor", new Integer(7));
            Phone.press(Phone.FIRE);
            assertEquals(19, Game2.currentState);
            assertEquals(13, Game.selected);
            Phone.press(Phone.SOFT_RIGHT);
            assertEquals(17, Game2.currentState);
            assertEquals("the shop again", 29, frame());

            // With flags[8] owned, row 6 answers a message in place of opening the page.
            Game.flags[8] = true;
            Game.saveState();
            set(FrameManager.class, "shopCursor", new Integer(6));
            Phone.press(Phone.FIRE);
            assertEquals("an owned single-use row does not open the page", 17, Game2.currentState);
            assertEquals("Mua s\u1eafm th\u00e0nh c\u00f4ng!", get(FrameManager.class, "message"));
            dismiss();

            set(FrameManager.class, "shopCursor", new Integer(0));
            Phone.press(Phone.FIRE);
            assertEquals("suits", 36, frame());
            Phone.press(Phone.DOWN, FrameManager.suitIds.length);
            // Activation is switched off and on again with the cursor kept on the last suit, so
            // both outcomes are checked on one row.
            activated(false);
            Phone.press(Phone.FIRE);
            assertEquals(17, Game2.currentState);
            assertEquals(GATE, get(FrameManager.class, "message"));
            dismiss();
            activated(true);
            Phone.press(Phone.FIRE);
            assertEquals(19, Game2.currentState);
            assertEquals(10, Game.selected);
            Phone.press(Phone.SOFT_RIGHT);
            assertEquals("suits again", 36, frame());
        } finally {
            // flags[8] and activation are cleared even when an assertion fails, since both are
            // saved state.
            Game.flags[8] = false;
            activated(false);
        }
    }

    /** The script's commands, called from a script on the engine the game registered them in. */
    @Test
    public void scriptCommandsReadWriteDownloadAndCache() throws Exception {
        Object server = server();
        int dead;
        // A second server, started and stopped at once, gives a port number with nothing
        // listening, used by the failing download.
        Object stopped = serve("BillingServer", new Object[] { new Integer(0) }, new Class[] { int.class });
        dead = call(stopped, "getPort");
        call(stopped, "stop");
        // paid[12] is read after the script's setters, so the test uses this array as the game's
        // live one.
        byte[] paid = Game.getPaidAmounts();
        int parts = Game.zhifuResult[12][0];
        short coins = Game.coins;
        int variable = Game2.progressFlags[3];
        try {
            // Running ScriptThread in place on item 12 sets up ScriptThread.engine, the engine
            // lua() runs on; the count is read after it, since that run can download too.
            Phone.boot();
            Game.selected = 12;
            new ScriptThread().run();
            int downloads = call(server, "getDownloadCount");
            String url = "http://127.0.0.1:" + call(server, "getPort") + "/script";
            // The chunk returns 19 values, r[0] to r[18]; 'before' reads akc, akg, akb and aka
            // before the setters change them.
            Object[] r = lua("rs('t_store', 'xin ch\u00e0o')\n"
                    + "local back, has = rs('t_store'), rs('t_store', true)\n"
                    + "rs('t_store', nil)\n"
                    + "local gone = rs('t_store', true)\n"
                    + "local t0 = rd()\n"
                    + "sl(30)\n"
                    + "local ran\n"
                    + "thd(function() ran = akf() end)\n"
                    + "for i = 1, 100 do if ran then break end sl(10) end\n"
                    + "local d1, n1 = ir('" + url + "', { ['X-Item'] = 'seven' }, 't_cache')\n"
                    + "if d1 ~= nil then rs('t_cache', d1) end\n"
                    + "local d2, n2 = ir('" + url + "', {}, 't_cache')\n"
                    + "local nDead = select('#', ir('http://127.0.0.1:" + dead + "/script', {}, 't_dead'))\n"
                    + "local code, tag = c0()\n"
                    + "local before = { akc(12), akg(0), akb(), aka(12, 0), aka(12, 1) }\n"
                    + "akc(12, 1) akg(0, 1) akb(25) aka(12, 0, 3)\n"
                    + "rs('t_cache', nil) rs('t_dead', nil)\n"
                    + "return back, has, gone, t0, ran, d1 ~= nil, n1, d2, n2, nDead, code, tag, ap('X-Billing-Url'),\n"
                    + "  before[1], before[2], before[3], before[4], before[5], akd(12)\n");
            assertEquals("xin ch\u00e0o", r[0]);
            assertEquals(new Integer(1), r[1]);
            assertNull("deleted", r[2]);
            assertEquals(new Integer(ScriptThread.counter), r[3]);
            // akf() from the thread gives 12, the item set in Game.selected above.
            assertEquals("the thread ran", new Integer(12), r[4]);
            assertEquals("first call downloads", Boolean.TRUE, r[5]);
            assertEquals(BillingServer.NOTE, r[6]);
            assertNull("second call reads the cache", r[7]);
            assertEquals(BillingServer.NOTE, r[8]);
            // Exactly one more download over both ir calls: the second finds 't_cache' written
            // from the first.
            assertEquals(downloads + 1, call(server, "getDownloadCount"));
            assertEquals("seven", server.getClass().getMethod("getLastItem").invoke(server));
            // select('#', ...) counts the values ir returned, here none.
            assertEquals("a failed download returns nothing", new Integer(0), r[9]);
            assertEquals(new Integer(-19), r[10]);
            assertEquals("\n19^n", r[11]);
            // ap reads the MIDlet attribute that server() set.
            assertEquals(url, r[12]);
            assertEquals(new Integer(0), r[13]);
            assertEquals(new Integer(0), r[14]);
            assertEquals(new Integer(coins), r[15]);
            assertEquals(new Integer(parts), r[16]);
            assertEquals(new Integer(Game.zhifuResult[12][1]), r[17]);
            assertEquals(Game.successInfo[12], r[18]);
            // the setters, called by this test alone
            assertEquals(1, paid[12]);
            assertTrue(Game.flags[0]);
            assertEquals(25, Game.coins);
            assertEquals(3, Game.zhifuResult[12][0]);
            // 106 with two arguments writes the shared variable and stays on this screen
            byte state = Game2.currentState;
            new OpHandler(106).invoke(new CallFrame(org.luaj.vm2.LuaValue.varargsOf(org.luaj.vm2.LuaValue.valueOf(3),
                    org.luaj.vm2.LuaValue.valueOf(7))), 2);
            assertEquals(7, Game2.progressFlags[3]);
            assertEquals(state, Game2.currentState);
        } finally {
            Game2.progressFlags[3] = variable;
            paid[12] = 0;
            Game.flags[0] = false;
            Game.coins = coins;
            Game.zhifuResult[12][0] = parts;
            Storage.delete("dcnc");
            Game.setState(0, "", true, true);
            call(server, "stop");
            billingUrl(null);
        }
    }

    // ------------------------------------------------------------------ helpers

    /**
     * A stand-in server (BillingServer, ScoreServer) on a free loopback port, made by the JVM's own
     * class loader: the emulator's MIDlet class loader cannot load the JDK's HTTP server classes.
     */
    static Object serve(String name, Object[] args, Class[] types) throws Exception {
        Object s = ClassLoader.getSystemClassLoader().loadClass(name).getConstructor(types).newInstance(args);
        call(s, "start");
        return s;
    }

    /**
     * Any result that is not an Integer, as from start and stop, gives 0, so getLastItem's String
     * is read with its own reflective call.
     */
    static int call(Object server, String method) throws Exception {
        Object r = server.getClass().getMethod(method).invoke(server);
        return r instanceof Integer ? ((Integer) r).intValue() : 0;
    }

    /** A billing server on a free loopback port, and the game pointed at it. */
    static Object server() throws Exception {
        // Port 0 lets the server pick a free port, which getPort then reports for the URL.
        Object s = serve("BillingServer", new Object[] { new Integer(0) }, new Class[] { int.class });
        billingUrl("http://127.0.0.1:" + call(s, "getPort") + "/script");
        // The reboot comes after the URL is set.
        Phone.boot();
        try {
            // The exception is ignored when no dcnc store exists, so each billing test starts
            // without a cached script.
            Storage.delete("dcnc");
        } catch (Exception e) {
        }
        return s;
    }

    /** Sets (or removes) the MIDlet attribute X-Billing-Url of the running emulator. */
    static void billingUrl(String url) throws Exception {
        // the emulator's own classes, as the MIDlet's getAppProperty reaches them
        Object emulator = ClassLoader.getSystemClassLoader().loadClass("org.microemu.MIDletBridge")
                .getMethod("getMicroEmulator").invoke(null);
        // The emulator's private jad field holds a Manifest whose main attributes are changed in
        // place.
        Field j = emulator.getClass().getDeclaredField("jad");
        j.setAccessible(true);
        Attributes a = ((Manifest) j.get(emulator)).getMainAttributes();
        if (url == null) {
            a.remove(new Attributes.Name("X-Billing-Url"));
        } else {
            a.putValue("X-Billing-Url", url);
        }
    }

    /** Runs a chunk with the globals of the engine the game's ScriptThread set up. */
    static Object[] lua(String code) throws Exception {
        Handler h = ScriptThread.engine;
        // Reading the chunk with the engine's globals lets it call the commands the game
        // registered.
        Script s = ScriptReader.read(new ByteArrayInputStream(code.getBytes("UTF-8")), h.runtime.globals);
        return h.call(s, null);
    }

    static void die() throws Exception {
        // Zeroing stats[2] and stepping twice brings up the revive frame in state 17.
        Game2.player.stats[2] = 0;
        Phone.steps(2);
        assertEquals(17, Game2.currentState);
        // A single DOWN press is made when the option is not 0, and the tests then rely on FIRE
        // opening the purchase page.
        if (((Byte) get(FrameManager.class, "resurrectOption")).intValue() != 0) {
            Phone.press(Phone.DOWN);
        }
    }

    /** The shop page, entered as the purchase page's back key enters it (an item bought from the shop). */
    static void shop() throws Exception {
        // Selecting item 13 and stepping opens the purchase page; its back key then leads to the
        // shop frame 29.
        Game.select((byte) 13);
        Phone.step();
        assertEquals(19, Game2.currentState);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(17, Game2.currentState);
        assertEquals(29, frame());
        dismiss();
        assertEquals(0, ((Byte) get(FrameManager.class, "shopState")).intValue());
    }

    static void dismiss() throws Exception {
        // At most 30 FIRE presses, so a message that never closes fails the assertion below.
        for (int i = 0; i < 30 && ((Boolean) get(FrameManager.class, "messageShown")).booleanValue(); i++) {
            Phone.press(Phone.FIRE);
        }
        assertFalse(((Boolean) get(FrameManager.class, "messageShown")).booleanValue());
    }

    static void waitPage(int state) throws Exception {
        // Up to 500 steps with a 10 ms sleep each give the script thread time to reach the wanted
        // state.
        for (int i = 0; i < 500 && pageState() != state; i++) {
            Phone.step();
            Thread.sleep(10);
        }
        assertEquals(state, pageState());
    }

    /** The test-only paid path: the activation flag set and saved as a paying script would (akg, then aka()). */
    static void activated(boolean on) {
        // Saved at once, so the stored flags agree with Game.flags[0].
        Game.flags[0] = on;
        Game.saveState();
    }

    /**
     * Unpaid means no paid amount for the item, activation flags[0] and the item's flag still
     * false, and coins unchanged.
     */
    static void assertUnpaid(int item, short coins) {
        assertEquals(0, Game.getPaidAmounts()[item]);
        assertFalse(Game.flags[0]);
        assertFalse(Game.flags[item]);
        assertEquals(coins, Game.coins);
    }

    static boolean has(String store) throws Exception {
        Storage s = Storage.open(store, true);
        int n = s.getNumRecords();
        s.close();
        return n > 0;
    }

    static int pageState() throws Exception {
        // Game.state is the purchase page's progress: 0 for the offer, 3 for the result in these
        // tests.
        return ((Integer) get(Game.class, "state")).intValue();
    }

    static int frame() throws Exception {
        return ((Integer) get(FrameManager.class, "currentFrame")).intValue();
    }

    static Object get(Class c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        // A null receiver, so get and set reach static fields only.
        return f.get(null);
    }

    static void set(Class c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
