package app.scan.ui;

import android.view.View;
import android.widget.ImageView;

import app.binding.BaseBinding;
import app.binding.BindingComponent;
import app.scan.CaptureViewModel;
import app.scan.ScanBaseActivity;

/**
 * Base for a single-icon layout. It reserves one observable field slot, and both models are set
 * through the abstract setters.
 */
public abstract class ImageViewBinding extends BaseBinding {

    public final ImageView iconView;
    public CaptureViewModel iconModel;
    public ScanBaseActivity statusModel;

    public ImageViewBinding(BindingComponent bindingComponent, View view, ImageView iconView) {
        super(bindingComponent, view, 1);
        this.iconView = iconView;
    }

    public abstract void setStatusModel(ScanBaseActivity statusModel);
    public abstract void setIconModel(CaptureViewModel iconModel);
}
