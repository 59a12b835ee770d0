package rs.lib.mp.pixi;

/** Helpers over display objects. */
public final class DisplayUtil {
    private DisplayUtil() {}

    public static void setSize(DisplayObject o, float w, float h) {
        o.setSize(w, h);
    }
}
