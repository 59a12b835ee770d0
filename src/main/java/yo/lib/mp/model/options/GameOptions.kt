/*
 * Stores football game progress in a "football" node under a "game" options node. Each Football
 * setter calls invalidate() on every assignment, and the node is passed to addChild when
 * GameOptions initializes.
 */
package yo.lib.mp.model.options

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlin.properties.Delegates
import rs.lib.mp.json.JsonHelper

object GameOptions : OptionsNode("game") {
    object Football : OptionsNode("football") {
        var isSeen by Delegates.observable(false) { _, _, _ -> invalidate() }
        var isPrizeGranted by Delegates.observable(false) { _, _, _ -> invalidate() }
        var highScore by Delegates.observable(0L) { _, _, _ -> invalidate() }

        /**
         * Missing keys give false, false and 0, so a read replaces all three values.
         */
        override fun doReadJson(json: JsonObject?) {
            isSeen = JsonHelper.getBoolean(json, "seen", false)
            isPrizeGranted = JsonHelper.getBoolean(json, "prizeGranted", false)
            highScore = JsonHelper.getLong(json, "highScore", 0L)
        }

        override fun doWriteJson(parent: MutableMap<String, JsonElement>) {
            JsonHelper.setBoolean(parent, "seen", isSeen)
            JsonHelper.setBoolean(parent, "prizeGranted", isPrizeGranted)
            JsonHelper.setLong(parent, "highScore", highScore)
        }
    }

    val football = Football

    init {
        addChild(football)
    }
}
