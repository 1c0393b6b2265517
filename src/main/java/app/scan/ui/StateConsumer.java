package app.scan.ui;

import app.arcamera.ArCaptureState;
import app.camera5.CaptureControls;
import app.databinding.ObservableList;
import app.scene.Renderer;

import java.util.function.Consumer;

/**
 * kind selects the target type: 0 is ArCaptureState, 1 is CaptureControls, and any other value is
 * ProjectErrorEvent. target must hold that type before accept, or the cast throws.
 */
public final class StateConsumer implements Consumer {
   public final int kind;
   public ObservableList target;

   public StateConsumer(int kind) {
      this.kind = kind;
   }

   public StateConsumer(ProjectErrorEvent event) {
      this.kind = 2;
      this.target = event;
   }

   @Override
   public final void accept(Object value) {
      switch (this.kind) {
         case 0: {
            Boolean enabled = (Boolean) value;
            ((ArCaptureState) this.target).setEnabled(enabled);
            return;
         }
         case 1: {
            Boolean enabled = (Boolean) value;
            ((CaptureControls) this.target).setEnabled(enabled);
            return;
         }
         default: {
            Float scale = (Float) value;
            Renderer renderer = ((ProjectErrorEvent) this.target).renderer;
            if (renderer != null) {
               // The scale is negated before it is passed on, so 1.5f arrives as -1.5f.
               renderer.processScaleGesture(-scale);
            }
            return;
         }
      }
   }

   public StateConsumer setTarget(CaptureControls captureControls) {
      this.target = captureControls;
      // Returns null when given null, so callers can tell that no target was set.
      return captureControls == null ? null : this;
   }
}
