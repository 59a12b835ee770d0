package time

import android.os.SystemClock
import util.ThreadController
import util.getMainThreadController

/**
 * The app's clock: the time in ms, a seed for random sources, and the thread the app runs on. The
 * time is the wall time at first use moved on by the platform's elapsed time, so it runs with the
 * app's looper (also under a test's paused looper).
 */
object Clock {
    /**
     * Both bases are read together when Clock is first used.
     */
    private val startMs = System.currentTimeMillis()
    private val startElapsedMs = SystemClock.elapsedRealtime()

    @JvmStatic
    fun currentTimeMillis(): Long = startMs + SystemClock.elapsedRealtime() - startElapsedMs

    @JvmStatic
    fun now(): Long = currentTimeMillis()

    /**
     * This uses nanoTime, so seeds differ between calls but are not a time of day.
     */
    @JvmStatic
    fun seed(): Long = System.nanoTime()

    @JvmStatic
    fun main(): ThreadController = getMainThreadController()

    @JvmStatic
    fun getThread(): ThreadController = getMainThreadController()
}
