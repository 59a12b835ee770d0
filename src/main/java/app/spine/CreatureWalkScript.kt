/*
 * Drives a creature through a scripted walk. doStart hides it, picks one of three entrances and
 * refills commandQueue with triples whose second element is a state number, such as the modes set
 * up in applyState. For states from 1000 up, applyState starts the clips and resets the timers;
 * doTick then moves the actor for the active mode and calls setState(3) once its clip completes or
 * its progress reaches 1. Lower states go to the base class. prepareCommands and pickNextAction
 * build a random route among five terrain points, with idle scenes between moves, and end it with
 * a run off the edge the creature faces.
 */
package app.spine

import creature.CreatureSkeleton
import j6.Vector2
import j6.Vector3
import kotlin.math.pow
import kotlin.random.Random
import math.MathUtils
import rs.lib.mp.spine.SpineTrackEntry
import time.Clock

class CreatureWalkScript(skelCreature: CreatureSkeleton) : SpineCreatureBehavior(skelCreature) {
    /**
     * Value of the first queue entry, of type 2, which doStart places ahead of every entrance.
     */
    private var startDelay = 0

    /**
     * totalDuration is the summed length of a mode's clips and elapsed is the time spent in the
     * mode; modes 1002 to 1004 divide one by the other to get progress u.
     */
    private var totalDuration = 0f
    private var elapsed = 0f
    /**
     * Isometric start of the current eased path, set when mode 1002 or 1004 begins.
     */
    private var startPos = Vector2(0f)
    /**
     * Fixed target of the entrance path in mode 1002, converted with toIsoPosition on every use.
     */
    private val endPos = Vector2(-261f, 390f)
    private val maxScale = 1f
    private val accelMin = 1f
    private val accelMax = 1f
    private val walkSpeed = 100f
    private val runSpeed = 220f
    private val stepDuration = 2.0f
    /**
     * Read through getTimeScale on each access, so a change in time scale alters the progress of
     * the timed modes partway through.
     */
    private val scale get() = getTimeScale()

    fun setStartDelay(delay: Int) {
        startDelay = delay
    }

    override fun getMaxScale(): Float {
        return this.maxScale
    }

    override fun getRunSpeed(): Float {
        return this.runSpeed
    }

    override fun getStepDuration(): Float {
        return this.stepDuration
    }

    override fun getWalkSpeed(): Float {
        return this.walkSpeed
    }

    /**
     * Modes from 1000 up are stored with setMode and setPendingArg before their setup runs; those
     * that start a timed path reset totalDuration and elapsed, so progress restarts at 0.
     */
    override fun applyState(state: Int, arg: Int) {
        if (state >= 1000) {
            setMode(state)
            setPendingArg(arg)
            when (mode) {
                1002 -> {
                    spineObject.setAlpha(1.0f)
                    totalDuration = 0.0f
                    elapsed = 0.0f
                    playTrack("entrance_script/start_run", 0)
                    // Through playTrack, totalDuration sums sixteen clips: start_run, five run
                    // loops, end_run, eight walking loops and turn_walking_start.
                    for (i in 0..4) {
                        playTrack("entrance_script/run", 0)
                    }
                    playTrack("entrance_script/end_run", 0)
                    for (i in 0..7) {
                        playTrack("entrance_script/walking", 0)
                    }
                    playTrack("entrance_script/turn_walking_start", 0)
                    startPos = toIsoPosition(terrain.pointAt(10).getPosition())
                    val endWorld = toIsoPosition(endPos)
                    // This constant velocity covers the isometric distance in totalDuration /
                    // scale seconds; doTick uses it only after progress passes 0.9.
                    this.velocity.set(endWorld.sub(startPos).div(totalDuration / scale))
                }

                1003 -> {
                    totalDuration = 0.0f
                    elapsed = 0.0f
                    playTrack("entrance_script/turn_walking_passive_movement", 1)
                }

                1004 -> {
                    totalDuration = 0.0f
                    elapsed = 0.0f
                    // Starts from wherever the actor stands, so the path to point 0 continues from
                    // the end of the entrance.
                    startPos = toIsoPosition(Vector2(actor.worldX, actor.worldZ))
                    playTrack("entrance_script/turn_walking_end", 2)
                    playTrack("entrance_script/turn_start_run_profile", 2)
                    // The tail and head layers are started with playOnTrack rather than playTrack,
                    // so they do not add to totalDuration.
                    playRandomWalkParts()
                }

                1005 -> {
                    // Switches to walking: run/end plays on the base animation, track 1 is
                    // cleared, and the walk prefix and walk speed are set.
                    playBaseAnimation("run/end", false, true)
                    clearOnTrack(1)
                    setAnimPrefix("walk")
                    setSpeed(getWalkSpeed())
                }

                1006 -> {
                    spineObject.setAlpha(1.0f)
                    setAnimPrefix("run")
                    setSpeed(getRunSpeed())
                    playBaseAnimation("run/start", false, true)
                    clearOnTrack(1)
                }

                1007 -> {
                    playBaseAnimation("jump/default", false, true)
                    clearOnTrack(1)
                }

                1008 -> {
                    playBaseAnimation("idle/peeing", false, true)
                    clearOnTrack(1)
                }

                1009 -> {
                    playBaseAnimation("idle/seat", false, true)
                    clearOnTrack(1)
                }

                1010 -> {
                    playBaseAnimation("idle/scratching_behind_the_ear", false, true)
                    clearOnTrack(1)
                }

                // Getting up, befriending, howling and lying down zero the velocity first; the
                // other idle clips keep whatever velocity they enter with.
                1011 -> {
                    setVelocity(Vector3(0f))
                    playBaseAnimation("idle/getting_up", false, true)
                    clearOnTrack(1)
                }

                1014 -> {
                    setVelocity(Vector3(0f))
                    playBaseAnimation("idle/be_friends", false, true)
                    clearOnTrack(1)
                }

                1015 -> {
                    playBaseAnimation("idle/digs", false, true)
                    clearOnTrack(1)
                }

                1016 -> {
                    playBaseAnimation("idle/digs_active", false, true)
                    clearOnTrack(1)
                }

                1017 -> {
                    setVelocity(Vector3(0f))
                    playBaseAnimation("idle/howls", false, true)
                    clearOnTrack(1)
                }

                1018 -> {
                    setVelocity(Vector3(0f))
                    playBaseAnimation("idle/lie_down", false, true)
                    clearOnTrack(1)
                }

                1019 -> {
                    playBaseAnimation("idle/walking_on_hind_legs", false, true)
                    clearOnTrack(1)
                }

                1000 -> {
                    spineObject.setAlpha(1.0f)
                    runBaseAnimation(this.animPrefix + "/turn", false)
                    clearOnTrack(0, 0.3f)
                    clearOnTrack(1)
                    // The turn's length comes from its own clip, so doTick can measure progress as
                    // totalDuration minus the time remaining.
                    totalDuration = animTrack.trackRemainingTime
                    elapsed = 0.0f
                }
            }
        } else {
            // States below 1000 go to the base class; state 1 also restarts the random tail and
            // head layers.
            super.applyState(state, arg)
            if (state == 1) {
                playRandomWalkParts()
            }
        }
    }

    /**
     * Position is an index from 0 to 4 into pickNextAction's jumpList, whose entries are the
     * terrain points 5, 0, 23, 1 and 21. Each opening sets the index the route continues from; for
     * example, opening 2 walks to point 23, which is index 2.
     */
    override fun prepareCommands() {
        val rnd = Random(Clock.currentTimeMillis())
        var position = 3
        when (rnd.nextInt(3)) {
            0 -> {
                commandQueue.add(Triple(1, 1007, 0))
                commandQueue.add(Triple(1, 1005, 0))
            }

            1 -> {
                commandQueue.add(Triple(1, 1005, 0))
                commandQueue.add(Triple(1, 1008, 0))
                position = 1
            }

            2 -> {
                commandQueue.add(Triple(1, 1005, 0))
                commandQueue.add(Triple(1, 1, 23))
                commandQueue.add(Triple(1, 1009, 0))
                commandQueue.add(Triple(1, 1010, 0))
                commandQueue.add(Triple(1, 1011, 0))
                position = 2
            }

            else -> {
                position = 1
            }
        }
        // Five to nine moves follow, each chained from the last position and direction; direction
        // 2 heads towards higher indices and direction 1 towards lower ones.
        val actionCount = rnd.nextInt(5, 10)
        var direction = 2
        for (n in 0 until actionCount) {
            val next = pickNextAction(position, direction, rnd)
            position = next.first
            direction = next.second
        }
        commandQueue.add(Triple(1, 1006, 0))
        // Leave the scene at the edge the creature is heading to
        if (direction == 2) {
            if (position < 4) {
                commandQueue.add(Triple(1, 1, 21))
            }
            commandQueue.add(Triple(1, 1, 22))
        } else {
            if (position > 0) {
                commandQueue.add(Triple(1, 1, 5))
            }
            commandQueue.add(Triple(1, 1, 24))
        }
        commandQueue.add(Triple(1, 5, 0))
    }

    /**
     * Starts hidden, with alpha 0, cleared tracks and an empty skin; alpha returns to 1 when mode
     * 1002, 1006 or 1000 begins. The queue is rebuilt with the start-delay entry first.
     */
    override fun doStart() {
        setTimeScaleEnabled(true)
        setFlipDirection(false)
        spineObject.state.clearTracks()
        spineObject.skeleton.setSkin("")
        spineObject.setAlpha(0.0f)
        commandQueue.clear()
        commandQueue.add(Triple(2, startDelay, 0))
        // Entrance 0 starts at point 10 and runs the scripted path 1002 to 1004. Entrance 1 starts
        // at point 22 facing direction 1, passes points 21, 1 and 0, and turns. Entrance 2 starts
        // at point 24 and heads to point 5. Points 22 and 24 are also where the exits in
        // prepareCommands end.
        when (Random(Clock.currentTimeMillis()).nextInt(3)) {
            0 -> {
                val start = terrain.pointAt(10).getPosition()
                actor.worldX = start.x
                actor.worldZ = start.y
                setDirection(2)
                updateDirection()
                commandQueue.add(Triple(1, 1002, 0))
                commandQueue.add(Triple(1, 1003, 0))
                commandQueue.add(Triple(1, 1004, 0))
                setAnimPrefix("run")
                setSpeed(getRunSpeed())
            }

            1 -> {
                val start = terrain.pointAt(22).getPosition()
                actor.worldX = start.x
                actor.worldZ = start.y
                setDirection(1)
                updateDirection()
                setAnimPrefix("run")
                setSpeed(getRunSpeed())
                commandQueue.add(Triple(1, 1, 21))
                commandQueue.add(Triple(1, 1, 1))
                commandQueue.add(Triple(1, 1, 0))
                commandQueue.add(Triple(1, 1000, 0))
            }

            2 -> {
                val start = terrain.pointAt(24).getPosition()
                actor.worldX = start.x
                actor.worldZ = start.y
                setDirection(2)
                updateDirection()
                setAnimPrefix("run")
                setSpeed(getRunSpeed())
                commandQueue.add(Triple(1, 1, 5))
            }
        }
        super.doStart()
    }

    override fun doTick(dtMs: Long) {
        if (mode >= 1000) {
            // Frame time in seconds: 16 ms gives 0.016.
            val dt = dtMs.toFloat() * 0.001f
            // Last argument to applyForce2D for the idle clips: 4 by default, or getStepDuration
            // (2.0) when the clip reports a positive animation speed.
            var endDuration = 4.0f
            when (mode) {
                1000 -> {
                    // With totalDuration 1.0 and 0.4 remaining, elapsed is 0.6 and u is 0.6.
                    elapsed = totalDuration - animTrack.trackRemainingTime
                    val direction = if (getDirection() == 2) 1.0f else -1.0f
                    val u = MathUtils.clamp01(elapsed / totalDuration)
                    // For u from 0.5 up to 0.85 the x factor becomes 0.16 × 16 = 2.56 instead of
                    // 0.16, while the y factor stays 0.36.
                    val kink = if (u >= 0.5f && u < 0.85f) 1.0f else 0.0f
                    // The rotation grows to u × 180 over the turn, signed by direction, so at u
                    // 0.5 it is 90 or −90.
                    val swayAngle = u * 180.0f * direction
                    val forwardBase = speed * direction
                    val motionNormal = Vector2(forwardBase, 0.0f).rotate(swayAngle)
                    val turnStrength = kink * 15.0f
                    val steeredForce = motionNormal.mul(Vector2(0.16f * (1.0f + turnStrength), 0.36f))
                    val force = Vector3(steeredForce.x, 0.0f, steeredForce.y)
                    applyForce(force, 4.0f, dt)
                    val done = animTrack.isComplete()
                    if (done) {
                        // Completing the turn flips the facing: 2 becomes 1 and 1 becomes 2.
                        setDirection(if (getDirection() == 2) 1 else 2)
                        updateDirection()
                        setState(3)
                    }
                }

                1002 -> {
                    elapsed += dt
                    // Progress scales with time scale: at scale 2, an elapsed 1.5 of totalDuration
                    // 6 gives u 0.5.
                    val u = MathUtils.clamp01(elapsed * scale / totalDuration)
                    val endWorld = toIsoPosition(endPos)
                    // In the last tenth the eased path is dropped. Velocity decays by a factor of
                    // e^(−2·dt) per tick, the actor moves from its current isometric position by
                    // that velocity, and the result is converted back with isoToWorld.
                    if (u > 0.9f) {
                        setVelocity(velocity.scale(kotlin.math.exp(-dt * 2.0f)))
                        val next = toIsoPosition(Vector2(actor.worldX, actor.worldZ)).add(velocity.toVector2().scale(dt))
                        val nextWorld = isoToWorld(next).toVector2()
                        actor.worldX = nextWorld.x
                        actor.worldZ = nextWorld.y
                    } else {
                        // x eases with u^1.9 and z with u², so both start slowly; at u 0.5, x has
                        // covered about 0.27 of the way and z 0.25.
                        val easeX = u.pow(1.9f)
                        val easeZ = u * u
                        val iso = Vector2(
                            MathUtils.lerp(startPos.x, endWorld.x, easeX),
                            MathUtils.lerp(startPos.y, endWorld.y, easeZ)
                        )
                        val nextWorld = isoToWorld(iso).toVector2()
                        actor.worldX = nextWorld.x
                        actor.worldZ = nextWorld.y
                    }
                    if (u >= 1.0f) {
                        setState(3)
                    }
                }

                // Moves nothing; it ends once the length of the clip played in applyState has
                // passed.
                1003 -> {
                    elapsed += dt
                    val u = MathUtils.clamp01(elapsed * scale / totalDuration)
                    if (u >= 1.0f) {
                        setState(3)
                    }
                }

                1004 -> {
                    elapsed += dt
                    val u = MathUtils.clamp01(elapsed * scale / totalDuration)
                    // Same easing as mode 1002, but towards terrain point 0, which is read on
                    // every tick.
                    val endNode = terrain.pointAt(0)
                    val endWorld = toIsoPosition(endNode.getPosition())
                    val easeX = u.pow(1.9f)
                    val easeZ = u * u
                    val iso = Vector2(
                        MathUtils.lerp(startPos.x, endWorld.x, easeX),
                        MathUtils.lerp(startPos.y, endWorld.y, easeZ)
                    )
                    val nextWorld = isoToWorld(iso).toVector2()
                    actor.worldX = nextWorld.x
                    actor.worldZ = nextWorld.y
                    if (u >= 1.0f) {
                        setState(3)
                        setDirection(2)
                        setVelocity(Vector3(140.0f, 0.0f, 0.0f))
                    }
                }

                // Walking pushes along x at speed in the facing direction, with 4 as the last
                // applyForce2D argument; running uses 2, and jumping uses 2 with a fixed 200.
                1005, 1019 -> {
                    val direction = if (getDirection() == 2) 1.0f else -1.0f
                    val force = Vector2(speed * direction, 0.0f)
                    applyForce2D(force, 4.0f, dt)
                    val done = animTrack.isComplete()
                    if (done) {
                        setState(3)
                    }
                }

                1006 -> {
                    val direction = if (getDirection() == 2) 1.0f else -1.0f
                    val force = Vector2(speed * direction, 0.0f)
                    applyForce2D(force, 2.0f, dt)
                    val done = animTrack.isComplete()
                    if (done) {
                        setState(3)
                    }
                }

                1007 -> {
                    val direction = if (getDirection() == 2) 1.0f else -1.0f
                    val force = Vector2(200.0f * direction, 0.0f)
                    applyForce2D(force, 2.0f, dt)
                    val done = animTrack.isComplete()
                    if (done) {
                        setState(3)
                    }
                }

                1008, 1009, 1010, 1011, 1014, 1015, 1016, 1017, 1018 -> {
                    val direction = if (getDirection() == 2) 1.0f else -1.0f
                    val animSpeed = getAnimSpeed()
                    if (animSpeed > 0.0f) {
                        endDuration = getStepDuration()
                    }
                    val force = Vector2(animSpeed * direction, 0.0f)
                    applyForce2D(force, endDuration, dt)
                    val done = animTrack.isComplete()
                    if (done) {
                        setState(3)
                    }
                }
            }
        } else {
            super.doTick(dtMs)
        }
    }

    fun playTrack(name: String, trackIndex: Int): SpineTrackEntry {
        // Adds the clip's remaining time to totalDuration, which applyState resets to 0 before a
        // timed mode.
        val entry = playBaseAnimation(name, false, true)
        totalDuration += entry.trackRemainingTime
        return entry
    }

    private fun playRandomWalkParts() {
        val tails = listOf("walk/tail_1", "walk/tail_2")
        val heads = listOf("walk/head_1", "walk/head_2")
        // Uses the default Random, so each call may pick a different tail for track 0 and a
        // different head for track 1.
        val rnd = Random
        playOnTrack(0, tails.random(rnd), true, false)
        playOnTrack(1, heads.random(rnd), true, false)
    }

    /**
     * Queues one step of the route and returns the new index and direction. Heading 2 below 4, or
     * heading 1 above 0, the new index is drawn until it lies ahead; otherwise it is drawn until
     * it differs. For example, at index 1 heading 2, draws of 0 or 1 are rejected until 2, 3 or 4
     * comes. A turn (1000) is queued when the direction changes, then an optional idle scene, then
     * the move to jumpList[nextPosition].
     */
    fun pickNextAction(actualPosition: Int, actualDirection: Int, rnd: Random): Pair<Int, Int> {
        val jumpList = arrayOf(5, 0, 23, 1, 21)
        var nextPosition = actualPosition
        var nextDirection: Int
        // Prefer a new position further along the current direction
        if (actualDirection == 2 && actualPosition < 4) {
            while (nextPosition <= actualPosition) {
                nextPosition = rnd.nextInt(5)
            }
        } else if (actualDirection == 1 && actualPosition > 0) {
            while (nextPosition >= actualPosition) {
                nextPosition = rnd.nextInt(5)
            }
        } else {
            while (nextPosition == actualPosition) {
                nextPosition = rnd.nextInt(5)
            }
        }
        nextDirection = if (nextPosition > actualPosition) {
            2
        } else {
            1
        }
        if (nextDirection != actualDirection) {
            commandQueue.add(Triple(1, 1000, 0))
        }
        // Eight equally likely extras, all queued before the move so they play at the current
        // point; the type 2 entries between scenes carry a random value from 100 up to 1199 or
        // 1999.
        when (rnd.nextInt(8)) {
            0 -> {
                // Only at index 0 or 4: jump and walk, and the route is redirected to 3 or 1
                // respectively, replacing the index drawn above.
                if (actualPosition == 0 || actualPosition == 4) {
                    commandQueue.add(Triple(1, 1007, 0))
                    commandQueue.add(Triple(1, 1005, 0))
                    nextPosition = if (actualPosition == 0) {
                        3
                    } else if (actualPosition == 4) {
                        1
                    } else {
                        nextPosition
                    }
                    nextDirection = if (nextPosition > actualPosition) { 2 } else { 1 }
                }
            }

            1 -> {
                commandQueue.add(Triple(1, 1008, 0))
            }

            2 -> {
                commandQueue.add(Triple(1, 1009, 0))
                commandQueue.add(Triple(2, rnd.nextInt(100, 1200), 0))
                commandQueue.add(Triple(1, 1010, 0))
                commandQueue.add(Triple(2, rnd.nextInt(100, 1200), 0))
                commandQueue.add(Triple(1, 1011, 0))
            }

            3 -> {
                commandQueue.add(Triple(1, 1009, 0))
                commandQueue.add(Triple(2, rnd.nextInt(100, 2000), 0))
                commandQueue.add(Triple(1, 1018, 0))
                commandQueue.add(Triple(2, rnd.nextInt(100, 2000), 0))
                commandQueue.add(Triple(1, 1011, 0))
            }

            4 -> {
                commandQueue.add(Triple(1, 1009, 0))
                commandQueue.add(Triple(2, rnd.nextInt(100, 2000), 0))
                commandQueue.add(Triple(1, 1014, 0))
                commandQueue.add(Triple(2, rnd.nextInt(100, 2000), 0))
                commandQueue.add(Triple(1, 1011, 0))
            }

            5 -> {
                when (rnd.nextInt(3)) {
                    0 -> {
                        commandQueue.add(Triple(1, 1015, 0))
                    }

                    1 -> {
                        commandQueue.add(Triple(1, 1016, 0))
                    }

                    2 -> {
                        commandQueue.add(Triple(1, 1015, 0))
                        commandQueue.add(Triple(1, 1016, 0))
                    }
                }
            }

            6 -> {
                commandQueue.add(Triple(1, 1009, 0))
                commandQueue.add(Triple(2, rnd.nextInt(100, 2000), 0))
                commandQueue.add(Triple(1, 1017, 0))
                commandQueue.add(Triple(2, rnd.nextInt(100, 2000), 0))
                commandQueue.add(Triple(1, 1011, 0))
            }

            7 -> {
                commandQueue.add(Triple(1, 1019, 0))
            }
        }
        commandQueue.add(Triple(1, 1, jumpList[nextPosition]))
        return Pair(nextPosition, nextDirection)
    }

    /**
     * A zero mix lets the turn clips cut in straight from the default walk or run, while the tail
     * and head layers blend in over 0.5; every other change also uses 0.
     */
    override fun getMixDuration(cur: String, next: String): Float {
        if (cur == "walk/default" && next == "walk/turn") {
            return 0.0f
        }
        if (cur == "run/default" && next == "run/turn") {
            return 0.0f
        }
        if (next == "walk/tail_1" || next == "walk/tail_2" || next == "walk/head_1" || next == "walk/head_2") {
            return 0.5f
        }
        return 0.0f
    }

    override fun getAccelMax(): Float {
        return this.accelMax
    }

    override fun getAccelMin(): Float {
        return this.accelMin
    }
}
