package assets

import android.content.Context
import android.content.res.AssetManager
import android.graphics.BitmapFactory
import java.io.InputStream
import rs.lib.mp.pixi.MpTexture
import rs.lib.mp.pixi.Rectangle
import rs.lib.mp.pixi.Sprite
import rs.lib.mp.pixi.TextureRegion

/** The app's bundled art: the UI atlas (assets/ui), and files by path. init(context) runs once at start. */
class Assets private constructor(context: Context) {
    /**
     * Its regions load lazily, on a sprite's first request.
     */
    private val uiAtlas = TextureAtlas(context.assets, "ui")
    private val manager = context.assets

    fun getUiAtlas() = uiAtlas

    /** Opens a bundled file by its path under assets. */
    fun open(path: String): InputStream = manager.open(path)

    companion object {
        private var instance: Assets? = null

        @JvmStatic
        fun init(context: Context) {
            // Takes the application context, so the instance holds no activity. Calling init again
            // replaces the instance.
            instance = Assets(context.applicationContext)
        }

        // Throws until init has run.
        @JvmStatic
        fun getInstance(): Assets = checkNotNull(instance) { "Assets.init was not called" }
    }
}

/** Images of an assets folder, one PNG a region named by its file; sprites of one name share it. */
class TextureAtlas(private val assets: AssetManager, private val folder: String) {
    private val regions = HashMap<String, TextureRegion>()

    /**
     * getOrPut caches the region, so each file is read once per atlas.
     */
    fun createSprite(name: String) = Sprite(regions.getOrPut(name) { load(name) })

    private fun load(name: String): TextureRegion {
        // Reads only the PNG's size; no pixels are decoded.
        val size = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        assets.open("$folder/$name.png").use { BitmapFactory.decodeStream(it, null, size) }
        val w = size.outWidth
        val h = size.outHeight
        // The region covers the whole image: a 64 by 32 file gives (0, 0, 64, 32).
        return TextureRegion(MpTexture(w, h), Rectangle(0f, 0f, w.toFloat(), h.toFloat()))
    }
}
