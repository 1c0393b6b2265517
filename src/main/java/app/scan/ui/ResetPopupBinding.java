/*
 * Binds the reset popup's two text items to reset actions on the scan activity and sets the
 * reset-all item from the render mode. Dirty bits come from the observed capture view model (1 for
 * a whole change, 8 for field 111), from invalidateAll (16), and bits 2 and 4 are read only
 * through the masks. executeBindings rebuilds the click actions when bit 2, 4 or 16 is set and
 * recomputes the mode when bit 1, 8 or 16 is set.
 */
package app.scan.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import app.scan.CaptureViewModel;
import app.scan.ScanBaseActivity;
import com.evrivel.realityscan.scan.RenderMode;

public final class ResetPopupBinding extends ViewDataBinding {
   public static final int INITIAL_FLAG;
   public ResetActionInvoker resetAllAction;
   public final TextView resetAllText;
   public ResetActionInvoker resetViewAction;
   public final TextView resetViewText;
   public PopupWindow popup;
   public ScanBaseActivity viewModel;
   public CaptureViewModel stateHolder;
   /**
    * Starts with every bit set; the constructor's invalidateAll then replaces it with 16.
    */
   public long dirtyFlags = -1L;

   public ResetPopupBinding(View root) {
      // Three views: the root layout at index 0 and the reset-view and reset-all texts at 1 and 2.
      this(root, mapBindings(root, 3, null, null));
   }

   private ResetPopupBinding(View root, Object[] bindings) {
      super(null, root, 1);
      ((LinearLayout) bindings[0]).setTag(null);
      this.resetViewText = (TextView) bindings[1];
      this.resetViewText.setTag(null);
      this.resetAllText = (TextView) bindings[2];
      this.resetAllText.setTag(null);
      this.setRootTag(root);
      this.invalidateAll();
   }

   private boolean onChangeViewModel(CaptureViewModel stateHolder, int fieldId) {
      if (fieldId == 0) {
         synchronized (this) {
            this.dirtyFlags |= 1L;
            return true;
         }
      }
      if (fieldId == 111) {
         synchronized (this) {
            this.dirtyFlags |= 8L;
            return true;
         }
      }
      return false;
   }

   @Override
   public final void executeBindings() {
      long dirtyFlags;
      synchronized (this) {
         dirtyFlags = this.dirtyFlags;
         this.dirtyFlags = 0L;
      }
      ScanBaseActivity viewModel = this.viewModel;
      PopupWindow popup = this.popup;
      CaptureViewModel stateHolder = this.stateHolder;
      // 0x16 is bits 2, 4 and 16. Example: a field 111 change leaves the flags at 8, so 8 & 0x16
      // is 0 and the actions are not rebound.
      long actionFlags = dirtyFlags & 0x16L;
      ResetActionInvoker resetViewAction;
      ResetActionInvoker resetAllAction;
      if (actionFlags != 0L && viewModel != null) {
         resetViewAction = this.resetViewAction;
         // Each invoker is created once and reused; only its activity is refreshed on every pass.
         if (resetViewAction == null) {
            resetViewAction = new ResetActionInvoker(1);
            this.resetViewAction = resetViewAction;
         }
         resetViewAction.viewModel = viewModel;
         resetAllAction = this.resetAllAction;
         if (resetAllAction == null) {
            resetAllAction = new ResetActionInvoker(0);
            this.resetAllAction = resetAllAction;
         }
         resetAllAction.viewModel = viewModel;
      } else {
         // Without an activity both actions are null and are passed on as null.
         resetViewAction = null;
         resetAllAction = null;
      }
      // 0x19 is bits 1, 8 and 16; a null state holder or any mode other than bounding box leaves
      // boundingBox false.
      long modeFlags = dirtyFlags & 0x19L;
      boolean boundingBox = false;
      if (modeFlags != 0L && (stateHolder != null ? stateHolder.getMode() : null) == RenderMode.BoundingBox) {
         boundingBox = true;
      }
      if (actionFlags != 0L) {
         com.google.android.gms.internal.mlkit_vision_face_bundled.c1_2.g(this.resetViewText, resetViewAction, popup);
         com.google.android.gms.internal.mlkit_vision_face_bundled.c1_2.g(this.resetAllText, resetAllAction, popup);
      }
      if (modeFlags != 0L) {
         // "reset all" is only offered in bounding box mode
         com.google.android.gms.internal.mlkit_vision_face_bundled.c1_2.e(this.resetAllText, boundingBox);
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
         this.dirtyFlags = 16L;
      }
      this.requestRebind();
   }

   @Override
   public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
      if (localFieldId != 0) {
         return false;
      } else {
         return this.onChangeViewModel((CaptureViewModel) object, fieldId);
      }
   }

   static {
      INITIAL_FLAG = 0;
   }
}
