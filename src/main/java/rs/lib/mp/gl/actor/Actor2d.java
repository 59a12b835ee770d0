package rs.lib.mp.gl.actor;

import rs.lib.mp.event.EventListener;
import rs.lib.mp.event.Signal;
import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.RsMotionEvent;
import rs.lib.mp.pixi.Ticker;

/**
 * An actor: a container holding its content, placed from its world position (x, y, z) and scale;
 * direction 2 mirrors the content. It runs one ActorScript at a time, ticked by the actor's ticker. It
 * is interactive from the start, hit where its content is; onTap fires on its taps. Written in Java so
 * that callers may use both property and getter/setter syntax.
 */
public class Actor2d extends Container {
    public final Signal<RsMotionEvent> onTap = new Signal<>();
    private final DisplayObject content;
    private final Ticker ticker;
    /**
     * Scale starts at 1, so a new actor draws at its natural size; vx is only stored here.
     */
    private float worldX, worldY, worldZ, vx, scale = 1f;
    private boolean zOrderUpdateEnabled;
    private ActorScript script;

    public Actor2d(DisplayObject content, Ticker ticker) {
        this.content = content;
        this.ticker = ticker;
        // As the first child, the content sits under anything added to the actor later.
        addChild(content);
        setInteractive(true);
        // Only motions marked as taps reach onTap; other motions are ignored here.
        onMotion.add((EventListener<RsMotionEvent>) e -> {
            if (e.isTap()) onTap.dispatch(e);
        });
    }

    public DisplayObject getContent() { return content; }
    public Ticker getTicker() { return ticker; }
    public ActorScript getScript() { return script; }

    public float getWorldX() { return worldX; }
    public float getWorldY() { return worldY; }
    public float getWorldZ() { return worldZ; }
    public float getScale() { return scale; }
    public float getVx() { return vx; }
    public void setVx(float value) { vx = value; }
    public boolean getZOrderUpdateEnabled() { return zOrderUpdateEnabled; }

    public void setWorldX(float value) {
        worldX = value;
        updatePosition();
    }

    public void setWorldY(float value) {
        worldY = value;
        updatePosition();
    }

    /** With the z-order update on, a new z also moves the actor to its place among its parent's actors. */
    public void setWorldZ(float value) {
        worldZ = value;
        updatePosition();
        if (zOrderUpdateEnabled) ActorUtil.updateZOrder(this);
    }

    public void setScale(float value) {
        scale = value;
        updatePosition();
    }

    public void setDirection(int value) {
        // Only the sign of the content's x scale changes, so its size is kept; any value but 2
        // gives the unmirrored facing.
        content.setScaleX(Math.abs(content.getScaleX()) * (value == 2 ? -1 : 1));
    }

    public void setZOrderUpdateEnabled(boolean value) {
        zOrderUpdateEnabled = value;
        // Turning the update on places the actor at once; turning it off leaves it where it is.
        if (value) ActorUtil.updateZOrder(this);
    }

    /** Cancels the script running, then starts this one. */
    public void runScript(ActorScript value) {
        // The current script is cancelled first, so only the new one is left as the actor's
        // script.
        if (script != null) script.cancel();
        script = value;
        value.start();
    }

    public Container requireParent() {
        // Throws instead of returning null, for callers that need the actor to be on a parent.
        if (parent == null) throw new IllegalStateException("No parent: " + getName());
        return parent;
    }

    /** Places the actor from its world position; a plain actor sits at world x, y. */
    public void updatePosition() {
        // World z plays no part in placement here; it only sets the order among siblings.
        setX(worldX);
        setY(worldY);
        setScaleX(scale);
        setScaleY(scale);
    }

    @Override
    public boolean hitTest(float gx, float gy) {
        // Only the content's box counts for hits, so the actor's own width and height do not
        // matter.
        return content.hitTest(gx, gy);
    }

    @Override
    protected void doStageAdded() {
        super.doStageAdded();
        // Placed again whenever it joins a stage, since its parent may have changed while it was
        // off one.
        if (zOrderUpdateEnabled) ActorUtil.updateZOrder(this);
    }

    @Override
    protected void doDispose() {
        // The script is cancelled before the children are disposed, so it does not go on driving a
        // disposed actor.
        if (script != null) script.cancel();
        super.doDispose();
    }
}
