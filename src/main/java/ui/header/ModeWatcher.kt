package ui.header

import w5.Logger

/** Logs each mode change of the header's landscape window and asks the header for a new layout. */
class ModeWatcher(private val header: HeaderView) {
    /**
     * One lambda instance, so dispose() removes exactly what start() added.
     */
    private val onModeChange: (Any) -> Unit = {
        Logger.i("Header", "mode $it")
        header.invalidate()
    }

    fun start() = header.model.getOnModeChange().add(onModeChange)

    fun dispose() {
        header.model.getOnModeChange().remove(onModeChange)
    }
}
