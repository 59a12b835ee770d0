/*
 * Makes a Spine creature walk, turn, play idle clips and end a run with a push, on top of
 * SpineCreatureBehavior. doStart hides the creature, places it at terrain point 5 and resets the
 * queue to a single entry before calling super.doStart. applyState handles codes from WALK_OFFSET
 * up, plus mode 7: it sets mode and pendingArg and starts a turn, end or idle clip. doTick then
 * applies a force each tick while that clip plays and calls setState(3) when it completes.
 * turnDuration and turnElapsed are shared state: applyState stores the clip length, and doTick
 * derives progress from the remaining track time.
 */
package app.spine

import creature.CreatureSkeleton
import j6.Vector2
import math.MathUtils
import time.Clock
import kotlin.random.Random

class WalkingCreature(skelCreature: CreatureSkeleton):
        SpineCreatureBehavior(skelCreature) {

    /**
     * The only value doStart queues; no code in this class assigns it, so it stays 0.
     */
    private var startState = 0

    /* limits */
    override fun getMaxScale() = 1.0f
    override fun getAccelMin() = 1.0f
    override fun getAccelMax() = 1.0f

    /**
     * Used as the force duration while a run end is still pushing; walk speed is loaded into speed
     * in doStart, run speed drives that push.
     */
    override fun getStepDuration() = 4.0f
    override fun getWalkSpeed() = 120.0f
    override fun getRunSpeed() = 500.0f

    /* conditional counters */
    private var turnElapsed = 0f
    /**
     * Read from trackRemainingTime right after a clip starts, so it holds the clip length;
     * turnElapsed is that length minus the time left.
     */
    private var turnDuration = 0f

    private val randomLazy = lazy { Random(Clock.now()) }

    override fun prepareCommands() {
        /* initial state queue */
        commandQueue.add(Triple(1, 1, 0))
        commandQueue.add(Triple(1, 7, 0))
        commandQueue.add(Triple(1, IDLE_HEAD_DOWN, 0))
        commandQueue.add(Triple(1, IDLE_HEAD_UP, 0))
        commandQueue.add(Triple(1, IDLE_KICKS, 0))
        commandQueue.add(Triple(1, IDLE_WAVING, 0))
        commandQueue.add(Triple(1, 6, 0))
        commandQueue.add(Triple(1, 1, 1))
        commandQueue.add(Triple(1, S_WALK, 0))
        commandQueue.add(Triple(1, 9, 0))
        commandQueue.add(Triple(1, 6, 0))
        commandQueue.add(Triple(1, 1, 0))
        commandQueue.add(Triple(1, 7, 0))
        commandQueue.add(Triple(1, 8, 0))
        commandQueue.add(Triple(1, 6, 0))
        commandQueue.add(Triple(1, S_WALK, 0))
    }

    override fun doStart() {
        // Time scaling and flip are turned off before placement, and clearTracks stops any clip
        // left from an earlier run.
        setTimeScaleEnabled(false)
        setFlipDirection(false)
        /* place actor in his start walking location */
        val sp = terrain.pointAt(5).toVector2()

        spineObject.state.clearTracks()
        spineObject.alpha = 0f
        actor.worldX = sp.x
        actor.worldZ = sp.y

        speed = getWalkSpeed()
        // Whatever was queued earlier is dropped, leaving only the startState entry when
        // super.doStart runs; updateDirection follows it.
        commandQueue.clear()
        commandQueue.add(Triple(2, startState, 0))
        super.doStart()

        updateDirection()
    }

    override fun doTick(deltaMillis: Long) {
        // Mode 7 is below WALK_OFFSET but still handled here.
        if (mode < WALK_OFFSET && mode != 7) {
            super.doTick(deltaMillis)
            return
        }

        // Milliseconds to seconds for applyForce2D.
        val dt = deltaMillis * 0.001f

        when (mode) {
            7 -> {
                if (animPrefix == "run") {
                    // With a 2 s end clip and 0.8 s left, elapsed is 1.2 s and the fraction 0.6
                    // before easing. While eased alpha stays below 0.7 the push is at run speed
                    // (500) toward +x for direction 2; after that the speed is 0.
                    turnElapsed = turnDuration - animTrack.trackRemainingTime
                    val alpha = MathUtils.smoothStep(turnElapsed / turnDuration)
                    val speed: Float = if (alpha < 0.7f) getRunSpeed() else 0f
                    val duration: Float = if (speed > 0f) getStepDuration() else 4.0f

                    applyForce2D(Vector2(if (direction == 2) speed else -speed, 0f), duration, dt)

                    // Any other animPrefix leaves mode 7 entirely to the base class.
                    if (animTrack.isComplete) setState(3)
                }
                else {
                    super.doTick(deltaMillis)
                }
            }

            S_WALK -> {
                turnElapsed = turnDuration - animTrack.trackRemainingTime
                val factor = if (direction == 2) 1f else -1f
                val alpha = MathUtils.smoothStep(turnElapsed / turnDuration)

                // For direction 2 at walk speed 120, the vector starts as (120, 0), is rotated by
                // alpha·180 (signed by direction) as the turn clip plays, then multiplied by
                // Vector2(0.8, 0.1).
                val force = Vector2(speed * factor, 0f).rotated(alpha * 180f * factor) * Vector2(0.8f, 0.1f)
                applyForce2D(force, 4f, dt)

                if (animTrack.isComplete) {
                    // Direction flips only once the turn clip has finished, then updateDirection
                    // and setState(3) follow.
                    direction = if (direction == 2) 1 else 2
                    updateDirection()
                    setState(3)
                }
            }

            IDLE_WAVING, IDLE_KICKS, IDLE_HEAD_DOWN, IDLE_HEAD_UP -> {
                val factor = if (direction == 2) 1f else -1f
                // The pushed vector is always zero; the idle clip plays until complete, then
                // setState(3).
                applyForce2D(Vector2(factor * 0f, 0f), 4f, dt)

                if (animTrack.isComplete) setState(3)
            }
        }
    }

    override fun applyState(stateCode: Int, arg: Int) {
        // Mode 7 is set up here, as doTick handles it, so the run end times its push.
        if (stateCode < WALK_OFFSET && stateCode != 7) {
            super.applyState(stateCode, arg)
            return
        }

        // Codes from 1000 up that match no branch below still set mode and pendingArg but start no
        // clip.
        mode = stateCode
        pendingArg = arg

        when (mode) {
            S_WALK -> {
                spineObject.alpha = 1.0f
                // The creature becomes visible here; turnDuration is read right after the turn
                // clip starts so doTick can measure its progress.
                startWalk()
                playBaseAnimation("$animPrefix/turn", loop = false)
                turnDuration = animTrack.trackRemainingTime
                turnElapsed = 0.0f
            }

            7 -> {
                // The end clip is forced; its length becomes turnDuration for the run push in
                // doTick.
                playBaseAnimation("$animPrefix/end", loop = false, force = true)
                turnDuration = animTrack.trackRemainingTime
                turnElapsed = 0f
            }

            IDLE_HEAD_UP -> playBaseAnimation("idle/head_up", false)
            IDLE_HEAD_DOWN -> playBaseAnimation("idle/head_down", false)
            IDLE_KICKS -> playBaseAnimation("idle/kicks", false)
            IDLE_WAVING -> playBaseAnimation("idle/waving_mane", false)
        }

    }

    override fun getMixDuration(cur: String, next: String): Float {
        // Blend times for specific from→to clip pairs; walk turn and the walk idles blend at 0.2,
        // walk end at 0.1, run turn at 0.5. All other pairs use the base class value.
        return when {
            cur == "walk/default" && next == "walk/turn" -> 0.2f

            cur == "walk/default" && next == "walk/end" -> 0.1f

            cur == "walk/default" && next == "idle/kicks" -> 0.2f

            cur == "walk/default" && next == "idle/waving_mane" -> 0.2f

            cur == "run/default" && next == "run/turn" -> 0.5f

            else -> super.getMixDuration(cur, next)
        }
    }

    companion object {
        /* walking states */
        const val WALK_OFFSET = 1000
        const val S_WALK = 1000
        const val IDLE_HEAD_DOWN = 1002
        const val IDLE_HEAD_UP = 1003
        const val IDLE_KICKS = 1004
        const val IDLE_WAVING = 1005
    }

}
