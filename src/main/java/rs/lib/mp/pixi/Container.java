/*
 * Keeps an ordered list of children and keeps each child's parent and stage in step with it.
 * Adding takes a child off its old parent and links it here; when this container is on a stage,
 * that stage is attached to the child's whole subtree, and removing detaches it. Each change to
 * the list asks for a new layout. findTarget searches the children from the top down for hit
 * testing.
 */
package rs.lib.mp.pixi;

import java.util.ArrayList;
import java.util.List;

/** A display object holding children, drawn and hit in list order (the last on top). */
public class Container extends DisplayObject {
    private final List<DisplayObject> children = new ArrayList<>();

    public List<DisplayObject> getChildren() { return children; }

    public DisplayObject getChildByNameOrNull(String name) {
        for (DisplayObject c : children) {
            if (name.equals(c.getName())) return c;
        }
        return null;
    }

    public DisplayObject getChildByName(String name) {
        DisplayObject c = getChildByNameOrNull(name);
        if (c == null) throw new IllegalStateException("No child named " + name);
        return c;
    }

    /** The children whose names match the pattern. */
    public List<DisplayObject> queryChildren(kotlin.text.Regex pattern) {
        List<DisplayObject> found = new ArrayList<>();
        for (DisplayObject c : children) {
            if (c.getName() != null && pattern.matches(c.getName())) found.add(c);
        }
        return found;
    }

    public void addChild(DisplayObject child) {
        addChildAt(child, children.size());
    }

    /** Adds at an index (a child already here or elsewhere is moved). */
    public void addChildAt(DisplayObject child, int index) {
        // Removing first means the index counts positions after removal: with [a, b, c],
        // addChildAt(a, 2) gives [b, c, a]. An index past the end appends.
        if (child.parent != null) child.parent.removeChild(child);
        children.add(Math.min(index, children.size()), child);
        child.parent = this;
        if (stage != null) attachTree(child, stage);
        invalidate();
    }

    public void removeChild(DisplayObject child) {
        if (!children.remove(child)) return;
        // The subtree leaves the stage while parent is still set, so doStageRemoved can still
        // reach it.
        if (child.stage != null) detachTree(child);
        child.parent = null;
        invalidate();
    }

    @Override
    protected void doDispose() {
        // Iterates a copy, since each child's dispose removes it from this list.
        for (DisplayObject c : new ArrayList<>(children)) c.dispose();
    }

    /** The topmost visible interactive object under the stage point, this one last. */
    public DisplayObject findTarget(float gx, float gy) {
        if (!isVisible()) return null;
        for (int i = children.size() - 1; i >= 0; i--) {
            DisplayObject c = children.get(i);
            // A child container is searched whatever its own interactive flag, and it tests that
            // flag for itself last.
            DisplayObject hit = c instanceof Container ? ((Container) c).findTarget(gx, gy)
                    : c.isVisible() && c.isInteractive() && c.hitTest(gx, gy) ? c : null;
            if (hit != null) return hit;
        }
        return isInteractive() && hitTest(gx, gy) ? this : null;
    }

    static void attachTree(DisplayObject o, Stage s) {
        o.attachStage(s);
        if (o instanceof Container) {
            // Iterates a copy, since doStageAdded may reorder this list, as an actor sorting
            // itself by world z does.
            for (DisplayObject c : new ArrayList<>(((Container) o).children)) {
                if (c.stage != s) attachTree(c, s);
            }
        }
    }

    static void detachTree(DisplayObject o) {
        if (o instanceof Container) {
            for (DisplayObject c : new ArrayList<>(((Container) o).children)) detachTree(c);
        }
        o.detachStage();
    }
}
