package w5

/** Switches for debug output. */
object DebugFlags {
    /** Logs details such as every download progress step. */
    var isDebug = false
}
