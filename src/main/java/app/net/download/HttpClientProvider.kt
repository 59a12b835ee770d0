package app.net.download

import okhttp3.OkHttpClient

/** The one HTTP client the app's network tasks share. */
object HttpClientProvider {
    /**
     * Made once and shared, so every call reuses one connection pool.
     */
    private val client = OkHttpClient()

    fun getClient(): OkHttpClient = client
}
