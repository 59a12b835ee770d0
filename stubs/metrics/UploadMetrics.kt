package metrics

import okhttp3.Response

/**
 * Stand-in for the upload-metrics back end: a plain recorder that keeps durations, error names
 * and response codes in memory and sends nothing anywhere.
 */
class UploadMetrics {
    val durations = mutableListOf<Pair<String, Long>>()
    val errors = mutableListOf<String>()
    val responseCodes = mutableListOf<Int>()

    fun trackDuration(name: String, ms: Long) {
        durations.add(name to ms)
    }

    fun trackError(name: String) {
        errors.add(name)
    }

    fun trackResponse(response: Response) {
        responseCodes.add(response.code)
    }

    companion object {
        val instance = UploadMetrics()
    }
}
