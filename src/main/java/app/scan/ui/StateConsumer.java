/*
 * Routes a value to one of three targets chosen by kind: a Boolean becomes the quality setting of
 * an AR capture state or of capture controls, and a Float becomes a scale passed, negated, to a
 * renderer listener.
 */
package app.scan.ui;

import app.arcamera.ArCaptureState;
import app.camera5.CaptureControls;
import app.scene.RendererListener;

import java.util.function.Consumer;

/**
 * kind selects the target type: 0 is ArCaptureState, 1 is CaptureControls, and any other value is
 * RendererListener. target must hold that type before accept, or the cast throws.
 */
public final class StateConsumer implements Consumer {
   public final int kind;
   public Object target;

   public StateConsumer(int kind) {
      this.kind = kind;
   }

   public StateConsumer(RendererListener listener) {
      this.kind = 2;
      this.target = listener;
   }

   @Override
   public final void accept(Object value) {
      switch (this.kind) {
         case 0: {
            Boolean enabled = (Boolean) value;
            ((ArCaptureState) this.target).setQuality(enabled);
            return;
         }
         case 1: {
            Boolean enabled = (Boolean) value;
            ((CaptureControls) this.target).setQuality(enabled);
            return;
         }
         default: {
            Float scale = (Float) value;
            RendererListener renderer = (RendererListener) this.target;
            if (renderer != null) {
               // The sign is flipped, so 0.5 arrives as onScale(-0.5); a null value throws when it
               // is unboxed for the negation.
               renderer.onScale(-scale);
            }
            return;
         }
      }
   }

   public StateConsumer setTarget(CaptureControls captureControls) {
      this.target = captureControls;
      // Returns null for a null argument and this otherwise; kind is left as it is, so the target
      // is treated as capture controls only when kind is 1.
      return captureControls == null ? null : this;
   }
}
