/*
 * Base data binding for a layout that includes two shutter buttons, exposing each included binding
 * as a final field for subclasses to drive.
 */
package app.scan.ui;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;

public abstract class AbstractCaptureButtonsBinding extends ViewDataBinding {
   public static final int INITIAL_FLAG;
   public final ShutterButtonBinding firstButton;
   public final ShutterButtonBinding secondButton;

   public AbstractCaptureButtonsBinding(DataBindingComponent bindingComponent, View root, ShutterButtonBinding firstButton, ShutterButtonBinding secondButton) {
      // Two local fields, one per included button, matching the ids 0 and 1 that onFieldChange
      // handles.
      super(bindingComponent, root, 2);
      this.firstButton = firstButton;
      this.secondButton = secondButton;
   }

   static {
      INITIAL_FLAG = 0;
   }
}
