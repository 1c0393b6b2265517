/*
 * Holds the state of AutoCaptureController.updatePose across suspensions, such as a Pose, two
 * float offsets, a timestamp, a UUID and counters. invokeSuspend stores the resumed value in
 * result2 rather than result and re-enters updatePose with 0L, null and this.
 */
package app.arcamera;

import com.evrivel.realityscan.util.ChannelHolder;
import com.google.ar.core.Pose;

import java.util.UUID;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PoseTrackingContinuation extends ContinuationImpl {

    public ChannelHolder tracker2;
    public UUID sessionId;
    public af.a_2 scanState;
    public Object tracker;
    public Object result;
    public long timestamp;
    public Object state;
    public int resumeFlags;
    public float offsetX;
    public float offsetY;
    public int step;
    public Object result2;
    public Pose pose;
    public int count;
    public final AutoCaptureController owner;

    public PoseTrackingContinuation(
        AutoCaptureController autocapturecontroller, ContinuationImpl continuation
    ) {
        super(continuation);
        this.owner = autocapturecontroller;
    }

    @Override
    public final Object invokeSuspend(Object object) {
        this.result2 = object;
        // Only the sign bit is set, so a value of 3 in the low bits survives as 0x80000003.
        this.resumeFlags |= Integer.MIN_VALUE;
        return AutoCaptureController.updatePose(this.owner, 0L, null, this);
    }
}
