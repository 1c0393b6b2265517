/*
 * Re-enters ProjectStateSync.processLocalProject through o, which stores the value in result, sets
 * the sign bit of label and passes null with this object last; project stays public for that
 * method.
 */
package com.evrivel.realityscan.project.data;

public final class ProjectLoadContinuation extends zd.c_2 {
    public Object result;
    public int label;
    public final ProjectStateSync sync;
    public LocalProject project;

    public ProjectLoadContinuation(ProjectStateSync projectStateSync, zd.c_2 continuation) {
        super(continuation);
        this.sync = projectStateSync;
    }

    @Override
    public final Object o(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.sync.processLocalProject(null, this);
    }
}
