/*
 * Base for a coroutine that is both its own Job and the continuation its body completes into.
 * Construction links it to the job element in the parent context, and its context adds the
 * coroutine itself to that parent context. startWithMode launches the body according to the mode.
 * resumeWith turns the body's Result into a completion state for makeCompletingOnce.
 * onCompletionInternal sends that state to onCompleted or onCancelled for subclasses.
 */
package app.async

import app.errors.CameraException
import app.intrinsics.startCoroutineCancellable
import app.threading.restoreThreadContext
import app.threading.updateThreadContext
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.resume

abstract class AbstractCoroutine<in T>(
    parentContext: CoroutineContext,
    active: Boolean
) : Job(active), Continuation<T>, CoroutineScope {
    init {
        // Runs before context below is built, so the parent link uses only parentContext; a
        // context without that element passes null.
        initParentJob(parentContext[JobElementKey])
    }

    /**
     * Adding this puts the coroutine itself into the context its body runs with.
     */
    final override val context: CoroutineContext = parentContext + this

    final override val coroutineContext: CoroutineContext get() = context

    final override fun nameString() = javaClass.simpleName + " was cancelled"

    open fun onCompleted(value: T) { }

    open fun onCancelled(cause: Throwable, handled: Boolean) { }

    final override fun handleOnCompletionException(exception: CameraException) {
        handleCoroutineException(exception, context)
    }

    @Suppress("UNCHECKED_CAST")
    final override fun onCompletionInternal(value: Any?) = when (value) {
        is CompletedExceptionally -> onCancelled(value.cause, value.handled)
        else -> onCompleted(value as T)
    }

    final override fun resumeWith(result: Result<T>) {
        // Success keeps the raw value, possibly null; failure is wrapped with handled set to
        // false.
        val state = when (val exception = result.exceptionOrNull()) {
            null -> result.getOrNull()
            else -> CompletedExceptionally(exception, false)
        }
        val t = makeCompletingOnce(state)
        // While waiting on children, afterCompletion is skipped here.
        if (t === COMPLETING_WAITING_CHILDREN) return
        afterCompletion(t)
    }

    @Suppress("UNCHECKED_CAST")
    fun startWithMode(
        mode: CoroutineStartMode,
        receiver: AbstractCoroutine<*>,
        block: suspend AbstractCoroutine<*>.() -> T
    ) {
        when (mode) {
            CoroutineStartMode.DEFAULT -> block.startCoroutineCancellable(receiver, this)
            // The coroutine is created unintercepted, then wrapped by the context's interceptor so
            // resume(Unit) goes through it.
            CoroutineStartMode.ATOMIC -> block.createCoroutineUnintercepted(receiver, this).intercepted()
                .resume(Unit)
            CoroutineStartMode.UNDISPATCHED -> {
                // Runs the block right away in the current thread with this coroutine's context installed.
                val value = try {
                    // The old value is kept so the finally block restores it even when the block
                    // throws.
                    val oldValue = updateThreadContext(context, null)
                    try {
                        block.startCoroutineUninterceptedOrReturn(receiver, this)
                    } finally {
                        restoreThreadContext(context, oldValue)
                    }
                } catch (e: Throwable) {
                    // A throw from the body's synchronous part fails the coroutine through the
                    // normal completion path.
                    resumeWith(Result.failure(e))
                    return
                }
                // Any value other than COROUTINE_SUSPENDED is the immediate result; a body
                // returning 5 without suspending completes with 5 here.
                if (value !== COROUTINE_SUSPENDED) {
                    resumeWith(Result.success(value as T))
                }
            }
            // LAZY starts nothing here.
            CoroutineStartMode.LAZY -> {
            }
        }
    }
}
