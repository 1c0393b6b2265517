package app.scan.ui;

import android.opengl.GLSurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.camera.view.PreviewView;

import app.camera5.CaptureControls;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;
import com.evrivel.realityscan.scan.pro.ScanProActivity;
import com.evrivel.realityscan.view.SnackbarView;
import com.evrivel.realityscan.util.TitleBar;

/**
 * Holds every view of the pro scan screen. The views are fixed at construction, while stateHolder
 * and activity (the cameraState and eventHandler variables) are assigned later and are null until then.
 */
public abstract class ScanProActivityBinding extends ViewDataBinding {
   /**
    * Listeners that read this field skip their update while it is still null.
    */
   public CaptureControls stateHolder;
   public ScanProActivity activity;
   public final ImageButton helpButton;
   public final ImageButton settingsButton;
   public final ImageButton imageButtonLock;
   public final ImageButton viewMenuButton;
   /**
    * pro, captureControl, crop and review are nested bindings rather than plain views.
    */
   public final ScanProBindingBase pro;
   public final ToggleBarBinding captureControl;
   public final CollapsiblePanelBinding crop;
   public final CapturePanelBinding review;
   public final PreviewView previewView;
   public final ProgressBar progressBar;
   public final SnackbarView errorSnackbarView;
   public final SnackbarView snackbarView;
   public final GLSurfaceView surfaceView;
   public final View surfaceViewCaptureEffect;
   public final TitleBar titleBar;

   /**
    * Arguments must follow the field order. Swapping two arguments of the same type, such as the
    * four image buttons, still compiles but wires the wrong views.
    */
   public ScanProActivityBinding(DataBindingComponent bindingComponent, View root, ImageButton helpButton, ImageButton settingsButton, ImageButton imageButtonLock, ImageButton viewMenuButton, ScanProBindingBase pro, ToggleBarBinding captureControl, CollapsiblePanelBinding crop, CapturePanelBinding review, PreviewView previewView, ProgressBar progressBar, SnackbarView errorSnackbarView, SnackbarView snackbarView, GLSurfaceView surfaceView, View surfaceViewCaptureEffect, TitleBar titleBar) {
      // Six local observed fields are reserved for this layout.
      super(bindingComponent, root, 6);
      this.helpButton = helpButton;
      this.settingsButton = settingsButton;
      this.imageButtonLock = imageButtonLock;
      this.viewMenuButton = viewMenuButton;
      this.pro = pro;
      this.captureControl = captureControl;
      this.crop = crop;
      this.review = review;
      this.previewView = previewView;
      this.progressBar = progressBar;
      this.errorSnackbarView = errorSnackbarView;
      this.snackbarView = snackbarView;
      this.surfaceView = surfaceView;
      this.surfaceViewCaptureEffect = surfaceViewCaptureEffect;
      this.titleBar = titleBar;
   }

   public CaptureControls getCameraState() {
      return stateHolder;
   }

   public abstract void setCameraState(CaptureControls cameraState);

   public ScanProActivity getEventHandler() {
      return activity;
   }

   public abstract void setEventHandler(ScanProActivity eventHandler);

   /** The name the pro actions call the capture controls by. */
   public ScanProBindingBase getProControls() {
      return pro;
   }
}
