/*
 * Picks and runs one random activity script for a creature, then picks again whenever that
 * script's listener fires, so activities follow one after another. startBehavior stamps startedAt
 * and a random delay of 20000 to 39999. runIdleAfterWait may only interrupt inside that window,
 * and it sets delay to 0, so a second call does nothing until startBehavior runs again.
 */
package app.spine

import creature.CreatureSkeleton
import kotlin.random.Random
import random.RandomSource
import rs.lib.mp.gl.actor.ActorScript
import rs.lib.mp.script.Script
import time.Clock

class CreatureBehavior(private val skelCreature: CreatureSkeleton) : ActorScript(skelCreature) {

    private val container = (this.skelCreature.landscapeView.landscape as VillageLandscape2).mainView.container
    private val isNight = skelCreature.context.environment.isNight()
    /**
     * The chicken scene is offered only when a "chicken" child exists and it is not night. Night
     * is read once when the object is built; the chickens are looked for at each choice.
     */
    private val canShowChickens get() = container.getChildByNameOrNull("chicken") != null && !isNight
    private val choiceRandom = RandomSource(1)
    private val subChoiceRandom = RandomSource(1)
    private val actionRandom = RandomSource(2)
    private val rnd: Random = Random(Clock.currentTimeMillis())

    private var delay = 0
    private var startedAt: Long = 0

    fun startBehavior() {
        startedAt = Clock.currentTimeMillis()
        delay = rnd.nextInt(20000, 40000)
        // One draw in three goes to the fitness or fishing branch, split evenly by choiceRandom;
        // the other two go to a mini-scene numbered 0 to 6.
        val script: ActorScript = if (rnd.nextInt(3) == 0) {
            if (choiceRandom.nextInt(2) == 0) {
                val creatureVariant = subChoiceRandom.nextInt(3)
                FitnessCreature(skelCreature, creatureVariant).apply {
                    animationId = delay
                }
            } else {
                FishingActor(skelCreature).apply {
                    setSceneIndex(delay)
                }
            }
        } else {
            var choice = actionRandom.nextInt(7)
            // Scene 6 is the chicken scene; when it is not offered, draws repeat until a value
            // from 0 to 5 comes up.
            if (choice == 6 && !canShowChickens) {
                while (choice == 6) choice = actionRandom.nextInt(7)
            }
            MiniSceneActor(skelCreature, choice).apply {
                setCurrentStep(delay)
            }
        }
        runSubScript(script, scriptListener)
    }

    fun runIdleAfterWait() {
        if (!isWaiting()) return
        startedAt = Clock.currentTimeMillis()
        delay = 0
        // Prefers the chicken scene whenever it is offered; otherwise draws from scenes 0 to 5,
        // which never include 6.
        val script = if (canShowChickens) {
            MiniSceneActor(skelCreature, 6).apply {
                setCurrentStep(delay)
            }
        } else {
            val choice = actionRandom.nextInt(6)
            MiniSceneActor(skelCreature, choice).apply {
                setCurrentStep(delay)
            }
        }
        runSubScript(script, scriptListener)
    }

    override fun doStart() {
        startBehavior()
        super.doStart()
    }

    /**
     * True only while fewer than delay milliseconds have passed since startedAt, so with delay 0
     * it is false.
     */
    private fun isWaiting() = Clock.currentTimeMillis() - startedAt < delay

    private val scriptListener = object : Script.Listener {
        override fun onEvent (s: Script) {
            startBehavior()
        }
    }
}
