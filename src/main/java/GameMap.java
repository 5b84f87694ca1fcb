import javax.microedition.lcdui.Graphics;

/**
 * The map of a stage: its size in pixels, the top of the walkable floor, the respawn cell and a
 * plain painted background (sky above the floor line, a tiled floor below it).
 */
public class GameMap {
    /** Floor tile size in pixels. */
    public static final int TILE = 48;

    public int width;
    public int height;
    /** Smallest y an actor's foot point may have. */
    public int walkTop;
    public int respawnColumn;
    public int respawnRow;
    public int color;

    public GameMap(int width, int height, int walkTop, int respawnColumn, int respawnRow, int color) {
        this.width = width;
        this.height = height;
        this.walkTop = walkTop;
        this.respawnColumn = respawnColumn;
        this.respawnRow = respawnRow;
        this.color = color;
    }

    public int getRespawnColumn() {
        return respawnColumn;
    }

    public int getRespawnRow() {
        return respawnRow;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** True where a foot point may not stand: outside the map or above the floor. */
    public boolean isBlocked(int x, int y) {
        return x < 0 || x >= width || y < walkTop || y >= height;
    }

    /** Paints the part of the map seen from (camX, camY). */
    public void paint(Graphics g, int camX, int camY) {
        int floor = walkTop - 16 - camY;
        // sky / back wall
        g.setColor(darker(color, 2));
        g.fillRect(0, 0, 240, floor);
        // floor
        g.setColor(color);
        g.fillRect(0, floor, 240, 320 - floor);
        // floor tiles: a checker that moves with the view
        g.setColor(darker(color, 1));
        int firstCol = camX / TILE;
        for (int col = firstCol; col * TILE - camX < 240; col++) {
            int x = col * TILE - camX;
            for (int row = 0; floor + row * TILE / 2 < 320; row++) {
                if (((col + row) & 1) == 0) {
                    g.fillRect(x, floor + row * TILE / 2, TILE, TILE / 2);
                }
            }
        }
        // floor line
        g.setColor(darker(color, 3));
        g.drawLine(0, floor, 240, floor);
        // map ends
        g.setColor(0);
        if (camX < 0) {
            g.fillRect(0, 0, -camX, 320);
        }
        if (width - camX < 240) {
            g.fillRect(width - camX, 0, 240 - (width - camX), 320);
        }
    }

    private static int darker(int c, int steps) {
        int r = (c >> 16) & 0xff, gr = (c >> 8) & 0xff, b = c & 0xff;
        for (int i = 0; i < steps; i++) {
            r = r * 3 / 4;
            gr = gr * 3 / 4;
            b = b * 3 / 4;
        }
        return (r << 16) | (gr << 8) | b;
    }
}
