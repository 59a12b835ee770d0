/*
 * Loads the app's options tree from options.json in the app's files directory. It then checks the
 * option objects that load fills and the JSON that YoModel.options.apply() writes back. load
 * writes the text, calls YoModel.load and idles the main looper, so posted work such as the
 * unit-system change runs before any assert. saved walks a key path into the file as last written.
 * The tests cover reading, writing only after a change, defaults for missing keys, the unit-system
 * fallback, the report-button flag, debug switches and the HUD flag kept in settings.
 */
package yo.lib.mp.model.options

import android.os.Looper
import d7.UnitSystemManager
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.json.JsonHelper
import script.DebugSwitches
import yo.lib.mp.model.YoModel
import java.io.File

@RunWith(RobolectricTestRunner::class)
class OptionsTest {
    /**
     * Each test writes this file again through load before reading options, so its contents come
     * from that test.
     */
    private val file = File(RuntimeEnvironment.getApplication().filesDir, "options.json")

    private fun load(json: String) {
        file.writeText(json)
        YoModel.load(RuntimeEnvironment.getApplication())
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Re-parses the file on each call and folds down the key path; for example ("debug",
     * "parallax", "radius") yields the radius object.
     */
    private fun saved(vararg path: String): JsonObject? =
        path.fold(JsonHelper.parseObject(file.readText())) { o, key -> JsonHelper.getObject(o, key) }

    @Test
    fun treeReadsFromSavedJsonAndWritesBack() {
        load("""{"debug":{"panel":true,"yoserverName":"yo.test","parallax":{"quality":2,"radius":{"x":1.5,"y":2.5}}},
            "game":{"football":{"seen":true,"highScore":42}},
            "eggHunt":{"egg":[{"id":3,"found":true}],"welcomeSeen":true},
            "ui":{"hud":{"visible":false,"inspector":{"visible":true,"pageChanged":true},"landscapeOrganizer":{"lastGeoLocationId":"2643743"}}},
            "unitSystem":{"selected":"custom","customUnitSystem":{"temperature":"f"}},
            "userWeather":{"keepWeatherMs":60000}}""")
        assertTrue(DebugOptions.isPanelVisible)
        assertEquals("yo.test", DebugOptions.yoServerName)
        assertEquals(2, DebugOptions.Parallax.quality)
        assertEquals(2.5f, DebugOptions.Parallax.radius!!.y)
        // focus is absent from the JSON and reads as NaN, and minHoursToFillScreen, also absent,
        // reads as 15.
        assertTrue(DebugOptions.Parallax.focus.isNaN())
        assertEquals(15, DebugOptions.minHoursToFillScreen)
        assertEquals(42L, GameOptions.football.highScore)
        assertTrue(EggHuntOptions.isWelcomeSeen)
        assertFalse(UiOptions.hud.isVisible)
        // HUD visibility is also found in YoModel.settings under "ui.hud.visible", not only in
        // UiOptions.
        assertFalse(YoModel.settings.getBoolean("ui.hud.visible", true))
        assertTrue(UiOptions.hud.inspector.isPageChanged)
        assertEquals("2643743", UiOptions.hud.landscapeOrganizer.lastGeoLocationCityId)
        assertEquals("custom", UnitSystemManager.current().id())
        assertEquals(60000L, UserWeatherOptions.keepWeatherMs)
        // keepWeatherMs is read as the given 60000 rather than the 900000 seen when the key is
        // missing.
        assertTrue(UserWeatherOptions.isReportButtonVisibleForUi())

        // Once saved, with nothing changed, apply() leaves the file alone (the unit system's
        // change posted by the read marks the tree when an earlier load added the listener).
        YoModel.options.apply()
        // Replacing the file with "{}" and applying again shows that the second apply wrote
        // nothing, since the file stays "{}".
        file.writeText("{}")
        YoModel.options.apply()
        assertEquals("{}", file.readText())

        // One changed value makes apply write the file again, and the asserts that follow check
        // that untouched branches are written too.
        GameOptions.football.highScore = 50
        YoModel.options.apply()
        assertEquals(50L, JsonHelper.getLong(saved("game", "football"), "highScore", 0))
        val debug = saved("debug")
        assertEquals("yo.test", JsonHelper.getString(debug, "yoserverName"))
        // Keys absent on read or left at their default, such as debug visibility, parallax focus
        // and the report button, are not written.
        assertFalse(JsonHelper.hasKey(debug, "visibility"))
        assertFalse(JsonHelper.hasKey(saved("debug", "parallax"), "focus"))
        assertEquals(1.5f, JsonHelper.getFloat(saved("debug", "parallax", "radius"), "x", 0f))
        assertEquals("""{"egg":[{"id":3,"found":true}],"welcomeSeen":true}""", saved("eggHunt").toString())
        // hud visible is not written to the JSON, since its value is kept in settings.
        assertFalse(JsonHelper.hasKey(saved("ui", "hud"), "visible"))
        assertEquals("2643743", JsonHelper.getString(saved("ui", "hud", "landscapeOrganizer"), "lastGeoLocationId"))
        assertEquals("f", JsonHelper.getString(saved("unitSystem", "customUnitSystem"), "temperature"))
        assertFalse(JsonHelper.hasKey(saved("userWeather"), "showReportButton"))

        // What was written reads back to the same tree.
        val written = file.readText()
        // Reloading the written text and making the same change must give identical output, so
        // reading and then writing does not change the saved tree.
        load(written)
        GameOptions.football.highScore = 50
        YoModel.options.apply()
        assertEquals(written, file.readText())
    }

    @Test
    fun unknownUnitSystemFallsBackToUsAndCustomIsReadOnlyForCustom() {
        // "kelvin" is not a known unit system, so the current one falls back to "us", and the
        // custom system does not take "k" from this entry.
        load("""{"unitSystem":{"selected":"kelvin","customUnitSystem":{"temperature":"k"}}}""")
        assertEquals("us", UnitSystemManager.current().id())
        val custom = LinkedHashMap<String, JsonElement>()
        UnitSystemManager.find("custom")!!.writeJson(custom)
        assertFalse(JsonHelper.getString(JsonObject(custom), "temperature") == "k")

        // The manager's change, after the read, marks the options to be saved.
        UnitSystemManager.setCurrentId("metric")
        // After setCurrentId, apply writes "metric" as the selected unit system.
        YoModel.options.apply()
        assertEquals("metric", JsonHelper.getString(saved("unitSystem"), "selected"))
    }

    @Test
    fun missingKeysGiveDefaults() {
        // Empty text gives the defaults asserted below, including the manager's default unit
        // system and 900000 ms for keepWeatherMs.
        load("")
        assertEquals(UnitSystemManager.defaultId(), UnitSystemManager.current().id())
        assertTrue(UiOptions.hud.isVisible)
        assertTrue(UiOptions.hud.locationSearchController.isKeyboardVisible)
        assertNull(UiOptions.hud.landscapeOrganizer.lastGeoLocationCityId)
        assertNull(EggHuntOptions.jsonString)
        assertEquals(900000L, UserWeatherOptions.keepWeatherMs)
        assertFalse(DebugOptions.isLandscapesLockingDisabled)
    }

    @Test
    fun reportButtonIsWrittenOnlyOnceSetAndCanBeHiddenFromTheStart() {
        load("{}")
        // Setting reportCount alone does not make apply write showReportButton.
        UserWeatherOptions.reportCount = 1
        YoModel.options.apply()
        assertFalse(JsonHelper.hasKey(saved("userWeather"), "showReportButton"))

        // Hiding the button takes effect at once for the UI and writes false to the file.
        UserWeatherOptions.setReportButtonVisible(false)
        assertFalse(UserWeatherOptions.isReportButtonVisibleForUi())
        YoModel.options.apply()
        assertFalse(JsonHelper.getBoolean(saved("userWeather"), "showReportButton", true))
    }

    @Test
    fun debugSwitchesTurnedOffAgainstTrueDefaultsStayOff() {
        // DebugSwitches.isDebug is global state, so the finally block turns it off again for the
        // other tests.
        DebugSwitches.isDebug = true
        try {
            load("{}")
            // With the debug switch on, debug mode and the nano monitor start as true. Turning
            // them off must be saved so that a reload does not bring those defaults back.
            assertTrue(DebugOptions.isDebugMode && DebugOptions.isNanoMonitorVisible)
            DebugOptions.isDebugMode = false
            DebugOptions.isNanoMonitorVisible = false
            YoModel.options.apply()
            load(file.readText())
            assertFalse(DebugOptions.isDebugMode || DebugOptions.isNanoMonitorVisible)
        } finally {
            DebugSwitches.isDebug = false
        }
    }

    @Test
    fun hudVisibilityLivesInSettings() {
        load("{}")
        UiOptions.hud.isVisible = false
        YoModel.options.apply()
        // Reloading keeps the HUD hidden even though the JSON does not carry the flag, because it
        // lives in settings.
        load(file.readText())
        assertFalse(UiOptions.hud.isVisible)
    }
}
