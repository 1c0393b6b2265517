/*
 * Continuation for ArCameraSetup.createArSession, with a Throwable slot next to the resumed
 * result. Each resume marks resumeFlags and calls createArSession with the owning setup and this
 * object.
 */
package app.arcamera;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SessionErrorContinuation extends ContinuationImpl {

    public Object result;
    public Throwable failure;
    public int resumeFlags;
    public final ArCameraSetup owner;

    public SessionErrorContinuation(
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
        return ArCameraSetup.createArSession(setup, this);
    }
}
