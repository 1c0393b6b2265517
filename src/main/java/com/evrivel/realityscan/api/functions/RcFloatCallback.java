/*
 * Turns a numeric progress value into a float and hands it to the x method of a ChildHelper, with
 * a first argument chosen by kind.
 */
package com.evrivel.realityscan.api.functions;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import progress.ChildHelper;

public final class RcFloatCallback implements Function1 {
    public final int kind;
    public final ChildHelper owner;

    public RcFloatCallback(ChildHelper helper, int kind) {
        this.kind = kind;
        owner = helper;
    }

    @Override public final Object invoke(Object p1) {
        // kind 0 passes 3, and every other kind, such as 1 or 7, passes 1. p1 is read as any
        // Number, so an Integer 50 becomes 50.0f.
        switch (kind) {
            case 0:
                float progress = ((Number) p1).floatValue();
                owner.x(3, progress);
                return Unit.INSTANCE;
            default:
                progress = ((Number) p1).floatValue();
                owner.x(1, progress);
                return Unit.INSTANCE;
        }
    }
}
