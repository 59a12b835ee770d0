package te

import java.io.InputStream

/** Opens a stream of an encoded bitmap's bytes, the same bytes on each call; null when it cannot. */
fun interface BitmapStreamProvider {
    /**
     * Each call must give a new stream that starts at the first byte.
     */
    fun openStream(): InputStream?
}
