import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Widgets of the in-game menus, drawn into the elements of the TextRenderer3 layouts: numbers,
 * labels, bars, cursor, icons, page indicator, digit strips, the message box and the opening
 * animation of a layout.
 */
public final class Renderer
{
	/** Soft-key label codes ('E' confirm, 'N' back) per soft-key slot. */
	public static Object[] softKeys = new Object[1];
	public static int[] leftKeys = new int[1];
	public static int[] rightKeys = new int[1];

	/** True once the message box is fully open; input may then close it. */
	public static boolean messageReady;
	/** Open step of the message box. */
	private static int messageStep;

	/** Step of the running opening animation, 0 when none runs. */
	private static int openStep;
	/** Frame counter of the cursor animation. */
	private static int cursorTick;

	/** Label colours for style 0 (normal), 1 (lower) and 2 (higher). */
	private static final int[] STYLE_COLORS = { 0xffffff, 0xff4040, 0x40ff40 };

	private Renderer()
	{
	}

	public static void drawNumber(Graphics g, int v, int id, int i, int style)
	{
		drawLabel(g, String.valueOf(v), id, i, style);
	}

	/**
	 * Text left-aligned in element i: at the bottom of a rect taller than the font (stack counts in
	 * grid cells), otherwise centred vertically on it.
	 */
	public static void drawLabel(Graphics g, String s, int id, int i, int style)
	{
		if (s == null) {
			return;
		}
		short[] r = TextRenderer3.getElementRect(id, i);
		int fh = Fonts.main.getHeight();
		int y = (r[3] > fh + 4) ? r[1] + r[3] - fh : r[1] + ((r[3] - fh) >> 1);
		int color = STYLE_COLORS[(style >= 0 && style < 3) ? style : 0];
		TextUtil.drawAligned(g, s, r[0] + 1, y, Graphics.LEFT | Graphics.TOP, color, (style == 0) ? -1 : 0);
	}

	/**
	 * Horizontal bar at element i: fillW of fullW pixels in color over backColor.
	 */
	public static void drawBar(Graphics g, int id, int i, int fullW, int fillW, int color, int backColor)
	{
		short[] r = TextRenderer3.getElementRect(id, i);
		if (fillW < 0) {
			fillW = 0;
		}
		if (fillW > fullW) {
			fillW = fullW;
		}
		int h = (r[3] > 0) ? r[3] : 6;
		g.setColor(backColor);
		g.fillRect(r[0], r[1], fullW, h);
		g.setColor(color);
		g.fillRect(r[0], r[1], fillW, h);
		g.setColor(0x000000);
		g.drawRect(r[0] - 1, r[1] - 1, fullW + 1, h + 1);
	}

	/**
	 * Pointer left of element i, swinging by a few pixels.
	 */
	public static void drawCursor(Graphics g, int id, int i)
	{
		short[] r = TextRenderer3.getElementRect(id, i);
		cursorTick++;
		int dx = (cursorTick >> 1) % 4;
		if (dx == 3) {
			dx = 1;
		}
		int x = r[0] - 2 + dx;
		int cy = r[1] + (r[3] >> 1);
		g.setColor(0x000000);
		g.fillTriangle(x - 9, cy - 6, x - 9, cy + 6, x + 1, cy);
		g.setColor(0xffe040);
		g.fillTriangle(x - 8, cy - 4, x - 8, cy + 4, x - 1, cy);
	}

	/**
	 * Icon iconId centred in element i: a coloured tile with the icon number. Negative ids are
	 * empty cells.
	 */
	public static void drawIcon(Graphics g, int id, int i, int iconId)
	{
		if (iconId < 0) {
			return;
		}
		short[] r = TextRenderer3.getElementRect(id, i);
		int size = Math.min(r[2], r[3]) - 4;
		if (size < 8) {
			size = 8;
		}
		int x = r[0] + ((r[2] - size) >> 1);
		int y = r[1] + ((r[3] - size) >> 1);
		int hue = iconId * 0x9E3779B1;
		g.setColor(0x404040 | (hue & 0x7f7f7f) | 0x202020);
		g.fillRoundRect(x, y, size, size, 6, 6);
		g.setColor(0xffffff);
		g.drawRoundRect(x, y, size - 1, size - 1, 6, 6);
		TextUtil.drawAligned(g, String.valueOf(iconId), x + (size >> 1), y + ((size - Fonts.main.getHeight()) >> 1),
				Graphics.HCENTER | Graphics.TOP, 0xffffff, 0);
	}

	/** Icon of an equipped piece in element i of the bag layout; nothing for an empty slot. */
	public static void drawEquipSlot(Graphics g, int i, Equipment e)
	{
		if (e != null) {
			drawIcon(g, 2, i, e.getBaseValue());
		}
	}

	/** Name and level line of the detail pop-up (layout 22). */
	public static void drawTitle(Graphics g, String s, int color)
	{
		TextRenderer3.drawText(g, s, 22, 4, Graphics.HCENTER | Graphics.TOP, color, -1, -1);
	}

	/**
	 * Position cur (0-based) of total: a scroll bar in a tall element, else "cur/total".
	 */
	public static void drawPageIndicator(Graphics g, int id, int i, int cur, int total)
	{
		if (total < 1) {
			total = 1;
		}
		if (cur >= total) {
			cur = total - 1;
		}
		if (cur < 0) {
			cur = 0;
		}
		short[] r = TextRenderer3.getElementRect(id, i);
		if (r[3] > r[2]) {
			g.setColor(0x202840);
			g.fillRect(r[0], r[1], r[2], r[3]);
			int th = Math.max(6, r[3] / total);
			int ty = r[1] + (r[3] - th) * cur / Math.max(1, total - 1);
			g.setColor(0xc0d0ff);
			g.fillRect(r[0], ty, r[2], th);
		} else {
			TextRenderer3.drawText(g, (cur + 1) + "/" + total, id, i, Graphics.HCENTER | Graphics.TOP, 0xffffff, 0, -1);
		}
	}

	/**
	 * Draws v with a strip of ten digit cells (0..9 left to right).
	 */
	public static void drawDigits(Graphics g, Image strip, int v, int x, int y, int anchor)
	{
		if (strip == null) {
			return;
		}
		String s = String.valueOf(v < 0 ? -v : v);
		int dw = strip.getWidth() / 10;
		int dh = strip.getHeight();
		int w = dw * s.length();
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= w >> 1;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= w;
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= dh >> 1;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			y -= dh;
		}
		for (int k = 0; k < s.length(); k++) {
			int d = s.charAt(k) - '0';
			g.drawRegion(strip, d * dw, 0, dw, dh, Sprite.TRANS_NONE, x + k * dw, y, Graphics.LEFT | Graphics.TOP);
		}
	}

	/**
	 * Opening of layout id: the layout unfolds from its middle row over |b - a| calls (at least
	 * one). Returns true on the call that completes it and is ready to run again afterwards.
	 */
	public static boolean openAnimation(Graphics g, int id, int a, int b)
	{
		int steps = Math.abs(b - a);
		if (steps < 1) {
			steps = 1;
		}
		openStep++;
		int h = 320 * openStep / steps;
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		g.clipRect(0, 160 - (h >> 1), 240, h);
		TextRenderer3.beginLayout();
		for (int i = 0; i < TextRenderer3.layouts[id].length; i++) {
			TextRenderer3.drawElement(g, id, i);
		}
		g.setClip(cx, cy, cw, ch);
		if (openStep >= steps) {
			openStep = 0;
			return true;
		}
		return false;
	}

	/**
	 * Modal message box (layout 28, text in element 4). It opens over three calls, and is ready to
	 * be closed from the first one on, so no key reaches the screen below once it is shown.
	 */
	public static void drawMessage(Graphics g, String s)
	{
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		if (messageStep < 3) {
			messageStep++;
			int h = 320 * messageStep / 3;
			g.clipRect(0, 160 - (h >> 1), 240, h);
		}
		TextRenderer3.beginLayout();
		for (int i = 0; i < TextRenderer3.layouts[28].length; i++) {
			TextRenderer3.drawElement(g, 28, i);
		}
		TextRenderer3.drawText(g, s, 28, 4, Graphics.HCENTER | Graphics.TOP, 0xf2fb, -1, 0);
		g.setClip(cx, cy, cw, ch);
		messageReady = true;
	}

	/** Closes the message box; the next one opens again. */
	public static void closeMessage()
	{
		messageReady = false;
		messageStep = 0;
	}
}
