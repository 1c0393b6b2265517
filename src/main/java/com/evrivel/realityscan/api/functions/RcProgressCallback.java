/*
 * Forwards a float progress value to a ChildHelper or, as an Aligning progress update, to a
 * ProjectApiClient. kind decides which path runs and how owner is cast.
 */
package com.evrivel.realityscan.api.functions;

import com.evrivel.realityscan.api.ApiAction;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import app.capture2.ProgressUpdate;
import progress.ChildHelper;

public final class RcProgressCallback implements Function1 {
    public final int kind;
    public final Object owner;

    public RcProgressCallback(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override public final Object invoke(Object p1) {
        switch (kind) {
            case 0:
                // p1 must be a Float here, so a Double or Integer throws ClassCastException, as
                // does an owner that is not a ChildHelper.
                float progress = ((Float) p1).floatValue();
                ((ChildHelper) owner).x(1, progress);
                return Unit.INSTANCE;
            default:
                // Any kind other than 0 lands here, so owner must be a ProjectApiClient, and the
                // update carries null as its third value.
                ProjectApiClient client = (ProjectApiClient) owner;
                float p = ((Float) p1).floatValue();
                client.notifyProgress(new ProgressUpdate(ApiAction.Aligning, p, null));
                return Unit.INSTANCE;
        }
    }
}
