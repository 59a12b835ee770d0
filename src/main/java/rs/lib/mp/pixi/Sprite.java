package rs.lib.mp.pixi;

/** Shows a texture region; its size starts as the region's frame. */
public class Sprite extends DisplayObject {
    private final TextureRegion texture;

    public Sprite(TextureRegion texture) {
        this.texture = texture;
        // The size is read once here, from the frame as it is at construction.
        setSize(texture.getFrame().width(), texture.getFrame().height());
    }

    public TextureRegion getTexture() { return texture; }
}
