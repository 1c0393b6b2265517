/*
 * Re-enters LocalProjectOperations.indexProjects through o, which stores the value in result, sets
 * the sign bit of label and passes null first with this object as the second argument.
 */
package com.evrivel.realityscan.project.data;

public final class ProjectIndexContinuation extends zd.c_2 {
    public Object result;
    public int label;
    public final LocalProjectOperations operations;

    public ProjectIndexContinuation(LocalProjectOperations projectOperations, zd.c_2 continuation) {
        super(continuation);
        this.operations = projectOperations;
    }

    @Override
    public final Object o(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.operations.indexProjects(null, this);
    }
}
