/*
 * Abstract binding base for a dialog layout that carries a four-argument Kotlin function as its
 * model and a checked flag, both set through setters a subclass implements.
 */
package app.scan.ui;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import kotlin.jvm.functions.Function4;

public abstract class DialogBinding extends ViewDataBinding {

    public Function4 mModel;
    public Boolean mIsChecked;

    public DialogBinding(Object bindingComponent, View view, int localFieldCount) {
        super(bindingComponent, view, localFieldCount);
    }

    public abstract void setModel(Function4 model);
    public abstract void setChecked(Boolean isChecked);
}
