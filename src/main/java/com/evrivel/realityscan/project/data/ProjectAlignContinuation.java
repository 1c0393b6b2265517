/*
 * Re-enters CoverRefresher.refresh through o, which stores the value it is given in result, sets
 * the sign bit of label and passes false for both flags with this object last; flagA and flagB
 * stay public for refresh to fill and read.
 */
package com.evrivel.realityscan.project.data;

public final class ProjectAlignContinuation extends zd.c_2 {
    public Object result;
    public int label;
    public final CoverRefresher refresher;
    public boolean flagA;
    public boolean flagB;

    public ProjectAlignContinuation(CoverRefresher coverRefresher, zd.c_2 continuation) {
        super(continuation);
        this.refresher = coverRefresher;
    }

    @Override
    public final Object o(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.refresher.refresh(false, false, this);
    }
}
