/*
 * Wraps a native animation-data pointer and forwards crossfade durations, set per pair of
 * animation names or as a default, to the native library.
 */
package rs.lib.mp.spine

import w5.Logger
import core.NativeLib

class SpineAnimationData(val cptr: Long) {

    val isNull = cptr <= 0

    init {
        if (cptr == 0L) Logger.error("SpineAnimationData ptr = null")
    }

    fun setMix(fromName: String, toName: String, mix: Float) {
        NativeLib.get().api().animDataSetMix(cptr, fromName, toName, mix)
    }

    fun setDefaultMix(mix: Float) {
        NativeLib.get().api().animDataSetDefaultMix(cptr, mix)
    }
}
