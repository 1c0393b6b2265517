/*
 * Abstract binding for a single icon view that carries a CaptureViewModel and a ScanBaseActivity,
 * both set through setters a subclass implements.
 */
package app.scan.ui;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;
import app.scan.CaptureViewModel;
import app.scan.ScanBaseActivity;

public abstract class ImageViewBinding extends ViewDataBinding {

    public final ImageView iconView;
    public CaptureViewModel iconModel;
    public ScanBaseActivity statusModel;

    /**
     * One observable field slot is reserved for the subclass to register.
     */
    public ImageViewBinding(DataBindingComponent bindingComponent, View view, ImageView iconView) {
        super(bindingComponent, view, 1);
        this.iconView = iconView;
    }

    public abstract void setStatusModel(ScanBaseActivity statusModel);
    public abstract void setIconModel(CaptureViewModel iconModel);
}
