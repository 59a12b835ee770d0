/*
 * Keeps the egg hunt options as a JSON string, stores whatever object is read, and copies its
 * fields back on write. Only "welcomeSeen" is parsed out, into isWelcomeSeen.
 */
package yo.lib.mp.model.options

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import rs.lib.mp.json.JsonHelper

object EggHuntOptions : OptionsNode("eggHunt") {
    var isWelcomeSeen: Boolean = false

    var jsonString: String? = null
        set(value) {
            // An equal string returns early, so neither isWelcomeSeen nor invalidate() is touched.
            if (field == value) return
            field = value
            isWelcomeSeen = JsonHelper.getBoolean(JsonHelper.parseObject(value), "welcomeSeen", false)
            invalidate()
        }

    override fun doReadJson(json: JsonObject?) {
        jsonString = json?.let { JsonHelper.stringify(it) }
    }

    override fun doWriteJson(parent: MutableMap<String, JsonElement>) {
        val jsonString = jsonString ?: return
        // Copy the stored fields into the parent object
        JsonHelper.toJsonObject(JsonHelper.parse(jsonString)).forEach {
            parent.put(it.key, it.value)
        }
    }
}
