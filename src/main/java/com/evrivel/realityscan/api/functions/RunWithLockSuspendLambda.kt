/*
 * Runs an upload coroutine state either directly or under the session's mutex.
 */
package com.evrivel.realityscan.api.functions

suspend fun runWithLockAction(
    owner: ApiSessionState,
    action: Function1<*, *>,
    tag: String,
    timeoutMillis: Long,
    sessionId: String,
    onFailure: Function0<Unit>,
    isBlocking: Boolean
): Any? {
    val state = UploadBlobCoroutine(owner, action, tag, timeoutMillis, sessionId, onFailure, null)
    return runWithLock(isBlocking, owner, state)
}

suspend fun runWithLock(
    blocking: Boolean,
    session: ApiSessionState,
    state: UploadBlobCoroutine
): Any? {
    if (!blocking) {
        return state()
    }
    val mutex = session.mutex
    mutex.lock()
    // The mutex is released in finally even when state() throws.
    return try {
        state()
    } finally {
        mutex.unlock()
    }
}
