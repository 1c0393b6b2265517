/*
 * Holds the state of a suspended LocalProject.loadModel: two Files, two Objects, two ints and the
 * step label. It calls loadModel again with itself when resumed.
 */
package com.evrivel.realityscan.project.data;

import java.io.File;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspended state of LocalProject.loadModel.
public final class ProjectFileLoadContinuation extends ContinuationImpl {
    public File L$0;
    public Object L$1;
    public File L$2;
    public Object L$3;
    public int I$0;
    public int I$1;
    public Object result;
    public int label;
    public final LocalProject this$0;

    public ProjectFileLoadContinuation(LocalProject localProject, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = localProject;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // With the sign bit set, step 2 reads as -2147483646 while the low bits still give 2.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.loadModel(null, this);
    }
}
