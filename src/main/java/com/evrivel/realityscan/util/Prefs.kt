/*
 * Stores app state in two private SharedPreferences files: global for device-wide data and user
 * for per-user settings, so clearUserPrefs can wipe settings while keeping the device id, ratings
 * and ML consent. Most values are property delegates with fixed defaults. Project ratings are
 * stored as Gson JSON under per-project keys, and ML consent under per-account keys. Recent
 * session ids are kept as one comma-joined string, newest first, holding at most five.
 */
package com.evrivel.realityscan.util

import android.content.Context
import android.content.Context.MODE_PRIVATE
import android.util.Size
import androidx.core.content.edit
import com.evrivel.realityscan.project.data.ProjectRating
import com.google.gson.Gson
import java.util.UUID

class Prefs(context: Context) {

    private val global = context.getSharedPreferences("global", MODE_PRIVATE)
    private val user = context.getSharedPreferences("user", MODE_PRIVATE)

    var currentVersion by StringPreference(global, null)
    var newOnboardingShown by BooleanPreference(global, false)
    var exportsSent by IntPreference(global, 0)

    private var _privateDeviceId by StringPreference(global, null)

    val deviceId: String
        get() = _privateDeviceId ?: UUID.randomUUID().toString().also { _privateDeviceId = it }

    var forceJpeg by BooleanPreference(global, true)

    fun getProjectRating(id: String): ProjectRating? =
        Gson().fromJson(
            global.getString("projectRating_$id", null) ?: "null",
            ProjectRating::class.java
        )

    fun setProjectRating(id: String, rating: ProjectRating?) {
        global.edit {
            // Removing the key rather than storing JSON null makes getProjectRating return null
            // through the missing-key path.
            if (rating == null) {
                remove("projectRating_$id")
            } else {
                putString("projectRating_$id", Gson().toJson(rating))
            }
        }
    }

    var apiClass by StringPreference(user, "")
    var eulaAccepted by BooleanPreference(user, false)
    var dataUsage by BooleanPreference(user, false)

    /**
     * Defaults to SCANNING_MODE_ASK (0), while the last-used mode below defaults to
     * SCANNING_MODE_OBJECT.
     */
    var scanningMode by IntPreference(user, SCANNING_MODE_ASK)

    var scanningModeLastUsed by IntPreference(user, SCANNING_MODE_OBJECT)
    var autoCaptureAr by BooleanPreference(user, true)
    var autoCapturePro by BooleanPreference(user, false)
    var showGridLines by BooleanPreference(user, true)
    var advancedSettings by BooleanPreference(user, false)
    var captureResolution: Size? by SizePreference(user)
    var useMaskingFullRes by BooleanPreference(user, false)
    var useRaw by BooleanPreference(user, false)
    var mosaicingTexturing by BooleanPreference(user, false)
    var featureDetectionQualityHigh by BooleanPreference(user, false)

    var galleryShowMasks by BooleanPreference(user, true)
    var gallerySortAsc by BooleanPreference(user, false)


    fun getStoreMlData(accountId: String): Boolean = global.getBoolean(
        "storeMlData_$accountId",
        false
    )

    /**
     * Tells never-chosen apart from an explicit false, since getStoreMlData returns false in both
     * cases.
     */
    fun isStoreMlDataSet(accountId: String): Boolean = global.contains("storeMlData_$accountId")

    fun setStoreMlData(accountId: String, storeMlData: Boolean) {
        global.edit { putBoolean("storeMlData_$accountId", storeMlData) }
    }

    fun addLastSessionId(sessionId: String) {
        // An empty stored string splits into a single empty entry, which this filter drops.
        val sessionIds = getLastSessionIds().filter { it.isNotEmpty() }.toMutableList()
        // Moving an existing id to the front keeps entries unique. Example: [a,b,c,d,e] plus c
        // gives [c,a,b,d,e], and then adding f gives [f,c,a,b,d] after the trim.
        sessionIds.remove(sessionId)
        sessionIds.add(0, sessionId)
        while (sessionIds.size > 5) sessionIds.removeAt(5)
        user.edit { putString("lastSessionIds", sessionIds.joinToString(",")) }
    }

    fun getLastSessionIds(): List<String> {
        val value = user.getString("lastSessionIds", "")
        // With nothing stored, this returns a one-element list holding an empty string rather than
        // an empty list.
        return value!!.split(",")
    }

    fun clearGlobalPrefs() {
        // This also drops the device id, so the next deviceId read generates and stores a new
        // UUID.
        global.edit { clear() }
    }

    fun clearUserPrefs() {
        user.edit { clear() }
    }

    companion object {
        /**
         * Values stored by scanningMode and scanningModeLastUsed.
         */
        const val SCANNING_MODE_ASK = 0
        const val SCANNING_MODE_AR = 1
        const val SCANNING_MODE_STANDARD = 2
        const val SCANNING_MODE_OBJECT = 3
    }
}
