// Stand-in for the OrmaDatabase class that the Orma ORM generates from the models FontFile and
// TemplateTbl (Orma is served by no registry here). Rows are kept in SQLite through
// android.database.sqlite, in one database file per app, and read in insertion order. It checks
// no threads: the AccessThreadConstraint given to the builder is taken and ignored. Only the
// members the app calls.
package jp.evnotix.evnotix.model

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.github.gfx.android.orma.AccessThreadConstraint

class OrmaDatabase private constructor(private val db: SQLiteDatabase) {

    companion object {
        @JvmStatic
        fun builder(context: Context) = Builder(context)
    }

    class Builder(private val context: Context) {
        fun readOnMainThread(constraint: AccessThreadConstraint) = this
        fun writeOnMainThread(constraint: AccessThreadConstraint) = this
        fun build() = OrmaDatabase(OpenHelper(context).writableDatabase)
    }

    private class OpenHelper(context: Context) :
            SQLiteOpenHelper(context.applicationContext, "orma.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("CREATE TABLE FontFile (weight TEXT NOT NULL, url TEXT NOT NULL, downloaded INTEGER NOT NULL)")
            db.execSQL("CREATE TABLE TemplateTbl (enetown_kick_scheme TEXT, init_regist_url TEXT)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    private fun <T> query(table: String, where: String?, args: Array<String>?, row: (Cursor) -> T): List<T> =
            db.query(table, null, where, args, null, null, "rowid").use { cursor ->
                generateSequence { if (cursor.moveToNext()) row(cursor) else null }.toList()
            }

    fun selectFromFontFile() = FontFileSelector(null, null)

    fun deleteFromFontFile() = Deleter("FontFile")

    fun relationOfFontFile() = FontFileRelation()

    fun selectFromTemplateTbl() = TemplateTblSelector()

    fun updateTemplateTbl() = TemplateTblUpdater()

    inner class FontFileSelector(private val where: String?, private val args: Array<String>?) {
        // Each downloadedEq call returns a new selector whose one condition replaces any earlier
        // one, unlike Orma, where conditions chained on a selector are combined with AND.
        fun downloadedEq(downloaded: Boolean) =
                FontFileSelector("downloaded = ?", arrayOf(if (downloaded) "1" else "0"))

        fun toList(): List<FontFile> = query("FontFile", where, args) {
            FontFile(it.getString(0), it.getString(1), it.getInt(2) != 0)
        }

        fun get(position: Int): FontFile = toList()[position]
    }

    inner class Deleter(private val table: String) {
        fun execute(): Int = db.delete(table, null, null)
    }

    inner class FontFileRelation {
        fun inserter() = FontFileInserter()

        fun updater() = FontFileUpdater()
    }

    inner class FontFileInserter {
        fun executeAll(models: Collection<FontFile>) {
            models.forEach {
                db.insertOrThrow("FontFile", null, ContentValues().apply {
                    put("weight", it.weight)
                    put("url", it.url)
                    put("downloaded", it.downloaded)
                })
            }
        }
    }

    inner class FontFileUpdater {
        private val values = ContentValues()
        private var weight: String? = null

        fun downloaded(downloaded: Boolean) = apply { values.put("downloaded", downloaded) }

        fun weightEq(weight: String) = apply { this.weight = weight }

        fun execute(): Int = db.update("FontFile", values, weight?.let { "weight = ?" }, weight?.let { arrayOf(it) })
    }

    inner class TemplateTblSelector {
        fun get(position: Int): TemplateTbl = query("TemplateTbl", null, null) {
            TemplateTbl(it.getString(0), it.getString(1))
        }[position]
    }

    inner class TemplateTblUpdater {
        private val values = ContentValues()

        fun init_regist_url(init_regist_url: String) = apply { values.put("init_regist_url", init_regist_url) }

        fun execute(): Int = db.update("TemplateTbl", values, null, null)
    }
}
