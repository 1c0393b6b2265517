// Stand-in for androidx.databinding.adapters.CompoundButtonBindingAdapter (data binding adapters
// library, not served on Maven Central). Called members only.
package androidx.databinding.adapters;

import android.widget.CompoundButton;

public class CompoundButtonBindingAdapter {
    private CompoundButtonBindingAdapter() {
    }

    /** Checks or unchecks the button, only when that changes it (so its listener isn't called twice). */
    public static void setChecked(CompoundButton view, boolean checked) {
        if (view.isChecked() != checked) {
            view.setChecked(checked);
        }
    }
}
