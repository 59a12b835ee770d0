package creature

import spineactor.SpineActorSpec
import yo.lib.mp.gl.landscape.actor.LandscapeActor
import yo.lib.mp.gl.landscape.core.LandscapeView

/**
 * A landscape actor showing a Spine skeleton, made from its spec: setup() starts the spec's animation
 * (looped), sizes the content to the skeleton's bounds and places the actor.
 */
class CreatureSkeleton(view: LandscapeView, private val spec: SpineActorSpec) :
    LandscapeActor(view, spec.getDisplayObject()) {
    fun getSpec(): SpineActorSpec = spec

    fun setup() {
        val spineObject = spec.getDisplayObject()
        // Without an animation in the spec, the skeleton is only sized and placed.
        spec.getAnimation()?.let { spineObject.setAnimation(0, it, true, false) }
        val bounds = spineObject.getBounds(0)
        spineObject.setSize(bounds.width, bounds.height)
        // The pivot is the negated bounds offset: bounds.x = -40 gives pivotX = 40.
        spineObject.pivotX = -bounds.x
        spineObject.pivotY = -bounds.y
        // Runs last, once the size and pivot are set.
        updatePosition()
    }
}
