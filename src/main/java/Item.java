/**
 * A dropped pickup. stats[14] 1 = from the rare table (an equipment piece carrying bonusStats as
 * its attribute odds), 0 = from the common table (a material); stats[15] the item id; data[7]
 * its icon. Walking over it puts it in the player's bag.
 */
public class Item extends Actor {

	/** Record class codes of the pickup prototypes (Game2.getPrototype). */
	public static int TYPE_ITEM = KIND_ITEM;
	public static int TYPE_DESTRUCTIBLE = KIND_DESTRUCTIBLE;

	/** Attribute odds of a rare piece (Equipment.create's rolls), null for a common drop. */
	public int[] bonusStats;

	public void initStats() {
		stats = new short[16];
		stats[2] = stats[3] = -1;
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
		// a short delay so the drop is seen before it can be taken
		if (stateTicks > 4 && p != null && !p.hasFlag(8192) && ArrayUtil.intersects(getBounds(), p.getBodyBox())) {
			pickUp(p);
			return true;
		}
		return false;
	}

	/** Puts the item in the bag and takes it out of play. */
	public void pickUp(Player p) {
		if (stats[14] == 1) {
			p.addEquipment(Equipment.create((short) 1, stats[15], bonusStats), true, null);
		} else {
			p.addItem(Equipment.create((short) 2, stats[15], null), true, null);
		}
		remove();
	}

	/** Discards the item (an empty drop table): it never enters play. */
	public void dropLoot() {
		remove();
	}

	protected void remove() {
		despawn();
		setFlag(8192);
	}

	public boolean canAttack() {
		return false;
	}

	public byte[][] getFrameData() {
		return null;
	}
}
