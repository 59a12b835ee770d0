/*
 * Wraps another request body, passing its bytes unchanged through a counting sink on their way to
 * the real sink. writeTo counts bytes as they reach that sink and reports a percent only when the
 * whole number changes.
 */
package upload

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.buffer

/** Sends [body] as it is and tells [listener] when writing starts, each new percent and the end. */
class ProgressRequestBody(private val body: RequestBody, private val listener: Listener) : RequestBody() {
    interface Listener {
        fun onUploadStarted()
        fun onUploadProgress(percent: Int)
        fun onUploadFinished()
    }

    override fun contentType(): MediaType? = body.contentType()

    override fun contentLength(): Long = body.contentLength()

    override fun writeTo(sink: BufferedSink) {
        val total = contentLength()
        var written = 0L
        var lastPercent = -1
        val counting = object : ForwardingSink(sink) {
            override fun write(source: Buffer, byteCount: Long) {
                super.write(source, byteCount)
                written += byteCount
                // An unknown length (-1) or an empty body leaves total not positive, so every
                // report is 0; 250 of 1000 bytes gives 25.
                val percent = if (total > 0) (100 * written / total).toInt() else 0
                if (percent != lastPercent) {
                    lastPercent = percent
                    listener.onUploadProgress(percent)
                }
            }
        }.buffer()
        listener.onUploadStarted()
        body.writeTo(counting)
        // Bytes still in the buffer reach the sink, and are counted, only on this flush, before
        // the end is reported.
        counting.flush()
        listener.onUploadFinished()
    }
}
