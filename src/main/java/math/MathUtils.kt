package math

import kotlin.math.hypot

/** Number helpers for motion: clamping, linear blends and easing. */
object MathUtils {
    /**
     * With min above max, the min check wins.
     */
    fun clamp(value: Float, min: Float, max: Float): Float = if (value < min) min else if (value > max) max else value

    fun clamp01(value: Float): Float = clamp(value, 0f, 1f)

    /**
     * A t outside 0..1 goes beyond the ends; lerp(10, 20, 0.5) = 15.
     */
    fun lerp(from: Float, to: Float, t: Float): Float = from + (to - from) * t

    /** Where value lies between from and to, as a factor clamped to 0..1. */
    fun lerpFactor(value: Float, from: Float, to: Float): Float = clamp01((value - from) / (to - from))

    /** Eases a factor in 0..1 in and out: slow at both ends. */
    fun smoothStep(t: Float): Float = t * t * (3f - 2f * t)

    /**
     * hypot avoids overflow in the squared terms.
     */
    fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Float = hypot(x2 - x1, y2 - y1)
}
