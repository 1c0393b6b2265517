/*
 * A dialog button listener for ProjectDetailActivity. Kind 0 calls restoreOriginalModel(true), and
 * any other kind finishes the activity.
 */
package app.project.ui;

import android.content.DialogInterface;

import com.evrivel.realityscan.project.ProjectDetailActivity;

public final class ProjectDetailClickListener implements DialogInterface.OnClickListener {

    public final ProjectDetailActivity activity;
    public final int kind;

    public ProjectDetailClickListener(ProjectDetailActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Only kind decides the action; neither the dialog nor the index of the pressed button is
        // read.
        final int kind = this.kind;
        final ProjectDetailActivity activity = this.activity;
        switch (kind) {
            case 0:
                final int constant = ProjectDetailActivity.FLAG_NONE;
                activity.restoreOriginalModel(true);
                break;
            default:
                activity.finish();
                break;
        }
    }
}
