/*
 * Suspension frame for Collector.collect. On resumption it records the result, marks itself
 * resumed and calls collect again. It then returns COROUTINE_SUSPENDED, so whatever collect
 * returns is dropped here.
 */
package room.invalidation;

import app.coroutines.CoroutineSingletons;
import flow.Collector;
import frames.ContinuationImpl;

public final class FlowContinuation extends ContinuationImpl {
    public final Collector dispatcher;
    public Object result;
    public int flags;

    public FlowContinuation(Collector collector, ContinuationImpl completedWith) {
        super(completedWith);
        this.dispatcher = collector;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks this call as a resumption.
        flags = flags | Integer.MIN_VALUE;
        this.dispatcher.collect(null, this);
        return CoroutineSingletons.COROUTINE_SUSPENDED;
    }
}
