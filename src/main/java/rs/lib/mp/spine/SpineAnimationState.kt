/*
 * Wraps a native animation-state pointer and forwards track operations to the native library,
 * turning each returned track-entry pointer into a SpineTrackEntry. A track change either replaces
 * what plays now or is queued after it. A listener registered through setListener is later reached
 * from native code through the companion's onEvent, which builds Kotlin wrappers around the raw
 * pointers it receives.
 */
package rs.lib.mp.spine

import w5.Logger
import core.NativeLib

class SpineAnimationState(val cptr: Long) {

    /**
     * Any non-positive pointer counts as null here, while the init check logs only an exact zero.
     */
    val isNull = cptr <= 0

    init {
        if (cptr == 0L) Logger.error("SpineAnimationState ptr = null")
    }

    fun addAnimation(trackIndex: Int, animationName: String, loop: Boolean, delay: Float): SpineTrackEntry {
        val trackEntryPtr = NativeLib.get().api().animStateAddAnimation(cptr, trackIndex, animationName, loop, delay)
        return SpineTrackEntry(trackEntryPtr)
    }

    fun addEmptyAnimation(trackIndex: Int, mixDuration: Float, delay: Float): SpineTrackEntry {
        val trackEntryPtr = NativeLib.get().api().animStateAddEmptyAnimation(cptr, trackIndex, mixDuration, delay)
        return SpineTrackEntry(trackEntryPtr)
    }

    fun clearTrack(trackIndex: Int) {
        NativeLib.get().api().animStateClearTrack(cptr, trackIndex)
    }

    fun clearTracks() {
        NativeLib.get().api().animStateClearTracks(cptr)
    }

    fun disableQueue() {
        NativeLib.get().api().animStateDisableQueue(cptr)
    }

    fun enableQueue() {
        NativeLib.get().api().animStateEnableQueue(cptr)
    }

    fun getCurrent(trackIndex: Int): SpineTrackEntry? {
        val trackEntryPtr = NativeLib.get().api().animStateGetCurrent(cptr, trackIndex)
        // A zero pointer means the track has nothing current, so null is returned instead of a
        // wrapper.
        return if (trackEntryPtr == 0L) null else SpineTrackEntry(trackEntryPtr)
    }

    fun setAnimation(trackIndex: Int, animationName: String, loop: Boolean): SpineTrackEntry {
        val trackEntryPtr = NativeLib.get().api().animStateSetAnimation(cptr, trackIndex, animationName, loop)
        return SpineTrackEntry(trackEntryPtr)
    }

    fun setEmptyAnimation(trackIndex: Int, mixDuration: Float): SpineTrackEntry {
        val trackEntryPtr = NativeLib.get().api().animStateSetEmptyAnimation(cptr, trackIndex, mixDuration)
        return SpineTrackEntry(trackEntryPtr)
    }

    fun setEmptyAnimations(mixDuration: Float) {
        NativeLib.get().api().animStateSetEmptyAnimations(cptr, mixDuration)
    }

    fun setTimeScale(timeScale: Float) {
        NativeLib.get().api().animStateSetTimeScale(cptr, timeScale)
    }

    fun setListener(listener: SpineAnimationStateListener) {
        NativeLib.get().api().animStateSetListener(cptr, listener)
    }

    companion object {

        /**
         * Fresh wrappers are built around the raw state and entry pointers for each event, so they
         * are not the same instances that setAnimation or addAnimation returned.
         */
        fun onEvent(listener: SpineAnimationStateListener, stateLong: Long, trackId: Int, trackEntryLong: Long, name: String) {
            val state = SpineAnimationState(stateLong)
            val track = SpineTrackEntry(trackEntryLong)
            listener.onEvent(state, trackId, track, name)
        }
    }
}
