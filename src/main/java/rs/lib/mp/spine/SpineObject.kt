/*
 * Renders and animates a skeleton held by the native library behind an integer handle.
 * Construction loads the skeleton natively and wraps the three pointers it returns as skeleton,
 * animation state and animation data; setSkeleton replaces all three the same way. Each transform
 * update advances playback by the ticker delta while isPlaying is set. Rendering binds the shader
 * loaded in doInit and draws with the texture. Disposal releases the texture, drops load-cache
 * entries and frees the handle.
 */
package rs.lib.mp.spine

import w5.Logger
import core.NativeLib
import kotlin.math.max
import kotlin.math.min
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.pixi.MpTexture
import rs.lib.mp.pixi.Rectangle
import rs.lib.mp.pixi.RenderObject
import rs.lib.mp.pixi.TextureRegion

class SpineObject(
        renderer: MpPixiRenderer,
        var path: String,
        var skeletonPaths: List<String>,
        atlas: ByteArray?,
        skeletons: List<ByteArray>?) : RenderObject() {

    /**
     * The creator sets this after construction; rendering is skipped while it is null.
     */
    var texture: MpTexture? = null

    var handle = 0

    var skeleton: SpineSkeleton
    var state: SpineAnimationState
    var stateData: SpineAnimationData

    private val nativeBridge = NativeLib.get()

    init {
        isUpdateEnabled = true

        val batch = longArrayOf(0L, 0L, 0L)

        setRenderer(renderer)

        // The native call fills batch with the skeleton, state and data pointers in that order,
        // and returns the handle used by the handle-based native calls below.
        handle = NativeLib.get().api().loadSkeleton(renderer, path, skeletonPaths.toTypedArray(), atlas, skeletons?.toTypedArray(), batch)

        skeleton = SpineSkeleton(batch[0])
        state = SpineAnimationState(batch[1])
        stateData = SpineAnimationData(batch[2])
    }

    override fun doDispose() {
        Logger.info("doDispose " + handle)
        texture?.release()

        SpineLoadTask.remove(this)

        NativeLib.get().api().freeSkeleton(handle)
        handle = -1

        super.doDispose()
    }

    override fun doInit() {
        val renderer = getRenderer()
        shader = renderer.shaderCache.load(renderer, "shaders/spine.glsl")
    }

    var isPlaying = false

    override fun doUpdateTransform() {
        super.doUpdateTransform()

        if (isPlaying) {
            // The ticker delta is in milliseconds, so 16 ms becomes 0.016 s.
            val deltaSec = getRenderer().ticker.deltaMs * 0.001f
            update(deltaSec)
        }
    }

    override fun doRender(transform: FloatArray) {
        val tex = texture ?: return
        if (tex.id == -1) return

        val shader = requireShader()
        shader.bind()
        shader.setUniform("uMVMatrix", transform, 1)
        NativeLib.get().api().renderSkeleton(handle, tex.id)
    }

    fun update(deltaSec: Float) {
        NativeLib.get().api().update(handle, deltaSec)
    }

    override fun setAlpha(value: Float) {
        // Clamps the value to 0..1, so 1.4 becomes 1 and -0.2 becomes 0, then resends the colour
        // transform, which is scaled by this alpha.
        super.setAlpha(min(max(value, 0f), 1f))
        updateColorTransform()
    }

    override fun setColor(value: Int) {
        super.setColor(value)
    }

    override fun getAlpha(): Float {
        return super.getAlpha()
    }

    override fun getColor(): Int {
        return super.getColor()
    }

    /**
     * When queue is true, the animation is appended after the current one on the track with no
     * delay; when false, it replaces what plays now. The entry gets the given time scale and alpha
     * before it is returned.
     */
    fun setAnimation(streamId: Int, name: String, loop: Boolean, queue: Boolean, timeScale: Float = 1f, alpha: Float = 1f): SpineTrackEntry {
        val trackEntry: SpineTrackEntry

        if (queue) {
            trackEntry = state.addAnimation(streamId, name, loop, 0f)
        } else {
            trackEntry = state.setAnimation(streamId, name, loop)
        }

        trackEntry.setTimeScale(timeScale)
        trackEntry.setAlpha(alpha)

        // Runs a native update with zero elapsed time, so the change is processed without
        // advancing playback.
        nativeBridge.api().update(handle, 0f)
        return trackEntry
    }

    fun setEmptyAnimation(streamId: Int, queue: Boolean, mixDuration: Float) {
        if (queue) {
            state.addEmptyAnimation(streamId, mixDuration, 0f)
        } else {
            state.setEmptyAnimation(streamId, mixDuration)
        }

        nativeBridge.api().update(handle, 0f)
    }

    fun setMix(from: String, to: String, mix: Float) {
        stateData.setMix(from, to, mix)
    }

    fun setDefaultMix(mix: Float) {
        stateData.setDefaultMix(mix)
    }

    fun setAttachment(slot: String, attachment: String) {
        skeleton.setAttachment(slot, attachment)
    }

    fun setSkeleton(skeletonPath: String) {
        // The skin name is read before the swap and reapplied to the new skeleton. All three
        // wrappers are replaced with the new native pointers.
        val skinName = skeleton.getSkin()
        val batch = longArrayOf(0L, 0L, 0L)
        NativeLib.get().api().setSkeleton(handle, skeletonPath, batch)
        skeleton = SpineSkeleton(batch[0])
        state = SpineAnimationState(batch[1])
        stateData = SpineAnimationData(batch[2])
        skeleton.setSkin(skinName)
    }

    /**
     * Passes only the paths, with no atlas or skeleton bytes, and does not carry the texture over;
     * SpineLoadTask.copyObject sets the texture afterwards.
     */
    fun copy() = SpineObject(getRenderer(), this.path, this.skeletonPaths, null, null)

    override fun updateColorTransform() {
        // Without a colour transform nothing is sent. Otherwise elements 0 to 3 and 4 to 7 go as
        // two arrays, with the fourth element scaled by alpha, so 0.8 with alpha 0.5 is sent as
        // 0.4.
        _colorTransform
                ?: return

        nativeBridge.api().setColor(handle,
                floatArrayOf(
                        _colorTransform!![0],
                        _colorTransform!![1],
                        _colorTransform!![2],
                        _colorTransform!![3] * getAlpha()
                ),
                floatArrayOf(
                        _colorTransform!![4],
                        _colorTransform!![5],
                        _colorTransform!![6],
                        _colorTransform!![7]
                ))
    }

    /**
     * True only when all three native pointers are positive.
     */
    fun isLoaded(): Boolean {
        return (!skeleton.isNull && !state.isNull && !stateData.isNull)
    }

    fun setSlotColorTransform(slot: String, ct: FloatArray) {

        nativeBridge.api().setColorForSlot(handle, slot,
                floatArrayOf(
                        ct[0],
                        ct[1],
                        ct[2],
                        ct[3]
                ),
                floatArrayOf(
                        ct[4],
                        ct[5],
                        ct[6],
                        ct[7]
                )
        )
    }

    fun getBounds(skinId: Int): Rectangle {
        val buf = floatArrayOf(0f, 0f, 0f, 0f)
        nativeBridge.api().getBounds(handle, skinId, buf)
        return Rectangle(buf[0], buf[1], buf[2], buf[3])
    }

    fun getSubTextureForSlot(slot: String): TextureRegion? {
        val buf = floatArrayOf(0f, 0f, 0f, 0f)
        val writtenCount = nativeBridge.api().getSlotAtlasRegion(handle, slot, buf)
        // Zero written values means the slot has no region. A region also needs a texture; without
        // one, null is returned.
        if (writtenCount != 0) {
            val texture = this.texture ?: return null
            return TextureRegion(texture, Rectangle(buf[0], buf[1], buf[2], buf[3]))
        }
        return null
    }

    fun logInfo() {
        Logger.info("=== SpineObject info ===")
        Logger.info("   path: " + path)
        Logger.info("   handle: " + handle)
        Logger.info("    skeleton ptr: 0x" + skeleton.cptr.toString(16))
        Logger.info("       state ptr: 0x" + state.cptr.toString(16))
        Logger.info("   stateData ptr: 0x" + stateData.cptr.toString(16))
        Logger.info("========================")
    }
}
