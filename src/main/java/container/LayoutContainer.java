package container;

import layout.Layout;
import rs.lib.mp.gl.ui.RsContainer;

/** A container whose layout places its children; its height follows them unless set from outside. */
public class LayoutContainer extends RsContainer {
    private Layout layout;

    public LayoutContainer(Layout layout) {
        this.layout = layout;
    }

    public Layout getLayout() { return layout; }

    public void setLayout(Layout value) {
        layout = value;
        // Marks the container for a new layout pass.
        invalidate();
    }

    @Override
    protected void doLayout() {
        // The layout gets the current width and returns the height the children need.
        float h = layout.arrange(this, getWidth());
        // An explicit height wins, and the computed one is dropped.
        if (!explicitHeight) height = h;
    }
}
