package jp.evnotix.evnotix.util

import android.content.Context
import jp.evnotix.evnotix.model.OrmaDatabase

/**
 * The app's one database, opened by EvnotixApplication at start.
 */
object OrmaSingleton {
    private lateinit var ormaDB: OrmaDatabase

    fun init(context: Context) {
        ormaDB = OrmaDatabase.builder(context).build()
    }

    /**
     * Throws UninitializedPropertyAccessException before init; a second init opens a new database.
     */
    fun getOrmaDB(): OrmaDatabase = ormaDB
}
