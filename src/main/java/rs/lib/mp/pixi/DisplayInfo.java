package rs.lib.mp.pixi;

/** The display's density (px per dp), read as the stage's metrics scale or display density. */
public class DisplayInfo {
    private final float density;

    public DisplayInfo(float density) { this.density = density; }

    public float getDensity() { return density; }

    /**
     * Returns the same number as getDensity; here density and scale are one value.
     */
    public float getScale() { return density; }
}
