/*
 * Holds state for ProjectDetailActivity.checkBackendStatus, with a project and an index kept
 * between calls. o() stores the value it receives and ORs 0x80000000 into label, so 2 becomes
 * 0x80000002. It then calls checkBackendStatus again with this object.
 */
package app.project.ui;

import com.evrivel.realityscan.project.ProjectDetailActivity;
import com.evrivel.realityscan.project.data.LocalProject;

public final class ProjectDetailLoadContinuation extends zd.c_2 {
    public LocalProject project;
    public int label;
    public int index;
    public Object result;

    public final ProjectDetailActivity activity;

    public ProjectDetailLoadContinuation(ProjectDetailActivity activity, zd.c_2 continuation) {
        super(continuation);
        this.activity = activity;
    }

    @Override
    public final Object o(Object result) {
        this.result = result;
        this.label |= 0x80000000;

        return ProjectDetailActivity.checkBackendStatus(activity, this);
    }
}
