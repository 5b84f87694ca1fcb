import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Small static helpers: images, random numbers, boxes, text wrapping and translucent fills.
 */
public final class ArrayUtil
{
	private static Random rnd = new Random();

	/** Strip of fillAlphaRect: ALPHA_ROWS rows of one colour, kept for the next call. */
	private static final int ALPHA_ROWS = 8;
	private static Image alphaStrip;
	private static int alphaColor;

	/** Last text wrapped by drawScrollingText, and its lines. */
	private static String scrollText;
	private static int scrollWidth;
	private static String[] scrollLines;

	private ArrayUtil()
	{
	}

	/**
	 * Loads an image of the game: every image is the resource "/bin/" + name + ".png".
	 *
	 * @return the image, or null (with a console line) when it cannot be read
	 */
	public static Image loadImage(String name)
	{
		try {
			return Image.createImage("/bin/" + name + ".png");
		} catch (IOException e) {
			System.out.println("image not found: " + name);
			return null;
		}
	}

	/**
	 * @return a number in 0 .. n - 1 (0 when n is not positive)
	 */
	public static int random(int n)
	{
		if (n <= 0) {
			return 0;
		}
		return (rnd.nextInt() & 0x7fffffff) % n;
	}

	/**
	 * @return true with probability n / outOf
	 */
	public static boolean chance(int n, int outOf)
	{
		return random(outOf) < n;
	}

	/**
	 * Overlap test of two boxes given as {left, top, right, bottom}.
	 */
	public static boolean intersects(short[] a, short[] b)
	{
		return a[0] <= b[2] && b[0] <= a[2] && a[1] <= b[3] && b[1] <= a[3];
	}

	/**
	 * One part of a play time given in seconds: 0 = seconds, 1 = minutes, 2 = hours.
	 */
	public static int timePart(byte part, long seconds)
	{
		switch (part) {
		case 0:
			return (int) (seconds % 60);
		case 1:
			return (int) (seconds / 60 % 60);
		default:
			return (int) (seconds / 3600);
		}
	}

	/**
	 * Translucent fill: the top byte of argb is the alpha. A strip of the colour made with
	 * Image.createRGBImage(..., true) is drawn down the rect, so the alpha is blended by drawImage
	 * (drawRGB would overwrite the pixels on some hosts).
	 */
	public static void fillAlphaRect(Graphics g, int x, int y, int w, int h, int argb)
	{
		if ((argb >>> 24) == 0 || w <= 0 || h <= 0) {
			return;
		}
		if (alphaStrip == null || alphaStrip.getWidth() != w || alphaColor != argb) {
			int[] rgb = new int[w * ALPHA_ROWS];
			for (int i = 0; i < rgb.length; i++) {
				rgb[i] = argb;
			}
			alphaStrip = Image.createRGBImage(rgb, w, ALPHA_ROWS, true);
			alphaColor = argb;
		}
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		g.clipRect(x, y, w, h);
		for (int row = y; row < y + h; row += ALPHA_ROWS) {
			g.drawImage(alphaStrip, x, row, Graphics.LEFT | Graphics.TOP);
		}
		g.setClip(cx, cy, cw, ch);
	}

	/**
	 * Word-wraps text to about 220 px; "&" and "\n" start a new line.
	 */
	public static String[] splitLines(String text, Font font)
	{
		return wrap(text, font, 220);
	}

	/**
	 * Word-wraps text to width pixels. "&" and "\n" start a new line; a word wider than the
	 * width is cut between characters.
	 */
	public static String[] wrap(String text, Font font, int width)
	{
		return wrap(text, font, width, '&');
	}

	/**
	 * Word-wraps text to width pixels; "\n" and the character lineBreak start a new line.
	 */
	private static String[] wrap(String text, Font font, int width, char lineBreak)
	{
		Vector lines = new Vector();
		if (text == null) {
			return new String[0];
		}
		if (font == null) {
			font = Fonts.main;
		}
		int len = text.length();
		int start = 0;
		while (start <= len) {
			int end = start;
			while (end < len && text.charAt(end) != lineBreak && text.charAt(end) != '\n') {
				end++;
			}
			wrapParagraph(text.substring(start, end), font, width, lines);
			start = end + 1;
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	private static void wrapParagraph(String paragraph, Font font, int width, Vector lines)
	{
		if (font.stringWidth(paragraph) <= width) {
			lines.addElement(paragraph);
			return;
		}
		int len = paragraph.length();
		int lineStart = 0;
		while (lineStart < len) {
			// Longest part that fits, broken after the last space when there is one.
			int end = lineStart;
			int lastSpace = -1;
			while (end < len && font.substringWidth(paragraph, lineStart, end - lineStart + 1) <= width) {
				if (paragraph.charAt(end) == ' ') {
					lastSpace = end;
				}
				end++;
			}
			if (end >= len) {
				lines.addElement(paragraph.substring(lineStart));
				return;
			}
			if (lastSpace > lineStart) {
				end = lastSpace;
			} else if (end == lineStart) {
				end = lineStart + 1;
			}
			lines.addElement(paragraph.substring(lineStart, end));
			lineStart = end;
			while (lineStart < len && paragraph.charAt(lineStart) == ' ') {
				lineStart++;
			}
		}
	}

	/**
	 * Draws text wrapped to the width of area {-1, x, y, w, h}, its first line at y0, clipped to
	 * the area. HCENTER centres each line on x + w/2.
	 *
	 * @return the height of the whole text
	 */
	public static int drawScrollingText(Graphics g, String text, int y0, short[] area, int anchor, int color)
	{
		if (text != scrollText || scrollWidth != area[3]) {
			scrollText = text;
			scrollWidth = area[3];
			// The story text uses "&" as a plain word, so only "\n" breaks a line here.
			scrollLines = wrap(text, Fonts.main, area[3], '\n');
		}
		int lineH = Fonts.main.getHeight() + 2;
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		g.clipRect(area[1], area[2], area[3], area[4]);
		int x;
		if ((anchor & Graphics.HCENTER) != 0) {
			x = area[1] + (area[3] >> 1);
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x = area[1] + area[3];
		} else {
			x = area[1];
		}
		for (int i = 0; i < scrollLines.length; i++) {
			int y = y0 + i * lineH;
			if (y + lineH < area[2] || y > area[2] + area[4]) {
				continue;
			}
			TextUtil.drawAligned(g, scrollLines[i], x, y, (anchor & (Graphics.HCENTER | Graphics.RIGHT)) | Graphics.TOP, color, -1);
		}
		g.setClip(cx, cy, cw, ch);
		return scrollLines.length * lineH;
	}

	/**
	 * Ornament of the main menu, drawn under the entry labels: a thin translucent band behind the
	 * column of entries.
	 */
	public static void drawMenuDecor(Graphics g)
	{
		fillAlphaRect(g, 40, 20, 160, 230, 0x50000000);
	}
}
