/*
 * Runs CreatureWalkScript for skelCreature again and again, starting a new run each time the
 * listener fires.
 */
package app.spine

import creature.CreatureSkeleton
import kotlin.random.Random
import rs.lib.mp.gl.actor.ActorScript
import rs.lib.mp.script.Script
import time.Clock

class WalkScheduler(private val skelCreature: CreatureSkeleton) : ActorScript(skelCreature) {

    fun runWalkScript() {
        // Seeded from the clock, so each run's start delay falls between 25000 and 34999.
        val rnd = Random(Clock.currentTimeMillis())
        val script = CreatureWalkScript(skelCreature)
        script.setStartDelay(rnd.nextInt(25000, 35000))
        runSubScript(script, listener)
    }

    override fun doStart() {
        runWalkScript()
        super.doStart()
    }

    private val listener = object : Script.Listener {
        override fun onEvent (s: Script) {
            runWalkScript()
        }
    }
}
