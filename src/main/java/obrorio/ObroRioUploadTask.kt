/*
 * Uploads a JPEG photo as a multipart form to a sky-mask endpoint and turns the reply into a
 * SkyMaskResult. doRun builds the form and wraps it in a ProgressRequestBody whose listener logs
 * and times the upload. It then runs the call and picks the result by response content type: image
 * bytes become mask bytes, and JSON is parsed into SkyMaskJson. On any failure the result stays
 * null, and each failure path records its own error name in UploadMetrics.
 */
package obrorio

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import upload.ProgressRequestBody
import mask.SkyMaskJson
import mask.SkyMaskResult
import rs.lib.mp.task.ValueTask
import app.net.download.HttpClientProvider
import metrics.UploadMetrics
import time.Clock
import logging.SkyMaskLogger
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.server.YoServer
import rs.lib.mp.json.JsonHelper

class ObroRioUploadTask(
    private val photoBytes: ByteArray,
) : ValueTask<SkyMaskResult?>() {

    private var result: SkyMaskResult? = null

    override fun doRun() {

        val body = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart(
            "file",
            "photo.jpg",
            RequestBody.create(
                "image/jpeg".toMediaType(),
                photoBytes,
            ),
        ).addFormDataPart("k_blur", "1")
            .addFormDataPart("s_blur", "1")
            .build()
        val urlPart = YoServer.ML_URL_SCHEME + "ml." + YoModel.rootDomain + "/q_sky_mask"
        val queryPart = "cid=" + YoServer.clientId
        // Written in onUploadStarted and read in onUploadFinished, so the tracked duration is the
        // time between the two callbacks.
        var uploadStartTime = 0L
        val listener = object : ProgressRequestBody.Listener {
            override fun onUploadStarted() {
                SkyMaskLogger.debug("ObroRioInferenceServerTask", "photo upload started: ${body.contentLength()} bytes ")
                uploadStartTime = Clock.now()
            }

            override fun onUploadProgress(percent: Int) {
            }

            override fun onUploadFinished() {
                SkyMaskLogger.debug("ObroRioInferenceServerTask", "photo upload finished")
                UploadMetrics.instance.trackDuration("photo upload", Clock.now() - uploadStartTime)
            }
        }
        // The client id query is appended after the path, giving scheme + "ml." + root domain +
        // "/q_sky_mask?cid=" + client id.
        val request = Request.Builder().url("${urlPart}?$queryPart")
            .post(ProgressRequestBody(body, listener))
            .build()

        try {
            val call = HttpClientProvider.getClient().newCall(request)
            // execute is synchronous, so doRun blocks until the server answers or an exception is
            // thrown.
            val response = call.execute()
            if (!response.isSuccessful) {
                UploadMetrics.instance.trackError("photoUploadHttp")
                return
            }
            // Reads the whole body into memory; data is null when the response has no body.
            val data = response.body?.byteStream()?.let {
                it.readBytes()
            }
            // A missing content type becomes an empty string, which matches neither branch below,
            // so no result is set and the generic error is tracked after the try.
            val contentType = response.body?.contentType()?.toString() ?: ""
            if (data != null) {
                // A substring match, so any content type containing "image" takes the mask-bytes
                // path before the JSON check is tried.
                if (contentType.contains("image")) {
                    UploadMetrics.instance.trackResponse(response)
                    val photo = SkyMaskResult()
                    photo.setMaskBytes(data)
                    setResult(photo)
                } else if (contentType.contains("json")) {
                    val json = JsonHelper.parse(data.decodeToString())
                    val photoJson = SkyMaskJson.fromJson(json)
                    // Returns early so that only the parse error is tracked, not also the generic
                    // one.
                    if (photoJson == null) {
                        UploadMetrics.instance.trackError("photoUploadJsonParse")
                        return
                    }
                    val photo = SkyMaskResult()
                    photo.setJson(photoJson)
                    setResult(photo)
                }
            }

        } catch (e: Exception) {
            SkyMaskLogger.exception(e)
            UploadMetrics.instance.trackError("photoUploadIO")
            return
        }
        // Reached after a successful HTTP response that yielded no result, for example an empty
        // body or a content type that is neither image nor JSON.
        if (result == null) {
            UploadMetrics.instance.trackError("photoUpload")
        }
    }

    override fun getResult() = result

    fun setResult(result: SkyMaskResult?) {
        this.result = result
    }

}
