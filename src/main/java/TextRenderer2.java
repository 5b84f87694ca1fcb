import javax.microedition.lcdui.Graphics;

/**
 * Glyph back end of TextUtil: measures and draws one line with Fonts.main at a top-left point.
 * The colour is set by the caller.
 */
public final class TextRenderer2
{
	private TextRenderer2()
	{
	}

	public static int stringWidth(String s)
	{
		if (s == null) {
			return 0;
		}
		return Fonts.main.stringWidth(s);
	}

	public static void drawString(Graphics g, String s, int x, int y)
	{
		if (s == null) {
			return;
		}
		g.setFont(Fonts.main);
		g.drawString(s, x, y, Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * Draws s in color with a one-pixel outline of borderColor around it.
	 */
	public static void drawBorderedString(Graphics g, String s, int x, int y, int color, int borderColor)
	{
		if (s == null) {
			return;
		}
		g.setFont(Fonts.main);
		g.setColor(borderColor);
		g.drawString(s, x - 1, y, Graphics.LEFT | Graphics.TOP);
		g.drawString(s, x + 1, y, Graphics.LEFT | Graphics.TOP);
		g.drawString(s, x, y - 1, Graphics.LEFT | Graphics.TOP);
		g.drawString(s, x, y + 1, Graphics.LEFT | Graphics.TOP);
		g.setColor(color);
		g.drawString(s, x, y, Graphics.LEFT | Graphics.TOP);
	}
}
