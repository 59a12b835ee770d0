package yo.lib.mp.model.landscape

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** A landscape's description, saved as JSON in its archive: its default view with the horizon level. */
class LandscapeManifest {
    /** How the landscape is first shown. */
    class View {
        var horizonLevel = 0
    }

    @JvmField
    val defaultView = View()

    fun serializeToString(): String =
        JsonObject(mapOf("defaultView" to JsonObject(mapOf("horizonLevel" to JsonPrimitive(defaultView.horizonLevel))))).toString()
}
