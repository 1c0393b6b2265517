/*
 * A callback with two forms, chosen by constructor. The ProjectListActivity form has kind 0 and
 * passes true to the superclass; it finishes the activity after its transition. The other form has
 * kind 1, passes false, and works on an x2.e0_2 instance instead.
 */
package app.project.ui;

import com.evrivel.realityscan.project.ProjectListActivity;

public final class ProjectListBackCallback extends c.x_2 {
    public final int kind;
    public final Object owner;

    public ProjectListBackCallback(ProjectListActivity activity) {
        super(true);
        this.kind = 0;
        this.owner = activity;
    }

    public ProjectListBackCallback(x2.e0_2 browser) {
        super(false);
        this.kind = 1;
        this.owner = browser;
    }

    @Override
    public final void a() {
        switch (kind) {
            case 0:
                ((ProjectListActivity) owner).finishAfterTransition();
                break;
            default:
                ((x2.e0_2) owner).y(true);
                // Kind 1 first calls y(true) on the owner, then calls M() if its h.a flag is set
                // and g.c() if it is not.
                if (((x2.e0_2) owner).h.a) {
                    ((x2.e0_2) owner).M();
                }
                else {
                    ((x2.e0_2) owner).g.c();
                }
                break;
        }
    }
}
