/*
 * Builds a Location for the client item and a MomentModel on top of it, and copies the global
 * debug season and weather into the model. It then turns on weather auto update and live astro
 * tracking. release disposes the moment model before the location it was built from.
 */
package ui.landscape

import script.DebugSwitches
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.Location
import yo.lib.mp.model.location.moment.MomentModel

class LocationSession(clientItem: String) {
  val location = Location(YoModel.locationManager, clientItem)
  val momentModel = MomentModel(location, "main moment model")

  init {
    momentModel.day.debugSeasonId = YoModel.debugSeasonId
    momentModel.weatherController.debugWeather = YoModel.debugWeather
    setAutoUpdate(true)
    momentModel.astro.setLiveTracking(true)
  }

  fun release() {
    momentModel.dispose()
    location.dispose()
  }

  fun setAutoUpdate(value: Boolean) {
    var value = value
    // the global flag keeps weather auto update off regardless of the request
    if (DebugSwitches.disableAutoUpdate) value = false
    // Current and forecast weather always get the same flag.
    val weather = location.weather
    weather.current.isAutoUpdate = value
    weather.forecast.isAutoUpdate = value
  }
}
