/*
 * Runs the village landscape under Robolectric through VillageRun and checks its creatures. These
 * are the dog's walk scheduler and its command queue, the chickens' pecking, feeding, fleeing,
 * delays and hide/show timer, and the horse's fixed animation sequence. App time advances only
 * through run.frames(ms), and framesUntil bounds each wait in that time. Positions are compared as
 * world (x, z) against waypoint positions, and visibility is read from the Spine object's alpha.
 */
package app.spine

import android.os.SystemClock
import android.view.MotionEvent
import creature.CreatureSkeleton
import j6.Vector2
import kotlin.math.abs
import kotlin.random.Random
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.event.Event
import rs.lib.mp.pixi.Container
import rs.lib.mp.spine.SpineObject
import village2.VillageRun

/** The dog, the chickens and the horse, run in the village started from host.MainActivity, and their rules. */
@RunWith(RobolectricTestRunner::class)
class VillageCreaturesTest {
    /**
     * Noon as milliseconds into the day: 12 × 3,600,000 = 43,200,000.
     */
    private val noon = 12 * 3_600_000L

    private fun VillageRun.at(a: CreatureSkeleton) = Vector2(a.worldX, a.worldZ)

    private fun alpha(a: CreatureSkeleton) = (a.content as SpineObject).getAlpha()

    /**
     * An animation is added only when it differs from the last one recorded. Many frames of the
     * same animation therefore give one entry, and the list reads as a sequence of transitions.
     */
    private fun record(run: VillageRun, a: CreatureSkeleton, anims: MutableList<String>) {
        run.anim(a)?.let { if (anims.lastOrNull() != it) anims.add(it) }
    }

    /**
     * Reads the private commandQueue field through reflection, so that the queued triples can be
     * compared directly.
     */
    @Suppress("UNCHECKED_CAST")
    private fun queueOf(s: SpineCreatureBehavior) = SpineCreatureBehavior::class.java.getDeclaredField("commandQueue")
        .apply { isAccessible = true }.get(s) as MutableList<Triple<Int, Int, Int>>

    /**
     * A village that got chickens (about half do), at a fixed moment so that the wall clock's minutes do not wake
     * them, with grandpa's behaviour started again at that moment (by day, so he may feed them); the schedule
     * listeners of villages earlier tests left attached go first.
     */
    private fun villageWithChickens(): Pair<VillageRun, List<CreatureSkeleton>> {
        // This runs first so that schedule listeners from villages of earlier tests do not fire
        // during this one.
        ChickenController.stopChickenSchedule()
        // If about half of the attaches get chickens, all 30 attaches lack them roughly once in
        // 2^30 runs.
        repeat(30) {
            val run = VillageRun()
            run.frames(1000)
            // Matches children whose names fit "chicken", after the village has run for 1 s.
            val chickens = run.part.container.queryChildren(Regex("chicken")).map { it as CreatureSkeleton }.toList()
            if (chickens.isNotEmpty()) return run.also {
                it.village.context.environment.moment = noon
                it.grandpa.runScript(CreatureBehavior(it.grandpa))
            } to chickens
            // A village without chickens is torn down before the next attempt.
            run.app.pause().stop().destroy()
        }
        error("no chickens in 30 attaches")
    }

    /** Runs frames until cond holds, failing after maxMs of app time. */
    private fun framesUntil(run: VillageRun, maxMs: Long, step: Long = 100, cond: () -> Boolean) {
        var t = 0L
        while (!cond()) {
            // The check runs before each step, so at most maxMs / step steps run. For example,
            // 10,000 / 100 gives 100 steps.
            check(t < maxMs) { "not within $maxMs ms" }
            run.frames(step)
            t += step
        }
    }

    /** Whether each chicken is seen running after one of the next n frames. */
    private fun runningIn(run: VillageRun, chickens: List<CreatureSkeleton>, n: Int): Boolean {
        val seen = chickens.map { false }.toMutableList()
        // Each chicken needs to be running after at least one of the n frames of 16 ms, not after
        // all of them. For example, n = 10 covers 160 ms.
        repeat(n) { run.frames(16); chickens.forEachIndexed { i, c -> seen[i] = seen[i] || chickenScript(c).isRunning } }
        return seen.all { it }
    }

    private fun chickenScript(c: CreatureSkeleton) = (c.script as ChickenController).getChickenScript()!!

    @Test
    fun dogButtonStartsASchedulerWhoseScriptEntersWalksLeavesAtAnEdgeAndTheNextBegins() {
        val run = VillageRun()
        val dog = run.actor("dog")!!
        val loaded = dog.script as WalkScheduler
        // Tapping the "dog" child of "buttons" finishes the loaded scheduler and installs a new
        // WalkScheduler.
        run.tap((run.part.container.getChildByName("buttons") as Container).getChildByName("dog"))
        val scheduler = dog.script as WalkScheduler
        assertTrue(loaded.isFinished && scheduler !== loaded)
        val first = scheduler.subScript as CreatureWalkScript
        // The dog starts at waypoint 10, 22 or 24.
        assertTrue(run.village.waypoints.findNodeId(run.at(dog)) in setOf(10, 22, 24))
        run.frames(24_800)
        // After 24.8 s the dog is fully transparent, and it must become visible again within the
        // next 12 s.
        assertEquals(0f, alpha(dog), 0f)
        framesUntil(run, 12_000) { alpha(dog) > 0f }

        val anims = mutableListOf<String>()
        var lastX = 0f
        // Until the scheduler switches to its next walk script, this records the dog's animations
        // and its last world x.
        framesUntil(run, 400_000) {
            val next = scheduler.subScript !== first
            if (!next) {
                record(run, dog, anims)
                lastX = dog.worldX
            }
            next
        }
        assertTrue(first.isFinished && scheduler.subScript is CreatureWalkScript)
        assertTrue(anims.toString(), anims.any { it.endsWith("/turn") } && "run/start" in anims)
        // World x 0 is the view's middle, so |x| > 150 means the first walk ended away from the
        // centre.
        assertTrue("left at x $lastX", abs(lastX) > 150f)
    }

    @Test
    fun chickensPeckWanderAreFedAndFollowTheScheduleTimer() {
        val (run, chickens) = villageWithChickens()
        val points = run.village.waypoints
        val c = chickens[0]
        val old = chickenScript(c)
        old.finish()
        // Finishing the chicken's script starts a new script at once, and the chicken appears
        // transparent.
        assertTrue(chickenScript(c) !== old && chickenScript(c).isStarted)
        assertEquals(0f, alpha(c), 0f)
        val p20 = points.pointAt(20).position
        val line = points.pointAt(26).position.sub(p20)
        val r = run.at(c).sub(p20)
        // A cross product near 0 (within 0.5) means the chicken is on the line through waypoints
        // 20 and 26. A dot product between 0 and |line|² places it between them. For example, line
        // (10, 0) and r (4, 0) give cross 0 and dot 40, which lies in 0..100.
        assertEquals(0f, line.x * r.y - line.y * r.x, 0.5f)
        assertTrue(r.dot(line) in 0f..line.dot(line))

        // Tapping the door brings grandpa to feed. Frames run until his last recorded animation is
        // "feed_chicken", and meanwhile the chickens' animations and the nodes where they peck are
        // collected.
        run.tap(run.actor("door")!!.content)
        val grandpa = mutableListOf<String>()
        val seen = mutableSetOf<String>()
        val pecks = mutableSetOf<Int>()
        framesUntil(run, 120_000, 16) {
            record(run, run.grandpa, grandpa)
            for (ch in chickens) {
                run.anim(ch)?.let { seen.add(it) }
                if (run.anim(ch) == "peck/default") pecks.add(points.findNodeId(run.at(ch)))
            }
            grandpa.lastOrNull() == "feed_chicken"
        }
        // Every chicken must be seen running within 10 frames after the feeding starts.
        assertTrue(runningIn(run, chickens, 10))
        framesUntil(run, 60_000) { seen.addAll(chickens.mapNotNull { run.anim(it) }); "peck/default" in seen && "walk/default" in seen }
        // Pecking happens only at waypoints 20, 25 and 26.
        assertTrue(seen.toString(), "idle/default" in seen && pecks.all { it in setOf(20, 25, 26) })

        val timer = ChickenController.getTimer()
        val ticks = mutableListOf<Pair<String?, Long>>()
        val walking = mutableListOf<List<String?>>()
        val listener: (Event) -> Unit = {
            ticks.add(timer.name to SystemClock.uptimeMillis())
            walking.add(chickens.map { run.anim(it) })
        }
        timer.onTick.add(listener)
        // The first tick of the schedule timer must come within 660 s and be named "hide". After
        // it, every chicken runs within 40 frames.
        framesUntil(run, 660_000) { ticks.isNotEmpty() }
        assertEquals("hide", ticks[0].first)
        assertTrue(runningIn(run, chickens, 40))
        framesUntil(run, 430_000) { ticks.size == 2 }
        assertEquals("show", ticks[1].first)
        // The "show" tick follows 420,000 ms (7 minutes) of uptime after "hide". At that tick,
        // every chicken is in "walk/default".
        assertEquals(420_000L, ticks[1].second - ticks[0].second)
        assertTrue(walking[1].toString(), walking[1].all { it == "walk/default" })

        run.app.pause().stop().destroy()
        // Destroying the app removes the test's listener from the timer.
        assertFalse(timer.onTick.has(listener))
    }

    @Test
    fun horseWalksIdlesTurnsRunsAndGoesThroughItsQueueAgain() {
        // A debug run is used, and the test waits until a horse exists.
        val run = VillageRun(debug = true)
        run.until { run.actor("horse") != null }
        val horse = run.actor("horse")!!
        horse.runScript(WalkingCreature(horse))
        assertEquals(0f, alpha(horse), 0f)
        // A new WalkingCreature places the horse exactly on waypoint 5, fully transparent.
        assertEquals(0f, run.village.waypoints.pointAt(5).position.sub(run.at(horse)).length(), 0f)
        val anims = mutableListOf<String>()
        framesUntil(run, 120_000) { record(run, horse, anims); anims.count { it == "idle/head_down" } == 2 }
        val walkOut = listOf("walk/default", "walk/end", "idle/head_down")
        // Recording stops at the second "idle/head_down". By then, the horse has walked out, idled
        // through its three idle animations, walked, turned, run and walked back out again.
        assertEquals(walkOut + listOf("idle/head_up", "idle/kicks", "idle/waving_mane", "walk/start", "walk/default",
            "walk/turn", "run/start", "run/default", "run/end", "walk/start", "walk/turn") + walkOut, anims)
    }

    @Test
    fun dogSchedulesTurnAtEachReversalAndMakeFiveToNineMovesBeforeItsExit() {
        val run = VillageRun()
        val dog = run.actor("dog")!!
        // positions maps a position index 0..4 to a waypoint id.
        val positions = listOf(5, 0, 23, 1, 21)
        repeat(30) { n ->
            val script = CreatureWalkScript(dog)
            val queue = queueOf(script)
            for (p in 0..4) for (d in 1..2) {
                queue.clear()
                // Each (p, d, seed) gives a new position and direction. Index 4 appears only on
                // the left side of the asserts, as the last value of np.
                val (np, nd) = script.pickNextAction(p, d, Random(n * 10 + p * 2 + d))
                // Moving to a higher index means direction 2. For example, p = 2 and np = 3 give
                // nd = 2 and a last entry (1, 1, 1), since positions[3] = 1.
                assertEquals(np > p, nd == 2)
                // The queue starts with (1, 1000, 0) exactly when the direction changes.
                assertEquals(nd != d, queue.first() == Triple(1, 1000, 0))
                assertEquals(Triple(1, 1, positions[np]), queue.last())
            }
            queue.clear()
            Thread.sleep(2)
            script.prepareCommands()
            // Entries with 1 and 1 as the first two values are counted as moves, up to (1, 1006,
            // 0). An opening move to waypoint 23 is not counted, and 5 to 9 moves must remain.
            val moves = queue.takeWhile { it != Triple(1, 1006, 0) }.count { it.first == 1 && it.second == 1 }
            val opening = if (queue[1] == Triple(1, 1, 23)) 1 else 0
            assertTrue(queue.toString(), moves - opening in 5..9)
            assertEquals(Triple(1, 5, 0), queue.last())
            // The queue ends with (1, 5, 0), and the entry before it names waypoint 22 or 24.
            assertTrue(queue[queue.size - 2].third in setOf(22, 24))
        }
    }

    @Test
    fun chickensRunFromNearTouchesKeepTheirDelayAndOnlyWaitInSimpleMode() {
        val (run, chickens) = villageWithChickens()
        val c = chickens[0]
        val container = run.part.container
        // ACTION_CANCEL taps at the chicken's position shifted by 45 px do not make it run, but
        // shifts of 30 px do.
        run.tap(container, c.x + 45f, c.y, MotionEvent.ACTION_CANCEL)
        assertFalse(chickenScript(c).isRunning)
        val x = c.worldX
        run.tap(container, c.x - 30f, c.y, MotionEvent.ACTION_CANCEL)
        assertTrue(chickenScript(c).isRunning)
        framesUntil(run, 10_000) { !chickenScript(c).isRunning }
        // After the run started by the left touch, the chicken's world x is smaller than before.
        assertTrue(c.worldX < x)
        run.tap(container, c.x + 30f, c.y, MotionEvent.ACTION_CANCEL)
        assertTrue(chickenScript(c).isRunning)
        // Moving the moment one minute ahead stops the running within two 16 ms frames.
        run.village.context.environment.moment = noon + 60_000
        run.frames(32)
        assertFalse(chickenScript(c).isRunning)

        val script = chickenScript(c)
        // A delay of 3000 ms is scheduled. A later 100 ms request does not shorten it: at 2000 ms
        // the script is still not running, and it starts within the next 2000 ms.
        script.scheduleDelay(3000)
        run.frames(1000)
        script.scheduleDelay(100)
        run.frames(1000)
        assertFalse(script.isRunning)
        framesUntil(run, 2000) { script.isRunning }

        // In simple mode, the new script keeps the chicken in "idle/default" and in place for 20
        // s. Moving the moment an hour ahead makes it run within 8.5 s.
        run.village.context.options.simpleMode = true
        script.finish()
        val waiting = chickenScript(c)
        val at = run.at(c)
        val anims = mutableSetOf<String>()
        repeat(200) { run.frames(100); run.anim(c)?.let { anims.add(it) } }
        assertEquals(setOf("idle/default"), anims)
        assertEquals(0f, run.at(c).sub(at).length(), 0.01f)
        run.village.context.environment.moment = noon + 3_600_000
        framesUntil(run, 8_500) { waiting.isRunning }
    }
}
