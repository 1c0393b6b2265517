/*
 * Suspension frame for ProjectsChanged.emit. It holds the target plus the next instance and index
 * array that emit keeps across a suspension. Unlike the other frames here, it accepts any
 * Continuation as its completion.
 */
package room.invalidation;

import frames.ContinuationImpl;
import resume.Continuation;

public final class IndicesContinuation extends ContinuationImpl {
    public final ProjectsChanged target;
    public Object input;
    public int flags;
    public ProjectsChanged next;
    public int[] indices;

    public IndicesContinuation(ProjectsChanged projectsChanged, Continuation completedWith) {
        super(completedWith);
        this.target = projectsChanged;
    }

    @Override
    public final Object invokeSuspend(Object input) {
        this.input = input;
        // The sign bit marks this call as a resumption.
        flags = flags | Integer.MIN_VALUE;
        return target.emit(null, this);
    }
}
