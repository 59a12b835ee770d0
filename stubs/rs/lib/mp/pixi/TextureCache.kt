package rs.lib.mp.pixi

import android.graphics.BitmapFactory
import rs.lib.mp.event.Event
import rs.lib.mp.file.FileLoader
import rs.lib.mp.task.Task

/** Part of the renderer stand-in: makes the tasks that load bitmap files into textures. */
class TextureCache {
    fun createBitmapTextureLoadTask(renderer: MpPixiRenderer, path: String, flags: Int) = BitmapTextureLoadTask(renderer, path)
}

/**
 * Reads a bitmap file, then uploads it on the renderer's task queue (nothing is drawn: the texture
 * keeps the bitmap's size and gets an id); texture is set when the task is done.
 */
class BitmapTextureLoadTask(private val renderer: MpPixiRenderer, val path: String) : Task() {
    var texture: MpTexture? = null

    override fun doStart() {
        val file = FileLoader.load(path)
        file.onFinishSignal.add { _: Event? ->
            if (!file.isSuccess) {
                errorFinish(file.error)
                return@add
            }
            renderer.taskQueue.add {
                val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeByteArray(file.bytes, 0, file.bytes.size, options)
                texture = MpTexture(options.outWidth, options.outHeight)
                done()
            }
        }
        file.start()
    }
}
