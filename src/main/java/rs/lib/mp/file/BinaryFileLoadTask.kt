package rs.lib.mp.file

import java.io.IOException
import rs.lib.mp.RsError
import rs.lib.mp.task.ValueTask

/** Reads one file's bytes through FileLoader off the main thread; a missing file ends in "loadError". */
class BinaryFileLoadTask(val path: String) : ValueTask<ByteArray>() {
    /**
     * Stays empty until doRun reads the file.
     */
    var bytes = ByteArray(0)

    override fun doRun() {
        try {
            bytes = FileLoader.read(path)
        } catch (e: IOException) {
            // An IOException is kept as the task's error instead of being thrown, and bytes stay
            // empty.
            error = RsError("loadError", "Can't load $path", e.toString())
        }
    }

    override fun getResult(): ByteArray = bytes
}
