/*
 * Adds house exit, house entry and skeleton-swap states numbered 1000 and up on top of
 * SpineCreatureBehavior, passing lower codes to the base class. applyState starts the clip for a
 * state. doTick moves and fades the actor while that clip plays, then calls setState(3) when it
 * completes. The door is a sibling named "door", and its clips start together with the walker's.
 */
package app.spine

import creature.CreatureSkeleton
import math.MathUtils
import j6.Vector2
import rs.lib.mp.spine.SpineObject
import rs.lib.mp.spine.SpineTrackEntry

abstract class HomeWalkActor(skelCreature: CreatureSkeleton): SpineCreatureBehavior(skelCreature) {
	/**
	 * The cast throws if the actor's content is not a SpineObject, so construction fails for other
	 * content.
	 */
	protected val skeleton = actor.content as SpineObject
	private var walkPhase = 1
	private var turnState = 4
	/**
	 * Looked up by name on every access; when no child is named "door", the door clips in states
	 * 1001 and 1002 are skipped through the safe calls.
	 */
	private val doorActor: CreatureSkeleton?
		get() {
			return getContainer().getChildByNameOrNull("door") as CreatureSkeleton?
		}
	private val doorSkeleton: SpineObject?
		get() {
			return this.doorActor?.content as SpineObject?
		}

	private val reverseTimeScale = 1.5f
	private var position: Vector2 get() = getCurrentPos(); set(value) = setCurrentPos(value)
	private val baseTimeScale = 1.3f

	override fun handleCommand(cmd: Triple<Int, Int, Int>, prevMode: Int) {
		if (cmd.first < 1000) {
			super.handleCommand(cmd, prevMode)
			return
		}

		// Both codes restore the mode saved before the command; 1003 maps a second element of 1 to
		// direction 2 and any other value to 1. Other codes of 1000 or more are ignored.
		when(cmd.first) {
			1003 -> {
				direction = if(cmd.second == 1) 2 else 1
				mode = prevMode
				setState(3)
			}

			1001 -> {
				mode = prevMode
				setState(1000)
			}
		}
	}

	/**
	 * Reads baseTimeScale during construction, which works because baseTimeScale is declared
	 * earlier; declared after this line it would still be 0f here.
	 */
	@JvmField protected val timeScale = baseTimeScale
	override fun getTimeScale() = timeScale

	override fun playBaseAnimation(anim: String, loop: Boolean, reset: Boolean): SpineTrackEntry {
		if (anim == currentAnim && !reset)
			return animTrack

		animTrack = spineObject.setAnimation(0, anim, loop, reset)

		// The outgoing clip is checked first, so leaving any rotation/rotation clip gives 0.3 s
		// even into walk/walk_back. Entering walk_back or walk_face gives 0 s, and all else 0.9 s.
		// For this reason currentAnim is updated only after the check.
		val dur =
			if (currentAnim.contains("rotation/rotation")) 0.3f
					else if (anim.contains("walk_back") || anim.contains("walk_face")) 0f
			else 0.9f

		animTrack.setMixDuration(dur)

		animTrack.setTimeScale(timeScale)

		currentAnim = anim

		return animTrack
	}

	override fun applyState (state: Int, arg: Int) {
		if (state < 1000) {
			super.applyState(state, arg)
			return
		}

		val prevMode = mode
		mode = state
		pendingArg = arg

		when(mode) {
			1 -> {
				position = Vector2(actor.getWorldX(), actor.getWorldZ())
				val dst = terrain.pointAt(getCurrentCmd().third).position
				isoDelta(position, dst)
				walkPhase = 1
			}

			1000 -> {
				currentAnim = ""
				spineObject.setSkeleton("fisherman")
				runBaseAnimation("walk/walk")
				dequeueCommand(prevMode)
			}

			1001 -> {
				direction = 1
				animTrack = spineObject.setAnimation(0, "home_in", false, false)
				animTrack.setMixDuration(0.3f)
				animTrack.setTimeScale(timeScale)
				val doorTrack = doorSkeleton?.setAnimation(0, "open_home_in", false, false)
				doorTrack?.setTimeScale(timeScale)
			}

			1002 -> {
				direction = 2
				// Set on the animation state directly with a zero mix, so the exit clip starts at
				// once; neither 1001 nor 1002 updates currentAnim.
				animTrack = spineObject.state.setAnimation(0, "home_out", false)
				animTrack.setMixDuration(0f)
				animTrack.setTimeScale(timeScale)
				val doorTrack = doorSkeleton?.setAnimation(0, "open_home_out", false, false)
				doorTrack?.setTimeScale(timeScale)
			}

			1003 -> {
				currentAnim = ""
				spineObject.setSkeleton("village2/man.skel")
				runBaseAnimation("walk/walk")
				dequeueCommand(prevMode)
			}
		}
	}

	override fun doTick (deltaTime: Long) {
		if (mode < 1000) {
			super.doTick(deltaTime)
			return
		}

		val t = deltaTime * 0.001f

		when(mode) {

			1001 -> {
				val tt = animTrack.getTrackTime()
				// For the first second the actor is pulled toward terrain point 2 by the lerp
				// fraction tt, and velocity shrinks by that fraction; at tt = 0.5 it covers half
				// the remaining gap.
				if (animTrack.trackTime <= 1f) {
					val p = terrain.pointAt(2).position
					actor.setWorldX(MathUtils.lerp(actor.getWorldX(), p.x, tt))
					actor.setWorldZ(MathUtils.lerp(actor.getWorldZ(), p.y, tt))
					velocity = velocity.scale((1f - tt))
				} else {
					actor.setWorldZ(457f)
					// Traced from the formula: alpha is 0.5 at trackTime 5.9333 and reaches 0 at
					// 6.4333, after which min keeps it at 0.
					spineObject.setAlpha(1f - Math.min((animTrack.trackTime - 6.4333334f + 1f) / 1f, 1f))
				}

				if (animTrack.isComplete()) {
					setState(3)
				}
			}

			1002 -> {
				// Fades from alpha 0 at 0.2 s to 1 at 0.7 s of the exit clip, held at 1 afterwards
				// by min.
				spineObject.setAlpha(Math.min((animTrack.trackTime - 0.2f) / 0.5f, 1f))
				if (animTrack.trackTime > 1f) {
					actor.setWorldZ(455f)
				}
				if (animTrack.isComplete()) {
					setState(3)
				}
			}

			1000 -> setState(3)
			1 -> {
				// get projection point
				val p1 = Vector2(actor.getWorldX(), actor.getWorldZ())
				val target = this.terrain.pointAt(getCurrentCmd().third).position
				val v = target - position
				val proj = v.dot(p1 - position) / v.dot(v)
				val vd = isoDelta(position, target).normalized()
				var angle = vd.angle() * 57.295776f
				var ts = 3

				if (vd.y > -0.1f || angle < 11.0) {
					ts = 4
				}
				val prevTurnState = turnState
				turnState = ts

				if (proj >= 1.0f || v.length() < 1e-6f) {
					setState(3)
				} else {
					applyForce2D(target.minus(p1).normalized().mul(100f), 2f, t)

					when(walkPhase) {
						1 -> {
							var animName = if (direction == 1) "walk_normal" else "walk_flip"
							if (mode == 1) {
								if (vd.y > -0.1f) {
									if (angle < 11.0)
										animName = animName
									else if (angle < 33.0)
										animName = "walk/diagonal_walk_22"
									else if (angle < 67.0)
										animName = "walk/diagonal_walk_45"
									else
										animName = "walk/walk_face"

									runBaseAnimation(animName)
								} else {
									if (ts == 3 && prevTurnState == 4) {
										runBaseAnimation("rotation/rotation_22_to_from_22", false)
									} else if (currentAnim == "rotation/rotation_22_to_from_22" && !animTrack.isComplete) {
										// let the turn animation finish
									} else {
										animName = if (direction == 1) "walk_normal" else "walk_flip"
										if (angle < 11.0)
											animName = animName
										else if (angle < 33.0)
											animName = "walk/diagonal_walk_from_22"
										else if (angle < 67.0)
											animName = "walk/diagonal_walk_from_45"
										else
											animName = "walk/walk_back"

										runBaseAnimation(animName)
									}
								}
							}
						}

						2 -> {
							if (animTrack.isComplete()) {
								walkPhase = 3
								animTrack = spineObject.setAnimation(0, currentAnim, false, false)
								animTrack.setMixDuration(0.0f)
								animTrack.setReverse(true)
								animTrack.setTimeScale(timeScale * reverseTimeScale)
								spineObject.skeleton.setScaleX(if (direction == 1) 1f else -1f)
							}
						}

						3 -> {
							if (animTrack.trackRemainingTime <= 0.3f) {
								walkPhase = 1
							}
						}
					}
				}
			}

			else -> {
				super.doTick(deltaTime)
			}
		}
	}
}
