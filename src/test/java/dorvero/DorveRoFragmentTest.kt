/*
 * Hosts a small guided step, UnitsStep, in three activities and checks which parts of
 * DorveRoFragment's setup run. In a TvActivity that reports ready, the step shows its guidance and
 * actions and counts one onFragmentCreated call. In a plain FragmentActivity it gets placeholder
 * guidance, no actions and no call. After a recreate, the restored step sees the host not ready
 * and its counter stays at zero. Each hosting goes through host(), which adds the step and idles
 * the main looper, so the fragment is in place before the asserts.
 */
package dorvero

import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.GuidanceStylist
import androidx.leanback.widget.GuidedAction
import host.TvActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper

class UnitsStep : DorveRoFragment() {
    /**
     * Counts onFragmentCreated calls; the tests read it to tell whether the base class ran that
     * hook for this host.
     */
    var created = 0

    override fun isSupported() = true
    override fun createGuidance(savedInstanceState: Bundle?) =
        GuidanceStylist.Guidance("Units", "Pick the unit system", "Options", null)

    override fun addActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
        actions.add(GuidedAction.Builder(requireContext()).id(1).title("Metric").build())
    }

    override fun onFragmentCreated(savedInstanceState: Bundle?) {
        created++
    }

    /**
     * Exposes the base class's popBackStack; the first test expects the content container to hold
     * no fragment afterwards.
     */
    fun leave() = popBackStack()
}

@RunWith(RobolectricTestRunner::class)
class DorveRoFragmentTest {
    private fun host(activity: FragmentActivity): UnitsStep {
        val step = UnitsStep()
        GuidedStepSupportFragment.add(activity.supportFragmentManager, step, android.R.id.content)
        // The add is committed through the main looper, which Robolectric keeps paused, so idling
        // it here puts the step's views and actions in place before returning.
        shadowOf(Looper.getMainLooper()).idle()
        return step
    }

    private fun guidanceTitle(step: UnitsStep) =
        step.guidanceStylist.titleView.text.toString()

    @Test
    fun readyTvActivityShowsActionsAndGuidanceAndPopLeaves() {
        val activity = Robolectric.buildActivity(TvActivity::class.java).setup().get()
        assertTrue(activity.isReady())
        val step = host(activity)
        assertEquals(listOf("Metric"), step.actions.map { it.title.toString() })
        assertEquals("Units", guidanceTitle(step))
        assertEquals(1, step.created)

        step.leave()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, activity.supportFragmentManager.findFragmentById(android.R.id.content))
    }

    @Test
    fun otherHostShowsPlaceholderGuidanceWithoutActions() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java)
        // The Leanback guided-step theme is set before setup(), so the plain activity already has
        // it when it is created.
        controller.get().setTheme(yo.app.R.style.Theme_Leanback_GuidedStep)
        val activity = controller.setup().get()
        val step = host(activity)
        assertTrue(step.actions.isEmpty())
        assertTrue(guidanceTitle(step) != "Units")
        assertEquals("Yo Landscape", step.guidanceStylist.breadcrumbView.text.toString())
        assertEquals(0, step.created)
    }

    @Test
    fun stepRestoredInsideSuperOnCreateSeesHostNotReady() {
        val controller = Robolectric.buildActivity(TvActivity::class.java).setup()
        host(controller.get())
        // recreate() restores the step inside super.onCreate, before the TvActivity is ready, so
        // no creation is counted; the host is ready once recreate returns.
        controller.recreate()
        val restored = controller.get().supportFragmentManager.fragments.filterIsInstance<UnitsStep>().single()
        assertEquals(0, restored.created)
        assertTrue(controller.get().isReady())
    }
}
