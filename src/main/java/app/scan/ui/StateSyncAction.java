package app.scan.ui;

import androidx.databinding.Observable;
import androidx.databinding.ViewDataBinding;
import app.scan.CaptureViewModel;

/**
 * Copies a binding's secondary checked flag into its state holder. Kind 0 reads the AR layout's
 * colorQualityControl and any other kind reads the pro layout's captureControl.
 */
public final class StateSyncAction extends Observable.OnPropertyChangedCallback {
   public final int kind;
   public final ViewDataBinding owner;

   public StateSyncAction(ViewDataBinding owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public final void onPropertyChanged(Observable sender, int fieldId) {
      // react only to field 160 or to a change of the whole object (0)
      if (fieldId != 160 && fieldId != 0) {
         return;
      }
      // Field 0 and field 160 both lead to the same full copy, so repeated events simply rewrite
      // the same value.
      this.dispatch();
   }

   public final void dispatch() {
      switch (this.kind) {
         case 0: {
            ScanArBinding binding = (ScanArBinding) this.owner;
            Boolean checked = binding.colorQualityControl.secondaryChecked;
            CaptureViewModel stateHolder = binding.viewModel;
            // While no state holder is bound, the checked value is dropped rather than kept for
            // later.
            if (stateHolder != null) {
               stateHolder.setQuality(ViewDataBinding.safeUnbox(checked));
            }
            return;
         }
         default: {
            ScanProActivityBinding binding = (ScanProControlsBinding) this.owner;
            Boolean checked = binding.captureControl.secondaryChecked;
            CaptureViewModel stateHolder = binding.stateHolder;
            if (stateHolder != null) {
               stateHolder.setQuality(ViewDataBinding.safeUnbox(checked));
            }
            return;
         }
      }
   }
}
