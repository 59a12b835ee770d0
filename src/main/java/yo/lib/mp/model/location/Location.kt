package yo.lib.mp.model.location

/** The locations in use: each Location is listed here from its creation until disposed. */
class LocationManager {
    val locations = mutableListOf<Location>()
}

/** A location that one client item of the app follows, with its weather. */
class Location(val manager: LocationManager, val clientItem: String) {
    val weather = LocationWeather()
    var isDisposed = false
        private set

    init {
        // Listed from construction on; dispose() is the only way out of the list.
        manager.locations.add(this)
    }

    fun dispose() {
        // A second dispose finds nothing to remove and only sets the flag again.
        manager.locations.remove(this)
        isDisposed = true
    }
}

/** A location's weather: the current one and the forecast. */
class LocationWeather {
    val current = WeatherPart()
    val forecast = WeatherPart()
}

/** One part of a location's weather; auto update keeps it fresh on its own. */
class WeatherPart {
    /**
     * Off by default until something turns it on.
     */
    var isAutoUpdate = false
}
