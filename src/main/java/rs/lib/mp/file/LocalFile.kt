package rs.lib.mp.file

import java.io.File

/** A file on this device, by its path. */
class LocalFile(val path: String) {
    fun exists(): Boolean = File(path).exists()
}
