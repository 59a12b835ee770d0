/*
 * Restores and saves the selected unit system, plus the custom system's own settings when the
 * custom one is chosen. Reading resolves an id and loads custom data into that system. It then
 * posts the switch to the main clock. The posted step also subscribes to
 * UnitSystemManager.changed, so later changes call invalidate().
 */
package yo.lib.mp.model.options

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.json.JsonHelper

import time.Clock
import w5.Logger

import d7.UnitSystemManager

object UnitSystemOptions : OptionsNode("unitSystem") {
    override fun doReadJson(json: JsonObject?) {
        var id = JsonHelper.getString(json, "selected") ?: UnitSystemManager.defaultId()
        var unitSystem = UnitSystemManager.find(id)
        // An unknown id falls back to us, and checkNotNull throws if that system is not found
        // either.
        if (unitSystem == null) {
            Logger.info("Unexpected unit system, id=" + id)
            id = "us"
            unitSystem = checkNotNull(UnitSystemManager.find(id))
        }
        if ("custom" == id && json != null) {
            var custom = JsonHelper.getObject(json, "customUnitSystem")
            if (null == custom) {
                Logger.info("customUnitSystem node missing")
            }
            else {
                unitSystem.readJson(custom)
                unitSystem.applyChanges()
            }
        }

        // The selected unit system is applied later on the main thread
        val unitSystemId = id
        Clock.main().post {
            UnitSystemManager.setCurrentId(unitSystemId)
            UnitSystemManager.changed.add(onUnitManagerChange)
        }

    }

    override fun doWriteJson(parent: MutableMap<String, JsonElement>) {
        // Uses the manager's current system, so a write that happens before the posted
        // setCurrentId runs saves the previously current id.
        val unitSystem = UnitSystemManager.current()
        var selected = unitSystem.id()
        JsonHelper.setString(parent, "selected", selected)
        if ("custom" == selected) {
            val customMap = LinkedHashMap<String, JsonElement>()
            parent.put("customUnitSystem", JsonObject(customMap))
            unitSystem.writeJson(customMap)
        }
    }

    private val onUnitManagerChange: EventListener<Event?> = object : EventListener<Event?> {
        override fun onEvent(value: Event?) {
            invalidate()
        }
    }
}
