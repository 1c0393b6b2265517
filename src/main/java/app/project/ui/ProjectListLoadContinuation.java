/*
 * Holds state for ProjectListActivity.loadProjects, with a collection, its iterator, the current
 * item, a project, a size and an index kept here between calls. o() stores the value it receives,
 * ORs 0x80000000 into label, and calls loadProjects again with finalActivity and this object.
 */
package app.project.ui;

import com.evrivel.realityscan.project.ProjectListActivity;
import com.evrivel.realityscan.project.data.LocalProject;

import java.util.Collection;
import java.util.Iterator;

public final class ProjectListLoadContinuation extends zd.c_2 {
    public LocalProject project;
    public ProjectListActivity activity;
    public Collection collection;
    public int label;
    public int size;
    public int index;
    public Iterator iterator;
    public Object item;
    public Object result;

    public final ProjectListActivity finalActivity;

    public ProjectListLoadContinuation(ProjectListActivity activity, zd.c_2 continuation) {
        this.finalActivity = activity;
        super(continuation);
    }

    @Override
    public final Object o(Object result) {
        this.result = result;
        this.label |= 0x80000000;

        return ProjectListActivity.loadProjects(finalActivity, this);
    }
}
