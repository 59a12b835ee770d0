package yo.lib.mp.gl.landscape.core;

import rs.lib.mp.gl.actor.Actor2d;
import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.DisplayObject;

/**
 * Shows a landscape: its content sits in the view's container. The vector scale turns the landscape's
 * units into px; the horizon level in px is the manifest's default view's one times that scale and
 * lies within the view's height. Its projector places world positions on it; a new size or vector
 * scale places the actors in it again.
 */
public class LandscapeView extends Container {
    private final Container container = new Container();
    private Landscape landscape;
    private float vectorScale = 1f;
    private final Projector projector = new Projector(this);

    public LandscapeView() {
        addChild(container);
    }

    public Container getContainer() { return container; }

    public Landscape getLandscape() { return landscape; }

    public void setLandscape(Landscape value) { landscape = value; }

    public float getVectorScale() { return vectorScale; }

    public void setVectorScale(float value) {
        vectorScale = value;
        // Actor positions depend on the vector scale, so every actor is placed again at once.
        placeActors(container);
    }

    @Override
    public void setSize(float w, float h) {
        super.setSize(w, h);
        // A new size moves the view's middle, so the actors are placed again here too.
        placeActors(container);
    }

    private static void placeActors(Container c) {
        for (DisplayObject o : c.getChildren()) {
            if (o instanceof Actor2d) ((Actor2d) o).updatePosition();
            // Nested containers are walked too, so actors at any depth are placed; a child that is
            // both an actor and a container is placed and then searched.
            if (o instanceof Container) placeActors((Container) o);
        }
    }

    public Projector getProjector() { return projector; }

    public int getHorizonLevelPx() {
        // The manifest's level is in landscape units: 300 at vector scale 1.5 gives 450 px,
        // rounded to a whole px.
        return Math.round(landscape.getMainInfo().getManifest().defaultView.getHorizonLevel() * vectorScale);
    }

    /**
     * The view's height, cut to a whole px.
     */
    public int getMaxHorizonLevelPx() { return (int) getHeight(); }
}
