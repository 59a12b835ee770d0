package yo.lib.mp.model.landscape

/** A landscape's description. Once sealed, it changes only inside modifySealed. */
class LandscapeManifest {
    val defaultView = LandscapeViewManifest(this)
    var isSealed = false
        private set

    fun seal() {
        isSealed = true
    }

    fun modifySealed(block: () -> Unit) {
        val sealed = isSealed
        isSealed = false
        try {
            block()
        } finally {
            isSealed = sealed
        }
    }
}

/** A view of the landscape: its horizon level in the landscape's units. */
class LandscapeViewManifest(private val manifest: LandscapeManifest) {
    var horizonLevel = 0
        set(value) {
            check(!manifest.isSealed) { "The manifest is sealed" }
            field = value
        }
}
