/*
 * Resume state for ArCameraSetup.openCamera, holding a boolean and the resumed result.
 * invokeSuspend sets bit 31 of resumeFlags and calls openCamera(false, this) on the owner.
 */
package app.arcamera;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SessionFlagContinuation extends ContinuationImpl {

    public boolean flag;
    public Object result;
    public int resumeFlags;
    public final ArCameraSetup owner;

    public SessionFlagContinuation(
        ArCameraSetup arcamerasetup, ContinuationImpl continuation
    ) {
        super(continuation);
        this.owner = arcamerasetup;
    }

    @Override
    public final Object invokeSuspend(Object object) {
        this.result = object;
        this.resumeFlags |= Integer.MIN_VALUE;
        return this.owner.openCamera(false, this);
    }
}
