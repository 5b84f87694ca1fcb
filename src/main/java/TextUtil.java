/*
 * Measures and draws one line of text through TextRenderer2, moving the point by the anchor before
 * drawing.
 */
import javax.microedition.lcdui.Graphics;

public final class TextUtil
{
	private static int[] COLORS;

	static {
		int[] colors = { 12320512, 11206417, 10092322, 8978227, 7864132, 6750037, 5635942, 4521847, 3407752, 2293657,
				1179562, 65467 };
	}

	public static void reset()
	{
	}

	public static final int textWidth(String text)
	{
		return TextRenderer2.stringWidth(text);
	}
	protected static void drawAligned(Graphics g, String text, int x, int y, int anchor, int color, int borderColor) {
		g.setColor(color);
		// HCENTER subtracts half the width (41 px gives 20) and RIGHT all of it; BOTTOM lifts the
		// text by the font height, and a borderColor of -1 draws it without a border.
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= (TextRenderer2.stringWidth(text) >> 1);
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= TextRenderer2.stringWidth(text);
		}
		if ((anchor & Graphics.BOTTOM) != 0) {
			y -= Fonts.main.getHeight();
		}

		if (borderColor == -1)
			TextRenderer2.drawString(g, text, x, y + 1);
		else
			TextRenderer2.drawBorderedString(g, text, x, y + 1, color, borderColor);
	}
}
