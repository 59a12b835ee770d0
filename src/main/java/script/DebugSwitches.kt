package script

/** The app's debug switches. */
object DebugSwitches {
    /** Debug mode: turns the debug options on by default. */
    @JvmField
    var isDebug = false

    /** Keeps the weather of the locations from updating itself. */
    var disableAutoUpdate = false
}
