/*
 * Runs a fishing scene for a walker that comes out of its house. doStart fills commandQueue with a
 * fixed script around a random run of fishing clips. applyState starts the clip for each state
 * code of 2000 or more, and doTick calls setState(3) once that clip completes. Lower codes are
 * left to HomeWalkActor.
 */
package app.spine

import creature.CreatureSkeleton
import j6.Vector2
import random.WeightedRandomiser
import kotlin.random.Random

class FishingActor(skelCreature: CreatureSkeleton): HomeWalkActor(skelCreature) {
	/**
	 * Sent as the second element of the first queued command, so setSceneIndex must be called
	 * before doStart for it to count.
	 */
	private var sceneIndex = 0

	override fun applyState (state: Int, arg: Int) {
		if (state < 2000) {
			super.applyState(state, arg)
			return
		}

		when (state) {
			2000 -> {
				val prevMode = mode
				mode = state
				// playBaseAnimation returns the existing track when the name matches currentAnim;
				// clearing it rules that out for the first clip on the new skeleton.
				currentAnim = ""
				spineObject.setSkeleton("fisherman")
				runBaseAnimation("walk_normal")
				dequeueCommand(prevMode)
			}

			2001 -> {
				direction = 1
				// States 2001 to 2006 each play one non-looping clip with a 0.9 s mix at the
				// actor's time scale, and only then set mode.
				animTrack = spineObject.setAnimation(0, "fishing_start", false, false)
				animTrack.setMixDuration(0.9f)
				animTrack.setTimeScale(timeScale)
				mode = state
			}

			2002 -> {
				direction = 2
				animTrack = spineObject.setAnimation(0, "fishing_finish", false, false)
				animTrack.setMixDuration(0.9f)
				animTrack.setTimeScale(timeScale)
				mode = state
			}

			2003 -> {
				animTrack = spineObject.setAnimation(0, "fishing_idle", false, false)
				animTrack.setMixDuration(0.9f)
				animTrack.setTimeScale(timeScale)
				mode = state
			}

			2004 -> {
				animTrack = spineObject.setAnimation(0, "fishing_idle_sleep", false, false)
				animTrack.setMixDuration(0.9f)
				animTrack.setTimeScale(timeScale)
				mode = state
			}

			2005 -> {
				animTrack = spineObject.setAnimation(0, "fishing_success", false, false)
				animTrack.setMixDuration(0.9f)
				animTrack.setTimeScale(timeScale)
				mode = state
			}

			2006 -> {
				animTrack = spineObject.setAnimation(0, "fishing_fail", false, false)
				animTrack.setMixDuration(0.9f)
				animTrack.setTimeScale(timeScale)
				mode = state
			}
		}
	}

	override fun doStart() {

		val startPoint = terrain.pointAt(2)
		actor.setWorldX(startPoint.position.x)
		actor.setWorldZ(startPoint.position.y + 2)
		skeleton.setAlpha(0f)
		skeleton.update(0f)

		// Pairs of a Float and an Int handed to WeightedRandomiser; the picked m sets how many
		// random fishing clips follow the start clip.
		val d = (arrayOf(Pair(1f, 1), Pair(1f, 2), Pair(2f, 3), Pair(3f, 4), Pair(3f, 5)))

		commandQueue.add(Triple(2, sceneIndex, 0))
		commandQueue.add(Triple(1, 2000, 0));        // Switch to the fisherman skeleton
		commandQueue.add(Triple(1, 1002, 0));               // Come out of the house
		commandQueue.add(Triple(1, 1, 3));
		commandQueue.add(Triple(1, 1, 18));
		commandQueue.add(Triple(1, 2001, 0));               // Fishing start
		// Vary random times to fish
		var rnm = Random(time.Clock.now())
		val m = WeightedRandomiser(d).pick()

		for (i in 0 until m) {
			// nextInt(4) gives 0 to 3, so each entry is state 2003 to 2006: idle, idle sleep,
			// success or fail. With m = 2 and draws 1 and 3, the queue gets 2004 then 2006.
			commandQueue.add(Triple(1, 2003 + rnm.nextInt(4), 0)) // Random fishing animation
		}

		commandQueue.add(Triple(1, 2002, 0));               // Fishing is over
		commandQueue.add(Triple(1, 1, 2));
		commandQueue.add(Triple(1, 1001, 0));               // Go back into the house
		commandQueue.add(Triple(1, 5, 0));
		setState(3)
	}

	override fun prepareCommands() {
	}

	fun setSceneIndex (v: Int) {
		sceneIndex = v
	}

	override fun doTick (dt: Long) {
		if (mode < 2000) {
			super.doTick(dt)
			return
		}

		val t = dt * 0.001f

		// Every clip state waits for its track to complete before calling setState(3); 2002 also
		// sets direction back to 1.
		when (mode) {
			2001 -> {
				applyForce2D(Vector2(0f), 4f, t)
				if (animTrack.isComplete()) {
					setState(3)
				}
			}

			2002 -> {
				if (animTrack.isComplete()) {
					direction = 1
					setState(3)
				}
			}

			2003, 2004, 2005, 2006 -> {
				if (animTrack.isComplete()) {
					setState(3)
				}
			}
		}
	}
}
