package yo.lib.mp.model.options

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import rs.lib.mp.json.JsonHelper
import java.io.File

/**
 * The root of the options tree (YoModel.options): holds the top-level nodes, reads them from the
 * saved options file and, on apply(), writes the whole tree back when a node was invalidated.
 */
class RootOptions : OptionsNode("options") {
    private var file: File? = null

    init {
        // The order of addChild fixes the order of the keys in the written file.
        addChild(DebugOptions)
        addChild(GameOptions)
        addChild(EggHuntOptions)
        addChild(UiOptions)
        addChild(UnitSystemOptions)
        addChild(UserWeatherOptions)
        addChild(GeneralOptions)
    }

    /** Reads the tree from the file (an absent or broken file gives every node its defaults). */
    fun load(file: File) {
        this.file = file
        val json = JsonHelper.parseObject(if (file.exists()) file.readText() else null)
        children.forEach { it.readJson(json) }
        // Cleared after reading, so values just loaded are not written back until something
        // changes.
        isInvalid = false
    }

    fun apply() {
        if (!isInvalid) return
        // Cleared before writing, so a write that throws is not retried until the next change.
        isInvalid = false
        val map = LinkedHashMap<String, JsonElement>()
        children.forEach { it.writeJson(map) }
        // Needs load() first; without it this throws IllegalStateException.
        checkNotNull(file) { "options not loaded" }.writeText(JsonHelper.stringify(JsonObject(map)))
    }
}
