/*
 * Keeps the state of ArCameraSetup.resumeSession across a suspension. invokeSuspend stores the
 * resumed value in result and calls resumeSession again with this object.
 */
package app.arcamera;

import com.google.ar.core.exceptions.FatalException;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FatalErrorContinuation extends ContinuationImpl {

    public Object result;
    public FatalException error;
    public int resumeFlags;
    public final ArCameraSetup owner;

    public FatalErrorContinuation(
        ArCameraSetup arcamerasetup, ContinuationImpl continuation
    ) {
        super(continuation);
        this.owner = arcamerasetup;
    }

    @Override
    public final Object invokeSuspend(Object object) {
        this.result = object;
        // OR-ing with MIN_VALUE sets only bit 31 and leaves the low bits as they were; for
        // example, 2 becomes 0x80000002.
        this.resumeFlags |= Integer.MIN_VALUE;

        ArCameraSetup setup = this.owner;
        return ArCameraSetup.resumeSession(setup, this);
    }
}
