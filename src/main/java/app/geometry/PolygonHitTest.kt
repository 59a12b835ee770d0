package app.geometry

/** Point-in-polygon test over a flat array of x,y pairs, by the even-odd rule. */
object PolygonHitTest {
    fun contains(x: Double, y: Double, points: DoubleArray): Boolean {
        // A trailing odd value in points is ignored.
        val n = points.size / 2
        var inside = false
        var j = n - 1
        for (i in 0 until n) {
            val xi = points[2 * i]
            val yi = points[2 * i + 1]
            val xj = points[2 * j]
            val yj = points[2 * j + 1]
            // Flips on each edge that a ray going right from (x, y) crosses. The straddle test
            // excludes horizontal edges, so yj - yi is never zero.
            if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) inside = !inside
            j = i
        }
        return inside
    }
}
