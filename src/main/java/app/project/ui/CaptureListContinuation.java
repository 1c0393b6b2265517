/*
 * Holds state for CaptureListActivity.loadCaptures. o() records the value it receives, ORs
 * 0x80000000 into label, and calls loadCaptures again with this object.
 */
package app.project.ui;

import com.evrivel.realityscan.project.CaptureListActivity;

public final class CaptureListContinuation extends zd.c_2 {
    public Object storedResult;
    public int label;
    public Object result;

    public CaptureListActivity activity;
    public CaptureListActivity captureActivity;
    public final CaptureListActivity finalActivity;

    public CaptureListContinuation(CaptureListActivity activity, zd.c_2 continuation) {
        super(continuation);
        this.finalActivity = activity;
    }

    @Override
    public final Object o(Object result) {
        this.result = result;
        this.label |= 0x80000000;

        // Passes on finalActivity, which the constructor fixes; the two mutable activity fields
        // are not read here.
        return CaptureListActivity.loadCaptures(finalActivity, this);
    }
}
