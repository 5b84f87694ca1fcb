/*
 * Runs one actor as a state machine on data[3]: update() branches on the state each tick, and
 * setState resets stateTicks, refreshes sprite and animation through frameTable and reloads the
 * speed into stats[1]. Attack frames call tryAttackNearby against Game2.player and the actors
 * listed in Game2.actorIds, while onHit takes damage and picks a reaction state. initStats must
 * run before any setState, because setState writes into the stats array that initStats allocates.
 */
import javax.microedition.lcdui.Graphics;

public final class Hero extends Actor
{
	/**
	 * Maps state n to animation frameTable[n][0], so states 1 and 6 share animation 1.
	 */
	private static short[][] frameTable = { { 0 }, { 1 }, { 2 }, { 3 }, { 4 }, { 5 }, { 1 }, { 6 }, { 7 } };

	/**
	 * Set when a tryAttackNearby call lands a hit; while it stays set, update() stops advancing
	 * anim[1], and only the next tryAttackNearby call clears it.
	 */
	private boolean hitPending = false;

	/**
	 * stats[6] is the damage this actor deals in onHit, stats[13] its reaction chance and stats[3]
	 * a copy of the starting stats[2]; a stats[14] of 0 starts the actor in state 2, any other
	 * value in state 0.
	 */
	public final void initStats()
	{
		this.stats = new short[15];
		this.facing = this.data[15];
		this.spriteFacing = this.data[16];
		this.stats[6] = this.data[22];
		this.stats[2] = this.data[21];
		this.stats[3] = this.stats[2];

		this.stats[13] = this.data[23];
		this.stats[14] = this.data[24];
		if (this.stats[14] == 0)
			setState((short)2);
		else
			setState((short)0);
	}

	public final void setData(short[] data)
	{
		super.setData(data);
	}

	public final void updateFrame() {
		if (this.data[3] == 100) {
			super.setAnimation((short)2);
			return;
		}
		if (this.data[3] < frameTable.length) {
			super.setAnimation(frameTable[this.data[3]][0]);
		}
	}

	public final boolean update() {
		Hero actor = this;

		if (actor.isPaused()) {
			return false;
		}
		actor.stateTicks++;
		if (isNewFrame()) {
			actor.onNewFrame();
		}
		switch (actor.data[3]) {
		case 1:
			if (actor.isAnimationDone()) {
				actor.setState((short)2);
			}
			break;
		case 2:
			actor.patrol();
			break;
		case 3:
			if (actor.isNewFrame()) {
				if (actor.isHitFrame()) {
					// A frame event above 1 on this frame also plays effect 2 before the hit test.
					if (Game2.animations[actor.data[6]].getFrameEvent(actor.data[7], actor.anim[0]) > 1) {
						Game2.playEffect(2, 1200);
					}

					actor.tryAttackNearby();
				}
			}
			if (actor.isAnimationDone()) {
				actor.setState((short)2);
			}
			actor.move(actor.data[15], actor.stats[1], actor.stats[1]);
			break;
		case 4:
			actor.idleStep();
			break;
		case 5:
			actor.idleStep();
			break;
		case 6:
			if (actor.isAnimationDone()) {
				actor.setState((short)7);
			}
			break;
		case 7:
			actor.spriteFacing = (actor.facing = 0);
			actor.syncLevel();
			actor.updateSprite();
			actor.move(actor.data[15], actor.stats[1], actor.stats[1]);
			// More than 40 px outside the view on either side, the actor gets flag 8192, which
			// makes canAttack, onHit and the overlay in paint ignore it.
			if ((actor.data[8] < Game2.viewBounds[0] - 40) || (actor.data[8] > Game2.viewBounds[2] + 40)) {
				actor.setFlag(8192);
				actor.clearFlag(16);
				actor.clearFlag(8);
			}
			break;
		case 8:
			if (actor.isAnimationDone()) {
				actor.setState((short)2);
			}
			break;
		case 100:
			actor.chase();
		}

		if ((actor.isNewFrame()) && (!actor.hitPending)) {
			actor.anim[1] += actor.frameStep();
		}

		return false;
	}

	public final void patrol()
	{
		Hero actor = this;

		if ((actor.isNewFrame()) && (actor.isHitFrame())) {
			actor.tryAttackNearby();
		}

		if (actor.stateTicks > 3) {
			actor.move(actor.data[15], actor.stats[1], actor.stats[1]);
		}

		// Example: a player at (100,200) gives box [95,180,105,200], and this actor at (115,195)
		// gives [100,185,130,205], so the boxes overlap and ArrayUtil.chance(10, 100) decides;
		// failing that, ArrayUtil.chance(1, 100) can still start attack state 3.
		if (((ArrayUtil.intersects(new short[] { (short)(Game2.player.data[8] - 5), (short)(Game2.player.data[9] - 20), (short)(Game2.player.data[8] + 5), Game2.player.data[9] }, new short[] { (short)(actor.data[8] - 15), (short)(actor.data[9] - 10), (short)(actor.data[8] + 15), (short)(actor.data[9] + 10) })) && (ArrayUtil.chance(10, 100))) || (ArrayUtil.chance(1, 100)))
		{
			actor.setState((short)3);
		}

		// While moving, drifting more than 20 px past the view sets facing 1 on the left or 0 on
		// the right and moves the actor to the player's y.
		if (actor.stats[1] > 0)
			if (actor.data[8] < Game2.viewBounds[0] - 20) {
				actor.spriteFacing = (actor.facing = 1);
				actor.syncLevel();
				actor.updateSprite();
				actor.data[9] = Game2.player.data[9];
			} else if (actor.data[8] > Game2.viewBounds[2] + 20) {
				actor.spriteFacing = (actor.facing = 0);
				actor.syncLevel();
				actor.updateSprite();
				actor.data[9] = Game2.player.data[9];
			}
	}

	private void idleStep()
	{
		if (isAnimationDone()) {
			setState((short)2);
		}

		move(data[15], stats[1], stats[1]);
	}

	/**
	 * Settles x before y: direction 1 or 0 while x is below or above targetX, then 3 or 2 for y.
	 * Four failed moves, or arriving at the target, end the chase in state 0 facing homeDirection.
	 */
	public final void chase()
	{
		Hero actor = this;

		int direction = 1;
		if (actor.data[8] < actor.targetX)
			direction = 1;
		else if (actor.data[8] > actor.targetX)
			direction = 0;
		else if (actor.data[9] < actor.targetY)
			direction = 3;
		else if (actor.data[9] > actor.targetY) {
			direction = 2;
		}

		if (direction != actor.data[15]) {
			actor.setTier((short)direction);
			actor.spriteFacing = actor.facingFor((short)direction);
			actor.syncLevel();
		}

		if (!actor.move(actor.data[15], 0, 0)) {
			actor.blockedCount += 1;
		}

		// Snap to the target once the step has overshot it
		switch (actor.data[15]) {
		case 0:
			if (actor.nextX < actor.targetX)
				actor.data[8] = actor.targetX;
			break;
		case 1:
			if (actor.nextX > actor.targetX) {
				actor.data[8] = actor.targetX;
			}
			break;
		case 2:
			if (actor.nextY < actor.targetY)
				actor.data[9] = actor.targetY;
			break;
		case 3:
			if (actor.nextY > actor.targetY) {
				actor.data[9] = actor.targetY;
			}

		}

		if ((actor.blockedCount >= 4) || ((actor.data[8] == actor.targetX) && (actor.data[9] == actor.targetY))) {
			actor.setState((short)0);
			actor.setTier(actor.homeDirection);
			actor.spriteFacing = actor.facingFor(actor.homeDirection);
			actor.syncLevel();
			if (actor.hasFlag(2048)) {
				actor.clearFlag(2048);
				Actor.activeCount -= 1;
			}
		}
	}

	public final void paint(Graphics g, int offsetX, int offsetY)
	{
		SpriteFrame frame;

		if ((frame = getSprite()) == null) {
			return;
		}
		frame.draw(g, data[7], anim[0], offsetX, offsetY, data[16] == 0, false);
		if (!hasFlag(8192)) {
			drawOverlay(g, offsetX, offsetY - 50);
		}
	}

	public final byte[][] getFrameData() {
		return null;
	}

	/**
	 * Tells whether this actor can be hit now: it is ruled out by a stats[2] of -1, by flag 8192,
	 * by a missing flag 16 or 8, or by states 1, 6 and 7.
	 */
	public final boolean canAttack() {
		if ((stats != null) && (stats[2] == -1)) {
			return false;
		}

		// In states 4 and 5, fewer than three frames must remain: with 8 frames, index 6 passes
		// and index 5 fails.
		if ((hasFlag(16)) && (hasFlag(8)) && (!hasFlag(8192)) && (data[3] != 1) && (data[3] != 6) && (data[3] != 7) && ((data[3] != 4) || (frameCount() - frameIndex() < 3)) && ((data[3] != 5) || (frameCount() - frameIndex() < 3)))
		{
			return true;
		}

		return false;
	}

	public final void setState(short state)
	{
		this.previousState = this.data[3];
		this.data[3] = state;
		this.stateTicks = 0;

		syncLevel();
		updateSprite();
		updateFrame();

		stats[1] = (short)getSpeed();
	}

	/**
	 * A target counts only if it lacks flag 8192, passes canAttack and canReach, and its body box
	 * meets the attack box. The player is set to Player.STATE_KNOCKED and hit with bonus 0; a
	 * Monster2 goes to state 12, while an Npc only takes onHit, both with bonus 200.
	 */
	private boolean tryAttackNearby()
	{
		this.hitPending = false;

		short[] attackBox = getAttackBox();
		if ((Game2.player != null) && (!Game2.player.hasFlag(8192))) {
			if ((Game2.player.canAttack()) && (canReach(Game2.player)) && (ArrayUtil.intersects(attackBox, Game2.player.getBodyBox()))) {
				Game2.player.facing = facingToward(Game2.player.data[8], this.data[8]);
				Game2.player.setState(Player.STATE_KNOCKED);
				Game2.player.onHit(this, 0);

				this.hitPending = true;
			}
		}

		for (int i = 0; i < Game2.actorCount; i++) {
			Actor other;
			if (((other = Game2.findActor(Game2.actorIds[i])) != null) && (!other.hasFlag(8192)) && 
				(other.canAttack()) && (canReach(other)) && (ArrayUtil.intersects(attackBox, other.getBodyBox())))
			{
				if ((other instanceof Monster2)) {
					other.facing = facingToward(other.data[8], data[8]);
					other.setState((short)12);
					other.onHit(this, 200);

					this.hitPending = true;
				}
				if ((other instanceof Npc)) {
					other.facing = facingToward(other.data[8], data[8]);
					other.onHit(this, 200);

					this.hitPending = true;
				}
			}
		}
		return this.hitPending;
	}

	/**
	 * Damage is attacker.stats[6]: 10 hit by 4 leaves 6 and, from state 0, gives state 1, while 3
	 * hit by 4 leaves -1 and state 6, after which canAttack stays false. A negative stats[2] takes
	 * no damage, yet the call still returns true.
	 */
	public final boolean onHit(Actor attacker, int bonusDamage)
	{
		if (hasFlag(8192)) {
			return false;
		}
		if (this.stats[2] >= 0) {
			this.stats[2] = (short)(this.stats[2] - attacker.stats[6]);
			if (this.stats[2] <= 0) {
				setState((short)6);
			} else if (this.data[3] == 0) {
				setState((short)1);
			} else {
				// In any other state the actor faces the attacker and takes state 8 through
				// ArrayUtil.chance(stats[13], 100); failing that, it takes state 4 when
				// attackType() is below 2, or state 5.
				this.facing = facingToward(this.data[8], attacker.data[8]);
				updateSprite();
				if (ArrayUtil.chance(this.stats[13], 100)) {
					setState((short)8);
				} else if (attacker.attackType() < 2)
					setState((short)4);
				else {
					setState((short)5);
				}
			}
		}

		return true;
	}
}
