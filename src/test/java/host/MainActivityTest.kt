/*
 * Drives MainActivity's landscape screen through touch events and the activity's own calls, then
 * checks the header layout, the edit-landscape wizard, the horizon-line page, the options panel
 * and the location session. Each test calls start(), which builds the activity through setup() and
 * runs 100 ms of the paused main looper so the frame loop lays the screen out. touch() sends one
 * MotionEvent into the window's decor view and runs 20 ms more so the scene handles it. The
 * getters at the top are read anew on each use, so they follow the current screen, header and
 * wizard. reset() puts the global RTL and auto-update switches back after each test, because both
 * outlive the activity.
 */
package host

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.gl.ui.RsButton
import rs.lib.mp.pixi.ColorRect
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Point
import rs.lib.mp.pixi.Sprite
import script.DebugSwitches
import settings.UiSettings
import ui.header.HeaderContent
import ui.landscape.LandscapeModel.Mode
import ui.landscape.LocationSession
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.GeneralOptions
import java.io.File
import java.time.Duration

/** The landscape screen's jobs, run from host.MainActivity with touches into its window. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var app: ActivityController<MainActivity>
    private lateinit var a: MainActivity
    private val window get() = a.landscapeWindow
    private val screen get() = window.getView().getScreen()
    private val header get() = screen.header
    private val wizard get() = window.getWizardController()
    /**
     * The wizard's action button is the first child of its horizontal container; the tests tap it
     * for Next and Finish.
     */
    private val actionButton get() = wizard.hContainer.children[0] as RsButton
    /**
     * The header's last child is its content: a HeaderContent in regular mode, and an RsButton
     * whose label is the page title in edit mode, which title() reads.
     */
    private val content get() = header.children.last()

    @After
    fun reset() {
        UiSettings.isRtl = false
        DebugSwitches.disableAutoUpdate = false
    }

    private fun start() {
        app = Robolectric.buildActivity(MainActivity::class.java).setup()
        a = app.get()
        frames()
    }

    /**
     * Nothing in the app, frame loop included, runs unless this idles the paused main looper for
     * the given simulated time.
     */
    private fun frames(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun touch(action: Int, x: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        // Down time and event time are both now; the last argument is the meta state.
        val e = MotionEvent.obtain(t, t, action, x, y, 0)
        a.window.decorView.dispatchTouchEvent(e)
        e.recycle()
        frames(20)
    }

    private fun tap(o: DisplayObject) {
        // The tap lands on the object's local midpoint, converted to window pixels through its
        // parent chain.
        val p = o.localToGlobal(Point(o.getWidth() / 2, o.getHeight() / 2), Point())
        touch(MotionEvent.ACTION_DOWN, p.x, p.y)
        touch(MotionEvent.ACTION_UP, p.x, p.y)
    }

    private fun title() = (content as RsButton).getLabel().getText()

    @Test
    fun headerLaysOutButtonsAndContentAndFollowsTheMode() {
        start()
        val left = header.leftButton
        assertEquals(0f, left.x, 0f)
        assertEquals(48f, left.getHeight(), 0f)
        // The header spans 320 px: the left button starts at 0, the right button ends at 320, and
        // the content fills the gap, so its width is rightButton.x minus the left width.
        assertEquals(320f, header.rightButton.x + header.rightButton.getWidth(), 0f)
        assertTrue(content is HeaderContent)
        assertEquals(left.getWidth(), content.x, 0f)
        assertEquals(header.rightButton.x - left.getWidth(), content.getWidth(), 0f)

        // Entering edit mode selects the left button, hides the right one and replaces the content
        // with the first page's title.
        tap(left)
        assertEquals(Mode.EDIT_LANDSCAPE, window.getMode())
        assertTrue(left.isSelected)
        assertFalse(header.rightButton.isVisible)
        assertEquals("Horizon Level", title())
        tap(actionButton)
        assertEquals("Pan and Crop", title())
        // Tapping the title goes back one page, from Pan and Crop to Horizon Level.
        tap(content)
        assertEquals("Horizon Level", title())
        // Two taps: Next to the pan page, then Finish, which returns to regular mode.
        tap(actionButton)
        tap(actionButton)
        assertEquals(Mode.REGULAR, window.getMode())
        assertTrue(content is HeaderContent)
        assertTrue(header.rightButton.isVisible)
        assertFalse(left.isSelected)
        // the title listener went with edit mode: a late state change must not reach the header
        wizard.stateChanged.dispatch(wizard)

        // off stage the header misses changes; back on stage it catches up
        a.renderer.stage.removeChild(screen)
        // While the screen is off the stage, the mode change leaves the regular content in place;
        // once the screen is added back, the header shows the title "No page".
        window.setMode(Mode.EDIT_LANDSCAPE)
        assertTrue(content is HeaderContent)
        a.renderer.stage.addChild(screen)
        assertEquals("No page", title())
    }

    @Test
    fun headerIsMirroredRightToLeft() {
        // Set before start() so the header is laid out right to left from the first frame; reset()
        // clears it afterwards.
        UiSettings.isRtl = true
        start()
        val left = header.leftButton
        // Mirrored, the left button's x is 320, the right edge, and the test expects a hit at
        // 315,20 to fall inside it.
        assertEquals(320f, left.x, 0f)
        assertTrue(left.hitTest(315f, 20f))
        assertEquals(320f - left.getWidth(), content.x + content.getWidth(), 0f)
        tap(left)
        assertEquals(Mode.EDIT_LANDSCAPE, window.getMode())
    }

    @Test
    fun wizardWalksItsPagesAndRestoresTheBar() {
        start()
        val bottom = screen.getBottomContainer()
        val regularLayout = bottom.getLayout()
        tap(header.leftButton)
        assertTrue(wizard.running)
        assertSame(wizard.horizonPage, wizard.currentPage)
        assertEquals("Next", actionButton.getLabel().getText())
        // In edit mode the bottom container ends at 470 px, the same bound the horizon level is
        // clamped to in the next test.
        assertEquals(470f, bottom.y + bottom.getHeight(), 0f)
        assertTrue(actionButton.getHeight() > 0f)
        // A second start while the wizard is running throws an Error reading "Already running";
        // fail() catches the case where nothing is thrown.
        try {
            wizard.start()
            fail()
        } catch (e: Error) {
            assertEquals("Already running", e.message)
        }
        tap(actionButton)
        assertSame(wizard.panPage, wizard.currentPage)
        assertEquals("Finish", actionButton.getLabel().getText())
        // Back steps one page back, and on the first page it ends the wizard, restores the regular
        // bottom layout and empties the bar; only a third back, in regular mode, finishes the
        // activity.
        a.onBackPressed()
        assertSame(wizard.horizonPage, wizard.currentPage)
        a.onBackPressed()
        assertFalse(wizard.running)
        assertEquals(Mode.REGULAR, window.getMode())
        assertSame(regularLayout, bottom.getLayout())
        assertTrue(bottom.children.isEmpty())
        assertFalse(a.isFinishing)
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }

    @Test
    fun horizonPageDragsTheLineClampsAndWritesTheManifest() {
        start()
        tap(header.leftButton)
        // The horizon page adds a line, a thumb sprite and a message label to the screen; the test
        // finds each by its type or name.
        val line = screen.children.first { it is ColorRect }
        val thumb = screen.children.first { it is Sprite }
        val label = screen.children.first { it.name == "message-label" }
        val manifest = screen.getLandscapeController().getLandscape().getMainInfo().manifest
        // Animation stays off while the page is shown and comes back on after Finish.
        assertFalse(a.renderer.getAnimationController().isEnabled)
        touch(MotionEvent.ACTION_DOWN, 100f, 200f)
        // A move to 120,250 puts the line's top at 250 with height 220 (470 minus 250), puts the
        // thumb under the finger, hides the label and writes 250 into the manifest at once.
        touch(MotionEvent.ACTION_MOVE, 120f, 250f)
        assertEquals(250f, line.y, 0f)
        assertEquals(220f, line.getHeight(), 0f)
        assertEquals(120f, thumb.x, 0f)
        assertEquals(250f, thumb.y, 0f)
        assertFalse(label.isVisible)
        assertEquals(250, manifest.defaultView.horizonLevel)
        // Dragged below the bottom the level clamps to 470, and above the top it clamps to 0.
        touch(MotionEvent.ACTION_MOVE, 120f, 900f)
        assertEquals(470, manifest.defaultView.horizonLevel)
        touch(MotionEvent.ACTION_MOVE, 120f, -30f)
        assertEquals(0, manifest.defaultView.horizonLevel)
        // Cancel ends the drag: the label shows again and the thumb recentres at x 160, half the
        // 320 px width, while the landscape view holds the clamped level 0.
        touch(MotionEvent.ACTION_CANCEL, 120f, -30f)
        assertTrue(label.isVisible)
        assertEquals(160f, thumb.x, 0f)
        assertEquals(0, window.getView().getScreen().getLandscapeController().getLandscapeView().getHorizonLevelPx())

        // Finish removes all three overlays and leaves edit mode.
        tap(actionButton)
        assertNull(line.parent)
        assertNull(thumb.parent)
        assertNull(label.parent)
        assertFalse(screen.isEditMode())
        assertTrue(a.renderer.getAnimationController().isEnabled)
    }

    @Test
    fun panPageShowsItsLinesUntilStopped() {
        start()
        tap(header.leftButton)
        tap(actionButton)
        assertTrue(wizard.messageLabel.isVisible)
        assertEquals("Arrange the landscape on the screen\nZoom with your fingers",
            wizard.messageLabel.getTextField().getText())
        tap(actionButton)
        assertFalse(wizard.messageLabel.isVisible)
    }

    @Test
    fun panelApplyRecordsTheTapSavesTheOptionsAndOpensTheOrganizer() {
        start()
        val taps = GeneralOptions.landscapeButtonTapCount
        val requests = mutableListOf<Any>()
        window.onOrganizerRequest.add { requests += it }
        // Called directly: the tap count rises by one and is written to options.json in filesDir,
        // onOrganizerRequest fires once with the window, and the panel closes.
        a.panelController.onApply()
        assertEquals(taps + 1, GeneralOptions.landscapeButtonTapCount)
        assertTrue(File(a.filesDir, "options.json").readText().contains("\"landscapeButtonTapCount\":${taps + 1}"))
        assertEquals(listOf<Any>(window), requests)
        assertFalse(a.panelController.visible())
    }

    @Test
    fun locationSessionUpdatesTheWeatherAndReleases() {
        start()
        val s = a.locationSession
        assertTrue(s.location.weather.current.isAutoUpdate && s.location.weather.forecast.isAutoUpdate)
        assertTrue(s.momentModel.astro.isLiveTracking())
        assertTrue(s.location in YoModel.locationManager.locations)
        // Destroying the activity disposes the session's moment model and location and removes the
        // location from the manager.
        app.destroy()
        assertTrue(s.momentModel.isDisposed && s.location.isDisposed)
        assertFalse(s.location in YoModel.locationManager.locations)

        // With the switch on, a new session starts with neither weather part auto-updating;
        // reset() turns it off again.
        DebugSwitches.disableAutoUpdate = true
        val off = LocationSession("test")
        assertFalse(off.location.weather.current.isAutoUpdate || off.location.weather.forecast.isAutoUpdate)
    }
}
