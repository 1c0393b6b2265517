package com.evrivel.realityscan.api.ucs

import errors.createException
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.withTimeoutOrNull

/** Request to the Cloud UCS (unified communication system). */
open class UcsRequest<T : UcsResponse>(
    @Transient val name: UcsRequestName,
    @Transient val responseClass: Class<T>,
) {

    /**
     * Throws instead of returning null when no response arrives within the timeout, which is 20
     * seconds by default.
     */
    open suspend fun send(client: UcsClient, timeout: Duration = DEFAULT_SEND_TIMEOUT): T {
        // A null result means the timeout elapsed before a response arrived
        return withTimeoutOrNull(timeout) {
            client.sendRequest(this@UcsRequest)
        }
            ?: throw createException(
                tag = "UcsRequest",
                subTag = "WAIT:timeout",
                message = "Timed out after $timeout: $this",
                cause = null,
            )
    }

    /**
     * The timeout message prints only the request name.
     */
    override fun toString(): String = name.name

    companion object {
        const val TAG = "UcsRequest"
        private val DEFAULT_SEND_TIMEOUT = 20.seconds
    }
}
