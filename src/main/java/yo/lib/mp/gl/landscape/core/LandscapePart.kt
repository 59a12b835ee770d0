package yo.lib.mp.gl.landscape.core

import landscapecontext.LandscapeContext
import rs.lib.mp.event.Event
import rs.lib.mp.pixi.Container
import rs.lib.mp.task.Task

/**
 * A part of a landscape with its own content container. attach() runs the part's preload task first
 * (doCreatePreloadTask), then puts the container into the landscape view's and calls doAfterAttach();
 * detach() calls doDetach(), which disposes the container.
 */
open class LandscapePart(val path: String) {
    val container = Container()
    lateinit var landscape: Landscape
        private set
    val view: LandscapeView get() = landscape.view
    val context: LandscapeContext get() = landscape.context
    var isAttached = false
        private set

    fun attach(landscape: Landscape) {
        this.landscape = landscape
        val preload = doCreatePreloadTask()
        // With no preload task, or one already finished, the part attaches at once; otherwise the
        // container joins the view only when the task finishes.
        if (preload == null || preload.isFinished) return afterPreload()
        preload.onFinishSignal.add { _: Event -> afterPreload() }
        preload.start()
    }

    private fun afterPreload() {
        view.container.addChild(container)
        isAttached = true
        doAfterAttach()
    }

    open fun detach() {
        // A part not yet attached, including one still preloading, is left as it is, so doDetach
        // runs at most once per attach.
        if (!isAttached) return
        isAttached = false
        doDetach()
    }

    protected open fun doAfterAttach() {}

    protected open fun doDetach() {
        if (!container.isDisposed) container.dispose()
    }

    protected open fun doCreatePreloadTask(): Task? = null
}
