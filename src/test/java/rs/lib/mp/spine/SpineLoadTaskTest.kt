/*
 * Loads grandpa's Spine archive through SpineLoadTask and checks the object it builds, the shared
 * loading cache and its failure cases. The top-level helpers are also used by SpineObjectTest.
 * grandpaTask starts a load of a folder with a skeleton list, newRenderer starts a renderer on the
 * Robolectric application, and awaitFrames runs the frame loop until tasks finish. setUp clears
 * SpineLoadTask.loadingObjects so that no entry left by another test is reused.
 */
package rs.lib.mp.spine

import android.os.Looper
import assets.Assets
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.task.Task

/**
 * Asset URI of the grandpa archive; the failure tests swap in a missing archive or a plain file
 * path.
 */
const val GRANDPA = "content://landscape/village2/grandpa.zip"

fun grandpaTask(renderer: MpPixiRenderer, folder: String = GRANDPA, skeletons: Array<String> = arrayOf("man.skel", "fisherman.skel")) =
    SpineLoadTask(renderer, folder, "old_man", skeletons).apply { start() }

/** Runs the app's frame loop (the renderer must be started) until the tasks have finished. */
fun awaitFrames(vararg tasks: Task) {
    // A ten-second wall-clock limit, so a load that never finishes fails with "task did not
    // finish" rather than hanging the run.
    val end = System.currentTimeMillis() + 10_000
    while (tasks.any { !it.isFinished }) {
        check(System.currentTimeMillis() < end) { "task did not finish" }
        // Each pass runs one 16 ms frame of the paused main looper, then yields 2 ms of real time
        // before checking the tasks again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        Thread.sleep(2)
    }
}

fun newRenderer(): MpPixiRenderer {
    // Each call builds and starts a separate renderer; the cache test uses this to show that a new
    // renderer gets its own texture.
    Assets.init(RuntimeEnvironment.getApplication())
    return MpPixiRenderer(RuntimeEnvironment.getApplication()).apply { start() }
}

@RunWith(RobolectricTestRunner::class)
class SpineLoadTaskTest {
    private lateinit var renderer: MpPixiRenderer

    @Before
    fun setUp() {
        SpineLoadTask.loadingObjects.clear()
        renderer = newRenderer()
    }

    @Test
    fun grandpaArchiveLoadsAtlasSkeletonsAndTexture() {
        val task = grandpaTask(renderer)
        awaitFrames(task)
        val obj = task.obj!!
        assertTrue(task.isSuccess && obj.isLoaded())
        assertEquals(listOf("man.skel", "fisherman.skel"), obj.skeletonPaths)
        assertEquals(32, obj.texture!!.width)
        val region = obj.getSubTextureForSlot("hat")!!
        assertSame(obj.texture, region.texture)
        // The hat slot's region sits at x 16, y 12 on the 32 px wide page, 12 by 6 in size, and
        // shares the object's texture.
        assertEquals(listOf(16f, 12f, 12f, 6f), region.frame.let { listOf(it.x, it.y, it.width, it.height) })
        assertNull(obj.getSubTextureForSlot("no_slot"))
    }

    @Test
    fun sameFilesOnSameRendererAreCopied() {
        val first = grandpaTask(renderer)
        // A request for files that are still loading does not finish at once but waits; a request
        // after the load has finished succeeds immediately.
        val whileLoading = grandpaTask(renderer)
        assertFalse(whileLoading.isFinished)
        awaitFrames(first, whileLoading)
        val original = first.obj!!
        val afterLoad = grandpaTask(renderer)
        assertTrue(afterLoad.isSuccess)
        for (copy in listOf(whileLoading.obj!!, afterLoad.obj!!)) {
            assertNotSame(original, copy)
            assertSame(original.texture, copy.texture)
            assertTrue(copy.isLoaded())
            // Each copy is its own object with its own native handle, while sharing the original's
            // texture.
            assertNotEquals(original.handle, copy.handle)
        }
        // The skeleton set and the renderer are part of the key.
        val door = grandpaTask(renderer, skeletons = arrayOf("door.skel"))
        val otherRenderer = grandpaTask(newRenderer())
        awaitFrames(door, otherRenderer)
        assertNotSame(original.texture, door.obj!!.texture)
        assertNotSame(original.texture, otherRenderer.obj!!.texture)
    }

    @Test
    fun missingFilesFinishWithoutObject() {
        val noArchive = grandpaTask(renderer, "content://landscape/village2/none.zip")
        val noEntry = grandpaTask(renderer, skeletons = arrayOf("nobody.skel"))
        awaitFrames(noArchive, noEntry)
        for (task in listOf(noArchive, noEntry)) {
            assertFalse(task.isSuccess)
            assertNull(task.obj)
        }
        assertEquals("loadError", noArchive.error!!.id)
    }

    @Test
    fun eachFolderLoadsItsOwnFilesAndAFailedLoadIsTriedAgain() {
        awaitFrames(grandpaTask(renderer))
        val zip = File(RuntimeEnvironment.getApplication().filesDir, "grandpa.zip").apply { delete() }
        // A deleted file fails both the load and the request waiting on it. The failure is not
        // kept in the cache, so once the file is written back, the same path loads.
        val missing = grandpaTask(renderer, zip.path)
        val waiting = grandpaTask(renderer, zip.path)
        awaitFrames(missing, waiting)
        assertFalse(missing.isSuccess || waiting.isSuccess)
        zip.writeBytes(Assets.getInstance().open("landscape/village2/grandpa.zip").readBytes())
        val again = grandpaTask(renderer, zip.path)
        awaitFrames(again)
        assertTrue(again.isSuccess && again.obj!!.isLoaded())
    }

    @Test
    fun disposeReleasesTextureAndDropsCacheEntry() {
        val first = grandpaTask(renderer)
        awaitFrames(first)
        val texture = first.obj!!.texture!!
        first.obj!!.dispose()
        // Dispose sets both the texture id and the handle to -1 and drops the cache entry, so the
        // next request loads again and gets a new texture.
        assertEquals(-1, texture.id)
        assertEquals(-1, first.obj!!.handle)
        val again = grandpaTask(renderer)
        assertFalse(again.isFinished)
        awaitFrames(again)
        assertNotSame(texture, again.obj!!.texture)
    }
}
