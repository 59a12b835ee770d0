package yo.lib.mp.gl.landscape.core

import app.net.download.HttpFileDownloadTask
import java.io.File
import rs.lib.mp.spine.SpineLoadTask
import rs.lib.mp.spine.SpineObject
import rs.lib.mp.task.Task

/**
 * Downloads the Spine archive that the location id names (its URL) into the app's cache (on Android
 * java.io.tmpdir names it), under the version's folder, then loads the skeletons from it with
 * SpineLoadTask; obj is the loaded object.
 */
class SpineDownloadForLandscapeTask(
    private val landscape: Landscape,
    private val path: String,
    private val skelPaths: Array<String>,
    private val locationId: String,
    version: Int
) : Task() {
    var obj: SpineObject? = null
    /**
     * Each version has its own folder, so files of different versions never share a path.
     */
    private val folder = File(System.getProperty("java.io.tmpdir"), "landscape/$version").path

    override fun doInit() {
        val download = HttpFileDownloadTask(locationId, folder)
        download.onFinishCallbackFun = {
            val file = download.resultFile
            if (download.isSuccess && file != null) {
                // Only a successful download with a result file is loaded; otherwise obj stays
                // null.
                val load = SpineLoadTask(landscape.renderer, file.path, path, skelPaths)
                // obj is set only when the load's finish callback runs.
                load.onFinishCallbackFun = { obj = load.obj }
                add(load)
                load.start()
            }
        }
        // Only the download is added here; the load is added from the download's finish callback,
        // so it never starts before the file is there.
        add(download)
    }
}
