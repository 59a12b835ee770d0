package y6

import android.content.res.Resources

/** The screen's density, read from the platform. */
object ScreenDensity {
    /** Dots per inch (160 is the baseline density). */
    fun dpi(): Int = Resources.getSystem().displayMetrics.densityDpi
}
