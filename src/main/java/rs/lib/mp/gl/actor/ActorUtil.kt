package rs.lib.mp.gl.actor

import java.util.Collections
import java.util.WeakHashMap
import rs.lib.mp.pixi.Container

/**
 * Keeps the actors of set-up containers in world-z order: the farthest first, so nearer ones are drawn
 * and hit on top of them; the containers' other children stay above the actors.
 */
object ActorUtil {
    /**
     * A weak set, so containers referenced nowhere else can be garbage collected without being
     * unregistered.
     */
    private val containers = Collections.newSetFromMap(WeakHashMap<Container, Boolean>())

    @JvmStatic
    fun setupContainer(container: Container) {
        containers.add(container)
        // Actors already inside are sorted now; later ones are placed as their z changes or they
        // reach a stage.
        container.children.filterIsInstance<Actor2d>().forEach { updateZOrder(it) }
    }

    /** Moves the actor to its place by world z among its parent's children, if the parent is set up. */
    @JvmStatic
    fun updateZOrder(actor: Actor2d) {
        val parent = actor.parent ?: return
        // Actors with no parent, or with a parent that is not set up, keep their place.
        if (parent !in containers) return
        val children = parent.children
        // The list is edited directly, so parent and stage links stay untouched and no invalidate
        // runs.
        children.remove(actor)
        var i = 0
        // Actors at least as far are skipped, so an actor goes after equal z. Example: z 5, 3, 1
        // with a new 3 gives 5, 3, new 3, 1.
        while (i < children.size && children[i].let { it is Actor2d && it.worldZ >= actor.worldZ }) i++
        children.add(i, actor)
    }
}
