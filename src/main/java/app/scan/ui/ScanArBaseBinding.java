/*
 * Abstract base binding for the AR capture screen that stores the views of its layout. These are
 * three image buttons; the included bindings captureControls, colorQualityControl, cropControls
 * and reviewPanel; two progress bars; two SnackbarViews; a GLSurfaceView; a capture effect view;
 * two text labels; and the title bar. The viewModel and activity fields are public and the
 * constructor never sets them, so they read null until assigned elsewhere.
 */
package app.scan.ui;

import android.opengl.GLSurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.arcamera.ArCaptureState;

import com.evrivel.realityscan.scan.ar.ScanArActivity;
import com.evrivel.realityscan.view.SnackbarView;
import com.evrivel.realityscan.util.TitleBar;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;

public abstract class ScanArBaseBinding extends ViewDataBinding {
    public ArCaptureState viewModel;
    public ScanArActivity activity;
    public final ImageButton settingsButton;
    public final ImageButton helpButton;
    public final ImageButton viewMenuButton;
    public final ScanArBindingImpl captureControls;
    public final ToggleBarBinding colorQualityControl;
    public final CropToolsBinding cropControls;
    public final CapturePanelBinding reviewPanel;
    public final ProgressBar generateProgressBar;
    public final ProgressBar uploadProgressBar;
    public final SnackbarView topSnackbar;
    public final SnackbarView secondarySnackbar;
    public final GLSurfaceView surfaceView;
    public final View captureEffectView;
    public final TextView infoLabel;
    public final TextView detailLabel;
    public final TitleBar titleBar;

    public ScanArBaseBinding(final DataBindingComponent dataBindingComponent, final View view, final ImageButton settingsButton, final ImageButton helpButton, final ImageButton viewMenuButton, final ScanArBindingImpl captureControls, final ToggleBarBinding colorQualityControl, final CropToolsBinding cropControls, final CapturePanelBinding reviewPanel, final ProgressBar generateProgressBar, final ProgressBar uploadProgressBar, final SnackbarView topSnackbar, final SnackbarView secondarySnackbar, final GLSurfaceView surfaceView, final View captureEffectView, final TextView infoLabel, final TextView detailLabel, final TitleBar titleBar) {
        // Six observed local fields are reserved in the superclass. Every view reference below is
        // stored as passed, with no null checks.
        super(dataBindingComponent, view, 6);
        this.settingsButton = settingsButton;
        this.helpButton = helpButton;
        this.viewMenuButton = viewMenuButton;
        this.captureControls = captureControls;
        this.colorQualityControl = colorQualityControl;
        this.cropControls = cropControls;
        this.reviewPanel = reviewPanel;
        this.generateProgressBar = generateProgressBar;
        this.uploadProgressBar = uploadProgressBar;
        this.topSnackbar = topSnackbar;
        this.secondarySnackbar = secondarySnackbar;
        this.surfaceView = surfaceView;
        this.captureEffectView = captureEffectView;
        this.infoLabel = infoLabel;
        this.detailLabel = detailLabel;
        this.titleBar = titleBar;
    }
}
