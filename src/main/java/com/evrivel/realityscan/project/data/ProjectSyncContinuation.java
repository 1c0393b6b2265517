/*
 * Re-enters ProjectStateSync.syncProjects through o, which stores the value in result, sets the
 * sign bit of label and passes null, false and this object. The iterators, states map, total,
 * index and flag stay public for syncProjects.
 */
package com.evrivel.realityscan.project.data;

import java.util.Iterator;
import java.util.Map;

public final class ProjectSyncContinuation extends zd.c_2 {
    public Object result;
    public int label;
    public final ProjectStateSync sync;
    public Iterable projects;
    public Iterator projectIterator;
    public Map states;
    public Iterator iterator;
    public int total;
    public int index;
    public boolean flag;

    public ProjectSyncContinuation(ProjectStateSync projectStateSync, zd.c_2 continuation) {
        super(continuation);
        this.sync = projectStateSync;
    }

    @Override
    public final Object o(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.sync.syncProjects(null, false, this);
    }
}
