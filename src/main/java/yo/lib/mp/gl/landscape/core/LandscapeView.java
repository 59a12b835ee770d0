package yo.lib.mp.gl.landscape.core;

import rs.lib.mp.pixi.Container;

/**
 * Shows a landscape: its content sits in the view's container. The vector scale turns the landscape's
 * units into px; the horizon level in px is the manifest's default view's one times that scale and
 * lies within the view's height.
 */
public class LandscapeView extends Container {
    private final Container container = new Container();
    private Landscape landscape;
    private float vectorScale = 1f;

    public LandscapeView() {
        addChild(container);
    }

    public Container getContainer() { return container; }

    public Landscape getLandscape() { return landscape; }

    public void setLandscape(Landscape value) { landscape = value; }

    public float getVectorScale() { return vectorScale; }

    public void setVectorScale(float value) { vectorScale = value; }

    public int getHorizonLevelPx() {
        return Math.round(landscape.getMainInfo().getManifest().defaultView.getHorizonLevel() * vectorScale);
    }

    public int getMaxHorizonLevelPx() { return (int) getHeight(); }
}
