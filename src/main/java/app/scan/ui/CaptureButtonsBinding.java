/*
 * Binds a layout that includes two shutter buttons and gives them fixed values. A change inside
 * either button raises a dirty bit through onFieldChange (1 for the first, 2 for the second),
 * while invalidateAll sets bit 4. executeBindings applies the fixed values only when bit 4 is set,
 * and always lets both included bindings run their own pending work, so a change inside a button
 * is handled by that button's binding.
 */
package app.scan.ui;

import android.util.SparseIntArray;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.evrivel.realityscan.R;

import android.view.View;

public final class CaptureButtonsBinding extends AbstractCaptureButtonsBinding {
   public static final ViewDataBinding.IncludedLayouts includeIds;
   public static final SparseIntArray idViews;
   /**
    * Bit 1 means the first button changed, bit 2 the second, and bit 4 a full rebind; it is read
    * and written only under this binding's lock.
    */
   public long dirtyFlags;

   public CaptureButtonsBinding(DataBindingComponent bindingComponent, View root, ShutterButtonBinding firstButton, ShutterButtonBinding secondButton) {
      super(bindingComponent, root, firstButton, secondButton);
   }

   static {
      ViewDataBinding.IncludedLayouts includes = new ViewDataBinding.IncludedLayouts(7);
      includeIds = includes;
      // Seven views in all: the root at index 0, the two included buttons at 1 and 2, and the ids
      // below at indices 3 to 6.
      includes.setIncludes(0, new String[]{"layout_capture_button", "layout_capture_button"}, new int[]{1, 2}, new int[]{R.layout.layout_capture_button, R.layout.layout_capture_button});
      SparseIntArray views = new SparseIntArray();
      idViews = views;
      views.put(R.id.textView_title, 3);
      idViews.put(R.id.textView_description, 4);
      idViews.put(R.id.imageView_arrow, 5);
      idViews.put(R.id.imageView_phones, 6);
   }

   @Override
   public final void executeBindings() {
      long dirtyFlags;
      synchronized (this) {
         dirtyFlags = this.dirtyFlags;
         // Taken and cleared under the lock, so a flag raised while binding runs is kept for the
         // next pass.
         this.dirtyFlags = 0L;
      }

      // Example: after invalidateAll the flags are 4, so the first button gets canRecord false and
      // the second true, both recording and enabled, with no click listener.
      if ((dirtyFlags & 4L) != 0L) {
         this.firstButton.setCanRecord(Boolean.FALSE);
         ShutterButtonBinding firstButton = this.firstButton;
         Boolean enabled = Boolean.TRUE;
         firstButton.setRecording(enabled);
         this.firstButton.setEnabledState(enabled);
         this.firstButton.setClickListener(null);
         this.secondButton.setCanRecord(enabled);
         this.secondButton.setRecording(enabled);
         this.secondButton.setEnabledState(enabled);
         this.secondButton.setClickListener(null);
      }

      this.firstButton.executePendingBindings();
      this.secondButton.executePendingBindings();
   }

   @Override
   public final boolean hasPendingBindings() {
      synchronized (this) {
         if (this.dirtyFlags != 0L) {
            return true;
         }
      }

      // Pending work in either included button counts as pending here.
      if (this.firstButton.hasPendingBindings()) {
         return true;
      }
      if (this.secondButton.hasPendingBindings()) {
         return true;
      }
      return false;
   }

   @Override
   public final void invalidateAll() {
      synchronized (this) {
         this.dirtyFlags = 4L;
      }

      this.firstButton.invalidateAll();
      this.secondButton.invalidateAll();
      this.requestRebind();
   }

   @Override
   public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
      if (localFieldId != 0) {
         if (localFieldId == 1) {
            ShutterButtonBinding secondButton = (ShutterButtonBinding) object;
            if (fieldId == 0) {
               synchronized (this) {
                  this.dirtyFlags |= 2L;
                  return true;
               }
            }
         }
      } else {
         ShutterButtonBinding firstButton = (ShutterButtonBinding) object;
         if (fieldId == 0) {
            synchronized (this) {
               this.dirtyFlags |= 1L;
               return true;
            }
         }
      }
      return false;
   }
}
