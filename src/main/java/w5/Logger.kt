package w5

/**
 * The app's log: one line per message on standard output, as "level/tag: message".
 */
object Logger {
    @JvmStatic
    fun i(tag: String, msg: String) = print("I", tag, msg)

    @JvmStatic
    fun info(msg: String) = print("I", "Yo", msg)

    @JvmStatic
    fun d(tag: String, msg: String) = print("D", tag, msg)

    @JvmStatic
    fun d(msg: String) = print("D", "Yo", msg)

    @JvmStatic
    fun w(msg: String) = print("W", "Yo", msg)

    @JvmStatic
    fun error(msg: String) = print("E", "Yo", msg)

    private fun print(level: String, tag: String, msg: String) {
        // Every level is printed; nothing is filtered by level or by a debug flag.
        println("$level/$tag: $msg")
    }
}
