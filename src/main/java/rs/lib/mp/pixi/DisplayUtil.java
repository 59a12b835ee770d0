package rs.lib.mp.pixi;

/** Helpers over display objects. */
public final class DisplayUtil {
    private DisplayUtil() {}

    public static void setSize(DisplayObject o, float w, float h) {
        // Goes through setSize, so a subclass's width and height overrides apply, such as
        // RsContainer marking the sides explicit.
        o.setSize(w, h);
    }

    /** Sets the object's colour transform; a null object is skipped. */
    public static void setColorTransform(DisplayObject o, float[] ct) {
        if (o != null) o.setColorTransform(ct);
    }
}
