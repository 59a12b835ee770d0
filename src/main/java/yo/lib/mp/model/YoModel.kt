package yo.lib.mp.model

import yo.lib.mp.model.location.LocationManager

/**
 * The app's model: settings and switches shared by its screens.
 */
object YoModel {
    /** When true, TV steps keep the system bars hidden (immersive). */
    @JvmField
    var toForceFullScreenActivities = false

    val locationManager = LocationManager()

    /** Season and weather that override the moment's own, for debugging; null for none. */
    var debugSeasonId: String? = null
    var debugWeather: String? = null
}
