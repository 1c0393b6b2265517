/*
 * Continuation for ArCameraSetup.closeCameraResources. Each resume stores the value, sets bit 31
 * of resumeFlags and calls closeCameraResources with the owning setup and this.
 */
package app.arcamera;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SessionStateContinuation extends ContinuationImpl {

    public Object result;
    public int resumeFlags;
    public final ArCameraSetup owner;

    public SessionStateContinuation(
        ArCameraSetup arcamerasetup, ContinuationImpl continuation
    ) {
        super(continuation);
        this.owner = arcamerasetup;
    }

    @Override
    public final Object invokeSuspend(Object object) {
        this.result = object;
        this.resumeFlags |= Integer.MIN_VALUE;

        ArCameraSetup setup = this.owner;
        return ArCameraSetup.closeCameraResources(setup, this);
    }
}
