/*
 * Runnable that, in mode 0, requests a fresh layout of its view, or, in any other mode, asks the
 * input method manager to show the soft keyboard for that view.
 */
package app.ui2;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;

public final class ViewAction implements Runnable {
    public final View view;
    public final int mode;

    public ViewAction(View view, int mode) {
        this.mode = mode;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                this.view.requestLayout();
                return;
            default:
                // The manager is looked up through the view's own context each time the runnable
                // runs.
                ContextCompat.getSystemService(view.getContext(), InputMethodManager.class)
                        .showSoftInput(this.view, 1);
                return;
        }
    }
}
