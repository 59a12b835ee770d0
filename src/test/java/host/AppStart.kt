package host

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.gl.actor.Actor2d
import rs.lib.mp.spine.SpineObject
import w5.Logger
import java.time.Duration

/**
 * The README's start: launches host.MainActivity (host.TvActivity with -Dstart.activity=tv) in
 * Robolectric, runs the app's main looper, and so its frame loop, for -Dstart.seconds (default 5), and
 * taps at -Dstart.taps ("XxY@S" in px and seconds, comma-separated) as a touchscreen does: a down, an up
 * 100 ms later, into the window. The app's log goes to standard output. Surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val tv = System.getProperty("start.activity") == "tv"
        val activity = Robolectric.buildActivity(if (tv) TvActivity::class.java else MainActivity::class.java)
            .setup().get()
        val looper = shadowOf(Looper.getMainLooper())
        // Seconds may be fractional: "2.5" gives 2500 ms.
        val endMs = ((System.getProperty("start.seconds") ?: "5").toDouble() * 1000).toLong()
        val taps = (System.getProperty("start.taps") ?: "").split(',').filter { it.isNotBlank() }.map {
            val (x, y, s) = it.trim().split('x', '@').map(String::toFloat)
            Triple(x, y, (s * 1000).toLong())
        }.sortedBy { it.third }
        var now = 0L
        // Taps at or after the end time are dropped.
        for ((x, y, at) in taps.filter { it.third < endMs }) {
            // Idles from the end of the previous tap, its up included, to this tap's time.
            looper.idleFor(Duration.ofMillis(at - now))
            Logger.i("AppStart", "tap $x,$y at ${at / 1000.0} s")
            val down = SystemClock.uptimeMillis()
            // The down and the up share one down time, so the view sees them as a single gesture.
            touch(activity, down, down, MotionEvent.ACTION_DOWN, x, y)
            looper.idleFor(Duration.ofMillis(100))
            touch(activity, down, down + 100, MotionEvent.ACTION_UP, x, y)
            now = at + 100
        }
        // maxOf keeps the wait at zero or more when the last tap's up ran past the end.
        looper.idleFor(Duration.ofMillis(maxOf(0, endMs - now)))
        Logger.i("AppStart", "ran ${endMs / 1000.0} s")
        // Only the landscape screen has the window, mode and actor summary logged here.
        if (activity is MainActivity) {
            val window = activity.landscapeWindow
            val info = window.getView().getScreen().getLandscapeController().getLandscape().getMainInfo()
            Logger.i("AppStart", "mode ${window.getMode()}, page \"${window.getWizardController().currentPageTitle}\", " +
                "horizon level ${info.manifest.defaultView.horizonLevel}")
            for (actor in activity.landscape.mainView.container.children.filterIsInstance<Actor2d>()) {
                Logger.i("AppStart", "${actor.name} at ${actor.worldX.toInt()},${actor.worldZ.toInt()}: " +
                    "${actor.script?.javaClass?.simpleName}, ${(actor.content as? SpineObject)?.state?.getCurrent(0)?.animationName}")
            }
        }
    }

    private fun touch(activity: android.app.Activity, down: Long, t: Long, action: Int, x: Float, y: Float) {
        val e = MotionEvent.obtain(down, t, action, x, y, 0)
        activity.window.decorView.dispatchTouchEvent(e)
        e.recycle()
    }
}
