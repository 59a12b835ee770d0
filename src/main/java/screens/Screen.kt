package screens

import app.StageContext
import container.LayoutContainer
import layout.HorizontalLayout
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import rs.lib.mp.gl.ui.RsContainer
import rs.lib.mp.pixi.DisplayObject
import ui.header.HeaderView
import ui.landscape.LandscapeController

/**
 * The landscape screen over the whole stage, bottom to top: the landscape view, the touch area (it
 * takes touches in edit mode only, so the landscape gets them otherwise), the overlay (the HUD layer),
 * the header and the bottom container. The header is built when the screen first reaches a stage.
 * onAfterLayout fires after each layout.
 */
class Screen(private val stageContext: StageContext) : RsContainer() {
    private val landscapeController = LandscapeController(stageContext)
    val touchArea = DisplayObject().apply { name = "touchArea" }
    private val overlay = RsContainer()
    private val bottomContainer = LayoutContainer(HorizontalLayout())
    lateinit var header: HeaderView
        private set
    val onAfterLayout = Signal<Event>()

    init {
        // The add order sets the z-order, bottom first; the header is inserted below
        // bottomContainer later.
        addChild(landscapeController.getLandscapeView())
        addChild(touchArea)
        addChild(overlay)
        addChild(bottomContainer)
    }

    fun getStageContext() = stageContext

    fun getLandscapeController() = landscapeController

    fun getOverlay() = overlay

    fun getBottomContainer() = bottomContainer

    fun isEditMode() = touchArea.isInteractive

    /** The level tells how far the UI gives way to the edit; this screen has one way. */
    fun setEditMode(on: Boolean, level: Int) {
        // level is ignored here.
        touchArea.isInteractive = on
    }

    override fun doStageAdded() {
        // The header is built once, and a later stage add keeps the same header.
        if (!::header.isInitialized) {
            header = HeaderView(this)
            header.setInteractive(true)
            // It goes in at bottomContainer's index, so it sits under that container and above the
            // overlay.
            addChildAt(header, getChildren().indexOf(bottomContainer))
        }
        super.doStageAdded()
    }

    override fun doLayout() {
        // No layout happens off-stage.
        val stage = stage ?: return
        val w = stage.getWidth()
        val h = stage.getHeight()
        setSize(w, h)
        val view = landscapeController.getLandscapeView()
        view.setSize(w, h)
        view.setVectorScale(stage.getMetrics().getScale())
        touchArea.setSize(w, h)
        overlay.setSize(w, h)
        header.setWidth(w)
        // The header is one button size high, and its width follows the stage.
        header.setHeight(header.buttonSize.toFloat())
        header.validate()
        bottomContainer.setWidth(w)
        // The container is validated before it is placed, so its height is final when y is
        // computed: with h 800 and height 120, y is 680.
        bottomContainer.validate()
        bottomContainer.setY(h - bottomContainer.getHeight())
        onAfterLayout.dispatch(Event("afterLayout"))
    }
}
