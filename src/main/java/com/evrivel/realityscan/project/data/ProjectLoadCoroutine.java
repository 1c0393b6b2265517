/*
 * Forwards a Float progress value to an n6.o_2 collector, with the route chosen by mode. Modes 0,
 * 1 and 2 unbox the value and call the collector's k with 1 and the value. Any other mode passes
 * the boxed Float to k on the collector's field d.
 */
package com.evrivel.realityscan.project.data;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ProjectLoadCoroutine implements Function1 {
    public final int mode;
    public final n6.o_2 collector;

    public ProjectLoadCoroutine(n6.o_2 progressCollector, int mode) {
        this.mode = mode;
        this.collector = progressCollector;
    }

    @Override
    public final Object invoke(Object value) {
        int mode = this.mode;
        Float f = (Float)value;
        switch (mode) {
            default: {
                // Unboxing with the result discarded still throws NullPointerException on a null
                // value, so every mode rejects null before reaching the collector.
                f.floatValue();
                this.collector.d.k(f);
                return Unit.INSTANCE;
            }
            case 2: {
                float progress = f.floatValue();
                this.collector.k(1, progress);
                return Unit.INSTANCE;
            }
            case 1: {
                float progress = f.floatValue();
                this.collector.k(1, progress);
                return Unit.INSTANCE;
            }
            // Case 0 has no body and leaves the switch, reaching the shared code below, which
            // modes 1 and 2 repeat. For example, mode 0 with 0.25f calls collector.k(1, 0.25f).
            case 0: 
        }
        float progress = f.floatValue();
        this.collector.k(1, progress);
        return Unit.INSTANCE;
    }
}
