/*
 * Re-enters LocalProjectOperations.fetchProject through o, which stores the value in result, sets
 * the sign bit of label and passes null for all three leading arguments with this object last;
 * project is a public slot fetchProject can fill.
 */
package com.evrivel.realityscan.project.data;

public final class ProjectFetchContinuation extends zd.c_2 {
    public Object result;
    public int label;
    public final LocalProjectOperations operations;
    public LocalProject project;

    public ProjectFetchContinuation(LocalProjectOperations projectOperations, zd.c_2 continuation) {
        super(continuation);
        this.operations = projectOperations;
    }

    @Override
    public final Object o(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.operations.fetchProject(null, null, null, this);
    }
}
