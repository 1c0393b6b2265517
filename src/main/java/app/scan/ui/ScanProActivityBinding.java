package app.scan.ui;

import android.opengl.GLSurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.camera.view.PreviewView;

import app.camera5.CaptureControls;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;
import com.evrivel.realityscan.scan.pro.ScanProActivity;
import com.evrivel.realityscan.view.SnackbarView;
import com.evrivel.realityscan.util.TitleBar;

/**
 * Holds every view of the pro scan screen. The views are fixed at construction, while stateHolder
 * and activity are assigned later and are null until then.
 */
public abstract class ScanProActivityBinding extends ViewDataBinding {
   /**
    * Listeners that read this field skip their update while it is still null.
    */
   public CaptureControls stateHolder;
   public ScanProActivity activity;
   public final ImageButton galleryButton;
   public final ImageButton settingsButton;
   public final ImageButton shutterButton;
   public final ImageButton switchButton;
   public final ImageButton flashButton;
   public final ImageView breadImage;
   public final ImageView controlsImage;
   /**
    * controlsBinding, captureControl, exposureView and previewState are nested bindings rather
    * than plain views.
    */
   public final ScanProBindingBase controlsBinding;
   public final ToggleBarBinding captureControl;
   public final CollapsiblePanelBinding exposureView;
   public final CapturePanelBinding previewState;
   public final PreviewView previewView;
   public final ProgressBar busyProgressBar;
   public final ProgressBar progressBar;
   public final SnackbarView errorSnackbarView;
   public final SnackbarView snackbarView;
   public final GLSurfaceView glView;
   public final View exposureControl;
   public final TextView titleText;
   public final TextView descriptionText;
   public final TextView hintText;
   public final TitleBar titleBar;

   /**
    * Arguments must follow the field order. Swapping two arguments of the same type, such as the
    * five image buttons, still compiles but wires the wrong views.
    */
   public ScanProActivityBinding(DataBindingComponent bindingComponent, View root, ImageButton galleryButton, ImageButton settingsButton, ImageButton shutterButton, ImageButton switchButton, ImageButton flashButton, ImageView breadImage, ImageView controlsImage, ScanProBindingBase controlsBinding, ToggleBarBinding captureControl, CollapsiblePanelBinding exposureView, CapturePanelBinding previewState, PreviewView previewView, ProgressBar busyProgressBar, ProgressBar progressBar, SnackbarView errorSnackbarView, SnackbarView snackbarView, GLSurfaceView glView, View exposureControl, TextView titleText, TextView descriptionText, TextView hintText, TitleBar titleBar) {
      // Six local observed fields are reserved for this layout.
      super(bindingComponent, root, 6);
      this.galleryButton = galleryButton;
      this.settingsButton = settingsButton;
      this.shutterButton = shutterButton;
      this.switchButton = switchButton;
      this.flashButton = flashButton;
      this.breadImage = breadImage;
      this.controlsImage = controlsImage;
      this.controlsBinding = controlsBinding;
      this.captureControl = captureControl;
      this.exposureView = exposureView;
      this.previewState = previewState;
      this.previewView = previewView;
      this.busyProgressBar = busyProgressBar;
      this.progressBar = progressBar;
      this.errorSnackbarView = errorSnackbarView;
      this.snackbarView = snackbarView;
      this.glView = glView;
      this.exposureControl = exposureControl;
      this.titleText = titleText;
      this.descriptionText = descriptionText;
      this.hintText = hintText;
      this.titleBar = titleBar;
   }
}
