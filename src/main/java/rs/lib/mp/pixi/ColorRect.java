package rs.lib.mp.pixi;

/** A rectangle of one colour (0xRRGGBB), its size set with setSize. */
public class ColorRect extends DisplayObject {
    private int color;

    public int getColor() { return color; }

    /**
     * The colour is only stored; size and hits come from DisplayObject.
     */
    public void setColor(int value) { color = value; }
}
