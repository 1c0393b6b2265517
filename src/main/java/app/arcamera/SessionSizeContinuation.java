/*
 * Keeps a Session and a Size alive across suspensions of ArCameraSetup.createImageReader.
 * invokeSuspend records the resumed value, marks resumeFlags and calls createImageReader with the
 * owner and this.
 */
package app.arcamera;

import android.util.Size;

import com.google.ar.core.Session;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SessionSizeContinuation extends ContinuationImpl {

    public Object result;
    public Session session;
    public Size size;
    public int resumeFlags;
    public final ArCameraSetup owner;

    public SessionSizeContinuation(
        ArCameraSetup arcamerasetup, ContinuationImpl continuation
    ) {
        super(continuation);
        this.owner = arcamerasetup;
    }

    @Override
    public final Object invokeSuspend(Object object) {
        this.result = object;
        this.resumeFlags |= Integer.MIN_VALUE;
        return ArCameraSetup.createImageReader(this.owner, this);
    }
}
