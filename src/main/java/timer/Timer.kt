package timer

import android.os.Handler
import android.os.Looper
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal

/**
 * Fires onTick on the main thread every delay ms once started; delay and name may change between
 * ticks (the next wait uses the delay of the moment). start() restarts the wait.
 */
class Timer(var delay: Long) {
    var name: String? = null
    val onTick = Signal<Event>()
    private val handler = Handler(Looper.getMainLooper())
    private val tick = object : Runnable {
        override fun run() {
            onTick.dispatch(Event("tick"))
            // The runnable posts itself again after dispatch, so a delay changed by a listener
            // applies to the next wait.
            handler.postDelayed(this, delay)
        }
    }

    fun start() {
        // Removing the callback first keeps start() from running two chains.
        handler.removeCallbacks(tick)
        handler.postDelayed(tick, delay)
    }
}
