/*
 * Counts taps on the landscape button and keeps the count under "general" in the options JSON.
 * Each tap calls invalidate(), which climbs to the root node so that RootOptions.apply() writes
 * the whole tree again.
 */
package yo.lib.mp.model.options

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import rs.lib.mp.json.JsonHelper

/** General options stored under "general": how often the landscape button was tapped. */
object GeneralOptions : OptionsNode("general") {
    var landscapeButtonTapCount = 0L
        private set

    fun landscapeButtonTapped() {
        landscapeButtonTapCount++
        invalidate()
    }

    override fun doReadJson(json: JsonObject?) {
        // A null json is passed straight to JsonHelper, with 0 as the value to use.
        landscapeButtonTapCount = JsonHelper.getLong(json, "landscapeButtonTapCount", 0L)
    }

    override fun doWriteJson(parent: MutableMap<String, JsonElement>) {
        JsonHelper.setLong(parent, "landscapeButtonTapCount", landscapeButtonTapCount)
    }
}
