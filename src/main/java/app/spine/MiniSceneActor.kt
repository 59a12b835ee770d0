/*
 * Plays one short scene chosen by sceneOffset. doStart queues a walk along a found path, the scene
 * state and the way back, or for offset 5 only the scene by the house. enterState starts the clip
 * for codes of 2000 and up, and doTick sends the walker to state 4 when that clip completes.
 */
package app.spine

import j6.Vector2
import creature.CreatureSkeleton
import rs.lib.mp.gl.actor.Actor2d
import kotlin.random.Random

class MiniSceneActor(skelCreature: CreatureSkeleton, private val sceneOffset: Int): VillageWalkerActor(skelCreature) {
	/**
	 * Indexed by state minus 2000 for 2000 to 2004; 2005 uses entry 5 and 2006 entry 6.
	 * mapToRotationAnim and getTransitionDuration also match these names.
	 */
	private val miniSceneAnims = arrayOf(
		"mini_scene/forgot_something"
		,"mini_scene/it_seemed"
		,"mini_scene/look_in_the_sky"
		,"mini_scene/pluck the mushroom"
		,"mini_scene/pluck_a_flower"
		,"mini_scene/shake_ones_fist"
		,"feed_chicken"
	)

	private var currentStep = 0

	/**
	 * Becomes the second element of the first queued command, so it must be set before doStart.
	 */
	fun setCurrentStep (value: Int) {
		currentStep = value
	}

	override fun loadCommands() {

	}

	override fun enterState (state: Int) {
		if (state < 2000) {
			super.enterState(state)
			return
		}

		when (state) {
			2000 -> {
				playAnim(miniSceneAnims[0], false)
				stateCode = state
			}

			2001 -> {
				playAnim(miniSceneAnims[1], false)
				stateCode = state
			}

			2002 -> {
				playAnim(miniSceneAnims[2], false)
				stateCode = state
			}

			2003 -> {
				playAnim(miniSceneAnims[3], false)
				stateCode = state
			}

			2004 -> {
				playAnim(miniSceneAnims[4], false)
				stateCode = state
			}

			2005 -> {
				val dst = terrain.pointAt(2)
				// Puts the walker 45 below point 2's x and 2 past its Z, at Y -7, facing direction
				// 2, which mirrors scaleX to -1.
				actor.setWorldX(dst.position.x - 45f)
				actor.setWorldY(-7f)
				actor.setWorldZ(dst.position.y + 2)

				direction = 2
				spineObject.skeleton.setScaleX(if (direction == 1) 1f else -1f)
				spineObject.setAlpha(1f)
				clearAnimName()
				playAnim(miniSceneAnims[5], false)

				// animation of a home object
				val home = findHomeObject()
				val homeTrack = home?.setAnimation(0, "shake one's fist", false, false)
				homeTrack?.setTimeScale(getBaseTimeScale())

				stateCode = state
				setVelocity(Vector2(0f))
			}

			2006 -> {
				val chickens = getContainer().queryChildren(Regex("chicken"))

				for (child in chickens) {
					// Both casts throw if a matching child is not an Actor2d or its script is not
					// a ChickenController; children without a script are skipped.
					val chickenActor = child as Actor2d
					if (chickenActor.getScript() != null) {
						val s = chickenActor.getScript() as ChickenController
						s.getChickenScript()?.queueIdleSequence()
					}
				}

				playAnim(miniSceneAnims[6], false)

				stateCode = state
			}
		}
	}

	override fun doStart() {
		val dst = terrain.pointAt(2)
		actor.setWorldX(dst.position.x);
		actor.setWorldZ(dst.position.y + 2);
		spineObject.setAlpha(0f)

		// candidate destination points
		val destinations = listOf(9, 0, 1, 3)

		commandQueue.add(Triple(5, currentStep, 0));
		commandQueue.add(Triple(4, 12, 0));

		// sceneOffset selects the scene state. 5 plays on the spot by the house, and 6 walks to
		// point 20 (the chickens). Any other offset walks to a random point from destinations.
		val sceneState = 2000 + sceneOffset

		if (sceneState == 2005) {
			commandQueue.add(Triple(4, sceneState, 0));
		} else {
			val destination = destinations.random(Random)
			val path = findPath(if (sceneState == 2006) 20 else destination)

			commandQueue.add(Triple(4, 8, 0));
			// Forward
			for (i in (1 until path.size)) {
				commandQueue.add(Triple(4, 1, path[i]))
			}

			commandQueue.add(Triple(4, sceneState, 0));
			// Return
			for (i in (path.size - 2 downTo( 0 ) )) {
				commandQueue.add(Triple(4, 1, path[i]))
			}

			commandQueue.add(Triple(4, 7, 0));
		}

		commandQueue.add(Triple(4, 13, 0));

		super.doStart()
	}

	override fun doTick (deltaTime: Long) {
		if (stateCode < 2000) {
			super.doTick(deltaTime)
			return
		}

		val t = deltaTime * 0.001f

		when (stateCode) {
			2000, 2001, 2002, 2003, 2004, 2006 -> {
				applyForce(Vector2(0f), 4f, t, true)
				if (animTrack.isComplete()) {
					enterState(4)
				}
			}

			2005 -> {
				// After the fist scene the walker is put back on point 2 at Y 0, made invisible
				// and sent to state 4.
				if (animTrack.isComplete) {
					val dst = terrain.pointAt(2)
					actor.setWorldX(dst.position.x)
					actor.setWorldY(0f)
					actor.setWorldZ(dst.position.y)
					spineObject.setAlpha(0f)
					enterState(4)
				}
			}
		}
	}

	override fun mapToRotationAnim (walkAnim: String, forwardDirection: Boolean): String? {
		for (anim in miniSceneAnims) {
			if (walkAnim == anim) {
				return "rotation/rotation"
			}
		}

		return super.mapToRotationAnim(walkAnim, forwardDirection)
	}

	override fun getTransitionDuration (cur: String, next: String): Float {

		// The fist clip starts with no blend, right after enterState(2005) has moved the walker.
		if (next == miniSceneAnims[5]) {
			return 0f
		}

		return super.getTransitionDuration(cur, next)
	}

}
