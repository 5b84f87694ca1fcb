import java.util.Random;

/**
 * Random numbers for drops, item rolls and spawns.
 */
public final class RandomUtil {

	private static Random random = new Random();

	/** 0 .. n-1 (0 when n is 0 or less). */
	public static int nextInt(int n) {
		if (n <= 0) {
			return 0;
		}
		return random.nextInt(n);
	}

	/** low .. high, both included. */
	public static int between(int low, int high) {
		if (high < low) {
			return low;
		}
		return low + nextInt(high - low + 1);
	}

	/** True with a chance of percent in 100. */
	public static boolean chance(int percent) {
		return nextInt(100) < percent;
	}

	/** True with a chance of n in outOf. */
	public static boolean chanceOutOf(int n, int outOf) {
		return nextInt(outOf) < n;
	}

	/** base plus a random spread of 0 .. range-1. */
	public static int roll(int base, int range) {
		return base + nextInt(range);
	}

	/** True with a chance of weight in (weight + against): a weighted accept. */
	public static boolean accept(int weight, int against) {
		return nextInt(weight + against) < weight;
	}
}
