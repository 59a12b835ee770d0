package rs.lib.mp.gl.actor

import rs.lib.mp.event.Event
import rs.lib.mp.script.Script

/** A script that drives an actor: from its start to its finish it is ticked by the actor's ticker. */
open class ActorScript(val actor: Actor2d) : Script() {
    /**
     * Kept as one instance, so finish removes exactly the function that start added.
     */
    private val onTick = { _: Event -> tick(actor.ticker.deltaMs.toLong()) }

    override fun start() {
        // Only the first start subscribes; Signal would skip a duplicate anyway.
        if (!isStarted) actor.ticker.onTick.add(onTick)
        super.start()
    }

    override fun finish() {
        actor.ticker.onTick.remove(onTick)
        super.finish()
    }
}
