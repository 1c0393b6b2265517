/*
 * Wraps a Function0 and runs it in one of three ways chosen by type: 0 returns its result, or null
 * after logging any Exception; 1 returns its List result, or kotlin.collections.b0_2.d when
 * SSLPeerUnverifiedException is thrown; any other value runs it and returns Unit.
 */
package com.evrivel.realityscan.util;

import android.util.Log;

import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SafeInvokeFunction0 implements Function0 {
    public final int type;
    public final Function0 function;

    public SafeInvokeFunction0(int i, Function0 function0) {
        this.type = i;
        this.function = function0;
    }

    @Override
    public final Object invoke() {
        Object obj;
        int i = this.type;
        Function0 function0 = this.function;
        switch (i) {
            case 0:
                try {
                    obj = function0.invoke();
                } catch (Exception e) {
                    Log.e("DerivedBaseObservableField", "Failed to evaluate expression. Make sure that expression doesn't use yet uninitialized properties.", e);
                    // Only Exception is caught, so Errors still propagate.
                    obj = null;
                }
                return obj;
            case 1:
                try {
                    // Lets the compiler accept catching the checked exception that invoke() may throw.
                    if (false) {
                        throw (SSLPeerUnverifiedException) null;
                    }
                    // Other exceptions propagate, and a result that is not a List throws
                    // ClassCastException.
                    return (List) function0.invoke();
                } catch (SSLPeerUnverifiedException e) {
                    return kotlin.collections.b0_2.d;
                }
            default:
                // The function's own return value is discarded.
                function0.invoke();
                return Unit.a;
        }
    }
}
