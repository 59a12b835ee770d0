package mask

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/** A sky-mask answer given as a JSON object. */
class SkyMaskJson(val json: JsonObject) {
    /**
     * fromJson returns null, not an error, for a JSON null, array or primitive.
     */
    companion object {
        /** The answer in [json], or null unless [json] is a JSON object. */
        fun fromJson(json: JsonElement?): SkyMaskJson? = (json as? JsonObject)?.let { SkyMaskJson(it) }
    }
}
