/*
 * Re-enters PeriodicCheckWorker.doWork with this object as its only argument. o stores the value
 * it is given in result and sets the sign bit of label before the call, leaving list, it and state
 * for doWork to fill and read.
 */
package com.evrivel.realityscan.project.data;

import java.util.Iterator;
import java.util.List;

public final class PeriodicCheckContinuation extends zd.c_2 {
    public Object result;
    public int label;
    public final PeriodicCheckWorker worker;
    public List list;
    public Iterator it;
    public int state;

    public PeriodicCheckContinuation(PeriodicCheckWorker periodicCheckWorker, zd.c_2 continuation) {
        super(continuation);
        this.worker = periodicCheckWorker;
    }

    @Override
    public final Object o(Object result) {
        this.result = result;
        // Sets only the sign bit: label 2 becomes -2147483646, and its low 31 bits still read 2.
        this.label |= Integer.MIN_VALUE;
        return this.worker.doWork(this);
    }
}
