package device

import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build

/** Facts about the device the app runs on, read from the platform. */
object DeviceInfo {
    /**
     * Read on each call, never cached here.
     */
    private val configuration: Configuration get() = Resources.getSystem().configuration

    fun isAndroid(): Boolean = true

    fun androidApiLevel(): Int = Build.VERSION.SDK_INT

    /** A screen at least 600 dp wide in its shorter side. */
    fun isLargeScreen(): Boolean = configuration.smallestScreenWidthDp >= 600

    /**
     * Phone and tablet are always opposites; desktop is always false.
     */
    val isPhone: Boolean get() = !isLargeScreen()

    val isTablet: Boolean get() = isLargeScreen()

    val isDesktop: Boolean get() = false

    /** The display height in px. */
    val height: Int get() = Resources.getSystem().displayMetrics.heightPixels

    /** The header's right button is primary on a TV, the left one elsewhere. */
    fun isRightButtonPrimary(): Boolean =
        configuration.uiMode and Configuration.UI_MODE_TYPE_MASK == Configuration.UI_MODE_TYPE_TELEVISION

    /**
     * Exactly one of the two header buttons is primary.
     */
    fun isLeftButtonPrimary(): Boolean = !isRightButtonPrimary()

    /** A device running a debug build of the system (eng or userdebug). */
    fun isDebugDevice(): Boolean = Build.TYPE != "user"
}
