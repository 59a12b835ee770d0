package script

/** Switches for scripted runs of the app. */
object WalkScript {
    /** Keeps the weather of the locations from updating itself. */
    var disableAutoUpdate = false
}
