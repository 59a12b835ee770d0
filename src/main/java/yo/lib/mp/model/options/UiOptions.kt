/*
 * Holds UI options as a tree of OptionsNode objects. The ui node owns hud, and hud owns inspector,
 * locationSearchController and landscapeOrganizer; each init block attaches its children through
 * addChild. Each leaf keeps its values in observable properties that call invalidate() on every
 * assignment. It reads them in doReadJson, using a default for each missing key, and writes them
 * back in doWriteJson. Hud visibility is the exception: it lives in YoModel.settings under
 * ui.hud.visible rather than in the node's JSON.
 */
package yo.lib.mp.model.options

import kotlin.properties.Delegates

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

import rs.lib.mp.json.JsonHelper
import rs.lib.mp.pixi.DensityUtil

import device.DeviceInfo
import y6.ScreenDensity

import yo.lib.mp.model.YoModel

object UiOptions: OptionsNode("ui") {

    @JvmField
    val hud = Hud

    init {
        addChild(hud)
    }

    object Hud: OptionsNode("hud") {

        @JvmField
        val inspector = Inspector

        @JvmField
        val locationSearchController = LocationSearchController

        @JvmField
        val landscapeOrganizer = LandscapeOrganizer

        init {
            addChild(inspector)
            addChild(locationSearchController)
            addChild(landscapeOrganizer)
        }

        const val VISIBLE = true

        /**
         * Reads and writes go straight to YoModel.settings, so the value is kept apart from this
         * node's JSON, and doWriteJson writes nothing for it.
         */
        var isVisible: Boolean
            get() = YoModel.settings.getBoolean("ui.hud.visible", VISIBLE)
            set(value) {
                YoModel.settings.setBoolean("ui.hud.visible", value)
                invalidate()
            }

        override fun doReadJson(json: JsonObject?) {
            // Only an explicit visible key overwrites the setting; a missing key leaves the stored
            // value as it was.
            if (JsonHelper.hasKey(json, "visible")) {
                isVisible = JsonHelper.getBoolean(json, "visible", true)
            }
        }

        override fun doWriteJson(parent: MutableMap<String, JsonElement>) {
        }

        object Inspector: OptionsNode("inspector") {
            private fun isTallPhone(): Boolean {
                if (!DeviceInfo.isPhone) return false
                val dp = DensityUtil.toScale(ScreenDensity.dpi())
                // Worked example: a scale of 2 gives 542. With a DeviceInfo.height of 1280 the
                // ratio is about 0.42, which is under 0.45, so the phone counts as tall.
                val height = (271f * dp).toInt()
                val ratio = height.toFloat() / DeviceInfo.height.toFloat()
                return ratio < 0.45f
            }

            private fun isVisibleByDefault(): Boolean {
                return isTallPhone() || DeviceInfo.isTablet || DeviceInfo.isDesktop
            }

            /**
             * The initial value is computed once, when the object is first used; doReadJson
             * recomputes the device default whenever the visible key is missing.
             */
            var isVisible: Boolean by Delegates.observable(isVisibleByDefault()) { _, _, _ -> invalidate() }

            var isPageChanged: Boolean by Delegates.observable(false) { _, _, _ -> invalidate() }

            override fun doReadJson(json: JsonObject?) {
                isVisible = JsonHelper.getBoolean(json, "visible", isVisibleByDefault())
                isPageChanged = JsonHelper.getBoolean(json, "pageChanged", false)
            }

            override fun doWriteJson(parent: MutableMap<String, JsonElement>) {
                JsonHelper.setBoolean(parent, "visible", isVisible)
                JsonHelper.setBooleanWithDefault(parent, "pageChanged", isPageChanged, false)
            }
        }

        object LocationSearchController: OptionsNode("locationSearchController") {
            const val KEYBOARD_VISIBLE = true

            var isKeyboardVisible: Boolean by Delegates.observable(KEYBOARD_VISIBLE) {
                    _, _, _ -> invalidate()
            }

            override fun doReadJson(json: JsonObject?) {
                isKeyboardVisible = JsonHelper.getBoolean(json, "keyboardVisible", KEYBOARD_VISIBLE)
            }

            override fun doWriteJson(parent: MutableMap<String, JsonElement>) {
                JsonHelper.setBooleanWithDefault(parent, "keyboardVisible", isKeyboardVisible, KEYBOARD_VISIBLE)
            }
        }

        object LandscapeOrganizer: OptionsNode("landscapeOrganizer") {

            var lastGeoLocationCityId: String? by Delegates.observable<String?>(null) { _, _, _ -> invalidate() }

            override fun doReadJson(json: JsonObject?) {
                // Reading and writing both use the key lastGeoLocationId, not the property name,
                // so the two calls must change together.
                lastGeoLocationCityId = JsonHelper.getString(json, "lastGeoLocationId")
            }

            override fun doWriteJson(parent: MutableMap<String, JsonElement>) {
                JsonHelper.setString(parent, "lastGeoLocationId", lastGeoLocationCityId)
            }
        }
    }
}
