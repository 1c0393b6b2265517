/*
 * Resumption object for MutexFileRunner.runExclusive that holds the runner, a block, a lock, a
 * saved int, a step label and the last result.
 */
package com.evrivel.realityscan.util;

import zd.c_2;

public final class RunExclusiveContinuation extends c_2 {
    public af.a_2 lock;
    public int savedState;
    public Object result;
    public int label;
    public MutexFileRunner runner;
    public zd.i block;
    public final MutexFileRunner this$0;

    public RunExclusiveContinuation(MutexFileRunner mutexFileRunner, c_2 continuation) {
        super(continuation);
        this.this$0 = mutexFileRunner;
    }

    @Override
    public final Object o(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // The sign bit of label is set, so 3 becomes -2147483645; runExclusive is static and is
        // given the outer runner, null and this object.
        return MutexFileRunner.runExclusive(this.this$0, null, this);
    }
}
