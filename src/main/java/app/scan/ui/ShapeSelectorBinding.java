/*
 * Abstract binding for the shape picker that holds box and cylinder buttons, a BoundingBoxSettings
 * view model and a selection flag, with both setters left for the concrete layout binding.
 */
package app.scan.ui;

import android.view.View;
import android.widget.ImageButton;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;
import app.scene.BoundingBoxSettings;

public abstract class ShapeSelectorBinding extends ViewDataBinding {

    public final ImageButton boxButton;
    public final ImageButton cylinderButton;
    public BoundingBoxSettings viewModel;
    public Boolean isSelected;

    public ShapeSelectorBinding(DataBindingComponent bindingComponent, View view, ImageButton boxButton, ImageButton cylinderButton) {
        // One observable field slot is reserved; ShapeSelectorLayoutBinding registers the view
        // model in it.
        super(bindingComponent, view, 1);
        this.boxButton = boxButton;
        this.cylinderButton = cylinderButton;
    }

    public abstract void setViewModel(BoundingBoxSettings viewModel);
    public abstract void setSelected(Boolean isSelected);
}
