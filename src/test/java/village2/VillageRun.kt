package village2

import android.content.pm.ApplicationInfo
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import creature.CreatureSkeleton
import host.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Point
import rs.lib.mp.spine.SpineObject
import java.time.Duration

/** Starts host.MainActivity with the village (a debug build when asked), runs its frames, taps into its window. */
class VillageRun(debug: Boolean = false) {
    val app = run {
        val info = RuntimeEnvironment.getApplication().applicationInfo
        // FLAG_DEBUGGABLE is set or cleared before the activity is built, so the app sees a debug
        // or release build.
        info.flags = if (debug) info.flags or ApplicationInfo.FLAG_DEBUGGABLE else info.flags and ApplicationInfo.FLAG_DEBUGGABLE.inv()
        Robolectric.buildActivity(MainActivity::class.java).setup()
    }
    val village get() = app.get().landscape
    val part get() = village.mainView
    val grandpa get() = actor("grandpa")!!

    init {
        // Every run waits for grandpa, dog and door; grandpa and the tests rely on them being
        // children of the container.
        until { actor("grandpa") != null && actor("dog") != null && actor("door") != null }
    }

    fun actor(name: String) = part.container.getChildByNameOrNull(name) as CreatureSkeleton?

    fun anim(a: CreatureSkeleton) = (a.content as SpineObject).state.getCurrent(0)?.animationName

    fun frames(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Runs frames until cond holds, failing after maxMs of app time; the loads' threads get a moment each 100 ms. */
    fun until(maxMs: Long = 10_000, cond: () -> Boolean) {
        var t = 0L
        while (!cond()) {
            // The limit counts looper time, not wall time: the default 10_000 allows 100 passes.
            check(t < maxMs) { "not within $maxMs ms" }
            // A real millisecond for the loading threads between frames.
            Thread.sleep(1)
            frames(100)
            t += 100
        }
    }

    /** A down and an up (or the given end, e.g. a cancel that makes no tap) at (x, y) of o. */
    fun tap(o: DisplayObject, x: Float = o.getWidth() / 2, y: Float = o.getHeight() / 2, end: Int = MotionEvent.ACTION_UP) {
        val p = o.localToGlobal(Point(x, y), Point())
        for (action in listOf(MotionEvent.ACTION_DOWN, end)) {
            val t = SystemClock.uptimeMillis()
            // Down time and event time are equal; meta state 0.
            val e = MotionEvent.obtain(t, t, action, p.x, p.y, 0)
            app.get().window.decorView.dispatchTouchEvent(e)
            // The event is recycled only after dispatch, and 50 ms of frames let the touch be
            // handled before the next one.
            e.recycle()
            frames(50)
        }
    }
}
