/*
 * Holds the state of an egg hunt of fifteen eggs spread across several landscapes. Each egg gets a
 * fixed id, colors and a landscape id in the constructor, and then saved JSON is applied over
 * these defaults. Listeners learn of changes through three signals. onChange fires for
 * welcome-seen, found and restart changes, onEggFound carries an EggEvent, and onEnabledChange
 * fires for the enabled flag. readJson and writeJson round-trip the welcome flag and per-egg data
 * under the "egg" array, and each entry's "id" is used as its position in eggs.
 */
package yo.lib.mp.model.landscape.eggHunt

import rs.lib.mp.json.JsonHelper.asJsonObject
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import rs.lib.mp.event.Signal
import rs.lib.mp.json.JsonHelper
import w5.Logger

/**
 * eggHuntJson may be null. Its parsed object, or null, is read only after all default eggs are
 * configured.
 */
class EggHuntModel (eggHuntJson: String?) {
    @JvmField
    var onEggFound = Signal<Any?>()
    @JvmField
    var onChange = Signal<Any?>()
    @JvmField
    var onEnabledChange = Signal<Any?>()
    var isWelcomeSeen: Boolean = false
        set(value) {
            // Assigning the same value again is ignored, so onChange fires only on a real change.
            if (field == value) return
            field = value
            onChange(null)
        }
    val eggs = ArrayList<Egg>(COUNT)

    init {
        var egg = Egg(this, 0)
        egg.color = 0x68C8FF
        egg.spotColor = 0xffffff
        egg.spotsVisible = true
        egg.landscapeId = "com.yowindow.village"

        egg = Egg(this, 1)
        egg.color = 0x1C5A29
        egg.spotColor = 0x89C786
        egg.spotsVisible = true
        egg.landscapeId = "com.yowindow.village"

        egg = Egg(this, 2)
        egg.color = 0x20962B
        egg.spotColor = 0xcccccc
        egg.spotsVisible = true
        egg.landscapeId = "com.yowindow.seaside"

        egg = Egg(this, 3)
        egg.color = 0xff8468
        egg.spotColor = 0xffffff
        egg.spotsVisible = true
        egg.landscapeId = "com.yowindow.airport"

        egg = Egg(this, 4)
        egg.color = 0x433837
        egg.spotColor = 0x7E7173
        egg.spotsVisible = true
        egg.landscapeId = "com.yowindow.oriental"

        egg = Egg(this, 5)
        egg.color = 0x6a5945
        egg.spotColor = 0xa29383
        egg.spotsVisible = true
        egg.landscapeId = "com.yowindow.valley"

        egg = Egg(this, 6)
        egg.color = 0x23A7CD
        egg.spotColor = 0xffffff
        egg.spotsVisible = true
        egg.landscapeId = "com.yowindow.town"

        egg = Egg(this, 7)
        egg.color = 0x516887
        egg.spotColor = 0xffffff
        egg.spotsVisible = true
        egg.landscapeId = "com.yowindow.town"

        egg = Egg(this, 8)
        egg.landscapeId = "com.yowindow.town"

        egg = Egg(this, 9)
        egg.landscapeId = "com.yowindow.town"

        egg = Egg(this, 10)
        egg.landscapeId = "com.yowindow.town"

        egg = Egg(this, 11)
        egg.color = 0xdd6e68
        egg.spotsVisible = true
        egg.spotColor = 0xffffff
        egg.landscapeId = "com.yowindow.americana"

        egg = Egg(this, 12)
        egg.color = 0x5E7083
        egg.spotsVisible = true
        egg.spotColor = 0xffffff
        egg.landscapeId = "com.yowindow.americana"

        egg = Egg(this, 13)
        egg.color = 0x68C8FF
        egg.spotsVisible = true
        egg.spotColor = 0xffffff
        egg.landscapeId = "com.yowindow.station"

        egg = Egg(this, 14)
        egg.color = 0x8CC449
        egg.spotsVisible = true
        egg.spotColor = 0xaeee62
        egg.landscapeId = "com.yowindow.station"

        // Runs last so that saved data overrides the defaults set above. At this point no listener
        // can be attached yet, so the onChange raised by readJson reaches nobody.
        readJson(JsonHelper.parse(eggHuntJson)?.asJsonObject())
    }

    /**
     * An index outside the list throws IndexOutOfBoundsException.
     */
    fun getEgg(index: Int) = eggs[index]


    var isEnabled: Boolean = false
        set(value) {
            // Uses its own signal, so enabling or disabling the hunt does not raise onChange.
            if (field == value) return
            field = value
            onEnabledChange(null)
        }

    /**
     * @param currentLandscapeId May be null
     */
    fun findNextMissingEgg(currentLandscapeId: String?): Egg? {
        // Prefers the first unfound egg on the current landscape; without such a match it returns
        // the last unfound egg in list order. Example: with only eggs 0 and 5 unfound,
        // "com.yowindow.valley" gives egg 5 through the break, and "com.yowindow.airport" also
        // gives egg 5 because it is the last one assigned. It returns null when every egg is
        // found.
        var selectedEgg: Egg? = null
        for (egg in eggs) {
            if (egg.isFound) continue
            if (currentLandscapeId == egg.landscapeId) {
                selectedEgg = egg
                break
            }
            selectedEgg = egg
        }
        return selectedEgg
    }

    fun findMissingEggsCount(): Int {
        var count = 0
        for (egg in eggs) {
            if (!egg.isFound) count++
        }
        return count
    }

    /**
     * Does not change isFound itself. It only emits the EggEvent first and then the general
     * onChange.
     */
    fun handleEggFound(egg: Egg) {
        onEggFound(EggEvent(egg))
        onChange(null)
    }

    fun readJson(jo: JsonObject?) {
        isWelcomeSeen = JsonHelper.getBoolean(jo, "welcomeSeen", false)

        // The welcome flag has already been applied by this point. A missing "egg" array leaves
        // every egg untouched.
        val ja = JsonHelper.getArray(jo, "egg") ?: return
        for (o in ja) {
            // An array element that is not a JSON object throws ClassCastException and stops
            // reading the remaining entries.
            val eggJO = o as JsonObject
            val id = JsonHelper.getInt(eggJO, "id", -1)
            // Entries without an id are skipped; ids outside 0..14 are skipped too.
            if (id == -1) {
                Logger.w("id not found for egg, node...\n" + eggJO)
                continue
            } else if (id < 0 || id > 14) {
                Logger.w("unexpected egg id")
                continue
            }
            // The id is used directly as the list position, so entry {"id": 3} updates the airport
            // egg.
            val egg = eggs[id]
            egg.readJson(eggJO)
            egg.isFound = JsonHelper.getBoolean(eggJO, "found", false)
        }
    }

    /**
     * Clears only the found flags and leaves isWelcomeSeen and the enabled flag as they are. A
     * single onChange is raised after all eggs are reset.
     */
    fun restart() {
        for (egg in eggs) {
            egg.isFound = false
        }
        onChange(null)
    }

    fun writeJson(parent: MutableMap<String, JsonElement>) {
        val ja = ArrayList<JsonObject>()
        for (egg in eggs) {
            val eggJo = LinkedHashMap<String, JsonElement>()
            egg.writeJson(eggJo)
            // Eggs that write no fields are omitted from the "egg" array.
            if (eggJo.isEmpty()) continue
            ja.add(JsonObject(eggJo))
        }
        JsonHelper.putJsonArray(parent, "egg", JsonArray(ja))
        JsonHelper.setBooleanWithDefault(parent, "welcomeSeen", isWelcomeSeen, false)
    }

    companion object {
        /**
         * Ids run from 0 to COUNT - 1. readJson checks them against the literal 14, which must be
         * kept in step with this value.
         */
        const val COUNT = 15
        const val ID_VILLAGE_1 = 0
        const val ID_VILLAGE_2 = 1
        const val ID_SEASIDE = 2
        const val ID_AIRPORT = 3
        const val ID_ORIENTAL = 4
        const val ID_VALLEY = 5
        const val ID_TOWN_1 = 6
        const val ID_TOWN_2 = 7
        const val ID_TOWN_BUNNY_3 = 8
        const val ID_TOWN_BUNNY_4 = 9
        const val ID_TOWN_BUNNY_5 = 10
        const val ID_AMERICANA_1 = 11
        const val ID_AMERICANA_2 = 12
        const val ID_STATION_1 = 13
        const val ID_STATION_2 = 14
    }

}
