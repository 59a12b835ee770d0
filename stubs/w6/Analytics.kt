package w6

/**
 * Stand-in for the analytics back end: a plain recorder that keeps the logged events in memory
 * and sends nothing anywhere.
 */
class Analytics {
    class LoggedEvent(val name: String, val data: Map<String, String>)

    val events = mutableListOf<LoggedEvent>()

    fun logEvent(name: String, data: Map<String, String>) {
        events.add(LoggedEvent(name, HashMap(data)))
    }

    companion object {
        val instance = Analytics()
    }
}
