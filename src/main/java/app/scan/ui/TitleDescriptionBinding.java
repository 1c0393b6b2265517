/*
 * Binds a layout with a title and a description text and no variables: invalidateAll sets bit 1
 * and executeBindings only clears it, so no view is updated here.
 */
package app.scan.ui;

import android.util.SparseIntArray;
import android.view.View;

import com.evrivel.realityscan.R;

public final class TitleDescriptionBinding extends AbstractCaptureBinding {
   public static final SparseIntArray idViews;
   public long dirtyFlags;

   public TitleDescriptionBinding(Object bindingComponent, View root, int localFieldCount) {
      super(bindingComponent, root, localFieldCount);
   }

   static {
      SparseIntArray views = new SparseIntArray();
      idViews = views;
      // Title at index 1 and description at 2; index 0 has no id entry.
      views.put(R.id.textView_title, 1);
      idViews.put(R.id.textView_description, 2);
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
      // Nothing is observed, so no change marks the binding dirty.
      return false;
   }
}
