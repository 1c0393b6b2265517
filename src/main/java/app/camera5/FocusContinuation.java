/*
 * Resume frame for FileImageResult.awaitResult. invokeSuspend keeps the delivered value, sets the
 * top bit of label and calls awaitResult again with this frame.
 */
package app.camera5;

import continuation.ContinuationImpl;

public final class FocusContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final FileImageResult this$0;

    public FocusContinuation(FileImageResult fileImageResult, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = fileImageResult;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;

        return this.this$0.awaitResult(this);
    }
}
