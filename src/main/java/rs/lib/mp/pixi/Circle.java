package rs.lib.mp.pixi;

/** A filled circle of one colour (0xRRGGBB); its size is the diameter, its box starts at the top left. */
public class Circle extends DisplayObject {
    private int color;

    public int getColor() { return color; }

    public void setColor(int value) { color = value; }

    /**
     * Width and height both take the diameter, so hits use the square box around the circle.
     */
    public void setSize(float diameter) { setSize(diameter, diameter); }
}
