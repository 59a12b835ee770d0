package time

import util.ThreadController
import util.getMainThreadController

/** The app's clock: the time in ms, a seed for random sources, and the thread the app runs on. */
object Clock {
    @JvmStatic
    fun currentTimeMillis(): Long = System.currentTimeMillis()

    @JvmStatic
    fun now(): Long = currentTimeMillis()

    @JvmStatic
    fun seed(): Long = System.nanoTime()

    @JvmStatic
    fun main(): ThreadController = getMainThreadController()

    @JvmStatic
    fun getThread(): ThreadController = getMainThreadController()
}
