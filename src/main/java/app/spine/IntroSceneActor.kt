/*
 * Scripts an intro walk: doStart places the walker invisibly at terrain point 2, queues three
 * opening commands, then loadCommands' route, then runs VillageWalkerActor's doStart.
 */
package app.spine

import creature.CreatureSkeleton

class IntroSceneActor(skelCreature: CreatureSkeleton): VillageWalkerActor(skelCreature) {

	override fun loadCommands() {
		// The route walks terrain points from the third element in order 9, 12, 14, 15, 10, 11,
		// 13, 20, 3, 2.
		commandQueue.add(Triple(4, 1, 9));
		commandQueue.add(Triple(4, 1, 12));
		commandQueue.add(Triple(4, 1, 14));
		commandQueue.add(Triple(4, 1, 15));

		commandQueue.add(Triple(4, 1, 10));
		commandQueue.add(Triple(4, 1, 11));
		commandQueue.add(Triple(4, 1, 13));
		commandQueue.add(Triple(4, 1, 20));
		commandQueue.add(Triple(4, 1, 3));
		commandQueue.add(Triple(4, 1, 2));
		commandQueue.add(Triple(4, 7, 0));

		commandQueue.add(Triple(5, 2000, 0));
		commandQueue.add(Triple(4, 8, 0));
	}

	override fun doStart() {
		val dst = terrain.pointAt(2)
		actor.setWorldX(dst.position.x);
		actor.setWorldZ(dst.position.y + 2);
		spineObject.setAlpha(0f)
		spineObject.update(0f)

		commandQueue.add(Triple(4, 12, 0));
		commandQueue.add(Triple(5, 1000, 0));
		commandQueue.add(Triple(4, 8, 0));

		loadCommands()

		super.doStart()
	}
}
