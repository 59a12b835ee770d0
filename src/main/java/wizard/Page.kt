/*
 * Base for wizard steps: start and stop guard a running flag around the subclass's onStart and
 * onStop, and each layout request ends in onLayout.
 */
package wizard

abstract class Page(private val host: WizardController, private val type: PageType, private val title: String) {
    enum class PageType {
        HORIZON,
        PAN,
    }

    private var running = false



    /**
     * running is cleared only after onStop returns, so if onStop throws, the page stays marked as
     * running.
     */
    fun stop() {
        if (!running) throw Error("Not running")
        onStop()
        running = false
    }

    protected abstract fun onStop()

    protected open fun onLayout() {

    }

    /**
     * running is set only after onStart returns, so a failing onStart leaves the page able to be
     * started again.
     */
    fun start() {
        if (running) throw Error("Already running")
        onStart()
        running = true
    }

    fun refreshLayout() {
        onLayout()
    }

    fun onLayoutChanged() {
        refreshLayout()
    }

    protected abstract fun onStart()

    fun getRootContainer() = getScreen().touchArea

    fun getHost() = host

    fun getScreen() = host.window.getView().getScreen()

    fun getTitle() = title
}
