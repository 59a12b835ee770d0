package app.spine

import i6.Waypoints
import landscapecontext.LandscapeContext
import rs.lib.mp.file.FileLoader
import rs.lib.mp.pixi.ColorRect
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.TextField
import util.Environment
import village2.VillageLandscape
import yo.lib.mp.gl.landscape.core.Landscape
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeManifest

/**
 * The village landscape. Its main part is the village (village2.VillageLandscape), whose content holds
 * the placeholder "buttons" (a row of one-colour shapes, each with its name on it); its route points
 * ship with the village content (route.json).
 */
class VillageLandscape2(context: LandscapeContext) :
    Landscape(LandscapeInfo("village2", LandscapeManifest().apply { defaultView.horizonLevel = 170 }), context) {
    val mainView = VillageLandscape(PATH)

    init {
        setMainPart(mainView)
        // The route file must exist under PATH; its points and links feed Waypoints.
        waypoints = Waypoints.parse(String(FileLoader.read("$PATH/route.json")))
        val buttons = Container().apply { name = "buttons" }
        for ((i, button) in BUTTONS.withIndex()) {
            buttons.addChild(Container().apply {
                name = button.first
                setSize(50f, 30f)
                // Buttons are 50 wide with a 2 gap, so the third starts at x = 5 + 2 * 52 = 109.
                x = 5f + i * 52f
                y = 56f
                addChild(ColorRect().apply { setColor(button.second); setSize(50f, 30f) })
                addChild(TextField().apply { setText(button.first) })
            })
        }
        // Added after the village's own content, so the buttons come last among its children.
        mainView.container.addChild(buttons)
    }

    /** The ball marks the world's origin, in a debug build. */
    fun isBallVisible() = Environment.isDebug

    companion object {
        const val PATH = "content://landscape/village2"
        /**
         * Each pair is a button's name and its RGB colour.
         */
        private val BUTTONS = listOf("house" to 0x8b4513, "fish" to 0x1e90ff, "dog" to 0xd2691e,
            "horse" to 0x808000, "workout" to 0xdc143c, "yoga" to 0x9370db)
    }
}
