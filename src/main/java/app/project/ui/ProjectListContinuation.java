/*
 * Holds state for ProjectListActivity.checkForUpdates, including an ObjectHolder kept between
 * calls. o() records the value it receives, sets label's sign bit, and calls checkForUpdates again
 * with the activity and this object.
 */
package app.project.ui;

import app.camera2.ObjectHolder;

import com.evrivel.realityscan.project.ProjectListActivity;

public final class ProjectListContinuation extends zd.c_2 {

    public final ProjectListActivity activity;

    public int label;
    public ObjectHolder holder;
    public Object result;

    public ProjectListContinuation(ProjectListActivity activity, zd.c_2 continuation) {
        this.activity = activity;
        super(continuation);
    }

    @Override
    public final Object o(Object result) {
        this.result = result;
        this.label |= 0x80000000;

        return ProjectListActivity.checkForUpdates(activity, this);
    }
}
