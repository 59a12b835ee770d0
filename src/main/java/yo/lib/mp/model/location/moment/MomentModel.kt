package yo.lib.mp.model.location.moment

import yo.lib.mp.model.location.Location

/** The moment shown for a location: its day (season), its weather and its sky (astro). */
class MomentModel(val location: Location, val name: String) {
    val day = MomentDay()
    val weatherController = MomentWeatherController()
    val astro = MomentAstro()
    var isDisposed = false
        private set

    /** Ends live tracking. */
    fun dispose() {
        // Only live tracking is stopped; day and weather overrides stay as set, and a second call
        // changes nothing more.
        astro.setLiveTracking(false)
        isDisposed = true
    }
}

/** The moment's day; a debug season id overrides the season. */
class MomentDay {
    var debugSeasonId: String? = null
}

/** The moment's weather; a debug weather overrides it. */
class MomentWeatherController {
    var debugWeather: String? = null
}

/** The moment's sky; live tracking keeps it at the current time. */
class MomentAstro {
    private var liveTracking = false

    fun isLiveTracking() = liveTracking

    fun setLiveTracking(value: Boolean) {
        liveTracking = value
    }
}
