import javax.microedition.lcdui.Graphics;

/**
 * Actor that tracks up to 127 unit ids, decides each frame whether its wave is over, then runs a
 * countdown in vars[23] before it despawns itself.
 */
public final class EnemySpawner extends Actor {

    private short unitCount;
    // ids of the actors controlled by this spawner
    private short[] unitIds = new short[127];
    public byte spawnMode;

    static int waveCount;

    private byte maxWaves = 3;

    public final void addUnit(Actor monster) {
        int id = monster.params[1];
        // Ids past the 127th are silently dropped, and no duplicate check is made, so the same id
        // can be stored twice.
        if (unitCount < unitIds.length) {
            unitIds[unitCount++] = (short) id;
        }
    }

    public final void restart() {
        // waveCount is static, so this resets the count shared by every spawner.
        waveCount = 0;
        tickCount = 0;

        // The two spawn timers are reloaded from the frame counts that loadConfig computed into
        // vars[17] and vars[18].
        vars[20] = vars[17];
        vars[21] = vars[18];
        GameWorld.setActiveArea(getBounds());
        int j = 14;
        if (vars[15] == 1) {
            j = 15;
        }

        GameWorld.setMode(j);
        for (int i = 0; i < unitCount; i++) {
            Actor actor = GameWorld.findActor(unitIds[i]);
            // Only units with rule 0 that are not flagged 8192 are spawned here; units with other
            // rules wait for applyRules.
            if (actor != null && !actor.hasFlag(8192) && actor.params[17] == 0) {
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
        GameWorld.currentSpawner = this;
        // The player's counters are reset once, and the flag is cleared so the next restart keeps
        // them.
        if (GameWorld.pendingReset) {
            GameWorld.player.streak = 0;
            GameWorld.player.combo = 0;
            GameWorld.player.bonus = 0;
            GameWorld.player.energy = 49;
            GameWorld.pendingReset = false;
        }

    }

    public final void loadConfig() {
        // params[34] == 1 selects the longer run of 10 waves.
        if (params[34] == 1) {// TURN_CONTINUOUS
            maxWaves = 10;
        } else if (params[34] == 1) {
            maxWaves = 3;
        }

        // A fresh array discards all earlier state; restart and update read the slots filled here.
        vars = new short[42];

        vars[14] = (short) params[15];
        vars[15] = (short) params[16];


        vars[16] = (short) params[17];
        // Seconds are turned into frames and narrowed to short, e.g. 5 s at 70 ms per frame gives
        // 5000 / 70 = 71 frames.
        vars[17] = (short) (params[18] * 1000 / GameWorld.frameDuration);
        vars[18] = (short) (params[19] * 1000 / GameWorld.frameDuration);
        vars[19] = (short) params[20];
        vars[22] = (short) (params[21] * 1000 / GameWorld.frameDuration);
        

        vars[38] = (short) params[37];
        vars[39] = (short) params[39];
        vars[40] = (short) params[40];
        vars[41] = (short) params[38];

        for (int s = 0; s < 12; s++) {
            vars[s + 24] = (short) params[s + 22];
        }
        // Minutes are turned into frames, e.g. 2 min at 70 ms gives 120000 / 70 = 1714 frames;
        // zero or less means no limit.
        GameWorld.timeLimit = vars[39] * 1000 * 60 / GameWorld.frameDuration;
        if (vars[39] > 0) {
            GameWorld.unlimitedTime = false;
        } else {
            GameWorld.unlimitedTime = true;
        }
    }

    public final boolean isCollidable() {
        return false;
    }

    public final byte[][] getTileMap() {
        return null;
    }

    public final void onHide() {
    }

    public final boolean update() {
        // Without flag 8 nothing happens; tick and frame statistics keep counting while paused.
        if (hasFlag(8)) {
            tickCount++;
            GameWorld.stats[0].frameCount++;
            if (isPaused()) {
                return false;
            }
            applyRules(false);
            // While the despawn countdown runs, no wave checks are made; when it reaches 0 the
            // spawner despawns and flags itself 8192.
            if (vars[23] > 0) {
                vars[23]--;
                if (vars[23] == 0) {
                    // mode 1: every remaining unit is switched to state 19
                    if (vars[16] == 1) {
                        for (int i = 0; i < unitCount; i++) {
                            Actor eSoldier = GameWorld.findActor(unitIds[i]);
                            if (eSoldier != null && !eSoldier.hasFlag(8192)) {
                                if (eSoldier instanceof Monster2) {
                                    eSoldier.setState((short)19);
                                }
                            }
                        }
                    }
                    despawn();
                    setFlag(8192);
                    return true;
                }
                return false;
            }
            // Both timers stop at 0 and stay there until restart reloads them.
            if (vars[20] > 0) {
                vars[20]--;
            }
            if (vars[21] > 0) {
                vars[21]--;
            }
            spawnMode = -1;
            // check all actor has died
            boolean isAllDied = false;
            // With no units the wave is never counted as cleared, so only the timers can end it.
            if (unitCount != 0) {
                isAllDied = true;
                for (int i = 0; i < unitCount; i++) {
                    Actor actor = GameWorld.findActor(unitIds[i]);
                    // A unit counts as alive only if it exists, is not flagged 8192 and is flagged
                    // 512; ids that no longer resolve count as dead.
                    if (actor != null && !actor.hasFlag(8192) && actor.hasFlag(512)) {
                        isAllDied = false;
                        break;
                    }
                }
            }
            // A cleared wave takes priority over timer 1, and timer 1 over timer 2.
            if (isAllDied) {
                spawnMode = 0;
            } else
            if (vars[17] > 0 && vars[20] == 0) {
                spawnMode = 1; // new spawn
            } else if (vars[18] > 0 && vars[21] == 0) {
                spawnMode = 2; // continuous spawn
            }
            if (spawnMode != -1) {
                // The length check keeps params[34] in range; in this mode a cleared wave reloads
                // the level instead of starting the countdown.
                if (params.length > 34 && params[34] == 1 && spawnMode == 0) { // TURN_CONTINUOUS
                    waveCount++;
                    GameWorld.loadLevel(GameWorld.levelIndex);
                    Hud.reset();
                    Effects.queue.removeAllElements();
                    return false;
                }
                // With no delay configured, the countdown is one frame, so despawn happens on the
                // next update.
                if (vars[22] <= 0) {
                    vars[23] = 1;
                } else {
                    vars[23] = vars[22];
                }
                setFlag(16384);
            }
        }
        return false;
    }

    /**
     * With fromTurn set, only rule 1 units are considered; absent units and those flagged 8192, 8
     * or 16 are always skipped.
     */
    public final void applyRules(boolean fromTurn) {
        for (int i = 0; i < unitCount; i++) {
            Actor aSoldier = GameWorld.findActor(unitIds[i]);
            if (aSoldier == null || aSoldier.hasFlag(8192) || aSoldier.hasFlag(8)
                    // params[17] is the rule of the unit
                    || aSoldier.hasFlag(16) || fromTurn && aSoldier.params[17] != 1) {
                continue;
            }
            switch (aSoldier.params[17]) {
                case 0:
                    if (params[34] == 1 && waveCount < maxWaves) {
                        aSoldier.spawn();
                    }
                    break;
                case 1:
                    if (Geometry.intersects(GameWorld.viewArea, aSoldier.getBounds())) {
                        aSoldier.spawn();
                    }
                    break;
                case 2:
                    // Rule 2 spawns once the referenced actor is flagged 8192.
                    Actor actor = GameWorld.findActor(aSoldier.params[19]);
                    if (actor != null && actor.hasFlag(8192)) {
                        aSoldier.spawn();
                    }
                    break;
                case 3:
                    // params[18] is in seconds at a fixed 70 ms per frame, e.g. 3 gives 3000 / 70
                    // = 42 ticks.
                    if (tickCount >= (aSoldier.params[18]) * 1000 / 70) {
                        aSoldier.spawn();
                    }
                    break;
                case 4:
                    Actor saveState = GameWorld.findActor(aSoldier.params[19]);
                    // Rule 4 spawns once the referenced actor's vars[2] drops below params[18].
                    if (saveState != null && saveState.vars[2] < aSoldier.params[18]) {
                        aSoldier.spawn();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public final void drawMessage(Graphics g, int x, int y) {

        if (GameWorld.messageVisible) {
            TextRenderer.drawMessage(g, GameWorld.message);

        }
    }

}
