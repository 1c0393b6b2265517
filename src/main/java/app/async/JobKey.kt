package app.async

import kotlin.coroutines.CoroutineContext

// A context element that serves as its own key.
object JobKey : CoroutineContext.Element, CoroutineContext.Key<JobKey> {
    /**
     * Returning this lets context[JobKey] find this same single instance.
     */
    override val key: CoroutineContext.Key<*> get() = this
}
