/*
 * Resume frame for MaskSegmenter.processMask. Its public slots keep a frame source, camera source,
 * segmenter, bitmap and two ints across a suspension, and invokeSuspend re-enters processMask with
 * this frame.
 */
package app.camera5;

import android.graphics.Bitmap;

import continuation.ContinuationImpl;
import frames.FrameSource;
import hardware.CameraSource;

public final class BitmapStepContinuation extends ContinuationImpl {
    public int I$0;

    public int I$1;

    public FrameSource L$0;

    public CameraSource L$1;

    public MaskSegmenter L$2;

    public Bitmap L$3;

    public int label;

    public Object result;

    public final MaskSegmenter stageRunner;

    public BitmapStepContinuation(MaskSegmenter stageRunner, ContinuationImpl continuation) {
        super(continuation);
        this.stageRunner = stageRunner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The top bit marks this frame as resuming, and the lower bits keep which step to continue
        // from.
        this.label |= Integer.MIN_VALUE;

        // The null argument leaves the saved slots as the source of state.
        return stageRunner.processMask(null, this);
    }
}
