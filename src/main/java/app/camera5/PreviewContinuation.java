/*
 * Resume frame for the static PreviewBinder.bind. On resume it keeps the value in result, sets
 * label's top bit and calls bind with four nulls and itself.
 */
package app.camera5;

import continuation.ContinuationImpl;
import coroutines.Continuation;
import preview.PreviewBinder;

public final class PreviewContinuation extends ContinuationImpl {
    public int label;
    public Object result;

    public PreviewContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return PreviewBinder.bind(null, null, null, null, this);
    }
}
