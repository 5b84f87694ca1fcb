/**
 * A townsperson that can be hit: it turns to the attacker and flinches. data[17] role (0 shop,
 * 1 storage, other: plain), data[18] the shop index for FrameManager.shopId, data[21] hp
 * (0 or less: cannot be hurt).
 */
public class Npc extends Actor {

	public void initStats() {
		stats = new short[15];
		if (data[21] > 0) {
			stats[3] = stats[2] = data[21];
		} else {
			stats[2] = stats[3] = -1;
		}
		stats[6] = data[22];
		facing = data[15];
		spriteFacing = data[16];
		setState((short) 0);
	}

	public void updateFrame() {
		setAnimation((short) (data[3] == 1 ? 1 : 0));
	}

	public boolean update() {
		if (startUpdate()) {
			return false;
		}
		if (data[3] == 1) {
			if (isAnimationDone()) {
				if (stats[2] == 0) {
					despawn();
					setFlag(8192);
				} else {
					setState((short) 0);
				}
			}
		} else {
			// looks at the player when it comes close
			Player p = Game2.player;
			if (p != null && p.data[8] - data[8] < 60 && data[8] - p.data[8] < 60) {
				short f = facingToward(data[8], p.data[8]);
				if (f != spriteFacing) {
					spriteFacing = f;
					syncLevel();
				}
			}
		}
		return false;
	}

	public boolean onHit(Actor attacker, int bonusDamage) {
		if (hasFlag(8192) || data[3] == 1) {
			return false;
		}
		if (stats[2] > 0) {
			changeHp(-(attacker.stats[6] + bonusDamage));
		}
		spriteFacing = facingToward(data[8], attacker.data[8]);
		syncLevel();
		setState((short) 1);
		return true;
	}

	public boolean canAttack() {
		return hasFlag(16) && hasFlag(8) && !hasFlag(8192) && data[3] != 1;
	}

	public byte[][] getFrameData() {
		return null;
	}
}
