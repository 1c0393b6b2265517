package common

import android.content.SharedPreferences
import android.util.Log
import app.net.ServerSettings
import com.evrivel.realityscan.project.ProjectListActivity
import com.evrivel.realityscan.util.AppVersionInfo
import com.evrivel.realityscan.util.ProjectWorkerCompanion
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.gson.Gson
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.tasks.await
import sk.turn.http.Http

/**
 * The project list's store update check (HandlerHolder kind 5): whether the store has a newer version, with the
 * version name and "what's new" text of its listing page, and the "what's new" of this version once after an
 * update. What was found is kept in the preferences file "appUpdate".
 */
class UpdateChecker(
    activity: ProjectListActivity,
    val appUpdateManager: AppUpdateManager = AppUpdateManagerFactory.create(activity),
) {
    val prefs: SharedPreferences = activity.getSharedPreferences("appUpdate", 0)

    /** The app's store listing page. */
    val storeUrl = ServerSettings.url("https://play.google.com/store/apps/details?id=" + activity.packageName)

    fun saveVersionInfo(info: AppVersionInfo) {
        prefs.edit()
            .putString("versionInfo" + info.versionCode, Gson().toJson(info))
            .apply()
    }

    /**
     * Returns null unless the store reports an update as available. It also returns null once "updateNotified<code>"
     * is set for that version, which skips the store fetch.
     */
    suspend fun fetchUpdate(): AppVersionInfo? {
        try {
            val updateInfo = appUpdateManager.appUpdateInfo.await()
            val versionCode = updateInfo.availableVersionCode()
            if (updateInfo.updateAvailability() != UpdateAvailability.UPDATE_AVAILABLE) {
                return null
            }
            Log.i("AppUpdate", "Update is available: $versionCode")
            if (prefs.getBoolean("updateNotified$versionCode", false)) {
                return null
            }
            val (version, whatsNew) = ProjectWorkerCompanion.fetchVersionInfo(Http(storeUrl, "GET")) ?: return null
            val info = AppVersionInfo(versionCode, version, whatsNew, updateInfo)
            saveVersionInfo(info)
            return info
        } catch (e: Exception) {
            // ensureActive rethrows when the coroutine was cancelled, so cancellation is not
            // logged and swallowed as an ordinary failure.
            coroutineContext.ensureActive()
            Log.w("AppUpdate", "checkUpdate failed: $e")
            return null
        }
    }

    /**
     * A cached entry wins. A fetched entry is returned and saved, under code 219, only when the
     * store reports version "1.8.0". Any other result returns null.
     */
    suspend fun getAppVersionInfo(versionCode: Int): AppVersionInfo? {
        val string = prefs.getString("versionInfo$versionCode", null)
        if (string != null) {
            return Gson().fromJson(string, AppVersionInfo::class.java)
        }
        try {
            val pair = ProjectWorkerCompanion.fetchVersionInfo(Http(storeUrl, "GET"))
            if (pair != null) {
                val (version, whatsNew) = pair
                if ("1.8.0" == version) {
                    val info = AppVersionInfo(219, version, whatsNew)
                    saveVersionInfo(info)
                    return info
                }
            }
            return null
        } catch (e: Exception) {
            coroutineContext.ensureActive()
            Log.w("AppUpdate", "getAppVersionInfo failed: $e")
            return null
        }
    }

    /**
     * lastShown 0 counts as first run: 219 is recorded and nothing is shown. getAppVersionInfo is
     * still called first, so the fetch and cache happen anyway. Values 1 to 218 return the text
     * without updating the stored version.
     */
    suspend fun fetchWhatsNew(): String? {
        val lastShown = prefs.getInt("lastWhatsNewShownVersion", 0)
        if (lastShown >= 219) {
            return null
        }
        val info = getAppVersionInfo(219)
        val whatsNew = info?.whatsNew
        if (lastShown == 0) {
            prefs.edit().putInt("lastWhatsNewShownVersion", 219).apply()
            return null
        }
        return whatsNew
    }
}
