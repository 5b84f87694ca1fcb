/**
 * A warp point. data[15] index into FrameManager.locationNames (the name shown in frame 34),
 * data[17..19] the destination stage of options 0..2 of frame 34. The world opens frame 34 when
 * the player touches it and sets active; frame 34 clears active when it is cancelled.
 */
public class Teleporter extends Actor {

	public void initStats() {
		stats = new short[4];
		stats[2] = stats[3] = -1;
		// setState commits facing to data[15]: keep the name index there
		facing = data[15];
		setState((short) 0);
	}

	public void updateFrame() {
		setAnimation((short) 0);
	}

	public boolean update() {
		if (isPaused()) {
			return false;
		}
		stateTicks++;
		return false;
	}

	public boolean canAttack() {
		return false;
	}

	public byte[][] getFrameData() {
		return null;
	}
}
