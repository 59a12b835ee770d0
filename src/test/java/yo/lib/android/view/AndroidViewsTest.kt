/*
 * Builds two small views on the Robolectric application context and checks them through their
 * setters and the child views found by resource id. CheckedPropertyView passes texts, checked
 * state and vertical padding to its children. YoDotsView rebuilds its dots when the count changes
 * and activates at most the selected one.
 */
package yo.lib.android.view

import android.widget.RadioButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import yo.app.R

@RunWith(RobolectricTestRunner::class)
class AndroidViewsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun checkedPropertyViewShowsTextsChecksAndPads() {
        val row = CheckedPropertyView(context)
        row.setTitle("Units")
        row.setSummary("Metric")
        assertEquals("Units", row.title.text.toString())
        assertEquals("Metric", row.summary.text.toString())

        var heard: Boolean? = null
        row.setOnCheckedChangeListener { _, checked -> heard = checked }
        row.setChecked(true)
        assertEquals(true, heard)
        assertTrue(row.findViewById<RadioButton>(R.id.radioButton)!!.isChecked)

        val content = row.findViewById<android.view.View>(R.id.content)!!
        content.setPadding(7, 1, 9, 1)
        // Only top and bottom change: the left 7 and right 9 set just before survive, giving 7,
        // 12, 9, 12.
        row.setTopBottomPadding(12)
        assertEquals(listOf(7, 12, 9, 12),
            listOf(content.paddingLeft, content.paddingTop, content.paddingRight, content.paddingBottom))
    }

    @Test
    fun dotsRebuildAndActivateOnlyTheSelectedOne() {
        val dots = YoDotsView(context)
        dots.setDrawableRes(R.drawable.dot_indicator)
        dots.setItemsCount(4)
        // Lowering the count from 4 to 3 must leave exactly three dots, not add to the old four.
        dots.setItemsCount(3)
        assertEquals(3, dots.childCount)

        dots.setSelected(1)
        assertEquals(listOf(false, true, false), (0 until 3).map { dots.getChildAt(it).isActivated })
        val dot = dots.getChildAt(1).background
        assertTrue(dot.isStateful)

        // Index 3 is past the last of three dots, and then no dot is activated.
        dots.setSelected(3)
        assertFalse((0 until 3).any { dots.getChildAt(it).isActivated })
    }
}
