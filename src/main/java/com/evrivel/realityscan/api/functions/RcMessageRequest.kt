package com.evrivel.realityscan.api.functions

import android.util.Base64
import app.capture2.Api
import rc.a_2
import kotlin.time.Duration

class RcMessageRequest<T : TaskResponse>(val target: RcTarget, @Transient val payload: ApiMessage) :
    UcsRequest(
        name = UcsRequestName.rcMessage,
        javaResponseClass = RcMessageResponse::class.java,
    ) {
    private var message: RcMessage? = null

    @Transient
    private var resp: RcMessageResponse<T>? = null

    override suspend fun send(session: RcSessionState, timeout: Duration): RcMessageResponse<T> {
        val json = Api.ServiceHolder.client.toJson(payload)

        // The payload travels as Base64-encoded JSON
        val bytes: ByteArray = json.toByteArray(charset = Charsets.UTF_8)
        val payload64 = Base64.encodeToString(bytes, Base64.NO_WRAP)
        // This must be set before super.send, since message is the only field carrying the
        // payload.
        message = RcMessage(payload64)

        resp = super.send(session, timeout) as RcMessageResponse<T>
        resp!!.let {
            it.message?.message?.let {
                val str = String(Base64.decode(it, Base64.DEFAULT))
                Api.ServiceHolder.client.apply {
                    // The reply is parsed with payload.responseClass, so T is only as right as
                    // that class.
                    resp!!.response =
                        Api.ServiceHolder.client.fromJson(str, a_2(payload.responseClass)) as T
                }
            }
        }

        // A missing response or a code of 0 counts as success. Any other code throws, tagged
        // "RC:<code>".
        if ((resp!!.response?.code ?: 0) != 0)
            throw createException("UcsRequest", "RC:${resp!!.response?.code}", "Error response (to $this): ${resp!!.response?.message} (${resp!!.response?.code})")
        return resp!!
    }

    override fun toString(): String {
        return "\"$target < ${super.toString()}: $payload\""
    }

    /**
     * Does nothing until a send() has returned a response with a taskId.
     */
    suspend fun waitForTaskFinish(
        session: RcSessionState,
        taskProgress: ((progress: Float) -> Unit)? = null
    ) {
        resp?.response?.taskId?.let {
            waitForTaskFinish(session, target, it, taskProgress)
        }

    }

    companion object : TaskWaiter() {
    }

}
