package layout;

import java.util.ArrayList;
import java.util.List;
import rs.lib.mp.gl.ui.RsContainer;
import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.DisplayObject;

/**
 * Places a container's visible children with a gap between them and a margin around them. The
 * alignment is across the width, in the platform's gravity bits: CENTER 1, START 3, END 5, FILL 7
 * (children stretched to the width).
 */
public abstract class Layout {
    /**
     * Any other alignment value is placed like START.
     */
    public static final int CENTER = 1, START = 3, END = 5, FILL = 7;

    protected float gap, margin;
    protected int alignment = START;

    public void setGap(float value) { gap = value; }
    public void setMargin(float value) { margin = value; }
    public void setAlignment(int value) { alignment = value; }

    /** Places the children within the width and returns the height they take. */
    public abstract float arrange(Container target, float width);

    protected static List<DisplayObject> visibleChildren(Container target) {
        List<DisplayObject> out = new ArrayList<>();
        // Hidden children take no space.
        for (DisplayObject c : target.getChildren()) if (c.isVisible()) out.add(c);
        return out;
    }

    protected static void validate(DisplayObject o) {
        // Containers lay themselves out first, so their sizes are current.
        if (o instanceof RsContainer) ((RsContainer) o).validate();
    }

    /** Where a run of the given length starts along the width for this alignment. */
    protected float start(float width, float length) {
        // CENTER ignores the margin: width 100 and length 40 start at 30.
        if (alignment == CENTER) return (width - length) / 2f;
        if (alignment == END) return width - margin - length;
        // START, FILL and any unknown value start at the margin.
        return margin;
    }
}
