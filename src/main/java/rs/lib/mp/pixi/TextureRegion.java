package rs.lib.mp.pixi;

/** A frame (px) of a texture. */
public class TextureRegion {
    private final MpTexture texture;
    private final Rect frame;

    public TextureRegion(MpTexture texture, Rect frame) {
        this.texture = texture;
        this.frame = frame;
    }

    public MpTexture getTexture() { return texture; }

    public Rect getFrame() { return frame; }
}
