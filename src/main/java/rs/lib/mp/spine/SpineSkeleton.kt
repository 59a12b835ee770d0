/*
 * Wraps a native skeleton pointer and forwards attachment, skin and scale changes to the native
 * library.
 */
package rs.lib.mp.spine

import w5.Logger
import core.NativeLib

class SpineSkeleton(val cptr: Long) {

    val isNull = cptr <= 0

    init {
        if (cptr == 0L) Logger.error("SpineSkeleton ptr = null")
    }

    fun setAttachment(slotName: String, attachmentName: String) {
        NativeLib.get().api().skeletonSetAttachment(cptr, slotName, attachmentName)
    }

    fun setSkin(skinName: String) {
        NativeLib.get().api().skeletonSetSkin(cptr, skinName)
    }

    /**
     * A null skin name from the native side becomes an empty string.
     */
    fun getSkin(): String = NativeLib.get().api().skeletonGetSkin(cptr) ?: ""

    fun setScaleX(value: Float) {
        NativeLib.get().api().skeletonSetScaleX(cptr, value)
    }

    fun setScaleY(value: Float) {
        NativeLib.get().api().skeletonSetScaleY(cptr, value)
    }

}
