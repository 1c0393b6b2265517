package app.scan.ui;

import android.view.View;
import android.widget.CheckBox;

import app.viewbinding.ItemViewHolderBase;

/**
 * Binding whose root view is the check box itself, with no wrapping layout.
 */
public final class CheckBoxBinding implements ItemViewHolderBase {
   public final CheckBox checkBox;

   public CheckBoxBinding(CheckBox checkBox) {
      this.checkBox = checkBox;
   }

   @Override
   public final View getRoot() {
      return this.checkBox;
   }
}
