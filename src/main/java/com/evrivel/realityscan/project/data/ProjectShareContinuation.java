/*
 * Re-enters ProjectShareWorker.runProject through o, which stores the value in result, sets the
 * sign bit of label and passes null twice with this object last; project is a public slot.
 */
package com.evrivel.realityscan.project.data;

public final class ProjectShareContinuation extends zd.c_2 {
    public Object result;
    public int label;
    public final ProjectShareWorker worker;
    public LocalProject project;

    public ProjectShareContinuation(ProjectShareWorker projectShareWorker, zd.c_2 continuation) {
        super(continuation);
        this.worker = projectShareWorker;
    }

    @Override
    public final Object o(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.worker.runProject(null, null, this);
    }
}
