package yo.lib.mp.model

/**
 * The app's model: settings and switches shared by its screens.
 */
object YoModel {
    /** When true, TV steps keep the system bars hidden (immersive). */
    @JvmField
    var toForceFullScreenActivities = false

    /** The domain under which the app's servers are reached, e.g. "ml." + rootDomain. */
    @JvmField
    var rootDomain = "localhost"
}
