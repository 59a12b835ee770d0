package maps

/** Creates the map views of the app (a service AppServices holds). */
interface MapFactory
