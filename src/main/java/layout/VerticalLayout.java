/*
 * Stacks the visible children at a running y, each stretched under FILL before its x is aligned.
 */
package layout;

import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.DisplayObject;

/** Stacks the children top to bottom, each aligned across the width. */
public class VerticalLayout extends Layout {
    @Override
    public float arrange(Container target, float width) {
        float y = margin;
        for (DisplayObject c : visibleChildren(target)) {
            if (alignment == FILL) c.setWidth(width - 2 * margin);
            validate(c);
            c.setX(start(width, c.getWidth()));
            c.setY(y);
            y += c.getHeight() + gap;
        }
        // If y never moved past margin, 0 is returned; otherwise the trailing gap is swapped for
        // the bottom margin.
        return y == margin ? 0f : y - gap + margin;
    }
}
