package rs.lib.mp.gl.ui;

import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.DisplayObject;

/**
 * A container that lays out its children in doLayout. invalidate() marks it (and its parents) for a
 * layout; validate() runs a pending one, then validates its child containers. A size set from outside
 * is kept; otherwise a subclass may size itself in doLayout.
 */
public class RsContainer extends Container {
    /**
     * Starts invalid, so the first validate lays the container out.
     */
    protected boolean invalid = true;
    protected boolean explicitWidth, explicitHeight;

    @Override
    public void invalidate() {
        // A pending layout stops the climb, so repeated calls reach the parents once until the
        // next validate.
        if (invalid) return;
        invalid = true;
        super.invalidate();
    }

    public void validate() {
        if (!invalid) return;
        // Cleared before doLayout, so an invalidate during the layout marks the container again
        // for the next validate.
        invalid = false;
        doLayout();
        // Loops over a copy, so a layout that adds or removes children does not break the loop.
        for (DisplayObject c : getChildren().toArray(new DisplayObject[0])) {
            if (c instanceof RsContainer) ((RsContainer) c).validate();
        }
    }

    protected void doLayout() {}

    @Override
    public void setWidth(float value) {
        // Any call marks the side explicit, even with the current value, so doLayout no longer
        // sizes it.
        explicitWidth = true;
        if (width == value) return;
        width = value;
        invalidate();
    }

    @Override
    public void setHeight(float value) {
        explicitHeight = true;
        if (height == value) return;
        height = value;
        invalidate();
    }

    /** The name shown for this container in logs. */
    public String getDisplayName() {
        return getName() != null ? getName() : getClass().getSimpleName();
    }
}
