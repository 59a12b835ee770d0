package yo.lib.gl.effects.flag;

import rs.lib.mp.pixi.DisplayObject;
import yo.lib.mp.gl.landscape.core.LandscapePart;

/**
 * A landscape part holding a flag: attached, the flag sits in the part's container; rise() raises it
 * from bottomY to topY (y in the container, px) on the context's ticker at the view's vector scale.
 * Detach stops a rise.
 */
public class FlagPart extends LandscapePart {
    private final DisplayObject flag;
    private final float topY;
    private final float bottomY;
    /**
     * The controller is made with the part, so rise() always uses the same one.
     */
    private final FlagRiseController riseController = new FlagRiseController(this);

    public FlagPart(String path, DisplayObject flag, float topY, float bottomY) {
        super(path);
        this.flag = flag;
        this.topY = topY;
        this.bottomY = bottomY;
    }

    public DisplayObject getFlag() { return flag; }

    public float getTopY() { return topY; }

    public float getBottomY() { return bottomY; }

    public float getVectorScale() { return getView().getVectorScale(); }

    public void rise() {
        riseController.start();
    }

    @Override
    protected void doAfterAttach() {
        // The flag enters the container on each attach.
        getContainer().addChild(flag);
    }

    @Override
    protected void doDetach() {
        // The rise stops before the base detach runs.
        riseController.dispose();
        super.doDetach();
    }
}
