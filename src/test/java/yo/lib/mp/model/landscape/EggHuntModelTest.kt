/*
 * Builds EggHuntModel from option JSON and asks for the missing eggs and the next missing egg for
 * each landscape id. It then sends a found egg through the onEggFound and onChange listeners and
 * writes the state back for a second model to read. The other two tests feed entries with bad ids
 * and text that is not JSON, and expect defaults.
 */
package yo.lib.mp.model.landscape

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.lib.mp.json.JsonHelper
import yo.lib.mp.model.landscape.eggHunt.EggEvent
import yo.lib.mp.model.landscape.eggHunt.EggHuntModel
import yo.lib.mp.model.options.EggHuntOptions

class EggHuntModelTest {
    @Test
    fun huntRunsFromTheSavedOptionsAndWritesBack() {
        EggHuntOptions.jsonString = """{"egg":[{"id":0,"found":true},{"id":2,"found":true}],"welcomeSeen":true}"""
        val model = EggHuntModel(EggHuntOptions.jsonString)
        assertTrue(model.isWelcomeSeen)
        // With ids 0 and 2 found, 13 missing means COUNT is 15 here, ids 0 to 14.
        assertEquals(13, model.findMissingEggsCount())
        // The next missing egg depends on the landscape id: one id gives egg 1, while another id
        // and null both give 14.
        assertEquals(1, model.findNextMissingEgg("com.yowindow.village")!!.id)
        assertEquals(14, model.findNextMissingEgg("com.yowindow.seaside")!!.id)
        assertEquals(14, model.findNextMissingEgg(null)!!.id)

        val found = ArrayList<Any?>()
        var changes = 0
        model.onEggFound.add { found.add(it) }
        model.onChange.add { changes++ }
        val egg = model.getEgg(1)
        // The egg is marked found before handleEggFound, which fires onEggFound once with this egg
        // and onChange once.
        egg.isFound = true
        model.handleEggFound(egg)
        assertSame(egg, (found.single() as EggEvent).egg)
        assertEquals(1, changes)
        // With egg 1 now found, the next missing egg for this landscape id is 6.
        assertEquals(6, model.findNextMissingEgg("com.yowindow.town")!!.id)

        val map = LinkedHashMap<String, JsonElement>()
        model.writeJson(map)
        EggHuntOptions.jsonString = JsonHelper.stringify(JsonObject(map))
        val copy = EggHuntModel(EggHuntOptions.jsonString)
        // A model rebuilt from the written JSON sees 0, 1 and 2 as found and keeps the welcome
        // flag.
        assertEquals(listOf(0, 1, 2), copy.eggs.filter { it.isFound }.map { it.id })
        assertTrue(copy.isWelcomeSeen)

        model.restart()
        // restart fires one more change and makes every egg missing again.
        assertEquals(2, changes)
        assertEquals(EggHuntModel.COUNT, model.findMissingEggsCount())
    }

    @Test
    fun entriesWithoutOrOutsideIdsAreSkipped() {
        // An entry with no id, and the ids -5 and 15 outside 0..14, are skipped. The entry with id
        // 4 has no found flag, so no egg counts as found.
        val model = EggHuntModel("""{"egg":[{"found":true},{"id":-5,"found":true},{"id":15,"found":true},{"id":4}]}""")
        assertEquals(EggHuntModel.COUNT, model.findMissingEggsCount())
        assertFalse(model.isWelcomeSeen)
    }

    @Test
    fun allFoundLeavesNoNextEggAndBrokenJsonGivesDefaults() {
        val model = EggHuntModel("not json")
        model.eggs.forEach { it.isFound = true }
        assertNull(model.findNextMissingEgg("com.yowindow.village"))
        val map = LinkedHashMap<String, JsonElement>()
        model.writeJson(map)
        // welcomeSeen is left out when false, while all COUNT eggs are still written.
        assertFalse(map.containsKey("welcomeSeen"))
        assertEquals(EggHuntModel.COUNT, JsonHelper.getArray(JsonObject(map), "egg")!!.size)
    }
}
