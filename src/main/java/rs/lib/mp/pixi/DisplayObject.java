package rs.lib.mp.pixi;

import rs.lib.mp.event.Signal;

/**
 * A node of the scene: name, position, pivot, scale, size, alpha, visibility and interactivity, placed in
 * its parent's space. The stage it is on is set while its parent chain reaches a Stage.
 */
public class DisplayObject {
    protected Container parent;
    protected Stage stage;
    private String name;
    protected float x, y, pivotX, pivotY, scaleX = 1f, scaleY = 1f, width, height, alpha = 1f;
    private boolean visible = true, interactive, disposed;
    /** Motion events aimed at this object (it must be interactive and under the pointer). */
    public final Signal<RsMotionEvent> onMotion = new Signal<>();

    public String getName() { return name; }
    public void setName(String value) { name = value; }
    public Container getParent() { return parent; }
    public Stage getStage() { return stage; }

    public Stage requireStage() {
        if (stage == null) throw new IllegalStateException("Not on stage: " + name);
        return stage;
    }

    public float getX() { return x; }
    public void setX(float value) { x = value; }
    public float getY() { return y; }
    public void setY(float value) { y = value; }
    public float getPivotX() { return pivotX; }
    public void setPivotX(float value) { pivotX = value; }
    public float getPivotY() { return pivotY; }
    public void setPivotY(float value) { pivotY = value; }
    public float getScaleX() { return scaleX; }
    public void setScaleX(float value) { scaleX = value; }
    public float getScaleY() { return scaleY; }
    public void setScaleY(float value) { scaleY = value; }
    public float getWidth() { return width; }
    public void setWidth(float value) { width = value; }
    public float getHeight() { return height; }
    public void setHeight(float value) { height = value; }

    public void setSize(float w, float h) {
        setWidth(w);
        setHeight(h);
    }

    public float getAlpha() { return alpha; }
    public void setAlpha(float value) { alpha = value; }
    public boolean isVisible() { return visible; }

    /** A change asks the parent for a new layout. */
    public void setVisible(boolean value) {
        if (visible == value) return;
        visible = value;
        if (parent != null) parent.invalidate();
    }

    /** Layout containers override this; a plain object passes the request to its parent. */
    public void invalidate() {
        if (parent != null) parent.invalidate();
    }

    public boolean isInteractive() { return interactive; }

    public void setInteractive(boolean value) {
        if (interactive == value) return;
        interactive = value;
        doSetInteractive(value);
    }

    protected void doSetInteractive(boolean interactive) {}

    public boolean isDisposed() { return disposed; }

    /** Takes the object off its parent, then runs doDispose; a second call does nothing. */
    public void dispose() {
        if (disposed) return;
        if (parent != null) parent.removeChild(this);
        disposed = true;
        doDispose();
    }

    protected void doDispose() {}

    protected void doStageAdded() {}

    protected void doStageRemoved() {}

    void attachStage(Stage s) {
        stage = s;
        doStageAdded();
    }

    void detachStage() {
        doStageRemoved();
        stage = null;
    }

    /** Converts a point in this object's space to the stage's; out may be the same object as p. */
    public Point localToGlobal(Point p, Point out) {
        float gx = p.x, gy = p.y;
        for (DisplayObject o = this; o != null && !(o instanceof Stage); o = o.parent) {
            gx = o.x + (gx - o.pivotX) * o.scaleX;
            gy = o.y + (gy - o.pivotY) * o.scaleY;
        }
        out.x = gx;
        out.y = gy;
        return out;
    }

    /** Converts a point in the stage's space to this object's; out may be the same object as p. */
    public Point globalToLocal(Point p, Point out) {
        float lx = p.x, ly = p.y;
        if (parent != null && !(parent instanceof Stage)) {
            parent.globalToLocal(p, out);
            lx = out.x;
            ly = out.y;
        }
        out.x = (lx - x) / scaleX + pivotX;
        out.y = (ly - y) / scaleY + pivotY;
        return out;
    }

    /** Whether a stage point falls inside this object's local box 0..width x 0..height. */
    public boolean hitTest(float gx, float gy) {
        Point p = globalToLocal(new Point(gx, gy), new Point());
        return p.x >= 0 && p.y >= 0 && p.x < getWidth() && p.y < getHeight();
    }
}
