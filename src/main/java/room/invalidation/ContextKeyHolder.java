/*
 * Base for coroutine context elements, with one static KEY shared by all subclasses.
 */
package room.invalidation;

import app.collect.ProviderHub;

import kotlin.coroutines.CoroutineContext;

public abstract class ContextKeyHolder implements CoroutineContext.Element {
    public static final ProviderHub KEY = new ProviderHub(15);
}
