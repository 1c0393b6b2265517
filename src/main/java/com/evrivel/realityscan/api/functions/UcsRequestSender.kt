package com.evrivel.realityscan.api.functions

import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject

/**
 * Sends a UCS request over the session's socket and waits for the reply that names its message id
 * (an asset submission is also answered under its blob id). The reply is parsed into the request's
 * response class; a reply with an error code fails the request.
 */
class UcsRequestSender(private val session: RcSessionState) {

    suspend fun sendRequest(request: UcsRequest<*>): ApiErrorResponse = suspendCancellableCoroutine { continuation ->
        val params = JSONObject(gson.toJson(request))
        val msgName = request.name.name
        val msgId = UUID.randomUUID().toString()
        val message = JSONObject().put("msgId", msgId).put(msgName, params)
        val keys = mutableListOf(msgId)
        val callback: (Any?) -> Unit = { reply ->
            // Answered under one key: the other is dropped too.
            synchronized(session.targetStates) { keys.forEach { session.targetStates.remove(it) } }
            if (!continuation.isActive) {
                Log.w(TAG, "Re-delivery to not active continuation. Ignored: $reply")
            } else {
                val response = try {
                    gson.fromJson(reply.toString(), TypeToken.get(request.responseClass)) as ApiErrorResponse?
                } catch (e: RuntimeException) {
                    Log.w(TAG, "Cannot parse reply: $reply", e)
                    null
                }
                if (response == null) {
                    continuation.resumeWithException(UcsApiHelper.createException(TAG, "JSON:parse", "Invalid response '$reply' to request $request"))
                } else if (response.errorCode != null) {
                    continuation.resumeWithException(UcsApiHelper.createException(TAG, response.errorCode!!, "Error response ${response.errorCode}: ${response.errorMessage} (${response.statusCode}) to request $request"))
                } else {
                    continuation.resume(response)
                }
            }
        }
        // The callback is registered before the message is sent, so a reply that arrives at once
        // still finds it.
        synchronized(session.targetStates) {
            session.targetStates[msgId] = callback
            if (msgName == "submitAssetRequest") {
                params.optJSONObject("assetInfo")?.optJSONObject("blobInfo")?.optString("blobId")?.let {
                    session.targetStates[it] = callback
                    keys += it
                }
            }
        }
        continuation.invokeOnCancellation {
            synchronized(session.targetStates) { keys.forEach { session.targetStates.remove(it) } }
        }
        session.connection?.emit("msg", message)
    }

    companion object {
        private const val TAG = "UcsRequest"
        private val gson = Gson()
    }
}
