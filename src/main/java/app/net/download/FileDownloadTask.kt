package app.net.download

import rs.lib.mp.file.LocalFile
import rs.lib.mp.task.Task

/**
 * Downloads the file at [url] into the folder [destinationPath]; [resultFile] is the saved file.
 * [manual] tells that the user asked for the download; [constructionStack] is where the task was
 * created, for the download log.
 */
abstract class FileDownloadTask(val url: String, val destinationPath: String) : Task() {
    var manual = false
    /**
     * Captured at construction, so it shows the creator, not whoever later runs the task.
     */
    val constructionStack: String = Throwable().stackTraceToString()
    var resultFile: LocalFile? = null
}
