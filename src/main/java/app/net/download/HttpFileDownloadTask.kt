/*
 * Downloads a URL with OkHttp into a ".download" temporary file in the destination directory, then
 * renames it to the URL's last path segment. doStart and doRetry each create a main-thread
 * coroutine scope before calling downloadFile, which launches the work on that scope. Blocking
 * work switches to the IO dispatcher, and each progress report switches back to Main. Uncaught
 * failures go to DownloadErrorHandler, which ends the task with an error. doFinish cancels the
 * scope.
 */
package app.net.download

import android.net.Uri

import okhttp3.Request
import okio.buffer
import okio.sink

import java.io.File
import java.io.IOException
import java.util.HashMap

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import i18n.Translator

import rs.lib.mp.RsError
import rs.lib.mp.file.LocalFile
import rs.lib.mp.task.TaskEvent

import w5.DebugFlags
import w5.Logger
import w6.Analytics

class HttpFileDownloadTask(url: String, destinationPath: String) : FileDownloadTask(url, destinationPath) {
    private var request: Request? = null
    private var coroutineScope: CoroutineScope? = null
    private var downloadJob: Job? = null

    /**
     * Installed on the launched coroutine, so uncaught exceptions from it end up here;
     * cancellation exceptions are not sent to exception handlers. These include the IOException
     * for a non-success response, a missing path segment and any I/O failure.
     */
    class DownloadErrorHandler(private val task: HttpFileDownloadTask) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            val url = task.url
            Logger.i("HttpDownload", "onDownloadError(), error=$exception, uri=$url")
            var text = Translator.translate("Network error")
            var errorCode = "loadError"

            // Being offline replaces the generic message and code, so the user sees a connection
            // problem instead of a load error.
            if (NetworkStatus.Monitor.isOffline() ) {
                text = Translator.translate("No connection")
                errorCode = "noConnection"
            }
            val err: RsError = RsError(errorCode, task.error, text)
            err.setDetails("url" + "=" + task.url)
            task.errorFinish(err)
        }
    }

    companion object {
        fun finishDownload(task: HttpFileDownloadTask) {
            task.finishSuccess()
        }

        fun setRequest(task: HttpFileDownloadTask, request: Request) {
            task.request = request
        }
    }

    /**
     * Cancelling the scope also cancels the launched job. Clearing both fields lets the next start
     * or retry install a fresh scope. Does nothing when no scope exists.
     */
    private fun cancelDownload() {
        val cs = this.coroutineScope
        if (cs != null) {
            cs.cancel()
            this.downloadJob = null
            this.coroutineScope = null
        }
    }

    private fun downloadFile(manual: Boolean) {
        // While the lock is active the task fails at once and no coroutine is launched.
        if (InternetLock.isLocked() ) {
            val error: RsError = RsError("internetAccessLocked", Translator.translate("Update error"))
            error.setDetails("InternetLock activated")
            this.errorFinish(error)
            return
        }
        val errorHandler = DownloadErrorHandler(this)
        // The safe call launches nothing when no scope has been set, so doStart or doRetry must
        // create the scope first.
        this.downloadJob = this.coroutineScope?.launch(errorHandler) {
            val destDir = File(destinationPath)
            lateinit var destFile: File
            lateinit var tmpFile: File
            withContext(Dispatchers.IO) {
                destDir.mkdirs()
                val uri = Uri.parse(url)
                // For a URL ending in "/maps/a.zip" this gives a.zip, with the temporary file
                // a.zip.download. A URL with no path segment makes checkNotNull throw, which goes
                // to the error handler.
                destFile = File(destDir, checkNotNull<String>(uri.lastPathSegment))
                tmpFile = File(destDir, destFile.name + ".download")
                // Removes a temporary file left by an earlier attempt.
                if (tmpFile.exists()) {
                    tmpFile.delete()
                }
            }
            val fileName = destFile.name
            val eventData = HashMap<String, String>()
            eventData["name"] = fileName
            Analytics.instance.logEvent("download_file", eventData)
            val path = destFile.path
            Logger.i("HttpDownload", "download_file, path=$path")
            DownloadLog.add(url, constructionStack, name, manual)
            val requestBuilder = Request.Builder().url(url).addHeader("Cache-Control", "no-cache")
            if (manual) {
                requestBuilder.addHeader("manual", "true")
            }
            val request = requestBuilder.build()
            setRequest(this@HttpFileDownloadTask, request)

            withContext(Dispatchers.IO) {
                Logger.i("HttpDownload", "performing request $url")
                val call = HttpClientProvider.getClient().newCall(request)
                // execute blocks until the response arrives, which is why this block runs on the
                // IO dispatcher.
                val response = call.execute()
                Logger.i("HttpDownload", "performing response=$response $url")
                if (!response.isSuccessful ) {
                    throw IOException("Error response code ${response.code}")
                }

                val responseBody = response.body
                // With no body nothing is written, so the rename below fails and the task ends
                // with the save error.
                if (responseBody != null) {
                    val size = responseBody.contentLength()
                    val source = responseBody.source()
                    val sink = tmpFile.sink(false).buffer()
                    val sinkBuffer = sink.buffer
                    var totalBytesRead = 0L
                    // Copy the body into the temporary file, reporting progress on the main thread
                    while (true) {
                        // Reads up to 8192 bytes straight into the sink's buffer.
                        // emitCompleteSegments writes only full segments to the file, and flush
                        // writes the rest.
                        val readCount = source.read(sinkBuffer, 8192)
                        if (readCount == -1L) break
                        sink.emitCompleteSegments()
                        totalBytesRead += readCount
                        // Percent from bytes read over the reported size, e.g. 4096 of 16384 gives
                        // 25; it is capped at 100 because the read total can exceed the reported
                        // size, and stays 0 when no size is reported (-1).
                        val progress = (if (size > 0) ((100 * totalBytesRead) / size).toInt() else 0).coerceAtMost(100)
                        // Each chunk waits for the main thread before the next read, so progress
                        // callbacks always run on Main.
                        withContext(Dispatchers.Main) {
                            if (DebugFlags.isDebug) {
                                Logger.i("HttpDownload", "downloadProgress: $progress of 100 for $url")
                            }
                            this@HttpFileDownloadTask.progress(progress, 100)
                        }
                    }
                    sink.flush()
                    sink.close()
                    source.close()
                }
            }

            Logger.i("HttpDownload", "onDownloadComplete(), uri=$url")
            // A task cancelled during the transfer returns here without renaming the file or
            // finishing.
            if (this@HttpFileDownloadTask.isCancelled()) {
                return@launch
            }
            val renamed = tmpFile.renameTo(destFile)
            // resultFile is set even when the rename fails.
            this@HttpFileDownloadTask.resultFile = LocalFile(destFile.absolutePath)
            if (renamed) {
                finishDownload(this@HttpFileDownloadTask)
            } else {
                Logger.i("HttpDownload", "downloadFile: ERROR renaming ${tmpFile.absolutePath} to ${destFile.absolutePath}")
                errorFinish(RsError("error", Translator.translate("Error"), "Error saving download file"))
            }
        }
    }

    private fun finishSuccess() {
        // resultFile is always set just before finishDownload calls this method.
        val file = checkNotNull(resultFile)
        val dest = file.path
        val exists = file.exists()
        Logger.i("HttpDownload", "Download success, file path=$dest, exists=$exists")
        this@HttpFileDownloadTask.done()
    }

    /**
     * Runs when the task finishes, whether it succeeded or failed, and stops any download still
     * running.
     */
    protected override fun doFinish(finishedTask: TaskEvent) {
        cancelDownload()
    }

    /**
     * Clears the previous error and replaces the old scope, so the new attempt runs on a scope
     * that is not cancelled.
     */
    protected override fun doRetry(manual: Boolean) {
        this.error = null
        cancelDownload()
        this.coroutineScope = CoroutineScope(Dispatchers.Main)
        downloadFile(manual)
    }

    protected override fun doStart() {
        this.coroutineScope = CoroutineScope(Dispatchers.Main)
        downloadFile(this.manual)
    }
}
