package app

import rs.lib.mp.pixi.MpPixiRenderer
import ui.landscape.LandscapeModel

/** What the screens on one stage share: the renderer and the landscape window. */
class StageContext(private val renderer: MpPixiRenderer) {
    /**
     * One landscape window per stage, created with this context.
     */
    private val landscapeModel = LandscapeModel(this)

    fun getRenderer() = renderer

    fun getLandscapeModel() = landscapeModel
}
