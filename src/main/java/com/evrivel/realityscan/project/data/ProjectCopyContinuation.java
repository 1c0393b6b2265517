/*
 * Stores two Files, an Object, an int and the step label while LocalProject.replaceModel is
 * suspended. It re-enters replaceModel with itself as the continuation.
 */
package com.evrivel.realityscan.project.data;

import java.io.File;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspended state of LocalProject.replaceModel.
public final class ProjectCopyContinuation extends ContinuationImpl {
    public File L$0;
    public File L$1;
    public Object L$2;
    public int I$0;
    public Object result;
    public int label;
    public final LocalProject this$0;

    public ProjectCopyContinuation(LocalProject localProject, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = localProject;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit on label flags the call as a resumption, so step 3 becomes -2147483645.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.replaceModel(null, this);
    }
}
