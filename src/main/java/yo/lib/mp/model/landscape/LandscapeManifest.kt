package yo.lib.mp.model.landscape

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * A landscape's description, saved as JSON in its archive: its default view with the horizon level.
 * Once sealed, it changes only inside modifySealed.
 */
class LandscapeManifest {
    /** How the landscape is first shown. */
    inner class View {
        var horizonLevel = 0
            set(value) {
                // A write to a sealed manifest throws IllegalStateException.
                check(!isSealed) { "The manifest is sealed" }
                field = value
            }
    }

    @JvmField
    val defaultView = View()

    var isSealed = false
        private set

    fun seal() {
        isSealed = true
    }

    fun modifySealed(block: () -> Unit) {
        // The earlier state is restored in finally, so the manifest is sealed again even when
        // block throws, and an unsealed one stays unsealed.
        val sealed = isSealed
        isSealed = false
        try {
            block()
        } finally {
            isSealed = sealed
        }
    }

    /**
     * A horizon level of 300 gives {"defaultView":{"horizonLevel":300}}.
     */
    fun serializeToString(): String =
        JsonObject(mapOf("defaultView" to JsonObject(mapOf("horizonLevel" to JsonPrimitive(defaultView.horizonLevel))))).toString()
}
