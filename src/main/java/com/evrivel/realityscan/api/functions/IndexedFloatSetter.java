/*
 * Adapts a callback that receives a Float into a call to CombinedApiProgress.reportProgress, with
 * the slot chosen by the selector fixed at construction. One class serves several callbacks, each
 * instance being bound to one selector and one target.
 */
package com.evrivel.realityscan.api.functions;

import app.capture2.CombinedApiProgress;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class IndexedFloatSetter implements Function1 {
    /**
     * Maps to the reportProgress slot as 0→2, 1→1, 2→0, 3→1, 4→3, 5→4, 6→0, 7→5, and any other
     * value →2. Several selectors share a slot: 1 and 3 both report to slot 1.
     */
    public final int selector;
    public final CombinedApiProgress target;

    public IndexedFloatSetter(CombinedApiProgress combinedApiProgress, int i) {
        this.selector = i;
        this.target = combinedApiProgress;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // The argument must be a Float, because a null or another type fails at the cast or the
        // unboxing. Every branch returns Unit.
        switch (this.selector) {
            case 0:
                this.target.reportProgress(2, ((Float) obj).floatValue());
                return Unit.INSTANCE;
            case 1:
                this.target.reportProgress(1, ((Float) obj).floatValue());
                return Unit.INSTANCE;
            case 2:
                this.target.reportProgress(0, ((Float) obj).floatValue());
                return Unit.INSTANCE;
            case 3:
                this.target.reportProgress(1, ((Float) obj).floatValue());
                return Unit.INSTANCE;
            case 4:
                this.target.reportProgress(3, ((Float) obj).floatValue());
                return Unit.INSTANCE;
            case 5:
                this.target.reportProgress(4, ((Float) obj).floatValue());
                return Unit.INSTANCE;
            case 6:
                this.target.reportProgress(0, ((Float) obj).floatValue());
                return Unit.INSTANCE;
            case 7:
                this.target.reportProgress(5, ((Float) obj).floatValue());
                return Unit.INSTANCE;
            default:
                this.target.reportProgress(2, ((Float) obj).floatValue());
                return Unit.INSTANCE;
        }
    }
}
