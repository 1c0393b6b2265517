/*
 * Suspended state for RunWithLockSuspendLambdaKt.runWithLock, holding a lock handle, a count, an
 * upload coroutine and a ready flag across suspensions. invokeSuspend resumes runWithLock with
 * false, two nulls and this object.
 */
package com.evrivel.realityscan.api.functions;

import continuation.Completion;

public final class RemoteState extends coroutine.Continuation {
    public Object result;
    public int label;

    public locking.LockHandle lock;
    public int count;
    public UploadBlobCoroutine uploadBlob;
    public boolean ready;

    public RemoteState(Completion completion) {
        super(completion);
    }

    @Override // coroutine.Continuation
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return RunWithLockSuspendLambdaKt.runWithLock(false, null, null, this);
    }
}
