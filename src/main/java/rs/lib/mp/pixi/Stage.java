package rs.lib.mp.pixi;

import java.util.HashMap;
import java.util.Map;
import rs.lib.mp.gl.ui.RsContainer;

/**
 * The root of the scene: its size is the surface's in px, its metrics give the display's density. It
 * sends each motion to the topmost interactive object under the pointer (moves, ups and cancels go to
 * the object that took the down), then, unless consumed, to its own onMotion.
 */
public class Stage extends Container {
    /** A pointer that moves no further than this many dp and lifts within TAP_MS makes a tap. */
    public static final float TAP_SLOP_DP = 10f;
    public static final long TAP_MS = 500;

    private final DisplayInfo displayInfo;
    private final Map<Integer, DisplayObject> targets = new HashMap<>();
    private final Map<Integer, RsMotionEvent> downs = new HashMap<>();

    public Stage(float density) {
        displayInfo = new DisplayInfo(density);
        // The root is its own stage, so a lookup of the stage ends here.
        stage = this;
    }

    public DisplayInfo getMetrics() { return displayInfo; }

    public DisplayInfo getDisplayInfo() { return displayInfo; }

    /** A new size lays out every top-level container again. */
    @Override
    public void setSize(float w, float h) {
        width = w;
        height = h;
        for (DisplayObject c : getChildren()) c.invalidate();
    }

    /** The layout pass of a frame: each container that asked for a layout gets one. */
    public void validate() {
        // This iterates a copy, so a validate that adds or removes top-level children does not
        // break the loop.
        for (DisplayObject c : getChildren().toArray(new DisplayObject[0])) {
            if (c instanceof RsContainer) ((RsContainer) c).validate();
        }
    }

    public void dispatchMotion(RsMotionEvent e) {
        int id = e.getPointerId();
        DisplayObject target;
        if (e.isDown()) {
            target = findTarget(e.getX(), e.getY());
            targets.put(id, target);
            downs.put(id, e);
        } else {
            // An event with no recorded down goes to whatever lies under the pointer now.
            target = targets.containsKey(id) ? targets.get(id) : findTarget(e.getX(), e.getY());
        }
        // Ups and cancels end the pointer's gesture, so its entries are dropped before dispatch.
        if (e.isUp() || e.isCancelled()) {
            targets.remove(id);
            RsMotionEvent down = downs.remove(id);
            if (e.isUp() && down != null) {
                // The slop is in px: at density 2, 10 dp makes 20 px.
                float slop = TAP_SLOP_DP * displayInfo.getDensity();
                e.tap = Math.abs(e.getX() - down.getX()) <= slop && Math.abs(e.getY() - down.getY()) <= slop
                        && e.getTime() - down.getTime() <= TAP_MS;
            }
        }
        if (target != null) target.onMotion.dispatch(e);
        // The stage's own listeners hear only what the target did not consume.
        if (!e.consumed) onMotion.dispatch(e);
    }
}
