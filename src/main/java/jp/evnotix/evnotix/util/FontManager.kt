/*
 * Keeps three font files (bold, normal, light) under the app's files directory in step with the
 * URLs of a template result, and tracks each weight's URL and a downloaded flag in the FontFile
 * table. shouldDownload decides whether a new set is needed, and saveFontFileToDatabase replaces
 * the rows. downloadFontFile fetches the three files in parallel, and reDownloadFontFile retries
 * rows whose flag is still false. Each successful write sets the flag by matching the row's
 * weight, so the rows must be saved before a download, or the update matches nothing and the flag
 * is never set.
 */
package jp.evnotix.evnotix.util

import android.content.Context
import android.util.Log
import io.reactivex.Observable
import io.reactivex.functions.Function3
import io.reactivex.schedulers.Schedulers
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.sql.Timestamp
import jp.evnotix.evnotix.entity.GetTemplateResult
import jp.evnotix.evnotix.model.FontFile
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class FontManager(context: Context) {
    /**
     * Created on first write by mkdir in writeFontFile; inquireFilePath appends a weight's
     * fileName, so bold lands at <filesDir>/font/bold.
     */
    private val fontFileDir: String = context.filesDir.toString() + "/font"
    private val TAG = "FontManager"

    fun shouldDownload(fontData: GetTemplateResult.FontData): Boolean {
        var fontFileUrl = ""
        return try {
            // Only the first stored row is compared; an empty table throws, which the catch turns
            // into true, so the fonts are downloaded when no row exists.
            fontFileUrl = OrmaSingleton.getOrmaDB()
                    .selectFromFontFile().get(0).url
            // Only the bold URL is checked, so the result is true only when the stored bold URL
            // differs from the new one.
            fontFileUrl != fontData.bold.url
        } catch (e: Exception) {
            LogUtil.d(TAG, "fontFileInfo Exception ${e.message}")
            true
        } finally {
            LogUtil.d(TAG, "fontFileInfo.name  $fontFileUrl")
            LogUtil.d(TAG, "fontFileInfo.name  ${fontData.bold.url}")
        }
    }

    /**
     * The delete runs first, so after this call the table holds exactly the three rows inserted
     * here, one per weight.
     */
    fun saveFontFileToDatabase(fontData: GetTemplateResult.FontData) {
        OrmaSingleton.getOrmaDB().apply {
            deleteFromFontFile().execute()
            relationOfFontFile().inserter().executeAll(listOf(
                    FontFile(FontWeight.BOLD.fileName, fontData.bold.url),
                    FontFile(FontWeight.NORMAL.fileName, fontData.normal.url),
                    FontFile(FontWeight.LIGHT.fileName, fontData.light.url)
            ))
        }
    }

    /**
     * zip emits once, only after all three sources emit, and the result is the input fontData
     * unchanged; if any download throws, for example on a network error or a null body, the
     * combined Observable errors instead.
     */
    fun downloadFontFile(fontData: GetTemplateResult.FontData): Observable<GetTemplateResult.FontData> {
        // 並列でフォントファイルをダウンロード
        // ダウンロードが全て終わったら結果を渡す
        return Observable.zip(
                downloadObservable(Font.Bold(fontData.bold)).subscribeOn(Schedulers.io()),
                downloadObservable(Font.Normal(fontData.normal)).subscribeOn(Schedulers.io()),
                downloadObservable(Font.Light(fontData.light)).subscribeOn(Schedulers.io()),
                Function3<GetTemplateResult.MyFont, GetTemplateResult.MyFont, GetTemplateResult.MyFont, GetTemplateResult.FontData>
                { _, _, _ ->
                    // 各フォントデータ結果は無視
                    fontData
                }
        )
    }


    /**
     * The query runs on the caller's thread when this method is called, not on subscribe; with no
     * pending rows, zip over an empty list completes without ever emitting true.
     */
    fun reDownloadFontFile(): Observable<Boolean> {
        // downloaded が false のレコードを ダウンロード
        val reDownloadList = OrmaSingleton.getOrmaDB().selectFromFontFile().downloadedEq(false).toList()
        return Observable.zip(
                reDownloadList.map {
                    downloadObservable(it).subscribeOn(Schedulers.io())
                },
                {
                    true
                }
        )
    }

    fun inquireFilePath(fontWeight: FontWeight): String =
        "$fontFileDir/${fontWeight.fileName}"

    /**
     * The when covers every FontWeight constant, so no else branch is needed, and each weight maps
     * to one fixed .otf name.
     */
    fun inquireAssetName(fontWeight: FontWeight): String =
        when (fontWeight) {
            FontWeight.BOLD -> "NotoSansJP-Bold.otf"
            FontWeight.NORMAL -> "NotoSansJP-Regular.otf"
            FontWeight.LIGHT -> "NotoSansJP-Light.otf"
        }

    /**
     * A non-success HTTP status is only logged and its response closed: the file is not written,
     * the row stays not downloaded, and the MyFont is still emitted.
     */
    private fun downloadObservable(font: Font): Observable<GetTemplateResult.MyFont> =
            Observable.just(font)
                    .map {
                        Log.d(TAG, "start downloading font file.")
                        // A new client is built for each request, and execute blocks, so the work
                        // runs on whatever scheduler the caller applied with subscribeOn.
                        val response = OkHttpClient.Builder()
                                .build()
                                .newCall(Request.Builder()
                                        .url(it.myFont.url)
                                        .build())
                                .execute()
                        if (response.isSuccessful) {
                            Log.d(TAG, "succeeded downloading font file.")
                            response.writeFontFile(font)
                        } else {
                            Log.d(TAG, "failed downloading font file.")
                            response.close()
                        }
                        it.myFont
                    }

    private fun downloadObservable(fontFile: FontFile): Observable<Unit> = Observable.just(fontFile)
            .map {
                val response = OkHttpClient.Builder()
                        .build()
                        .newCall(Request.Builder()
                                .url(it.url)
                                .build())
                        .execute()
                if (response.isSuccessful) {
                    // The row's weight string is matched back to a constant by fileName; if it
                    // matches none, first throws and the zipped Observable fails.
                    response.writeFontFile(FontWeight.values().first { weight -> weight.fileName == fontFile.weight })
                } else {
                    response.close()
                }
            }

    /**
     * This variant reads the body inside use, so the body is closed when writing ends, even on an
     * exception.
     */
    private fun Response.writeFontFile(fontWeight: FontWeight) {
        val threadName = Thread.currentThread().name
        checkNotNull(this.body) { "font file response body is null." }.use { responseBody ->
            File(fontFileDir).mkdir()
            Log.d(TAG, "【${threadName} : ${Timestamp(System.currentTimeMillis())}】 start to write font file.")
            // FileOutputStream truncates any existing file for this weight, so a new download
            // replaces the old file.
            BufferedOutputStream(FileOutputStream(inquireFilePath(fontWeight))).use {
                // bytes() reads the whole body into memory before writing it.
                it.write(responseBody.bytes())
            }
            Log.d(TAG, "【${threadName} : ${Timestamp(System.currentTimeMillis())}】finished to write font file.")
            // The flag is set only after the write completes; if the write throws, the row stays
            // false and reDownloadFontFile will pick it up.
            OrmaSingleton.getOrmaDB().relationOfFontFile().updater().downloaded(true).weightEq(fontWeight.fileName).execute()
        }
    }

    private fun Response.writeFontFile(font: Font) {
        val threadName = Thread.currentThread().name
        val body = checkNotNull(this.body) { "font file response body is null." }
        File(fontFileDir).mkdir()
        Log.d(TAG, "【${threadName} : ${Timestamp(System.currentTimeMillis())}】 start to write font file.")
        BufferedOutputStream(FileOutputStream(inquireFilePath(font.weight))).use {
            it.write(body.bytes())
        }
        Log.d(TAG, "【${threadName} : ${Timestamp(System.currentTimeMillis())}】finished to write font file.")
        OrmaSingleton.getOrmaDB().relationOfFontFile().updater().downloaded(true).weightEq(font.weight.fileName).execute()
    }

    /**
     * Pairs a MyFont with its weight through its subtype, so the write path can pick the file name
     * and the row to flag without an extra parameter.
     */
    private sealed class Font(open val myFont: GetTemplateResult.MyFont) {
        val weight: FontWeight
            get() = when (this) {
                is Bold -> FontWeight.BOLD
                is Normal -> FontWeight.NORMAL
                is Light -> FontWeight.LIGHT
            }

        data class Bold(override val myFont: GetTemplateResult.MyFont) : Font(myFont)
        data class Normal(override val myFont: GetTemplateResult.MyFont) : Font(myFont)
        data class Light(override val myFont: GetTemplateResult.MyFont) : Font(myFont)
    }

    /**
     * fileName serves both as the on-disk file name and as the value stored in the FontFile weight
     * column, which is how rows and files are matched.
     */
    enum class FontWeight(val fileName: String) {
        BOLD("bold"),
        NORMAL("normal"),
        LIGHT("light")
    }
}
