/*
 * Uploads a small generated photo with ObroRioUploadTask to a local server and checks the sky-mask
 * result and the metrics the task records. upload() points YoModel.rootDomain at localhost on the
 * given port, starts the task, waits for it to finish and returns its result. setUp switches the
 * ML scheme to plain http and clears the error list, so each test sees only its own errors. One
 * test answers with a real SkyMaskServer. The others queue canned MockWebServer replies, which are
 * served one per upload, in order.
 */
package obrorio

import app.net.download.awaitFinish
import mask.SkyMaskResult
import metrics.UploadMetrics
import ml.SkyMaskServer
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.server.YoServer
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class ObroRioUploadTaskTest {
    private val metrics = UploadMetrics.instance

    @Before
    fun setUp() {
        // Both kinds of local server speak plain HTTP, so the scheme is set before every test.
        YoServer.ML_URL_SCHEME = "http://"
        metrics.errors.clear()
    }

    private fun upload(port: Int): SkyMaskResult? {
        YoModel.rootDomain = "localhost:$port"
        val task = ObroRioUploadTask(photo())
        task.start()
        awaitFinish(task)
        return task.getResult()
    }

    /** 8x16 JPEG: blue sky over green ground, the horizon at row 8. */
    private fun photo(): ByteArray {
        val img = BufferedImage(8, 16, BufferedImage.TYPE_INT_RGB)
        // Rows 0 to 7 take one colour and rows 8 to 15 another; the first test expects the mask's
        // low byte to be 255 at row 1 and 0 at row 14.
        for (y in 0 until 16) for (x in 0 until 8) img.setRGB(x, y, if (y < 8) 0x64A0F0 else 0x3C6E28)
        return ByteArrayOutputStream().also { ImageIO.write(img, "jpg", it) }.toByteArray()
    }

    private fun mockServer(vararg answers: MockResponse) = MockWebServer().apply {
        answers.forEach { enqueue(it) }
        start()
    }

    private fun answer(type: String, body: String) = MockResponse().setHeader("Content-Type", type).setBody(body)

    @Test
    fun photoGetsSkyMaskFromServer() {
        val server = SkyMaskServer().start()
        try {
            val mask = ImageIO.read(ByteArrayInputStream(upload(server.port)!!.maskBytes))
            assertEquals(8, mask.width)
            assertEquals(255, mask.getRGB(4, 1) and 255)
            assertEquals(0, mask.getRGB(4, 14) and 255)
            assertEquals(emptyList<String>(), metrics.errors)
            assertEquals("photo upload", metrics.durations.last().first)
        } finally {
            server.stop()
        }
    }

    @Test
    fun jsonAnswerBecomesSkyMaskJson() {
        val server = mockServer(answer("application/json", """{"sky":[0,1]}"""))
        val json = upload(server.port)!!.json.json
        assertEquals("[0,1]", json["sky"].toString())
        val request = server.takeRequest()
        // The path carries the client id, and the Host header is the root domain with an ml.
        // prefix.
        assertEquals("/q_sky_mask?cid=" + YoServer.clientId, request.path)
        assertEquals("ml.localhost:" + server.port, request.getHeader("Host"))
        assertTrue(request.body.readUtf8().contains("name=\"k_blur\""))
        server.shutdown()
    }

    @Test
    fun failedUploadsLeaveNoResult() {
        val server = mockServer(MockResponse().setResponseCode(500), answer("application/json", "{oops"),
            answer("application/json", "[1]"), answer("text/plain", "sky"))
        // The four queued replies (an HTTP 500, broken JSON, a JSON array and plain text) each end
        // with a null result, and after shutdown a fifth upload fails on the connection; each
        // failure adds one error id, in that order.
        repeat(4) { assertNull(upload(server.port)) }
        server.shutdown()
        assertNull(upload(server.port))
        assertEquals(listOf("photoUploadHttp", "photoUploadJsonParse", "photoUploadJsonParse", "photoUpload",
            "photoUploadIO"), metrics.errors)
    }
}
