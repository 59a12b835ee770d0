package rs.lib.mp.json

import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

/** Reads and writes the app's JSON. */
object JsonHelper {
    /** The JSON tree of [s], or null when [s] is not valid JSON. */
    fun parse(s: String): JsonElement? = try {
        Json.parseToJsonElement(s)
    } catch (e: SerializationException) {
        null
    }
}
