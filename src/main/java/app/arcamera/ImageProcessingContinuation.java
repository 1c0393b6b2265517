/*
 * Carries the state of ScanArActivity.processCapture between suspensions, including an Image, a
 * Bitmap and ImageMeta. Each resume records the value and calls processCapture again, with null
 * for the first two arguments and this object last.
 */
package app.arcamera;

import android.graphics.Bitmap;
import android.media.Image;

import com.evrivel.realityscan.scan.ar.ScanArActivity;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ImageProcessingContinuation extends ContinuationImpl {

    public String text;
    public Object value;
    public Object input;
    public ImageMeta frame;
    public int stateIndex;
    public Image image;
    public Bitmap bitmap;
    public final ScanArActivity activity;

    public ImageProcessingContinuation(
        ScanArActivity scanaractivity, ContinuationImpl continuation
    ) {
        super(continuation);
        this.activity = scanaractivity;
    }

    @Override
    public final Object invokeSuspend(Object object) {
        this.input = object;
        // Here the resume bit is kept in stateIndex rather than a resumeFlags field; the OR leaves
        // the lower bits unchanged.
        this.stateIndex |= Integer.MIN_VALUE;
        return ScanArActivity.processCapture(this.activity, null, null, this);
    }
}
