/*
 * Continuation for AutoCaptureController.onProjectUpdate. Between suspensions it holds ints, a
 * flag, a Capture, a ChannelHolder and a CaptureMeta. invokeSuspend stores the resumed value, sets
 * bit 31 of resumeFlags and re-enters onProjectUpdate with null, false and this.
 */
package app.arcamera;

import com.evrivel.realityscan.project.data.Capture;
import com.evrivel.realityscan.util.ChannelHolder;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ScanTrackingContinuation extends ContinuationImpl {

    public int index;
    public int count;
    public af.a_2 scanState;
    public Object result;
    public boolean flag;
    public int resumeFlags;
    public int limit;
    public Capture project;
    public ChannelHolder tracker;
    public CaptureMeta hintState;
    /**
     * The controller that is re-entered; it is fixed at construction.
     */
    public final AutoCaptureController owner;

    public ScanTrackingContinuation(
        AutoCaptureController autocapturecontroller, ContinuationImpl continuation
    ) {
        super(continuation);
        this.owner = autocapturecontroller;
    }

    @Override
    public final Object invokeSuspend(Object object) {
        this.result = object;
        this.resumeFlags |= Integer.MIN_VALUE;
        return this.owner.onProjectUpdate(null, false, this);
    }
}
