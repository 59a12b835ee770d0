package yo.lib.mp.model

/**
 * The app's model: settings and switches shared by its screens.
 */
object YoModel {
    /** When true, TV steps keep the system bars hidden (immersive). */
    @JvmField
    var toForceFullScreenActivities = false
}
