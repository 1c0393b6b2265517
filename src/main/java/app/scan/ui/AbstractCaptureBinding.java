/*
 * Base data binding for a layout without variables; it hands its component, root view and local
 * field count straight to ViewDataBinding.
 */
package app.scan.ui;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class AbstractCaptureBinding extends ViewDataBinding {
   public static final int INITIAL_FLAG;

   public AbstractCaptureBinding(Object bindingComponent, View root, int localFieldCount) {
      super(bindingComponent, root, localFieldCount);
   }

   static {
      INITIAL_FLAG = 0;
   }
}
