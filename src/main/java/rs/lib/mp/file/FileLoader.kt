package rs.lib.mp.file

import assets.Assets
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.InputStream
import java.util.zip.ZipInputStream

/**
 * The file loader: "content://landscape/<path>" reads the app's asset landscape/<path>,
 * "<archive>.zip:<entry>" one entry of that zip, any other path a local file.
 */
object FileLoader {
    private const val CONTENT = "content://"

    fun load(path: String): BinaryFileLoadTask = BinaryFileLoadTask(path)

    /** Throws an IOException when the file or the zip entry is missing. */
    fun read(path: String): ByteArray {
        if (path.contains(".zip:")) {
            // The archive path is everything before the last colon, and may itself be an asset or
            // a local file.
            ZipInputStream(open(path.substringBeforeLast(":"))).use { zip ->
                val name = path.substringAfterLast(".zip:")
                while (true) {
                    // Running out of entries means none matched; FileNotFoundException is an
                    // IOException, as the callers expect.
                    val entry = zip.nextEntry ?: throw FileNotFoundException(path)
                    // The stream now sits at this entry, so readBytes returns only its data.
                    if (entry.name == name) return zip.readBytes()
                }
            }
        }
        return open(path).use { it.readBytes() }
    }

    private fun open(path: String): InputStream =
        if (path.startsWith(CONTENT)) Assets.getInstance().open(path.removePrefix(CONTENT)) else FileInputStream(path)
}
