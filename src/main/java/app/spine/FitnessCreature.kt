/*
 * Drives a Spine creature through a scripted fitness routine on top of VillageWalkerActor. doStart
 * places the actor at terrain point 2, makes it fully transparent and fills commandQueue with
 * Triples: a fixed lead-in, one exercise program chosen by variant, BREATHE_AFTER and a fixed
 * closing. enterState takes every code at or above FITNESS_OFFSET, plays one non-looping fitnes
 * clip, usually zeroes velocity and records stateCode; lower codes go to the base class. doTick
 * then waits for that clip to complete and calls enterState(4). The two moonwalk states instead
 * slide worldX across a 70-unit span and leave through a listener on the rotation clip.
 */
package app.spine

import creature.CreatureSkeleton
import j6.Vector2
import math.MathUtils
import time.Clock
import rs.lib.mp.spine.SpineAnimationState
import rs.lib.mp.spine.SpineAnimationStateListener
import rs.lib.mp.spine.SpineTrackEntry
import kotlin.random.Random

/**
 * variant picks the program in doStart: 0 adds two workouts, 1 all six mixed exercises, 2 yoga
 * plus a random chance of extra side entries; any other value adds no exercises.
 */
class FitnessCreature(obj: CreatureSkeleton, val variant: Int): VillageWalkerActor(obj) {

    /**
     * Sent as the middle value of the first queued Triple in doStart, then reset to 0 after
     * super.doStart, so a value set before a start is used for that start only.
     */
    var animationId = 0
    /**
     * Assigned only when WORKOUT_8 or WORKOUT_9 is entered, and read by doTick in those states;
     * reading it before either state has been entered throws, as it is lateinit.
     */
    lateinit var trackMoonwalk: SpineTrackEntry

    /**
     * Left empty; the command queue is built in doStart instead.
     */
    override fun loadCommands() {
    }

    /**
     * Codes below FITNESS_OFFSET (2000) go to the base class unchanged, which includes the
     * enterState(4) calls this class makes when an exercise ends.
     */
    override fun enterState(stateCode: Int) {
        if (stateCode < FITNESS_OFFSET) {
            super.enterState(stateCode)
            return
        }

        when (stateCode) {
            // START clips and the workout clips are played without force, while IDLE, FINISH and
            // the repeated press clips pass force = true, so that a queued run of the same code
            // replays its clip each time.
            PRESS_START -> {
                playAnim("fitnes/press_start", loop = false)
                setVelocity(Vector2(0f))
                this.stateCode = stateCode
            }
            PRESS_FINISH -> {
                // press_finish and breath_after_workout are also mapped to rotation/rotation in
                // mapToRotationAnim.
                playAnim("fitnes/press_finish", loop = false, force = true)
                this.stateCode = stateCode
            }
            PRESS_ANIMATION -> {
                playAnim("fitnes/press_anmation", loop = false, force = true)
                this.stateCode = stateCode
            }
            BREATHE_AFTER -> {
                playAnim("fitnes/breath_after_workout", loop = false, force = true)
                setVelocity(Vector2(0f))
                this.stateCode = stateCode
            }
            PLANK_START -> {
                playAnim("fitnes/workout_plank_start", loop = false)
                setVelocity(Vector2(0f))
                this.stateCode = stateCode
            }
            PLANK_IDLE -> {
                playAnim("fitnes/workout_plank_idle", loop = false, force = true)
                this.stateCode = stateCode
            }
            PLANK_FINISH -> {
                playAnim("fitnes/workout_plank_finish", loop = false, force = true)
                this.stateCode = stateCode
            }
            WORKOUT_1 -> {
                playAnim("fitnes/workout_1", loop = false)
                setVelocity(Vector2(0f))
                this.stateCode = stateCode
            }
            WORKOUT_2 -> {
                playAnim("fitnes/workout_2", loop = false)
                setVelocity(Vector2(0f))
                this.stateCode = stateCode
            }
            WORKOUT_3 -> {
                playAnim("fitnes/workout_3", loop = false)
                setVelocity(Vector2(0f))
                this.stateCode = stateCode
            }
            WORKOUT_4 -> {
                playAnim("fitnes/workout_4", loop = false)
                setVelocity(Vector2(0f))
                this.stateCode = stateCode
            }
            WORKOUT_5 -> {
                playAnim("fitnes/slopes", loop = false)
                setVelocity(Vector2(0f))
                this.stateCode = stateCode
            }
            WORKOUT_6 -> {
                // loops only when the wheel is repeated
                playAnim("fitnes/wheel", loop = false, force = this.stateCode == WORKOUT_6)
                setVelocity(Vector2(0f))
                // Set after playAnim, so the force check above compares with the previous state:
                // of the two wheels addMixedExercises queues, the first plays unforced and the
                // second forced.
                this.stateCode = stateCode
            }
            WORKOUT_7 -> {
                playAnim("fitnes/sit_up1", loop = false)
                setVelocity(Vector2(0f))
                this.stateCode = stateCode
            }
            WORKOUT_8 -> {

                // The moonwalk entry is kept for doTick's position easing; the forced rotation
                // entry carries the listener that ends this state.
                trackMoonwalk = playAnim("fitnes/moon_walk", loop = false)
                val moveEntry = playAnim("rotation/rotation", loop = false, force = true)
                moveEntry.setListener(object : SpineAnimationStateListener() {
                    override fun onEvent(state: SpineAnimationState, event: Int, entry: SpineTrackEntry, name: String) {
                        // On event code 3 of the rotation clip, direction becomes 2 and the
                        // skeleton is mirrored (scaleX -1) before state 4 is entered from inside
                        // the listener.
                        if (event == 3) {
                            direction = 2
                            spineObject.skeleton.setScaleX(if (direction == 1) 1f else -1f)
                            enterState(4)
                        }
                    }
                })

                setVelocity(Vector2(0f))
                this.stateCode = stateCode
            }
            WORKOUT_9 -> {

                // Unlike WORKOUT_8, the moonwalk clip is forced here and velocity is not zeroed;
                // the listener sets direction 1, so scaleX goes back to 1.
                trackMoonwalk = playAnim("fitnes/moon_walk", loop = false, force = true)
                val moveEntry = playAnim("rotation/rotation", loop = false, force = true)
                moveEntry.setListener(object : SpineAnimationStateListener() {
                    override fun onEvent(state: SpineAnimationState, event: Int, entry: SpineTrackEntry, name: String) {
                        if (event == 3) {
                            direction = 1
                            spineObject.skeleton.setScaleX(if (direction == 1) 1f else -1f)
                            enterState(4)
                        }
                    }
                })
                this.stateCode = stateCode
            }
            LOTOS_START -> {
                playAnim("fitnes/lotos_position_start", loop = false)
                setVelocity(Vector2(0f))
                this.stateCode = stateCode
            }
            LOTOS_IDLE -> {
                playAnim("fitnes/lotos_position_idle", loop = false, force = true)
                this.stateCode = stateCode
            }
            LOTOS_FINISH -> {
                playAnim("fitnes/lotos_position_finish", loop = false, force = true)
                this.stateCode = stateCode
            }
            LOTOS_FACE_START -> {
                playAnim("fitnes/lotos_face_start", loop = false)
                setVelocity(Vector2(0f))
                this.stateCode = stateCode
            }
            LOTOS_FACE_IDLE -> {
                playAnim("fitnes/lotos_face_idle", loop = false, force = true)
                this.stateCode = stateCode
            }
            LOTOS_FACE_FINISH -> {
                playAnim("fitnes/lotos_face_finish", loop = false, force = true)
                this.stateCode = stateCode
            }
        }
    }

    override fun doStart() {
        // Terrain point 2 gives x and z, with z pushed 2 units further; alpha 0 makes the creature
        // start invisible.
        val entry = this.terrain.pointAt(2).toVector2()
        actor.worldX = entry.x
        actor.worldZ = entry.y + 2f

        spineObject.alpha = 0f

        var isLeftState = false
        // Seeded with the current clock; only variant 2 rolls, with nextInt(2) == 0 giving a
        // one-in-two chance of the extra entries before and after the program.
        val rndLeft = Random(Clock.now())
        if (variant == 2 && rndLeft.nextInt(2) == 0) isLeftState = true

        // Entries are consumed in insertion order, and all of them are added before super.doStart
        // is called.
        commandQueue.add(Triple(5, animationId, 0))
        commandQueue.add(Triple(4, 12, 0))
        commandQueue.add(Triple(4, 8, 0))
        commandQueue.add(Triple(4, 1, 9))
        if (isLeftState) {
            commandQueue.add(Triple(4, 1, 7))
            commandQueue.add(Triple(4, 1, 8))
        }
        // With an unmatched variant nothing is added here, and the routine goes straight from the
        // lead-in to BREATHE_AFTER.
        when (variant) {
            0 -> addWorkoutExercises()
            1 -> addMixedExercises()
            2 -> addYogaExercises()
        }
        commandQueue.add(Triple(4, BREATHE_AFTER, 0))
        if (isLeftState) {
            commandQueue.add(Triple(4, 1, 7))
            commandQueue.add(Triple(4, 1, 9))
        }
        commandQueue.add(Triple(4, 1, 2))
        commandQueue.add(Triple(4, 7, 0))
        commandQueue.add(Triple(4, 13, 0))

        super.doStart()
        // The first Triple already holds the old animationId, so clearing it affects only later
        // starts.
        animationId = 0
    }

    /* all six exercises in random order */
    private fun addMixedExercises() {
        val rnd = Random(Clock.now())
        for (exercise in (0..5).shuffled()) {
            when (exercise) {
                0 -> {
                    commandQueue.add(Triple(4, PRESS_START, 0))
                    repeat(rnd.nextInt(3, 7)) {
                        commandQueue.add(Triple(4, PRESS_ANIMATION, 0))
                    }
                    commandQueue.add(Triple(4, PRESS_FINISH, 0))
                }
                1 -> {
                    commandQueue.add(Triple(4, PLANK_START, 0))
                    repeat(rnd.nextInt(2, 6)) {
                        commandQueue.add(Triple(4, PLANK_IDLE, 0))
                    }
                    commandQueue.add(Triple(4, PLANK_FINISH, 0))
                }
                2 -> {
                    commandQueue.add(Triple(4, WORKOUT_5, 0))
                }
                3 -> {
                    // nextInt(2, 3) can only return 2, so the wheel is always queued twice.
                    repeat(rnd.nextInt(2, 3)) {
                        commandQueue.add(Triple(4, WORKOUT_6, 0))
                    }
                }
                4 -> {
                    commandQueue.add(Triple(4, WORKOUT_7, 0))
                }
                5 -> {
                    // The outbound moonwalk is always followed by the return one, so the pair
                    // moves the creature away along x and back again.
                    commandQueue.add(Triple(4, WORKOUT_8, 0))
                    commandQueue.add(Triple(4, WORKOUT_9, 0))
                }
            }
        }
    }

    /* two random workouts out of four */
    private fun addWorkoutExercises() {
        // take(2) on a shuffled range gives two different workouts, each played once.
        for (exercise in (0..3).shuffled().take(2)) {
            when (exercise) {
                0 -> commandQueue.add(Triple(4, WORKOUT_1, 0))
                1 -> commandQueue.add(Triple(4, WORKOUT_2, 0))
                2 -> commandQueue.add(Triple(4, WORKOUT_3, 0))
                3 -> commandQueue.add(Triple(4, WORKOUT_4, 0))
            }
        }
    }

    /* two random exercises out of plank, lotos position and lotos face */
    private fun addYogaExercises() {
        val rnd = Random(Clock.now())
        // Two different yoga blocks out of three; lotos position has exactly one idle, lotos face
        // has 1–3 idles (nextInt(1, 4)) and plank 2–5.
        for (exercise in (0..2).shuffled().take(2)) {
            when (exercise) {
                0 -> {
                    commandQueue.add(Triple(4, PLANK_START, 0))
                    repeat(rnd.nextInt(2, 6)) {
                        commandQueue.add(Triple(4, PLANK_IDLE, 0))
                    }
                    commandQueue.add(Triple(4, PLANK_FINISH, 0))
                }
                1 -> {
                    commandQueue.add(Triple(4, LOTOS_START, 0))
                    commandQueue.add(Triple(4, LOTOS_IDLE, 0))
                    commandQueue.add(Triple(4, LOTOS_FINISH, 0))
                }
                2 -> {
                    commandQueue.add(Triple(4, LOTOS_FACE_START, 0))
                    repeat(rnd.nextInt(1, 4)) {
                        commandQueue.add(Triple(4, LOTOS_FACE_IDLE, 0))
                    }
                    commandQueue.add(Triple(4, LOTOS_FACE_FINISH, 0))
                }
            }
        }
    }

    override fun doTick(deltaMillis: Long) {
        if (stateCode < FITNESS_OFFSET) {
            super.doTick(deltaMillis)
            return
        }
        when (stateCode) {

            PRESS_START, PRESS_FINISH, PRESS_ANIMATION, BREATHE_AFTER, PLANK_START, PLANK_IDLE, PLANK_FINISH, LOTOS_START, LOTOS_IDLE, LOTOS_FINISH, LOTOS_FACE_START, LOTOS_FACE_IDLE, LOTOS_FACE_FINISH, WORKOUT_1, WORKOUT_2, WORKOUT_3, WORKOUT_4, WORKOUT_5, WORKOUT_6, WORKOUT_7 -> {
                // Every clip here is non-looping, so each state lasts one play and then hands over
                // to state 4. doTick has no else branch: a new fitness code left out of this list
                // and the two below is never advanced.
                if (animTrack.isComplete) enterState(4)
            }

            // No completion check here; WORKOUT_8 ends only through the rotation listener set in
            // enterState.
            WORKOUT_8 -> {
                val startPos = terrain.pointAt(9).toVector2()
                val endPos = startPos + Vector2(70f, 0f)

                val time = trackMoonwalk.trackTime
                val rTime = trackMoonwalk.trackRemainingTime
                // The eased fraction of the moonwalk clip played: 1 s in with 3 s left gives 0.25
                // before smoothStep.
                val alpha = MathUtils.smoothStep(time / (rTime + time))
                // Only worldX moves; worldZ keeps whatever value it had.
                actor.worldX = MathUtils.lerp(startPos.x, endPos.x, alpha)
            }

            WORKOUT_9 -> {
                val startPos = terrain.pointAt(9).toVector2()
                val endPos = startPos + Vector2(70f, 0f)

                val time = trackMoonwalk.trackTime
                val rTime = trackMoonwalk.trackRemainingTime
                val alpha = MathUtils.smoothStep(time / (rTime + time))
                // Same easing as WORKOUT_8 but from the far end back to terrain point 9.
                actor.worldX = MathUtils.lerp(endPos.x, startPos.x, alpha)
            }
        }
    }

    override fun mapToRotationAnim(walkAnim: String, alpha: Boolean): String? {
        // These two clips get rotation/rotation whatever alpha is; all other clips are mapped by
        // the base class.
        if (walkAnim == "fitnes/press_finish" || walkAnim == "fitnes/breath_after_workout") return "rotation/rotation"
        return super.mapToRotationAnim(walkAnim, alpha)
    }

    companion object {
        /* fitness states */
        const val FITNESS_OFFSET = 2000
        const val PRESS_START = FITNESS_OFFSET + 0
        const val PRESS_FINISH = FITNESS_OFFSET + 1
        const val PRESS_ANIMATION = FITNESS_OFFSET + 2
        const val BREATHE_AFTER = FITNESS_OFFSET + 3
        const val PLANK_START = FITNESS_OFFSET + 4
        const val PLANK_IDLE = FITNESS_OFFSET + 5
        const val PLANK_FINISH = FITNESS_OFFSET + 6
        const val WORKOUT_1 = FITNESS_OFFSET + 7
        const val WORKOUT_2 = FITNESS_OFFSET + 8
        const val WORKOUT_3 = FITNESS_OFFSET + 9
        const val WORKOUT_4 = FITNESS_OFFSET + 10
        const val WORKOUT_5 = FITNESS_OFFSET + 11
        const val WORKOUT_6 = FITNESS_OFFSET + 12
        const val WORKOUT_7 = FITNESS_OFFSET + 13
        const val WORKOUT_8 = FITNESS_OFFSET + 14
        const val WORKOUT_9 = FITNESS_OFFSET + 15
        const val LOTOS_START = FITNESS_OFFSET + 16
        const val LOTOS_IDLE = FITNESS_OFFSET + 17
        const val LOTOS_FINISH = FITNESS_OFFSET + 18
        const val LOTOS_FACE_START = FITNESS_OFFSET + 19
        const val LOTOS_FACE_IDLE = FITNESS_OFFSET + 20
        const val LOTOS_FACE_FINISH = FITNESS_OFFSET + 21
    }
}
