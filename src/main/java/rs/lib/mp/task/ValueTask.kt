package rs.lib.mp.task

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A task that computes one value: doRun() works off the main thread, then the task is done on
 * the main thread and getResult() gives the value.
 */
abstract class ValueTask<T> : Task() {
    protected abstract fun doRun()

    abstract fun getResult(): T

    override fun doStart() {
        // cancel() does not stop doRun; the done() that follows then returns early.
        CoroutineScope(Dispatchers.IO).launch {
            doRun()
            withContext(Dispatchers.Main) { done() }
        }
    }
}
