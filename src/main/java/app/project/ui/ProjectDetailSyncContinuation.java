/*
 * Holds state for ProjectDetailActivity.bindProject. o() saves the value it receives, ORs
 * 0x80000000 into label, and passes finalActivity, null and this object back to bindProject. The
 * non-final activity field is not read here.
 */
package app.project.ui;

import com.evrivel.realityscan.project.ProjectDetailActivity;

public final class ProjectDetailSyncContinuation extends zd.c_2 {
    public int label;
    public Object result;

    public ProjectDetailActivity activity;
    public final ProjectDetailActivity finalActivity;

    public ProjectDetailSyncContinuation(ProjectDetailActivity activity, zd.c_2 continuation) {
        super(continuation);
        this.finalActivity = activity;
    }

    @Override
    public final Object o(Object result) {
        this.result = result;
        this.label |= 0x80000000;

        return ProjectDetailActivity.bindProject(finalActivity, null, this);
    }
}
