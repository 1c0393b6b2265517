/*
 * Base binding for the pro scan screen. It holds tool buttons, two interval buttons, three
 * sliders, a switch, three labels, the panel and two include bindings, plus the camera controls
 * view model and the activity. Subclasses implement the two setters, and the getters at the end
 * return existing fields under other names.
 */
package app.scan.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.evrivel.realityscan.scan.pro.ScanProActivity;
import com.evrivel.realityscan.view.CollapsiblePanelLayout;
import com.evrivel.realityscan.view.DiscreetSlider;
import app.camera5.CaptureControls;

/** 프로 스캔 화면 바인딩의 기반 클래스입니다. */
public abstract class ScanProBindingBase extends ViewDataBinding {
    /**
     * Public and writable; nothing in this class reacts to a direct write to these fields.
     */
    public CaptureControls viewModel;
    public ScanProActivity activity;
    public final ConstraintLayout exposureToolButton;
    public final ImageButton focusToolButton;
    public final ImageButton timedCaptureToolButton;
    public final ImageButton whiteBalanceToolButton;
    public final Button interval3SecondsButton;
    public final Button interval5SecondsButton;
    public final ImageView exposureIcon;
    public final ShutterButtonBinding layoutCaptureButton;
    public final ImageViewBinding layoutLastCapture;
    public final CollapsiblePanelLayout panelCapturePro;
    public final DiscreetSlider exposureSlider;
    public final DiscreetSlider isoSlider;
    public final DiscreetSlider focusSlider;
    public final Switch proSwitch;
    public final TextView statusLabel;
    public final TextView isoLabel;
    public final TextView exposureTimeLabel;

    /**
     * 뷰모델을 설정합니다.
     */
    public abstract void setViewModel(CaptureControls viewModel);

    /**
     * 액티비티를 설정합니다.
     */
    public abstract void setActivity(ScanProActivity activity);

    public ScanProBindingBase(DataBindingComponent component, View root, ConstraintLayout containerLayout, ImageButton flashButton,
                              ImageButton gridButton, ImageButton captureButton, Button modeButton,
                              Button settingsButton, ImageView previewImage,
                              ShutterButtonBinding topCaptureBar, ImageViewBinding bottomCaptureBar,
                              CollapsiblePanelLayout panelLayout, DiscreetSlider exposureSlider,
                              DiscreetSlider isoSlider, DiscreetSlider zoomSlider, Switch proSwitch,
                              TextView exposureLabel, TextView isoLabel, TextView zoomLabel){
        // As in the AR scan base, 3 is passed to ViewDataBinding. Every view is stored as given,
        // with no null checks.
        super(component, root, 3);
        // Parameters map to fields by position, not by name: containerLayout to
        // exposureToolButton, flashButton to focusToolButton, gridButton to
        // timedCaptureToolButton, captureButton to whiteBalanceToolButton, modeButton and
        // settingsButton to the 3- and 5-second interval buttons, and previewImage to
        // exposureIcon.
        this.exposureToolButton = containerLayout;
        this.focusToolButton = flashButton;
        this.timedCaptureToolButton = gridButton;
        this.whiteBalanceToolButton = captureButton;
        this.interval3SecondsButton = modeButton;
        this.interval5SecondsButton = settingsButton;
        this.exposureIcon = previewImage;
        // topCaptureBar becomes layoutCaptureButton and bottomCaptureBar becomes
        // layoutLastCapture. Further on, zoomSlider becomes focusSlider, exposureLabel becomes
        // statusLabel and zoomLabel becomes exposureTimeLabel, so callers must pass views in this
        // order.
        this.layoutCaptureButton = topCaptureBar;
        this.layoutLastCapture = bottomCaptureBar;
        this.panelCapturePro = panelLayout;
        this.exposureSlider = exposureSlider;
        this.isoSlider = isoSlider;
        this.focusSlider = zoomSlider;
        this.proSwitch = proSwitch;
        this.statusLabel = exposureLabel;
        this.isoLabel = isoLabel;
        this.exposureTimeLabel = zoomLabel;
    }

    /** The names the activity and its actions call the shutter include and the two exposure sliders by. */
    public ShutterButtonBinding getCaptureBar() {
        return layoutCaptureButton;
    }

    /**
     * getShutterTextView and getExposureTimeSlider both return exposureSlider, so either name
     * reaches the same slider; this getter gives isoSlider.
     */
    public DiscreetSlider getIsoTextView() {
        return isoSlider;
    }

    public DiscreetSlider getShutterTextView() {
        return exposureSlider;
    }

    public DiscreetSlider getExposureTimeSlider() {
        return exposureSlider;
    }
}
