/*
 * Re-enters the static CoverRefresher.refreshProjects through o, passing refresher and this object
 * after storing the value in result and setting the sign bit of label; set and project stay public
 * for that method.
 */
package com.evrivel.realityscan.project.data;

import java.util.Set;

public final class ProjectSetContinuation extends zd.c_2 {
    public Object result;
    public int label;
    public final CoverRefresher refresher;
    public Set set;
    public LocalProject project;

    public ProjectSetContinuation(CoverRefresher coverRefresher, zd.c_2 continuation) {
        super(continuation);
        this.refresher = coverRefresher;
    }

    @Override
    public final Object o(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return CoverRefresher.refreshProjects(this.refresher, this);
    }
}
