/*
 * Moves a skeleton-animated walker through a queue of commands, each of which switches it into a
 * numbered state. enterState starts that state's Spine clips, and doTick advances the state each
 * frame until it enters state 4 again, which pulls the next command through nextCommand. Walking
 * (state 1) builds up a world-space velocity toward a route point, then turns the step into screen
 * pixels, so on-screen speed depends on heading and projection scale. Clip choice follows the
 * screen-space heading: a walk clip is picked by angle band, a change of direction plays a
 * rotation clip, and neighbouring walk clips are joined by transition clips. animName and
 * animTrack hold the current clip and are shared by playAnim, the listeners and the subclass
 * accessors.
 */
package app.spine

import creature.CreatureSkeleton
import j6.Vector2
import j6.Vector3
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.min
import math.MathUtils
import i6.Waypoints
import rs.lib.mp.gl.actor.ActorScript
import rs.lib.mp.pixi.Container
import rs.lib.mp.spine.SpineAnimationState
import rs.lib.mp.spine.SpineAnimationStateListener
import rs.lib.mp.spine.SpineObject
import rs.lib.mp.spine.SpineTrackEntry
import yo.lib.mp.gl.landscape.core.LandscapeView

/**
 * Base actor for characters walking around the village.
 * Moves along route points, playing walk and rotation animations.
 * Can also become visible/invisible via going in/out of home.
 */
abstract class VillageWalkerActor(
    obj: CreatureSkeleton,
) : ActorScript(obj) {

    /**
     * Value 1 keeps skeleton scaleX at 1 and value 2 mirrors it with -1; state 1 picks 2 when the
     * screen delta points to positive x.
     */
    protected var direction = 1

    private val landscapeView: LandscapeView = obj.landscapeView
    /**
     * The cast throws ClassCastException if the landscape is not a VillageLandscape2.
     */
    private val container = (landscapeView.landscape as VillageLandscape2).mainView.container
    @JvmField protected val spineObject: SpineObject = actor.content as SpineObject
    /**
     * Current state code; doStart enters state 4, which pulls the first command.
     */
    @JvmField protected var stateCode = 4
    private var owner: CreatureSkeleton = obj
    /**
     * Multiplies the timeScale of every clip started here and also the on-screen walking speed in
     * applyForce.
     */
    private val baseTimeScale = 1.3f

    // extra time scale multiplier for rotation animations
    private val rotationTimeScale = 1f

    /**
     * Written on each walking tick: 4 when the heading is front-facing or under 11 degrees,
     * otherwise 3.
     */
    private var pose = 4

    protected lateinit var animTrack: SpineTrackEntry
    /**
     * Name of the clip last started through this class; empty means none, so the next named
     * playAnim call is never skipped.
     */
    private var animName = ""

    /**
     * World x/z velocity; applyForce caps its length at 50 through limit(50f).
     */
    private var velocity = Vector2(0f)

    /**
     * World x/z where the current walk leg began; doTick measures progress along the leg from
     * here.
     */
    private var lastPosition = Vector2(0f)
    /**
     * Milliseconds left in wait state 9, set by command 5.
     */
    private var remainingDelay = 0L

    /**
     * Switches to the given state and starts its animation.
     */
    protected open fun enterState(state: Int) {
        // executeCommand restores stateCode before calling in, so prevState is the state that came
        // before the dispatching state 4.
        val prevState = stateCode
        stateCode = state
        when (state) {
            1 -> {
                lastPosition = Vector2(actor.worldX, actor.worldZ)
                val target = routeFinder.pointAt(currentCmd.third).getPosition()
                // Heading is taken in screen space, because worldDelta projects both points, so
                // facing follows what the viewer sees.
                val worldDiff = worldDelta(lastPosition, target)
                val directionVector = worldDiff.normalized()
                // Front-facing means the normalized screen y is above -0.1; for example (0.99,
                // -0.14) counts as back-facing.
                val frontFacing = directionVector.y > -0.1f
                // Multiplying radians by 180/π gives degrees; for example 0.5 rad becomes about
                // 28.6°.
                val angle360 = directionVector.angle() * 57.295776f
                // Positive screen x gives 2 (mirrored); zero or negative x, including purely
                // vertical moves, gives 1.
                val newDirection = if (worldDiff.x > 0f) 2 else 1
                // On a change of direction, a clip that has a rotation clip turns in place before
                // walking; otherwise the skeleton flips at once.
                if (direction != newDirection) {
                    direction = newDirection
                    val rotationAnim = mapToRotationAnim(animName, frontFacing)
                    if (rotationAnim == null) {
                        spineObject.skeleton.setScaleX(if (direction == 1) 1f else -1f)
                        val walkAnim = chooseWalkAnim(angle360, frontFacing)
                        // A straight walk is preceded by one walk_start; both are forced so they
                        // restart even when their name matches animName.
                        if (walkAnim == "walk/walk") playAnim("walk/walk_start", loop = false, force = true)
                        playAnim(walkAnim, loop = true, force = true)
                    } else {
                        animName = rotationAnim
                        // The skeleton is not flipped yet, so the turn plays in the old facing;
                        // the flip happens in the listener.
                        animTrack = spineObject.setAnimation(0, rotationAnim, false, false)
                        animTrack.timeScale = baseTimeScale * rotationTimeScale
                        animTrack.mixDuration = 0.3f
                        // On event type 3 of the rotation clip, the listener flips the skeleton
                        // and chooses the walk clip from the angle and facing captured when the
                        // leg began.
                        animTrack.listener = object : SpineAnimationStateListener() {
                            override fun onEvent(state: SpineAnimationState, eventType: Int, entry: SpineTrackEntry, name: String) {
                                if (eventType != 3) return
                                spineObject.skeleton.setScaleX(if (direction == 1) 1f else -1f)
                                val walkAnim = chooseWalkAnim(angle360, frontFacing)
                                // If the new walk clip also has a rotation clip, that clip is
                                // played in reverse to leave the rotation pose, and
                                // ReplayAnimationListener starts the walk afterwards.
                                val backRotation = mapToRotationAnim(walkAnim, frontFacing)
                                if (backRotation == null) {
                                    if (walkAnim == "walk/walk") playAnim("walk/walk_start", loop = false, force = true)
                                    playAnim(walkAnim, loop = true, force = true)
                                    return
                                }
                                // turn out of the rotation pose by playing the rotation of the new walk in reverse
                                animName = backRotation
                                // This is set on the animation state directly, skipping playAnim,
                                // and a mix of 0 makes the reversed clip start without blending.
                                animTrack = spineObject.state.setAnimation(0, animName, false)
                                animTrack.timeScale = baseTimeScale * rotationTimeScale
                                animTrack.mixDuration = 0f
                                animTrack.reverse = true
                                animTrack.listener = ReplayAnimationListener(walkAnim, this@VillageWalkerActor)
                            }
                        }
                    }
                } else {
                    // With the direction unchanged, the flip is applied again and a transition
                    // clip bridges angle bands; for example walk/walk to walk/diagonal_walk_45
                    // plays rotation_walk/0_to_45 before the diagonal loops.
                    spineObject.skeleton.setScaleX(if (direction == 1) 1f else -1f)
                    val walkAnim = chooseWalkAnim(angle360, frontFacing)
                    val transition = getTransitionAnim(animName, walkAnim)
                    if (transition != null) {
                        playAnim(transition, loop = false, force = false)
                        playAnim(walkAnim, loop = true, force = true)
                    } else {
                        playAnim(walkAnim, loop = true, force = true)
                    }
                }
            }
            // Chains a turn to the back; when back45_to_back90 raises event type 3, the listener
            // mirrors the skeleton and queues the return clips and a looping walk.
            2 -> {
                playAnim("rotation_walk/0_to_back45", loop = false, force = true)
                playAnim("rotation_walk/back45_to_back90", loop = false, force = true).listener = object : SpineAnimationStateListener() {
                    override fun onEvent(state: SpineAnimationState, eventType: Int, entry: SpineTrackEntry, name: String) {
                        if (eventType != 3) return
                        direction = 2
                        spineObject.skeleton.setScaleX(if (direction == 1) 1f else -1f)
                        playAnim("rotation_walk/back90_to_back45", loop = false, force = true)
                        playAnim("rotation_walk/back45_to_0", loop = false, force = true)
                        playAnim("walk/walk", loop = true, force = true)
                    }
                }
            }
            // Dispatcher state: if the queue is still empty after loadCommands, stateCode stays 4,
            // and doTick does nothing for 4.
            4 -> nextCommand(prevState)
            5 -> {
                // Stops all motion and plays stretch once; doTick returns to state 4 once the clip
                // is complete.
                velocity = Vector2(0f)
                animTrack = spineObject.setAnimation(0, "stretch", false, false)
                animTrack.mixDuration = 0.5f
                animTrack.timeScale = baseTimeScale
            }
            7 -> {
                // The walker must face direction 1 before home_in; when a rotation clip exists,
                // home_in waits for that clip's event type 3.
                if (direction != 1) {
                    direction = 1
                    val rotationAnim = mapToRotationAnim(animName, true)
                    if (rotationAnim != null) {
                        playAnim(rotationAnim, loop = false).listener = object : SpineAnimationStateListener() {
                            override fun onEvent(state: SpineAnimationState, eventType: Int, entry: SpineTrackEntry, name: String) {
                                if (eventType == 3) {
                                    startHomeIn()
                                }
                            }
                        }
                        return
                    }
                }
                startHomeIn()
            }
            8 -> {
                // Emerges from home mirrored, at route point 2's x and a fixed depth, with alpha
                // 0; doTick fades it in.
                direction = 2
                spineObject.skeleton.setScaleX(if (direction == 1) 1f else -1f)
                val door = routeFinder.pointAt(2).getPosition()
                actor.worldX = door.x
                actor.worldY = 0f
                actor.worldZ = 457f
                spineObject.alpha = 0f
                animTrack = spineObject.state.setAnimation(0, "home_out", false)
                animTrack.mixDuration = 0f
                animTrack.timeScale = baseTimeScale
                animName = "home_out"
                // The door clip is optional: it is null when the container has no CreatureSkeleton
                // child named door or its content is not a SpineObject.
                val entry = findHomeObject()?.setAnimation(0, "open_home_out", false, false)
                entry?.timeScale = baseTimeScale
            }
            10 -> {
                // Plays joy once; doTick returns to state 4 once the clip is complete.
                animTrack = spineObject.state.setAnimation(0, "joy", false)
                animTrack.mixDuration = 0f
                animTrack.timeScale = baseTimeScale
            }
            12 -> {
                // Clearing animName makes sure the walk clip starts on the newly set man skeleton;
                // the next command is then pulled at once.
                animName = ""
                spineObject.setSkeleton("man")
                playAnim("walk/walk")
                nextCommand(prevState)
            }
            13 -> finish()
        }
    }

    /**
     * Immediately puts calculated velocity vector to final velocity.
     */
    protected fun setVelocity(newVelocity: Vector2) {
        // Replaces the velocity without damping; applyForce continues from this value on the next
        // tick.
        velocity = newVelocity
    }

    /**
     * Gradually puts calculated velocity vector to final velocity (acceleration).
     * Call it every tick to reach actual target velocity gradually.
     * @param force calculated velocity vector
     * @param accelRate acceleration rate
     * @param dt delta time in seconds
     * @param forward true if walking towards the viewer
     */
    protected fun applyForce(force: Vector2, accelRate: Float, dt: Float, forward: Boolean) {
        // accelerate towards target velocity, according to rate
        velocity = velocity.add(force.mul(dt).mul(getTurnFactor()))
        // Together with the force added above, the steady speed nears force/accelRate: state 1
        // passes length 100 and rate 2, giving about 50, the same value the limit caps at.
        velocity = velocity.mul(exp((-dt * accelRate).toDouble()).toFloat())
        velocity.limit(50f)

        // No movement when worldX is above 10000 or the velocity is almost zero.
        if (actor.worldX > 10000.0 || velocity.lengthSquared() <= .000001f) return
        val world = Vector2(actor.worldX, actor.worldZ)
        val nextWorld = world.add(velocity.mul(dt))
        // World velocity decides only the screen direction; the step length is then rebuilt in
        // screen pixels.
        val start = toScreen(world)
        val finish = toScreen(nextWorld)
        val delta = finish.sub(start)
        if (delta.lengthSquared() <= .000001f) return
        delta.normalize()
        // The screen heading angle is divided by π/2, and lerpFactor over 0..0.5 gives the weight
        // that moves the base pixel speed from 35 toward 20 when walking toward the viewer, or
        // toward 18 when walking away.
        val dot = delta.angle() * 2 / PI.toFloat()
        val factor = MathUtils.lerpFactor(dot, 0f, 0.5f)
        val deltaScale = if (forward) MathUtils.lerp(35f, 20f, factor)
        else MathUtils.lerp(35f, 18f, factor)
        val screenScale = landscapeView.getProjector().scaleAt(world.y)
        val percentSpeed = velocity.length() / 50f
        // Example: deltaScale 35, screen scale 1 and speed 50 (percent 1) give 35 × 1 × 1 × 1.3 =
        // 45.5 pixels per second.
        val speed = deltaScale * screenScale * percentSpeed * baseTimeScale
        val nextScreen = start.add(delta.mul(dt).mul(speed))
        // The screen step is unprojected back to world space; only x and z are written, so worldY
        // is left unchanged.
        val projection = screenToWorld(nextScreen)

        actor.worldX = projection.x
        actor.worldZ = projection.z
        // check throws IllegalStateException if the projection produced an infinite or NaN
        // coordinate.
        check(!actor.worldX.isInfinite() && !actor.worldX.isNaN())
        check(!actor.worldZ.isInfinite() && !actor.worldZ.isNaN())
    }

    /**
     * Projects a ground-plane point, with world y 0 and world z taken from the vector's y.
     */
    private fun toScreen(world: Vector2): Vector2 = landscapeView.getProjector().project(Vector3(world.x, 0f, world.y))

    /**
     * Converts screen position in pixels into 3d world position.
     */
    private fun screenToWorld(screen: Vector2): Vector3 {
        // Depth comes from screen y alone; x and y are then solved at that depth.
        val z = landscapeView.getProjector().unprojectZ(screen.y)
        return Vector3(landscapeView.getProjector().unprojectX(screen.x, z), landscapeView.getProjector().unprojectY(screen.y, z), z)
    }

    /**
     * Gets turn factor from rotation anim. 1 for animations not containing rotation.
     * 0 for turning in place (rotation/rotation).
     * For diagonal rotations it falls towards 0 in the middle of the animation.
     */
    private fun getTurnFactor(): Float {
        // No clip on track 0 gives full turn factor; ratio is the elapsed fraction, e.g. 0.5 s
        // played with 1.5 s left gives 0.25 and a diagonal factor of 0.5.
        val track = spineObject.state.getCurrent(0) ?: return 1.0f
        val ratio = track.trackTime / (track.trackRemainingTime + track.trackTime)
        when (track.animationName ?: "") {
            "rotation/rotation_from_22", "rotation/rotation_45" -> return 2f * abs(ratio - 0.5f)
            "rotation/rotation" -> return 0f
        }
        return 1f
    }

    protected open fun getTransitionDuration(cur: String, next: String): Float {
        // The blend from a straight walk into these two rotation_walk clips is longer; every other
        // pair uses 0.3 s.
        if (cur == "walk/walk" && (next == "rotation_walk/0_to_45" || next == "rotation_walk/0_to_back45")) return 0.5f
        return 0.3f
    }

    /**
     * Null means the clip has no in-place rotation; a straight walk rotates only when
     * front-facing.
     */
    protected open fun mapToRotationAnim(walkAnim: String, forward: Boolean): String? {
        when (walkAnim) {
            "walk/walk" -> {
                if (forward) {
                    return "rotation/rotation"
                }
                return null
            }
            "walk/diagonal_walk_45" -> return "rotation/rotation_45"
            "walk/diagonal_walk_from_45" -> return "rotation/rotation_from_22"
            "home_out" -> return "rotation/rotation"
        }
        return null
    }

    /**
     * Transitions exist only between neighbouring angle bands; any other pair, such as walk_face
     * to walk/walk, gives null and switches directly.
     */
    private fun getTransitionAnim(current: String, next: String): String? {
        when (current) {
            "walk/walk" -> when (next) {
                "walk/diagonal_walk_45" -> return "rotation_walk/0_to_45"
                "walk/diagonal_walk_from_45" -> return "rotation_walk/0_to_back45"
            }
            "walk/diagonal_walk_45" -> when (next) {
                "walk/walk" -> return "rotation_walk/45_to_0"
                "walk/walk_face" -> return "rotation_walk/45_to_90"
            }
            "walk/walk_face" -> if (next == "walk/diagonal_walk_45") return "rotation_walk/90_to_45"
            "walk/walk_back" -> if (next == "walk/diagonal_walk_from_45") return "rotation_walk/back90_to_back45"
            "walk/diagonal_walk_from_45" -> when (next) {
                "walk/walk" -> return "rotation_walk/back45_to_0"
                "walk/walk_back" -> return "rotation_walk/back45_to_back90"
            }
        }
        return null
    }

    /**
     * Fills the command queue. Each command is a triple [action, arg1, arg2]:
     * 1 walks to route point arg2, 4 enters state arg1, 5 waits arg1 milliseconds,
     * 6 sets the direction (2 if arg1 is 1, otherwise 1).
     */
    abstract fun loadCommands()


    /**
     * Consumed from the front by nextCommand and refilled by loadCommands only when empty.
     */
    @JvmField protected var commandQueue: MutableList<Triple<Int, Int, Int>> = mutableListOf()
    /**
     * Throws IllegalStateException during construction when the landscape has no waypoints.
     */
    private val routeFinder = landscapeView.landscape.waypoints ?: error("Required value was null.")
    protected val terrain get() = routeFinder


    /**
     * Route from the actor's current world x/z to the target route point.
     */
    protected fun findPath(target: Int): List<Int> {
        val start = Vector2(actor.worldX, actor.worldZ)
        return routeFinder.findPath(start, target)
    }

    /**
     * Trigger for next command.
     * Reloads the queue when it is empty.
     */
    protected fun nextCommand(prevState: Int, ) {
        // An empty queue is refilled by the subclass; if it is still empty, the walker stays idle
        // in state 4.
        if (commandQueue.isEmpty()) {
            loadCommands()
            if (commandQueue.isEmpty()) return
        }
        // Kept in a field because state 1 and its tick read the target route point from third.
        currentCmd = commandQueue[0]
        commandQueue.removeFirst()
        executeCommand(currentCmd, prevState)
    }

    private fun executeCommand(command: Triple<Int, Int, Int>, prevState: Int) {
        when (command.first) {
            4 -> {
                stateCode = prevState
                enterState(command.second)
            }
            5 -> {
                stateCode = prevState
                // The delay is set after enterState(9), which has no branch in enterState, so the
                // order has no effect there.
                enterState(9)
                remainingDelay = command.second.toLong()
            }
            6 -> {
                // Argument 1 gives direction 2 and any other value gives 1; scaleX is not changed
                // here, and entering state 4 pulls the following command at once.
                direction = if (command.second == 1) 2 else 1
                stateCode = prevState
                enterState(4)
            }
            1 -> {
                stateCode = prevState
                // Command 1 walks to route point arg2 (state 1 reads it from currentCmd).
                enterState(1)
            }
        }
    }


    /**
     * Flips to the current direction and starts home_in together with the door's opening clip at
     * the same time scale.
     */
    private fun startHomeIn() {
        spineObject.skeleton.setScaleX(if (direction == 1) 1f else - 1f)
        animTrack = spineObject.setAnimation(0, "home_in", false, false)
        animTrack.mixDuration = 0.3f
        animTrack.timeScale = baseTimeScale
        animName = "home_in"

        val door = findHomeObject()
        if (door != null) {
            val entry = door.setAnimation(0, "open_home_in", false, false)
            entry.timeScale = baseTimeScale
        }
    }

    /**
     * The current entry is reused when the name is unchanged and force is false; the mix duration
     * depends on the previous and the new clip name.
     */
    protected fun playAnim(name: String, loop: Boolean = true, force: Boolean = false): SpineTrackEntry {
        if (name == animName && !force) return animTrack
        val cur = animName
        animTrack = spineObject.setAnimation(0, name, loop, force)
        animTrack.mixDuration = getTransitionDuration(cur, name)
        animTrack.timeScale = baseTimeScale
        animName = name
        return animTrack
    }

    /**
     * Bands: under 20° straight walk; front-facing 20–60° diagonal_walk_45 and 60° or more
     * walk_face; back-facing 20–60° diagonal_walk_from_45, otherwise walk_back. For example, 45°
     * back-facing gives diagonal_walk_from_45.
     */
    private fun chooseWalkAnim(angle: Float, frontFacing: Boolean): String{
        return when {
            angle < 20f ->  "walk/walk"
            frontFacing -> if (angle < 60f) "walk/diagonal_walk_45" else "walk/walk_face"
            angle < 60f -> "walk/diagonal_walk_from_45"
            else -> "walk/walk_back"
        }
    }

    private fun findDoor(): CreatureSkeleton? = container.getChildByNameOrNull("door") as? CreatureSkeleton

    override fun doTick(timeMs: Long) {
        // Milliseconds to seconds.
        val dt = timeMs * 0.001f
        when (stateCode) {
            1 -> {
                val world = Vector2(actor.worldX, actor.worldZ)
                val p1 = routeFinder.pointAt(currentCmd.third).getPosition()
                val fullDiff = p1.sub(lastPosition)
                val actualDiff = world.sub(lastPosition)
                // Displacement projected onto the leg over the leg's squared length; leg (10,0)
                // and displacement (5,3) give 50/100 = 0.5, and 1 or more means the target is
                // reached or passed.
                val progress = (fullDiff.dot(actualDiff) / fullDiff.dot(fullDiff))
                val worldDiff = worldDelta(lastPosition, p1)
                val directionVector = worldDiff.normalized()
                val angle360 = directionVector.angle() * 57.295776f
                pose = if (directionVector.y > -0.1f || angle360 < 11f) 4 else 3
                val frontFacing = directionVector.y > -0.1f

                // A leg of almost zero length also ends at once.
                if (progress >= 1f || fullDiff.lengthSquared() < 0.000001f) enterState(4)
                else {
                    // Steering force of length 100 from the current position toward the target.
                    val targetVel = p1.sub(world).normalized().mul(100f)
                    applyForce(targetVel, 2f, dt, frontFacing)
                }
            }
            7 -> {
                // During the first second, the position is pulled toward route point 2 by the
                // elapsed fraction each tick, and velocity is damped by the same fraction.
                if (animTrack.trackTime <= 1f) {
                    val p = routeFinder.pointAt(2).getPosition()
                    val prog = animTrack.trackTime
                    actor.worldX = MathUtils.lerp(actor.worldX, p.x, prog)
                    actor.worldZ = MathUtils.lerp(actor.worldZ, p.y, prog)
                    velocity = velocity.mul(1f - prog)
                } else {
                    actor.worldZ = 457.0f
                    // After that, depth is fixed and alpha falls to 0 when trackTime reaches
                    // 6.4333334; for example 5.9333334 gives 0.5.
                    val t = animTrack.trackTime - 6.4333334f
                    spineObject.alpha = 1f - min((t + 1f) / 1f, 1f)
                }

                if (animTrack.isComplete) {
                    enterState(4)
                }
            }
            9 -> {
                // Each tick takes off at most 50 ms, so a 1000 ms wait with 100 ms ticks lasts 20
                // ticks.
                remainingDelay -= min(50, timeMs)
                if (remainingDelay <= 0) {
                    enterState(4)
                }
            }
            10 -> {
                if (animTrack.isComplete) {
                    enterState(4)
                }
            }
            8 -> {
                // Alpha stays at or below 0 until 0.2 s and reaches 1 at 0.7 s; for example 0.45 s
                // gives 0.5.
                spineObject.alpha = min((animTrack.trackTime - 0.2f) / 0.5f, 1f)
                if (animTrack.trackTime > 1f) {
                    actor.worldZ = 455f
                }

                if (animTrack.isComplete) {
                    enterState(4)
                }
            }
            5 -> {
                if (animTrack.isComplete) {
                    enterState(4)
                }
            }
        }
    }

    /**
     * Difference of the two points in screen coordinates, both placed on the ground plane.
     */
    protected fun worldDelta(srcWS: Vector2, dstWS:Vector2): Vector2 {
        val srcVec3 = landscapeView.getProjector().project(Vector3(srcWS.x, 0f, srcWS.y))
        val dstVec3 = landscapeView.getProjector().project(Vector3(dstWS.x, 0f, dstWS.y))
        return dstVec3.sub(srcVec3)
    }

    /**
     * Resets playback, facing and interaction flags, then enters state 4 to start the command
     * loop.
     */
    override fun doStart() {
        spineObject.isPlaying = true
        spineObject.skeleton.setScaleX(1f)
        actor.vx = 0f
        actor.isInteractive = true
        actor.zOrderUpdateEnabled = true

        direction = 1
        enterState(4)
    }

    /**
     * The door skeleton's content, or null when the door is missing or its content is not a
     * SpineObject.
     */
    protected fun findHomeObject(): SpineObject? = findDoor()?.content as? SpineObject

    /**
     * Set by nextCommand before state 1 reads it; reading it earlier throws.
     */
    private lateinit var currentCmd: Triple<Int, Int, Int>

    protected fun getCommandQueue(): MutableList<Triple<Int, Int, Int>> {
        return this.commandQueue
    }

    protected fun getContainer(): Container {
        return this.container
    }

    protected fun getAnimName(): String {
        return this.animName
    }

    protected fun setAnimName(string: String) {
        this.animName = string
    }


    protected fun clearAnimName() {
        this.animName = ""
    }

    protected fun getSpineObject(): SpineObject {
        return this.spineObject
    }


    protected fun getRouteFinder(): Waypoints {
        return this.routeFinder
    }

    protected fun getBaseTimeScale(): Float {
        return this.baseTimeScale
    }

    protected fun getRotationTimeScale(): Float {
        return this.rotationTimeScale
    }

    protected fun getStateCode(): Int {
        return this.stateCode
    }

    /**
     * Changes the code without calling enterState, so no clip starts, and doTick follows the new
     * code from the next tick.
     */
    protected fun setStateCode(stateCode: Int) {
        this.stateCode = stateCode
    }

    /**
     * On event type 3, starts the given walk clip looping, preceded by one walk_start when it is
     * walk/walk.
     */
    class ReplayAnimationListener(private val animationName: String, private val walker: VillageWalkerActor) : SpineAnimationStateListener() {
        override fun onEvent(state: SpineAnimationState, eventType: Int, entry: SpineTrackEntry, name: String) {
            if (eventType != 3) return
            if (animationName == "walk/walk") walker.playAnim("walk/walk_start", loop = false, force = true)
            walker.playAnim(animationName, loop = true, force = true)
        }
    }
}
