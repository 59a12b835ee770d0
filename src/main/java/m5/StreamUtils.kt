package m5

import java.io.Closeable
import java.io.IOException

/** Stream helpers. */
object StreamUtils {
    /** Closes the stream if there is one, ignoring an error on closing. */
    fun closeSilently(c: Closeable?) {
        // Only IOException is swallowed; other exceptions still propagate.
        try {
            c?.close()
        } catch (e: IOException) {
        }
    }
}
