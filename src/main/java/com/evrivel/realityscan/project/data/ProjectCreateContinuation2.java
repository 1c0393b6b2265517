/*
 * Saves ProjectRepository.createProject's String, ProjectCreator, LocalProject, an Object, an int
 * and the step label across suspensions. It resumes createProject by passing itself back in.
 */
package com.evrivel.realityscan.project.data;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspended state of ProjectRepository.createProject.
public final class ProjectCreateContinuation2 extends ContinuationImpl {
    public String L$0;
    public ProjectCreator L$1;
    public LocalProject L$2;
    public Object L$3;
    public int I$0;
    public Object result;
    public int label;
    public final ProjectRepository this$0;

    public ProjectCreateContinuation2(ProjectRepository projectRepository, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = projectRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // Nulls fill both parameters; the state of the paused call lives in the fields of this
        // object.
        return this.this$0.createProject(null, null, this);
    }
}
