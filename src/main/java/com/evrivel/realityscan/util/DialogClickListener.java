/*
 * Passes the index of the clicked button or list item to AwaitableDialog.complete.
 */
package com.evrivel.realityscan.util;

import android.content.DialogInterface;

import app.dialog.AwaitableDialog;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Stored and switched on, but every branch makes the same call, so all values of type behave
     * alike.
     */
    public final int type;
    public final AwaitableDialog callback;

    public DialogClickListener(AwaitableDialog resultCallback, int i) {
        this.type = i;
        this.callback = resultCallback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = this.type;
        AwaitableDialog resultCallback = this.callback;
        switch (i2) {
            case 0:
                // i is the which argument: a list position from 0 up, or a negative button
                // constant such as BUTTON_POSITIVE (-1) or BUTTON_NEGATIVE (-2).
                resultCallback.complete(i);
                return;
            case 1:
                resultCallback.complete(i);
                return;
            case 2:
                resultCallback.complete(i);
                return;
            default:
                resultCallback.complete(i);
                return;
        }
    }
}
