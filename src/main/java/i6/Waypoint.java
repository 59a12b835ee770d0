package i6;

import j6.Vector2;

/** A route point: its place on the ground, world x and z, given as a new Vector2 (x, z) on each read. */
public class Waypoint {
    private final float x, z;

    public Waypoint(float x, float z) {
        this.x = x;
        this.z = z;
    }

    /**
     * A new vector on each call, so callers may change it freely.
     */
    public Vector2 getPosition() { return new Vector2(x, z); }

    public Vector2 toVector2() { return getPosition(); }
}
