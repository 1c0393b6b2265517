/*
 * Records analytics events and delivers them to a telemetry endpoint as JSON posts. submitEvent
 * stamps each event with device, scan and capture-session ids plus network state, then posts it
 * from a background coroutine. When the device is offline, or when the post throws an IOException,
 * the JSON is written as a file into cacheDir. sendCached later reads those files back in batches
 * and posts them through the same postToDatarouter call. Process lifecycle drives the timing: each
 * app start logs an AppOpen event and schedules cacheSender on the main handler 60 seconds later,
 * and each stop drops every pending callback on that handler.
 */
package com.evrivel.realityscan.util.analytics

import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import app.net.ConnectivityHelper
import app.net.ServerSettings
import app.onboarding.appScope
import com.evrivel.realityscan.RealityScanApp
import com.evrivel.realityscan.api.functions.UcsApi
import com.evrivel.realityscan.project.data.KindFileFilter
import java.io.File
import java.io.IOException
import java.util.UUID
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import sk.turn.http.Http

class AnalyticsReporter(private val context: RealityScanApp) {
    /**
     * Created eagerly, so both the write in submitEvent and the listing in sendCached find the
     * directory already in place.
     */
    val cacheDir: File = File(context.filesDir, "analytics-cache").apply {
        if (!exists()) {
            mkdirs()
        }
    }

    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Generated once per reporter instance and sent as the SessionID parameter of every post.
     */
    private val sessionId = UUID.randomUUID().toString()
    private val connectivity = ConnectivityHelper(context)
    private val prefs = context.prefs
    val cacheSender = CacheSender(this)

    var scanId: String? = null
    /**
     * Used only for events that carry no capture session id of their own.
     */
    var fallbackCaptureSessionId: String? = null

    init {
        ProcessLifecycleOwner.get().lifecycle.addObserver(LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> {
                    submitEvent(AEvent.AppOpen())
                    mainHandler.postDelayed(cacheSender, 60000)
                }
                // removeCallbacksAndMessages(null) clears everything queued on mainHandler, so a
                // cacheSender run scheduled by ON_START but not yet due is dropped when the app
                // goes to the background.
                Lifecycle.Event.ON_STOP -> mainHandler.removeCallbacksAndMessages(null)
                else -> {}
            }
        })
    }

    suspend fun postToDatarouter(log: String) {
        // The URL passes through ServerSettings.url and then gains fixed query parameters.
        // AppEnvironment is Release only when the UcsApi reports prod, and UserID is added only
        // when an account id exists, in the form |id|||.
        val dataRouterUrl = ServerSettings.url("https://telemetry.example/datarouter/api/v1/public/data")
        val builtUrl = Uri.parse(dataRouterUrl).buildUpon().also { builder ->
            builder.appendQueryParameter(
                "AppEnvironment",
                if ((context.api as UcsApi).prod) "Release" else "Dev"
            )
            builder.appendQueryParameter("AppID", "YOUR_APP_ID")
            builder.appendQueryParameter("UploadType", "capturingreality")
            builder.appendQueryParameter("AppVersion", "1.8.0 (219)")
            builder.appendQueryParameter("SessionID", sessionId)
            (context.api as UcsApi).getAccountId()?.let { accountId ->
                builder.appendQueryParameter("UserID", "|$accountId|||")
            }
        }.build().toString()

        val request = Http(builtUrl, "POST").addHeader("Content-Type", "application/json")
        // The blocking send runs on the IO dispatcher and its response is closed unread. An
        // IOException reaches the caller, which decides whether to cache the data or stop.
        withContext(Dispatchers.IO) {
            request.setData(log).send().close()
        }
    }

    fun submitEvent(event: AEvent) {
        event.deviceID = prefs.deviceId
        event.scanID = scanId
        event.captureSessionId = event.captureSessionId ?: fallbackCaptureSessionId

        connectivity.updateNetworkInfo()
        // isOnline is computed right after refreshing the network info and tells whether the
        // current network may carry data under the user's data-usage preference.
        event.isOnline = connectivity.canTransfer(prefs.dataUsage)
        event.dataUsage =
            if (prefs.dataUsage) AParam.DataUsage.WiFiPlusMobileData else AParam.DataUsage.WiFi

        // Serialising and sending run on appScope with Dispatchers.IO, so a caller on the main
        // thread returns at once.
        appScope.launch(Dispatchers.IO) {
            val json = event.toJson()
            // Offline, or when the post fails, the event waits in the cache for the cache sender.
            try {
                // Throwing here sends offline events down the cache branch, so no post is
                // attempted without a usable network.
                if (event.isOnline != true) throw IOException("Offline")
                postToDatarouter(json)
            } catch (e: IOException) {
                val name = "${UUID.randomUUID()}.json"
                // The JSON is written to a temporary file outside cacheDir and only then renamed
                // into it, so sendCached never lists a half-written file.
                val tmp = File(context.filesDir, "$name.tmp")
                tmp.writeText(json)
                tmp.renameTo(File(cacheDir, name))
            }
        }
    }

    /**
     * Sends cached analytics events in batches of 50 and deletes the files of
     * each sent batch. Stops on an IOException; a batch without readable events
     * is deleted, and any other failure is logged and the next batch is tried.
     */
    suspend fun sendCached() {
        if (!cacheDir.exists() || !cacheDir.isDirectory) return
        // listFiles returns null when the directory cannot be read, which ends the run.
        val jsonFiles = cacheDir.listFiles(KindFileFilter(1)) ?: return
            if (jsonFiles.isEmpty()) return
            // chunked(50) splits, for example, 120 files into batches of 50, 50 and 20, and each
            // batch is posted as one Events array.
            for (batch in jsonFiles.asList().chunked(50)) {
                val events = ArrayList<JSONObject>()
                for (file in batch) {
                    try {
                        events.add(JSONObject(file.readText(Charsets.UTF_8)))
                    } catch (e: JSONException) {
                        android.util.Log.e(
                            "Analytics",
                            "Can't parse json file $file content: ${file.readText(Charsets.UTF_8)}",
                            e
                        )
                    } catch (e: Exception) {
                        android.util.Log.e("Analytics", "Can't process json file $file", e)
                    }
                }
                val jsonArray = JSONArray(events)
                // A batch with no readable events is deleted and the run moves to the next batch.
                if (jsonArray.length() == 0) {
                    batch.forEach { it.delete() }
                    continue
                }
                try {
                    postToDatarouter(JSONObject().put("Events", jsonArray).toString())
                } catch (e: IOException) {
                    android.util.Log.w("Analytics", "Sending ${batch.size} cached files failed", e)
                    // Returning leaves this batch and all later ones on disk for the next run.
                    return
                } catch (e: Exception) {
                    // ensureActive rethrows when the coroutine was cancelled, so cancellation is
                    // not treated as an ordinary send failure. Otherwise the files of this batch
                    // stay on disk and the loop moves on.
                    coroutineContext.ensureActive()
                    android.util.Log.w("Analytics", "Sending ${batch.size} cached files failed", e)
                    continue
                }
                // Files are deleted only after their batch was posted without an exception.
                batch.forEach { it.delete() }
            }
    }
}
