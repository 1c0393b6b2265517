/*
 * Abstract base for a mode chooser that holds the action button, three included checkable rows,
 * the current mode number and two Kotlin callbacks. One callback takes an argument for a picked
 * mode, and the other takes none and is used for the action. A subclass implements setMode.
 */
package app.scan.ui;

import android.view.View;
import android.widget.Button;



import androidx.databinding.ViewDataBinding;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import androidx.databinding.DataBindingComponent;

public abstract class ModeSelectorBaseBinding extends ViewDataBinding {
    public static final int DEFAULT_MODE;
    public int mMode;
    public Function1 mOnModeChanged;
    public Function0 mOnAction;
    public final Button actionButton;
    public final CheckableItemBinding optionOne;
    public final CheckableItemBinding optionTwo;
    public final CheckableItemBinding optionThree;

    static {
        DEFAULT_MODE = 0;
    }

    public ModeSelectorBaseBinding(final DataBindingComponent dataBindingComponent, final View view, final Button actionButton, final CheckableItemBinding optionOne, final CheckableItemBinding optionTwo, final CheckableItemBinding optionThree) {
        // Three observed local fields are reserved, matching the ids 0 to 2 that
        // ScanModeSelectorBinding.onFieldChange handles.
        super(dataBindingComponent, view, 3);
        this.actionButton = actionButton;
        this.optionOne = optionOne;
        this.optionTwo = optionTwo;
        this.optionThree = optionThree;
    }

    public abstract void setMode(final int p0);
}
