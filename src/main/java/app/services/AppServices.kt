package app.services

import android.annotation.SuppressLint
import landscapes.LandscapeStorage
import maps.MapFactory
import shared.SharedHelper

/**
 * Holds app-wide service instances. The lateinit ones must be assigned before they are read.
 */
object AppServices {
    /**
     * Each lateinit property below throws if read before assignment; helper is nullable instead,
     * so readers must handle null.
     */
    @JvmStatic
    lateinit var dynamicLinks: DynamicLinks

    @JvmStatic
    lateinit var signInClientAccess: SignInClientAccess

    @JvmStatic
    lateinit var fileProviderAuthority: String

    @JvmStatic
    lateinit var mapFactory: MapFactory

    /**
     * The lint suppression allows the storage object to sit in a static field for the app's
     * lifetime.
     */
    @SuppressLint("StaticFieldLeak")
    @JvmStatic
    lateinit var landscapeStorage: LandscapeStorage

    @JvmStatic
    var helper: SharedHelper? = null
}
