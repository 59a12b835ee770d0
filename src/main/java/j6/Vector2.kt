package j6

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * A 2D vector. Operations give new vectors, except normalize() and limit(), which change this one.
 * rotate() takes degrees; angle() gives radians.
 */
class Vector2(var x: Float, var y: Float) {
    constructor(value: Float) : this(value, value)

    fun add(v: Vector2) = Vector2(x + v.x, y + v.y)

    fun sub(v: Vector2) = Vector2(x - v.x, y - v.y)

    fun mul(s: Float) = Vector2(x * s, y * s)

    /** Multiplies component by component. */
    fun mul(v: Vector2) = Vector2(x * v.x, y * v.y)

    fun div(s: Float) = Vector2(x / s, y / s)

    fun dot(v: Vector2) = x * v.x + y * v.y

    fun lengthSquared() = x * x + y * y

    fun length() = sqrt(lengthSquared())

    fun normalize() {
        val l = length()
        // A zero vector stays zero instead of becoming NaN.
        if (l > 0f) {
            x /= l
            y /= l
        }
    }

    /**
     * Works on a copy, so this vector is unchanged.
     */
    fun normalized() = Vector2(x, y).also { it.normalize() }

    /** The angle to the horizontal axis, whichever way along it: 0 along x, PI/2 along y. */
    fun angle() = atan2(abs(y), abs(x))

    fun rotate(degrees: Float): Vector2 {
        // Degrees to radians: 90 gives PI/2, so (1, 0) rotates to about (0, 1).
        val r = degrees * PI.toFloat() / 180f
        return Vector2(x * cos(r) - y * sin(r), x * sin(r) + y * cos(r))
    }

    /** Shortens this vector to max when it is longer. */
    fun limit(max: Float) {
        val l = length()
        // Scales both parts by max/l: (6, 8) limited to 5 gives (3, 4).
        if (l > max) {
            x *= max / l
            y *= max / l
        }
    }

    /**
     * t = 0 gives this and t = 1 gives v; any other t goes beyond the two points.
     */
    fun lerp(v: Vector2, t: Float) = Vector2(x + (v.x - x) * t, y + (v.y - y) * t)

    fun rotated(degrees: Float) = rotate(degrees)

    fun scale(s: Float) = mul(s)

    operator fun plus(v: Vector2) = add(v)

    operator fun minus(v: Vector2) = sub(v)

    /**
     * The times operator multiplies component by component and does not take a dot product.
     */
    operator fun times(v: Vector2) = mul(v)
}
