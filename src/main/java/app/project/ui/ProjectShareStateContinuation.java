/*
 * Holds state for ProjectShareActivity's static account-loading method. o() records the value it
 * receives, sets label's sign bit, and calls that method again with the activity and this object.
 */
package app.project.ui;

import com.evrivel.realityscan.project.ProjectShareActivity;

public final class ProjectShareStateContinuation extends zd.c_2 {

    public final ProjectShareActivity activity;
    public int label;
    public Object result;

    public ProjectShareStateContinuation(ProjectShareActivity activity, zd.c_2 continuation) {
        super(continuation);
        this.activity = activity;
    }

    @Override
    public final Object o(Object result) {
        this.result = result;
        this.label |= 0x80000000;

        return ProjectShareActivity.loadSketchfabAccount(activity, this);
    }
}
