/*
 * Resume frame for ImageResult.awaitResult. invokeSuspend records the delivered value in result,
 * sets the top bit of label, and calls awaitResult again with this frame.
 */
package app.camera5;

import continuation.ContinuationImpl;

public final class ControllerContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final ImageResult this$0;

    public ControllerContinuation(ImageResult imageResult, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = imageResult;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;

        return this.this$0.awaitResult(this);
    }
}
