/*
 * Holds state for CaptureDetailActivity.loadItems. o() stores the value it receives in result,
 * sets the sign bit of label, and calls loadItems again with the activity and this same object.
 * The other fields are left as they were.
 */
package app.project.ui;

import com.evrivel.realityscan.project.CaptureDetailActivity;
import com.evrivel.realityscan.project.data.LocalProject;

public final class CaptureDetailContinuation extends zd.c_2 {
    public int label;
    public Object result;

    public final CaptureDetailActivity activity;
    public CaptureDetailActivity captureDetail;
    public CaptureDetailActivity currentActivity;
    public LocalProject projectData;
    public CaptureDetailActivity previousActivity;

    public CaptureDetailContinuation(CaptureDetailActivity activity, zd.c_2 continuation) {
        super(continuation);
        this.activity = activity;
    }

    @Override
    public final Object o(Object result) {
        this.result = result;
        // OR-ing keeps the low bits of label and sets only the top bit; for example, label 1
        // becomes 0x80000001.
        this.label |= 0x80000000;

        return CaptureDetailActivity.loadItems(activity, this);
    }
}
