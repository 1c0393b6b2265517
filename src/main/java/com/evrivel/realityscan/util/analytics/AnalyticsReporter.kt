package com.evrivel.realityscan.util.analytics

import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.ProcessLifecycleOwner
import app.camera2.MultiRoleHolder
import com.evrivel.realityscan.RealityScanApp
import com.evrivel.realityscan.api.functions.UcsApi
import com.evrivel.realityscan.glutil.LifecycleDispatchObserver
import http.HttpRequest
import java.io.File
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import onboarding.appScope
import onboarding.getApi
import onboarding.getPrefs

/**
 * Creates the cache directory when the reporter is built, so later writers can assume it exists.
 */
class AnalyticsReporter(private val context: RealityScanApp) {
    private val cacheDir: File = File(context.filesDir, "analytics-cache").apply {
        if (!exists()) {
            mkdirs()
        }
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * New for each reporter instance and sent as SessionID on every post.
     */
    private val sessionId = UUID.randomUUID().toString()
    private val connectivity = MultiRoleHolder(context, 3)
    private val prefs = getPrefs(context)
    private val cacheSender = CacheSender(this)

    var scanId: String? = null
    var fallbackCaptureSessionId: String? = null

    init {
        ProcessLifecycleOwner.get().lifecycle.addObserver(LifecycleDispatchObserver(5, this))
    }

    private suspend fun postToDatarouter(log: String) {
        val dataRouterUrl = "https://telemetry.example/datarouter/api/v1/public/data"
        val builtUrl = Uri.parse(dataRouterUrl).buildUpon().also { builder ->
            builder.appendQueryParameter(
                "AppEnvironment",
                if ((getApi(context) as UcsApi).isProd) "Release" else "Dev"
            )
            builder.appendQueryParameter("AppID", "YOUR_APP_ID")
            builder.appendQueryParameter("UploadType", "capturingreality")
            builder.appendQueryParameter("AppVersion", "1.8.0 (219)")
            builder.appendQueryParameter("SessionID", sessionId)
            (getApi(context) as UcsApi).accountId?.let { accountId ->
                builder.appendQueryParameter("UserID", "|$accountId|||")
            }
        }.build().toString()

        val request = HttpRequest(builtUrl, "POST")
        // The send runs on the IO dispatcher so the network call never blocks the caller's thread.
        withContext(Dispatchers.IO) {
            request.send(log)
        }
    }

    fun submitEvent(event: AEvent) {
        event.deviceID = prefs.deviceId
        event.scanID = scanId
        // The event's own captureSessionId wins; the fallback is used only when it is null.
        event.captureSessionId = event.captureSessionId ?: fallbackCaptureSessionId

        // Network info is refreshed first so online reflects the state at submit time.
        connectivity.updateNetworkInfo()
        event.online = connectivity.isNetworkUsable(prefs.dataUsage)
        event.dataUsage =
            if (prefs.dataUsage) AParam.DataUsage.WiFiPlusMobileData else AParam.DataUsage.WiFi

        // Fields are filled on the caller's thread; encoding and posting happen later on IO.
        appScope.launch(Dispatchers.IO) {
            val json = Json.encodeToString(AEvent.serializer(), event)
            postToDatarouter(json)
        }
    }
}
