package yo.lib.mp.model.landscape

import rs.lib.mp.event.Signal

/**
 * A landscape's model: its id and its manifest (sealed from the start). Changes are noted in a delta
 * (requestDelta) and announced by apply() through onChange.
 */
class LandscapeInfo(val id: String, val manifest: LandscapeManifest) {
    val onChange = Signal<LandscapeInfoDelta>()
    private var delta: LandscapeInfoDelta? = null

    init {
        // Sealing at construction means every later manifest change has to go through
        // modifySealed.
        manifest.seal()
    }

    /**
     * Calls before the next apply() return the same delta, so their changes add up into one.
     */
    fun requestDelta(): LandscapeInfoDelta = delta ?: LandscapeInfoDelta().also { delta = it }

    /** Fires onChange with the delta noted since the last apply, if any. */
    fun apply() {
        val d = delta ?: return
        // Cleared before dispatch, so a listener that calls requestDelta starts a fresh delta for
        // the next apply.
        delta = null
        onChange.dispatch(d)
    }
}

/** What changed in a LandscapeInfo. */
class LandscapeInfoDelta {
    private var manifest = false

    fun setManifest(value: Boolean) {
        manifest = value
    }

    fun isManifest() = manifest
}
