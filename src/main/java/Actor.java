import javax.microedition.lcdui.Graphics;

/**
 * Base of everything that lives on a stage: the player, fighters, monsters, props, NPCs, pickups
 * and spawners.
 *
 * data[] is the stage record (slot 0 class code, 1 id, 2 spawner id, 3 state, 6 animation set,
 * 7 animation, 8/9 x/y, 10 half width and 11 height of the box (0: the sprite's), 15 direction, 16 sprite facing,
 * 17.. per class); stats[] is built by initStats().
 *
 * Flag bits: 8 active (updated), 16 present (drawn, can be hit), 512 must be killed for the wave,
 * 1024 finished, 2048 scripted move, 8192 dead/removed, 16384 spawner wave over.
 *
 * Animation cursor anim[]: [0] current frame, [1] progress counter (the frame shown from the next
 * frame boundary on), [2] ticks spent in the current frame, [3] progress value the base left.
 * The clock runs in isPaused(), which every update() calls once at its start. An actor whose
 * update adds frameStep() to anim[1] on new frames (Hero) steps itself; for the others the base
 * adds it at each frame boundary.
 */
public abstract class Actor {

	public static final int KIND_PLAYER = 0;
	public static final int KIND_HERO = 1;
	public static final int KIND_CHARACTER = 2;
	public static final int KIND_SPAWNER = 3;
	public static final int KIND_MONSTER = 4;
	public static final int KIND_NPC = 5;
	public static final int KIND_TELEPORTER = 6;
	public static final int KIND_ITEM = 7;
	public static final int KIND_DESTRUCTIBLE = 8;

	/** Largest y distance at which two actors can reach each other. */
	public static final int DEPTH_RANGE = 14;
	/** Pace of a scripted move (move called with 0, 0). */
	public static final int SCRIPT_SPEED = 3;

	/** Number of actors in a scripted move (flag 2048). */
	public static int activeCount;

	public short[] data;
	public short[] stats;
	public short facing;
	public short spriteFacing;
	public int stateTicks;
	public int tickCount;
	public int[] anim = new int[4];
	public short previousState;
	public short targetX;
	public short targetY;
	public int nextX;
	public int nextY;
	public int blockedCount;
	public short homeDirection;
	public boolean active;
	/** Event of the last frame taken by onNewFrame. */
	public int frameEvent;

	private int flags;
	private boolean newFrame;
	private boolean animationDone;
	private boolean selfStepping;
	private boolean animationStarted;

	public static Actor create(short[] record) {
		Actor a;
		switch (record[0]) {
		case KIND_HERO:
			a = new Hero();
			break;
		case KIND_CHARACTER:
			a = new Character();
			break;
		case KIND_SPAWNER:
			a = new EnemySpawner();
			break;
		case KIND_MONSTER:
			a = new Monster2();
			break;
		case KIND_NPC:
			a = new Npc();
			break;
		case KIND_TELEPORTER:
			a = new Teleporter();
			break;
		case KIND_ITEM:
			a = new Item();
			break;
		case KIND_DESTRUCTIBLE:
			a = new Destructible();
			break;
		default:
			return null;
		}
		a.setData(record);
		a.initStats();
		return a;
	}

	/**
	 * A fresh actor of the same class (by the record's class code) with a copy of this record.
	 * No reflection: the emulator's MIDlet class loader refuses the accessor the JVM generates
	 * after some Class.newInstance calls.
	 */
	public Actor copy() {
		short[] d = new short[data.length];
		System.arraycopy(data, 0, d, 0, d.length);
		return create(d);
	}

	public void setData(short[] d) {
		this.data = d;
	}

	public abstract void initStats();

	public abstract boolean update();

	public abstract boolean canAttack();

	public abstract byte[][] getFrameData();

	// ------------------------------------------------------------------ state and animation

	public void setState(short s) {
		previousState = data[3];
		data[3] = s;
		stateTicks = 0;
		syncLevel();
		updateSprite();
		updateFrame();
		if (stats != null && stats.length > 1) {
			stats[1] = (short) getSpeed();
		}
	}

	/** Maps the state to an animation; no-op here. */
	public void updateFrame() {
	}

	public void onIdle() {
	}

	/**
	 * Starts animation id from its first frame. Asked again for the running animation within a
	 * state (stateTicks not 0, e.g. a facing change), it keeps running.
	 */
	public void setAnimation(short id) {
		if (id == data[7] && animationStarted && stateTicks != 0) {
			return;
		}
		data[7] = id;
		anim[0] = 0;
		anim[1] = 0;
		anim[2] = 0;
		anim[3] = 0;
		animationDone = false;
		animationStarted = false;
		newFrame = false;
		// a new animation is stepped by the base until the actor steps it itself (a hit-stop
		// left pending by the last animation must not hold the new one for ever)
		selfStepping = false;
	}

	/**
	 * The per-tick step of the animation clock; true means this tick's logic is skipped (never,
	 * as nothing pauses a single actor).
	 */
	public boolean isPaused() {
		stepAnimation();
		return false;
	}

	private void stepAnimation() {
		newFrame = false;
		int length = frameCount();
		if (!animationStarted) {
			// the first tick of an animation shows its frame 0 as a new frame
			animationStarted = true;
			newFrame = true;
			anim[3] = anim[1];
			return;
		}
		if (anim[1] != anim[3]) {
			selfStepping = true;
		}
		anim[2]++;
		if (anim[2] < frameDuration(anim[0])) {
			return;
		}
		anim[2] = 0;
		if (!selfStepping) {
			anim[1] += frameStep();
		}
		if (anim[1] >= length) {
			animationDone = true;
			anim[1] = 0;
		}
		anim[0] = anim[1];
		anim[3] = anim[1];
		newFrame = true;
	}

	private int frameDuration(int frame) {
		SpriteFrame s = getSprite();
		if (s == null) {
			return 1;
		}
		return s.getFrameDuration(data[7], frame);
	}

	public boolean isNewFrame() {
		return newFrame;
	}

	/** The start of update(): the clock, the tick in the state, a new frame's event; true while paused. */
	protected boolean startUpdate() {
		if (isPaused()) {
			return true;
		}
		stateTicks++;
		if (isNewFrame()) {
			onNewFrame();
		}
		return false;
	}

	/** Takes the frame event of the frame just entered (frameEvent; 0 none). */
	public void onNewFrame() {
		SpriteFrame s = getSprite();
		frameEvent = s == null ? 0 : s.getFrameEvent(data[7], anim[0]);
	}

	public boolean isAnimationDone() {
		return animationDone;
	}

	public boolean isHitFrame() {
		SpriteFrame s = getSprite();
		if (s == null) {
			return false;
		}
		int e = s.getFrameEvent(data[7], anim[0]);
		return e == SpriteFrame.EVENT_HIT || e == SpriteFrame.EVENT_HEAVY_HIT;
	}

	public int frameStep() {
		return 1;
	}

	public int frameCount() {
		SpriteFrame s = getSprite();
		if (s == null) {
			return 1;
		}
		return s.getFrameCount(data[7]);
	}

	public int frameIndex() {
		return anim[0];
	}

	/** The kind of the current attack frame: below 2 light, otherwise heavy. */
	public int attackType() {
		SpriteFrame s = getSprite();
		if (s == null) {
			return 0;
		}
		return s.getFrameEvent(data[7], anim[0]);
	}

	// ------------------------------------------------------------------ moving and facing

	/**
	 * One step in dir (0 left, 1 right, 2 up, 3 down), dx for a horizontal and dy for a vertical
	 * step (both 0 during a scripted move: the scripted pace). The attempted position is left in
	 * nextX/nextY; false when the step leaves the map or lands on a blocked point.
	 */
	public boolean move(int dir, int dx, int dy) {
		if (dx == 0 && dy == 0) {
			dx = SCRIPT_SPEED;
			dy = SCRIPT_SPEED;
		}
		int x = data[8];
		int y = data[9];
		switch (dir) {
		case 0:
			x -= dx;
			break;
		case 1:
			x += dx;
			break;
		case 2:
			y -= dy;
			break;
		case 3:
			y += dy;
			break;
		}
		nextX = x;
		nextY = y;
		GameMap map = Game2.currentMap;
		if (map != null) {
			if (x < 0 || y < 0 || x >= map.getWidth() || y >= map.getHeight() || map.isBlocked(x, y)) {
				return false;
			}
		}
		data[8] = (short) x;
		data[9] = (short) y;
		return true;
	}

	/** 4-way direction to sprite facing: left 0, right 1, up/down keep the current facing. */
	public short facingFor(short dir) {
		if (dir == 0) {
			return 0;
		}
		if (dir == 1) {
			return 1;
		}
		return spriteFacing;
	}

	/** Facing (0 left, 1 right) that turns an actor at x toward otherX. */
	public short facingToward(int x, int otherX) {
		return (short) (otherX < x ? 0 : 1);
	}

	/** Sets the direction (data[15]) and reapplies the animation. */
	public void setTier(short dir) {
		data[15] = dir;
		updateFrame();
	}

	/** Applies the sprite facing to data[16]. */
	public void syncLevel() {
		data[16] = spriteFacing;
	}

	/** Commits facing to the direction and refreshes the animation. */
	public void updateSprite() {
		setTier(facing);
	}

	public int getSpeed() {
		SpriteFrame s = getSprite();
		if (s == null) {
			return 0;
		}
		return s.getSpeed(data[7]);
	}

	// ------------------------------------------------------------------ boxes

	private int halfWidth() {
		if (data.length > 10 && data[10] > 0) {
			return data[10];
		}
		SpriteFrame s = getSprite();
		return s == null ? 8 : s.width >> 1;
	}

	private int height() {
		if (data.length > 11 && data[11] > 0) {
			return data[11];
		}
		SpriteFrame s = getSprite();
		return s == null ? 16 : s.height;
	}

	public short[] getBodyBox() {
		int hw = halfWidth();
		return new short[] { (short) (data[8] - hw), (short) (data[9] - height()), (short) (data[8] + hw), data[9] };
	}

	public short[] getBounds() {
		return getBodyBox();
	}

	/** World rect of the current attack; far off the map when the animation has none. */
	public short[] getAttackBox() {
		SpriteFrame s = getSprite();
		short[] box = s == null ? null : s.getAttackBox(data[7]);
		if (box == null) {
			return new short[] { Short.MIN_VALUE, Short.MIN_VALUE, Short.MIN_VALUE, Short.MIN_VALUE };
		}
		int x = data[8];
		int y = data[9];
		if (data[16] == 0) {
			return new short[] { (short) (x - box[2]), (short) (y + box[1]), (short) (x - box[0]), (short) (y + box[3]) };
		}
		return new short[] { (short) (x + box[0]), (short) (y + box[1]), (short) (x + box[2]), (short) (y + box[3]) };
	}

	/** Same depth band: the two foot points are at most DEPTH_RANGE apart in y. */
	public boolean canReach(Actor o) {
		if (o == null || o == this) {
			return false;
		}
		int dy = o.data[9] - data[9];
		return dy <= DEPTH_RANGE && dy >= -DEPTH_RANGE;
	}

	// ------------------------------------------------------------------ drawing

	public SpriteFrame getSprite() {
		SpriteFrame[] all = Game2.animations;
		if (all == null || data == null || data[6] < 0 || data[6] >= all.length) {
			return null;
		}
		return all[data[6]];
	}

	/** Draws the sprite with its foot point at the screen position x, y. */
	public void paint(Graphics g, int x, int y) {
		SpriteFrame frame = getSprite();
		if (frame == null) {
			return;
		}
		frame.draw(g, data[7], anim[0], x, y, data[16] == 0, false);
	}

	/** HP bar at the screen point x, y (above the head) for actors that can be hurt. */
	public void drawOverlay(Graphics g, int x, int y) {
		if (stats == null || stats.length < 4 || stats[3] <= 0 || stats[2] < 0) {
			return;
		}
		int px = x - 10;
		g.setColor(0);
		g.fillRect(px, y, 20, 3);
		g.setColor(0xff1937);
		g.fillRect(px, y, stats[2] * 20 / stats[3], 3);
	}

	// ------------------------------------------------------------------ flags, life

	public void setFlag(int bit) {
		flags |= bit;
	}

	public void clearFlag(int bit) {
		flags &= ~bit;
	}

	public boolean hasFlag(int bit) {
		return (flags & bit) != 0;
	}

	public void spawn() {
		setFlag(8);
		setFlag(16);
	}

	public void despawn() {
		clearFlag(8);
		clearFlag(16);
	}

	public boolean onHit(Actor attacker, int bonusDamage) {
		return false;
	}

	public void changeHp(int delta) {
		int hp = stats[2] + delta;
		if (hp < 0) {
			hp = 0;
		}
		if (hp > stats[3]) {
			hp = stats[3];
		}
		stats[2] = (short) hp;
	}

	public void setPosition(short x, short y) {
		data[8] = x;
		data[9] = y;
	}
}
