package app.spine

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import village2.VillageRun

/** The walkers' command queues and turns, on grandpa in the village started from host.MainActivity. */
@RunWith(RobolectricTestRunner::class)
class WalkerRulesTest {
    @Test
    fun waitCommandsHoldTheNextStateForTheirTime() {
        // Each script is checked for the same wait: home_out must not play within 900 frames and
        // must play by 1200.
        val run = VillageRun()
        val grandpa = run.grandpa
        val fishing = FishingActor(grandpa).apply { setSceneIndex(1000) }
        grandpa.runScript(fishing)
        run.frames(900)
        assertNotEquals("home_out", run.anim(grandpa))
        run.frames(300)
        assertEquals("home_out", run.anim(grandpa))
        // The fishing scene must end before the intro starts, so the second check starts from a
        // finished script.
        run.until(60_000) { run.anim(grandpa) == "fishing_start" }
        run.until(120_000) { fishing.isFinished }

        grandpa.runScript(IntroSceneActor(grandpa))
        run.frames(900)
        assertNotEquals("home_out", run.anim(grandpa))
        run.frames(300)
        assertEquals("home_out", run.anim(grandpa))
    }

    @Test
    fun walkersTurnOnlyWhenTheirDirectionChanges() {
        val run = VillageRun()
        val grandpa = run.grandpa
        grandpa.runScript(IntroSceneActor(grandpa))
        val anims = mutableListOf<String>()
        val point15 = run.village.waypoints.pointAt(15).position
        run.until(60_000) {
            // Only changes are recorded, so a turn shows up once however many frames it lasts.
            run.anim(grandpa)?.let { if (anims.lastOrNull() != it) anims.add(it) }
            point15.sub(j6.Vector2(grandpa.worldX, grandpa.worldZ)).length() < 5f
        }
        // out of the door facing right, then left to point 9 and right to 12: two turns; on to 14 and 15
        // still rightwards, the walk only changes its angle
        assertEquals("rotation/rotation", anims[anims.indexOf("home_out") + 1])
        // The list itself is the failure message, so a wrong count shows the whole sequence.
        assertEquals(anims.toString(), 2, anims.count { it == "rotation/rotation" })
        assertTrue("rotation_walk/0_to_45" in anims)
    }

    @Test
    @Suppress("UNCHECKED_CAST")
    fun walkCommandGoesToItsRoutePoint() {
        val run = VillageRun()
        val grandpa = run.grandpa
        val intro = IntroSceneActor(grandpa)
        grandpa.runScript(intro)
        // while the intro waits after its skeleton switch, its queue becomes one walk to the pond
        val queue = VillageWalkerActor::class.java.getDeclaredField("commandQueue").apply { isAccessible = true }
            .get(intro) as MutableList<Triple<Int, Int, Int>>
        // The private queue is rewritten by reflection. The single entry's third value, 18, is the
        // route point whose position the wait below checks.
        queue.clear()
        queue.add(Triple(1, 0, 18))
        val pond = run.village.waypoints.pointAt(18).position
        run.until(60_000) { pond.sub(j6.Vector2(grandpa.worldX, grandpa.worldZ)).length() < 5f }
    }
}
