/*
 * Holds state for ProjectDetailActivity.awaitProject. o() saves the value it receives in result,
 * sets the sign bit of label, and returns what awaitProject on the held activity returns when
 * given this object.
 */
package app.project.ui;

import com.evrivel.realityscan.project.ProjectDetailActivity;

public final class ProjectDetailMenuContinuation extends zd.c_2 {

    public final ProjectDetailActivity activity;

    public int label;
    public Object result;

    public ProjectDetailMenuContinuation(ProjectDetailActivity activity, zd.c_2 continuation) {
        super(continuation);
        this.activity = activity;
    }

    @Override
    public final Object o(Object result) {
        this.result = result;
        this.label |= 0x80000000;

        int constant = ProjectDetailActivity.FLAG_NONE;
        return activity.awaitProject(this);
    }
}
