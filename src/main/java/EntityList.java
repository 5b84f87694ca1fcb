import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * A partner (2 Eve, 3 Ina) who follows the player and fights monsters in reach.
 * stats: [0] level 1..10, [1] speed, [2]/[3] hp, [6] attack, [14] kind, [15]/[16] exp / exp for
 * the next level. Partners live in the static table partners (key: new Integer(kind)).
 */
public class EntityList extends Actor {

	public static final int EVE = 2;
	public static final int INA = 3;
	public static final int MAX_LEVEL = 10;

	public static Hashtable partners = new Hashtable();
	/** Sprite sets of the partners (element 0 is the one frame 6 draws). */
	public static SpriteFrame[] sprites = new SpriteFrame[1];

	static {
		getPartner(EVE);
		getPartner(INA);
	}

	private int cooldown;

	/** The partner of that kind, made and put in partners when missing. */
	public static EntityList getPartner(int kind) {
		Integer key = new Integer(kind);
		EntityList p = (EntityList) partners.get(key);
		if (p == null) {
			p = new EntityList();
			short[] d = new short[41];
			d[0] = -1;
			d[1] = (short) (-kind);
			d[6] = SpriteFrame.SET_PARTNER;
			d[16] = 1;
			p.setData(d);
			p.initStats();
			p.stats[14] = (short) kind;
			p.spawn();
			partners.put(key, p);
		}
		return p;
	}

	/** Draws the partner in frame 6 (layout 6, element 10) and advances its animation cursor. */
	public static void draw(Graphics g, EntityList partner, Object sprite, short[] offset) {
		if (sprite == null) {
			sprite = sprites[0] = SpriteFrame.get(SpriteFrame.SET_PARTNER);
		}
		SpriteFrame s = (SpriteFrame) sprite;
		short animId = (short) (partner.stats[14] == INA ? 33 : 32);
		int x = 60;
		int y = 160;
		if (TextRenderer3.layouts[6].length > 10) {
			short[] r = TextRenderer3.getElementRect(6, 10);
			x = r[0] + r[2] / 2;
			y = r[1] + r[3];
		}
		s.draw(g, animId, offset[0] < s.getFrameCount(animId) ? offset[0] : 0, x, y, false, null, false);
		s.animate(animId, offset);
	}

	public void initStats() {
		stats = new short[23];
		stats[0] = 1;
		stats[14] = EVE;
		applyLevel();
		setState((short) 0);
	}

	/** Hp, attack and the exp needed, from the level. */
	public void applyLevel() {
		if (stats[0] < 1) {
			stats[0] = 1;
		}
		stats[3] = (short) (50 + 20 * stats[0]);
		stats[2] = stats[3];
		stats[6] = (short) (3 + 2 * stats[0]);
		stats[16] = (short) (50 * stats[0]);
	}

	public void addExp(int n) {
		if (stats[0] >= MAX_LEVEL) {
			return;
		}
		stats[15] += n;
		while (stats[15] >= stats[16] && stats[0] < MAX_LEVEL) {
			stats[15] -= stats[16];
			stats[0]++;
			applyLevel();
		}
		if (stats[0] >= MAX_LEVEL) {
			stats[15] = stats[16];
		}
	}

	public void updateFrame() {
		switch (data[3]) {
		case 2:
			setAnimation((short) 2);
			break;
		case 3:
			setAnimation((short) 3);
			break;
		default:
			setAnimation((short) 0);
		}
	}

	public boolean update() {
		if (isPaused()) {
			return false;
		}
		stateTicks++;
		Player p = Game2.player;
		if (p == null || p.partner != this) {
			return false;
		}
		if (cooldown > 0) {
			cooldown--;
		}
		if (isNewFrame()) {
			onNewFrame();
		}
		int dx = p.data[8] - data[8];
		int dy = p.data[9] - data[9];
		if (dx > 200 || dx < -200 || dy > 120 || dy < -120) {
			// too far behind (a warp): back at the player's side
			data[8] = (short) (p.data[8] - 30);
			data[9] = p.data[9];
			dx = 30;
			dy = 0;
		}
		switch (data[3]) {
		case 3:
			if (isNewFrame() && isHitFrame()) {
				strike();
			}
			if (isAnimationDone()) {
				cooldown = 10;
				setState((short) 0);
			}
			return false;
		default:
			Actor target = cooldown == 0 ? findTarget() : null;
			if (target != null) {
				spriteFacing = facingToward(data[8], target.data[8]);
				facing = spriteFacing;
				setState((short) 3);
				return false;
			}
			// keeps 30 px behind the player, on the player's depth
			int tx = p.data[8] + (p.data[16] == 0 ? 30 : -30) - data[8];
			boolean far = tx > 6 || tx < -6 || dy > 4 || dy < -4;
			if (far) {
				if (data[3] != 2) {
					setState((short) 2);
				}
				if (tx > 6 || tx < -6) {
					move(tx < 0 ? 0 : 1, 3, 3);
					spriteFacing = (short) (tx < 0 ? 0 : 1);
					syncLevel();
				}
				if (dy > 4 || dy < -4) {
					move(dy < 0 ? 2 : 3, 2, 2);
				}
			} else if (data[3] != 0) {
				spriteFacing = p.data[16];
				syncLevel();
				setState((short) 0);
			}
		}
		return false;
	}

	/** A monster the attack box can reach now. */
	private Actor findTarget() {
		short[] box = getAttackBoxFacing(data[16]);
		for (int i = 0; i < Game2.actorCount; i++) {
			Actor a = Game2.findActor(Game2.actorIds[i]);
			if (a instanceof Monster2 && a.canAttack() && canReach(a)) {
				short[] body = a.getBodyBox();
				if (ArrayUtil.intersects(body, box) || ArrayUtil.intersects(body, getAttackBoxFacing(data[16] == 0 ? 1 : 0))) {
					return a;
				}
			}
		}
		return null;
	}

	private short[] getAttackBoxFacing(int face) {
		short oldFacing = data[16];
		short oldAnim = data[7];
		data[16] = (short) face;
		data[7] = 3;
		short[] box = getAttackBox();
		data[16] = oldFacing;
		data[7] = oldAnim;
		return box;
	}

	private void strike() {
		short[] box = getAttackBox();
		for (int i = 0; i < Game2.actorCount; i++) {
			Actor a = Game2.findActor(Game2.actorIds[i]);
			if (a instanceof Monster2 && a.canAttack() && canReach(a) && ArrayUtil.intersects(box, a.getBodyBox())) {
				a.facing = facingToward(a.data[8], data[8]);
				a.onHit(this, 0);
				addExp(1);
			}
		}
	}

	public boolean canAttack() {
		return false;
	}

	public byte[][] getFrameData() {
		return null;
	}
}
