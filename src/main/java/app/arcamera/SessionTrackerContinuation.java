/*
 * Continuation for AutoCaptureController.recalculateScene, holding one more reference next to the
 * result. Each resume stores the value, sets bit 31 of resumeFlags and calls recalculateScene on
 * the owner.
 */
package app.arcamera;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SessionTrackerContinuation extends ContinuationImpl {

    public af.j_2 tracker;
    public Object result;
    public int resumeFlags;
    public final AutoCaptureController owner;

    public SessionTrackerContinuation(
        AutoCaptureController autocapturecontroller, ContinuationImpl continuation
    ) {
        super(continuation);
        this.owner = autocapturecontroller;
    }

    @Override
    public final Object invokeSuspend(Object object) {
        this.result = object;
        this.resumeFlags |= Integer.MIN_VALUE;
        return this.owner.recalculateScene(this);
    }
}
