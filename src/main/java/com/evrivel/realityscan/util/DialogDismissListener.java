/*
 * On dismiss, either calls y with null on a c_2 target when type is 0, or finishes a MainActivity
 * target for any other type.
 */
package com.evrivel.realityscan.util;

import android.content.DialogInterface;

import ab.c_2;

import com.evrivel.realityscan.MainActivity;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final int type;
    public final Object target;

    /**
     * target must match type, a c_2 for 0 and a MainActivity otherwise, or the cast in onDismiss
     * throws ClassCastException.
     */
    public DialogDismissListener(int i, Object obj) {
        this.type = i;
        this.target = obj;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        int i = this.type;
        Object obj = this.target;
        switch (i) {
            case 0:
                ((c_2) obj).y(null);
                return;
            default:
                MainActivity mainActivity = (MainActivity) obj;
                mainActivity.finish();
                return;
        }
    }
}
