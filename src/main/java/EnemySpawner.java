/*
 * Runs a spawner actor that owns a list of unit ids and decides each frame which units appear.
 * initStats must run first: it allocates stats and turns the second-based values in data into
 * frame counts using Game2.frameMillis. restart then reloads the timers, makes this the current
 * spawner and respawns units with rule 0. Each update calls applyRules to spawn units whose
 * trigger holds, counts the timers down and picks a spawnMode that either reloads the level or
 * starts the despawn countdown. waveCount is static, so every spawner shares it.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Actor that tracks up to 127 unit ids, decides each frame whether its wave is over, then runs a
 * countdown in stats[23] before it despawns itself.
 */
public final class EnemySpawner extends Actor {

    /**
     * Number of filled slots in unitIds; every loop in this class reads only the first unitCount
     * entries.
     */
    private short unitCount;
    // ids of the actors controlled by this spawner
    private short[] unitIds = new short[127];
    public byte spawnMode;

    static int waveCount;

    private byte maxWaves = 3;

    /**
     * Stores the unit's id from data[1]; once 127 ids are stored, further ids are dropped without
     * notice.
     */
    public final void addUnit(Actor monster) {
        int id = monster.data[1];
        if (unitCount < unitIds.length) {
            unitIds[unitCount++] = (short) id;
        }
    }

    public final void restart() {
        waveCount = 0;
        tickCount = 0;

        // The two spawn timers are reloaded from the frame counts that loadConfig computed into
        // stats[17] and stats[18].
        stats[20] = stats[17];
        stats[21] = stats[18];
        Game2.setActiveArea(getBounds());
        // Mode 15 is chosen when stats[15], copied from data[16], is 1; any other value gives mode
        // 14.
        int mode = 14;
        if (stats[15] == 1) {
            mode = 15;
        }

        Game2.setMode(mode);
        for (int i = 0; i < unitCount; i++) {
            Actor actor = Game2.findActor(unitIds[i]);
            // Only units that still exist, lack flag 8192 and use rule 0 (data[17] == 0) are
            // respawned here; units with other rules wait for applyRules.
            if (actor != null && !actor.hasFlag(8192) && actor.data[17] == 0) {
                if (actor instanceof Monster2) {
                    Monster2 iMonster = (Monster2) actor;
                    iMonster.reset();
                    iMonster.finished = false;
                    clearFlag(1024);
                }
                actor.spawn();
            }
        }
        spawn();
        Game2.currentSpawner = this;
        // Clears the player's streak, combo and bonus and sets energy to 49, then lowers the flag
        // so later restarts keep the player's values.
        if (Game2.pendingReset) {
            Game2.player.streak = 0;
            Game2.player.combo = 0;
            Game2.player.bonus = 0;
            Game2.player.energy = 49;
            Game2.pendingReset = false;
        }

    }

    public final void initStats() {
        // data[34] == 1 selects the longer run of 10 waves.
        if (data[34] == 1) {// TURN_CONTINUOUS
            maxWaves = 10;
        } else if (data[34] == 1) {
            maxWaves = 3;
        }

        // Replaces any earlier stats array, so this must run before restart or update, which both
        // index into stats.
        stats = new short[42];

        stats[14] = data[15];
        stats[15] = data[16];


        stats[16] = data[17];
        // Integer division gives whole frames, e.g. data[18] = 5 seconds at frameMillis 70 gives
        // 5000 / 70 = 71 frames.
        stats[17] = (short) (data[18] * 1000 / Game2.frameMillis);
        stats[18] = (short) (data[19] * 1000 / Game2.frameMillis);
        stats[19] = data[20];
        stats[22] = (short) (data[21] * 1000 / Game2.frameMillis);
        

        stats[38] = data[37];
        stats[39] = data[39];
        stats[40] = data[40];
        stats[41] = data[38];

        // Copies data[22..33] into stats[24..35].
        for (int s = 0; s < 12; s++) {
            stats[s + 24] = data[s + 22];
        }
        // Minutes to frames, e.g. stats[39] = 2 at 70 ms gives 120000 / 70 = 1714 frames; zero or
        // less means no time limit.
        Game2.timeLimit = stats[39] * 1000 * 60 / Game2.frameMillis;
        if (stats[39] > 0) {
            Game2.unlimitedTime = false;
        } else {
            Game2.unlimitedTime = true;
        }
    }

    public int getMaxWaves() {
        return maxWaves;
    }

    public final boolean canAttack() {
        return false;
    }

    public final byte[][] getFrameData() {
        return null;
    }

    public final void onIdle() {
    }

    /**
     * Acts only while flag 8 is set, and returns true only on the frame where the spawner
     * despawns.
     */
    public final boolean update() {
        if (hasFlag(8)) {
            tickCount++;
            Game2.session.frameCount++;
            // Paused frames still advance tickCount and the session frame count but skip the rules
            // and timers.
            if (isPaused()) {
                return false;
            }
            applyRules(false);
            // While the countdown runs, the timers and the wave check are skipped and update
            // returns false until stats[23] reaches 0.
            if (stats[23] > 0) {
                stats[23]--;
                if (stats[23] == 0) {
                    // mode 1: every remaining unit is switched to state 19
                    if (stats[16] == 1) {
                        for (int i = 0; i < unitCount; i++) {
                            Actor eSoldier = Game2.findActor(unitIds[i]);
                            if (eSoldier != null && !eSoldier.hasFlag(8192)) {
                                if (eSoldier instanceof Monster2) {
                                    eSoldier.setState((short)19);
                                }
                            }
                        }
                    }
                    // Flag 8192 marks this spawner as gone, which lets rule 2 units that name it
                    // in data[19] spawn.
                    despawn();
                    setFlag(8192);
                    return true;
                }
                return false;
            }
            if (stats[20] > 0) {
                stats[20]--;
            }
            if (stats[21] > 0) {
                stats[21]--;
            }
            spawnMode = -1;
            // check all actor has died
            boolean isAllDied = false;
            // With no units, isAllDied stays false, so an empty spawner can end only through its
            // timers. A unit counts as alive only if it exists, lacks flag 8192 and has flag 512.
            if (unitCount != 0) {
                isAllDied = true;
                for (int i = 0; i < unitCount; i++) {
                    Actor actor = Game2.findActor(unitIds[i]);
                    if (actor != null && !actor.hasFlag(8192) && actor.hasFlag(512)) {
                        isAllDied = false;
                        break;
                    }
                }
            }
            // A cleared wave takes priority over the timers, and timer 1 over timer 2, e.g.
            // stats[17] = 71 gives spawnMode 1 once stats[20] has counted down to 0.
            if (isAllDied) {
                spawnMode = 0;
            } else
            if (stats[17] > 0 && stats[20] == 0) {
                spawnMode = 1; // new spawn
            } else if (stats[18] > 0 && stats[21] == 0) {
                spawnMode = 2; // continuous spawn
            }
            if (spawnMode != -1) {
                // The length check keeps data[34] in range; in this mode a cleared wave reloads
                // the level instead of starting the countdown.
                if (data.length > 34 && data[34] == 1 && spawnMode == 0) { // TURN_CONTINUOUS
                    waveCount++;
                    Game2.loadLevel(Game2.levelIndex);
                    Hud.reset();
                    Effects.queue.removeAllElements();
                    return false;
                }
                // With no configured delay the countdown is 1, so the despawn happens on the next
                // active frame.
                if (stats[22] <= 0) {
                    stats[23] = 1;
                } else {
                    stats[23] = stats[22];
                }
                setFlag(16384);
            }
        }
        return false;
    }

    /**
     * Skips units that are missing or carry flag 8192, 8 or 16; with fromTurn set, only rule 1
     * units are checked.
     */
    public final void applyRules(boolean fromTurn) {
        for (int i = 0; i < unitCount; i++) {
            Actor aSoldier = Game2.findActor(unitIds[i]);
            if (aSoldier == null || aSoldier.hasFlag(8192) || aSoldier.hasFlag(8)
                    // data[17] is the rule of the unit
                    || aSoldier.hasFlag(16) || fromTurn && aSoldier.data[17] != 1) {
                continue;
            }
            switch (aSoldier.data[17]) {
                case 0:
                    // Rule 0 spawns only in the 10-wave mode and only while the shared waveCount
                    // is below maxWaves.
                    if (data[34] == 1 && waveCount < maxWaves) {
                        aSoldier.spawn();
                    }
                    break;
                case 1:
                    // Rule 1 spawns a unit once its bounds overlap the current view.
                    if (ArrayUtil.intersects(Game2.viewBounds, aSoldier.getBounds())) {
                        aSoldier.spawn();
                    }
                    break;
                case 2:
                    // Rule 2 waits until the actor whose id is in data[19] has flag 8192.
                    Actor actor = Game2.findActor(aSoldier.data[19]);
                    if (actor != null && actor.hasFlag(8192)) {
                        aSoldier.spawn();
                    }
                    break;
                case 3:
                    // data[18] is in seconds at a fixed 70 ms per frame, e.g. 3 gives 3000 / 70
                    // = 42 ticks.
                    if (tickCount >= (aSoldier.data[18]) * 1000 / 70) {
                        aSoldier.spawn();
                    }
                    break;
                case 4:
                    Actor referenced = Game2.findActor(aSoldier.data[19]);
                    // Rule 4 spawns once the referenced actor's stats[2] drops below data[18].
                    if (referenced != null && referenced.stats[2] < aSoldier.data[18]) {
                        aSoldier.spawn();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Draws no sprite of its own; it shows only the pending message while it is visible.
     */
    public final void paint(Graphics g, int x, int y) {

        if (Game2.messageVisible) {
            Renderer.drawMessage(g, Game2.message);

        }
    }

}
