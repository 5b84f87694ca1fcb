import javax.microedition.lcdui.Graphics;

/**
 * The bars over the playing field: HP and MP of the hero (the shown HP follows the real value a
 * little at a time), level, money, the combo and the remaining time of a timed stage.
 */
public class Hud {
    private static int shownHp = -1;

    /** Forgets the animated values (new stage or new wave). */
    public static void reset() {
        shownHp = -1;
    }

    public static void paint(Graphics g) {
        Player p = Game2.player;
        if (p == null || p.stats == null) {
            return;
        }
        int hp = Math.max(0, p.stats[2]), maxHp = Math.max(1, p.stats[3]);
        int mp = Math.max(0, p.stats[4]), maxMp = Math.max(1, p.stats[5]);
        if (shownHp < 0 || shownHp < hp) {
            shownHp = hp;
        } else if (shownHp > hp) {
            shownHp -= Math.max(1, (shownHp - hp) / 4);
        }
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 22);
        bar(g, 30, 3, 90, 7, shownHp, maxHp, 0xFF1937, 0x700714);
        bar(g, 30, 12, 90, 7, mp, maxMp, 0xFEC14B, 0x7D5404);
        TextUtil.drawAligned(g, "Lv" + p.stats[0], 2, 2, Graphics.LEFT | Graphics.TOP, 0xffffff, -1);
        TextUtil.drawAligned(g, "" + Game2.money, 238, 2, Graphics.RIGHT | Graphics.TOP, 0xffff00, -1);
        if (p.combo > 1) {
            TextUtil.drawAligned(g, p.combo + " Li\u00ean k\u00edch", 236, 26, Graphics.RIGHT | Graphics.TOP, 0xffce78, 0);
        }
        if (!Game2.unlimitedTime && Game2.timeLimit > 0) {
            long seconds = Game2.timeLimit * Game2.frameMillis / 1000L;
            TextUtil.drawAligned(g, (seconds / 60) + ":" + ((seconds % 60 < 10) ? "0" : "") + (seconds % 60), 120, 26,
                    Graphics.HCENTER | Graphics.TOP, 0xffffff, 0);
        }
    }

    private static void bar(Graphics g, int x, int y, int w, int h, int value, int max, int color, int backColor) {
        g.setColor(backColor);
        g.fillRect(x, y, w, h);
        g.setColor(color);
        g.fillRect(x, y, Math.min(w, w * value / max), h);
        g.setColor(0xffffff);
        g.drawRect(x - 1, y - 1, w + 1, h + 1);
    }
}
