/*
 * Computes the axis-aligned bounding rectangle of a polygon given as a flat array of alternating x
 * and y values, and delegates point-in-polygon tests to PolygonHitTest with the same array.
 */
package app.geometry

import rs.lib.mp.pixi.Rectangle

class PolygonBounds(private val points: DoubleArray)  {
    /**
     * Holds the computed rectangle once any point has been seen, so later reads reuse it; it stays
     * null for an empty array, and then every read scans again.
     */
    private var myBounds: Rectangle? = null

    val bounds: Rectangle?
        get() {
            var b = myBounds
            if (b == null) {
                // Counts whole x,y pairs, so a trailing odd value is ignored.
                val n = points.size / 2
                (0..n - 1).forEach { i ->
                    val rx = points[2 * i]
                    val ry = points[2*i+1]
                    if (b == null) {
                        // The first point gives a zero-size rectangle that later points grow.
                        b = Rectangle(rx.toFloat(), ry.toFloat(), 0.0f, 0.0f)
                        myBounds = b
                    } else {
                        // b is a captured var changed inside the lambda, so Kotlin cannot
                        // smart-cast it and needs b!! on each use.
                        if (rx < b!!.x) {
                            // Moving the left edge keeps the right edge fixed: with x=5 and
                            // width=3 (right edge 8), rx=2 gives width 6 and x 2, so the right
                            // edge is still 8.
                            b!!.width = (b!!.width + b!!.x - rx).toFloat()
                            b!!.x = rx.toFloat()
                        }
                        if (ry < b!!.y) {
                            b!!.height = (b!!.height + b!!.y - ry).toFloat()
                            b!!.y = ry.toFloat()
                        }
                        if (rx > b!!.x + b!!.width) {
                            b!!.width = (rx - b!!.x).toFloat()
                        }
                        if (ry > b!!.y + b!!.height) {
                            b!!.height = (ry - b!!.y).toFloat()
                        }
                    }
                }
            }
            return b
        }

    fun contains(x: Double, y: Double): Boolean {
        return PolygonHitTest.contains(x, y, points)
    }
}
