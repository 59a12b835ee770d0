package util

/** What the app runs in: isDebug is true in a debug build (the app sets it at start from its debuggable flag). */
object Environment {
    /**
     * This stays false until the app sets it at start.
     */
    var isDebug = false
}
