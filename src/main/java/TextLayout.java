import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * One-line text box that scrolls its text sideways (a marquee) when it is wider than the box.
 * Used by TextRenderer3 for the hint box of the trade page.
 */
public final class TextLayout
{
	/** Font of every text box; null means Fonts.main. */
	public static Font font;

	private int x;
	private int y;
	private int width;
	private int color;
	private String text;
	/** Marquee position in pixels. */
	private int scroll;
	/** Frames to wait at the start before scrolling again. */
	private int pause;

	public TextLayout(int width, int color)
	{
		this.width = width;
		this.color = color;
	}

	public void setX(int x)
	{
		this.x = x;
	}

	public void setY(int y)
	{
		this.y = y;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public void setText(String s)
	{
		// The same text set again each frame keeps its marquee position.
		if (s == null ? text == null : s.equals(text)) {
			return;
		}
		text = s;
		scroll = 0;
		pause = 10;
	}

	public String getText()
	{
		return text;
	}

	public void draw(Graphics g)
	{
		if (text == null) {
			return;
		}
		Font f = (font != null) ? font : Fonts.main;
		int w = f.stringWidth(text);
		g.setFont(f);
		g.setColor(color);
		if (w <= width) {
			g.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
			return;
		}
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		g.clipRect(x, y, width, f.getHeight());
		g.drawString(text, x - scroll, y, Graphics.LEFT | Graphics.TOP);
		g.setClip(cx, cy, cw, ch);
		if (pause > 0) {
			pause--;
		} else if (++scroll > w - width) {
			scroll = 0;
			pause = 10;
		}
	}
}
