/*
 * Holds state for ProjectShareActivity.waitForProject. o() saves the value it receives, ORs
 * 0x80000000 into label, and returns what waitForProject on the held activity returns when given
 * this object.
 */
package app.project.ui;

import com.evrivel.realityscan.project.ProjectShareActivity;

public final class ProjectShareLoadContinuation extends zd.c_2 {

    public final ProjectShareActivity activity;
    public int label;
    public Object result;

    public ProjectShareLoadContinuation(ProjectShareActivity activity, zd.c_2 continuation) {
        super(continuation);
        this.activity = activity;
    }

    @Override
    public final Object o(Object result) {
        this.result = result;
        this.label |= 0x80000000;

        int zero = ProjectShareActivity.ZERO;
        return activity.waitForProject(this);
    }
}
