package com.evrivel.realityscan.util;

import android.content.DialogInterface;

import ab.c_2;

/**
 * Forwards the clicked button or item index to the callback, boxed as an Integer.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int type;
    public final c_2 callback;

    public DialogClickListener(c_2 resultCallback, int i) {
        this.type = i;
        this.callback = resultCallback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = this.type;
        c_2 resultCallback = this.callback;
        // Every type, including unknown ones, passes the same index on.
        switch (i2) {
            case 0:
                resultCallback.y(Integer.valueOf(i));
                return;
            case 1:
                resultCallback.y(Integer.valueOf(i));
                return;
            case 2:
                resultCallback.y(Integer.valueOf(i));
                return;
            default:
                resultCallback.y(Integer.valueOf(i));
                return;
        }
    }
}
