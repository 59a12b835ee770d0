package rs.lib.mp.file

import java.io.OutputStream

/** File and stream helpers. */
object FileUtils {
    /** Writes the string as UTF-8; the stream stays open. */
    fun writeString(out: OutputStream, s: String) {
        // The caller owns the stream and must flush and close it.
        out.write(s.toByteArray(Charsets.UTF_8))
    }
}
