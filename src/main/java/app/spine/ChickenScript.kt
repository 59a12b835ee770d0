/*
 * Drives one chicken through a queue of (int, mode, argument) commands on a terrain graph. Modes
 * below 1000 go to the base behavior. Mode 1000 pecks in place for a duration, and mode 1001
 * switches to a fast run. doStart places the chicken between terrain points 20 and 26 and seeds
 * the queue. When the base asks for more work, prepareCommands refills the queue. Taps within 40
 * units, countdowns set through scheduleDelay, and startWalkBack all replace the queue and force
 * state 3.
 */
package app.spine

import time.Clock
import creature.CreatureSkeleton
import math.MathUtils
import kotlin.random.Random
import rs.lib.mp.pixi.Point
import rs.lib.mp.pixi.RsMotionEvent
import j6.Vector3

/**
 * A chicken controller that manages the behavior of a single chicken creature using spine animations.
 */
class ChickenScript(skelCreature: CreatureSkeleton) : SpineCreatureBehavior(skelCreature) {
    /**
     * Mode used in the single command queued by doStart. The controller sets it to 0.
     */
    private var startAction = 0
    /**
     * Countdown in ms. At 0 or below, no peck is pending.
     */
    private var delayTimer = 0
    private val maxScale = 1f
    private val accelMin = 1f
    private val accelMax = 1f
    private val walkSpeed = 35f
    private val runSpeed = 300f
    private val stepDuration = 4f
    /**
     * Created on first use from Clock.seed(). Some rolls use the default Random instead.
     */
    private val randomLazy = lazy { Random(Clock.seed()) }
    private val peckNodes = listOf(20, 25, 26)

    private fun onStageMotion(event: RsMotionEvent) {
        // Every event reaching here is marked consumed, whether or not it is near this chicken.
        event.consumed = true
        if (event.isDown() && !event.isCancelled()) {
            val pos = Point(event.x, event.y)
            // Converts the touch point into the parent's coordinates in place, so it can be
            // compared with actor.x and actor.y.
            actor.requireParent().globalToLocal(pos, pos)
            val distance = MathUtils.distance(pos.x, pos.y, actor.x, actor.y)
            if (distance < 40f) {
                // A touch right of the chicken passes 27, and one left of it passes 28.
                val direction = if (pos.x > actor.x) 27 else 28
                queuePeckSequence(direction)
            }
        }
    }

    private fun queueRandomPeck() {
        val targets = listOf(27, 28)
        val idx = targets.random(Random)
        queuePeckSequence(idx)
    }
    
    private fun queuePeckSequence(i: Int) {
        // Dropping pending commands makes the run and then the mode-10 move happen next.
        commandQueue.clear()
        commandQueue.add(Triple(1, 1001, 0))
        commandQueue.add(Triple(1, 10, i))
        setState(3)
    }

    override fun onArrived(pointId: Int) {
        setAnimPrefix("walk")
        // Resets the walk speed after arrival, so the speed of an earlier run or long walk does
        // not carry over.
        setSpeed(walkSpeed)
    }

    override fun applyState(mode: Int, pendingArg: Int) {
        if (mode < 1000) {
            super.applyState(mode, pendingArg)
            if (mode == 1 || mode == 10) {
                // Walks are tripled to 105 when more than 200 units from point 25. For example, a
                // distance of 250 gives 105, and 150 gives 35.
                if (animPrefix == "walk") {
                    val targetPosition = terrain.pointAt(25).position
                    val distance = getLocalPosition().sub(targetPosition).length()
                    val newSpeed = if (distance > 200f) {
                        walkSpeed * 3
                    } else {
                        walkSpeed
                    }
                    setSpeed(newSpeed)
                }
            }
            return
        }
        // modes from 1000 on are handled here: 1000 pecks in place, 1001 runs
        this.mode = mode
        this.pendingArg = pendingArg
        when (mode) {
            1000 -> {
                spineObject.alpha = 1f
                durationMs = pendingArg.toLong()
                runBaseAnimation("peck/default", true)
            }
            1001 -> {
                spineObject.alpha = 1f
                setAnimPrefix("run")
                // Run speed is 300 minus 0 to 69, so it falls in 231 to 300.
                setSpeed(getRunSpeed() - random.nextInt(70))
            }
        }
    }

    override fun prepareCommands() {
        val isSimpleMode = landscapeView.landscape.context.options.isSimpleMode()
        if (isSimpleMode) {
            // Simple mode queues only a single mode-2 command of 3000 to 5999.
            commandQueue.add(Triple(1, 2, Random.nextInt(3000, 6000)))
            return
        }
        val positionId = terrain.findNodeId(getLocalPosition())
        if (peckNodes.contains(positionId)) {
            // On a peck node: a 50% chance of one peck of 1000 to 2999, then 1 or 2 pairs of mode
            // 2 (3000 to 5999) and a longer peck (5000 to 8999).
            if (random.nextBoolean()) {
                commandQueue.add(Triple(1, 1000, Random.nextInt(1000, 3000)))
            }
            val count = random.nextInt(1, 3)
            for (i in 0 until count) {
                commandQueue.add(Triple(1, 2, Random.nextInt(3000, 6000)))
                commandQueue.add(Triple(1, 1000, Random.nextInt(5000, 9000)))
            }
        }
        // The next target is one of the other two peck nodes. Any other id, 26 included, picks 20
        // or 25. Int.MAX_VALUE queues no move.
        when (positionId) {
            Int.MAX_VALUE -> return
            20 -> {
                commandQueue.add(Triple(1, 10, listOf(25, 26).random(Random)))
            }
            25 -> {
                commandQueue.add(Triple(1, 10, listOf(20, 26).random(Random)))
            }
            else -> {
                commandQueue.add(Triple(1, 10, listOf(20, 25).random(Random)))
            }
        }
    }

    override fun doFinish() {
        super.doFinish()
        // Detaches the tap handler added at the end of doStart.
        landscapeView.landscape.requireStage().onMotion.remove(::onStageMotion)
    }

    override fun doStart() {
        setTimeScaleEnabled(true)
        setSpeedScaled(false)
        setSpeedFactor(0.005f)
        setFlipDirection(true)
        setWanderRadius(40f)
        // A random point on the straight line from point 20 to point 26.
        val startPosition = terrain.pointAt(20).position.lerp(terrain.pointAt(26).position, random.nextFloat())
        spineObject.state.clearTracks()
        spineObject.skeleton.setSkin("")
        // Starts invisible. Modes 1000 and 1001 set alpha back to 1.
        spineObject.alpha = 0f
        actor.worldX = (startPosition.x + originOffset.x)
        actor.worldZ = (startPosition.y + originOffset.y)
        setSpeed(walkSpeed)
        setDirection(if (random.nextBoolean()) 1 else 2)
        commandQueue.clear()
        // Seeded before super.doStart, so the base starts with this one command.
        commandQueue.add(Triple(2, startAction, 0))
        super.doStart()
        updateDirection()
        landscapeView.landscape.requireStage().onMotion.add(::onStageMotion)
    }

    override fun doTick(deltaMs: Long) {
        // For example, scheduleDelay(300) with 16 ms ticks is still at 12 after 18 ticks and
        // reaches -4 on the 19th, which queues a random peck.
        if (delayTimer > 0) {
            delayTimer -= deltaMs.toInt()
            if (delayTimer <= 0) {
                queueRandomPeck()
            }
        }
        if (mode < 1000) {
            super.doTick(deltaMs)
            return
        }
        val dt = deltaMs * 0.001f
        when (mode) {
            1000 -> {
                applyForce(Vector3(0.0f), getStepDuration(), dt)
                // Each tick counts at most 50 ms, so a 200 ms frame still takes only 50 off. A
                // 2000 ms peck needs at least 40 ticks.
                durationMs -= kotlin.math.min(50L, deltaMs)
                if (durationMs <= 0L) {
                    setState(3)
                }
            }
            1001 -> {
                // Mode 1001 lasts one tick; its speed and "run" prefix stay in place for what
                // follows.
                setState(3)
            }
        }
    }

    fun startWalkBack() {
        // Clears any pending countdown, so a scheduled peck cannot take over after the walk back.
        delayTimer = 0
        setAnimPrefix("walk")
        setSpeed(walkSpeed)
        commandQueue.clear()
        commandQueue.add(Triple(1, 10, peckNodes.random(Random)))
        setState(3)
    }

    fun isPeckablePosition(): Boolean {
        val positionId = terrain.findNodeId(getLocalPosition())
        // False while the script is running, even on a peck node.
        return peckNodes.contains(positionId) && !isRunning
    }

    override fun getMixDuration(fromAnimationName: String, toAnimationName: String): Float {
        // Peck and idle blend into each other over 1 in both directions. Other pairs use the base
        // value.
        if (fromAnimationName == "peck/default" && toAnimationName == "idle/default") {
            return 1f
        }
        if (fromAnimationName == "idle/default" && toAnimationName == "peck/default") {
            return 1f
        }
        return super.getMixDuration(fromAnimationName, toAnimationName)
    }

    private val random: Random
        get() = randomLazy.value

    override fun getAccelMax(): Float
        = accelMax

    override fun getAccelMin(): Float
        = accelMin

    override fun getStepDuration(): Float
        = stepDuration

    fun queueIdleSequence() {
        // Uses the same run-then-move sequence, with 20 as its argument.
        queuePeckSequence(20)
    }

    override fun getMaxScale(): Float
        = maxScale

    fun scheduleDelay(delayMs: Int) {
        // An active countdown is not replaced, so repeated wake calls do not postpone a peck.
        if (this.delayTimer <= 0) {
            this.delayTimer = delayMs
        }
    }

    fun setStartAction(action: Int) {
        this.startAction = action
    }

    override fun getRunSpeed(): Float
        = runSpeed

    override fun getWalkSpeed(): Float
        = walkSpeed
}
