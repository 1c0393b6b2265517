/*
 * Re-enters ProjectPostProcessWorker.runProject through o, which stores the value in result, sets
 * the sign bit of label and passes null twice with this object last; project and error stay public
 * for runProject.
 */
package com.evrivel.realityscan.project.data;

public final class ProjectPostProcessContinuation extends zd.c_2 {
    public Object result;
    public int label;
    public final ProjectPostProcessWorker worker;
    public LocalProject project;
    public Throwable error;

    public ProjectPostProcessContinuation(ProjectPostProcessWorker projectPostProcessWorker, zd.c_2 continuation) {
        super(continuation);
        this.worker = projectPostProcessWorker;
    }

    @Override
    public final Object o(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.worker.runProject(null, null, this);
    }
}
