/*
 * Re-enters LocalProjectOperations.downloadProject through o, which stores the value in result and
 * sets the sign bit of label; this object goes third, not last, followed by false, while project
 * and state are public slots.
 */
package com.evrivel.realityscan.project.data;

public final class ProjectSyncStepContinuation extends zd.c_2 {
    public Object result;
    public int label;
    public final LocalProjectOperations operations;
    public LocalProject project;
    public LocalProjectState state;

    public ProjectSyncStepContinuation(LocalProjectOperations projectOperations, zd.c_2 continuation) {
        super(continuation);
        this.operations = projectOperations;
    }

    @Override
    public final Object o(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.operations.downloadProject(null, null, this, false);
    }
}
