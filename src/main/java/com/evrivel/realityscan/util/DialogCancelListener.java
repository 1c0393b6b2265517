/*
 * Reports a dialog cancel by calling y with null on the stored callback; which dialog was
 * cancelled is ignored.
 */
package com.evrivel.realityscan.util;

import android.content.DialogInterface;

import ab.c_2;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final c_2 callback;

    public DialogCancelListener(c_2 resultCallback) {
        this.callback = resultCallback;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.callback.y(null);
    }
}
