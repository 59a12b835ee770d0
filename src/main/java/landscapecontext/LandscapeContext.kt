package landscapecontext

import java.util.Calendar
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.pixi.Ticker
import time.Clock

/**
 * What the parts of a landscape share: the renderer and its ticker, the options, the environment at the
 * landscape's moment, and onChange, which fires a DeltaEvent with a LandscapeContextDelta (time when the
 * moment's minute changes).
 */
class LandscapeContext(@JvmField val renderer: MpPixiRenderer) {
    val ticker: Ticker get() = renderer.ticker
    val options = Options()
    val environment = Environment()
    val onChange = Signal<DeltaEvent>()
    /**
     * Whole minutes since the epoch: 90000 ms is minute 1.
     */
    private var minute = environment.time() / 60000

    init {
        // Checked on every frame but fires once per change of minute. A newly set moment counts as
        // a change too.
        ticker.onTick.add { _: Event ->
            val m = environment.time() / 60000
            if (m != minute) {
                minute = m
                onChange.dispatch(DeltaEvent("change", LandscapeContextDelta(time = true)))
            }
        }
    }

    class Options {
        var simpleMode = false

        fun isSimpleMode() = simpleMode
    }

    /** The surroundings at the landscape's moment: the clock's time, or moment (ms) when set. */
    class Environment {
        var moment: Long? = null

        /**
         * A set moment pins the time, and null follows the clock.
         */
        fun time(): Long = moment ?: Clock.currentTimeMillis()

        /** Night is from 21:00 to 6:00 local time. */
        fun isNight(): Boolean {
            val hour = Calendar.getInstance().apply { timeInMillis = time() }.get(Calendar.HOUR_OF_DAY)
            // Hours 21 through 5 count as night, in the device's time zone.
            return hour < 6 || hour >= 21
        }
    }
}
