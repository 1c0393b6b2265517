/*
 * Re-enters LocalProjectOperations.removeProject through o, which stores the value in result, sets
 * the sign bit of label and passes null for three arguments with this object last; project is a
 * public slot.
 */
package com.evrivel.realityscan.project.data;

public final class ProjectRemoveContinuation extends zd.c_2 {
    public Object result;
    public int label;
    public final LocalProjectOperations operations;
    public LocalProject project;

    public ProjectRemoveContinuation(LocalProjectOperations projectOperations, zd.c_2 continuation) {
        super(continuation);
        this.operations = projectOperations;
    }

    @Override
    public final Object o(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.operations.removeProject(null, null, null, this);
    }
}
