package rs.lib.mp.pixi;

/** A point in the plane. */
public class Point {
    public float x;
    public float y;

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
