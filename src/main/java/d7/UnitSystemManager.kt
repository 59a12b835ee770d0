package d7

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import rs.lib.mp.json.JsonHelper

/** The unit systems the app offers and the one in use; changed fires when that one or its units change. */
object UnitSystemManager {
    private val systems = listOf(
        UnitSystem("metric", "temperature" to "c", "windSpeed" to "mps"),
        UnitSystem("us", "temperature" to "f", "windSpeed" to "mph"),
        UnitSystem("custom", "temperature" to "c", "windSpeed" to "mps")
    )

    /**
     * Starts at the default id.
     */
    private var currentId = defaultId()

    val changed = Signal<Event?>()

    fun defaultId(): String = "metric"

    fun find(id: String): UnitSystem? = systems.firstOrNull { it.id() == id }

    /**
     * currentId only takes ids that find() accepts, so this does not throw.
     */
    fun current(): UnitSystem = checkNotNull(find(currentId))

    fun setCurrentId(id: String) {
        // The same id brings no change and no event.
        if (currentId == id) return
        // An unknown id throws before anything changes.
        checkNotNull(find(id)) { "unknown unit system $id" }
        currentId = id
        changed.dispatch(null)
    }
}

/** A unit system: the unit it shows for each aspect (temperature, wind speed). */
class UnitSystem(private val id: String, vararg units: Pair<String, String>) {
    /**
     * Insertion-ordered, so writeJson writes the aspects in construction order.
     */
    private val units = linkedMapOf(*units)

    fun id(): String = id

    /** Takes the units the JSON names for known aspects; applyChanges() announces them. */
    fun readJson(json: JsonObject) {
        // Only aspects already known are read. Other keys in the JSON are ignored, and missing
        // ones keep their unit.
        for (aspect in units.keys) JsonHelper.getString(json, aspect)?.let { units[aspect] = it }
    }

    fun writeJson(map: MutableMap<String, JsonElement>) {
        units.forEach { (aspect, unit) -> map[aspect] = JsonPrimitive(unit) }
    }

    fun applyChanges() {
        // Fires only for the system in use; changes to the others stay silent.
        if (UnitSystemManager.current() === this) UnitSystemManager.changed.dispatch(null)
    }
}
