/*
 * Resume frame for the static ScanBaseActivity.loadScanState. Its fields keep that method's
 * working values across suspensions: lists, a PointCloud, a BoundingBox, a CaptureViewModel,
 * iterators, collections, four ints, an activity and a LocalProject. proceed stores the incoming
 * result and re-enters loadScanState with the owner, a null second argument and this frame.
 */
package app.scan;

import com.evrivel.realityscan.model.BoundingBox;
import com.evrivel.realityscan.project.data.LocalProject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import app.camera4.PointCloud;

import continuation.SuspendFrame;

public final class ScanStateContinuation extends SuspendFrame {
    public List L$0;
    public PointCloud L$1;
    public BoundingBox L$2;
    public Object L$3;
    public CaptureViewModel L$4;
    public Iterator L$5;
    public List L$6;
    public ArrayList L$7;
    public List L$8;
    public Collection L$9;
    public Iterator L$10;
    public Collection L$11;
    public int I$0;
    public int I$1;
    public ScanBaseActivity L$12;
    public int I$2;
    public LocalProject L$13;
    public int I$3;
    public Object result;
    public int label;
    public final ScanBaseActivity this$0;

    public ScanStateContinuation(ScanBaseActivity owner, SuspendFrame completion) {
        super(completion);
        this.this$0 = owner;
    }

    @Override
    public final Object proceed(Object result) {
        this.result = result;
        // Flag the frame as resumed before re-entering the suspended call.
        this.label |= Integer.MIN_VALUE;
        return ScanBaseActivity.loadScanState(this.this$0, null, this);
    }
}
