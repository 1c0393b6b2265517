/*
 * Tracks the result and step label of ProjectWorkerBase.findWorkInfo across a suspension. Having
 * no owner field, it resumes by calling the static method.
 */
package com.evrivel.realityscan.project.data;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspended state of ProjectWorkerBase.findWorkInfo.
public final class WorkerBaseContinuation extends ContinuationImpl {
    public Object result;
    public int label;

    public WorkerBaseContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // Static call, so no instance is passed; three nulls fill the parameters.
        return ProjectWorkerBase.findWorkInfo(null, null, null, this);
    }
}
