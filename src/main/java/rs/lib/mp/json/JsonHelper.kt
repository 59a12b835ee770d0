package rs.lib.mp.json

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.floatOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.longOrNull

/**
 * Reads and writes values of kotlinx JSON trees: getters take a possibly null object and fall back
 * to a default when the key is absent or of another type; setters put into a node's mutable map.
 */
object JsonHelper {
    /**
     * Malformed text gives null instead of throwing; the kotlinx parse errors are
     * IllegalArgumentException subclasses.
     */
    fun parse(s: String?): JsonElement? =
        if (s == null) null else try { Json.parseToJsonElement(s) } catch (e: IllegalArgumentException) { null }

    /**
     * Null for null text, malformed JSON or a root that is not an object.
     */
    fun parseObject(s: String?): JsonObject? = parse(s)?.asJsonObject()

    fun stringify(e: JsonElement): String = e.toString()

    /**
     * A safe cast: arrays and primitives give null rather than an exception.
     */
    fun JsonElement.asJsonObject(): JsonObject? = this as? JsonObject

    /**
     * Never null: anything but an object becomes an empty object.
     */
    fun toJsonObject(e: JsonElement?): JsonObject = e as? JsonObject ?: JsonObject(emptyMap())

    /**
     * A key holding JSON null still counts as present.
     */
    fun hasKey(json: JsonObject?, key: String): Boolean = json != null && json.containsKey(key)

    /**
     * Objects, arrays and missing keys give null, so the getters fall back to their default.
     */
    private fun primitive(json: JsonObject?, key: String): JsonPrimitive? = json?.get(key) as? JsonPrimitive

    /**
     * Only a true or false value reads as a boolean; anything else gives the default.
     */
    fun getBoolean(json: JsonObject?, key: String, def: Boolean): Boolean = primitive(json, key)?.booleanOrNull ?: def

    /**
     * A value that does not fit an Int, such as a fraction, gives the default.
     */
    fun getInt(json: JsonObject?, key: String, def: Int): Int = primitive(json, key)?.intOrNull ?: def

    fun getLong(json: JsonObject?, key: String, def: Long): Long = primitive(json, key)?.longOrNull ?: def

    fun getFloat(json: JsonObject?, key: String, def: Float): Float = primitive(json, key)?.floatOrNull ?: def

    /**
     * NaN marks a missing or non-numeric value; test it with isNaN, as NaN never equals itself.
     */
    fun getFloatValue(json: JsonObject, key: String): Float = getFloat(json, key, Float.NaN)

    fun getString(json: JsonObject?, key: String): String? =
        primitive(json, key)?.takeIf { it.isString }?.content

    fun getObject(json: JsonObject?, key: String): JsonObject? = json?.get(key) as? JsonObject

    fun getArray(json: JsonObject?, key: String): JsonArray? = json?.get(key) as? JsonArray

    fun setBoolean(parent: MutableMap<String, JsonElement>, key: String, value: Boolean) {
        parent[key] = JsonPrimitive(value)
    }

    /** Writes the value only when it differs from the default that reading falls back to. */
    fun setBooleanWithDefault(parent: MutableMap<String, JsonElement>, key: String, value: Boolean, def: Boolean) {
        // An equal value writes nothing and leaves any key already in the map as it is.
        if (value != def) setBoolean(parent, key, value)
    }

    fun setInt(parent: MutableMap<String, JsonElement>, key: String, value: Int) {
        parent[key] = JsonPrimitive(value)
    }

    fun setLong(parent: MutableMap<String, JsonElement>, key: String, value: Long) {
        parent[key] = JsonPrimitive(value)
    }

    /** NaN has no JSON form: it is left out, and reading falls back to NaN. */
    fun setFloat(parent: MutableMap<String, JsonElement>, key: String, value: Float) {
        if (!value.isNaN()) parent[key] = JsonPrimitive(value)
    }

    /** A null value writes no key, which reads back as null. */
    fun setString(parent: MutableMap<String, JsonElement>, key: String, value: String?) {
        if (value != null) parent[key] = JsonPrimitive(value)
    }

    fun putJsonArray(parent: MutableMap<String, JsonElement>, key: String, value: JsonArray) {
        parent[key] = value
    }

    /** Puts a new child object under the key and returns its map, which stays live inside the parent. */
    fun addObject(parent: MutableMap<String, JsonElement>, key: String): MutableMap<String, JsonElement> {
        val child = LinkedHashMap<String, JsonElement>()
        parent[key] = JsonObject(child)
        return child
    }
}
