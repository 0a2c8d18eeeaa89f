/*
 * Reads a launch scheme from the first template row, takes its enetown_url query parameter and
 * opens that URL with an ACTION_VIEW intent, reporting whether an activity started. It also writes
 * a new init_regist_url through its own database instance.
 */
package jp.evnotix.evnotix.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.ContextCompat
import com.github.gfx.android.orma.AccessThreadConstraint
import jp.evnotix.evnotix.model.OrmaDatabase

class ReplaceMemberManager(private var context: Context) {
    private val TAG = "ReplaceMemberManager : Launch";

    fun shouldLaunchEnetownApp() : Boolean {
        val enetown_kick_scheme = loadEnetownKickScheme()
        // isNullOrEmpty short-circuits, so no launch is tried for a missing or empty scheme; the
        // result is true only when an activity was started.
        return !enetown_kick_scheme.isNullOrEmpty() && launchEnetownApp(enetown_kick_scheme)
    }

    private fun loadEnetownKickScheme(): String?{
        // Only the first row is read; with an empty table get(0) throws, and nothing here catches
        // it.
        var template = OrmaSingleton.getOrmaDB().selectFromTemplateTbl()
        var enetown_kick_scheme = template.get(0).enetown_kick_scheme
        var init_regist_url = template.get(0).init_regist_url
        LogUtil.d(TAG,"SelectTemplate init_regist_url : ${init_regist_url}"
                + " enetown_kick_scheme : ${enetown_kick_scheme}")
        return enetown_kick_scheme
    }

    private fun launchEnetownApp(enetown_kick_scheme : String?): Boolean {
        var uri: Uri = Uri.parse(enetown_kick_scheme)
        // The target is the enetown_url query parameter of the stored scheme, not the scheme
        // itself; without one there is nothing to launch.
        var enetown_url: String = uri.getQueryParameter("enetown_url") ?: return false
        var enetownUri : Uri = Uri.parse(enetown_url)
        LogUtil.d(TAG,"enetown_url : ${enetown_url}")
        // Only ActivityNotFoundException is caught and turned into false; other exceptions from
        // startActivity propagate to the caller.
        return try {
            var intent = Intent(Intent.ACTION_VIEW, enetownUri)
            ContextCompat.startActivity(context, intent, null)
            LogUtil.d(TAG,"startActivity : success")
            true
        } catch (e: ActivityNotFoundException) {
            LogUtil.d(TAG,"startActivity : error")
            e.printStackTrace()
            false
        }
    }

    fun updateInitRegistUrl(init_regist_url : String){
        // Builds a separate OrmaDatabase instead of OrmaSingleton, with main-thread reads and
        // writes allowed, so this method can be called from the UI thread.
        var orma = OrmaDatabase.builder(context)
                .readOnMainThread(AccessThreadConstraint.NONE)
                .writeOnMainThread(AccessThreadConstraint.NONE)
                .build()
        // The updater has no condition, so every template row receives the new URL; the logged
        // value is the number of rows changed.
        var updateId = orma.updateTemplateTbl()
                .init_regist_url(init_regist_url)
                .execute()
        LogUtil.d(TAG,"update template init_regist_url : ${init_regist_url}")
        LogUtil.d(TAG,"update template init_regist_url updateId : ${updateId}")


    }
}
