/*
 * Holds state for ProjectShareActivity.loadProject. o() saves the value it receives, sets the sign
 * bit of label, and passes finalActivity and this object back to loadProject. The mutable activity
 * field is not read here.
 */
package app.project.ui;

import com.evrivel.realityscan.project.ProjectShareActivity;

public final class ProjectShareSyncContinuation extends zd.c_2 {
    public int label;
    public Object result;

    public ProjectShareActivity activity;
    public final ProjectShareActivity finalActivity;

    public ProjectShareSyncContinuation(ProjectShareActivity activity, zd.c_2 continuation) {
        super(continuation);
        this.finalActivity = activity;
    }

    @Override
    public final Object o(Object result) {
        this.result = result;
        this.label |= 0x80000000;

        return ProjectShareActivity.loadProject(finalActivity, this);
    }
}
