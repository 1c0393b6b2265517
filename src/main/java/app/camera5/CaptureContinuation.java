/*
 * Resume frame for MaskProcessor.process, keeping a MaskSegmenter across a suspension. On resume
 * it stores the value, flags label and calls process again with null and itself.
 */
package app.camera5;

import continuation.ContinuationImpl;
import masking.MaskProcessor;

public final class CaptureContinuation extends ContinuationImpl {
    public MaskSegmenter L$0;
    public int label;
    public Object result;
    public final MaskProcessor this$0;

    public CaptureContinuation(MaskProcessor processor, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = processor;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.process(null, this);
    }
}
