package app.work.worker

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger

/**
 * Starts the work, watches it from a child job launched in [scope] and waits for
 * its result. The child job is cancelled once the wait ends.
 */
suspend fun awaitRunCount(
    scope: CoroutineScope,
    errorCodes: m4.w_2,
    command: c6.e_2,
    config: u4.r_2): m4.v_2 {
    // -256 means no stop reason has been recorded yet.
    val errOwner = AtomicInteger(-256)
    val cont = errorCodes.b()
    val statusHandler = androidx.lifecycle.m0_2(
        command,
        config,
        errOwner,
        cont,
        null,
        9)
    // The watcher is a separate child of scope and is cancelled in finally, whether the wait
    // returns or throws.
    val watcherScope = scope.launch(block = statusHandler as suspend CoroutineScope.() -> Unit)
    try {
        return com.google.android.gms.internal.mlkit_vision_face_bundled.a1_2.a(cont) as m4.v_2
    } catch (outer: CancellationException) {
        val tag = x4.f.a
        val logger = m4.x_2.c()
        errorCodes.javaClass.toString()
        // A cancelled wait becomes x4.a_2 with the recorded code only if a stop reason was stored.
        // Otherwise the original cancellation is rethrown.
        if (cont.isCancelled && errOwner.get() != -256) {
            throw x4.a_2(errOwner.get())
        } else {
            throw outer
        }
    } catch (outer: Throwable) {
        val tag = x4.f.a
        val logger = m4.x_2.c()
        errorCodes.javaClass.toString()
        throw outer
    } finally {
        watcherScope.cancel(null)
    }
}
