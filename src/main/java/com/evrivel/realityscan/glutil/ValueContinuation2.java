/*
 * Holds the suspended state of ProfileInstallHelper.runWithScheduler, keeping a CaptureWriter
 * across suspensions. invokeSuspend saves the resumed value, sets the high bit of label and
 * re-enters runWithScheduler with null and this object.
 */
package com.evrivel.realityscan.glutil;

import async.CaptureWriter;
import app.install.ProfileInstallHelper;

public final class ValueContinuation2 extends coroutine.Continuation {
    public Object result;
    public int label;
    public CaptureWriter value;
    public final ProfileInstallHelper owner;

    public ValueContinuation2(ProfileInstallHelper profileInstallHelper, coroutine.Continuation completion) {
        super(completion);
        this.owner = profileInstallHelper;
    }

    @Override // coroutine.Continuation
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.runWithScheduler(null, this);
    }
}
