package host

import android.os.Bundle
import androidx.fragment.app.FragmentActivity

/**
 * A second TV host for guided steps, opened from within the app. Ready once its own onCreate has
 * finished, like TvActivity.
 */
open class TvFragmentActivity : FragmentActivity() {
    private var ready = false

    fun isReady(): Boolean = ready

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set after super.onCreate, so steps restored during it see false.
        ready = true
    }
}
