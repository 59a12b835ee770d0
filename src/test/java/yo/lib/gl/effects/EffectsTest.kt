/*
 * Runs landscape effects against a started MpPixiRenderer. Idling the main looper for a given
 * number of milliseconds lets the renderer's ticker produce frames. The flag test attaches a
 * FlagPart to a Landscape whose view has vector scale 2, then follows the flag's y through rises,
 * a manual move and a detach. The fir and garland tests build each NewYearMonitor on the mutable
 * time field, so changing that field switches the season while the lamps blink on the ticker.
 */
package yo.lib.gl.effects

import android.os.Looper
import garland.Garland
import landscapecontext.LandscapeContext
import garland.NewYearMonitor
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.MpPixiRenderer
import yo.lib.gl.effects.fir.Fir
import yo.lib.gl.effects.flag.FlagPart
import yo.lib.mp.gl.landscape.core.Landscape
import yo.lib.mp.gl.landscape.core.LandscapeView
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeManifest
import java.time.Duration
import java.util.Calendar

/** Landscape effects run on the renderer's frame loop: a rising flag part, fir sprays with their garlands. */
@RunWith(RobolectricTestRunner::class)
class EffectsTest {
    private val renderer = MpPixiRenderer(RuntimeEnvironment.getApplication()).apply { start() }
    /**
     * Read through the monitors' lambdas at every check. Starting on 31 December puts the fir test
     * inside the season.
     */
    private var time = at(Calendar.DECEMBER, 31)

    /**
     * Noon of the given day, with the year held fixed, so each date maps to one instant.
     */
    private fun at(month: Int, day: Int) = Calendar.getInstance().apply { set(2025, month, day, 12, 0) }.timeInMillis
    private fun frames(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun <T : DisplayObject> named(n: String, o: T) = o.apply { name = n }
    /**
     * A container named "garland" holding n bare lamps, whose visibility lit reports in child
     * order.
     */
    private fun lamps(n: Int) = named("garland", Container()).apply { repeat(n) { addChild(DisplayObject()) } }
    private fun lit(g: Container) = g.children.map { it.isVisible }

    @Test
    fun flagRisesAtTheScaledSpeedStopsAtTheTopAndOnDetach() {
        val landscape = Landscape(LandscapeInfo("v", LandscapeManifest()), LandscapeContext(renderer))
        landscape.attach(LandscapeView().apply { vectorScale = 2f })
        val flag = DisplayObject()
        // The flag is expected at 110 before rising and to stop at 10, so 110 is the bottom y and
        // 10 the top.
        val part = FlagPart("flag", flag, 10f, 110f)
        part.attach(landscape)
        assertSame(part.container, flag.parent)
        part.rise()
        // rise() puts the flag back at the bottom before any frame runs.
        assertEquals(110f, flag.y, 0f)
        frames(500)
        val halfway = flag.y
        assertEquals(60f, halfway, 5f)  // 50 px/s * 2 for 0.5 s
        frames(600)
        assertEquals(10f, flag.y, 0f)
        // Moved by hand after reaching the top, the flag stays at 40, so a finished rise no longer
        // drives it.
        flag.y = 40f
        frames(100)
        assertEquals(40f, flag.y, 0f)

        // A second rise restarts from the bottom at the same speed, so after 0.5 s it is again
        // within 2 px of the first halfway value.
        part.rise()
        assertEquals(110f, flag.y, 0f)
        frames(500)
        assertEquals(halfway, flag.y, 2f)
        // Detaching stops the motion part-way, and the next 500 ms leave y unchanged.
        part.detach()
        val stopped = flag.y
        frames(500)
        assertEquals(stopped, flag.y, 0f)
    }

    @Test
    fun firSpraysReachTheirBodySnowAndGarland() {
        val fir = Fir(renderer.ticker, NewYearMonitor { time })
        val body = named("body", DisplayObject())
        val snow = named("snow", DisplayObject())
        val garland = lamps(2)
        val branch = Container().apply { addChild(body); addChild(snow); addChild(garland) }
        // One spray wraps a container with body, snow and garland children. The other wraps a
        // single object and is added with the second argument true.
        val spray = fir.addSpray(branch, false)
        val plain = DisplayObject()
        val bare = fir.addSpray(plain, true)
        // Snow starts hidden after addSpray and shows only once setSnowVisible(true) is called.
        assertFalse(snow.isVisible)
        spray.setSnowVisible(true)
        assertTrue(snow.isVisible)
        spray.setRotation(90f)
        // The spray takes degrees, and 90 becomes π/2 radians on the branch.
        assertEquals(Math.PI.toFloat() / 2, branch.rotation, 1e-5f)

        // Three distinct arrays, so assertSame can tell which colour reached which child.
        val (b, s, g) = listOf(floatArrayOf(1f), floatArrayOf(2f), floatArrayOf(3f))
        spray.updateLight(b, s, g, false)
        bare.updateLight(b, s, g, false)
        assertSame(b, body.colorTransform)
        assertSame(s, snow.colorTransform)
        assertTrue(garland.children.all { it.colorTransform === g })
        // For the spray over a single object, the body colour lands on that object itself.
        assertSame(b, plain.colorTransform)

        assertEquals(listOf(true, true), lit(garland))
        // Before play both lamps show. Once playing, the first 100 ms leaves exactly one lit, and
        // after 500 ms more each lamp has flipped.
        fir.isPlay = true
        frames(100)
        val first = lit(garland)
        assertEquals(1, first.count { it })
        frames(500)
        assertEquals(first.map { !it }, lit(garland))
        // dispose empties the sprays and halts the blinking, so the lit pattern stays fixed
        // through 1000 ms.
        fir.dispose()
        assertTrue(fir.sprays.isEmpty())
        val stopped = lit(garland)
        frames(1000)
        assertEquals(stopped, lit(garland))
    }

    @Test
    fun garlandLampsAreLitOnlyInTheNewYearSeasonAndGlowKeepsTheirColours() {
        val g = lamps(3)
        val garland = Garland(g, renderer.ticker)
        val monitor = NewYearMonitor { time }
        garland.newYearMonitor = monitor
        val ct = floatArrayOf(0.5f)
        // With the second argument true the lamps are visible and have no colour transform. With
        // false they all share ct.
        garland.updateLight(ct, true)
        assertTrue(g.children.all { it.isVisible && it.colorTransform == null })
        garland.updateLight(ct, false)
        assertTrue(g.children.all { it.colorTransform === ct })

        // 20 December to 10 January count as New Year, both days included. 19 December, 11 January
        // and 1 July do not.
        val season = mapOf(at(Calendar.DECEMBER, 19) to false, at(Calendar.DECEMBER, 20) to true,
            at(Calendar.JANUARY, 10) to true, at(Calendar.JANUARY, 11) to false, at(Calendar.JULY, 1) to false)
        for ((t, on) in season) {
            time = t
            assertEquals(on, monitor.isNewYear())
        }
        garland.isPlay = true
        frames(50)
        // time is left at 1 July, the last map entry, which is outside the season, so play keeps
        // all three lamps dark.
        assertEquals(listOf(false, false, false), lit(g))
        time = at(Calendar.DECEMBER, 24)
        frames(50)
        // On 24 December the lamps light alternately, with the first and third on.
        assertEquals(listOf(true, false, true), lit(g))
    }
}
