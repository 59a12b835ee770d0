package yo.lib.mp.gl.landscape.core

import j6.Vector2
import j6.Vector3

/**
 * The view's perspective: world x (right), y (down, the ground at 0) and z (depth) to px of the view and
 * back. The horizon is at the view's horizon level; world x 0 is the view's middle; at depth FOCAL one
 * world unit is the view's vector scale in px, and the eye is CAMERA_HEIGHT above the ground.
 */
class Projector(private val view: LandscapeView) {
    /**
     * Read on each use, so it follows the view's size, scale and landscape.
     */
    private val horizon get() = view.horizonLevelPx.toFloat()

    /** Px per world unit at depth z. */
    fun scaleAt(z: Float): Float = view.vectorScale * FOCAL / z

    /**
     * At z = FOCAL and vector scale 1, one unit is 1 px: a ground point (y 0) lands 150 px below
     * the horizon, and x 10 lands 10 px right of the middle.
     */
    fun project(p: Vector3): Vector2 =
        Vector2(view.width / 2 + p.x * scaleAt(p.z), horizon + (CAMERA_HEIGHT + p.y) * scaleAt(p.z))

    /** The depth of the ground at screen y. */
    fun unprojectZ(screenY: Float): Float = view.vectorScale * FOCAL * CAMERA_HEIGHT / (screenY - horizon)

    /**
     * Inverse of project's x at the same depth.
     */
    fun unprojectX(screenX: Float, z: Float): Float = (screenX - view.width / 2) / scaleAt(z)

    /**
     * Inverse of project's y: at the depth unprojectZ gives for a screen y, this returns 0, the
     * ground.
     */
    fun unprojectY(screenY: Float, z: Float): Float = (screenY - horizon) / scaleAt(z) - CAMERA_HEIGHT

    companion object {
        const val FOCAL = 400f
        const val CAMERA_HEIGHT = 150f
    }
}
