package rs.lib.mp.pixi

/** Part of the renderer stand-in: work for the renderer's thread, run at the start of each frame or by flush(). */
class TaskQueue {
    private val queue = ArrayList<() -> Unit>()

    fun add(block: () -> Unit) {
        queue.add(block)
    }

    fun flush() {
        while (queue.isNotEmpty()) queue.removeAt(0)()
    }
}
