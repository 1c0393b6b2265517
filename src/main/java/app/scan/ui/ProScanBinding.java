/*
 * Binds the pro layout, which has no variables: only invalidateAll sets a dirty bit, and
 * executeBindings merely clears it, so the views are located once and never updated here.
 */
package app.scan.ui;

import android.util.SparseIntArray;
import android.view.View;

import com.evrivel.realityscan.R;

public final class ProScanBinding extends AbstractProBinding {
   public static final SparseIntArray idViews;
   public long dirtyFlags;

   public ProScanBinding(Object bindingComponent, View root, int localFieldCount) {
      super(bindingComponent, root, localFieldCount);
   }

   static {
      SparseIntArray views = new SparseIntArray();
      idViews = views;
      // Five views by id at indices 1 to 5; index 0 has no id entry here.
      views.put(R.id.textView_title, 1);
      idViews.put(R.id.textView_description, 2);
      idViews.put(R.id.imageView_pro_bread, 3);
      idViews.put(R.id.imageView_pro_controls, 4);
      idViews.put(R.id.imageView_exposureWidget, 5);
   }

   @Override
   public final void executeBindings() {
      synchronized (this) {
         this.dirtyFlags = 0L;
      }
   }

   @Override
   public final boolean hasPendingBindings() {
      synchronized (this) {
         if (this.dirtyFlags == 0L) {
            return false;
         }
      }
      return true;
   }

   @Override
   public final void invalidateAll() {
      synchronized (this) {
         this.dirtyFlags = 1L;
      }
      this.requestRebind();
   }

   @Override
   public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
      // No observable object is registered, so no field change ever marks the binding dirty.
      return false;
   }
}
