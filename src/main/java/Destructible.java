/**
 * The extra pickup a broken prop may scatter (Character.dropLoot): a little money for the player
 * who walks over it.
 */
public class Destructible extends Item {

	public void initStats() {
		super.initStats();
		// the money it holds
		stats[15] = (short) (10 + 5 * Game2.stage);
	}

	/** Pays its money to the player and takes it out of play. */
	public void pickUp(Player p) {
		p.addMoney(stats[15]);
		remove();
	}
}
