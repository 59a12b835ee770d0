package yo.lib.mp.gl.landscape.actor

import j6.Vector3
import landscapecontext.LandscapeContext
import rs.lib.mp.gl.actor.Actor2d
import rs.lib.mp.pixi.DisplayObject
import yo.lib.mp.gl.landscape.core.LandscapeView

/** An actor of a landscape: its world position is placed on the view through the view's projector, scaled by depth. */
open class LandscapeActor(val landscapeView: LandscapeView, content: DisplayObject) :
    Actor2d(content, landscapeView.landscape.context.ticker) {
    /**
     * The context is read through the view each time, so it follows the view's landscape.
     */
    val context: LandscapeContext get() = landscapeView.landscape.context

    override fun updatePosition() {
        val projector = landscapeView.projector
        val p = projector.project(Vector3(worldX, worldY, worldZ))
        x = p.x
        y = p.y
        // For example, scale 2 and scaleAt 0.5 give 1, equal on both axes.
        val s = scale * projector.scaleAt(worldZ)
        scaleX = s
        scaleY = s
    }
}
