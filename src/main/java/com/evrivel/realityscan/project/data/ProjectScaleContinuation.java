/*
 * Re-enters ProgressSource.emit through o, which stores the value in result, sets the sign bit of
 * label and passes 0.0f with this object; the constructor takes an xd.a_2 as the parent.
 */
package com.evrivel.realityscan.project.data;

public final class ProjectScaleContinuation extends zd.c_2 {
    public Object result;
    public int label;
    public final ProgressSource source;
    public float scale;

    public ProjectScaleContinuation(ProgressSource source, xd.a_2 continuation) {
        super(continuation);
        this.source = source;
    }

    @Override
    public final Object o(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.source.emit(0.0f, this);
    }
}
