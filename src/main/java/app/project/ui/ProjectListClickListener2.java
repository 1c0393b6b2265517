/*
 * A dialog click listener whose onClick only reads ProjectListActivity.DEFAULT_FLAG; it ignores
 * the dialog and the button index.
 */
package app.project.ui;

import android.content.DialogInterface;

import com.evrivel.realityscan.project.ProjectListActivity;

public final class ProjectListClickListener2 implements DialogInterface.OnClickListener {

    public ProjectListClickListener2() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int constant = ProjectListActivity.DEFAULT_FLAG;
    }
}
