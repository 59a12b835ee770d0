package script

/** Switches of the app's scripted runs. */
object WalkScript {
    /** Debug mode: turns the debug options on by default. */
    @JvmField
    var isDebug = false
}
