package script

/** Switches of the app's scripted runs. */
object WalkScript {
    /** Debug mode: turns the debug options on by default. */
    @JvmField
    var isDebug = false

    /** Keeps the weather of the locations from updating itself. */
    var disableAutoUpdate = false
}
