/*
 * Holds debug settings as a singleton options node named "debug", with a nested "parallax" node,
 * and converts them to and from JSON. Every property uses Delegates.observable, so each assignment
 * calls invalidate(), even one that repeats the current value. doReadJson assigns every field from
 * the given object and uses a default when a key is missing. doWriteJson puts the same keys back
 * into the parent map. The parallax node is handed to addChild in the init block and has its own
 * read and write overrides.
 */
package yo.lib.mp.model.options

import device.DeviceInfo
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlin.properties.Delegates
import rs.lib.mp.json.JsonHelper
import rs.lib.mp.pixi.Point
import script.DebugSwitches
import yo.lib.mp.model.YoModel

object DebugOptions : OptionsNode("debug") {
    object Parallax: OptionsNode("parallax") {
        /**
         * Each assignment in doReadJson below goes through these setters, so one read calls
         * invalidate() once per property.
         */
        var isPanelVisible by Delegates.observable(false) { _, _, _ -> invalidate() }
        var isEnabled by Delegates.observable(false) { _, _, _ -> invalidate() }
        /**
         * -1 for quality and NaN for focus and speedRps are the values used when those keys are
         * missing on read.
         */
        var quality by Delegates.observable(-1) { _, _, _ -> invalidate() }
        var focus by Delegates.observable(Float.NaN) { _, _, _ -> invalidate() }
        var radius by Delegates.observable<Point?>(null) { _, _, _ -> invalidate() }
        var isRadiusLocked by Delegates.observable(false) { _, _, _ -> invalidate() }
        var isSpeedVisible by Delegates.observable(false) { _, _, _ -> invalidate() }
        var speedRps by Delegates.observable(Float.NaN) { _, _, _ -> invalidate() }

        override fun doReadJson(json: JsonObject?) {
            isPanelVisible = JsonHelper.getBoolean(json, "panel", false)
            isEnabled = JsonHelper.getBoolean(json, "enabled", false)
            quality = JsonHelper.getInt(json, "quality", -1)
            focus = JsonHelper.getFloat(json, "focus", Float.NaN)
            // The radius is read only when a "radius" object is present, with x and y taken from
            // it. It is written back under the same key as a nested object, and only when it is
            // non-null.
            JsonHelper.getObject(json, "radius")?.let { radiusElement ->
                radius = Point(JsonHelper.getFloatValue(radiusElement, "x"), JsonHelper.getFloatValue(radiusElement, "y"))
            }
            isRadiusLocked = JsonHelper.getBoolean(json, "radiusLock", false)
            isSpeedVisible = JsonHelper.getBoolean(json, "speedVisible", false)
            speedRps = JsonHelper.getFloat(json, "speedRps", Float.NaN)
        }

        /**
         * These writes pass no default to JsonHelper, unlike the setBooleanWithDefault calls in
         * the root node's doWriteJson.
         */
        override fun doWriteJson(parent: MutableMap<String, JsonElement>) {
            JsonHelper.setBoolean(parent, "panel", isPanelVisible)
            JsonHelper.setBoolean(parent, "enabled", isEnabled)
            JsonHelper.setInt(parent, "quality", quality)
            JsonHelper.setFloat(parent, "focus", focus)
            radius?.let {
                val radiusChild = JsonHelper.addObject(parent, "radius")
                JsonHelper.setFloat(radiusChild, "x", it.x)
                JsonHelper.setFloat(radiusChild, "y", it.y)
            }
            JsonHelper.setBoolean(parent, "radiusLock", isRadiusLocked)
            JsonHelper.setBoolean(parent, "speedVisible", isSpeedVisible)
            JsonHelper.setFloat(parent, "speedRps", speedRps)
        }
    }

    /**
     * The value 15 is used both as the initial value of minHoursToFillScreen and as its fallback
     * when the key is missing on read.
     */
    private const val MIN_HOURS_TO_FILL_SCREEN = 15

    var isPanelVisible by Delegates.observable(false) { _, _, _ -> invalidate() }

    var isVisibilityVisible by Delegates.observable(false) { _, _, _ -> invalidate() }

    var isNanoMonitorVisible by Delegates.observable(false) { _, _, _ -> invalidate() }

    var isTomorrowVisible by Delegates.observable(false) { _, _, _ -> invalidate() }

    var isA by Delegates.observable(false) { _, _, _ -> invalidate() }

    var isB by Delegates.observable(false) { _, _, _ -> invalidate() }
    var isC by Delegates.observable(false) { _, _, _ -> invalidate() }

    var isDebugMode by Delegates.observable(false) { _, _, _ -> invalidate() }

    /**
     * The initial value comes from YoModel when this object is first initialized, and doReadJson
     * recomputes the same default for a missing key.
     */
    var isLandscapesLockingDisabled by Delegates.observable(isLandscapeLockingDisabledDefault()) { _, _, _ -> invalidate() }

    /**
     * This inverts YoModel.isLandscapeLockingEnabled(). It is called at initialization, on read
     * and on write, so it asks YoModel afresh each time.
     */
    private fun isLandscapeLockingDisabledDefault(): Boolean {
        return !YoModel.isLandscapeLockingEnabled()
    }

    /** The nano monitor is on by default only on a debug device with DebugSwitches in debug. */
    private fun isNanoMonitorVisibleDefault(): Boolean {
        return DeviceInfo.isDebugDevice() && DebugSwitches.isDebug
    }

    var isSplashAdsDisabled by Delegates.observable(false) { _, _, _ -> invalidate() }

    var yoServerName by Delegates.observable<String?>(null) { _, _, _ -> invalidate() }
    var mapServerName by Delegates.observable<String?>(null) { _, _, _ -> invalidate() }
    var locationServiceId by Delegates.observable<String?>(null) { _, _, _ -> invalidate() }
    @JvmField
    var parallax = Parallax

    var minHoursToFillScreen by Delegates.observable(MIN_HOURS_TO_FILL_SCREEN) { _, _, _ -> invalidate() }

    init {
        addChild(parallax)
    }

    /**
     * Each boolean uses the same default here as in the matching setBooleanWithDefault call in
     * doWriteJson. isNanoMonitorVisible starts as false, but reads back
     * isNanoMonitorVisibleDefault() when its key is missing.
     */
    override fun doReadJson(json: JsonObject?) {
        isPanelVisible = JsonHelper.getBoolean(json, "panel", false)
        isVisibilityVisible = JsonHelper.getBoolean(json, "visibility", false)
        isNanoMonitorVisible = JsonHelper.getBoolean(json, "nanoMonitor", isNanoMonitorVisibleDefault())
        isTomorrowVisible = JsonHelper.getBoolean(json, "tomorrowVisible", false)
        isA = JsonHelper.getBoolean(json, "a", false)
        isB = JsonHelper.getBoolean(json, "b", false)
        isC = JsonHelper.getBoolean(json, "c", false)
        // Debug mode defaults to DebugSwitches.isDebug, and is written with the same default, so a
        // false that differs from a true default is kept.
        isDebugMode = JsonHelper.getBoolean(json, "on", DebugSwitches.isDebug)
        // Read and write defaults both follow YoModel.
        isLandscapesLockingDisabled =
            JsonHelper.getBoolean(json, "isLandscapesLockingDisabled", isLandscapeLockingDisabledDefault())
        isSplashAdsDisabled = JsonHelper.getBoolean(json, "isSplashAdsDisabled", false)
        yoServerName = JsonHelper.getString(json, "yoserverName")
        mapServerName = JsonHelper.getString(json, "mapServerName")
        locationServiceId = JsonHelper.getString(json, "locationServiceId")
        // minHoursToFillScreen falls back to 15 on read, but doWriteJson writes it with setInt and
        // no default.
        minHoursToFillScreen = JsonHelper.getInt(json, "minHoursToFillScreen", MIN_HOURS_TO_FILL_SCREEN)
    }

    /**
     * The keys here match the ones doReadJson reads. For nanoMonitor, on and
     * isLandscapesLockingDisabled, the default is computed at the moment of writing.
     */
    override fun doWriteJson(parent: MutableMap<String, JsonElement>) {
        JsonHelper.setBooleanWithDefault(parent, "panel", isPanelVisible, false)
        JsonHelper.setBooleanWithDefault(parent, "visibility", isVisibilityVisible, false)
        JsonHelper.setBooleanWithDefault(parent, "nanoMonitor", isNanoMonitorVisible, isNanoMonitorVisibleDefault())
        JsonHelper.setBooleanWithDefault(parent, "tomorrowVisible", isTomorrowVisible, false)
        JsonHelper.setBooleanWithDefault(parent, "a", isA, false)
        JsonHelper.setBooleanWithDefault(parent, "b", isB, false)
        JsonHelper.setBooleanWithDefault(parent, "c", isC, false)
        JsonHelper.setBooleanWithDefault(parent, "on", isDebugMode, DebugSwitches.isDebug)
        JsonHelper.setBooleanWithDefault(parent, "isLandscapesLockingDisabled", isLandscapesLockingDisabled, isLandscapeLockingDisabledDefault())
        JsonHelper.setBooleanWithDefault(parent, "isSplashAdsDisabled", isSplashAdsDisabled, false)
        JsonHelper.setString(parent, "yoserverName", yoServerName)
        JsonHelper.setString(parent, "mapServerName", mapServerName)
        JsonHelper.setString(parent, "locationServiceId", locationServiceId)
        JsonHelper.setInt(parent, "minHoursToFillScreen", minHoursToFillScreen)
    }
}
