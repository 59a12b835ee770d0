/*
 * Checks PolygonBounds on a concave outline (its bounds and its point hit tests) and checks that
 * StorageSupport reports scoped storage under the Robolectric runner.
 */
package app

import app.geometry.PolygonBounds
import app.services.StorageSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GeometryAndStorageTest {
    @Test
    fun polygonBoundsAndHitTestOfConcaveShape() {
        // A "U": the notch between x 4..6 reaches down to y 4.
        val u = PolygonBounds(doubleArrayOf(10.0, 10.0, 6.0, 10.0, 6.0, 4.0, 4.0, 4.0, 4.0, 10.0, 0.0, 10.0, 0.0, 0.0, 10.0, 0.0))
        val b = u.bounds!!
        // The bounds come out as x, y, width and height, so the outline spans 0..10 on both axes.
        assertEquals(listOf(0f, 0f, 10f, 10f), listOf(b.x, b.y, b.width, b.height))
        assertTrue(u.contains(2.0, 8.0))
        assertTrue(u.contains(5.0, 2.0))
        // (5, 7) lies in the notch, above y 4 and between x 4 and 6, so it is outside. (5, 2) lies
        // below the notch and is inside.
        assertFalse(u.contains(5.0, 7.0))
        assertFalse(u.contains(11.0, 5.0))
        // An outline with no coordinates has null bounds.
        assertNull(PolygonBounds(DoubleArray(0)).bounds)
    }

    @Test
    fun scopedStorageOnThisPlatform() {
        assertTrue(StorageSupport.isScopedStorageAvailable())
    }
}
