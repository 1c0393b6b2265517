/*
 * Base class for typed requests. send passes the request to a UcsRequestSender for the session and
 * casts the reply to T. If no reply arrives before the timeout, it throws an exception.
 */
package com.evrivel.realityscan.api.functions

import kotlinx.coroutines.withTimeoutOrNull
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

abstract class UcsRequest<T : ApiErrorResponse>(
    @Transient val name: UcsRequestName,
    @Transient val responseClass: Class<T>,
) {
    /**
     * The enum name appears in the timeout message.
     */
    override fun toString(): String = name.name

    companion object {
        const val TAG = "UcsRequest"
        private val DEFAULT_SEND_TIMEOUT = 20.seconds
    }

    @Suppress("UNCHECKED_CAST")
    open suspend fun send(session: RcSessionState, timeout: Duration = DEFAULT_SEND_TIMEOUT): T {
        return withTimeoutOrNull(timeout) {
            UcsRequestSender(session).sendRequest(this@UcsRequest) as T
        } ?: throw UcsApiHelper.createException(TAG, "WAIT:timeout", "Timed out after $timeout: $this")
    }
}
