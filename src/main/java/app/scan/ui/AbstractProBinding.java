/*
 * Base data binding for the pro layout; it has no variables and hands its component, root view and
 * local field count to ViewDataBinding.
 */
package app.scan.ui;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class AbstractProBinding extends ViewDataBinding {
   public static final int INITIAL_FLAG;

   public AbstractProBinding(Object bindingComponent, View root, int localFieldCount) {
      super(bindingComponent, root, localFieldCount);
   }

   static {
      INITIAL_FLAG = 0;
   }
}
