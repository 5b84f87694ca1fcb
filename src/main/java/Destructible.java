/**
 * The extra pickup a broken prop may scatter (Character.dropLoot): a little money for the player
 * who walks over it.
 */
public class Destructible extends Actor {

	public void initStats() {
		stats = new short[16];
		stats[2] = stats[3] = -1;
		// the money it holds
		stats[15] = (short) (10 + 5 * Game2.stage);
		stateTicks = 0;
	}

	public boolean update() {
		if (isPaused()) {
			return false;
		}
		stateTicks++;
		if (hasFlag(8192)) {
			return true;
		}
		Player p = Game2.player;
		if (stateTicks > 4 && p != null && !p.hasFlag(8192) && ArrayUtil.intersects(getBounds(), p.getBodyBox())) {
			p.addMoney(stats[15]);
			despawn();
			setFlag(8192);
			return true;
		}
		return false;
	}

	public void setPosition(short x, short y) {
		data[8] = x;
		data[9] = y;
	}

	public boolean canAttack() {
		return false;
	}

	public byte[][] getFrameData() {
		return null;
	}
}
