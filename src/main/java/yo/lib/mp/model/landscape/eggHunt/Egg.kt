package yo.lib.mp.model.landscape.eggHunt

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import rs.lib.mp.event.Event
import rs.lib.mp.json.JsonHelper

/**
 * One egg of the hunt: its look, the landscape it hides in and whether it was found. It adds itself
 * to the model's eggs, so its index there is its id.
 */
class Egg(val model: EggHuntModel, val id: Int) {
    var color = 0xffffff
    var spotColor = 0xffffff
    var spotsVisible = false
    var landscapeId: String? = null
    var isFound = false

    init {
        // Registration happens in the constructor, so every Egg made joins the model's list; the
        // id matches its index only if eggs are made in id order.
        model.eggs.add(this)
    }

    /** The model reads "id" and "found" itself; an egg keeps nothing else. */
    fun readJson(json: JsonObject) {
    }

    /** Writes the id and found state of a found egg; a missing egg writes nothing. */
    fun writeJson(map: MutableMap<String, JsonElement>) {
        // Returning here keeps unfound eggs out of the saved JSON, so "found" is only ever written
        // as true.
        if (!isFound) return
        JsonHelper.setInt(map, "id", id)
        JsonHelper.setBoolean(map, "found", true)
    }
}

/** Tells that an egg was found. */
class EggEvent(@JvmField val egg: Egg) : Event()
