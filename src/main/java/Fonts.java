import javax.microedition.lcdui.Font;

/**
 * The one text font of the game, and the six gift texts of the shop page.
 */
public final class Fonts
{
	/** Font used by every text helper (TextUtil, TextRenderer2, TextRenderer3, TextLayout). */
	public static Font main = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/** Contents of the gifts 0..5 (indexed like Game.rewards), shown on the shop page. */
	public static String[] giftNames = new String[]
	{
		"5 r\u01b0\u01a1ng c\u1ea5p 0, 20 b\u00ecnh thu\u1ed1c, 3000 \u0110\u1ed3ng",
		"5 vi\u00ean m\u1ed7i lo\u1ea1i \u0111\u00e1 c\u01b0\u1eddng h\u00f3a",
		"3 r\u01b0\u01a1ng m\u1ed7i c\u1ea5p 0..4",
		"10 vi\u00ean m\u1ed7i lo\u1ea1i \u0111\u00e1 c\u01b0\u1eddng h\u00f3a, 3 B\u1ea3o R\u01b0\u01a1ng Chi Th\u1ea1ch, 3 Tinh Hoa Chi Th\u1ea1ch",
		"3 r\u01b0\u01a1ng m\u1ed7i c\u1ea5p 2..5, 3 S\u00e1o Trang B\u1ea3o R\u01b0\u01a1ng",
		"5 m\u1ed7i lo\u1ea1i r\u01b0\u01a1ng v\u00e0 \u0111\u00e1 qu\u00fd, 100000 \u0110\u1ed3ng"
	};

	private Fonts()
	{
	}
}
