package ui.landscape

import app.StageContext
import yo.lib.mp.gl.landscape.core.Landscape
import yo.lib.mp.gl.landscape.core.LandscapeView

/** Joins the landscape view, the landscape it shows and the stage context, for the wizard's pages. */
class LandscapeController(private val context: StageContext) {
    /**
     * One view per controller; getLandscapeView and getContentHolder give the same object.
     */
    private val landscapeView = LandscapeView()

    fun getContext() = context

    fun getLandscapeView() = landscapeView

    /** The view holds the landscape's content in its container. */
    fun getContentHolder() = landscapeView

    fun getLandscape(): Landscape = landscapeView.landscape
}
