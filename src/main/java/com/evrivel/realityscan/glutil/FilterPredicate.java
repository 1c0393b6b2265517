/*
 * Adapts a Kotlin Function1 to java.util.function.Predicate by calling it and unboxing the Boolean
 * it returns.
 */
package com.evrivel.realityscan.glutil;

import com.evrivel.realityscan.util.WorkSpecFunction;

import java.util.function.Predicate;

import kotlin.jvm.functions.Function1;
import app.ui.DispatchFunction1;

public final class FilterPredicate implements Predicate {
    /**
     * With 0 the function is cast to DispatchFunction1, and with any other value to
     * WorkSpecFunction. The function must be of that type and return a non-null Boolean, or test
     * throws.
     */
    public final int kind;
    public final Function1 function;

    public FilterPredicate(Function1 function1, int i) {
        this.kind = i;
        this.function = function1;
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object obj) {
        switch (this.kind) {
            case 0:
                return ((Boolean) ((DispatchFunction1) this.function).invoke(obj)).booleanValue();
            default:
                return ((Boolean) ((WorkSpecFunction) this.function).invoke(obj)).booleanValue();
        }
    }
}
