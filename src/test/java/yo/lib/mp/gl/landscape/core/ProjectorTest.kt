/*
 * Round-trips ground points (y 0) through the projector of a 320 by 470 view with horizon level
 * 100 and vector scale 2. Unprojection must recover depth, x and y. x 0 projects to 160, half the
 * width. Very far points approach screen y 200, the horizon level times the scale. Nearer depths
 * get a larger scale.
 */
package yo.lib.mp.gl.landscape.core

import j6.Vector3
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeManifest

class ProjectorTest {
    @Test
    fun groundPointsGoToScreenAndBackAndShrinkWithDepth() {
        val view = LandscapeView()
        view.setLandscape(Landscape(LandscapeInfo("v", LandscapeManifest().apply { defaultView.horizonLevel = 100 })))
        view.setSize(320f, 470f)
        view.setVectorScale(2f)
        val p = view.projector
        for ((x, z) in listOf(-50f to 300f, 120f to 455f, 0f to 210f)) {
            val screen = p.project(Vector3(x, 0f, z))
            val depth = p.unprojectZ(screen.y)
            assertEquals(z, depth, 1e-2f)
            assertEquals(x, p.unprojectX(screen.x, depth), 1e-3f)
            assertEquals(0f, p.unprojectY(screen.y, depth), 1e-3f)
        }
        assertEquals(160f, p.project(Vector3(0f, 0f, 400f)).x, 0f)
        assertEquals(200f, p.project(Vector3(0f, 0f, 1e9f)).y, 1e-3f)
        assertTrue(p.scaleAt(210f) > p.scaleAt(455f))
    }
}
