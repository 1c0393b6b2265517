/*
 * View binding for a scan card, holding its constraint-layout root, two images and the title and
 * description texts; it binds no data, and getRoot returns the root layout.
 */
package app.scan.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;

public final class ScanCardBinding implements ViewBinding {
   public final ImageView arrowView;
   public final TextView descriptionView;
   public final ConstraintLayout root;
   public final ImageView phonesView;
   public final TextView titleView;

   public ScanCardBinding(ConstraintLayout root, ImageView arrowView, ImageView phonesView, TextView titleView, TextView descriptionView) {
      this.root = root;
      this.arrowView = arrowView;
      this.phonesView = phonesView;
      this.titleView = titleView;
      this.descriptionView = descriptionView;
   }

   @Override
   public final View getRoot() {
      return this.root;
   }
}
