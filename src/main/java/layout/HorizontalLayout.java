/*
 * Measures the visible children (stretching each under FILL and validating it), then places them
 * left to right from the alignment's start; the height is the tallest child plus both margins.
 */
package layout;

import java.util.List;
import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.DisplayObject;

/** Puts the children in a row, the row aligned across the width (FILL shares the width out). */
public class HorizontalLayout extends Layout {
    @Override
    public float arrange(Container target, float width) {
        List<DisplayObject> children = visibleChildren(target);
        if (children.isEmpty()) return 0f;
        // Starting at minus gap leaves n-1 gaps: widths 10 and 20 with gap 5 give a length of 35.
        float length = -gap, height = 0f;
        for (DisplayObject c : children) {
            if (alignment == FILL) c.setWidth((width - 2 * margin - gap * (children.size() - 1)) / children.size());
            validate(c);
            length += c.getWidth() + gap;
            height = Math.max(height, c.getHeight());
        }
        float x = start(width, length);
        for (DisplayObject c : children) {
            c.setX(x);
            c.setY(margin);
            x += c.getWidth() + gap;
        }
        return height + 2 * margin;
    }
}
