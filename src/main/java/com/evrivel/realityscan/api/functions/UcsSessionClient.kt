package com.evrivel.realityscan.api.functions

import android.content.SharedPreferences
import io.socket.client.IO
import io.socket.client.Socket
import org.json.JSONObject

/**
 * The connection of one cloud processing session: the socket to the service (sent with the
 * account's headers, read anew at each connect so refreshed tokens are used) and the requests
 * waiting on it for their replies.
 */
class UcsSessionClient(
    private val baseUrl: String,
    val sessionId: String,
    private val prefs: SharedPreferences,
    private val headers: () -> Map<String, String>,
) {
    val state = RcSessionState()

    fun connect(): Socket {
        val options = IO.Options()
        options.extraHeaders = headers().mapValues { listOf(it.value) }
        val socket = IO.socket(baseUrl, options)
        // A reply names the message it answers; its waiting request is taken out and completed.
        socket.on("msg") { args ->
            val payload = args.firstOrNull() as? JSONObject ?: return@on
            val label = payload.keys().asSequence().firstOrNull { it !in ENVELOPE } ?: return@on
            val value = payload.optJSONObject(label) ?: JSONObject()
            val waiting = synchronized(state.targetStates) { state.targetStates.remove(payload.optString("respondingToMsgId")) }
            waiting?.invoke(value)
        }
        state.connection = socket
        socket.connect()
        return socket
    }

    suspend fun <T : ApiErrorResponse> send(request: UcsRequest<T>): T = request.send(state)

    fun disconnect() {
        state.connection?.disconnect()
        state.connection = null
    }

    private companion object {
        val ENVELOPE = setOf("msgId", "respondingToMsgId", "sentAt", "requesterId", "correlationId")
    }
}
