/*
 * Opens the app's shared database as soon as the application starts.
 */
package jp.evnotix.evnotix

import android.app.Application
import jp.evnotix.evnotix.util.OrmaSingleton

class EvnotixApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        OrmaSingleton.init(this)
    }
}
