package yo.lib.mp.model

import yo.lib.mp.model.location.LocationManager

/**
 * The app's model: settings and switches shared by its screens.
 */
object YoModel {
    /** When true, TV steps keep the system bars hidden (immersive). */
    @JvmField
    var toForceFullScreenActivities = false

    /**
     * One manager shared by the whole process.
     */
    val locationManager = LocationManager()

    /** Season and weather that override the moment's own, for debugging; null for none. */
    var debugSeasonId: String? = null
    var debugWeather: String? = null

    /** The domain under which the app's servers are reached, e.g. "ml." + rootDomain. */
    @JvmField
    var rootDomain = "localhost"

    /** The options tree; YoModel.load reads it, apply() saves it when changed. */
    val options by lazy { yo.lib.mp.model.options.RootOptions() }

    /** The app's settings; set by YoModel.load. */
    lateinit var settings: Settings

    /** Opens the app's settings and reads the saved options ("options.json" in the app's files). */
    @JvmStatic
    fun load(context: android.content.Context) {
        val app = context.applicationContext
        // MODE_PRIVATE keeps the "settings" file readable by this app only.
        settings = Settings(app.getSharedPreferences("settings", android.content.Context.MODE_PRIVATE))
        // Options must be loaded here before RootOptions.apply(), which throws "options not
        // loaded" otherwise; this first use also creates the tree with all its nodes.
        options.load(java.io.File(app.filesDir, "options.json"))
    }

    /** Landscapes that need a purchase show locked; no purchase state is part of this app. */
    @JvmStatic
    fun isLandscapeLockingEnabled(): Boolean = true
}
