/**
 * An enemy unit of a spawner: waits, walks toward the player, attacks when in reach, is hurt
 * (state 12), dies (13) and, at the end of a wave, walks out of the view (19).
 *
 * data[17] spawn rule, [18] rule argument, [19] referenced actor id (read by EnemySpawner);
 * [21] hp, [22] attack, [23] exp given, [24] money given.
 * stats: [1] speed, [2]/[3] hp/max, [6] attack, [9] exp given, [10] money given.
 */
public class Monster2 extends Actor {

	private static short[] animOfState = new short[20];
	static {
		animOfState[2] = 2;
		animOfState[3] = 3;
		animOfState[12] = 4;
		animOfState[13] = 9;
		animOfState[19] = 6;
	}

	/** Set once the unit is done (dead or gone); EnemySpawner clears it on restart. */
	public boolean finished;

	private short startX;
	private short startY;
	private int cooldown;

	public void initStats() {
		stats = new short[23];
		stats[3] = stats[2] = data[21] > 0 ? data[21] : (short) 30;
		stats[6] = data[22] > 0 ? data[22] : (short) 4;
		stats[9] = data[23];
		stats[10] = data[24];
		startX = data[8];
		startY = data[9];
		facing = data[15];
		spriteFacing = data[16];
		setState((short) 0);
	}

	/** Back to the start: full hp, first position, idle, not dead. */
	public void reset() {
		data[8] = startX;
		data[9] = startY;
		stats[2] = stats[3];
		clearFlag(8192);
		clearFlag(1024);
		finished = false;
		cooldown = 0;
		setState((short) 0);
	}

	public void spawn() {
		super.spawn();
		setFlag(512);
	}

	public void updateFrame() {
		if (data[3] < animOfState.length) {
			setAnimation(animOfState[data[3]]);
		}
	}

	public boolean update() {
		if (startUpdate()) {
			return false;
		}
		if (cooldown > 0) {
			cooldown--;
		}
		Player p = Game2.player;
		switch (data[3]) {
		case 0:
			if (p != null && !p.hasFlag(8192) && cooldown == 0) {
				setState((short) 2);
			}
			break;
		case 2:
			chase(p);
			break;
		case 3:
			if (isNewFrame() && isHitFrame()) {
				hitPlayer(p);
			}
			if (isAnimationDone()) {
				cooldown = 12;
				setState((short) 0);
			}
			break;
		case 12:
			move(data[15], stats[1], stats[1]);
			if (isAnimationDone()) {
				setState((short) (stats[2] <= 0 ? 13 : 2));
			}
			break;
		case 13:
			if (isAnimationDone()) {
				die(p);
			}
			break;
		case 19:
			leave();
			break;
		}
		return false;
	}

	private void chase(Player p) {
		if (p == null || p.hasFlag(8192)) {
			setState((short) 0);
			return;
		}
		int dx = p.data[8] - data[8];
		int dy = p.data[9] - data[9];
		spriteFacing = facingToward(data[8], p.data[8]);
		syncLevel();
		if (canReach(p) && dx < 28 && dx > -28) {
			facing = spriteFacing;
			updateSprite();
			setState((short) 3);
			return;
		}
		short dir;
		if (dx > 24 || dx < -24) {
			dir = (short) (dx < 0 ? 0 : 1);
		} else {
			dir = (short) (dy < 0 ? 2 : 3);
		}
		data[15] = dir;
		move(dir, stats[1], stats[1] > 1 ? stats[1] - 1 : stats[1]);
	}

	private void hitPlayer(Player p) {
		if (p == null || p.hasFlag(8192) || !p.canAttack() || !canReach(p)) {
			return;
		}
		if (ArrayUtil.intersects(getAttackBox(), p.getBodyBox())) {
			p.facing = facingToward(p.data[8], data[8]);
			p.onHit(this, 0);
		}
	}

	private void die(Player p) {
		Game2.session.killCount += 1;
		if (p != null) {
			if (stats[9] > 0) {
				p.addExp(stats[9]);
			}
			if (stats[10] > 0) {
				p.addMoney(stats[10]);
			}
		}
		finished = true;
		setFlag(1024);
		despawn();
		setFlag(8192);
	}

	/** Wave over: walks away from the player until it is out of the view, then is gone. */
	private void leave() {
		Player p = Game2.player;
		short dir = (short) (p != null && p.data[8] > data[8] ? 0 : 1);
		spriteFacing = dir;
		syncLevel();
		data[15] = dir;
		move(dir, stats[1], stats[1]);
		short[] view = Game2.viewBounds;
		boolean out = data[8] < view[0] - 40 || data[8] > view[2] + 40;
		if (out || stateTicks > 150) {
			finished = true;
			setFlag(1024);
			despawn();
			setFlag(8192);
		}
	}

	public boolean onHit(Actor attacker, int bonusDamage) {
		if (hasFlag(8192) || data[3] == 13 || data[3] == 19) {
			return false;
		}
		changeHp(-(attacker.stats[6] + bonusDamage));
		facing = facingToward(data[8], attacker.data[8]);
		// turned to the attacker; the hurt animation's negative speed pushes it back
		spriteFacing = facing;
		setState((short) 12);
		return true;
	}

	public boolean canAttack() {
		if (!hasFlag(16) || !hasFlag(8) || hasFlag(8192)) {
			return false;
		}
		if (data[3] == 13 || data[3] == 19) {
			return false;
		}
		return data[3] != 12 || frameCount() - frameIndex() < 2;
	}

	public byte[][] getFrameData() {
		return null;
	}
}
