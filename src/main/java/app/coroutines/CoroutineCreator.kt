package app.coroutines

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Wraps [block] as a coroutine that calls it with [receiver] once started,
 * reporting to [completion].
 */
fun createCoroutine(
    block: (Any?, Any?) -> Any?,
    receiver: xd.a_2?,
    completion: xd.a_2,
): xd.a_2 {
    // Blocks that are already zd.a_2 build their own coroutine through k, skipping both wrapper
    // classes.
    if (block is zd.a_2) {
        return block.k(receiver, completion)
    }
    val context = completion.d()
    // Identity check; any other context, even one without elements, takes the contextual class.
    return if (context === EmptyCoroutineContext) {
        UndispatchedCoroutine(block, completion, receiver)
    } else {
        ContextualCoroutine(completion, context, block, receiver)
    }
}

/**
 * Returns [continuation] wrapped for its context's dispatcher, caching the
 * wrapper on the continuation; other continuations are returned as they are.
 */
fun intercepted(continuation: xd.a_2): xd.a_2 {
    val impl = continuation as? zd.c_2
    if (impl != null) {
        val cached = impl.i_2
        // Built once and stored in i_2, so later calls return the same wrapper; without an
        // interceptor impl itself is stored.
        if (cached == null) {
            val interceptor = impl.d()[ContinuationInterceptor]
            val wrapped: xd.a_2 = if (interceptor != null) {
                xe.f(interceptor as se.v_2, impl)
            } else {
                impl
            }
            impl.i_2 = wrapped
            return wrapped
        }
        return cached
    }
    return continuation
}

/**
 * Calls [block] with [receiver] directly, passing a continuation that reports
 * to [completion].
 */
fun startCoroutineUnintercepted(
    block: (Any?, Any?) -> Any?,
    receiver: Any?,
    completion: xd.a_2,
): Any? {
    val context = completion.d()
    val wrapper: zd.a_2 = if (context === EmptyCoroutineContext) {
        ReceiverCompletion(completion)
    } else {
        ContextCompletion(context, completion)
    }
    // Runs block on the calling thread with no dispatcher interception.
    return block(receiver, wrapper)
}
