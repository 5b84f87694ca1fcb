/*
 * Plays the game through Phone, pressing keys frame by frame and asserting on Game2's static
 * state, the frame shown and actors' data and stats arrays. Every test first calls Phone.newGame,
 * directly or through stage, so each starts from a fresh game in slot 1. The helpers go, attack
 * and nearestMonster read the hero's position from data[8] and data[9] and press one key per call,
 * so every loop pass moves the game on by at least one tick. frame reads FrameManager's current
 * frame by reflection. The later tests call game methods such as onHit, changeHp and Actor.create
 * directly to check the rules behind the jobs.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Playing a stage: one test a job (driven with keys through the canvas, frame by frame), then the
 * rules the jobs rest on. Stage 0 holds the shop NPC (150,205), the storage NPC (230,205), the
 * teleporter (330,260), props 20/21, fighter 30 and spawner 100 with units 101..106 (rules 0,0,1,2,3,4);
 * stage 1 a continuous spawner with a time limit.
 */
@RunWith(EmuRunner.class)
public class PlayJobsTest {

    // ------------------------------------------------------------------ helpers

    private static void stage(int n) throws Exception {
        // A new game always starts on stage 0. For any other n, that stage is loaded and one frame
        // is run so its actors exist before a test looks them up.
        Phone.newGame();
        if (n != 0) {
            Game2.loadStage(n);
            Phone.step();
        }
    }

    private static Player hero() {
        return Game2.player;
    }

    /** Walks with the arrows to (x, y): first up/down, then left/right. */
    private static void go(int x, int y) {
        // The loop stops as soon as the state leaves 4 (for example when the teleporter's frame
        // opens). The limit of 400 presses keeps a blocked hero from hanging the test.
        for (int i = 0; i < 400 && Game2.currentState == 4; i++) {
            int dx = x - hero().data[8];
            int dy = y - hero().data[9];
            // The vertical gap is closed first and a gap under 3 counts as reached. From (60,205),
            // go(590,240) presses DOWN until dy is below 3, then RIGHT until dx is.
            if (Math.abs(dy) >= 3) {
                Phone.press(dy < 0 ? Phone.UP : Phone.DOWN);
            } else if (Math.abs(dx) >= 3) {
                Phone.press(dx < 0 ? Phone.LEFT : Phone.RIGHT);
            } else {
                return;
            }
        }
    }

    /** One player move against a: line up, face it, hit it. */
    private static void attack(Actor a) {
        // One press per call, as in every other branch, so callers can loop until their own
        // condition holds.
        if (Game2.currentState != 4) {
            // walked onto the teleporter: frame 34 is left with back
            Phone.press(Phone.SOFT_RIGHT);
            return;
        }
        Player p = hero();
        // The order matters: line up within 6 vertically, close to within 26 horizontally, then
        // face the target, and only then fire.
        int dx = a.data[8] - p.data[8];
        int dy = a.data[9] - p.data[9];
        if (Math.abs(dy) > 6) {
            Phone.press(dy < 0 ? Phone.UP : Phone.DOWN);
        } else if (Math.abs(dx) > 26) {
            Phone.press(dx < 0 ? Phone.LEFT : Phone.RIGHT);
        } else if ((dx < 0) != (p.data[16] == 0)) {
            Phone.press(dx < 0 ? Phone.LEFT : Phone.RIGHT);
        } else {
            // The 8 frames give the swing time to play out before the next call measures the
            // distances again.
            Phone.press(Phone.FIRE);
            Phone.steps(8);
        }
    }

    private static Actor nearestMonster() {
        Actor best = null;
        // 1 << 20 is 1048576, larger than any distance on a 960 by 320 map, so the first candidate
        // always replaces it.
        int bd = 1 << 20;
        for (int i = 0; i < Game2.actorCount; i++) {
            Actor a = Game2.actors[i];
            // Flags are read as the assertions elsewhere use them: 16 set means on stage, 8192 set
            // means gone.
            if (a instanceof Monster2 && a.hasFlag(16) && !a.hasFlag(8192)) {
                int d = Math.abs(a.data[8] - hero().data[8]) + Math.abs(a.data[9] - hero().data[9]);
                if (d < bd) {
                    bd = d;
                    best = a;
                }
            }
        }
        return best;
    }

    private static int frame() throws Exception {
        // currentFrame is private and static, so it has to be made accessible and is read with a
        // null receiver.
        java.lang.reflect.Field f = FrameManager.class.getDeclaredField("currentFrame");
        f.setAccessible(true);
        return f.getInt(null);
    }

    /** Opens the menu ring and closes it (also leaves the frame last shown). */
    private static void ring() throws Exception {
        // SOFT_LEFT opens the ring (state 17, frame 1) and SOFT_RIGHT goes back to 4. The death
        // test relies on the frame staying at 1 afterwards.
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(17, Game2.currentState);
        assertEquals(1, frame());
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(4, Game2.currentState);
    }

    /** Fighter 30 off the stage (as when it has fled), so only the hero and the partner fight. */
    private static void noFighter() {
        // Setting 8192 as well as despawning keeps nearestMonster and the flag checks in the tests
        // from counting fighter 30.
        Actor h = Game2.findActor(30);
        h.despawn();
        h.setFlag(8192);
    }

    /** The quest book: the system page of the menu ring, its first entry. */
    private static void book() throws Exception {
        // The key order matters: open the ring, move to the system page, then select. Reaching the
        // book is checked by frame 33.
        Phone.press(Phone.SOFT_LEFT);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(33, frame());
    }

    private static int bag() {
        // A stack of common drops counts once here; countStacked adds the rest.
        return hero().items.size() + hero().equipments.size();
    }

    // ------------------------------------------------------------------ the jobs

    @Test
    public void walkWithHeldKeysTheViewFollowsAndFireHits() throws Exception {
        // newGame leaves the hero on stage 0, which has prop 20.
        Phone.newGame();
        int x0 = hero().data[8];
        // a held key: one press, then the emulator's repeats
        Game2.instance.keyPressed(Phone.RIGHT);
        for (int i = 0; i < 60; i++) {
            // Repeats at i = 3, 7, ..., 59 give 15 keyRepeated calls over 60 frames.
            if (i % 4 == 3) {
                Game2.instance.keyRepeated(Phone.RIGHT);
            }
            Phone.step();
        }
        assertTrue("held right walks on", hero().data[8] - x0 >= 150);
        // The view's left edge stays 120 left of the hero, which centres the hero on the 240-wide
        // screen.
        assertEquals(hero().data[8] - 120, Game2.viewBounds[0]);
        Actor prop = Game2.findActor(20);
        // At (392,220) a RIGHT press faces prop 20, so the FIRE that follows lands.
        go(392, 220);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        // These tests read stats[2] below stats[3] as damage taken. The loop allows up to 12
        // frames for the hit to register.
        for (int i = 0; i < 12 && prop.stats[2] == prop.stats[3]; i++) {
            Phone.step();
        }
        assertTrue(prop.stats[2] < prop.stats[3]);
        assertEquals("hit reaction", 1, prop.data[3] % 2);
    }

    @Test
    public void heroFighterPatrolsHitsAndFleesWhenBeaten() throws Exception {
        stage(1);
        Hero h = (Hero) Game2.findActor(30);
        int x0 = h.data[8];
        Phone.steps(10);
        // && binds tighter than ||, so this passes on state 3 alone, or on state 2 once the
        // fighter has moved.
        assertTrue("patrols", h.data[8] != x0 && h.data[3] == 2 || h.data[3] == 3);
        StringBuffer seen = new StringBuffer(",");
        // Up to 4000 calls, ending at state 6 or 7.
        for (int i = 0; i < 4000 && h.data[3] != 6 && h.data[3] != 7; i++) {
            attack(h);
            // Each state is recorded between commas, so the pattern below finds a lone 4, 5 or 8,
            // the light, heavy and block states of the hits test.
            seen.append(h.data[3]).append(',');
        }
        assertTrue(h.data[3] == 6 || h.data[3] == 7);
        assertTrue("hurt or blocked: " + seen, seen.toString().matches(".*,[458],.*"));
        for (int i = 0; i < 200 && !h.hasFlag(8192); i++) {
            Phone.step();
        }
        assertTrue("fled off the view", h.hasFlag(8192) && !h.hasFlag(16));
        // Fleeing must leave the fighter more than 40 pixels beyond either side of the view.
        assertTrue(h.data[8] < Game2.viewBounds[0] - 40 || h.data[8] > Game2.viewBounds[2] + 40);
    }

    @Test
    public void propBreaksCountsAKillAndTheDropGoesInTheBag() throws Exception {
        Phone.newGame();
        // Baselines are taken before the fight so that only the change is asserted.
        int kills = Game2.session.killCount;
        int bag = bag();
        Actor prop = Game2.findActor(20);
        go(60, 205);
        for (int i = 0; i < 300 && !prop.hasFlag(8192); i++) {
            attack(prop);
        }
        assertTrue(prop.hasFlag(8192));
        assertEquals(kills + 1, Game2.session.killCount);
        // The test then walks to (420,223) and allows 8 frames for the pickup.
        go(420, 223);
        Phone.steps(8);
        assertEquals(bag + 1, bag());
    }

    @Test
    public void talkGivesAQuestKeyZeroTracksItsWayItsPropReachesItAndTheNextTalkHandsItIn() throws Exception {
        Phone.newGame();
        SaveJobsTest.talkToNpc();
        // Quest states as this test walks them: 1 taken, 99 done but not handed in, 100 handed in.
        assertEquals(1, Quest.all[0].state);
        Phone.press(Phone.SOFT_RIGHT);
        book();
        // Key 0 in the book tracks the quest. The next frame sets questMarker to the way out,
        // actor 12.
        Phone.press('0');
        Phone.step();
        assertSame("the book's arrow: the way out", Game2.findActor(12), Game2.questMarker);
        TradeJobsTest.out();
        // Coming down from (330,225) to (330,240) reaches the teleporter at (330,260). FIRE takes
        // its first entry, stage 1.
        go(330, 225);
        go(330, 240);
        Phone.press(Phone.FIRE);
        assertEquals(1, Game2.stage);
        noFighter();
        Actor prop = Game2.findActor(20);
        Phone.step();
        assertSame("the goal prop", prop, Game2.questMarker);
        // Each call is one move, and the loop ends when the quest leaves state 1.
        for (int i = 0; i < 300 && Quest.all[0].state == 1; i++) {
            attack(prop);
        }
        assertEquals(99, Quest.all[0].state);
        // The popup's private text field is read through MenuJobsTest.get.
        assertEquals("Nhi\u1ec7m v\u1ee5 \u0111\u00e3 ho\u00e0n th\u00e0nh, h\u00e3y \u0111i tr\u00ecnh!", MenuJobsTest.get(Popup.class, "text"));
        book();
        assertTrue(Quest.all[0].title.endsWith("(ch\u01b0a tr\u00ecnh)"));
        TradeJobsTest.out();
        // (160,300) is the way back on stage 1, which FIRE takes to stage 0.
        go(160, 300);
        Phone.press(Phone.FIRE);
        assertEquals(0, Game2.stage);
        Phone.step();
        assertTrue("to hand in", Game2.questMarker instanceof Npc);
        // With the quest at 99, talking to the NPC hands it in and opens the next quest.
        SaveJobsTest.talkToNpc();
        assertEquals(100, Quest.all[0].state);
        assertEquals("the next quest", 1, Quest.all[1].state);
        Phone.press(Phone.SOFT_RIGHT);
        assertNull("handed in: not tracked", Game2.questMarker);
        book();
        assertTrue(Quest.all[0].title.endsWith("(\u0111\u00e3 xong)"));
    }

    @Test
    public void spawnerWaveIsFoughtThroughToTheResultsAndTheNextStage() throws Exception {
        Phone.newGame();
        go(60, 205);
        // Standing at (590,240) puts the hero in the spawner's arena.
        go(590, 205);
        go(590, 240);
        EnemySpawner sp = (EnemySpawner) Game2.findActor(100);
        // Frame 34 (the teleporter) is allowed because attack leaves it, so a stray walk onto it
        // does not end the loop.
        for (int i = 0; i < 3000 && (Game2.currentState == 4 || frame() == 34); i++) {
            Actor m = nearestMonster();
            if (m != null) {
                attack(m);
            } else {
                Phone.step();
            }
        }
        assertTrue(sp.hasFlag(8192));
        // Clearing the wave opens the results frame 18 in state 17. After 60 frames, FIRE goes on
        // to stage 1 and sets progressFlags[9] to 1.
        assertEquals(17, Game2.currentState);
        assertEquals(18, frame());
        Phone.steps(60);
        Phone.press(Phone.FIRE);
        assertEquals(4, Game2.currentState);
        assertEquals(1, Game2.stage);
        assertEquals(1, Game2.progressFlags[9]);
    }

    @Test
    public void deathReturnsToTownForAFeeOrRevivesThroughTheUnpaidPurchasePage() throws Exception {
        Phone.newGame();
        // The money and exp added here fix what the assertions after the return to town expect.
        hero().addMoney(999);
        hero().addExp(50);
        go(200, 240);
        ring();
        // A -30000 change empties any HP. One frame later the death frame 31 shows.
        hero().changeHp(-30000);
        Phone.step();
        assertEquals(31, frame());
        // DOWN then FIRE picks the second choice, the return to town for a fee: full HP at
        // (72,200).
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(4, Game2.currentState);
        assertEquals(700, Game2.money);
        assertEquals(35, hero().exp);
        assertEquals(hero().stats[3], hero().stats[2]);
        assertEquals(72, hero().data[8]);
        assertEquals(200, hero().data[9]);
        assertFalse(hero().hasFlag(8192));

        ring();
        hero().changeHp(-30000);
        Phone.step();
        // FIRE picks the first choice, which opens state 19.
        Phone.press(Phone.FIRE);
        assertEquals(19, Game2.currentState);
        Phone.press(Phone.SOFT_LEFT);
        // The real-time sleeps between frames give the purchase page time to run, as on a phone.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            Phone.step();
        }
        for (int i = 0; i < 20 && Game2.currentState == 19; i++) {
            Phone.press(Phone.SOFT_RIGHT);
            Thread.sleep(50);
        }
        assertEquals(17, Game2.currentState);
        assertEquals(31, frame());
        // With no purchase paid, the hero stays at 0 HP on frame 31.
        assertEquals(0, hero().stats[2]);
    }

    @Test
    public void shopAndStorageNpcsOpenFrame23AndTheTeleporterMovesToTheChosenStage() throws Exception {
        Phone.newGame();
        // (128,205) is next to the shop NPC at (150,205). The first FIRE talks (state 8) and the
        // second opens frame 23.
        go(128, 205);
        Phone.press(Phone.FIRE);
        assertEquals(8, Game2.currentState);
        Phone.press(Phone.FIRE);
        assertEquals(23, frame());
        assertEquals(0, FrameManager.shopType);
        for (int i = 0; i < 6 && Game2.currentState != 4; i++) {
            Phone.press(Phone.SOFT_RIGHT);
        }
        int x = hero().data[8];
        Phone.steps(6);
        // Six idle frames after closing must leave the hero's x unchanged.
        assertEquals("no walking on after the shop", x, hero().data[8]);
        go(208, 205);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertEquals(23, frame());
        assertEquals(1, FrameManager.shopType);
        for (int i = 0; i < 6 && Game2.currentState != 4; i++) {
            Phone.press(Phone.SOFT_RIGHT);
        }
        go(330, 225);
        go(330, 240);
        assertEquals(34, frame());
        // RIGHT moves to the teleporter's second entry, stage 2.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        assertEquals(4, Game2.currentState);
        assertEquals(2, Game2.stage);
        assertEquals("Nam c\u1ea3ng B\u00ecnh Nguy\u00ean", Game2.teleportName);
    }

    @Test
    public void menuRingOpensAndClosesAndAChosenPartnerFollowsAndFights() throws Exception {
        Phone.newGame();
        ring();
        // the partners have joined (stage clears) and were bought (a paid purchase)
        Game2.progressFlags[9] = 2;
        Game2.progressFlags[45] = 3;
        Phone.press(Phone.SOFT_LEFT);
        // Each '3' press moves on until frame 6, the partner page. SOFT_LEFT there chooses a
        // partner.
        for (int i = 0; i < 8 && frame() != 6; i++) {
            Phone.press('3');
        }
        assertEquals(6, frame());
        Phone.press(Phone.SOFT_LEFT);
        EntityList partner = hero().partner;
        assertNotNull(partner);
        // Closing can take several presses. The 3 frames between them let each page settle.
        for (int i = 0; i < 10 && Game2.currentState != 4; i++) {
            Phone.steps(3);
            Phone.press(Phone.SOFT_RIGHT);
        }
        Phone.step();
        assertTrue(Game2.objects.contains(partner));
        noFighter();
        go(60, 205);
        go(560, 205);
        Phone.steps(20);
        // After 20 frames the partner must be within 40 pixels of the hero.
        assertTrue("follows", Math.abs(partner.data[8] - hero().data[8]) <= 40);
        // the hero does not attack: what the units lose, the partner has dealt
        go(590, 240);
        boolean struck = false;
        for (int i = 0; i < 600 && !struck && Game2.currentState == 4; i++) {
            Phone.step();
            // Units 101 to 106 are the spawner's. Any one below full HP counts.
            for (int k = 101; k <= 106; k++) {
                Actor m = Game2.findActor(k);
                struck |= m.stats[2] < m.stats[3];
            }
        }
        assertTrue("fights", struck);
    }

    @Test
    public void killsAreCountedIntoTheSessionAndReachTheKillAchievement() throws Exception {
        Phone.newGame();
        // slot is 1-based, so slot - 1 indexes slotProgress. Entry 0 is cleared so the award can
        // be seen.
        boolean[] claimed = Game2.slotProgress[GameFlags.slot - 1];
        claimed[0] = false;
        // Starting at 99, the prop's kill makes 100, which must mark the award and pay at least
        // 2000.
        Game2.session.killCount = 99;
        int money = Game2.money;
        Actor prop = Game2.findActor(20);
        go(60, 205);
        for (int i = 0; i < 300 && !prop.hasFlag(8192); i++) {
            attack(prop);
        }
        Phone.step();
        assertEquals(100, Game2.session.killCount);
        assertTrue(claimed[0]);
        assertTrue(Game2.money >= money + 2000);
    }

    // ------------------------------------------------------------------ the rules

    @Test
    public void spawnRulesReleaseUnitsInTurnAndTheWaveCountdownEndsTheStage() throws Exception {
        Phone.newGame();
        noFighter();
        go(60, 205);
        go(560, 205);
        // Each RIGHT press moves on until the arena's spawner takes over.
        for (int i = 0; i < 20 && Game2.currentSpawner == null; i++) {
            Phone.press(Phone.RIGHT);
        }
        EnemySpawner sp = (EnemySpawner) Game2.currentSpawner;
        assertNotNull(sp);
        Actor[] u = new Actor[7];
        for (int i = 1; i <= 6; i++) {
            u[i] = Game2.findActor(100 + i);
        }
        // rule 0 at once; the others wait
        assertTrue(u[1].hasFlag(16) && u[2].hasFlag(16));
        assertFalse(u[3].hasFlag(16) || u[4].hasFlag(16) || u[5].hasFlag(16) || u[6].hasFlag(16));
        assertTrue("view kept in the arena", Game2.viewBounds[0] >= 600);
        // rule 2: after unit 101 is gone
        u[1].onHit(hero(), 1000);
        for (int i = 0; i < 40 && !u[1].hasFlag(8192); i++) {
            Phone.step();
        }
        Phone.step();
        assertTrue(u[4].hasFlag(16));
        // rule 4: when unit 102's HP drops below 15
        u[2].changeHp(-10);
        Phone.step();
        assertFalse(u[6].hasFlag(16));
        u[2].changeHp(-6);
        Phone.step();
        assertTrue(u[6].hasFlag(16));
        // rule 3: 6 s after the start
        while (sp.tickCount < 6000 / 70 - 2) {
            Phone.step();
        }
        assertFalse(u[5].hasFlag(16));
        Phone.steps(3);
        assertTrue(u[5].hasFlag(16));
        // rule 1: when it comes into view
        go(850, hero().data[9]);
        Phone.step();
        assertTrue(u[3].hasFlag(16));
        // all gone: the countdown (2 s) runs, then the spawner leaves and the stage is cleared
        for (int i = 1; i <= 6; i++) {
            if (!u[i].hasFlag(8192)) {
                u[i].onHit(hero(), 1000);
            }
        }
        // Flag 16384 marks the countdown. 2 s at 70 ms is about 29 ticks, so the spawner is still
        // there after 20 frames and gone after 32.
        for (int i = 0; i < 40 && !sp.hasFlag(16384); i++) {
            Phone.step();
        }
        assertTrue(sp.hasFlag(16384));
        Phone.steps(20);
        assertFalse(sp.hasFlag(8192));
        Phone.steps(12);
        assertTrue(sp.hasFlag(8192));
        assertEquals(18, frame());
    }

    @Test
    public void continuousSpawnerReloadsItsWaveAndTheTimeLimitEndsTheStage() throws Exception {
        stage(1);
        noFighter();
        assertFalse(Game2.unlimitedTime);
        go(60, 205);
        go(590, 205);
        EnemySpawner sp = (EnemySpawner) Game2.currentSpawner;
        assertNotNull(sp);
        Actor first = Game2.findActor(101);
        // Units 101 to 103 are stage 1's wave. Beating them makes the spawner reload: a new actor
        // object under id 101, and waveCount 1.
        for (int k = 101; k <= 103; k++) {
            Game2.findActor(k).onHit(hero(), 1000);
        }
        for (int i = 0; i < 40 && Game2.findActor(101) == first; i++) {
            Phone.step();
        }
        assertEquals(1, EnemySpawner.waveCount);
        Actor again = Game2.findActor(101);
        assertNotSame(first, again);
        Phone.steps(2);
        assertTrue("next wave", again.hasFlag(16) && !again.hasFlag(8192));
        // A time limit of 3 runs out within 4 frames and shows the results. FIRE then replays
        // stage 1.
        Game2.timeLimit = 3;
        Phone.steps(4);
        assertEquals(18, frame());
        Phone.steps(45);
        Phone.press(Phone.FIRE);
        assertEquals("the stage is played again", 1, Game2.stage);
    }

    @Test
    public void resultsUnlockNoInjuryAndFastClearOnlyWhenEarned() throws Exception {
        // Each pair is {no injury, fast}. Case 0 sets 2 injuries and 1000 ticks, case 1 sets 0 and
        // 100. The awards are entries 3 and 4.
        boolean[][] cases = {{false, false}, {true, true}};
        for (int c = 0; c < 2; c++) {
            Phone.newGame();
            boolean[] claimed = Game2.slotProgress[GameFlags.slot - 1];
            claimed[3] = claimed[4] = false;
            Actor sp = Game2.findActor(100);
            // With the spawner gone, one frame ends the stage.
            sp.despawn();
            sp.setFlag(8192);
            hero().injuries = cases[c][0] ? 0 : 2;
            hero().elapsedTicks = cases[c][1] ? 100 : 1000;
            Phone.step();
            assertEquals(18, frame());
            Phone.steps(45);
            assertEquals(cases[c][0], claimed[3]);
            assertEquals(cases[c][1], claimed[4]);
        }
    }

    @Test
    public void dropTablesPickFromTheirRowAndPickupsGoToBagOrPurse() throws Exception {
        Phone.newGame();
        boolean rare = false, common = false;
        for (int n = 0; n < 40; n++) {
            // The record is made at (300,300), where the pickups are later collected. Its group
            // entry (index 17) is 0 here and 5 below.
            short[] rec = {2, 500, 0, 0, 0, 0, 3, 0, 300, 300, 0, 0, 0, 0, 0, 10, -1, 0, 0, 1, 2, 3, 0, 2, 0};
            assertEquals(1, breakProp(rec));
            Item it = (Item) Game2.objects.lastElement();
            // stats[14] tells a rare drop (1) from a common one (0). stats[15], the item id, must
            // be in the matching table's row 0.
            short[] row = it.stats[14] == 1 ? ItemData.rareDropTable[0] : ItemData.commonDropTable[0];
            boolean found = false;
            for (int i = 0; i < row.length; i++) {
                found |= row[i] == it.stats[15];
            }
            assertTrue(found);
            rare |= it.stats[14] == 1;
            common |= it.stats[14] == 0;
            if (n == 0) {
                // The first drop must be common or have bonusStats[0] equal to 1.
                assertTrue(it.stats[14] == 0 || it.bonusStats[0] == 1);
            }
        }
        assertTrue(rare && common);
        // group 5 has no drop; a sure extra drop scatters data[23] money pickups
        short[] rec = {2, 501, 0, 0, 0, 0, 3, 0, 300, 300, 0, 0, 0, 0, 0, 10, -1, 5, 0, 0, 0, 0, 0, 2, 100};
        assertEquals(2, breakProp(rec));
        assertTrue(Game2.objects.lastElement() instanceof Destructible);
        // walking over them: items into the bag, the extra pickups into the purse
        int bag = bag() + countStacked();
        int money = Game2.money;
        // The hero is placed on the drops. Eight update passes over objects with flag 8 let each
        // pickup finish and be removed.
        hero().data[8] = 300;
        hero().data[9] = 300;
        for (int i = 0; i < 8; i++) {
            for (int k = Game2.objects.size() - 1; k >= 0; k--) {
                Actor o = (Actor) Game2.objects.elementAt(k);
                if (o.hasFlag(8) && o.update()) {
                    Game2.objects.removeElementAt(k);
                }
            }
        }
        // All 40 item drops reach the bag, stacks included. The two money pickups add 10 each.
        assertEquals(bag + 40, bag() + countStacked());
        assertEquals(money + 2 * 10, Game2.money);
    }

    /** A prop made from the record and broken by the hero; returns how many objects it left. */
    private static int breakProp(short[] rec) {
        Actor prop = Actor.create(rec);
        prop.spawn();
        int objects = Game2.objects.size();
        // 100 damage and at most 30 updates, until the prop is gone. The count is taken after
        // spawn, so only what the prop leaves behind is counted.
        prop.onHit(hero(), 100);
        for (int i = 0; i < 30 && !prop.hasFlag(8192); i++) {
            prop.update();
        }
        return Game2.objects.size() - objects;
    }

    /** Common drops of one id stack: the bag counts them in state[2]. */
    private static int countStacked() {
        int extra = 0;
        for (java.util.Enumeration e = hero().items.elements(); e.hasMoreElements();) {
            // The bag counts each stack once already, so only the extra copies are added.
            extra += ((Equipment) e.nextElement()).state[2] - 1;
        }
        return extra;
    }

    @Test
    public void hitsHurtLightOrHeavyBlockAndAreSkippedWhileInvulnerable() throws Exception {
        Phone.newGame();
        Player p = hero();
        short[] rec = {1, 600, 0, 0, 0, 0, 2, 0, 300, 240, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 100, 6, 0, 1};
        Hero h = (Hero) Actor.create(rec);
        h.spawn();
        p.setState(Player.STATE_IDLE);
        // States the fighter shows when hit: 1 if hit while idle, 4 light hit, 5 heavy hit
        // (ATTACK2 at anim frame 3), 8 block once stats[13] is 100, 6 beaten.
        h.onHit(p, 0);
        assertEquals("hit while idle", 1, h.data[3]);
        h.setState((short) 2);
        h.onHit(p, 0);
        assertEquals("light", 4, h.data[3]);
        p.setState(Player.STATE_ATTACK2);
        p.anim[0] = 3;
        h.setState((short) 2);
        h.onHit(p, 0);
        assertEquals("heavy", 5, h.data[3]);
        h.stats[13] = 100;
        h.setState((short) 2);
        h.onHit(p, 0);
        assertEquals("block", 8, h.data[3]);
        // Starting from 100 HP, four hits, the block included, each take the player's stats[6].
        assertEquals(100 - 4 * p.stats[6], h.stats[2]);
        h.stats[2] = 1;
        h.onHit(p, 0);
        assertEquals("beaten", 6, h.data[3]);

        // the player: attack minus half the defence, at least a tenth; each hit is an injury
        p.setState(Player.STATE_IDLE);
        int hp = p.stats[2];
        int injuries = p.injuries;
        h.stats[6] = 40;
        // onHit returns false while the hit is skipped, so the loop retries from idle until one
        // lands.
        while (!p.onHit(h, 0)) {
            p.setState(Player.STATE_IDLE);
        }
        // Damage is attack minus half the player's defence (stats[7]). An attack of 2 must still
        // take 1 HP.
        assertEquals(hp - (40 - p.stats[7] / 2), p.stats[2]);
        assertEquals(injuries + 1, p.injuries);
        h.stats[6] = 2;
        hp = p.stats[2];
        while (!p.onHit(h, 0)) {
            p.setState(Player.STATE_IDLE);
        }
        assertEquals(hp - 1, p.stats[2]);
        p.revive();
        assertFalse("invulnerable after a revive", p.onHit(h, 0));
    }

    @Test
    public void theViewStaysInsideTheMap() throws Exception {
        Phone.newGame();
        Phone.press(Phone.LEFT, 30);
        // The hero stops 8 from the map's left edge, and the view is clamped at (0,0). y 170 is
        // the top of the walkable area.
        assertEquals(8, hero().data[8]);
        assertEquals(0, Game2.viewBounds[0]);
        assertEquals(0, Game2.viewBounds[1]);
        Phone.press(Phone.UP, 40);
        assertEquals("walk top", 170, hero().data[9]);
        // the stage's monsters may hold the hero up on the way
        for (int i = 0; i < 900 && hero().data[8] < 960 - 8; i++) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.RIGHT, 10);
        // The right-hand limit is 960 - 8. The view's right and bottom edges are clamped to 960
        // and 320.
        assertEquals(960 - 8, hero().data[8]);
        assertEquals(960, Game2.viewBounds[2]);
        assertEquals(320, Game2.viewBounds[3]);
    }
}
