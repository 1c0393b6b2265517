/*
 * Re-enters ProjectRepository.update through o, which stores the value in result, sets the sign
 * bit of label and passes this object alone; mutex and count stay public for update.
 */
package com.evrivel.realityscan.project.data;

public final class ProjectWorkerEContinuation extends zd.c_2 {
    public Object result;
    public int label;
    public final ProjectRepository repository;
    public af.a_2 mutex;
    public int count;

    public ProjectWorkerEContinuation(ProjectRepository repository, zd.c_2 continuation) {
        super(continuation);
        this.repository = repository;
    }

    @Override
    public final Object o(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.repository.update(this);
    }
}
