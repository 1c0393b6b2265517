package app.scan.ui;

import android.view.View;
import android.widget.ImageButton;

import app.binding.BaseBinding;
import app.binding.BindingComponent;
import app.scene.BoundingBoxSettings;

/**
 * Base for the box/cylinder picker. It reserves one observable field slot, used for the view
 * model.
 */
public abstract class ShapeSelectorBinding extends BaseBinding {

    public final ImageButton boxButton;
    public final ImageButton cylinderButton;
    public BoundingBoxSettings viewModel;
    public Boolean isSelected;

    public ShapeSelectorBinding(BindingComponent bindingComponent, View view, ImageButton boxButton, ImageButton cylinderButton) {
        super(bindingComponent, view, 1);
        this.boxButton = boxButton;
        this.cylinderButton = cylinderButton;
    }

    public abstract void setViewModel(BoundingBoxSettings viewModel);
    public abstract void setSelected(Boolean isSelected);
}
