/*
 * Checks ReplaceMemberManager against template rows written straight into the app's SQLite file: a
 * launch percent-decodes the scheme's enetown_url value and starts ACTION_VIEW for it, and
 * updateInitRegistUrl rewrites the stored registration URL.
 */
package jp.evnotix.evnotix.util

import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReplaceMemberManagerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val manager = ReplaceMemberManager(context)

    /** Replaces the template row, in the database file that the app opened at start. */
    private fun storeTemplate(enetownKickScheme: String) {
        // A second connection to the file the app opened at start; the inserted values follow the
        // column order, scheme then URL.
        SQLiteDatabase.openDatabase(context.getDatabasePath("orma.db").path, null, SQLiteDatabase.OPEN_READWRITE).use {
            it.execSQL("DELETE FROM TemplateTbl")
            it.execSQL("INSERT INTO TemplateTbl VALUES (?, ?)", arrayOf(enetownKickScheme, "https://127.0.0.1/regist"))
        }
    }

    @Test
    fun launchOpensTheSchemesEnetownUrl() {
        storeTemplate("evnotix://kick?enetown_url=https%3A%2F%2Fenetown.example%2Fpage%3Fid%3D1")
        assertTrue(manager.shouldLaunchEnetownApp())
        val intent = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://enetown.example/page?id=1", intent.dataString)
    }

    @Test
    fun noLaunchForAnEmptySchemeOneWithoutEnetownUrlOrWhenNoActivityHandlesIt() {
        // An empty scheme, and one without enetown_url, both give false and start nothing.
        storeTemplate("")
        assertFalse(manager.shouldLaunchEnetownApp())
        assertNull(shadowOf(context).nextStartedActivity)

        storeTemplate("evnotix://kick?id=1")
        assertFalse(manager.shouldLaunchEnetownApp())
        assertNull(shadowOf(context).nextStartedActivity)

        storeTemplate("evnotix://kick?enetown_url=https%3A%2F%2Fenetown.example%2F")
        // With checkActivities(true), Robolectric fails a start that no activity resolves, so the
        // manager reports false and nothing is recorded.
        shadowOf(context).checkActivities(true)
        assertFalse(manager.shouldLaunchEnetownApp())
        assertNull(shadowOf(context).nextStartedActivity)
    }

    @Test
    fun updateInitRegistUrlIsReadBackThroughTheAppsDatabase() {
        storeTemplate("")
        // The stored row gives the updater, which touches every row, exactly one row to change.
        manager.updateInitRegistUrl("https://127.0.0.1/new")
        assertEquals("https://127.0.0.1/new", OrmaSingleton.getOrmaDB().selectFromTemplateTbl().get(0).init_regist_url)
    }
}
