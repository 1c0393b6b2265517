/*
 * Resume frame for ScanRenderer.addCapture that holds two TextureSlots, a String, a CaptureAlign
 * and a flag across a suspension. proceed stores the incoming result and re-enters addCapture with
 * null and false arguments plus this frame.
 */
package app.scan;

import com.evrivel.realityscan.project.data.CaptureAlign;

import app.render.TextureSlot;

import continuation.SuspendFrame;

public final class CaptureAlignContinuation extends SuspendFrame {
    public TextureSlot L$0;
    public TextureSlot L$1;
    public boolean Z$0;
    public Object result;
    public int label;
    public String L$2;
    public CaptureAlign L$3;
    public final ScanRenderer this$0;

    public CaptureAlignContinuation(ScanRenderer renderer, SuspendFrame completion) {
        super(completion);
        this.this$0 = renderer;
    }

    @Override
    public final Object proceed(Object result) {
        this.result = result;
        // Flag the frame as resumed before re-entering the suspended call.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.addCapture(null, null, null, null, null, false, this);
    }
}
