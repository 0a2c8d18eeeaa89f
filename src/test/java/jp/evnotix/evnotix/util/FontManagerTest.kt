/*
 * Runs FontManager against a local HTTP server and the app's database: saved template URLs become
 * FontFile rows, downloads write each weight's file and mark its row, and a retry fetches only
 * rows still not downloaded.
 */
package jp.evnotix.evnotix.util

import android.graphics.Typeface
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import jp.evnotix.evnotix.entity.GetTemplateResult
import jp.evnotix.evnotix.model.FontFile
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FontManagerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val fontManager = FontManager(context)

    /** The font server: each path answers 200 with its bytes, or 404 when it has none. */
    private val served = mutableMapOf<String, ByteArray>()
    /**
     * Port 0 picks a free port, read back in font(); a length of -1 sends the 404 with no body.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val body = served[exchange.requestURI.path]
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            body?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
        start()
    }
    /**
     * Each URL ends in the name the tests serve as /fileName for its weight.
     */
    private val fontData = GetTemplateResult.FontData(font("bold"), font("normal"), font("light"))

    private fun font(name: String) = GetTemplateResult.MyFont("http://127.0.0.1:${server.address.port}/$name")

    private fun rows() = OrmaSingleton.getOrmaDB().selectFromFontFile().toList()

    private fun fileOf(weight: FontManager.FontWeight) = File(fontManager.inquireFilePath(weight))

    @After
    fun stopServer() = server.stop(0)

    @Test
    fun savedBoldUrlIsComparedWithTheTemplates() {
        // No rows are saved yet, so a download is wanted.
        assertTrue(fontManager.shouldDownload(fontData))
        fontManager.saveFontFileToDatabase(fontData)
        assertFalse(fontManager.shouldDownload(fontData))
        // A changed bold URL alone makes a download wanted again.
        assertTrue(fontManager.shouldDownload(fontData.copy(bold = font("other"))))
        fontManager.saveFontFileToDatabase(fontData)
        // The second save replaced the rows: there are still three, in bold, normal, light order.
        assertEquals(listOf("bold", "normal", "light"), rows().map { it.weight })
    }

    @Test
    fun downloadWritesEachFontAndMarksItsRow() {
        FontManager.FontWeight.values().forEach { served["/${it.fileName}"] = "font ${it.fileName}".toByteArray() }
        fontManager.saveFontFileToDatabase(fontData)
        // By its first item, which is the FontData given, all three files are written.
        assertEquals(fontData, fontManager.downloadFontFile(fontData).blockingFirst())
        FontManager.FontWeight.values().forEach { assertArrayEquals(served["/${it.fileName}"], fileOf(it).readBytes()) }
        assertTrue(rows().all { it.downloaded })
    }

    @Test
    fun aFontThatFailsIsLeftForReDownloadWhichFetchesJustThatOne() {
        served["/bold"] = "bold".toByteArray()
        served["/normal"] = "normal".toByteArray()
        fontManager.saveFontFileToDatabase(fontData)
        // Light gets a 404, yet the stream still emits; only that weight's file and row stay
        // undone.
        fontManager.downloadFontFile(fontData).blockingFirst()
        assertFalse(fileOf(FontManager.FontWeight.LIGHT).exists())
        assertEquals(listOf(FontFile("light", fontData.light.url)), OrmaSingleton.getOrmaDB().selectFromFontFile().downloadedEq(false).toList())

        served["/light"] = "light".toByteArray()
        // Bold now serves new bytes, so its file keeping the old ones shows the retry fetched only
        // light.
        served["/bold"] = "bold again".toByteArray()
        // The retry emits true after fetching.
        assertTrue(fontManager.reDownloadFontFile().blockingFirst())
        assertEquals("light", fileOf(FontManager.FontWeight.LIGHT).readText())
        assertEquals("bold", fileOf(FontManager.FontWeight.BOLD).readText())
        assertTrue(rows().all { it.downloaded })

        // With nothing pending, the retry completes without emitting any item.
        fontManager.reDownloadFontFile().test().await().assertNoValues().assertComplete()
    }

    @Test
    fun eachFontLivesInTheAssetsAndUnderFilesFont() {
        // Each weight ships as a non-empty asset that Typeface can load, and downloads to
        // files/font/<fileName>.
        FontManager.FontWeight.values().forEach {
            val assetName = fontManager.inquireAssetName(it)
            context.assets.open(assetName).use { stream -> assertTrue(stream.read() != -1) }
            assertNotNull(Typeface.createFromAsset(context.assets, assetName))
            assertEquals(File(context.filesDir, "font/${it.fileName}").path, fontManager.inquireFilePath(it))
        }
    }
}
