package spineactor

import rs.lib.mp.spine.SpineObject

/** What a Spine actor shows: its skeleton object and the animation it starts with. */
class SpineActorSpec(private val displayObject: SpineObject) {
    /**
     * This stays null until setAnimation is called.
     */
    private var animation: String? = null

    fun getDisplayObject(): SpineObject = displayObject

    fun getAnimation(): String? = animation

    fun setAnimation(name: String) {
        animation = name
    }
}
