import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Score upload from the system page (frame 7, "upload score"): the record goes to the loopback score
 * server (started on a free port; the game reaches it through its Score-Server setting) and its answer
 * is shown in the game; before stage 3 or with score 0 nothing is sent; a stopped server gives the
 * game's own failure text.
 */
@RunWith(EmuRunner.class)
public class UploadJobsTest {

    static final String FAILED = "T\u1ea3i d\u1eef li\u1ec7u l\u00ean th\u1ea5t b\u1ea1i";

    /** Score > 0 at stage 3: the server's answer (rank 1 of 1) is shown. */
    @Test
    public void uploadShowsTheServersAnswerWithTheRank() throws Exception {
        Object server = scoreServer();
        Object config = CMIDlet.config;
        try {
            scoreServer("http://127.0.0.1:" + BillingJobsTest.call(server, "getPort") + "/");
            stage3();
            Game2.score = 5000;
            String answer = upload();
            assertTrue(answer, answer.indexOf("5000") >= 0 && answer.indexOf(" 1/1") > 0);
            assertEquals(1, BillingJobsTest.call(server, "getRecordCount"));
            assertTrue(Game2.scoreSubmitted);
            assertFalse(Game2.uploading);
            assertFalse(Game2.submitPending);
            dismiss();
            assertEquals(17, Game2.currentState);
        } finally {
            BillingJobsTest.call(server, "stop");
            CMIDlet.config = config;
            GameHost.init();
            Storage.delete(BillingJobsTest.TRIAL);
        }
    }

    /** Before stage 3, or with score 0, the page says so and sends nothing. */
    @Test
    public void noUploadBeforeStage3OrWithScore0() throws Exception {
        Object server = scoreServer();
        Object config = CMIDlet.config;
        try {
            scoreServer("http://127.0.0.1:" + BillingJobsTest.call(server, "getPort") + "/");
            Phone.newGame();
            Game2.score = 5000;
            systemPageUpload();
            assertEquals("T\u1ea1m th\u1eddi kh\u00f4ng th\u1ec3 t\u1ea3i \u0111i\u1ec3m l\u00ean!", BillingJobsTest.get(FrameManager.class, "message"));
            BillingJobsTest.dismiss();

            stage3();
            Game2.score = 0;
            systemPageUpload();
            assertEquals("\u0110i\u1ec3m l\u00e0 0 kh\u00f4ng th\u1ec3 t\u1ea3i l\u00ean", BillingJobsTest.get(FrameManager.class, "message"));
            BillingJobsTest.dismiss();
            Thread.sleep(200);
            assertEquals("nothing sent", 0, BillingJobsTest.call(server, "getRecordCount"));
            assertFalse(Game2.scoreSubmitted);
            assertFalse(Game2.messageVisible);
        } finally {
            BillingJobsTest.call(server, "stop");
            CMIDlet.config = config;
            GameHost.init();
            Storage.delete(BillingJobsTest.TRIAL);
        }
    }

    /** With the server stopped the game shows its own failure text. */
    @Test
    public void stoppedServerShowsTheFailureText() throws Exception {
        Object server = scoreServer();
        int port = BillingJobsTest.call(server, "getPort");
        BillingJobsTest.call(server, "stop");
        Object config = CMIDlet.config;
        try {
            scoreServer("http://127.0.0.1:" + port + "/");
            stage3();
            Game2.score = 5000;
            assertEquals(FAILED, upload());
            dismiss();
        } finally {
            CMIDlet.config = config;
            GameHost.init();
            Storage.delete(BillingJobsTest.TRIAL);
        }
    }

    // ------------------------------------------------------------------ helpers

    /** A score server on a free loopback port, keeping its records in memory. */
    static Object scoreServer() throws Exception {
        return BillingJobsTest.serve("ScoreServer", new Object[] { new Integer(0), null },
                new Class[] { int.class, java.io.File.class });
    }

    /** The Score-Server setting, taken up by the network host as at start-up. */
    static void scoreServer(String url) throws Exception {
        Phone.boot();
        CMIDlet.config = url;
        GameHost.init();
    }

    /** A new game in stage 3 (the trial mark it leaves is removed at the end of each test). */
    static void stage3() throws Exception {
        Phone.newGame();
        Game2.loadStage(3);
        Phone.step();
        Game2.scoreSubmitted = false;
        assertEquals(3, Game2.stage);
    }

    /** From playing: the menu ring, the system page, down to "upload score", confirm. */
    static void systemPageUpload() throws Exception {
        for (int i = 0; i < 5 && Game2.currentState == 17; i++) {
            Phone.press(Phone.SOFT_RIGHT);
        }
        if (Game2.currentState == 4) {
            Phone.press(Phone.SOFT_LEFT);
            BillingJobsTest.dismiss();
            Phone.press(Phone.LEFT);
        }
        assertEquals(7, BillingJobsTest.frame());
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN, 3);
        Phone.press(Phone.FIRE);
    }

    /** Uploads and waits for the answer shown in the game. */
    static String upload() throws Exception {
        systemPageUpload();
        for (int i = 0; i < 300 && !(Game2.messageVisible && Game2.message != null); i++) {
            Phone.step();
            Thread.sleep(10);
        }
        assertTrue("an answer is shown", Game2.messageVisible);
        return Game2.message;
    }

    static void dismiss() {
        for (int i = 0; i < 30 && Game2.messageVisible; i++) {
            Phone.press(Phone.FIRE);
        }
        assertFalse(Game2.messageVisible);
    }
}
