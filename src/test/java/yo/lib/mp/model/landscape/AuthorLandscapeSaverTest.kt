/*
 * Saves a landscape archive from a manifest and two byte streams, then opens it as a zip. It
 * checks the entry order, reads the manifest JSON back and confirms that the photo and mask are
 * stored byte for byte. When a provider returns null, saveLandscape must return false.
 */
package yo.lib.mp.model.landscape

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import rs.lib.mp.json.JsonHelper
import te.BitmapStreamProvider
import yo.lib.mp.model.landscape.author.AuthorLandscapeSaver
import java.util.zip.CRC32
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import kotlin.random.Random

class AuthorLandscapeSaverTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Seeded random bytes give fixed content in every run, and such content barely shrinks under
     * compression.
     */
    private val photo = Random(1).nextBytes(20000)
    private val mask = Random(2).nextBytes(9000)

    @Test
    fun archiveHoldsManifestPhotoAndMaskStored() {
        val manifest = LandscapeManifest()
        manifest.defaultView.horizonLevel = 120
        val path = tmp.root.path + "/a.ywlj"
        assertTrue(AuthorLandscapeSaver().saveLandscape(path, manifest,
            BitmapStreamProvider { photo.inputStream() }, BitmapStreamProvider { mask.inputStream() }))
        ZipFile(path).use { zip ->
            assertEquals(listOf("landscape.ywlj", "photo.jpg", "mask.png"), zip.entries().toList().map { it.name })
            val json = JsonHelper.parseObject(zip.getInputStream(zip.getEntry("landscape.ywlj")).readBytes().decodeToString())
            assertEquals(120, JsonHelper.getInt(JsonHelper.getObject(json, "defaultView"), "horizonLevel", 0))
            // A compressed size not below the plain size shows the manifest was not shrunk in the
            // archive.
            assertTrue(zip.getEntry("landscape.ywlj").let { it.compressedSize >= it.size })
            for ((name, bytes) in listOf("photo.jpg" to photo, "mask.png" to mask)) {
                val e = zip.getEntry(name)
                // A STORED entry records its size and CRC, so both are checked against the source
                // bytes before the content itself.
                assertEquals(ZipEntry.STORED, e.method)
                assertEquals(bytes.size.toLong(), e.size)
                assertEquals(CRC32().apply { update(bytes) }.value, e.crc)
                assertArrayEquals(bytes, zip.getInputStream(e).readBytes())
            }
        }
    }

    @Test
    fun streamThatCannotOpenGivesFalse() {
        // The mask provider returns null, which makes the whole save report false.
        assertFalse(AuthorLandscapeSaver().saveLandscape(tmp.root.path + "/b.ywlj", LandscapeManifest(),
            BitmapStreamProvider { photo.inputStream() }, BitmapStreamProvider { null }))
    }
}
