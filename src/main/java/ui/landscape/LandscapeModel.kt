package ui.landscape

import app.StageContext
import rs.lib.mp.event.Signal
import rs.lib.mp.pixi.Stage
import screens.Screen
import wizard.WizardController

/**
 * The landscape window: its mode (regular, or editing the landscape), its view (the screen and the
 * stage it is on), the wizard that edits the landscape, and the requests it passes to its host.
 */
class LandscapeModel(context: StageContext) {
    enum class Mode { REGULAR, EDIT_LANDSCAPE }

    /** The window's view: its screen and the stage the screen is on. */
    class View(private val screen: Screen) {
        fun getScreen() = screen

        fun getStage(): Stage? = screen.stage
    }

    private var mode = Mode.REGULAR
    private val onModeChange = Signal<Any>()
    /**
     * The screen is built with the model, even before it reaches a stage.
     */
    private val view = View(Screen(context))
    /**
     * The wizard is lazy, so it is built only on the first getWizardController().
     */
    private val wizard by lazy { WizardController(this) }

    /** Fires when showOrganizer() asks the host for the landscape organizer. */
    val onOrganizerRequest = Signal<Any>()

    fun getMode() = mode

    /** A change fires onModeChange with the new mode. */
    fun setMode(value: Mode) {
        // Setting the same mode fires nothing.
        if (mode == value) return
        mode = value
        onModeChange.dispatch(value)
    }

    fun getOnModeChange() = onModeChange

    fun getView() = view

    fun getWizardController() = wizard

    /**
     * The model itself is sent, so the host can read its mode and view.
     */
    fun showOrganizer() = onOrganizerRequest.dispatch(this)
}
