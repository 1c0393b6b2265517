package app.scan.ui;

import android.view.View;
import android.widget.CheckBox;

import androidx.viewbinding.ViewBinding;

/**
 * Binding whose root view is the check box itself, with no wrapping layout.
 */
public final class CheckBoxBinding implements ViewBinding {
   public final CheckBox checkBox;

   public CheckBoxBinding(CheckBox checkBox) {
      this.checkBox = checkBox;
   }

   @Override
   public final View getRoot() {
      return this.checkBox;
   }
}
