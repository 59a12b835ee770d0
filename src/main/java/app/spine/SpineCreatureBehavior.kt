/*
 * Drives a Spine-animated creature on a landscape through a numbered state machine fed by a
 * command queue, which subclasses refill in prepareCommands. doStart enters state 3, which pops
 * the next command, and handleCommand turns that command into another state. The walking, idle,
 * waiting and one-shot animation states all fall back to state 3 when they end. doTick advances
 * the current state each frame, and walking steers towards a waypoint through applyForce, which
 * moves the actor in projected screen space and converts the result back to world coordinates.
 * Animations go to Spine track 0 by trying names in turn, and three extra slots drive Spine tracks
 * 1 to 3.
 */
package app.spine

import creature.CreatureSkeleton
import math.MathUtils
import j6.Vector2
import j6.Vector3
import i6.Waypoints
import rs.lib.mp.gl.actor.ActorScript
import rs.lib.mp.pixi.Container
import rs.lib.mp.spine.SpineObject
import rs.lib.mp.spine.SpineTrackEntry
import w5.Directions
import w5.Logger
import yo.lib.mp.gl.landscape.core.LandscapeView
import kotlin.math.PI
import kotlin.math.exp
import kotlin.math.min
import kotlin.random.Random

abstract class SpineCreatureBehavior(private val skeletonCreature: CreatureSkeleton) : ActorScript(skeletonCreature) {
    protected val landscapeView: LandscapeView = skeletonCreature.landscapeView
    /**
     * Casting throws unless the landscape is a VillageLandscape2.
     */
    private val container = (landscapeView.landscape as VillageLandscape2).mainView.container
    @JvmField protected val spineObject: SpineObject

    @JvmField protected var mode = 3
    @JvmField protected var direction = 1
    @JvmField protected var currentAnim = ""
    @JvmField protected var pendingArg = 0
    @JvmField protected var durationMs = 0L
    /**
     * Modes 1 and 10 read the destination waypoint from this in doTick, so a command must have
     * been set before either mode is entered.
     */
    private lateinit var currentCmd: Triple<Int, Int, Int>
    /**
     * Each triple's first value picks the handling in handleCommand. With 1, the second value is
     * the state to enter and the third is its argument. With 2, the second value is a wait in
     * milliseconds.
     */
    @JvmField protected val commandQueue = mutableListOf<Triple<Int, Int, Int>>()
    /**
     * Start point of the current walk, in local coordinates; doTick measures arrival progress from
     * here.
     */
    private var currentPos = Vector2(0f)
    private val timeScale = 1f
    @JvmField protected var animPrefix = "walk"
    private var wanderRadius = 0f
    /**
     * Offset added to the target waypoint; state 10 sets it at random and state 1 resets it to
     * zero.
     */
    private var turnOffset = Vector2(0f)
    private var timeScaleEnabled = false
    private var speedScaled = true
    private var speedFactor = 1.25f
    private var flipDirection = true
    @JvmField protected var originOffset = Vector2(0f)
    @JvmField protected var velocity = Vector3(0f)
    @JvmField protected var speed = 100f
    private val walkSpeed = 100f
    private val runSpeed = 200f
    private val maxScale = 50f
    private val accelMin = 35f
    private val accelMax = 20f
    private val stepDuration = 2f

    protected val terrain: Waypoints
    private var debugLogging = false
    private var pendingLift = 0f

    /**
     * Slot i caches the entry and name last played on Spine track i + 1.
     */
    private val trackEntries = arrayOfNulls<SpineTrackEntry>(3)
    private val trackAnimNames = arrayOf("", "", "")
    @get:JvmName("animTrackValue") @set:JvmName("animTrackValue") protected lateinit var animTrack: SpineTrackEntry

    init {
        // Throws unless the actor's content is a SpineObject and the landscape has waypoints.
        spineObject = actor.content as SpineObject
        terrain = checkNotNull(landscapeView.landscape.waypoints)
    }

    /**
     * mode is restored before setState so that applyState records the mode that was active before
     * the state-3 dispatch as its previous mode.
     */
    open fun handleCommand(cmd: Triple<Int, Int, Int>, prevMode: Int) {
        when (cmd.first) {
            1 -> {
                mode = prevMode
                setState(cmd.second, cmd.third)
            }
            2 -> {
                mode = prevMode
                setState(4)
                // Set after setState(4) so the wait length is not overwritten; mode 4 then counts
                // it down in doTick.
                durationMs = cmd.second.toLong()
            }
        }
    }

    /**
     * An empty queue gets one refill through prepareCommands. If it is still empty, the mode stays
     * 3, which doTick ignores, so the creature stays put until something calls setState.
     */
    protected fun dequeueCommand(arg: Int) {
        if (commandQueue.isEmpty()) {
            prepareCommands()
            if (commandQueue.isEmpty()) return
        }
        currentCmd = commandQueue.first()
        commandQueue.removeFirst()
        handleCommand(currentCmd, arg)
    }

    abstract fun prepareCommands()

    override fun doStart() {
        super.doStart()
        spineObject.isPlaying = true
        actor.vx = 0f
        actor.setZOrderUpdateEnabled(true)
        setState(3)
    }

    protected open fun playOnTrack(trackIndex: Int, name: String, loop: Boolean, force: Boolean): SpineTrackEntry {
        // A repeat request for the same name without force returns the cached entry and does not
        // restart the animation.
        if (name == trackAnimNames[trackIndex] && !force) return checkNotNull(trackEntries[trackIndex])
        val trackNum = trackIndex + 1
        val entry = spineObject.state.setAnimation(trackNum, name, loop)
        if (!entry.isNull) {
            entry.setMixDuration(getMixDuration(trackAnimNames[trackIndex], name))
            entry.setTimeScale(getTimeScale())
            trackAnimNames[trackIndex] = name
        } else {
            if (debugLogging) Logger.info("===${actor.name}: No such animation \"$name\" track:$trackNum")
        }
        trackEntries[trackIndex] = entry
        return entry
    }

    protected fun runBaseAnimation(name: String, loop: Boolean = true, force: Boolean = false) = playBaseAnimation(name, loop, force)
    protected open fun playBaseAnimation(name: String, loop: Boolean = true, force: Boolean = false): SpineTrackEntry {
        // The base-track counterpart of playOnTrack. On failure currentAnim is left unchanged,
        // which lets the fallback chains in setupWalk and state 2 test animTrack.isNull and try
        // the next name.
        if (name == currentAnim && !force) return animTrack
        animTrack = spineObject.setAnimation(0, name, loop, force)
        if (!animTrack.isNull) {
            val mix = getMixDuration(currentAnim, name)
            animTrack.setMixDuration(mix)
            animTrack.setTimeScale(getTimeScale())
            currentAnim = name
        } else {
            if (debugLogging) Logger.info("===${actor.name}: No such animation \"$name\" track:0")
        }
        return animTrack
    }

    open fun getMixDuration(cur: String, next: String): Float = 0f

    /**
     * Records the walk's start point and picks the facing. It then tries prefix/default, then
     * walk_normal or walk_flip (which carry their own facing, so updateDirection is skipped), and
     * finally the bare prefix.
     */
    private fun setupWalk(arg: Int) {
        currentPos = getLocalPosition()
        spineObject.setAlpha(1f)
        val targetPos = terrain.pointAt(arg).position.add(turnOffset)
        // Facing follows the on-screen horizontal direction towards the target
        direction = if (isoDelta(currentPos, targetPos).x > 0f) 2 else 1

        runBaseAnimation(getAnimPrefix() + "/default")
        if (!animTrack.isNull) updateDirection()
        if (animTrack.isNull) runBaseAnimation(if (direction == 1) "walk_normal" else "walk_flip")
        if (animTrack.isNull) {
            runBaseAnimation(getAnimPrefix())
            if (!animTrack.isNull) updateDirection()
        }
        if (animTrack.isNull) Logger.info("ScriptSpineObjects.setState() Can't find animation for walk")
    }

    protected open fun onArrived(pointId: Int) {}

    protected fun setState(state: Int, arg: Int = 0) = applyState(state, arg)
    protected open fun applyState(state: Int, arg: Int = 0) {
        // prevMode is passed to dequeueCommand in state 3 and from there on to handleCommand.
        val prevMode = mode
        mode = state
        pendingArg = arg
        when (state) {
            1 -> {
                turnOffset = Vector2(0f)
                setupWalk(arg)
            }
            2 -> {
                spineObject.setAlpha(1f)
                durationMs = arg.toLong()
                runBaseAnimation(getAnimPrefix() + "/idle")
                if (animTrack.isNull) runBaseAnimation("idle/default", true)
                if (animTrack.isNull) runBaseAnimation("idle", true)
                if (animTrack.isNull) Logger.info("ScriptSpineObjects.setState() Can't find animation for idle")
            }
            // Every finished walk, idle or wait lands here to fetch the next command.
            3 -> dequeueCommand(prevMode)
            5 -> finish()
            6 -> runBaseAnimation(getAnimPrefix() + "/start", loop = false)
            7 -> runBaseAnimation(getAnimPrefix() + "/end", loop = false, force = true)
            8 -> {
                spineObject.setAlpha(1f)
                // States 8 and 9 change only the prefix and speed, then chain straight into state
                // 3, so they take no time.
                startWalk()
                setState(3)
            }
            9 -> {
                spineObject.setAlpha(1f)
                startRun()
                setState(3)
            }
            10 -> {
                // Picks a point within wanderRadius of the waypoint. The default radius of 0 makes
                // this the same as state 1 apart from the reset.
                val rnd = Random.Default
                val randAngle = rnd.nextFloat() * 360f
                val randRadius = rnd.nextFloat() * wanderRadius
                turnOffset = Vector2(randRadius, 0f).rotate(randAngle)
                setupWalk(arg)
            }
        }
    }

    protected fun getAnimSpeed(): Float {
        // Only these four exact track-0 names give a nonzero speed. Modes 6 and 7 use this, and a
        // zero result there switches to stronger damping.
        val anim = spineObject.state.getCurrent(0)?.getAnimationName()
        return if (anim == "walk/default" || anim == "walk/start") getWalkSpeed()
        else if (anim == "run/default" || anim == "run/start") getRunSpeed()
        else 0f
    }

    protected open fun getWalkSpeed(): Float = walkSpeed
    protected open fun getRunSpeed(): Float = runSpeed
    protected open fun getMaxScale(): Float = maxScale
    protected open fun getAccelMin(): Float = accelMin
    protected open fun getAccelMax(): Float = accelMax
    protected open fun getStepDuration(): Float = stepDuration
    protected open fun getTimeScale(): Float = timeScale

    protected open fun setSpeed(value: Float) { speed = value }
    protected open fun getSpeed(): Float = speed

    protected fun startWalk() {
        setAnimPrefix("walk")
        setSpeed(getWalkSpeed())
    }

    protected fun startRun() {
        setAnimPrefix("run")
        setSpeed(getRunSpeed())
    }

    /**
     * True only while heading to a point in mode 1 or 10 with the run prefix.
     */
    val isRunning: Boolean get() = (mode == 1 || mode == 10) && getAnimPrefix() == "run"

    protected fun applyForce2D(force: Vector2, duration: Float, dt: Float) =
        applyForce(Vector3(force.x, 0f, force.y), duration, dt)

    protected fun applyForce(force: Vector3, duration: Float, dt: Float) {
        val pos = getLocalPosition()
        // Pull towards the ground at y = 0, plus any pending lift
        val gravity = Vector3(0f, 100f + pendingLift, 0f)
        // Lift is applied for a single step and then cleared.
        pendingLift = 0f
        velocity = velocity.add(force.add(gravity).mul(dt))
        // Horizontal damping: with duration 2 and dt 0.016, x and z are multiplied by exp(-0.032),
        // about 0.9685, each tick.
        velocity.setXz(velocity.xz().mul(exp((-duration * dt).toDouble()).toFloat()))
        actor.setWorldY(actor.getWorldY() + velocity.y * dt)
        if (actor.getWorldY() >= 0f) {
            actor.setWorldY(0f)
            velocity.y = 0f
        }
        // Caps horizontal speed at getMaxScale, 50 by default, unless the cap is about 1 or less.
        if (getMaxScale() > 1.0001f) velocity.setXz(velocity.xz().apply { limit(getMaxScale()) })
        if (pos.x > 1e4 || velocity.xz().length() <= 1e-6f) return
        val nextPos = pos.add(velocity.xz().mul(dt))
        val currentIso = toIsoPosition(pos)
        val delta = toIsoPosition(nextPos).sub(currentIso)
        if (delta.length() <= 1e-6f) return
        delta.normalize()
        // The screen-space direction angle is scaled by 2/PI and clamped to [0, 0.5]. At 0.5 the
        // defaults blend lerp(35, 20, 0.5) = 27.5.
        var angle = delta.angle() * 2f / PI.toFloat()
        angle = MathUtils.clamp(angle, 0f, 0.5f)
        // Screen-space step length: the blended rate times the projector scale at the current
        // depth times the ratio of speed to the cap times the time scale. velocity.length()
        // includes the vertical component.
        val speedMod = MathUtils.lerp(getAccelMin(), getAccelMax(), angle) *
                landscapeView.projector.scaleAt(pos.y) * (velocity.length() / getMaxScale()) * getTimeScale()
        val iso = currentIso.add(delta.mul(dt).mul(speedMod))
        // Only world x and z come from the projected step; world y stays under the gravity
        // handling above.
        val world = isoToWorld(iso).xz().add(originOffset)
        actor.setWorldX(world.x)
        actor.setWorldZ(world.y)
        // check throws IllegalStateException if unprojection produced an infinite or NaN
        // coordinate.
        check(!actor.getWorldX().isInfinite() && !actor.getWorldX().isNaN())
        check(!actor.getWorldZ().isInfinite() && !actor.getWorldZ().isNaN())
    }

    override fun doTick(deltaMs: Long) {
        val dt = deltaMs * 0.001f
        when (mode) {
            1, 10 -> {
                val pos = getLocalPosition()
                val destination = terrain.pointAt(currentCmd.third).position.add(turnOffset)
                // Path vector from the walk's start to the destination. Its destination is rebuilt
                // from currentCmd.third, which matches the argument handed to setupWalk when the
                // state came from a type-1 command. Example: start (0,0), destination (10,0),
                // position (10.5,0) gives 105/100 = 1.05, so the creature has arrived.
                val totalDistance = destination.sub(currentPos)
                // Arrived once the progress along the path reaches its end
                if (totalDistance.dot(pos.sub(currentPos)) / totalDistance.dot(totalDistance) >= 1f ||
                    totalDistance.length() < 1e-6f) {
                    onArrived(currentCmd.third)
                    setState(3)
                } else {
                    val desired = destination.sub(pos).normalized().mul(getSpeed())
                    applyForce(Vector3(desired.x, 0f, desired.y), getStepDuration(), dt)
                    if (timeScaleEnabled) {
                        if (speedScaled) {
                            // With defaults 2 × 1.25 × |v| / 100, a speed of 20 plays the walk at
                            // half rate, and 40 or more plays it at full rate.
                            val scale = MathUtils.clamp01(getStepDuration() * speedFactor * velocity.length() / getSpeed())
                            getAnimTrack().setTimeScale(scale)
                        } else if (getAnimPrefix() == "walk") {
                            getAnimTrack().setTimeScale(getStepDuration() * speedFactor * getSpeed())
                        }
                    }
                }
            }
            2 -> {
                // Idle still applies a zero force, so leftover velocity decays and gravity settles
                // the actor while the timer runs.
                applyForce(Vector3(0f), getStepDuration(), dt)
                // At most 50 ms is taken off per tick, so after a 120 ms frame the wait still
                // shrinks by only 50.
                durationMs = (durationMs - min(50L, deltaMs)).toLong()
                if (durationMs <= 0L) setState(3)
            }
            4 -> {
                durationMs = (durationMs - min(50L, deltaMs)).toLong()
                if (durationMs <= 0L) setState(3)
            }
            6, 7 -> {
                // Direction 2 pushes along +x and direction 1 along −x. When the animation gives
                // no speed, the damping of 4 stops the creature faster.
                val sign = if (direction == 2) 1f else -1f
                val speed = getAnimSpeed()
                val duration = if (speed > 0f) getStepDuration() else 4f
                applyForce2D(Vector2(speed * sign, 0f), duration, dt)
                // Mode 7 forced its animation to restart, so completion refers to this
                // playthrough.
                if (animTrack.isComplete()) setState(3)
            }
        }
    }

    protected open fun setAnimPrefix(value: String) { animPrefix = value }

    protected fun clearOnTrack(trackIndex: Int, mixDuration: Float = 0f) {
        // Clears extra slot trackIndex (Spine track trackIndex + 1) and forgets its name, so the
        // next playOnTrack with any name plays again.
        spineObject.state.setEmptyAnimation(trackIndex + 1, mixDuration)
        trackAnimNames[trackIndex] = ""
    }

    /**
     * Projects a local ground point, at y = 0, into screen space.
     */
    fun toIsoPosition(posWS: Vector2): Vector2 =
        landscapeView.projector.project(Vector3(posWS.x, 0f, posWS.y))

    /**
     * Local coordinates are world x and z minus originOffset; applyForce adds the offset back when
     * it writes the world position.
     */
    protected fun getLocalPosition(): Vector2 = Vector2(actor.getWorldX(), actor.getWorldZ()).sub(originOffset)

    fun isoToWorld(posIS: Vector2): Vector3 {
        // Inverts the projection by first recovering z from the screen y, then solving x and y at
        // that depth.
        val z = landscapeView.projector.unprojectZ(posIS.y)
        return Vector3(
            landscapeView.projector.unprojectX(posIS.x, z),
            landscapeView.projector.unprojectY(posIS.y, z), z
        )
    }

    /**
     * Screen-space difference between two ground points; setupWalk uses its x sign to pick the
     * facing.
     */
    protected fun isoDelta(srcWS: Vector2, dstWS: Vector2): Vector2 {
        val src = landscapeView.projector.project(Vector3(srcWS.x, 0f, srcWS.y))
        val dst = landscapeView.projector.project(Vector3(dstWS.x, 0f, dstWS.y))
        return dst.sub(src)
    }

    protected fun setMode(value: Int) { mode = value }
    protected fun setDirection(direction: Int) { this.direction = direction }
    protected fun getDirection(): Int = direction
    protected fun setPendingArg(value: Int) { pendingArg = value }
    protected fun setDurationMs(value: Long) { durationMs = value }
    protected fun getDurationMs(): Long = durationMs
    protected fun setCurrentCmd(value: Triple<Int, Int, Int>) { currentCmd = value }
    protected fun getCurrentCmd(): Triple<Int, Int, Int> = currentCmd
    protected open fun getAnimPrefix(): String = animPrefix
    protected fun setCurrentAnim(value: String) { currentAnim = value }
    protected fun getCurrentAnim(): String = currentAnim
    protected fun setCurrentPos(value: Vector2) { currentPos = value }
    protected fun getCurrentPos(): Vector2 = currentPos
    protected fun setTimeScaleEnabled(value: Boolean) { timeScaleEnabled = value }
    protected fun setSpeedScaled(value: Boolean) { speedScaled = value }
    protected fun setSpeedFactor(value: Float) { speedFactor = value }
    protected fun setFlipDirection(value: Boolean) { flipDirection = value }
    protected fun getOriginOffset(): Vector2 = originOffset
    protected fun setVelocity(value: Vector3) { velocity = value }
    protected fun getVelocity(): Vector3 = velocity

    protected fun setWanderRadius(value: Float) { wanderRadius = value }

    protected fun updateDirection() {
        val dir = direction
        // With flipDirection on, which is the default, the actor is given Directions.opposite of
        // the computed direction.
        if (flipDirection) actor.setDirection(Directions.opposite(dir))
        else actor.setDirection(dir)
    }

    protected fun getMode(): Int = mode

    protected fun getContainer(): Container = container

    protected fun getSpineObject(): SpineObject = spineObject

    protected fun getAnimTrack(): SpineTrackEntry = animTrack

    protected fun setAnimTrack(value: SpineTrackEntry) { animTrack = value }

    protected fun getCommandQueue(): MutableList<Triple<Int, Int, Int>> = commandQueue
}
