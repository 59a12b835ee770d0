package util

import android.os.Handler
import android.os.Looper

/** Runs blocks on one thread's looper, in the order they were posted. */
class ThreadController(looper: Looper) {
    private val handler = Handler(looper)

    fun post(block: () -> Unit) {
        handler.post(block)
    }
}

/**
 * The controller is lazy, so the main looper is looked up only on first use.
 */
private val mainController by lazy { ThreadController(Looper.getMainLooper()) }

/** The controller of the app's main (UI) thread. */
fun getMainThreadController(): ThreadController = mainController
