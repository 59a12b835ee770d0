package settings

import android.text.TextUtils
import android.view.View
import java.util.Locale

/** Settings of the app's UI. */
object UiSettings {
    /** Right-to-left layout; at start, that of the default locale. */
    var isRtl = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL
}
