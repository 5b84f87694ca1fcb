import java.io.ByteArrayOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * An animation set: the sprite sheet it is drawn from (through SpriteSheet and Game2.drawRegion)
 * and the timing, frame events, move speed and attack box of each animation. Also the hero model
 * (palette per part, menu animation) and the class previews.
 *
 * The layers of set n are in /bin/sprN.png: a count, then for each layer the model part whose look
 * it takes and its SpriteSheet. Every frame of the set shows its one cell, foot point at the bottom centre.
 */
public final class SpriteFrame {

	public static final int EVENT_HIT = 1;
	public static final int EVENT_HEAVY_HIT = 2;

	/** Set ids of the two player classes (sword, gun); the previews of frame 32 use them. */
	public static final int CLASS_BASE = 0;
	public static final int SET_HERO = 2;
	public static final int SET_PROP = 3;
	public static final int SET_MONSTER = 4;
	public static final int SET_NPC = 5;
	public static final int SET_TELEPORTER = 6;
	public static final int SET_ITEM = 7;
	public static final int SET_EXTRA = 8;
	public static final int SET_PARTNER = 9;

	/** Parts of the hero model that a palette entry (look) can be given for. */
	public static final int PART_COUNT = 6;

	/** Cell size (width, height) of each set's sheet. */
	private static final short[][] SETS = {
		{ 32, 48 }, { 32, 48 }, { 32, 48 }, { 32, 32 }, { 32, 40 },
		{ 24, 40 }, { 32, 32 }, { 16, 16 }, { 12, 12 }, { 24, 32 },
	};

	/**
	 * Shared animation table, one row per animation id:
	 * frames, ticks per frame, move speed, hit frame (-1 none), hit event, attack box l, t, r, b
	 * (relative to the foot point, facing right).
	 */
	private static final short[][] ANIMS = {
		{ 4, 3, 0, -1, 0, 0, 0, 0, 0 },        // 0 idle / intact
		{ 3, 2, 0, -1, 0, 0, 0, 0, 0 },        // 1 hit reaction / dying
		{ 4, 2, 3, -1, 0, 0, 0, 0, 0 },        // 2 walk
		{ 4, 2, 1, 2, 1, 0, -32, 30, 0 },      // 3 attack
		{ 3, 2, -2, -1, 0, 0, 0, 0, 0 },       // 4 light hurt
		{ 4, 2, -4, -1, 0, 0, 0, 0, 0 },       // 5 heavy hurt
		{ 4, 2, 4, -1, 0, 0, 0, 0, 0 },        // 6 run / breaking
		{ 3, 2, 0, -1, 0, 0, 0, 0, 0 },        // 7 block
		{ 5, 2, 1, 3, 2, 0, -36, 40, 0 },      // 8 heavy attack
		{ 5, 3, 0, -1, 0, 0, 0, 0, 0 },        // 9 die
		{ 6, 2, 0, 3, 2, -20, -40, 50, 0 },    // 10..21 skills
		{ 6, 2, 0, 3, 2, -20, -40, 50, 0 },
		{ 6, 2, 0, 3, 2, -20, -40, 50, 0 },
		{ 6, 2, 0, 3, 2, -20, -40, 50, 0 },
		{ 6, 2, 0, 3, 2, -20, -40, 50, 0 },
		{ 6, 2, 0, 3, 2, -20, -40, 50, 0 },
		{ 6, 2, 0, 3, 2, -20, -40, 50, 0 },
		{ 6, 2, 0, 3, 2, -20, -40, 50, 0 },
		{ 6, 2, 0, 3, 2, -20, -40, 50, 0 },
		{ 6, 2, 0, 3, 2, -20, -40, 50, 0 },
		{ 6, 2, 0, 3, 2, -20, -40, 50, 0 },
		{ 6, 2, 0, 3, 2, -20, -40, 50, 0 },
		{ 4, 2, 0, -1, 0, 0, 0, 0, 0 },        // 22..31 other actions
		{ 4, 2, 0, -1, 0, 0, 0, 0, 0 },
		{ 4, 2, 0, -1, 0, 0, 0, 0, 0 },
		{ 4, 2, 0, -1, 0, 0, 0, 0, 0 },
		{ 3, 2, -3, -1, 0, 0, 0, 0, 0 },       // 26 knocked
		{ 4, 2, 0, -1, 0, 0, 0, 0, 0 },
		{ 4, 2, 0, -1, 0, 0, 0, 0, 0 },
		{ 4, 2, 0, -1, 0, 0, 0, 0, 0 },
		{ 4, 2, 0, -1, 0, 0, 0, 0, 0 },
		{ 4, 2, 0, -1, 0, 0, 0, 0, 0 },
		{ 4, 3, 0, -1, 0, 0, 0, 0, 0 },        // 32 menu model
		{ 4, 3, 0, -1, 0, 0, 0, 0, 0 },        // 33 class preview
	};

	public int id;
	public int width;
	public int height;
	/** Layers drawn bottom-up; a layer without its own bounds takes a palette (look) per draw. */
	public SpriteSheet[] sheets;
	/** Model part of each layer, the palette entry whose look it takes. */
	private byte[] parts;
	private short[] palette = new short[PART_COUNT];
	private boolean loaded;

	private SpriteFrame(int id) {
		this.id = id;
		short[] size = SETS[id < SETS.length ? id : 0];
		width = size[0];
		height = size[1];
	}

	/** The set with its sheet loaded. */
	public static SpriteFrame get(int id) {
		SpriteFrame s = new SpriteFrame(id);
		s.loadSheets();
		return s;
	}

	/** Every set, indexed by the record's data[6]. */
	public static SpriteFrame[] loadAll() {
		SpriteFrame[] all = new SpriteFrame[SETS.length];
		for (int i = 0; i < all.length; i++) {
			all[i] = get(i);
		}
		return all;
	}

	/** Loads the sheets of a set or of every set in an array (Game2.classSprites). */
	public static void load(Object sprites) {
		if (sprites instanceof SpriteFrame) {
			((SpriteFrame) sprites).loadSheets();
		} else if (sprites instanceof SpriteFrame[]) {
			SpriteFrame[] all = (SpriteFrame[]) sprites;
			for (int i = 0; i < all.length; i++) {
				if (all[i] != null) {
					all[i].loadSheets();
				}
			}
		}
	}

	/** Reads the layers of this set. */
	private void loadSheets() {
		if (loaded) {
			return;
		}
		loaded = true;
		try {
			InputStream in = "".getClass().getResourceAsStream("/bin/spr" + id + ".png");
			if (in == null) {
				return;
			}
			ByteArrayOutputStream file = new ByteArrayOutputStream();
			byte[] buf = new byte[512];
			int n;
			while ((n = in.read(buf)) > 0) {
				file.write(buf, 0, n);
			}
			in.close();
			DataInputStream data = new DataInputStream(new ByteArrayInputStream(file.toByteArray()));
			SpriteSheet[] layers = new SpriteSheet[data.readByte()];
			parts = new byte[layers.length];
			for (int i = 0; i < layers.length; i++) {
				parts[i] = data.readByte();
				layers[i] = SpriteSheet.read(data);
			}
			sheets = layers;
		} catch (Exception e) {
			System.out.println("sprite set " + id + " not loaded");
		}
	}

	private static short[] row(int anim) {
		if (anim < 0 || anim >= ANIMS.length) {
			return ANIMS[0];
		}
		return ANIMS[anim];
	}

	public int getFrameCount(int anim) {
		return row(anim)[0];
	}

	public int getFrameDuration(int anim, int frame) {
		return row(anim)[1];
	}

	public int getSpeed(int anim) {
		return row(anim)[2];
	}

	/** 0 none, EVENT_HIT a light hit, EVENT_HEAVY_HIT a heavy hit on this frame. */
	public int getFrameEvent(int anim, int frame) {
		short[] r = row(anim);
		return frame == r[3] ? r[4] : 0;
	}

	/** Attack box relative to the foot point facing right, null when the animation has none. */
	public short[] getAttackBox(int anim) {
		short[] r = row(anim);
		if (r[3] < 0) {
			return null;
		}
		return new short[] { r[5], r[6], r[7], r[8] };
	}

	/** Default look of each model part (a copy). */
	public short[] getPalette() {
		short[] p = new short[palette.length];
		System.arraycopy(palette, 0, p, 0, p.length);
		return p;
	}

	public void draw(Graphics g, int anim, int frame, int x, int y, boolean flip, boolean blink) {
		draw(g, anim, frame, x, y, flip, null, blink);
	}

	/**
	 * Draws frame of anim with the foot point at x, y, mirrored when flip. palette gives the look
	 * of each part (high byte; null = the default); blink skips every other tick.
	 */
	public void draw(Graphics g, int anim, int frame, int x, int y, boolean flip, short[] palette, boolean blink) {
		if (blink && ((Game2.session.frameCount & 1) != 0)) {
			return;
		}
		if (!loaded) {
			loadSheets();
		}
		if (sheets == null) {
			return;
		}
		for (int i = 0; i < sheets.length; i++) {
			SpriteSheet sheet = sheets[i];
			if (!sheet.hasColors) {
				int look = palette != null && parts[i] < palette.length ? (palette[parts[i]] >> 8) & 0xff : 0;
				sheet.copyFrom(sheets[0], look);
			}
			sheet.draw(g, 0, x - sheet.getFrameX(0) / 2, y - sheet.getFrameY(0), flip ? 1 : 0);
		}
	}

	/** Advances a menu animation cursor: cursor[0] frame, cursor[1] ticks in it. Loops. */
	public void animate(short anim, short[] cursor) {
		int count = getFrameCount(anim);
		if (cursor[0] >= count) {
			cursor[0] = 0;
			cursor[1] = 0;
		}
		cursor[1]++;
		if (cursor[1] >= getFrameDuration(anim, cursor[0])) {
			cursor[1] = 0;
			cursor[0] = (short) ((cursor[0] + 1) % count);
		}
	}

	/** Class preview (frame 32): draws anim at the cursor and advances it. */
	public void drawPreview(Graphics g, int anim, short[] cursor, int x, int y) {
		draw(g, anim, cursor[0] < getFrameCount(anim) ? cursor[0] : 0, x, y, false, null, false);
		animate((short) anim, cursor);
	}
}
