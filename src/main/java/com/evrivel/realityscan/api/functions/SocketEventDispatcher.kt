/*
 * Adapts socket events to the session layer, with kind choosing whether an event reports connect
 * success, a connect error, the plain failure callback, or an incoming message. The first three
 * call the reconnect handler with a success flag and an optional exception. Incoming messages are
 * routed in order: first to a one-shot handler stored under respondingToMsgId, otherwise to one
 * stored under a blob id. Label listeners in pendingMessages are then called, and both maps are
 * used under their own locks.
 */
package com.evrivel.realityscan.api.functions

import android.util.Log
import io.socket.emitter.Emitter
import kotlin.text.Charsets
import org.json.JSONObject

class SocketEventDispatcher(
    @JvmField val kind: Int,
    @JvmField val target: Any
) : Emitter.Listener {

    override fun call(vararg args: Any?) {
        when (kind) {
            0 -> (target as RcSocketReconnectHandler).invoke(true, null)
            1 -> {
                val handler = target as RcSocketReconnectHandler
                // An Exception argument passes through unchanged. A JSON error with a non-empty
                // data.errorCode becomes a helper-built exception, and any other JSON becomes an
                // Exception carrying its text.
                val error = when (val input = args.firstOrNull()) {
                    is Exception -> input
                    is JSONObject -> {
                        val data = input.optJSONObject("data")
                        val detail = if (data != null) {
                            val code = data.optString("errorCode")
                            val message = data.optString("errorMessage")
                            if (code.isNotEmpty()) UcsApiHelper.createException("UcsSocket", code, message) else null
                        } else null
                        detail ?: Exception(input.toString())
                    }
                    else -> Exception("Unexpected args: ${args.joinToString()}")
                }
                Log.w("UcsSocket", "onConnectError", error)
                handler.invoke(false, error)
            }
            2 -> (target as RcSocketReconnectHandler).invoke(false, null)
            else -> {
                val session = target as RcSessionState
                val payload = args.firstOrNull() as? JSONObject
                if (payload == null) {
                    Log.w("UcsSocket", "Unexpected msg w/o args")
                    return
                }
                if (!payload.has("rcMessage")) {
                    payload.toString()
                }
                // The label is the first key that is not one of the message metadata keys, and it
                // stays "???" when there is no such key.
                var label = "???"
                val it = payload.keys()
                while (it.hasNext()) {
                    val k = it.next()
                    if (k !in arrayOf("msgId", "respondingToMsgId", "sentAt", "requesterId", "correlationId")) {
                        label = k
                        break
                    }
                }
                val value = payload.optJSONObject(label) ?: JSONObject()
                // The requester id is copied into the payload handed to every handler and listener
                // below.
                value.put("requesterId", payload.optString("requesterId"))
                val respondingTo = payload.optString("respondingToMsgId")
                // Removing the handler inside the lock makes a response handler fire at most once,
                // even when messages arrive on several threads.
                val handler = synchronized(session.targetStates) { session.targetStates.remove(respondingTo) }
                if (handler != null) {
                    handler(value)
                } else {
                    var body = value
                    // rcMessage bodies carry Base64-encoded JSON under message.message, which is
                    // decoded only to find the blob id.
                    if (label == "rcMessage") {
                        val msg = value.optJSONObject("message")
                        val decoded = msg?.optString("message")
                        val bytes = android.util.Base64.decode(decoded, android.util.Base64.DEFAULT)
                        body = JSONObject(bytes.toString(Charsets.UTF_8))
                    }
                    val blobId = body.optJSONObject("assetInfo")?.optJSONObject("blobInfo")?.optString("blobId")
                    if (blobId != null) {
                        // The blob handler gets the undecoded value, not the decoded body.
                        synchronized(session.targetStates) { session.targetStates.remove(blobId) }?.invoke(value)
                    }
                }
                // Listeners run after the handler routing whether or not a handler matched, and
                // only those registered for this label are called.
                synchronized(session.pendingMessages) {
                    // A listener (a label and a handler) is dropped once its handler returns false.
                    session.pendingMessages.removeAll { (it as Pair<*, *>).first == label && !((it.second as (Any?) -> Boolean)(value)) }
                }
            }
        }
    }
}
