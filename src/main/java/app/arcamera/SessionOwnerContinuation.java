/*
 * Continuation for ArCameraSetup.closeArSession. Each resume stores the value, sets the top bit of
 * resumeFlags and calls closeArSession with the owning setup and this object.
 */
package app.arcamera;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SessionOwnerContinuation extends ContinuationImpl {

    public Object result;
    public int resumeFlags;
    public final ArCameraSetup owner;

    public SessionOwnerContinuation(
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
        return ArCameraSetup.closeArSession(setup, this);
    }
}
