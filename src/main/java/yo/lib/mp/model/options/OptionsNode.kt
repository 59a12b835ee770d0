package yo.lib.mp.model.options

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * A node of the options tree, kept in the options JSON under its name. readJson and writeJson hand
 * the node its own object, then pass it on to the children; invalidate() marks the tree changed.
 */
abstract class OptionsNode(val name: String) {
    var parent: OptionsNode? = null
        private set

    val children = ArrayList<OptionsNode>()

    /** True once a node of this tree was changed since it was last read or written. */
    var isInvalid = false

    fun addChild(node: OptionsNode) {
        node.parent = this
        children.add(node)
    }

    fun invalidate() {
        val p = parent
        // Only the root's flag is ever set: invalidating any node marks the whole tree, while
        // other nodes' isInvalid stays false.
        if (p != null) p.invalidate() else isInvalid = true
    }

    fun readJson(parentJson: JsonObject?) {
        // A missing or non-object entry gives null, which the children get too, so the whole
        // subtree reads its defaults.
        val json = parentJson?.get(name) as? JsonObject
        doReadJson(json)
        children.forEach { it.readJson(json) }
    }

    fun writeJson(parentMap: MutableMap<String, JsonElement>) {
        val map = LinkedHashMap<String, JsonElement>()
        doWriteJson(map)
        // Children write after the node's own keys, into the node's object.
        children.forEach { it.writeJson(map) }
        // Replaces any entry of the same name already in parentMap.
        parentMap[name] = JsonObject(map)
    }

    protected open fun doReadJson(json: JsonObject?) {}

    protected open fun doWriteJson(parent: MutableMap<String, JsonElement>) {}
}
