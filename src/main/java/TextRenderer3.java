import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The menu layout engine. A layout is a list of elements read from /bin/layouts.bin; an element
 * is {type, x, y, w, h, color high, color low}, with an optional text in texts[id][i].
 * Element types: 0 = a slot (nothing drawn; its text shows only with its highlight), 1 = panel, 2 = box, 3 = text, 4 = button
 * (box and text), 5 = left-aligned text, 6 = caption (text ending left of the rect, whose rect
 * stays free for a value), 7 = solid fill. Pop-up layouts (9..13, 21) hold coordinates relative to the point they are
 * drawn at.
 */
public final class TextRenderer3
{
	public static final int TYPE_SLOT = 0;
	public static final int TYPE_PANEL = 1;
	public static final int TYPE_BOX = 2;
	public static final int TYPE_TEXT = 3;
	public static final int TYPE_BUTTON = 4;
	public static final int TYPE_LEFT_TEXT = 5;
	public static final int TYPE_CAPTION = 6;
	public static final int TYPE_FILL = 7;

	/** layouts[id][i] = {type, x, y, w, h, colorHigh, colorLow}. */
	public static short[][][] layouts;
	/** Texts of the elements; null where an element has none. */
	private static String[][] texts;

	/** Scroll position (in frames) of overflowing paragraphs; callers reset it to 0. */
	public static int scrollOffset;
	/** Font of the hint box. */
	public static Font textFont = Fonts.main;
	/** Text shown in the hint box. */
	public static String currentText;
	/** Hint box of the trade page (layout 15, element 42). */
	public static TextLayout textBox = new TextLayout(200, 0xffffff);

	/** Frame counter of the highlight blink, advanced once per layout paint. */
	private static int tick;

	static {
		load();
	}

	private TextRenderer3()
	{
	}

	private static void load()
	{
		InputStream in = "".getClass().getResourceAsStream("/bin/layouts.bin");
		if (in == null) {
			System.out.println("layouts.bin missing");
			layouts = new short[37][0][];
			texts = new String[37][0];
			return;
		}
		try {
			DataInputStream din = new DataInputStream(in);
			int count = din.readShort();
			layouts = new short[count][][];
			texts = new String[count][];
			for (int id = 0; id < count; id++) {
				int n = din.readShort();
				layouts[id] = new short[n][7];
				texts[id] = new String[n];
				for (int i = 0; i < n; i++) {
					for (int k = 0; k < 7; k++) {
						layouts[id][i][k] = din.readShort();
					}
					String s = din.readUTF();
					texts[id][i] = (s.length() == 0) ? null : s;
				}
			}
			din.close();
			if (count > 15 && layouts[15].length > 42) {
				textBox.setWidth(layouts[15][42][3] - 26);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static int color(short[] e)
	{
		return ((e[5] & 0xffff) << 16) | (e[6] & 0xffff);
	}

	/** Per-paint reset. */
	public static void beginLayout()
	{
		tick++;
	}

	/** Frees cached resources. */
	public static void release()
	{
		currentText = null;
		textBox.setText(null);
		scrollOffset = 0;
	}

	public static short[] getElementRect(int id, int i)
	{
		short[] e = layouts[id][i];
		return new short[] { e[1], e[2], e[3], e[4] };
	}

	public static short[] getSlotRect(int id, int i)
	{
		return getElementRect(id, i);
	}

	/** @return the text of an element, or null */
	public static String getText(int id, int i)
	{
		return texts[id][i];
	}

	/** @return i when the element has a text, else -1 */
	public static int findText(int id, int i)
	{
		return (texts[id][i] != null) ? i : -1;
	}

	public static void drawElement(Graphics g, int id, int i)
	{
		drawElementAt(g, id, i, 0, 0);
	}

	/**
	 * Draws element i offset by (x, y). For a pop-up layout the offset is first moved so that the
	 * whole pop-up stays on the screen.
	 */
	public static void drawElementAt(Graphics g, int id, int i, int x, int y)
	{
		if (x != 0 || y != 0) {
			x = fitX(id, x);
			y = fitY(id, y);
		}
		short[] e = layouts[id][i];
		int ex = e[1] + x;
		int ey = e[2] + y;
		int w = e[3];
		int h = e[4];
		int c = color(e);
		switch (e[0]) {
		case TYPE_PANEL:
			ArrayUtil.fillAlphaRect(g, ex, ey, w, h, c);
			g.setColor(0x6f8fd0);
			g.drawRect(ex, ey, w - 1, h - 1);
			g.setColor(0x20304f);
			g.drawRect(ex + 1, ey + 1, w - 3, h - 3);
			break;
		case TYPE_BOX:
			g.setColor(c);
			g.drawRect(ex, ey, w - 1, h - 1);
			break;
		case TYPE_BUTTON:
			ArrayUtil.fillAlphaRect(g, ex, ey, w, h, 0x80203050);
			g.setColor(0x6f8fd0);
			g.drawRect(ex, ey, w - 1, h - 1);
			drawLine(g, texts[id][i], ex, ey, w, h, Graphics.HCENTER, c, -1);
			break;
		case TYPE_TEXT:
			drawLine(g, texts[id][i], ex, ey, w, h, Graphics.HCENTER, c, -1);
			break;
		case TYPE_LEFT_TEXT:
			drawLine(g, texts[id][i], ex, ey, w, h, Graphics.LEFT, c, -1);
			break;
		case TYPE_CAPTION:
			if (texts[id][i] != null) {
				TextUtil.drawAligned(g, texts[id][i], ex - 3, ey + ((h - Fonts.main.getHeight()) >> 1),
						Graphics.RIGHT | Graphics.TOP, c, -1);
			}
			break;
		case TYPE_FILL:
			g.setColor(c);
			g.fillRect(ex, ey, w, h);
			break;
		default:
			break;
		}
	}

	/** Bounding box {minX, minY, maxX, maxY} of a layout's elements. */
	private static int[] bounds(int id)
	{
		int[] b = { 9999, 9999, -9999, -9999 };
		for (int i = 0; i < layouts[id].length; i++) {
			short[] e = layouts[id][i];
			if (e[3] <= 0) {
				continue;
			}
			b[0] = Math.min(b[0], e[1]);
			b[1] = Math.min(b[1], e[2]);
			b[2] = Math.max(b[2], e[1] + e[3]);
			b[3] = Math.max(b[3], e[2] + e[4]);
		}
		return b;
	}

	private static int fitX(int id, int x)
	{
		int[] b = bounds(id);
		if (x + b[2] > 240) {
			x = 240 - b[2];
		}
		if (x + b[0] < 0) {
			x = -b[0];
		}
		return x;
	}

	private static int fitY(int id, int y)
	{
		int[] b = bounds(id);
		if (y + b[3] > 320) {
			y = 320 - b[3];
		}
		if (y + b[1] < 0) {
			y = -b[1];
		}
		return y;
	}

	public static void drawHighlight(Graphics g, int id, int i)
	{
		drawHighlightXY(g, id, i, 0, 0);
	}

	/** Highlight of element i of a layout drawn at (x, y) (see drawElementAt). */
	public static void drawHighlightXY(Graphics g, int id, int i, int x, int y)
	{
		if (x != 0 || y != 0) {
			x = fitX(id, x);
			y = fitY(id, y);
		}
		short[] e = layouts[id][i];
		int ex = e[1] + x;
		int ey = e[2] + y;
		ArrayUtil.fillAlphaRect(g, ex, ey, e[3], e[4], ((tick & 4) != 0) ? 0x50ffe060 : 0x38ffe060);
		g.setColor(0xffd040);
		g.drawRect(ex - 1, ey - 1, e[3] + 1, e[4] + 1);
		if (e[0] == TYPE_SLOT) {
			// a slot's own text is a mark that only its highlight shows (the partner in use)
			drawLine(g, texts[id][i], ex, ey, e[3], e[4], Graphics.HCENTER, color(e), -1);
		}
	}

	/** Highlight of element i of layout id drawn at the origin of element hostIdx of layout host. */
	public static void drawHighlightAt(Graphics g, int id, int i, int host, int hostIdx)
	{
		short[] r = getSlotRect(host, hostIdx);
		drawHighlightXY(g, id, i, r[0], r[1]);
	}

	/** One line in the element: drawText(..., -1). */
	public static void drawTextLine(Graphics g, String s, int id, int i, int anchor, int color, int border)
	{
		drawText(g, s, id, i, anchor, color, border, -1);
	}

	/**
	 * Text in element i. mode -1: one line, centred vertically in the rect; mode 0: a paragraph
	 * wrapped to the rect width ("&" breaks a line), clipped to the rect and scrolled upward when
	 * it is taller than the rect. anchor: HCENTER centres the lines in the rect, RIGHT aligns them
	 * right, otherwise they are left-aligned.
	 */
	public static void drawText(Graphics g, String s, int id, int i, int anchor, int color, int border, int mode)
	{
		if (s == null) {
			return;
		}
		short[] e = layouts[id][i];
		if (mode == -1) {
			drawLine(g, s, e[1], e[2], e[3], e[4], anchor, color, border);
			return;
		}
		String[] lines = ArrayUtil.wrap(s, Fonts.main, e[3] - 2);
		int lineH = Fonts.main.getHeight() + 1;
		int total = lines.length * lineH;
		int offset = 0;
		if (total > e[4]) {
			// 20 frames still at the top, one pixel every second frame, 20 frames at the end.
			int range = total - e[4];
			int t = scrollOffset++ % (range * 2 + 40);
			offset = (t < 20) ? 0 : Math.min(range, (t - 20) >> 1);
		}
		drawLines(g, lines, e[1], e[2] - offset, e[1], e[2], e[3], e[4], lineH, anchor, color, border);
	}

	/**
	 * Text wrapped to w, at most maxLines lines, centred vertically in the rect (x, y, w, h).
	 */
	public static void drawWrapped(Graphics g, String s, int maxLines, int x, int y, int w, int h, int anchor, int color,
			int border)
	{
		if (s == null) {
			return;
		}
		String[] lines = ArrayUtil.wrap(s, Fonts.main, w - 2);
		if (lines.length > maxLines) {
			String[] cut = new String[maxLines];
			System.arraycopy(lines, 0, cut, 0, maxLines);
			lines = cut;
		}
		int lineH = Fonts.main.getHeight() + 1;
		int total = lines.length * lineH;
		int top = y + ((total < h) ? (h - total) >> 1 : 0);
		drawLines(g, lines, x, top, x, y, w, h, lineH, anchor, color, border);
	}

	private static void drawLines(Graphics g, String[] lines, int x, int top, int cx, int cy, int cw, int ch, int lineH,
			int anchor, int color, int border)
	{
		int ox = g.getClipX();
		int oy = g.getClipY();
		int ow = g.getClipWidth();
		int oh = g.getClipHeight();
		g.clipRect(cx, cy, cw, ch);
		for (int k = 0; k < lines.length; k++) {
			int ly = top + k * lineH;
			if (ly + lineH < cy || ly > cy + ch) {
				continue;
			}
			TextUtil.drawAligned(g, lines[k], lineX(x, cw, anchor), ly, lineAnchor(anchor), color, border);
		}
		g.setClip(ox, oy, ow, oh);
	}

	private static int lineX(int x, int w, int anchor)
	{
		if ((anchor & Graphics.HCENTER) != 0) {
			return x + (w >> 1);
		}
		if ((anchor & Graphics.RIGHT) != 0) {
			return x + w - 1;
		}
		return x + 1;
	}

	private static int lineAnchor(int anchor)
	{
		return (anchor & (Graphics.HCENTER | Graphics.RIGHT)) | Graphics.TOP;
	}

	private static void drawLine(Graphics g, String s, int x, int y, int w, int h, int anchor, int color, int border)
	{
		if (s == null) {
			return;
		}
		int fh = Fonts.main.getHeight();
		int ty = y + ((h - fh) >> 1);
		TextUtil.drawAligned(g, s, lineX(x, w, anchor), ty, lineAnchor(anchor), color, border);
	}

	/** Draws the hint box; nothing until a text was set. */
	public static void drawTextBox(Graphics g)
	{
		textBox.draw(g);
	}
}
