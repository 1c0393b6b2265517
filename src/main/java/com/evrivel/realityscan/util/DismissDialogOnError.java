/*
 * Function1 that dismisses the stored dialog whenever it is invoked, ignores its argument and
 * returns Unit.
 */
package com.evrivel.realityscan.util;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class DismissDialogOnError implements Function1 {
    public final h.f dialog;

    public DismissDialogOnError(h.f alertDialog) {
        this.dialog = alertDialog;
    }

    @Override
    public final Object invoke(Object obj) {
        this.dialog.dismiss();
        return Unit.a;
    }
}
