/*
 * Base binding for the AR scan screen. It holds the flash, capture and status views, the
 * collapsible panel and two include bindings, plus the view model and activity that the
 * implementation reads each time it rebinds.
 */
package app.scan.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import app.arcamera.ArCaptureState;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.evrivel.realityscan.scan.ar.ScanArActivity;
import com.evrivel.realityscan.view.CollapsiblePanelLayout;

/** AR 스캔 화면 바인딩의 기반 클래스입니다. */
public abstract class ScanArBindingBase extends ViewDataBinding {
    public final ImageButton flashButton;
    public final ImageButton captureButton;
    public final ShutterButtonBinding captureButtonLayout;
    public final ImageViewBinding lastCaptureLayout;
    public final CollapsiblePanelLayout panelLayout;
    public final TextView statusText;

    /**
     * Both fields are public and writable, but a direct write sets no dirty bit;
     * ScanArBindingImpl's setters assign them and also request a rebind.
     */
    public ArCaptureState viewModel;
    public ScanArActivity activity;

    public ScanArBindingBase(DataBindingComponent component, View root, ImageButton flashButton, ImageButton captureButton,
                             ShutterButtonBinding captureButtonLayout,
                             ImageViewBinding lastCaptureLayout,
                             CollapsiblePanelLayout panelLayout,
                             TextView statusText){
        // Reserves three observable slots, 0 to 2; the implementation registers the view model in
        // slot 2.
        super(component, root, 3);
        this.flashButton = flashButton;
        this.captureButton = captureButton;
        this.captureButtonLayout = captureButtonLayout;
        this.lastCaptureLayout = lastCaptureLayout;
        this.panelLayout = panelLayout;
        this.statusText = statusText;
    }
}
