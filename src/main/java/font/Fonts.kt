package font

import android.graphics.Typeface

/** The app's fonts: the default font is the machine's default typeface. */
object Fonts {
    /**
     * The same platform constant on every call.
     */
    fun getDefaultFont(): Typeface = Typeface.DEFAULT
}
