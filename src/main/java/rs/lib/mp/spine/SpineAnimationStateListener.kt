package rs.lib.mp.spine

/**
 * Hears the events of an animation state or of one track entry, with Spine's event codes
 * (0 start, 2 end, 3 complete); name is the animation's name.
 */
abstract class SpineAnimationStateListener {
    /**
     * One method takes every event type; tell them apart by eventType.
     */
    abstract fun onEvent(state: SpineAnimationState, eventType: Int, entry: SpineTrackEntry, name: String)
}
