package rs.lib.mp.pixi;

/**
 * A display object that draws itself through the renderer: each frame the renderer initialises it
 * once (doInit), updates it when isUpdateEnabled (doUpdateTransform) and renders it with its stage
 * transform (doRender). Its colour and alpha reach the drawing as a colour transform of 8 values,
 * a multiplier (r, g, b, a) then an offset.
 */
public class RenderObject extends DisplayObject {
    protected float[] _colorTransform;
    private MpPixiRenderer renderer;
    private Shader shader;
    private boolean updateEnabled;
    private boolean initialized;
    private int color = 0xffffff;

    public MpPixiRenderer getRenderer() { return renderer; }
    public void setRenderer(MpPixiRenderer value) { renderer = value; }
    public Shader getShader() { return shader; }
    public void setShader(Shader value) { shader = value; }

    public Shader requireShader() {
        if (shader == null) throw new IllegalStateException("No shader: " + getName());
        return shader;
    }

    public boolean isUpdateEnabled() { return updateEnabled; }
    public void setUpdateEnabled(boolean value) { updateEnabled = value; }
    public int getColor() { return color; }

    /** Sets the multiplier of the colour transform from 0xRRGGBB, with no offset. */
    public void setColor(int value) {
        color = value;
        _colorTransform = new float[]{((value >> 16) & 0xff) / 255f, ((value >> 8) & 0xff) / 255f, (value & 0xff) / 255f, 1f, 0f, 0f, 0f, 0f};
        updateColorTransform();
    }

    /** Called by the renderer each frame, with the object's stage transform (a 4x4 matrix). */
    void frame(float[] transform) {
        if (!initialized) {
            initialized = true;
            doInit();
        }
        if (updateEnabled) doUpdateTransform();
        doRender(transform);
    }

    protected void updateColorTransform() {}

    protected void doInit() {}

    protected void doUpdateTransform() {}

    protected void doRender(float[] transform) {}
}
