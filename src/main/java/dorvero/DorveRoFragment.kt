/*
 * Shows a guided-step screen whose subclass hooks run only when the hosting activity reports
 * itself ready. When it is not ready, no actions are added and a fixed guidance titled with the
 * app name is shown instead. Creation can also force immersive mode, and start, stop and destroy
 * are logged under a per-class tag.
 */
package dorvero

import android.os.Bundle
import android.view.View
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.GuidanceStylist
import androidx.leanback.widget.GuidedAction
import w5.Logger
import yo.app.R
import yo.lib.mp.model.YoModel
import host.TvActivity
import host.TvFragmentActivity

abstract class DorveRoFragment : GuidedStepSupportFragment() {

    /**
     * Uses the runtime subclass's simple name, so each subclass logs under its own name; the
     * fallback covers classes with no simple name, such as anonymous ones.
     */
    private val tag: String = this::class.simpleName ?: "DorveRoFragment"

    abstract fun addActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?)

    abstract fun createGuidance(savedInstanceState: Bundle?): GuidanceStylist.Guidance

    open fun onFragmentCreated(savedInstanceState: Bundle?) {}

    abstract fun isSupported(): Boolean

    override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
        if (!isHostEnabled()) return
        addActions(actions, savedInstanceState)
    }

    override fun onCreateGuidance(savedInstanceState: Bundle?): GuidanceStylist.Guidance {
        // Any screen built while the host is not ready still shows a title rather than subclass
        // content.
        return if (isHostEnabled()) {
            createGuidance(savedInstanceState)
        } else GuidanceStylist.Guidance(
            "YoWindow",
            null,
            getString(R.string.app_name),
            null
        )
    }

    protected fun isHostEnabled(): Boolean {
        // Tries TvActivity first, then TvFragmentActivity; any other activity yields false and
        // disables every subclass hook. requireActivity throws if the fragment is not attached.
        return (requireActivity() as? TvActivity)?.isReady() ?: (requireActivity() as? TvFragmentActivity)?.isReady() ?: false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate, and only when the host is ready, matching the gating of
        // actions and guidance.
        if (isHostEnabled()) {
            onFragmentCreated(savedInstanceState)
        }
        if (YoModel.toForceFullScreenActivities) {
            val decorView: View = requireActivity().window.decorView
            // Adds the immersive flag to the existing visibility bits, keeping flags already set.
            decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_IMMERSIVE
        }
    }

    override fun onDestroy() {
        Logger.i(getLogTag(), "onDestroy")
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        Logger.i(getLogTag(), "onStart")
    }

    override fun onStop() {
        Logger.i(getLogTag(), "onStop")
        super.onStop()
    }

    protected fun popBackStack() {
        parentFragmentManager.popBackStack()
    }

    protected open fun getLogTag(): String {
        return tag
    }
}
