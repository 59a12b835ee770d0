package app.net.download

import w5.Logger

/** The downloads this run of the app has started, newest last. */
object DownloadLog {
    class Entry(val url: String, val stack: String, val name: String?, val manual: Boolean)

    /**
     * add() only appends, so the list keeps the order the downloads started in.
     */
    val entries = mutableListOf<Entry>()

    fun add(url: String, stack: String, name: String?, manual: Boolean) {
        entries.add(Entry(url, stack, name, manual))
        Logger.d("DownloadLog", "url=$url, name=$name, manual=$manual")
    }
}
