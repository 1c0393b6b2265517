/*
 * Wraps an ApiMessage payload in a UcsRequest named rcMessage and aimed at an RcTarget. send
 * serializes the payload to JSON, Base64-encodes it into the message field and sends it through
 * the base class. It then decodes the Base64 JSON reply into the payload's responseClass and
 * stores it on the response. A nonzero response code becomes an exception. waitForTaskFinish reads
 * the taskId kept from the last send, so it does nothing unless send has completed first.
 */
package com.evrivel.realityscan.api.functions

import android.util.Base64
import app.capture2.ServiceHolder
import com.google.gson.reflect.TypeToken
import kotlin.time.Duration

@Suppress("UNCHECKED_CAST")
class RcMessageRequest<T : TaskResponse>(val target: RcTarget, @Transient val payload: ApiMessage) :
    UcsRequest<RcMessageResponse<T>>(
        name = UcsRequestName.rcMessage,
        responseClass = RcMessageResponse::class.java as Class<RcMessageResponse<T>>,
    ) {
    private var message: RcMessage? = null

    /**
     * Kept from the last send so waitForTaskFinish can find its taskId.
     */
    @Transient
    private var resp: RcMessageResponse<T>? = null

    override suspend fun send(session: RcSessionState, timeout: Duration): RcMessageResponse<T> {
        val json = ServiceHolder.gson.toJson(payload)

        // The payload travels as Base64-encoded JSON
        val bytes: ByteArray = json.toByteArray(charset = Charsets.UTF_8)
        // NO_WRAP keeps the Base64 text on one line, with no line breaks.
        val payload64 = Base64.encodeToString(bytes, Base64.NO_WRAP)
        message = RcMessage(payload64)

        // message must be set before this call, since it is the field that carries the payload.
        resp = super.send(session, timeout) as RcMessageResponse<T>
        resp!!.let {
            // With no inner message, response stays null and the code check below reads 0.
            it.message?.message?.let {
                val str = String(Base64.decode(it, Base64.DEFAULT))
                ServiceHolder.gson.apply {
                    resp!!.response =
                        ServiceHolder.gson.fromJson(str, TypeToken.get(payload.responseClass)) as T
                }
            }
        }

        // A missing response or code counts as 0 and passes; for example, code 5 throws with
        // "RC:5".
        if ((resp!!.response?.code ?: 0) != 0)
            throw UcsApiHelper.createException("UcsRequest", "RC:${resp!!.response?.code}", "Error response (to $this): ${resp!!.response?.message} (${resp!!.response?.code})")
        return resp!!
    }

    override fun toString(): String {
        return "\"$target < ${super.toString()}: $payload\""
    }

    suspend fun waitForTaskFinish(
        session: RcSessionState,
        taskProgress: ((progress: Float) -> Unit)? = null
    ) {
        // Null before send or when the reply has no taskId, so it returns without waiting.
        resp?.response?.taskId?.let {
            TaskWaiter.awaitTask(session, target, it, taskProgress)
        }

    }

}
