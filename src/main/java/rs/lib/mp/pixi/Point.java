package rs.lib.mp.pixi;

/** A 2D point (px). */
public class Point {
    public float x, y;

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
