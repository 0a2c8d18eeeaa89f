package jp.evnotix.evnotix.util

import android.graphics.Typeface
import java.io.File
import org.junit.Assert.assertEquals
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

    @Test
    fun eachFontLivesInTheAssetsAndUnderFilesFont() {
        FontManager.FontWeight.values().forEach {
            val assetName = fontManager.inquireAssetName(it)
            context.assets.open(assetName).use { stream -> assertTrue(stream.read() != -1) }
            assertNotNull(Typeface.createFromAsset(context.assets, assetName))
            assertEquals(File(context.filesDir, "font/${it.fileName}").path, fontManager.inquireFilePath(it))
        }
    }
}
