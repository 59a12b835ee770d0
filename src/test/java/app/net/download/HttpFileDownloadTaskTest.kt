/*
 * Runs HttpFileDownloadTask against a local MockWebServer under Robolectric. The tests check where
 * the file lands, the progress units, the error ids, retry, the internet lock and a failure while
 * offline. awaitFinish pumps the main looper, because the task finishes only through work posted
 * there. setUp starts the network monitor, and tearDown clears the lock so that the locked test
 * does not affect later ones.
 */
package app.net.download

import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import rs.lib.mp.task.Task
import java.io.File

/** Runs the main looper until [task] has finished (the tasks post their work back to it). */
fun awaitFinish(task: Task) {
    // The limit is 10 s of wall-clock time, not looper time.
    val end = System.currentTimeMillis() + 10_000
    while (!task.isFinished) {
        check(System.currentTimeMillis() < end) { "task did not finish" }
        // idle() runs what is posted to the main looper. The sleep gives other threads time to
        // deliver data.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}

@RunWith(RobolectricTestRunner::class)
class HttpFileDownloadTaskTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private val server = MockWebServer()

    @Before
    fun setUp() = NetworkStatus.Monitor.init(RuntimeEnvironment.getApplication())

    @After
    fun tearDown() {
        InternetLock.setLocked(false)
        server.shutdown()
    }

    /**
     * Every task downloads into the "dl" folder under the temporary root, from the given path on
     * the mock server.
     */
    private fun task(path: String) = HttpFileDownloadTask(server.url(path).toString(), tmp.root.path + "/dl")

    @Test
    fun downloadsUnderLastPathSegment() {
        // toByte keeps the low 8 bits, so the 20,000 bytes repeat the values 0..255 (then -128..-1
        // as signed bytes).
        val data = ByteArray(20_000) { it.toByte() }
        server.enqueue(MockResponse().setBody(Buffer().write(data)))
        val task = task("/files/map.bin")
        val progress = mutableListOf<Int>()
        // The units are recorded at each progress signal. The asserts below require them to never
        // decrease and to end at 100 out of 100.
        task.onProgressSignal.add { progress.add(task.units) }
        task.start()
        awaitFinish(task)

        assertTrue(task.isSuccess)
        val file = File(tmp.root, "dl/map.bin")
        assertEquals(file.absolutePath, task.resultFile!!.path)
        assertArrayEquals(data, file.readBytes())
        // No partial file with the ".download" suffix may remain after a successful download.
        assertFalse(File(tmp.root, "dl/map.bin.download").exists())
        assertEquals(progress.sorted(), progress)
        assertEquals(100, progress.last())
        assertEquals(100, task.totalUnits)
        assertEquals("no-cache", server.takeRequest().getHeader("Cache-Control"))
    }

    @Test
    fun notFoundIsLoadErrorAndRetryDownloadsAgain() {
        // The mock server answers the 404 first and "abc" to the retry.
        server.enqueue(MockResponse().setResponseCode(404))
        server.enqueue(MockResponse().setBody("abc"))
        val task = task("/a/b.txt")
        task.start()
        awaitFinish(task)
        assertEquals("loadError", task.error!!.id)
        assertFalse(File(tmp.root, "dl/b.txt").exists())

        task.retry(true)
        awaitFinish(task)
        assertTrue(task.isSuccess)
        assertEquals("abc", File(task.resultFile!!.path).readText())
        // takeRequest returns the requests in order: the first attempt has no "manual" header, and
        // the attempt from retry(true) sends "true".
        assertEquals(null, server.takeRequest().getHeader("manual"))
        assertEquals("true", server.takeRequest().getHeader("manual"))
    }

    @Test
    fun internetLockEndsAtOnce() {
        InternetLock.setLocked(true)
        val task = task("/x.bin")
        task.start()
        // The error is already set when start() returns, without pumping the looper, and no
        // request reaches the server.
        assertEquals("internetAccessLocked", task.error!!.id)
        assertEquals(0, server.requestCount)
    }

    @Test
    fun urlWithoutPathSegmentFails() {
        // "/" has no last path segment to name the file, so the task fails with loadError before
        // sending any request.
        val task = task("/")
        task.start()
        awaitFinish(task)
        assertEquals("loadError", task.error!!.id)
        assertEquals(0, server.requestCount)
    }

    @Test
    fun failureWhileOfflineIsNoConnection() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // This reports the active network as disconnected Wi-Fi. With that network state, the 503
        // below ends as noConnection rather than loadError.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED))
        server.enqueue(MockResponse().setResponseCode(503))
        val task = task("/x.bin")
        task.start()
        awaitFinish(task)
        assertEquals("noConnection", task.error!!.id)
    }
}
