/*
 * Pairs a texture with one fixed pixel rectangle in it; Sprite reads this frame once to set its
 * starting size.
 */
package rs.lib.mp.pixi;

/** A frame (px) of a texture. */
public class TextureRegion {
    private final MpTexture texture;
    private final Rectangle frame;

    public TextureRegion(MpTexture texture, Rectangle frame) {
        this.texture = texture;
        this.frame = frame;
    }

    public MpTexture getTexture() { return texture; }

    public Rectangle getFrame() { return frame; }
}
