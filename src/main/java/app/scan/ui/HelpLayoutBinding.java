/*
 * Concrete help screen binding: it captures the views from the inflated layout and finishes the
 * bound activity when the close button is clicked. The close button gets a g0_2 listener whose id
 * is the index onClick receives. The constructor ends in invalidateAll, so the first
 * executeBindings pass attaches that listener. Later passes attach it again only after another
 * invalidateAll, since that is where bit 0x2 is set.
 */
package app.scan.ui;

import android.app.Activity;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import androidx.databinding.ViewDataBinding;

import com.evrivel.realityscan.R;
import com.google.android.material.tabs.TabLayout;
import com.google.ar.core.g0_2;

public final class HelpLayoutBinding extends HelpActivityBinding implements g0_2.Listener {

    // Maps view ids to their index in the array returned by mapBindings()
    public static final SparseIntArray viewIndexMap;
    static {
        viewIndexMap = new SparseIntArray();
        viewIndexMap.put(R.id.viewPager, 2);
        viewIndexMap.put(R.id.tabLayout_pageIndicator, 3);
    }
    public final g0_2 clickListener;
    public long dirtyFlags;

    public HelpLayoutBinding(View view) {
        // mapBindings fills a four-slot array: index 0 is the root ConstraintLayout and 1 the
        // close button, while the id map above places the pager at 2 and the tab indicator at 3.
        this(view, ViewDataBinding.mapBindings(view, 4, null, viewIndexMap));
    }

    private HelpLayoutBinding(View view, Object[] views) {
        super(null, view, (Button) views[1], (TabLayout) views[3], (ViewPager2) views[2]);
        // Starting at -1 keeps every bit pending during construction; invalidateAll below narrows
        // it to 0x2.
        dirtyFlags = -1;
        closeButton.setTag(null);
        ((ConstraintLayout) views[0]).setTag(null);
        setRootTag(view);
        clickListener = new g0_2(this, 1);
        invalidateAll();
    }

    @Override
    public final void onClick(View view, int index) {
        Activity activity = this.activity;
        // With no activity assigned, a click does nothing.
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public final void executeBindings() {
        long flags;
        synchronized (this) {
            flags = dirtyFlags;
            dirtyFlags = 0;
        }
        if ((flags & 0x2) != 0) {
            closeButton.setOnClickListener(clickListener);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x2;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

}
