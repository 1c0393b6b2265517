/*
 * Resume frame for the static ScanProActivity.processCapture. Its public slots hold a UUID,
 * session, controller, saved capture, project, string, bitmap and an int across suspensions, tied
 * to the activity given at construction.
 */
package app.camera5;

import android.graphics.Bitmap;

import com.evrivel.realityscan.project.data.LocalProject;
import com.evrivel.realityscan.scan.pro.ScanProActivity;

import java.util.UUID;

import continuation.ContinuationImpl;

public final class ScanSaveContinuation extends ContinuationImpl {
    public int I$0;

    public UUID L$0;

    public ScanSession L$1;

    public ScanSessionController L$2;

    public SavedCapture L$3;

    public LocalProject L$4;

    public String L$5;

    public Bitmap L$6;

    public final ScanProActivity activity;

    public int label;

    public Object result;

    public ScanSaveContinuation(ScanProActivity activity, ContinuationImpl continuation) {
        super(continuation);
        this.activity = activity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // The activity is passed explicitly because processCapture is static, and the nulls leave
        // the saved slots as the source of state.
        return ScanProActivity.processCapture(activity, null, null, null, null, this);
    }
}
