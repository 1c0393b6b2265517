/*
 * Resume frame for AlignHelper.resumeSession that holds only a label and the last result. proceed
 * stores the incoming value and calls the static resumeSession again with the helper and this
 * frame.
 */
package app.scan;

import continuation.SuspendFrame;

public final class SessionResumeContinuation extends SuspendFrame {
    public int label;
    public Object result;
    public final AlignHelper this$0;

    public SessionResumeContinuation(AlignHelper helper, SuspendFrame completion) {
        super(completion);
        this.this$0 = helper;
    }

    @Override
    public final Object proceed(Object result) {
        this.result = result;
        // Flag the frame as resumed before re-entering the suspended call.
        this.label |= Integer.MIN_VALUE;
        return AlignHelper.resumeSession(this.this$0, this);
    }
}
