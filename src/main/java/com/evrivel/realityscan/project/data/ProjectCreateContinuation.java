/*
 * Re-enters LocalProjectOperations.createProject through o, which stores the value it is given in
 * result, sets the sign bit of label and passes null for both leading arguments with this object
 * last.
 */
package com.evrivel.realityscan.project.data;

public final class ProjectCreateContinuation extends zd.c_2 {
    public Object result;
    public int label;
    public final LocalProjectOperations operations;

    public ProjectCreateContinuation(LocalProjectOperations projectOperations, zd.c_2 continuation) {
        super(continuation);
        this.operations = projectOperations;
    }

    @Override
    public final Object o(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.operations.createProject(null, null, this);
    }
}
