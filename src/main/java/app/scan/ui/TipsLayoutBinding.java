/*
 * Binds the tips screen: it finds the root, action button, text, pager and tab indicator, and
 * wires the action button to a click handler that finishes the tips activity. invalidateAll sets
 * bit 2, and executeBindings attaches the listener only when that bit is set; no observable
 * objects are tracked.
 */
package app.scan.ui;

import com.google.ar.core.g0_2;

import android.app.Activity;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.evrivel.realityscan.R;
import com.google.android.material.tabs.TabLayout;

public final class TipsLayoutBinding extends AbstractTipsBinding implements g0_2.Listener {
   public static final SparseIntArray idViews;
   public long dirtyFlags = -1L;

   public final com.google.ar.core.g0_2 clickHandler;

   public TipsLayoutBinding(View root) {
      // Five views: the root at index 0, the action button at 1, and the text, pager and tabs
      // found by id at 2 to 4.
      this(root, mapBindings(root, 5, null, idViews));
   }

   private TipsLayoutBinding(View root, Object[] bindings) {
      super(null, root, (Button) bindings[1], (TabLayout) bindings[4], (TextView) bindings[2], (ViewPager2) bindings[3]);
      this.actionButton.setTag(null);
      ((ConstraintLayout) bindings[0]).setTag(null);
      this.setRootTag(root);
      // Created before invalidateAll below, so the first binding pass never attaches a null
      // listener.
      this.clickHandler = new com.google.ar.core.g0_2(this, 1);
      this.invalidateAll();
   }

   @Override
   public final void onClick(View view, int id) {
      // Does nothing when no activity has been set; the view and id arguments are ignored.
      Activity activity = this.tipsActivity;
      if (activity != null) {
         activity.finish();
      }
   }

   static {
      SparseIntArray views = new SparseIntArray();
      idViews = views;
      views.put(R.id.textView_learnToScan, 2);
      idViews.put(R.id.viewPager, 3);
      idViews.put(R.id.tabLayout_pageIndicator, 4);
   }

   @Override
   public final void executeBindings() {
      long dirtyFlags;
      synchronized (this) {
         dirtyFlags = this.dirtyFlags;
         this.dirtyFlags = 0L;
      }
      if ((dirtyFlags & 2L) != 0L) {
         this.actionButton.setOnClickListener(this.clickHandler);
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
         this.dirtyFlags = 2L;
      }
      this.requestRebind();
   }

   @Override
   public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
      return false;
   }
}
