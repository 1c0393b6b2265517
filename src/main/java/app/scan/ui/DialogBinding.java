package app.scan.ui;

import android.view.View;

import app.binding.BaseBinding;
import app.dialog.DialogModel;

/**
 * Base for dialogs. Unlike the other bases, it takes the component as Object and the field slot
 * count from the caller.
 */
public abstract class DialogBinding extends BaseBinding {

    public DialogModel model;
    public Boolean isChecked;

    public DialogBinding(Object bindingComponent, View view, int localFieldCount) {
        super(bindingComponent, view, localFieldCount);
    }

    public abstract void setModel(DialogModel model);
    public abstract void setChecked(Boolean isChecked);
}
