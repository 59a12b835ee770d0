package rs.lib.mp.pixi;

/** An axis-aligned rectangle: left, top, width and height (px). */
public class Rect {
    public float x, y, w, h;

    public Rect(float x, float y, float w, float h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    public float width() { return w; }

    public float height() { return h; }
}
