/*
 * Drives the title flow from a fresh boot: the blinking start prompt, the main menu and its
 * settings, about, help and quit pages, and New game through the intro into play, plus a check of
 * TextUtil.drawAligned. Most checks read pixels of the 240 by 320 Phone.screen at fixed places.
 * Others read MenuScreen and Game2 statics, and MusicPlayer's private players array through the
 * reflective get helper. The menu tests start from Phone.boot and Phone.mainMenu, and the quit
 * test restores the MIDlet instance it clears.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The start, the main menu and its pages (settings and music, about and help, quit),
 * and New game through the slot screen and the class choice into the intro and the game.
 */
@RunWith(EmuRunner.class)
public class MenuJobsTest {

    /** Job 1: the blinking prompt over the background; the first key only shows the entries. */
    @Test
    public void startShowsPromptThenEntries() throws Exception {
        Phone.boot();
        Phone.mainMenu();
        // Clearing welcomed brings the prompt back even if an earlier test has already dismissed
        // it.
        MenuScreen.welcomed = false;
        int shown = 0;
        for (int i = 0; i < 8; i++) {
            Phone.step();
            if (lit(60, 300, 180, 314)) {
                shown++;
            }
        }
        // One frame in each cycle of 8 draws no prompt, which makes it blink.
        assertEquals("prompt blinks: 7 frames of 8", 7, shown);
        int[] corner = new int[1];
        Phone.screen.getRGB(corner, 0, 1, 5, 5, 1, 1);
        assertTrue("background drawn", (corner[0] & 0xffffff) != 0);
        // Until the first key no entry is drawn, so no row is highlighted.
        assertEquals("no entries yet", -1, selectedRow());
        // The first key only sets welcomed; the highlight then appears on row 0 without moving.
        Phone.press(Phone.DOWN);
        assertTrue(MenuScreen.welcomed);
        Phone.step();
        assertFalse("prompt gone", lit(60, 300, 180, 314));
        assertEquals("entries, the first press did not move", 0, selectedRow());
        assertEquals(2, Game2.currentState);
    }

    /** Job 2: Up/Down move the highlight over the six entries, skip the empty ones and wrap. */
    @Test
    public void upDownSkipEmptyEntriesAndWrap() throws Exception {
        Phone.boot();
        Phone.mainMenu();
        // Each key with the row and the menu entry expected after it. DOWN from entry 1 goes to
        // entry 4, skipping 2 and 3, and UP from row 0 wraps to row 5, entry 7. '8' and '2' act as
        // DOWN and UP.
        int[] keys = { Phone.DOWN, Phone.DOWN, Phone.UP, Phone.UP, Phone.UP, Phone.DOWN, '8', '2' };
        int[] rows = { 1, 2, 1, 0, 5, 0, 1, 0 };
        int[] entries = { 1, 4, 1, 0, 7, 0, 1, 0 };
        for (int i = 0; i < keys.length; i++) {
            Phone.press(keys[i]);
            assertEquals("row after key " + i, rows[i], selectedRow());
            assertEquals("entry after key " + i, entries[i], ((Integer) get(MenuScreen.class, "topMenuKeyIdx")).intValue());
        }
    }

    /** Job 3: settings turn the music off and on after two confirms; back steps out of each page. */
    @Test
    public void settingsTurnMusicOffAndOn() throws Exception {
        Phone.boot();
        // Music has to be on before the menu opens, so that the menu track, 2, is started.
        Game2.musicOn = true;
        Phone.mainMenu();
        assertTrue("menu music", playing(2));
        for (int t = 0; t < 2; t++) {
            // Tracks 0 and 1 have to be at least PREFETCHED, so switching to them later does not
            // wait on loading.
            assertTrue("track " + t + " of music.bin is ready", state(t) >= javax.microedition.media.Player.PREFETCHED);
        }
        Phone.press(Phone.DOWN, 2);
        Phone.press(Phone.FIRE);
        // Red text marks the selected option: y 125 to 145 is the on row, and 155 to 175 is the
        // off row.
        assertTrue("on is preselected", red(125, 145));
        Phone.press(Phone.DOWN);
        assertTrue(red(155, 175));
        Phone.press(Phone.FIRE);
        // While the question shows, neither option row is red. Back returns to the options with
        // the same row still chosen.
        assertFalse("the question", red(120, 180));
        Phone.press(Phone.SOFT_RIGHT);
        assertTrue("back to the options", red(155, 175));
        assertTrue("nothing changed yet", playing(2));
        // The question and then its confirm are each one FIRE. Only then does the music stop, and
        // the menu returns on Settings, row 2.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertFalse(Game2.musicOn);
        assertFalse("stopped", playing(2));
        assertEquals("back on Settings", 2, selectedRow());

        // Reopening preselects the current setting, now off; UP and two FIREs turn it on again.
        Phone.press(Phone.FIRE);
        assertTrue("off is preselected", red(155, 175));
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertTrue(Game2.musicOn);
        assertTrue("started", playing(2));

        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        // Back from the options without a confirm leaves the page (state 0) and keeps the setting.
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(0, MenuScreen.state);
        assertEquals(2, selectedRow());
        assertTrue("back without a confirm keeps the setting", Game2.musicOn);
        assertTrue(playing(2));
    }

    /** Job 4: about and help are paged six lines a page, << >> with Left/Right, back returns to the entry. */
    @Test
    public void aboutAndHelpArePaged() throws Exception {
        Phone.boot();
        Phone.mainMenu();
        // Row 3 opens About, state 5. Its six lines fill y 192 to 216, and y 217 to 240 stays
        // dark.
        Phone.press(Phone.DOWN, 3);
        Phone.press(Phone.FIRE);
        assertEquals(5, MenuScreen.state);
        assertTrue("six lines", lit(0, 192, 240, 216));
        assertFalse("no seventh", lit(0, 217, 240, 240));
        // The << and >> marks sit at fixed rects under the text. On the first page only >> shows.
        assertFalse("<<", lit(80, 250, 106, 266));
        assertTrue(">>", lit(134, 250, 160, 266));
        // Whole-screen snapshots prove that LEFT on the first page and RIGHT on the last page
        // change nothing.
        int[] first = pixels();
        Phone.press(Phone.LEFT);
        assertArrayEquals("no page before the first", first, pixels());
        Phone.press(Phone.RIGHT);
        assertTrue("<<", lit(80, 250, 106, 266));
        assertFalse("last page", lit(134, 250, 160, 266));
        int[] second = pixels();
        Phone.press(Phone.RIGHT);
        assertArrayEquals("no page after the last", second, pixels());
        Phone.press(Phone.LEFT);
        assertArrayEquals(first, pixels());
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(0, MenuScreen.state);
        assertEquals("back on About", 3, selectedRow());

        // Help, one row down, is state 6. It has a second page as well and different text.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(6, MenuScreen.state);
        assertTrue(lit(134, 250, 160, 266));
        assertFalse("its own text", java.util.Arrays.equals(first, pixels()));
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals("back on Help", 4, selectedRow());
    }

    /** Job 5: back from the quit prompt returns to the entry; confirm quits (the MIDlet itself is kept alive for the other tests). */
    @Test
    public void quitPromptBackAndConfirm() throws Exception {
        Phone.boot();
        Game2.musicOn = true;
        Phone.mainMenu();
        // UP from row 0 wraps to Quit, row 5.
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertEquals(7, MenuScreen.state);
        assertTrue("the question", lit(0, 140, 240, 160));
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(0, MenuScreen.state);
        assertEquals("back on Quit", 5, selectedRow());
        Phone.press(Phone.FIRE);
        // The instance is cleared only for the confirm, and finally puts it back and reopens the
        // menu, so later tests in this JVM still find the MIDlet.
        CMIDlet midlet = CMIDlet.instance;
        CMIDlet.instance = null;
        try {
            Phone.press(Phone.FIRE);
            assertFalse("quitting stops the music", playing(2));
        } finally {
            CMIDlet.instance = midlet;
            Phone.mainMenu();
        }
    }

    /** Job 6: New game, a free slot, a class, then the intro story with its pictures, ending in the game. */
    @Test
    public void newGameIntroEndsInTheGame() throws Exception {
        Phone.boot();
        Phone.mainMenu();
        Phone.press(Phone.FIRE);
        assertEquals("slot screen", 1, MenuScreen.state);
        // Twelve frames let the slot screen settle before the keys.
        Phone.steps(12);
        Phone.press(Phone.DOWN, 2);
        // When the third slot holds data, '0' and FIRE are pressed first to free it.
        if (GameFlags.slotData[2] != null) {
            Phone.press('0');
            Phone.press(Phone.FIRE);
        }
        Phone.press(Phone.FIRE);
        // The class choice runs in Game2 state 17, and FIRE moves on to the intro, state 15.
        assertEquals("class choice", 17, Game2.currentState);
        Phone.press(Phone.FIRE);
        assertEquals("intro", 15, Game2.currentState);
        // Ten frames bring up the first picture. One more frame changes the screen because the
        // text scrolls.
        Phone.steps(10);
        Image first = Game2.storyImage;
        assertNotNull("first picture", first);
        int[] before = pixels();
        Phone.step();
        assertFalse("the text scrolls", java.util.Arrays.equals(before, pixels()));
        Phone.steps(250);
        assertNotNull("second picture", Game2.storyImage);
        assertNotSame(first, Game2.storyImage);
        // Runs the intro to its end, capped at 3000 frames. It must end in state 4 with a player,
        // stage 0 and no story picture left.
        for (int i = 0; i < 3000 && Game2.currentState == 15; i++) {
            Phone.step();
        }
        assertEquals("the story ends in the game", 4, Game2.currentState);
        assertNotNull(Game2.player);
        assertEquals(0, Game2.stage);
        assertNull(Game2.storyImage);
    }

    /** TextUtil.drawAligned places text by the HCENTER, RIGHT and BOTTOM bits its callers pass. */
    @Test
    public void drawAlignedHonoursAnchorBits() throws Exception {
        Phone.boot();
        // Expected positions are derived from the width of the test string and the font height.
        int w = TextUtil.textWidth("MMMM"), h = Fonts.main.getHeight();
        // Each case is {anchor, expected left, expected top} for text drawn at (100, 100). HCENTER
        // gives 100 - w / 2 and BOTTOM gives 100 - h, while VCENTER is expected at the same top as
        // TOP.
        int[][] cases = {
            { Graphics.LEFT | Graphics.TOP, 100, 100 },
            { Graphics.HCENTER | Graphics.TOP, 100 - w / 2, 100 },
            { Graphics.RIGHT | Graphics.TOP, 100 - w, 100 },
            { Graphics.HCENTER | Graphics.BOTTOM, 100 - w / 2, 100 - h },
            { Graphics.LEFT | Graphics.BOTTOM, 100, 100 - h },
            { Graphics.RIGHT | Graphics.BOTTOM, 100 - w, 100 - h },
            { Graphics.HCENTER | Graphics.VCENTER, 100 - w / 2, 100 },
        };
        for (int i = 0; i < cases.length; i++) {
            // A fresh black image for each case, so box sees only this string.
            Image img = Image.createImage(240, 200);
            Graphics g = img.getGraphics();
            g.setColor(0);
            g.fillRect(0, 0, 240, 200);
            TextUtil.drawAligned(g, "MMMM", 100, 100, cases[i][0], 0xffffff, -1);
            int[] box = box(img);
            // The small margins allow for empty glyph columns at the edges. The left may sit up to
            // 3 pixels in, the right up to 4 short of left plus w, and the bottom up to 1 past top
            // plus h.
            assertTrue("anchor " + cases[i][0] + " left " + box[0], box[0] >= cases[i][1] && box[0] <= cases[i][1] + 3);
            assertTrue("anchor " + cases[i][0] + " right " + box[2], box[2] <= cases[i][1] + w && box[2] >= cases[i][1] + w - 4);
            assertTrue("anchor " + cases[i][0] + " top " + box[1], box[1] >= cases[i][2] && box[3] <= cases[i][2] + h + 1);
        }
    }

    // ---------------------------------------------------------------- helpers

    /** Which of the six entry rows shows the highlighted label (-1 none). */
    static int selectedRow() {
        int found = -1;
        int[] p = new int[1];
        for (int k = 0; k < 6; k++) {
            // Row k is sampled at x 120, y 31 * (k + 1) + 10, which puts row 0 at y 41 and row 5
            // at y 196. A red channel above 150 counts as highlighted.
            Phone.screen.getRGB(p, 0, 1, 120, 31 * (k + 1) + 10, 1, 1);
            if (((p[0] >> 16) & 0xff) > 150) {
                // A second highlighted row fails at once rather than returning the later one.
                assertEquals("one highlighted row", -1, found);
                found = k;
            }
        }
        return found;
    }

    /** Any pixel brighter than the dark background in the rect. */
    static boolean lit(int x0, int y0, int x1, int y1) {
        int[] p = new int[(x1 - x0) * (y1 - y0)];
        Phone.screen.getRGB(p, 0, x1 - x0, x0, y0, x1 - x0, y1 - y0);
        for (int i = 0; i < p.length; i++) {
            int c = p[i];
            // A channel sum above 300 separates drawn text from the dark background.
            if (((c >> 16) & 0xff) + ((c >> 8) & 0xff) + (c & 0xff) > 300) {
                return true;
            }
        }
        return false;
    }

    /** Red text (the highlighted option) somewhere in rows y0..y1. */
    static boolean red(int y0, int y1) {
        // Scans the full 240-pixel width, for exact pure red only.
        int[] p = new int[240 * (y1 - y0)];
        Phone.screen.getRGB(p, 0, 240, 0, y0, 240, y1 - y0);
        for (int i = 0; i < p.length; i++) {
            if ((p[i] & 0xffffff) == 0xff0000) {
                return true;
            }
        }
        return false;
    }

    static int[] pixels() {
        int[] p = new int[240 * 320];
        Phone.screen.getRGB(p, 0, 240, 0, 0, 240, 320);
        return p;
    }

    /** Bounding box {left, top, right, bottom} of the non-black pixels. */
    static int[] box(Image img) {
        int w = img.getWidth(), h = img.getHeight();
        int[] p = new int[w * h];
        img.getRGB(p, 0, w, 0, 0, w, h);
        // Starts at {w, h, -1, -1}, so an image with no lit pixel returns those values unchanged.
        // Right and bottom are exclusive, hence the + 1.
        int[] b = { w, h, -1, -1 };
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if ((p[y * w + x] & 0xffffff) != 0) {
                    b[0] = Math.min(b[0], x);
                    b[1] = Math.min(b[1], y);
                    b[2] = Math.max(b[2], x + 1);
                    b[3] = Math.max(b[3], y + 1);
                }
            }
        }
        return b;
    }

    static boolean playing(int track) throws Exception {
        return state(track) == javax.microedition.media.Player.STARTED;
    }

    static int state(int track) throws Exception {
        javax.microedition.media.Player p = ((javax.microedition.media.Player[]) get(MusicPlayer.class, "players"))[track];
        // -1 stands for a track with no player, which never equals STARTED or reaches PREFETCHED.
        return p == null ? -1 : p.getState();
    }

    static Object get(Class c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        // setAccessible opens private fields. The null receiver works here only because the fields
        // read are static.
        f.setAccessible(true);
        return f.get(null);
    }
}
