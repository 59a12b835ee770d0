/*
 * Runs a sequence of wizard pages over the landscape screen. start switches the model to edit
 * mode, swaps the bottom container's layout for a vertical one holding the message label and a row
 * with the action button, and subscribes to screen layout and button events; stop stops the
 * current page and then reverses all of this. setCurrentIndex stops the old page, starts the new
 * one and, through the currentPage setter, relabels the button and fires stateChanged.
 * currentIndex stays at -1 after start, so no page runs until next is called.
 */
package wizard

import container.LayoutContainer
import controls.TextButton
import ui.landscape.LandscapeModel
import i18n.Translator
import layout.HorizontalLayout
import layout.Layout
import layout.VerticalLayout
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal

class WizardController(val window: LandscapeModel) {
    var running = false
        private set

    /**
     * Relabelling and stateChanged happen only when the page actually changes; setting the same
     * page again does nothing.
     */
    var currentPage: Page? = null
        set(value) {
            if (field == value) return
            field = value
            updateButtonLabel()
            stateChanged.dispatch(this)
        }

    lateinit var hContainer: LayoutContainer
    /**
     * Saved in start and restored in stop, so the bottom container gets back its previous layout.
     */
    lateinit var oldBottomContainerLayout: Layout

    val stateChanged = Signal<Any>()

    var pages: Array<Page> = arrayOf()
    /**
     * -1 means no page is running.
     */
    private var currentIndex = -1
    private val actionButton = TextButton().apply {
        name = "action-button"
        applySkin()
    }
    val messageLabel = TextButton().apply {
        name = "message-label"
        applySkin()
    }
    /**
     * Pages are built on first access and are not added to pages here.
     */
    private val horizonPageLazy = kotlin.lazy { HorizonPage(this) }
    private val panPageLazy = kotlin.lazy { PanPage(this) }


    val horizonPage: HorizonPage
        get() = horizonPageLazy.value

    val panPage: PanPage
        get() = panPageLazy.value



    /**
     * Example with two pages: index 0 gives true and the button reads Next, index 1 gives false
     * and it reads Finish; -1 also gives Finish.
     */
    private fun hasNext(): Boolean {
        return currentIndex != -1 && currentIndex < pages.size - 1
    }

    private fun updateButtonLabel() {
        val label = if (hasNext()) "Next" else "Finish"
        actionButton.getTextField().setText(Translator.translate(label))
        actionButton.invalidate()
    }

    private fun onAfterScreenLayout(e: Event) {
        currentPage?.onLayoutChanged()
    }



    private fun onNextButtonAction(e: Event) {
        next()
    }

    fun exit() {
        stop()
    }

    /**
     * From -1 this starts page 0; from the last index, or with an empty pages array, it stops the
     * wizard, which throws if the wizard is not running.
     */
    fun next() {
        if (currentIndex < pages.size - 1) {
            setCurrentIndex(currentIndex + 1)
            return
        }

        stop()
    }

    /**
     * Returns false only when the wizard is not running; at the first page, or when no page is
     * running, it stops the wizard and still returns true.
     */
    fun previous(): Boolean {
        if (!running) return false
        if (currentIndex > 0) {
            setCurrentIndex(currentIndex - 1)
            return true
        }
        stop()
        return true
    }

    fun getLandscapeScreen() = window.getView().getScreen()

    fun start() {
        if (running) throw Error("Already running")
        window.setMode(LandscapeModel.Mode.EDIT_LANDSCAPE)
        running = true
        // Gap and margin are 16 scaled by density, e.g. density 2 gives 32.
        val density = checkNotNull(window.getView().getStage()).getDisplayInfo().getDensity()
        // The bound function references used here compare equal to the ones created in stop, which
        // lets remove match these listeners.
        getLandscapeScreen().onAfterLayout.add(::onAfterScreenLayout)
        actionButton.onAction.add(::onNextButtonAction)
        val layoutParent = getLandscapeScreen().getBottomContainer()
        oldBottomContainerLayout = layoutParent.getLayout()
        val bottomContainerLayout = VerticalLayout()
        bottomContainerLayout.setGap(density * 16)
        bottomContainerLayout.setMargin(density * 16)
        bottomContainerLayout.setAlignment(Layout.FILL)
        layoutParent.setLayout(bottomContainerLayout)
        layoutParent.addChild(messageLabel)
        messageLabel.setVisible(false)
        val horizontalLayout = HorizontalLayout()
        hContainer = LayoutContainer(horizontalLayout)
        horizontalLayout.setAlignment(Layout.FILL)
        hContainer.setLayout(horizontalLayout)
        hContainer.addChild(actionButton)
        layoutParent.addChild(hContainer)
        getLandscapeScreen().invalidate()
        updateButtonLabel()
    }






    val currentPageTitle: String
        get() = currentPage?.getTitle() ?: "No page"

    fun getLandscapeTitle(): String = currentPageTitle

    fun getOnLandscapeTitleChange(): Signal<Any> = stateChanged

    /**
     * Tapping the title acts as a back step.
     */
    fun onTitleClick() {
        previous()
    }

    /**
     * The old page is stopped before the new one starts, and currentPage is updated between the
     * two; an index of -1 leaves no page running.
     */
    fun setCurrentIndex(index: Int) {
        if (currentIndex == index) return
        currentIndex = index
        currentPage?.stop()
        currentPage = if (index != -1) pages[index] else null
        currentPage?.start()
    }

    /**
     * running is cleared first, then the current page is stopped while the bottom container still
     * holds its children, and only after that are the listeners, children and layout restored.
     */
    fun stop() {
        if (!running) throw Error("Not running")
        running = false
        setCurrentIndex(-1)
        val layoutParent = getLandscapeScreen().getBottomContainer()
        getLandscapeScreen().onAfterLayout.remove(::onAfterScreenLayout)
        actionButton.onAction.remove(::onNextButtonAction)
        layoutParent.removeChild(hContainer)
        layoutParent.removeChild(messageLabel)
        layoutParent.setLayout(oldBottomContainerLayout)
        window.setMode(LandscapeModel.Mode.REGULAR)

    }

}
