/*
 * Stores user weather settings: how long weather is kept, a report counter, and a report button
 * visibility that remembers whether it was ever set. An unset visibility is shown as visible to
 * the UI but is not written to JSON.
 */
package yo.lib.mp.model.options

import kotlin.properties.Delegates

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

import rs.lib.mp.json.JsonHelper

object UserWeatherOptions : OptionsNode("userWeather") {

    /**
     * 900000 ms is 15 minutes.
     */
    private const val KEEP_WEATHER_MS = 900000L

    private var isReportButtonVisibleValue: Boolean = false
    private var isReportButtonVisibleSet: Boolean = false

    var keepWeatherMs: Long by Delegates.observable(KEEP_WEATHER_MS) { _, _, _ ->
        invalidate()
    }

    var reportCount: Long by Delegates.observable(0L) { _, _, _ ->
        invalidate()
    }

    override fun doReadJson(json: JsonObject?) {
        isReportButtonVisibleValue = JsonHelper.getBoolean(json, "showReportButton", false)
        // With a default of false, the read value alone cannot tell a missing key from an explicit
        // false, so presence is tracked here.
        isReportButtonVisibleSet = json != null && json.containsKey("showReportButton")
        keepWeatherMs = JsonHelper.getLong(json, "keepWeatherMs", KEEP_WEATHER_MS)
        reportCount = JsonHelper.getLong(json, "reportCount", 0)
    }

    override fun doWriteJson(parent: MutableMap<String, JsonElement>) {
        if (isReportButtonVisibleSet) {
            JsonHelper.setBoolean(parent, "showReportButton", isReportButtonVisibleValue)
        }
        JsonHelper.setLong(parent, "keepWeatherMs", keepWeatherMs)
        JsonHelper.setLong(parent, "reportCount", reportCount)
    }

    fun isReportButtonVisibleForUi(): Boolean {
        if (isReportButtonVisibleSet) {
            return isReportButtonVisible()
        }
        return true
    }

    fun setReportButtonVisible(value: Boolean) {
        // Setting the stored value does nothing; while unset, any value is stored.
        if (isReportButtonVisibleSet && isReportButtonVisible() == value) return
        // From here on the key is written, and the UI follows the stored value.
        isReportButtonVisibleSet = true
        isReportButtonVisibleValue = value
        invalidate()
    }

    /**
     * Returns the raw stored value, which is false while unset, unlike isReportButtonVisibleForUi.
     */
    fun isReportButtonVisible(): Boolean {
        return isReportButtonVisibleValue
    }

}
