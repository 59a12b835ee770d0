/*
 * A mutable x, y pair; localToGlobal and globalToLocal write their results into one passed as out.
 */
package rs.lib.mp.pixi;

/** A point in the plane. */
public class Point {
    public float x;
    public float y;

    public Point() {}

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Point copyFrom(Point p) {
        x = p.x;
        y = p.y;
        return this;
    }
}
