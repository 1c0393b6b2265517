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
    public ArCaptureState mViewModel;
    public ScanArActivity mActivity;
    public final ImageButton buttonOne;
    public final ImageButton buttonTwo;
    public final ImageButton buttonThree;
    public final SharedFileCleanup imageControlBottom;
    public final ImageControlBinding imageControl;
    public final EnumSwitchMaps enumSwitchMaps;
    public final CropBuffers cropBuffers;
    public final ProgressBar progressBar;
    public final ProgressBar progressBarCapture;
    public final SnackbarView snackbarError;
    public final SnackbarView snackbarState;
    public final GLSurfaceView glSurface;
    public final View overlayView;
    public final TextView labelOne;
    public final TextView labelTwo;
    public final TitleBar scanTitleBar;

    public ScanArBaseBinding(final DataBindingComponent dataBindingComponent, final View view, final ImageButton buttonOne, final ImageButton buttonTwo, final ImageButton buttonThree, final SharedFileCleanup imageControlBottom, final ImageControlBinding imageControl, final EnumSwitchMaps enumSwitchMaps, final CropBuffers cropBuffers, final ProgressBar progressBar, final ProgressBar progressBarCapture, final SnackbarView snackbarError, final SnackbarView snackbarState, final GLSurfaceView glSurface, final View overlayView, final TextView labelOne, final TextView labelTwo, final TitleBar scanTitleBar) {
        super(dataBindingComponent, view, 6);
        this.buttonOne = buttonOne;
        this.buttonTwo = buttonTwo;
        this.buttonThree = buttonThree;
        this.imageControlBottom = imageControlBottom;
        this.imageControl = imageControl;
        this.enumSwitchMaps = enumSwitchMaps;
        this.cropBuffers = cropBuffers;
        this.progressBar = progressBar;
        this.progressBarCapture = progressBarCapture;
        this.snackbarError = snackbarError;
        this.snackbarState = snackbarState;
        this.glSurface = glSurface;
        this.overlayView = overlayView;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
        this.scanTitleBar = scanTitleBar;
    }
}
