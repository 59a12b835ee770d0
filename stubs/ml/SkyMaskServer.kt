package ml

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import javax.imageio.ImageIO

/**
 * Stand-in for the sky-mask ML server: a small local HTTP server. POST /q_sky_mask takes a
 * multipart form with the photo ("file") and the blur settings ("k_blur": box radius, "s_blur":
 * passes) and answers with a grey PNG mask of the photo's size: white where a column, read from
 * the top, still shows sky (bright or blue-ish pixels), black below, then blurred.
 */
class SkyMaskServer {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val port: Int get() = server.address.port

    init {
        server.createContext("/q_sky_mask", ::handle)
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun handle(ex: HttpExchange) {
        val boundary = ex.requestHeaders.getFirst("Content-Type")?.substringAfter("boundary=", "")
        val parts = if (ex.requestMethod == "POST" && !boundary.isNullOrEmpty()) {
            parseMultipart(ex.requestBody.readBytes(), boundary.trim('"'))
        } else emptyMap()
        val photo = parts["file"]?.let { ImageIO.read(ByteArrayInputStream(it)) }
        if (photo == null) {
            ex.sendResponseHeaders(400, -1)
            ex.close()
            return
        }
        val k = parts["k_blur"]?.decodeToString()?.toIntOrNull() ?: 0
        val s = parts["s_blur"]?.decodeToString()?.toIntOrNull() ?: 0
        val out = ByteArrayOutputStream()
        ImageIO.write(mask(photo, k, s), "png", out)
        ex.responseHeaders.add("Content-Type", "image/png")
        ex.sendResponseHeaders(200, out.size().toLong())
        ex.responseBody.use { it.write(out.toByteArray()) }
    }

    /** The parts' bodies by their form field name. */
    private fun parseMultipart(body: ByteArray, boundary: String): Map<String, ByteArray> {
        val text = String(body, Charsets.ISO_8859_1)
        return text.split("--$boundary").mapNotNull { part ->
            val head = part.substringBefore("\r\n\r\n", "")
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: return@mapNotNull null
            name to part.substring(head.length + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        }.toMap()
    }

    private fun mask(photo: BufferedImage, k: Int, s: Int): BufferedImage {
        val w = photo.width
        val h = photo.height
        var m = Array(h) { FloatArray(w) }
        for (x in 0 until w) {
            for (y in 0 until h) {
                val c = photo.getRGB(x, y)
                val r = c shr 16 and 255
                val g = c shr 8 and 255
                val b = c and 255
                if (r + g + b < 600 && (b < r || b < g)) break
                m[y][x] = 1f
            }
        }
        repeat(s) { m = boxBlur(m, k) }
        val img = BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY)
        for (y in 0 until h) for (x in 0 until w) {
            val v = (m[y][x] * 255).toInt()
            img.setRGB(x, y, (v shl 16) or (v shl 8) or v)
        }
        return img
    }

    private fun boxBlur(m: Array<FloatArray>, k: Int): Array<FloatArray> = Array(m.size) { y ->
        FloatArray(m[0].size) { x ->
            var sum = 0f
            var n = 0
            for (yy in maxOf(0, y - k)..minOf(m.size - 1, y + k)) {
                for (xx in maxOf(0, x - k)..minOf(m[0].size - 1, x + k)) {
                    sum += m[yy][xx]
                    n++
                }
            }
            sum / n
        }
    }
}
