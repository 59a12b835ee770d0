package rs.lib.mp.pixi;

/**
 * Stand-in for a GL texture of the renderer: nothing is uploaded; it keeps its size and an id that the
 * stand-in hands out (-1 once released).
 */
public class MpTexture {
    private static int lastId;

    public int id = ++lastId;
    public final int width, height;

    public MpTexture(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void release() { id = -1; }
}
