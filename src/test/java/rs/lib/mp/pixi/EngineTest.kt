/*
 * Checks scene-engine rules with no Android runner. The tests cover how points map through parent
 * offsets, scale and pivot, and which object a press, release or tap reaches on the stage. They
 * also cover how vertical and horizontal layouts place children with gap, margin and alignment.
 */
package rs.lib.mp.pixi

import container.LayoutContainer
import layout.HorizontalLayout
import layout.Layout
import layout.VerticalLayout
import org.junit.Assert.*
import org.junit.Test
import rs.lib.mp.gl.ui.RsButton

/** The scene engine's rules the screen rests on: transforms, motion dispatch, layouts. */
class EngineTest {
    private fun rect(w: Float, h: Float) = ColorRect().apply { setSize(w, h) }

    @Test
    fun pointsConvertThroughTheParentChain() {
        val stage = Stage(2f)
        val c = Container().apply { x = 10f; y = 20f; scaleX = 2f; scaleY = 2f }
        val o = rect(4f, 4f).apply { x = 5f; y = 5f; pivotX = 1f; pivotY = 1f }
        stage.addChild(c)
        c.addChild(o)
        val g = o.localToGlobal(Point(3f, 1f), Point())
        // Worked example for x: local 3 minus pivot 1 is 2, plus the object's x of 5 is 7, times
        // the container's scale of 2 is 14, plus the container's x of 10 is 24. For y, 1 - 1 + 5 =
        // 5, times 2 plus 20 is 30. The stage's own scale of 2 does not enter the result.
        assertEquals(10f + (5f + 2f) * 2f, g.x, 0f)
        assertEquals(20f + 5f * 2f, g.y, 0f)
        val back = o.globalToLocal(g, g)
        assertEquals(3f, back.x, 1e-5f)
        assertEquals(1f, back.y, 1e-5f)
        assertSame(stage, o.stage)
        stage.removeChild(c)
        assertNull(o.stage)
    }

    @Test
    fun motionGoesToTheTopmostInteractiveObjectThatTookTheDown() {
        val stage = Stage(1f)
        val below = rect(100f, 100f).apply { isInteractive = true }
        val button = RsButton().apply { setSize(50f, 50f) }
        val cover = rect(100f, 100f)
        listOf(below, button, cover).forEach(stage::addChild)
        val got = mutableListOf<String>()
        below.onMotion.add { got += "below" }
        stage.onMotion.add { got += "stage" + if (it.isTap) " tap" else "" }
        var clicks = 0
        button.onClick.add { clicks++ }

        // Action 0 is a press and 1 a release. The button takes the press at 10,10 although the
        // cover, never made interactive, lies above it. A release at 80,80, outside the button,
        // gives no click, and one at 12,12 gives one. Neither pair reaches the below or stage
        // listeners.
        stage.dispatchMotion(RsMotionEvent(0, 10f, 10f, 0, true, 0))
        stage.dispatchMotion(RsMotionEvent(1, 80f, 80f, 0, true, 100))
        assertEquals(0, clicks)
        stage.dispatchMotion(RsMotionEvent(0, 10f, 10f, 0, true, 200))
        stage.dispatchMotion(RsMotionEvent(1, 12f, 12f, 0, true, 300))
        assertEquals(1, clicks)
        assertTrue(got.isEmpty())

        // With the button hidden, the interactive rect below takes each press and the stage hears
        // it as well; only the release 5 px from its press counts as a tap, and the one 30 px away
        // does not.
        button.isVisible = false
        stage.dispatchMotion(RsMotionEvent(0, 10f, 10f, 0, true, 400))
        stage.dispatchMotion(RsMotionEvent(1, 15f, 10f, 0, true, 500))
        stage.dispatchMotion(RsMotionEvent(0, 10f, 10f, 0, true, 600))
        stage.dispatchMotion(RsMotionEvent(1, 40f, 10f, 0, true, 700))
        assertEquals(listOf("below", "stage", "below", "stage tap", "below", "stage", "below", "stage"), got)
    }

    @Test
    fun layoutsPlaceChildrenWithGapMarginAndAlignment() {
        val v = VerticalLayout().apply { setGap(4f); setMargin(2f); setAlignment(Layout.CENTER) }
        val box = LayoutContainer(v).apply { setWidth(100f) }
        val a = rect(20f, 10f)
        val b = rect(40f, 6f)
        box.addChild(a)
        box.addChild(b)
        box.validate()
        // Centred in 100 px: a sits at (100 - 20) / 2 = 40 and b at 30. b's y is margin 2 + a's
        // height 10 + gap 4 = 16, and the height is 2 + 10 + 4 + 6 + 2 = 24.
        assertEquals(40f, a.x, 0f)
        assertEquals(30f, b.x, 0f)
        assertEquals(16f, b.y, 0f)
        assertEquals(24f, box.getHeight(), 0f)
        v.setAlignment(Layout.FILL)
        a.isVisible = false
        box.validate()
        // FILL stretches b to 100 minus both margins, 96, and the hidden a is skipped, so b starts
        // at the margin, 2.
        assertEquals(96f, b.getWidth(), 0f)
        assertEquals(2f, b.y, 0f)

        val h = HorizontalLayout().apply { setGap(4f); setAlignment(Layout.END) }
        box.setLayout(h)
        a.isVisible = true
        box.validate()
        // END packs children against the right edge with no margin: b, 96 wide, ends at 100, then
        // a 4 px gap, so a starts at 100 - 96 - 4 - 20 = -20. The height becomes the tallest
        // child's, 10.
        assertEquals(100f - 96f - 4f - 20f, a.x, 0f)
        assertEquals(10f, box.getHeight(), 0f)
    }
}
