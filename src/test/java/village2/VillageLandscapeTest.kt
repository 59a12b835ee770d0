/*
 * Drives the village landscape inside a Robolectric-built MainActivity and checks its lifecycle,
 * its tap handling and grandpa's scene loop. Most tests go through VillageRun. Its constructor
 * pumps frames until grandpa, the dog and the door exist, and its until and tap advance the main
 * looper's clock, so loads, tickers and touch handling run in step with the asserts. The third
 * test builds the activity by hand so it can act between attach and the first load result.
 */
package village2

import android.os.Looper
import android.os.SystemClock
import app.spine.CreatureBehavior
import app.spine.FishingActor
import app.spine.FitnessCreature
import app.spine.IntroSceneActor
import app.spine.MiniSceneActor
import app.spine.WalkScheduler
import app.spine.WalkingCreature
import core.NativeLib
import host.MainActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.gl.actor.Actor2d
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.Point
import rs.lib.mp.pixi.RsMotionEvent
import rs.lib.mp.pixi.TextField
import rs.lib.mp.spine.SpineObject

/** The village's jobs, run from host.MainActivity. */
@RunWith(RobolectricTestRunner::class)
class VillageLandscapeTest {
    /**
     * The six children of the "buttons" row, looked up by name, so renaming one breaks both the
     * interactivity check and the taps.
     */
    private val buttons = listOf("house", "fish", "dog", "horse", "workout", "yoga")

    @Test
    fun attachLoadsCreaturesAndButtonsAndDetachStopsThem() {
        // debug = true sets FLAG_DEBUGGABLE on the application before the activity is built. Here
        // the horse turns up without a tap, while the second test, without the flag, finds no
        // horse until its button is pressed.
        val run = VillageRun(debug = true)
        run.until { run.actor("horse") != null }
        val grandpa = run.grandpa
        assertTrue(grandpa.script is CreatureBehavior && grandpa.script.isStarted)
        assertTrue(run.actor("dog")!!.script is WalkScheduler)
        assertTrue(run.actor("horse")!!.script is WalkingCreature)
        val spine = grandpa.content as SpineObject
        assertEquals("holiday", spine.skeleton.getSkin())
        for (slot in listOf("hat", "hat_1", "wite")) {
            // Each of the three slots must return exactly this eight-float colour from the native
            // side, since the tolerance is 0.
            assertArrayEquals(floatArrayOf(1f, 1f, 1f, 0f, 0f, 0f, 0f, 0f), NativeLib.get().api().slotColorOf(spine.handle, slot), 0f)
        }
        assertTrue(run.part.ball.children.any { it is TextField })
        // The chicken count is accepted as 0, 4 or 5, so the check passes whether or not chickens
        // were placed.
        assertTrue(run.part.container.queryChildren(Regex("chicken")).size in setOf(0, 4, 5))
        val row = run.part.container.getChildByName("buttons") as Container
        assertTrue(buttons.all { row.getChildByName(it).isInteractive })

        val container = run.part.container
        // Pausing, stopping and destroying the activity in that order must dispose the container,
        // detach the part and finish grandpa's script.
        run.app.pause().stop().destroy()
        assertTrue(container.isDisposed)
        assertFalse(run.part.isAttached)
        assertTrue(grandpa.script.isFinished)
    }

    @Test
    fun tapsStepGrandpasSkinAndRunHisScenes() {
        val run = VillageRun()
        assertTrue(run.actor("horse") == null)
        val grandpa = run.grandpa
        val ticker = run.village.context.ticker
        // With the ticker paused, no frame advances grandpa's script between the six taps, so the
        // skin sequence depends only on the taps.
        ticker.isPaused = true
        grandpa.worldX = 100f
        val skins = (1..6).map { run.tap(grandpa.content); (grandpa.content as SpineObject).skeleton.getSkin() }
        // The skin read after each of six taps. The list ends on the value it begins with, so the
        // cycle has five skins and wraps.
        assertEquals(listOf("holiday", "naked_flowers", "naked_gray", "naked_strip", "normal", "holiday"), skins)
        ticker.isPaused = false

        val behavior = grandpa.script as CreatureBehavior
        // Kept so the door tap can be shown to replace the current sub-script with a new
        // MiniSceneActor rather than reuse it.
        val waiting = behavior.subScript
        run.tap(run.actor("door")!!.content)
        assertTrue(behavior.subScript is MiniSceneActor)
        assertNotSame(waiting, behavior.subScript)

        val row = run.part.container.getChildByName("buttons") as Container
        // Each button replaces grandpa's whole script, not just the sub-script: house gives
        // IntroSceneActor, fish FishingActor, workout and yoga a FitnessCreature.
        run.tap(row.getChildByName("house"))
        assertTrue(grandpa.script is IntroSceneActor)
        run.tap(row.getChildByName("fish"))
        assertTrue(grandpa.script is FishingActor)
        run.tap(row.getChildByName("workout"))
        // Workout may pick any variant in 0..2, while yoga below is fixed at variant 2.
        assertTrue((grandpa.script as FitnessCreature).variant in 0..2)
        run.tap(row.getChildByName("yoga"))
        assertEquals(2, (grandpa.script as FitnessCreature).variant)
        // Tapping horse loads the horse on demand. until fails after 10 s of app time if it never
        // appears.
        run.tap(row.getChildByName("horse"))
        run.until { run.actor("horse") != null }
    }

    @Test
    fun tapsBeforeGrandpaAndTheDogHaveLoadedAreIgnored() {
        // create() alone, unlike VillageRun's setup(), runs only onCreate, so the test can step
        // the looper one task at a time.
        val app = Robolectric.buildActivity(MainActivity::class.java).create()
        val part = app.get().landscape.mainView
        // Runs one main-looper task per pass and stops on the task that attaches the part. The
        // sleep gives the loading threads a moment.
        while (!part.isAttached) {
            Thread.sleep(1)
            shadowOf(Looper.getMainLooper()).runOneTask()
        }
        // the attach has started the loads; none of their results has been run yet
        val row = part.container.getChildByName("buttons") as Container
        val stage = app.get().renderer.stage
        val door = (part.container.getChildByName("door") as Actor2d).content
        // Every button except horse, plus the door, gets a down and an up sent straight to the
        // stage rather than through the window.
        for (o in buttons.filter { it != "horse" }.map { row.getChildByName(it) } + door) {
            val p = o.localToGlobal(Point(o.getWidth() / 2, o.getHeight() / 2), Point())
            for (action in listOf(RsMotionEvent.DOWN, RsMotionEvent.UP)) {
                stage.dispatchMotion(RsMotionEvent(action, p.x, p.y, 0, true, SystemClock.uptimeMillis()))
            }
        }
        // No grandpa child exists afterwards, so the early presses did not create him or start his
        // load ahead of time.
        assertTrue(part.container.getChildByNameOrNull("grandpa") == null)
    }

    @Test
    fun grandpaComesOutPlaysHisSceneGoesInAndTheNextBegins() {
        val run = VillageRun()
        val behavior = run.grandpa.script as CreatureBehavior
        val first = behavior.subScript!!
        val anims = mutableListOf<String>()
        // Allows up to 300 s of app time because the first sub-script must run to its end. Each
        // 100 ms step records grandpa's track-0 animation when it differs from the last one
        // recorded.
        run.until(300_000) {
            run.anim(run.grandpa)?.let { if (anims.lastOrNull() != it) anims.add(it) }
            behavior.subScript.let { it != null && it !== first }
        }
        assertTrue(first.isFinished)
        // Passes if a mini scene ran, or if "home_out" came before the last "home_in". indexOf
        // gives -1 when absent, which the range rejects; for example [home_out, walk, home_in]
        // gives 0 in 0 until 2.
        assertTrue(anims.toString(), "mini_scene/shake_ones_fist" in anims ||
            anims.indexOf("home_out") in 0 until anims.lastIndexOf("home_in"))
    }
}
