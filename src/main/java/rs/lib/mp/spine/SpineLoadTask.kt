/*
 * Loads a Spine atlas, its skeleton files and a PNG texture, then builds a SpineObject from them.
 * Loads are shared through the companion map, keyed by a hash of the inputs. The first task for a
 * key registers itself and loads the files. Later tasks either copy the finished object at once or
 * wait on the source task's finish signal through a ManualTask child. SpineObject.doDispose calls
 * remove to drop entries that hold the disposed object.
 */
package rs.lib.mp.spine

import w5.Logger
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.file.BinaryFileLoadTask
import rs.lib.mp.file.FileLoader
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.task.ManualTask
import rs.lib.mp.task.Task
import util.Hashing

class SpineLoadTask(
        var renderer: MpPixiRenderer,
        var folder: String,
        var path: String,
        var skelPaths: Array<String>
) : Task() {

    /**
     * Null until a successful load or a copy from a source task sets it.
     */
    var obj: SpineObject? = null
    /**
     * The key covers the skeleton paths, the folder, the atlas path and the renderer's hash code, so
     * the same files in another folder or on another renderer load separately.
     */
    private val hash = Hashing.hash(skelPaths + folder + path + renderer.hashCode().toString())

    /**
     * The copy shares the source texture instead of loading it again; if the source task produced
     * no object, this task is left with none (and finishes as the source did).
     */
    private fun copyObject(task: SpineLoadTask) {
        val obj = task.obj ?: return
        val dst = obj.copy()
        this.obj = dst
        dst.texture = obj.texture
    }

    override fun doInit() {
        renderer.taskQueue.flush()
        Logger.info("SpineLoadTask.doInit()")

        if (loadingObjects.containsKey(hash)) {
            val task = checkNotNull(loadingObjects[hash])
            if (task.isFinished) {
                copyObject(task)
            } else {
                // This child is finished, failed or left unfinished in step with the source task
                // in the listener below.
                val manualTask = ManualTask()
                add(manualTask)
                manualTask.start()

                task.onFinishSignal.listen(object : EventListener<Event> {
                    override fun onEvent(e: Event) {
                        copyObject(task)
                        // Copying runs first even on failure, which leaves obj null when the
                        // source produced none.
                        if (task.isCancelled) this@SpineLoadTask.cancel()
                        else task.error?.let { manualTask.errorFinish(it) } ?: manualTask.done()
                    }
                })
            }
            return
        }

        val loadTask = Task()

        // Zip archives take a colon before the entry name. Folder "anim.zip" with path "hero"
        // gives "anim.zip:hero.atlas", and a plain folder "anim" gives "anim/hero.atlas".
        val separator = if (this.folder.endsWith(".zip")) ":" else "/"
        val dir = this.folder + separator

        loadTask.add(FileLoader.load(dir + path + ".atlas"))

        for (skelPath in skelPaths) {
            loadTask.add(FileLoader.load(dir + skelPath))
        }

        val textureLoadTask = renderer.textureCache.createBitmapTextureLoadTask(
                renderer,
                dir + path + ".png",
                12
        )

        loadTask.add(textureLoadTask)

        loadTask.onFinishSignal.listen(object : EventListener<Event> {

            override fun onEvent(e: Event) {
                // A failed or cancelled load leaves the cache, so the files are loaded again next time.
                if (!loadTask.isSuccess) loadingObjects.remove(hash)
                if (loadTask.isCancelled) {
                    this@SpineLoadTask.cancel()
                    return
                }

                if (!loadTask.isSuccess) return

                // Child order matches the adds above: the atlas at index 0, then one child per
                // skeleton path, then the texture task.
                val atlasFileTask = loadTask.children[0] as BinaryFileLoadTask
                val atlasBytes = atlasFileTask.bytes
                val skeletonBytes = ArrayList<ByteArray>()
                for (i in 1..loadTask.children.size - 1) {
                    // Stops at the first child that is not a BinaryFileLoadTask, so the skeleton
                    // bytes keep the order of skelPaths.
                    val task = loadTask.children[i] as? BinaryFileLoadTask ?: break
                    skeletonBytes.add(task.bytes)
                }

                val obj = SpineObject(renderer,
                        path,
                        skelPaths.toList(),
                        atlasBytes,
                        skeletonBytes
                )
                obj.texture = textureLoadTask.texture
                this@SpineLoadTask.obj = obj
            }
        })

        // Registered before the load starts, so tasks with the same key that are created meanwhile
        // wait on this one instead of loading again.
        loadingObjects[hash] = this
        add(loadTask)
        loadTask.start()
    }

    companion object {

        internal var loadingObjects: MutableMap<UInt, SpineLoadTask> = LinkedHashMap()

        fun remove(ob: SpineObject) {
            val list = loadingObjects
                    .mapNotNull { (k, v) -> if (v.obj == ob) k else null }

            list.forEach { k -> loadingObjects.remove(k) }
        }
    }
}
