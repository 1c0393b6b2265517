/*
 * Holds the root layout and label of a row built from one of two layouts, with variant recording
 * which constructor ran: 0 for the plain form, 1 for the form with three switches. Both
 * constructors store only the root and the label and drop the other views passed in.
 */
package app.scan.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

public final class LabelRowBinding implements ViewBinding {
    // Which of the two layouts this binding was created for
    public final int variant;
    public final LinearLayout root;
    public final TextView label;

    public LabelRowBinding(final LinearLayout root, final TextView titleView, final TextView label) {
        variant = 0;
        this.root = root;
        this.label = label;
    }

    @Override
    public final View getRoot() {
        switch (variant) {
            case 0:
                return root;
            default:
                return root;
        }
    }

    public LabelRowBinding(final LinearLayout root, final Switch firstSwitch, final Switch secondSwitch, final Switch thirdSwitch, final TextView titleView, final TextView label) {
        variant = 1;
        this.root = root;
        this.label = label;
    }
}
