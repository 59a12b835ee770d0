/*
 * Packs a landscape into a single uncompressed zip archive made of three entries: the serialized
 * manifest as "landscape.ywlj", the photo as "photo.jpg" and the mask as "mask.png". saveLandscape
 * opens the target file and hands its stream to writeToZip. writeToZip stores both images as
 * STORED entries. A stored entry needs its size and CRC before it is written, so each image
 * provider is read twice: first by configurePhotoBlobZipEntry to measure it, then by
 * writePhotoBlob to copy its bytes.
 */
package yo.lib.mp.model.landscape.author

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import m5.StreamUtils
import rs.lib.mp.file.FileUtils
import te.BitmapStreamProvider
import w5.Logger
import yo.lib.mp.model.landscape.LandscapeManifest
import java.io.BufferedOutputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.zip.CRC32
import java.util.zip.Deflater
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Pack a landscape archive (*.ywlj) from its components.
 */
class AuthorLandscapeSaver {

    /**
     * Create new landscape zip file. If file with given path exists, it will be overwritten.
     * Returns true if successful, false on any error.
     */
    fun saveLandscape(filePath: String, landscapeManifest: LandscapeManifest, photoBitmapStreamProvider: BitmapStreamProvider, maskBitmapStreamProvider: BitmapStreamProvider): Boolean {
        // Any Exception thrown while opening, writing or flushing turns into false. Opening the
        // FileOutputStream truncates an existing file, so a failed save can leave a partial or
        // empty file at filePath.
        try {
            val fileOutputStream = FileOutputStream(filePath)
            writeToZip(landscapeManifest, fileOutputStream, photoBitmapStreamProvider, maskBitmapStreamProvider)
            fileOutputStream.flush()
        } catch (t: Exception) {
            return false
        }
        return true
    }

    protected fun writeToZip(landscapeManifest: LandscapeManifest, fileOutputStream: OutputStream, photoBitmapStreamProvider: BitmapStreamProvider, maskBitmapStreamProvider: BitmapStreamProvider) {
        Logger.d(logTag, "writeToZip")
        // Closing the zip stream also closes the buffered stream and the file stream beneath it.
        // That is why saveLandscape only flushes and never closes the file stream itself.
        val zipOutputStream = ZipOutputStream(BufferedOutputStream(fileOutputStream))
        try {
            // no compression
            zipOutputStream.setLevel(Deflater.NO_COMPRESSION)

            // write landscape.ywlj json
            var zipEntry = ZipEntry("landscape.ywlj")
            // The manifest entry keeps the default DEFLATED method, only at level zero. So its
            // size and CRC are computed while writing and need not be known in advance.
            zipOutputStream.putNextEntry(zipEntry)
            val manifestJsonString = landscapeManifest.serializeToString()
            FileUtils.writeString(zipOutputStream, manifestJsonString)
            zipOutputStream.flush()

            // write photo.jpg
            zipEntry = ZipEntry("photo.jpg")
            // ZipOutputStream rejects a STORED entry whose size, compressed size and CRC are not
            // set before putNextEntry. The configure call below fills them in.
            zipEntry.method = ZipEntry.STORED
            Logger.d(logTag, "writeToZip: writing photo blob entry ...")
            // The provider's stream is opened here and opened again in writePhotoBlob. Both
            // openings must yield identical bytes, otherwise the written data no longer matches
            // the recorded size or CRC and the entry fails when it is closed.
            configurePhotoBlobZipEntry(photoBitmapStreamProvider, zipEntry)
            // putNextEntry also closes the previous entry, which here is the photo entry or the
            // manifest entry.
            zipOutputStream.putNextEntry(zipEntry)
            writePhotoBlob(zipOutputStream, photoBitmapStreamProvider)

            // write mask.png
            zipEntry = ZipEntry("mask.png")
            zipEntry.method = ZipEntry.STORED
            Logger.d(logTag, "writeToZip: writeToZip mask blob entry ...")
            configurePhotoBlobZipEntry(maskBitmapStreamProvider, zipEntry)
            zipOutputStream.putNextEntry(zipEntry)
            writePhotoBlob(zipOutputStream, maskBitmapStreamProvider)
            zipOutputStream.flush()
            zipOutputStream.closeEntry()
            // Closing finishes the central directory; an error there fails the save.
            zipOutputStream.close()
        } finally {
            // After an error the stream is only released; closing it again does nothing.
            StreamUtils.closeSilently(zipOutputStream)
        }
        // Reached only when every write and the close succeeded, because any exception propagates
        // after the finally block.
        Logger.d(logTag, "writeToZip: finished")
    }

    companion object {
        private const val logTag = "AuthorLandscapeSaver"

        /**
         * Reads the whole stream once to fill in the stored-entry metadata, without writing
         * anything. For example, a 20000-byte image is read as 8192 + 8192 + 3616 bytes. That sets
         * size and compressedSize to 20000, which are equal because the entry is stored, and the
         * CRC to the checksum of those bytes.
         */
        fun configurePhotoBlobZipEntry(bitmapStreamProvider: BitmapStreamProvider, zipEntry: ZipEntry) {
            val crc = CRC32()
            val data = ByteArray(8192)
            var inputStream: InputStream? = null
            var totalCount: Long = 0
            try {
                inputStream = bitmapStreamProvider.openStream() ?: throw IOException("configurePhotoBlobZipEntry: problem opennig stream")
                while (true) {
                    val length = inputStream.read(data)
                    if (length == -1) break
                    totalCount += length.toLong()
                    crc.update(data, 0, length)
                }
            } finally {
                StreamUtils.closeSilently(inputStream)
            }
            zipEntry.size = totalCount
            zipEntry.compressedSize = totalCount
            zipEntry.crc = crc.value
        }

        /**
         * Returns a fully transparent ARGB_8888 bitmap of the given size. A null result is raised
         * as an Error, not an Exception.
         */
        fun createEmptyMaskBitmap(width: Int, height: Int): Bitmap {
            val options = BitmapFactory.Options()
            options.inMutable = true
            val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            if (result == null) throw Error("Failed to allocate buffer")
            result.eraseColor(Color.TRANSPARENT)
            return result
        }

        /**
         * Copies the provider's stream to outputStream in 8192-byte chunks and flushes it, but
         * does not close it, so the zip stream stays open for the next entry. The input stream is
         * closed even when reading or writing fails.
         */
        fun writePhotoBlob(outputStream: OutputStream, bitmapStreamProvider: BitmapStreamProvider) {
            val data = ByteArray(8192)
            var inputStream: InputStream? = null
            var totalCount: Long = 0
            try {
                inputStream = bitmapStreamProvider.openStream() ?: throw IOException("writePhotoBlob: problem openning stream")
                while (true) {
                    val length = inputStream.read(data)
                    if (length == -1) break
                    totalCount += length.toLong()
                    outputStream.write(data, 0, length)
                }
                outputStream.flush()
                Logger.d(logTag, "writePhotoBlob: $totalCount bytes written")
            } finally {
                StreamUtils.closeSilently(inputStream)
            }
        }
    }

}
