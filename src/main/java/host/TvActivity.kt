package host

import android.os.Bundle
import androidx.fragment.app.FragmentActivity

/**
 * The TV launcher activity, host of the guided steps. It is ready once its own onCreate has finished;
 * a step that the fragment manager restores inside super.onCreate sees it not ready.
 */
open class TvActivity : FragmentActivity() {
    private var ready = false

    fun isReady(): Boolean = ready

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set after super.onCreate, so fragments restored inside it see false.
        ready = true
    }
}
