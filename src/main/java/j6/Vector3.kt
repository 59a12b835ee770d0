package j6

import kotlin.math.sqrt

/** A 3D vector (x, y, z); operations give new vectors. xz() is its ground part, x and z as a Vector2. */
class Vector3(var x: Float, var y: Float, var z: Float) {
    constructor(value: Float) : this(value, value, value)

    fun add(v: Vector3) = Vector3(x + v.x, y + v.y, z + v.z)

    fun mul(s: Float) = Vector3(x * s, y * s, z * s)

    fun length() = sqrt(x * x + y * y + z * z)

    /**
     * Drops y: (1, 2, 3) gives (1, 3).
     */
    fun xz() = Vector2(x, z)

    fun setXz(v: Vector2) {
        x = v.x
        // The Vector2's y goes into z, and the height y is left alone.
        z = v.y
    }

    fun scale(s: Float) = mul(s)

    fun set(v: Vector2) = setXz(v)

    fun toVector2() = xz()
}
