/*
 * Wraps any ApiMessage in a finalize request. Construction serializes the message to JSON with the
 * shared Gson, Base64-encodes the UTF-8 bytes and stores the result as an RcMessage payload beside
 * platform and version strings. send only delegates to UcsRequest.
 */
package com.evrivel.realityscan.api.functions

import android.util.Base64
import app.capture2.ServiceHolder
import kotlin.time.Duration

class FinalizeRequest<T : TaskResponse>(
    payloadRequest: ApiMessage,
) : UcsRequest<FinalizeResponse>(UcsRequestName.finalizeRequest, FinalizeResponse::class.java) {

    private var shouldUploadToSketchfab: Boolean = false

    /**
     * Gson skips transient fields by default, so only the encoded payload goes out, not this raw
     * JSON.
     */
    @Transient
    val payloadJson: String = ServiceHolder.gson.toJson(payloadRequest)
    /**
     * NO_WRAP keeps the Base64 text on a single line with no inserted newlines.
     */
    private val payload = RcMessage(
        Base64.encodeToString(payloadJson.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
    )
    private val realityScanPlatform: String = "android"
    private val realityScanVersion: String = "219"

    override suspend fun send(connection: RcSessionState, timeout: Duration): FinalizeResponse {

        return super.send(connection, timeout)
    }

}
