/*
 * Adapts a bound method reference to Kotlin's two-argument function type. The constructor hands
 * the receiver, owner class, name, signature and flags to the superclass, and invoke passes its
 * two arguments on as strings.
 */
package com.evrivel.realityscan.api.functions;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/** Function reference forwarding two strings to the bound receiver's b method. */
public final class RcCallbackFunction extends ie.a_2 implements Function2 {
    public final int kind;

    /**
     * flags is the first parameter here but the last one in the superclass call; kind only picks a
     * switch branch.
     */
    public RcCallbackFunction(int flags, int kind, Class owner, Object receiver, String name, String signature) {
        super(receiver, owner, name, signature, flags);
        this.kind = kind;
    }

    @Override public final Object invoke(Object p1, Object p2) {
        // All three branches do the same thing: each casts both arguments to String, so a
        // non-string argument throws ClassCastException, and each returns Unit.INSTANCE. A kind of
        // 5 falls to default and behaves like 0.
        switch (kind) {
            case 0:
                String scenario = (String) p1;
                String envelope = (String) p2;
                ((fg.a_2) d).b(scenario, envelope);
                return Unit.INSTANCE;
            case 1:
                scenario = (String) p1;
                envelope = (String) p2;
                ((fg.a_2) d).b(scenario, envelope);
                return Unit.INSTANCE;
            default:
                scenario = (String) p1;
                envelope = (String) p2;
                ((fg.a_2) d).b(scenario, envelope);
                return Unit.INSTANCE;
        }
    }
}
