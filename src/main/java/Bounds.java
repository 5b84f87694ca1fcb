/** Bounds contains 4 values: left, top, right and bottom */
public final class Bounds {
    short left, top, right, bottom;
    /**
     * Values are narrowed to short, e.g. 40000 becomes -25536.
     */
    public Bounds(int left, int top, int right, int bottom) {
        this.left = (short) left;
        this.top = (short) top;
        this.right = (short) right;
        this.bottom = (short) bottom;
    }

}
