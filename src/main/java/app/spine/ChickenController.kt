/*
 * Keeps a ChickenScript running on one creature: each time the running sub-script fires its
 * listener, a fresh one is created and started, so the loop never ends on its own. The companion
 * holds one timer shared by every controller. Its name switches between "show" and "hide", and
 * each tick either schedules delayed pecks for idle chickens or sends them walking back.
 * wakeChickens does a single pass of the same kind outside the timer.
 */
package app.spine

import creature.CreatureSkeleton
import kotlin.random.Random
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.gl.actor.Actor2d
import rs.lib.mp.gl.actor.ActorScript
import rs.lib.mp.script.Script
import timer.Timer
import yo.lib.mp.gl.landscape.core.LandscapeView

class ChickenController(
    private val creature: CreatureSkeleton
) : ActorScript(creature) {
    /**
     * Firing this restarts the loop through startSubScript.
     */
    private val subScriptListener = object : Script.Listener {
        override fun onEvent(s: Script) {
            startSubScript()
        }
    }

    fun startSubScript() {
        // A new instance each round, so no state carries over from the previous sub-script.
        val subScript = ChickenScript(creature)
        subScript.setStartAction(0)
        runSubScript(subScript, subScriptListener)
    }

    override fun doStart() {
        // The sub-script is started before the base start runs.
        startSubScript()
        super.doStart()
    }

    /**
     * Null until a sub-script has been run.
     */
    fun getChickenScript(): ChickenScript? = subScript as ChickenScript?

    override fun doFinish() {
        super.doFinish()
    }

    companion object {
        /**
         * Companion-level, so all controllers and every call to startChickenSchedule share this
         * one timer.
         */
        private val timer = Timer(600000L)

        fun startChickenSchedule(view: LandscapeView) {
            // Throws ClassCastException when the view's landscape is not a VillageLandscape2.
            val landscape = view.landscape as VillageLandscape2
            val container = landscape.mainView.container
            timer.name = "show"
            val toShow = "show"
            val toHide = "hide"
            // Each call adds another listener to the shared timer, so calling it twice makes every
            // tick run twice.
            getTimer().onTick.addListener(object : EventListener<Event> {
                override fun onEvent(event: Event) {
                    var isSimple = landscape.context.options.isSimpleMode()
                    val chickens = container.queryChildren(Regex("chicken"))
                    if (getTimer().name == toShow) {
                        for (chicken in chickens) {
                            // A matched child that is not an Actor2d throws here. Children without
                            // a script are skipped.
                            chicken as Actor2d
                            if (chicken.script == null) {
                                continue
                            }
                            val script = chicken.script as ChickenController
                            val chickenScript = script.getChickenScript()
                            // Only chickens whose script is not running get a countdown, of 0 to
                            // 499 ms.
                            if (chickenScript != null && !chickenScript.isRunning) {
                                chickenScript.scheduleDelay(Random.nextInt(500))
                            }
                        }
                        getTimer().name = toHide
                        // The next tick comes after the shorter 420000 delay, in the hide phase.
                        getTimer().delay = 420000L
                    } else {
                        // In simple mode the name stays "hide", so later ticks keep landing in
                        // this branch and no show phase follows.
                        if (!isSimple) {
                            for (chicken in chickens) {
                                chicken as Actor2d
                                if (chicken.script == null) {
                                    continue
                                }
                                val script = chicken.script as ChickenController
                                val chickenScript = script.getChickenScript()
                                chickenScript?.startWalkBack()
                            }
                            getTimer().name = toShow
                        }
                        // Set in both modes, so every hide tick leads to a 600000 wait.
                        getTimer().delay = 600000L
                    }
                }
            })
            getTimer().start()
        }

        fun stopChickenSchedule() {
            // Removes every tick listener. The timer itself is not stopped here.
            getTimer().onTick.removeAll()
        }

        fun wakeChickens(view: LandscapeView) {
            val landscape = view.landscape as VillageLandscape2
            val container = landscape.mainView.container
            var isSimple = landscape.context.options.isSimpleMode()
            val chickens = container.queryChildren(Regex("chicken"))
            for (chicken in chickens) {
                chicken as Actor2d
                if (chicken.script == null) {
                    continue
                }
                val script = chicken.script as ChickenController
                val chickenScript = script.getChickenScript()
                // In simple mode, only chickens standing on a peck node and not running get a
                // countdown of 0 to 7999 ms. Running chickens are left alone.
                if (isSimple) {
                    if (chickenScript != null && chickenScript.isPeckablePosition()) {
                        chickenScript.scheduleDelay(Random.nextInt(8000))
                    }
                    continue
                } else {
                    // Outside simple mode only running chickens are sent back, which is the
                    // reverse of the simple-mode case.
                    if (chickenScript != null && chickenScript.isRunning) {
                        chickenScript.startWalkBack()
                    }
                }
            }
        }

        /**
         * Visible to Java as a static method.
         */
        @JvmStatic
        fun getTimer(): Timer {
            return timer
        }
    }
}
