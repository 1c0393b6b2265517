/*
 * Re-enters ProjectRepository.load through o, which stores the value in result, sets the sign bit
 * of label and passes this object as the only argument.
 */
package com.evrivel.realityscan.project.data;

public final class ProjectWorkerGContinuation extends zd.c_2 {
    public Object result;
    public int label;
    public final ProjectRepository repository;

    public ProjectWorkerGContinuation(ProjectRepository repository, zd.c_2 continuation) {
        super(continuation);
        this.repository = repository;
    }

    @Override
    public final Object o(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.repository.load(this);
    }
}
